package app.recycler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * The flex container's view: it lays its children out by their {@link FlexLayoutParams}, whose sizes and
 * positions are {@link FlexMath} values (dp, % of the container, px), with the {@link FlexAlgorithm} of its layout
 * type (1 free form, 2 horizontal flow, 3 vertical flow).
 */
public class ContainerView extends ViewGroup implements FlexContainer {

	/** The children in drawing order; cleared when the children change. */
	public final ArrayList<View> childCache = new ArrayList<>();
	private long defaultUnit = FlexMath.DEFAULT;
	private int layoutType = 1;
	private int widthMeasureSpec;
	private int heightMeasureSpec;
	/** True while children are measured only; their positions come in a later pass. */
	private boolean deferredLayout;

	/** The flex container widget that lays this view out again; set by the widget. */
	public FlexContainer2 layoutManager;
	public Handler handler;
	public View rootView;
	public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
	public boolean active;
	public boolean waitingLayout;
	public int stableFrames;
	private final ArrayList<Frame> lastFrames = new ArrayList<>();

	/** A relayout asked for before the next draw (see {@link PreDrawListener2}). */
	public boolean layoutPending = true;
	public int layoutMode;
	public int layoutArg;
	public int layoutArg2;
	public int pendingX;
	public int pendingY;
	public int pendingFlags;
	public int state;
	public boolean keepDrawing;
	/** The blur overlay shown over this container, if any. */
	public com.solvavo.api.ui.BlurOverlay blurOverlay;
	/** As a segment's section header: whether it is drawn over the rows (sticky), and the list's height. */
	public boolean sticky;
	public boolean sectionHeader;
	public int parentHeight;

	public ContainerView(Context context) {
		super(context);
	}

	/** Drawn over the rows, a sticky header takes the touches over it, which are not the row's below. */
	public final void setSticky(boolean sticky) {
		this.sticky = sticky;
		setClickable(sticky);
	}

	public final void setSectionHeader(boolean sectionHeader) {
		this.sectionHeader = sectionHeader;
	}

	public final void setParentHeight(int height) {
		parentHeight = height;
	}

	/** The unit of a plain number in this container's children's sizes. */
	public final long getLayoutMetrics() {
		return defaultUnit;
	}

	public final void setLayoutMetrics(long unit) {
		defaultUnit = unit;
	}

	public final int getLayoutType() {
		return layoutType;
	}

