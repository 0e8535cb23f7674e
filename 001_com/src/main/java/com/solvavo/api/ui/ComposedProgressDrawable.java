package com.solvavo.api.ui;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * A slider's track made of the skins' fill and background, where the platform's own progress drawable stands in for
 * the one that is missing.
 */
public class ComposedProgressDrawable extends ThicknessLayerDrawable {

	public ComposedProgressDrawable(Drawable system, Drawable fill, Drawable background, int thickness) {
		super(new Drawable[]{background != null ? background : system,
				fill != null ? new ClipDrawable(fill, Gravity.LEFT, ClipDrawable.HORIZONTAL) : system}, thickness);
		setId(0, android.R.id.background);
		setId(1, android.R.id.progress);
	}
}
