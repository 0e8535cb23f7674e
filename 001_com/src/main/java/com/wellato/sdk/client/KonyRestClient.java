/*
 * Sends one HTTP request per instance on its own thread. The constructor parses the URL,
 * setHeaders and setBodyParameters fill in the rest, and executeAsync starts run. run opens the
 * connection, sends the headers and body, and reads the answer text from the input stream or the
 * error stream. answer then passes the raw text to the sync callback, or parses it as JSON and
 * calls onSuccess only when the HTTP status is accepted and opstatus is 0.
 */
package com.wellato.sdk.client;

import com.wellato.cms.client.KonyCMSVersion;
import com.wellato.sdk.common.KonyException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request of the SDK, made on its own thread over HttpURLConnection (TLS through
 * {@link KonySSLSocketFactoryURLConnection}). Its answer goes to a {@link ServiceCallback} as JSON, or, for the
 * native sync engine, to a {@link SyncServiceCallback}.
 */
class KonyRestClient extends Thread {

	private static final String TAG = "KonyRestClient";

	private final URL url;
	private final String method;
	private final String contentType;
	private final ServiceCallback callback;
	private SyncServiceCallback syncCallback;
	private int headerKind;
	private Object extraHeaders;
	private Object body;
	/**
	 * Used for both the connect and the read timeout; the sync constructor replaces it with its
	 * seconds times 1000.
	 */
	protected int timeoutMillis = 60000;
	/**
	 * When null, any 2xx status is accepted; when set, only the listed codes are, so a 2xx missing
	 * from the list counts as a failure.
	 */
	protected int[] acceptedHttpCodes;

	KonyRestClient(String url, String method, String contentType, ServiceCallback callback) throws KonyException {
		this.url = toURL(url);
		this.method = method;
		this.contentType = contentType;
		this.callback = callback;
	}

	/** A request of the sync engine: method 0 GET, 1 POST, 2 PUT, 3 DELETE; the params are sent as a form. */
	KonyRestClient(String url, int method, ArrayList<NameValuePair> headers, ArrayList<NameValuePair> params, long timeout,
			SyncServiceCallback callback) throws KonyException {
		// The index picks the verb, and an index outside 0..3 throws
		// ArrayIndexOutOfBoundsException. The null ServiceCallback is never used, because answer
		// checks syncCallback first.
		this(url, new String[]{"GET", "POST", "PUT", "DELETE"}[method], "application/x-www-form-urlencoded;charset=utf-8", null);
		this.syncCallback = callback;
		// Order is kept, and a later header with the same name overwrites an earlier one.
		Map<String, String> headerMap = new LinkedHashMap<String, String>();
		if (headers != null) {
			for (NameValuePair header : headers) {
				headerMap.put(header.getName(), header.getValue());
			}
		}
		this.extraHeaders = headerMap;
		if (params != null) {
			Map<String, String> form = new LinkedHashMap<String, String>();
			for (NameValuePair param : params) {
				form.put(param.getName(), param.getValue());
			}
			this.body = form;
		}
		// The timeout is in seconds, so 30 becomes 30000 ms.
		this.timeoutMillis = (int) (timeout * 1000);
	}

	private static URL toURL(String url) throws KonyException {
		try {
			return new URL(url);
		} catch (MalformedURLException | NullPointerException e) {
			throw new KonyException(KonyException.INVALID_URL_ERROR_MESSAGE, KonyException.INVALID_URL_ERROR_CODE);
		}
	}

	/**
	 * The SDK's headers, with the request id that the kind asks for (4: the events batch's, else a new one), plus the
	 * given ones (a Map) if any.
	 */
	void setHeaders(int kind, Object headers) {
		// run reads these fields when it builds the request, so they must be set before
		// executeAsync.
		this.headerKind = kind;
		this.extraHeaders = headers;
	}

	/** A Map is sent as a form or JSON as the content type says; anything else as its text. */
	void setBodyParameters(Object body) {
		this.body = body;
	}

	void executeAsync() {
		// Thread.start throws IllegalThreadStateException on a second call, so each instance sends
		// a single request.
		start();
	}

