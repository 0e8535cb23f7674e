package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ImageView;

/** An image tile of a gallery or a segment row. */
public class ImageItemView extends ImageView {

	public ImageItemView(Context context) {
		super(context);
	}

	/** Shows the app's image of that name, or none when the app has no such image. */
	public void setImageSource(String name) {
		setImageDrawable(Skin.loadDrawable(name));
	}

	/** Lets go of the image. */
	public void cleanup() {
		setImageDrawable(null);
	}
}
