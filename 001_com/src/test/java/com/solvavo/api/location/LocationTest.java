/*
 * Drives kony.location's position functions from the started program through its Library entry, by
 * function index. Play services' part is played by the test: it takes the request kept in
 * GooglePlayLocationManager.singleRequest or watchRequests and hands results to the listener
 * classes built around it. Positions go to one JSCallback and errors to another. Each test checks
 * both what JS receives and that finished requests are gone from the manager or PagerView.
 * Fine-location permission is granted before each test; the error test denies it and grants it
 * again.
 */
package com.solvavo.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Tasks;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/**
 * kony.location from the started program. Play services doesn't answer under Robolectric: its answers (a
 * LocationResult, the settings check) are handed to the callbacks that the request registered with it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private ActivityController<KonyMain> controller;
	private Library location;
	/**
	 * Positions arrive as a table holding a coords table, which assertPosition reads.
	 */
	private final JSCallback success = new JSCallback();
	private final JSCallback error = new JSCallback();

	@Before
	public void start() {
		controller = JSCallback.launch();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		location = KonyJSVM.getLibrary("kony.location");
	}

	/**
	 * age is subtracted from the current time, so at(1.0, 2.0, 120000) is a fix two minutes old.
	 */
	private static Location at(double lat, double lon, long age) {
		Location location = new Location("fused");
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis() - age);
		return location;
	}

	private static LocationResult result(Location location) {
		return LocationResult.create(List.of(location));
	}

	/**
	 * Keys and values alternate, so options("timeout", 100.0) sets one entry; an odd count throws
	 * when reading the missing value.
	 */
	private static LuaTable options(Object... keyValues) {
		LuaTable options = new LuaTable();
		for (int i = 0; i < keyValues.length; i += 2) {
			options.setTable(keyValues[i], keyValues[i + 1]);
		}
		return options;
	}

	private static void assertPosition(double lat, double lon, Object[] args) {
		LuaTable coords = (LuaTable) ((LuaTable) args[0]).getTable("coords");
		assertEquals(lat, coords.getTable("latitude"));
		assertEquals(lon, coords.getTable("longitude"));
	}

	private long watch(LuaTable options) {
		// The watch id comes back to JS as a Double, so it is cast to long to look the request up
		// in watchRequests.
		return ((Double) location.execute(1, new Object[]{success, error, options})[0]).longValue();
	}

	@Test
	public void currentPositionReachesJS() throws Exception {
		location.execute(0, new Object[]{success, error, options("maximumAge", 60000.0)});
		// Taken before any answer, because the fix that answers clears singleRequest.
		GooglePlayLocationManager.PositionRequest request = GooglePlayLocationManager.singleRequest;
		// a last known location older than maximumAge doesn't answer; a fresh fix does, once
		new LastLocationListener(request).onSuccess(at(1.0, 2.0, 120000));
		new LocationUpdateCallback(request).onLocationResult(result(at(52.52, 13.40, 0)));
		assertPosition(52.52, 13.40, success.next());
		// Once answered, the request is dropped, and a later result handed to the same request
		// brings nothing within 200 ms.
		assertNull(GooglePlayLocationManager.singleRequest);
		new LocationUpdateCallback(request).onLocationResult(result(at(3.0, 4.0, 0)));
		assertTrue(success.none(200));
	}

	@Test
	public void watchDeliversUpdatesUntilCleared() throws Exception {
		long id = watch(options("minimumTime", 5000.0, "minimumDistance", 10.0));
		// One callback object is built around the watch's request and reused for every update of
		// this watch.
		LocationUpdateCallback updates = new LocationUpdateCallback(GooglePlayLocationManager.watchRequests.get(id));
		updates.onLocationResult(result(at(1.0, 1.5, 0)));
		updates.onLocationResult(result(at(2.0, 2.5, 0)));
		assertPosition(1.0, 1.5, success.next());
		assertPosition(2.0, 2.5, success.next());
		// The id goes back as a double, the number type that JS passes.
		location.execute(2, new Object[]{(double) id});
		assertFalse(PagerView.getInstance().hasWatch(id));
		updates.onLocationResult(result(at(3.0, 3.5, 0)));
		assertTrue(success.none(200));
	}

	@Test
	public void watchesPauseWithTheAppUnlessTheyNeedBackgroundAccess() throws Exception {
		JSCallback background = new JSCallback();
		// watch(null) starts a foreground watch with no options table; the second watch asks for
		// background access.
		LocationUpdateCallback foregroundUpdates = new LocationUpdateCallback(GooglePlayLocationManager.watchRequests.get(watch(null)));
		long backgroundId = ((Double) location.execute(1, new Object[]{background, error,
				options("requireBackgroundAccess", true)})[0]).longValue();
		LocationUpdateCallback backgroundUpdates = new LocationUpdateCallback(GooglePlayLocationManager.watchRequests.get(backgroundId));
		// While paused, only the background watch delivers. The paused foreground update is
		// dropped, not held: the next success answer after resume must be the fix at 3.0.
		controller.pause();
		foregroundUpdates.onLocationResult(result(at(1.0, 1.0, 0)));
		backgroundUpdates.onLocationResult(result(at(2.0, 2.0, 0)));
		assertPosition(2.0, 2.0, background.next());
		assertTrue(success.none(200));
		controller.resume();
		foregroundUpdates.onLocationResult(result(at(3.0, 3.0, 0)));
		assertPosition(3.0, 3.0, success.next());
	}

	@Test
	public void errorsReachTheErrorCallbackWithTheirCodes() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// With the permission denied, the error comes back with code 1 and no single request is
		// kept.
		location.execute(0, new Object[]{success, error, null});
		assertEquals(1.0, ((LuaTable) error.next()[0]).getTable("code"));
		assertNull(GooglePlayLocationManager.singleRequest);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		// no fix within the timeout once the settings check has passed
		location.execute(0, new Object[]{success, error, options("timeout", 100.0)});
		// The settings check is answered with success by hand. The 100 ms timeout then runs out as
		// the main looper advances 150 ms, giving code 3.
		new SettingsCheckListener(GooglePlayLocationManager.singleRequest)
				.onComplete(Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, null))));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(3.0, ((LuaTable) error.next()[0]).getTable("code"));
		assertNull(GooglePlayLocationManager.singleRequest);

		// the location settings need the user: the watch ends
		long id = watch(null);
		// A settings answer that needs the user ends the watch, with code 2 and PagerView's
		// resolutionMessage.
		new SettingsCheckListener(GooglePlayLocationManager.watchRequests.get(id))
				.onComplete(Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED))));
		LuaTable resolution = (LuaTable) error.next()[0];
		assertEquals(2.0, resolution.getTable("code"));
		assertEquals(PagerView.resolutionMessage, resolution.getTable("message"));
		assertFalse(PagerView.getInstance().hasWatch(id));
	}
}
