/*
 * Backs a scripted web-browser widget: property tables from the script runtime are stored in the
 * widget's own table, and a native web view is built from them only when getWidget is first asked
 * for a view. The constructors flatten the request configuration into separate url, method and
 * data entries and seed a settings table, and getWidget then reads each stored entry, configures
 * the view and moves widgetState from backup to restore. After that, setTable and applyProperty
 * push single changes straight to the live view, and cleanup tears the view down and returns to
 * the backup state. Script evaluation, URL interception and progress or safe-browsing events reach
 * script callbacks through helper listener objects or messages sent to the main-thread handler.
 */
package com.solvavo.api.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import app.recycler.ValueConverter;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registers itself as the view's StateListener in getWidget; updateState only delegates to the
 * superclass.
 */
public final class WebWidget extends LuaWidget implements StateListener {
    /**
     * Read from the screen-level entry; when true, getWidget resets the view's layout params, and
     * together with a containerHeight of exactly -1 it makes updateHeight pick MATCH_PARENT.
     */
    private boolean screenLevel;
    /**
     * Null until getWidget builds it in the backup state and null again after cleanup; the methods
     * guarded by the restore state dereference it without their own null check.
     */
    KonyCordovaWeb  webView = null;
    /**
     * Set only in getWidget, on the branches for versions below 19; on those versions
     * callJavaScript and sendJavaScriptMessage use the timed bridge path only when it is true.
     */
    private boolean jsInterfaceEnabled = false;
    private static String TAG = "LuaCordovaWeb";

    /**
     * Records the url string handed to the view when getWidget builds it.
     */
    private String currentUrl = null;

    /**
     * listener for webpage
     */
    private KonyCordovaWeb.PageStateListener webViewListener = null;

    /**
     * Set to true while Progress Dialog should be enabled
     */
    boolean showProgress = true;

    /**
     * Passed to the web view constructor in getWidget, so a change takes effect only when the view
     * is rebuilt after cleanup; stored as a Double in the tables and truncated to int.
     */
    private int shellType = 0;

    /**
     * Property-name keys are not final because the static block swaps many of them for camel-case
     * spellings, so every lookup must go through these fields rather than literals.
     */
    private static String mimeTypeKey = "mimetype";
    private static String encodingKey = "encoding";
    private static String baseUrlKey = "baseurl";
    private static String showProgressIndicatorKey = "showprogressindicator";
    private static String playVideoInFullScreenKey = "playvideoinfullscreen";
    private static String enableSafeBrowsingKey = "enableSafeBrowsing";
    public static String onSafeBrowsingHitKey = "onSafeBrowsingHit";
    private static String mixedContentModeKey = "mixedContentMode";
    private static String enableFocusInTouchModeKey = "enableFocusInTouchMode";
    private static String zoomDensityKey = "zoomdensity";
    private static String useWideViewportKey = "usewideviewport";
    private static String enableOverviewModeKey = "enableoverviewmode";
    private static String clearCanvasBeforeLoadingKey = "clearCanvasBeforeLoading";
    private static String urlKey = "url";
    private static String methodKey = "method";
    private static String dataKey = "data";
    private static String htmlStringKey = "htmlstring";
    public static String onSuccessKey = "onsuccess";
    public static String onFailureKey = "onfailure";
    private static String handleRequestKey = "handlerequest";
    private static String onProgressChangedKey = "onProgressChanged";
    /**
     * Lets applyProperty accept this spelling whatever spelling handleRequestKey has; either way
     * the callback is stored under handleRequestKey, which is the key UrlRequestHandler reads.
     */
    private static String handleRequestAltKey = "handleRequest";
    private static String enableZoomKey = "enablezoom";
    private static String detectTelNumberKey = "detecttelnumber";
    private static String requestUrlConfigKey = "requesturlconfig";
    /**
     * Names the url entry inside the request-config table, while urlKey names the flat entry the
     * view is fed from; the two differ only after the camel-case switch.
     */
    private static String upperUrlKey = "url";
    private static String requestMethodKey = "requestmethod";
    private static String requestDataKey = "requestdata";

    private static String screenLevelWidgetKey = "screenlevelwidget";
    private static String shellTypeKey = "shellType";
    private static String enableCacheKey = "enablecache";
    private static String enableJsInterfaceKey = "enablejsinterface";
    private static String enableNativeCommunicationKey  = "enableNativeCommunication";
    private static String enableJavaScriptKey = "enableJavaScript";
    private static String settingsKey = "settings";
    private static String userAgentKey = "userAgent";
    private static String canGoForwardKey = "canGoForward";
    private static String canGoBackwardKey = "canGoBackward";
    /**
     * Shared page listener, installed only when a success or failure callback is present at build
     * time or is set later.
     */
    private KonyCordovaWeb.PageStateListener pageListener = new WebProgressMessenger(this);
    /**
     * Methods are interned and compared to this by identity; a string literal is interned, so only
     * the exact lower-case text matches, e.g. "POST" does not select POST mode.
     */
    private static String HTTP_METHOD_POST = "post";
    /**
     * Built once per widget with this widget as owner and set on the view only when the progress
     * callback is a Function.
     */
    private KonyCordovaWeb.ProgressListener progressListener = new WebLoadingMessenger(
            this);
    /**
     * Holds the progress callback once getWidget or applyProperty accepts a Function; cleanup sets
     * it back to null.
     */
    Object jsCallback;
    /**
     * Created lazily by ensureSafeBrowsingListener, dropped when the safe-browsing callback is set
     * to a non-Function value and on cleanup.
     */
    private KonyCordovaWeb.SafeBrowsingListener safeBrowsingListener;

    static {
        // Runs once at class load, before any constructor reads the keys, so one spelling set
        // holds for the whole process; keys not reassigned here, such as method, data, settings
        // and onProgressChanged, keep a single spelling.
        if(KonyMain.useCamelCasePropertyNames()){
            requestUrlConfigKey = "requestURLConfig";
            onSuccessKey = "onSuccess";
            onFailureKey = "onFailure";
            htmlStringKey = "htmlString";
            screenLevelWidgetKey = "screenLevelWidget";
            enableZoomKey = "enableZoom";
            detectTelNumberKey = "detectTelNumber";
            upperUrlKey = "URL";
            requestMethodKey = "requestMethod";
            requestDataKey = "requestData";
            handleRequestKey = "handleRequest";
            enableCacheKey = "enableCache";
            zoomDensityKey = "zoomDensity";
            useWideViewportKey = "useWideViewport";
            enableOverviewModeKey = "enableOverviewMode";
            enableJsInterfaceKey = "enableJsInterface";
            mimeTypeKey = "mimeType";
            baseUrlKey = "baseURL";
            showProgressIndicatorKey = "showProgressIndicator";
            playVideoInFullScreenKey = "playVideoInFullScreen";
        }
    }

    /**
     * Used by createClone only: copies list and map into new collections, so later top-level puts
     * on either widget stay separate while the values themselves, such as nested tables and
     * functions, are shared between both.
     */
    private WebWidget (WebWidget widget)
    {
        list = new Vector<Object>(widget.list);
        map = new Hashtable<Object,Object>(widget.map);
    }

