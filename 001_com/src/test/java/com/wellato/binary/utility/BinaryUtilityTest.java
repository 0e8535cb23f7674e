/*
 * Tests two helpers on the program and back end that BinaryTestSupport starts. BlobStoreUtil keeps
 * blobs as Base64 text files in one directory and decodes each into a sibling file with a _binary
 * suffix. DownloadUtil runs a polling thread that asks a JS Function for jobs, downloads each
 * job's url and reports to JS success and error Functions. Both sides record their calls in queues
 * that await drains while running the started HTTP services.
 */
package com.wellato.binary.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.wellato.binarydatamanager.BinaryTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class BinaryUtilityTest extends BinaryTestSupport {

	/**
	 * Each recorded call is stored as its Function's name followed by the first two arguments.
	 */
	private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
	/**
	 * What getJobs hands out per poll: a LuaTable of jobs, or a RuntimeException to throw. When
	 * the queue is empty, poll gives null.
	 */
	private final BlockingQueue<Object> jobs = new LinkedBlockingQueue<>();

	private Function recording(final String name) {
		return new Function() {
			@Override
			public Object[] execute(Object[] args) {
				events.add(new Object[]{name, args[0], args[1]});
				return null;
			}
		};
	}

	private static LuaTable job(String id, String url) {
		LuaTable job = new LuaTable();
		job.map.put("id", id);
		job.map.put("url", url);
		return job;
	}

	@Test
	public void blobFilesHoldBase64AndDecodeIntoTheirBinaryTwin() throws Exception {
		BlobStoreUtil.createBlobsDir();
		// Bytes that are not text, zero included, so that the round trip checks binary content.
		byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
		String base64 = Base64.encodeToString(image, Base64.NO_WRAP);
		String saved = BlobStoreUtil.saveBase64File("img1", base64);
		// The saved Base64 file sits in the blob directory under the given id.
		assertEquals(new File(BlobStoreUtil.getDirectoryPath(), "img1").getPath(), saved);
		String binary = BlobStoreUtil.decodeBase64File(saved);
		assertEquals(saved + "_binary", binary);
		assertArrayEquals(image, Files.readAllBytes(new File(binary).toPath()));
		assertEquals(base64, BlobStoreUtil.getBase64FromFile(binary));
		String other = BlobStoreUtil.saveBase64File("img2", "AAE=");
		// decodeBase64Files returns the binary paths in the order of its input.
		assertEquals(new Vector<>(Arrays.asList(binary, other + "_binary")), BlobStoreUtil.decodeBase64Files(new Vector<>(Arrays.asList(saved, other))));
		assertEquals("AAE=", BlobStoreUtil.getBase64FromFiles(new Vector<>(Arrays.asList(binary, other + "_binary"))).get(1));

		assertTrue(BlobStoreUtil.deleteBlobFile(saved));
		assertFalse(new File(saved).exists() || new File(binary).exists());
		// The directory ends up empty, so this call also removed img2's Base64 file, not only the
		// _binary ones.
		assertTrue(BlobStoreUtil.deleteAllBinaryFiles());
		assertEquals(0, new File(BlobStoreUtil.getDirectoryPath()).list().length);
	}

	@Test
	public void thePollingThreadRunsTheJobsThatJSHandsIt() throws Exception {
		byte[] doc = "on-demand document".getBytes(StandardCharsets.UTF_8);
		backend.binaries.put("doc", doc);
		Function getJobs = new Function() {
			@Override
			public Object[] execute(Object[] args) {
				Object next = jobs.poll();
				if (next instanceof RuntimeException) {
					throw (RuntimeException) next;
				}
				return new Object[]{next};
			}
		};
		LuaTable round = new LuaTable();
		round.list.add(job("doc1", backend.url("/binary/doc")));
		// No binary is stored under "missing", so the second job takes the error path.
		round.list.add(job("doc2", backend.url("/binary/missing")));
		jobs.add(round);
		DownloadUtil.binaryThreadInit(null, getJobs, recording("success"), recording("error"));

		Object[] success = await(events);
		assertEquals("success", success[0]);
		assertEquals("doc1", ((LuaTable) success[1]).map.get("id"));
		// The second argument of success is the path of a file holding doc's Base64 text, not the
		// raw bytes.
		assertEquals(Base64.encodeToString(doc, Base64.NO_WRAP), new String(Files.readAllBytes(new File((String) success[2]).toPath()), StandardCharsets.US_ASCII));
		Object[] error = await(events);
		assertEquals("error", error[0]);
		assertEquals("doc2", ((LuaTable) error[1]).map.get("id"));

		// a failing JS callback stops the thread; it starts again when asked
		jobs.add(new IllegalStateException("JS error"));
		// The exception thrown from getJobs reaches the error Function, with its message as the
		// second argument, and stops the thread.
		DownloadUtil.init();
		assertEquals("JS error", await(events)[2]);
		LuaTable again = new LuaTable();
		again.list.add(job("doc3", backend.url("/binary/doc")));
		jobs.add(again);
		jobs.add(new IllegalStateException("stop"));
		// After the restart the thread runs doc3, and then the queued "stop" exception ends it
		// again.
		DownloadUtil.restartThread();
		assertEquals("doc3", ((LuaTable) await(events)[1]).map.get("id"));
		assertEquals("stop", await(events)[2]);
	}
}
