package app.recycler;

import android.view.animation.Interpolator;

/** A CSS cubic-bezier(p1x, p1y, p2x, p2y) timing function from (0,0) to (1,1). */
public final class BezierInterpolator implements Interpolator {

	private final float p1x;
	private final float p1y;
	private final float p2x;
	private final float p2y;

	public BezierInterpolator(float p1x, float p1y, float p2x, float p2y) {
		this.p1x = p1x;
		this.p1y = p1y;
		this.p2x = p2x;
		this.p2y = p2y;
	}

	private static float bezier(float t, float a, float b) {
		float u = 1 - t;
		return 3 * u * u * t * a + 3 * u * t * t * b + t * t * t;
	}

	@Override
	public float getInterpolation(float x) {
		// the curve's t for x by bisection (x grows with t for control points in [0,1]), then its y
		float low = 0f;
		float high = 1f;
		float t = x;
		for (int i = 0; i < 30; i++) {
			t = (low + high) / 2;
			if (bezier(t, p1x, p2x) < x) {
				low = t;
			} else {
				high = t;
			}
		}
		return bezier(t, p1y, p2y);
	}
}
