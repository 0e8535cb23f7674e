/*
 * Starts KonyMain through its launcher intent under Robolectric and checks what the running app
 * exposes. That covers the static activity and app contexts, a JS handler on its own thread,
 * running work on the main thread, callbacks sent as Messages, activity results, lifecycle
 * listeners, the back key and the constants library. Work sent to the JS handler runs on a
 * separate thread, so tests wait on latches with a 5 s limit. Main-thread work runs only once the
 * test idles the main looper.
 */
package com.solvavo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.solvavo.api.ui.ContextMenuItem;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.libintf.LibraryWithConstants;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KonyMainTest {

	/** Starts the program as Android does: the launcher intent of the app's package. */
	static ActivityController<KonyMain> launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(KonyMain.class, intent).setup();
	}

	/** Plays a JS callback: records its arguments and the thread it ran on. */
	static class RecordingFunction extends Function {
		/**
		 * Counts down on the first call only, so await reports that at least one call came.
		 */
		final CountDownLatch called = new CountDownLatch(1);
		/**
		 * Volatile because execute writes these fields on the JS thread, while the test thread
		 * reads them after await.
		 */
		volatile Object[] args;
		volatile Thread thread;

		@Override
		public Object[] execute(Object[] args) {
			this.args = args;
			this.thread = Thread.currentThread();
			called.countDown();
			return null;
		}

		boolean await() throws InterruptedException {
			// Returns false after 5 s without a call, and the tests turn that into a failure
			// through assertTrue.
			return called.await(5, TimeUnit.SECONDS);
		}
	}

	@Test
	public void launcherStartsTheRuntime() throws Exception {
		KonyMain main = launch().get();
		assertSame(main, KonyMain.getActivityContext());
		assertSame(main.getApplicationContext(), KonyMain.getAppContext());
		assertTrue(KonyMain.getAppContext() instanceof KonyApplication);
		assertEquals(Build.VERSION.SDK_INT, KonyMain.mSDKVersion);

		CountDownLatch ran = new CountDownLatch(1);
		// The task checks its own thread, so the latch opens only if the handler runs it on the
		// handler's thread.
		KonyMain.getHandler().post(() -> {
			if (Thread.currentThread() == KonyMain.getHandler().getThread()) {
				ran.countDown();
			}
		});
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		boolean[] onMain = new boolean[1];
		KonyMain.runOnMainThread(() -> onMain[0] = Looper.myLooper() == Looper.getMainLooper());
		// The flag is read only after idling the main looper, which runs the task that
		// runOnMainThread queued there.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(onMain[0]);
	}

	@Test
	public void callbackMessageRunsOnTheJSThreadWithItsArgumentsInOrder() throws Exception {
		launch();
		RecordingFunction callback = new RecordingFunction();
		Message msg = Message.obtain();
		msg.obj = callback;
		// The values under key0, key1 and key2 become the callback's arguments in that order;
		// hideProgress is not among them, as the expected array shows.
		Bundle data = new Bundle();
		data.putString("key0", "first");
		data.putDouble("key1", 2.0);
		data.putSerializable("key2", Boolean.TRUE);
		data.putBoolean("hideProgress", true);
		msg.setData(data);
		KonyMain.getHandler().sendMessage(msg);
		assertTrue(callback.await());
		assertSame(KonyMain.getHandler().getThread(), callback.thread);
		assertArrayEquals(new Object[]{"first", 2.0, Boolean.TRUE}, callback.args);

		// a callback that throws doesn't stop the JS thread
		Message failing = Message.obtain(KonyMain.getHandler(), 0, new Function() {
			@Override
			public Object[] execute(Object[] args) {
				throw new IllegalStateException("JS error");
			}
		});
		failing.sendToTarget();
		RecordingFunction after = new RecordingFunction();
		// This answer is sent after the throwing callback was queued, so receiving it shows the JS
		// thread kept serving.
		after.executeAsync(new Object[]{"next"});
		assertTrue(after.await());
		assertArrayEquals(new Object[]{"next"}, after.args);
	}

	@Test
	public void activityResultsLifecycleAndBackKeyReachTheApp() throws Exception {
		ActivityController<KonyMain> controller = launch();
		KonyMain main = controller.get();
		List<String> events = new ArrayList<>();
		KonyActivityLifeCycleListener listener = new KonyActivityLifeCycleListener() {
			@Override
			public void onResume() {
				events.add("resume " + KonyMain.appState);
			}

			@Override
			public void onPause() {
				events.add("pause " + KonyMain.appState);
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				events.add("lifecycle result " + requestCode);
			}
		};
		// The listener registry is static, so the finally block removes the listener to keep it
		// from seeing later tests' events.
		KonyMain.addActivityLifeCycleListener(listener);
		try {
			main.registerActivityResultListener(7, (requestCode, resultCode, data) ->
					events.add("listener result " + requestCode + " " + resultCode + " " + data.getStringExtra("v")));
			// Request 7 has a registered result listener and request 8 has none. The expected
			// events show the registered listener runs before the lifecycle listener, and that
			// both requests reach the lifecycle listener.
			main.startActivityForResult(new Intent("some.ACTION"), 7);
			Intent started = shadowOf(main).getNextStartedActivity();
			shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("v", "x"));
			main.startActivityForResult(new Intent("other.ACTION"), 8);
			shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);

			controller.pause();
			// appState is expected to be 2 inside onPause and 1 after resume, as the recorded
			// events confirm.
			assertFalse(KonyMain.appState == 1);
			controller.resume();
			assertEquals(1, KonyMain.appState);
			assertEquals(List.of("listener result 7 -1 x", "lifecycle result 7", "lifecycle result 8",
					"pause 2", "resume 1"), events);
		} finally {
			KonyMain.removeActivityLifeCycleListener(listener);
		}

		RecordingFunction backKey = new RecordingFunction();
		// With a back-key callback set, the press goes to that callback on the JS thread and the
		// activity keeps running. Set back to null, the press finishes the activity.
		main.setBackKeyCallback(backKey);
		main.onBackPressed();
		assertTrue(backKey.await());
		assertSame(KonyMain.getHandler().getThread(), backKey.thread);
		assertFalse(main.isFinishing());
		main.setBackKeyCallback(null);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void constantsLibraryIsRegisteredAtStart() {
		launch();
		// The constants library holds only values: it has no methods, and execute with index 0
		// returns null.
		LibraryWithConstants constants = (LibraryWithConstants) KonyJSVM.getLibrary("constants");
		Hashtable<?, ?> values = constants.getConstants();
		assertEquals(2.0, values.get("APPLICATION_MODE_HYBRID"));
		assertEquals("textbox", values.get("TEXTBOX_VIEW_TYPE_DEFAULT"));
		assertEquals(ContextMenuItem.SHOW_AS_ACTION_IF_ROOM_WITH_TEXT, values.get("MENUITEM_SHOW_AS_ACTION_IF_ROOM_WITH_TEXT"));
		assertEquals(0, constants.getMethods().length);
		assertNull(constants.execute(0, new Object[0]));
	}
}
