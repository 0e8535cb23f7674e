/*
 * Checks the logger's JS-facing facade. Configuration arrives as Hashtables with numbers as
 * Double, the form js builds. Invalid settings are logged as LoggerException lines on the Logger
 * tag instead of being thrown. The shared reset from KonyNativeFacadeTest runs first, so the
 * process-wide logger starts with no persisters or listeners.
 */
package com.wellato.logger.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.vm.Function;
import com.wellato.logger.Constants.LogLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class KonyJSFacadeTest {

	@Before
	public void reset() {
		KonyNativeFacadeTest.resetLogger();
		KonyJSFacade.setContext(KonyNativeFacadeTest.context);
	}

	/** A JS object as the bridge hands it: a Hashtable, numbers as Double. */
	static Hashtable<Object, Object> js(Object... keysAndValues) {
		Hashtable<Object, Object> table = new Hashtable<>();
		for (int i = 0; i < keysAndValues.length; i += 2) table.put(keysAndValues[i], keysAndValues[i + 1]);
		return table;
	}

	@Test
	public void configuredFromJSAndStreamsLinesToTheFunction() throws Exception {
		// A logLevel of 4.0 yields INFO, as the level assertion shows. The timeFormat of yyyy in
		// UTC gives the four-digit time field the line pattern expects.
		KonyJSFacade logger = new KonyJSFacade("jslog", js(
				"appInfo", js("appID", "jsapp", "appVersion", "2.0", "sessionID", "js1"),
				"logFilterConfig", js("logLevel", 4.0),
				"formatterConfig", js("timeFormat", "yyyy", "timeZone", "UTC"),
				"accumulatorConfig", js("statementsLimit", 1.0),
				"overrideConfig", true));
		LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
		KonyJSFacade.subscribeLogListener(new Function() {
			@Override
			public Object[] execute(Object[] args) {
				calls.add(args);
				return null;
			}
		});
		assertEquals(LogLevel.INFO.getLogLevelValue(), KonyJSFacade.getLogLevel());
		logger.logDebug(js("message", "hidden"));
		logger.logInfo(js("message", "shown"));

		// The listener receives a Vector of lines as args[0]. The debug statement is filtered out,
		// so only "shown" arrives, with the thread named JSThread and four empty bracket fields
		// before the message.
		Object[] args = calls.poll(10, TimeUnit.SECONDS);
		assertNotNull(args);
		Vector<?> lines = (Vector<?>) args[0];
		assertEquals(1, lines.size());
		assertTrue((String) lines.get(0), ((String) lines.get(0)).matches(
				"\\[jslog\\]\\[jsapp 2\\.0\\]\\[\\d{4} UTC\\]\\[INFO\\]\\[js1\\]\\[JSThread\\]\\[[^\\]]*\\]\\[[^\\]]*\\]\\[\\]\\[\\]\\[\\]\\[\\]shown"));
	}

	@Test
	public void invalidLevelTimeFormatAndPersisterConfigReportTheirCodes() {
		// The expected codes follow the order of these calls, and any call that is valid adds no
		// code. Ten calls yield nine codes, and the level left at the end must be PERF.
		KonyJSFacade.setLogLevel(8);
		KonyJSFacade.setLogLevel(3);
		KonyJSFacade.setConfig(js("logFilterConfig", js("logLevel", 5.0)));
		KonyJSFacade.setConfig(js("formatterConfig", js("timeFormat", "qq:mm")));
		KonyJSFacade.setPersisterConfig(js("type", 1.0, "properties", js("maxFileSize", 10.0)));
		KonyJSFacade.setPersisterConfig(js("type", 1.0, "properties", js("maxNumberOfLogFiles", 0.0)));
		KonyJSFacade.setPersisterConfig(js("type", 4.0, "properties", js("URL", "not a url")));
		KonyJSFacade.setPersisterConfig(js("type", 4.0, "properties", js("URL", "http://127.0.0.1/logs", "maxBufferSize", 10.0)));
		KonyJSFacade.setPersisterConfig(js("type", 3.0));
		KonyJSFacade.setPersisterConfig(js("properties", js()));

		// Only messages starting with "LoggerException " count, and the second space-separated
		// word is taken as the code.
		List<String> codes = ShadowLog.getLogsForTag("Logger").stream()
				.filter(item -> item.msg.startsWith("LoggerException "))
				.map(item -> item.msg.split(" ")[1]).collect(Collectors.toList());
		assertEquals(List.of("105", "105", "212", "207", "208", "216", "217", "205", "201"), codes);
		assertEquals(LogLevel.PERF.getLogLevelValue(), KonyJSFacade.getLogLevel());
	}
}
