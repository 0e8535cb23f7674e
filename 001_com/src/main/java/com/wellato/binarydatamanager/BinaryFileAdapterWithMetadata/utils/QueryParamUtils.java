/*
 * Builds OData filters joined by and, and splits the query of a URL into decoded name and value
 * pairs.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * OData filters from metadata ({@code file_id eq 'f1' and file_name eq 'a.txt'}), and the query of a URL.
 */
public class QueryParamUtils {

	public static String generateFilterString(Map<String, ?> criteria) {
		StringBuilder filter = new StringBuilder();
		if (criteria != null) {
			for (Map.Entry<String, ?> criterion : criteria.entrySet()) {
				// Null values are skipped and single quotes doubled, so O'Neil becomes 'O''Neil'.
				if (criterion.getValue() != null) {
					filter.append(filter.length() == 0 ? "" : " and ").append(criterion.getKey()).append(" eq '")
							.append(criterion.getValue().toString().replace("'", "''")).append('\'');
				}
			}
		}
		return filter.toString();
	}

	public static Map<String, String> extractQueryParams(String url) {
		Map<String, String> params = new HashMap<>();
		// Without a '?' the map stays empty.
		int start = url.indexOf('?');
		if (start >= 0) {
			for (String pair : url.substring(start + 1).split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					// Example: "a=1&b" gives a=1 and b with an empty value; a repeated name keeps
					// its last value.
					params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}
}
