package app.recycler;

import android.graphics.Rect;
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
}
