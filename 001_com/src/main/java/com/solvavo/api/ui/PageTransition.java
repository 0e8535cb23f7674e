package com.solvavo.api.ui;

/** How a form's body comes in: its type (0 none, 1 fade, 2 slide) and subtype (the side a slide comes from: 0 left, 1 right, 2 top, 3 bottom). */
public class PageTransition {

	private final int type;
	private final int subtype;

	public PageTransition(int type, int subtype) {
		this.type = type;
		this.subtype = subtype;
	}

	public int getType() {
		return type;
	}

	public int getSubtype() {
		return subtype;
	}
}
