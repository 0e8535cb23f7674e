/*
 * Checks the SDK client end to end under Robolectric against a local BackendServer: reporting and
 * metrics events, client certificates, messaging subscriptions, basic and web sign-in, integration
 * calls, factory checks, the sync call, TLS trust of a self-signed server and log levels. Before
 * each test the static metrics state is reset and the shared KonyClient instance is initialised
 * with a service document fetched from the server, returning once the session post has arrived.
 * Results arrive asynchronously and are waited for in two ways: await polls a condition on what
 * the server received, and Answers queues each callback result for next() to read with a timeout.
 */
package com.wellato.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.solvavo.android.KonyMain;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.solvavo.stubs.BackendServer;
import com.wellato.sdk.callback.AttributesCallback;
import com.wellato.sdk.callback.IntegrationServiceCallback;
import com.wellato.sdk.callback.LoginCallback;
import com.wellato.sdk.callback.LogoutCallback;
import com.wellato.sdk.callback.MessageContentCallback;
import com.wellato.sdk.callback.MessagingCallback;
import com.wellato.sdk.callback.WebViewCallback;
import com.wellato.sdk.common.IdentityServiceException;
import com.wellato.sdk.common.IntegrationServiceException;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.identity.IdentityService;
import com.wellato.sdk.services.integration.IntegrationService;
import com.wellato.sdk.services.messaging.MessagingService;
import com.wellato.sdk.services.metrics.MetricsService;
import com.wellato.sdk.services.reporting.ReportingService;
import com.wellato.sdkcommons.Network.Utils.KNYNetworkTrustConfigEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KonyClientTest {

	private BackendServer backend;

	@Before
	public void start() throws Exception {
		// await only sleeps and checks again and runs no started services by hand, so the requests
		// here reach the server without that help.
		backend = new BackendServer(0).start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(KonyMain.class, intent).setup();
		// Static metrics state carries over between tests in the JVM, so the buffer is cleared,
		// the batch size is set to 1 and any stored request id is dropped.
		MetricsUtility.eventBuffer.clear();
		BatchEventManager.batchSize = 1;
		BatchEventManager.requestID = null;
		JSONObject serviceDoc;
		try (InputStream in = new URL(backend.url("/servicedoc")).openStream()) {
			serviceDoc = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// The client is one shared instance, so each test's setup initialises it again with the
		// document from that test's server.
		KonyClient.getKonyClientInstance().initWithServiceDoc(app, "key2", "secret2", serviceDoc);
		await(() -> backend.metrics.getPosted("/metrics/session").size() == 1);
	}

	@After
	public void stop() {
		backend.stop();
	}

	/**
	 * Polls every 20 ms for up to ten seconds and fails with timed out if the deadline passes
	 * first.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Custom metrics and event batches share one path; the quoted svcid, such as
	 * CaptureKonyCustomMetrics or SendEvents, tells them apart.
	 */
	private List<BackendServer.Posted> posted(String svcid) {
		return backend.metrics.getPosted("/metrics/custom").stream()
				.filter(p -> p.body.contains("\"" + svcid + "\"")).collect(Collectors.toList());
	}

	@Test
	public void reportingServiceSendsSessionCustomMetricsAndEvents() throws Exception {
		BackendServer.Posted session = backend.metrics.getPosted("/metrics/session").get(0);
		assertEquals("key2", session.header("X-Kony-App-Key"));
		assertEquals("android", session.header("X-Kony-Platform-Type"));
		assertTrue(session.header("Content-Type").startsWith("application/x-www-form-urlencoded"));
		JSONObject sessionParams = new JSONObject(session.body);
		assertEquals("app", sessionParams.getString("mfaid"));
		assertEquals("base", sessionParams.getString("mfbaseid"));
		assertEquals("demo", sessionParams.getString("mfaname"));

		// The reporting service from the factory is also a MetricsService, which the casts below
		// rely on.
		ReportingService reporting = new KonyFactory().getReportingService();
		Hashtable<String, Object> data = new Hashtable<>();
		data.put("items", 2);
		reporting.report("cart", data);
		await(() -> posted("CaptureKonyCustomMetrics").size() == 1);
		assertEquals("cart", new JSONObject(posted("CaptureKonyCustomMetrics").get(0).body).getString("groupId"));

		reporting.reportEvents(ReportingService.EventType.EVENT_TYPE_TOUCH, "tap", "frmHome", "btnGo", "flow1");
		((MetricsService) reporting).sendEvent(MetricsService.EventType.EVENT_TYPE_FORM_EXIT, "back", "frmHome", null, null, "{}");
		// The reported touch event and the form-exit event both stay in the buffer until flushed.
		assertEquals(2, reporting.getEventsInBuffer().size());
		((MetricsService) reporting).setBatchSize(2);
		reporting.flushEvents();
		await(() -> posted("SendEvents").size() == 1 && reporting.getEventsInBuffer().isEmpty());
		BackendServer.Posted batch = posted("SendEvents").get(0);
		JSONObject touch = new JSONObject(batch.body).getJSONArray("events").getJSONObject(0);
		assertEquals("Touch", touch.getString("evttype"));
		assertEquals("frmHome", touch.getString("formID"));
		assertEquals("btnGo", touch.getString("widgetID"));
		assertEquals("flow1", touch.getString("flowTag"));
		assertNotNull(batch.header("X-Kony-RequestId"));

		try {
			// An auto-flush count of 0 is refused with its own message constant.
			reporting.setEventConfig(ReportingService.EventConfigType.CONF_TYPE_BUFFER, 0, 10);
			fail();
		} catch (KonyException e) {
			assertEquals(KonyException.ERROR_MESSAGE_INVALID_AUTOFLUSHCOUNT_ZERO, e.getMessage());
		}
	}

	@Test
	public void instantModeSendsEachEventAsItComes() throws Exception {
		MetricsService metrics = KonyClient.getKonyClientInstance().getMetricsService();
		// Instant mode sends the event without any flush call; the test passes once one batch has
		// arrived and the buffer is empty.
		metrics.setEventConfig(MetricsService.EventConfigType.CONF_TYPE_INSTANT, 3, 100);
		metrics.sendEvent(MetricsService.EventType.EVENT_TYPE_FORM_ENTRY, "a", null, null, null, null);
		await(() -> posted("SendEvents").size() == 1 && metrics.getEventsInBuffer().isEmpty());
	}

	@Test
	public void clientCertificateLoadsFromAPkcs12WithItsPassword() throws Exception {
		// load(null, null) makes an empty PKCS12 store, which is written under the password pw and
		// Base64-encoded as the cert entry.
		KeyStore store = KeyStore.getInstance("pkcs12");
		store.load(null, null);
		ByteArrayOutputStream p12 = new ByteArrayOutputStream();
		store.store(p12, "pw".toCharArray());
		Hashtable<String, Object> cert = new Hashtable<>();
		cert.put("cert", Base64.encodeToString(p12.toByteArray(), Base64.DEFAULT));
		cert.put("pass", "wrong");
		MetricsService metrics = KonyClient.getKonyClientInstance().getMetricsService();
		// A wrong password makes loading return false rather than throw; the right one returns
		// true.
		assertFalse(metrics.loadClientCertificate(cert));
		cert.put("pass", "pw");
		assertTrue(metrics.loadClientCertificate(cert));
		// Removed again because the client instance is shared with later tests.
		metrics.removeClientCertificate();
	}

	/** Records what a messaging, identity or integration call answers. */
	private static final class Answers implements MessagingCallback, MessageContentCallback, LoginCallback, LogoutCallback,
			AttributesCallback, WebViewCallback, IntegrationServiceCallback {
		/**
		 * Holds at most five answers and add throws when full; tests read each answer with next()
		 * soon after the call that produces it.
		 */
		final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(5);

		/**
		 * These two methods satisfy every callback interface listed, and tests cast what next()
		 * returns to a JSONObject or an exception type.
		 */
		@Override
		public void onSuccess(JSONObject response) {
			answers.add(response);
		}

		@Override
		public void onFailure(KonyException exception) {
			answers.add(exception);
		}

		Object next() throws InterruptedException {
			// Waits up to ten seconds; a null poll means no callback came, and the assertion
			// fails.
			Object answer = answers.poll(10, TimeUnit.SECONDS);
			assertNotNull("answered", answer);
			return answer;
		}
	}

	@Test
	public void deviceRegistersFetchesAndOpensMessagesThenUnregisters() throws Exception {
		MessagingService messaging = new KonyFactory().getMessagingService();
		Answers answers = new Answers();
		// addMessage returns the new message's id, which is kept so the first message can be
		// marked and opened later.
		String first = backend.kms.addMessage("Hello", "Welcome aboard");
		backend.kms.addMessage("Sale", "Half price");

		messaging.registerInBackground("token-1", "user@x", "device-9", answers);
		// The id in the registration answer becomes the stored KSID and names the subscriber on
		// the server.
		String ksid = ((JSONObject) answers.next()).getString("id");
		assertEquals(ksid, KonyUtil.getKSID());
		assertEquals("token-1", backend.kms.getSubscriber(ksid).deviceToken);

		messaging.updateGeoLocationInBackground(17.5, 78.25, "Office", answers);
		answers.next();
		// The location is recorded as latitude,longitude followed by the name.
		assertEquals("17.5,78.25 Office", backend.kms.getSubscriber(ksid).location);

		// Arguments 0 and 1 give a page with one message, while total still counts both.
		messaging.fetchAllMessagesInBackground(0, 1, answers);
		JSONObject page = (JSONObject) answers.next();
		assertEquals(2, page.getInt("total"));
		assertEquals(1, page.getJSONArray("messages").length());
		assertEquals("unread", page.getJSONArray("messages").getJSONObject(0).getString("status"));

		messaging.markMessageReadInBackground(first, answers);
		assertEquals("read", ((JSONObject) answers.next()).getString("status"));
		messaging.fetchMessageContentInBackground(first, answers);
		assertEquals("Welcome aboard", ((JSONObject) answers.next()).getString("content"));
		// An id the server has no message for comes back as a failure carrying the server's text.
		messaging.fetchMessageContentInBackground("99", answers);
		assertEquals("Message 99 not found", ((KonyException) answers.next()).getMessage());

		// Unregistering clears the KSID locally and removes the subscriber on the server, after
		// which fetching fails.
		messaging.unregisterInBackground(answers);
		answers.next();
		assertNull(KonyUtil.getKSID());
		assertNull(backend.kms.getSubscriber(ksid));
		messaging.fetchAllMessagesInBackground(0, 10, answers);
		assertEquals("Please subscribe to fetch messages", ((KonyException) answers.next()).getMessage());
	}

	@Test
	public void unregisteringWithoutASubscriptionOrACallbackDoesNothing() throws Exception {
		MessagingService messaging = new KonyFactory().getMessagingService();
		assertNull(KonyUtil.getKSID());
		// Both calls must return without throwing even though there is no KSID and no callback to
		// answer.
		messaging.unregisterInBackground(null);
		messaging.unregisterInBackgroundwithAuthToken("token-1", null);
	}

	@Test
	public void userSignsInWithTheRightPasswordOnlyAndReadsTheirDataUntilSignOut() throws Exception {
		backend.identity.addUser("userstore", "ann", "pw", Map.of("firstname", "Ann"), Map.of("dept", "sales"));
		IdentityService identity = new KonyFactory().getIdentityService("userstore");
		Answers answers = new Answers();
		// Before sign-in, both the attributes call and a wrong password fail with HTTP status 401.
		identity.getUserAttributes(answers);
		assertEquals("401", ((IdentityServiceException) answers.next()).getHttpStatus());
		identity.loginInBackground("ann", "wrong", answers);
		assertEquals("401", ((IdentityServiceException) answers.next()).getHttpStatus());
		assertFalse(identity.isLoggedIn());

		Hashtable<String, String> fields = new Hashtable<>();
		fields.put("userid", "ann");
		fields.put("password", "pw");
		// The field-map form of sign-in takes userid and password keys.
		identity.loginInBackground(fields, answers);
		answers.next();
		assertTrue(identity.isLoggedIn());
		assertEquals("basic", identity.getIdentityType());
		assertEquals("Ann", identity.getUserProfile().getString("firstname"));
		// The backend token for this user is the provider and the user id joined by a colon.
		assertEquals("userstore:ann", identity.getBackendToken().getString("value"));
		identity.getUserProfile(true, answers);
		assertEquals("Ann", ((JSONObject) answers.next()).getString("firstname"));
		identity.getUserData(answers);
		assertEquals("sales", ((JSONObject) answers.next()).getString("dept"));
		identity.getSecurityAttributes(answers);
		assertEquals("ann", ((JSONObject) answers.next()).getString("user_id"));
		identity.logoutInBackground(answers);
		answers.next();
		assertFalse(identity.isLoggedIn());
		// After sign-out the profile call fails with 401 again.
		identity.getUserProfile(false, answers);
		assertEquals("401", ((IdentityServiceException) answers.next()).getHttpStatus());
	}

	@Test
	public void webSignInCompletesWhenTheLoginPageRedirectsWithACode() throws Exception {
		backend.identity.addUser("weblogin", "bob", "pw", Map.of("firstname", "Bob"), Map.of());
		IdentityService identity = new KonyFactory().getIdentityService("weblogin");
		WebView view = new WebView(RuntimeEnvironment.getApplication());
		Answers answers = new Answers();
		// Web sign-in loads the login page into the WebView; the test reads its URL from the
		// shadow and submits the form itself.
		identity.loginInBackground(view.getContext(), view, answers);
		// plays the browser: the user fills in the page's form, whose answer sends the browser on
		HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302 Location can be handed to the WebViewClient as a
		// browser would.
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		form.getOutputStream().write("userid=bob&password=pw".getBytes(StandardCharsets.UTF_8));
		assertEquals(302, form.getResponseCode());
		// Returning true means the client took over the redirect that carries the code, and the
		// sign-in then completes.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, form.getHeaderField("Location")));
		answers.next();
		assertTrue(identity.isLoggedIn());
		assertEquals("Bob", identity.getUserProfile().getString("firstname"));
	}

	@Test
	public void integrationOperationAnswersWhatItWasSentOnlyAfterSignIn() throws Exception {
		IntegrationService catalog = new KonyFactory().getIntegrationService("Catalog");
		Answers answers = new Answers();
		catalog.invokeOperationInBackground("getItems", Map.of("id", "7"), Map.of("Channel", "web"), answers);
		// Without a signed-in user the operation fails with error code 401.
		assertEquals("401", ((IntegrationServiceException) answers.next()).getErrorCode());
		backend.identity.addUser("userstore", "ann", "pw", Map.of(), Map.of());
		// Signing in through userstore first lets the same call succeed, and its answer echoes the
		// sent params and headers.
		new KonyFactory().getIdentityService("userstore").loginInBackground("ann", "pw", answers);
		answers.next();
		catalog.invokeOperationInBackground("getItems", Map.of("id", "7"), Map.of("Channel", "web"), answers);
		JSONObject echo = (JSONObject) answers.next();
		assertEquals("7", echo.getJSONObject("params").getString("id"));
		assertEquals("web", echo.getJSONObject("headers").getString("Channel"));
	}

	@Test
	public void factoryRefusesUnknownServicesAndTheSyncEngineCallReachesTheServer() throws Exception {
		// An unknown integration service name and an unknown identity provider are each refused
		// with their own message constant.
		try {
			new KonyFactory().getIntegrationService("Orders");
			fail();
		} catch (KonyException e) {
			assertEquals(KonyException.INVALID_SERVICE_NAME, e.getMessage());
		}
		try {
			new KonyFactory().getIdentityService("google");
			fail();
		} catch (KonyException e) {
			assertEquals(KonyException.INVALID_PROVIDER, e.getMessage());
		}

		// ServiceInvoker sends the added header and the form-encoded param to the log path, where
		// the body shows up as scope=orders.
		ServiceInvoker invoker = new ServiceInvoker();
		invoker.addHeader("X-Sync", "1");
		invoker.addParam("scope", "orders");
		invoker.invoke(backend.url("/logs/sync"), 1, 10);
		await(() -> backend.getLogs("/logs/sync").size() == 1);
		assertEquals("scope=orders", backend.getLogs("/logs/sync").get(0).body);
		assertEquals("1", backend.getLogs("/logs/sync").get(0).header("X-Sync"));
	}

	/** A https server on loopback whose certificate is self-signed (made with the JDK's keytool). */
	private static HttpsServer selfSignedServer() throws Exception {
		File store = File.createTempFile("server", ".p12");
		// The temp file is deleted so that keytool creates the keystore itself instead of reading
		// an empty file as one.
		store.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
		// Drains the merged output so that keytool cannot block on a full pipe, then requires exit
		// code 0.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new java.io.FileInputStream(store)) {
			keys.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "secret".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Only key managers are given; the server checks no client certificates, so trust managers
		// stay null.
		tls.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which is read back later through getAddress().
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		// Every path answers 200 with opstatus 0.
		server.createContext("/", exchange -> {
			byte[] body = "{\"opstatus\":0}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void httpsTrustsASelfSignedServerOnlyWhenAllowSelfSignedCertsSaysAll() throws Exception {
		HttpsServer server = selfSignedServer();
		// Reads and sets the private static trust setting by reflection.
		Field trust = KonySSLSocketFactoryURLConnection.class.getDeclaredField("mNetworkTrustConfig");
		trust.setAccessible(true);
		// Room for the two outcomes, one for each request.
		BlockingQueue<String> outcomes = new ArrayBlockingQueue<>(2);
		ServiceCallback callback = new ServiceCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				outcomes.add("ok");
			}

			@Override
			public void onFailure(JSONObject response, int status) {
				outcomes.add("refused");
			}
		};
		String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			assertEquals("application.properties says None", KNYNetworkTrustConfigEnum.NONE, trust.get(null));
			// With trust set to NONE the self-signed certificate is refused; after switching to
			// ALL the same request succeeds.
			new KonyRestClient(url, "GET", "application/json", callback).executeAsync();
			assertEquals("refused", outcomes.poll(10, TimeUnit.SECONDS));
			trust.set(null, KNYNetworkTrustConfigEnum.ALL);
			new KonyRestClient(url, "GET", "application/json", callback).executeAsync();
			assertEquals("ok", outcomes.poll(10, TimeUnit.SECONDS));
		} finally {
			// Restores NONE and stops the server even when an assertion fails, since the static
			// setting would otherwise reach later tests.
			trust.set(null, KNYNetworkTrustConfigEnum.NONE);
			server.stop(0);
		}
	}

	@Test
	public void sdkLoggerWritesOnlyAtOrAboveItsLevel() {
		// Clears earlier logs so only these two lines are seen; the debug line is below the
		// logger's level, and only the error line is written, at Log.ERROR.
		ShadowLog.clear();
		KonyLogger.d("T", "debug line");
		KonyLogger.e("T", "error line");
		List<String> logged = ShadowLog.getLogsForTag("T").stream().map(l -> l.msg).collect(Collectors.toList());
		assertEquals(List.of("error line"), logged);
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("T").get(0).type);
	}
}
