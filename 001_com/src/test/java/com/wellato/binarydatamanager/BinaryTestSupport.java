package com.wellato.binarydatamanager;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.stubs.BackendServer;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;

/**
 * Starts the program (KonyMain, as the launcher does) and the back-end stand-in on loopback, and plays Android's
 * part for the HTTP service that the requests start: {@link #await} runs each started service while it waits.
 */
public abstract class BinaryTestSupport {

	protected BackendServer backend;
	/**
	 * Each started service gets a new, rising start id, as startService calls do on Android.
	 */
	private int startId;

	@Before
	public void startProgramAndBackend() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(KonyMain.class, launch).setup();
		// Port 0 takes any free port; backend.url builds the URLs from it.
		backend = new BackendServer(0).start();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** The next event of the queue, running the services that requests start meanwhile. */
	protected <T> T await(BlockingQueue<T> events) throws Exception {
		// After 20 s without an event, the test fails with "event in time"; the return after it is
		// never reached.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			T event = events.poll();
			if (event != null) {
				return event;
			}
			runStartedService();
		}
		assertNotNull("event in time", null);
		return null;
	}

	/** Runs the services that requests start for a while, e.g. to show that nothing more happens. */
	protected void runServices(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			runStartedService();
		}
	}

	private void runStartedService() throws InterruptedException {
		// Robolectric only records started services, so each one is built here and given its start
		// command.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(KNYHttpService.class, service).create().startCommand(0, ++startId);
		} else {
			// With no service pending, the main looper runs its posted work, then a 2 ms sleep
			// keeps the loop from spinning.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
		}
	}
}
