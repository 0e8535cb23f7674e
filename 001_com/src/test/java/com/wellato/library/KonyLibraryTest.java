/*
 * Walks the library lifecycle in one test, with KonyMain as both the host activity and the
 * library. Initialising reports to a listener once the main looper idles. Starting the library
 * launches its activity with the arguments bundled under libraryArgsKey, and results return to the
 * start callback. A headless invocation routes results to its own callback, and exitLibrary2
 * finishes the host. The heard list records each callback in order, so its indices mark the steps.
 */
package com.wellato.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.android.ScrollContainer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KonyLibraryTest {

	private final List<String> heard = new ArrayList<>();

	private final KonyLibrary.OnLibraryInitializationListener initListener = new KonyLibrary.OnLibraryInitializationListener() {
		@Override
		public void onLibraryInitSuccess(String libraryId) {
			heard.add("init " + libraryId);
		}

		@Override
		public void onLibraryInitFailed(String libraryId, Throwable exception) {
			heard.add("failed " + libraryId);
		}
	};

	@Test
	public void hostInitialisesStartsGetsResultsAndExitsTheLibrary() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		KonyMain host = Robolectric.buildActivity(KonyMain.class, launcher).setup().get();

		try {
			KonyLibrary.initialize("Payments", app, initListener);
			fail();
		} catch (Exception e) {
			assertEquals("Payments library does not exits", e.getMessage());
		}
		// Initialisation is asynchronous: initStatus reads INIT_IN_PROGRESS until the looper idles
		// and the success callback runs.
		KonyLibrary.initialize("KonyMain", app, initListener);
		assertEquals(ScrollContainer.INIT_IN_PROGRESS, KonyLibrary.initStatus);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("init KonyMain"), heard);

		Hashtable<String, Object> args = new Hashtable<>();
		args.put("amount", 5.0);
		KonyLibrary.start("KonyMain", host, args, null, (libraryId, result) -> heard.add(libraryId + " -> " + result));
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(KonyMain.class.getName(), started.getComponent().getClassName());
		assertEquals(args, started.getBundleExtra(KonyLibrary.libraryArgsKey).getSerializable(KonyLibrary.libraryArgsKey));
		// Once the library is started under one id, starting it under a different id is refused.
		try {
			KonyLibrary.start("Other", host, args, null, null);
			fail();
		} catch (Exception e) {
			assertEquals("changing libraryId is not supported ", e.getMessage());
		}

		Hashtable<String, Object> result = new Hashtable<>();
		result.put("paid", true);
		KonyLibrary.sendResultToNativeApp(result);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("KonyMain -> {paid=true}", heard.get(1));

		Hashtable<String, Object> input = new Hashtable<>();
		KonyLibrary.invokeInHeadlessMode("KonyMain", input, (libraryId, r) -> heard.add("headless " + r));
		// The headless input is handed over as the same object, not a copy.
		assertSame(input, ScrollContainer.headlessInput);
		KonyLibrary.sendResultToNativeApp(result);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("headless {paid=true}", heard.get(2));

		// Idling runs the posted exit, after which the host activity is finishing.
		KonyLibrary.exitLibrary2();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.isFinishing());
	}
}
