package com.solvavo.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The back end's metrics service and service document, part of {@link BackendServer}.
 * <ul>
 * <li>{@code GET /servicedoc}: the app's service document, its reporting, messaging, sign-in ({@code login}: providers
 * userstore, basic, and weblogin, oauth2) and integration ({@code integsvc}: Catalog) URLs pointing at this server.</li>
 * <li>{@code POST /metrics/session} and {@code /metrics/custom}: a form whose {@code konyreportingparams} holds the
 * report's JSON; stored with its headers and answered {@code {"opstatus":0}}. A report without it, or without the
 * X-Kony-App-Key header, is refused (400). A batch of events that comes again under a request id already stored is
 * answered without being stored twice. A GET on the same path answers the stored reports as a JSON array.</li>
 * </ul>
 */
public final class MetricsStore {

	private final BackendServer backend;
	private final Map<String, List<BackendServer.Posted>> reports = new ConcurrentHashMap<>();
	private final Set<String> requestIds = ConcurrentHashMap.newKeySet();

	MetricsStore(BackendServer backend) {
		this.backend = backend;
	}

	void serviceDoc(HttpExchange exchange) throws IOException {
		String doc = "{\"name\":\"demo\",\"appId\":\"app\",\"baseId\":\"base\","
				+ "\"reportingsvc\":{\"session\":\"" + backend.url("/metrics/session") + "\",\"custom\":\"" + backend.url("/metrics/custom") + "\"},"
				+ "\"login\":{\"userstore\":{\"type\":\"basic\",\"url\":\"" + backend.url("/auth") + "\"},"
				+ "\"weblogin\":{\"type\":\"oauth2\",\"url\":\"" + backend.url("/auth") + "\"}},"
				+ "\"integsvc\":{\"Catalog\":\"" + backend.url("/integsvc/Catalog") + "\"},"
				+ "\"messagingsvc\":{\"url\":\"" + backend.url("/kms") + "\",\"appId\":\"kmsapp\"}}";
		json(exchange, 200, doc);
	}

	void metrics(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(exchange.getRequestMethod())) {
			json(exchange, 200, "[" + String.join(",", getReports(path)) + "]");
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String params = null;
		for (String field : body.split("&")) {
			if (field.startsWith("konyreportingparams=")) {
				params = URLDecoder.decode(field.substring(field.indexOf('=') + 1), "UTF-8");
			}
		}
		BackendServer.Posted report = new BackendServer.Posted(exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), params);
		if (params == null || !params.startsWith("{") || report.header("X-Kony-App-Key") == null) {
			json(exchange, 400, "{\"opstatus\":8005,\"message\":\"konyreportingparams and X-Kony-App-Key are required\"}");
			return;
		}
		String requestId = report.header("X-Kony-RequestId");
		if (!params.contains("\"SendEvents\"") || requestId == null || requestIds.add(requestId)) {
			reports.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(report);
		}
		json(exchange, 200, "{\"opstatus\":0}");
	}

	/** The reports stored under that path, in order. */
	public List<BackendServer.Posted> getPosted(String path) {
		List<BackendServer.Posted> posted = reports.get(path);
		return posted == null ? new ArrayList<>() : new ArrayList<>(posted);
	}

	private List<String> getReports(String path) {
		List<String> texts = new ArrayList<>();
		for (BackendServer.Posted posted : getPosted(path)) {
			texts.add(posted.body);
		}
		return texts;
	}

	static void json(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
