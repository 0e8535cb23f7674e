/*
 * Wraps an Android WebView running the Cordova engine inside a LinearLayout, so the host UI places
 * and sizes it through the wrapper's layout params while the view loads local or remote pages. The
 * constructor configures WebSettings, installs a chrome client and a web view client, and
 * initialises Cordova with a static interface that all instances share. Callers set the url, load
 * mode and post parameters first, then start loading through attachToWrapper, loadOnce or
 * setUrlAndLoad. The two inner client classes send page events back out through the listener
 * fields for progress, page state, navigation state, safe browsing and url overrides. cleanup
 * clears the progress and safe browsing listeners and any pending safe browsing responses before
 * the view is destroyed.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SafeBrowsingResponse;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.AppStorage;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.js.api.CookieSettings;
import com.solvavo.vm.Function;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import app.recycler.AppConfig2;
import app.recycler.IntrinsicSizeView;
import app.recycler.PersistentCookieHandler;
import app.recycler.SessionCookieHandler;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.http.util.EncodingUtils;

public class KonyCordovaWeb extends SystemWebView implements BrowserControl, Tagged, IntrinsicSizeView {

    /**
     * Load modes for setLoadMode. MODE_POST makes loadUrlOrPost try an HTTP POST of postParams,
     * and any other value is stored as MODE_LOAD.
     */
    public static int MODE_LOAD = 1;
    public static int MODE_POST = 2;
    /**
     * Created by the first constructor call that finds it null and reused by every later instance,
     * so each of these views inits Cordova against that same interface.
     */
    public static CordovaInterface cordovaInterface;
    /**
     * Set by cleanup; nothing in this class sets it back to false.
     */
    boolean destroyed;
    StateListener stateListener;
    /**
     * Pending evaluateJs callbacks, keyed by the decimal string of callbackCounter. setReturnValue
     * removes an entry when its result arrives, so each callback fires at most once.
     */
    private Hashtable<String, NavigationState.JsCallback> map = new Hashtable<String, NavigationState.JsCallback>();
    private ProgressListener progressListener;  // A reference to the progresslistener
    private String url;                         // String containing the URL that is to be loaded.
    /**
     * Added element by element to the caller's margins before LayoutUtils.applyMargins runs.
     */
    private int[] margins = {0, 0, 0, 0};
    /**
     * Index order is left, top, right, bottom, the order in which applyPadding passes them to
     * setPadding.
     */
    private int[] paddings = {0, 0, 0, 0};
    private LinearLayout wrapperLayout;         // The layout around the WebView
    private LinearLayout.LayoutParams wrapperParams;
    private LinearLayout.LayoutParams webViewParams;
    /**
     * Coordinates of the last ACTION_DOWN, which onInterceptTouchEvent uses to measure how far a
     * drag has moved and in which direction.
     */
    private float touchDownY;
    /**
     * Incremented before each evaluateJs call, so the first key used is "1".
     */
    private int callbackCounter;
    private float touchDownX;
    /**
     * When true, loadPlainUrl and setUrlAndLoad call clearView before loading.
     */
    private Boolean clearViewOnLoad = true;
    private int loadMode = MODE_LOAD;
    /**
     * Safe browsing callbacks waiting for an answer, grouped by the url that triggered them.
     * onSafeBrowsingHit fills it; respondToSafeBrowsing empties it one url at a time, and cleanup
     * empties all of it.
     */
    private Hashtable<String, ArrayList<SafeBrowsingResponse>> safeBrowsingResponses = new Hashtable<String, ArrayList<SafeBrowsingResponse>>();
    /**
     * Action codes read by respondToSafeBrowsing: 0 shows the interstitial, 1 proceeds and 2 goes
     * back to safety.
     */
    private int ACTION_INTERSTITIAL = 0;
    private int ACTION_PROCEED = 1;
    private int ACTION_BACK = 2;
    private SafeBrowsingListener safeBrowsingListener;
    /**
     * Guards attachToWrapper so the view is added to the wrapper and loaded only on the first
     * call.
     */
    private boolean addedToWrapper = false;
    private Context hostContext;
    private boolean telephoneEnabled = true;
    private UrlOverrideHandler urlHandler;
    private PageStateListener pageListener;
    /**
     * Stays -1 until setHeight runs. Any value of zero or more switches on the drag handling in
     * onInterceptTouchEvent.
     */
    private int height = -1;
    /**
     * Guards loadOnce. It is kept apart from addedToWrapper.
     */
    private boolean loadedOnce = false;
    /**
     * Set by initTouchSlop. Like a non-negative height, it turns on the custom intercept logic.
     */
    private boolean touchTrackingEnabled = false;
    /**
     * Stays 0 until initTouchSlop runs, so when only a height has been set, any vertical movement
     * of more than 0 pixels counts as a drag.
     */
    private int touchSlop;
    /**
     * Key/value pairs sent as the POST body in MODE_POST. For remote urls loaded plainly, they are
     * appended as a query string instead.
     */
    private Hashtable<String, String> postParams;
    private boolean progressDialogEnabled = true;
    private boolean fullscreenEnabled = false;
    private View videoLoadingView;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Lets onPageFinished call requestLayout only for the first finished page; cleanup resets it.
     */
    boolean layoutRequested = false;
    /**
     * Builds the view and its wrapper. When i is non-zero and the app mode is not 1, a
     * KonyHybridJSInterface is also exposed to page scripts as window.androidhybrid.
     */
    KonyCordovaWeb(Context context, int i) {
        super(context);

        this.hostContext = context;
        this.wrapperLayout = new LinearLayout(context);
        this.wrapperParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT, so the web view fills the
        // wrapper's width and takes its content's height until resetLayoutParams changes the
        // height.
        this.webViewParams = new LinearLayout.LayoutParams(-1, -2);

        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowFileAccess(true);
        // LOAD_NO_CACHE stays in force until setAppCacheEnabled switches back to LOAD_DEFAULT.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (KonyMain.getAppMode() != 1) {
            if (i != 0)
                addJavascriptInterface(new KonyHybridJSInterface(i), "androidhybrid");
        }

        SystemWebViewEngine engine = new SystemWebViewEngine(this);
        setWebChromeClient(new KonyChromeClient(engine));

        WebSettings webSettingsInst = getSettings();
        try {
            // The setting is applied through reflection, so a missing method only raises an
            // exception; it is logged at level 2 and construction goes on.
            webSettingsInst.getClass().getMethod("setDomStorageEnabled", boolean.class).invoke(webSettingsInst, true);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyCordovaWeb", android.util.Log.getStackTraceString(e));
        }
        WebSettings databaseSettings = getSettings();
        try {
            // Web databases are kept in the app-private "database" directory of the application
            // context.
            String databasePath = hostContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            databaseSettings.getClass().getMethod("setDatabasePath", String.class).invoke(databaseSettings, databasePath);
            databaseSettings.getClass().getMethod("setDatabaseEnabled", boolean.class).invoke(databaseSettings, true);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyCordovaWeb", android.util.Log.getStackTraceString(e));
        }
        CookieSyncManager.createInstance(this.hostContext);
        // Turns off the built-in zoom controls enabled above and also switches off zoom support.
        setZoomEnabled(false);
        // Wraps the same engine that both client classes are built on, so Cordova and the two
        // clients work on one engine.
        CordovaWebView cordovaWebView = new CordovaWebViewImpl(engine);

        // Reads Cordova's config.xml through the activity; the plugin entries and preferences it
        // yields are passed to init below.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(KonyMain.getActivityContext());
        if (cordovaInterface == null)
            cordovaInterface = new CordovaInterfaceImpl(KonyMain.getActivityContext());
        if (cordovaInterface != null)
            cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        // Cordova's web view client reads the engine's preferences, which the init above gives it
        setWebViewClient(new KonyWebViewClient(engine));
    }

    /**
     * Does nothing below API 21. Codes 0, 1 and 2 map to always allow, never allow and
     * compatibility mode; any other value is only logged.
     */
    public final void setMixedContentMode(int param) {
        if (com.solvavo.android.KonyMain.mSDKVersion < 21) {
            return;
        }
        switch (param) {
            case 0:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                break;
            case 1:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                break;
            case 2:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                break;
            default:
                KonyApplication.getLogger().log(2, "KonyCordovaWeb", "Invalid constant assigned to mixedContentMode property");
                break;
        }
    }
    /**
     * Must be called before evaluateJs, because the script that evaluateJs injects calls
     * window.evalJsInterfaceCallback to deliver its result.
     */
    final void addEvalJsInterface() {
        addJavascriptInterface(new EvalJsCallback(), "evalJsInterfaceCallback");
    }

    final void setZoomEnabled(boolean value) {
        getSettings().setBuiltInZoomControls(value);
        getSettings().setSupportZoom(value);
    }

    final void setTelephoneEnabled(boolean v) {
        telephoneEnabled = v;
    }

    final void setProgressDialogEnabled(boolean v) {
        progressDialogEnabled = v;
    }

    final void setFullscreenEnabled(boolean v) {
        fullscreenEnabled = v;
    }

    /**
     * Delegates to urlHandler and returns false when none is set.
     */
    boolean handleRequest(String requestUrl) {
        KonyApplication.getLogger().log(0, "KonyCordovaWeb", "handleRequest " + requestUrl);
        if (urlHandler != null)
            return urlHandler.shouldOverrideUrl(requestUrl);
        else
            return false;
    }

    /**
     * Adds this view's own margins into the caller's array in place, so the caller's array is
     * changed. For example, {8,4,8,4} with own margins {2,0,2,0} becomes {10,4,10,4} before it is
     * applied to the wrapper.
     */
    final void applyMargins(int[] margins) {
        for (int i = 0; i < 4; ++i)
            margins[i] += this.margins[i];
        LayoutUtils.applyMargins(margins, wrapperLayout, wrapperParams);
    }

    /**
     * Does the same in-place addition as applyMargins. The sums become this web view's padding,
     * not the wrapper's.
     */
    final void applyPadding(int[] padding) {
        for (int i = 0; i < 4; ++i)
            padding[i] += this.paddings[i];
        setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    /**
     * Only stores the url; loading happens later in loadUrlOrPost. Cookies are synced through the
     * session handler or the persistent handler, chosen by CookieSettings.useSessionCookies.
     */
    final void setURL(String url) {
        this.url = url;
        if (CookieSettings.useSessionCookies)
            SessionCookieHandler.sync();
        else
            PersistentCookieHandler.sync();
    }

    final void setLoadMode(int mode) {
        if (mode == MODE_POST)
            loadMode = mode;
        else
            loadMode = MODE_LOAD;
    }

    /**
     * The Hashtable is raw. Its values are turned into text by toString or string concatenation
     * when the body or query is built.
     */
    final void setPostParams(Hashtable params) {
        postParams = params;
    }

    /**
     * Sets both the wrapper height and the web view height to -1, which is MATCH_PARENT. It also
     * turns on touch tracking with the platform's scaled touch slop.
     */
    final void resetLayoutParams() {
        wrapperParams.height = -1;
        webViewParams.height = -1;
        initTouchSlop();
    }

    final void setClearViewOnLoad(Boolean clearViewOnLoad) {
        this.clearViewOnLoad = clearViewOnLoad;
    }

    /**
     * A null url hides the view. Otherwise the load is posted through LoadHtmlRunnable to run 10
     * ms later, and the view is made visible at once.
     */
    final void setUrlAndLoad(String url) {
        if (url == null) {
            setVisibility(View.INVISIBLE);
        } else {
            if (clearViewOnLoad) {
                clearView();
            }
            postDelayed(new LoadHtmlRunnable(this, url), 10);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the web view and its wrapper in the same visibility state.
     */
    final void setWrapperVisibility(int visibility) {
        setVisibility(visibility);
        wrapperLayout.setVisibility(visibility);
    }

    /**
     * Width 0 together with a weight lets the wrapper's LinearLayout parent share free space by
     * weight.
     */
    final void setWeight(float value) {
        wrapperParams.width = 0;
        wrapperParams.weight = value;
    }

    final void setWideViewPortEnabled(boolean b) {
        getSettings().setUseWideViewPort(b);
    }

    final void setOverviewModeEnabled(boolean b) {
        // Skipped on API levels below 7.
        if (KonyMain.mSDKVersion < 7) {
            return;
        }
        getSettings().setLoadWithOverviewMode(b);
    }

    /**
     * Values 0, 1 and 2 select FAR, MEDIUM and CLOSE. Other values, and API levels below 7, leave
     * the setting unchanged.
     */
    final void setDefaultZoomLevel(int level) {
        if (KonyMain.mSDKVersion < 7) {
            return;
        }
        WebSettings settings = getSettings();
        switch (level) {
            case 0:
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            case 1:
                settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            case 2:
                settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
        }
    }

    /**
     * The first call puts this view into the wrapper with webViewParams and starts loading; later
     * calls return at once.
     */
    final void attachToWrapper() {
        if (addedToWrapper)
            return;
        wrapperLayout.setLayoutParams(wrapperParams);
        wrapperLayout.addView(this, webViewParams);
        loadUrlOrPost();
        addedToWrapper = true;
    }

    /**
     * Requests focus after every touch event, whatever super returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        requestFocus();
        return handled;
    }

    /**
     * Loads at most once per instance, using the url and mode current at that moment.
     */
    final void loadOnce() {
        if (loadedOnce)
            return;
        loadUrlOrPost();
        loadedOnce = true;
    }

    /**
     * In MODE_POST the params are joined as key=value pairs separated by &, so {a=1, b=2} gives
     * a=1&b=2 in Hashtable enumeration order, and the result is posted to url. In MODE_LOAD, below
     * API 5, or when the reflective call throws, control falls through to loadPlainUrl.
     */
    final void loadUrlOrPost() {
        if (loadMode == MODE_POST) {
            StringBuilder targetURL = new StringBuilder();
            if (postParams != null && postParams.size() > 0) {
                Enumeration<String> key = postParams.keys();
                while (key.hasMoreElements()) {
                    Object obj = key.nextElement();
                    String val = postParams.get(obj).toString();
                    targetURL.append(obj.toString() + "=" + val);
                    if (key.hasMoreElements())
                        targetURL.append("&");
                }
            }
            byte[] urlAsNSData = EncodingUtils.getBytes(targetURL.toString(), "BASE64");
            if (KonyMain.mSDKVersion > 4) {
                try {
                    // postUrl is looked up by reflection on the runtime class. On success the
                    // method returns before the plain load; an exception is swallowed, so the
                    // plain load runs instead.
                    Method postUrl = this.getClass().getMethod("postUrl", String.class, byte[].class);
                    postUrl.invoke(this, url, urlAsNSData);
                    return;
                } catch (Exception e) {
                }
            }
        }
        loadPlainUrl();
    }

    private void loadPlainUrl() {
        if (clearViewOnLoad)
            clearView();
        if (url != null) {
            StringBuffer finalUrl = new StringBuffer();
            URI tmpUri = null;
            try {
                tmpUri = new URI(url);
            } catch (URISyntaxException e) {
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "URISyntaxException: " + e.getMessage());
            }
            // An url with both scheme and host is loaded as it is, with the post params appended as a query
            if (tmpUri == null || tmpUri.getScheme() == null || tmpUri.getHost() == null) {
                // This is a local url, prefix it with the www folder of the app
                if (KonyMain.getAppType() == 3) {
                    finalUrl.append("file:///" + AppStorage.getInstance().getRootPath() + "/cordova/www/");
                } else if (!url.startsWith("file:///")) {
                    finalUrl.append("file:///android_asset/www/");
                }
                finalUrl.append(url);
            } else {
                finalUrl.append(url);
                if (postParams != null && postParams.size() > 0) {
                    // Append the post params
                    finalUrl.append('?');
                    Set<String> paramKeys = postParams.keySet();
                    String key;
                    for (Iterator<String> it = paramKeys.iterator(); it.hasNext(); ) {
                        key = it.next();
                        finalUrl.append(key + "=");
                        finalUrl.append(postParams.get(key));
                        if (it.hasNext()) {
                            finalUrl.append('&');
                        }
                    }
                }
            }
            loadUrl(finalUrl.toString());
            // Makes the view visible, undoing any earlier hide by setUrlAndLoad(null).
            setVisibility(View.VISIBLE);
        }
    }

    final View getWrapperView() {
        return wrapperLayout;
    }

    final void setPageListener(PageStateListener listener) {
        pageListener = listener;
    }

    /**
     * Called from resetLayoutParams. It enables the drag handling in onInterceptTouchEvent.
     */
    final void initTouchSlop() {
        touchTrackingEnabled = true;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Runs the custom logic only when a height is set or touch tracking is on; otherwise the
     * default applies. Action codes 0 and 2 are ACTION_DOWN and ACTION_MOVE.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (height >= 0 || touchTrackingEnabled) {
            // The variable named curX holds the vertical coordinate and curY the horizontal one.
            // So yDiff below measures vertical travel and difX measures horizontal travel.
            float curX = ev.getY();
            float curY = ev.getX();
            int action = ev.getAction();
            // On down, the start point is recorded and the parent is told not to intercept, so
            // this view keeps the gesture at first.
            if (action == 0) {
                touchDownY = curX;
                touchDownX = curY;
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
            } else if (action == 2) {
                int yDiff = (int) Math.abs(curX - touchDownY);
                int difX = (int) Math.abs(curY - touchDownX);
                // A mostly horizontal drag hands the gesture back to the parent and is not
                // intercepted. For example, a down at (100,200) and a move to (160,210) give difX
                // 60 against yDiff 10.
                if (difX > yDiff) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                // A mostly vertical drag beyond the slop is intercepted. For example, a down at
                // (100,200) and a move to (110,260) give yDiff 60, which returns true with a slop
                // of 24.
                if (yDiff > touchSlop)
                    return true;
            }
            return super.onInterceptTouchEvent(ev);
        } else
            return super.onInterceptTouchEvent(ev);
    }

    final void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Clears pending safe browsing responses and the listener, marks the view destroyed, posts
     * DestroyWebRunnable, and clears the activity's back key callback.
     */
    final void cleanup() {
        safeBrowsingResponses.clear();
        setSafeBrowsingListener(null);
        destroyed = true;
        // A Handler made with no arguments needs a Looper on the calling thread, so cleanup must
        // run on a looper thread such as the UI thread. The zero delay still defers the runnable
        // until after the current message.
        new Handler().postDelayed(new DestroyWebRunnable(this), 0);
        layoutRequested = false;
        progressListener = null;
        if (KonyMain.getActivityContext() != null)
            KonyMain.getActivityContext().setBackKeyCallback((Function) null);
    }

    final void setUrlHandler(UrlOverrideHandler handler) {
        urlHandler = handler;
    }

    /**
     * Acts only while fullscreen is enabled and a custom view is shown. It resets the container
     * height to the current display height in pixels.
     */
    public final void adjustFullscreenHeight() {
        if (fullscreenEnabled && customViewContainer != null) {
            ViewGroup.LayoutParams lp = customViewContainer.getLayoutParams();
            lp.height = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
            customViewContainer.setLayoutParams(lp);
        }
    }

    /**
     * Because the height becomes non-negative for any value of zero or more, this also enables the
     * drag handling in onInterceptTouchEvent. HeightApplyTask is queued on the view's message
     * queue.
     */
    final void setHeight(int height) {
        this.height = height;
        wrapperParams.height = height;
        post(new HeightApplyTask(this));
    }

    final void setWidth(int width) {
        wrapperParams.width = width;
    }

    /**
     * Needs an activity context. It switches the cache mode from LOAD_NO_CACHE back to
     * LOAD_DEFAULT and keeps the app cache in the activity's cache directory.
     */
    final void setAppCacheEnabled(boolean enabled) {
        if (KonyMain.getActivityContext() != null) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            getSettings().setAppCacheEnabled(enabled);
            getSettings().setAppCachePath(KonyMain.getActivityContext().getCacheDir().getAbsolutePath());
        }
    }

    /**
     * Pushes the current back and forward availability to a new listener at once, instead of
     * waiting for the next page event.
     */
    @Override
    public final void setStateListener(StateListener l) {
        stateListener = l;
        if (stateListener != null) {
            stateListener.updateState(NavigationState.CAN_GO_FORWARD, canGoForward());
            stateListener.updateState(NavigationState.CAN_GO_BACK, canGoBack());
        }
    }

    /**
     * Read from AppConfig2 under "BrowserWidth" rather than measured; the height comes from
     * "BrowserHeight" the same way.
     */
    @Override
    public final long getIntrinsicWidth() {
        return AppConfig2.getLong("BrowserWidth");
    }

    @Override
    public final long getIntrinsicHeight() {
        return AppConfig2.getLong("BrowserHeight");
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }

    /**
     * For example, the third call stores cb under "3" and loads a javascript: url that calls
     * setReturnValue(3, eval("...")). The page's result comes back through
     * EvalJsCallback.setReturnValue.
     */
    final void evaluateJs(String code, NavigationState.JsCallback cb) {
        ++callbackCounter;
        map.put(String.valueOf(callbackCounter), cb);
        // The code is escaped and placed inside a JavaScript string literal
        loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue(" + callbackCounter + ", eval(\"" + KonyWeb.escapeForJsString(code) + "\"))");
    }

    final void setFocusableTouch(Boolean flag) {
        setFocusableInTouchMode(flag);
    }

    /**
     * Does nothing below API 26.
     */
    public final void setSafeBrowsingEnabled(boolean enable) {
        if (Build.VERSION.SDK_INT >= 26) {
            getSettings().setSafeBrowsingEnabled(enable);
        }
    }

    /**
     * Does nothing below API 27. Every callback queued for url gets the same action and report
     * flag, then the url's entry is dropped. An unknown action code answers none of them but still
     * drops them, and a url with no queued callbacks is ignored.
     */
    public final void respondToSafeBrowsing(String url, int iAction, boolean iReport) {
        if (Build.VERSION.SDK_INT >= 27) {
            // Locks the same table that onSafeBrowsingHit fills, so a hit cannot be added between
            // answering and removing.
            synchronized (safeBrowsingResponses) {
                ArrayList<SafeBrowsingResponse> responses = safeBrowsingResponses.get(url);
                if (responses != null && responses.size() > 0) {
                    for (SafeBrowsingResponse response: responses) {
                        if (iAction == 0)
                            response.showInterstitial(iReport);
                        else if (iAction == ACTION_PROCEED)
                            response.proceed(iReport);
                        else if (iAction == ACTION_BACK)
                            response.backToSafety(iReport);
                    }
                    safeBrowsingResponses.remove(url);
                }
            }
        }
    }

    /**
     * Synchronized on this view, the same monitor that onSafeBrowsingHit holds, so the listener
     * cannot change while a hit is being queued.
     */
    public final synchronized void setSafeBrowsingListener(SafeBrowsingListener listener) {
        safeBrowsingListener = listener;
    }

    @Override
    public final String getWidgetType() {
        return "KonyCordovaWeb";
    }

    /**
     * Exposed to page scripts by addEvalJsInterface. Only methods annotated with
     * JavascriptInterface can be called from JavaScript.
     */
    final class EvalJsCallback {

        @JavascriptInterface
        public void setReturnValue(String key, String returnValue) {
            NavigationState.JsCallback callback = map.remove(key);
            if (callback != null) {
                // A result equal to "undefined", in any letter case, is passed on as null.
                callback.onResult(returnValue != null && returnValue.equalsIgnoreCase("undefined") ? null : returnValue);
            }
        }
    }

    /**
     * Receives unsafe resource urls. The answer comes later through respondToSafeBrowsing with the
     * same url.
     */
    interface SafeBrowsingListener {
        void onUnsafeResource(String url, int threatType);
    }

    /**
     * Fed by onProgressChanged with the WebView's load progress, from 0 to 100.
     */
    interface ProgressListener {
        void onProgressUpdate(int progress);
    }

    /**
     * onPageFinished passes true and onReceivedError passes false.
     */
    interface PageStateListener {
        void onPageLoaded(boolean success);
    }

    /**
     * Returning true stops the WebView from loading the url itself.
     */
    interface UrlOverrideHandler {
        boolean shouldOverrideUrl(String url);
    }

    /**
     * Builds on Cordova's chrome client, adding progress forwarding, database quota growth, a
     * fullscreen video container and a location permission dialog.
     */
    final class KonyChromeClient extends SystemWebChromeClient {

        private KonyCordovaWeb outer;
        private AlertDialog geolocationDialog = null;
        /**
         * Installed as the activity's back key callback while a custom view is shown.
         */
        private Function hideCustomViewFunction;

        public KonyChromeClient(SystemWebViewEngine engine) {
            super(engine);
            hideCustomViewFunction = new CustomViewHideFunction(this);
            outer = KonyCordovaWeb.this;
        }

        @Override
        public final void onProgressChanged(WebView webview, int newProgress) {
            if (progressListener != null) {
                progressListener.onProgressUpdate(newProgress);
            }
            super.onProgressChanged(webview, newProgress);
        }

        /**
         * After Cordova's handling, sets the new quota to the estimated size the page asked for.
         */
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
            quotaUpdater.updateQuota(estimatedSize);
        }

        /**
         * The spinner is created on first use and reused for every later video.
         */
        @Override
        public final View getVideoLoadingProgressView() {
            if (videoLoadingView == null) {
                videoLoadingView = new ProgressBar(hostContext, null, android.R.attr.progressBarStyleLarge);
                ((ProgressBar) videoLoadingView).setIndeterminate(true);
                videoLoadingView.setVisibility(View.VISIBLE);
            }
            return videoLoadingView;
        }

        /**
         * With fullscreen disabled, Cordova's default handling runs. Otherwise any earlier custom
         * view is hidden first, and the new one is placed in a black, clickable, full-width
         * container added to the activity's decor view at screen height.
         */
        @Override
        public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            if (!fullscreenEnabled) {
                super.onShowCustomView(view, callback);
                return;
            }
            if (view == null || KonyMain.getActivityContext() == null) {
                return;
            }
            // Only one custom view is shown at a time.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            // While the view is shown, the back key runs hideCustomViewFunction.
            KonyMain.getActivityContext().setBackKeyCallback(hideCustomViewFunction);
            customViewContainer = new FrameLayout(hostContext);
            customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            customViewContainer.setBackgroundColor(0xff000000);
            // Being clickable, the container consumes touches instead of letting them reach the
            // views beneath.
            customViewContainer.setClickable(true);
            customViewContainer.addView(view);
            customViewCallback = callback;
            int screenHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, screenHeight);
            ((FrameLayout) KonyMain.getActivityContext().getWindow().getDecorView()).addView(customViewContainer, params);
        }

        /**
         * Removes the container only when a callback is pending, then clears both fields so the
         * next show starts from scratch.
         */
        @Override
        public final void onHideCustomView() {
            if (KonyMain.getActivityContext() != null)
                KonyMain.getActivityContext().setBackKeyCallback((Function) null);
            if (customViewCallback != null) {
                ((FrameLayout) KonyMain.getActivityContext().getWindow().getDecorView()).removeView(customViewContainer);
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                customViewContainer = null;
            }
            super.onHideCustomView();
        }

        /**
         * Cancelling the dialog fires its OnCancelListener, which denies the origin without
         * remembering the choice.
         */
        @Override
        public final void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
            if (geolocationDialog != null) {
                geolocationDialog.cancel();
                geolocationDialog = null;
            }
        }

        /**
         * After Cordova's handling, shows a dialog with the origin, a remember checkbox, and Show
         * Location and Decline buttons; one GeolocationPromptListener handles all of them.
         */
        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (KonyMain.getActivityContext() == null) {
                return;
            }
            GeolocationPromptListener promptListener = new GeolocationPromptListener(origin, callback);
            int geoDialogTheme = 0;
            // Dialog theme shall be set for Lollipop devices
            if (KonyMain.targetSdkVersion >= 22 && Build.VERSION.SDK_INT >= 22) {
                // getIdentifier returns 0 when the style is not found, and the default builder
                // below is used instead.
                geoDialogTheme = hostContext.getResources().getIdentifier("DeviceDefaultDialogAlert",
                        "style", hostContext.getPackageName());
            }
            AlertDialog.Builder builder;
            if (geoDialogTheme != 0) {
                builder = new AlertDialog.Builder(hostContext, geoDialogTheme);
            } else {
                builder = new AlertDialog.Builder(hostContext);
            }
            builder.setTitle("Location");
            LinearLayout alertLayout = null;
            if (KonyMain.getActivityContext() != null) {
                alertLayout = new LinearLayout(KonyMain.getActivityContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                alertLayout.setOrientation(LinearLayout.VERTICAL);
                alertLayout.setLayoutParams(layoutParams);
                TextView confirmLocationRequest = new TextView(hostContext);
                confirmLocationRequest.setText(origin + " wants to know your location");
                CheckBox rememberCheck = new CheckBox(KonyMain.getActivityContext());
                rememberCheck.setText(" Remember Preference");
                rememberCheck.setOnCheckedChangeListener(promptListener);
                alertLayout.addView(confirmLocationRequest);
                alertLayout.addView(rememberCheck);
            }
            builder.setView(alertLayout);
            builder.setPositiveButton("Show Location", promptListener);
            builder.setNegativeButton("Decline", promptListener);
            builder.setOnCancelListener(promptListener);
            geolocationDialog = builder.create();
            geolocationDialog.show();
        }

        /**
         * Tracks the checkbox state and turns the dialog's outcome into one call of the
         * geolocation callback.
         */
        private final class GeolocationPromptListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {

            private GeolocationPermissions.Callback geoCallback;
            private String origin;
            private boolean rememberChoice = false;

            public GeolocationPromptListener(String origin, GeolocationPermissions.Callback callback) {
                this.origin = origin;
                this.geoCallback = callback;
            }

            @Override
            public final void onClick(DialogInterface dialoginterface, int i) {
                // -1 is DialogInterface.BUTTON_POSITIVE, the Show Location button; any other
                // button denies. The remember flag is the checkbox state at click time.
                if (i == -1) {
                    geoCallback.invoke(origin, true, rememberChoice);
                } else {
                    geoCallback.invoke(origin, false, rememberChoice);
                }
            }

            @Override
            public final void onCancel(DialogInterface dialoginterface) {
                geoCallback.invoke(origin, false, false);
            }


            @Override
            public final void onCheckedChanged(CompoundButton button, boolean flag) {
                rememberChoice = flag;
            }

        }

    }

    /**
     * Logs page events, drives the loading screen and listeners, and decides which urls are handed
     * to other apps.
     */
    final class KonyWebViewClient extends SystemWebViewClient {

        private KonyCordovaWeb outer;

        public KonyWebViewClient(SystemWebViewEngine engine) {
            super(engine);
            outer = KonyCordovaWeb.this;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            KonyApplication.getLogger().log(0, "KonyCordovaWeb",
                    "onLoadResource " + url);
        }

        /**
         * Runs in this order: dismiss the loading screen, report success, Cordova's handling, one
         * requestLayout after the first page, then a refresh of navigation state.
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            KonyApplication.getLogger().log(0, "KonyCordovaWeb",
                    "onPageFinished " + url);
            if (KonyMain.getActivityContext() != null) {
                KonyMain.getActivityContext().dismissLoadingScreen();
            }
            if (pageListener != null) {
                pageListener.onPageLoaded(true);
            }

            super.onPageFinished(view, url);
            if (!layoutRequested) {
                requestLayout();
                layoutRequested = true;
            }
            if (stateListener != null) {
                stateListener.updateState(NavigationState.CAN_GO_FORWARD, canGoForward());
                stateListener.updateState(NavigationState.CAN_GO_BACK, canGoBack());
            }
        }

        /**
         * The loading screen is shown only when progress dialogs are enabled.
         */
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            KonyApplication.getLogger().log(0, "KonyCordovaWeb",
                    "onPageStarted " + url);

            if (progressDialogEnabled && KonyMain.getActivityContext() != null) {
                KonyMain.getActivityContext().showLoadingScreen();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            KonyApplication.getLogger().log(0, "KonyCordovaWeb",
                    "Failed to load URL " + failingUrl + "\n\tReason : " + description + "\n\tErrorCode : " + errorCode);

            if (pageListener != null) {
                pageListener.onPageLoaded(false);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * With a listener set, the callback is queued under the url and the listener is told, so
         * the response waits for respondToSafeBrowsing. Several hits for one url share a list and
         * are answered together. Without a listener, Cordova's default handling runs.
         */
        @Override
        public final void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
            if (KonyMain.getActivityContext() != null)
                KonyMain.getActivityContext().dismissLoadingScreen();
            synchronized (outer) {
                if (safeBrowsingListener != null) {
                    String url = request.getUrl().toString();
                    synchronized (safeBrowsingResponses) {
                        ArrayList<SafeBrowsingResponse> responses = safeBrowsingResponses.get(url);
                        if (responses == null) {
                            responses = new ArrayList<SafeBrowsingResponse>();
                            responses.add(callback);
                            safeBrowsingResponses.put(url, responses);
                        } else {
                            responses.add(callback);
                        }
                    }
                    safeBrowsingListener.onUnsafeResource(url, threatType);
                } else {
                    super.onSafeBrowsingHit(view, request, threatType, callback);
                }
            }
        }

        /**
         * Returns true once the ACTION_VIEW intent is built, even when no activity context exists
         * to start it. It returns false only when no activity can handle the url.
         */
        private static boolean openExternalUrl(String url) {
            try {
                Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                linkIntent.setData(Uri.parse(url));
                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().startActivity(linkIntent);
                }
                return true;
            } catch (ActivityNotFoundException e) {
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "" + e.getMessage());
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "Activity not found to handle " + url);
            }
            return false;
        }

        /**
         * The checks run in order and the first match wins. about:blank is blocked; geo and market
         * links, and paths ending in mp4 or 3gp, go to other apps. tel: goes out only when
         * telephone links are enabled, otherwise false lets the WebView handle it, and mailto:
         * opens a send intent.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            KonyApplication.getLogger().log(0, "KonyCordovaWeb",
                    "shouldOverrideUrlLoading " + url);

            // Stays null when the url cannot be parsed, which skips the video check below.
            String urlPath = null;
            URI uri;
            try {
                uri = new URI(url);
                urlPath = uri.getPath();
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "URL Path " + urlPath);
            } catch (URISyntaxException e) {
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "" + e);
            }
            if (url.equals("about:blank")) {
                return true;
            } else if (url.startsWith("geo:0,0?q=") || url.startsWith("market")) {
                return openExternalUrl(url);
            } else if (urlPath != null && (urlPath.endsWith("mp4") || urlPath.endsWith("3gp"))) {
                return openExternalUrl(url);
            } else if (url.startsWith("tel:")) {
                boolean doEnabled = telephoneEnabled;
                if (doEnabled) {
                    return openExternalUrl(url);
                } else {
                    return false;
                }
            } else if (url.startsWith("mailto:")) {
                // Each of to, cc and bcc is sent as a single array element. The intent uses
                // text/plain and starts only when an activity context exists.
                MailTo mailto = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String to = mailto.getTo();
                if (to != null) {
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                }
                String subject = mailto.getSubject();
                if (subject != null) {
                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                String cc = mailto.getCc();
                if (cc != null) {
                    i.putExtra(Intent.EXTRA_CC, new String[]{cc});
                }
                String body = mailto.getBody();
                if (body != null) {
                    i.putExtra(Intent.EXTRA_TEXT, body);
                }
                String bcc = mailto.getHeaders().get("bcc");
                if (bcc != null) {
                    i.putExtra(Intent.EXTRA_BCC, new String[]{bcc});
                }
                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().startActivity(i);
                }
                return true;
            } else if (url.contains("KonyCall") || url.contains("khparams")) {
                if (urlHandler != null)
                    return urlHandler.shouldOverrideUrl(url);
            } else {
                if (urlHandler != null)
                    return urlHandler.shouldOverrideUrl(url);
                // An url that is not http, javascript, inline or a local file
                // is treated as a custom url and passed to the OS to handle
                else if (!url.startsWith("http") && !url.startsWith("javascript") && !url.startsWith("inline") && !url.startsWith("file:///")) {
                    return openExternalUrl(url);
                } else
                return super.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Refreshes back and forward availability after each history change, once Cordova's
         * handling has run.
         */
        @Override
        public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (stateListener != null) {
                stateListener.updateState(NavigationState.CAN_GO_FORWARD, canGoForward());
                stateListener.updateState(NavigationState.CAN_GO_BACK, canGoBack());
            }
        }

    }
}
