package com.wellato.binarydatamanager.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the ${key} placeholders of a template (a URL or JSON text) with the given values. Placeholders without a
 * value stay as they are (e.g. ${fileContent}, which the multipart upload fills with the file).
 */
public class TemplateUtil {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	public static HashMap<String, Object> populateJSONTemplate(String template, Map<String, Object> values) {
		Matcher matcher = PLACEHOLDER.matcher(template);
		StringBuffer processed = new StringBuffer();
		while (matcher.find()) {
			Object value = values == null ? null : values.get(matcher.group(1));
			String replacement = value == null ? matcher.group() : String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
			matcher.appendReplacement(processed, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(processed);
		HashMap<String, Object> result = new HashMap<>();
		result.put("processedTemplate", processed.toString());
		return result;
	}
}
