/*
 * Turns a request body into JSON bytes. Raw byte arrays and strings pass through as they are, maps
 * are serialised with Gson, and JSONObject values are converted through their string form. Other
 * types, null included, are logged and rejected with code 2041, the same code the base formatter
 * uses.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.google.gson.Gson;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.Map;

import org.json.JSONObject;

public class KNYJSONContentFormatter extends KNYBaseContentFormatter {

    /************************************************ SINGLETON ************************************************/
    private static class KNYJSONContentFormatterSingleton {
        private static final KNYJSONContentFormatter INSTANCE = new KNYJSONContentFormatter();
    }
    public static KNYJSONContentFormatter getInstance() {
        return KNYJSONContentFormatterSingleton.INSTANCE;
    }

    // private constructor
    private KNYJSONContentFormatter() {
    }

    @Override
    public byte[] formatContent(Object content) throws NetworkException {
        byte[] bytes;
        // Byte arrays are checked first, so a body that is already encoded is never serialised
        // again.
        if (content instanceof byte[]) {
            bytes = (byte[]) content;
        } else if (content instanceof Map) {
            // The cast is unchecked, so keys and values are not verified. Gson serialises whatever
            // the map holds; for example, a map of "id" to 5 becomes the text {"id":5}.
            @SuppressWarnings("unchecked")
            Map<String, Object> contentMap = (Map<String, Object>) content;
            Gson gson = new Gson();
            String jsonContent = gson.toJson(contentMap);
            bytes = jsonContent.getBytes();
        } else if (content instanceof String){
            // a string is taken to be JSON text already
            String stringContent = String.valueOf(content);
            bytes = stringContent.getBytes();
        } else if (content instanceof JSONObject){
            JSONObject jsonObject = (JSONObject)content;
            // String.valueOf calls the JSONObject's toString, which gives its compact JSON text.
            String jsonContent = String.valueOf(jsonObject);
            bytes = jsonContent.getBytes();
        } else {
            KNYLoggerUtility.getSharedInstance().logError("Error in formatting the content. : Content type should be either array of bytes, map, JSONObject or string.");
            String message = "Error in formatting the content. : Content type should be either array of bytes, map, JSONObject or string.";
            throw new NetworkException(2041,
                    "SDKCommonsDomain",
                    message, null);
        }
        return bytes;
    }
}
