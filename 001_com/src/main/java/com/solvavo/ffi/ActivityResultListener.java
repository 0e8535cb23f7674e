package com.solvavo.ffi;

import android.content.Intent;

/** Receives the result of an activity started for a request code it registered for. */
public interface ActivityResultListener {

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
