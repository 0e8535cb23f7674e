package app.recycler;

import android.os.Looper;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetBase;
import com.solvavo.api.ui.WidgetDefaults;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * The flex container widget: its view is a {@link ContainerView} that lays the child widgets out by their flex
 * properties with the algorithm of its layoutType (1 free form, 2 horizontal flow, 3 vertical flow); onClick goes
 * to JS through {@link FlexContainerClickListener}.
 */
public class FlexContainer2 extends WidgetBase {

	public static final String ATTR_LAYOUT_TYPE = "layoutType";
	public static final String ATTR_CLIP_BOUNDS = "clipBounds";
	public static final String ATTR_ENABLE_SCROLLING = "enableScrolling";
	public static final String ATTR_SCROLL_DIRECTION = "scrollDirection";
	public static final String ATTR_HORIZONTAL_SCROLL_INDICATOR = "horizontalScrollIndicator";
	public static final String ATTR_VERTICAL_SCROLL_INDICATOR = "verticalScrollIndicator";
	public static final String ONCLICK = "onClick";

	public ContainerView widgetView;
	public boolean enableHapticFeedback;
	private final ArrayList<GestureDetector> detectors = new ArrayList<>();
	private final ArrayList<ScaleGestureDetector> scaleDetectors = new ArrayList<>();

	public FlexContainer2(LuaTable properties) {
		super(properties, WidgetDefaults.getFboxDefaults());
		enableHapticFeedback = getTable("enableHapticFeedback") == Boolean.TRUE;
	}

	/** Adds a child widget at the end; its view is laid out by its flex properties. */
	public void add(LuaWidget child) {
		childWidgets.add(child);
		child.parentWidget = this;
		child.setTable(ATTR_WIDGET_PARENT, this);
		if (widgetView != null) {
			widgetView.addView(child.getWidget(), child.getFlexLayoutParams());
		}
	}

	/** Lays all the children out again before the next draw. */
	public void refresh() {
		final ContainerView view = widgetView;
		if (view != null && Looper.myLooper() == Looper.getMainLooper()) {
			view.requestRelayout(1, 0);
		} else if (view != null) {
			KonyMain.runOnMainThread(() -> view.requestRelayout(1, 0));
		}
	}

	/** Sets a property from native code, as JS would. */
	public void setProperty(Object key, Object value) {
		setTable(key, value);
	}

	/** Sets a property; once the view is built, it is applied to it on the UI thread. */
	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (widgetState == KONY_WIDGET_RESTORE) {
			postProperty(key, value);
		}
	}

	public void refreshWidget() {
		refresh();
	}

	/** Lays the children out again now, before the next draw. */
	public void ensureLayout() {
		if (widgetView != null) {
			widgetView.forceLayout();
			widgetView.requestLayout();
		}
	}

	/** Applies the layout properties to the view again and lays it out. */
	public void updateWidget() {
		setFlexLayoutParams();
		refresh();
	}

	/** Lets go of the views: the children's and its own, which are built again when next asked for. */
	public void resetWidget() {
		for (LuaWidget child : childWidgets) {
			child.cleanup();
		}
		if (widgetView != null) {
			widgetView.removeAllViews();
		}
		widgetView = null;
		widgetState = KONY_WIDGET_BACKUP;
	}

	/** The container goes with its children. */
	public void destroy() {
		resetWidget();
		childWidgets.clear();
	}

	@Override
	public View getWidget() {
		if (widgetView == null) {
			widgetView = new ContainerView(KonyMain.getActivityContext());
			widgetView.layoutManager = this;
			widgetView.setLayoutMetrics(getDefaultUnitSize());
			applyProperty(ATTR_LAYOUT_TYPE, getTable(ATTR_LAYOUT_TYPE));
			applyProperty(ONCLICK, getTable(ONCLICK));
			widgetView.setOnTouchListener((v, event) -> {
				for (GestureDetector detector : new ArrayList<>(detectors)) {
					detector.onTouchEvent(event);
				}
				for (ScaleGestureDetector detector : new ArrayList<>(scaleDetectors)) {
					detector.onTouchEvent(event);
				}
				touchDispatcher.onTouchEvent(event);
				// a container with gestures and no onClick takes the touch; without either it leaves it to its parent
				return !v.isClickable() && !(detectors.isEmpty() && scaleDetectors.isEmpty() && gestureHandlers.isEmpty());
			});
			detectors.clear();
			scaleDetectors.clear();
			bindGestures();
			for (LuaWidget child : childWidgets) {
				widgetView.addView(child.getWidget(), child.getFlexLayoutParams());
			}
			widgetState = KONY_WIDGET_RESTORE;
		}
		return widgetView;
	}

	@Override
	protected void applyProperty(Object key, Object value) {
		if (ATTR_LAYOUT_TYPE.equals(key)) {
			Object type = ValueConverter.convert(value, 1);
			widgetView.setLayoutType(type != null ? ((Double) type).intValue() : 1);
		} else if (ONCLICK.equals(key)) {
			widgetView.setOnClickListener(value != LuaNil.nil && value != null ? new FlexContainerClickListener(this) : null);
			widgetView.setClickable(value != LuaNil.nil && value != null);
		}
	}

	@Override
	public String getID() {
		Object id = getTable(ATTR_WIDGET_ID);
		return id instanceof String ? (String) id : null;
	}

	@Override
	public LuaWidget getChildWidget(String id) {
		for (LuaWidget child : childWidgets) {
			if (id != null && id.equals(child.getID())) {
				return child;
			}
		}
		return null;
	}

	/** Sets the properties of the tables handed in (basic, layout, platform), as the constructor's arguments are. */
	@Override
	public void applyArguments(Object[] args, boolean clone) {
		for (Object arg : args) {
			if (arg instanceof LuaTable) {
				for (java.util.Map.Entry<Object, Object> entry : ((LuaTable) arg).map.entrySet()) {
					setTable(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	@Override
	public LuaWidget resolveWidget(LuaWidget widget) {
		return createClone(widget);
	}

	@Override
	protected boolean isChildWidget(Object widget) {
		return childWidgets.contains(widget);
	}

	@Override
	protected void onChildDetached(Object child, Object unused) {
		childWidgets.remove(child);
		if (widgetView != null) {
			widgetView.removeView(((LuaWidget) child).getWidget());
		}
	}

	@Override
	public void bindGestureListener(GestureDetector detector, int fingers) {
		detectors.add(detector);
	}

	@Override
	public void unbindGestureListener(GestureDetector detector, int fingers) {
		detectors.remove(detector);
	}

	@Override
	public void bindScaleListener(ScaleGestureDetector detector, int fingers) {
		scaleDetectors.add(detector);
	}

	@Override
	public void unbindScaleListener(ScaleGestureDetector detector, int fingers) {
		scaleDetectors.remove(detector);
	}
}
