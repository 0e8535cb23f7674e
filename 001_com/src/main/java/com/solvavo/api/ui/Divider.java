package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** A line between the rows of a segment section: across a vertical list, or down a horizontal one. */
public class Divider extends View {

	private int orientation = LinearLayout.VERTICAL;
	private int thickness = 1;
	private int color;
	private boolean fullWidth;

	public Divider(Context context) {
		super(context);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	/** Whether the line spans its list's whole width (or height) rather than its content's. */
	public void setFullWidth(boolean fullWidth) {
		this.fullWidth = fullWidth;
	}

	public void apply() {
		int span = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		setLayoutParams(orientation == LinearLayout.VERTICAL ? new LinearLayout.LayoutParams(span, thickness)
				: new LinearLayout.LayoutParams(thickness, span));
		setBackgroundColor(color);
	}

	public View toView() {
		return this;
	}
}
