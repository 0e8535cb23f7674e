/*
 * Computes and checks integrity checksums for HTTP exchanges.
 * validateHTTPMessageIntegrityProperties vets the property map first: algo, salt and headerName
 * are required, while validateResp and hostNamesList are optional. isIntegrityCheckRequiredForURL
 * then decides whether a URL is covered, and generateRequestHeaderForIntegrity builds a header
 * value of the form random;checksum. The checksum is a digest of a Request or Response prefix, the
 * salt, a per-message random string and a body hash; for binary or passthrough content, the random
 * string stands in for the body hash. Response-side helpers read Content-Type and a passthrough
 * header to choose the same inputs when checking a reply. All members are static and share no
 * per-call state beyond the hex table, algorithm list, compiled pattern and shared logger.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

class KNYHTTPMessageIntegrityHelper {
    //================================================================================
    // ASSETS
    //================================================================================
    //Hex digits used for encoding hash bytes
    final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    //For filtering random string with alphabets and numerics only
    private static Pattern randomStringPattern = Pattern.compile("[A-Z0-9]");

    //For keeping logs of messages
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    //Algorithms supported for generation of hash
    private static ArrayList supportedAlgoList = new ArrayList() {
        {
            // Names are matched by exact, case-sensitive equality during validation and are later
            // passed unchanged to MessageDigest.getInstance.
            add("SHA224");
            add("SHA256");
            add("SHA384");
            add("SHA512");
        }
    };
    //================================================================================
    // API
    //================================================================================
    public static boolean validateHTTPMessageIntegrityProperties(HashMap<String,Object> properties) throws Exception {
        // Checks run in a fixed order and the first failure throws. Every failure uses code 2042
        // with the same short message, so only the logged text tells which rule failed.
        if(!(properties.containsKey("algo") && KNYCommonUtility.isValidString(properties.get("algo")))) {
            String exceptionMessage ="Properties sent for setting HTTP message integrity is invalid."+
                    "Properties sent should contain the key 'algo' with a valid string as the value.";
            loggerUtility.logError(exceptionMessage);
            throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
        }
        else if(!supportedAlgoList.contains(properties.get("algo")))
        {
            String exceptionMessage ="Properties sent for setting HTTP message integrity is invalid."+
                    "Algorithm sent is not a valid.";
            loggerUtility.logError(exceptionMessage);
            throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
        }
        else if(!(properties.containsKey("salt") && KNYCommonUtility.isValidString(properties.get("salt")))) {
            String exceptionMessage ="Properties sent for setting HTTP message integrity is invalid."+
                    "Properties sent should contain the key 'salt' with a valid string as the value.";
            loggerUtility.logError(exceptionMessage);
            throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
        }
        else if(!(properties.containsKey("headerName") && KNYCommonUtility.isValidString(properties.get("headerName")))) {
            String exceptionMessage ="Properties sent for setting HTTP message integrity is invalid."+
                    "Properties sent should contain the key 'headerName' with a valid string as the value.";
            loggerUtility.logError(exceptionMessage);
            throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
        }
        else if(properties.containsKey("validateResp") && !(properties.get("validateResp") instanceof Boolean)) {
            String exceptionMessage ="Properties sent for setting HTTP message integrity is invalid."+
                    "Validate response flag 'validateResp' should be a valid Boolean data type.";
            loggerUtility.logError(exceptionMessage);
            throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
        }
        else if(properties.containsKey("hostNamesList")) {
            Object hostNameObj = properties.get("hostNamesList");
            if(hostNameObj instanceof ArrayList) {
                ArrayList hostNamesList = (ArrayList) hostNameObj;
                ListIterator listIterator = hostNamesList.listIterator();
                while (listIterator.hasNext()) {
                    if(!(KNYCommonUtility.isValidString(listIterator.next()))) {
                        String exceptionMessage ="Properties sent for setting HTTP message integrity is invalid."+
                                "Host names sent in host name list of the message integrity properties should be of type String.";
                        loggerUtility.logError(exceptionMessage);
                        throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
                    }
                }
            }
            else 
            {
                String exceptionMessage ="Properties sent for setting HTTP message integrity is invalid."+
                        "Host name list sent in the message integrity properties should be of type ArrayList.";
                loggerUtility.logError(exceptionMessage);
                throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
            }
        }
        // Reached only when no check above threw, so the method either returns true or throws.
        loggerUtility.logInfo("Properties sent for HTTP Message Integrity is valid.");
        return true;
    }

    /**
     * properties must hold algo and salt. A fresh random string is drawn on each call and joined
     * to the checksum with a semicolon, e.g. K3F9A0B2C7D1E4F6;<hex digest>.
     */
    public static String generateRequestHeaderForIntegrity(KNYHttpRequest request,Map properties) {
        String randomString = getUniqueRandomString();
        String contentType = getContentTypeFromRequest(request);
        // A request without a Content-Type header counts as binary, because
        // getContentTypeFromRequest defaults it to application/octet-stream.
        String checksum = generateCheckSumForData(request.getBody(),randomString,KNYNetworkExchangeType.Request,isContentTypeBinary(contentType),properties);
        return new String(randomString+";"+checksum);
    }

    public static String generateCheckSumForData(byte[] body,String randomString,KNYNetworkExchangeType type,Boolean isContentTypeBinaryOrPassthrough,Map properties) {
        String bodyHash = null;
        // Binary or passthrough content is never hashed; the random string takes the body hash's
        // place. A null or zero-length body uses a fixed marker instead, so empty bodies still
        // produce a checksum.
        if(isContentTypeBinaryOrPassthrough) {
            bodyHash = randomString;
        } else if(body == null || body.length == 0) {
            bodyHash = "EMPTY_BODY";
        } else {
            bodyHash = getHash(body,properties.get("algo").toString());
        }
        String input = null;
        // The direction prefix makes the same salt, random string and body give different
        // checksums for a request and a response. For example, an empty request hashes
        // Request:salt:R:EMPTY_BODY.
        if(type == KNYNetworkExchangeType.Request) {
            input = new String("Request:"+properties.get("salt")+":"+randomString+":"+bodyHash);
        } else {
            input = new String("Response:"+properties.get("salt")+":"+randomString+":"+bodyHash);
        }
        try {
            // UTF-8 is a charset every JVM must support, so the catch branch does not run in
            // practice. The result is upper-case hex from getHash.
            return getHash(input.getBytes("UTF-8"),properties.get("algo").toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false for a null URL or null properties. An absent or empty hostNamesList means
     * every URL needs the check.
     */
    public static boolean isIntegrityCheckRequiredForURL(String urlString,HashMap integrityProperties) {
        boolean isIntegrityRequiredForHost = false;
        if(urlString == null) {
            return isIntegrityRequiredForHost;
        }
        if(integrityProperties == null) {
            return isIntegrityRequiredForHost;
        }
        ArrayList hostList = (ArrayList) integrityProperties.get("hostNamesList");
        if(hostList == null || hostList.size() == 0) {
            isIntegrityRequiredForHost =  true;
        } else {
            Iterator listIterator = hostList.iterator();
            while (listIterator.hasNext()) {
                String key = (String)listIterator.next();
                // A *. entry matches any urlString that ends with the text after *., ignoring
                // case; for example, *.Api.Test matches svc.api.test. Any other entry must equal
                // the whole urlString, ignoring case. The first match ends the loop.
                if(key.startsWith("*.")) {
                    String hostKey = key.substring(2);
                    hostKey=hostKey.toLowerCase();
                    urlString = urlString.toLowerCase();
                    if(urlString.endsWith(hostKey)) {
                        isIntegrityRequiredForHost=true;
                        break;
                    }
                } else if(key.equalsIgnoreCase(urlString)) {
                    isIntegrityRequiredForHost=true;
                    break;
                }
            }
        }
        return isIntegrityRequiredForHost;
    }

    //================================================================================
    // HELPER APIs
    //================================================================================
    private static String getUniqueRandomString(){
        SecureRandom secureRandom = new SecureRandom();
        // nextInt(9) yields 0 to 8, so the length falls between 8 and 16 inclusive.
        int length = secureRandom.nextInt(9)+8;
        char[] randomString = new char[length];
        // An upper-cased UUID string holds 32 hex characters plus hyphens. Only the hex characters
        // pass the pattern, so the 32 candidates always fill the at most 16 slots.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        int i = 0,j=0;
        final int len = uuid.length();
        while(i < randomString.length && j<len) {
            char c = uuid.charAt(j);
            String regexString = new String(""+c);
            if(randomStringPattern.matcher(regexString).matches()) {
                randomString[i] = c;
                i++;
            }
            j++;
        }
        return new String(randomString);
    }

    /**
     * hashType must be a name MessageDigest recognises; otherwise the stack trace is printed and
     * null is returned, which callers then pass on as the hash.
     */
    private static String getHash(byte[] data, String hashType) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(hashType);
            messageDigest.update(data);
            return bytesToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte into 0 to 255 so both table indexes stay in
            // range. For example, byte 0xAF gives v=175, 175>>>4=10 and 175&0x0F=15, producing AF.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private static String getContentTypeFromRequest(KNYHttpRequest request) {
        // Only the request header keyed exactly Content-Type is read. A missing or empty value
        // defaults to application/octet-stream, which makes the body count as binary.
        String contentType = request.getHeaders().get("Content-Type");
        if (KNYCommonUtility.isNullOrEmptyString(contentType)) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }

    public static String getContentTypeFromResponse(KNYHttpResponse response) {
        List<String> contentTypeList = response.getHeaders().get("Content-Type");
        // Response headers map each name to a list of values, and only the first value is used. A
        // missing or empty list falls through to the same octet-stream default as requests.
        String contentType = KNYCommonUtility.isNullOrEmptyList(contentTypeList) ? null : contentTypeList.get(0);
        if (KNYCommonUtility.isNullOrEmptyString(contentType)) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }

    public static boolean isContentTypeBinary(String contentType) {
        // application/octet-stream must match the whole string exactly, while multipart/form-data
        // may appear anywhere in it, so a value carrying a boundary parameter still counts.
        if (contentType.equals("application/octet-stream") || contentType.contains("multipart/form-data")) {
            return true;
        }
        return false;
    }

    public static boolean isResponsePassthrough(KNYHttpResponse response, HashMap properties) {
        boolean isPassthrough = false;
        String passThroughHeaderName = getPassthroughHeaderName(properties);
        List<String> passThroughHeaderNamesList = response.getHeaders().get(passThroughHeaderName);
        // A missing or empty header means the response is not passthrough. Otherwise only the
        // first value is checked, and it must equal true, ignoring case.
        if (!KNYCommonUtility.isNullOrEmptyList(passThroughHeaderNamesList)){
            String headerValue = passThroughHeaderNamesList.get(0);
            if (!KNYCommonUtility.isNullOrEmptyString(headerValue)) {
                if(headerValue.equalsIgnoreCase("true")) {
                    isPassthrough = true;
                }
            }
        }
        return isPassthrough;
    }

    private static String getPassthroughHeaderName(HashMap properties) {
        String passthroughHeaderName = null;
        // A configured name of any type is turned into text through String.valueOf. A missing or
        // empty name falls back to the default header name.
        Object objPassthroughHeaderName = properties.get("passthroughHeaderName");
        if(objPassthroughHeaderName != null) {
            passthroughHeaderName = String.valueOf(objPassthroughHeaderName);
        }
        if (KNYCommonUtility.isNullOrEmptyString(passthroughHeaderName)) {
            passthroughHeaderName = "X-Kony-Passthrough";
        }
        return passthroughHeaderName;
    }
}
