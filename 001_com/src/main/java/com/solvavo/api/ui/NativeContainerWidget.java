/*
 * Wraps a script-defined native container. The constructor copies the id, visibility, type and the
 * onCreated, onOrientationChange and onCleanup callbacks out of the property table. getWidget
 * lazily builds a NativeContainerLayout, wraps it in a JS VM object and hands that object to
 * onCreated. widgetState is KONY_WIDGET_BACKUP while no view exists and KONY_WIDGET_RESTORE once
 * it is built; setters store into the table and touch the view only in RESTORE. cleanup runs
 * onCleanup, releases the JS handle and returns to BACKUP, so the next getWidget builds a fresh
 * view.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is the implementation of NativeContainer widget for android platform
 */

public final class NativeContainerWidget extends LuaWidget {

	private RelativeLayout container = null;
	private String TAG = "NativeContainerModel";
	private KonyJSObject jsObject = null;
	
	
	/**
	 * Used by createClone: the clone gets its own list and map collections holding the same
	 * entries, and the remaining properties arrive afterwards through copyProperties.
	 */
	private NativeContainerWidget(NativeContainerWidget kly) {
	    this.list = new Vector(kly.list);
	    this.map = new Hashtable(kly.map);
	}
	/**
	 * 
	 * @param luatable - properties of the widget
	 */
	
