package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A box widget's view (also called the box BaseWidget): a LinearLayout of the box's children, which a form or a
 * scroll box pins as its header or footer when the box is marked so. Subclasses such as {@link ScrollableBox} wrap it
 * in more views; {@link #buildView()} is what the parent adds.
 */
public class PinnableView extends LinearLayout {

	private boolean header;
	private boolean footer;
	/** Whether the box's width is a percentage of the screen ({@link #widthRatio}). */
	public boolean percentWidth;
	/** The box's width as a fraction of the screen's. */
	public float widthRatio;
	protected boolean layoutParamsApplied;
	private final LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	public PinnableView(Context context) {
		super(context);
	}

	public boolean isHeader() {
		return header;
	}

	public boolean isFooter() {
		return footer;
	}

	public void setIsHeader(boolean header) {
		this.header = header;
	}

	public void setIsFooter(boolean footer) {
		this.footer = footer;
	}

	/** The view that holds the box's children. */
	public View getContentView() {
		return this;
	}

	/** The view that the box's parent adds. */
	public View buildView() {
		return this;
	}

	public void applyLayoutParams() {
		if (!layoutParamsApplied) {
			applyBaseLayoutParams();
			layoutParamsApplied = true;
		}
	}

	/** Gives the box the width, height, weight and margins that were set on it. */
	protected void applyBaseLayoutParams() {
		setLayoutParams(boxParams);
	}

	public void setWidth(int width) {
		boxParams.width = width;
	}

	public void setWidth(float widthPct) {
		percentWidth = true;
		widthRatio = widthPct;
	}

	public void setHeight(int height) {
		boxParams.height = height;
	}

	public void setWeight(float weight) {
		boxParams.width = 0;
		boxParams.weight = weight;
	}

	/** Margins in pixels: left, top, right, bottom. */
	public void setMarginValues(int[] margins) {
		boxParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
	}

	public void addChildView(View child) {
		addView(child);
	}

	public void addChildViewAt(View child, int index) {
		addView(child, Math.min(index, getChildCount()));
	}

	public void applyVisibility(int visibility) {
		setVisibility(visibility);
	}

	/** Called when the box's view is let go of for reuse. */
	public void onRecycle() {
	}

	public void cleanup() {
		removeAllViews();
		layoutParamsApplied = false;
	}

	public String getBoxType() {
		return "KonyBox";
	}
}
