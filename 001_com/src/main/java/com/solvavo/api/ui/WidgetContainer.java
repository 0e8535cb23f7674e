package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * A container that shows its widgets one below the other in its renderer; widgets added from the JS thread, and a
 * reset of the whole content, reach the view on the UI thread ({@link WidgetRefreshTask2}, {@link ResetTask}).
 */
public class WidgetContainer extends LuaWidget {

	/** The container's view, which shows a widget's view again when it changes. */
	public static final class Renderer extends LinearLayout {

		Renderer(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		/** Shows the view (added at the end when it isn't shown yet) and lays it out again. */
		public void refresh(View view) {
			// Only a view without a parent is added; one already here keeps its place, and one in
			// another parent isn't moved.
			if (view.getParent() == null) {
				addView(view);
			}
			view.requestLayout();
			view.invalidate();
		}
	}

	Renderer renderer;
	final ArrayList<LuaWidget> widgets = new ArrayList<>();

	public WidgetContainer(LuaTable properties) {
		super(properties, null);
	}

	@Override
	public View getWidget() {
		// Built on first use; from then on add and removeAll post their changes to the UI thread.
		if (renderer == null) {
			renderer = new Renderer(KonyMain.getActivityContext());
			widgetState = KONY_WIDGET_RESTORE;
			reset(null);
		}
		return renderer;
	}

	/** Builds the content again: the widgets' views, in order. */
	public void reset(Object unused) {
		// Called on the UI thread; widgets is copied under its lock so an add from the JS thread
		// can't change the list mid-loop.
		renderer.removeAllViews();
		ArrayList<LuaWidget> snapshot;
		synchronized (widgets) {
			snapshot = new ArrayList<>(widgets);
		}
		for (LuaWidget widget : snapshot) {
			renderer.refresh(widget.getWidget());
		}
	}

	public void add(LuaWidget widget) {
		synchronized (widgets) {
			widgets.add(widget);
		}
		widget.setParent(this);
		// Before the view exists nothing is posted; getWidget shows the widget when it builds the
		// content.
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.runOnMainThread(new WidgetRefreshTask2(this, widget));
		}
	}

	/** Removes the widgets; the view shows none once the reset has run. */
	public void removeAll() {
		synchronized (widgets) {
			widgets.clear();
		}
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.runOnMainThread(new ResetTask(this));
		}
	}

	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		return widgets;
	}

	@Override
	public String getID() {
		return String.valueOf(getTable(ATTR_WIDGET_ID));
	}

	@Override
	public LuaWidget getChildWidget(String id) {
		for (LuaWidget widget : widgets) {
			if (id.equals(widget.getID())) {
				return widget;
			}
		}
		return null;
	}
}
