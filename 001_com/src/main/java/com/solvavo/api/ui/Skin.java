package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import app.recycler.RoundedDrawable;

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

	/**
	 * The skin's background (also called createDrawable, getDrawable, getBackground): its image, or its colour with
	 * border; null when it has neither.
	 */
	public Drawable getBackgroundDrawable() {
		if (backgroundImage != null) {
			return loadDrawable(backgroundImage);
		}
		if (backgroundColor == Color.TRANSPARENT && borderWidth == 0) {
			return null;
		}
		RoundedDrawable drawable = new RoundedDrawable(backgroundColor);
		if (borderWidth > 0) {
			drawable.setBorder(borderWidth, borderColor);
		}
		return drawable;
	}

	/** Applies the skin's font size to the view (also called applyTextStyle). */
	public void applyTo(TextView view) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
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
