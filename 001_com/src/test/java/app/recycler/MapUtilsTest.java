/*
 * Tests the map helpers that scripts call with Object array arguments: distance between points,
 * point-in-shape tests, polyline decoding and a route search against a local backend stub. It also
 * holds helpers the other tests in this package share: point and list tables, and Callback, which
 * records a JS callback's arguments and lets a test block until the callback runs.
 */
package app.recycler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.stubs.BackendServer;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

	/**
	 * Coordinates may be strings or Doubles, and distanceBetween and searchRoutes accept both
	 * forms.
	 */
	static LuaTable point(Object lat, Object lon) {
		LuaTable point = new LuaTable();
		point.setTable("lat", lat);
		point.setTable("lon", lon);
		return point;
	}

	static LuaTable list(Object... values) {
		LuaTable table = new LuaTable();
		for (Object value : values) {
			// Values are appended in argument order, giving the ordered list part that size and
			// list.get read.
			table.add(value);
		}
		return table;
	}

	/** Plays a JS callback: keeps its arguments. */
	static final class Callback extends Function {
		/**
		 * Counts one call only: await returns after the first execute, and any later call just
		 * replaces args.
		 */
		final CountDownLatch called = new CountDownLatch(1);
		/**
		 * volatile, so that arguments written by a call on another thread are read fresh by await.
		 */
		volatile Object[] args;

		@Override
		public Object[] execute(Object[] args) {
			this.args = args;
			called.countDown();
			return null;
		}

		Object[] await() throws InterruptedException {
			// Ten seconds bounds the wait, so a callback that is never called fails the test
			// instead of hanging it.
			assertTrue(called.await(10, TimeUnit.SECONDS));
			return args;
		}
	}

	@Test
	public void distanceAndContainment() {
		ServiceCallTest.launch();
		// One degree of longitude on the equator is about 111.3 km, and the string coordinates are
		// parsed like numbers.
		assertEquals(111319.5, MapUtils.distanceBetween(new Object[]{point("0", "0"), point(0.0, 1.0)}), 1);
		assertEquals(0.0, MapUtils.distanceBetween(new Object[]{point(48.85, 2.35), point(48.85, 2.35)}), 0);

		LuaTable square = new LuaTable();
		square.setTable("locations", list(point(0.0, 0.0), point(0.0, 10.0), point(10.0, 10.0), point(10.0, 0.0)));
		// Type 1.0 tests a polygon given by its locations; type 2.0 tests a circle around the
		// single location, with a radius in metres.
		assertTrue(MapUtils.containsLocation(new Object[]{1.0, point(5.0, 5.0), square}));
		assertFalse(MapUtils.containsLocation(new Object[]{1.0, point(15.0, 5.0), square}));

		LuaTable circle = new LuaTable();
		circle.setTable("locations", list(point(0.0, 0.0)));
		circle.setTable("radius", 1000.0);
		// At the equator 0.005 degrees is about 557 m, inside the 1000 m circle, and 0.02 degrees
		// is about 2226 m, outside it.
		assertTrue(MapUtils.containsLocation(new Object[]{2.0, point(0.0, 0.005), circle}));
		assertFalse(MapUtils.containsLocation(new Object[]{2.0, point(0.0, 0.02), circle}));

		LuaTable decoded = MapUtils.decode(new Object[]{"_p~iF~ps|U_ulLnnqC_mqNvxq`@"});
		// The decoded list holds three point tables, read with list.get from index 0.
		assertEquals(3, decoded.size());
		assertEquals(40.7, (Double) ((LuaTable) decoded.list.get(1)).getTable("lat"), 1e-9);
		assertEquals(-126.453, (Double) ((LuaTable) decoded.list.get(2)).getTable("lon"), 1e-9);

		try {
			// A plain string where a point table is expected is refused with error code 100.
			MapUtils.distanceBetween(new Object[]{"Berlin", point(0.0, 0.0)});
			fail();
		} catch (LuaError e) {
			assertEquals(100, e.getErrorCode());
		}
	}

	@Test
	public void routesComeFromTheDirectionsServiceAndAnUnknownPlaceIsNotFound() throws Exception {
		ServiceCallTest.launch();
		// Port 0 lets the stub pick a free port, url builds the directions address, and stop in
		// the finally block frees the port even when an assertion fails.
		BackendServer backend = new BackendServer(0).start();
		try {
			LuaTable request = new LuaTable();
			request.setTable("directionServiceUrl", backend.url("/directions"));
			request.setTable("origin", point("52.52", "13.405"));
			request.setTable("destination", point(48.8566, 2.3522));
			request.setTable("waypoints", list(point(50.1109, 8.6821)));
			request.setTable("transportMode", "walking");
			Callback success = new Callback();
			MapUtils.searchRoutes(new Object[]{request, success});

			LuaTable routes = (LuaTable) success.await()[0];
			LuaTable route = (LuaTable) routes.list.get(0);
			LuaTable legs = (LuaTable) route.getTable("legs");
			// One waypoint splits the route into two legs, and the route's distance is the sum of
			// the two.
			assertEquals(2, legs.size());
			double first = (Double) ((LuaTable) legs.list.get(0)).getTable("distance");
			double second = (Double) ((LuaTable) legs.list.get(1)).getTable("distance");
			assertEquals(424000, first, 3000);
			assertEquals(first + second, (Double) route.getTable("distance"), 0);
			// Walking duration is the leg distance divided by 1.4 and rounded, so about 424 km
			// gives about 302857 s.
			assertEquals(Math.round(first / 1.4), (Double) ((LuaTable) legs.list.get(0)).getTable("duration"), 1);
			// The start location keeps the origin's lat exactly as it was given, here as a string.
			assertEquals("52.52", ((LuaTable) route.getTable("startLocation")).getTable("lat"));
			assertEquals(3, ((LuaTable) route.getTable("polylinePoints")).size());
			LuaTable step = (LuaTable) ((LuaTable) ((LuaTable) legs.list.get(1)).getTable("steps")).list.get(0);
			assertEquals("WALKING", step.getTable("transportMode"));

			// When the service cannot place an address, the failure callback, the third argument,
			// gets a code of 1.0 and a message naming that address.
			request.setTable("origin", address("Nowhere"));
			Callback error = new Callback();
			MapUtils.searchRoutes(new Object[]{request, new Callback(), error});
			assertArrayEquals(new Object[]{1.0, "No location for Nowhere"}, error.await());
		} finally {
			backend.stop();
		}
	}

	private static LuaTable address(String address) {
		LuaTable place = new LuaTable();
		place.setTable("address", address);
		return place;
	}
}
