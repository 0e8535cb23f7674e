/*
 * Static helpers convert loosely typed maps into HashMaps for the request and response code. They
 * also merge one map into another while dropping null values.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversionUtils {

    /**
     * Each value is converted with toString, so a null value throws NullPointerException. A null
     * map yields an empty map.
     */
    public static HashMap<String, String> getStringHashMapFromMap(Map<String, Object> p_Map){

        HashMap<String, String> stringMap = new HashMap<String, String>();

        if(p_Map != null){
            for(String key:p_Map.keySet()){
                stringMap.put(key, p_Map.get(key).toString());
            }
        }
        BinaryLogger.logDebug("Got HashMap of String,String : " + stringMap.size());
        return stringMap;
    }

    public static HashMap<String, Object> getHashMapFromMap(Map<String, Object> p_Map){

        HashMap<String, Object> objectMap = new HashMap<String, Object>();

        if(p_Map != null){
            // A HashMap input is returned as the same instance, not a copy, so later changes are
            // visible to the caller.
            if(p_Map instanceof HashMap){
                objectMap = (HashMap<String, Object>) p_Map;
            }else{
                for(String key:p_Map.keySet()){
                    objectMap.put(key, p_Map.get(key));
                }
            }
        }
        BinaryLogger.logDebug("Got HashMap of String,Object : " + objectMap.size());
        return objectMap;
    }

    public static void copyDataToOtherMapWithNullValueCleanup(Map<String, Object> srcMap, Map<String, Object> otherMap){

        if(srcMap != null){

            if(otherMap == null){
                otherMap = new HashMap<String, Object>();
            }

            // Existing keys in otherMap are overwritten, but only by non-null source values.
            for(String key:srcMap.keySet()){
                if(srcMap.get(key) != null){
                    otherMap.put(key, srcMap.get(key));
                }
            }
        }
    }

    public static HashMap<String, Object> convertResponseHeadersMapIntoHashMap(Map<String, List<String>> p_Map) {

        Object[] keys = p_Map.keySet().toArray();
        int len = keys.length;
        HashMap<String, Object> headersPayload = new HashMap<String, Object>();

        for (int i = 0; i < len; i++) {
            // A null key is skipped. Each value is stored as the original List<String>, not
            // flattened.
            if (keys[i] != null) {
                String key = keys[i].toString();
                Object value = p_Map.get(key);

                headersPayload.put(key, value);
            }
        }
        return headersPayload;
    }

}
