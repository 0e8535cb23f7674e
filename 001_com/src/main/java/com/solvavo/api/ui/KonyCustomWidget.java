package com.solvavo.api.ui;

import android.os.Looper;

import com.solvavo.android.KonyMain;

/**
 * A custom widget: a native view that the app brings (it subclasses this class), driven through its model object.
 * Properties that JS sets are applied on the UI thread ({@link WidgetInvokeTask}); a property that JS reads is got
 * there too, the JS thread waiting for it ({@link WidgetPropertyGetTask}).
 */
public abstract class KonyCustomWidget extends LuaWidget {

	/** The app's model object of the widget. */
	public Object widgetModel;
	/** What the last property get on the UI thread gave. */
	Object propertyGetResult;

	protected KonyCustomWidget(Object widgetModel) {
		this.widgetModel = widgetModel;
	}

	/** The value of the model's property, read on the UI thread. */
	public abstract Object onPropertyGet(Object model, Object key);

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.runOnMainThread(new WidgetInvokeTask(this, key, value));
		}
	}

	@Override
	public Object getProperty(String key) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return onPropertyGet(widgetModel, key);
		}
		SignalRunnable task = new SignalRunnable(new WidgetPropertyGetTask(this, key));
		KonyMain.runOnMainThread(task);
		task.await();
		return propertyGetResult;
	}
}
