package app.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The flex container's view: it lays its children out by their {@link FlexLayoutParams}, whose sizes and
 * positions are {@link FlexMath} values (dp, % of the container, px).
 */
public class ContainerView extends ViewGroup {

	/** The children in drawing order; cleared when the children change. */
	public final ArrayList<View> childCache = new ArrayList<>();
	private final long defaultUnit = FlexMath.DEFAULT;

	public ContainerView(Context context) {
		super(context);
	}

	/** The unit of a plain number in this container's children's sizes. */
	public final long getLayoutMetrics() {
		return defaultUnit;
	}

	public final int getContentWidth() {
		return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
	}

	public final int getContentHeight() {
		return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
	}

	private boolean sheetContent;
	private boolean toastMode;
	private int availableHeight;

	/** Content of a bottom sheet: its height is its content's, up to the height that the sheet gives. */
	public final void setSheetContent(boolean sheetContent) {
		this.sheetContent = sheetContent;
	}

	/** Lets a bottom sheet drag along with this container's scrolling. */
	public final void setSheetScrolling(boolean scrolling) {
		setNestedScrollingEnabled(scrolling);
	}

	/** Shown in a toast, which gives no height: it takes {@link #setAvailableHeight}. */
	public final void setToastMode(boolean toastMode) {
		this.toastMode = toastMode;
	}

	public final void setAvailableHeight(int height) {
		availableHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (toastMode && availableHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		int width = getContentWidth();
		int height = getContentHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
			child.measure(measureSpec(params.width, width), measureSpec(params.height, height));
		}
	}

	private int measureSpec(long size, int reference) {
		if (size == 0) {
			return MeasureSpec.makeMeasureSpec(reference, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(Math.round(FlexMath.toPixels(size, defaultUnit, reference)), MeasureSpec.EXACTLY);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getContentWidth();
		int height = getContentHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
			int left = getPaddingLeft() + Math.round(FlexMath.toPixels(params.left, defaultUnit, width));
			int top = getPaddingTop() + Math.round(FlexMath.toPixels(params.top, defaultUnit, height));
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		childCache.clear();
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		childCache.clear();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
		return params instanceof FlexLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new FlexLayoutParams(0, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
		return new FlexLayoutParams(0, 0);
	}

	/** A child's place: left, top, width and height as FlexMath values (a width or height of 0 fills the container). */
	public static class FlexLayoutParams extends ViewGroup.LayoutParams {
		public long left;
		public long top;
		public long width;
		public long height;
		public int zIndex = 1;

		public FlexLayoutParams(long width, long height) {
			super(MATCH_PARENT, MATCH_PARENT);
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Flex sizes: a value and its unit in one long, the float's bits above the unit bits (28-29) of
	 * {@link #DP}, {@link #PERCENT} or {@link #PX}; no unit bits means the container's default unit.
	 */
	public static final class FlexMath {
		public static final long DP = 268435456L;
		public static final long PERCENT = 536870912L;
		public static final long PX = 805306368L;
		public static final long UNIT_MASK = PX;
		public static final long DEFAULT = DP;

		private FlexMath() {
		}

		public static long encode(double value, long unit) {
			return ((long) Float.floatToIntBits((float) value) << 32) | (unit & UNIT_MASK);
		}

		/** A number (in the default unit) or a string such as "10dp", "50%", "3px" as a flex value; 0 when it is neither. */
		public static long parse(Object value) {
			if (value instanceof Number) {
				return encode(((Number) value).doubleValue(), 0);
			}
			if (!(value instanceof String)) {
				return 0;
			}
			String text = ((String) value).trim();
			long unit = 0;
			if (text.endsWith("%")) {
				unit = PERCENT;
				text = text.substring(0, text.length() - 1);
			} else if (text.endsWith("dp")) {
				unit = DP;
				text = text.substring(0, text.length() - 2);
			} else if (text.endsWith("px")) {
				unit = PX;
				text = text.substring(0, text.length() - 2);
			}
			try {
				return encode(Double.parseDouble(text.trim()), unit);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** A flex value in pixels; reference is what 100% is. */
		public static float toPixels(long encoded, long defaultUnit, int reference) {
			float value = Float.intBitsToFloat((int) (encoded >>> 32));
			long unit = (encoded & UNIT_MASK) != 0 ? encoded & UNIT_MASK : defaultUnit;
			if (unit == PERCENT) {
				return value * reference / 100f;
			}
			if (unit == PX) {
				return value;
			}
			return value * android.content.res.Resources.getSystem().getDisplayMetrics().density;
		}
	}
}
