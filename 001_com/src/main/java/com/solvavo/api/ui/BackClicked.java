package com.solvavo.api.ui;

/** The event of going back from a form (the back key, or a swipe from the left edge): runs the form's back handler. */
public final class BackClicked implements Runnable {

	private final FormLayout form;

	public BackClicked(FormLayout form) {
		this.form = form;
	}

	@Override
	public void run() {
		form.fireBackHandler();
	}
}
