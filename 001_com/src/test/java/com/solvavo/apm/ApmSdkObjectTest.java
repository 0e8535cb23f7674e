/*
 * Tests the APM SDK object against a local BackendServer. Each test initializes ApmSdkObject with
 * an app key, a secret and the service document fetched from that server. It then calls the
 * MetricsBridge methods the way script would and checks both what the server receives and what the
 * registered IKonyAPMProvider records. HTTP requests leave as KNYHttpService intents, so
 * runRequestsUntil starts each one by hand while idling the main looper until a condition holds.
 * Setup resets static batching state and adds the provider; teardown removes the provider and
 * unregisters EventRegistry so one test sees no events of another.
 */
package com.solvavo.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.stubs.BackendServer;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.wellato.sdk.client.BatchEventManager;
import com.wellato.sdk.client.MetricsUtility;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.recycler.AnalyticsTracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApmSdkObjectTest {

	/**
	 * Started on port 0, so it takes a free port; url builds addresses on it.
	 */
	private BackendServer backend;
	/**
	 * Incremented before each startCommand so each service start gets its own id.
	 */
	private int startId;
	/**
	 * Each provider call as one line, in call order, for the assertion on the whole sequence.
	 */
	private final List<String> provided = new ArrayList<>();
	private final IKonyAPMProvider provider = new IKonyAPMProvider() {
		@Override
		public void sendEvent(KonyAPMEvent event) {
			// A null formId shows as "null" here, as in the expected ServiceRequest lines.
			provided.add(event.eventType + " " + event.subEventType + " " + event.formId);
		}

		@Override
		public void setUserId(String userId) {
			provided.add("user " + userId);
		}
	};

	@Before
	public void start() throws Exception {
		backend = new BackendServer(0).start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(KonyMain.class, intent).setup();
		// Clears static state so nothing from a previous test is buffered or batched. The batch
		// size of 1 holds until a test calls setBatchSize.
		MetricsUtility.eventBuffer.clear();
		BatchEventManager.requestID = null;
		BatchEventManager.batchSize = 1;
		KonyAPM.providers.add(provider);
	}

	@After
	public void stop() {
		KonyAPM.providers.remove(provider);
		EventRegistry.unregister();
		backend.stop();
	}

	/** Plays the JS side: the service document that it fetched, as a JS object. */
	private LuaTable serviceDoc() throws Exception {
		// Fetches /servicedoc over HTTP from the backend and converts the JSON into the table form
		// script would pass.
		try (InputStream in = new URL(backend.url("/servicedoc")).openStream()) {
			return toTable(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
	}

	/**
	 * Nested JSONObjects become nested LuaTables recursively; every other value, JSONArray
	 * included, is stored as the JSON library returns it.
	 */
	private static LuaTable toTable(JSONObject json) throws Exception {
		LuaTable table = new LuaTable();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = json.get(key);
			table.setTable(key, value instanceof JSONObject ? toTable((JSONObject) value) : value);
		}
		return table;
	}

	private void runRequestsUntil(BooleanSupplier condition) throws Exception {
		// A 10 second deadline. Each round idles the main looper, then runs the next started
		// service intent through create and startCommand, or sleeps 20 ms when none is waiting.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (started != null) {
				Robolectric.buildService(KNYHttpService.class, started).create().startCommand(0, ++startId);
			} else {
				Thread.sleep(20);
			}
		}
	}

	/**
	 * Wraps postedEvents so it can run inside a BooleanSupplier lambda, which cannot throw the
	 * checked JSONException.
	 */
	private List<JSONObject> events() {
		try {
			return postedEvents();
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Flattens the "events" arrays of every body posted to /metrics/custom, in posting order; a
	 * body without "events" adds nothing.
	 */
	private List<JSONObject> postedEvents() throws org.json.JSONException {
		List<JSONObject> events = new ArrayList<>();
		for (BackendServer.Posted posted : backend.metrics.getPosted("/metrics/custom")) {
			JSONArray batch = new JSONObject(posted.body).optJSONArray("events");
			for (int i = 0; batch != null && i < batch.length(); i++) {
				events.add(batch.getJSONObject(i));
			}
		}
		return events;
	}

	private MetricsBridge initApm() throws Exception {
		ApmSdkObject apm = new ApmSdkObject();
		// The arguments take the script call form: the object itself first, then key, secret and
		// service document.
		apm.initialize(new Object[]{apm, "key3", "secret3", serviceDoc()});
		return (MetricsBridge) apm.getMetricsBridge();
	}

	@Test
	public void bridgeScriptMethodsReachTheMetricsServiceAndTheProviders() throws Exception {
		MetricsBridge bridge = initApm();
		// Initialization posts one session to /metrics/session carrying the app key as the
		// X-Kony-App-Key header.
		runRequestsUntil(() -> backend.metrics.getPosted("/metrics/session").size() == 1);
		assertEquals("key3", backend.metrics.getPosted("/metrics/session").get(0).header("X-Kony-App-Key"));

		// With a batch size of 3, the Touch event and the two tracked service requests go out
		// together, so the server sees one post of three events after flushEvents.
		bridge.setBatchSize(new Object[]{bridge, 3.0});
		bridge.setUserId(new Object[]{bridge, "u1"});
		bridge.setEventFlowTag(new Object[]{bridge, "flowA"});
		bridge.sendEventFromScript(new Object[]{bridge, "Touch", "tap", "frm1", "btn1", LuaNil.nil, "{}"});
		// Each setEventTracking replaces the tracked types. While ServiceRequest is tracked the
		// two track calls produce events; after the switch to FormEntry the third produces none,
		// at the server or at the provider.
		bridge.setEventTracking(new Object[]{bridge, list("ServiceRequest")});
		AnalyticsTracker.track("http://127.0.0.1/svc", null, "getOrders");
		AnalyticsTracker.track("http://127.0.0.1/svc", null, "getItems");
		bridge.setEventTracking(new Object[]{bridge, list("FormEntry")});
		AnalyticsTracker.track("http://127.0.0.1/svc", null, "notTrackedNow");
		bridge.flushEvents();
		runRequestsUntil(() -> events().size() == 3);
		assertEquals("one batch of three", 1, backend.metrics.getPosted("/metrics/custom").size());
		assertEquals("Touch", events().get(0).getString("evttype"));
		assertEquals("flowA", events().get(0).getString("flowTag"));
		assertEquals("ServiceRequest", events().get(1).getString("evttype"));
		assertEquals("getOrders", events().get(1).getString("evtSubType"));
		assertEquals("only the tracked types are sent by themselves",
				List.of("user u1", "Touch tap frm1", "ServiceRequest getOrders null", "ServiceRequest getItems null"), provided);

		// Sends group "grp" with clicks = 4.0; the wait passes once some /metrics/custom body
		// contains "grp".
		LuaTable metrics = new LuaTable();
		metrics.setTable("clicks", 4.0);
		bridge.sendCustomMetrics(new Object[]{bridge, "grp", metrics});
		runRequestsUntil(() -> backend.metrics.getPosted("/metrics/custom").stream().anyMatch(p -> p.body.contains("\"grp\"")));
	}

	@Test
	public void eventConfigWithoutAMaxCountTakesItsAutoFlushCount() throws Exception {
		MetricsBridge bridge = initApm();
		// Only the mode and 1.0 follow the bridge, with no max count. The test expects the single
		// event posted without calling flushEvents.
		bridge.setEventConfig(new Object[]{bridge, "Buffer", 1.0});
		bridge.sendEventFromScript(new Object[]{bridge, "Touch", "tap", "frm1", "btn1", LuaNil.nil, "{}"});
		runRequestsUntil(() -> events().size() == 1);
	}

	/**
	 * Builds an array-style LuaTable with add, keeping argument order.
	 */
	private static LuaTable list(String... values) {
		LuaTable table = new LuaTable();
		for (String value : values) {
			table.add(value);
		}
		return table;
	}

	@Test
	public void aCrashSavedByTheReporterIsSentAtTheNextStart() throws Exception {
		// The no-op default handler and its restoration in finally keep the handler change made by
		// Crash tracking from outliving the test, even when an assertion fails.
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
		try {
			crashAndRestart();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	private void crashAndRestart() throws Exception {
		// The sticky battery broadcast, level 40 of scale 100, is what shows up as chargelevel
		// 40.0 in the crash metadata.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
		MetricsBridge bridge = initApm();
		bridge.setSessionId(new Object[]{bridge, "s-1,I"});
		bridge.setEventTracking(new Object[]{bridge, list("Crash")});
		// Tracking Crash has made the reporter the default handler. Calling it directly with an
		// exception is expected to write "crashreport" into the files directory.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crashreport");
		assertTrue(saved.exists());
		// Tracking nil takes the reporter off the default handler, as the next assertion checks.
		bridge.setEventTracking(new Object[]{bridge, LuaNil.nil});
		assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof KonyAPMCrashReporter);

		// A fresh initialization is expected to post the saved report as a Crash event and then
		// delete the file.
		initApm();
		runRequestsUntil(() -> events().stream().anyMatch(e -> "Crash".equals(e.optString("evttype"))));
		JSONObject crash = events().stream().filter(e -> "Crash".equals(e.optString("evttype"))).findFirst().get();
		// The subtype is the exception's class name, errmsg its toString, and sessionid the value
		// set before the crash.
		assertEquals("java.lang.IllegalStateException", crash.getString("evtSubType"));
		JSONObject meta = new JSONObject(crash.getString("metaData"));
		assertEquals("java.lang.IllegalStateException: boom", meta.getString("errmsg"));
		assertEquals("s-1,I", meta.getString("sessionid"));
		assertEquals(40.0, meta.getDouble("chargelevel"), 0.0);
		assertFalse(saved.exists());
	}
}
