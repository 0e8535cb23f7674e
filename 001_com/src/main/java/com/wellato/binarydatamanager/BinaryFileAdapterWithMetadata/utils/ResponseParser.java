/*
 * Static helpers check the "opstatus" and HTTP status of service responses and build operation
 * URLs from a service URL.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.Map;

public class ResponseParser {

    public static boolean isValidOpStatus(Map<String, Object> mapToBeValidated){
        boolean isValid = false;
        if(mapToBeValidated != null && mapToBeValidated.containsKey("opstatus")){
            try{
                // The value is parsed as a double and truncated to an int. "0" or 0.0 is valid,
                // "1" is not, and "0.7" truncates to 0 and counts as valid. A non-numeric value is
                // swallowed and gives false.
                isValid = (int)(Double.parseDouble(mapToBeValidated.get("opstatus").toString())) == 0 ;
            }catch(Exception e){
                // do nothing
            }
        }
        return isValid;
    }

    public static String extractFileOperationUrl(String mfsUrl, String domain, String url, String fileId) throws BinaryDataException{
        String opUrl = null;
        // For "#middlewaredomain" the base comes from mfsUrl; any other domain is prepended to url
        // as is.
        if(domain.equals("#middlewaredomain")){
            String baseUrl = extractBaseServiceUrl(mfsUrl);
            if(baseUrl == null){
                throw new BinaryDataException(6018, "URL is not in proper format", fileId);
            }
            opUrl = baseUrl+url;
        }else{
            opUrl = domain+url;
        }
        return opUrl;
    }

    public static boolean isHttpSuccess(KNYHttpResponse httpResponse){
        // Only exactly 200 counts as success; 201 or 204 returns false.
        return httpResponse.getStatusCode() == 200;
    }

    public static String extractPollingUrl(String mfsUrl, String url){
        // The query is cut off, so "/x?a=1" becomes "/x". A url without "?" makes substring(0, -1)
        // throw StringIndexOutOfBoundsException.
        return extractBaseServiceUrl(mfsUrl) + url.substring(0, url.indexOf("?"));
    }

    private static String extractBaseServiceUrl(String mfsUrl){
        String baseUrl = null;
        if(mfsUrl != null){
            // The cut is made at the first "services", so "p/services/q" gives "p/services".
            // Without it the method returns null.
            int index = mfsUrl.indexOf("services");
            if(index >= 0){
                baseUrl = mfsUrl.substring(0, index)+"services";
            }
        }
        return baseUrl;
    }
}
