/*
 * Returns true only for a String that contains at least one non-whitespace character. Null,
 * non-String values, empty text and blank text all give false.
 */
package com.wellato.logger.LogUtils;

public class LoggerCommonUtils {
    public static boolean isValidString(Object objString) {
        if (objString instanceof String) {
        	if(objString.toString().isEmpty())
        		return false;
        	if(objString.toString().replaceAll("\\s","").length() < 1)
        		return false;
            return true;
        }
        return false;
    }
}
