/*
 * Drives the media library through the JS VM under Robolectric. One test plays a shadowed
 * five-second sound through its Media methods, checking the player's table, its callbacks and the
 * position. The other makes a recorder on a file object and starts it first without and then with
 * the audio permission. Both tests first launch the main activity and advance the main looper by
 * hand, so posted callbacks and simulated playback time run.
 */
package app.recycler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * Looks up the named JS constructor and runs its method at the given index with the given
	 * arguments, returning its result array.
	 */
	private static Object[] call(String jsConstructor, int method, Object... args) {
		return KonyJSVM.getConstructor(jsConstructor).execute(method, args);
	}

	@Test
	public void soundPlaysPausesSeeksAndEndsWithItsCallbacks() throws Exception {
		ServiceCallTest.launch();
		String uri = "http://127.0.0.1/sound.mp3";
		// Registers the URI with the media player shadow as 5000 ms long with no preparation
		// delay, so the duration check below expects 5.0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(5000, 0));
		Library media = KonyJSVM.getLibrary("kony.media");
		// The library method at index 1 takes the URI, and the test reads the player object from
		// slot 0 of the result.
		PlayerObject player = (PlayerObject) media.execute(1, new Object[]{uri})[0];
		MapUtilsTest.Callback progress = new MapUtilsTest.Callback();
		MapUtilsTest.Callback completed = new MapUtilsTest.Callback();
		LuaTable callbacks = new LuaTable();
		callbacks.setTable("onProgressCallBack", progress);
		callbacks.setTable("onMediaCompleted", completed);
		// Passes the callback table to method 5; the duration only appears in the table after the
		// looper is idled.
		call("kony.media.Media", 5, player, callbacks);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5.0, player.getTable("duration"));

		call("kony.media.Media", 0, player);
		assertEquals(true, player.getTable("isPlaying"));
		// The first progress report carries position 0, right after the call at index 0 sets
		// isPlaying to true.
		assertArrayEquals(new Object[]{0}, progress.await());
		// One simulated second of playback passes before the call at index 1 clears isPlaying.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		call("kony.media.Media", 1, player);
		assertEquals(false, player.getTable("isPlaying"));
		// Seeks to 3.0 seconds, which the underlying player reports in milliseconds as 3000.
		call("kony.media.Media", 3, player, 3.0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3000, player.player.getCurrentPosition());

		call("kony.media.Media", 0, player);
		// From 3000 ms, two more simulated seconds reach the 5000 ms end, so the completion
		// callback fires and isPlaying is false again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		completed.await();
		assertEquals(false, player.getTable("isPlaying"));
		call("kony.media.Media", 4, player);
		// After the call at index 4 the object no longer holds a player.
		assertEquals(null, player.player);
	}

	@Test
	public void recordingEndsWithItsFileOrFailsWithoutThePermission() throws Exception {
		ServiceCallTest.launch();
		Application app = RuntimeEnvironment.getApplication();
		File target = new File(app.getFilesDir(), "memo.3gp");
		// createNewFile must return true, so the target must not exist beforehand; the end of the
		// test expects it gone.
		assertTrue(target.createNewFile());
		Object file = KonyJSVM.createJSObject("kony.io.File", new Object[]{target});
		MapUtilsTest.Callback success = new MapUtilsTest.Callback();
		MapUtilsTest.Callback failure = new MapUtilsTest.Callback();
		LuaTable callbacks = new LuaTable();
		callbacks.setTable("onSuccess", success);
		callbacks.setTable("onFailure", failure);
		RecorderObject recorder = (RecorderObject) KonyJSVM.getLibrary("kony.media").execute(2, new Object[]{file, callbacks})[0];

		// Without RECORD_AUDIO granted, the call at index 0 reports PermissionDenied through
		// onFailure.
		call("kony.media.Record", 0, recorder);
		assertArrayEquals(new Object[]{"PermissionDenied"}, failure.await());

		// Once the permission is granted, calls 0 and 1 on the same recorder end with onSuccess.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		call("kony.media.Record", 0, recorder);
		call("kony.media.Record", 1, recorder);
		File recorded = ((FileObject) success.await()[0]).getFile();
		// The recording lands beside the target as memo.m4a, while the memo.3gp target no longer
		// exists.
		assertEquals(new File(app.getFilesDir(), "memo.m4a"), recorded);
		assertTrue(recorded.isFile());
		assertFalse(target.exists());
	}
}
