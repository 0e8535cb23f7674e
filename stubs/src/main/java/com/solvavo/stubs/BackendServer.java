package com.solvavo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stands in for the platform's back-end server, which can't be had here. One HTTP server on loopback; its port is
 * the constructor's argument (0: any free port), or for {@link #main} the first argument or the system property
 * {@code backend.port} (default 9090).
 * <p>
 * Endpoints:
 * <ul>
 * <li>{@code /logs...}: log ingestion. A POST stores its text (with its headers and query) under its path and is
 * answered 200; a GET answers the texts stored under that path, one after another.</li>
 * <li>{@code /servicedoc}: the app's service document (see {@link MetricsStore}).</li>
 * <li>{@code /metrics/session}, {@code /metrics/custom}: the metrics reports (see {@link MetricsStore}).</li>
 * <li>{@code /kms/...}: the messaging service's subscribers, locations and messages (see {@link KmsStore}).</li>
 * <li>{@code /auth/...}, {@code /integsvc/<service>/<operation>}: sign-in, the user's profile and attributes, and the
 * integration operations (see {@link IdentityStore}).</li>
 * <li>{@code /service/echo}, {@code /service/upload}, {@code /service/redirect}: the app's service calls
 * ({@link ServiceEndpoints}).</li>
 * <li>{@code /directions}: the maps' directions service ({@link ServiceEndpoints}).</li>
 * <li>{@code /binary/...}: blobs served by byte ranges, PUT or multipart-POSTed, and upload templates
 * ({@link BinaryStore#binary}).</li>
 * <li>{@code /services/<service>/...}: the object service's File records and their chunks
 * ({@link BinaryStore#services}).</li>
 * <li>{@code /offline/<service>...}: object services (metadata, record upload and download, binary fields), see
 * {@link ObjectServiceStore}.</li>
 * </ul>
 */
public class BackendServer {

	/** One POST as received: its query string, headers (names case-insensitive) and body text. */
	public static final class Posted {
		public final String query;
		public final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public final String body;

		Posted(String query, Map<String, List<String>> headers, String body) {
			this.query = query;
			this.headers.putAll(headers);
			this.body = body;
		}

		public String header(String name) {
			List<String> values = headers.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}
	}

	private final HttpServer server;
	private final Map<String, List<Posted>> logs = new ConcurrentHashMap<>();
	public final MetricsStore metrics = new MetricsStore(this);
	public final KmsStore kms = new KmsStore();
	/** The sign-in users and claims tokens behind {@code /auth} and {@code /integsvc}. */
	public final IdentityStore identity = new IdentityStore();
	private final ServiceEndpoints services = new ServiceEndpoints();
	/** The binary storage behind {@code /binary} and {@code /services}. */
	public final BinaryStore binaries = new BinaryStore(this);
	/** The object services behind {@code /offline}. */
	public final ObjectServiceStore objectServices = new ObjectServiceStore();

	public BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/logs", this::logs);
		server.createContext("/servicedoc", metrics::serviceDoc);
		server.createContext("/metrics", metrics::metrics);
		server.createContext("/kms", kms::handle);
		server.createContext("/auth", identity::auth);
		server.createContext("/integsvc", identity::integration);
		server.createContext("/service", services::service);
		server.createContext("/directions", services::directions);
		server.createContext("/binary", binaries::binary);
		server.createContext("/services", binaries::services);
		server.createContext("/offline", objectServices::handle);
	}

	public BackendServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The URL of a path on this server, e.g. {@code url("/logs/app")}. */
	public String url(String path) {
		return "http://127.0.0.1:" + getPort() + path;
	}

	/** What was POSTed to the log ingestion under this path, in order. */
	public List<Posted> getLogs(String path) {
		List<Posted> posted = logs.get(path);
		return posted == null ? new ArrayList<>() : new ArrayList<>(posted);
	}

	/** The bytes of the file of that name last uploaded to /service/upload, or null. */
	public byte[] getUpload(String fileName) {
		return services.getUpload(fileName);
	}

	private void logs(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		if ("POST".equals(method)) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			logs.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>())
					.add(new Posted(exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body));
			answer(exchange, 200, "");
		} else if ("GET".equals(method)) {
			StringBuilder text = new StringBuilder();
			for (Posted posted : getLogs(path)) {
				text.append(posted.body);
			}
			answer(exchange, 200, text.toString());
		} else {
			answer(exchange, 405, "");
		}
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 9090);
		BackendServer backend = new BackendServer(port).start();
		System.out.println("Back-end stand-in listening on " + backend.url("/"));
	}
}
