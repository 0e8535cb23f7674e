package com.solvavo.api.wearable;

/** The host of the activity's resolution dialogs. */
public interface ScrollHost {

	/** Gets the result of the activity that a Play services resolution dialog started (request code 999). */
	interface ResolutionListener {
		void onResolutionResult(int resultCode);
	}
}
