/*
 * Computes the three headers of an AWS Signature Version 4 request, all in the constructor, so
 * getRequestHeaders only answers what was built there. The payload is hashed first. A canonical
 * request is then built from method, path, sorted query, the three signed headers and the payload
 * hash, and hashed into the string to sign. A signing key is derived through a chain of HMACs over
 * the scope and signs that string. Any failure, from bad JSON or URL to a missing field, becomes a
 * BinaryDataException with code 5010.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;

import org.json.JSONObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs an S3 request with AWS Signature Version 4 (HMAC-SHA256). The template names the request's URL
 * ("endpointUrl" for an upload, "URL" for a download); the signing fields, from the parameters or the template's
 * "AuthParameters", are accessKey, secretKey, region and service (default "s3"). An upload is a PUT of the
 * payload, a download a GET.
 */
public class S3HMACGenerator {

	public enum OperationType {
		UPLOAD, DOWNLOAD
	}

	private static final String ALGORITHM = "AWS4-HMAC-SHA256";
	private static final String SIGNED_HEADERS = "host;x-amz-content-sha256;x-amz-date";

	private final Map<String, String> requestHeaders = new HashMap<>();

	public S3HMACGenerator(HashMap<String, Object> params, String template, byte[] payload, OperationType operationType) throws BinaryDataException {
		try {
			JSONObject templateObject = new JSONObject(template);
			// Template AuthParameters are copied over the parameters, so they win on a shared key.
			Map<String, Object> fields = new HashMap<>(params);
			JSONObject authParameters = templateObject.optJSONObject("AuthParameters");
			if (authParameters != null) {
				fields.putAll(CommonUtils.getHashMapFromJSONObject(authParameters));
			}
			URL url = new URL(templateObject.getString(operationType == OperationType.UPLOAD ? "endpointUrl" : "URL"));
			// A missing accessKey, secretKey or region throws NullPointerException here, which the
			// catch turns into 5010.
			String accessKey = fields.get("accessKey").toString();
			String secretKey = fields.get("secretKey").toString();
			String region = fields.get("region").toString();
			String service = fields.containsKey("service") ? fields.get("service").toString() : "s3";

			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			String amzDate = format.format(new Date());
			// The scope's day is the first eight characters of amzDate, its yyyyMMdd part.
			String scope = amzDate.substring(0, 8) + "/" + region + "/" + service + "/aws4_request";
			String payloadHash = hex(MessageDigest.getInstance("SHA-256").digest(payload));
			// The port joins the host only when the URL names one explicitly.
			String host = url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();
			String canonicalRequest = (operationType == OperationType.UPLOAD ? "PUT" : "GET") + "\n"
					+ (url.getPath().isEmpty() ? "/" : url.getPath()) + "\n"
					+ canonicalQuery(url.getQuery()) + "\n"
					+ "host:" + host + "\nx-amz-content-sha256:" + payloadHash + "\nx-amz-date:" + amzDate + "\n\n"
					+ SIGNED_HEADERS + "\n" + payloadHash;
			String stringToSign = ALGORITHM + "\n" + amzDate + "\n" + scope + "\n"
					+ hex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
			byte[] key = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
			// The key is HMAC'd in turn with day, region, service and aws4_request, the four parts
			// of the scope.
			for (String part : scope.split("/")) {
				key = hmac(key, part);
			}
			requestHeaders.put("x-amz-date", amzDate);
			requestHeaders.put("x-amz-content-sha256", payloadHash);
			requestHeaders.put("Authorization", ALGORITHM + " Credential=" + accessKey + "/" + scope
					+ ", SignedHeaders=" + SIGNED_HEADERS + ", Signature=" + hex(hmac(key, stringToSign)));
		} catch (Exception e) {
			throw new BinaryDataException(5010, "Unable to sign the request", e, null);
		}
	}

	public Map<String, String> getRequestHeaders() {
		return requestHeaders;
	}

	/**
	 * Adds "=" to bare keys and sorts the pairs, so "b=2&a" becomes "a=&b=2". Pairs are used as
	 * written, with no re-encoding.
	 */
	private static String canonicalQuery(String rawQuery) {
		if (rawQuery == null || rawQuery.isEmpty()) {
			return "";
		}
		String[] pairs = rawQuery.split("&");
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = pairs[i].contains("=") ? pairs[i] : pairs[i] + "=";
		}
		Arrays.sort(pairs);
		return String.join("&", pairs);
	}

	private static byte[] hmac(byte[] key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// %02x of a byte gives its unsigned value as two lowercase digits, so -1 becomes "ff".
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
