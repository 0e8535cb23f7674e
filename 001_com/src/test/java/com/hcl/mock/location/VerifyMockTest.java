/*
 * Checks the mock-location check against Robolectric's GPS provider. Each isMockEnabled call is
 * followed by one simulated fix. The callback then gets a flag and a JSON string: false with the
 * fix's fields for a real fix, true with "{}" for a mocked one. Permission and provider state are
 * set before each call. A denied permission leads to a permission request and no answer, and a
 * disabled provider answers true with "{}".
 */
package com.hcl.mock.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.api.location.JSCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The mock-location check, built with new as the JS binding does, over the GPS provider that Robolectric serves. */
@RunWith(RobolectricTestRunner.class)
public class VerifyMockTest {

	private final JSCallback callback = new JSCallback();
	private ShadowLocationManager gps;

	@Before
	public void start() {
		// Starts the program first, so KonyMain's activity context exists and can be asked which
		// permission was last requested.
		JSCallback.launch();
		Application app = RuntimeEnvironment.getApplication();
		gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Enabled for every test; the second test switches it off again to reach the
		// disabled-provider answer.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private static Location fix(double lat, double lon, boolean mock) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		location.setMock(mock);
		return location;
	}

	@Test
	public void reportsANormalLocationThenAMockedOne() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		VerifyMock check = new VerifyMock(callback);
		check.isMockEnabled();
		gps.simulateLocation(fix(52.52, 13.40, false));
		// Idling the main looper lets the simulated fix reach the check before next() waits for
		// the answer.
		shadowOf(Looper.getMainLooper()).idle();
		Object[] normal = callback.next();
		assertEquals(false, normal[0]);
		assertEquals(52.52, new JSONObject((String) normal[1]).getDouble("latitude"), 0);

		// isMockEnabled is called again for the second fix; the test expects one answer per call.
		check.isMockEnabled();
		gps.simulateLocation(fix(1.0, 2.0, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new Object[]{true, "{}"}, callback.next());
	}

	@Test
	public void asksForThePermissionAndReportsADisabledProvider() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		new VerifyMock(callback).isMockEnabled();
		assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				shadowOf(KonyMain.getActivityContext()).getLastRequestedPermission().requestedPermissions);
		// Nothing may come within 200 ms, since the check has only asked for the permission.
		assertTrue(callback.none(200));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		new VerifyMock(callback).isMockEnabled();
		assertArrayEquals(new Object[]{true, "{}"}, callback.next());
	}
}
