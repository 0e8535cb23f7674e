package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solvavo.android.KonyMain;

/**
 * A widget's skin: its colours, font and border (also called DockStyle and gq in the tree), and the helpers that
 * turn sizes and image names into pixels and drawables.
 */
public class Skin {

	public String backgroundImage;
	public int backgroundColor = Color.TRANSPARENT;
	public int fontColor = Color.BLACK;
	/** The font size in dp. */
	public int fontSize = 14;
	public int borderColor = Color.TRANSPARENT;
	public int borderWidth;
	/** The corner radius in dp. */
	public int cornerRadius;
	/** The background gradient's colours and their stops (null: no gradient), and its angle in degrees. */
	public int[] gradientColors;
	public float[] gradientColorStops;
	public int gradientAngle;

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getFontColor() {
		return fontColor;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	public int[] getGradientColors() {
		return gradientColors;
	}

	public float[] getGradientColorStops() {
		return gradientColorStops;
	}

	public int getGradientAngle() {
		return gradientAngle;
	}

	/** dp to pixels on this device, rounded. */
	public static int dpToPx(int dp) {
		return Math.round(dp * KonyMain.getAppContext().getResources().getDisplayMetrics().density);
	}

	/** The app's drawable resource of an image name ("icon.png" is drawable/icon); null when it has none. */
	public static Drawable loadDrawable(String name) {
		if (name == null) {
			return null;
		}
		Context context = KonyMain.getAppContext();
		int dot = name.lastIndexOf('.');
		String resName = (dot > 0 ? name.substring(0, dot) : name).toLowerCase();
		Resources resources = context.getResources();
		int id = resources.getIdentifier(resName, "drawable", context.getPackageName());
		return id != 0 ? resources.getDrawable(id, context.getTheme()) : null;
	}

	/** An image handed in by JS (a drawable, a bitmap or an image name) as a drawable; null for anything else. */
	public static Drawable toDrawable(Object image) {
		if (image instanceof Drawable) {
			return (Drawable) image;
		}
		if (image instanceof Bitmap) {
			return new BitmapDrawable(KonyMain.getAppContext().getResources(), (Bitmap) image);
		}
		return image instanceof String ? loadDrawable((String) image) : null;
	}
}
