/*
 * Inspects the connection options map for a database encryption passphrase and reports whether a
 * usable one is present. It rejects a passphrase of the wrong type with an exception.
 */
package com.wellato.sdkcommons.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;

public class KNYDatabaseUtility {

    /**
     * Returns true only when the map holds deviceDbEncryptionKey as a non-empty String. A null map
     * or a missing key returns false without logging anything.
     */
    public static boolean areConnectionOptionsValid(HashMap<String, Object> connectionOptions) throws KNYDatabaseException {

        boolean isSecuredInMem = false;

        // Get Passphrase
        if(null != connectionOptions && connectionOptions.containsKey("deviceDbEncryptionKey")){

            Object object = connectionOptions.get("deviceDbEncryptionKey");
            // A null or empty value only logs a warning and falls through to false. Because the
            // emptiness test uses String.valueOf, a non-String whose text is empty, such as an
            // empty StringBuilder, also lands here instead of throwing.
            if(null == object || String.valueOf(object).isEmpty()){
                String deatilMessage = "Encryption key sent is either null/empty.";
                KNYLoggerUtility.getSharedInstance().logWarning(deatilMessage);
            }
            else if (!(object instanceof String)){

                String deatilMessage = "Encryption key sent is not of type String.";
                KNYLoggerUtility.getSharedInstance().logFatal(deatilMessage);
                // Any other non-String value is rejected with code 2475 after a fatal log entry.
                throw new KNYDatabaseException(2475, "SDKCommonsDomain", "Database encryption passphrase must be of type string");

            } else {
                isSecuredInMem = true;
            }
        }

        return isSecuredInMem;
    }
}
