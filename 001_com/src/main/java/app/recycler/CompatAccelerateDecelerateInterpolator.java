package app.recycler;

import android.view.animation.Interpolator;

/** The accelerate-decelerate curve played backward (from 1 to 0). */
public final class CompatAccelerateDecelerateInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		return 1f - (float) (Math.cos((input + 1) * Math.PI) / 2.0 + 0.5);
	}
}
