/*
 * Wraps one SDKObject, built in the constructor for a named object in a given database, and
 * exposes its local record operations, sync, rollback, clearing and binary access through
 * callbacks. Each public method delegates to syncObject and routes the outcome to
 * SyncCallback.onSuccess or onFailure, mostly through the SyncMFUtils helpers. Checked
 * OfflineObjectsException errors are usually passed on with user info attached. RuntimeExceptions
 * are wrapped in a new OfflineObjectsException with a fixed code: 2300 for record operations, 2471
 * for rollback, 2485 for clearData and 2560 for binary access. startSync reports through an
 * ICompletionHandler, and getBinary relays download events to a BinaryDownloadCallback.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.StatsOptionsConstants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

/**
 * Holds a single SDKObject for its whole life; syncObject is assigned only in the constructor, so
 * every method works on that one object.
 */
public class SDKObjectSync {
    private SDKObject syncObject;
    private final String TAG = SDKObjectSync.class.getSimpleName();

    /**
     * Convenience form of the constructor below, passing an empty database name; the same name
     * check and exceptions apply.
     */
    public SDKObjectSync(String name) throws OfflineObjectsException {
        this(name, "");
    }

    /**
     * A null or empty name is rejected with error 2400 before any SDKObject is built. A failure
     * inside SDKObject is logged and rethrown unchanged, so a failed constructor never yields an
     * instance.
     */
    public SDKObjectSync(String name, String databaseName) throws OfflineObjectsException {
        if (CommonUtils.isNullOrEmptyString(name)) {
            SyncLogger.getSharedInstance().logError(TAG, "Cannot create Offline Object with name as null or empty string");
            throw new OfflineObjectsException(2400, "OfflineObjectsError", "Cannot create Offline Object with name as null or empty string");
        }
        try {
            // SDKObject takes the database name first and the object name second, the reverse of
            // this constructor's parameter order.
            syncObject = new SDKObject(databaseName, name, "", true);
            SyncLogger.getSharedInstance().logDebug(TAG, "Object Created : " + name);
        } catch (OfflineObjectsException exp) {
            SyncLogger.getSharedInstance().logError(TAG, "SDKObject creation failed - " + exp.getMessage());
            throw exp;
        }
    }

    /**
     * Method to fetch all the records that are dirty pending for upload from local database.
     *
     * @param options  Options for fetching the pending records.
     * @param callback Callback to conduct post success/failure operations.
     */
    public void getPendingRecordsForUpload(Map<String, Object> options, SyncCallback callback) {
        // One map carries either the fetched list under pendingSyncRecords or the error text under
        // status. Callers tell the outcome by which callback fires, not by which key is present.
        HashMap<String, Object> syncRecords = new HashMap<>();
        try {
            List<HashMap<String, Object>> uploadList = syncObject.getPendingRecordsForUpload(options);
            syncRecords.put("pendingSyncRecords", uploadList);
        } catch (OfflineObjectsException exp) {
            // Only the localized message is stored, inside the map, and the map is the failure
            // payload here. Most other methods pass the exception object itself instead.
            syncRecords.put("status", exp.getLocalizedMessage());
            SyncMFUtils.invokeFailureCallBack(callback, syncRecords, TAG, "Callbacks are not provided. Fetching of Pending Sync Records Failed : " + exp.getMessage());
            return;
        }

        SyncMFUtils.invokeSuccessCallBack(callback, syncRecords, TAG, "Callbacks are not provided. The Pending Sync Records are fetched successfully.");
    }

