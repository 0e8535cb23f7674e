package com.solvavo.api.ui;

/** The border widget's view; here its image scale modes. */
final class BorderWidgetView {

	static final int SCALE_FIT = 2;

	private BorderWidgetView() {
	}
}
