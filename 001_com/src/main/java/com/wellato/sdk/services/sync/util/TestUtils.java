/*
 * Returns the database image as a JSON string produced by a native JNI method.
 */
package com.wellato.sdk.services.sync.util;

public class TestUtils {

    public static String getDBImageAsJSONString() {
        return getDBImageJNI();
    }

    private static native String getDBImageJNI();

}
