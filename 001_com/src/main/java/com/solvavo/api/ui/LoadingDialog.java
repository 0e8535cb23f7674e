/*
 * Wraps a ProgressDialog with no progress value that the user can't cancel; create() builds it on
 * the current activity, and only show() and dismiss() open and close it.
 */
package com.solvavo.api.ui;

import android.app.ProgressDialog;

import com.solvavo.android.KonyMain;

/** The runtime's modal loading indicator over the current activity. */
public final class LoadingDialog {

	private final ProgressDialog dialog;

	private LoadingDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	public static LoadingDialog create() {
		ProgressDialog dialog = new ProgressDialog(KonyMain.getActivityContext());
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return new LoadingDialog(dialog);
	}

	public void setMessage(String message) {
		dialog.setMessage(message);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
