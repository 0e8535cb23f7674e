package com.wellato.binarydatamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.manager.BinaryDataHandler;
import com.wellato.binarydatamanager.manager.BinaryDataManager;
import com.wellato.binarydatamanager.misc.Chunk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Drives BinaryDataManager directly against a sync database with rows 1 and 2; row 9 is
 * deliberately absent.
 */
@RunWith(RobolectricTestRunner.class)
public class BinaryDataManagerTest extends BinaryTestSupport {

	private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
	private final BinaryDataManager manager = BinaryDataManager.getInstance();
	/**
	 * Every event stores its kind at [0], the payload at [1], success at [2] and the error map at
	 * [3]; the tests index by that layout.
	 */
	private final BinaryDataHandler handler = new BinaryDataHandler() {
		public void onCreateTask(String blobId, boolean success, HashMap<String, Object> error) {
			events.add(new Object[]{"create", blobId, success, error});
		}

		public void onFilePathReceived(boolean success, String filePath, HashMap<String, Object> error) {
			events.add(new Object[]{"path", filePath, success, error});
		}

		public void onBinaryDeleteComplete(boolean success, HashMap<String, Object> result, HashMap<String, Object> error) {
			events.add(new Object[]{"delete", result, success, error});
		}

		public void onDownloadPaused(String blobId, boolean success, HashMap<String, Object> output, HashMap<String, Object> error) {
			events.add(new Object[]{"paused", output, success, error});
		}

		public void onDownloadCancelled(String blobId, boolean success, HashMap<String, Object> error) {
			events.add(new Object[]{"cancelled", blobId, success, error});
		}

		public void onDownloadComplete(String blobId, boolean success, String filePath, HashMap<String, Object> error) {
			events.add(new Object[]{"complete", filePath, success, error});
		}
	};

