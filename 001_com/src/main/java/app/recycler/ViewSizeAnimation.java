/*
 * Animates one dimension of a view between two pixel sizes by rewriting its layout params on every
 * frame and then asking for a new layout; the sizeFlags bit in flags picks height over width. A
 * flex container's params get the size as an encoded px value, and other params get plain pixels.
 * The interpolator given through setCompatInterpolator is kept along with its reverse, for callers
 * that read them back.
 */
package app.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

/**
 * A change of the view's width (or with {@link #sizeFlags} its height) in px, through its layout params; the other
 * size (-1) stays, as an {@link AnimationCompat}.
 */
final class ViewSizeAnimation extends Animation implements AnimationCompat {

	static final int sizeFlags = 1;

	private final View view;
	private final int from;
	private final int to;
	private final int flags;
	private Interpolator base;
	private Interpolator reverse;

	ViewSizeAnimation(View view, int from, int to, int otherFrom, int otherTo, int flags) {
		this.view = view;
		this.from = from;
		this.to = to;
		this.flags = flags;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear step between the two ends, truncated to whole pixels: from 100 to 200 at time
		// 0.25 gives 125.
		int size = (int) (from + (to - from) * interpolatedTime);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		boolean height = (flags & sizeFlags) != 0;
		if (params instanceof ContainerView.FlexLayoutParams) {
			long value = ContainerView.FlexMath.encode(size, ContainerView.FlexMath.PX);
			if (height) {
				((ContainerView.FlexLayoutParams) params).flexHeight = value;
			} else {
				((ContainerView.FlexLayoutParams) params).flexWidth = value;
			}
		} else if (height) {
			params.height = size;
		} else {
			params.width = size;
		}
		// Without a new layout pass, the changed params would not show until something else
		// triggered one.
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	@Override
	public Interpolator getBaseInterpolator() {
		return base;
	}

	@Override
	public Interpolator getReverseInterpolator() {
		return reverse;
	}

	@Override
	public void setCompatInterpolator(Interpolator interpolator) {
		base = interpolator;
		reverse = AnimationCompat.reverseOf(interpolator);
	}
}
