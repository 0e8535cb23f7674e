package com.solvavo.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The back end's service endpoints (part of the {@link BackendServer} stand-in): the app's service calls and the
 * directions service of its maps.
 * <ul>
 * <li>{@code /service/echo}: answers what it got (method, query, form body, Cookie header) as JSON, with an ETag of
 * the resource asked for (method, URI, body), a session cookie, and 304 when If-None-Match names that ETag.</li>
 * <li>{@code /service/upload}: a multipart/form-data POST; answers each part as {@code name=size:sha256}, and keeps
 * each file part's bytes under its file name ({@link #getUpload}).</li>
 * <li>{@code /service/redirect?to=PATH}: 302 to PATH.</li>
 * <li>{@code /directions?origin=LAT,LNG&destination=LAT,LNG[&waypoints=LAT,LNG|...][&mode=...]}: routes as a
 * directions service answers them, one leg per pair of points along the great circle, its duration at the mode's
 * speed; NOT_FOUND for a point that is no LAT,LNG.</li>
 * </ul>
 * A request that carries the integrity header ({@code backend.integrity.header}, default X-Kony-Integrity: NONCE;HASH)
 * gets its answer signed in that header: the hex {@code backend.integrity.algo} (default SHA-256) hash of
 * "Response:SALT:NONCE:BODYHASH" with the salt {@code backend.integrity.salt} (default backend-salt).
 */
final class ServiceEndpoints {

	private final String integrityHeader = System.getProperty("backend.integrity.header", "X-Kony-Integrity");
	private final String integrityAlgorithm = System.getProperty("backend.integrity.algo", "SHA-256");
	private final String integritySalt = System.getProperty("backend.integrity.salt", "backend-salt");
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

	byte[] getUpload(String fileName) {
		return uploads.get(fileName);
	}

	void service(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (path.endsWith("/redirect")) {
			exchange.getResponseHeaders().set("Location", query(exchange).get("to"));
			answer(exchange, 302, "");
		} else if (path.endsWith("/upload")) {
			answer(exchange, 200, upload(exchange.getRequestHeaders().getFirst("Content-Type"), body));
		} else {
			echo(exchange, body);
		}
	}

