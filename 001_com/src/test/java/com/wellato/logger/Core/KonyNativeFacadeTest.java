/*
 * Tests the native logger facade through what it produces: console lines captured by ShadowLog,
 * rotated log files, posts to a local back end, and lines handed to a subscribed listener.
 * Statements pass a level filter. Each test logs, calls flush, then waits with await or a queue
 * poll, because output arrives asynchronously. resetLogger is shared with KonyJSFacadeTest and
 * returns the static logger state to its defaults.
 */
package com.wellato.logger.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.solvavo.stubs.BackendServer;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Constants.TimeZonePreferences;
import com.wellato.logger.LogPersisters.NetworkLogPersistor;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class KonyNativeFacadeTest {

	/**
	 * The application context set by resetLogger and also read by KonyJSFacadeTest.
	 */
	static Context context;

	/** The logger is process-wide: each test starts from no persister, no listener, default limits. */
	@Before
	public void reset() {
		resetLogger();
	}

	static void resetLogger() {
		context = RuntimeEnvironment.getApplication();
		KonyNativeFacade.setContext(context);
		// Persistors are deactivated and both listeners dropped before the flush. A new
		// LoggerConfig then restores the defaults, and ShadowLog.clear ensures the filters see
		// only this test's console lines.
		KonyNativeFacade.deactivatePersistors(7);
		KonyNativeFacade.unsubscribeLogListener();
		KonyJSFacade.unsubscribeLogListener();
		KonyNativeFacade.flush();
		KonyNativeFacade.setConfig(new LoggerConfig());
		ShadowLog.clear();
	}

	/** Polls (idling the main looper, where Volley answers) until probe gives non-null; fails after 10 s. */
	static <T> T await(Supplier<T> probe) throws InterruptedException {
		// Polls every 20 ms for up to 10 s. Idling the main looper on each pass lets work posted
		// there run before the probe looks.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.get();
			if (value != null) return value;
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void statementsAtOrAboveTheLevelReachTheConsoleInTheLineFormat() throws Exception {
		LoggerConfig config = new LoggerConfig();
		config.setAppID("app");
		config.setAppVersion("1.2");
		config.setSessionID("s9");
		config.setTimeZone(TimeZonePreferences.UTC);
		config.setTimeFormat("yyyy-MM-dd");
		config.setLogLevel(LogLevel.WARN);
		config.setActivatedPersistorList(2);
		KonyNativeFacade logger = new KonyNativeFacade("native", config, context);
		logger.logInfo("below");
		logger.logWarning("at");
		logger.logError("above");
		KonyNativeFacade.flush();

		List<ShadowLog.LogItem> lines = await(() -> {
			List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("app").stream()
					.filter(item -> item.msg.startsWith("[native]")).collect(Collectors.toList());
			// Returns null until both the WARN and ERROR lines are captured, which keeps await
			// polling. INFO is below WARN and never arrives.
			return items.size() == 2 ? items : null;
		});
		// The device bracket is built from Build fields, which Robolectric fills with its own
		// values.
		String device = "[" + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + "]";
		assertEquals(Log.WARN, lines.get(0).type);
		assertTrue(lines.get(0).msg, lines.get(0).msg.matches(
				"\\[native\\]\\[app 1\\.2\\]\\[\\d{4}-\\d\\d-\\d\\d UTC\\]\\[WARN\\]\\[s9\\]\\[Thread\\[.*\\]\\].*\\]at"));
		assertTrue(lines.get(0).msg.contains(device));
		assertEquals(Log.ERROR, lines.get(1).type);
		assertTrue(lines.get(1).msg.contains("[ERROR]") && lines.get(1).msg.endsWith("]above"));
	}

	@Test
	public void filePersisterRotatesAtTheSizeAndKeepsTheCount() throws Exception {
		FilePersistorConfig file = new FilePersistorConfig();
		file.setMaxFileSize(1024);
		file.setMaxNumberOfLogFiles(3);
		KonyNativeFacade.setPersisterConfig(file);
		KonyNativeFacade.setLogLevel(LogLevel.ALL);
		KonyNativeFacade.activatePersistors(1);
		KonyNativeFacade logger = new KonyNativeFacade("file", context);
		for (int i = 0; i < 40; i++) {
			logger.logInfo("line " + i + " " + "x".repeat(100));
		}
		KonyNativeFacade.flush();

		File dir = new File(LoggerUtils.getLogsDumpLocation());
		File[] files = await(() -> {
			File[] now = dir.listFiles();
			return now.length == 3 && read(dir).contains("line 39 ") ? now : null;
		});
		for (File f : files) {
			assertTrue(f.getName(), f.getName().matches("KonyLogger\\d{17}\\.log"));
			// Names are KonyLogger followed by 17 digits. The 400-byte slack allows a file to pass
			// 1024 bytes by the statement that triggers rotation.
			assertTrue(f.getName() + " " + f.length(), f.length() < 1024 + 400);
		}
		assertFalse(read(dir).contains("line 0 "));
	}

	private static String read(File dir) {
		StringBuilder all = new StringBuilder();
		for (File f : dir.listFiles()) {
			try {
				all.append(new String(Files.readAllBytes(f.toPath())));
			} catch (java.io.IOException e) {
				// rotated away meanwhile
			}
		}
		return all.toString();
	}

	@Test
	public void networkPersisterPostsToTheBackendAndFollowsTheServerLevel() throws Exception {
		BackendServer server = new BackendServer(0).start();
		try {
			NetworkPersistorConfig network = new NetworkPersistorConfig();
			network.setURL(server.url("/logs/device"));
			KonyNativeFacade.setPersisterConfig(network);
			KonyNativeFacade.setClaimsToken("claims-1");
			// Global request params are static, so they are cleared before and after the test to
			// keep them out of other tests' requests.
			KonyNativeFacade.resetGlobalRequestParams();
			KonyNativeFacade.setGlobalRequestParam("X-Tenant", "t1", "headers");
			// The queryparams entry becomes the URL query, with its space encoded as +. The
			// headers entry becomes a request header.
			KonyNativeFacade.setGlobalRequestParam("app", "a b", "queryparams");
			KonyNativeFacade logger = new KonyNativeFacade("net", context);

			// The level string both sets the level and activates the network persister, so the
			// trace statement is dropped and the debug statement is posted.
			KonyNativeFacade.setLogLevelAndActivateNetworkPersistor("debug");
			assertEquals(LogLevel.DEBUG.getLogLevelValue(), KonyNativeFacade.getLogLevel());
			logger.logTrace("dropped");
			logger.logDebug("sent");
			KonyNativeFacade.flush();

			BackendServer.Posted posted = await(() -> server.getLogs("/logs/device").isEmpty() ? null : server.getLogs("/logs/device").get(0));
			// The posted body is the formatted line plus a newline. Its timestamp is ISO 8601 with
			// milliseconds and either Z or an offset.
			assertTrue(posted.body, posted.body.matches(
					"(?s)\\[net\\].*\\]\\[\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}(Z|[+-]\\d\\d:?\\d\\d)\\]\\[DEBUG\\].*\\]sent\n"));
			assertFalse(posted.body.contains("dropped"));
			// The claims token is sent as the X-Kony-Authorization header.
			assertEquals("claims-1", posted.header("X-Kony-Authorization"));
			assertEquals("t1", posted.header("X-Tenant"));
			assertTrue(posted.header("Content-Type").startsWith("text/plain"));
			assertEquals("app=a+b", posted.query);

			// OFF yields the NONE level and removes the network persister from the accumulator's
			// list.
			KonyNativeFacade.setLogLevelAndActivateNetworkPersistor("OFF");
			assertEquals(LogLevel.NONE.getLogLevelValue(), KonyNativeFacade.getLogLevel());
			assertFalse(KonyLoggerCore.getInstance().getLoggerEngine().getLogAccumulator().stream()
					.anyMatch(p -> p instanceof NetworkLogPersistor));
		} finally {
			KonyNativeFacade.resetGlobalRequestParams();
			server.stop();
		}
	}

	@Test
	public void subscribedLogListenerReceivesTheFormattedLines() throws Exception {
		LinkedBlockingQueue<List<String>> received = new LinkedBlockingQueue<>();
		// received::add gets the formatted lines as a List<String>, and poll waits up to 10 s for
		// the first batch.
		KonyNativeFacade.subscribeLogListener(received::add);
		KonyNativeFacade.setLogLevel(LogLevel.DEBUG);
		KonyNativeFacade logger = new KonyNativeFacade("listened", context);
		logger.logTrace("not heard");
		logger.logDebug("heard");
		KonyNativeFacade.flush();

		List<String> lines = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(lines);
		assertEquals(1, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("[listened]") && lines.get(0).contains("[DEBUG]")
				&& lines.get(0).endsWith("]heard"));
	}
}
