package app.recycler;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

/**
 * A skin's background: a colour with an optional border and rounded corners, and the padding that the view's
 * content keeps inside it (also called PaddedDrawable).
 */
public class RoundedDrawable extends GradientDrawable {

	private final Rect contentPadding = new Rect();
	private final Rect insets = new Rect();
	private int borderWidth;
	private boolean paddingAdjusted;

	public RoundedDrawable(int color) {
		setColor(color);
	}

	/** A gradient of the colours at the stops (0..1) along the angle in degrees (0 left to right, 90 bottom to top). */
	public RoundedDrawable(int angle, int[] colors, float[] stops) {
		setOrientation(orientationOf(angle));
		setColors(colors, stops);
	}

	/** The orientation of a gradient along the angle in degrees, to the nearest 45. */
	public static Orientation orientationOf(int angle) {
		switch (Math.round(((angle % 360) + 360) % 360 / 45f) % 8) {
			case 1: return Orientation.BL_TR;
			case 2: return Orientation.BOTTOM_TOP;
			case 3: return Orientation.BR_TL;
			case 4: return Orientation.RIGHT_LEFT;
			case 5: return Orientation.TR_BL;
			case 6: return Orientation.TOP_BOTTOM;
			case 7: return Orientation.TL_BR;
			default: return Orientation.LEFT_RIGHT;
		}
	}

	/** Whether the shape is drawn dithered, for smooth rounded edges. */
	public void setShaderEnabled(boolean enabled) {
		setDither(enabled);
	}

	public void setBorder(int width, int color) {
		borderWidth = width;
		setStroke(width, color);
	}

	/** The padding of the content inside this background. */
	public void applyPadding(Rect padding) {
		contentPadding.set(padding);
	}

	/** Whether the border's width is added to the content padding. */
	public void setPaddingAdjusted(boolean adjusted) {
		paddingAdjusted = adjusted;
	}

	/** Room kept between the content padding and the content, e.g. around a slider's label text. */
	public void setInsets(Rect insets) {
		this.insets.set(insets);
	}

	@Override
	public boolean getPadding(Rect padding) {
		int border = paddingAdjusted ? borderWidth : 0;
		padding.set(contentPadding.left + insets.left + border, contentPadding.top + insets.top + border,
				contentPadding.right + insets.right + border, contentPadding.bottom + insets.bottom + border);
		return true;
	}

	/** The outline of the drawable's rounded bounds, which a view clips its children to. */
	public Path getPath() {
		Path path = new Path();
		float radius = getCornerRadius();
		path.addRoundRect(new RectF(getBounds()), radius, radius, Path.Direction.CW);
		return path;
	}
}