	public NativeContainerWidget(LuaTable luatable) {
		super.setTable(ATTR_WIDGET_ID, luatable.getTable(ATTR_WIDGET_ID));
    super.init(luatable, null, null);
    // A missing visibility entry defaults to true, so the container is shown unless the script
    // says otherwise.
    Object visibility = luatable.getTable(ATTR_WIDGET_ISVISIBLE);
		if (visibility != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, visibility);
		} else {
			super.setTable(ATTR_WIDGET_ISVISIBLE, true);
		}
		super.setTable("onCreated", luatable.getTable("onCreated"));
		super.setTable("onOrientationChange", luatable
				.getTable("onOrientationChange"));
		super.setTable("onCleanup", luatable.getTable("onCleanup"));
		super.setTable("type", luatable.getTable("type"));

	}
		
	public final Object[] getJsObjects() {
		return new Object[] { jsObject };
	}

	public final View getWidget() {
		if (widgetView != null) {
			
			return widgetView;
		}
		if (widgetState == KONY_WIDGET_BACKUP) {
			
			// A view is built only from the BACKUP state.
			container = new NativeContainerLayout(KonyMain.getActivityContext());
			
			Object visibility = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
			if (visibility != LuaNil.nil) {
				boolean ivsible = ((Boolean) visibility).booleanValue();
				container.setVisibility(getVisibilityValue(ivsible));
			}
			// The state flips to RESTORE and widgetView is set before onCreated runs. Setters
			// called from inside the callback therefore reach the new container, and a reentrant
			// getWidget returns it instead of building a second one.
			widgetState = KONY_WIDGET_RESTORE;
			setWidgetEvents();
			if (KonyMain.widgetIdEnabled) {
				setWidgetID(container);
            }
			// The native handle is kept as a long inside jsObject, and cleanup later releases it
			// with disposePersistent.
			long jsptr = KonyJSVM.createV8Object(container);
			jsObject = new KonyJSObject();
			jsObject.setJSObject(jsptr);
			widgetView = container;
			
			Object func = super.getTable("onCreated");
			if (func != null && func != LuaNil.nil) {
				try {
					
					((Function) func)
							.execute(new Object[] { jsObject });
				} catch (Exception e) {
					KonyApplication.getLogger().log(
							3, TAG, "onCreated" + e);
					// A LuaError from the script passes through unchanged; any other exception is
					// rethrown as a LuaError with code 605 and the original message appended.
					if (e instanceof LuaError) {
						throw (LuaError) e;
					} else {
						throw new LuaError(
								"Error in onCreated callback." + e.getMessage(),
								605);
					}
				}
			}
		}
		widgetView = container;
		return widgetView;

	}

	public final void setFocus() {
		if (widgetState == KONY_WIDGET_RESTORE) {
			// Making the view focusable in touch mode lets requestFocus succeed while the device
			// is in touch mode; the flag is then cleared again.
			container.setFocusableInTouchMode(true);
			container.requestFocus();
			container.setFocusableInTouchMode(false);
		}
	}

	public final void setVisibility(boolean visibility) {
		super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, new Boolean(visibility));
		if (widgetState == KONY_WIDGET_RESTORE) {
			container.setVisibility(getVisibilityValue(visibility));
		}
	}

	public final void setTable(Object name, Object value) {
		// The value is always stored, and only a built view receives the change, through
		// postProperty.
		super.setTable(name, value);
		if (widgetState == KONY_WIDGET_RESTORE) {
			postProperty(name, value);
		}
	}

	protected final void applyProperty(Object name, Object value) { 
		
		// Before a view exists there is no container to update, and the value already sits in the
		// table for getWidget to read.
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
		// Interning lets the == test below match an equal attribute-name string by identity.
		name = ((String) name).intern();
		if (name == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
			
			if (value != null && value != LuaNil.nil) {
				boolean visibility = ((Boolean) value).booleanValue();
				
				container.setVisibility(getVisibilityValue(visibility));
			}

		} else {
			super.applyProperty(name, value);
		}

	}

	public final String toString() {
		return "NativeContainer: " + getTable(LuaWidget.ATTR_WIDGET_ID);

	}

	public final LuaWidget createClone() {
		NativeContainerWidget _clone = new NativeContainerWidget(this);
		_clone.copyProperties(this);
		Object visibility = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
		// Visibility is set through setVisibility so the clone stores it as a Boolean and also
		// updates its view if it has one.
		if (visibility != LuaNil.nil && visibility != null) {
			_clone.setVisibility(((Boolean) visibility).booleanValue());
		}
		// When RTL mirroring is required and the layout is not yet swapped, the clone gets its
		// left and right properties exchanged and its padding values swapped to match.
		if(!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()){
		    _clone.swapLeftAndRightProperties();
		    Object padding = _clone.getTable(LuaWidget.ATTR_WIDGET_PADDING);
           if ((padding != LuaNil.nil)) {
               Object updatedPadding = swapRTLPaddingValues(padding);
               _clone.setTable(LuaWidget.ATTR_WIDGET_PADDING, updatedPadding);
           }
		}
		return _clone;

	}

	public final LuaWidget getParent() {
		return parentWidget;
	}

	public final void cleanup() {
		super.cleanup();
		// onCleanup runs before the handle is disposed, so the callback still receives a live
		// jsObject.
		Object func = super.getTable("onCleanup");
		if (func != null && func != LuaNil.nil) {
			try {
				((Function) func).execute(new Object[] { jsObject });
				
			} catch (Exception e) {
				KonyApplication.getLogger().log(
						3, TAG, "onCleanup" + e);
				if (e instanceof LuaError) {
					throw (LuaError) e;
				} else {
					throw new LuaError(
							"Error in onCleanup callback." + e.getMessage(),
							605);
				}
			}
			
		}
		if (jsObject != null) {
			KonyJSVM.disposePersistent(jsObject.getJSObject());
		}
		jsObject = null;
		widgetView = null;
		// Returning to BACKUP makes the next getWidget call build a new container and a new JS
		// object.
		widgetState = KONY_WIDGET_BACKUP;
	}

	public final void setEnabled(boolean isEnabled) {
		super.setTable(LuaWidget.ATTR_WIDGET_SET_ENABLED, new Boolean(isEnabled));
		if (widgetState == KONY_WIDGET_RESTORE) {
			container.setEnabled(isEnabled);
		}
	}

	public final Object getProperty(String key) {
		return super.getTable(key);
	}
	
	public final String getID() {
		return super.getTable(LuaWidget.ATTR_WIDGET_ID).toString();
	}

	public final String getType() {
		// Falls back to "kony.ui.NativeContainer" when the table has no type value.
		Object typeValue = super.getTable("type");
		if (typeValue != null && typeValue != LuaNil.nil)
			return typeValue.toString();
		else
			return "kony.ui.NativeContainer";
	}

	public final Hashtable getProperties() {
		return new Hashtable();
	}

	public final void handleOrientationChange(int orientation) {
		
		// Orientation changes are ignored until a view exists. The callback receives the JS object
		// and the orientation int.
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
		Object func = super.getTable("onOrientationChange");

		if (func != null && func != LuaNil.nil) {
			try {
				
				((Function) func).execute(new Object[] { jsObject,
						orientation });
			} catch (Exception e) {
				KonyApplication.getLogger().log(
						3, TAG, "onOrientationChange" + e);
				if (e instanceof LuaError) {
					throw (LuaError) e;
				} else {
					throw new LuaError("Error in onOrientationChange callback."
							+ e.getMessage(), 605);
				}
			}
		}
	}

	public final LuaWidget getChildWidget(String id) {
		
		return null;
	}

	public final int getWidth() {
		return 0;
	}

	public final void setHeight(int height) {
	}

	public final void setWidth(int width) {
	}

	public final void setFontColor(Object[] configCallback) {
	}

	public final void setWeight() {
	}

	public final ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}
}
