/*
 * Holds string constants, namely header names, content-type values and key names, with no
 * behaviour of their own.
 */
package com.wellato.sdkcommons.Network;

public class KNYNetworkConstants {
    public static final String DEFAULT_PASSTHROUGH_HEADER = "X-Kony-Passthrough";
    public static final String CONTENTTYPE = "Content-Type";
    public static final String VALIDATE_RESPONSE = "validateResp";
    public static final String HTTPRESPONSE_OBJECT = "httpResponse";
    public static final String SKIP_MESSAGE_INTEGRITY = "skipMessageIntegrity";
    /**
     * MIME type values for the header named by CONTENTTYPE.
     */
    public static final String CONTENTTYPE_MULTIPART = "multipart/form-data";
    public static final String CONTENTTYPE_OCTETSTREAM = "application/octet-stream";
    public static final String CONTENTTYPE_FORMURLENCODE = "form/x-www-form-urlencoded";
    public static final String CONTENTTYPE_APPLICATIONJSON = "application/json";
    public static final String CONTENTTYPE_APPLICATIONURLENCODE = "application/x-www-form-urlencoded";
    public static final String CONTENT_DISPOSITION = "Content-Disposition";
    /**
     * From here on the constants are key names rather than header names or MIME types.
     */
    public static final String HEADERNAME = "headerName";
    public static final String HOSTNAMESLIST = "hostNamesList";
    public static final String PASSTHROUGHHEADER = "passthroughHeaderName";
    public static final String ALGO = "algo";
    public static final String SALT = "salt";

    //Multipart
    public static final String PARTS = "parts";
    public static final String BOUNDARYCONDITION = "boundaryCondition";
    public static final String CONTEXT = "context";
    public static final String PARTCONTENT = "partContent";

    public static final String INTEGRITY_STATUS = "IntegrityStatus";
}
