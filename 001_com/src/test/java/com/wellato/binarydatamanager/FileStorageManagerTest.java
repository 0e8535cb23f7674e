/*
 * Tests FileStorageManager against the back end under /services/docs. It covers chunked raw-byte
 * uploads with progress events, listing by a filter, downloading into the app's downloads
 * directory, reuse of a file already there, metadata updates, and deletion by id or by criteria.
 * Bad input and server errors must produce Failure callbacks. Every operation reports through one
 * BinaryCallback that queues a (CallbackType, result map) pair, and next() takes the next pair and
 * checks its type.
 */
package com.wellato.binarydatamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.UploadInputType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.manager.FileStorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class FileStorageManagerTest extends BinaryTestSupport {

	private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
	/**
	 * One callback serves every operation. The order of the queue is the order in which results
	 * arrive.
	 */
	private final BinaryCallback callback = (type, result) -> events.add(new Object[]{type, result});
	/**
	 * A singleton, so the same instance carries over between tests.
	 */
	private final FileStorageManager manager = FileStorageManager.getInstance();
	private String url;

	@Before
	public void setContext() {
		// Set for each test, after BinaryTestSupport has started the program that provides the
		// context.
		manager.setContext(KonyMain.getAppContext());
		url = backend.url("/services/docs");
	}

	private Map<String, Object> next(CallbackType expected) throws Exception {
		Object[] event = await(events);
		assertEquals(String.valueOf(event[1]), expected, event[0]);
		return (Map<String, Object>) event[1];
	}

	private static HashMap<String, Object> map(Object... keysAndValues) {
		HashMap<String, Object> map = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * Uploads the bytes and returns the Success file_id. It checks that exactly one UploadStarted
	 * comes first, then any number of UploadInProgress events each giving the full byte count,
	 * then UploadEnded.
	 */
	private String upload(String name, byte[] bytes, int chunkSize) throws Exception {
		HashMap<String, Object> params = map("headers", map("X-Kony-Authorization", "token"), "metadata", map("file_name", name),
				"file", map("rawBytes", Base64.getEncoder().encodeToString(bytes)));
		manager.upload(url, UploadInputType.UploadInputTypeRawBytes, params, callback, map("chunkSize", chunkSize));
		assertEquals(OperationState.UploadStarted, next(CallbackType.Progress).get("state"));
		Map<String, Object> progress;
		// Enum constants can be compared with ==.
		while ((progress = next(CallbackType.Progress)).get("state") == OperationState.UploadInProgress) {
			Map<?, ?> data = (Map<?, ?>) progress.get("progressData");
			assertEquals(bytes.length, data.get("totalBytesToUpload"));
		}
		assertEquals(OperationState.UploadEnded, progress.get("state"));
		return (String) next(CallbackType.Success).get("file_id");
	}

	@Test
	public void uploadsInChunksThenListsDownloadsUpdatesAndDeletes() throws Exception {
		byte[] contract = "a contract of twenty-nine bytes".getBytes(StandardCharsets.UTF_8);
		// The 31 bytes exceed the chunkSize of 8, so the progress loop in upload sees in-progress
		// events.
		String fileId = upload("contract.txt", contract, 8);
		assertArrayEquals(contract, backend.binaries.getFileBytes(fileId));
		// Once all chunks are in, the back end's record shows committed as the string "true".
		assertEquals("true", backend.binaries.getRecords().get(fileId).get("committed"));

		manager.listFiles(url, "file_name eq 'contract.txt'", Collections.singletonMap("X-Kony-Authorization", "token"), callback, null);
		Map<String, Object> listed = next(CallbackType.Success);
		List<Map<String, Object>> records = (List<Map<String, Object>>) listed.get("records");
		assertEquals(1, records.size());
		assertEquals(fileId, records.get(0).get("file_id"));
		// requestContext echoes the filter that the list call was given.
		assertEquals("file_name eq 'contract.txt'", listed.get("requestContext"));

		HashMap<String, Object> download = map("headers", map(), "metadata", map("file_id", fileId));
		manager.download(url, download, callback, null);
		Map<String, Object> downloaded = next(CallbackType.Success);
		File file = new File((String) downloaded.get("filePath"));
		// A download is saved as downloads/<file_name> under the app's data directory.
		assertEquals(new File(KonyMain.getAppContext().getApplicationInfo().dataDir, "downloads/contract.txt"), file);
		assertArrayEquals(contract, Files.readAllBytes(file.toPath()));
		assertEquals(map("file_id", fileId), downloaded.get("requestContext"));

		// a downloaded file is reused, unless forceDownload
		Files.write(file.toPath(), new byte[]{1});
		// The file was overwritten with one byte, so getting that byte back shows that the
		// existing file was reused without a new download.
		manager.download(url, download, callback, null);
		assertArrayEquals(new byte[]{1}, Files.readAllBytes(new File((String) next(CallbackType.Success).get("filePath")).toPath()));
		manager.download(url, download, callback, map("forceDownload", true));
		assertArrayEquals(contract, Files.readAllBytes(new File((String) next(CallbackType.Success).get("filePath")).toPath()));

		manager.update(url, map("headers", map(), "metadata", map("file_id", fileId, "tags", "signed")), callback, null);
		// Counts come back as doubles, as numbers parsed from the JSON response.
		assertEquals(1.0, next(CallbackType.Success).get("updatedRecords"));
		assertEquals("signed", backend.binaries.getRecords().get(fileId).get("tags"));

		manager.deleteById(url, fileId, null, new HashMap<>(), callback, null);
		assertEquals(1.0, next(CallbackType.Success).get("totalRecords"));
		assertNull(backend.binaries.getRecords().get(fileId));
	}

	@Test
	public void deletingByCriteriaPollsUntilTheServerIsDone() throws Exception {
		upload("a.log", new byte[]{1, 2, 3}, 1024);
		upload("b.log", new byte[]{4}, 1024);
		String kept = upload("c.txt", new byte[]{5}, 1024);
		// The criteria match only a.log. The null file_namespace is passed through with the other
		// criteria.
		manager.deleteByCriteria(url, map("file_namespace", null, "file_name", "a.log"), new HashMap<>(), callback, null);
		Map<String, Object> deleted = next(CallbackType.Success);
		assertEquals(1.0, deleted.get("totalRecords"));
		// The result reaching Success has no poll_status key.
		assertFalse(deleted.containsKey("poll_status"));
		// b.log and c.txt remain, so only the matching record was deleted.
		assertEquals(2, backend.binaries.getRecords().size());
		assertTrue(backend.binaries.getRecords().containsKey(kept));
	}

	@Test
	public void wrongInputsAndServerErrorsGiveTheFailureCallback() throws Exception {
		// An unusable URL fails with errorCode 6018.
		manager.listFiles("not a url", null, null, callback, null);
		assertEquals(6018, ((Map<?, ?>) next(CallbackType.Failure).get("Error")).get("errorCode"));
		manager.upload(url, UploadInputType.UploadInputTypeLocalFilePath, map("headers", map(), "metadata", map("file_name", "x"),
				"file", map("filePath", "/no/such/file")), callback, null);
		assertEquals(6007, ((Map<?, ?>) next(CallbackType.Failure).get("Error")).get("errorCode"));
		// An id made only of whitespace fails with errorCode 6026.
		manager.deleteById(url, " ", null, null, callback, null);
		assertEquals(6026, ((Map<?, ?>) next(CallbackType.Failure).get("Error")).get("errorCode"));

		// Server-side failures take different shapes: a failed download carries an ErrorContext,
		// while a failed update carries the server's opstatus as a double.
		manager.download(url, map("headers", map(), "metadata", map("file_id", "missing")), callback, null);
		assertTrue(next(CallbackType.Failure).containsKey("ErrorContext"));
		manager.update(url, map("headers", map(), "metadata", map("file_id", "missing")), callback, null);
		assertEquals(6020.0, next(CallbackType.Failure).get("opstatus"));
	}
}
