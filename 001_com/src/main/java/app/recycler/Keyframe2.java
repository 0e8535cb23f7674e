package app.recycler;

/**
 * One property's value at one point of an animation's keyframes: propertyName is the animated property (0 height,
 * 1 width, 2 weight, 3 top, 4 left, 5 bottom, 6 right, 7 transform, 21-26 min/max width/height and centerX/Y,
 * 27 opacity, 28 zIndex, 29 background colour, 30 anchor point, 31 gradient border, 32 border width, 33 border
 * colour, 34 corner radius); value is its number (NaN when it has none), objectValue what JS gave, unit one of
 * the UNIT_ constants (0: the parent's default unit), easing the interpolator given with it, fallbackValue the
 * keyframe's point (0-100) at which its layout value is read when the value is NaN.
 */
public final class Keyframe2 {

	public static final int UNIT_DP = 1;
	public static final int UNIT_PX = 2;
	public static final int UNIT_PERCENT = 3;
	/** The widget's size when the animation started. */
	public static final int UNIT_BASE = 4;

	public int propertyName;
	public float value = Float.NaN;
	public Object objectValue;
	public int unit;
	public Object easing;
	public int interpolatorType;
	public float fallbackValue;

	public Keyframe2(int propertyName, Object value, Integer interpolatorType) {
		this(propertyName, value, interpolatorType, true);
	}

	/** numeric: the value is a number (else only objectValue holds it). */
	public Keyframe2(int propertyName, Object value, Integer interpolatorType, boolean numeric) {
		this.propertyName = propertyName;
		this.objectValue = value;
		this.interpolatorType = interpolatorType != null ? interpolatorType : 0;
		if (numeric && value instanceof Number) {
			this.value = ((Number) value).floatValue();
		}
	}
}
