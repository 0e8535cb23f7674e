/*
 * Holds a single constant, the tag string of this package.
 */
package com.wellato.binary.utility;

class OnDemandUtilityConstants {

	static final String TAG = "OnDemandBinary";
}
