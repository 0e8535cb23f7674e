/*
 * Calls binarydata library methods by name through KonyJSVM, passing LuaTables, doubles and
 * Function callbacks, and checks the map each callback receives. The first test creates a download
 * task for the BLOB column of one SQLite row, downloads it and looks its file path up again. The
 * second uploads Base64 bytes and then streams them back in chunks. Failing calls are checked by
 * the errorCode in their Error map.
 */
package com.wellato.binarydatamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The "binarydata" namespace that the started program registers, called as the JS bindings would. */
@RunWith(RobolectricTestRunner.class)
public class BinaryDataFFITest extends BinaryTestSupport {

	/**
	 * Each callback call is stored as the callback's name and its first argument.
	 */
	private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

	private Function callback(final String name) {
		return new Function() {
			@Override
			public Object[] execute(Object[] args) {
				events.add(new Object[]{name, args[0]});
				return null;
			}
		};
	}

	private Map<?, ?> next(String expected) throws Exception {
		Object[] event = await(events);
		// The payload is the assertion message, so a wrong callback shows what it carried.
		assertEquals(String.valueOf(event[1]), expected, event[0]);
		return (Map<?, ?>) event[1];
	}

	/**
	 * Arguments alternate key and value, filling the table's map part.
	 */
	private static LuaTable table(Object... keysAndValues) {
		LuaTable table = new LuaTable();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			table.map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return table;
	}

	private static Object call(String method, Object... params) {
		Library library = KonyJSVM.getLibrary("binarydata");
		// library.execute takes a method's position in getMethods(), so the name is looked up
		// there. Only the first returned value is passed back.
		Object[] result = library.execute(Arrays.asList(library.getMethods()).indexOf(method), params);
		return result == null ? null : result[0];
	}

	@Test
	public void downloadsARowsBinaryThroughTheNamespace() throws Exception {
		Context context = KonyMain.getAppContext();
		// Deleting first gives every run a fresh "appdb" database.
		context.deleteDatabase("appdb");
		SQLiteDatabase db = context.openOrCreateDatabase("appdb", Context.MODE_PRIVATE, null);
		// The row with nid 7 gets neither scan nor konyBlobId_scan, so the binary must come from
		// the back end.
		db.execSQL("CREATE TABLE notes (nid INTEGER PRIMARY KEY, scan BLOB, konyBlobId_scan TEXT)");
		db.execSQL("INSERT INTO notes (nid) VALUES (7)");
		db.close();
		byte[] scan = "scanned page".getBytes(StandardCharsets.UTF_8);
		// The back end key is ScopeName/table/binary?key=value, which for row nid 7 under scope
		// "sc" gives this path below the /binary/ URL.
		backend.binaries.put("sc/notes/binary?nid=7", scan);

		// The key value is a double, as numbers arrive from JS, and still matches the integer nid
		// 7.
		LuaTable key = table("nid", 7.0);
		// ChunkSize 5 is below the 12 bytes of the scan.
		call("createTask", "appdb", "notes", "scan", key, table("URL", backend.url("/binary/"), "ScopeName", "sc", "ChunkSize", 5.0), callback("created"));
		Map<?, ?> created = next("created");
		assertEquals(true, created.get("Status"));
		call("startDownload", created.get("BlobID"), callback("downloaded"));
		Map<?, ?> downloaded = next("downloaded");
		assertEquals(String.valueOf(downloaded), true, downloaded.get("Status"));
		assertArrayEquals(scan, Files.readAllBytes(new File((String) downloaded.get("FilePath")).toPath()));
		call("getBinaryDataFilePath", "appdb", "notes", "scan", key, callback("path"));
		// Asking by database, table, column and key gives the same file that startDownload
		// produced.
		assertEquals(downloaded.get("FilePath"), next("path").get("FilePath"));

		// An empty BlobID fails with errorCode 5003, delivered as a number.
		call("startDownload", "", callback("failed"));
		Map<?, ?> failed = next("failed");
		assertEquals(false, failed.get("Status"));
		assertEquals(5003, ((Map<?, ?>) failed.get("Error")).get("errorCode"));
	}

	@Test
	public void uploadsAndStreamsOnlineBinariesThroughTheNamespace() throws Exception {
		byte[] bytes = "raw bytes from JS".getBytes(StandardCharsets.UTF_8);
		LuaTable upload = table("URL", backend.url("/binary/template"), "rawBytes", Base64.encodeToString(bytes, Base64.NO_WRAP),
				"uploadParams", table("fileName", "js.bin"), "headers", table("X-App", "1"));
		// uploadBinaryData returns the session id straight away, and the started callback reports
		// the same id.
		String sessionId = (String) call("uploadBinaryData", upload, callback("started"), callback("completed"), callback("error"));
		assertEquals(sessionId, next("started").get("SessionID"));
		// FileDetails is JSON text whose size field equals the uploaded byte count.
		assertTrue(String.valueOf(next("completed").get("FileDetails")).contains("\"size\":" + bytes.length));
		assertArrayEquals(bytes, backend.binaries.get("js.bin"));

		call("uploadBinaryData", table("URL", ""), null, null, callback("error"));
		// Here errorCode is the string "6012", unlike the number 5003 above.
		assertEquals("6012", ((Map<?, ?>) next("error").get("Error")).get("errorCode"));

		LuaTable service = table("URL", backend.url("/binary/${name}"), "ChunkSize", 10.0);
		// With the started and chunk callbacks null, the streaming request reports errorCode
		// "9501" instead of running.
		call("getBinaryData", table("name", "js.bin", "fileId", "js"), true, service, null, null, null, callback("error"));
		assertEquals("9501", ((Map<?, ?>) next("error").get("Error")).get("errorCode"));
		call("getBinaryData", table("name", "js.bin", "fileId", "js"), true, service, callback("started"), callback("chunk"), null, callback("error"));
		next("started");
		ByteArrayOutputStream streamed = new ByteArrayOutputStream();
		// Chunks come as Base64 strings. The loop reads until as many bytes as were uploaded have
		// arrived, whatever the chunk count.
		while (streamed.size() < bytes.length) {
			streamed.write(Base64.decode((String) next("chunk").get("ChunkData"), Base64.DEFAULT));
		}
		assertArrayEquals(bytes, streamed.toByteArray());
	}
}
