/*
 * Moves a view by pixel deltas as a TranslateAnimation that also serves as an AnimationCompat,
 * keeping a compat interpolator and the reverse that AnimationCompat.reverseOf derives from it,
 * which the getters return.
 */
package app.recycler;

import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/** A move of the view by px deltas, as an {@link AnimationCompat}. */
final class TranslationAnimation extends TranslateAnimation implements AnimationCompat {

	/**
	 * Both stay null until setCompatInterpolator runs, so the getters return null before then.
	 */
	private Interpolator base;
	private Interpolator reverse;

	TranslationAnimation(float fromX, float toX, float fromY, float toY) {
		super(fromX, toX, fromY, toY);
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
