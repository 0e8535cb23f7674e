package com.solvavo.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the back end's identity service, a plain sign-in over the users that a test or try adds with
 * {@link #addUser}, and for its integration services; part of {@link BackendServer}. Errors answer
 * {@code {"opstatus":STATUS,"message":…}}.
 * <ul>
 * <li>{@code POST /auth/login?provider=P}, form {@code userid} and {@code password}: answers
 * {@code {"claims_token":{"value":T},"provider_token":{"value":…},"profile":{…}}}, or 401 for a wrong user or
 * password; form {@code code}: the same for a code of the web login (once).</li>
 * <li>{@code GET /auth/login?provider=P&success_url=U}: the web login's page, a form posting userid and password back
 * to it, answered with 302 to {@code U?code=C}.</li>
 * <li>{@code GET /auth/session/profile}, {@code /auth/session/user_attributes}, {@code /auth/session/security_attributes}
 * and {@code POST /auth/session/logout}, by the claims token in X-Kony-Authorization; 401 without a valid one.</li>
 * <li>{@code POST /integsvc/<service>/<operation>}: answers what it was sent, {@code {"opstatus":0,"operation":…,
 * "params":{form},"headers":{name:value}}}; 401 without a valid claims token.</li>
 * </ul>
 */
public final class IdentityStore {

	private static final Gson GSON = new Gson();

	private static final class User {
		final String provider;
		final String name;
		final String password;
		final Map<String, Object> profile;
		final Map<String, Object> attributes;

		User(String provider, String name, String password, Map<String, Object> profile, Map<String, Object> attributes) {
			this.provider = provider;
			this.name = name;
			this.password = password;
			this.profile = profile;
			this.attributes = attributes;
		}
	}

	private final Map<String, User> users = new ConcurrentHashMap<>();
	private final Map<String, User> tokens = new ConcurrentHashMap<>();
	private final Map<String, User> codes = new ConcurrentHashMap<>();

	public void addUser(String provider, String user, String password, Map<String, Object> profile, Map<String, Object> attributes) {
		users.put(provider + "/" + user, new User(provider, user, password, profile, attributes));
	}

	void auth(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/auth".length());
		Map<String, String> query = BinaryStore.parseQuery(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = BinaryStore.parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (path.equals("/login") && "GET".equals(exchange.getRequestMethod())) {
			byte[] page = "<html><body><form method=\"post\"><input name=\"userid\"><input name=\"password\" type=\"password\"><input type=\"submit\"></form></body></html>"
					.getBytes(StandardCharsets.UTF_8);
			BinaryStore.send(exchange, 200, "text/html; charset=utf-8", page);
		} else if (path.equals("/login")) {
			boolean code = form.containsKey("code");
			User user = code ? codes.remove(form.get("code")) : users.get(query.get("provider") + "/" + form.get("userid"));
			if (user == null || !code && !user.password.equals(form.get("password"))) {
				error(exchange, 401, "Invalid user id or password");
			} else if (query.containsKey("success_url")) {
				String issued = UUID.randomUUID().toString();
				codes.put(issued, user);
				exchange.getResponseHeaders().set("Location", query.get("success_url") + "?code=" + issued);
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
			} else {
				String token = UUID.randomUUID().toString();
				tokens.put(token, user);
				Map<String, Object> answer = new LinkedHashMap<>();
				answer.put("claims_token", Map.of("value", token));
				answer.put("provider_token", Map.of("value", user.provider + ":" + user.name));
				answer.put("profile", user.profile);
				MetricsStore.json(exchange, 200, GSON.toJson(answer));
			}
		} else {
			String token = String.valueOf(exchange.getRequestHeaders().getFirst("X-Kony-Authorization"));
			User user = tokens.get(token);
			if (user == null) {
				error(exchange, 401, "Invalid or missing claims token");
			} else if (path.equals("/session/profile")) {
				MetricsStore.json(exchange, 200, GSON.toJson(user.profile));
			} else if (path.equals("/session/user_attributes")) {
				MetricsStore.json(exchange, 200, GSON.toJson(user.attributes));
			} else if (path.equals("/session/security_attributes")) {
				MetricsStore.json(exchange, 200, GSON.toJson(Map.of("provider", user.provider, "user_id", user.name)));
			} else if (path.equals("/session/logout")) {
				tokens.remove(token);
				MetricsStore.json(exchange, 200, "{}");
			} else {
				error(exchange, 404, "No such identity resource: " + path);
			}
		}
	}

	void integration(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!tokens.containsKey(String.valueOf(exchange.getRequestHeaders().getFirst("X-Kony-Authorization")))) {
			error(exchange, 401, "Invalid or missing claims token");
			return;
		}
		Map<String, String> headers = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			headers.put(header.getKey(), header.getValue().get(0));
		}
		String path = exchange.getRequestURI().getPath();
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("opstatus", 0);
		answer.put("operation", path.substring(path.lastIndexOf('/') + 1));
		answer.put("params", BinaryStore.parseQuery(body));
		answer.put("headers", headers);
		MetricsStore.json(exchange, 200, GSON.toJson(answer));
	}

	private static void error(HttpExchange exchange, int status, String message) throws IOException {
		MetricsStore.json(exchange, status, GSON.toJson(Map.of("opstatus", status, "message", message)));
	}
}
