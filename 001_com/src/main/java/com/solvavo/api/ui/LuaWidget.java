package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import app.recycler.CSSViewAnimations;
import app.recycler.ContainerView;
import app.recycler.GestureDispatcher;
import app.recycler.Keyframe2;
import app.recycler.RoundedDrawable;
import app.recycler.TransformState;
import app.recycler.ValueConverter;
import app.recycler.ViewTransformUtils;
import app.recycler.WidgetAnimator;
import app.recycler.WidgetAnimator2;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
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
	public static final String ATTR_WIDGET_OPACITY = "opacity";
	public static final String ATTR_WIDGET_DO_LAYOUT = "doLayout";
	public static final String ATTR_WIDGET_ALIGNMENT = "widgetAlignment";
	public static final String ATTR_WIDGET_VISIBLE = "visible";
	public static final String ATTR_WIDGET_ENABLE = "enabled";
	public static final String ATTR_WIDGET_Label_I18NKEY = "i18nkey";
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
	public static final String ATTR_WIDGET_TRANSFORM = "transform";
	public static final String ATTR_WIDGET_ANCHOR_POINT = "anchorPoint";
	public static final String ATTR_WIDGET_BACKGROUND_COLOR = "backgroundColor";
	public static final String ATTR_WIDGET_GRADIENT_BORDER = "borderColorGradient";
	public static final String ATTR_WIDGET_BORDER_WIDTH = "borderWidth";
	public static final String ATTR_WIDGET_BORDER_COLOR = "borderColor";
	public static final String ATTR_WIDGET_CORNER_RADIUS = "cornerRadius";
	/** The animation config's keys (seconds, counts, and the direction and fill mode numbers). */
	public static final String ATTR_WIDGET_ANIMATION_DURATION = "duration";
	public static final String ATTR_WIDGET_ANIMATION_DELAY = "delay";
	public static final String ATTR_WIDGET_ANIMATION_ITERATION_COUNT = "iterationCount";
	public static final String ATTR_WIDGET_ANIMATION_DIRECTION = "direction";
	public static final String ATTR_WIDGET_ANIMATION_FILL_MODE = "fillMode";
	public static final String ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END = "animationIterationEnd";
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
	/**
	 * Turns the event's context into the table handed to JS with the event (the row and section of a widget in a
	 * segment); handed in by the JS bindings, null outside segments.
	 */
	public EventContextProvider eventContextProvider;
	public Object eventContext;
	/** The widget's skin; its colours, border and radius are the animations' defaults. */
	public Skin widgetSkin = new Skin();
	private TransformState transform;
	private Integer borderColor;
	private int borderWidth = -1;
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
	/** A popup widget's display state: 0 not shown (or dismissed), 1 shown. */
	public int displayState;
	public boolean weightEnabled;
	public boolean isLayoutSwaped;
	/** Whether left/right flex positions, and the content alignment, stay as they are in a right-to-left layout. */
	public boolean retainFlexPositionProperties;
	public boolean retainContentAlignment;
	public boolean mBlurEnabled;
	public float mBlurValue;
	public boolean enableHapticFeedback;
	/** Where a widget in a segment's row reports its changed data, and the row's holder; null outside segments. */
	public DataChangeDispatcher dataChangeDispatcher;
	public Object mSegUIWidgetDataChangeHolder;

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

	/** Lets go of the view: the widget's view is built again when next asked for. */
	public void cleanup() {
		cleanAnimations(false);
		widgetView = null;
	}

	/** Applies a property written from any thread to the view, on the UI thread. */
	public final void postProperty(Object key, Object value) {
		KonyMain.runOnMainThread(WidgetPropertyTask.obtain(this, key, value));
	}

	/** Hands a JS callback (when it is a function) to the JS thread, called with this widget and the arguments. */
	public void postCallback(Object callback, Object... args) {
		if (!(callback instanceof Function)) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		Bundle bundle = new Bundle(args.length + 1);
		bundle.putSerializable("key0", this);
		for (int i = 0; i < args.length; i++) {
			bundle.putSerializable("key" + (i + 1), (java.io.Serializable) args[i]);
		}
		msg.setData(bundle);
		KonyMain.getHandler().sendMessage(msg);
	}

	/** The JS callback under that key, LuaNil.nil when none. */
	public final Object getCbFunc(String key) {
		return getTable(key);
	}

	/** Has the accessibility service read the hint out, from the view or else from the screen. */
	public static void announceAccessibilityHint(String hint, View view) {
		if (view == null && KonyMain.getActivityContext() != null) {
			view = KonyMain.getActivityContext().getWindow().getDecorView();
		}
		if (view != null && hint != null) {
			view.announceForAccessibility(hint);
		}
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

	/**
	 * Animates the widget's properties over the keyframes (per property, per point 0-100) with JS's config and callbacks;
	 * the properties 8-20 (scale, rotation, visibility...) only the older view-animation engine animates.
	 */
	public void animate(SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframes, Object config, Object callbacks) {
		cleanAnimations(false);
		boolean older = false;
		for (int i = 0; i < keyframes.size(); i++) {
			older |= keyframes.keyAt(i) >= 8 && keyframes.keyAt(i) <= 20;
		}
		WidgetAnimator animator = older ? new CSSViewAnimations(this) : new WidgetAnimator2(this);
		animationObject = animator;
		animator.onAnimationEvent(keyframes, true, config, callbacks);
	}

	/** Whether the running animation animates that property (a Keyframe2 property number). */
	public final boolean isAnimated(int property) {
		return animationObject instanceof WidgetAnimator && ((WidgetAnimator) animationObject).animates(property);
	}

	/** The widget's type as the runtime names it. */
	public String getType() {
		return getClass().getSimpleName();
	}

	private ContainerView.FlexLayoutParams flexParams() {
		View view = getWidget();
		return view != null && view.getLayoutParams() instanceof ContainerView.FlexLayoutParams
				? (ContainerView.FlexLayoutParams) view.getLayoutParams() : null;
	}

	private static long flexField(ContainerView.FlexLayoutParams p, int property) {
		switch (property) {
			case 0: return p.flexHeight;
			case 1: return p.flexWidth;
			case 3: return p.flexTop;
			case 4: return p.flexLeft;
			case 5: return p.flexBottom;
			case 6: return p.flexRight;
			case 21: return p.flexMinWidth;
			case 22: return p.flexMaxWidth;
			case 23: return p.flexMinHeight;
			case 24: return p.flexMaxHeight;
			case 25: return p.flexCenterX;
			default: return p.flexCenterY;
		}
	}

	private static void setFlexField(ContainerView.FlexLayoutParams p, int property, long value) {
		switch (property) {
			case 0: p.flexHeight = value; break;
			case 1: p.flexWidth = value; break;
			case 3: p.flexTop = value; break;
			case 4: p.flexLeft = value; break;
			case 5: p.flexBottom = value; break;
			case 6: p.flexRight = value; break;
			case 21: p.flexMinWidth = value; break;
			case 22: p.flexMaxWidth = value; break;
			case 23: p.flexMinHeight = value; break;
			case 24: p.flexMaxHeight = value; break;
			case 25: p.flexCenterX = value; break;
			default: p.flexCenterY = value;
		}
	}

	/** A flex value: unit -1 its encoded Long as the layout holds it; else a Double in px (NaN when unset). */
	private Object getFlex(int property, long unit) {
		ContainerView.FlexLayoutParams p = flexParams();
		long value = p != null ? flexField(p, property) : ContainerView.FlexMath.UNSET;
		if (unit == -1L) {
			return value;
		}
		View view = getWidget();
		if (value == ContainerView.FlexMath.UNSET || !(view.getParent() instanceof ContainerView)) {
			return Double.NaN;
		}
		ContainerView parent = (ContainerView) view.getParent();
		boolean horizontal = property == 1 || property == 4 || property == 6 || property == 21 || property == 22 || property == 25;
		return (double) ContainerView.FlexMath.toPixels(value, parent.getLayoutMetrics(),
				horizontal ? parent.getContentWidth() : parent.getContentHeight());
	}

	/** Sets a flex value: unit -1 an encoded Long (as getFlex gave it), else a number in that unit (FlexMath.PX, PERCENT). */
	private void setFlex(int property, Object value, long unit) {
		ContainerView.FlexLayoutParams p = flexParams();
		if (p == null || !(value instanceof Number)) {
			return;
		}
		setFlexField(p, property, unit == -1L ? ((Number) value).longValue()
				: ContainerView.FlexMath.encode(((Number) value).doubleValue(), unit));
	}

	public Object getFlexHeight(long unit) { return getFlex(0, unit); }
	public Object getFlexWidth(long unit) { return getFlex(1, unit); }
	public Object getFlexTop(long unit) { return getFlex(3, unit); }
	public Object getFlexLeft(long unit) { return getFlex(4, unit); }
	public Object getFlexBottom(long unit) { return getFlex(5, unit); }
	public Object getFlexRight(long unit) { return getFlex(6, unit); }
	public Object getFlexMinWidth(long unit) { return getFlex(21, unit); }
	public Object getFlexMaxWidth(long unit) { return getFlex(22, unit); }
	public Object getFlexMinHeight(long unit) { return getFlex(23, unit); }
	public Object getFlexMaxHeight(long unit) { return getFlex(24, unit); }
	public Object getFlexCenterX(long unit) { return getFlex(25, unit); }
	public Object getFlexCenterY(long unit) { return getFlex(26, unit); }
	public void setFlexHeight(Object value, long unit) { setFlex(0, value, unit); }
	public void setFlexWidth(Object value, long unit) { setFlex(1, value, unit); }
	public void setFlexTop(Object value, long unit) { setFlex(3, value, unit); }
	public void setFlexLeft(Object value, long unit) { setFlex(4, value, unit); }
	public void setFlexBottom(Object value, long unit) { setFlex(5, value, unit); }
	public void setFlexRight(Object value, long unit) { setFlex(6, value, unit); }
	public void setFlexMinWidth(Object value, long unit) { setFlex(21, value, unit); }
	public void setFlexMaxWidth(Object value, long unit) { setFlex(22, value, unit); }
	public void setFlexMinHeight(Object value, long unit) { setFlex(23, value, unit); }
	public void setFlexMaxHeight(Object value, long unit) { setFlex(24, value, unit); }
	public void setFlexCenterX(Object value, long unit) { setFlex(25, value, unit); }
	public void setFlexCenterY(Object value, long unit) { setFlex(26, value, unit); }

	/** The view's height in px (a flex child's as a px value). */
	public void setHeight(int height) {
		setSize(height, false);
	}

	public void setWidth(int width) {
		setSize(width, true);
	}

	private void setSize(int size, boolean width) {
		View view = getWidget();
		if (view == null || view.getLayoutParams() == null) {
			return;
		}
		ContainerView.FlexLayoutParams p = flexParams();
		if (p != null) {
			setFlex(width ? 1 : 0, size, ContainerView.FlexMath.PX);
		} else if (width) {
			view.getLayoutParams().width = size;
		} else {
			view.getLayoutParams().height = size;
		}
		view.requestLayout();
	}

	/** Scrolls the view's content to x (the older animations move a widget so). */
	public void setX(int x) {
		View view = getWidget();
		if (view != null) {
			view.scrollTo(x, view.getScrollY());
		}
	}

	public void setY(int y) {
		View view = getWidget();
		if (view != null) {
			view.scrollTo(view.getScrollX(), y);
		}
	}

	/** View.VISIBLE, INVISIBLE or GONE. */
	public void setVisible(int visibility) {
		View view = getWidget();
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/** Lays the widget out again with the flex values set on it. */
	public void setWidgetParams() {
		View view = getWidget();
		if (view != null) {
			view.requestLayout();
		}
	}

	public float getWeight() {
		Object weight = ValueConverter.convert(getTable(ATTR_WIDGET_CONTAINER_WEIGHT), 1);
		return weight != null ? ((Double) weight).floatValue() : 0f;
	}

	public void setWeight(float weight) {
		super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, (double) weight);
		setWidgetParams();
	}

	public float getOpacity() {
		View view = getWidget();
		return view != null ? view.getAlpha() : 1f;
	}

	public void setOpacity(float opacity) {
		View view = getWidget();
		if (view != null) {
			view.setAlpha(opacity);
		}
	}

	/** The drawing order: the flex parent's, else the zIndex property's (1 when unset). */
	public float getZIndex() {
		ContainerView.FlexLayoutParams p = flexParams();
		if (p != null) {
			return p.zIndex;
		}
		Object zIndex = getTable(ATTR_WIDGET_ZINDEX);
		return zIndex instanceof Number ? ((Number) zIndex).floatValue() : 1f;
	}

	/** The drawing order among the flex parent's children (higher above). */
	public void setZIndex(float zIndex) {
		ContainerView.FlexLayoutParams p = flexParams();
		if (p != null) {
			p.zIndex = (int) zIndex;
			getWidget().setTranslationZ(zIndex);
		}
	}

	public Object getTransform() {
		return transform != null ? transform : new TransformState(false);
	}

	public void setTransform(Object value) {
		if (!(value instanceof TransformState)) {
			return;
		}
		transform = (TransformState) value;
		View view = getWidget();
		if (view != null) {
			transform.resolve(this);
			ViewTransformUtils.applyTransform(view, transform);
			ViewTransformUtils.setPivotFraction(view, transform.getAnchorX(), transform.getAnchorY());
		}
	}

	public Object getAnchorPointValues() {
		return getTable(ATTR_WIDGET_ANCHOR_POINT);
	}

	/** The anchor point table {x, y} (fractions of the widget's size; its centre when unset). */
	public void setAnchorPointValues(Object value) {
		super.setTable(ATTR_WIDGET_ANCHOR_POINT, value == null ? LuaNil.nil : value);
		View view = getWidget();
		if (view != null) {
			float[] anchor = getAnchorPoint();
			ViewTransformUtils.setPivotFraction(view, anchor[0], anchor[1]);
		}
	}

	public final float[] getAnchorPoint() {
		float[] anchor = {0.5f, 0.5f};
		Object value = getTable(ATTR_WIDGET_ANCHOR_POINT);
		if (value instanceof LuaTable) {
			Object x = ValueConverter.convert(((LuaTable) value).getTable("x"), 1);
			Object y = ValueConverter.convert(((LuaTable) value).getTable("y"), 1);
			anchor[0] = x != null ? ((Double) x).floatValue() : 0.5f;
			anchor[1] = y != null ? ((Double) y).floatValue() : 0.5f;
		}
		return anchor;
	}

	private GradientDrawable shape() {
		View view = getWidget();
		if (!(view.getBackground() instanceof GradientDrawable)) {
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(widgetSkin.getBackgroundColor());
			shape.setStroke(Skin.dpToPx(widgetSkin.getBorderWidth()), widgetSkin.getBorderColor());
			shape.setCornerRadius(Skin.dpToPx(widgetSkin.getCornerRadius()));
			view.setBackground(shape);
		}
		return (GradientDrawable) view.getBackground();
	}

	/** The background colour (a colour text) or gradient table that JS set, LuaNil.nil when none. */
	public Object getBackgroundColor() {
		return getTable(ATTR_WIDGET_BACKGROUND_COLOR);
	}

	public Object getDefaultBackgroundColor() {
		Object value = getBackgroundColor();
		return value instanceof String || value instanceof LuaTable ? value : ColorUtils.toColorString(widgetSkin.getBackgroundColor());
	}

	public void setBackgroundColor(int color) {
		if (getWidget() != null) {
			shape().setColors(null);
			shape().setColor(color);
		}
	}

	/** A saved background: a colour int or text, or LuaNil.nil for the skin's. */
	public void setBackgroundColor(Object color) {
		if (color instanceof Integer) {
			setBackgroundColor(((Integer) color).intValue());
		} else if (color instanceof String) {
			setBackgroundColor(ColorUtils.parseColor(color));
		} else {
			setBackgroundColor(widgetSkin.getBackgroundColor());
		}
	}

	public Object getBorderColor() {
		return getTable(ATTR_WIDGET_BORDER_COLOR);
	}

	public void setBorderColor(int color) {
		borderColor = color;
		if (getWidget() != null) {
			shape().setStroke(Skin.dpToPx(borderWidth < 0 ? widgetSkin.getBorderWidth() : borderWidth), color);
		}
	}

	public void setBorderColor(Object color) {
		setBorderColor(color instanceof Integer ? (Integer) color
				: color instanceof String ? ColorUtils.parseColor(color) : widgetSkin.getBorderColor());
	}

	public Object getBorderWidth() {
		return getTable(ATTR_WIDGET_BORDER_WIDTH);
	}

	/** The border width in dp; LuaNil.nil: the skin's. */
	public void setBorderWidth(Object width) {
		Object value = ValueConverter.convert(width, 1);
		borderWidth = value != null ? ((Double) value).intValue() : -1;
		if (getWidget() != null) {
			shape().setStroke(Skin.dpToPx(borderWidth < 0 ? widgetSkin.getBorderWidth() : borderWidth),
					borderColor != null ? borderColor : widgetSkin.getBorderColor());
		}
	}

	public Object getCornerRadius() {
		return getTable(ATTR_WIDGET_CORNER_RADIUS);
	}

	/** The corner radius in dp; LuaNil.nil: the skin's. */
	public void setCornerRadius(Object radius) {
		Object value = ValueConverter.convert(radius, 1);
		if (getWidget() != null) {
			shape().setCornerRadius(Skin.dpToPx(value != null ? ((Double) value).intValue() : widgetSkin.getCornerRadius()));
		}
	}

	public Object getGradientBorder() {
		return getTable(ATTR_WIDGET_GRADIENT_BORDER);
	}

	public Object getDefaultGradientBorderColor() {
		Object value = getGradientBorder();
		return value instanceof LuaTable ? value : null;
	}

	/** A gradient's colours: an int[] or a table {colors: [colour texts] or int[]}; null when it has none. */
	public int[] getGradientBackgroundColors(Object gradient) {
		Object colors = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("colors") : gradient;
		if (colors instanceof int[]) {
			return (int[]) colors;
		}
		if (!(colors instanceof LuaTable)) {
			return null;
		}
		Vector list = ((LuaTable) colors).list;
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ColorUtils.parseColor(list.get(i));
		}
		return result;
	}

	/** A gradient's stops (0-100 in a table, or a float[]); null when it has none. */
	public float[] getGradientBackgroundColorStops(Object gradient) {
		Object stops = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("colorStops") : gradient;
		if (stops instanceof float[]) {
			return (float[]) stops;
		}
		if (!(stops instanceof LuaTable)) {
			return null;
		}
		Vector list = ((LuaTable) stops).list;
		float[] result = new float[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Double) ValueConverter.convert(list.get(i), 1)).floatValue();
		}
		return result;
	}

	/** A gradient's angle in degrees; -1 when it has none. */
	public int getGradientBackgroundAngle(Object gradient) {
		Object angle = gradient instanceof LuaTable ? ValueConverter.convert(((LuaTable) gradient).getTable("angle"), 1) : null;
		return angle != null ? ((Double) angle).intValue() : -1;
	}

	public void setGradientBackground(Object colors, int angle, Object stops) {
		int[] colorValues = getGradientBackgroundColors(colors);
		if (getWidget() == null || colorValues == null) {
			return;
		}
		float[] stopValues = getGradientBackgroundColorStops(stops);
		GradientDrawable shape = shape();
		shape.setOrientation(RoundedDrawable.orientationOf(angle));
		if (stopValues != null && stopValues.length == colorValues.length) {
			float[] offsets = new float[stopValues.length];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = stopValues[i] > 1f ? stopValues[i] / 100f : stopValues[i];
			}
			shape.setColors(colorValues, offsets);
		} else {
			shape.setColors(colorValues);
		}
	}

	/** The border takes the gradient's first colour (a drawable's stroke has one colour). */
	public void setGradientBorder(Object colors, int angle, Object stops) {
		int[] colorValues = getGradientBackgroundColors(colors);
		if (colorValues != null && colorValues.length > 0) {
			setBorderColor(colorValues[0]);
		}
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

	/** Stops the widget's running animation; keepState: it leaves the widget in the state of its fill mode. */
	public void cleanAnimations(boolean keepState) {
		if (animationObject instanceof WidgetAnimator) {
			((WidgetAnimator) animationObject).cleanAnimations(keepState);
		}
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
	// The getters and setters that every widget model has; a model overrides those its view supports.

	/** The widget's view once it is built; null before. */
	private View builtView() {
		return widgetState == KONY_WIDGET_RESTORE ? getWidget() : null;
	}

	/** The widget's JS model: no JS VM holds one apart here, so the widget's own table. */
	public Object getJSObject() {
		return this;
	}

	/** The widget's type and id; its table holds its parent and children, which point back at it. */
	@Override
	public String toString() {
		return getType() + ": " + getTable(ATTR_WIDGET_ID);
	}

	public boolean isInputWidget() {
		return false;
	}

	/** The property that segment and template data set when they hand a plain value. */
	public String getWidgetDefaultProperty() {
		return ATTR_WIDGET_LABEL;
	}

	public void setParent(LuaWidget parent) {
		parentWidget = parent;
	}

	public void setVisibility(boolean visible) {
		super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
		if (builtView() != null) {
			builtView().setVisibility(getVisibilityValue(visible));
		}
	}

	public void setEnabled(boolean enabled) {
		super.setTable(ATTR_WIDGET_SET_ENABLED, enabled);
		if (builtView() != null) {
			builtView().setEnabled(enabled);
		}
	}

	public void setFocus() {
		if (builtView() != null) {
			builtView().requestFocus();
		}
	}

	public int getWidth() {
		return builtView() != null ? builtView().getWidth() : 0;
	}

	public void setWeight() {
	}

	public void setFontColor(Object[] colors) {
	}

	public void handleOrientationChange(int orientation) {
	}

	/** The widget that hosts this one (a sheet, a segment row) and lays out again when its height changes. */
	public void updateHeightChangeListener(LuaWidget listener) {
	}

	public Object getProperty(String name) {
		return getTable(name);
	}

	public Hashtable getProperties() {
		return map;
	}

	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	public LuaWidget createClone() {
		return null;
	}
	/** Takes the right-to-left settings of the table and mirrors the widget's flex positions when they apply. */
	public void updateLayoutValuesForRTL(LuaTable table) {
		if (table.getTable("retainFlexPositionProperties") instanceof Boolean) {
			retainFlexPositionProperties = (Boolean) table.getTable("retainFlexPositionProperties");
		}
		if (table.getTable("retainContentAlignment") instanceof Boolean) {
			retainContentAlignment = (Boolean) table.getTable("retainContentAlignment");
		}
		if (!retainFlexPositionProperties && isMirroringFlexPropertiesRequiredForRTL()) {
			swapLeftAndRightProperties();
		}
	}

	/** Shows or hides the widget; fadeInfo is the fade that the widget's animations play, where it has them. */
	public void setVisibility(boolean visible, Object fadeInfo) {
		setVisibility(visible);
	}

	/** Keeps the animation that JS sets (its definition, config and callbacks) for the widget's animator. */
	public void setAnimation(Object animation, Object config, Object callbacks) {
		animationObject = animation;
	}

	/** Takes the widget out of its parent container; the widget. */
	public LuaWidget removeFromParent() {
		if (parentWidget instanceof WidgetBase) {
			((WidgetBase) parentWidget).detachChild(this, null);
		}
		parentWidget = null;
		return this;
	}

	/** The point {x, y} in this widget's view as a point in the other widget's view. */
	public LuaTable convertPointToWidget(Object point, Object other) {
		return convertPoint(getWidget(), ((LuaWidget) other).getWidget(), (LuaTable) point);
	}

	/** The point {x, y} in the other widget's view as a point in this widget's view. */
	public LuaTable convertPointFromWidget(Object point, Object other) {
		return convertPoint(((LuaWidget) other).getWidget(), getWidget(), (LuaTable) point);
	}

	private static LuaTable convertPoint(View from, View to, LuaTable point) {
		int[] fromOrigin = new int[2];
		int[] toOrigin = new int[2];
		from.getLocationOnScreen(fromOrigin);
		to.getLocationOnScreen(toOrigin);
		LuaTable result = new LuaTable();
		result.setTable("x", ((Number) point.getTable("x")).doubleValue() + fromOrigin[0] - toOrigin[0]);
		result.setTable("y", ((Number) point.getTable("y")).doubleValue() + fromOrigin[1] - toOrigin[1]);
		return result;
	}

	/** Lays the widget's view out again by its flex properties, when it is in a flex container. */
	public void setFlexLayoutParams() {
		if (builtView() != null && builtView().getParent() instanceof ContainerView) {
			builtView().setLayoutParams(getFlexLayoutParams());
		}
	}
}
