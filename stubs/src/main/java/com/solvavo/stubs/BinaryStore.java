package com.solvavo.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The binary storage of the back-end stand-in (see {@link BackendServer}): blobs that are uploaded to it (or put
 * by {@link #put}) and served by byte ranges, upload templates, and the object service's File records with their
 * chunked contents. It answers in JSON with an {@code opstatus} (0: success).
 */
public final class BinaryStore {

	/** The S3 credentials that the HMAC upload template hands out and that signed uploads are checked against. */
	public static final String S3_ACCESS_KEY = "AKSTANDIN";
	public static final String S3_SECRET_KEY = "stand-in-secret";

	private static final Pattern JSON_FIELD = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");
	private static final Pattern FILTER_CLAUSE = Pattern.compile("(\\w+) eq '((?:[^']|'')*)'");

	private final BackendServer backend;
	private final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
	private final Map<String, Map<String, String>> records = new ConcurrentHashMap<>();
	private final Map<String, TreeMap<Integer, byte[]>> chunks = new ConcurrentHashMap<>();
	private final Map<String, String> pendingDeletions = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger();

	BinaryStore(BackendServer backend) {
		this.backend = backend;
	}

	/** Puts a blob, served under {@code /binary/<name>}. */
	public void put(String name, byte[] bytes) {
		blobs.put(name, bytes);
	}

	/** A blob as uploaded to {@code /binary/<name>}, or null. */
	public byte[] get(String name) {
		return blobs.get(name);
	}

	/** The File records of the object service, by file_id. */
	public Map<String, Map<String, String>> getRecords() {
		return records;
	}

	/** The bytes uploaded for a File record, its chunks in sequence. */
	public byte[] getFileBytes(String fileId) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (byte[] chunk : chunks.getOrDefault(fileId, new TreeMap<>()).values()) {
			bytes.write(chunk, 0, chunk.length);
		}
		return bytes.toByteArray();
	}

	/**
	 * {@code /binary/<name>[?query]}: GET the blob (a Range header is answered 206 with Content-Range), PUT it, or POST it as multipart/form-data (the part with a filename). The query, less "type",
	 * belongs to the name; S3-signed GETs and PUTs are checked. {@code POST /binary/template} answers an upload template (form fields: mode =
	 * binary|multipart, auth = HMACDigest).
	 */
	void binary(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String name = blobName(exchange);
		byte[] body = exchange.getRequestBody().readAllBytes();
		if ("template".equals(name) && "POST".equals(method)) {
			answer(exchange, 200, uploadTemplate(parseQuery(new String(body, StandardCharsets.UTF_8))));
		} else if ("GET".equals(method)) {
			byte[] blob = blobs.get(name);
			if (!signatureMatches(exchange, body)) {
				answer(exchange, 403, "{\"opstatus\":403,\"errmsg\":\"SignatureDoesNotMatch\"}");
				return;
			} else if (blob == null) {
				answer(exchange, 404, "{\"opstatus\":6002,\"errmsg\":\"no such binary\"}");
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Only a single bytes=start-[end] range is recognised. Suffix (bytes=-n) and
			// multi-range requests get the whole blob with 200, which HTTP allows. A start past
			// the end is clamped and answered 206 with an empty body, where HTTP answers 416. For
			// example, a 10-byte blob with bytes=20- gives start 10, end 9 and Content-Range bytes
			// 10-9/10.
			Matcher bytes = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
			if (!bytes.matches()) {
				send(exchange, 200, "application/octet-stream", blob);
				return;
			}
			int start = Math.min(Integer.parseInt(bytes.group(1)), blob.length);
			int end = bytes.group(2).isEmpty() ? blob.length - 1 : Math.min(Integer.parseInt(bytes.group(2)), blob.length - 1);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + blob.length);
			send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(blob, start, Math.max(start, end + 1)));
		} else if ("PUT".equals(method)) {
			if (!signatureMatches(exchange, body)) {
				answer(exchange, 403, "{\"opstatus\":403,\"errmsg\":\"SignatureDoesNotMatch\"}");
				return;
			}
			blobs.put(name, body);
			answer(exchange, 200, "{\"opstatus\":0,\"name\":" + quote(name) + ",\"size\":" + body.length + "}");
		} else if ("POST".equals(method)) {
			Map<String, byte[]> parts = multipart(exchange, body);
			byte[] file = parts.get("filename");
			if (file == null) {
				answer(exchange, 400, "{\"opstatus\":6006,\"errmsg\":\"no file part\"}");
				return;
			}
			blobs.put(name, file);
			answer(exchange, 201, "{\"opstatus\":0,\"name\":" + quote(name) + ",\"size\":" + file.length + ",\"parts\":" + parts.size() + "}");
		} else {
			answer(exchange, 405, "{\"opstatus\":405}");
		}
	}

	/**
	 * The object service under {@code /services/<service>}: {@code /objects/File} lists (GET $filter), creates (POST),
	 * commits (PUT with X-HTTP-Method-Override: PATCH), updates (PUT) and deletes (DELETE $filter; by anything but
	 * file_id it answers 202 and a poll_api, which answers poll_status true once, then deletes) File records;
	 * {@code /files/<file_id>} takes a chunk (PUT or POST, chunk_sequence) or serves the bytes (GET).
	 */
	void services(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String method = exchange.getRequestMethod();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (path.length < 4) {
			answer(exchange, 404, "{\"opstatus\":404}");
			return;
		}
		String service = path[2];
		String resource = path[3] + (path.length > 4 ? "/" + path[4] : "");
		if ("objects/File".equals(resource)) {
			Map<String, String> fields = parseJson(new String(body, StandardCharsets.UTF_8));
			List<Map<String, String>> matching = matching(query.get("$filter"));
			if ("GET".equals(method)) {
				StringBuilder list = new StringBuilder();
				for (Map<String, String> record : matching) {
					list.append(list.length() == 0 ? "" : ",").append(recordJson(service, record));
				}
				answer(exchange, 200, "{\"opstatus\":0,\"records\":[" + list + "]}");
			} else if ("POST".equals(method)) {
				String fileId = "file" + ids.incrementAndGet();
				fields.put("file_id", fileId);
				records.put(fileId, new ConcurrentHashMap<>(fields));
				answer(exchange, 200, "{\"opstatus\":0,\"file_id\":" + quote(fileId) + ",\"upload_template\":" + quote(uploadTemplate(service, fileId)) + "}");
			} else if ("PUT".equals(method)) {
				Map<String, String> record = records.get(String.valueOf(fields.get("file_id")));
				if (record == null) {
					answer(exchange, 200, "{\"opstatus\":6020,\"errmsg\":\"no such file\"}");
				} else if ("PATCH".equals(exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override"))) {
					record.put("size", String.valueOf(getFileBytes(record.get("file_id")).length));
					record.put("committed", "true");
					answer(exchange, 200, "{\"opstatus\":0,\"file_id\":" + quote(record.get("file_id")) + ",\"size\":" + record.get("size") + "}");
				} else {
					record.putAll(fields);
					answer(exchange, 200, "{\"opstatus\":0,\"updatedRecords\":1}");
				}
			} else if ("DELETE".equals(method)) {
				String filter = query.getOrDefault("$filter", "");
				if (filter.matches("file_id eq '[^']*'")) {
					delete(matching);
					answer(exchange, 200, "{\"opstatus\":0,\"httpStatusCode\":200,\"totalRecords\":" + matching.size() + "}");
				} else {
					String job = "job" + ids.incrementAndGet();
					pendingDeletions.put(job, filter);
					answer(exchange, 200, "{\"opstatus\":0,\"httpStatusCode\":202,\"poll_api\":" + quote("/" + service + "/poll/" + job + "?job=" + job) + "}");
				}
			} else {
				answer(exchange, 405, "{\"opstatus\":405}");
			}
		} else if (path[3].equals("poll") && path.length > 4) {
			String filter = pendingDeletions.get(path[4]);
			if (filter == null) {
				answer(exchange, 404, "{\"opstatus\":404}");
			} else if (!filter.startsWith("polled:")) {
				pendingDeletions.put(path[4], "polled:" + filter);
				answer(exchange, 200, "{\"opstatus\":0,\"poll_status\":true}");
			} else {
				List<Map<String, String>> matching = matching(filter.substring("polled:".length()));
				delete(matching);
				answer(exchange, 200, "{\"opstatus\":0,\"poll_status\":false,\"totalRecords\":" + matching.size() + "}");
			}
		} else if (path[3].equals("files") && path.length > 4 && records.containsKey(path[4])) {
			String fileId = path[4];
			if ("GET".equals(method)) {
				send(exchange, 200, "application/octet-stream", getFileBytes(fileId));
			} else {
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				byte[] chunk = contentType != null && contentType.startsWith("multipart/") ? multipart(exchange, body).get("data") : body;
				chunks.computeIfAbsent(fileId, id -> new TreeMap<>()).put(Integer.parseInt(query.getOrDefault("chunk_sequence", "1")), chunk);
				answer(exchange, 200, "{\"opstatus\":0}");
			}
		} else {
			answer(exchange, 404, "{\"opstatus\":404}");
		}
	}

	private String uploadTemplate(Map<String, String> form) {
		boolean multipart = "multipart".equals(form.get("mode"));
		StringBuilder template = new StringBuilder("{\"opstatus\":0,\"httpStatusCode\":309,\"uploadMode\":\"")
				.append(multipart ? "multipart" : "binary").append('"');
		if ("HMACDigest".equals(form.get("auth"))) {
			template.append(",\"Auth\":\"HMACDigest\",\"AuthParameters\":{\"accessKey\":\"").append(S3_ACCESS_KEY)
					.append("\",\"secretKey\":\"").append(S3_SECRET_KEY).append("\",\"region\":\"us-east-1\"}")
					.append(",\"endpointUrl\":").append(quote(backend.url("/binary/s3/${objectName}")));
		} else {
			template.append(",\"Auth\":\"None\",\"endpointUrl\":").append(quote(backend.url("/binary/${fileName}")));
		}
		template.append(",\"headers\":{\"X-Upload-Template\":\"stand-in\"}");
		if (multipart) {
			template.append(",\"requestBody\":{\"file\":\"${fileContent}\",\"meta\":{\"name\":\"${fileName}\"}}");
		}
		return template.append('}').toString();
	}

	private static String uploadTemplate(String service, String fileId) {
		return "{\"domain\":\"#middlewaredomain\",\"relativepath\":\"/" + service + "/files/" + fileId
				+ "\",\"method\":\"put\",\"uploadMode\":\"binary\",\"chunkupload\":\"true\"}";
	}

	private static String recordJson(String service, Map<String, String> record) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, String> field : record.entrySet()) {
			json.append(quote(field.getKey())).append(':').append(quote(field.getValue())).append(',');
		}
		return json.append("\"download_template\":").append(quote("{\"domain\":\"#middlewaredomain\",\"relativepath\":\"/" + service
				+ "/files/" + record.get("file_id") + "\"}")).append(",\"upload_template\":")
				.append(quote(uploadTemplate(service, record.get("file_id")))).append('}').toString();
	}

	private List<Map<String, String>> matching(String filter) {
		List<Map<String, String>> matching = new ArrayList<>();
		for (Map<String, String> record : records.values()) {
			Matcher clause = FILTER_CLAUSE.matcher(filter == null ? "" : filter);
			boolean matches = true;
			while (clause.find()) {
				matches &= clause.group(2).replace("''", "'").equals(record.get(clause.group(1)));
			}
			if (matches) {
				matching.add(record);
			}
		}
		return matching;
	}

	private void delete(List<Map<String, String>> matching) {
		for (Map<String, String> record : matching) {
			records.remove(record.get("file_id"));
			chunks.remove(record.get("file_id"));
		}
	}

	/** Whether a request that is S3-signed carries the signature that the stand-in's credentials give it. */
	private static boolean signatureMatches(HttpExchange exchange, byte[] body) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		// A request with no Authorization header, or one not starting with AWS4-HMAC-SHA256,
		// passes unchecked. S3 refuses anonymous requests for objects that are not public.
		return authorization == null || !authorization.startsWith("AWS4-HMAC-SHA256") || authorization.equals(s3Authorization(exchange, body));
	}

	/** The Authorization that the S3 signature scheme (AWS SigV4, signed headers host, x-amz-content-sha256, x-amz-date) gives this request. */
	private static String s3Authorization(HttpExchange exchange, byte[] body) {
		try {
			String amzDate = exchange.getRequestHeaders().getFirst("x-amz-date");
			String payloadHash = hex(MessageDigest.getInstance("SHA-256").digest(body));
			// Stricter and looser than S3 in places. The x-amz-content-sha256 header must be the
			// hex SHA-256 of the body, where S3 also accepts UNSIGNED-PAYLOAD. The signed headers
			// must be exactly host, x-amz-content-sha256 and x-amz-date. Query pairs are sorted as
			// raw text. x-amz-date is never compared with the clock, where S3 rejects requests
			// more than 15 minutes off.
			if (amzDate == null || !payloadHash.equals(exchange.getRequestHeaders().getFirst("x-amz-content-sha256"))) {
				return null;
			}
			String scope = amzDate.substring(0, 8) + "/us-east-1/s3/aws4_request";
			String rawQuery = exchange.getRequestURI().getRawQuery();
			String[] pairs = rawQuery == null ? new String[0] : rawQuery.split("&");
			Arrays.sort(pairs);
			String canonical = exchange.getRequestMethod() + "\n" + exchange.getRequestURI().getRawPath() + "\n" + String.join("&", pairs) + "\nhost:"
					+ exchange.getRequestHeaders().getFirst("Host") + "\nx-amz-content-sha256:" + payloadHash + "\nx-amz-date:" + amzDate
					+ "\n\nhost;x-amz-content-sha256;x-amz-date\n" + payloadHash;
			String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
					+ hex(MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8)));
			byte[] key = ("AWS4" + S3_SECRET_KEY).getBytes(StandardCharsets.UTF_8);
			for (String part : scope.split("/")) {
				key = hmac(key, part);
			}
			return "AWS4-HMAC-SHA256 Credential=" + S3_ACCESS_KEY + "/" + scope + ", SignedHeaders=host;x-amz-content-sha256;x-amz-date, Signature="
					+ hex(hmac(key, toSign));
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] hmac(byte[] key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format(Locale.ROOT, "%02x", b));
		}
		return hex.toString();
	}

	/** The parts of a multipart/form-data body by name; the part that has a filename also under "filename". */
	private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
		Map<String, byte[]> parts = new LinkedHashMap<>();
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headersEnd < 0 || !name.find()) {
				continue;
			}
			String content = part.substring(headersEnd + 4);
			content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			parts.put(name.group(1), bytes);
			if (part.substring(0, headersEnd).contains("filename=")) {
				parts.put("filename", bytes);
			}
		}
		return parts;
	}

	private static String blobName(HttpExchange exchange) {
		String name = exchange.getRequestURI().getPath().substring("/binary/".length());
		String query = exchange.getRequestURI().getRawQuery();
		StringBuilder rest = new StringBuilder();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (!pair.startsWith("type=")) {
				rest.append(rest.length() == 0 ? "?" : "&").append(pair);
			}
		}
		return name + rest;
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** The top-level fields of a flat JSON object, as text. */
	private static Map<String, String> parseJson(String json) {
		Map<String, String> fields = new LinkedHashMap<>();
		Matcher field = JSON_FIELD.matcher(json);
		while (field.find()) {
			fields.put(field.group(1), field.group(2) != null ? field.group(2).replace("\\\"", "\"").replace("\\\\", "\\") : field.group(3));
		}
		return fields;
	}

	private static String quote(String text) {
		return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
