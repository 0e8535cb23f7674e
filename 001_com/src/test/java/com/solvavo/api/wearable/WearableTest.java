/*
 * Exercises the wearable bridge under Robolectric by handing it Play services callbacks directly
 * and reading what arrives at the JS callbacks. Each test starts KonyMain and registers a RawBytes
 * library first. The first test feeds a message event and a changed data event, run through
 * DataEventTask, and checks the arguments each JSCallback receives. The second test drives
 * WearableConnection.connect with Play services absent, through its resolution dialog, and checks
 * the error code given to the status callback. The wait helpers idle the main looper in a loop
 * because those answers arrive there asynchronously.
 */
package com.solvavo.api.wearable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.JSCallback;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

/**
 * The wearable API from the started program. No paired device nor Play services answers under Robolectric: a
 * message and a data event are handed in as Play services hands them to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class WearableTest {

	/** The JS side's kony.types.RawBytes, played here as the bindings would. */
	static class RawBytes extends KonyJSObject {
		/**
		 * Holds the array passed as the first constructor argument; the data event test compares
		 * it with the byte array put into the data map.
		 */
		byte[] bytes;
	}

	/**
	 * The started activity; the connection test starts an activity for result from it and hands
	 * the result back.
	 */
	private KonyMain main;

	@Before
	public void start() {
		main = JSCallback.launch().get();
		// With this library registered, a byte array in a data map reaches JS as a RawBytes
		// object, as the cast in the data event test shows. createInstance casts args[0] to
		// byte[], so any other first argument throws ClassCastException.
		KonyJSVM.registerJSLibrary("kony.types.RawBytes", new JSLibrary() {
			@Override
			public Object createInstance(Object[] args, long nativeObjectReference) {
				RawBytes raw = new RawBytes();
				raw.bytes = (byte[]) args[0];
				return raw;
			}

			@Override
			public String getNameSpace() {
				return "kony.types.RawBytes";
			}

			@Override
			public String[] getMethods() {
				// The library exposes no methods and execute answers null; only instance creation
				// is needed here.
				return new String[0];
			}

			@Override
			public Object[] execute(int methodIndex, Object[] params) {
				return null;
			}
		});
	}

	private static DataEvent changed(PutDataMapRequest request) {
		byte[] data = request.asPutDataRequest().getData();
		Uri uri = new Uri.Builder().scheme("wear").authority("node-1").path(request.getUri().getPath()).build();
		DataItem item = new DataItem() {
			public Uri getUri() { return uri; }
			public byte[] getData() { return data; }
			// The item's content is fixed: setData ignores its bytes, and freeze returns the same
			// object.
			public DataItem setData(byte[] bytes) { return this; }
			public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
			public DataItem freeze() { return this; }
			public boolean isDataValid() { return true; }
		};
		return new DataEvent() {
			public DataItem getDataItem() { return item; }
			public int getType() { return DataEvent.TYPE_CHANGED; }
			public DataEvent freeze() { return this; }
			public boolean isDataValid() { return true; }
		};
	}

	@Test
	public void messagesAndDataEventsReachJS() throws Exception {
		WearableForeground wearable = WearableForeground.getInstance();
		JSCallback messages = new JSCallback(), data = new JSCallback(), status = new JSCallback();
		// Both listeners share one status callback; only the message and data callbacks are read
		// in this test.
		wearable.registerMessageListener(messages, status);
		wearable.registerDataListener(data, status);

		wearable.onMessageReceived(new MessageEvent() {
			public int getRequestId() { return 1; }
			public String getPath() { return "/greeting"; }
			public byte[] getData() { return "hello".getBytes(); }
			public String getSourceNodeId() { return "node-1"; }
		});
		// A message reaches JS as path, payload decoded to a string, and source node id, in that
		// order.
		assertArrayEquals(new Object[]{"/greeting", "hello", "node-1"}, messages.next());

		PutDataMapRequest request = PutDataMapRequest.create("/settings");
		request.getDataMap().putString("name", "steps");
		request.getDataMap().putDouble("goal", 8000.0);
		request.getDataMap().putByteArray("raw", new byte[]{1, 2, 3});
		// The task's run is called directly on the test thread instead of being scheduled
		// anywhere.
		new DataEventTask(wearable, changed(request)).run();
		Object[] args = data.next();
		assertEquals("/settings", args[0]);
		assertEquals("node-1", args[2]);
		// The data map arrives as a LuaTable keyed by its own keys: the string and double keep
		// their values and the byte array becomes a RawBytes.
		LuaTable values = (LuaTable) args[1];
		assertEquals("steps", values.getTable("name"));
		assertEquals(8000.0, values.getTable("goal"));
		assertArrayEquals(new byte[]{1, 2, 3}, ((RawBytes) values.getTable("raw")).bytes);
		// Drops both listeners so the instance from getInstance keeps no callback of this test.
		wearable.unregisterDataListener();
		wearable.unregisterMessageListener();
	}

	/** Runs the main thread until Play services' answer shows a dialog. */
	private static Dialog awaitDialog(Dialog previous) throws InterruptedException {
		// Up to 50 rounds of idling plus a 100 ms sleep, about 5 seconds. A dialog counts only if
		// it is non-null and differs from previous, so a dialog left by an earlier connection is
		// not returned again.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null) {
				return ShadowDialog.getLatestDialog();
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/** The next status for JS, once Play services' answers have reached the main thread. */
	private static Object[] awaitStatus(JSCallback status) throws InterruptedException {
		// Same budget of 50 rounds; poll(100) waits up to 100 ms each round for a status and
		// returns null when none came.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Object[] args = status.poll(100);
			if (args != null) {
				return args;
			}
		}
		throw new AssertionError("no status");
	}

	@Test
	public void aFailedConnectionOffersTheResolutionAndReportsItsOutcome() throws Exception {
		// Play services is missing here: a dialog offers to resolve it; when the user cancels it, JS gets the error
		JSCallback status = new JSCallback();
		new WearableConnection(status).connect();
		// Cancelling the resolution dialog is expected to report SERVICE_INVALID, mapped through
		// toKonyErrorCode, as the only status argument.
		awaitDialog(null).cancel();
		assertArrayEquals(new Object[]{WearableConnection.toKonyErrorCode(ConnectionResult.SERVICE_INVALID)}, awaitStatus(status));

		// when the user follows it, the resolution's result (request code 999) reaches the connection, which tries
		// again, and reports the error when it fails again
		JSCallback retried = new JSCallback();
		new WearableConnection(retried).connect();
		// Passing the latest dialog as previous makes the wait require a dialog from this new
		// connection.
		awaitDialog(ShadowDialog.getLatestDialog());
		// Starting an activity for result with request code 999 and then delivering RESULT_OK
		// plays the user following the resolution, so the result reaches KonyMain with that
		// request code.
		main.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")), 999);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
		// Play services is still absent, so the retry fails with the same SERVICE_INVALID code.
		assertArrayEquals(new Object[]{WearableConnection.toKonyErrorCode(ConnectionResult.SERVICE_INVALID)}, awaitStatus(retried));
	}
}
