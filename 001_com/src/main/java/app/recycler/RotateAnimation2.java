/*
 * Animates a rotation between two angles, either in the view's plane or, when the flag bit is set,
 * about a vertical axis through a 3D camera. Negative pivots are turned into the view's centre
 * once its size is known. It also keeps an interpolator and its reverse for AnimationCompat.
 */
package app.recycler;

import android.graphics.Camera;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

/**
 * A rotation of the view in degrees about a pivot in px (-1: the view's centre): in its plane, or with
 * {@link #rotateFlags} about its vertical axis, as an {@link AnimationCompat}.
 */
final class RotateAnimation2 extends Animation implements AnimationCompat {

	static final int rotateFlags = 1;

	private final float fromDegrees;
	private final float toDegrees;
	private float pivotX;
	private float pivotY;
	private final int flags;
	private Interpolator base;
	private Interpolator reverse;

	RotateAnimation2(int fromDegrees, int toDegrees, int pivotX, int pivotY, int flags) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.flags = flags;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Pivots are resolved here because the size is only known now; a width of 200 gives pivotX
		// 100.
		if (pivotX < 0) {
			pivotX = width / 2f;
		}
		if (pivotY < 0) {
			pivotY = height / 2f;
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear between the two angles: 0 to 90 at time 0.5 gives 45.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		if ((flags & rotateFlags) != 0) {
			Camera camera = new Camera();
			camera.rotateY(degrees);
			camera.getMatrix(t.getMatrix());
			// The camera turns about the origin, so points are shifted by minus the pivot first
			// and back afterwards, making the turn happen about the pivot.
			t.getMatrix().preTranslate(-pivotX, -pivotY);
			t.getMatrix().postTranslate(pivotX, pivotY);
		} else {
			t.getMatrix().setRotate(degrees, pivotX, pivotY);
		}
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
