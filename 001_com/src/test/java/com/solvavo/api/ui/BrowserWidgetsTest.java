/*
 * Drives the app's browser widgets under Robolectric against a local BackendServer that holds two
 * stored HTML pages. Each test starts the main activity, builds a widget and then works through
 * the WebView's callbacks by hand. Page loads go through loadLastUrl, so each one must follow the
 * widget's own load of a URL. JS-side callbacks are JsCallback objects whose queued arguments the
 * tests read in call order. fromJs runs a widget call on a separate executor while the UI looper
 * is drained, until the widget has handed its script to the view.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.stubs.BackendServer;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** The browser widgets (Cordova WebWidget, plain KonyWeb) and the React Native container, from KonyMain's start. */
@RunWith(RobolectricTestRunner.class)
public class BrowserWidgetsTest {

	/**
	 * A fresh activity for each test, since JUnit builds a new test object per test; each widget's
	 * view is made its content.
	 */
	private KonyMain main;
	/**
	 * Holds the pages the widgets load and is stopped after each test, so no test sees another's
	 * pages.
	 */
	private BackendServer backend;

	@Before
	public void launch() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		// The package's launcher intent starts the activity as a normal launch would, and setup()
		// takes it through create, start and resume before any widget is built.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		main = Robolectric.buildActivity(KonyMain.class, intent).setup().get();
		// The server must be running before the puts below, which write to it over HTTP.
		backend = new BackendServer(0).start();
		// Only these two pages are stored, so any other path, such as missing.html, is absent from
		// the backend; the 404 checks below rest on that.
		put("/binary/one.html", "<html><title>One</title></html>");
		put("/binary/two.html", "<html><title>Two</title></html>");
	}

	@After
	public void stop() {
		backend.stop();
	}

	/**
	 * Writes page as UTF-8 bytes to path with an HTTP PUT and fails the test unless the backend
	 * answers 200.
	 */
	private void put(String path, String page) throws IOException {
		HttpURLConnection put = (HttpURLConnection) new URL(backend.url(path)).openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		// The body is written and the stream closed before the response code is read.
		try (OutputStream out = put.getOutputStream()) {
			out.write(page.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, put.getResponseCode());
	}

	/** A JS callback: its arguments, in the order of its calls on the JS thread. */
	private static final class JsCallback extends Function {
		/**
		 * Capacity ten: add throws IllegalStateException once the queue is full, so more than ten
		 * unread calls stop the run.
		 */
		final BlockingQueue<Object[]> calls = new ArrayBlockingQueue<>(10);

		@Override
		public Object[] execute(Object[] args) {
			calls.add(args);
			return null;
		}

		/**
		 * Waits up to five seconds for the oldest unread call and fails if none came; each call is
		 * returned once, in the order it was made.
		 */
		Object[] next() throws InterruptedException {
			Object[] args = calls.poll(5, TimeUnit.SECONDS);
			assertTrue("JS callback not called", args != null);
			return args;
		}
	}

	/**
	 * A main-frame GET with no headers, no redirect and no gesture, which is all the client
	 * callbacks below read.
	 */
	private static WebResourceRequest request(final String url) {
		return new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return true;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return false;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return Collections.emptyMap();
			}
		};
	}

	/**
	 * Plays the WebView's engine, which Robolectric doesn't have: fetches the URL that the view was last asked to
	 * load, with its extra headers, and calls the view's client back as the WebView does for that answer.
	 */
	private static void loadLastUrl(WebView view) {
		ShadowWebView shadow = shadowOf(view);
		String url = shadow.getLastLoadedUrl();
		WebViewClient client = shadow.getWebViewClient();
		// The client gets the start before the fetch and the finish after any outcome, success,
		// HTTP error or connection error alike.
		client.onPageStarted(view, url, null);
		try {
			HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
			// Headers passed along with the URL go out on the request, so the backend sees them;
			// when there were none the shadow returns null and nothing is added.
			if (shadow.getLastAdditionalHttpHeaders() != null) {
				for (Map.Entry<String, String> header : shadow.getLastAdditionalHttpHeaders().entrySet()) {
					get.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			int status = get.getResponseCode();
			// Status 400 or higher goes to onReceivedHttpError with an empty body and the server's
			// reason phrase, e.g. 404 with Not Found; a lower status reads the body in full and
			// records the URL in history.
			if (status >= 400) {
				client.onReceivedHttpError(view, request(url), new WebResourceResponse("text/html", "UTF-8", status,
						get.getResponseMessage(), null, new ByteArrayInputStream(new byte[0])));
			} else {
				get.getInputStream().readAllBytes();
				// Each page that loads adds a history entry, so canGoBack turns true only after a
				// second page has loaded.
				shadow.pushEntryToHistory(url);
				client.doUpdateVisitedHistory(view, url, false);
			}
		} catch (IOException e) {
			// A refused connection, as on port 1, reaches the client as ERROR_CONNECT with the
			// exception's text.
			client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
		}
		client.onPageFinished(view, url);
	}

	/**
	 * Read by the progress check in the first test; each test gets a new instance with an empty
	 * queue.
	 */
	private final JsCallback onProgress = new JsCallback();

	/**
	 * Builds a widget with id browser, one.html as its request URL and the three callbacks, then
	 * makes its view the activity's content; psp may be null. Building it leaves one.html as the
	 * view's last loaded URL, which loadLastUrl then fetches.
	 */
	private WebWidget webWidget(LuaTable psp, JsCallback onSuccess, JsCallback onFailure) {
		LuaTable props = new LuaTable();
		props.setTable(LuaWidget.ATTR_WIDGET_ID, "browser");
		LuaTable request = new LuaTable();
		request.setTable("URL", backend.url("/binary/one.html"));
		props.setTable("requestURLConfig", request);
		props.setTable("onSuccess", onSuccess);
		props.setTable("onFailure", onFailure);
		props.setTable("onProgressChanged", onProgress);
		WebWidget widget = new WebWidget(props, new LuaTable(), psp);
		main.setContentView(widget.getWidget());
		return widget;
	}

	@Test
	public void webWidgetLoadsPagesFromTheBackEndAndFollowsItsHistory() throws Exception {
		JsCallback onSuccess = new JsCallback();
		JsCallback onFailure = new JsCallback();
		WebWidget widget = webWidget(null, onSuccess, onFailure);
		WebView view = widget.webView;
		assertEquals(backend.url("/binary/one.html"), shadowOf(view).getLastLoadedUrl());

		// Progress goes to JS as the bare number: 60 in gives 60 as the first argument.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 60);
		assertEquals(60, onProgress.next()[0]);
		loadLastUrl(view);
		assertSame(widget, onSuccess.next()[0]);
		// The latest dialog is the loading screen, which must be hidden once onPageFinished has
		// run.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertFalse("the loading screen goes once the page is loaded", loading.isShowing());
		assertEquals(false, widget.getCanGoBackward());

		// Setting url loads the second page, which gives the history two entries and makes going
		// back possible.
		widget.setTable("url", backend.url("/binary/two.html"));
		loadLastUrl(view);
		onSuccess.next();
		assertEquals(true, widget.getCanGoBackward());
		assertTrue(widget.goBackIfPossible());
		// After goBack the test reports the visit itself, since no engine runs the back
		// navigation; after that only forward is possible.
		shadowOf(view).getWebViewClient().doUpdateVisitedHistory(view, backend.url("/binary/one.html"), false);
		assertEquals(true, widget.getCanGoForward());
		assertEquals(false, widget.getCanGoBackward());

		// Port 1 on the loopback address refuses the connection, so the load ends in
		// onReceivedError and onFailure gets the widget.
		widget.setTable("url", "http://127.0.0.1:1/nothing.html");
		loadLastUrl(view);
		assertSame(widget, onFailure.next()[0]);

		widget.clearHistory();
		// The cleared history is checked only after the main looper has run its queued tasks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(view).wasClearHistoryCalled());
		assertEquals(false, widget.getCanGoBackward());
	}

	/** Runs call on a thread of its own, as the JS thread calls the widget, while the UI thread runs its tasks. */
	private static <T> Future<T> fromJs(ExecutorService js, Callable<T> call, final WebView view) {
		Future<T> result = js.submit(call);
		long end = System.currentTimeMillis() + 5000;
		// Draining the looper on each pass lets UI tasks posted from the executor thread reach the
		// view; without it the loop would only time out.
		while (shadowOf(view).getLastEvaluatedJavascript() == null && !shadowOf(view).getLastLoadedUrl().startsWith("javascript:")
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result;
	}

	@Test
	public void scriptsRunInThePageAndTheirResultsComeBackToJs() throws Exception {
		WebWidget widget = webWidget(null, new JsCallback(), new JsCallback());
		WebView view = widget.webView;
		ExecutorService js = Executors.newSingleThreadExecutor();

		// callJavaScript runs through fromJs, so the test can answer the evaluation callback while
		// the call waits for its result.
		Future<Object> title = fromJs(js, () -> widget.callJavaScript("document.title"), view);
		assertEquals("document.title", shadowOf(view).getLastEvaluatedJavascript());
		// The raw JSON value is passed back as it is, quotes included: "One" in its quotes comes
		// back in its quotes.
		shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"One\"");
		assertEquals("\"One\"", title.get(5, TimeUnit.SECONDS));

		JsCallback callback = new JsCallback();
		// sendJavaScriptMessage is called from the test's own thread; its callback gets the result
		// first and null as the second argument.
		widget.sendJavaScriptMessage("1 + 1", callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 + 1", shadowOf(view).getLastEvaluatedJavascript());
		shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
		Object[] args = callback.next();
		assertEquals("2", args[0]);
		assertNull(args[1]);
		js.shutdown();
	}

	@Test
	public void onOldWebViewsTheScriptResultComesThroughTheJsBridge() throws Exception {
		int sdk = KonyMain.mSDKVersion;
		// The SDK level is static state shared across tests; 18 sends scripts through a
		// javascript: URL and the evalJsInterfaceCallback bridge, and finally restores the real
		// level.
		KonyMain.mSDKVersion = 18;
		try {
			WebWidget widget = webWidget(null, new JsCallback(), new JsCallback());
			WebView view = widget.webView;
			ExecutorService js = Executors.newSingleThreadExecutor();
			Object bridge = shadowOf(view).getJavascriptInterface("evalJsInterfaceCallback");

			Future<Object> title = fromJs(js, () -> widget.callJavaScript("document.title"), view);
			// The script is wrapped in eval with a call number, 1 for this first call, which
			// setReturnValue uses to match the answer to the waiting call.
			assertEquals("javascript:window.evalJsInterfaceCallback.setReturnValue(1, eval(\"document.title\"))",
					shadowOf(view).getLastLoadedUrl());
			((KonyCordovaWeb.EvalJsCallback) bridge).setReturnValue("1", "One");
			assertEquals("One", title.get(5, TimeUnit.SECONDS));

			// The second call takes number 2, and the page's string undefined reaches JS as null.
			Future<Object> nothing = fromJs(js, () -> widget.callJavaScript("void 0"), view);
			((KonyCordovaWeb.EvalJsCallback) bridge).setReturnValue("2", "undefined");
			assertNull(nothing.get(5, TimeUnit.SECONDS));
			js.shutdown();
		} finally {
			KonyMain.mSDKVersion = sdk;
		}
	}

	@Test
	public void pageRequestsAndSafeBrowsingHitsGoToJs() throws Exception {
		JsCallback onHit = new JsCallback();
		LuaTable psp = new LuaTable();
		psp.setTable("enableSafeBrowsing", true);
		psp.setTable("onSafeBrowsingHit", onHit);
		WebWidget widget = webWidget(psp, new JsCallback(), new JsCallback());
		WebView view = widget.webView;
		// A one-slot holder so the anonymous Function can pass its arguments back out.
		final Object[][] request = new Object[1][];
		widget.setTable("handleRequest", new Function() {
			@Override
			public Object[] execute(Object[] args) {
				request[0] = args;
				return new Object[] {true};
			}
		});
		// A URL containing KonyCall goes to handleRequest, whose true answer makes
		// shouldOverrideUrlLoading return true; the query arrives decoded, so b=x%20y reads x y.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/KonyCall?a=1&b=x%20y"));
		assertSame(widget, request[0][0]);
		LuaTable query = (LuaTable) ((LuaTable) request[0][1]).getTable("queryParams");
		assertEquals("x y", query.getTable("b"));

		final String[] answer = new String[1];
		String url = backend.url("/binary/one.html");
		// The hit reaches onSafeBrowsingHit with the widget, the URL and the threat type; the
		// response records which of its three methods the widget calls.
		shadowOf(view).getWebViewClient().onSafeBrowsingHit(view, request(url), WebViewClient.SAFE_BROWSING_THREAT_PHISHING,
				new SafeBrowsingResponse() {
					public void showInterstitial(boolean allowReporting) {
						answer[0] = "interstitial";
					}

					public void proceed(boolean report) {
						answer[0] = "proceed";
					}

					public void backToSafety(boolean report) {
						answer[0] = "back";
					}
				});
		Object[] args = onHit.next();
		assertSame(widget, args[0]);
		assertEquals(url, args[1]);
		assertEquals(WebViewClient.SAFE_BROWSING_THREAT_PHISHING, args[2]);
		// Answering that URL with 2 makes the widget call backToSafety on the held response.
		widget.dispatchEvent(url, 2, true);
		assertEquals("back", answer[0]);
	}

	/** KonyWeb's load listener, as its model sets it. */
	private static final class LoadResults implements KonyWeb.LoadListener {
		/**
		 * Null until the first result, so the checks can tell a missing call from a failed load.
		 */
		Boolean success;
		LuaTable error;

		@Override
		public void onLoadResult(boolean success, LuaTable error) {
			this.success = success;
			this.error = error;
		}
	}

	@Test
	public void konyWebLoadsWithHeadersAndAuthAndMapsErrorsToItsErrorTable() throws Exception {
		KonyWeb web = new KonyWeb(main, 0);
		LoadResults results = new LoadResults();
		web.setLoadListener(results);
		web.setURL(backend.url("/binary/one.html"));
		java.util.Hashtable<String, String> headers = new java.util.Hashtable<>();
		headers.put("X-Kony-Test", "1");
		web.setExtraHeaders(headers);
		// Headers are set before attaching, and the check below shows they went out with the load
		// that followed.
		web.attachToParent();
		main.setContentView(web.getWrapper());
		assertEquals("1", shadowOf(web).getLastAdditionalHttpHeaders().get("X-Kony-Test"));
		loadLastUrl(web);
		assertEquals(Boolean.TRUE, results.success);

		web.setURL(backend.url("/binary/missing.html"));
		// loadRequest loads the URL just set.
		web.loadRequest();
		loadLastUrl(web);
		assertEquals(Boolean.FALSE, results.success);
		// A 404 maps to errorCode 1016 with the reason phrase and the HTTP status; the refused
		// connection below maps to 1001, the name ERROR_CONNECT and status -1.
		assertEquals(1016, results.error.getTable("errorCode"));
		assertEquals("Not Found", results.error.getTable("errorDetails"));
		assertEquals(404, results.error.getTable("httpStatusCode"));

		web.setURL("http://127.0.0.1:1/");
		web.loadRequest();
		loadLastUrl(web);
		assertEquals(1001, results.error.getTable("errorCode"));
		assertEquals("ERROR_CONNECT", results.error.getTable("errorDetails"));
		assertEquals(-1, results.error.getTable("httpStatusCode"));

		String[] login = new String[2];
		LuaTable credentials = new LuaTable();
		credentials.setTable("username", "user");
		credentials.setTable("password", "secret");
		// The listener answers at once with the request id and a credentials table, and the widget
		// hands the username and password to the handler's proceed.
		web.setHttpAuthListener(id -> web.proceedHttpAuth(new Object[] {web, id, credentials}));
		shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
			@Override
			public void proceed(String username, String password) {
				login[0] = username;
				login[1] = password;
			}
		}, "127.0.0.1", "realm");
		assertEquals("user", login[0]);
		assertEquals("secret", login[1]);

		String[] result = new String[1];
		// The bridge is added before evaluating, and its answer with number 1 completes the first
		// evaluation through the given callback.
		web.addEvalInterface();
		web.evaluateScript("document.title", value -> result[0] = value);
		Object bridge = shadowOf(web).getJavascriptInterface("evalJsInterfaceCallback");
		((KonyWeb.EvalJsInterfaceCallback) bridge).setReturnValue("1", "One");
		assertEquals("One", result[0]);
	}

	@Test
	public void reactNativeContainerShowsItsLoadingDialogUntilTheInstanceAttaches() {
		main.setContentView(new FrameLayout(main));
		LuaTable basic = new LuaTable();
		basic.setTable(LuaWidget.ATTR_WIDGET_ID, "react");
		basic.setTable("reactNativeAppID", "demo");
		// Building the container shows the loading dialog and creates the React context before its
		// view is attached anywhere.
		ReactNativeContainer container = new ReactNativeContainer(basic, new LuaTable(), new LuaTable());
		KonyReactContainer view = (KonyReactContainer) container.getWidget();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertTrue(view.reactManager.getCurrentReactContext() != null);

		((FrameLayout) main.getCurrentView()).addView(view);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
		assertNull(view.loadingDialog);
	}
}
