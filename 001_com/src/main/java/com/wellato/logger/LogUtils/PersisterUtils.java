package com.wellato.logger.LogUtils;

import android.webkit.URLUtil;

import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.IPersistor;

import java.util.Hashtable;

public final class PersisterUtils {
    private PersisterUtils() {

    }

    /**
     * This method converts the Double to Integer
     *
     * @param config  - Configuration Hashtable
     * @param setting setting param whose value needs to chnaged
     * @throws LoggerException
     */
    private static void setDoubleToInt(Hashtable<Object, Object> config, String setting) throws LoggerException {
        Double params = (Double) config.get(setting);
        if (params != null) {
            config.put(setting, params.intValue());
        }
    }

    /**
     * This method returns the Properties Hashtable of the config, creating and storing it if missing
     *
     * @param config appConfig Hashtable
     * @return returns the Properties HashTable
     * @throws LoggerException
     */
    public static Hashtable<Object, Object> getProperties(Hashtable<Object, Object> config) throws LoggerException {
        Hashtable<Object, Object> properties = (Hashtable<Object, Object>) config.get("properties");
        if (properties == null) {
            properties = new Hashtable<Object, Object>();
            config.put("properties", properties);
        }
        return properties;
    }

    /**
     * Validate persister config according to its type
     * (1: file, 2: console, 4: network)
     *
     * @param persistor
     * @return
     * @throws LoggerException
     */
    public static boolean isValidPersisterConfig(IPersistor persistor) throws LoggerException {
        switch (persistor.getType()) {
            case 1:
                checkFileLogPersisterProperties(persistor);
                break;
            case 2:
                checkConsoleLogPersisterProperties(persistor);
                break;
            case 4:
                checkNetworkLogPersistorProperties(persistor);
                break;
        }
        return true;
    }

    /**
     * Always reports the persister config as valid
     *
     * @param config
     * @return
     * @throws LoggerException
     */
    public static boolean validateAndSetPersisterConfig(Hashtable<Object, Object> config) throws LoggerException {
        return true;
    }

    /**
     * validate activation and deactivation code
     *
     * @param code
     * @return
     */
    public static boolean isValidActivationDeactivationCode(final int code) {
        int bitOffset = LoggerConstants.PERSISTERS_AVAILABLE.size();
        int decimalToBinary = code >> bitOffset;
        if (decimalToBinary != 0) {
            LoggerUtils.log("Activation code passed is not a valid one");
            return false;
        }
        return true;
    }

    private static void checkPersisterType(Hashtable<Object, Object> config) throws LoggerException {
        // Fails only when the type is missing or not an Integer
        ((Integer) config.get("type")).intValue();
    }

    /** Checks the console log persister properties if any.
     *
     * @param persistor - Persister configuration
     * @throws LoggerException
     */

    private static void checkConsoleLogPersisterProperties(IPersistor persistor) throws LoggerException {
        //No properties to set
    }

    /** Checks the file log persister properties if any.
     *
     * @param persistor - Persister configuration
     * @throws LoggerException
     */
    private static void checkFileLogPersisterProperties(final IPersistor persistor) throws LoggerException {
        //No properties to check
    }

    /** Checks the Network log persister properties if any.
     *
     * @param persistor - Persister configuration
     * @throws LoggerException
     */
    private static void checkNetworkLogPersistorProperties(final IPersistor persistor) throws LoggerException {
        //No properties to check
    }

    /** Checks whether URL exists and is valid.
     *
     * @param config  - Configuration Hashtable
     * @throws LoggerException
     */
    private static void checkURL(final Hashtable<Object, Object> config) throws LoggerException {
        if (!URLUtil.isValidUrl(config.get("URL").toString())) {
            LoggerUtils.throwLoggerException(216, "Url not found or invalid");
        }
    }

    /** Checks whether buffer size exists and is valid.
     *
     * @param config  - Configuration Hashtable
     * @throws LoggerException
     */

    private static void checkAndSetMaxBufferSize(final Hashtable<Object, Object> config) throws LoggerException {
        if (config.containsKey("maxBufferSize")) {
            int buffSize = (Integer) config.get("maxBufferSize");
            if (buffSize < LoggerConstants.MIN_BUFFER_SIZE) {
                LoggerUtils.throwLoggerException(217, "Buffer size provided is invalid");
            }
        } else {
            config.put("maxBufferSize", LoggerConstants.MIN_BUFFER_SIZE);
        }
    }

    /**
     * Get persister type
     *
     * @param config - Hashtable
     * @return
     */
    private static int getType(Hashtable<Object, Object> config) throws LoggerException {
        return (Integer) config.get("type");
    }

    public static Hashtable<Object, Object> getPersisterProperties(Hashtable<Object, Object> config) {
        return (Hashtable<Object, Object>) config.get("properties");
    }

}
