/*
 * Carries out the update operation of the offline object layer through one shared, lazily created
 * manager. perform checks the options and, unless validation is skipped, loads the rows the update
 * would touch, rejects primary-key changes, checks the record against data, relationship and
 * deferral rules, and may mark it as deferred; performDBOperation then loads the matched rows
 * again and runs the statements it builds in one transaction. Those statements come in a set
 * order: one UPDATE on the main table, then for each matched row an optional original-table
 * statement and, while change tracking is on, a history insert or update. The options map is the
 * shared state: its "criteria" entry picks the WHERE form in getUpdatePreparedStatement, and
 * per-row primary keys are written into copies of it.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.CRUDConstants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * Update manager built on KSBaseORMManager; it overrides perform, performDBOperation and the
 * history-table builder, and relies on inherited helpers for fetching rows, validating and
 * building insert and original-table statements.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class KSUpdateORMManager extends KSBaseORMManager {

    // Holder idiom: the nested class is initialized, and INSTANCE constructed, only when
    // getInstance first reads it, and JVM class initialization makes that creation happen once
    // even under concurrent first calls.
    private static class SingletonHelper {
        private static final KSUpdateORMManager INSTANCE = new KSUpdateORMManager();
    }

    /*
     * Private constructor to avoid direct instantiation and Singleton pattern is
     * achieved. This also helps to instantiate lazily when getInstance() method
     * is called first time
     */
    private KSUpdateORMManager() {

    }

    // Prefix for every log tag written by this class, holding the fully qualified class name.
    private final String TAG = KSUpdateORMManager.class.getName();

    /*
     * Returns the single shared instance of this manager
     */
    public static KSUpdateORMManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /*
     * This is the common access interface to perform the action configured on
     * the ORM Manager on SDK Record passed through contents and the metadata
     * created earlier
     *
     * @param sdkObjectRecord
     *
     * @param options
     *
     * @return Object - number of updated records
     *
     * @throws OfflineObjectsException
     *
     * @see
     * KSBaseORMManager#perform(sync.kony.com.syncv2library.Android.GenericObject
     * .SDKObjectRecord, java.util.Map)
     */
    @Override
    public Object perform(SDKObjectRecord sdkObjectRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : perform", "Start.");
        /*
         * Validate the changeTrackingOptions
         */
        boolean areOptionsValid = areChangeTrackingOptionsValid(options);
        // The returned flag only decides whether a success line is logged; execution goes on to
        // setCriteriaInOptions whether it is true or false.
        if (areOptionsValid) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : perform", "Change Tracking options validation is successful");
        }

        // Called on the caller's own map rather than a copy, so its changes are still present when
        // performDBOperation builds statements that switch on the "criteria" entry.
        setCriteriaInOptions(options);

        // When this reports true, every check below and the deferral marking are bypassed and the
        // update goes straight to performDBOperation.
        boolean skipOptionsValidation = OptionsHelper.skipValidation(options);

        if (!skipOptionsValidation) {
            /*
             * Validate the Options
             */
            boolean isUpdateByPrimaryKeys = (boolean) options.get("isUpdateByPK");
            // The deferral decision is read before validation because isSDKRecordValid uses it to
            // decide whether to run the already-deferred check, and the record is marked only once
            // the checks have returned.
            boolean isSDKRecordToBeDeferred = isSDKRecordToBeDeferredFromUpload(options);
            if (isUpdateByPrimaryKeys) {
                // As with the change-tracking check, these results only select a log line; the
                // isUpdateByPK branch matters again in isSDKRecordValid, where updates by key keep
                // the caller's primaryKeys entry instead of deriving one per row.
                if (OptionsHelper.arePrimaryKeysSentInOptionsValid(options)) {
                    SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Options validation for updateBYPK is successful");

                }

            } else {
                if (areOptionsValid(options)) {
                    SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Options validation for update is successful");
                }
            }
            /*
             * Get all the records from the Main table that gets impacted by the
             * SDKRecord
             */
            List<HashMap<String, Object>> dbRecordsList = getExistingRecordsFromMainTable(sdkObjectRecord, options);
            /*
             * Check if primary keys are modified or not.
             */
            checkAndRejectUpdateToPrimaryKeys(sdkObjectRecord, dbRecordsList);

            /*
             * Validate the SDKRecord that needs to perform the action on
             */
            HashMap<String, Object> optionsForDBRecordsCopy = new HashMap<>(options);
            // A copy is passed because isSDKRecordValid overwrites "primaryKeys" for every matched
            // row; without it the last row's keys would be left in the caller's map, which
            // performDBOperation later copies to build statements.
            boolean isSDKRecordValid = isSDKRecordValid(sdkObjectRecord, optionsForDBRecordsCopy, dbRecordsList,
                    isSDKRecordToBeDeferred, isUpdateByPrimaryKeys);
            if (isSDKRecordValid) {
                SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Record validation is successful");

            }
            // Marking happens only after checkAndRejectUpdateToPrimaryKeys and isSDKRecordValid
            // return without throwing, so a record they reject is never marked.
            if (isSDKRecordToBeDeferred) {
                markSDKRecordAsDeferredFromUpload(sdkObjectRecord);
            }
        }

        /*
         * Perform the ORM action on the given record and the WHERE Condition
         */
        return performDBOperation(sdkObjectRecord, options);
    }

    /*
     * This method fetches the records matching the criteria in the options and
     * updates them, together with their original and history entries, in one
     * transaction
     *
     * @param sdkObjectRecord
     *
     * @param options
     *
     * @return number of records updated
     *
     * @throws OfflineObjectsException
     */
    @Override
    protected Object performDBOperation(SDKObjectRecord sdkObjectRecord, Map<String, Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : performDBOperation", "Start.");

        ObjectMetadata metaData = sdkObjectRecord.getParentObject().getMetadata();
        String tableName = metaData.getFullyQualifiedName();
        // The rows are fetched again here instead of being taken from perform, because this path
        // also runs when validation was skipped; this same list drives the per-row original and
        // history statements and the returned count.
        List<HashMap<String, Object>> dbRecordsList = getRecordsByCriteria(options, metaData, tableName);
        // A null or empty result becomes error 2301 before any statement is built, so an update
        // that matches nothing changes no table.
        if (dbRecordsList != null && dbRecordsList.size() > 0) {
            ArrayList<KNYPreparedStatement> statementsList = buildPreparedStatements(sdkObjectRecord, options,
                    dbRecordsList);
            /*
             * Execute SQL queries.
             */
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statementsList);
        } else {
            SyncLogger.getSharedInstance().logError(TAG + " : performDBOperation", "Error in fetching record from main table!");
            throw new OfflineObjectsException(2301, "OfflineObjectsError",
                    "No record found in the database for given columns values or where condition");
        }
        // Returns the number of matched rows as a boxed Integer, counted before execution: a WHERE
        // condition matching three rows yields 3.
        return dbRecordsList.size();
    }

    /*
     * This method will check if primary keys are modified or not. Throws
     * exception if primary key is modified.
     */
    private void checkAndRejectUpdateToPrimaryKeys(SDKObjectRecord sdkObjectRecord, List<HashMap<String, Object>> dbRecordsList)
            throws OfflineObjectsException {
        /*
         * PK Modification scenarios: 1. Multiple records to update based on
         * input PK set exists 2. Primary Key is given as part of SDKRecord
         * which is part of PK set
         */
        int dbRecordsListSize = dbRecordsList.size();
        HashMap<String, Object> sdkRecordData = sdkObjectRecord.getData();
        ObjectMetadata metaData = sdkObjectRecord.getParentObject().getMetadata();
        // With several matched rows, any primary-key name present in the data is rejected whatever
        // its value, since one key value cannot go to many rows; data {id=5} against two matched
        // rows fails with 2303 even if one of them already has id 5.
        if (dbRecordsListSize > 1) {
            List<String> primaryKeyNamesList = metaData.getPrimaryKey().getPrimaryKeyNamesList();
            for (String primaryKeyName : primaryKeyNamesList) {
                if (sdkRecordData.containsKey(primaryKeyName)) {
                    String errorMessage = "Primary Key " + primaryKeyName + "=" + sdkRecordData.get(primaryKeyName) + " is sent for update. Updating primary keys is not allowed";
                    SyncLogger.getSharedInstance().logError(TAG + " : checkAndRejectUpdateToPrimaryKeys", errorMessage);
                    throw new OfflineObjectsException(2303, "OfflineObjectsError",
                            String.format("%s: %s", "Updating values for primary key(s) of a record is not allowed", errorMessage));
                }
            }
        } else {
            // With exactly one matched row a key may be repeated unchanged: each non-null key
            // value in the data is compared with the stored one using the attribute's metadata, so
            // stored id=5 with data id=5 passes while data id=6 fails with 2303; null key values
            // in the data are not compared.
            HashMap<String, Object> dbRecord = dbRecordsList.get(0);
            Map<String, Object> primaryKeys = getPrimaryKeyValuesFromDBRecord(metaData, dbRecord);
            Set<Map.Entry<String, Object>> primaryKeysEntry = primaryKeys.entrySet();
            for (Map.Entry<String, Object> entry : primaryKeysEntry) {
                if (sdkRecordData.get(entry.getKey()) != null) {
                    if (!CommonUtils.compareValues(metaData.getAttributes().get(entry.getKey()), sdkRecordData.get(entry.getKey()), entry.getValue())) {
                        String errorMessage = "Primary Key " + primaryKeys + " is sent for update. Updating primary keys is not allowed";
                        SyncLogger.getSharedInstance().logError(TAG + " : checkAndRejectUpdateToPrimaryKeys", errorMessage);
                        throw new OfflineObjectsException(2303, "OfflineObjectsError",
                                String.format("%s: %s", "Updating values for primary key(s) of a record is not allowed", errorMessage));
                    }
                }
            }
        }
    }

    /*
     * This method is meant to check whether the record provided for DB
     * Operation is correct or not. Essential validations for ORM operation will
     * be done inside this method before starting DB operations.
     *
     * @param sdkObjectRecord - This is the SDK Record for which the metadata is
     * constructed
     *
     * @return true - any failed validation throws instead
     *
     * @throws OfflineObjectsException - This is the exception which will be
     * sent in case any validation fails
     */
    private boolean isSDKRecordValid(SDKObjectRecord sdkObjectRecord, Map<String, Object> options,
                                     List<HashMap<String, Object>> dbRecordsList, boolean isSDKRecordToBeDeferred,
                                     boolean isUpdateByPrimaryKeys) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : isSDKRecordValid", "Start.");

        // This flag only selects which success lines are logged; the method returns true whenever
        // it does not throw, so rejection reaches the caller only as an exception.
        boolean isRecordValid = false;

        HashMap<String, Object> sdkRecordData = sdkObjectRecord.getData();

        ObjectMetadata metaData = sdkObjectRecord.getParentObject().getMetadata();
        // A null or empty data map is rejected with 2307 before any per-row check runs.
        if (sdkRecordData != null && sdkRecordData.size() > 0) {

            isRecordValid = isRecordDataValid(sdkObjectRecord);
            if (isRecordValid) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "Record's Data validation is successful");
            }

            // Each matched row is validated on its own, so a WHERE condition hitting several rows
            // runs the relationship and deferral checks once per row, each with that row's keys.
            for (HashMap<String, Object> dbRecord : dbRecordsList) {
                // For updates by key the caller's primaryKeys entry stays; otherwise it is
                // replaced with the current row's keys so addPrimaryKeysToSDKRecord builds a
                // record that identifies this row.
                if (!isUpdateByPrimaryKeys) {
                    Map<String, Object> primaryKeys = getPrimaryKeyValuesFromDBRecord(metaData, dbRecord);
                    options.put("primaryKeys", primaryKeys);
                }
                SDKObjectRecord sdkRecordWithPK = addPrimaryKeysToSDKRecord(sdkObjectRecord, options);

                // The stored row is wrapped in the same parent object so the child-relationship
                // check can look up related rows by the values currently stored, not the incoming
                // ones.
                SDKObjectRecord dbRecordSDKObject = new SDKObjectRecord(dbRecord, sdkObjectRecord.getParentObject());
                /*
                 * Check Referential Integrity Constraints
                 */
                if (metaData.getParentRelationships() != null && metaData.getParentRelationships().size() > 0) {
                    // Runs only for objects that have parent relationships; both the keyed
                    // incoming record and the stored row are passed so the helper sees new and
                    // current values.
                    isRecordValid = isReferentialIntegrityValid(sdkRecordWithPK, dbRecordSDKObject);
                    if (isRecordValid) {
                        SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "ForeignKey Constraints are satisfied");
                    }
                }
                /*
                 * Check for Child Relationships constraints violation and
                 * validate
                 */
                if (metaData.getChildRelationships() != null && metaData.getChildRelationships().size() > 0) {
                    // The helper either throws or returns false, so once it returns this flag is
                    // true.
                    isRecordValid = !doExistingParentRecordHaveAssociatedChildRecords(sdkRecordWithPK, dbRecordSDKObject);
                    if (isRecordValid) {
                        SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "The given record don't have associated Child records.");
                    }
                }

                /*
                 * Validate any possible deferred actions
                 */
                if (!isSDKRecordToBeDeferred) {
                    // Runs only when this update is not itself being deferred, using the record
                    // that carries this row's keys.
                    isRecordValid = !checkIfRecordIsAlreadyDeferredFromUpload(sdkRecordWithPK);
                    if (isRecordValid) {
                        SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid","Record doesnt have any previous deferred action history. Hence valid");
                    }
                }
            }
        } else {
            /*
             * Consider SDK Record as Null or Empty
             */
            SyncLogger.getSharedInstance().logError(TAG + " : isSDKRecordValid", "SDK object record is null or empty");
            throw new OfflineObjectsException(2307, "OfflineObjectsError","Cannot perform ORM operations on null or empty record");
        }
        return true;
    }


    /*
     * This method performs the relationship check and throws if the given parent
     * record has associated child records while their foreign key values are
     * updated; otherwise it returns false.
     *
     * @throws OfflineObjectsException
     */
    private boolean doExistingParentRecordHaveAssociatedChildRecords(SDKObjectRecord sdkObjectRecord, SDKObjectRecord dbRecordSDKObject)
            throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", "Start.");

        ObjectMetadata metaData = sdkObjectRecord.getParentObject().getMetadata();

        SyncLogger.getSharedInstance().logDebug(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", "Validating SDK object record " + sdkObjectRecord.getData());

        List<Relationship> childRelationships = metaData.getChildRelationships();

        SyncLogger.getSharedInstance().logInfo(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", "child relationships count " + childRelationships.size());

        LinkedHashSet<ObjectAttribute> relatedChildSideAttributes = null;
        ObjectMetadata targetObject = null;
        LinkedHashSet<ObjectAttribute> sourceAttributes = null;
        for (int i = 0; i < childRelationships.size(); i++) {
            Relationship relationship = childRelationships.get(i);
            // For OneToMany the related object is the relationship's target, looked up through its
            // target attributes, while the source attributes are the ones checked in the incoming
            // data; ManyToOne mirrors this with the source object, the source attributes for the
            // lookup and the target attributes checked.
            if (relationship.getType() == RelationshipType.OneToMany) {
                targetObject = relationship.getTargetObject();
                sourceAttributes = relationship.getTargetAttributes();
                relatedChildSideAttributes = relationship.getSourceAttributes();
            } else if (relationship.getType() == RelationshipType.ManyToOne) {
                targetObject = relationship.getSourceObject();
                sourceAttributes = relationship.getSourceAttributes();
                relatedChildSideAttributes = relationship.getTargetAttributes();
            }
            // Related rows are looked up only when the incoming data changes one of the checked
            // attributes, and the lookup uses the stored row, so it finds rows still pointing at
            // the old values; finding any, for example two rows referencing a key being changed,
            // raises 2302.
            if (areForeignKeyValuesUpdated(sdkObjectRecord, relatedChildSideAttributes)) {
                List<HashMap<String, Object>> childRecordForDBRecord = getRelatedRecordsForGivenRecord(dbRecordSDKObject,targetObject,sourceAttributes,relatedChildSideAttributes);
                int numberOfChildRecords = childRecordForDBRecord.size();
                if (numberOfChildRecords != 0) {
                    String errorMessage = "This record has associated child records, updating foreign key column is not allowed. Related child object:" + (targetObject != null ? targetObject.getFullyQualifiedName() : "");
                    SyncLogger.getSharedInstance().logError(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", errorMessage);
                    throw new OfflineObjectsException(2302, "OfflineObjectsError",
                            String.format("%s: %s", "Foreign key constraint violation error", errorMessage));
                } else {
                    SyncLogger.getSharedInstance().logDebug(TAG + " : doExistingParentRecordHaveAssociatedChildRecords", "The given record have no associated child records for child : " + (targetObject != null ? targetObject.getFullyQualifiedName() : ""));
                }
            }
        }
        // Reaching the end means no changed attribute had related rows, so false is returned and
        // the caller's negation reads as valid.
        return false;
    }

    private ArrayList<KNYPreparedStatement> buildPreparedStatements(SDKObjectRecord sdkObjectRecord, Map<String, Object> options,
                                                                    List<HashMap<String, Object>> dbRecordsList) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatements", "Start.");

        // The main-table UPDATE is added first, then the original and history statements for each
        // row, and the helper runs the list as one transaction in this order.
        ArrayList<KNYPreparedStatement> statements = new ArrayList<>(32);
        /*
         * Building PreparedStatement for Main table
         */
        HashMap<String, Object> optionsForDBRecordsCopy = new HashMap<>(options);
        // A fresh copy keeps the per-row "primaryKeys" writes of the original/history step out of
        // the caller's map; because the main statement is built first, it sees the map before any
        // of those writes.
        KNYPreparedStatement preparedStatementForMainTable = buildPreparedStatementForMainTable(sdkObjectRecord, optionsForDBRecordsCopy);
        statements.add(preparedStatementForMainTable);

        /*
         * Building PreparedStatement for Original and History tables.
         */
        buildPreparedStatementsForOriginalAndHistory(sdkObjectRecord, optionsForDBRecordsCopy, dbRecordsList, statements);

        return statements;
    }

    private KNYPreparedStatement buildPreparedStatementForMainTable(SDKObjectRecord sdkObjectRecord, Map<String, Object> options)
            throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForMainTable", "Start.");

        KNYPreparedStatement mainTablePreparedStatement;
        String tableName = sdkObjectRecord.getParentObject().getMetadata().getFullyQualifiedName();
        // A single UPDATE is built for all matched rows, since its WHERE part comes from the
        // criteria entries in the options rather than from each row.
        mainTablePreparedStatement = getUpdatePreparedStatement(sdkObjectRecord, options, tableName);
        return mainTablePreparedStatement;
    }

    private void buildPreparedStatementsForOriginalAndHistory(SDKObjectRecord sdkObjectRecord, Map<String, Object> options,
                                                              List<HashMap<String, Object>> dbRecordsList, ArrayList<KNYPreparedStatement> statements) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementsForOriginalAndHistory", "Start.");

        ObjectMetadata metaData = sdkObjectRecord.getParentObject().getMetadata();
        // Parsed through String.valueOf and Boolean.valueOf, so a missing or non-boolean value
        // reads as false.
        boolean isUpdateByPrimaryKeys = Boolean.valueOf(String.valueOf(options.get("isUpdateByPK")));
        KNYPreparedStatement preparedStatementForOriginalTable;
        // The keys are set before each row's statements because the original and history builders
        // receive this options map and build their conditions from it.
        for (HashMap<String, Object> dbRecord : dbRecordsList) {
            if (!isUpdateByPrimaryKeys) {
                Map<String, Object> primaryKeys = getPrimaryKeyValuesFromDBRecord(metaData, dbRecord);
                options.put("primaryKeys", primaryKeys);
            }
            /*
             * Building PreparedStatement for Original table
             */
            Map<String, Object> sdkDataMap = new HashMap<>(32);
            // The original-table record combines the stored row, read before this update runs,
            // with a konysyncchangetype derived from the incoming action code.
            sdkDataMap.put("konysyncchangetype",CommonUtils.getBaseORMActionFromRecordActionCode(sdkObjectRecord.getAction().getActionCode()));
            List<Map<String, Object>> sdkObjectRecordList = new ArrayList<>(4);
            sdkObjectRecordList.add(dbRecord);
            sdkObjectRecordList.add(sdkDataMap);
            SDKObjectRecord dbSDKObjectRecord = createSDKRecordFromDataMaps(sdkObjectRecordList, sdkObjectRecord.getParentObject());
            preparedStatementForOriginalTable = buildPreparedStatementForOriginalTable(dbSDKObjectRecord, options);
            // A null statement from the original-table builder is simply not added, so a row may
            // contribute only its history statement or none.
            if (preparedStatementForOriginalTable != null) {
                statements.add(preparedStatementForOriginalTable);
            }

            /*
             * Building PreparedStatement for History table
             */
            boolean trackChanges = OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackChanges", true);
            // History is written unless trackChanges is set to false; the reused list is cleared
            // and refilled with the stored row, the incoming data and the common meta info, merged
            // in that order.
            if (trackChanges) {
                HashMap<String, Object> commonMetaInfo = getCommonMetaInfo(sdkObjectRecord);
                sdkObjectRecordList.clear();
                sdkObjectRecordList.add(dbRecord);
                sdkObjectRecordList.add(sdkObjectRecord.getData());
                sdkObjectRecordList.add(commonMetaInfo);
                SDKObjectRecord sdkObjectRecordWithMetaInfo = createSDKRecordFromDataMaps(sdkObjectRecordList,sdkObjectRecord.getParentObject());
                // The action is copied because buildPreparedStatementForHistoryTable branches on
                // it when intermediate updates are not tracked.
                sdkObjectRecordWithMetaInfo.setAction(sdkObjectRecord.getAction());
                KNYPreparedStatement preparedStatementForHistoryTable = buildPreparedStatementForHistoryTable(sdkObjectRecordWithMetaInfo, options);
                statements.add(preparedStatementForHistoryTable);
            }
        }
    }

    // Chooses between inserting and updating the history row: it counts history rows matching the
    // condition KSQueryGenerator builds from the options, inserts when there are none, updates the
    // single match when there is one, and fails with 2300 when there are more.
    @Override
    KNYPreparedStatement buildPreparedStatementForHistoryTable(SDKObjectRecord sdkObjectRecord, Map<String, Object> options)
            throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForHistoryTable", "Start.");

        KNYPreparedStatement historyPreparedStatement;
        String historyTableName = CommonUtils.getSQLTableName(sdkObjectRecord.getParentObject().getMetadata().getFullyQualifiedName(),TableType.History);
        // Each binary attribute's konyBlobId_ entry, such as konyBlobId_photo for an attribute
        // photo, is removed from the record's data map in place so it is not written to the
        // history table.
        for (String binaryAttributeKey : sdkObjectRecord.getParentObject().getMetadata().getBinaryAttributes().keySet()) {
            String key = "konyBlobId_" + binaryAttributeKey;
            sdkObjectRecord.getData().remove(key);
        }
        boolean trackIntermediateUpdates = OptionsHelper.getOptionValueOrDefaultForGivenKey(options,"trackIntermediateUpdates", true);
        // When intermediate updates are not tracked, the action is replaced by its no-intermediate
        // variant, keeping the deferred form for deferredupdate, and the record is rebuilt with
        // konysyncchangetype set to that new action's code.
        if (!trackIntermediateUpdates) {

            if (sdkObjectRecord.getAction().getActionCode() == SDKObjectRecordAction.deferredupdate.getActionCode()) {
                sdkObjectRecord.setAction(SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates);
            } else {
                sdkObjectRecord.setAction(SDKObjectRecordAction.dontTrackIntermediateUpdates);
            }
            Map<String, Object> sdkDataMap = new HashMap<>(32);

            sdkDataMap.put("konysyncchangetype", sdkObjectRecord.getAction().getActionCode());
            List<Map<String, Object>> dataMapsList = new ArrayList<>(8);
            dataMapsList.add(sdkObjectRecord.getData());
            dataMapsList.add(sdkDataMap);
            sdkObjectRecord = createSDKRecordFromDataMaps(dataMapsList, sdkObjectRecord.getParentObject());
        }
        // The count is taken on every call whatever trackIntermediateUpdates is, so a history row
        // that already matches the condition is updated instead of a second one being inserted.
        int totalNumberOfRecordInHistoryTable = KSSyncDatabaseHelper.getNumberOfRecordsInTableByWhereClause(historyTableName, KSQueryGenerator.whereConditionToGetRecordWithTrackIntermediateUpdateSetToOff(options));
        if (totalNumberOfRecordInHistoryTable == 0) {

            historyPreparedStatement = getInsertPreparedStatement(sdkObjectRecord, historyTableName);
        } else if (totalNumberOfRecordInHistoryTable == 1) {

            // The options are copied so that switching to a string WHERE condition affects only
            // this history statement, not the criteria in the map shared with the other
            // statements.
            Map<String, Object> optionsMap = new HashMap<>(options);
            optionsMap.put("criteria", CRUDConstants.Criteria.WHERE_CONDITION_AS_A_STRING);
            optionsMap.put("whereConditionAsAString", KSQueryGenerator.whereConditionToGetRecordWithTrackIntermediateUpdateSetToOff(options));
            historyPreparedStatement = getUpdatePreparedStatement(sdkObjectRecord, optionsMap, historyTableName);

        } else {
            SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForHistoryTable", "Expected to have only one record with action type = 80 in history table.");
            throw new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation", "Expected to have only one record with action type = 80 in history table."));
        }
        return historyPreparedStatement;
    }

    // Builds an UPDATE for the given table whose SET columns are the record's data, ordered by the
    // metadata, with the WHERE part selected by the "criteria" option.
    private KNYPreparedStatement getUpdatePreparedStatement(SDKObjectRecord sdkObjectRecord, Map<String, Object> options, String tableName) throws OfflineObjectsException {
        KNYPreparedStatement preparedStatement;
        try {
            ObjectMetadata metaData = sdkObjectRecord.getParentObject().getMetadata();
            KNYBasePreparedStatementBuilder kSBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
            ArrayList<LinkedHashMap<String, Object>> columnValuesList = CommonUtils.convertToOrderedKeyValuePairs(sdkObjectRecord.getData(), metaData);
            preparedStatement = null;

            CRUDConstants.Criteria criteria = (CRUDConstants.Criteria) options.get("criteria");
            // NONE adds only the SET columns with no WHERE condition; PRIMARY_KEYS reads
            // "primaryKeys", WHERE_CONDITION_AS_A_MAP reads "whereCondition" and
            // WHERE_CONDITION_AS_A_STRING reads "whereConditionAsAString" from the options.
            switch (criteria) {
                case NONE:
                    preparedStatement = kSBasePreparedStatementBuilder.addUpdateColumnsMap(columnValuesList)
                            .build();
                    break;

                case PRIMARY_KEYS:
                    Map<String, Object> primaryKeyValuesMap = (Map<String, Object>) options.get("primaryKeys");
                    ArrayList<LinkedHashMap<String, Object>> primarKeyColumnValuesList = CommonUtils.convertToOrderedKeyValuePairs(primaryKeyValuesMap,metaData);
                    preparedStatement = kSBasePreparedStatementBuilder.addUpdateColumnsMap(columnValuesList)
                            .addWhereConditionMap(primarKeyColumnValuesList)
                            .build();
                    break;

                case WHERE_CONDITION_AS_A_MAP:
                    Map<String, Object> whereConditionMap = (Map<String, Object>) options.get("whereCondition");
                    ArrayList<LinkedHashMap<String, Object>> whereConditionList = CommonUtils.convertToOrderedKeyValuePairs(whereConditionMap,metaData);
                    preparedStatement = kSBasePreparedStatementBuilder.addUpdateColumnsMap(columnValuesList)
                            .addWhereConditionMap(whereConditionList)
                            .build();
                    break;

                case WHERE_CONDITION_AS_A_STRING:
                    String whereConditionString = null;
                    Object aWhereConditionAsAStringObject = options.get("whereConditionAsAString");
                    // A missing string entry is passed on as null rather than as the text "null"
                    // that String.valueOf would produce.
                    if (aWhereConditionAsAStringObject != null) {
                        whereConditionString = String.valueOf(aWhereConditionAsAStringObject);
                    }
                    preparedStatement = kSBasePreparedStatementBuilder.addUpdateColumnsMap(columnValuesList)
                            .addWhereConditionAsAString(whereConditionString)
                            .build();
                    break;

                // Any other criteria value leaves the statement null, and that null is returned.
                default:
                    break;

            }
        } catch (KNYDatabaseException e) {
            // Builder errors are rethrown as OfflineObjectsException with the same error code,
            // domain and message and the original exception as cause, so callers handle a single
            // exception type.
            SyncLogger.getSharedInstance().logError(TAG + " : getUpdatePreparedStatement","Error in building update prepared statement" + e.getMessage());
            throw new OfflineObjectsException(e.getErrorCode(),e.getDomain(), e.getMessage(),e);
        }
        return preparedStatement;
    }
}