    /**
     * This method starts the sync operation to communicate between client and a SyncService until the operation completes.
     *
     * @param options  Options to start the Sync Operation.
     * @param callback Callback to conduct post success/failure operations.
     */
    public void startSync(final Map<String, Object> options, final SyncCallback callback, final SyncProgressCallback progressCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Object Start Sync Called.");

        //Contains sync options for the complete session.
        Map<String, Object> syncOptions;

        // The empty substitute is only handed to SDKObject.startSync; the stats checks further
        // down read the options parameter exactly as the caller gave it.
        if (options == null) {
            syncOptions = new HashMap<>(8);
        } else syncOptions = options;


        // The sync outcome arrives later through the ICompletionHandler below, while
        // progressCallback is handed to SDKObject unchanged and never passes through this class.
        syncObject.startSync(syncOptions, new ICompletionHandler() {
            @Override
            public void completion(Object result, OfflineObjectsException error) {
                // The handler covers three cases: no error with a HashMap result, no error with
                // any other result, and a non-null error.
                if (error == null) {
                    if (result instanceof HashMap) {

                        HashMap resultMap = (HashMap) result;
                        // With no callback, the status is only logged, and the stats handling
                        // below is skipped as well.
                        if (callback == null) {
                            SyncLogger.getSharedInstance().logInfo(TAG, "Callbacks are not provided. Status of object sync operation: " + resultMap.get("status").toString());
                            return;
                        }

                        // The status is read through toString and parsed, so any stored type whose
                        // text is an integer works; 0 is treated as success.
                        int status = Integer.parseInt(resultMap.get("status").toString());
                        // A nonzero status skips the stats handling but still reaches onSuccess
                        // below, with the map as SDKObject returned it.
                        if (status == 0)    // SUCCESS case
                        {
                            SyncLogger.getSharedInstance().logInfo(TAG, "Completed Object Sync Session, invoking success callback");

                            // The Stats object is removed from the map so the raw object never
                            // reaches the caller. It is put back as a plain map only when the
                            // options ask for it.
                            Stats syncStats = (Stats) resultMap.remove("syncStats");
                            SyncLogger.getSharedInstance().logDebug(TAG, syncStats.getSyncStats().toString());
                            if (OptionsHelper.shouldSendSyncStatsInResponse(options)) {
                                boolean bCompleteStats = false;
                                // The complete form is chosen only when getSyncStats parses to
                                // StatsOptionsConstants.TRUE. Any other value accepted by
                                // shouldSendSyncStatsInResponse gives toMap(false).
                                if (OptionsHelper.sendSyncStatsInResponse(options.get("getSyncStats").toString()) == StatsOptionsConstants.TRUE)
                                    bCompleteStats = true;
                                resultMap.put("syncStats", syncStats.toMap(bCompleteStats));
                            }
                        }

                        // Every status, zero or not, ends in onSuccess when the result is a map;
                        // callers must check the status entry themselves.
                        callback.onSuccess(resultMap);
                    } else {
                        // This branch runs when no error came back but the result is not a
                        // HashMap.
                        SyncLogger.getSharedInstance().logError(TAG + " : startSync", "Resultant object of object sync is not a instance of Map.");

                        // The non-map result becomes error 2460 with user info attached. It is
                        // stored under errors in a fresh map, so the failure payload here is a map
                        // rather than the exception.
                        HashMap<String, Object> errMap = new HashMap<>(2);
                        OfflineObjectsException offlineObjectsException = new OfflineObjectsException(2460, "OfflineObjectsError",
                                String.format("%s: %s", "An error has occurred in the sync layer", "Resultant object of object sync is not a instance of Map."));
                        offlineObjectsException.setUserInfo(CommonUtils.getUserInfo(syncObject, offlineObjectsException));
                        errMap.put("errors", offlineObjectsException);

                        SyncMFUtils.invokeFailureCallBack(callback, errMap, TAG, "Callbacks are not provided. Status of object sync operation: " + "Resultant object of object sync is not a instance of Map.");
                    }
                } else {
                    SyncLogger.getSharedInstance().logError(TAG, "Object Sync Failed with error: " + error.getMessage() + ". Invoking failure callback");
                    String errMsg = "Callbacks are not provided. Status of object sync operation: " + error.getMessage();

                    //Attach the sync errors, if any, to the error.
                    if (result instanceof HashMap) {
                        // When a HashMap comes back with the error, only its syncErrors entry is
                        // carried onto the exception; any other keys in it are not passed on.
                        HashMap userInfo = (HashMap) result;
                        if (userInfo.containsKey("syncErrors")) {
                            error.setSyncErrors((HashMap) userInfo.get("syncErrors"));
                        }
                    }
                    // User info is set after the sync errors, so the exception carries both when
                    // it reaches the failure callback.
                    error.setUserInfo(CommonUtils.getUserInfo(syncObject, error));
                    SyncMFUtils.invokeFailureCallBack(callback, error, TAG, errMsg);
                }
            }
        }, progressCallback);
    }