    /**
     * Builds from one table merged with browser defaults by the superclass. A request-config table
     * is flattened into url, method and data entries so getWidget needs only the flat keys; e.g. a
     * config holding a url and a "post" method yields url and method entries beside the config.
     */
    public WebWidget (final LuaTable tableObject)
    {
        super (tableObject, WidgetDefaults.getBrowserDefaults ());
        // Read from the merged table, unlike the settings lookup below, which reads the raw
        // argument.
        Object obj = super.getTable (requestUrlConfigKey);
        if (obj != LuaNil.nil) {
            super.setTable(requestUrlConfigKey, obj);
            LuaTable configtable = (LuaTable) obj;
            Object urlObj;
            urlObj = configtable.getTable(upperUrlKey);
            // Both Java null and LuaNil count as absent; a present url must be a String or the
            // cast throws ClassCastException.
            if (!(urlObj == null || urlObj == LuaNil.nil)) {
                    super.setTable(urlKey, (String) urlObj);
            }
            urlObj = configtable.getTable(requestMethodKey);
            if (!(urlObj == null || urlObj == LuaNil.nil)) {
                super.setTable(methodKey, urlObj);
            }
            urlObj = configtable.getTable(requestDataKey);
            if (!(urlObj == null || urlObj == LuaNil.nil)) {
                // Request data must be a LuaTable; it stays a table here and becomes POST
                // parameters only once the view exists.
                super.setTable(dataKey, (LuaTable) urlObj);
            }
        }

        //defaults for settings
        LuaTable defaultSettings = new LuaTable();
        // JavaScript is on by default; applySettings only updates entries of the stored settings
        // table, so that table must be stored before applySettings runs.
        defaultSettings.setTable(enableJavaScriptKey, true);
        super.setTable(settingsKey, defaultSettings);

        // Read from the raw argument because the widget's own settings entry has just been
        // replaced with the defaults table.
        obj = tableObject.getTable(settingsKey);
        if (obj != LuaNil.nil) {
            applySettings((LuaTable) obj);
        }

        obj = super.getTable (screenLevelWidgetKey);
        if (obj != LuaNil.nil) {
            // A non-Boolean value throws ClassCastException here.
            screenLevel = (Boolean) obj;
        }
        obj = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
        if (obj != LuaNil.nil) {
            // Numbers arrive as Double and are truncated, e.g. 75.9 becomes 75.
            containerHeight = ((Double) obj).intValue();
        }
        obj = super.getTable(shellTypeKey);
        if (obj != LuaNil.nil) {
            shellType = ((Double) obj).intValue();
        }
    }

    /** Constructor for new PropertySpec */
    public WebWidget(final LuaTable property,
                     final LuaTable layoutProps, final LuaTable platformProps)
    {
        // Sizes the hash part for the combined entry count of all three tables; property itself
        // must be non-null, since its id is read right after.
        super (
                0,
                ((property!=null)?property.map.size():0) +
                ((layoutProps!=null)?layoutProps.map.size():0) +
                ((platformProps!=null)?platformProps.map.size():0),
                1f,
                true);
        super.setTable(ATTR_WIDGET_ID, property.getTable(ATTR_WIDGET_ID));
        //defaults for settings
        LuaTable defaultSettings = new LuaTable();
        // Same JavaScript-on default as the table constructor, stored ahead of applySettings so
        // the settings table exists when it is updated.
        defaultSettings.setTable(enableJavaScriptKey, true);
        super.setTable(settingsKey, defaultSettings);

        super.init(property, layoutProps, platformProps);
        // Clearing the view before each load starts on for this constructor; setTable can later
        // change it.
        super.setTable(clearCanvasBeforeLoadingKey, true);

        Object obj = property.getTable(ATTR_WIDGET_ISVISIBLE);
        if (obj != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, obj);
        }
        // Merged into the defaults rather than replacing them, so an omitted enableJavaScript
        // stays true.
        obj = property.getTable(settingsKey);
        if (obj != LuaNil.nil) {
            applySettings((LuaTable) obj);
        }

        // Flattened exactly as in the table constructor; the deprecated platform entries below are
        // copied later and so override these.
        obj = property.getTable(requestUrlConfigKey);
        if (obj != LuaNil.nil) {
            super.setTable(requestUrlConfigKey, obj);
            LuaTable configtable = (LuaTable) obj;
            Object urlObj;
            urlObj = configtable.getTable(upperUrlKey);
            if (!(urlObj == null || urlObj == LuaNil.nil)) {
                super.setTable(urlKey, (String) urlObj);
            }
            urlObj = configtable.getTable(requestMethodKey);
            if (!(urlObj == null || urlObj == LuaNil.nil)) {
                super.setTable(methodKey, urlObj);
            }
            urlObj = configtable.getTable(requestDataKey);
            if (!(urlObj == null || urlObj == LuaNil.nil)) {
                super.setTable(dataKey, (LuaTable) urlObj);
            }
        }
        // Callbacks and flags are copied one by one and only when present, so absent keys keep
        // whatever init or the defaults left.
        obj = property.getTable(onSuccessKey);
        if (obj != LuaNil.nil) {
            super.setTable(onSuccessKey, obj);
        }
        obj = property.getTable(onFailureKey);
        if (obj != LuaNil.nil) {
            super.setTable(onFailureKey, obj);
        }
        obj = property.getTable(htmlStringKey);
        if (obj != LuaNil.nil) {
            super.setTable(htmlStringKey, obj);
        }
        obj = property.getTable(screenLevelWidgetKey);
        if (obj != LuaNil.nil) {
            super.setTable(screenLevelWidgetKey, obj);
            // Kept both in the table and in the field; the cast throws for a non-Boolean value.
            screenLevel = (Boolean) obj;
        }

        obj = property.getTable(enableZoomKey);
        if (obj != LuaNil.nil) {
            super.setTable(enableZoomKey, obj);
        }

        obj = property.getTable(detectTelNumberKey);
        if (obj != LuaNil.nil) {
            super.setTable(detectTelNumberKey, obj);
        }
        obj = property.getTable(enableJsInterfaceKey);
        if(obj != LuaNil.nil) {
            super.setTable(enableJsInterfaceKey, obj);
        }
        obj = property.getTable(enableNativeCommunicationKey);
        if(obj != LuaNil.nil) {
            super.setTable(enableNativeCommunicationKey, obj);
        }
        obj = property.getTable(onProgressChangedKey);
        if (obj != LuaNil.nil) {
            super.setTable(onProgressChangedKey, obj);
        }

        obj = property.getTable(enableFocusInTouchModeKey);
        if(obj != LuaNil.nil) {
            super.setTable(enableFocusInTouchModeKey, obj);
        }

