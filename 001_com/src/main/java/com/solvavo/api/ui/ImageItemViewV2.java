package com.solvavo.api.ui;

import android.content.Context;

/** The image tile of the v2 widgets: a title and a description below the image, and the scale modes. */
final class ImageItemViewV2 extends ImageItemView {

	ImageItemViewV2(Context context) {
		super(context);
	}

	void setTitle(String title) {
		texts[0] = title;
	}

	void setDescription(String description) {
		texts[1] = description;
	}

	/** The image fills the tile (also called useFixedMode). */
	void scaleToFill() {
		setScaleType(ScaleType.FIT_XY);
	}

	/** The image at its size in the tile's centre (also called useCenterMode). */
	void scaleToCenter() {
		setScaleType(ScaleType.CENTER);
	}

	void alignStart() {
		setScaleType(ScaleType.FIT_START);
	}

	void alignEnd() {
		setScaleType(ScaleType.FIT_END);
	}
}
