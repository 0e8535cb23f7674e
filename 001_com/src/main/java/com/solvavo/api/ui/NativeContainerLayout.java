package com.solvavo.api.ui;

import android.content.Context;
import android.widget.RelativeLayout;

/** The empty view of a native container widget, which JS and FFI code fill through its handle. */
public final class NativeContainerLayout extends RelativeLayout {

	public NativeContainerLayout(Context context) {
		super(context);
	}
}
