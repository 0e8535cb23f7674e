package app.recycler;

/** A widget's transform as a view applies it: scale, translation, 2D or 3D rotation and the camera distance (NaN: unset). */
public class TransformState {

	float scaleX = 1f;
	float scaleY = 1f;
	float translationX;
	float translationY;
	float rotation;
	boolean hasRotation3D;
	float rotationX;
	float rotationY;
	float rotationZ;
	float cameraDistance = Float.NaN;

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getTranslationX() {
		return translationX;
	}

	public float getTranslationY() {
		return translationY;
	}

	public float getRotation() {
		return rotation;
	}
}
