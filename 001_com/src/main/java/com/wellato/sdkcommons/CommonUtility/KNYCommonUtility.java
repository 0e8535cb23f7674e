package com.wellato.sdkcommons.CommonUtility;

import java.util.List;

public class KNYCommonUtility {

    public static boolean isNullOrEmptyString(String string) {
        return string == null || string.trim().length() == 0;
    }

    /**
     * @return true when the object is a String holding more than white space.
     */
    public static boolean isValidString(Object object) {
        return object instanceof String && !isNullOrEmptyString((String) object);
    }

    public static boolean isNullOrEmptyList(List list) {
        return list == null || list.isEmpty();
    }
}
