/*
 * Drives kony.location's geofence functions through its Library entry, by function index, with
 * every answer arriving at one JSCallback registered before each test. Created fences are kept in
 * a PersistentStore under geoFenceRequestIds, which the tests read back directly. Transitions and
 * the reboot are fed to KonyGeofenceBroadcastReceiver as Intents built here. GeofenceClearListener
 * is called directly with a finished Task to play a successful removal.
 */
package com.solvavo.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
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

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import runtime.PersistentStore;

/**
 * Geofences through kony.location from the started program. Under Robolectric Play services answers that it is
 * unavailable; a transition is the Intent that Play services sends to the PendingIntent's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

	/**
	 * Kept so a test can pause the activity and put the app in the background.
	 */
	private ActivityController<KonyMain> controller;
	private Library location;
	private final JSCallback callback = new JSCallback();

	@Before
	public void start() {
		controller = JSCallback.launch();
		location = KonyJSVM.getLibrary("kony.location");
		// Function 6 takes the callback that every later answer goes to; a test that clears
		// GeofenceManager's callback passes it again the same way.
		location.execute(6, new Object[]{callback});
	}

	/**
	 * lat and lon are Objects so a test can pass a value that is not a number, such as the string
	 * "north".
	 */
	private static LuaTable fence(String id, Object lat, Object lon, Object radius) {
		LuaTable fence = new LuaTable();
		fence.setTable("geofenceID", id);
		fence.setTable("lat", lat);
		fence.setTable("lon", lon);
		fence.setTable("radius", radius);
		return fence;
	}

	private static LuaTable fences(LuaTable... fences) {
		LuaTable list = new LuaTable();
		for (LuaTable fence : fences) {
			list.add(fence);
		}
		return list;
	}

	/** The next answer for JS, once Play services' answers have reached the main thread. */
	private LuaTable next() throws Exception {
		// 50 rounds, each an idle plus a 100 ms wait, give up after about 5 s.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Object[] args = callback.poll(100);
			if (args != null) {
				return (LuaTable) args[0];
			}
		}
		throw new AssertionError("no callback");
	}

	private static LuaTable errorInfo(LuaTable result) {
		return (LuaTable) result.getTable("errorInfo");
	}

	@Test
	public void geofencesAreCreatedPersistedAndRecreatedAfterARestart() throws Exception {
		// One good fence and one whose latitude is a string: the bad one is answered first, with
		// code "101", and is not stored.
		location.execute(3, new Object[]{fences(fence("home", 52.52, 13.40, 100.0), fence("bad", "north", 13.4, 50.0))});
		LuaTable invalid = next();
		assertEquals("bad", invalid.getTable("geofenceID"));
		assertEquals("101", errorInfo(invalid).getTable("errorCode"));
		// Play services' answer to adding "home"
		assertEquals("102", errorInfo(next()).getTable("errorCode"));
		// Only "home" is kept, with its radius stored as the float 100.
		Hashtable<?, ?> stored = (Hashtable<?, ?>) new PersistentStore(RuntimeEnvironment.getApplication()).read("geoFenceRequestIds");
		assertEquals(1, stored.size());
		assertEquals(100.0f, ((GeofenceInfo) stored.get("home")).radius, 0f);

		// Creating "home" again, even with other values, is expected to be answered with code
		// "100".
		location.execute(3, new Object[]{fences(fence("home", 1.0, 1.0, 10.0))});
		assertEquals("100", errorInfo(next()).getTable("errorCode"));

		// after a reboot the kept fence goes to Play services again, which answers
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
		// Checks that the manifest routes BOOT_COMPLETED to this receiver, then calls onReceive
		// directly with the same Intent.
		assertEquals(KonyGeofenceBroadcastReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
		new KonyGeofenceBroadcastReceiver().onReceive(app, boot);
		assertEquals("102", errorInfo(next()).getTable("errorCode"));
	}

	@Test
	public void clearingAndCreatingReplacesTheKeptFences() throws Exception {
		location.execute(3, new Object[]{fences(fence("old", 1.0, 1.0, 10.0))});
		next();
		LuaTable replacement = fences(fence("new", 2.0, 2.0, 20.0));
		location.execute(4, new Object[]{replacement});
		// With Play services unavailable the removal fails, so the first answer is an error whose
		// message starts with "Error while removing geofence".
		LuaTable removal = next();
		assertTrue(((String) errorInfo(removal).getTable("errorMessage")).startsWith("Error while removing geofence"));

		// Play services' answer when the removal succeeds: the kept fences go, then the new ones are created
		PersistentStore store = new PersistentStore(RuntimeEnvironment.getApplication());
		Hashtable<?, ?> kept = (Hashtable<?, ?>) store.read("geoFenceRequestIds");
		// The listener gets the kept fences, the store and the original arguments; afterwards the
		// store holds only "new".
		new GeofenceClearListener(GeofenceManager.getInstance(), kept, store, new Object[]{replacement}).onComplete(Tasks.forResult(null));
		assertEquals(Set.of("new"), ((Hashtable<?, ?>) store.read("geoFenceRequestIds")).keySet());
	}

	/** The Intent that Play services sends for a transition. */
	private static Intent transition(int type, String id, double lat, double lon) {
		// The geofence goes in as its parcelled bytes inside a list, beside the transition type
		// and the triggering location; the parcel is recycled once marshalled.
		Parcel parcel = Parcel.obtain();
		((Parcelable) GeofenceManager.buildGeofence(id, lat, lon, 100f)).writeToParcel(parcel, 0);
		ArrayList<byte[]> geofences = new ArrayList<>();
		geofences.add(parcel.marshall());
		parcel.recycle();
		Location location = new Location("fused");
		location.setLatitude(lat);
		location.setLongitude(lon);
		return new Intent()
				.putExtra("com.google.android.location.intent.extra.transition", type)
				.putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
				.putExtra("com.google.android.location.intent.extra.triggering_location", location);
	}

	@Test
	public void transitionsReachJSOrWaitForTheCallback() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With a callback registered, the transition reaches JS at once, carrying its id, the
		// state "ENTER" and the triggering latitude.
		new KonyGeofenceBroadcastReceiver().onReceive(app, transition(Geofence.GEOFENCE_TRANSITION_ENTER, "home", 52.52, 13.40));
		LuaTable enter = next();
		assertEquals("home", enter.getTable("geofenceID"));
		assertEquals("ENTER", enter.getTable("state"));
		assertEquals(52.52, enter.getTable("lat"));

		// in the background, with no callback yet, the transition waits for one
		GeofenceManager.getInstance().callback = null;
		controller.pause();
		new KonyGeofenceBroadcastReceiver().onReceive(app, transition(Geofence.GEOFENCE_TRANSITION_EXIT, "work", 48.1, 11.6));
		// The held transition reaches nothing for 200 ms; registering the callback again through
		// function 6 releases the EXIT for "work".
		assertTrue(callback.none(200));
		location.execute(6, new Object[]{callback});
		LuaTable exit = next();
		assertEquals("work", exit.getTable("geofenceID"));
		assertEquals("EXIT", exit.getTable("state"));
	}
}
