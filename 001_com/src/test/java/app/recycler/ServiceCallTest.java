/*
 * Runs service calls through ServiceInvokerUrlConnection against a stub backend that is started
 * with port 0 before each test, and stopped after it with the integrity settings reset. The tests
 * cover a form post with a cookie, a multipart upload of a 70000 byte file, a cached GET answered
 * with 304 through a shadowed HttpResponseCache, a redirect and a bad URL. They also cover
 * response signature checks under two salts and aborting a call once the network goes. Each
 * request is built by call, run with execute and read with processResponse, whose result holds the
 * body at index 0 and a details map at index 1.
 */
package app.recycler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.http.HttpResponseCache;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.stubs.BackendServer;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ServiceCallTest {

	private BackendServer backend;

	/**
	 * Builds the main activity from the package's launch intent and takes it through setup; the
	 * other test classes here call it too.
	 */
	static KonyMain launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(KonyMain.class, intent).setup().get();
	}

	@Before
	public void start() throws Exception {
		launch();
		backend = new BackendServer(0).start();
	}

	@After
	public void stop() {
		// Clears the integrity settings, so a salt configured by one test does not reach the next.
		HttpIntegrityValidator.reset();
		backend.stop();
	}

	private static ServiceInvokerUrlConnection call(String url, String method, boolean useCache) {
		ServiceInvokerUrlConnection request = new ServiceInvokerUrlConnection(url, useCache);
		Hashtable<Object, Object> options = new Hashtable<>();
		// The method name is given in lowercase in the options table.
		options.put("method", method);
		request.setOptions(options);
		return request;
	}

	@SuppressWarnings("unchecked")
	private static Map<Object, Object> headers(Object[] response) {
		// The headers are a map under the headers key of the details map at index 1.
		return (Map<Object, Object>) ((HashMap<String, Object>) response[1]).get("headers");
	}

	@Test
	public void postReturnsBodyAndResponseDetails() throws Exception {
		ServiceInvokerUrlConnection request = call(backend.url("/service/echo"), "post", false);
		request.addHeader("Cookie", "app=1");
		// The space in the value is sent form-encoded as a plus, as the echoed body shows.
		request.addParam("name", "a b");
		request.execute();
		Object[] response = ServiceInvokerUrlConnection.processResponse(request);

		assertEquals("{\"method\":\"POST\",\"query\":\"\",\"body\":\"name=a+b\",\"cookie\":\"app=1\"}", response[0]);
		HashMap<?, ?> details = (HashMap<?, ?>) response[1];
		// The response code comes back as a double, 200.0.
		assertEquals(200.0, details.get("responsecode"));
		assertEquals(backend.url("/service/echo"), details.get("url"));
		// Set-Cookie is matched with either case for the first letter of the name.
		assertTrue(headers(response).toString(), headers(response).toString().matches(".*Set-[Cc]ookie=session=.*"));
	}

	@Test
	public void multipartUploadSendsTheWholeFile() throws Exception {
		byte[] bytes = new byte[70000];
		for (int i = 0; i < bytes.length; i++) {
			// i * 31 cast to a byte gives a repeating pattern, so a dropped or reordered chunk
			// would not match.
			bytes[i] = (byte) (i * 31);
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.bin");
		Files.write(file.toPath(), bytes);

		ServiceInvokerUrlConnection request = call(backend.url("/service/upload"), "post", false);
		// With a key in this filename= form, the value is a file path, and the backend stores the
		// upload under photo.bin.
		request.addParam("filename=photo.bin", file.getAbsolutePath());
		request.addParam("caption", "holiday");
		request.execute();
		String answer = (String) ServiceInvokerUrlConnection.processResponse(request)[0];

		assertArrayEquals(bytes, backend.getUpload("photo.bin"));
		// The caption part is echoed with its length: holiday has 7 characters.
		assertTrue(answer, answer.contains("caption=7:"));
	}

	/**
	 * Robolectric's HttpResponseCache keeps nothing; this one caches GET answers as Android's does, and like it lets a
	 * request that carries its own If-None-Match or If-Modified-Since through to the server.
	 */
	@Implements(HttpResponseCache.class)
	public static class CachingShadow {
		/**
		 * Shared by all instances: each URI maps to its headers and body, stored when a put's body
		 * stream closes.
		 */
		private static final Map<URI, Object[]> entries = new ConcurrentHashMap<>();
		@Implementation
		protected static HttpResponseCache install(File directory, long maxSize) {
			// Creates the cache through Shadow, without its constructor, and sets it as the JVM
			// default that URL connections consult.
			HttpResponseCache cache = Shadow.newInstanceOf(HttpResponseCache.class);
			ResponseCache.setDefault(cache);
			return cache;
		}

		@Implementation
		protected static HttpResponseCache getInstalled() {
			// Returns null when no HttpResponseCache is the default.
			return ResponseCache.getDefault() instanceof HttpResponseCache ? (HttpResponseCache) ResponseCache.getDefault() : null;
		}

		@Implementation
		protected CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
			final Object[] entry = entries.get(uri);
			// A missing entry or a conditional request counts as a miss, so the request goes on to
			// the server.
			if (entry == null || headers.containsKey("If-None-Match") || headers.containsKey("If-Modified-Since")) {
				return null;
			}
			return new CacheResponse() {
				@Override
				@SuppressWarnings("unchecked")
				public Map<String, List<String>> getHeaders() {
					return (Map<String, List<String>>) entry[0];
				}

				@Override
				public InputStream getBody() {
					return new ByteArrayInputStream((byte[]) entry[1]);
				}
			};
		}

		@Implementation
		protected CacheRequest put(final URI uri, URLConnection connection) {
			// as on Android, the cached headers are looked up by name in any case
			final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// getHeaderFields lists the status line under a null key; it is skipped, because a
				// TreeMap with this comparator throws on a null key.
				if (header.getKey() != null) {
					headers.put(header.getKey(), header.getValue());
				}
			}
			return new CacheRequest() {
				@Override
				public OutputStream getBody() {
					return new ByteArrayOutputStream() {
						@Override
						public void close() {
							// The entry is stored only when the writer closes the body, and it
							// holds every byte written.
							entries.put(uri, new Object[]{headers, toByteArray()});
						}
					};
				}

				@Override
				public void abort() {
				}
			};
		}
	}

	@Test
	@Config(shadows = CachingShadow.class)
	public void cachedGetSendsItsETagAndGets304() throws Exception {
		// 1 << 20 is a limit of 1048576 bytes, which this shadow's install ignores.
		HttpResponseCache.install(RuntimeEnvironment.getApplication().getCacheDir(), 1 << 20);
		ServiceInvokerUrlConnection first = call(backend.url("/service/echo?q=1"), "get", true);
		first.execute();
		Object[] response = ServiceInvokerUrlConnection.processResponse(first);
		assertEquals(200.0, ((HashMap<?, ?>) response[1]).get("responsecode"));

		ServiceInvokerUrlConnection second = call(backend.url("/service/echo?q=1"), "get", true);
		second.execute();
		// The repeated GET gets a 304, yet counts as success and returns the first body from the
		// cache.
		assertEquals(304, second.getResponseCode());
		assertTrue(second.isSuccess());
		assertEquals(response[0], new String(HttpIntegrityValidator.readAll(second.getBodyStream())));
		// Removes the cache, so later tests send uncached requests.
		ResponseCache.setDefault(null);
	}

	@Test
	public void redirectIsFollowedAndFailuresComeAsServiceException() throws Exception {
		ServiceInvokerUrlConnection request = call(backend.url("/service/redirect?to=/service/echo"), "get", false);
		request.execute();
		assertTrue(((String) ServiceInvokerUrlConnection.processResponse(request)[0]).contains("\"method\":\"GET\""));

		// A string that is not a URL does not throw on execute; processResponse raises a
		// ServiceException with code 1005.
		ServiceInvokerUrlConnection bad = call("not a url", "get", false);
		bad.execute();
		try {
			ServiceInvokerUrlConnection.processResponse(bad);
			fail();
		} catch (ServiceException e) {
			assertEquals(1005, e.getErrorCode());
			assertEquals("Invalid input url", e.getMessage());
		}
	}

	private static void configureIntegrity(String salt) {
		LuaTable hosts = new LuaTable();
		hosts.add("127.0.0.1");
		LuaTable config = new LuaTable();
		config.setTable("algo", "SHA256");
		config.setTable("salt", salt);
		config.setTable("headerName", "X-Kony-Integrity");
		// With validateResp on and the loopback host listed, the echo's responses are checked.
		config.setTable("validateResp", Boolean.TRUE);
		config.setTable("hostNamesList", hosts);
		HttpIntegrityValidator.configure(new Object[]{config});
	}

	private Object integrityStatus() throws Exception {
		ServiceInvokerUrlConnection request = call(backend.url("/service/echo"), "post", false);
		request.addParam("x", "1");
		request.execute();
		return ((HashMap<?, ?>) ServiceInvokerUrlConnection.processResponse(request)[1]).get("integrityStatus");
	}

	@Test
	public void signedResponsePassesAndOneSignedWithAnotherSaltIsReportedTampered() throws Exception {
		configureIntegrity("backend-salt");
		// The salt the backend signs with gives status 1; any other salt gives 2.
		assertEquals(1, integrityStatus());
		configureIntegrity("not-the-server-salt");
		assertEquals(2, integrityStatus());
	}

	@Test
	public void callIsAbortedWhenTheNetworkGoes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ServiceInvokerUrlConnection request = call(backend.url("/service/echo"), "get", false);
		request.execute();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removes the active network and broadcasts the change; idling the main looper delivers
		// the broadcast.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		MapUtilsTest.Callback after = new MapUtilsTest.Callback();
		// The test runs one async callback and waits for it to finish before it reads isAborted.
		after.executeAsync(new Object[0]);
		after.await();
		assertTrue(request.isAborted());
	}
}
