package com.solvavo.api.ui;

import android.content.Context;
import android.widget.FrameLayout;

/** A form's body that shows its content a page at a time (the form screen's paged body type). */
public class PagedFormBody extends FrameLayout {

	public PagedFormBody(Context context) {
		super(context);
	}
}
