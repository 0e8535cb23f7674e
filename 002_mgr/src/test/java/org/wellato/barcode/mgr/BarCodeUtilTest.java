/*
 * Starts the app's launch activity through Robolectric, then calls scanBarcode twice and answers
 * each scanner activity it starts through the activity's shadow. A canceled result with no data
 * must leave the callback uncalled for 200 ms. An OK result carrying SCAN_RESULT and
 * SCAN_RESULT_FORMAT must call it with those two values in that order.
 */
package org.wellato.barcode.mgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BarCodeUtilTest {

	@Test
	public void scanResultReachesTheCallbackAndAResultWithoutDataCallsNothing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup runs the activity through create, start and resume, so it can start the scanner
		// and take its results.
		KonyMain main = Robolectric.buildActivity(KonyMain.class, launch).setup().get();
		CountDownLatch called = new CountDownLatch(1);
		Object[][] received = new Object[1][];
		Function callback = new Function() {
			@Override
			public Object[] execute(Object[] args) {
				received[0] = args;
				called.countDown();
				return null;
			}
		};

		BarCodeUtil.scanBarcode(callback);
		Intent scanner = shadowOf(main).getNextStartedActivity();
		// The scanner is started by this action, not by a component name.
		assertEquals("org.wellato.barcode.mgr.KONYBARCODE", scanner.getAction());
		shadowOf(main).receiveResult(scanner, Activity.RESULT_CANCELED, null);
		// A short wait suffices; the latch staying at 1 shows no callback.
		assertFalse(called.await(200, TimeUnit.MILLISECONDS));

		BarCodeUtil.scanBarcode(callback);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		assertTrue(called.await(5, TimeUnit.SECONDS));
		assertArrayEquals(new Object[]{"4006381333931", "EAN_13"}, received[0]);
	}
}
