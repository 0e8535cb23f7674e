package app.recycler;

/**
 * A widget's transform: scale, translation and rotation (2D, or 3D about each axis), and the camera distance of
 * a 3D rotation. Only the members that ViewTransformUtils reads.
 */
public class TransformState {

	public float scaleX = 1f;
	public float scaleY = 1f;
	public float translateX;
	public float translateY;
	public float rotation;
	public boolean hasRotation3D;
	public float rotationX;
	public float rotationY;
	public float rotationZ;
	public float cameraDistance = Float.NaN;

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getTranslationX() {
		return translateX;
	}

	public float getTranslationY() {
		return translateY;
	}

	public float getRotation() {
		return rotation;
	}
}