	private void echo(HttpExchange exchange, byte[] body) throws IOException {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String text = "{\"method\":\"" + exchange.getRequestMethod() + "\",\"query\":\"" + json(exchange.getRequestURI().getRawQuery())
				+ "\",\"body\":\"" + json(new String(body, StandardCharsets.UTF_8)) + "\",\"cookie\":\"" + json(cookie) + "\"}";
		String resource = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(body, StandardCharsets.UTF_8);
		String etag = "\"" + hex("SHA-256", resource.getBytes(StandardCharsets.UTF_8)).substring(0, 16) + "\"";
		exchange.getResponseHeaders().set("ETag", etag);
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		exchange.getResponseHeaders().add("Set-Cookie", "session=" + Integer.toHexString(text.hashCode()) + "; Path=/");
		if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
			answer(exchange, 304, "");
		} else {
			answer(exchange, 200, text);
		}
	}

	private String upload(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		StringBuilder answer = new StringBuilder();
		for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headersEnd);
			byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				uploads.put(fileName, content);
			}
			answer.append(fileName != null ? fileName : name).append('=').append(content.length).append(':')
					.append(hex("SHA-256", content)).append('\n');
		}
		return answer.toString();
	}

	private static String attribute(String headers, String name) {
		int start = headers.indexOf(" " + name + "=\"");
		if (start < 0) {
			start = headers.indexOf(";" + name + "=\"");
		}
		if (start < 0) {
			return null;
		}
		start += name.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	/**
	 * Unlike a real directions service, which also geocodes addresses and place names, any origin,
	 * destination or waypoint that is not exactly two comma-separated numbers ends the request
	 * with NOT_FOUND. Only origin, destination, waypoints and mode are read from the query.
	 */
	void directions(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		List<double[]> points = new ArrayList<>();
		List<String> stops = new ArrayList<>();
		stops.add(query.get("origin"));
		if (query.get("waypoints") != null) {
			for (String stop : query.get("waypoints").split("\\|")) {
				stops.add(stop);
			}
		}
		stops.add(query.get("destination"));
		for (String stop : stops) {
			double[] point = parsePoint(stop);
			if (point == null) {
				answer(exchange, 200, "{\"status\":\"NOT_FOUND\",\"error_message\":\"No location for " + json(stop) + "\"}");
				return;
			}
			points.add(point);
		}
		String mode = query.getOrDefault("mode", "driving").toLowerCase(Locale.ENGLISH);
		// Each leg's duration is a fixed speed per mode in meters per second applied to the leg's
		// distance, not a routed or traffic-based travel time. For example, 1400 m walking gives
		// 1400 / 1.4 = 1000 s. Any mode other than walking, bicycling or transit falls back to the
		// driving speed of 13.9.
		double speed = "walking".equals(mode) ? 1.4 : "bicycling".equals(mode) ? 4.2 : "transit".equals(mode) ? 8.3 : 13.9;
		StringBuilder legs = new StringBuilder();
		for (int i = 1; i < points.size(); i++) {
			double[] from = points.get(i - 1);
			double[] to = points.get(i);
			// Each leg runs along the great circle between its two points (earth radius 6371009
			// m), not along roads. It holds a single step, where a real directions service splits
			// a leg into turn-by-turn steps.
			long meters = Math.round(distance(from, to));
			String ends = "\"start_location\":" + location(from) + ",\"end_location\":" + location(to)
					+ ",\"distance\":{\"value\":" + meters + "},\"duration\":{\"value\":" + Math.round(meters / speed) + "}";
			legs.append(i > 1 ? "," : "").append('{').append(ends).append(",\"steps\":[{").append(ends)
					.append(",\"html_instructions\":\"Head to ").append(to[0]).append(',').append(to[1])
					.append("\",\"travel_mode\":\"").append(mode.toUpperCase(Locale.ENGLISH)).append("\",\"polyline\":{\"points\":\"")
					.append(json(encode(points.subList(i - 1, i + 1)))).append("\"}}]}");
		}
		// The overview polyline is only the straight segments through the given points.
		answer(exchange, 200, "{\"status\":\"OK\",\"routes\":[{\"legs\":[" + legs + "],\"overview_polyline\":{\"points\":\""
				+ json(encode(points)) + "\"},\"copyrights\":\"stand-in\"}]}");
	}

	private static double[] parsePoint(String text) {
		String[] parts = text == null ? new String[0] : text.split(",");
		try {
			return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String location(double[] point) {
		return "{\"lat\":" + point[0] + ",\"lng\":" + point[1] + "}";
	}

	/** Great-circle distance in meters. */
	private static double distance(double[] from, double[] to) {
		double lat1 = Math.toRadians(from[0]);
		double lat2 = Math.toRadians(to[0]);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(to[1] - from[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371009 * Math.asin(Math.sqrt(h));
	}

	/** The encoded polyline of the points (5 decimals). */
	private static String encode(List<double[]> points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0;
		long lastLng = 0;
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5);
			long lng = Math.round(point[1] * 1e5);
			encodeValue(lat - lastLat, out);
			encodeValue(lng - lastLng, out);
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	private static void encodeValue(long value, StringBuilder out) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new LinkedHashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String json(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String hex(String algorithm, byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		String integrity = exchange.getRequestHeaders().getFirst(integrityHeader);
		if (integrity != null && integrity.contains(";")) {
			String nonce = integrity.substring(0, integrity.indexOf(';'));
			String bodyHash = bytes.length == 0 ? "EMPTY_BODY" : hex(integrityAlgorithm, bytes);
			exchange.getResponseHeaders().set(integrityHeader,
					hex(integrityAlgorithm, ("Response:" + integritySalt + ":" + nonce + ":" + bodyHash).getBytes(StandardCharsets.UTF_8)));
		}
		if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
			exchange.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json" : "text/plain; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
