package sync.kony.com.syncv2library.Android.SyncMFInterface;

import android.content.Context;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Engine.ApplicationSyncHelper;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

public final class ApplicationSync {

    private static final String TAG = ApplicationSync.class.getSimpleName();
    private static final SyncEngine syncEngineInstance = SyncEngine.getSharedInstance();

    /** Private constructor of the Class
     *
     * @param usageContext usage context
     */
    private ApplicationSync(Context usageContext){
        setApplicationContext(usageContext);
    }

    /**
     * Set Auth token
     * @param token token
     */
    public static void setToken(String token) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Begin set Token");
        SyncMFUtils.setToken(token);
        SyncLogger.getSharedInstance().logDebug(TAG, "Token Set for Utils");
    }

    /**
     * Set reportingParams
     * @param reportingParams reportingParams
     */
    public static void setReportingParams(String reportingParams) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Begin set reportingParams");
        SyncMFUtils.setReportingParams(reportingParams);
        SyncLogger.getSharedInstance().logDebug(TAG, "reportingParams Set for Utils");
    }

    /**
     * Set the Application Context
     * @param usageContext usage Context
     */
    public static void setApplicationContext(Context usageContext) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Begin SetApplicationContext");
        KSApplicationObject.getInstance().setApplicationContext(usageContext);
        SyncLogger.getSharedInstance().logDebug(TAG, "Application Context set as:" + usageContext);
    }

    /**
     * Drops all application level tables.
     * Callback    : success - true on successful deletion
     *             : failure - {@link OfflineObjectsException}
     * @param options : options param, is a HashMap
     * @param callback : Callback block invoked after completion/Failure of operation.
     * @see OfflineObjectsException
     */
    public static void drop(HashMap<String, Object> options, SyncCallback callback){
        SyncLogger.getSharedInstance().logInfo(TAG, "Dropping all Application level Tables");
        try{
            Boolean dropTableStatus= SyncEngine.dropAllApplicationTables(options);
            if(callback == null){
                SyncLogger.getSharedInstance().logInfo(TAG, "Callbacks are not provided. Status of drop all tables: " + dropTableStatus);
                return;
            }
            if (dropTableStatus) {
                SyncLogger.getSharedInstance().logInfo(TAG, "Drop all tables is successful, invoking success callback");
                callback.onSuccess(true);
            } else {
                SyncLogger.getSharedInstance().logError(TAG, "Drop all tables failed, invoking failure callback");
                callback.onFailure(new OfflineObjectsException(2430,
                        "OfflineObjectsError",
                        "An error occurred while dropping the database"));
            }
        }catch (OfflineObjectsException e){
            SyncLogger.getSharedInstance().logError(TAG, "Drop all tables failed with error: " + e.getMessage());
            if(callback != null){
                callback.onFailure(e);
            }
        }
    }

    /**
     * All local objects and its related metadata will be dropped and
     * the new object definitions provided as part of this function call will be setup.
     * Callback    : success - Object returned by setup if successful
     *             : failure - {@link OfflineObjectsException}
     * @param objectServicesList : Map of Object Services where key is object service ID of the corresponding object for which object
     *                           service needs to be initialized &
     *                           value is HashMap of corresponding object service metadata
     *                           eg: <key> "svcdoc_example"</key>
     *                               <value>
     *                               <key><objectService></key>
     *                               <value>InspectionReports</value>
     *                               <key><setOfObjects></key>
     *                               <value>{"objectName": "InspectionReports"}</value>
     *                               </value>

     * @param options : options param, is a HashMap
     * @param callback : Callback block invoked after completion/Failure of operation.
     * @see OfflineObjectsException
     */
    public static void reset(final Map<String, Map<String, String>> objectServicesList, final HashMap<String, Object> options, final SyncCallback callback) {
        SyncLogger.getSharedInstance().logInfo(TAG, "Application reset is called, proceeding with application drop");

        drop(options, new SyncCallback() {
            @Override
            public void onSuccess(Object dropStatus) {
                SyncLogger.getSharedInstance().logInfo(TAG, "Application drop is successful, proceeding with application setup");
                syncSetup(objectServicesList, options, new SyncCallback() {
                    @Override
                    public void onSuccess(Object setupStatus) {
                        if(callback != null){
                            SyncLogger.getSharedInstance().logInfo(TAG, "Application setup is successful, invoking application reset success callback");
                            callback.onSuccess(setupStatus);
                        }else{
                            CommonUtils.printMissingCallbackMsg(TAG, "Application setup is successful. Not invoking callback as they are not provided.");
                        }
                    }
                    @Override
                    public void onFailure(Object setupError) {
                        if(callback != null) {
                            SyncLogger.getSharedInstance().logError(TAG, "Application setup failed, invoking application reset failure callback");
                            callback.onFailure(setupError);
                        }else{
                            CommonUtils.printMissingCallbackMsg(TAG, "Application setup has Failed. Not invoking callback as they are not provided.");
                        }
                    }
                });
            }
            @Override
            public void onFailure(Object error) {
                SyncLogger.getSharedInstance().logError(TAG, "Application drop failed, invoking application reset failure callback " + error.toString());
                if(callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Performs the setup related to the object service that include setting up the server side metadata,
     * the persistent offline database and internal application data structures.
     * Callback    : success - Object returned by setup if successful
     *             : failure - {@link OfflineObjectsException}
     * @param objectServicesList : Map of Object Services where key is object service ID of the corresponding object for which object
     *                           service needs to be initialized &
     *                           value is HashMap of corresponding object service metadata
     *                           eg: <key> "svcdoc_example"</key>
     *                               <value>
     *                               <key><objectService></key>
     *                               <value>InspectionReports</value>
     *                               <key><setOfObjects></key>
     *                               <value>{"objectName": "InspectionReports"}</value>
     *                               </value>

     * @param options : options param, is a HashMap
     * @param callback : Callback block invoked after completion/Failure of operation.
     * @see OfflineObjectsException
     */
    public static void syncSetup(final Map<String, Map<String, String>> objectServicesList, final HashMap<String, Object> options, final SyncCallback callback) {
        SyncLogger.getSharedInstance().logInfo(TAG, "Application Setup Begin");

        syncEngineInstance.setup(objectServicesList, options, new ICompletionHandler() {
            @Override
            public void completion(Object setupResponse, OfflineObjectsException error) {
                HashMap<String, Object> rtnObject = (HashMap<String, Object>) setupResponse;
                if(callback == null){
                    SyncLogger.getSharedInstance().logInfo(TAG, "Callbacks are not provided. Status of setup operation: " + (rtnObject != null ? rtnObject.get("status") : error.getMessage()));
                    return;
                }
                // A status of 0 means the setup succeeded
                if (rtnObject != null && Integer.parseInt(rtnObject.get("status").toString()) == 0) {
                    SyncLogger.getSharedInstance().logInfo(TAG, "Application setup completed, invoking success callback");
                    callback.onSuccess(rtnObject);
                } else {
                    SyncLogger.getSharedInstance().logError(TAG, "Application setup failed with error: " + error.getMessage() + ". Invoking failure callback");
                    OfflineObjectsException offlineObjectsException = error.nullifyCause();
                    callback.onFailure(offlineObjectsException);
                }
            }
        });
    }

    /**
     * Executes the given select query on the database and returns the resulting rows.
     * @param query - SQL string
     * @param callback : Callback block invoked after completion/Failure of operation.
     * @see OfflineObjectsException
     */
    public static void executeSelectQuery(String query, SyncCallback callback) {
        Boolean success = true;
        SyncLogger.getSharedInstance().logDebug(TAG, "Execute Select Query Started");
        List<HashMap<String, Object>> sqlFinalResultList=null;
        try {
            if (CommonUtils.validateSQLQueryString(query)) {
                sqlFinalResultList = KSSyncDatabaseHelper.executeSelectQuery(query);
            }
        } catch (OfflineObjectsException offlineObjectsException) {
            success = false;
            SyncLogger.getSharedInstance().logError(TAG, "Execute Select Query failed with error: " + offlineObjectsException.getMessage());
            if(callback != null) {
                callback.onFailure(offlineObjectsException);
            }
        }
        if(success && callback != null) {
            SyncLogger.getSharedInstance().logDebug(TAG, "Execute Select Query is successful");
            callback.onSuccess(sqlFinalResultList);
        }
        if(callback == null) {
            SyncLogger.getSharedInstance().logDebug(TAG, "Callbacks are not provided. Status of Execute Select Query: " + success);
        }
    }

    /**
     * This function will sync the data for all objects.
     * This will execute both uploads and downloads.
     *<br>Callback    : success - boolean value (true on successful)
     *<br>            : failure - {@link OfflineObjectsException}
     * @param options : accepts options param value as Map.
     * @param callback : Callback block invoked after completion/Failure of operation.
     *
     * @param progressCallback : Callback block invoked for progress of operation.

     * @see OfflineObjectsException
     */
    public static void startSync(Map<String, Object> options, SyncCallback callback, SyncProgressCallback progressCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Application Sync Called.");
        try {
            ApplicationSyncHelper.getSharedInstance().startSync(options, callback, progressCallback);
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError("Application Sync", "Application Sync failed with error " + e.getMessage());
            SyncMFUtils.invokeFailureCallBack(callback, new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s" , "Application Sync failed " + e.getMessage())), TAG, "Callbacks are not provided. Application sync failed. ");
        }
    }

    /**
     * Rolls back all object services at application level and clears the upload cache.
     *<br>Callback    : Success - Boolean value (true on successful)
     *<br>Callback    : Failure - {@link OfflineObjectsException}
     * @param callback : Callback block invoked after completion/Failure of operation.
     * @see OfflineObjectsException
     *
     */
    public static void rollback(SyncCallback callback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Rollback on Application Start.");
        Boolean rollbackResult = false;
        try {
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(buildPreparedStatementsForRollbackForApplication());
            //Clear the UploadCache list
            UploadCacheManager.getSharedInstance().clearAll();
            rollbackResult = true;
        } catch (OfflineObjectsException offlineObjectsException) {
            SyncLogger.getSharedInstance().logError(TAG, "Application rollback failed with error: " + offlineObjectsException.getMessage());
            if(callback != null) {
                callback.onFailure(offlineObjectsException);
            }else{
                CommonUtils.printMissingCallbackMsg(TAG, "Callbacks are not provided. Status of Rollback on Application: " + rollbackResult);
            }
        } catch (RuntimeException exception) {
            SyncLogger.getSharedInstance().logError(TAG, "Application rollback failed with error: " + exception.getMessage());
            if(callback != null) {
                callback.onFailure(new OfflineObjectsException(
                        2471,
                        "OfflineObjectsError",
                        String.format("%s: %s",
                                "An error occurred while trying to perform rollback",
                                exception.getMessage()),
                        exception));
            }else{
                CommonUtils.printMissingCallbackMsg(TAG, "Callbacks are not provided. Status of Rollback on Application: " + rollbackResult);
            }
        }
        if(rollbackResult) {
            if(callback != null) {
                SyncLogger.getSharedInstance().logInfo(TAG, "Application rollback is successful");
                callback.onSuccess(true);
            }else{
                CommonUtils.printMissingCallbackMsg(TAG, "Callbacks are not provided. Status of Rollback on Application: " + rollbackResult);
            }
        }
    }

    /**
     * Builds the rollback statements of every set up object service.
     * @return List of PreparedStatements - List of PreparedStatements for Application Rollback.
     * @throws OfflineObjectsException
     */
    private static ArrayList<KNYPreparedStatement> buildPreparedStatementsForRollbackForApplication() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application Start.");
        ArrayList<KNYPreparedStatement> preparedStatementArrayList;
        preparedStatementArrayList = new ArrayList<>(32);

        try {
            HashMap<String, Map<String, String>> objectServicesListContext = SetupManager.getSharedInstance().getObjectServicesListContext();

            if (objectServicesListContext == null || objectServicesListContext.size() == 0) {
                SyncLogger.getSharedInstance().logError(TAG + " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application failed with error " + "Rollback should not be called without setup or after drop");
                throw new OfflineObjectsException(2471, "OfflineObjectsError",
                        String.format("%s: %s","An error occurred while trying to perform rollback","Rollback should not be called without setup or after drop"));
            }

            for (String objectServiceName : objectServicesListContext.keySet()) {

                KSSDKObjectService objectService = KSSDKObjectService.getInstanceByName(objectServiceName);
                ArrayList<KNYPreparedStatement> noETagPreparedStatementList = objectService.buildPreparedStatementsForRollbackForObjectService();
                preparedStatementArrayList.addAll(noETagPreparedStatementList);
            }
        } catch (RuntimeException exception) {
            SyncLogger.getSharedInstance().logError(TAG + " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application failed with error " + exception.getMessage());
            throw new OfflineObjectsException(2471, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while trying to perform rollback",
                            "Building PreparedStatements For Rollback on Application failed with error "
                                    + exception.getMessage()), exception);
        }
        SyncLogger.getSharedInstance().logInfo(TAG + " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application is successful.");
        return preparedStatementArrayList;
    }
}
