/*
 * Wraps an Android WebView as a layout widget that lives inside its own wrapper LinearLayout,
 * loads a configured URL by GET or POST, and reports page events to listener interfaces. Setters
 * only store URL, parameters, headers, layout params and flags; attachToParent or loadOnce then
 * calls loadRequest, which ends in loadCurrentUrl, where names with no scheme and host become file
 * URLs under a local folder. The inner BrowserWebViewClient shares the errorUrl, sslErrorUrl and
 * finishedUrl markers so that each page load yields one success or failure report, builds LuaTable
 * error objects for load, SSL and HTTP failures, and sends special links to outside activities.
 * BrowserChromeClient handles progress, fullscreen video, geolocation prompts and file choosing,
 * while the touch overrides decide when a parent view may take over a scroll gesture.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solvavo.android.AppStorage;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.js.api.CookieSettings;
import com.solvavo.vm.LuaTable;

import app.recycler.AppConfig;
import app.recycler.AppConfig2;
import app.recycler.IntrinsicSizeView;
import app.recycler.PermissionManager;
import app.recycler.PersistentCookieHandler;
import app.recycler.SessionCookieHandler;
import app.recycler.ValueConverter;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

@SuppressWarnings("deprecation")
public class KonyWeb extends WebView implements BrowserControl, Tagged, IntrinsicSizeView {
	/**
	 * Target address stored by setURL; while it is null, loadCurrentUrl loads nothing.
	 */
	private String url;
	/**
	 * Stored by reference from setPostParams. In POST mode the pairs become the form body;
	 * loadCurrentUrl also appends them as a query string to absolute URLs whenever the map is
	 * non-empty.
	 */
	private Hashtable<String,String> postParams;
	/**
	 * Sent with the load only when the map is non-null and non-empty.
	 */
	private Hashtable<String,String> extraHeaders;
	/**
	 * The view a parent actually holds (see getWrapper); this WebView is added into it once, by
	 * attachToParent, and setVisible applies visibility to both.
	 */
	private LinearLayout wrapperLayout;
	/**
	 * Places this WebView inside the wrapper, full width and content height unless fillParent
	 * changes the height.
	 */
	private LinearLayout.LayoutParams webParams;
	/**
	 * Places the wrapper in its parent; fillParent, setWeight, setHeight and setWidth change these
	 * values before or after attachment.
	 */
	private LinearLayout.LayoutParams wrapperParams;
	/**
	 * Added per side to the values callers pass to applyMargins and applyPadding; indexes 0..3
	 * follow setPadding order (left, top, right, bottom).
	 */
	private int[] extraMargins = new int[]{0,0,0,0};
	private int[] extraPadding = new int[]{0,0,0,0};
	/**
	 * Any value other than POST_MODE is stored as GET_MODE by setLoadMethod.
	 */
	private int loadMethod = GET_MODE;
	/**
	 * Public, static and not final, so other code can reassign these mode values.
	 */
	public static int GET_MODE = 1; 
	public static int POST_MODE = 2;
	/**
	 * Set by loadOnce only; attachToParent keeps its own attachedToParent flag.
	 */
	private boolean layoutAdded;
	private LoadListener loadListener;
	private UrlListener urlListener;
	Context context;
	/**
	 * False until the first onPageFinished, which then requests one extra layout pass; cleanup
	 * sets it false again.
	 */
	boolean pageReady;
	/**
	 * The three URL markers use the text "NO_URL" to mean nothing recorded. errorUrl holds the
	 * last failing URL so that a later onPageFinished for it is not also reported as success.
	 */
	private String errorUrl;
	/**
	 * URL of the last SSL failure; onPageFinished skips onPageFinishedUrl for that URL.
	 */
	private String sslErrorUrl;
	/**
	 * Last URL already reported as success, so a repeated onPageFinished for it is not reported
	 * twice; onPageStarted resets it.
	 */
	private String finishedUrl;
	private boolean telLinksEnabled;
	/**
	 * Set by cleanup and never reset in this class.
	 */
	boolean destroyed;
	/**
	 * Becomes true in initTouchSlop; with no explicit height set, onInterceptTouchEvent uses its
	 * custom logic only while this is true.
	 */
	private boolean touchInterceptEnabled;
	/**
	 * Last touch position, shared by onTouchEvent and onInterceptTouchEvent to work out movement
	 * since the previous event.
	 */
	private float lastTouchY;
	private float lastTouchX;
	private int touchSlop;
	StateListener stateListener;
	/**
	 * Pending script callbacks keyed by the counter value as text; evaluateScript adds entries and
	 * EvalJsInterfaceCallback removes each one after answering it.
	 */
	Hashtable<String, NavigationState.JsCallback> map;
	/**
	 * Only ever incremented, so each evaluateScript call gets a fresh key.
	 */
	private int callbackCounter;
	/**
	 * Receives progress values from BrowserChromeClient; cleanup sets it to null.
	 */
	private ProgressListener progressListener;
	private boolean showProgressOnLoad;
	private boolean attachedToParent;
	private boolean fullscreenVideoEnabled;
	/**
	 * Black full-screen holder for a video's custom view, attached to the activity's decor view
	 * while fullscreen video shows.
	 */
	private FrameLayout customViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private View loadingProgressView;
	/**
	 * Must not be set to null, because loadUrlDelayed and loadCurrentUrl unbox it in an if test.
	 */
	private Boolean clearOnLoad;
	/**
	 * Layer type read at the end of the constructor, restored by setSoftwareLayer(false).
	 */
	private int defaultLayerType;
	/**
	 * Created on first camera capture in onShowFileChooser and deleted with its contents by
	 * cleanup.
	 */
	private File captureDir;
	/**
	 * The camera output URI and the two file callbacks are package-visible so other classes in
	 * this package can reach them after the chooser returns.
	 */
	Uri captureUri;
	ValueCallback<Uri> fileCallback;
	ValueCallback<Uri[]> filePathCallback;
	/**
	 * False only after setVisible(View.GONE); the load paths make the view VISIBLE again only
	 * while this is true.
	 */
	private boolean visibleFlag;
	/**
	 * Pending SafeBrowsingResponse objects per URL. onSafeBrowsingHit adds to them,
	 * respondSafeBrowsing answers and removes them, and cleanup clears them. Access is
	 * synchronized on this map.
	 */
	private Hashtable<String, ArrayList<SafeBrowsingResponse>> safeBrowsingResponses;
	private SafeBrowsingHitListener safeBrowsingListener;
	/**
	 * Numbers 0, 1 and 2 that respondSafeBrowsing compares with its response argument.
	 */
	private int actionShowInterstitial;
	private int actionProceed;
	private int actionBackToSafety;
	/**
	 * One of the TOUCHMODE constants; it sets which drag directions onTouchEvent may hand back to
	 * the parent.
	 */
	private int touchMode;
	private HttpAuthListener httpAuthListener;
	/**
	 * Handler from the latest auth challenge, answered later through proceedHttpAuth; it is not
	 * cleared after use.
	 */
	private HttpAuthHandler httpAuthHandler;

	/**
	 * The log tag used while printing debug information for KonyWeb.
	 */
	private final static String KONYWEB_TAG = "KonyWeb";

	/** Height set on the web view, so we need to enforce it. */
	private int height = -1;

	/**
	 * With or without scheme rfc url validation pattern.
	 */
	private static Pattern URL_SCHEME_PATTERN =
		Pattern.compile("^[a-zA-Z][a-zA-Z\\d+\\-.]*\\:\\/\\/.*");

	/**
	 * Applies fixed defaults to every field, then sets up the WebView: overlay scrollbars, file
	 * access, no caching, DOM storage and a private database path. The hybrid JS bridge named
	 * "androidhybrid" is added only when the app mode is not 1 and hybridObjectId is non-zero.
	 * Both clients are installed before the first load can happen.
	 */
	KonyWeb(Context ctx, int hybridObjectId) {
		super(ctx);
		telLinksEnabled = true;
		destroyed = false;
		touchInterceptEnabled = false;
		this.stateListener = null;
		this.map = new Hashtable<String, NavigationState.JsCallback>();
		showProgressOnLoad = true;
		fullscreenVideoEnabled = false;
		clearOnLoad = true;
		captureDir = null;
		captureUri = null;
		visibleFlag = true;
		this.safeBrowsingResponses = new Hashtable<String, ArrayList<SafeBrowsingResponse>>();
		actionShowInterstitial = 0;
		actionProceed = 1;
		actionBackToSafety = 2;
		touchMode = TOUCHMODE_ALL;
		attachedToParent = false;
		this.height = -1;
		layoutAdded = false;
		pageReady = false;
		this.errorUrl = "NO_URL";
		this.sslErrorUrl = "NO_URL";
		this.finishedUrl = "NO_URL";
		this.context = ctx;
		wrapperLayout = new LinearLayout(ctx);
		wrapperParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		webParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setAllowFileAccess(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (KonyMain.getAppMode() != 1 && hybridObjectId != 0) {
			this.addJavascriptInterface(new KonyHybridJSInterface(hybridObjectId), "androidhybrid");
		}
		
		setWebChromeClient(new BrowserChromeClient());
		
		WebSettings ws = this.getSettings();
		// Reflection is used for setDomStorageEnabled; any failure is only logged at level 2, and
		// construction goes on without DOM storage.
		try {
			Method setDomStorageEnabled = ws.getClass().getMethod("setDomStorageEnabled",new Class[] {boolean.class});
			setDomStorageEnabled.invoke(ws, true);
		}
		catch(Exception e) {
			KonyApplication.getLogger().log(2, KONYWEB_TAG, Log.getStackTraceString(e));
		}

		WebSettings webSettings = getSettings();		
		try
		{
			// The database files go into the app-private "database" folder; as above, a reflection
			// failure is logged and construction continues.
			String databasePath = context.getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath();
			Class<?>[] parameterTypes = new Class<?>[] { String.class };
			Method ifSet = webSettings.getClass().getMethod("setDatabasePath", parameterTypes);
			ifSet.invoke(webSettings, databasePath);
			parameterTypes = new Class<?>[] { boolean.class };
			Method databaseEnabledFlag = webSettings.getClass().getMethod("setDatabaseEnabled", parameterTypes);
			databaseEnabledFlag.invoke(webSettings, true);
		} 
		catch (Exception e) 
		{
			KonyApplication
			.getLogger()
			.log(2,
					KONYWEB_TAG,
					Log.getStackTraceString(e));
			}
	
		
		setWebViewClient(new BrowserWebViewClient());
		// Creates the process-wide cookie sync manager for this context before setURL asks the
		// cookie handlers to sync.
		CookieSyncManager.createInstance(this.context);
		// Turns off both zoom controls and zoom support, overriding the
		// setBuiltInZoomControls(true) made earlier in this constructor.
		setZoomEnabled(false);
		// Read last, after all settings, so setSoftwareLayer(false) can return to the layer type
		// the view started with.
		defaultLayerType = getLayerType();
	}

	/**
	 * Has an effect only on API 16 or later; false restores defaultLayerType rather than forcing
	 * hardware.
	 */
	final void setSoftwareLayer(Boolean enable) {
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			if (enable) {
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);	
			} else {
				this.setLayerType(defaultLayerType, null);	
			}
		}
	}
	
	/**
	 * Has an effect only on API 21 or later, where third-party cookie acceptance is set per
	 * WebView.
	 */
	final void setThirdPartyCookies(Boolean enable) {
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
			android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(this, enable);
		}
	}
	
	/**
	 * Maps 0 to always allow, 1 to never allow and 2 to compatibility mode; other numbers are
	 * logged and change nothing, and below API 21 the call does nothing.
	 */
	public final void setMixedContentMode3(int mixedContentMode) {
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		switch (mixedContentMode) {
		case 0:
			this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			break;
		case 1:
			this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			break;
		case 2:	
			this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			break;
		default:
			KonyApplication
				.getLogger()
				.log(2,
						KONYWEB_TAG,
						"Invalid constant assigned to mixedContentMode property");
				break;		
		}		
	}

	/**
	 * Must be called before evaluateScript is used, because the script that evaluateScript injects
	 * calls window.evalJsInterfaceCallback.setReturnValue.
	 */
	final void addEvalInterface() {
		this.addJavascriptInterface(new EvalJsInterfaceCallback(), "evalJsInterfaceCallback");
	}

	/**
	 * Both settings switch together, so the controls never show while zooming is unsupported.
	 */
	final void setZoomEnabled(boolean flag) {
		this.getSettings().setBuiltInZoomControls(flag);
		this.getSettings().setSupportZoom(flag);
	}

	/**
	 * When false, shouldOverrideUrlLoading returns false for tel: links, so no dialer is opened
	 * and the WebView handles the link itself.
	 */
	final void setTelLinksEnabled(boolean flag) {
		this.telLinksEnabled = flag;
	}

	final void setProgressOnLoad(boolean flag) {
		this.showProgressOnLoad = flag;
	}

	final void setFullscreenVideo(boolean flag) {
		this.fullscreenVideoEnabled = flag;
	}

	/**
	 * Handles the URLs that are loaded in the webview.
	 * @param uri The uri of the request.
	 * @return true if the listener handled the request, false otherwise
	 */
	boolean handleRequest(final String uri) {
		// Without a URL listener every URI counts as not handled.
		KonyApplication.getLogger().log(0, KONYWEB_TAG,
			"handleRequest " + uri);
		if(this.urlListener != null) {
			return this.urlListener.shouldHandleUrl(uri);
		} else {
			return false;
		}
	}

	/**
	 * Changes the caller's array in place and needs at least four entries. For example margins
	 * {5,5,5,5} with extraMargins {0,2,0,0} become {5,7,5,5} before they go to the wrapper.
	 */
	final void applyMargins(final int[] margins) {
		for (int i = 0; i < 4; i++) {
			margins[i] += extraMargins[i];
		}
		LayoutUtils.applyMargins(margins, wrapperLayout, wrapperParams);
	}

	/**
	 * Same per-side addition as applyMargins, but the result is padding on this WebView, not on
	 * the wrapper.
	 */
	final void applyPadding(final int[] padding) {
		for (int i = 0; i < 4; i++) {
			padding[i] += extraPadding[i];
		}
		this.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	/**
	 * Stores the address without loading it; the load happens later in loadRequest or
	 * loadUrlDelayed. The cookie store chosen by CookieSettings.useSessionCookies is synced first.
	 */
	final void setURL(String url) {
		this.url = url;
		if (CookieSettings.useSessionCookies)
			SessionCookieHandler.sync();
		else
			PersistentCookieHandler.sync();		
	}

	final void setLoadMethod(final int method) {
		if (method == POST_MODE) {
			this.loadMethod = POST_MODE;
		} else {
			this.loadMethod = GET_MODE;
		}
	}

	/**
	 * Raw Hashtable kept by reference; its entries are read as strings when the request is built.
	 */
	final void setPostParams(Hashtable postParams) {
		this.postParams = postParams;
	}

	final void setExtraHeaders(Hashtable extraHeaders) {
		this.extraHeaders = extraHeaders;
	}

	/**
	 * Both the wrapper and the WebView fill the parent's height, and touch interception is turned
	 * on so nested scrolling can be shared with the parent.
	 */
	final void fillParent() {
		wrapperParams.height = LayoutParams.FILL_PARENT;
		webParams.height = LayoutParams.FILL_PARENT;
		initTouchSlop();
	}

	final void setClearOnLoad(Boolean clear) {
		clearOnLoad = clear;
	}

	/**
	 * A null URL hides the view and loads nothing. Otherwise the load is posted to run 10 ms
	 * later, while the visibility change happens at once.
	 */
	final void loadUrlDelayed(String url) {
		if (url == null) {
			this.setVisibility(View.INVISIBLE);
			return;
		}
		if (clearOnLoad) {
			clearView();
		}

		this.postDelayed(new LoadHtmlRunnable(this, url), 10);
		if (visibleFlag) {
			this.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * true lets drags in both directions pass to the parent at the scroll edges; false keeps every
	 * drag in the WebView.
	 */
	public final void setTouchPassthrough(boolean enableTouchPassthrough) {
		if (enableTouchPassthrough) {
			this.setTouchMode(KonyWeb.TOUCHMODE_ALL);
		} else {
			this.setTouchMode(KonyWeb.TOUCHMODE_NONE);
		}
	}

	/**
	 * Values other than the four TOUCHMODE constants are ignored and the current mode stays.
	 */
	public final void setTouchMode(int touchMode) {
		if (touchMode == KonyWeb.TOUCHMODE_NONE
				|| touchMode == KonyWeb.TOUCHMODE_ALL
				|| touchMode == KonyWeb.TOUCHMODE_VERTICAL
				|| touchMode == KonyWeb.TOUCHMODE_HORIZONTAL) {
			this.touchMode = touchMode;
		}
	}

	/**
	 * Only GONE clears visibleFlag; INVISIBLE still lets a later load make the view visible.
	 */
	final void setVisible(int visibilityFlag) {
		if (visibilityFlag == View.GONE) {
			visibleFlag = false;
		} else {
			visibleFlag = true;
		}
		this.setVisibility(visibilityFlag);
		wrapperLayout.setVisibility(visibilityFlag);
	}

	/**
	 * Width 0 with a weight lets the parent LinearLayout share its free space among weighted
	 * children.
	 */
	final void setWeight(float weight) {
		wrapperParams.width = 0;
		wrapperParams.weight = weight;
	}

	final void setWideViewport(boolean flag) {
		this.getSettings().setUseWideViewPort(flag);
	}

	/**
	 * Does nothing below API 7.
	 */
	final void setOverviewMode(boolean flag) {
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.ECLAIR_MR1) {
			return;
		}
		this.getSettings().setLoadWithOverviewMode(flag);
	}

	/**
	 * 0 maps to FAR, 1 to MEDIUM and 2 to CLOSE; other values and API levels below 7 leave the
	 * zoom unchanged.
	 */
	final void setDefaultZoom(final int zoom) {
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.ECLAIR_MR1) {
			return;
		}
		WebSettings webSettings = this.getSettings();
		switch (zoom) {
		case 0:
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		case 1:
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		case 2:
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			break;
		}
	}

	/**
	 * Runs once: puts this view into the wrapper with the current params and starts the first
	 * load. Because loadOnce uses a separate flag, a later loadOnce call still loads once more.
	 */
	final void attachToParent() {
		if (this.attachedToParent) {
			return;
		}
		wrapperLayout.setLayoutParams(wrapperParams);
		wrapperLayout.addView(this, webParams);
		loadRequest();
		this.attachedToParent = true;
	}

	/**
	 * Touch modes for setTouchMode: 0 keeps every drag, 1 allows both axes, 2 vertical only, 3
	 * horizontal only.
	 */
	private final static int TOUCHMODE_NONE = 0;
	private final static int TOUCHMODE_ALL = 1;
	private final static int TOUCHMODE_VERTICAL = 2;
	private final static int TOUCHMODE_HORIZONTAL = 3;

	/**
	 * Lets a parent take over a drag when this page cannot scroll further. On a move, the larger
	 * of dx and dy picks the axis; if touchMode allows that axis and the content is at its edge,
	 * the parent may intercept again and the event is not consumed. Example: dy=+12, dx=3,
	 * scrollY=0 gives canScrollVerticallyBy(12) false, so the method returns false without calling
	 * super.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& this.getParent() != null) {
			// Deltas are measured from the previous event, not from ACTION_DOWN, because the last
			// position is updated on every move.
			int dy = (int) (ev.getY() - lastTouchY);
			int dx = (int) (ev.getX() - lastTouchX);
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
			if ((touchMode == TOUCHMODE_ALL || touchMode == TOUCHMODE_VERTICAL)
					&& (Math.abs(dy) > Math.abs(dx))) {
				if (!canScrollVerticallyBy(dy)) {
					this.getParent()
					.requestDisallowInterceptTouchEvent(false);
					return false;
				}
			}

			if ((touchMode == TOUCHMODE_ALL || touchMode == TOUCHMODE_HORIZONTAL)
					&& (Math.abs(dx) > Math.abs(dy))) {
				if (!canScrollHorizontallyBy(dx)) {
					this.getParent()
					.requestDisallowInterceptTouchEvent(false);
					return false;
				}
			}
		}
		// Otherwise the WebView handles the event, and the view asks for focus after each event it
		// handles.
		boolean val = super.onTouchEvent(ev);
		this.requestFocus();
		return val;
	}

	/**
	 * Loads only on the first call; it is not linked to attachToParent's flag.
	 */
	final void loadOnce() {
		if (layoutAdded) {
			return;
		}
		loadRequest();
		layoutAdded = true;
	}

	/**
	 * In POST mode the parameters are joined as key=value pairs with '&' in the Hashtable's
	 * enumeration order, which is unspecified; with no parameters the body is empty. postUrl is
	 * called by reflection when the SDK version is above 4, and any exception there falls back to
	 * loadCurrentUrl as an ordinary GET.
	 */
	final void loadRequest() {
		if (loadMethod == POST_MODE) {
			StringBuilder postParamBuf = new StringBuilder();
			if (postParams != null && postParams.size() > 0) {
				Enumeration<String> keys = postParams.keys();
				while (keys.hasMoreElements()) {
					Object key = keys.nextElement();
					String val = postParams.get(key).toString();
					postParamBuf.append(key.toString() + "=" + val);
					if (keys.hasMoreElements())
						postParamBuf.append("&");
				}
			}
			final byte[] formData = EncodingUtils.getBytes(
					postParamBuf.toString(), "BASE64");
			if (KonyMain.mSDKVersion > 4) {
				try {
					Method postUrl = this.getClass().getMethod("postUrl", String.class, byte[].class);
					postUrl.invoke(this, url, formData);
					return;
				} catch (Exception e) {}
			}
			loadCurrentUrl();
		} else {
			loadCurrentUrl();
		}
	}

	private void loadCurrentUrl() {
		if (clearOnLoad) {
			clearView();
		}
		if (url != null) {
			StringBuffer urlBuf = new StringBuffer();
			URI temp = null;
			boolean isUrlValid = false;
			try {
				temp = new URI(url);
			} catch (URISyntaxException e) {
				KonyApplication.getLogger().log(0,
					KonyWeb.KONYWEB_TAG,
					"URISyntaxException: "+e.getMessage());
				isUrlValid = URL_SCHEME_PATTERN.matcher(url).matches();
			}
			if(((temp != null) &&
				(temp.getScheme() != null) &&
				(temp.getHost() != null)) || (isUrlValid)) {
				urlBuf.append(url);
				if ((postParams != null) && (postParams.size() > 0)) {
					urlBuf.append('?');
					Iterator<String> iter = postParams.keySet().iterator();
					String key;
					while (iter.hasNext()) {
						key = iter.next();
						urlBuf.append(key+"=");
						urlBuf.append(postParams.get(key));
						if (iter.hasNext())
							urlBuf.append('&');
					}
				}
			} else {
				int appType = KonyMain.getAppType();
				if (appType == 3) {
					urlBuf.append("file:///"+AppStorage.getInstance().getRootPath()+"/localfiles/");
				} else {
					if (!url.startsWith("file:///")) {
						urlBuf.append("file:///android_asset/web/localfiles/");
					}
				}
				urlBuf.append(url);
			}
			// Headers are sent only when there are some; the query string from postParams goes
			// with them.
			if (extraHeaders != null && extraHeaders.size() > 0) {
					loadUrl(urlBuf.toString(), extraHeaders);
			} else {
				loadUrl(urlBuf.toString());
			}

			if (visibleFlag) {
				this.setVisibility(View.VISIBLE);
			}
		}
	}
	 
	/**
	 * Parents must add this wrapper, not the WebView, because attachToParent puts the WebView
	 * inside it.
	 */
	final View getWrapper() {
		return wrapperLayout;
	}

	final void setLoadListener(LoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Called with (true, null) when a page finishes without a recorded error, and with (false,
	 * errorTable) for each load, SSL or HTTP failure.
	 */
	interface LoadListener {
		void onLoadResult(boolean success, LuaTable error);
	}

	/**
	 * shouldHandleUrl returning true stops the WebView loading that URL; the other two methods
	 * report page start and finish.
	 */
	interface UrlListener {
		boolean shouldHandleUrl(final String url);
		void onPageStarted(final String url);
		void onPageFinishedUrl(final String url);
	}

	/**
	 * Reads the platform's scaled touch slop, which onInterceptTouchEvent uses as the least
	 * movement that counts as a drag.
	 */
	final void initTouchSlop() {
		touchInterceptEnabled = true;
		touchSlop = ViewConfiguration.get(getContext())
		.getScaledTouchSlop();
	}

	/**
	 * Applies to the WebView's child views, since WebView is a ViewGroup. The custom logic runs
	 * when an explicit height is set or after initTouchSlop; otherwise default handling applies.
	 * On ACTION_DOWN the parent is told not to intercept, and on a move the view intercepts only
	 * past the slop and while it can scroll.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.height >= 0) {
			// an explicit height is set, so scrolls need to be enforced.
			// do nothing
		} else if (!touchInterceptEnabled) {
			// we dont have a height set. use the default behavior
			return super.onInterceptTouchEvent(event);
		}

		float y = event.getY();
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Deltas here are absolute values, so both canScroll checks get a positive number and
			// test only whether the offset is non-zero. Example with slop 8: deltaX=15, deltaY=4,
			// scrollX=40 returns true; deltaY=20 with scrollY=0 lets the parent intercept.
			int deltaY = (int) Math.abs(y - lastTouchY);
			int deltaX = (int) Math.abs(x - lastTouchX);
			lastTouchY = y;
			lastTouchX = x;
			if (deltaX > deltaY && deltaX > touchSlop && canScrollHorizontallyBy(deltaX)) {
				return true;
			} else if (deltaY > touchSlop && canScrollVerticallyBy(deltaY)) {
				return true;
			}
			getParent().requestDisallowInterceptTouchEvent(false);
			return false;
		case MotionEvent.ACTION_DOWN:
			lastTouchY = y;
			lastTouchX = x;
			((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * @param del positive for down movement, negative for up movement
	 * @return whether the content can still scroll in that direction
	 */
	private boolean canScrollVerticallyBy(int del) {
		// Negative means the content would move toward its end, so the check is whether the
		// visible bottom equals the scroll range; positive at scrollY 0 is the top edge. Only
		// exact equality counts as the bottom.
		if (del < 0
				&& getScrollY() + getMeasuredHeight() == computeVerticalScrollRange()) {
			return false;
		} else if (del > 0 && getScrollY() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Horizontal counterpart of canScrollVerticallyBy: a negative delta is blocked at the right
	 * edge and a positive one at scrollX 0.
	 */
	private boolean canScrollHorizontallyBy(int del) {
		if (del < 0
				&& getScrollX() + getMeasuredWidth() == computeHorizontalScrollRange()) {
			return false;
		} else if (del > 0 && getScrollX() == 0) {
			return false;
		} else {
			return true;
		}
	}

	final void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * Receives the WebView's load progress, in the 0 to 100 range, from BrowserChromeClient.
	 */
	interface ProgressListener {
		void onProgress(int progress);
	}

	public final void setHttpAuthListener(HttpAuthListener authListener) {
		this.httpAuthListener = authListener;		
	}

	/**
	 * onReceivedHttpAuthRequest passes the fixed id 1; proceedHttpAuth expects that same value in
	 * arguments[1].
	 */
	interface HttpAuthListener {
		void onAuthRequested(int authRequestId);
	}

	/**
	 * Proceeds only when arguments[1] is the Integer 1, arguments[2] is a LuaTable, and its
	 * username and password are both strings. Example: {x, 1, {username="u", password="p"}} sends
	 * those credentials; {x, 0} or a missing password cancels the pending challenge. arguments[0]
	 * is not read.
	 */
	public final void proceedHttpAuth(Object[] arguments) {
		if (arguments.length > 1 && arguments[1] instanceof Integer) {
			Integer intValue = (Integer)arguments[1];
			if (intValue != null && intValue.intValue() == 1
					&& httpAuthHandler != null) {				
				if (arguments.length > 2 && arguments[2] instanceof LuaTable) {					
					LuaTable credentials = (LuaTable)arguments[2];
					Object userName = credentials.getTable("username");					
					Object password = credentials.getTable("password");		
					if (userName instanceof String && password instanceof String) {
						httpAuthHandler.proceed(userName.toString(), password.toString());
						return;
					}					
				} 
			}
		}
		if (httpAuthHandler != null) {
			httpAuthHandler.cancel();
		}
	}

	/**
	 * Pending Safe Browsing responses and the listener go first, so later hits fall back to the
	 * default behaviour. The destroy step is posted with no delay, so it runs after the current
	 * callback returns; new Handler() needs a Looper on the calling thread. The back-key callback
	 * is removed and any camera capture folder is deleted.
	 */
	final void cleanup() {
		this.safeBrowsingResponses.clear();
		setSafeBrowsingListener(null);
		destroyed = true;
		Handler handler = new Handler();
		handler.postDelayed(new DestroyWebRunnable(this), 0);
		pageReady = false;
		progressListener = null;
		if(KonyMain.getActivityContext() != null)
			KonyMain.getActivityContext().setBackKeyCallback((Function)null);
		if (this.captureDir != null) {
			ValueConverter.deleteDirectory(captureDir);
		}
	}

	final void setUrlListener(UrlListener listener) {
		this.urlListener = listener;
	}

	/**
	 * Bridge object that page JavaScript reaches as window.evalJsInterfaceCallback once
	 * addEvalInterface has run; it hands script results back to the callbacks in map.
	 */
	class EvalJsInterfaceCallback {
	
		private KonyWeb owner;
	
		EvalJsInterfaceCallback() {
			this.owner = KonyWeb.this;
		}
		/**
		 * The text "undefined", in any case, becomes null before the callback sees it. Each key is
		 * answered once and then removed from map.
		 */
		@JavascriptInterface
		public void setReturnValue(String key, String returnValue) {
			
			String resultString = returnValue;
			if(returnValue != null && returnValue.equalsIgnoreCase("undefined"))
				resultString = null;
			NavigationState.JsCallback callback = owner.map.get(key);
			callback.onResult(resultString);
			owner.map.remove(key);
		}
	}
	
	/**
	 * Shares the owner's marker fields and listeners; every callback reads them through owner.
	 */
	final class BrowserWebViewClient extends WebViewClient {
		private KonyWeb owner;

		BrowserWebViewClient() {
			owner = KonyWeb.this;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			KonyApplication.getLogger().log(0, KONYWEB_TAG,
				"onLoadResource " + url);
		}

		/**
		 * Dismisses the loading screen, then reports success only if this URL neither failed nor
		 * was already reported. Trace: onPageStarted(A) clears the markers, onReceivedError sets
		 * errorUrl=A, and onPageFinished(A) then sends no success. The first finish also asks for
		 * a layout pass, and navigation state is pushed on every finish.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			KonyApplication.getLogger().log(0, KONYWEB_TAG,
				"onPageFinished " + url);
			if(KonyMain.getActivityContext() != null)
				KonyMain.getActivityContext().dismissLoadingScreen();
			if (owner.loadListener != null 
					&& !owner.errorUrl.equals(url) 
					&& !owner.finishedUrl.equals(url)) {
				owner.loadListener.onLoadResult(true, null);
				owner.errorUrl = "NO_URL";
				owner.finishedUrl = url;
			}
			super.onPageFinished(view, url);
			if (!owner.pageReady) {
				owner.requestLayout();
				owner.pageReady = true;
			}
			if (owner.stateListener != null) {
				owner.stateListener.updateState(NavigationState.CAN_GO_FORWARD, owner.canGoForward());
				owner.stateListener.updateState(NavigationState.CAN_GO_BACK, owner.canGoBack());
			}
			// The finish is forwarded unless this URL had an SSL failure; sslErrorUrl is cleared
			// only here, so it stays set until a page with a different URL finishes.
			if(owner.urlListener != null 
					&& !owner.sslErrorUrl.equals(url)) {
				owner.urlListener.onPageFinishedUrl(url);
				owner.sslErrorUrl = "NO_URL";
			}
		}

		/**
		 * Clears errorUrl and finishedUrl so that a reload of the same URL can report again; the
		 * loading screen shows only when showProgressOnLoad is set and an activity exists.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			owner.errorUrl = "NO_URL";
			owner.finishedUrl = "NO_URL";
			KonyApplication.getLogger().log(0, KONYWEB_TAG,
				"onPageStarted " + url);
			if(owner.showProgressOnLoad && KonyMain.getActivityContext() != null)
                         	KonyMain.getActivityContext().showLoadingScreen();
			super.onPageStarted(view, url, favicon);
			if(owner.urlListener != null) {
				owner.urlListener.onPageStarted(url);
			}
		}

		/**
		 * Older error callback. Recording failingUrl stops the later onPageFinished for it from
		 * counting as success, and the listener gets an error table built from the WebView error
		 * code.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			owner.errorUrl = failingUrl;
			LuaTable errorObj = buildErrorTable(errorCode);
			KonyApplication.getLogger().log(0, KONYWEB_TAG,
				"Failed to load URL " + failingUrl + 
				"\n\tReason : " + description + 
				"\n\tErrorCode : " + errorCode);
			if(owner.loadListener != null) {
				owner.loadListener.onLoadResult(false, errorObj);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * On API 23 and later the WebView reports failures for any resource here, not only the
		 * main page; each one updates errorUrl and reaches the load listener.
		 */
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			int errorCode = error.getErrorCode();
			String failedUrl = request.getUrl().toString();
			owner.errorUrl = failedUrl;
			LuaTable errorObj = buildErrorTable(errorCode);
			KonyApplication.getLogger().log(0, KONYWEB_TAG,
				"Failed to load URL " + failedUrl  + 
				"\n\tErrorCode : " + errorCode);
			if(owner.loadListener != null) {
				error.getDescription().toString();
				owner.loadListener.onLoadResult(false, errorObj);
			}
			super.onReceivedError(view, request, error);
		}

		/**
		 * The primary SSL error code, 0 to 6, is mapped by buildErrorTable. Both markers are set
		 * so onPageFinished reports neither success nor a finished URL, and cancelling the handler
		 * stops the load.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			LuaTable errorObj = buildErrorTable(error.getPrimaryError());
			String failingUrl = error.getUrl();
			owner.sslErrorUrl = failingUrl;
			owner.errorUrl = failingUrl;
			KonyApplication.getLogger().log(0, KONYWEB_TAG,
				"Failed to load URL " + failingUrl  + 
				"\n\tErrorObject : " + errorObj);
			if(owner.loadListener != null) {
				owner.loadListener.onLoadResult(false, errorObj);
			}
			handler.cancel();
		}
		
		/**
		 * With a listener set, the response is queued under its URL and answered later through
		 * respondSafeBrowsing; without one, the default WebViewClient response applies. Locking
		 * owner matches the synchronized setSafeBrowsingListener, and locking the map matches
		 * respondSafeBrowsing.
		 */
		@Override
		public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
			if (KonyMain.getActivityContext() != null) {
				KonyMain.getActivityContext().dismissLoadingScreen();
			}
			synchronized (owner) {
				if (owner.safeBrowsingListener != null) {
					String url = request.getUrl().toString();
					synchronized (owner.safeBrowsingResponses) {
						ArrayList<SafeBrowsingResponse> safeBrowsingCallbacks = owner.safeBrowsingResponses.get(url);
						if (safeBrowsingCallbacks == null) {
							safeBrowsingCallbacks = new ArrayList<SafeBrowsingResponse>();
							safeBrowsingCallbacks.add(callback);
							owner.safeBrowsingResponses.put(url, safeBrowsingCallbacks);	
						} else {
							safeBrowsingCallbacks.add(callback);
						}
					}	
					owner.safeBrowsingListener.onHit(url, threatType);
					} else {
						super.onSafeBrowsingHit(view, request, threatType, callback);
					}
			}	
		}


		/**
		 * Maps an HTTP status to a category errorCode, an errorMessage and errorDetails, and also
		 * sets httpStatusCode. Example: 404 gives 1016, "Resource related Errors", "Not Found" and
		 * 404; an unlisted status such as 418 gives 1000 with "ERROR_UNKNOWN". super is not
		 * called.
		 */
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)	
		{
			int errorStatusCode = errorResponse.getStatusCode();
			LuaTable errorTable = new LuaTable();
			String errorDetails = null;
			
			switch(errorStatusCode) {
				case 400: // Bad Request 
					errorTable.setTable("errorCode", 1008);
					errorTable.setTable("errorMessage", "Request failed");
					errorDetails = "Bad Request";
					break;
				case 401: // HttpAuth Challange
				case 402:
				case 403: // Forbidden 
				case 407:
					errorTable.setTable("errorCode", 1003);
					errorTable.setTable("errorMessage", "Permission Related");
					if (errorStatusCode == 401) {
						errorDetails = "Unauthorized";
					} else if (errorStatusCode == 402) {
						errorDetails = "Payment Required";
					} else if (errorStatusCode == 403) {
						errorDetails = "Forbidden";
					} else {
						errorDetails = "Proxy Authentication";
					}
					break;
				case 416:
					errorTable.setTable("errorCode", 1016);
					errorTable.setTable("errorMessage", "Resource related Errors");
					errorDetails = "Payment Required";
					break;
				case 404:
				case 406:
				case 410:
				case 411:
				case 415:
				case 423:
					errorTable.setTable("errorCode", 1016);
					errorTable.setTable("errorMessage", "Resource related Errors");
					if (errorStatusCode == 404) {
						errorDetails = "Not Found";
					} else if (errorStatusCode == 406) {
						errorDetails = "Not Acceptable";
					} else if (errorStatusCode == 410) {
						errorDetails = "Gone";
					} else if (errorStatusCode == 411) {
						errorDetails = "Length Required";
					} else if (errorStatusCode == 415) {
						errorDetails = "Unsupported Media Type";
					} else if (errorStatusCode == 423) {
						errorDetails = "Locked";
					} 
					break;
				case 405:
				case 501:
					errorTable.setTable("errorCode", 1005);
					errorTable.setTable("errorMessage", "Invalid method provided");
					if (errorStatusCode == 405) {
						errorDetails = "Method Not Allowed";
					} else {
						errorDetails = "Not Implemented";
					}
					break;
				case 408:
					errorTable.setTable("errorCode", 1010);
					errorTable.setTable("errorMessage", "Request timed out");
					errorDetails = "Request Timed Out";
					break;
				case 409:
				case 412:
				case 417:
				case 424:
					errorTable.setTable("errorCode", 1008);
					errorTable.setTable("errorMessage", "Request failed");
					if (errorStatusCode == 409) {
						errorDetails = "Conflict";
					} else if (errorStatusCode == 412) {
						errorDetails = "Precondition Failed";
					} else if (errorStatusCode == 417) {
						errorDetails = "Expectation Failed";
					} else {
						errorDetails = "Failed Dependency";
					}
					break;
				case 413:
				case 414:
				case 431:
					errorTable.setTable("errorCode", 1004);
					errorTable.setTable("errorMessage", "Invalid input url");
					if (errorStatusCode == 413) {
						errorDetails = "Payload Too Large";
					} else if (errorStatusCode == 414) {
						errorDetails = "Uri Too Long";
					} else {
						errorDetails = "Request Header Fields Too Large";
					}
					break;
				case 422:
					errorTable.setTable("errorCode", 1004);
					errorTable.setTable("errorMessage", "Invlaid input url");
					errorDetails = "Unprocessable Entity";
					break;
				case 428:
					errorTable.setTable("errorCode", 1008);
					errorTable.setTable("errorMessage", "Request failed");
					errorDetails = "Precondition Required";
					break;
				case 429:
					errorTable.setTable("errorCode", 1013);
					errorTable.setTable("errorMessage", "Too many rrequests during this load");
					errorDetails = "Too Many Requests";
					break;
				case 426:
					errorTable.setTable("errorCode", 1018);
					errorTable.setTable("errorMessage", "SSL related error");
					errorDetails = "Upgrade Required";
					break;
				case 500:
				case 502:
				case 504:
				case 505:
				case 507:
				case 510:
					errorTable.setTable("errorCode", 1017);
					errorTable.setTable("errorMessage", "Server Side Errors");
					if (errorStatusCode == 500) {
						errorDetails = "Internal Server Error";
					} else if (errorStatusCode == 502) {
						errorDetails = "Bad Gateway";
					} else if (errorStatusCode == 504) {
						errorDetails = "Gateway Time-out";
					} else if (errorStatusCode == 505) {
						errorDetails = "HTTP Version Not Supported";
					} else if (errorStatusCode == 507) {
						errorDetails = "Insufficient Storage";
					} else {
						errorDetails = "Not Extended";
					}
					break;
				case 503:
					errorTable.setTable("errorCode", 1001);
					errorTable.setTable("errorMessage", "Cannot connect to host");
					errorDetails = "Service Unavailable";
					break;
				case 506:
				case 508:
				case 421:
					errorTable.setTable("errorCode", 1012);
					errorTable.setTable("errorMessage", "Redirection related Errors");
					if (errorStatusCode == 506) {
						errorDetails = "Variant Also Negotiates";
					} else if (errorStatusCode == 421) {
						errorDetails = "Misdirected Request";
					} else {
						errorDetails = "Loop Detected";
					}
					break;
				case 511:
					errorTable.setTable("errorCode", 1003);
					errorTable.setTable("errorMessage", "Permission Related");
					errorDetails = "Network Authentication Required";
					break;
				default:
					errorTable.setTable("errorCode", 1000);
					errorTable.setTable("errorMessage", "Unknown error while connecting");
					errorDetails = "ERROR_UNKNOWN";
					break;
			}
			// Every branch sets errorDetails, so both fields are always present in the table.
			errorTable.setTable("errorDetails", errorDetails);
			errorTable.setTable("httpStatusCode", errorStatusCode);
			// Recording the URL keeps onPageFinished from also reporting this URL as a success.
			owner.errorUrl = request.getUrl().toString();
			KonyApplication.getLogger().log(0, KONYWEB_TAG,
				"XXX Failed to load URL " + owner.errorUrl+
				"\n\tErrorObject : " + errorTable);
			if(owner.loadListener != null) {
				owner.loadListener.onLoadResult(false, errorTable);
			}
		}

		/**
		 * Negative codes follow WebViewClient's ERROR_ constants and 0 to 6 follow SslError's
		 * primary error codes, so both sources share one switch without overlap. httpStatusCode is
		 * always -1 here, meaning no HTTP status. Example: -8 gives 1010, "Request timed out",
		 * "ERROR_TIMEOUT"; an unknown 42 gives "ERROR_UNKNOWN 42".
		 */
		private static LuaTable buildErrorTable(int errorCode) {
			LuaTable errorTable = new LuaTable();
			String errorDetails = null;
			int category = 1000;
			switch(errorCode) {
				case -1:
					category = 1000;
					errorDetails = "ERROR_UNKNOWN";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "Unknown error while connecting");
					break;
				case -2:
					category = 1001;
					errorDetails = "ERROR_HOST_LOOKUP";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "Cannot connect to host");
					break;
				case -3:
					category = 1003;
					errorDetails = "ERROR_UNSUPPORTED_AUTH_SCHEME";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "Permission Related");
					break;
				case -4:
					category = 1003;
					errorDetails = "ERROR_AUTHENTICATION";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "Permission Related");
					break;
				case -5:
					category = 1003;
					errorDetails = "ERROR_PROXY_AUTHENTICATION";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "Permission Related");
					break;
				case -6:
					category = 1001;
					errorDetails = "ERROR_CONNECT";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "Cannot connect to host");
					break;
				case -7:
					category = 1002;
					errorDetails = "ERROR_IO";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "Input Stream Related Errors");
					break;
				case -8:
					category = 1010;
					errorDetails = "ERROR_TIMEOUT";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "Request timed out");
					break;
				case -9:
					category = 1012;
					errorDetails = "ERROR_REDIRECT_LOOP";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "Redirection related Errors");
					break;
				case -10:
					category = 1004;
					errorDetails = "ERROR_UNSUPPORTED_SCHEME";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "Invalid input url");
					break;
				case -11:
					category = 1018;
					errorDetails = "ERROR_FAILED_SSL_HANDSHAKE";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "SSL related error");
					break;
				case -12:
					category = 1004;
					errorDetails = "ERROR_BAD_URL";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "Invalid input url");
					break;
				case -13:
					category = 1006;
					errorDetails = "ERROR_FILE";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "File Errors");
					break;
				case -14:
					category = 1006;
					errorDetails = "ERROR_FILE_NOT_FOUND";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "File Errors");
					break;
				case -15:
					category = 1013;
					errorDetails = "ERROR_TOO_MANY_REQUESTS";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "Too many requests during this load");
					break;
				case 0:
					category = 1018;
					errorDetails = "SSL_NOTYETVALID";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "SSL related error");
					break;
				case 1:
					category = 1018;
					errorDetails = "SSL_EXPIRED";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "SSL related error");
					break;
				case 2:
					category = 1018;
					errorDetails = "SSL_IDMISMATCH";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "SSL related error");
					break;
				case 3:
					category = 1018;
					errorDetails = "SSL_UNTRUSTED";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "SSL related error");
					break;
				case 4:
					category = 1018;
					errorDetails = "SSL_DATE_INVALID";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "SSL related error");
					break;
				case 5:
					category = 1018;
					errorDetails = "SSL_INVALID";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "SSL related error");
					break;
				case 6:
					category = 1018;
					errorDetails = "SSL_MAX_ERROR";
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "SSL related error");
					break;
				default:
					category = 1000;
					errorDetails = "ERROR_UNKNOWN "+errorCode;
					errorTable.setTable("errorCode", category);
					errorTable.setTable("errorMessage", "Unknown error while connecting");
					break;
			}
			errorTable.setTable("errorDetails", errorDetails);
			errorTable.setTable("httpStatusCode", -1);
			return errorTable;
		}

		/**
		 * Returns false only when no activity can handle the VIEW intent. When no activity context
		 * exists nothing starts, but true is still returned, so the WebView does not load the URL
		 * either way.
		 */
		private static boolean openExternalUrl(String url) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				if(KonyMain.getActivityContext() != null){
					KonyMain.getActivityContext().startActivity(intent);
				}
			}
			catch (ActivityNotFoundException ane) {
				KonyApplication.getLogger().log(0, KONYWEB_TAG,
					""+ane.getMessage());
				KonyApplication.getLogger().log(0, KONYWEB_TAG,
					"Activity not found to handle "+url);
				return false;
			}
			return true;
		}

		/**
		 * The checks run in a fixed order and the first match decides. A true result keeps the
		 * WebView from loading the URL. When a URL listener is set it decides for every URL that
		 * gets past the special schemes, before the http, javascript, inline and file check is
		 * reached.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			KonyApplication.getLogger().log(0, KONYWEB_TAG,
				"shouldOverrideUrlLoading " + url);
			// Stays null when the URL does not parse, and then the mp4 and 3gp check is skipped.
			String urlPath = null;
			try {
				URI uri = new URI(url);
				urlPath = uri.getPath();
				KonyApplication.getLogger().log(0, KONYWEB_TAG,
					"URL Path "+ urlPath);
			} catch (URISyntaxException urise) {
				KonyApplication.getLogger().log(0, KONYWEB_TAG, ""+urise);
			}
			// about:blank is swallowed and never loaded.
			if (url.equals("about:blank")) {
				return true;
			} else if (url.startsWith("geo:0,0?q=") || url.startsWith("market")) {
				return openExternalUrl(url);
			} else if (urlPath != null
					&& (urlPath.endsWith("mp4") || urlPath.endsWith("3gp"))) {
				return openExternalUrl(url);
			} else if (url.startsWith("tel:")) {
				if (owner.telLinksEnabled) {
					return openExternalUrl(url);
				} else {
					return false;
				}
			// mailto pattern matching:
			} 
			else if (url.startsWith("mailto:")) {
				//Appending Email content to email intent
				MailTo mailTo = MailTo.parse(url);
				// Each mailto field is added only when present, and cc and bcc each become a
				// one-element array. true is returned even when no activity context exists to
				// start the intent.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				String to = mailTo.getTo();
				if (to != null) {
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
				}
				String subject = mailTo.getSubject();
				if (subject != null) {
					i.putExtra(Intent.EXTRA_SUBJECT, subject);
				}
				String cc = mailTo.getCc();
				if (cc != null) {
					i.putExtra(Intent.EXTRA_CC, new String[] { cc });
				}
				String body = mailTo.getBody();
				if (body != null) {
					i.putExtra(Intent.EXTRA_TEXT, body);
				}
				// bcc is not one of MailTo's named getters, so it is read from the parsed header
				// map.
				String bcc = mailTo.getHeaders().get("bcc");
				if(bcc != null){
					i.putExtra(Intent.EXTRA_BCC, new String[] { bcc });
				}
				if(KonyMain.getActivityContext() != null){
					KonyMain.getActivityContext().startActivity(i);
				}
				return true;
				
			} else if (url.contains("KonyCall") || url.contains("khparams")) {
				if (owner.urlListener != null) {
					return owner.urlListener.shouldHandleUrl(url);
				}else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			} else if (owner.urlListener != null) {
				return owner.urlListener.shouldHandleUrl(url);
			} else if (url.startsWith("http") || url.startsWith("javascript")
					|| url.startsWith("inline")
					|| url.startsWith("file:///")) {
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				return openExternalUrl(url);
			}

		}

		/**
		 * History changes such as back, forward or in-page navigation update the back and forward
		 * state even when no page finish follows.
		 */
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			if (owner.stateListener != null) {
				owner.stateListener.updateState(NavigationState.CAN_GO_FORWARD, owner.canGoForward());
				owner.stateListener.updateState(NavigationState.CAN_GO_BACK, owner.canGoBack());
			}
		}

		/**
		 * Keeps the handler for proceedHttpAuth and notifies the listener with id 1; without a
		 * listener the default WebViewClient behaviour applies to the challenge.
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			owner.httpAuthHandler = handler;		
			if (owner.httpAuthListener != null) {
				owner.httpAuthListener.onAuthRequested(1);
			} else {			
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}
	}

	/**
	 * Reads and writes the outer KonyWeb fields directly: progressListener, fullscreen state,
	 * captureDir, captureUri and filePathCallback.
	 */
	final class BrowserChromeClient extends WebChromeClient {
		private AlertDialog geoPermissionDialog = null;
		/**
		 * Set as the activity's back-key callback while a fullscreen custom view shows;
		 * onHideCustomView and cleanup remove it.
		 */
		private Function activityCloseCallback = new CustomViewHideFunction(this);
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (progressListener != null) {
				progressListener.onProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * Grants the estimated size as the new quota, so the database can grow to that size.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuotaUsed, WebStorage.QuotaUpdater quotaUpdater) {
			super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuotaUsed, quotaUpdater);
			quotaUpdater.updateQuota(estimatedDatabaseSize);
		}

		/**
		 * Built once and reused for every video that needs a loading indicator.
		 */
		@Override
		public View getVideoLoadingProgressView() {
			if (loadingProgressView == null) {
				loadingProgressView = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
				((ProgressBar) loadingProgressView).setIndeterminate(true);
				loadingProgressView.setVisibility(View.VISIBLE);
			}
			return loadingProgressView;
		}

		/**
		 * When fullscreen video is enabled, the video view goes into a black, clickable container
		 * added to the activity's decor view at the display height, so touches do not reach views
		 * below it. Any earlier custom view is told it was hidden first. resizeFullscreen can
		 * later apply the display height again.
		 */
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// without fullscreen video support the default behaviour is used
			if(!fullscreenVideoEnabled) { 
				super.onShowCustomView(view, callback);
				return;
            }
			if(view == null || KonyMain.getActivityContext() == null) return;

			// the previous custom view is released first
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
			}
			KonyMain.getActivityContext().setBackKeyCallback(activityCloseCallback);

			customViewContainer = new FrameLayout(context);
			customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			customViewContainer.setBackgroundColor(Color.BLACK);
			customViewContainer.setClickable(true);
			customViewContainer.addView(view);

			customViewCallback = callback;
			// full screen
			int videoHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels ;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, videoHeight);

			((FrameLayout) KonyMain.getActivityContext().getWindow().getDecorView()).addView(customViewContainer,
					params);
		}

		/**
		 * The container is removed only when a custom view is showing; after that callback and
		 * container are reset to null, so a second hide call skips the removal.
		 */
		@Override
		public void onHideCustomView() {			
			if(KonyMain.getActivityContext() != null){
				KonyMain.getActivityContext().setBackKeyCallback((Function)null);
			}
			if (customViewCallback != null) {			
				((FrameLayout) KonyMain.getActivityContext().getWindow().getDecorView()).removeView(customViewContainer);
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				customViewContainer = null;
			}
			super.onHideCustomView();
		}

		/**
		 * Builds a prompt whose title, description, checkbox and button texts come from app config
		 * keys, with built-in defaults. One GeolocationPermissionHandler serves the buttons, the
		 * checkbox and cancel. Nothing is shown when no activity context exists.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback){
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			if(KonyMain.getActivityContext() == null){
				return;
			}
			GeolocationPermissionHandler geoPermissionHandler = new GeolocationPermissionHandler(origin, callback);
			// The dialog style is looked up by resource name only when both the target and device
			// SDK are 22 or higher; 0 means not found, and the plain builder is used.
			int alertStyle = 0; 
			if(KonyMain.targetSdkVersion >= 22 && Build.VERSION.SDK_INT >= 22){
				alertStyle = context.getResources().getIdentifier("DeviceDefaultDialogAlert","style",context.getPackageName());
			}
			AlertDialog.Builder builder = null;
			if(alertStyle != 0){
				builder = new AlertDialog.Builder(context, alertStyle);
			}else{
				builder = new AlertDialog.Builder(context);
			}
			TextView titleText = new TextView(context);
			int padding = Skin.dpToPx(10);
			titleText.setPadding(padding, padding, padding, padding);
			titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
			titleText.setGravity(Gravity.CENTER);
			// The context-taking setTextAppearance is used below API 23; the newer single-argument
			// form is used from API 23 on.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M){
				titleText.setTextAppearance(context, android.R.style.TextAppearance_Large);
			}else{
				titleText.setTextAppearance(android.R.style.TextAppearance_Large);	
			}
			String title = (String) AppConfig.getInstance(KonyMain.getAppContext()).getValue(new Object[] {"platform.web.geolocation.alert.title"});
			// The null and length checks run before trimming, so a value of only spaces passes and
			// trims to an empty title.
			if(title != null && title.length() > 0){
				title = title.trim();
			}else{
				title = "Location";
			}
			titleText.setText(title);
			builder.setCustomTitle(titleText);

			LinearLayout linearLayout = null;
			if(KonyMain.getActivityContext() != null){
				linearLayout = new LinearLayout(KonyMain.getActivityContext());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setLayoutParams(layoutParams);
				TextView textView = new TextView(context);
				padding = Skin.dpToPx(10);
				textView.setPadding(padding, padding, padding, padding);
				String geoAlertDes = (String)AppConfig.getInstance(KonyMain.getAppContext()).getValue(new Object[] {"platform.web.geolocation.alert.description"});
				if(geoAlertDes != null && geoAlertDes.length() > 0){
					geoAlertDes = origin + " " + geoAlertDes.trim();;
				}else{
					geoAlertDes = origin + " wants to know your location";
				}
				textView.setText(geoAlertDes);
				CheckBox checkbox = new CheckBox(context);
				String geoAlertRememberText = (String)AppConfig.getInstance(KonyMain.getAppContext()).getValue(new Object[] {"platform.web.geolocation.alert.remember"});
				if(geoAlertRememberText != null && geoAlertRememberText.length() > 0){
					geoAlertRememberText = geoAlertRememberText.trim();
				}else{
					geoAlertRememberText = " Remember Preference";
				}
				checkbox.setText(geoAlertRememberText);
				checkbox.setOnCheckedChangeListener(geoPermissionHandler);
				linearLayout.addView(textView);
				linearLayout.addView(checkbox);
			}
			builder.setView(linearLayout);
			String positiveButtonText = (String) AppConfig.getInstance(KonyMain.getAppContext()).getValue(new Object[] {"platform.web.geolocation.alert.accept"});
			if(positiveButtonText != null && positiveButtonText.length() > 0){
				positiveButtonText = positiveButtonText.trim();
				builder.setPositiveButton(positiveButtonText, geoPermissionHandler);
			}else{
				builder.setPositiveButton("Show Location", geoPermissionHandler);
			}

			String negativeButtonText = (String) AppConfig.getInstance(KonyMain.getAppContext()).getValue(new Object[] {"platform.web.geolocation.alert.decline"});
			if(negativeButtonText != null && negativeButtonText.length() > 0){
				negativeButtonText = negativeButtonText.trim();
				builder.setNegativeButton(negativeButtonText, geoPermissionHandler);
			}else{
				builder.setNegativeButton("Decline", geoPermissionHandler);
			}
			
			// Closing the dialog without a button also denies access, through onCancel.
			builder.setOnCancelListener(geoPermissionHandler);
			geoPermissionDialog = builder.create();
			geoPermissionDialog.show();
		}

		/**
		 * Cancelling the dialog calls the handler's onCancel, so a prompt the WebView withdraws
		 * ends as a denial that is not remembered.
		 */
		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
			if(geoPermissionDialog != null){
				geoPermissionDialog.cancel();
				geoPermissionDialog = null;
			}
		}

		/**
		 * rememberChoice follows the checkbox and is passed as the retain flag to the WebView's
		 * permission callback. The positive button allows and any other button denies, and both
		 * use that flag.
		 */
		private final class GeolocationPermissionHandler implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener{

			private String origin;
			private GeolocationPermissions.Callback permissionCallback; 
			private boolean rememberChoice = false;

			public GeolocationPermissionHandler(String origin, GeolocationPermissions.Callback cb) {
				this.origin = origin;
				this.permissionCallback = cb;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					permissionCallback.invoke(origin, true, rememberChoice);
				}else{
					permissionCallback.invoke(origin, false, rememberChoice);
				}
			}

			@Override
			public void onCancel(DialogInterface arg0) {
				permissionCallback.invoke(origin, false, false);
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rememberChoice = isChecked;
			}	
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams){
			KonyWeb.this.filePathCallback = filePathCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			String[] acceptTypes = fileChooserParams.getAcceptTypes();
			String acceptParam= "";

			// NOTE: we should to parse this and extract camera and media type
			for (int i = 0 ; i < acceptTypes.length; i++) {
				if(acceptTypes[i] != null && acceptTypes[i].length() != 0){
					acceptParam += acceptTypes[i] + ";";
				}
			}

			// Wild card by default
			if(acceptParam.length() == 0)
				acceptParam = "*/*";

			intent.setType(acceptParam);
			if(fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			}
			Intent chooserIntent = Intent.createChooser(intent, "Choose File");
			// The result listener is created on first use and then reused for later choosers.
			if(KonyWeb.this.activityResultListener == null)
				initActivityResult();
			
			// A camera option is added when an image type is accepted and capture is requested or
			// the type mentions camera.
			if(acceptParam.contains("image") && 
					(fileChooserParams.isCaptureEnabled() || acceptParam.contains("camera"))) {
				File path = KonyMain.getAppContext().getFilesDir();
				long currentTime = System.currentTimeMillis();
				// The folder is created once per view, as the data subdirectory plus the current
				// time (the time alone when the subdirectory is "/"), and reused. Each capture
				// still gets its own IMG_<millis>.jpg name.
				if(KonyWeb.this.captureDir == null){
					String temp = AppConfig2.getDataSubdirectory();
					if (temp.equals("/")) {
						temp = Long.toString(currentTime);
					} else {
						temp = temp + File.separator +currentTime;
					}
                    KonyWeb.this.captureDir = new File (path + File.separator + temp);
					KonyWeb.this.captureDir.mkdirs();
				}
				File capturePath = new File(KonyWeb.this.captureDir +File.separator + "IMG_" + currentTime +
						".jpg");
				KonyApplication.getLogger().log(0, KONYWEB_TAG, "file path ::  " + capturePath.toString());
				// The FileProvider authority is the package name, so a provider with that
				// authority must be declared for the app.
				KonyWeb.this.captureUri  = FileProvider.getUriForFile(KonyMain.getAppContext(),
						KonyMain.getAppContext().getPackageName(), capturePath);
				Intent cameraCaptureIntent =
						new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, KonyWeb.this.captureUri);
				// When the permission status is not 50002, FileChooserLaunchTask is passed both
				// intents and the permission request for 4 is made instead of launching the
				// chooser directly.
				if(PermissionManager.getPermissionStatus(4) == 50002){
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							new Parcelable [] {cameraCaptureIntent});
					KonyMain.launchForResult(chooserIntent, KonyWeb.this.activityResultListener);
				}else{
					PermissionManager.requestPermission(4, new FileChooserLaunchTask(KonyWeb.this, chooserIntent,
							cameraCaptureIntent));
				}
			}
			else {
				KonyMain.launchForResult(chooserIntent, KonyWeb.this.activityResultListener);
			}
			return true;
		}
	}

	final void setFocusableTouch(final Boolean state) {
		setFocusableInTouchMode(state);
	}

	/**
	 * Needs API 26; on older devices the setting is left unchanged.
	 */
	public final void setSafeBrowsingEnabled(boolean enabled) {
		if(android.os.Build.VERSION.SDK_INT >= 26) {
			getSettings().setSafeBrowsingEnabled(enabled);
		}
	}

	/**
	 * Returns null below API 27 or when the platform gives no URL.
	 */
	public static String getSafeBrowsingPrivacyUrl() {
		if (android.os.Build.VERSION.SDK_INT >= 27) {
			Uri uri = WebView.getSafeBrowsingPrivacyPolicyUrl();
			if (uri != null) {
				return uri.toString();
			}
		}
		return null;
	}

	/**
	 * Answers every queued response for the URL with the same action and reporting flag, then
	 * removes the entry; a URL with no queue is ignored. Below API 27 nothing happens, and the
	 * queued responses stay until cleanup clears them.
	 */
	public final void respondSafeBrowsing(String url, int reponse, boolean reporting) {
		if (android.os.Build.VERSION.SDK_INT >= 27) {
			synchronized (safeBrowsingResponses) { 
				ArrayList<SafeBrowsingResponse> callbacks = safeBrowsingResponses.get(url);
				if (callbacks != null && callbacks.size() > 0) {
					for (SafeBrowsingResponse cb : callbacks) {
						if (reponse == 0) {
							cb.showInterstitial(reporting);
						} else if (reponse == actionProceed) {
							cb.proceed(reporting);
						} else if (reponse == actionBackToSafety) {
							cb.backToSafety(reporting);
						}
					}
					safeBrowsingResponses.remove(url);
				}
			}
		}
	}

	/**
	 * Synchronized on this instance, the same lock onSafeBrowsingHit takes before reading the
	 * listener.
	 */
	public final synchronized void setSafeBrowsingListener(SafeBrowsingHitListener listener) {
		this.safeBrowsingListener = listener;
	}

	/**
	 * The Vector is passed as the host list, and the adapter forwards the platform's result to the
	 * listener; below API 27 the listener is never called.
	 */
	public static void applyWhitelist(Vector whitelistItems, WhitelistListener listener) {
		if (android.os.Build.VERSION.SDK_INT >= 27) {
			WebView.setSafeBrowsingWhitelist(whitelistItems, new WhitelistCallbackAdapter(listener));
		}
	}

	/**
	 * Below API 27 Safe Browsing is not started and the listener is never called.
	 */
	public static void initSafeBrowsing(SafeBrowsingInitListener listener) {
		if (android.os.Build.VERSION.SDK_INT >= 27) {
			WebView.startSafeBrowsing(KonyMain.getAppContext(), new SafeBrowsingInitAdapter(listener));
		}
	}

	interface SafeBrowsingInitListener {
		void onInit(boolean success);
	}

	interface WhitelistListener {
		void onWhitelistSet(Boolean success);
	}

	interface SafeBrowsingHitListener {
		void onHit(String url, int threatType);
	}

	/**
	 * The log tag constant also serves as this widget's type name.
	 */
	@Override
	public final String getWidgetType() {
		return KONYWEB_TAG;
	}

	public interface ActivityResultListener2 
	{
		public void onActivityResult(Intent intent, int resultCode);
	} 
	
	/**
	 * Replaces any existing listener; onShowFileChooser calls this only when none is set yet.
	 */
	public final void initActivityResult() 
	{
		activityResultListener = new ActivityResultHandler(this);
	}

	ActivityResultListener2 activityResultListener;

	/**
	 * Acts only while fullscreen video is enabled and a custom view is showing, and applies the
	 * current display height to its container.
	 */
	public final void resizeFullscreen() {
		if(fullscreenVideoEnabled && customViewContainer != null) {
			ViewGroup.LayoutParams params = customViewContainer.getLayoutParams();
			params.height = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
			customViewContainer.setLayoutParams(params);
		}
	}
	
	/**
	 * This method is used to set height on the webview and the parent 
	 * linear layout.
	 * 
	 * @param h value in pixels.
	 */
	final void setHeight(int h) {
		// A height of 0 or more makes onInterceptTouchEvent use its drag logic even when
		// initTouchSlop was never called. Only the wrapper's params change here; the posted
		// HeightApplyTask runs after the current message.
		height = h;
		wrapperParams.height = h;
		post(new HeightApplyTask(this));
	}

	/**
	 * This method is used to set width on the parent linear layout.
	 * 
	 * @param w value in pixels.
	 */
	final void setWidth(int w) {
		// Only the wrapper's width changes; the WebView keeps its fill-width params inside it.
		wrapperParams.width = w;
	}

	/**
	 * Switches the cache mode from no-cache to default whenever an activity exists, even when
	 * useAppCache is false, and points the app cache at the activity's cache folder. Without an
	 * activity context nothing changes.
	 */
	final void setAppCache(boolean useAppCache) 
	{
		if (KonyMain.getActivityContext() != null) {
			getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			getSettings().setAppCacheEnabled(useAppCache);
			getSettings().setAppCachePath(KonyMain.getActivityContext().getCacheDir().getAbsolutePath());
		}
	}
	
	/**
	 * The new listener gets the current forward and back state at once, so it does not wait for
	 * the next navigation.
	 */
	@Override
	public final void setStateListener(StateListener sl) {
		stateListener = sl;
		if(sl != null) {
            sl.updateState(NavigationState.CAN_GO_FORWARD, this.canGoForward());
            stateListener.updateState(NavigationState.CAN_GO_BACK, this.canGoBack());
        }
	}

	/**
	 * The intrinsic width and height come from the BrowserWidth and BrowserHeight config values,
	 * not from the page content.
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
	 * Registers the callback under a new key, then runs the escaped script through eval inside a
	 * javascript: URL whose result goes to setReturnValue. Example: key 3 and "document.title"
	 * load javascript:window.evalJsInterfaceCallback.setReturnValue(3, eval("document.title")).
	 * addEvalInterface must have been called first.
	 */
	final void evaluateScript(String jsString, NavigationState.JsCallback callback) {
		callbackCounter++;
		map.put(String.valueOf(callbackCounter), callback);
		loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue("+ String.valueOf(callbackCounter) +", eval(\"" + escapeForJsString(jsString) + "\"))");
	}

	/**
	 * Makes text safe to place between double quotes in JavaScript: a"b plus newline becomes
	 * a\"b\n. '%' becomes \x25 so the URL decoding applied to javascript: URLs cannot turn %xx
	 * sequences into other characters. U+2028 and U+2029 are escaped because older JavaScript
	 * treats them as line breaks inside string literals. A null input becomes the bare text null.
	 */
	static String escapeForJsString(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			case '%': sb.append("\\x25"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
