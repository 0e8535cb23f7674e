/*
 * Hosts a React Native app as a Lua widget. The constructor copies the app id, visibility and
 * native module packages from the config tables into the widget's own table. getWidget later reads
 * them back to build the container view and start the app. widgetState links the methods: while it
 * is KONY_WIDGET_BACKUP the view is built on request, and once it is KONY_WIDGET_RESTORE
 * setVisibility also updates the live view. cleanup releases the view and sets the state back to
 * backup.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.recycler.ValueConverter;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Lua widget that hosts a React Native app inside a native container view.
 */

public final class ReactNativeContainer extends LuaWidget {
    /**
     * Key read from the basic config and stored in the widget table; getWidget reads it back.
     */
    private static String reactNativeAppIdKey = "reactNativeAppID";

    /**
     * Key read only from the platform-specific config, which may be null.
     */
    private static String nativeModulePackagesKey = "nativeModulePackages";

    /**
     * Built in getWidget while in backup state and set to null again by cleanup.
     */
    private KonyReactContainer reactView = null;

    public ReactNativeContainer (LuaTable basicConf) {
        super(basicConf, (Hashtable)null);
    }

    public ReactNativeContainer(LuaTable basicConf, LuaTable layoutConf, LuaTable pspConf) {
        // The capacity hint is the summed entry counts of the three tables, with a null table
        // counting zero; for example, 3, 2 and null give 5.
        super(0, (basicConf != null? basicConf.map.size(): 0) + (layoutConf != null? layoutConf.map.size():0) + (pspConf != null? pspConf.map.size():0), 1.0F, true);
        mBasicConfig = basicConf;
        mLayoutConfig = layoutConf;
        mPspConfig = pspConf;
        // basicConf must be non-null here, since it is read without a check.
        super.setTable(ATTR_WIDGET_ID, basicConf.getTable(ATTR_WIDGET_ID));
        super.init(basicConf, layoutConf, pspConf);
        Object reactNativeAppId = basicConf.getTable(reactNativeAppIdKey);
        // Nil values are not copied, so getWidget's own nil checks leave such settings at the
        // view's defaults.
        if(reactNativeAppId != LuaNil.nil){
            super.setTable(reactNativeAppIdKey, reactNativeAppId);
        }
        Object isVisible = basicConf.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
        if (isVisible != LuaNil.nil) {
            super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, isVisible);
        }
        if(pspConf != null) {
            Object modulePackages = pspConf.getTable(nativeModulePackagesKey);
            if (modulePackages != LuaNil.nil) {
                super.setTable(nativeModulePackagesKey, modulePackages);
            }
        }
    }

    public final View getWidget() {
        if(nativeView != null) {
            return nativeView;
        }

        // The native view is created lazily the first time the widget is requested
        if(widgetState == KONY_WIDGET_BACKUP){
            reactView = new KonyReactContainer(KonyMain.getActivityContext());
            final Object appId = super.getTable(reactNativeAppIdKey);
            if (appId != LuaNil.nil) {
                // The stored value is converted to a String before it reaches the container.
                final String id = (String) ValueConverter.convert(appId, 2);
                reactView.setAppId(id);
            }

            final Object nativeModules = super.getTable(nativeModulePackagesKey);
            if (nativeModules != LuaNil.nil) {
                reactView.setNativeModules((LuaTable) nativeModules);
            }

            Object isVisible = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
            if (isVisible != LuaNil.nil) {
                final boolean val = ((Boolean)ValueConverter.toBoolean(isVisible)).booleanValue();
                int visibility = getVisibilityValue(val);
                reactView.setVisibility(visibility);
            }

                // The app starts after the id, modules and visibility are set, so it launches with
                // them.
                reactView.startReactApp();


            // Once marked restored, later setVisibility calls reach the live view.
            widgetState = KONY_WIDGET_RESTORE;
        }
        nativeView = reactView;
        return nativeView;
    }

    public final String toString(){
        return "LuaReactNativeContainer: " + getTable(LuaWidget.ATTR_WIDGET_ID);
    }

    public final void setVisibility(boolean val){
        // The value is always stored first, so a view built later by getWidget picks it up.
        super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, new Boolean(val));
        if(widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            reactView.setVisibility(getVisibilityValue(val));
        }
    }

    public final LuaWidget getParent(){
        return parentWidget;
    }

    public void setFontColor(Object[] args) {}

    public void setEnabled(boolean val){}

    public int getWidth() {
        return 0;
    }

    public void setHeight(int height) {}

    public void setWidth(int width) {}

    public final Object getProperty(String propName){
        return super.getTable(propName);
    }

    public void setWeight() {}

    /**
     * Maps each configurable property name to the name of its value type.
     */
    public Hashtable getProperties() {
        Hashtable<String, String> hTable = new Hashtable<>();
        hTable.put(reactNativeAppIdKey, "string");
        hTable.put(nativeModulePackagesKey, "table");
        return hTable;
    }

    public String getID() {
        return super.getTable(LuaWidget.ATTR_WIDGET_ID).toString();
    }

    public void handleOrientationChange(int orientation) {}

    public void cleanup(){
        super.cleanup();
        if(null != reactView){
            reactView.cleanup();
            reactView = null;
        }
        // Going back to backup makes the next getWidget call build a new container.
        widgetState = KONY_WIDGET_BACKUP;
    }

    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    public LuaWidget getChildWidget(String id) {
        return null;
    }

    public void setFocus() {}

    public String getType()
    {
        return "ReactNativeContainer";
    }
}
