/*
 * Builds and checks integrity hashes for HTTP exchanges. configure validates a Lua table and, only
 * if every argument passes, installs it as the shared static configuration; copyConfig then gives
 * each caller its own instance without nonce or result. On that instance buildRequestSignature
 * must run first: it stores a fresh nonce and hashes "Request:salt:nonce:data". Later,
 * validateResponse or validateResponseBody hashes "Response:salt:nonce:data" with that same nonce
 * and records in result whether the header value matched.
 */
package app.recycler;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is an internal class and is not expected to be used directly by consumers.
 * Holds the http integrity configuration and computes / validates the request and response hashes.
 */
public final class HttpIntegrityValidator {

	private static String TAG = "KonyHTTPIntegrityUtil";
	/**
	 * Scanned in order by configure; the first case-insensitive match becomes the canonical name
	 * later passed to MessageDigest.getInstance.
	 */
	private static String[] ALGORITHMS = new String[]{"MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512"};
	/**
	 * Shared configuration set by configure and cleared by reset; while it is null, copyConfig
	 * returns null.
	 */
	private static HttpIntegrityValidator sConfig = null;

	/**
	 * Stands in for the body digest when a response body is null or empty, so the response hash is
	 * still computed over a fixed string.
	 */
	private static String EMPTY_BODY_MARKER = "EMPTY_BODY";
	/**
	 * Matches one dot-separated label made only of letters, digits and hyphens, with at least one
	 * character.
	 */
	private static Pattern HOST_NAME_PATTERN = Pattern.compile("[a-zA-Z0-9\\-]+");
	/**
	 * Upper-case digits, so digest output is upper case; the hash comparisons ignore case anyway.
	 */
	private static char[] HEX_DIGITS ="0123456789ABCDEF".toCharArray();
	/**
	 * Tests a single character; generateNonce uses it to drop the '-' separators of a UUID string.
	 */
	private static Pattern UPPER_ALNUM_PATTERN = Pattern.compile("[A-Z0-9]");


	private String algorithm = null;
	private String salt = null;
	private String  headerName = null;
	private boolean validateResp = false;
	/**
	 * An empty list makes matchesHost accept every non-null host.
	 */
	private ArrayList<String> hostNames = new ArrayList<String>(10);
	/**
	 * Set by each buildRequestSignature call and reused by the response hashes, so responses must
	 * be checked against the latest request's nonce.
	 */
	private String nonce = null;
	// 0 = not validated yet, 1 = success, 2 = tampered
	private int result = 0;

	/**
	 * Method to create a deep copy of HttpIntegrityValidator configuration object
	 * @return new HttpIntegrityValidator configuration object
	 */
	static HttpIntegrityValidator copyConfig() {
		// The copy gets no nonce and a result of 0; the cloned host list is a separate list, so
		// adding to one does not change the other.
		if(sConfig == null) {
			return null;
		}

		HttpIntegrityValidator config = new HttpIntegrityValidator();
		config.algorithm = new String(sConfig.algorithm);
		config.salt = new String(sConfig.salt);
		config.headerName = new String(sConfig.headerName);
		config.validateResp = sConfig.validateResp;
		config.hostNames = (ArrayList<String>)sConfig.hostNames.clone();
		return config;
	}

