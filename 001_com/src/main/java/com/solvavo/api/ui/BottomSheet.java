/*
 * Exposes a bottom sheet to script code as a widget. Its configuration lives in the widget's key
 * table and becomes a BottomSheet2 dialog when shown. Writes made before init() wait in
 * pendingTables; init() copies the known config keys into the table and then replays those writes.
 * show() builds the sheet from the table and wires seven listeners that turn sheet events into
 * handler messages carrying the script callbacks. While the sheet is shown, setTable also applies
 * each new value to it. dismiss(), finishDismiss() and destroy() tear the sheet down, either
 * keeping the table for the next show or clearing it and setting widgetState back to 0.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.recycler.ContainerView;
import app.recycler.KonyMvcUtils;
import app.recycler.ValueConverter;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public final class BottomSheet extends LuaWidget {
    private BottomSheet2 sheet;
    /**
     * STATE_NONE and STATE_DISMISSED are both 0, SHOWN and INITIALIZING are both 1, and
     * INITIALIZED is 2. widgetState uses the init values and displayState uses the display values,
     * so 0 means "not initialized" for one and "no sheet" for the other.
     */
    private static int STATE_NONE = 0;
    private static int STATE_DISMISSED = 0;
    private static int SHOWN = STATE_NONE + 1; // sheet created and shown
    private static int INITIALIZING = SHOWN; // init() in progress
    private static int INITIALIZED = INITIALIZING+1;
    private LuaWidget content;

    public BottomSheet(LuaTable table) {
        // Sizes the base table from the number of entries in the config table, or 0 when the table
        // is null.
        super(0, table != null ? table.map.size() : 0, 1.0f, true);
        basicConfig = table;
        applyConfig(basicConfig);
    }

    /**
     * Copies each of the eleven known keys that is present into the widget's own table. It uses
     * super.setTable, which skips the pending queue in this class's setTable. A key that is absent
     * leaves any value already stored for it in place.
     */
    private void applyConfig(LuaTable basicConfig) {
        if (basicConfig == null) {
            return;
        }
        Object value;
        if ((value = basicConfig.getTable("peekHeight")) != LuaNil.nil) {
            super.setTable("peekHeight", value);
        }

        if ((value = basicConfig.getTable("skipCollapsed")) != LuaNil.nil) {
            super.setTable("skipCollapsed", value);
        }

        if ((value = basicConfig.getTable("contentWidget")) != LuaNil.nil) {
            super.setTable("contentWidget", value);
        }

        if ((value = basicConfig.getTable("onCollapsed")) != LuaNil.nil) {
            super.setTable("onCollapsed", value);
        }

        if ((value = basicConfig.getTable("onDismiss")) != LuaNil.nil) {
            super.setTable("onDismiss", value);
        }

        if ((value = basicConfig.getTable("onDraggingStarted")) != LuaNil.nil) {
            super.setTable("onDraggingStarted", value);
        }

        if ((value = basicConfig.getTable("onExpanded")) != LuaNil.nil) {
            super.setTable("onExpanded", value);
        }

        if ((value = basicConfig.getTable("onSettled")) != LuaNil.nil) {
            super.setTable("onSettled", value);
        }

        if ((value = basicConfig.getTable("onSliding")) != LuaNil.nil) {
            super.setTable("onSliding", value);
        }

        if ((value = basicConfig.getTable("onShow")) != LuaNil.nil) {
            super.setTable("onShow", value);
        }

        if ((value = basicConfig.getTable("backgroundTransparency")) != LuaNil.nil) {
            super.setTable("backgroundTransparency", value);
        }
    }

    /**
     * Needs the sheet to exist already and contentWidget to be non-null. It cleans up the previous
     * content and empties the sheet before attaching the new view. Container views are marked as
     * sheet content with scrolling turned on.
     */
    private void setContentWidget(LuaWidget contentWidget) {
        if (content != null) {
            content.cleanup();
        }

        if (sheet != null) {
            sheet.removeAll();
        }
        content = contentWidget;
        content.setParent(this);
        content.updateHeightChangeListener(this);

        View contentView = content.getWidget();

        if (contentView instanceof ContainerView){
            ((ContainerView) contentView).setSheetContent(true);
            ((ContainerView) contentView).setSheetScrolling(true);
        }
        sheet.setContentView(contentView);
    }

    static void notifyDraggingStarted(BottomSheet sheet, Object callback) {
        sheet.raiseCallback(callback);
    }

    // Queues the callback on the UI handler.
    private void raiseCallback(Object callback) {
        // A null callback sends nothing. Otherwise message what 1 carries the callback object
        // itself, and the bundle sets hideProgress to true.
        if (callback != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callback;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("hideProgress", true);
            message.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(message);
        }
    }

    // Queues the callback on the UI handler with a single numeric argument.
    private void raiseCallback(Object callback, float value) {
        if (callback != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callback;
            Bundle bundle = new Bundle(2);
            // The slide fraction travels under key0; for example, onSlide(0.5f) sends key0 = 0.5.
            bundle.putSerializable("key0", value);
            bundle.putSerializable("hideProgress", true);
            message.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(message);
        }
    }

    @Override
    public final int getWidgetState() {
        return widgetState;
    }

    @Override
    public final void setFontColor(Object[] colors) {

    }

    @Override
    public final void setWeight() {

    }

    @Override
    public final void handleOrientationChange(int orientation) {

    }

    @Override
    protected final void applyProperty(Object propertyName, Object propertyValue) {
        // Changes made while no sheet exists stop here. The value is still in the table, and
        // show() reads it from there when the sheet is built.
        if (displayState == STATE_DISMISSED) {
            return;
        }
        // Interning makes the == comparisons below match the literal property names.
        String propertyNameStr = ((String) propertyName).intern();
        if (propertyNameStr == "contentWidget") {
            if ( propertyValue != null && propertyValue!= LuaNil.nil) {

                if (propertyValue instanceof String) {
                    // A String names a sub view controller, which is created to get the widget.
                    // Any value that does not end up as a LuaWidget is ignored.
                    propertyValue = KonyMvcUtils.initSubViewController(propertyValue);
                }

                if (propertyValue != null && propertyValue instanceof LuaWidget ) {
                    setContentWidget((LuaWidget) propertyValue);
                }
            }
        }


        if (propertyNameStr == "peekHeight") {
            if ( propertyValue != null && propertyValue!= LuaNil.nil) {
                // The value is converted to a Double and truncated, so 120.7 becomes a peek height
                // of 120. The transparency below is converted the same way.
                Object converted = ValueConverter.convert(propertyValue, 1);
                if (converted!= null) {
                    int height =((Double)converted).intValue();
                    sheet.setPeekHeight(height);
                }
            }
        }

        if (propertyNameStr == "skipCollapsed") {
            if ( propertyValue != null && propertyValue!= LuaNil.nil) {
                Object converted = ValueConverter.toBoolean(propertyValue);
                sheet.setSkipCollapsed((Boolean)converted);
            }
        }

        if (propertyNameStr == "backgroundTransparency") {
            if ( propertyValue != null && propertyValue!= LuaNil.nil) {
                Object converted = ValueConverter.convert(propertyValue, 1);
                if (converted!=null) {
                    int transparency = ((Double) converted).intValue();
                    sheet.setDimPercent(transparency);
                }
            }
        }

		// Each callback key accepts nil or null to clear its callback, after which that event
		// sends no message.
		if (propertyNameStr == "onCollapsed") {
			if (propertyValue != null && propertyValue != LuaNil.nil) {
				collapsedCallback = propertyValue;
			} else {
				collapsedCallback = null;
			}
		}

		if (propertyNameStr == "onExpanded") {
			if (propertyValue != null && propertyValue != LuaNil.nil) {
				expandedCallback = propertyValue;
			} else {
				expandedCallback = null;
			}
		}

		if (propertyNameStr == "onDraggingStarted") {
			if (propertyValue != null && propertyValue != LuaNil.nil) {
				draggingStartedCallback = propertyValue;
			} else {
				draggingStartedCallback = null;
			}
		}

		if (propertyNameStr == "onDismiss") {
			if (propertyValue != null && propertyValue != LuaNil.nil) {
				dismissCallback = propertyValue;
			} else {
				dismissCallback = null;
			}
		}

		if (propertyNameStr == "onSliding") {
			if (propertyValue != null && propertyValue != LuaNil.nil) {
				slidingCallback = propertyValue;
			} else {
				slidingCallback = null;
			}
		}

		if (propertyNameStr == "onSettled") {
			if (propertyValue != null && propertyValue != LuaNil.nil) {
				settledCallback = propertyValue;
			} else {
				settledCallback = null;
			}
		}
		// All listeners are attached again after every property change, whatever key changed.
		sheet.setDismissCallback(dismissListener);
		sheet.setExpandedListener(expandListener);
		sheet.setCollapsedListener(collapseListener);
		sheet.setDragListener(draggingListener);
		sheet.setSettlingListener(settledListener);
		sheet.setSlideListener(slideListener);
		sheet.setReadyListener(showListener);
    }

    @Override
    public final void cleanup() {
        // If already dismissed, there is nothing to release. Otherwise the content is cleaned up,
        // the sheet is emptied and dropped, and the state is set so the next show() builds a new
        // sheet.
        if (displayState == STATE_DISMISSED) {
            return;
        }

        if (sheet != null) {
            if (content != null) {
                content.cleanup();
            }

            if (sheet != null) {
                sheet.removeAll();
            }
        }
        sheet = null;
        displayState = STATE_DISMISSED;
    }



    private LuaTable basicConfig;
    private int widgetState = STATE_NONE;
    private HashMap<Object, Object> pendingTables;
    private boolean pendingDestroy;

    /**
     * Registers as a popup, then runs scheduleShow. On the main thread the call is deferred
     * through the handler; on other threads scheduleShow runs directly and moves the actual show
     * onto the main thread.
     */
    public final void showOnMainThread() {

        if (UiState.getInstance() != null) {
            UiState.getInstance().registerPopup(this);
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            KonyMain.getHandler().post(new Runnable() {
                public void run() {
                    scheduleShow();

                }
            });
            return;
        }

        scheduleShow();
    }

    /**
     * Initializing on first use makes sure pending writes reach the table before show() reads it.
     */
    final void scheduleShow() {

        if (this.widgetState == 0) {
            this.init();
        }

        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                BottomSheet.this.show();
            }
        });
    }

    /**
     * Builds a sheet only when none exists, and returns without showing if there is no activity
     * context or VM. Callback fields are set only for keys that are present, so a callback from an
     * earlier show stays when its key is missing. sheet.show() runs on every call, including when
     * the sheet is already shown.
     */
    public final void show() {
        if (displayState == STATE_DISMISSED) { // not showing then create

            if (KonyMain.getActivityContext() == null || KonyMain.getActivityContext().getVM() == null) {
                return;
            }

            sheet = new BottomSheet2(KonyMain.getActivityContext());

            Object val;

            if ((val = super.getTable("contentWidget"))!= LuaNil.nil) {
                if (val instanceof String) {
                    val =  KonyMvcUtils.initSubViewController(val);
                }
                if (val!=null && val instanceof LuaWidget) {
                    setContentWidget((LuaWidget) val );
                }
            }

            if ((val = super.getTable("peekHeight"))!= LuaNil.nil) {
                Object converted = ValueConverter.convert(val, 1);
                if (converted!= null) {
                    int height =((Double)converted).intValue();
                    sheet.setPeekHeight(height);
                }
            }

            if ((val = super.getTable("skipCollapsed"))!= LuaNil.nil) {
                Object converted = ValueConverter.toBoolean(val);
                if (converted!= null) {
                    sheet.setSkipCollapsed((Boolean)converted);
                }
            }

            if ((val = super.getTable("backgroundTransparency"))!= LuaNil.nil) {
                Object converted = ValueConverter.convert(val, 1);
                if (converted!=null) {
                    int transparency = ((Double) converted).intValue();
                    sheet.setDimPercent(transparency);
                }
            }


            if ((val = super.getTable("onCollapsed"))!= LuaNil.nil) {
                collapsedCallback = val;
            }

            if ((val = super.getTable("onExpanded"))!= LuaNil.nil) {
                expandedCallback = val;
            }

            if ((val = super.getTable("onDraggingStarted"))!= LuaNil.nil) {
                draggingStartedCallback = val;
            }

            if ((val = super.getTable("onDismiss"))!= LuaNil.nil) {
                dismissCallback = val;
            }

            if ((val = super.getTable("onSliding"))!= LuaNil.nil) {
                slidingCallback = val;
            }

            if ((val = super.getTable("onShow"))!= LuaNil.nil) {
                showCallback = val;
            }

            if ((val = super.getTable("onSettled"))!= LuaNil.nil) {
                settledCallback = val;
            }

            sheet.setDismissCallback(dismissListener);
            sheet.setExpandedListener(expandListener);
            sheet.setCollapsedListener(collapseListener);
            sheet.setDragListener(draggingListener);
            sheet.setSettlingListener(settledListener);
            sheet.setSlideListener(slideListener);
            sheet.setReadyListener(showListener);

            // The sheet is marked as shown before sheet.show(), so setTable calls made after this
            // point apply to the sheet at once.
            displayState = SHOWN;
        }

        if (sheet!= null) {
            sheet.show();
        }
    }

    /**
     * In JS mode the config comes from the script model's basicConfig property rather than the
     * constructor table. Pending writes are replayed after the config, so a value written before
     * init wins over the config value for the same key. The queue is then dropped.
     */
    private void init() {
        this.widgetState = INITIALIZING;
        if (KonyMain.isJSMode()) {
            applyConfig((LuaTable) KonyJSVM.getModelProperty(this.getJSObject(), "basicConfig"));
        } else {
            applyConfig(this.basicConfig);
        }
        if (this.pendingTables != null) {
            Iterator iterator = this.pendingTables.keySet().iterator();

            while(iterator.hasNext()) {
                Object key = iterator.next();
                super.setTable(key, this.pendingTables.get(key));
            }

            this.pendingTables = null;
        }

        this.widgetState = INITIALIZED;
    }

    /**
     * Before init, writes are only queued. After init they go into the table and, while a sheet is
     * shown, are also pushed to it through updateProperty.
     */
    @Override
    public final void setTable(Object key, Object value) {
        if (this.widgetState == 0) {
            if (this.pendingTables == null) {
                this.pendingTables = new HashMap();
            }

            this.pendingTables.put(key, value);
        } else {
            super.setTable(key, value);
            if (this.displayState == SHOWN) {
                updateProperty(key, value);
            }
        }
    }

    /**
     * Reading forces init, so a read that follows a queued write sees that write.
     */
    @Override
    public final Object getTable(Object key) {
        if (this.widgetState == 0) {
            this.init();
        }

        Object value = super.getTable(key);

        return value;
    }

	/**
	 * Ignored unless the sheet is shown. The state is converted to a Double and truncated, so 3.0
	 * leads to sheet.setState(3).
	 */
	public final void setState(Object state) {
		if (displayState != SHOWN) {
			return;
		}
		int intVal = ((Double)ValueConverter.convert(state, 1)).intValue();
		if (sheet!=null) {
			sheet.setState(intVal);
		}
	}


	/**
	 * Does nothing unless a sheet is showing. It does not release the sheet; finishDismiss() does
	 * that.
	 */
	public final void dismiss() {
		if (sheet!= null && sheet.isShowing()) {
			KonyMain.getActivityContext().prepareDismiss();
			sheet.dismiss();

			if (UiState.getInstance() != null) {
				UiState.getInstance().unregisterPopup(this);
			}
		}
	}

    /**
     * If the sheet is showing, it is dismissed with pendingDestroy set, so finishDismiss() does
     * the reset afterwards. Otherwise the reset happens at once.
     */
    public final void destroy() {
        if (sheet!= null && sheet.isShowing()) {
            pendingDestroy = true;
            dismiss();
        } else {
            resetState();

        }
    }

    /**
     * Clears every stored property, releases the sheet and sets widgetState back to 0, so the next
     * read or show initializes again from the config.
     */
    private void resetState() {
        if (this.map != null) this.map.clear();
        cleanup();
        this.widgetState = STATE_NONE;
    }

    /**
     * Consumes pendingDestroy. A destroy in progress gets the full reset, while a plain dismiss
     * only releases the sheet and keeps the table for the next show.
     */
    public final void finishDismiss() {
        if (pendingDestroy) {
            pendingDestroy = false;
            resetState();
        } else {
            cleanup();
        }
    }

	/**
	 * Script callbacks raised by the listeners below; a null field means its event sends no
	 * message.
	 */
	Object collapsedCallback=null;
	Object expandedCallback=null;
	Object dismissCallback =null;
	Object draggingStartedCallback=null;
	Object settledCallback=null;
	Object slidingCallback=null;
	Object showCallback=null;


	/**
	 * Each adapter passes one sheet event to raiseCallback with its callback field. The field is
	 * read when the event fires, so assigning a new callback takes effect without attaching the
	 * listeners again.
	 */
	private BottomSheet2.DismissCallback dismissListener = new BottomSheet2.DismissCallback() {
		@Override
		public void onDismiss() {
			raiseCallback(dismissCallback);
		}
	};

	private BottomSheet2.ExpandedListener expandListener = new BottomSheet2.ExpandedListener() {
		@Override
		public void onExpanded() {
			raiseCallback(expandedCallback);
		}
	};

	private BottomSheet2.CollapsedListener collapseListener = new BottomSheet2.CollapsedListener() {
		@Override
		public void onCollapsed() {
			raiseCallback(collapsedCallback);
		}
	};

	private BottomSheet2.DragStartListener draggingListener = new BottomSheet2.DragStartListener() {
		@Override
		public void onDragStart() {
			raiseCallback(draggingStartedCallback);
		}
	};

	private BottomSheet2.SettlingListener settledListener = new BottomSheet2.SettlingListener() {
		@Override
		public void onSettling() {
			raiseCallback(settledCallback);
		}
	};

	private BottomSheet2.SlideListener slideListener = new BottomSheet2.SlideListener() {
		@Override
		public void onSlide(final float percent) {
			raiseCallback(slidingCallback, percent);
		}
	};

	private BottomSheet2.ReadyListener showListener = new BottomSheet2.ReadyListener() {
		@Override
		public void onReady() {
			raiseCallback(showCallback);
		}
	};

    /**
     * From here on, the generic widget accessors return null or 0 and the setters do nothing.
     * getWidget also returns null, so the sheet's view is reached only through the sheet itself.
     */
    @Override
    public final Object getProperty(String name) {
        return null;
    }

    @Override
    public final void setVisibility(boolean visible) {}

    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final void setHeight(int height) {

    }

    @Override
    public final void setFocus() {

    }

    @Override
    public final void setEnabled(boolean enabled) {

    }

    @Override
    public final String getType() {
        return "BottomSheet";
    }

    @Override
    public final void setWidth(int width) {

    }

    @Override
    public final Hashtable getProperties() {
        return null;
    }

    @Override
    public final String getID() {
        return null;
    }

    @Override
    public final LuaWidget getParent() {
        return null;
    }

    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public final LuaWidget getChildWidget(String id) {
        return null;
    }

    @Override
    public final View getWidget() {
        return null;
    }

}
