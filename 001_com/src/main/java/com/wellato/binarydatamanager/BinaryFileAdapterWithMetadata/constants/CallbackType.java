/*
 * Tells a BinaryCallback which kind of result its map carries.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

public enum CallbackType {
	Success, Failure, Progress
}
