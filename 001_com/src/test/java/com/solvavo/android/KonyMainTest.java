package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KonyMainTest {

	/** Starts the program as Android does: the launcher intent of the app's package. */
	static KonyMain launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class, intent);
		return controller.setup().get();
	}

	@Test
	public void launcherStartsTheRuntime() throws Exception {
		KonyMain main = launch();
		assertSame(main, KonyMain.getActivityContext());
		assertSame(main.getApplicationContext(), KonyMain.getAppContext());
		assertTrue(KonyMain.getAppContext() instanceof KonyApplication);
		assertEquals(Build.VERSION.SDK_INT, KonyMain.mSDKVersion);

		CountDownLatch ran = new CountDownLatch(1);
		KonyMain.getHandler().post(() -> {
			if (Thread.currentThread() == KonyMain.getHandler().getThread()) {
				ran.countDown();
			}
		});
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		boolean[] onMain = new boolean[1];
		KonyMain.runOnMainThread(() -> onMain[0] = Looper.myLooper() == Looper.getMainLooper());
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(onMain[0]);
	}
}
