package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

/** Margins and padding (left, top, right, bottom, in pixels) applied to a widget's view. */
public final class LayoutUtils {

	private LayoutUtils() {
	}

	/** Sets the margins on the view's layout params and hands them to the view. */
	public static void applyMargins(int[] margins, View view, ViewGroup.LayoutParams params) {
		if (params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).setMargins(margins[0], margins[1], margins[2], margins[3]);
		}
		view.setLayoutParams(params);
	}

	/** Sets the padding on the view and hands it its layout params. */
	public static void applyPadding(int[] padding, View view, ViewGroup.LayoutParams params) {
		view.setPadding(padding[0], padding[1], padding[2], padding[3]);
		view.setLayoutParams(params);
	}

	/** The height left inside the top and bottom margins of a view that is height tall in all. */
	public static int fitHeight(int height, int[] margins) {
		return Math.max(0, height - margins[1] - margins[3]);
	}
}
