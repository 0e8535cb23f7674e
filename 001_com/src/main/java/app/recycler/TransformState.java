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
	/** The anchor point as a fraction of the view's size; NaN until resolved from the widget. */
	float anchorX = Float.NaN;
	float anchorY = Float.NaN;
	float opacity = 1f;
	float z;
	/** Whether the widget has a transform set (an identity one resets the view). */
	boolean enabled;

	public TransformState() {
	}

	public TransformState(boolean enabled) {
		this.enabled = enabled;
	}

	/** Takes the anchor point that the transform has not set from the widget's (its centre by default). */
	public void resolve(com.solvavo.api.ui.LuaWidget widget) {
		if (Float.isNaN(anchorX) || Float.isNaN(anchorY)) {
			float[] anchor = widget.getAnchorPoint();
			anchorX = anchor[0];
			anchorY = anchor[1];
		}
	}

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

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	public float getRotation() {
		return rotation;
	}
}
