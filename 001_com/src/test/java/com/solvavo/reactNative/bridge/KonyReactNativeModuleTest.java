/*
 * Tests the React Native bridge module in both directions under Robolectric. A React call enters
 * through invokeKonyCallback and reaches the JS Function in ReactNativeApi.registeredCallback on
 * the KonyMain handler thread, with the React map turned into a LuaTable. The JS side answers
 * through sendResultToReactNative with the same request id. That call looks up the React callback
 * stored by setCallback and hands it the LuaTable converted into a WritableMap. Each id is
 * answered at most once.
 */
package com.solvavo.reactNative.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.shell.MainReactPackage;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.ReactNativeApi;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KonyReactNativeModuleTest {

	/**
	 * Clears the static JS callback so that no later test starts with a Function still registered.
	 */
	@After
	public void unregister() {
		ReactNativeApi.registeredCallback = null;
	}

	/** The bridge's module as a React instance started from a root view holds it. */
	private static KonyReactNativeModule startModule() {
		// setup() takes the activity through its lifecycle, so the React instance below is built
		// on a running application.
		KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
		ReactInstanceManager manager = ReactInstanceManager.builder()
				.setApplication(main.getApplication())
				.addPackage(new MainReactPackage())
				.addPackage(new KonyReactNativePackage())
				.build();
		// Starting the root view creates the React context, and the module is read from that
		// context on the next line.
		new ReactRootView(main).startReactApplication(manager, "app", null);
		return manager.getCurrentReactContext().getNativeModule(KonyReactNativeModule.class);
	}

	@Test
	public void reactCallReachesTheJSCallbackAndItsResultComesBackConverted() throws Exception {
		KonyReactNativeModule module = startModule();
		assertEquals("reactNative", module.getName());

		// One-element arrays let the anonymous Function and the lambda hand values back to the
		// test, because captured locals must be effectively final.
		Object[][] jsArgs = new Object[1][];
		Thread[] jsThread = new Thread[1];
		ReactNativeApi.registeredCallback = new Function() {
			@Override
			public Object[] execute(Object[] args) {
				jsArgs[0] = args;
				jsThread[0] = Thread.currentThread();
				LuaTable nested = new LuaTable();
				nested.setTable("flag", Boolean.TRUE);
				LuaTable items = new LuaTable();
				items.add(1.0);
				items.add("a");
				LuaTable result = new LuaTable();
				result.setTable("status", "ok");
				result.setTable("nested", nested);
				result.setTable("items", items);
				// The callback answers at once, echoing the id from args[0]. Its table holds a
				// string, a nested table and a list, so map, nested map and array conversion are
				// all covered.
				KonyReactNativeModule.sendResultToReactNative((String) args[0], result);
				return null;
			}
		};
		// The count is 2, but only one answer is expected, so the wait below must time out with
		// the count still at 1.
		CountDownLatch answered = new CountDownLatch(2);
		Object[][] reactArgs = new Object[1][];
		module.setCallback("req1", args -> {
			reactArgs[0] = args;
			answered.countDown();
		});

		JavaOnlyMap payload = new JavaOnlyMap();
		payload.putString("name", "x");
		payload.putDouble("count", 2);
		module.invokeKonyCallback("req1", payload);
		// A null id has no React callback to answer, so this call must not count the latch down.
		module.invokeKonyCallback(null, payload);

		// the id is answered once: the second result for it finds no React callback
		KonyMain.getHandler().post(() -> KonyReactNativeModule.sendResultToReactNative("req1", new LuaTable()));
		// Waiting the full second lets the posted second result run and shows that the count never
		// reaches zero.
		assertFalse(answered.await(1, TimeUnit.SECONDS));
		assertEquals(1, answered.getCount());

		// The JS callback must run on the KonyMain handler thread, not on the test thread.
		assertSame(KonyMain.getHandler().getThread(), jsThread[0]);
		assertEquals("req1", jsArgs[0][0]);
		LuaTable received = (LuaTable) jsArgs[0][1];
		assertEquals("x", received.getTable("name"));
		// React numbers reach JS as doubles, so the count of 2 reads back as 2.0.
		assertEquals(2.0, received.getTable("count"));

		assertEquals(1, reactArgs[0].length);
		Map<String, Object> expected = new HashMap<>();
		expected.put("status", "ok");
		expected.put("nested", Map.of("flag", true));
		expected.put("items", List.of(1.0, "a"));
		// Keys set with setTable become map entries, and the table filled with add becomes a list.
		// Booleans and doubles keep their values.
		assertEquals(expected, ((WritableMap) reactArgs[0][0]).toHashMap());
	}
}
