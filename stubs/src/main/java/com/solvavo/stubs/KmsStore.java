package com.solvavo.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The back end's messaging service (KMS) under {@code /kms}, part of {@link BackendServer}: the subscribers, and the
 * messages that a test or try puts in with {@link #addMessage}. Errors answer {@code {"message":…}}.
 * <ul>
 * <li>{@code POST /kms/subscribers} with {@code {"subscriptionService":{"subscribe":{sid,appId,ufid,osType,deviceId}}}}
 * subscribes the device and answers its new KSID as {@code {"id":…}}; with {@code {…"unsubscribe":{ksid}}} removes
 * it. {@code DELETE /kms/subscribers/{ksid}} removes it too.</li>
 * <li>{@code POST /kms/location {ksid,latitude,longitude,locname}} records the subscriber's place.</li>
 * <li>{@code POST /kms/messages/fetch {ksid,startElement,elementsPerPage}} answers that page of the messages as
 * {@code {"messages":[{id,title,status}],"total":n}}.</li>
 * <li>{@code GET /kms/messages/open/{id}} marks the message read; {@code GET /kms/messages/content/{id}} answers it
 * with its content.</li>
 * </ul>
 */
public final class KmsStore {

	/** A subscribed device. */
	public static final class Subscriber {
		final String ksid;
		public final String deviceToken;
		final String appId;
		final String ufid;
		final String deviceId;
		public volatile String location;

		Subscriber(String ksid, String deviceToken, String appId, String ufid, String deviceId) {
			this.ksid = ksid;
			this.deviceToken = deviceToken;
			this.appId = appId;
			this.ufid = ufid;
			this.deviceId = deviceId;
		}
	}

	private static final class Message {
		final String id;
		final String title;
		final String content;
		volatile boolean read;

		Message(String id, String title, String content) {
			this.id = id;
			this.title = title;
			this.content = content;
		}
	}

	private final Map<String, Subscriber> subscribers = new ConcurrentHashMap<>();
	private final List<Message> messages = new CopyOnWriteArrayList<>();

	public String addMessage(String title, String content) {
		String id = String.valueOf(messages.size() + 1);
		messages.add(new Message(id, title, content));
		return id;
	}

	public Subscriber getSubscriber(String ksid) {
		return subscribers.get(ksid);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/kms".length());
		String method = exchange.getRequestMethod();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.equals("/subscribers") && method.equals("POST")) {
			if (body.contains("\"unsubscribe\"")) {
				unsubscribe(exchange, field(body, "ksid"));
			} else if (body.contains("\"subscribe\"") && field(body, "sid") != null) {
				String ksid = UUID.randomUUID().toString();
				subscribers.put(ksid, new Subscriber(ksid, field(body, "sid"), field(body, "appId"), field(body, "ufid"), field(body, "deviceId")));
				MetricsStore.json(exchange, 200, "{\"id\":\"" + ksid + "\"}");
			} else {
				error(exchange, 400, "subscribe with sid, or unsubscribe with ksid, expected");
			}
		} else if (path.startsWith("/subscribers/") && method.equals("DELETE")) {
			unsubscribe(exchange, path.substring("/subscribers/".length()));
		} else if (path.equals("/location") && method.equals("POST")) {
			Subscriber subscriber = subscribers.get(String.valueOf(field(body, "ksid")));
			if (subscriber == null) {
				error(exchange, 404, "Subscriber not found");
			} else {
				subscriber.location = field(body, "latitude") + "," + field(body, "longitude") + " " + field(body, "locname");
				MetricsStore.json(exchange, 200, "{\"ksid\":\"" + subscriber.ksid + "\",\"location\":\"" + escape(subscriber.location) + "\"}");
			}
		} else if (path.equals("/messages/fetch") && method.equals("POST")) {
			fetch(exchange, body);
		} else if (path.startsWith("/messages/open/") || path.startsWith("/messages/content/")) {
			String id = path.substring(path.lastIndexOf('/') + 1);
			Message message = null;
			for (Message m : messages) {
				message = m.id.equals(id) ? m : message;
			}
			if (message == null) {
				error(exchange, 404, "Message " + id + " not found");
			} else if (path.startsWith("/messages/open/")) {
				message.read = true;
				MetricsStore.json(exchange, 200, "{\"id\":\"" + id + "\",\"status\":\"read\"}");
			} else {
				MetricsStore.json(exchange, 200, "{\"id\":\"" + id + "\",\"title\":\"" + escape(message.title) + "\",\"content\":\"" + escape(message.content) + "\"}");
			}
		} else {
			error(exchange, 404, "No such KMS resource: " + method + " " + path);
		}
	}

	private void unsubscribe(HttpExchange exchange, String ksid) throws IOException {
		if (ksid == null || subscribers.remove(ksid) == null) {
			error(exchange, 404, "Subscriber not found");
		} else {
			MetricsStore.json(exchange, 200, "{\"ksid\":\"" + ksid + "\",\"status\":\"unsubscribed\"}");
		}
	}

	private void fetch(HttpExchange exchange, String body) throws IOException {
		if (subscribers.get(String.valueOf(field(body, "ksid"))) == null) {
			error(exchange, 404, "Subscriber not found");
			return;
		}
		int start = Integer.parseInt(field(body, "startElement"));
		int count = Integer.parseInt(field(body, "elementsPerPage"));
		List<String> page = new ArrayList<>();
		for (int i = start; i < messages.size() && i < start + count; i++) {
			Message m = messages.get(i);
			page.add("{\"id\":\"" + m.id + "\",\"title\":\"" + escape(m.title) + "\",\"status\":\"" + (m.read ? "read" : "unread") + "\"}");
		}
		MetricsStore.json(exchange, 200, "{\"messages\":[" + String.join(",", page) + "],\"total\":" + messages.size() + "}");
	}

	private static void error(HttpExchange exchange, int status, String message) throws IOException {
		MetricsStore.json(exchange, status, "{\"message\":\"" + escape(message) + "\"}");
	}

	/** The value of a field of the JSON text, wherever it is nested: a string's text, or a number as written. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9.eE+-]+))").matcher(json);
		return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
	}

	private static String escape(String text) {
		return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