	@Override
	public void run() {
		int status = -1;
		String text;
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection instanceof HttpsURLConnection) {
				((HttpsURLConnection) connection).setSSLSocketFactory(KonySSLSocketFactoryURLConnection.getSocketFactory());
			}
			connection.setRequestMethod(method);
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			for (Map.Entry<String, String> header : headers().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (body != null) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(encodeBody().getBytes(StandardCharsets.UTF_8));
				}
			}
			status = connection.getResponseCode();
			// For statuses of 400 or above, getInputStream would throw, so the error stream is
			// read instead; it may be null, which read turns into "".
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			text = read(in);
			connection.disconnect();
		} catch (IOException e) {
			KonyLogger.e(TAG, "Request to " + url + " failed: " + e);
			// If the failure came before a response code was read, status is still -1; "{}" gives
			// the failure path an empty JSON object to add the message to.
			answer(false, status, "{}", e.toString());
			return;
		}
		answer(isAccepted(status), status, text, null);
	}

	private boolean isAccepted(int status) {
		if (acceptedHttpCodes == null) {
			// Integer division: 204/100 is 2 and is accepted, while 302/100 is 3 and is not.
			return status / 100 == 2;
		}
		for (int code : acceptedHttpCodes) {
			if (code == status) {
				return true;
			}
		}
		return false;
	}

	private void answer(boolean accepted, int status, String text, String error) {
		if (syncCallback != null) {
			syncCallback.call(text, 0, accepted, error, null);
			return;
		}
		JSONObject json;
		try {
			// An empty or non-JSON body becomes an empty object, so opstatus defaults to 0 and the
			// HTTP status alone decides.
			json = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
		} catch (JSONException e) {
			json = new JSONObject();
		}
		int opstatus = json.optInt("opstatus", 0);
		// An accepted status with a nonzero opstatus still fails, for example 200 with opstatus
		// 8009.
		if (accepted && opstatus == 0) {
			callback.onSuccess(json);
		} else {
			if (!json.has("message")) {
				try {
					// Without a server message, the failure carries the IO error text or, for
					// example, "Request failed with HTTP status 500".
					json.put("message", error != null ? error : "Request failed with HTTP status " + status);
				} catch (JSONException e) {
					KonyLogger.e(TAG, e.getMessage());
				}
			}
			callback.onFailure(json, status);
		}
	}

	private Map<String, String> headers() {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		if (KonySettings.appConfiguration != null) {
			headers.put("X-Kony-App-Key", KonySettings.appConfiguration.get("appkey"));
			headers.put("X-Kony-App-Secret", KonySettings.appConfiguration.get("appsecret"));
		}
		headers.put("X-Kony-SDK-Type", KonyCMSVersion.getSdkType());
		headers.put("X-Kony-SDK-Version", KonyCMSVersion.getSdkVersion());
		headers.put("X-Kony-Platform-Type", KonyCMSVersion.getPlatformType());
		// Kind 4 reuses the stored batch id, so a batch that is resent keeps its earlier id.
		headers.put("X-Kony-RequestId", headerKind == 4 ? BatchEventManager.getRequestID() : MetricsUtility.generateUUID());
		headers.put("Content-Type", contentType);
		// The caller's headers are put last, so they replace SDK headers of the same name, such as
		// Content-Type.
		if (extraHeaders instanceof Map) {
			for (Map.Entry<?, ?> header : ((Map<?, ?>) extraHeaders).entrySet()) {
				headers.put(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
			}
		}
		return headers;
	}

	private String encodeBody() throws UnsupportedEncodingException {
		if (!(body instanceof Map)) {
			return String.valueOf(body);
		}
		if (!contentType.contains("x-www-form-urlencoded")) {
			return new JSONObject((Map<?, ?>) body).toString();
		}
		StringBuilder form = new StringBuilder();
		for (Map.Entry<?, ?> field : ((Map<?, ?>) body).entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Each key and value is UTF-8 URL-encoded and pairs are joined with '&'; for example
			// {a=b c} becomes a=b+c, and a null value is sent as the text "null".
			form.append(URLEncoder.encode(String.valueOf(field.getKey()), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
		}
		return form.toString();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream stream = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = stream.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		}
	}
}
