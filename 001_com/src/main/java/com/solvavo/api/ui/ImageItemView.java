package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ImageView;

/** An image tile of a gallery or a segment row. */
class ImageItemView extends ImageView {

	ImageItemView(Context context) {
		super(context);
	}

	/** Lets go of the image. */
	public void cleanup() {
		setImageDrawable(null);
	}
}
