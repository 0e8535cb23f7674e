package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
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
	/** The corner radius. */
	public int cornerRadius;
	/** A Typeface style: NORMAL, BOLD, ITALIC, BOLD_ITALIC. */
	public int fontStyle = Typeface.NORMAL;
	public boolean underline;
	/** The text's shadow; no shadow while its colour is transparent. */
	public int shadowColor = Color.TRANSPARENT;
	public float shadowRadius;
	public float shadowX;
	public float shadowY;
	/** The padding in pixels that the skin adds around its content; -1 for none. */
	public int padding = -1;
	/** Whether a view with this skin keeps its own default background when the skin gives none. */
	public boolean defaultBackground = true;
	public PorterDuff.Mode backgroundTintMode = PorterDuff.Mode.SRC_OVER;
	/** The background gradient's colours and their stops (null: no gradient), and its angle in degrees. */
	public int[] gradientColors;
	public float[] gradientColorStops;
	public int gradientAngle;
	/** A top-to-bottom gradient in place of the background colour; none while the end colour is transparent. */
	public int gradientStartColor = Color.TRANSPARENT;
	public int gradientEndColor = Color.TRANSPARENT;

	/**
	 * The end colour alone decides whether getBackgroundDrawable draws a gradient; transparent
	 * means none.
	 */
	public int getGradientColor() {
		return gradientEndColor;
	}

	public void setGradientStartColor(int color) {
		gradientStartColor = color;
	}

	public void setGradientEndColor(int color) {
		gradientEndColor = color;
	}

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

	public int getPadding() {
		return padding;
	}

	public boolean isUnderlined() {
		return underline;
	}

	/** Also called hasTextDecoration. */
	public boolean hasShadow() {
		// Any non-transparent colour counts, even with a zero radius and zero offsets.
		return shadowColor != Color.TRANSPARENT;
	}

	public boolean hasStroke() {
		return borderWidth > 0;
	}

	/** Also called useDefaultBackground: whether a view keeps its default background where this skin gives none. */
	public boolean shouldFallback() {
		return defaultBackground;
	}

	public PorterDuff.Mode getBackgroundTintMode() {
		return backgroundTintMode;
	}

	/**
	 * The skin's background (also called createDrawable, getDrawable, getBackground): its image, or its colour with
	 * border and corners; null when it has neither.
	 */
	public Drawable getBackgroundDrawable() {
		// An image wins over colour, border and gradient; a name with no drawable resource gives
		// null, not the colour.
		if (backgroundImage != null) {
			return loadDrawable(backgroundImage);
		}
		// Nothing to draw: a gradient start colour alone doesn't count, since only the end colour
		// switches the gradient on.
		if (backgroundColor == Color.TRANSPARENT && borderWidth == 0 && gradientEndColor == Color.TRANSPARENT) {
			return null;
		}
		// The two-stop gradient runs at 270 degrees; gradientColors, its stops and gradientAngle
		// play no part here.
		RoundedDrawable drawable = gradientEndColor == Color.TRANSPARENT ? new RoundedDrawable(backgroundColor)
				: new RoundedDrawable(270, new int[]{gradientStartColor, gradientEndColor}, null);
		if (borderWidth > 0) {
			drawable.setBorder(borderWidth, borderColor);
		}
		drawable.setCornerRadius(cornerRadius);
		return drawable;
	}

	/** The text as the skin shows it: underlined when the skin says so. */
	public CharSequence formatText(String text) {
		// Without underline the text comes back unchanged, null included, so callers get a plain
		// String.
		if (!underline || text == null) {
			return text;
		}
		SpannableString underlined = new SpannableString(text);
		underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), 0);
		return underlined;
	}

	/**
	 * Applies the skin's font (size and style) to the view, and its shadow where shadow is set (also called
	 * apply, applyStyle, applyTextStyle). The text colour is left to the view's own state colours.
	 */
	public void applyTo(TextView view, boolean shadow) {
		// In dp, so the user's font-scale setting leaves the size unchanged.
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		// Keeps the view's font family; passing the style again lets TextView fake a bold or
		// italic that the family lacks.
		view.setTypeface(Typeface.create(view.getTypeface(), fontStyle), fontStyle);
		// Without the flag, a shadow the view already has stays; applyDefault is what clears it.
		if (shadow) {
			view.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
		}
	}

	public void applyTo(TextView view) {
		applyTo(view, hasShadow());
	}

	public void applyTextColor(TextView view) {
		view.setTextColor(fontColor);
	}

	/**
	 * The platform's default font on a view that has no skin (also called applyDefaultTextStyle, applyDefaultItem):
	 * 14dp, bold or not; with shadow set, a shadow that another skin left is cleared.
	 */
	public static void applyDefault(TextView view, boolean bold, boolean shadow) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		view.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
		if (shadow) {
			// Radius 0 with a transparent colour removes the shadow.
			view.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		}
	}

	/** Detaches a drawable that a view let go of from that view. */
	public static void release(Drawable drawable) {
		if (drawable != null) {
			// So the drawable stops invalidating, and stops referencing, the view it left.
			drawable.setCallback(null);
		}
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
		// Example: 10 dp at density 2.625 is 26.25, so 26 px.
		return Math.round(dp * KonyMain.getAppContext().getResources().getDisplayMetrics().density);
	}

	/** The app's drawable resource of an image name ("icon.png" is drawable/icon); null when it has none. */
	public static Drawable loadDrawable(String name) {
		if (name == null) {
			return null;
		}
		Context context = KonyMain.getAppContext();
		int dot = name.lastIndexOf('.');
		// Only the last extension goes and case is folded: "Bg.Main.PNG" gives "bg.main"; dot > 0
		// keeps a name with a leading dot whole.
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
