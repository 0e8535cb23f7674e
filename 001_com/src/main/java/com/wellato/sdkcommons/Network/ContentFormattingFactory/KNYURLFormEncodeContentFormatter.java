/*
 * Turns a request body into form-URL-encoded bytes. A map is turned into a string by
 * KNYNetworkHelper.getEncodedStringFromDictionary and then into bytes, while a byte array passes
 * through unchanged. Unlike the other formatters, this one does not accept strings; strings, null
 * and all other types are logged and rejected with code 2041.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.util.Map;

public class KNYURLFormEncodeContentFormatter extends KNYBaseContentFormatter {

    /************************************************ SINGLETON ************************************************/
    public static class KNYURLFormEncodeContentFormatterSingleton {
        private static final KNYURLFormEncodeContentFormatter INSTANCE = new KNYURLFormEncodeContentFormatter();
    }
    public static KNYURLFormEncodeContentFormatter getInstance() {
        return KNYURLFormEncodeContentFormatterSingleton.INSTANCE;
    }

    // private constructor
    private KNYURLFormEncodeContentFormatter() {
    }

    @Override
    public byte[] formatContent(Object content) throws NetworkException {
        byte[] bytes;
        if(content instanceof Map){
            @SuppressWarnings("unchecked")
            Map<String, Object> contentMap = (Map<String, Object>)content;
            // The map is passed on without copying, and any NetworkException the helper throws
            // reaches the caller.
            bytes = getEncodedBodyData(contentMap);
        }else if(content instanceof byte[]) {
            bytes = (byte[])content;
        }else {
            KNYLoggerUtility.getSharedInstance().logError("Error in formatting the content. : Content type should be an instance of Map or array of bytes .");
            String message = "Error in formatting the content. : Content type should be an instance of Map or array of bytes .";
            throw new NetworkException(2041,
                    "SDKCommonsDomain",
                    message, null);
        }
        return bytes;
    }

    private byte[] getEncodedBodyData(Map<String, Object> contentmap) throws NetworkException{
        String encodedString = KNYNetworkHelper.getEncodedStringFromDictionary(contentmap);
        // The bytes use the platform default charset, so the body's encoding depends on where the
        // code runs.
        return encodedString.getBytes();
    }
}
