package app.recycler;

import android.view.animation.Interpolator;

/** A scale of the view about a pivot in px, as an {@link AnimationCompat}. */
final class ScaleAnimation extends android.view.animation.ScaleAnimation implements AnimationCompat {

	private Interpolator base;
	private Interpolator reverse;

	ScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
		super(fromX, toX, fromY, toY, pivotX, pivotY);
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
