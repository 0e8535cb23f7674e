/*
 * Drives the online download and upload managers against the test back end and checks the order
 * and content of their callbacks through one shared event queue. Each callback pushes an Object[]
 * whose first element is an event tag. next pops the following event and asserts that tag, so the
 * assertions read in the order the managers fire callbacks. Download tests cover URL templates
 * filled from the download context, chunked progress, HMACDigest signing and failure codes. Upload
 * tests cover a file path, raw bytes sent as multipart or signed, and refused or incomplete
 * configs.
 */
package com.wellato.binarydatamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyMain;
import com.solvavo.stubs.BinaryStore;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.manager.OnlineBinaryDownloadManager;
import com.wellato.binarydatamanager.manager.OnlineBinaryUploadManager;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class OnlineBinaryTest extends BinaryTestSupport {

	/**
	 * Shared by the download and upload callbacks. Each test waits for one task's events before
	 * starting the next task, so the queue order is that task's callback order.
	 */
	private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

	/**
	 * Records each download callback as a tagged array. started keeps the context so a test can
	 * compare it, chunk keeps the bytes so far and the total, completed keeps the written file
	 * path, and failed keeps the exception at index 2.
	 */
	private final IBinaryDownloadCallbacks downloadCallbacks = new IBinaryDownloadCallbacks() {
		public void onFileDownloadStarted(String blobId, HashMap<String, Object> context) {
			events.add(new Object[]{"started", blobId, context});
		}

		public void onChunkDownloadCompleted(String blobId, int bytesDownloaded, int totalBytes, HashMap<String, Object> context) {
			// bytesDownloaded is cumulative: with a chunk size of 12 the test expects 12, 24 and
			// then the full length.
			events.add(new Object[]{"chunk", bytesDownloaded, totalBytes});
		}

		public void onStreamDownloadCompleted(String blobId, Chunk chunk, HashMap<String, Object> context) {
			events.add(new Object[]{"stream", chunk});
		}

		public void onFileDownloadCompleted(String blobId, String filePath, HashMap<String, Object> context) {
			events.add(new Object[]{"completed", blobId, filePath});
		}

		public void onDownloadFailure(String blobId, BinaryDataException exception, HashMap<String, Object> context) {
			events.add(new Object[]{"failed", blobId, exception});
		}
	};

	/**
	 * Upload events carry the session id at index 1. completed adds the server's response body,
	 * and failed adds the exception and the HTTP response.
	 */
	private final IBinaryUploadCallbacks uploadCallbacks = new IBinaryUploadCallbacks() {
		public void onBytesUploadStarted(String sessionId, HashMap<String, Object> context) {
			events.add(new Object[]{"started", sessionId});
		}

		public void onBytesUploadCompleted(String sessionId, String responseBody, HashMap<String, Object> context) {
			events.add(new Object[]{"completed", sessionId, responseBody});
		}

		public void onUploadFailure(String sessionId, BinaryDataException exception, KNYHttpResponse response, HashMap<String, Object> context) {
			events.add(new Object[]{"failed", sessionId, exception, response});
		}
	};

	/**
	 * Both managers are singletons, so each is given the app context before any test creates a
	 * task.
	 */
	@Before
	public void setContext() {
		OnlineBinaryDownloadManager.getInstance().setContext(KonyMain.getAppContext());
		OnlineBinaryUploadManager.getInstance().setContext(KonyMain.getAppContext());
	}

	/**
	 * Takes the next event through the inherited await and fails unless its tag matches. The
	 * assertion message is element 2 of the event, so a failure event shows its exception instead
	 * of only the tag mismatch.
	 */
	private Object[] next(String expected) throws Exception {
		Object[] event = await(events);
		assertEquals(String.valueOf(event.length > 2 ? event[2] : null), expected, event[0]);
		return event;
	}

	/**
	 * Builds a HashMap from alternating keys and values. An odd count throws
	 * ArrayIndexOutOfBoundsException at the last key, and a non-String key throws
	 * ClassCastException.
	 */
	private static HashMap<String, Object> map(Object... keysAndValues) {
		HashMap<String, Object> map = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	public void downloadsFromAURLTemplateInChunksIntoTheDownloadsFolder() throws Exception {
		byte[] report = "quarterly report, in three chunks".getBytes(StandardCharsets.UTF_8);
		backend.binaries.put("files/report.txt", report);
		HashMap<String, Object> downloadContext = map("fileId", "report-1", "name", "report.txt");
		// The ${name} placeholder is filled from the download context, so the request goes to
		// /binary/files/report.txt. A ChunkSize of 12 splits the 33-byte report into chunks ending
		// at 12, 24 and 33.
		HashMap<String, Object> serviceConfig = map("URL", backend.url("/binary/files/${name}"), "ChunkSize", 12, "X-Kony-Authorization", "token");

		OnlineBinaryDownloadManager.getInstance().createAndStartOnlineDownloadTask(downloadContext, false, serviceConfig, downloadCallbacks, null);
		Object[] started = next("started");
		assertEquals("report-1", started[1]);
		assertEquals(downloadContext, started[2]);
		Object[] chunk = next("chunk");
		assertEquals(12, chunk[1]);
		assertEquals(report.length, chunk[2]);
		assertEquals(24, next("chunk")[1]);
		assertEquals(report.length, next("chunk")[1]);
		Object[] completed = next("completed");
		File file = new File((String) completed[2]);
		// The file lands in a downloads folder under the app's data directory, and its name ends
		// with an underscore followed by the fileId from the context.
		assertEquals(new File(KonyMain.getAppContext().getApplicationInfo().dataDir, "downloads"), file.getParentFile());
		assertTrue(file.getName().endsWith("_report-1"));
		assertArrayEquals(report, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void signsAnS3DownloadFromTheTemplatesAuthParameters() throws Exception {
		backend.binaries.put("s3/bucket/k.bin", new byte[]{9, 8, 7});
		// ${secret} in the auth parameters is resolved from the download context. The same
		// template therefore succeeds with the store's secret key and fails when the context gives
		// "wrong".
		HashMap<String, Object> serviceConfig = map("URL", backend.url("/binary/s3/bucket/${key}"), "Auth", "HMACDigest",
				"AuthParameters", map("accessKey", BinaryStore.S3_ACCESS_KEY, "secretKey", "${secret}", "region", "us-east-1"));
		OnlineBinaryDownloadManager.getInstance().createAndStartOnlineDownloadTask(map("key", "k.bin", "secret", BinaryStore.S3_SECRET_KEY),
				false, serviceConfig, downloadCallbacks, null);
		next("started");
		next("chunk");
		assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(new File((String) next("completed")[2]).toPath()));

		OnlineBinaryDownloadManager.getInstance().createAndStartOnlineDownloadTask(map("key", "k.bin", "secret", "wrong"),
				false, serviceConfig, downloadCallbacks, null);
		next("started");
		// The signing failure arrives wrapped: code 6003 is found only on the first inner
		// exception of the reported exception.
		assertEquals(6003, ((BinaryDataException) ((BinaryDataException) next("failed")[2]).getInnerExceptions().get(0)).getErrorCode());
	}

	@Test
	public void aMissingURLOrFileFailsTheDownload() throws Exception {
		// With no URL key in the service config, the task fails before it starts: a failed event
		// with code 6005 arrives and no started event comes first.
		OnlineBinaryDownloadManager.getInstance().createAndStartOnlineDownloadTask(map("fileId", "x"), false, map("relativepath", "/x", "headers", new HashMap<>()), downloadCallbacks, null);
		BinaryDataException missingUrl = (BinaryDataException) next("failed")[2];
		assertEquals(6005, missingUrl.getErrorCode());

		// A URL for which the back end holds no binary does start, then fails with 6002 wrapping
		// an inner 6003.
		OnlineBinaryDownloadManager.getInstance().createAndStartOnlineDownloadTask(map("fileId", "y"), false, map("URL", backend.url("/binary/none")), downloadCallbacks, null);
		next("started");
		BinaryDataException failed = (BinaryDataException) next("failed")[2];
		assertEquals(6002, failed.getErrorCode());
		assertEquals(6003, ((BinaryDataException) failed.getInnerExceptions().get(0)).getErrorCode());
		// The task for fileId y has already failed, so cancelDownloadTask throws with 5011 instead
		// of cancelling anything.
		try {
			OnlineBinaryDownloadManager.getInstance().cancelDownloadTask("y");
			fail("a finished download can't be cancelled");
		} catch (BinaryDataException e) {
			assertEquals(5011, e.getErrorCode());
		}
	}

	@Test
	public void uploadsAFileThroughTheUploadTemplate() throws Exception {
		File file = new File(KonyMain.getAppContext().getFilesDir(), "photo.jpg");
		byte[] photo = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
		Files.write(file.toPath(), photo);
		// FilePath points the upload at the file written above. The final assertion reads the
		// bytes back from the back end's binaries under the uploadParams fileName.
		HashMap<String, Object> config = map("URL", backend.url("/binary/template"), "FilePath", file.getPath(),
				"uploadParams", map("fileName", "photo.jpg"));

		// createAndStartOnlineUploadTask returns the session id at once, and both the started and
		// completed callbacks must echo it.
		String sessionId = OnlineBinaryUploadManager.getInstance().createAndStartOnlineUploadTask(config, uploadCallbacks, null);
		assertEquals(sessionId, next("started")[1]);
		Object[] completed = next("completed");
		assertEquals(sessionId, completed[1]);
		// The back end's response body reports the stored size in JSON, here 10 bytes for "jpeg
		// bytes".
		assertTrue((String) completed[2], ((String) completed[2]).contains("\"size\":" + photo.length));
		assertArrayEquals(photo, backend.binaries.get("photo.jpg"));
	}

	@Test
	public void uploadsRawBytesAsMultipartOrS3Signed() throws Exception {
		// The bytes include 0xff and the CR, LF, '-', '-' sequence used by multipart framing, so
		// the exact round trip shows the body is passed through unaltered.
		byte[] bytes = {0, 1, 2, (byte) 0xff, 13, 10, 45, 45};
		HashMap<String, Object> multipart = map("URL", backend.url("/binary/template"), "rawBytes", bytes,
				"uploadParams", map("fileName", "raw.bin", "mode", "multipart"));
		OnlineBinaryUploadManager.getInstance().createAndStartOnlineUploadTask(multipart, uploadCallbacks, null);
		next("started");
		assertTrue(((String) next("completed")[2]).contains("\"parts\":3"));
		assertArrayEquals(bytes, backend.binaries.get("raw.bin"));

		// With objectName and auth HMACDigest, the back end stores the bytes under s3/ plus the
		// object name rather than under a file name.
		HashMap<String, Object> signed = map("URL", backend.url("/binary/template"), "rawBytes", bytes,
				"uploadParams", map("objectName", "bucket/raw.bin", "auth", "HMACDigest"));
		OnlineBinaryUploadManager.getInstance().createAndStartOnlineUploadTask(signed, uploadCallbacks, null);
		next("started");
		next("completed");
		assertArrayEquals(bytes, backend.binaries.get("s3/bucket/raw.bin"));
	}

	@Test
	public void wrongUploadInputsGiveTheFailureCallback() throws Exception {
		// An empty URL fails with 6012 without a started event. A valid URL with neither FilePath
		// nor rawBytes fails with 6010.
		OnlineBinaryUploadManager.getInstance().createAndStartOnlineUploadTask(map("URL", ""), uploadCallbacks, null);
		assertEquals(6012, ((BinaryDataException) next("failed")[2]).getErrorCode());
		OnlineBinaryUploadManager.getInstance().createAndStartOnlineUploadTask(map("URL", backend.url("/binary/template")), uploadCallbacks, null);
		assertEquals(6010, ((BinaryDataException) next("failed")[2]).getErrorCode());

		// the server refuses the template request
		HashMap<String, Object> refused = map("URL", backend.url("/binary/missing"), "rawBytes", new byte[]{1},
				"headers", new Hashtable<>(map("X-Custom", "x")));
		// The headers here are a Hashtable, unlike the HashMap configs above. The request to an
		// unknown path fails with an outer 6006 wrapping an inner 6008.
		OnlineBinaryUploadManager.getInstance().createAndStartOnlineUploadTask(refused, uploadCallbacks, null);
		Object[] failed = next("failed");
		assertEquals(6008, ((BinaryDataException) ((BinaryDataException) failed[2]).getInnerExceptions().get(0)).getErrorCode());
		assertEquals(6006, ((BinaryDataException) failed[2]).getErrorCode());
	}
}
