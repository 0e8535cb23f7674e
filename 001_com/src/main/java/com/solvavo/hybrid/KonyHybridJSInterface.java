package com.solvavo.hybrid;

/**
 * The JS object ("androidhybrid") that a hybrid app's web view gets for its hybrid object id. This runtime builds
 * native apps (see KonyMain.getAppMode), so no web view is handed one here.
 */
public final class KonyHybridJSInterface {

	private final int hybridObjectId;

	public KonyHybridJSInterface(int hybridObjectId) {
		this.hybridObjectId = hybridObjectId;
	}
}