    /**
     * This method stops an already running sync operation.
     *
     * @param callback Callback to conduct post success/failure operations.
     */
    public void cancelSync(SyncCallback callback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Object Cancel Sync Called.");
        try {
            // The boolean from SDKObject decides the route: true goes to the success helper and
            // false to the failure helper, both receiving the same status map.
            boolean bStopStatus = syncObject.cancelSync();
            HashMap<String, Object> returnMap = new HashMap<>();
            returnMap.put("status", bStopStatus);

            if (bStopStatus) {
                SyncLogger.getSharedInstance().logInfo(TAG, "Object Cancellation successful");
                SyncMFUtils.invokeSuccessCallBack(callback, returnMap, TAG, "Object Cancellation successful");
            } else {
                SyncLogger.getSharedInstance().logError(TAG, "Object Cancellation failed");
                SyncMFUtils.invokeFailureCallBack(callback, returnMap, TAG, "Object Cancellation failed");
            }
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "Object Cancellation failed with exception : " + e);
            // When cancelSync throws, the exception itself is the failure payload, so the payload
            // type differs between a false result and a thrown one.
            SyncMFUtils.invokeFailureCallBack(callback, e, TAG, "Object Cancellation failed");
        }

    }

    /**
     * This method creates record(s) in the table associated with SDKObject and returns the number of records created
     *
     * @param mRecords - Record to be created
     * @param callback - Callback to conduct post success/failure operations.
     * @param syncRecordOption
     */
    public void create(HashMap<String, Object> mRecords, Map<String,Object> syncRecordOption, SyncCallback callback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Create record operation Called.");
        //Variable for storing the records created in Database.
        HashMap resultMap;

            try {
                // The raw map is wrapped together with the owning SDKObject and tagged as a create
                // action before it is written.
                SDKObjectRecord SDKObjectRecord = new SDKObjectRecord(mRecords, syncObject);
                SDKObjectRecord.setAction(SDKObjectRecordAction.create);

                //Add to database
                resultMap = syncObject.createRecordsInDatabase(SDKObjectRecord,syncRecordOption);
                SyncLogger.getSharedInstance().logDebug(TAG + ":create", "Completed create record operation.");
            }
            catch (OfflineObjectsException exception) {
                // A checked error keeps its own code and message, and only gains user info before
                // it is reported.
                exception.setUserInfo(CommonUtils.getUserInfo(syncObject, exception));
                String errMsg = "Record Creation failed with error " + exception.getMessage();
                SyncLogger.getSharedInstance().logError(TAG + ":create", errMsg);
                SyncMFUtils.invokeFailureCallBack(callback, exception, TAG, "Callbacks are not provided." + errMsg);
                return;
            }
            catch (RuntimeException runtimeException) {
                // An unchecked error from the ORM layer becomes code 2300 with the original as its
                // cause, so create failures reach the callback as OfflineObjectsException.
                OfflineObjectsException err=new OfflineObjectsException(2300, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred in the ORM operation", runtimeException.getMessage()),runtimeException);
                err.setUserInfo(CommonUtils.getUserInfo(syncObject, err));
                String errMsg = "Record Creation failed with error " + runtimeException.getMessage();
                SyncLogger.getSharedInstance().logError(TAG + ":create", errMsg);
                SyncMFUtils.invokeFailureCallBack(callback, err, TAG, "Callbacks are not provided." + errMsg);
                return;
            }
        // The success payload is the map returned by createRecordsInDatabase, and its size is the
        // count shown in the no-callback message.
        SyncMFUtils.invokeSuccessCallBack(callback, resultMap, TAG,
                "Callbacks are not provided. Number of records created: " + resultMap.size());
    }

    /**
     *
     * @param appRecords the array of map records to be updated
     * @param syncRecordOption the options for the update, updated by primary key
     * @param callback the callback to handle any completion block
     */
    public void updateByPK(HashMap<String, Object> appRecords, Map<String,Object> syncRecordOption,SyncCallback callback) {
        SyncLogger.getSharedInstance().logTrace(TAG + ":updateByPK", "Update record operation Called.");
        //Variable for storing number of records updated in Database.
        int success;
        try {

            SDKObjectRecord SDKObjectRecord = new SDKObjectRecord(appRecords, syncObject);
            SDKObjectRecord.setAction(SDKObjectRecordAction.update);

            // The caller's options are copied into a fresh map, so adding the flag below never
            // alters the caller's map. A null options map is allowed and yields just the flag.
            Map<String, Object> recordOptions = new HashMap<>(4);
            if (syncRecordOption != null) {
                recordOptions.putAll(syncRecordOption);
            }
            // The flag is set after putAll, so it overrides any isUpdateByPK the caller supplied;
            // update() sets the same key to false.
            recordOptions.put("isUpdateByPK", true);
            success = syncObject.updateRecordsInDatabase(SDKObjectRecord, recordOptions);
            SyncLogger.getSharedInstance().logDebug(TAG + ":updateByPK", "Completed Update record operation");

        } catch (OfflineObjectsException exception) {
            exception.setUserInfo(CommonUtils.getUserInfo(syncObject, exception));
            String errMsg = "Record Updation failed with error " + exception.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":updateByPK", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, exception, TAG, "Callbacks are not provided." + errMsg);
            return;
        }
        catch (RuntimeException runtimeException) {
            OfflineObjectsException err=new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation", runtimeException.getMessage()),runtimeException);
            err.setUserInfo(CommonUtils.getUserInfo(syncObject, err));
            String errMsg = "Record Updation failed with error " + runtimeException.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":updateByPK", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, err, TAG, "Callbacks are not provided." + errMsg);
            return;
        }
        // The success payload is the int returned by updateRecordsInDatabase, boxed; the code
        // treats it as the number of records updated.
        SyncMFUtils.invokeSuccessCallBack(callback, success, TAG,
                "Callbacks are not provided. Number of records updated: " + success);
    }

    /**
     *
     * @param appRecords the array of map records to be updated
     * @param syncRecordOption the options for the update, not updated by primary key
     * @param callback the callback to handle any completion block
     */
    public void update(HashMap<String, Object> appRecords, Map<String,Object> syncRecordOption,SyncCallback callback) {
        SyncLogger.getSharedInstance().logTrace(TAG + ":update", "Update record operation Called.");
        //Variable for storing number of records updated in Database.
        int success;
        try {
            SDKObjectRecord SDKObjectRecord = new SDKObjectRecord(appRecords, syncObject);
            SDKObjectRecord.setAction(SDKObjectRecordAction.update);

            // Same copy-then-flag steps as updateByPK, so the caller's map is left untouched.
            Map<String, Object> recordOptions = new HashMap<>(4);
            if (syncRecordOption != null) {
                recordOptions.putAll(syncRecordOption);
            }
            // This forced false is the only difference from updateByPK and overrides whatever the
            // caller passed.
            recordOptions.put("isUpdateByPK", false);
            success = syncObject.updateRecordsInDatabase(SDKObjectRecord, recordOptions);
            SyncLogger.getSharedInstance().logDebug(TAG + ":update", "Completed Update record operation");
        } catch (OfflineObjectsException exception) {
            exception.setUserInfo(CommonUtils.getUserInfo(syncObject, exception));
            String errMsg = "Record Updation failed with error " + exception.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":update", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, exception, TAG, "Callbacks are not provided." + errMsg);
            return;
        }
        catch (RuntimeException runtimeException) {
            OfflineObjectsException err=new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation", runtimeException.getMessage()),runtimeException);
            err.setUserInfo(CommonUtils.getUserInfo(syncObject, err));
            String errMsg = "Record Updation failed with error " + runtimeException.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":update", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, err, TAG, "Callbacks are not provided." + errMsg);
            return;
        }
        SyncMFUtils.invokeSuccessCallBack(callback, success, TAG,
                "Callbacks are not provided. Number of records updated: " + success);
    }

    /**
     *
     *
     * @param callback the callback to handle any completion block
     * @param syncRecordOption
     */
    public void deleteByPK(Map<String, Object> syncRecordOption, SyncCallback callback) {
        SyncLogger.getSharedInstance().logTrace(TAG + ":deleteByPK", "delete record operation Called.");
        //Variable to indicate successful deletion
        boolean success;
        try {
            // No records are passed to the delete; what gets deleted comes entirely from the
            // copied options plus the flag below.
            Map<String, Object> recordOptions = new HashMap<>(4);
            if (syncRecordOption != null) {
                recordOptions.putAll(syncRecordOption);
            }
            // Set after the copy, so a caller-supplied isDeleteByPK is always replaced by true
            // here; delete() forces false instead.
            recordOptions.put("isDeleteByPK", true);
            //Delete records from database
            success = syncObject.deleteRecordsInDatabase(recordOptions);
            SyncLogger.getSharedInstance().logInfo(TAG + ":deleteByPK", "Completed Delete record operation");
        } catch (OfflineObjectsException exception) {
            exception.setUserInfo(CommonUtils.getUserInfo(syncObject, exception));
            String errMsg = "Record Deletion failed with error " + exception.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":deleteByPK", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, exception, TAG, "Callbacks are not provided." + errMsg);
            return;
        }
        catch (RuntimeException runtimeException) {
            OfflineObjectsException err=new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation", runtimeException.getMessage()),runtimeException);
            err.setUserInfo(CommonUtils.getUserInfo(syncObject, err));
            String errMsg = "Record Deletion failed with error " + runtimeException.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":deleteByPK", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, err, TAG, "Callbacks are not provided." + errMsg);
            return;
        }
        // The success payload is the boolean from deleteRecordsInDatabase. Even false goes to
        // onSuccess, unlike cancelSync, where false goes to onFailure.
        SyncMFUtils.invokeSuccessCallBack(callback, success, TAG,
                "Callbacks are not provided. Status of Delete operation: " + success);
    }
    /**
     *
     *
     * @param callback the callback to handle any completion block
     * @param syncRecordOption
     */
    public void delete(Map<String, Object> syncRecordOption, SyncCallback callback) {
        SyncLogger.getSharedInstance().logTrace(TAG + ":delete", "delete record operation Called.");
        //Variable to indicate successful deletion
        boolean success;
        try {
            // Caller options are copied into a new map, so forcing the flag does not change the
            // map the caller holds.
            Map<String, Object> recordOptions = new HashMap<>(4);
            if (syncRecordOption != null) {
                recordOptions.putAll(syncRecordOption);
            }
            // This forced false is the only difference from deleteByPK.
            recordOptions.put("isDeleteByPK", false);
            //Delete records from database
            success = syncObject.deleteRecordsInDatabase(recordOptions);
            SyncLogger.getSharedInstance().logDebug(TAG + ":delete", "Completed Delete record operation");
        } catch (OfflineObjectsException exception) {
            exception.setUserInfo(CommonUtils.getUserInfo(syncObject, exception));
            String errMsg = "Record Deletion failed with error " + exception.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":delete", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, exception, TAG, "Callbacks are not provided." + errMsg);
            return;
        }
        catch (RuntimeException runtimeException) {
            OfflineObjectsException err=new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation", runtimeException.getMessage()),runtimeException);
            err.setUserInfo(CommonUtils.getUserInfo(syncObject, err));
            String errMsg = "Record Deletion failed with error " + runtimeException.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":delete", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, err, TAG, "Callbacks are not provided." + errMsg);
            return;
        }
        // A false result still goes through the success helper, the same as in deleteByPK.
        SyncMFUtils.invokeSuccessCallBack(callback, success, TAG,
                "Callbacks are not provided. Status of Delete operation: " + success);
    }


    /**
     * This  method fetches record (s) from table by on the basis of keys / conditions provided in parameters
     *
     * @param callback the callback to handle any completion block
     * @param syncRecordOption
     */
    public void get(Map<String, Object> syncRecordOption, SyncCallback callback) {
        SyncLogger.getSharedInstance().logTrace(TAG + ":get", "Get records operation Called.");
        List recordsList;
        try{
            // Unlike update and delete, the options are passed through as given, with no copy and
            // no added flag.
            recordsList=syncObject.readRecordsFromDatabaseWithOptions(syncRecordOption);
            SyncLogger.getSharedInstance().logDebug(TAG + ":get", "Completed Get records operation");
        } catch (OfflineObjectsException exception) {
            exception.setUserInfo(CommonUtils.getUserInfo(syncObject, exception));
            String errMsg = "Records fetch failed with error " + exception.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":get", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, exception, TAG, "Callbacks are not provided." + errMsg);
            return;
        }
        catch (RuntimeException runtimeException) {
            OfflineObjectsException err=new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation", runtimeException.getMessage()),runtimeException);
            err.setUserInfo(CommonUtils.getUserInfo(syncObject, err));
            String errMsg = "Records fetch failed with error " + runtimeException.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":get", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, err, TAG, "Callbacks are not provided." + errMsg);
            return;
        }
        // The success payload is the list as read, and its size becomes the count in the
        // no-callback message.
        SyncMFUtils.invokeSuccessCallBack(callback, recordsList, TAG,
                "Callbacks are not provided. Number of records read: " + recordsList.size());
    }

    /**
     * To rollback object
     * @param options
     * @param callback
     */
    public void rollback(Map<String, Object> options, SyncCallback callback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Rollback on Object : " + syncObject.getName() + " Start.");

        try {
            // Rollback returns nothing used here, so reaching the next line counts as success.
            syncObject.rollback(options);
            SyncLogger.getSharedInstance().logInfo(TAG, "Rollback on Object : " + syncObject.getName() + " is successful.");
        } catch (final OfflineObjectsException offlineObjectsException) {
            // The checked failure is passed on without user info, unlike the record operations
            // above.
            SyncLogger.getSharedInstance().logError(TAG, "Rollback on Object : " + syncObject.getName() + " failed with error: " + offlineObjectsException.getMessage());
            String errMsg = "Callbacks are not provided. Status of rollback on Object : " + syncObject.getName() + " is: false";
            SyncMFUtils.invokeFailureCallBack(callback, offlineObjectsException, TAG, errMsg);
            return;
        } catch (RuntimeException runtimeException) {
            SyncLogger.getSharedInstance().logError(TAG, "Rollback on Object : " + syncObject.getName() + " failed with error: " + runtimeException.getMessage());
            String errMsg = "Callbacks are not provided. Status of rollback on Object : " + syncObject.getName() + " is: false";
            // An unchecked failure becomes code 2471 with the original as cause; no user info is
            // attached to it either.
            OfflineObjectsException offlineObjectsException = new OfflineObjectsException(2471, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while trying to perform rollback", runtimeException.getMessage()), runtimeException);

            SyncMFUtils.invokeFailureCallBack(callback, offlineObjectsException, TAG, errMsg);
            return;
        }

        String errMsg = "Callbacks are not provided. Status of rollback on Object : " + syncObject.getName() + " is: true";
        // The success payload is the constant true.
        SyncMFUtils.invokeSuccessCallBack(callback, true, TAG, errMsg);
    }

    /**
     * To Clear local data
     *
     * @param options  Map to hold clear data options
     * @param callback Callback for result of the clear data options
     */
    public void clearData(Map<String, Object> options, SyncCallback callback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "clear data on syncObject : " + syncObject.getName() + " Start.");

        try {
            // Unlike the other methods, clearData checks for a null callback itself and calls
            // CommonUtils.printMissingCallbackMsg directly instead of going through the
            // SyncMFUtils helpers.
            syncObject.clearData(options);
            if (callback!= null) {
                SyncLogger.getSharedInstance().logInfo(TAG, "ClearData of syncObject " + syncObject.getName() + " is successful.");
                // onSuccess runs inside the try, so a RuntimeException thrown by the callback
                // itself is caught below and sent to onFailure as code 2485.
                callback.onSuccess(true);

            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callback is not provided. Status of clearData on Object " + syncObject.getName() + " is: true");
            }
        } catch (final OfflineObjectsException offlineObjectsException) {
            SyncLogger.getSharedInstance().logError(TAG, "ClearData of Object " + syncObject.getName() + " failed with error: " + offlineObjectsException.getMessage());
            if (callback!= null) {
                callback.onFailure(offlineObjectsException);
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callback is not provided. Status of clearData on Object " + syncObject.getName() + " is: false");
            }

        } catch (RuntimeException runtimeException) {
            SyncLogger.getSharedInstance().logError(TAG, "ClearData of syncObject " + syncObject.getName() + " failed with error " + runtimeException.getMessage());
            if (callback!= null) {
                // The 2485 wrapper is built only when a callback exists to receive it; otherwise
                // only the log line and the missing-callback message remain.
                OfflineObjectsException offlineObjectsException = new OfflineObjectsException(2485, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while trying to clear offline data on object", runtimeException.getMessage()), runtimeException);
                callback.onFailure(offlineObjectsException);
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callback is not provided. Status of clearData on syncObject " + syncObject.getName() + " is: false");
            }

        }
    }

    /**
     * Marks the specified records for upload on next sync
     *
     * @param options
     * @param callback
     */
    public void markForUpload(Map<String, Object> options, SyncCallback callback) {
        SyncLogger.getSharedInstance().logTrace(TAG + ":markForUpload", "mark for upload operation Called.");
        boolean bSuccess;
        try {
            // Options go straight to SDKObject, and the boolean result goes to the success helper
            // whether it is true or false.
            bSuccess = syncObject.markForUploadInDatabase(options);
            SyncLogger.getSharedInstance().logInfo(TAG + ":markForUpload", "Completed mark for upload operation");
        } catch (OfflineObjectsException offlineObjectsException) {
            // Neither failure path in markForUpload attaches user info to the exception.
            String errMsg = "Record mark For Upload failed with error " + offlineObjectsException.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":markForUpload", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, offlineObjectsException, TAG, "Callbacks are not provided. " + errMsg);
            return;
        } catch (RuntimeException e) {
            OfflineObjectsException offlineObjectsException = new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e);
            String errMsg = "Record mark For Upload failed with error " + e.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":markForUpload", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, offlineObjectsException, TAG, "Callbacks are not provided. " + errMsg);
            return;
        }
        SyncMFUtils.invokeSuccessCallBack(callback, bSuccess, TAG,
                "Callbacks are not provided. Status of markForUpload operation: " + bSuccess);
    }

    /**
     * Returns the primary keys of the records whose upload is deferred
     *
     * @param callback the callback to handle any completion block
     */
    public void getUploadDeferredRecordKeys(SyncCallback callback) {
        SyncLogger.getSharedInstance().logTrace(TAG + ":markForUpload", "mark for upload operation Called.");
        List<HashMap<String, Object>> deferredKeyRecordsList;
        try {
            // Takes no options; the whole list returned for deferred records becomes the success
            // payload.
            deferredKeyRecordsList = syncObject.getDifferedRecordsFromDatabase();
            SyncLogger.getSharedInstance().logInfo(TAG + ":getDifferedKeys", "differed primary keys fetched operation");
        } catch (OfflineObjectsException offlineObjectsException) {
            String errMsg = "fetching differed primary keys failed with error " + offlineObjectsException.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":getDifferedKeys", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, offlineObjectsException, TAG, "Callbacks are not provided. " + errMsg);
            return;
        } catch (RuntimeException e) {
            OfflineObjectsException offlineObjectsException = new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e);
            String errMsg = "fetching differed primary keys failed with error " + e.getMessage();
            SyncLogger.getSharedInstance().logError(TAG + ":getDifferedKeys", errMsg);
            SyncMFUtils.invokeFailureCallBack(callback, offlineObjectsException, TAG, "Callbacks are not provided. " + errMsg);
            return;
        }
        // The status in the no-callback message is the constant true, not something derived from
        // the list.
        SyncMFUtils.invokeSuccessCallBack(callback, deferredKeyRecordsList, TAG,
                "Callbacks are not provided. Status of differed primary keys fetcing operation: " + true);
    }

    /**
     * Returns the  Binary file Meta Data
     */
    public void getBinaryStatus(Map<String, Object> options, SyncCallback callback) {
        String taskInfo = String.format("getBinaryStatus  on: %s for columnName: %s", syncObject.getName(), options);
        // logVal ends up as the columnName entry of options, rendered with String.valueOf, so an
        // absent key is logged as the text null.
        String logVal = taskInfo == null ? "null" : String.valueOf(options.get("columnName"));

        SyncLogger.getSharedInstance().logTrace(TAG, logVal + ": Start");
        HashMap<String, Object> resultMap;
        try {
            // Success returns the status map from SDKObject, which becomes the success payload
            // unchanged.
            resultMap = syncObject.getBinaryStatus(options);
        } catch (OfflineObjectsException | RuntimeException e) {
            // Checked and unchecked failures alike are wrapped in a new 2560 exception with the
            // original as cause, so a checked error's own code is replaced.
            OfflineObjectsException err = new OfflineObjectsException(2560, "OfflineObjectsError",
                    e.getMessage(), e);
            SyncLogger.getSharedInstance().logError(TAG, logVal + " failed with error: " + e.getMessage());
            SyncMFUtils.invokeFailureCallBack(callback, err, TAG, "Callbacks for getBinaryStatus is not provided" + logVal + " : Failed with error: " + e.getMessage());
            return;
        }
        SyncMFUtils.invokeSuccessCallBack(callback, resultMap, TAG, "Success callback is not provided for getBinaryStatus");
    }

    /**
     * Downloads the binary file of the given column
     */
    public void getBinary(Map<String, Object> options, final BinaryDownloadCallback callback) {
        String taskInfo = String.format("Download Binary on: %s for columnName: %s", syncObject.getName(), options);
        // logVal prefixes every later log line for this download.
        String logVal = "null";
        if (taskInfo != null) {
            // After these nested assignments, logVal holds the primaryKeys entry of options as
            // text. For example, a primaryKeys value of {id=7} produces the trace line {id=7}:
            // Start.
            logVal = String.format("%s with primary keys: %s", options.get("columnName"), options);
            if (logVal != null) {
                logVal = String.valueOf(options.get("primaryKeys"));
            }
        }
        SyncLogger.getSharedInstance().logTrace(TAG, logVal + ": Start");

        try {
            // logVal is reassigned above, so it is copied into a final local that the anonymous
            // callbacks can capture.
            final String logMessage = logVal;
            // Binary-layer events arrive through these IBinaryDownloadCallbacks, and each relayed
            // event is repackaged into a new map for the BinaryDownloadCallback.
            syncObject.getBinary(options, new IBinaryDownloadCallbacks() {
                @Override
                public void onFileDownloadStarted(String fileId, HashMap<String, Object> hashMap) {
                    SyncLogger.getSharedInstance().logInfo(TAG, logMessage + " : Started , File Blob id: " + fileId);
                    if (callback != null) {
                        // The started event carries the file id and the context map handed over by
                        // the binary layer.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("fileId", fileId);
                        map.put("context", hashMap);
                        callback.onFileDownloadStarted(map);
                    } else {
                        CommonUtils.printMissingCallbackMsg(TAG, "Binary download callback is not available. " + logMessage + " : Started , File Blob id: " + fileId);
                    }
                }

                @Override
                public void onFileDownloadCompleted(String fileId, String filePath, HashMap<String, Object> hashMap) {
                    SyncLogger.getSharedInstance().logInfo(TAG, logMessage + " : Completed. blobId: " + fileId + ", filePath: " + filePath);
                    if (callback != null) {
                        // The completion map adds filePath to the same fileId and context keys
                        // used by the started event.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("fileId", fileId);
                        map.put("context", hashMap);
                        map.put("filePath", filePath);
                        callback.onFileDownloadCompleted(map);
                    } else {
                        CommonUtils.printMissingCallbackMsg(TAG, "Binary download callback is not available." + logMessage + " : Completed. blobId: " + fileId + ", filePath: " + filePath);
                    }
                }

                // Chunk progress is not relayed, so the caller only hears about start, completion
                // and failure.
                @Override
                public void onChunkDownloadCompleted(String s, int i, int i1, HashMap<String, Object> hashMap) {

                }

                // A download failure is relayed as a 2560 OfflineObjectsException that keeps the
                // BinaryDataException as its cause.
                @Override
                public void onDownloadFailure(String fileId, BinaryDataException e, HashMap<String, Object> hashMap) {
                    SyncLogger.getSharedInstance().logError(TAG, logMessage + " failed with error: " + e.getMessage());
                    if (callback != null) {
                        callback.onDownloadFailure(new OfflineObjectsException(2560, "OfflineObjectsError",
                                e.getMessage(), e));
                    } else {
                        CommonUtils.printMissingCallbackMsg(TAG, "Binary download callback is not available." + logMessage + " : Failed");
                    }
                }

                // Stream chunk events are also dropped, with no log line and no relay.
                @Override
                public void onStreamDownloadCompleted(String s, Chunk chunk, HashMap<String, Object> hashMap) {

                }

            });
        } catch (OfflineObjectsException | RuntimeException e) {
            // Errors thrown while starting the download get the same 2560 wrapping and go to
            // onDownloadFailure, the method also used for later download failures, so the caller
            // sees one failure shape.
            OfflineObjectsException err = new OfflineObjectsException(2560, "OfflineObjectsError",
                    e.getMessage(), e);
            SyncLogger.getSharedInstance().logError(TAG, logVal + " failed with error: " + e.getMessage());
            // Here the callback null check is done inline, as in the anonymous handlers, rather
            // than through SyncMFUtils.
            if (callback != null) {
                callback.onDownloadFailure(err);
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Binary download callback is not available." + logVal + " : Failed with error: " + e.getMessage());
            }

        }
    }
}
