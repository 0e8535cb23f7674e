package com.solvavo.ffi;

import android.content.Intent;

/** Follows the app's activity through its lifecycle and activity results; each method is a no-op until overridden. */
public abstract class KonyActivityLifeCycleListener {

	public void onStart() {
	}

	public void onStop() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
