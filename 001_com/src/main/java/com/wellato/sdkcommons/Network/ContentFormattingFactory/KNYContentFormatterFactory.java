/*
 * Maps a request content type to the shared formatter that turns a body into bytes. Plain and none
 * both get the base formatter, while JSON, multipart and form-URL-encoded types each get their own
 * subclass. Callers then pass the body to the returned formatter's formatContent.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;

public class KNYContentFormatterFactory {

    public static KNYBaseContentFormatter getContentFormatter(KNYRequestContentType contentTye) throws NetworkException{
        KNYBaseContentFormatter contentFormatter = null;
        // Switching on a null content type throws NullPointerException before any case is checked.
        switch (contentTye) {
            case KNYRequestContentTypePlain:
                contentFormatter = KNYBaseContentFormatter.getInstance();
                break;
            case KNYRequestContentTypeJSON:
                contentFormatter = KNYJSONContentFormatter.getInstance();
                break;
            case KNYRequestContentTypeMultipart:
                contentFormatter = KNYMultipartContentFormatter.getInstance();
                break;
            case KNYRequestContentTypeFormURLEncoded:
                contentFormatter = KNYURLFormEncodeContentFormatter.getInstance();
                break;
            case KNYRequestContentTypeNone:
                contentFormatter = KNYBaseContentFormatter.getInstance();
                break;
            // Reached for any enum constant not listed above; the error is logged and then thrown
            // with code 2040.
            default:
                KNYLoggerUtility.getSharedInstance().logError("Invalid request content type sent.");
                String message = "Invalid request content type sent.";
                throw new NetworkException(2040,
                        "SDKCommonsDomain",
                        message, null);
        }
        return contentFormatter;
    }
}
