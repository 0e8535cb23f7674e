package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

/** A slider's track: its layers drawn as a strip of the given thickness, centred across the view's height. */
public class ThicknessLayerDrawable extends LayerDrawable {

	private final int thickness;

	public ThicknessLayerDrawable(Drawable[] layers, int thickness) {
		super(layers);
		this.thickness = thickness;
		for (int i = 0; i < layers.length; i++) {
			setLayerHeight(i, thickness);
			setLayerGravity(i, Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
		}
	}

	@Override
	public int getIntrinsicHeight() {
		return thickness;
	}
}
