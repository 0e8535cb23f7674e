/*
 * Drives the CMS metrics client end to end under Robolectric against a local BackendServer. It
 * checks session registration, custom metrics, buffered and instant event batches, resending a
 * failed batch, a new session after a long time in the background, and refusal of a service
 * document without reporting. Each test first resets the static state the client keeps, and init()
 * waits until a session post has arrived. Requests are queued as started Android services, so
 * tests call runRequestsUntil to run them one by one until the server has received what is
 * expected.
 */
package com.wellato.cms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.stubs.BackendServer;
import com.wellato.cms.services.metrics.MetricsService;
import com.wellato.sdk.client.DatabaseHandler;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KonyCMSClientTest {

	private BackendServer backend;
	private ActivityController<KonyMain> main;
	/**
	 * Start id for each service run by hand; JUnit makes a new test instance per method, so it
	 * counts from 1 in every test.
	 */
	private int startId;

	@Before
	public void start() throws Exception {
		backend = new BackendServer(0).start();
		// Static fields outlive a single test in the JVM, so the ApplicationStatus instance left
		// by an earlier test is cleared by reflection before the activity is set up.
		java.lang.reflect.Field instance = ApplicationStatus.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes KonyMain through create, start and resume, so the app is in the foreground
		// when the client is initialised.
		main = Robolectric.buildActivity(KonyMain.class, intent).setup();
		// Metrics state is static too: the buffer is emptied, batch size is set to 1, no request
		// id is kept, and the flush flag is set to true so no batch counts as on its way.
		MetricsUtility.eventBuffer.clear();
		BatchEventManager.batchSize = 1;
		BatchEventManager.requestID = null;
		flushFlag().set(null, true);
	}

	/** MetricsServiceImpl's flag that is false while a batch is on its way (a flush meanwhile does nothing). */
	private static java.lang.reflect.Field flushFlag() throws Exception {
		// The field is private and static, so it is opened by reflection and read or written with
		// a null target.
		java.lang.reflect.Field flag = MetricsServiceImpl.class.getDeclaredField("flusheventsFlag");
		flag.setAccessible(true);
		return flag;
	}

	private static boolean noBatchOnItsWay() {
		try {
			// Reflection errors become an AssertionError because a BooleanSupplier cannot throw
			// checked exceptions.
			return flushFlag().getBoolean(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** Plays the JS side: fetches the service document from the back end. */
	static JSONObject serviceDoc(BackendServer backend) throws Exception {
		// Try-with-resources closes the stream once the whole body has been read as UTF-8 and
		// parsed.
		try (InputStream in = new URL(backend.url("/servicedoc")).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Runs the network services that requests started, as Android would, until the condition holds. */
	private void runRequestsUntil(BooleanSupplier condition) throws Exception {
		// Gives up after ten seconds, so a request that never arrives fails the test instead of
		// hanging it.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Robolectric only records startService intents; each one is taken in turn and run by
			// hand through create and startCommand.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (started != null) {
				Robolectric.buildService(KNYHttpService.class, started).create().startCommand(0, ++startId);
			} else {
				// With nothing queued, waits 20 ms before checking the condition again.
				Thread.sleep(20);
			}
		}
	}

	/**
	 * Custom metrics and event batches share this path, so only bodies naming the SendEvents
	 * service are kept.
	 */
	private List<BackendServer.Posted> events() {
		return backend.metrics.getPosted("/metrics/custom").stream()
				.filter(p -> p.body.contains("\"SendEvents\"")).collect(java.util.stream.Collectors.toList());
	}

	private KonyCMSClient init() throws Exception {
		KonyCMSClient client = new KonyCMSClient();
		client.initWithServiceDoc(RuntimeEnvironment.getApplication(), "key1", "secret1", serviceDoc(backend));
		// Returns once exactly one session post has arrived, so tests can read its rsid and
		// headers.
		runRequestsUntil(() -> backend.metrics.getPosted("/metrics/session").size() == 1);
		return client;
	}

	@Test
	public void sessionCustomMetricsAndEventsReachTheServerWithTheirHeaders() throws Exception {
		KonyCMSClient client = init();
		BackendServer.Posted session = backend.metrics.getPosted("/metrics/session").get(0);
		assertEquals("key1", session.header("X-Kony-App-Key"));
		assertEquals("secret1", session.header("X-Kony-App-Secret"));
		assertEquals("android-native", session.header("X-Kony-SDK-Type"));
		assertEquals("8.4.134", session.header("X-Kony-SDK-Version"));
		JSONObject sessionParams = new JSONObject(session.body);
		assertEquals("RegisterKonySession", sessionParams.getString("svcid"));
		assertEquals("app", sessionParams.getString("mfaid"));

		MetricsService metrics = client.getMetricsService();
		metrics.setUserId("user7");
		Hashtable<String, Object> data = new Hashtable<>();
		data.put("cart", 3);
		metrics.sendCustomMetrics("shop", data);
		runRequestsUntil(() -> backend.metrics.getPosted("/metrics/custom").size() == 1);
		JSONObject custom = new JSONObject(backend.metrics.getPosted("/metrics/custom").get(0).body);
		assertEquals("shop", custom.getString("groupId"));
		assertEquals(3, custom.getJSONObject("metrics").getInt("cart"));
		assertEquals("user7", custom.getString("kuid"));
		// Custom metrics carry the same rsid as the session that init() registered.
		assertEquals(sessionParams.getString("rsid"), custom.getString("rsid"));

		metrics.setFlowTag("checkout");
		metrics.sendEvent(MetricsService.EventType.EVENT_TYPE_TOUCH, "tap", "frmCart", "btnPay", null, null);
		metrics.sendEvent(MetricsService.EventType.EVENT_TYPE_SERVICE_REQUEST, "logo.png", "frmCart", null, null, null);
		assertEquals("an image request is no event", 1, metrics.getEventsInBuffer().size());
		// The flush is awaited until the batch has arrived and the buffer is empty.
		metrics.flushEvents();
		runRequestsUntil(() -> events().size() == 1 && metrics.getEventsInBuffer().isEmpty());
		BackendServer.Posted batch = events().get(0);
		assertTrue(batch.header("X-Kony-RequestId").length() > 0);
		JSONObject event = new JSONObject(batch.body).getJSONArray("events").getJSONObject(0);
		assertEquals("Touch", event.getString("evttype"));
		assertEquals("checkout", event.getString("flowTag"));
		assertEquals("btnPay", event.getString("widgetID"));
	}

	@Test
	public void eventsAreFlushedInBatchesAndErrorsAtOnce() throws Exception {
		MetricsService metrics = init().getMetricsService();
		// With batch size 2 and an auto-flush count of 3, events a and b stay buffered; c makes
		// three, which sends one batch of a and b and leaves c behind.
		metrics.setBatchSize(2);
		metrics.setEventConfig(MetricsService.EventConfigType.CONF_TYPE_BUFFER, 3, 100);
		metrics.sendEvent(MetricsService.EventType.EVENT_TYPE_FORM_ENTRY, "a", null, null, null, null);
		metrics.sendEvent(MetricsService.EventType.EVENT_TYPE_FORM_ENTRY, "b", null, null, null, null);
		assertEquals("buffered below the auto-flush count", 0, events().size());
		metrics.sendEvent(MetricsService.EventType.EVENT_TYPE_FORM_ENTRY, "c", null, null, null, null);
		runRequestsUntil(() -> events().size() == 1 && metrics.getEventsInBuffer().size() == 1);
		JSONArray first = new JSONObject(events().get(0).body).getJSONArray("events");
		assertEquals(2, first.length());
		assertEquals("a", first.getJSONObject(0).getString("evtSubType"));
		assertEquals("c", metrics.getEventsInBuffer().get(0).get("evtSubType"));

		// The error goes out at once together with what is buffered: the second batch holds c at
		// index 0 and the error at index 1, and its request id differs from the first.
		metrics.reportError("E1", "Network", "offline", "{\"errline\":\"12\",\"formID\":\"frmA\"}");
		runRequestsUntil(() -> events().size() == 2 && metrics.getEventsInBuffer().isEmpty());
		JSONObject error = new JSONObject(events().get(1).body).getJSONArray("events").getJSONObject(1);
		assertEquals("Error", error.getString("evttype"));
		assertEquals("frmA", error.getString("formID"));
		assertEquals("12", new JSONObject(error.getString("metaData")).getString("errline"));
		assertNotEquals(events().get(0).header("X-Kony-RequestId"), events().get(1).header("X-Kony-RequestId"));

		// A batch size of 101 and the buffer arguments 20 and 10 are both refused with the same
		// error code.
		try {
			metrics.setBatchSize(101);
			fail();
		} catch (KonyException e) {
			assertEquals("KNY2005E", e.getErrorCode());
		}
		try {
			metrics.setEventConfig(MetricsService.EventConfigType.CONF_TYPE_BUFFER, 20, 10);
			fail();
		} catch (KonyException e) {
			assertEquals("KNY2005E", e.getErrorCode());
		}
	}

	@Test
	public void instantModeSendsEachEventAsItComes() throws Exception {
		MetricsService metrics = init().getMetricsService();
		metrics.setEventConfig(MetricsService.EventConfigType.CONF_TYPE_INSTANT, 3, 100);
		metrics.sendEvent(MetricsService.EventType.EVENT_TYPE_FORM_ENTRY, "a", null, null, null, null);
		runRequestsUntil(() -> events().size() == 1 && metrics.getEventsInBuffer().isEmpty());
	}

	@Test
	public void aBatchThatFailsIsResentUnderItsRequestId() throws Exception {
		MetricsService metrics = init().getMetricsService();
		metrics.setBatchSize(1);
		// Pointing customurl at a path the server does not serve makes the crash event's batch
		// fail.
		KonyCMSSettings.reportConfiguration.put("customurl", backend.url("/nothing-here"));
		metrics.sendEvent(MetricsService.EventType.EVENT_TYPE_CRASH, "boom", null, null, null, null);
		// Waits until the failed batch is stored under a request id and the flag shows no batch on
		// its way, because a flush made while a batch is on its way does nothing.
		runRequestsUntil(() -> DatabaseHandler.countWithRequestID(KonyCMSClient.getContext()) == 1 && noBatchOnItsWay());
		// Keeps the id of the failed batch; once customurl points back at the real path, the flush
		// must resend under this same id.
		String failedId = BatchEventManager.getRequestID();
		KonyCMSSettings.reportConfiguration.put("customurl", backend.url("/metrics/custom"));
		metrics.flushEvents();
		runRequestsUntil(() -> events().size() == 1 && metrics.getEventsInBuffer().isEmpty());
		assertEquals(failedId, events().get(0).header("X-Kony-RequestId"));
	}

	@Test
	public void aNewSessionStartsOnlyAfterThirtyMinutesInTheBackground() throws Exception {
		KonyCMSClient client = init();
		// Pausing and stopping sends the app to the background; idling the main looper for a
		// second lets that work run and store konyLastAccessTime.
		main.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long wentBackground = (Long) KonyCMSClient.getStorageManager().getItem("konyLastAccessTime");
		main.start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Coming back after about a second is far below thirty minutes; the marker post is awaited
		// so that requests started on resume have run before the session count is checked.
		client.getMetricsService().sendCustomMetrics("marker", new Hashtable<>());
		runRequestsUntil(() -> backend.metrics.getPosted("/metrics/custom").size() == 1);
		assertEquals(1, backend.metrics.getPosted("/metrics/session").size());

		main.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Backdates the background time by 31 minutes, 1,860,000 ms, so the next resume finds more
		// than thirty minutes gone and registers a second session with a new rsid.
		KonyCMSClient.getStorageManager().storeItem("konyLastAccessTime", wentBackground - 31 * 60 * 1000);
		main.start().resume();
		runRequestsUntil(() -> backend.metrics.getPosted("/metrics/session").size() == 2);
		assertNotEquals(new JSONObject(backend.metrics.getPosted("/metrics/session").get(0).body).getString("rsid"),
				new JSONObject(backend.metrics.getPosted("/metrics/session").get(1).body).getString("rsid"));
	}

	@Test
	public void metricsNeedAServiceDocumentWithTheReportingService() throws Exception {
		// Clearing the static reportConfiguration and passing a document that holds only a name
		// leaves no reporting service, so initialisation throws.
		KonyCMSSettings.reportConfiguration = null;
		try {
			new KonyCMSClient().initWithServiceDoc(RuntimeEnvironment.getApplication(), "key1", "secret1", new JSONObject("{\"name\":\"app\"}"));
			fail();
		} catch (KonyException e) {
			assertEquals("Call Init First", e.getMessage());
		}
	}
}
