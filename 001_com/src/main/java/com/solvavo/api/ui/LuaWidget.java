package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import app.recycler.ContainerView;
import app.recycler.GestureDispatcher;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The base of every widget model: its properties are the table's entries (JS reads and writes them by name), and
 * once its view is built (state {@link #KONY_WIDGET_RESTORE}) a property written is applied to the view on the UI
 * thread. JS callbacks go to {@link KonyMain#getHandler()} as a Message whose obj is the Function.
 */
public abstract class LuaWidget extends LuaTable {

	/** State of a widget whose view is not built, or was cleaned up. */
	public static final int KONY_WIDGET_BACKUP = 0;
	/** State of a widget whose view is built. */
	public static final int KONY_WIDGET_RESTORE = 1;

	public static final String ATTR_WIDGET_ID = "id";
	public static final String ATTR_WIDGET_ISVISIBLE = "isVisible";
	public static final String ATTR_WIDGET_SKIN = "skin";
	public static final String ATTR_WIDGET_FOCUS_SKIN = "focusSkin";
	public static final String ATTR_WIDGET_LABEL = "text";
	public static final String ATTR_WIDGET_ALIGN = "widgetAlignment";
	public static final String ATTR_WIDGET_CONTENT_ALIGNMENT = "contentAlignment";
	public static final String ATTR_WIDGET_CONTAINER_WEIGHT = "containerWeight";
	public static final String ATTR_WIDGET_PADDING = "padding";
	public static final String ATTR_WIDGET_MARGIN = "margin";
	public static final String ATTR_WIDGET_PADDING_IN_PIXEL = "paddingInPixel";
	public static final String ATTR_WIDGET_MARGIN_IN_PIXEL = "marginInPixel";
	public static final String ATTR_WIDGET_HEXPAND = "hExpand";
	public static final String ATTR_WIDGET_VEXPAND = "vExpand";
	public static final String ATTR_WIDGET_WIDTH = "width";
	public static final String ATTR_WIDGET_HEIGHT = "height";
	public static final String ATTR_WIDGET_ZINDEX = "zIndex";
	public static final String ATTR_WIDGET_LEFT = "left";
	public static final String ATTR_WIDGET_TOP = "top";
	public static final String ATTR_WIDGET_RIGHT = "right";
	public static final String ATTR_WIDGET_BOTTOM = "bottom";
	public static final String ATTR_WIDGET_CENTERX = "centerX";
	public static final String ATTR_WIDGET_CENTERY = "centerY";
	public static final String ATTR_WIDGET_MIN_WIDTH = "minWidth";
	public static final String ATTR_WIDGET_MAX_WIDTH = "maxWidth";
	public static final String ATTR_WIDGET_MIN_HEIGHT = "minHeight";
	public static final String ATTR_WIDGET_MAX_HEIGHT = "maxHeight";
	public static final String ATTR_WIDGET_PARENT = "parent";
	public static final String ATTR_WIDGET_ANIM_CALLBACKS = "callbacks";
	public static final String ATTR_WIDGET_ANIM_STARTED = "animationStart";
	public static final String ATTR_WIDGET_ANIM_ENDED = "animationEnd";
	public static final String ATTR_WIDGET_SET_ENABLED = "enable";
	public static final String ATTR_WIDGET_ANIMATION = "animation";
	public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
	public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";
	public static final String ATTR_WIDGET_BLUR = "blur";
	public static final String ATTR_WIDGET_CONTAINER_HEIGHT = "containerHeight";
	public static final String ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE = "containerHeightReference";
	/** The platform-specific table of properties kept under their old names. */
	public static final String ATTR_WIDGET_PROP_DEPRECATED = "deprecated";

	/** The widget last moved by a swipe; a touch on another widget moves it back. */
	public static LuaWidget prevWidget;

	public int widgetState = KONY_WIDGET_BACKUP;
	public LuaWidget parentWidget;
	/** Set on a widget that is a copy of a template (a row's), to the copy's id. */
	public String cloneId;
	public boolean isImageViewOverlayWidget;
	/** Gesture detectors that a {@link TouchDispatcher} feeds with the widget's touches. */
	public Vector<GestureWrapper> gestureHandlers = new Vector<>();
	/** The info of the gesture in progress, and who reports it when the touch ends. */
	public LuaTable gestureInfo;
	public GestureDispatcher.GestureDispatcherListener gestureListener;
	/** The widget's running animation, null when none. */
	protected Object animationObject;
	/** The widget's view once built (its container where it has one). */
	public View widgetView;
	/** The native view of a widget that hosts one. */
	public View nativeView;
	/** The height that containerHeight gives, in percent of what heightReference names (1 parent or screen height, 2 width); -1 unset. */
	public float containerHeight = -1;
	public int heightReference;
	/** The parent's height in pixels once known, else -1. */
	public int parentHeight = -1;
	/** Whether the widget has a containerWeight to apply once its view is built. */
	public boolean hasWeight;
	public LuaTable mBasicConfig;
	public LuaTable mLayoutConfig;
	public LuaTable mPspConfig;
	/** -1 where a widget that isn't visible is gone from its parent's layout. */
	public int visibilityMode;
	public boolean weightEnabled;
	public boolean isLayoutSwaped;
	public boolean mBlurEnabled;
	public float mBlurValue;
	public boolean enableHapticFeedback;
	/** Where a widget in a segment's row reports its changed data, and the row's holder; null outside segments. */
	public DataChangeDispatcher dataChangeDispatcher;
	public Object mSegUIWidgetDataChangeHolder;
	/** Gives the event table (the row and section of a widget in a segment) handed to callbacks; null outside segments. */
	public EventContextProvider eventContextProvider;
	public Object eventContext;

	/** Told of the data that a widget in a segment's row changed. */
	public interface DataChangeDispatcher {
		void dispatch(LuaWidget widget, Object holder, LuaTable data);
	}

	public interface EventContextProvider {
		Object toEventTable(Object eventContext, boolean forCallback);
	}

	public LuaWidget() {
	}

	public LuaWidget(int arraySize, int hashSize, float loadFactor, boolean unused) {
		super(arraySize, hashSize, loadFactor, unused);
	}

	/** A widget of the given properties, on top of the defaults of its type. */
	public LuaWidget(LuaTable properties, Hashtable defaults) {
		super(0, (defaults != null ? defaults.size() : 0) + (properties != null ? properties.map.size() : 0));
		if (defaults != null) {
			map.putAll(defaults);
		}
		if (properties != null) {
			for (Map.Entry<Object, Object> entry : properties.map.entrySet()) {
				super.setTable(entry.getKey(), entry.getValue());
			}
		}
	}

	public abstract View getWidget();

	public int getWidgetState() {
		return widgetState;
	}

	public LuaWidget getParent() {
		return parentWidget;
	}

	public String getCloneId() {
		return cloneId;
	}

	public abstract String getID();

	public abstract LuaWidget getChildWidget(String id);

	/**
	 * Applies a property to the built view; runs on the UI thread. Here the properties that every widget has:
	 * blur.
	 */
	protected void applyProperty(Object key, Object value) {
		if (ATTR_WIDGET_BLUR.equals(key)) {
			applyBlurOnView(value);
		}
	}

	/** Applies a property written to a built widget: at once on the UI thread, else posted to it. */
	public void updateProperty(Object key, Object value) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			applyProperty(key, value);
		} else {
			postProperty(key, value);
		}
	}

	/** Copies the properties handed in (basic, layout and platform-specific tables) into the widget's own. */
	protected void init(LuaTable basic, LuaTable layout, LuaTable psp) {
		for (LuaTable table : new LuaTable[]{basic, layout, psp}) {
			if (table != null) {
				for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
					super.setTable(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	/** Takes the properties of the widget that this one is a copy of. */
	public void copyProperties(LuaWidget source) {
		map.putAll(source.map);
		list.clear();
		list.addAll(source.list);
		parentWidget = source.parentWidget;
		visibilityMode = source.visibilityMode;
	}

	/** The view's state that it reports (e.g. a browser's navigation), kept as the property of that name. */
	public void updateState(String key, Object value) {
		super.setTable(key, value);
	}

	public void setVisibility(boolean visible) {
		super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
	}

	/** Sizes the view by containerHeight and heightReference; widgets that take them override it. */
	protected void updateHeight() {
	}

	public static int getVisibilityValue(boolean visible) {
		return visible ? View.VISIBLE : View.GONE;
	}

	/** Margins as JS gives them (left, top, right, bottom) in pixels: as they are, or in percent of the screen's width. */
	public int[] convertMarginsToPixels(Object margins, LuaWidget parent) {
		return toPixels(margins, getTable(ATTR_WIDGET_MARGIN_IN_PIXEL));
	}

	/** Padding as JS gives it, in pixels, as {@link #convertMarginsToPixels} does. */
	public int[] convertPaddingToPixels(Object padding, LuaWidget parent) {
		return toPixels(padding, getTable(ATTR_WIDGET_PADDING_IN_PIXEL));
	}

	private static int[] toPixels(Object values, Object inPixel) {
		int[] pixels = new int[4];
		if (!(values instanceof LuaTable)) {
			return pixels;
		}
		Vector<Object> list = ((LuaTable) values).list;
		int width = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
		for (int i = 0; i < 4 && i < list.size(); i++) {
			double value = ((Number) list.get(i)).doubleValue();
			pixels[i] = (int) (Boolean.TRUE.equals(inPixel) ? value : value * width / 100);
		}
		return pixels;
	}

	/** Whether the widget's left and right properties are swapped for a right-to-left layout in a flex parent. */
	public boolean isMirroringFlexPropertiesRequiredForRTL() {
		return isParentTypeFlex() && parentWidget.getWidget().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	/** Swaps the left and right margins and the left and right flex positions. */
	public void swapLeftAndRightProperties() {
		Object margin = getTable(ATTR_WIDGET_MARGIN);
		if (margin instanceof LuaTable) {
			super.setTable(ATTR_WIDGET_MARGIN, swapRTLPaddingValues(margin));
		}
		Object left = getTable("left");
		super.setTable("left", getTable("right"));
		super.setTable("right", left);
		isLayoutSwaped = true;
	}

	/** A copy of four values (left, top, right, bottom) with left and right swapped. */
	public Object swapRTLPaddingValues(Object values) {
		if (!(values instanceof LuaTable) || ((LuaTable) values).list.size() < 4) {
			return values;
		}
		LuaTable swapped = new LuaTable();
		Vector<Object> list = ((LuaTable) values).list;
		swapped.add(list.get(2));
		swapped.add(list.get(1));
		swapped.add(list.get(0));
		swapped.add(list.get(3));
		return swapped;
	}

	/** The spoken text of an accessibility config: its label, else the fallback. */
	public String getAccessibilityText(LuaTable config, String fallback) {
		Object label = config.getTable("a11yLabel");
		return label != LuaNil.nil ? label.toString() : fallback;
	}

	public void setEnableHapticFeedback(Object value) {
		enableHapticFeedback = Boolean.TRUE.equals(value);
	}

	/** Once the view is built, hands its touches to the onTouchStart/onTouchMove/onTouchEnd callbacks set. */
	protected void setWidgetEvents() {
		if (getTable("onTouchStart") == LuaNil.nil && getTable("onTouchMove") == LuaNil.nil
				&& getTable("onTouchEnd") == LuaNil.nil) {
			return;
		}
		KonyMain.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (widgetView != null) {
					widgetView.setOnTouchListener(new WidgetTouchListener(LuaWidget.this));
				}
			}
		});
	}

	/** Names the view by the widget's id, for automation. */
	public void setWidgetID(View view) {
		view.setTag(getID());
	}

	/** Marks a copy of a row's template widget as a segment's widget. */
	public void setSegUIWidgetType() {
		isImageViewOverlayWidget = false;
	}

	/** Logs a user's action on the widget (type and event) to the app's log. */
	public void reportUIEvent(String type, String event) {
		KonyApplication.getLogger().log(3, "UIEvent", type + " " + event + " " + getTable(ATTR_WIDGET_ID));
	}

	/** Reads the blur property: {enabled, value} in percent. The widget's own view applies it. */
	public void applyBlurOnView(Object value) {
		mBlurEnabled = false;
		if (value instanceof LuaTable) {
			Object enabled = ((LuaTable) value).getTable("enabled");
			Object percent = ((LuaTable) value).getTable("value");
			mBlurEnabled = Boolean.TRUE.equals(enabled);
			mBlurValue = percent instanceof Number ? ((Number) percent).floatValue() : 0f;
		}
	}

	public float getZIndex() {
		Object zIndex = getTable(ATTR_WIDGET_ZINDEX);
		return zIndex instanceof Number ? ((Number) zIndex).floatValue() : 1f;
	}

	/** Lets go of the view: the widget's view is built again when next asked for. */
	public void cleanup() {
		cleanAnimations(false);
		widgetView = null;
	}

	/** Applies a property written from any thread to the view, on the UI thread. */
	public final void postProperty(Object key, Object value) {
		KonyMain.runOnMainThread(WidgetPropertyTask.obtain(this, key, value));
	}

	/** The JS callback under that key, LuaNil.nil when none. */
	public final Object getCbFunc(String key) {
		return getTable(key);
	}

	/** The widget's place in a flex container from its left, top, ..., width, height, min and max properties. */
	public ContainerView.FlexLayoutParams getFlexLayoutParams() {
		ContainerView.FlexLayoutParams params = new ContainerView.FlexLayoutParams(flexValue(ATTR_WIDGET_WIDTH), flexValue(ATTR_WIDGET_HEIGHT));
		params.flexLeft = flexValue(ATTR_WIDGET_LEFT);
		params.flexTop = flexValue(ATTR_WIDGET_TOP);
		params.flexRight = flexValue(ATTR_WIDGET_RIGHT);
		params.flexBottom = flexValue(ATTR_WIDGET_BOTTOM);
		params.flexCenterX = flexValue(ATTR_WIDGET_CENTERX);
		params.flexCenterY = flexValue(ATTR_WIDGET_CENTERY);
		params.flexMinWidth = flexValue(ATTR_WIDGET_MIN_WIDTH);
		params.flexMaxWidth = flexValue(ATTR_WIDGET_MAX_WIDTH);
		params.flexMinHeight = flexValue(ATTR_WIDGET_MIN_HEIGHT);
		params.flexMaxHeight = flexValue(ATTR_WIDGET_MAX_HEIGHT);
		return params;
	}

	private long flexValue(String key) {
		Object value = getTable(key);
		return value == LuaNil.nil || value == null ? ContainerView.FlexMath.UNSET : ContainerView.FlexMath.parse(value);
	}

	public final boolean isParentTypeFlex() {
		return parentWidget != null && parentWidget.getWidget() instanceof ContainerView;
	}

	public void refreshLayout() {
		View view = getWidget();
		if (view != null) {
			view.requestLayout();
		}
	}

	public final Object getAnimationObject() {
		return animationObject;
	}

	/** Stops the widget's running animation. */
	public void cleanAnimations(boolean keepState) {
		View view = getWidget();
		if (view != null && widgetState == KONY_WIDGET_RESTORE) {
			view.clearAnimation();
			view.animate().cancel();
		}
		animationObject = null;
	}

	/** Moves a widget that a swipe moved aside back to its place. */
	public void resetSwipeMove() {
		View view = getWidget();
		if (view != null) {
			view.setTranslationX(0f);
		}
	}

	/** On a touch of current: moves the previously swiped widget back unless it is current; returns what stays swiped. */
	public static LuaWidget resetPreviousWidget(LuaWidget current, LuaWidget previous) {
		if (previous == current) {
			return previous;
		}
		previous.resetSwipeMove();
		return null;
	}

	/** Hands a touch on the widget to its onTouchStart/onTouchMove/onTouchEnd callbacks, with x and y in the view. */
	public void handleDragEvent(MotionEvent event) {
		String key;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				key = "onTouchStart";
				break;
			case MotionEvent.ACTION_MOVE:
				key = "onTouchMove";
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				key = "onTouchEnd";
				break;
			default:
				return;
		}
		Object callback = getTable(key);
		if (callback == LuaNil.nil) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		Bundle args = new Bundle(3);
		args.putSerializable("key0", this);
		args.putDouble("key1", event.getX());
		args.putDouble("key2", event.getY());
		msg.setData(args);
		KonyMain.getHandler().sendMessage(msg);
	}
}
