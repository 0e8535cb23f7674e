package app.recycler;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * A view animation of the older animation engine ({@link CSSViewAnimations}): played forward with its base
 * interpolator, backward with its reverse one; its start delay is its start offset.
 */
public interface AnimationCompat {

	/** The view animation itself. */
	default Animation getAnimation() {
		return (Animation) this;
	}

	Interpolator getBaseInterpolator();

	Interpolator getReverseInterpolator();

	/** Sets the base interpolator, and the reverse one that matches it. */
	void setCompatInterpolator(Interpolator interpolator);

	default long getStartDelay() {
		return getAnimation().getStartOffset();
	}

	default void setStartDelay(long delay) {
		getAnimation().setStartOffset(delay);
	}

	/** The interpolator that plays an animation of that interpolator backward. */
	static Interpolator reverseOf(Interpolator interpolator) {
		if (interpolator instanceof AccelerateInterpolator) {
			return new DecelerateInterpolator();
		} else if (interpolator instanceof DecelerateInterpolator) {
			return new AccelerateInterpolator();
		} else if (interpolator instanceof ReversedInterpolator) {
			return new LinearInterpolator();
		} else if (interpolator instanceof AccelerateDecelerateInterpolator) {
			return new CompatAccelerateDecelerateInterpolator();
		}
		return new ReversedInterpolator();
	}
}
