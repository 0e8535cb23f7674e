/*
 * Turns a file-chooser activity's result into Uris for the KonyWeb's pending callback: several
 * from clip data, else the intent's single Uri, else the capture Uri. A cancelled or failed result
 * gives null.
 */
package com.solvavo.api.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

/** Hands the files picked in a page's file chooser (or the photo taken for it) back to the page. */
final class ActivityResultHandler implements KonyWeb.ActivityResultListener2 {
	private final KonyWeb web;

	ActivityResultHandler(KonyWeb web) {
		this.web = web;
	}

	@Override
	public final void onActivityResult(Intent intent, int resultCode) {
		Uri[] uris = null;
		if (resultCode == Activity.RESULT_OK) {
			ClipData clip = intent != null ? intent.getClipData() : null;
			if (clip != null) {
				uris = new Uri[clip.getItemCount()];
				for (int i = 0; i < uris.length; i++) {
					uris[i] = clip.getItemAt(i).getUri();
				}
			} else if (intent != null && intent.getData() != null) {
				uris = new Uri[] {intent.getData()};
			} else if (web.captureUri != null) {
				uris = new Uri[] {web.captureUri};
			}
		}
		// The array callback wins over the single-file callback, which gets only the first Uri.
		// Each is cleared after use so it fires once.
		if (web.filePathCallback != null) {
			web.filePathCallback.onReceiveValue(uris);
			web.filePathCallback = null;
		} else if (web.fileCallback != null) {
			web.fileCallback.onReceiveValue(uris != null ? uris[0] : null);
			web.fileCallback = null;
		}
	}
}
