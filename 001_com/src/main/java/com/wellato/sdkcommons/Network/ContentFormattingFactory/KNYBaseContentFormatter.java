/*
 * Converts a request body object into the bytes to send. Byte arrays pass through unchanged and
 * strings are encoded; anything else is logged and rejected with NetworkException code 2041. One
 * shared instance is created lazily through a holder class, and subclasses override formatContent
 * to accept other body types.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

public class KNYBaseContentFormatter {

    /************************************************ SINGLETON ************************************************/
    private static class KNYBaseContentFormatterSingleton {
        /**
         * The JVM builds this instance once, when getInstance first touches the holder class.
         */
        private static final KNYBaseContentFormatter INSTANCE = new KNYBaseContentFormatter();
    }
    public static KNYBaseContentFormatter getInstance() {
        return KNYBaseContentFormatterSingleton.INSTANCE;
    }

    // package-private constructor, so that the subclasses can extend it
    KNYBaseContentFormatter() {
    }

    /************************************************ PUBLIC FUNCTIONS ************************************************/
    public byte[] formatContent(Object content) throws NetworkException {
        byte[] bytes;
        if (content instanceof byte[]) {
            bytes = (byte[]) content;
        } else if (content instanceof String) {
            String stringContent = String.valueOf(content);
            // The string is encoded with the platform default charset.
            bytes = stringContent.getBytes();
        } else {
            // A null content fails both instanceof checks, so it ends up here too.
            KNYLoggerUtility.getSharedInstance().logError("Error in formatting the content. : Content should be either array of bytes or a string.");
            String message = "Error in formatting the content. : Content should be either array of bytes or a string.";
            throw new NetworkException(2041,
                    "SDKCommonsDomain",
                    message, null);
        }
        return bytes;
    }
}