	/**
	 * Configures HttpIntegrityValidator from the given arguments.
	 * @param obj Array of Object, which contains configuration data
	 */
	public static void configure(Object[] obj){
		// All four required keys are checked for presence before any type checks; hostNamesList is
		// optional. sConfig is replaced only at the very end, so any LuaError leaves the previous
		// configuration in place.
		if (obj == null || obj.length <= 0 || !(obj[0] instanceof LuaTable)) {
			throw new LuaError(101, "Error", "Invalid number of Arguments");
		}

		LuaTable params = (LuaTable) obj[0];
		Object algoObj 		 = params.getTable("algo");
		if(algoObj == LuaNil.nil) {
			throw new LuaError(101, "Error", "Missing argument algo");
		}

		Object saltObj 		= params.getTable("salt");
		if(saltObj == LuaNil.nil) {
			throw new LuaError(101, "Error", "Missing argument salt");
		}

		Object headerNameObj = params.getTable("headerName");
		if(headerNameObj == LuaNil.nil) {
			throw new LuaError(101, "Error", "Missing argument headerName");
		}

		Object validateRespObj	= params.getTable("validateResp");
		if(validateRespObj  == LuaNil.nil) {
			throw new LuaError(101, "Error", "Missing argument validateResp");
		}

		Object hostNamesListObj	= params.getTable("hostNamesList");


		HttpIntegrityValidator config = new HttpIntegrityValidator();

		if(!(algoObj instanceof String)) {
			throw new LuaError(100, "Error", "Invalid argument algo");
		}

		String algorithm = algoObj.toString().trim();

		//SHA224 requires API level 21.
		if(algorithm.equalsIgnoreCase("SHA224") && KonyMain.mSDKVersion < 21){
			throw new LuaError(100, "Error", "Invalid argument algo.SHA224 Not supported below API level 21");
		}


		String algoL = null;
		// Example: " sha256 " is trimmed to "sha256", matches "SHA256", and that canonical
		// spelling is stored.
		for(String algo : ALGORITHMS) {

			if(algorithm.equalsIgnoreCase(algo)) {
				algoL = algo;
				break;
			}
		}


		if(algoL == null) {
			throw new LuaError(100, "Error", "Invalid argument algo");

		} else {
			config.algorithm = algoL;
		}

		try {
			// Only probes that the device provides the algorithm; the instance is discarded and
			// digest creates its own.
			MessageDigest.getInstance(algoL);

		} catch (NoSuchAlgorithmException cause) {
			throw new LuaError(100, "Error", "Invalid argument algo. This algorithm is not supported on this device\n" + cause);
		}

		if(!(saltObj instanceof String)) {
			throw new LuaError(100, "Error", "Invalid argument salt");
		}

		String salt = saltObj.toString().trim();
		// Salt is cut to 1024 characters; an empty salt is accepted.
		if(salt.length()  > 1024) {
			salt = salt.substring(0, 1024);
		}

		config.salt = salt;

		if(!(headerNameObj instanceof String)) {
			throw new LuaError(100, "Error", "Invalid argument headerName");
		}

		String headerName = headerNameObj.toString().trim();
		// Names longer than 64 characters are truncated; a name empty after trimming is rejected.
		if(headerName.length()  > 64) {
			headerName = headerName.substring(0, 64);
		}else if(headerName.equals("")){
			throw new LuaError(100, "Error", "Invalid argument headerName");
		}

		config.headerName = headerName;

		if(!(validateRespObj instanceof Boolean)) {
			throw new LuaError(100, "Error", "Invalid argument validateResp");
		}

		config.validateResp = ((Boolean) validateRespObj).booleanValue();

		// Every entry must be a non-empty string passing isValidHostName; one bad entry aborts the
		// whole configure call.
		if(hostNamesListObj instanceof LuaTable) {

			LuaTable hostNamesList = (LuaTable) hostNamesListObj;
			List<Object> list = hostNamesList.list;

			for(Object hn : list) {

				if(!(hn instanceof String)) {
					throw new LuaError(100, "Error", "Invalid argument hostNamesList. Invalid value " + hn);
				}

				String hostName = hn.toString().trim();
				if (hostName.equals("")) {
					throw new LuaError(100, "Error", "Invalid argument hostNamesList.Empty string ");
				}
				if(!isValidHostName(hostName)) {
					throw new LuaError(100, "Error", "Invalid argument hostNamesList. hostName = " + hostName);
				}

				config.hostNames.add(hostName);
			}

		}else if(hostNamesListObj != LuaNil.nil) {
			throw new LuaError(100, "Error", "Invalid argument hostNamesList");
		}

		sConfig = config;

	}

	/**
	 * Resets the HttpIntegrityValidator configuration.
	 */
	public static void reset(){
		sConfig = null;
	}

	/**
	 * A leading "*." is dropped, then at least two labels are required. Example: "*.example.com"
	 * gives ["example","com"] and passes; "localhost" has one part and fails; "a..b" has an empty
	 * label that the pattern rejects.
	 */
	static boolean isValidHostName(String input) {

		if(input.startsWith("*.")) {
			input = input.substring(2);
		}

		String []parts = input.split("\\.");

		if(parts.length <= 1) {
			return false;
		}

		for(String s : parts) {
			if(!HOST_NAME_PATTERN.matcher(s).matches()) {
				return false;
			}
		}

		return true;

	}

	/**
	 * Returns the hash as hex, two characters per byte; for example a byte 0x3C yields "3C", and a
	 * 32-byte SHA256 digest yields 64 characters. Returns null if the algorithm is unavailable.
	 */
	final String digest(byte[] bytes) {

		try {

			MessageDigest hasher = MessageDigest .getInstance(algorithm);
			hasher.update(bytes);
			bytes = hasher.digest();

			char chars [] = new char[bytes.length * 2];

			for(int i=0; i<bytes.length;i++) {

				int v = bytes[i] & 0xFF;
				chars[i * 2 ] = HEX_DIGITS[v >>> 4];
				chars[i * 2 + 1] = HEX_DIGITS[v & 0xf];

			}

			return new String(chars);



		} catch (NoSuchAlgorithmException e) {
			KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
			return null;
		}


	}

	/**
	 * Hashes the UTF-8 bytes of the string; returns null, after logging, if the encoding is
	 * unavailable.
	 */
	private String hashUtf8(String input) {

		String hash = null;

		try {
			hash = digest(input.getBytes("UTF-8"));

		} catch (UnsupportedEncodingException e) {
			KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
		}

		return hash;
	}

