package app.recycler;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public final class ViewTransformUtils {

	private static float displayDensity;

	static {
		displayDensity = KonyMain.getAppContext ().getResources ().getDisplayMetrics ().density;
	}

	/**
	 * Applies the given transform state to the specified view.
	 * @param view The view to apply the transform state.
	 * @param transform The transform state to apply.
	 */
	public static void applyTransform(View view, TransformState transform) {
		view.setScaleX (transform.getScaleX ());
		view.setScaleY (transform.getScaleY ());
		view.setTranslationX (transform.getTranslationX ());
		view.setTranslationY (transform.getTranslationY ());
		view.setRotation (transform.getRotation ());

		// When 3D rotation is present, its negated angles replace the Z rotation set above, so
		// this block must stay after it.
		if (transform.hasRotation3D) {
			view.setRotationX (- transform.rotationX);
			view.setRotationY (- transform.rotationY);
			view.setRotation (- transform.rotationZ);
		}

		// View.setCameraDistance needs API level 12 or later.
		if (KonyMain.mSDKVersion >= 12) {
			float cameraDistance = transform.cameraDistance;
			if (!Float.isNaN (cameraDistance)) {
				// NaN means no camera distance was given. The value is scaled by density, so 1280
				// at density 2.0 becomes 2560.
				view.setCameraDistance (cameraDistance * displayDensity);
			}
		}
	}

	/**
	 * Sets the pivot fraction x,y values on the given view. The pivot fraction x value gets multiplied
	 * by the view's measured width and the pivot fraction y value gets multiplied by the view measured height.
	 * @param view The view to apply pivot fraction x,y values.
	 * @param pvX The pivot fraction x value.
	 * @param pvY The pivot fraction y value.
	 */
	public static void setPivotFraction(View view, float pvX, float pvY) {
		// Measured size is 0 before the first measure pass, so the pivot lands at 0 then. 0.5 of
		// 200 gives 100.
		view.setPivotX (pvX * view.getMeasuredWidth ());
		view.setPivotY (pvY * view.getMeasuredHeight ());
	}

	/**
	 * Checks whether the given object is a valid non null value.
	 * @param object The object to be checked.
	 * @return Returns true if the given object is non null and a valid value.
	 */
	public static boolean isValidValue(Object object) {
		return 	object != null &&
				object != LuaNil.nil &&
				object != JSUndefined.jsUndefined &&
				object !=JSNull.jsNull;
	}

	public static void resetRotation(View view) {
		view.setRotationX (0);
		view.setRotationY (0);
		view.setRotation (0);
	}

	public static void resetTranslation(View view) {
		view.setTranslationX (0);
		view.setTranslationY (0);
	}
}
