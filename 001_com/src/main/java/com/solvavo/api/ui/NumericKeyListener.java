package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;

/**
 * The key filter of a numeric text box (also called PhoneKeyListener): digits only, with a leading minus sign and one
 * decimal point where allowed; typed and pasted text alike. The box keeps its phone keypad.
 */
public class NumericKeyListener extends DigitsKeyListener {

	/** For the text box that it filters. */
	public NumericKeyListener(View textBox, boolean allowSign, boolean allowDecimal) {
		super(allowSign, allowDecimal);
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_PHONE;
	}
}