	/**
	 * Null never matches. A "*." pattern is compared, lower-cased, as a suffix of the host, so
	 * "*.example.com" accepts "api.example.com"; any other pattern must equal the host ignoring
	 * case.
	 */
	final boolean matchesHost(String hostName) {
		if(hostName == null) {
			return false;
		}

		if(hostNames == null || hostNames.size() == 0) {
			return true;
		}

		for(String pattern : hostNames) {
			if(pattern.startsWith("*.")) {

				pattern = pattern.substring(2).toLowerCase();
				hostName = hostName.toLowerCase();

				if(hostName.endsWith(pattern)) {
					return true;
				}

			}else {

				if(pattern.equalsIgnoreCase(hostName)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Copies the whole stream into memory in 1024-byte chunks. The finally block closes both
	 * streams whether the read succeeds or throws; a null stream yields null.
	 */
	static byte [] readAll(InputStream in) throws IOException {

		if(in == null) {
			return null;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();


		try {
			byte[] buffer = new byte[1024];
			int read = 0;

			while((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

			out.flush();
			return out.toByteArray();

		}finally {
			ValueConverter.closeQuietly(out);
			ValueConverter.closeQuietly(in);
		}
	}

	/**
	 * Same as readAll, but an IOException is logged and null is returned.
	 */
	static byte [] readAllQuietly(InputStream in) {
		byte[] bytes = null;
		try {
			bytes = readAll(in);

		} catch (IOException e) {
			KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
		}

		return bytes;
	}


	/**
	 * Length is 8 to 16, since nextInt(9) yields 0 to 8. A UUID string holds 32 hex digits, more
	 * than the 16 ever needed; upper-casing lets its letters A to F pass the pattern.
	 */
	private static String generateNonce() {

		int length = 8 + new SecureRandom().nextInt(9);
		char [] nonce = new char[length];

		//UUID string consists of hex digits and '-' separators; only the digits/letters are taken
		String uuid = UUID.randomUUID().toString().toUpperCase();
		int l = uuid.length();

		int index = 0;

		for(int i=0; index < length && i < l; i++ ) {
			char ch = uuid.charAt(i);
			Matcher m = UPPER_ALNUM_PATTERN.matcher(""+ch);
			if(m.matches()) {
				nonce[index++] = ch;
			}
		}

		return new String(nonce);

	}

	/**
	 * With no request data the nonce itself is hashed as the data, giving "Request:salt:N:N".
	 */
	final String buildRequestSignature(){
		String nonce = generateNonce();
		this.nonce = nonce;
		return computeRequestHash(nonce, nonce);

	}

	/**
	 * Overwrites any earlier nonce, so a pending response check now uses this one.
	 */
	final String buildRequestSignature(String requestData){

		String nonce = generateNonce();
		this.nonce = nonce;
		return computeRequestHash(nonce, requestData);
	}


	/**
	 * Example: salt "S", nonce "AB12CD34" and data "x" give the message "Request:S:AB12CD34:x",
	 * which is then hashed as UTF-8.
	 */
	private String computeRequestHash(String nonce, String data){


		String message = new StringBuilder().append("Request:")
				.append(salt).append(":").append(nonce).append(":").append(data).toString();


		return hashUtf8(message);

	}

	/**
	 * Uses the stored nonce from the last buildRequestSignature rather than taking one as an
	 * argument.
	 */
	private String computeResponseHash(String data){


		String message = new StringBuilder().append("Response:")
				.append(salt).append(":").append(nonce).append(":").append(data).toString();


		return hashUtf8(message);

	}


	/**
	 * A missing header counts as tampered (2). The body is digested first and that hex string, or
	 * the empty-body marker, becomes the data of the response message; the header must equal the
	 * resulting hash, ignoring case, for success (1).
	 */
	final int validateResponseBody(String headerVal, byte[] body){

		if(headerVal == null) {
			result = 2;
			return result;
		}


		String bodyHash = null;

		if(body == null || body.length == 0){
			bodyHash = EMPTY_BODY_MARKER;


		} else {
			bodyHash = digest(body);

		}

		String expectedHash = computeResponseHash(bodyHash);

		if(expectedHash.equalsIgnoreCase(headerVal)) {
			result = 1;

		}else {
			result = 2;
		}

		return result;
	}

	/**
	 * Counterpart of the no-argument buildRequestSignature: the nonce itself is the data, so the
	 * expected header is the hash of "Response:salt:nonce:nonce".
	 */
	final int validateResponse(String headerVal) {

		if(headerVal == null) {
			result = 2;
			return result;
		}

		String expectedHash = computeResponseHash(nonce);

		if(expectedHash.equalsIgnoreCase(headerVal)) {
			result = 1;

		}else {
			result = 2;
		}

		return result;
	}

	final String getHeaderName() {
		return headerName;
	}

	final String getNonce() {
		return nonce;
	}

	final boolean isValidateResp() {
		return validateResp;
	}

	/**
	 * 0 until a validate method runs, then 1 or 2 from the latest call.
	 */
	final int getResult(){
		return result;
	}

	static String getEmptyBodyMarker(){
		return EMPTY_BODY_MARKER;
	}


}
