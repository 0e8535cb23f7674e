package app.recycler;

import java.net.HttpURLConnection;
import java.util.Locale;

/** Whether a response is text or raw data, from its Content-Type. */
final class ResponseTypeHelper {

	private ResponseTypeHelper() {
	}

	/** "text" for text, JSON and XML bodies, else "rawdata". */
	static String getResponseType(HttpURLConnection connection) {
		String type = connection.getContentType();
		if (type == null) {
			return "text";
		}
		type = type.toLowerCase(Locale.ENGLISH);
		return type.startsWith("text/") || type.contains("json") || type.contains("xml")
				|| type.contains("x-www-form-urlencoded") || type.contains("javascript") ? "text" : "rawdata";
	}
}
