/*
 * Turns a map describing a multipart body into the bytes of that body. formatContent checks that
 * the map holds a "parts" List and reads its "boundaryCondition". For each part it writes a
 * boundary marker followed by the bytes from buildPart, then ends with the closing marker.
 * buildPart makes each single-entry map in a part into a "key: value" header line, except
 * "partContent", whose value becomes the part's body, encoded by getBodyData according to the
 * part's Content-Type. Every validation failure is logged and thrown as a NetworkException with
 * code 2041.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.KNYRequestContentType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class KNYMultipartContentFormatter extends KNYBaseContentFormatter {
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    /************************************************ SINGLETON ************************************************/
    private static class KNYMultipartContentFormatterSingleton {
        /**
         * The holder class is initialized only on the first getInstance call, so the single shared
         * instance is created lazily; the formatter keeps no per-call state in fields.
         */
        private static final KNYMultipartContentFormatter INSTANCE = new KNYMultipartContentFormatter();
    }
    public static KNYMultipartContentFormatter getInstance() {
        return KNYMultipartContentFormatterSingleton.INSTANCE;
    }

    // private constructor
    private KNYMultipartContentFormatter() {
    }

    /************************************************ PUBLIC FUNCTIONS ************************************************/
    @Override
    public byte[] formatContent(Object content) throws NetworkException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            validateInput(content);
            @SuppressWarnings("unchecked")
            Map<String, Object> contentMap = (Map<String, Object>) content;
            // validateInput does not check this key, and String.valueOf turns a missing value into
            // the text "null" rather than failing.
            String boundaryCondition = String.valueOf(contentMap.get("boundaryCondition"));
            byte[] boundaryConditionData = KNYNetworkHelper.getFormattedDataForBoundaryCondition(boundaryCondition);
            byte[] boundaryConditionDataForBodyEnding = KNYNetworkHelper.getFormattedDataForBoundaryConditionForBodyEnding(boundaryCondition);

            @SuppressWarnings("unchecked")
            List<Object> parts = (List<Object>) contentMap.get("parts");
            // An empty parts list produces a body holding only the closing marker.
            for (int i = 0; i < parts.size(); i++) {
                // write boundary condition to the start
                outputStream.write(boundaryConditionData);
                Object eachPart = parts.get(i);
                byte[] partForBuildData = buildPart(eachPart);
                outputStream.write(partForBuildData);
            }
            // write boundary condition to the end
            outputStream.write(boundaryConditionDataForBodyEnding);
        } catch (IOException e) {
            // Only IOException is wrapped here; a NetworkException from validation, buildPart or
            // getBodyData reaches the caller unchanged.
            String message = "Error in formatting the content." + e.getMessage();
            loggerUtility.logError(message);
            throw new NetworkException(2041,
                    "SDKCommonsDomain",
                    message, e);
        }
        return outputStream.toByteArray();
    }

    /************************************************ PRIVATE FUNCTIONS ************************************************/
    private byte [] buildPart(Object part) throws NetworkException, IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        validatePart(part);
        @SuppressWarnings("unchecked")
        List<Object> partElements = (List<Object>) part;
        String contentType = null;
        Object bodyData = null;
        // Headers are written in list order. If several elements carry "partContent" or
        // "Content-Type", the last one of each wins for the body encoding.
        for (int i = 0; i < partElements.size(); i++) {
            Object eachElement =  partElements.get(i);
            // Elements that are not maps, or maps with zero or more than one entry, abort the
            // whole request rather than being skipped.
            if (eachElement instanceof Map && ((Map) eachElement).size() == 1) {
                // extracting the key value pair from each map
                @SuppressWarnings("unchecked")
                Map<String, Object> headerDict = (Map<String, Object>) eachElement;
                String key = String.valueOf(headerDict.keySet().iterator().next());
                if (key.equals("partContent")) {
                    bodyData = headerDict.get(key);
                } else {
                    // The match ignores case, so "content-type" also selects the body encoding.
                    // The header line is still written with the key exactly as given.
                    if (key.equalsIgnoreCase("Content-Type")) {
                        contentType = String.valueOf(headerDict.get(key));
                    }
                    outputStream.write(buildDataForMultipart(key, headerDict.get(key)));
                }
            } else {
                loggerUtility.logError("Error in formatting the content. : Element of the part should be a map with exactly one key-value pair.");
                throw new NetworkException(2041,
                        "SDKCommonsDomain",
                        "Error in formatting the content. : Element of the part should be a map with exactly one key-value pair.", null);
            }
        }
        // If a part has neither Content-Type nor partContent, bodyData is null and getBodyData
        // throws. If it has a Content-Type but no partContent, the value passed to getBodyData is
        // null.
        byte[] bodyBytes = getBodyData(contentType, bodyData);
        if (bodyBytes != null && bodyBytes.length > 0) {
            // this means part content is not empty
            outputStream.write("\r\n".getBytes());
            outputStream.write(bodyBytes);
        }
        return outputStream.toByteArray();
    }

    private byte[] buildDataForMultipart(String key, Object obj) {
        String value = String.valueOf(obj);
        String kvPairForMultipart = key + ": " + value + "\r\n";
        // getBytes() uses the platform default charset, and so do the other String conversions in
        // this class.
        return kvPairForMultipart.getBytes();
    }

    private byte[] getBodyData(String header, Object obj) throws NetworkException {
        if (header != null) {
            byte[] data = null;
            // JSON and both url-encoded spellings are delegated to the matching formatters from
            // KNYContentFormatterFactory. Any other declared type sends Strings as their bytes and
            // otherwise casts the value to byte[].
            if (header.equalsIgnoreCase("application/json")) {
                data = KNYContentFormatterFactory.getContentFormatter(KNYRequestContentType.KNYRequestContentTypeJSON).formatContent(obj);
            } else if (header.equalsIgnoreCase("form/x-www-form-urlencoded") || header.equalsIgnoreCase("application/x-www-form-urlencoded")) {
                data = KNYContentFormatterFactory.getContentFormatter(KNYRequestContentType.KNYRequestContentTypeFormURLEncoded).formatContent(obj);
            } else if (obj instanceof String) {
                data = ((String) obj).getBytes();
            } else {
                // any other content type is expected to carry raw bytes
                data = (byte[]) obj;
            }
            return data;
        }
        // Without a Content-Type, only a String or a byte[] is accepted as the part body.
        byte[] data = null;
        if(obj instanceof String){
            String dataInString = (String) obj;
            data = dataInString.getBytes();
        }else if (obj instanceof byte[]) {
            data = (byte[]) obj;
        } else {
            loggerUtility.logError("Error in formatting the content. : Content type should be instance of either String or array of bytes.");
            throw new NetworkException(2041,
                    "SDKCommonsDomain",
                    "Error in formatting the content. : Content type should be instance of either String or array of bytes.", null);
        }
        return data;
    }

    private void validatePart(Object part) throws NetworkException{
        NetworkException nE = null;
        // A part must be a non-empty List. The exception is built in either branch and thrown once
        // at the end.
        if(!(part instanceof List)) {
            loggerUtility.logError("Error in formatting the content. : Part in the multipart request is expected to be of type List.");
            nE = new NetworkException(2041,
                    "SDKCommonsDomain",
                    "Error in formatting the content. : Part in the multipart request is expected to be of type List.", null);
        }else {
             List<?> arrPart =(List<?>)part;
             if(arrPart.isEmpty()) {
                 loggerUtility.logError("Error in formatting the content. : Part in the multipart request is expected to be of type List with atleast one element.");
                 nE = new NetworkException(2041,
                         "SDKCommonsDomain",
                         "Error in formatting the content. : Part in the multipart request is expected to be of type List with atleast one element.", null);
             }
        }
        if(nE != null) {
            throw nE;
        }
    }


    private void validateInput(Object content) throws NetworkException{
        if (!(content instanceof Map)) {
            loggerUtility.logError("Error in formatting the content. : Content provided for multipart request should be instance of HashMap.");
            throw new NetworkException(2041,
                    "SDKCommonsDomain",
                    "Error in formatting the content. : Content provided for multipart request should be instance of HashMap.", null);
        }
        Map<?, ?> contentMap = (Map<?, ?>) content;
        // Only the type of "parts" is checked here; the contents of each part are checked later by
        // validatePart and buildPart.
        if (!(contentMap.get("parts") instanceof List)) {
            loggerUtility.logError("Error in formatting the content. : Parts key in content should be instance of List.");
            throw new NetworkException(2041,
                    "SDKCommonsDomain",
                    "Error in formatting the content. : Parts key in content should be instance of List.", null);
        }
    }
}