	@Before
	public void createSyncDatabase() {
		Context context = KonyMain.getAppContext();
		manager.setContext(context);
		manager.clearBinaryDataManagerState();
		// The database is recreated for each test, so no blob metadata carries over between tests.
		context.deleteDatabase("syncdb");
		SQLiteDatabase db = context.openOrCreateDatabase("syncdb", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE items (id INTEGER PRIMARY KEY, photo BLOB, konyBlobId_photo TEXT)");
		db.execSQL("INSERT INTO items (id) VALUES (1), (2)");
		db.close();
	}

	/**
	 * Bytes follow i*7+seed with byte wrap-around, e.g. bytes(3, 1) = {1, 8, 15}, so a chunk at
	 * the wrong offset shows as a mismatch.
	 */
	private static byte[] bytes(int size, int seed) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * 7 + seed);
		}
		return bytes;
	}

	private static HashMap<String, String> row(String id) {
		HashMap<String, String> key = new HashMap<>();
		key.put("id", id);
		return key;
	}

	private HashMap<String, Object> config(int chunkSize) {
		HashMap<String, Object> config = new HashMap<>();
		config.put("URL", backend.url("/binary/"));
		config.put("ScopeName", "scope");
		// ChunkSize is an int here; through the namespace it arrives as a double.
		config.put("ChunkSize", chunkSize);
		return config;
	}

	private Object[] next(String expected) throws Exception {
		Object[] event = await(events);
		assertEquals(expected, event[0]);
		return event;
	}

	private String createTask(String id, int chunkSize) throws Exception {
		manager.createTask("syncdb", "items", "photo", row(id), config(chunkSize), handler);
		Object[] created = next("create");
		// The error map is the assertion message, so a failed creation shows why.
		assertEquals(String.valueOf(created[3]), true, created[2]);
		return (String) created[1];
	}

	/**
	 * Returns -1 when the blob has no metadata row at all, which is how a forgotten download is
	 * detected.
	 */
	private static int state(String blobId) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(KonyMain.getAppContext().getDatabasePath("syncdb").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = db.rawQuery("SELECT state FROM konysyncBLOBMANAGER WHERE id = ?", new String[]{blobId})) {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			db.close();
		}
	}

	@Test
	public void downloadsARowsBinaryInChunksIntoItsBlobFileAndRecordsItsPath() throws Exception {
		// 2500 bytes at chunk size 1000 take three requests: 1000, 1000, 500.
		byte[] photo = bytes(2500, 1);
		backend.binaries.put("scope/items/binary?id=1", photo);
		String blobId = createTask("1", 1000);

		manager.startDownload(blobId, handler);
		Object[] complete = next("complete");
		assertEquals(true, complete[2]);
		String path = (String) complete[1];
		// The blob file is <dataDir>/blobs/<blobId>.
		assertEquals(new File(KonyMain.getAppContext().getApplicationInfo().dataDir, "blobs/" + blobId).getPath(), path);
		assertArrayEquals(photo, Files.readAllBytes(new File(path).toPath()));
		assertEquals(BinaryDataManagerConstants.FILE_AVAILABLE, state(blobId));

		manager.getBinaryDataFilePath("syncdb", "items", "photo", row("1"), handler);
		assertEquals(path, next("path")[1]);

		// Deleting removes the file but keeps the metadata row, with its state reset to
		// DOWNLOAD_NOT_STARTED; the later path lookup fails with 5001.
		manager.deleteBinaryObject("syncdb", "items", "photo", row("1"), new HashMap<>(), handler);
		Object[] deleted = next("delete");
		assertEquals(blobId, ((Map<?, ?>) deleted[1]).get("BlobID"));
		assertFalse(new File(path).exists());
		assertEquals(BinaryDataManagerConstants.DOWNLOAD_NOT_STARTED, state(blobId));
		manager.getBinaryDataFilePath("syncdb", "items", "photo", row("1"), handler);
		Object[] noPath = next("path");
		assertEquals(false, noPath[2]);
		assertEquals(5001, ((Map<?, ?>) noPath[3]).get("errorCode"));
	}

	@Test
	public void aPausedDownloadResumesWhereItStopped() throws Exception {
		byte[] first = bytes(5000, 1);
		backend.binaries.put("scope/items/binary?id=2", first);
		String blobId = createTask("2", 1000);
		File file = new File(KonyMain.getAppContext().getApplicationInfo().dataDir, "blobs/" + blobId);

		manager.startDownload(blobId, handler);
		BlockingQueue<Boolean> written = new LinkedBlockingQueue<>();
		// The test thread must stay inside await() to run the services, so the pause comes from
		// another thread once the first bytes are on disk.
		new Thread(() -> {
			while (file.length() == 0) {
				Thread.yield();
			}
			manager.pauseDownload(blobId, handler);
			written.add(true);
		}).start();
		await(written);
		Object[] paused = next("paused");
		assertEquals(true, paused[2]);
		assertTrue((Integer) ((Map<?, ?>) paused[1]).get("TotalBytesDownloaded") > 0);
		int kept = (int) file.length();
		// The file must hold some bytes but not all 5000, which shows the pause took effect
		// mid-download.
		assertTrue(kept > 0 && kept < 5000);
		assertEquals(BinaryDataManagerConstants.DOWNLOAD_PAUSED, state(blobId));

		runServices(300); // the request that was under way when the download paused ends, unused
		// what was downloaded stays: a resumed download doesn't fetch it again
		try (RandomAccessFile local = new RandomAccessFile(file, "rw")) {
			// These zeros survive only if the resume fetches from where it stopped; refetching
			// from 0 would write the original bytes back.
			local.write(new byte[10]);
		}
		manager.resumeDownload(blobId, handler);
		Object[] complete = next("complete");
		assertEquals(true, complete[2]);
		byte[] expected = first.clone();
		Arrays.fill(expected, 0, 10, (byte) 0);
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
		assertEquals(BinaryDataManagerConstants.FILE_AVAILABLE, state(blobId));
	}

	@Test
	public void aStoppedDownloadForgetsItsFileAndMetadata() throws Exception {
		backend.binaries.put("scope/items/binary?id=2", bytes(5000, 1));
		String blobId = createTask("2", 1000);
		File file = new File(KonyMain.getAppContext().getApplicationInfo().dataDir, "blobs/" + blobId);
		manager.startDownload(blobId, handler);
		new Thread(() -> {
			while (file.length() == 0) {
				Thread.yield();
			}
			manager.stopDownload(blobId, handler);
		}).start();
		Object[] cancelled = next("cancelled");
		assertEquals(true, cancelled[2]);
		// Stopping removes the file, the metadata row (state -1) and the id in konyBlobId_photo.
		assertFalse(file.exists());
		assertEquals(-1, state(blobId));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(KonyMain.getAppContext().getDatabasePath("syncdb").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = db.rawQuery("SELECT konyBlobId_photo FROM items WHERE id = 2", null)) {
			assertTrue(cursor.moveToFirst() && cursor.isNull(0));
		} finally {
			db.close();
		}
	}

	@Test
	public void getBinaryStreamsTheChunksOrCountsThemIntoTheFile() throws Exception {
		// 25 bytes at chunk size 10 stream at offsets 0, 10 and 20, holding 10, 10 and 5 bytes.
		byte[] photo = bytes(25, 3);
		backend.binaries.put("scope/items/binary?id=2", photo);
		BlockingQueue<Object[]> chunks = new LinkedBlockingQueue<>();
		IBinaryDownloadCallbacks callbacks = new IBinaryDownloadCallbacks() {
			public void onFileDownloadStarted(String blobId, HashMap<String, Object> context) {
			}

			public void onChunkDownloadCompleted(String blobId, int bytesDownloaded, int totalBytes, HashMap<String, Object> context) {
				chunks.add(new Object[]{"chunk", bytesDownloaded, totalBytes});
			}

			public void onStreamDownloadCompleted(String blobId, Chunk chunk, HashMap<String, Object> context) {
				chunks.add(new Object[]{"stream", chunk.getChunkBuffer(), chunk.getOffset()});
			}

			public void onFileDownloadCompleted(String blobId, String filePath, HashMap<String, Object> context) {
			}

			public void onDownloadFailure(String blobId, BinaryDataException exception, HashMap<String, Object> context) {
				chunks.add(new Object[]{"failure", exception});
			}
		};
		HashMap<String, Object> info = new HashMap<>();
		info.put("SourceDB", "syncdb");
		info.put("TableName", "items");
		info.put("BinaryColumn", "photo");
		info.put("PrimaryKeyTable", row("2"));
		info.put("ScopeName", "scope");
		info.put("ChunkSize", 10);
		manager.getBinary(backend.url("/binary/"), true, info, callbacks);
		ByteArrayOutputStream streamed = new ByteArrayOutputStream();
		for (int offset = 0; offset < 25; offset += 10) {
			Object[] chunk = await(chunks);
			assertEquals("stream", chunk[0]);
			assertEquals(offset, chunk[2]);
			streamed.write((byte[]) chunk[1]);
		}
		assertArrayEquals(photo, streamed.toByteArray());

		runServices(300);
		manager.getBinary(backend.url("/binary/"), false, new HashMap<>(info), callbacks);
		// Without streaming, progress is cumulative: 10, 20, then 25 of 25.
		for (int done : new int[]{10, 20, 25}) {
			Object[] chunk = await(chunks);
			assertEquals(done, chunk[1]);
			assertEquals(25, chunk[2]);
		}
		manager.getBinary("", false, new HashMap<>(info), callbacks);
		// The empty URL fails through onDownloadFailure, whose exception is at [1].
		assertEquals(6005, ((BinaryDataException) await(chunks)[1]).getErrorCode());
	}

	@Test
	public void wrongInputsAndServerErrorsReachTheErrorCallbacks() throws Exception {
		manager.createTask("syncdb", "items", "photo", row("9"), config(1000), handler);
		Object[] created = next("create");
		assertEquals(false, created[2]);
		// Row 9 doesn't exist, so the task can't be created and the error is 5004.
		assertEquals(5004, ((Map<?, ?>) created[3]).get("errorCode"));

		manager.startDownload(null, handler);
		// A null blob id is reported through onDownloadComplete with 5005.
		assertEquals(5005, ((Map<?, ?>) next("complete")[3]).get("errorCode"));
		manager.pauseDownload("unknown", handler);
		assertEquals(5003, ((Map<?, ?>) next("paused")[3]).get("errorCode"));

		// the server holds no binary for the row
		String blobId = createTask("1", 1000);
		manager.startDownload(blobId, handler);
		Object[] failed = next("complete");
		assertEquals(false, failed[2]);
		// Server errors carry String codes, unlike the manager's Integer codes such as 5005.
		assertEquals("6003", ((Map<?, ?>) failed[3]).get("errorCode"));
		assertEquals(BinaryDataManagerConstants.DOWNLOAD_ERRORED, state(blobId));

		// stopping a created task forgets its metadata
		String again = createTask("1", 1000);
		manager.stopDownload(again, handler);
		assertEquals(true, next("cancelled")[2]);
		assertEquals(-1, state(again));
		// An unknown id still gets the cancelled callback, with success false.
		manager.stopDownload("unknown", handler);
		Object[] notCreated = next("cancelled");
		assertEquals(false, notCreated[2]);
	}
}
