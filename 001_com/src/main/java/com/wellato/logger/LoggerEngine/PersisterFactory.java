/*
 * Holds one lazily created instance per persister kind in static fields and hands those out, so
 * configuring and activating file, network, native-callback and JS-callback persisters always
 * touch the same objects. updatePersistorConfig routes a persister's settings by its type code,
 * while getPersistorList turns an activation bitmask into a list of instances. Every public method
 * is synchronized on the class, so within these methods each instance is created at most once.
 */
package com.wellato.logger.LoggerEngine;

import com.wellato.logger.LogPersisters.ConsolePersister;
import com.wellato.logger.LogPersisters.FileLogPersister;
import com.wellato.logger.LogPersisters.ILogAccumulatorListener;
import com.wellato.logger.LogPersisters.JSCallbackLogPersister;
import com.wellato.logger.LogPersisters.NativeCallbackLogPersister;
import com.wellato.logger.LogPersisters.NetworkLogPersistor;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;

import java.util.ArrayList;

public final class PersisterFactory {

    /**
     * Package-visible singletons, created on first use and never reset in this class.
     */
    static NativeCallbackLogPersister nativeCallbackLogPersister;
    static JSCallbackLogPersister jsCallbackLogPersister;
    static ConsolePersister consolePersister;
    static FileLogPersister fileLogPersister;
    static NetworkLogPersistor networkLogPersistor;

    private PersisterFactory() {

    }

    // Persister types: 1 file, 2 console, 4 network
    public static synchronized void updatePersistorConfig(IPersistor persisterConfig) throws LoggerException {

        // A null config is reported as unsupported type -1.
        if (persisterConfig == null) {
            raiseInvalidPeristerTypeException(-1);
        }

        // Types 1 and 4 create the shared instance if needed and pass it to a static updateConfig,
        // type 2 needs no instance, and any other code reports error 205.
        switch (persisterConfig.getType()) {
            case 1:
                if (null == fileLogPersister) fileLogPersister = new FileLogPersister();
                FileLogPersister.updateConfig(persisterConfig, fileLogPersister);
                break;
            case 4:
                if (null == networkLogPersistor) networkLogPersistor = new NetworkLogPersistor();
                NetworkLogPersistor.updateConfig(persisterConfig, networkLogPersistor);
                break;
            case 2:
                ConsolePersister.updateConfig(persisterConfig);
                break;

            default:
                raiseInvalidPeristerTypeException(persisterConfig.getType());

        }

    }

    /**
     * Bits are checked in console, file, network order, so 7 yields [console, file, network], 6
     * yields [console, network] and 0 yields an empty list; any other bits are ignored.
     */
    public static synchronized ArrayList<ILogAccumulatorListener> getPersistorList(int activatedPersisterList) {

        ArrayList<ILogAccumulatorListener> persistersList = new ArrayList<>();
        if ((activatedPersisterList & 2) == 2) {
            if (null == consolePersister) consolePersister = new ConsolePersister();
            persistersList.add(consolePersister);
        }

        if ((activatedPersisterList & 1) == 1) {
            if (null == fileLogPersister) fileLogPersister = new FileLogPersister();
            persistersList.add(fileLogPersister);
        }

        if ((activatedPersisterList & 4) == 4) {
            if (null == networkLogPersistor) networkLogPersistor = new NetworkLogPersistor();
            persistersList.add(networkLogPersistor);
        }

        return persistersList;
    }

    /**
     * Every call sets the listener on the shared instance and replaces the previous one; passing
     * null clears it, which is how LoggerEngine unsubscribes.
     */
    public static synchronized ArrayList<ILogAccumulatorListener> getNativeCallbackLogPersistor(LogListener logListener) {

        ArrayList<ILogAccumulatorListener> persistersList = new ArrayList<>();
        if (null == nativeCallbackLogPersister) nativeCallbackLogPersister = new NativeCallbackLogPersister();
        nativeCallbackLogPersister.setLogListener(logListener);
        persistersList.add(nativeCallbackLogPersister);

        return persistersList;
    }

    /**
     * Same pattern as the native variant, but with an untyped callback object.
     */
    public static synchronized ArrayList<ILogAccumulatorListener> getJSCallbackLogPersistor(Object jsCallback) {
        ArrayList<ILogAccumulatorListener> persistersList = new ArrayList<>();
        if (null == jsCallbackLogPersister) jsCallbackLogPersister = new JSCallbackLogPersister();
        jsCallbackLogPersister.setLogListener(jsCallback);
        persistersList.add(jsCallbackLogPersister);

        return persistersList;
    }

    /**
     * Uses error code 205 and puts the rejected type in the message, for example "Persister Type 3
     * Not Supported".
     */
    private static void raiseInvalidPeristerTypeException(int type) throws LoggerException {
        LoggerUtils.throwLoggerException(205, "Persister Type " + type + " Not Supported");
    }
}