        // Layout properties are optional as a whole; the height is also cached as a truncated
        // number for updateHeight.
        if(layoutProps != null){
            obj = layoutProps.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if(obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, obj);
            }
            obj = layoutProps.getTable(ATTR_WIDGET_MARGIN);
            if(obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, obj);
            }
            obj = layoutProps.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
            if(obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, obj);
            }
            obj = layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if(obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT, obj);
                containerHeight = ((Double) obj).intValue();
            }
            obj = layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if(obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, obj);
            }
        }

        // Platform properties are optional; shellType goes to the field because the view is
        // constructed with it.
        if(platformProps != null){
            if(platformProps.getTable(shellTypeKey) != LuaNil.nil) {
                shellType = ((Double) platformProps.getTable(shellTypeKey)).intValue();
            }
            // Deprecated url, method and data are copied after the request config, so when both
            // are given the deprecated values win; data is stored without the LuaTable cast used
            // elsewhere.
            if(platformProps.getTable(ATTR_WIDGET_PROP_DEPRECATED) != LuaNil.nil) {
                LuaTable depTable = (LuaTable)platformProps.getTable(ATTR_WIDGET_PROP_DEPRECATED);
                obj = depTable.getTable(urlKey);
                if (obj != LuaNil.nil) {
                    super.setTable(urlKey, obj);
                }
                obj = depTable.getTable(methodKey);
                if (obj != LuaNil.nil) {
                    super.setTable(methodKey, obj);
                }
                obj = depTable.getTable(dataKey);
                if (obj != LuaNil.nil) {
                    super.setTable(dataKey, obj);
                }
            }
            obj = platformProps.getTable(playVideoInFullScreenKey);
            if (obj != LuaNil.nil) {
                super.setTable(playVideoInFullScreenKey, obj);
            }
            obj = platformProps.getTable(mixedContentModeKey);
            if (obj != LuaNil.nil) {
                super.setTable(mixedContentModeKey, obj);
            }

            obj = platformProps.getTable(enableSafeBrowsingKey);
            if (obj != LuaNil.nil) {
                super.setTable(enableSafeBrowsingKey, obj);
            }

            obj = platformProps.getTable(onSafeBrowsingHitKey);
            if (obj != LuaNil.nil) {
                super.setTable(onSafeBrowsingHitKey, obj);
            }
        }
    }

    /**
     * Creates the forwarder once and registers it on the view, so webView must be non-null; while
     * the listener exists further calls do nothing, so replacing one Function callback with
     * another keeps the existing listener.
     */
    private void ensureSafeBrowsingListener() {
        if (safeBrowsingListener == null) {
            safeBrowsingListener = new WebMessageForwarder(this);
            webView.setSafeBrowsingListener(safeBrowsingListener);
        }
    }

    /**
     * Turns request data into the view's POST parameters, and does nothing before the view exists.
     * Array entries shaped as {key, value} pairs are written into the same table's hash part, then
     * the whole hash part is handed to the view, so both forms work; e.g. {{"a","1"}, b="2"} gives
     * a=1 and b=2. The caller's table is modified in place.
     */
    private void applyPostData(LuaTable postData) {
        if (webView != null && postData != null) {
            if (postData.list.size() > 0) {
                for (int i = 0; i < postData.list.size(); i++) {
                    Object listItemObj = postData.list.get(i);
                    if (listItemObj != null) {
                        LuaTable listItemTable = (LuaTable) listItemObj;
                        // Each non-null array entry must be a LuaTable; entries with fewer than
                        // two elements are skipped and elements after the second are ignored.
                        if (listItemTable.list.size() >= 2) {
                            Object key = listItemTable.list.get(0);
                            Object value = listItemTable.list.get(1);
                            if (key != null) {
                                postData.setTable(key, value);
                            }
                        }
                    }
                }
            }
            webView.setPostParams(postData.map);
        }
    }

    /**
     * Builds the web view on the first call after construction or cleanup, applies every stored
     * property and returns the cached view on later calls. A view is created only in the backup
     * state, and the state then becomes restore, which enables the live paths in setTable and
     * applyProperty. A flex parent gets the web view itself, loaded at once; any other parent gets
     * its wrapper after attachment.
     */
    @Override
    public final View getWidget ()
    {
        if (widgetView != null) {
            return widgetView;
        }

        // Outside the backup state the configuration block is skipped and only the attach step
        // below runs on the existing webView.
        if (widgetState == KONY_WIDGET_BACKUP) {
            webView = new KonyCordovaWeb(KonyMain.getActivityContext(), shellType);
            webView.setStateListener(this);
            Object obj = super.getTable(clearCanvasBeforeLoadingKey);
            if(obj != LuaNil.nil) {
                webView.setClearViewOnLoad((Boolean)obj);
            }
            // bLoad marks a url load; a url wins over an html string when both are set, and method
            // and data apply only to url loads.
            boolean bLoad = false;
            obj = super.getTable(urlKey);
            if (obj != LuaNil.nil) {
                currentUrl = obj.toString();
                webView.setURL(currentUrl);
                bLoad = true;
            } else {
                obj = super.getTable(htmlStringKey);
                if (obj != LuaNil.nil) {
                    webView.setUrlAndLoad(obj.toString());
                }
            }
            if(bLoad){
                obj = super.getTable(methodKey);
                if (obj != LuaNil.nil) {
                    String val = (String) obj;
                    // intern makes the identity test valid; any method other than "post" leaves
                    // the view's default mode untouched.
                    if (val.intern() == HTTP_METHOD_POST) {
                        webView.setLoadMode(KonyCordovaWeb.MODE_POST);
                    }
                }
                obj = super.getTable(dataKey);
                if(obj != LuaNil.nil){
                    applyPostData((LuaTable)obj);
                }
            }
            
            // Pages without success or failure callbacks get no page listener from this widget.
            if (super.getTable(onSuccessKey) != LuaNil.nil
                    || super.getTable(onFailureKey) != LuaNil.nil) {
                webView.setPageListener(pageListener);
            }
            
            // Set after pageListener, so a carried-over listener is the last one handed to the
            // view.
            if (webViewListener != null) {
                webView.setPageListener(webViewListener);
            }

            obj = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if(obj != LuaNil.nil) {
                boolean visibility = (Boolean) obj;
                webView.setWrapperVisibility(getVisibilityValue(visibility));
            }
            
            // The handler reads the callback from this widget's table at every navigation, so only
            // its presence matters here.
            if (super.getTable(handleRequestKey) != LuaNil.nil) {
                UrlRequestHandler urlRequestHandler = new UrlRequestHandler();
                webView.setUrlHandler(urlRequestHandler);
            }
                    
            // Only a Function is accepted; any other value leaves progress reporting off.
            final Object jsFunction = super.getTable(onProgressChangedKey);
            if (jsFunction != LuaNil.nil && jsFunction instanceof Function) {
                jsCallback = (Function) jsFunction;
                webView.setProgressListener(progressListener);
            }
            
            Object tempObj = super.getTable(useWideViewportKey);
            if (tempObj != LuaNil.nil) {
                boolean isUseWideViewport = (Boolean) tempObj;
                webView.setWideViewPortEnabled(isUseWideViewport);
            }
            tempObj = super.getTable(enableOverviewModeKey);
            if (tempObj != LuaNil.nil) {
                boolean isEnableOverviewMode = (Boolean) tempObj;
                webView.setOverviewModeEnabled(isEnableOverviewMode);
            }

            tempObj = super.getTable(zoomDensityKey);
            if (tempObj != LuaNil.nil) {
                // Truncated to int, e.g. 2.0 becomes 2.
                int zoomLevel = ((Double) tempObj).intValue();
                webView.setDefaultZoomLevel(zoomLevel);
            }

            tempObj = super.getTable(enableZoomKey);
            if (tempObj != LuaNil.nil) {
                webView.setZoomEnabled((Boolean) tempObj);
            }
            tempObj = super.getTable(detectTelNumberKey);
            if (tempObj != LuaNil.nil) {
                webView.setTelephoneEnabled((Boolean) tempObj);
            }

            tempObj = super.getTable(ATTR_WIDGET_MARGIN);
            if (tempObj != LuaNil.nil) {
                int[] margin = convertMarginsToPixels(tempObj, parentWidget);
                webView.applyMargins(margin);
            }

            tempObj = super.getTable(screenLevelWidgetKey);
            if (tempObj != LuaNil.nil) {
                screenLevel = (Boolean) tempObj;
                // Only a true value resets the layout params; false just updates the field.
                if(screenLevel) {
                    webView.resetLayoutParams();
                }
            }
            tempObj = super.getTable(enableCacheKey);
            if (tempObj != LuaNil.nil) {
                boolean enableCache = (Boolean) tempObj;
            webView.setAppCacheEnabled(enableCache);
            }
            tempObj = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (tempObj != LuaNil.nil) {
                // A null conversion leaves heightReference unchanged; it must be set before the
                // height below so updateHeight uses the current reference.
                tempObj = ValueConverter.convert(tempObj, 1);
                if(tempObj != null){
                    heightReference = ((Double)tempObj).intValue();
                }
            }
            tempObj = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (tempObj != LuaNil.nil) {
                tempObj = ValueConverter.convert(tempObj, 1);
                if(tempObj != null){
                    containerHeight = ((Double)tempObj).floatValue();
                    // Sizes the view with the reference chosen just above.
                    updateHeight();
                }
            }
            tempObj = super.getTable(showProgressIndicatorKey);
            if (tempObj != LuaNil.nil) {
                tempObj = ValueConverter.convert(tempObj, 0);
                if(tempObj != null){
                    showProgress = (Boolean)tempObj;
                    webView.setProgressDialogEnabled(showProgress);
                }
            }
            tempObj = super.getTable(playVideoInFullScreenKey);
            if (tempObj != LuaNil.nil) {
                tempObj = ValueConverter.convert(tempObj, 0);
                if(tempObj != null){
                    webView.setFullscreenEnabled((Boolean)tempObj);
                }
            }
            // Pushes the stored JavaScript and user-agent settings to the view; when no user agent
            // was configured, the view's own default is written back into the settings table so
            // later reads of the settings return it.
            tempObj = super.getTable(settingsKey);
            if (tempObj != LuaNil.nil) {
                applyWebSettings();
                LuaTable tempTable = (LuaTable) tempObj;
                Object obj1 = tempTable.getTable(userAgentKey);
                if (obj1 == LuaNil.nil) {
                    String defaultUA = webView.getSettings().getUserAgentString();
                    if(defaultUA != null) {
                        tempTable = (LuaTable) super.getTable(settingsKey);
                        tempTable.setTable(userAgentKey, defaultUA);
                    }
                }
            }
            // Below version 17, or below 19 with a target below 17, the eval interface is opt-in
            // through enableJsInterface; on 17 and 18 otherwise it is always added; from 19 on
            // none is added and callJavaScript evaluates directly. E.g. version 18 with target 16
            // is opt-in, version 18 with target 20 always adds it.
            if (KonyMain.mSDKVersion < 17 || (KonyMain.mSDKVersion < 19 && KonyMain.targetSdkVersion < 17)) {
                tempObj = super.getTable(enableJsInterfaceKey);
                if (tempObj != LuaNil.nil) {
                    tempObj = ValueConverter.convert(tempObj, 0);
                    if (tempObj != null) {
                        jsInterfaceEnabled = ((Boolean) tempObj).booleanValue();
                        if (jsInterfaceEnabled) {
                            webView.addEvalJsInterface();
                        }
                    }
                }
            } else if (KonyMain.mSDKVersion < 19) {
                jsInterfaceEnabled = true;
                webView.addEvalJsInterface();
            }
            tempObj = super.getTable(enableNativeCommunicationKey);
            if(tempObj != LuaNil.nil)
            {
                tempObj = ValueConverter.convert(tempObj, 0);
                if(tempObj != null) {
                    if ((Boolean)tempObj) {
                        // Exposes a native interface object to page scripts under a fixed name,
                        // only when the flag converts to true.
                        webView.addJavascriptInterface(new KonyJsInterfaceToWebview(), "kony");
                    }
                }
            }
            tempObj = super.getTable(enableSafeBrowsingKey);
            if (tempObj != LuaNil.nil) {
                tempObj = ValueConverter.toBoolean(tempObj);
                if (tempObj != null) {
                    webView.setSafeBrowsingEnabled((Boolean) tempObj);
                }
            }
            // A listener is created only for a Function callback; any other value leaves none
            // installed.
            Object safeBrowsingCallback = super.getTable(onSafeBrowsingHitKey);
            if (safeBrowsingCallback instanceof Function) {
                ensureSafeBrowsingListener();
            }
            tempObj = super.getTable(mixedContentModeKey);
            if(tempObj != LuaNil.nil) {
                tempObj = ValueConverter.convert(tempObj, 1);
                if(tempObj != null) {
                    webView.setMixedContentMode(((Double)tempObj).intValue());
                }
            }
            tempObj = super.getTable(enableFocusInTouchModeKey);
            if(tempObj != LuaNil.nil) {
                tempObj = ValueConverter.toBoolean(tempObj);
                if(tempObj != null) {
                    boolean focusable = (Boolean)tempObj;
                    webView.setFocusableTouch(focusable);
                }
            }
            // Restore is set before setWeight runs, because setWeight touches the view only in the
            // restore state.
            widgetState = KONY_WIDGET_RESTORE;
            if (hasWeight) {
                setWeight();
            }
            if (parentWidget != null) {
                if (parentWidget instanceof FlexContainer) {
                    ((FlexContainer)parentWidget).onChildViewCreated();
                } else if (parentWidget instanceof BoxContainer) {
                    ((BoxContainer)parentWidget).onChildViewCreated();
                }
            }
            setWidgetEvents ();
        }

        // Runs on every call that gets past the cached-view check, including when the
        // configuration block was skipped.
        if(isParentTypeFlex()){
            webView.initTouchSlop();
            webView.loadOnce();
            widgetView = webView;
        }else{
            webView.attachToWrapper ();
            widgetView = webView.getWrapperView();
        }
        if (KonyMain.widgetIdEnabled == true)
            setWidgetID(widgetView);

        return widgetView;
    }


    /**
     * @return true if the container height is "-1" and screen level property value is true else return false
     */
    private boolean isMatchParentHeight() {
        // Only exactly -1 counts; e.g. -2 gives false even with screenLevel true, so updateHeight
        // falls through to WRAP_CONTENT.
        if (containerHeight != -1.0F) {
            return false;
        }
        return screenLevel;
    }

    /**
     * Always records visibility in the table so a later getWidget applies it; the live view is
     * changed only in the restore state.
     */
    public final void setVisibility (final boolean visible)
    {
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visible));
        if (widgetState == KONY_WIDGET_RESTORE) {
            webView.setWrapperVisibility(getVisibilityValue(visible));
        }
    }

    /**
     * Load HTML string directly.
     * 
     * @param htmlString
     *            String to load directly
     */
    public final void loadHtmlString (final Object htmlString, LuaTable options)
    {
        // Ignored unless the view exists and the content is a String. Defaults are text/html,
        // UTF-8 and no base url, and each option overrides its default only with a String value.
        // The view first loads a blank page, and the data load is posted to run 10 ms later.
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (htmlString != null && htmlString instanceof String) {
                final KonyCordovaWeb webView = this.webView;
                String mimeType = "text/html";
                String encoding = "UTF-8";
                String baseUrl = null;
                if(options != null) {
                    Object o = options.getTable(mimeTypeKey);
                    if(o instanceof String) {
                        mimeType = (String) o;
                    }
                    o = options.getTable(encodingKey);
                    if(o instanceof String) {
                        encoding = (String) o;
                    }
                    o = options.getTable(baseUrlKey);
                    if(o instanceof String) {
                        baseUrl = (String) o;
                    }
                }
                final String fmime = mimeType;
                final String fencod = encoding;
                final String fbaseurl = baseUrl;
                final String data = (String) htmlString;
                webView.loadUrl("about:blank");
                webView.postDelayed(new LoadDataRunnable(webView, fbaseurl, data, fmime, fencod), 10);
            }
        }
    }

    /**
     * Stores a property and, once the view exists, passes it on through updateProperty; keys must
     * be Strings or the cast throws. The clear-canvas flag is stored only after boolean conversion
     * and dropped when that fails, settings are merged into the existing settings table instead of
     * replacing it, and all other keys are stored as given.
     */
    public final void setTable (final Object key, Object value)
    {
        final String s = ((String) key).intern ();
        if (key.equals((Object)clearCanvasBeforeLoadingKey)) {
            Object canvasFlag = ValueConverter.toBoolean(value);
            if(canvasFlag != null) {
                super.setTable(clearCanvasBeforeLoadingKey, (Boolean) canvasFlag);
            }
        } else if (s == settingsKey) {
            if (value instanceof LuaTable) {
                applySettings((LuaTable) value);
            }
        } else {
            super.setTable(key, value);
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            updateProperty (key, value);
        } else if (s == requestUrlConfigKey) {
            LuaTable configtable = (LuaTable) value;
            Object urlobj;
            urlobj = configtable.getTable(upperUrlKey);
            if (urlobj != LuaNil.nil) {
                super.setTable(urlKey, urlobj);
            }
            urlobj = configtable.getTable(requestMethodKey);
            if (urlobj != LuaNil.nil) {
                super.setTable(methodKey, urlobj);
            }
            urlobj = configtable.getTable(requestDataKey);
            if (urlobj != LuaNil.nil) {
                super.setTable(dataKey, (LuaTable) urlobj);
            }
        }
    }

    /**
     * Applies one changed property to the live view and returns at once in the backup state, where
     * getWidget reads the stored value later. Keys are interned so each branch can compare by
     * identity with the key fields; unknown keys go to the superclass.
     */
    @Override
    protected final void applyProperty (final Object key, final Object value)
    {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        final String s = ((String) key).intern();
        Object obj = null;
        if (s == clearCanvasBeforeLoadingKey) {
            // Reads the stored flag instead of the raw value, since setTable stores it only after
            // a successful boolean conversion.
            obj = super.getTable(clearCanvasBeforeLoadingKey);
            if (obj != LuaNil.nil) {
                webView.setClearViewOnLoad((Boolean)obj);
            }
        } else if (s == htmlStringKey) {
            webView.setUrlAndLoad(value == LuaNil.nil ? null : (String) value);
        } else if (s == methodKey) {
            String name = null;
            if(value != LuaNil.nil) {
                name = ((String) value).intern();
            }
            // An absent method leaves name null, which selects the plain load mode.
            if (name == HTTP_METHOD_POST) {
                webView.setLoadMode(KonyCordovaWeb.MODE_POST);
            } else {
                webView.setLoadMode(KonyCordovaWeb.MODE_LOAD);
            }
        } else if (s == dataKey) {
            applyPostData((LuaTable)value);
        } else if (s == urlKey) {
            // Setting the url reloads at once with whatever load mode and POST parameters are
            // current.
            webView.setURL(value == LuaNil.nil ? null : (String) value);
            webView.loadUrlOrPost();
        } else if (s == handleRequestKey || s == handleRequestAltKey) {
            // Both spellings end up under handleRequestKey, and a fresh handler replaces the
            // previous one.
            super.setTable (handleRequestKey, value);
            UrlRequestHandler urlRequestHandlerimp = new UrlRequestHandler();
            webView.setUrlHandler(urlRequestHandlerimp);
        } else if (s == onProgressChangedKey) {
            // A non-Function value keeps the previous callback and listener.
            if (value != LuaNil.nil && value instanceof Function) {
                jsCallback = (Function) value;
                webView.setProgressListener(progressListener);
            }
        } else if (s == requestUrlConfigKey) {
            // Each present part updates both the table and the view, then one load is issued; e.g.
            // a config with only a url keeps the earlier method and data.
            LuaTable configtable = (LuaTable) value;
            Object urlobj;
            urlobj = configtable.getTable(upperUrlKey);
            if (!(urlobj == null || urlobj == LuaNil.nil)) {
                super.setTable(urlKey, urlobj);
                webView.setURL((String) urlobj);
            }
            urlobj = configtable.getTable(requestMethodKey);
            if (!(urlobj == null || urlobj == LuaNil.nil)) {
                super.setTable(methodKey, urlobj);
                String name = ((String) urlobj).intern();
                if (name == HTTP_METHOD_POST) {
                    webView.setLoadMode(KonyCordovaWeb.MODE_POST);
                } else {
                    webView.setLoadMode(KonyCordovaWeb.MODE_LOAD);
                }
            }
            urlobj = configtable.getTable(requestDataKey);
            if (!(urlobj == null || urlobj == LuaNil.nil)) {
                super.setTable(dataKey, (LuaTable) urlobj);
                applyPostData((LuaTable)urlobj);
            }
            webView.loadUrlOrPost();
        } else if (s == enableZoomKey) {
            webView.setZoomEnabled((Boolean) value);
        } else if (s == detectTelNumberKey) {
            webView.setTelephoneEnabled((Boolean) value);
        } else if (s == ATTR_WIDGET_CONTAINER_WEIGHT) {
            // Weight is applied only after setWeight has marked the widget weighted; flex parents
            // are then laid out again.
            if (hasWeight) {
                setWeight ();
                if (parentWidget instanceof FlexContainer) {
                    ((FlexContainer)parentWidget).relayoutChildren();
                }
            }
        } else if (s == ATTR_WIDGET_MARGIN) {
            int[] margin = convertMarginsToPixels(value, parentWidget);
            webView.applyMargins(margin);
            // Layout is requested so the new margins take effect.
            webView.requestLayout();
        } else if (s == onSuccessKey || s == onFailureKey) {
            // Setting either callback installs the shared listener; clearing one does not remove
            // it.
            webView.setPageListener(pageListener);
        } else if (s == enableCacheKey) {
            // A missing value leaves the cache setting unchanged.
            if (value == null || value == LuaNil.nil) {
            } else {
                boolean val = (Boolean) value;
                webView.setAppCacheEnabled(val);
            }
        } else if (s == ATTR_WIDGET_ISVISIBLE) {
            if(value != null && value != LuaNil.nil) {
                boolean  visibility = (Boolean) value;
                webView.setWrapperVisibility(getVisibilityValue(visibility));
            }
        } else if(s == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE){
            // A failed conversion leaves the reference unchanged; otherwise the height is
            // recomputed with it.
            obj = ValueConverter.convert(value, 1);
            if(obj == null || obj == LuaNil.nil) {
            }else {
                heightReference = ((Double) obj).intValue();
                updateHeight();
            }
        } else if(s == ATTR_WIDGET_CONTAINER_HEIGHT){
            // A failed conversion leaves the height unchanged; otherwise the view is resized.
            obj = ValueConverter.convert(value, 1);
            if(obj == null || obj == LuaNil.nil) {
            }else {
                containerHeight = ((Double) obj).floatValue();
                updateHeight();
            }
        } else if(s == useWideViewportKey){
            if (value == null || value == LuaNil.nil) {
            } else {
                boolean val = (Boolean) value;
                webView.setWideViewPortEnabled(val);
            }
        } else if(s == enableOverviewModeKey){
            if (value == null || value == LuaNil.nil) {
            } else {
                boolean enableOverviewModeKey = (Boolean) value;
                webView.setOverviewModeEnabled(enableOverviewModeKey);
            }
        } else if(s == zoomDensityKey){
            if (value == null || value == LuaNil.nil) {
            } else {
                int  zoomdensity = ((Double)value).intValue();
                webView.setDefaultZoomLevel(zoomdensity);
            }
        } else if(s == showProgressIndicatorKey){
            // Stored in showProgress as well as on the view, as getWidget does.
            obj = ValueConverter.convert(value, 0);
            if(obj != null) {
                showProgress = ((Boolean)obj).booleanValue();
                webView.setProgressDialogEnabled(showProgress);
            }
        } else if(s == playVideoInFullScreenKey){
            obj = ValueConverter.convert(value, 0);
            if(obj != null) {
                webView.setFullscreenEnabled(((Boolean)obj).booleanValue());
            }
        } else if(s == settingsKey){
            // setTable has already merged the new entries into the stored settings table, so the
            // merged values are pushed, not just the new ones.
            if (value instanceof LuaTable) {
                applyWebSettings();
            }
        } else if(s == enableSafeBrowsingKey){
            obj = ValueConverter.toBoolean(value);
            if (obj != null) {
                webView.setSafeBrowsingEnabled(((Boolean) obj));
            }
        }
        else if(s == onSafeBrowsingHitKey) {
            // A Function creates the listener when needed; any other value, nil included, removes
            // it from the view.
            if (value instanceof Function) {
                ensureSafeBrowsingListener();
            } else {
                safeBrowsingListener = null;
                webView.setSafeBrowsingListener(null);
            }
        }
        else if(s == mixedContentModeKey){
            obj = ValueConverter.convert(value, 1);
            if(obj != null) {
                webView.setMixedContentMode(((Double)obj).intValue());
            }
        }else if(s == enableFocusInTouchModeKey){
            obj = ValueConverter.toBoolean(value);
            if (obj != null) {
                boolean focusable = (Boolean)obj;
                webView.setFocusableTouch(focusable);
            }
        }
        else {
            // The interned key is passed on, so the superclass can compare by identity as well.
            super.applyProperty(s, value);
        }
    }

    /**
     * Method returns String of this widget
     * 
     * @return String representing the class name & id
     */
    @Override
    public final String toString ()
    {
        return "LuaCordovaWeb: "
                + getTable (ATTR_WIDGET_ID);
    }

    /** Returns a clone of the PropertySpec */
    public final LuaWidget createClone ()
    {
        // Copies the table and properties, then the fields the table does not hold; webView and
        // jsCallback are not copied, so the clone gets its own view from its own getWidget. For
        // right-to-left layouts not yet swapped, the clone's left and right properties and padding
        // are mirrored.
        LuaWidget newObj = new WebWidget (this);
        newObj.copyProperties(this);
        ((WebWidget) newObj).screenLevel = screenLevel;
        ((WebWidget) newObj).jsInterfaceEnabled = jsInterfaceEnabled;
        ((WebWidget) newObj).webViewListener = webViewListener;
        ((WebWidget) newObj).shellType = shellType;

        // Skipped for both LuaNil and null.
        Object obj = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if(obj != LuaNil.nil) {
            if (obj != null) {
                newObj.setVisibility((Boolean)obj);
            }
        }

        if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            newObj.swapLeftAndRightProperties();
            final Object padding = newObj.getTable(LuaWidget.ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                Object swappedPaddingValues = swapRTLPaddingValues(padding);
                newObj.setTable(LuaWidget.ATTR_WIDGET_PADDING, swappedPaddingValues);
            }
        }
        return newObj;
    }

    /**
     * Get the parent widget if any , else return null
     */
    public final LuaWidget getParent ()
    {
        return parentWidget;
    }

    /**
     * Enabling has no effect on this widget.
     */
    public final void setEnabled (final boolean enabled)
    {
    }
    
    /**
     * Sizes the view from containerHeight as a percentage of a base chosen by heightReference: for
     * 1, parentHeight, or the screen height when parentHeight is -1; for 2, the screen width,
     * scaled by a flex parent's width ratio. E.g. reference 2 with width 1080, ratio 0.5 and
     * height 50 gives 270. Negative heights map to MATCH_PARENT or WRAP_CONTENT; any other
     * reference changes nothing.
     */
    @Override
    protected final void updateHeight() {
        switch (heightReference) {
            case 1:
                if (containerHeight >= 0) {
                    int baseHeight = 0;
                    if (parentHeight != -1) {
                        baseHeight = parentHeight;
                    } else {
                        baseHeight = KonyMain.getActivityContext().getScreenHeight();
                    }
                    // Truncates toward zero, e.g. base 333 at 50 gives 166.5 and then 166.
                    int imageViewHeight = (int) (baseHeight * containerHeight / 100);
                    webView.setHeight(imageViewHeight);
                } else if (containerHeight < 0 && isMatchParentHeight()) {
                    webView.setHeight(LayoutParams.MATCH_PARENT);
                } else {
                    webView.setHeight(LayoutParams.WRAP_CONTENT);
                }
                break;

            case 2:
                if (containerHeight >= 0) {
                    int baseWidth = KonyMain.getActivityContext().getScreenWidth();
                    int cHeight = (parentWidget instanceof FlexContainer) ? (int) (((FlexContainer) parentWidget).getWidthRatio() * baseWidth) : baseWidth;
                    int runningHeight = (int) (cHeight * containerHeight / 100);
                    webView.setHeight(runningHeight);
                } else if (containerHeight < 0 && isMatchParentHeight()) {
                    webView.setHeight(LayoutParams.MATCH_PARENT);
                } else {
                    webView.setHeight(LayoutParams.WRAP_CONTENT);
                }
                break;
        }
    }

    /**
     * Has no children, so lookups return null.
     */
    public final LuaWidget getChildWidget (final String id)
    {
        return null;
    }

    /** Returns a String Vector of all the Ids of the immediate childeren */
    public final ArrayList<LuaWidget> getChildWidgets (
    )
    {
        return null;
    }

    public final String getType ()
    {
        return "CordovaBrowser";
    }
    
    public final int getWidth ()
    {
        return 0;
    }

    /**
     * Applies only while the view exists; earlier calls are dropped, not stored.
     */
    public final void setHeight(int h) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            webView.setHeight(h);
            webView.requestLayout();
        }
    }

    public final void setWidth(int w) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            webView.setWidth(w);
            webView.requestLayout();
        }
    }

    @Override
    public final void updateState(String state, Object value) {
        super.updateState(state, value);
    }

    public final void setFocus ()
    {
    }
    
    public final void setFontColor (final Object[] color)
    {
    }

    /**
     * Marks the widget weighted even before the view exists, so getWidget calls back into this
     * after restoring. The weight is a percentage, e.g. 25 becomes 0.25; zero or negative weights
     * are ignored.
     */
    public final void setWeight () {
        hasWeight = true;
        if (widgetState == KONY_WIDGET_RESTORE) {
            Object obj = super.getTable(
                    LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
            if (obj != LuaNil.nil) {
                float weight = ((Double) obj).floatValue();
                if (weight > 0){
                    webView.setWeight(weight/100);
                }
            }
        }
    }

    /**
     * Releases the view and returns to the backup state so the next getWidget builds a fresh one.
     * Both navigation flags are reset to false, and the safe-browsing listener is unregistered
     * before the view's own cleanup runs.
     */
    public final void cleanup() {
        super.cleanup();
        safeBrowsingListener = null;
        super.setTable(canGoForwardKey, false);
        super.setTable(canGoBackwardKey, false);
        if(webView != null){
            webView.setSafeBrowsingListener(null);
            webView.cleanup();
        }
        webView = null;
        jsCallback = null;
        widgetState = KONY_WIDGET_BACKUP;
    }
    
    /**
     * Navigates back in the web view history if possible.
     * 
     * @return true if the web view went back, false otherwise.
     */
    public final boolean goBackIfPossible() {
        // False when no view exists or it has no history to go back to.
        if (webView != null && webView.canGoBack()) {
            KonyApplication.getLogger().log(0, TAG, "WebView.goBack() called");
            webView.goBack();
            return true;
        }
        return false;
    }

    public final void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    public final void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Builds a fresh map from property name to declared type name on each call.
     */
    public final Hashtable getProperties() {
        Hashtable props = new Hashtable();
        props.put(methodKey, "string");
        props.put(urlKey, "string");
        props.put(htmlStringKey, "string");
        props.put(dataKey, "table");
        props.put(methodKey, "table");
        props.put(handleRequestKey, "function");
        return props;
    }
    
    /**
     * Method to return current value for property
     * 
     * @param property
     *            name of the property
     * @return Returns Current value of property
     */
    public final Object getProperty(String property) {
        // Returns the stored table value, so unset properties come back as the nil marker the rest
        // of this class checks for.
        return super.getTable(property);
    }

    public final String getID() {
        return super.getTable(LuaWidget.ATTR_WIDGET_ID).toString();
    }

    /**
     * Recomputes padding and margins in pixels against the parent, and adjusts the full-screen
     * video height whenever that property is present, whatever its value; nothing happens before
     * the view exists.
     */
    public final void handleOrientationChange(int configuration) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        Object obj = super.getTable(LuaWidget.ATTR_WIDGET_PADDING);
        if(obj != null && obj != LuaNil.nil) {
            int[] padding = convertPaddingToPixels(obj, parentWidget);
            webView.applyPadding(padding);
        }
        obj = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
        if(obj != null && obj != LuaNil.nil) {
            int[] margin = convertMarginsToPixels(obj, parentWidget);
            webView.applyMargins(margin);
        }
        obj = super.getTable(playVideoInFullScreenKey);
        if(obj != null && obj != LuaNil.nil) {
            webView.adjustFullscreenHeight();
        }
    }

    public final Object getCanGoBackward() {
        return super.getTable(canGoBackwardKey);
    }

    public final Object getCanGoForward() {
        return super.getTable(canGoForwardKey);
    }

    /**
     * The flags are reset even before the view exists; the view's own history is cleared on the
     * main thread only in the restore state.
     */
    public final void clearHistory() {
        updateState(canGoForwardKey, false);
        updateState(canGoBackwardKey, false);
        if (widgetState == KONY_WIDGET_RESTORE) {
            KonyMain.runOnMainThread(new WebHistoryClearer(this));
        }
    }

    /**
     * Blocking evaluation for versions above 18: the caller posts a task to the main thread and
     * waits for its signal, then returns result, which holds whatever the task stored there.
     * evaluate holds this widget's monitor while waiting, so evaluations on the same widget run
     * one at a time.
     */
    final class ScriptCall {
        final WebWidget webWidget = WebWidget.this;
        public SignalRunnable task;
        public String result;
        public Object value;

        public final String evaluate(String js) {
            synchronized (WebWidget.this) {
                task = new SignalRunnable(new ScriptEvaluationTask(this, js), false);
                KonyMain.runOnMainThread(task);
                task.await();
            }
            return result;
        }
    }

    /**
     * Evaluation through the eval interface for older versions, waiting at most 3500 ms; when
     * nothing arrived by then, result is still null and null is returned. run is the timer target
     * armed by sendJavaScriptMessage.
     */
    final class TimedScriptCall implements Runnable {
        final WebWidget webWidget = WebWidget.this;
        public SignalRunnable task;
        public String result;
        public Object value;

        public final String evaluateWithTimeout(String js) {
            synchronized (WebWidget.this) {
                task = new SignalRunnable(new BridgeEvaluationTask(this, js), false);
                KonyMain.runOnMainThread(task);
                task.awaitWithTimeout(3500);
            }
            return result;
        }

        /**
         * Sends the pending callback with null result and null error, then clears value, so a
         * second run sends nothing; a null or nil value sends nothing.
         */
        @Override
        public final void run() {
            final Object v = value;
            if (!(v == null || v == LuaNil.nil)) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = v;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", (Serializable)null);
                bundle.putSerializable("key1", (Serializable)null);
                // From API level 29 an extra flag is added to the message bundle.
                if(Build.VERSION.SDK_INT >= 29){
                    bundle.putSerializable("keepVKBOpen",true);
                }
                msg.setData(bundle);
                KonyMain.getHandler().sendMessage(msg);
            }
            value = null;
        }
    }

    /** Hands the result of a script sent by sendJavaScriptMessage (and its error, if any) to the JS callback. */
    static void invokeScriptCallback(WebWidget webWidget, String result, Object error, Object callback) {
        // A missing callback sends nothing. Otherwise the callback goes in obj and the result and
        // error under the same two bundle keys TimedScriptCall.run fills with nulls.
        if (callback == null || callback == LuaNil.nil) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("key0", result);
        bundle.putSerializable("key1", (Serializable) error);
        if (Build.VERSION.SDK_INT >= 29) {
            bundle.putSerializable("keepVKBOpen", true);
        }
        msg.setData(bundle);
        KonyMain.getHandler().sendMessage(msg);
    }

    /**
     * Returns the script result as a String, or null when no view exists, when the version is 18
     * or below without the eval interface, or when the timed path gets no answer in time. Above
     * version 18 it waits with no timeout.
     */
    public final Object callJavaScript(String js) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (KonyMain.mSDKVersion > 18) {
                ScriptCall call = new ScriptCall();
                return call.evaluate(js);
            } else if (jsInterfaceEnabled) {
                TimedScriptCall call = new TimedScriptCall();
                return call.evaluateWithTimeout(js);
            }
        }
        
        return null;
    }

    /**
     * Non-blocking variant: the script runs on the main thread and the callback, held in the
     * call's value field, receives the result later. Nothing happens before the view exists or on
     * versions 18 and below without the eval interface.
     */
    public final void sendJavaScriptMessage(String js, Object callback) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (KonyMain.mSDKVersion > 18) {
                ScriptCall call = new ScriptCall();
                call.value = callback;
                KonyMain.runOnMainThread(new ScriptRunTask(call, js));
                
            } else if (jsInterfaceEnabled) {
                TimedScriptCall call = new TimedScriptCall();
                call.value = callback;
                KonyMain.runOnMainThread(new BridgeRunTask(call, js));
                // sends the callback message after 3.5 s if it is still pending
                KonyMain.setTimer(call, 3500L);
            }
        }
    }

    /**
     * Merges known entries from a settings table into the stored settings table and only updates
     * that table; applyWebSettings pushes it to the view. enableJavaScript is kept after boolean
     * conversion, userAgent only when it converts to a non-empty string, and other entries are
     * ignored; e.g. a table with only a userAgent leaves JavaScript as it was.
     */
    private void applySettings(LuaTable settingsTable) {
        Object obj = settingsTable.getTable(enableJavaScriptKey);
        if (obj != LuaNil.nil) {
            obj = ValueConverter.toBoolean(obj);
            if (obj != null) {
                LuaTable tempTable = (LuaTable) super.getTable(settingsKey);
                tempTable.setTable(enableJavaScriptKey, (Boolean) obj);
            }
        }

        obj = settingsTable.getTable(userAgentKey);
        if (obj != LuaNil.nil) {
            obj = ValueConverter.convert(obj, 2);
            if (obj != null) {
                String userAgent = (String)obj;
                if(!userAgent.isEmpty()) {
                    LuaTable tempTable = (LuaTable) super.getTable(settingsKey);
                    tempTable.setTable(userAgentKey, userAgent);
                }
            }

        }

    }

    /**
     * Pushes the stored settings to the view's settings and does nothing before the view exists.
     * The keys come from NavigationState's fields, so entries stored under this class's keys are
     * found only while both use the same names.
     */
    private void applyWebSettings() {
        if (webView != null) {
            LuaTable tempTable = (LuaTable) super.getTable(settingsKey);
            Object obj = tempTable.getTable(NavigationState.enableJavaScriptKey);
            if (obj != LuaNil.nil) {
                obj = ValueConverter.toBoolean(obj);
                if (obj != null) {
                    webView.getSettings().setJavaScriptEnabled((Boolean)obj);
                }
            }
            Object obj1 = tempTable.getTable(NavigationState.userAgentKey);
            if (obj1 != LuaNil.nil) {
                obj1 = ValueConverter.convert(obj1, 2);
                if (obj1 != null) {
                    webView.getSettings().setUserAgentString(obj1.toString());
                }
            }
        }
    }

    /**
     * Lets the script decide each navigation: builds a table with the original url and decoded
     * query parameters, calls the handle-request Function with the widget and that table, and
     * returns its boolean result. A null or non-Boolean first result counts as true, a missing
     * callback means false, and callback errors are logged and rethrown as LuaError.
     */
    final class UrlRequestHandler implements KonyCordovaWeb.UrlOverrideHandler {
        private WebWidget owner;
        
        UrlRequestHandler() {
            owner = WebWidget.this;
        }
        
        @Override
        public final boolean shouldOverrideUrl(String urlString) {
            LuaTable tempTable = new LuaTable(0, 5, 1.0f, false);
            tempTable.setTable("originalURL", urlString);
            String encodedQuery = Uri.parse(urlString).getEncodedQuery();
            if(encodedQuery != null) {
                LuaTable queryTable = new LuaTable();
                // Splits on & and then =; e.g. "a=1&b=%20x&c" gives a="1", b=" x" and c=nil. Text
                // after a second = is dropped, a repeated name keeps its last value, and a pair
                // that fails to decode is logged and skipped.
                String[] temp = encodedQuery.split("&");
                for(String param: temp) {
                    String [] keyValuePair = param.split("=");
                    try {
                        queryTable.setTable(URLDecoder.decode(keyValuePair[0],"UTF-8"), keyValuePair.length > 1 ? URLDecoder.decode(keyValuePair[1],"UTF-8") : LuaNil.nil);
                    } catch (Exception e) {
                        KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
                    }
                }
                tempTable.setTable("queryParams", queryTable);
            }
            
            Object obj = owner.getTable(handleRequestKey);
            if (obj != LuaNil.nil) {
                try {
                    Object[] results = ((Function) obj).execute(new Object[] { owner,
                            tempTable });

                    if (results != null && results[0] instanceof Boolean) {
                        return ((Boolean) results[0]).booleanValue();
                    }
                    return true;
                } catch (Exception e) {
                    KonyApplication.getLogger().log(0, TAG  , ""+ e.getMessage());
                    if(e instanceof LuaError){
                        throw (LuaError)e;
                    }
                    else{
                        throw new LuaError("Error in Browser widget handleRequest callback. "+ e.getMessage(), 605);
                    }
                }
            }
            return false;
        }
    }

    /**
     * Forwards a safe-browsing decision only while the view exists; otherwise it is dropped.
     */
    public final void dispatchEvent(String type, int status, boolean isStrictMode) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            webView.respondToSafeBrowsing(type, status, isStrictMode);
        }
    }
}
