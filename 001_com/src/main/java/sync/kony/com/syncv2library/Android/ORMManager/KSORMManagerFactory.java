/*
 * Picks the shared manager that carries out a create, read, update or delete on an offline record,
 * and rejects any other action with error code 2903.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

public class KSORMManagerFactory {

    private static final String TAG = KSORMManagerFactory.class.getName();

    /**
     * Each call for the same action returns the object from that manager class's getInstance(). A
     * null action makes the enum switch throw NullPointerException after the trace is logged.
     */
    public static KSBaseORMManager getORMManager(SDKObjectRecordAction sdkObjectRecordAction) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getORMManager", "Start.");

        KSBaseORMManager kobjORMManager;
        switch (sdkObjectRecordAction) {

            case create:
                kobjORMManager = KSCreateORMManager.getInstance();
                break;

            case read:
                kobjORMManager = KSReadORMManager.getInstance();

                break;
            case update:
                kobjORMManager = KSUpdateORMManager.getInstance();

                break;

            case delete:
                kobjORMManager = KSDeleteORMManager.getInstance();

                break;

            // Reached by any other constant of SDKObjectRecordAction; the error is logged before
            // the exception is thrown.
            default:
                SyncLogger.getSharedInstance().logError(TAG + " : getORMManager", "Invalid action type is sent to ORMManagerFactory");
                throw new OfflineObjectsException(2903, "OfflineObjectsError", "Invalid action type is sent to ORMManagerFactory");
        }
        return kobjORMManager;
    }
}
