/*
 * Acts as a Lua-facing widget wrapper around a FlexContainer2 that does almost all of the real
 * work. The constructor copies selected attributes from the first Lua table into the container,
 * skipping nil values. Layout attributes come from an optional second table, and then
 * right-to-left mirroring is applied. After construction, most calls pass straight through to the
 * container. Writes go to both this object's table and the container's, while reads come from the
 * container for every key except the parent. The native view is fetched once and cached until
 * cleanup resets it.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

import app.recycler.FlexContainer2;
import app.recycler.ContainerView;

public final class UserWidget extends LuaWidget{
	/**
	 * Lua table keys for attributes that the constructor copies into the container.
	 */
	private static String ADD_WIDGETS_KEY = "addwidgets";
	private static String INIT_KEY = "init";
	private static String INFO_KEY = "info";
	private static String AUTOGROW_MODE_KEY = "autogrowMode";
	public static Object NAMESPACE_KEY = "namespace";
	public static Object CLASSNAME_KEY = "classname";
	public static Object NAME_KEY = "name";

	/**
	 * The wrapped container. Most setters, getters and layout calls on this class act on it.
	 */
	private FlexContainer2 widget = null;
	/**
	 * Cached native view. It stays null until getWidget runs in the backup state, and cleanup
	 * clears it again.
	 */
	private View nativeView = null;

	/**
	 * tableAttributes must hold a LuaTable at index 0. An empty array or another type there
	 * throws. Each attribute below is copied only when it is not nil, so the container keeps its
	 * own value when the table omits a key.
	 */
	public UserWidget(FlexContainer2 widget, Object[] tableAttributes) {
		this.widget = widget;
		//If swapping has been done during FlexContainerWidget creation, then do same for this widget as well
		if(widget.isLayoutSwaped){
			// Runs before the copies below, so it swaps the left and right values already in the
			// container. A left or right given in the table then overwrites the swapped value.
			swapLeftAndRightProperties();
		}
		LuaTable table = (LuaTable) tableAttributes[0];
		// super.setTable writes only to this wrapper's own table, skipping the override that would
		// also forward to the container. The id is copied here even when it is nil.
		super.setTable("componentId",table.getTable(ATTR_WIDGET_ID));
		widget.setTable(ATTR_WIDGET_ID,table.getTable(ATTR_WIDGET_ID));
		Object tableObj = table.getTable(ATTR_WIDGET_ISVISIBLE);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_ISVISIBLE,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_SKIN);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_SKIN,tableObj);
		}
		tableObj = table.getTable(INFO_KEY);
		if (tableObj != LuaNil.nil) {
			widget.setTable(INFO_KEY,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_BOTTOM);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_BOTTOM,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_CENTERX);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_CENTERX,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_CENTERY);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_CENTERY,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_ZINDEX);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_ZINDEX,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_HEIGHT);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_HEIGHT,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_LEFT);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_LEFT,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_MIN_HEIGHT);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_MIN_HEIGHT,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_MAX_HEIGHT);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_MAX_HEIGHT,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_MIN_WIDTH);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_MIN_WIDTH,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_MAX_WIDTH);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_MAX_WIDTH,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_RIGHT);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_RIGHT,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_WIDTH);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_WIDTH,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_TOP);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_TOP,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_OPACITY);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_OPACITY,tableObj);
		}
		// Touch callbacks are copied as they are, for the container to use.
		tableObj = table.getTable("onTouchStart");
		if (tableObj != LuaNil.nil) {
			widget.setTable("onTouchStart",tableObj);
		}
		tableObj = table.getTable("onTouchMove");
		if (tableObj != LuaNil.nil) {
			widget.setTable("onTouchMove",tableObj);
		}
		tableObj = table.getTable("onTouchEnd");
		if (tableObj != LuaNil.nil) {
			widget.setTable("onTouchEnd",tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_DO_LAYOUT);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_DO_LAYOUT,tableObj);
		}
		tableObj = table.getTable(ADD_WIDGETS_KEY);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ADD_WIDGETS_KEY,tableObj);
		}
		tableObj = table.getTable(INIT_KEY);
		if (tableObj != LuaNil.nil) {
			widget.setTable(INIT_KEY,tableObj);
		}
		tableObj = table.getTable(AUTOGROW_MODE_KEY);
		if (tableObj != LuaNil.nil) {
			widget.setTable(AUTOGROW_MODE_KEY,tableObj);
		}
		// Layout properties come from the second table when one is given
		if (tableAttributes.length > 1 &&
				tableAttributes[1] != null) {
			// With no second table, or a null one, the layout keys below are read from the first
			// table instead.
			table = (LuaTable) tableAttributes[1];
		}
		tableObj = table.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_CONTAINER_WEIGHT,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_CONTENT_ALIGNMENT);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_CONTENT_ALIGNMENT,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_HEXPAND);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_HEXPAND,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_MARGIN);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_MARGIN,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_PADDING);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_PADDING,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_PADDING_IN_PIXEL,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_VEXPAND);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_VEXPAND,tableObj);
		}
		tableObj = table.getTable(ATTR_WIDGET_ALIGNMENT);
		if (tableObj != LuaNil.nil) {
			widget.setTable(ATTR_WIDGET_ALIGNMENT,tableObj);
		}
		// Runs last, so any mirroring works on the final left, right and padding values.
		updateLayoutValuesForRTL(table);
	}
	
	@Override
	public final void swapLeftAndRightProperties(){
		Object leftTemp = widget.getTable(ATTR_WIDGET_LEFT);
		widget.setTable(ATTR_WIDGET_LEFT,widget.getTable(ATTR_WIDGET_RIGHT));
		widget.setTable(ATTR_WIDGET_RIGHT, leftTemp);
	}
	
	/**
	 * Update RetainFlexPositionProperties value for this widget
	 * Update RetainContentAlignment value for this widget
	 * If mirroring is required for RTL, swap left and right properties and padding
	 */
	@Override
	public final void updateLayoutValuesForRTL(LuaTable table){
		// Starts from the container's flags. The table can override each one, but only with a
		// Boolean; any other value is ignored.
		retainFlexPositionProperties = widget.retainFlexPositionProperties;
		retainContentAlignment = widget.retainContentAlignment;
		//Update RetainFlexPositionProperties value for this widget
		Object retainFlexPositionTemp = table.getTable("retainFlexPositionProperties");
		if(retainFlexPositionTemp != LuaNil.nil && retainFlexPositionTemp instanceof Boolean){
			retainFlexPositionProperties = (Boolean)retainFlexPositionTemp;
		}
		retainFlexPositionTemp = table.getTable("retainContentAlignment");
		if(retainFlexPositionTemp != LuaNil.nil && retainFlexPositionTemp instanceof Boolean){
			retainContentAlignment = (Boolean)retainFlexPositionTemp;
		}
		// When mirroring is needed, left and right are swapped on the container, and padding is
		// replaced by its RTL-swapped form. isLayoutSwaped is set on this wrapper, not on the
		// container.
		if(isMirroringFlexPropertiesRequiredForRTL()){
			swapLeftAndRightProperties();
			Object paddingTemp = widget.getTable(ATTR_WIDGET_PADDING);
			if(paddingTemp != LuaNil.nil){
				paddingTemp = swapRTLPaddingValues(paddingTemp);
				widget.setTable(ATTR_WIDGET_PADDING,paddingTemp);
			}
			isLayoutSwaped = true;
		}
	}
	
	@Override
	public final void setTable(Object k,Object v) {
		// Both tables get the value, so reading through getTable returns what was set here.
		super.setTable(k,v);
		widget.setTable(k,v);
	}

	@Override
	public final Object getTable(Object k) {
		Object val = LuaNil.nil;
		// A key that is not a String throws ClassCastException. Interning lets == compare by
		// identity, which matches only if ATTR_WIDGET_PARENT is itself an interned string.
		String key = ((String)k).intern();
		if(key == ATTR_WIDGET_PARENT) {
			// The parent is read from this wrapper's own table. Every other key is read from the
			// container.
			val = super.getTable(key);
		}
		else {
			val = widget.getTable(k);
		}
		return val;
	}

	@Override
	public final void setVisibility(boolean visible,Object fadeInfo) {
		widget.setVisibility(visible,fadeInfo);
	}

	@Override
	public final void setVisibility(boolean visible) {
		widget.setVisibility(visible);
	}

	@Override
	public final void setEnabled(boolean enabled){
		widget.setEnabled(enabled);
	}

	@Override
	public final void setFontColor(Object values[]){
		widget.setFontColor(values);
	}

	@Override
	public final void setFocus(){
		widget.setFocus();
	}

	@Override
	public final View getWidget() {

		// Once cached, the view is returned without consulting the state.
		if(nativeView != null){
			return nativeView;
		}

		// Only the backup state fetches the container's view and moves to restore. In any other
		// state, an empty cache yields null.
		if(widgetState == KONY_WIDGET_BACKUP){
			nativeView = widget.getWidget();
			widgetState = KONY_WIDGET_RESTORE;
		}

		return nativeView;
	}

	@Override
	public final void setWeight(){
		widget.setWeight();
	}

	@Override
	public final LuaWidget getParent(){
		return widget.getParent();
	}

	@Override
	public final int getWidth(){
		return widget.getWidth();
	}

	@Override
	public final Object getProperty(final String key) {
		return widget.getProperty(key);
	}

	@Override
	public final Hashtable getProperties() {
		return widget.getProperties();
	}

	@Override
	public final String getType(){
		return widget.getType();
	}

	@Override
	public final String getID(){
		return widget.getID();
	}

	@Override
	public final void setWidth(final int width){
		widget.setWidth(width);
	}

	@Override
	public final void setHeight(final int height){
		widget.setHeight(height);
	}

	@Override
	public final void handleOrientationChange(int orientation){
		widget.handleOrientationChange(orientation);
	}

	@Override
	public final void setParent(final LuaWidget parent){
		// The parent is recorded on both the wrapper and the container, so getParent, which reads
		// the container, agrees with the wrapper's own table.
		super.setParent(parent);
		this.widget.setParent(parent);
	}
	
	public final void setWidgetProperty(Object key,Object value) {
		widget.setProperty(key,value);
	}

	@Override
	public final void cleanup() {
		super.cleanup();
		// The container is cleaned only when present. The cache and state are then reset so the
		// next getWidget fetches the container's view again.
		if(this.widget != null) {
			this.widget.cleanup();	
		}

		nativeView = null;
		widgetState = KONY_WIDGET_BACKUP;
	}

	@Override
	public final String toString() {
		// Uses the id stored in the container, which the constructor copied from the first table.
		return "UserWidget: "+ widget.getTable(ATTR_WIDGET_ID);
	}

	@Override
	public final void setAnimation(Object metaTable, Object inputTable,
			Object pfc) {
		widget.setAnimation(metaTable, inputTable, pfc);
	}
	
	final public void setWidgetValue(Object v){
		// Passes v to the container's gesture removal and changes nothing on this wrapper.
		widget.removeGestureBinding(v);
	}
	
	final public Object invokeWidgetMethod(int x, Object metaTable, Object inputTable) {
		// Forwards x and both tables to the container's gesture registration and returns its
		// result unchanged.
		return widget.registerGesture(x, metaTable, inputTable);	
	}
	
	@Override
	public final LuaWidget removeFromParent() {
		return super.removeFromParent();
	}
	
	@Override
	public final LuaTable convertPointToWidget(Object inpTbl, Object exptTbl) {
		return widget.convertPointToWidget(inpTbl,exptTbl);
	}

	@Override
	public final LuaTable convertPointFromWidget(Object inpTbl, Object exptTbl) {
		return widget.convertPointFromWidget(inpTbl, exptTbl);
	}
	
	public final ContainerView.FlexLayoutParams getFlexParams() {
		return widget.getFlexLayoutParams();
	}
	
	@Override
	public final void setFlexLayoutParams() {
		// The container's layout params are set before the superclass sets this wrapper's.
		widget.setFlexLayoutParams();
		super.setFlexLayoutParams();
	}
	
	public final void refreshWidget() {
		widget.refreshWidget();
	}
	
	public final void resetWidget() {
		widget.resetWidget();
	}

	public final void ensureLayout() {
		widget.ensureLayout();
	}

	public final void updateWidget() {
		widget.updateWidget();
	}

	public final void destroy() {
		widget.destroy();
	}

	public final LuaWidget addChildWidget(LuaWidget w) {
		// Returns whatever the container's resolveWidget gives for w.
		return widget.resolveWidget(w);
	}

	@Override
	public final LuaWidget getChildWidget(String id) {
		// Children are not looked up through this wrapper; the result is always null.
		return null;
	}

	@Override
	public final ArrayList<LuaWidget> getChildWidgets() {
		// The result is always null, not an empty list, so callers must check for null.
		return null;
	}

	public final WidgetBase getWidgetBase(){
		// Returns the wrapped container typed as WidgetBase.
		return widget;
	}
}