	public final void setLayoutType(int type) {
		layoutType = type;
		requestLayout();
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

	/** Content of a bottom sheet (or, below, of a toast): its height is its content's, up to the height it is given. */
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
	public final int getWidthMeasureSpec() {
		return widthMeasureSpec;
	}

	@Override
	public final int getHeightMeasureSpec() {
		return heightMeasureSpec;
	}

	public final boolean isDeferredLayout() {
		return deferredLayout;
	}

	/** This view's params as a child of a flex container. */
	public final FlexLayoutParams getChildParams() {
		return (FlexLayoutParams) getLayoutParams();
	}

	@Override
	public int[] measureChild(View child, FlexLayoutParams params) {
		child.measure(params.frame.width, params.frame.height);
		return new int[] {child.getMeasuredWidth(), child.getMeasuredHeight()};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (toastMode && availableHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		this.widthMeasureSpec = MeasureSpec.makeMeasureSpec(getContentWidth(), MeasureSpec.EXACTLY);
		this.heightMeasureSpec = MeasureSpec.makeMeasureSpec(getContentHeight(), MeasureSpec.EXACTLY);
		deferredLayout = true;
		FlexAlgorithm.forLayoutType(layoutType).measureAndLayoutChildren(this);
		deferredLayout = false;
		if ((sheetContent || toastMode) && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int bottom = 0;
			for (int i = 0; i < getChildCount(); i++) {
				Frame frame = ((FlexLayoutParams) getChildAt(i).getLayoutParams()).frame;
				if (frame != null && getChildAt(i).getVisibility() != GONE) {
					bottom = Math.max(bottom, frame.y + getChildAt(i).getMeasuredHeight());
				}
			}
			setMeasuredDimension(getMeasuredWidth(), Math.min(getMeasuredHeight(), bottom + getPaddingTop() + getPaddingBottom()));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		relayoutChildren(0);
	}

	/** Lays a child out at the frame that the algorithm gave it. */
	public final void positionChild(View child) {
		Frame frame = ((FlexLayoutParams) child.getLayoutParams()).frame;
		if (frame == null) {
			return;
		}
		int left = getPaddingLeft() + frame.x;
		int top = getPaddingTop() + frame.y;
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
	}

	/** A layout pass over the children; the number of children whose frame is the one of the pass before. */
	public final int stabilizeLayout() {
		forceLayout();
		measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		layout(getLeft(), getTop(), getRight(), getBottom());
		int stable = 0;
		for (int i = 0; i < getChildCount(); i++) {
			Frame frame = ((FlexLayoutParams) getChildAt(i).getLayoutParams()).frame;
			if (frame == null) {
				continue;
			}
			if (i < lastFrames.size() && frame.equals(lastFrames.get(i))) {
				stable++;
			}
			if (i < lastFrames.size()) {
				lastFrames.set(i, frame);
			} else {
				lastFrames.add(frame);
			}
		}
		return stable;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (active) {
			// a gallery attaches its children again on each layout, with no detach between: they stay settled
			return;
		}
		active = true;
		handler = new Handler(Looper.getMainLooper());
		if (layoutManager != null) {
			// the first layouts on a window are refreshed until they settle
			rootView = getRootView();
			globalLayoutListener = new LayoutListener(this);
			waitingLayout = true;
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		active = false;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/** Asks for a relayout of the children before the next draw; mode 1 all, 2 from an index, 3 aligned, 4 measured. */
	public final void requestRelayout(int mode, int arg) {
		layoutMode = mode;
		layoutArg = arg;
		layoutArg2 = arg;
		changeState(2);
		getViewTreeObserver().addOnPreDrawListener(new PreDrawListener2(this));
		requestLayout();
	}

	public final void changeState(int newState) {
		state = newState;
	}

	/** Measures the children again; true when one of them is shown or hidden since the last pass. */
	public final boolean measureContent() {
		boolean visibilityChanged = false;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
			visibilityChanged |= (child.getVisibility() == GONE) != (params.frame == null);
			if (child.getVisibility() == GONE) {
				params.frame = null;
			}
		}
		forceLayout();
		measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		layout(getLeft(), getTop(), getRight(), getBottom());
		return visibilityChanged;
	}

	public final void applyMeasurement(boolean visibilityChanged) {
		if (visibilityChanged) {
			childCache.clear();
		}
	}

	/** Lays the children out again from index from on. */
	public final void relayoutChildren(int from) {
		if (layoutType == 2 && getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
			// a horizontal flow runs from the right: the children are placed again from the right edge
			deferredLayout = true;
			FlexAlgorithm.forLayoutType(layoutType).layoutCrossAxis(this);
			deferredLayout = false;
			return;
		}
		for (int i = Math.max(from, 0); i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				positionChild(getChildAt(i));
			}
		}
	}

	/** Lays out the child at index and, in a flow, those after it, whose place follows from it. */
	public final void relayoutRange(int index) {
		if (layoutType == 1) {
			if (index >= 0 && index < getChildCount()) {
				positionChild(getChildAt(index));
			}
		} else {
			relayoutChildren(index);
		}
	}

	public final void alignChildren(int from, int flags) {
		relayoutChildren(0);
	}

	/** Measures the children for a size of width x height px and lays them out. */
	public final void measureChildren(int width, int height, int flags) {
		measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		relayoutChildren(0);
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

	/** A child's frame in px; the width and height are measure specs until the child is measured. */
	public static final class Frame {
		public int x;
		public int y;
		public int width;
		public int height;
		public int leftMargin;
		public int rightMargin;
		public int topMargin;
		public int bottomMargin;

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Frame)) {
				return false;
			}
			Frame f = (Frame) o;
			return x == f.x && y == f.y && width == f.width && height == f.height;
		}

		@Override
		public int hashCode() {
			return ((x * 31 + y) * 31 + width) * 31 + height;
		}
	}

	/** What the algorithm resolved a child's place to, in px. */
	public static final class ResolvedSize {
		public long flexLeft;
		public long flexTop;
		public long flexRight;
		public long flexBottom;
		public long flexCenterX;
		public long flexCenterY;
		public long flexWidth;
		public long flexHeight;
		public long flexMinWidth;
		public long flexMaxWidth;
		public long flexMinHeight;
		public long flexMaxHeight;
	}

	/** Called once the layout manager has laid the child out. */
	public interface LayoutCallback {
		void doLayout();
	}

	/** A view in a flex container that holds the cached view of a widget as its one child. */
	public static class CachedWidgetView extends ViewGroup {
		public CachedWidgetView(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			if (getChildCount() > 0) {
				getChildAt(0).layout(0, 0, r - l, b - t);
			}
		}
	}

	/**
	 * A child's place: left, top, right, bottom, centerX, centerY, width, height and their min/max as FlexMath values,
	 * {@link FlexMath#UNSET} where not given; frame is what the algorithm resolved them to.
	 */
	public static class FlexLayoutParams extends androidx.recyclerview.widget.RecyclerView.LayoutParams {
		public long flexLeft = FlexMath.UNSET;
		public long flexTop = FlexMath.UNSET;
		public long flexRight = FlexMath.UNSET;
		public long flexBottom = FlexMath.UNSET;
		public long flexCenterX = FlexMath.UNSET;
		public long flexCenterY = FlexMath.UNSET;
		public long flexWidth;
		public long flexHeight;
		public long flexMinWidth = FlexMath.UNSET;
		public long flexMaxWidth = FlexMath.UNSET;
		public long flexMinHeight = FlexMath.UNSET;
		public long flexMaxHeight = FlexMath.UNSET;
		public long margin = FlexMath.UNSET;
		public int zIndex = 1;
		public Frame frame;
		public ResolvedSize resolved;
		public LayoutCallback layoutCallback;

		/** A child of that width and height (FlexMath values; UNSET for the size its content wants). */
		public FlexLayoutParams(long width, long height) {
			super(MATCH_PARENT, MATCH_PARENT);
			flexWidth = width == 0 ? FlexMath.parse("100%") : width;
			flexHeight = height == 0 ? FlexMath.parse("100%") : height;
		}

		public FlexLayoutParams(FlexLayoutParams source) {
			super(source);
			flexLeft = source.flexLeft;
			flexTop = source.flexTop;
			flexRight = source.flexRight;
			flexBottom = source.flexBottom;
			flexCenterX = source.flexCenterX;
			flexCenterY = source.flexCenterY;
			flexWidth = source.flexWidth;
			flexHeight = source.flexHeight;
			flexMinWidth = source.flexMinWidth;
			flexMaxWidth = source.flexMaxWidth;
			flexMinHeight = source.flexMinHeight;
			flexMaxHeight = source.flexMaxHeight;
			margin = source.margin;
			zIndex = source.zIndex;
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
		/** No value given (Double.NaN's bits). */
		public static final long UNSET = 9221120237041090560L;

		private FlexMath() {
		}

		public static long encode(double value, long unit) {
			return ((long) Float.floatToIntBits((float) value) << 32) | (unit & UNIT_MASK);
		}

		public static long getUnit(long encoded) {
			return encoded & UNIT_MASK;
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

		/** A flex value in pixels; reference is what 100% is, in px or as a measure spec. */
		public static float toPixels(long encoded, long defaultUnit, int reference) {
			float value = Float.intBitsToFloat((int) (encoded >>> 32));
			long unit = (encoded & UNIT_MASK) != 0 ? encoded & UNIT_MASK : defaultUnit;
			if (unit == PERCENT) {
				return value * MeasureSpec.getSize(reference) / 100f;
			}
			if (unit == PX) {
				return value;
			}
			return value * android.content.res.Resources.getSystem().getDisplayMetrics().density;
		}
	}

	/** Told of a container's scrolling; a form's scroll body takes one. */
	public interface ScrollListener {
	}
}
