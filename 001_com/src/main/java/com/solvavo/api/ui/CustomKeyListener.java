package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;

/** The key filter of a phone text box with the custom key set: the dial pad's keys and the separators of a number. */
public class CustomKeyListener extends NumberKeyListener {

	private static final char[] ACCEPTED = "0123456789+*#-(). ,;".toCharArray();

	/** For the text box that it filters. */
	public CustomKeyListener(View textBox) {
	}

	@Override
	protected char[] getAcceptedChars() {
		return ACCEPTED;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_PHONE;
	}
}
