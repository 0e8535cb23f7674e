/*
 * Reads and writes the offline sync database through one shared KNYDatabaseAPI handle, which
 * initializeDatabase must set before any other call or the helpers fail with error 2000. Most
 * methods turn object metadata and primary-key maps into prepared statements for an object's main,
 * Original and History tables, using the shared builder factory, and every KNYDatabaseException is
 * rewrapped as an OfflineObjectsException that keeps its code, domain, message and cause. Upload
 * responses are applied by sorting objects by their relationships, then queueing updates, deletes
 * and inserts per response key and running each key's batch as one transaction. Download
 * filtering, delta upload reads, rollback and data clearing build their statement lists from the
 * same helpers, and several return the statements for the caller to run instead of running them.
 */
package sync.kony.com.syncv2library.Android.Database;

import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYDatabaseAPI;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheSqlQueryGenerator;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.DeltaContextUtils;
import sync.kony.com.syncv2library.Android.Utils.MarkForUploadUtils;
import sync.kony.com.syncv2library.Android.Utils.UploadResponseRecordsFilter;

/**
 * Static-only helper; the only state it holds is the database handle shared by every method, so
 * all callers see whichever database initializeDatabase or dropAllTables opened last.
 */
public class KSSyncDatabaseHelper {
    /**
     * Class name used as the tag for most debug log lines written here.
     */
    private static final String TAG = KSSyncDatabaseHelper.class.getName();

    /**
     * Passed as the operator to KSQueryGenerator's row-id where-condition builder; the select of
     * pending History rows and the History update after an upload use it.
     */
    private static final String GREATER_THAN = ">";
    /**
     * Operator for deleting History rows at or before the latest successful row id, the complement
     * of GREATER_THAN, so for the same key and row id the rows deleted and the rows treated as
     * pending do not overlap.
     */
    private static final String LESS_THAN_OR_EQUAL_TO = "<=";

    /**
     * Set by initializeDatabase and read through getKNYDatabaseAPI; null until the first
     * successful initialization.
     */
    private static KNYDatabaseAPI knyDatabaseAPI;

    /**
     * Opens the database named by getSyncDatabaseName with the application context held by
     * KSApplicationObject and stores it in the shared field, replacing any earlier handle.
     */
    public static void initializeDatabase(HashMap<String, Object> transactionDBMetadata) throws OfflineObjectsException{
        try {
            // The application object must already hold a context; the metadata map is passed to
            // the library unchanged.
            knyDatabaseAPI = KNYDatabaseAPI.initializeDatabase(KSApplicationObject.getInstance().getApplicationContext(),getSyncDatabaseName(),transactionDBMetadata);
        } catch (KNYDatabaseException exception) {
            // Keeps the library's error code, domain and message so callers see the same error
            // details under the SDK's exception type.
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(),exception.getMessage(),exception);
        }
    }

    /**
     * Guard used by every database call in this class: it throws OfflineObjectsException 2000 with
     * a "not initialized" message when initializeDatabase has not run, instead of letting a null
     * handle fail later.
     */
    private static KNYDatabaseAPI getKNYDatabaseAPI() throws OfflineObjectsException{
        if(knyDatabaseAPI == null){
            throw new OfflineObjectsException(2000,"OfflineObjectsError",
                    String.format("%s: %s","An error occurred in the database layer","Database is not intialized"));
        }
        return knyDatabaseAPI;
    }

    /**
     * Runs a raw SQL read and returns one map per row, keyed by column name; the SQL string is
     * passed through unchanged.
     */
    public static List<HashMap<String, Object>> executeSelectQuery(String readQuery) throws OfflineObjectsException {
        try {
            return getKNYDatabaseAPI().executeSelectQuery(readQuery);
        }catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(),exception.getMessage(),exception);
        }
    }


    /**
     * Runs an already built select statement; rows come back as column-name maps.
     */
    public static List<HashMap<String, Object>> executeSelectPreparedStatement(KNYPreparedStatement selectPreparedStatement) throws OfflineObjectsException {
        try {
            return getKNYDatabaseAPI().executeSelectPreparedStatement(selectPreparedStatement);
        }catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(),exception.getMessage(),exception);
        }
    }

    /**
     * Runs one raw SQL statement that returns no rows.
     */
    public static void executeQuery(String query) throws OfflineObjectsException{
        try {
            getKNYDatabaseAPI().executeQuery(query);
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(),exception.getMessage(),exception);
        }
    }

    /**
     * Runs the raw statements as a single transaction through the library.
     */
    public static void executeQueriesAsTransaction(List<String> queries) throws OfflineObjectsException{
        try{
            getKNYDatabaseAPI().executeQueriesAsTransaction(queries);
        }catch (KNYDatabaseException exception){
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(),exception.getMessage(),exception);
        }
    }

    /**
     * Runs one prepared write statement outside any explicit transaction.
     */
    public static void executePreparedStatement(KNYPreparedStatement PreparedStatement) throws OfflineObjectsException{
        try {
            getKNYDatabaseAPI().executePreparedStatement(PreparedStatement);
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(),exception.getMessage(),exception);
        }
    }

    /**
     * Runs all statements as one library transaction; persistUploadResponseForObjects uses the
     * same library call for each response key.
     */
    public static void executePreparedStatementsAsTransaction(ArrayList<KNYPreparedStatement> preparedStatements) throws OfflineObjectsException{
        try {
            getKNYDatabaseAPI().executePreparedStatementsAsTransaction(preparedStatements);
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(),exception.getMessage(),exception);
        }
    }

    /**
     * Returns true only when the table lookup query yields at least one row; database errors and a
     * missing handle are logged and reported as false rather than thrown, so callers cannot tell a
     * failed lookup from an absent table.
     */
    public static boolean checkIfTableExists(String tableName) {
        // Square brackets are trimmed from the name before it goes into the lookup query.
        String query = KSQueryGenerator.getQueryForCheckingIfTableExists(CommonUtils.trimSquareBracketsFromTablename(tableName));
        boolean doesTableExist = false;
        List<HashMap<String, Object>> result;
        try {
            result = getKNYDatabaseAPI().executeSelectQuery(query);
        }catch (KNYDatabaseException exception) {
            // A database error here is treated as "table absent" and logged at info level only.
            SyncLogger.getSharedInstance().logInfo("[KSSyncDatabaseHelper:checkIfTableExists]", tableName + " table does not exist " + exception.getMessage());
            return doesTableExist;
        }catch (OfflineObjectsException exception){
            // An uninitialized database also yields false, but is logged as an error.
            SyncLogger.getSharedInstance().logError("[KSSyncDatabaseHelper:checkIfTableExists]", "Database is not intialized "+exception.getMessage());
            return doesTableExist;
        }
        // A null or empty result keeps the default false.
        if(result != null && result.size() != 0) {
            doesTableExist = true;
        }
        return doesTableExist;
    }

    /**
     * Reopens the database with the given metadata, lists every table and drops them all in one
     * transaction; it returns true on success, including when there is nothing to drop.
     */
    public static boolean dropAllTables(HashMap<String, Object> transactionDBMetadata) throws OfflineObjectsException{
        try {
            // Initialization comes first so the listing and the drop run against the database
            // opened with this metadata, and the shared handle is left pointing at it afterwards.
            KSSyncDatabaseHelper.initializeDatabase(transactionDBMetadata);
            List<String> listOfTables = getAllTables();
            // With zero tables, no drop statements are generated or run.
            if(listOfTables.size() < 1){
                SyncLogger.getSharedInstance().logInfo("dropAllApplications", "Zero tables to drop");
                return true;
            }
            SyncLogger.getSharedInstance().logInfo("dropAllApplications", "Proceeding to DROP all table for given Application with "+listOfTables.size()+" tables");
            List<String> dropQueryForTables = KSQueryGenerator.getDropQueryForTables(listOfTables);
            // One transaction for all drops, so the library handles a failure for the whole set
            // rather than per table.
            getKNYDatabaseAPI().executeQueriesAsTransaction(dropQueryForTables);
        } catch (KNYDatabaseException exception) {
            SyncLogger.getSharedInstance().logError("dropAllApplications", "Error while DROPPING Table: "+ exception.getMessage());
            // Database failures are rewrapped with code 2430 instead of the library's own code; an
            // OfflineObjectsException from initialization passes through unchanged.
            throw new OfflineObjectsException(2430,exception.getDomain(), exception.getMessage(), exception);
        }
        return true;
    }

    /**
     * Collects table names by reading the "name" column of each row returned by KSQueryGenerator's
     * listing query, in the order the database returns them.
     */
    public static List<String> getAllTables() throws OfflineObjectsException{
        List<String> listOfTables = new ArrayList<>(32);
        List<HashMap<String, Object>> tablesDict;
        try {
            SyncLogger.getSharedInstance().logInfo("getAllTables", "Fetching all tables from the database for application with the given app context" );
            tablesDict = getKNYDatabaseAPI().executeSelectQuery(KSQueryGenerator.getSQLQueryForListingAllTables());
        }catch (KNYDatabaseException exception){
            SyncLogger.getSharedInstance().logError("getAllTables", "Not able to get all table names from the database for application with the given app context. Error: "+ exception.getMessage());
			throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
        }
        // Each row must carry a non-null "name" value, since toString is called on it directly.
        for (HashMap<String,Object> eachRowDict : tablesDict ){
            String tableName = eachRowDict.get("name").toString();
            listOfTables.add(tableName);
        }
        return  listOfTables;
    }

    /**
     * Writes the data and delta-context changes of each object in list order, logging total
     * elapsed time under the performance logger.
     */
    public static void persistChangesOfObjectsAndDeltaContext(List<SDKObject> sdkObjects) throws OfflineObjectsException {
        long persistTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance("Persist Changes","Started");
        try {
            // Each object's queries are generated and run before the next object is looked at, so
            // a failure stops the remaining objects.
            for (SDKObject eachSDKObject : sdkObjects) {
                executeDataSQLStatementsForObjectAndDeltaContext(eachSDKObject);
            }
        } catch (RuntimeException ex){
            // Runtime failures from query generation or execution become OfflineObjectsException
            // 2460 with the original message appended; database errors arrive already wrapped by
            // executeQueries.
            throw new OfflineObjectsException(2460,"OfflineObjectsError",String.format("%s: %s","An error has occurred in the sync layer", "persistChangesOfObjectsAndDeltaContext has failed with message "+ex.getMessage()), ex);
        }
        SyncLogger.getSharedInstance().logPerformance("Persist Changes Done", KNYPerformanceUtils.getElapsedTimeSince(persistTime));
    }

    /**
     * Generates the SQL data statements for one object through SQLQueryCreator and runs them
     * together.
     */
    private static  void executeDataSQLStatementsForObjectAndDeltaContext(SDKObject sdkObject) throws OfflineObjectsException {
        List<String> queries = SQLQueryCreator.getSQLDataQueriesForObject(sdkObject, false);
        executeQueries(queries);
    }

    /**
     * Runs a list of raw statements through the library's batch call, not the transaction call
     * used elsewhere in this class.
     */
    private static void executeQueries(List<String> queries) throws OfflineObjectsException {
        try {
            getKNYDatabaseAPI().executeQueries(queries);
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(), exception.getMessage(),exception);
        }
    }

    /**
     * Depth-first visit used by topologicalSort: it marks the object, visits each related object
     * reached through its child relationships, then appends the object itself, so related objects
     * land in the list before the object that refers to them.
     */
    private static void toplogicalSortUtil(ObjectMetadata metadata,HashMap<String, Boolean> visited,HashMap<String, SDKObject> nameToObjectMap,List<SDKObject> sortedList){
        // Marking before recursing keeps a self-relationship or a cycle from recursing forever.
        visited.put(metadata.getFullyQualifiedName(),true);
        List<Relationship> classRelationships = metadata.getChildRelationships();
        for (int i = 0; i < classRelationships.size(); i++) {
            Relationship relationship = classRelationships.get(i);
            ObjectMetadata relatedObjectMetadata = null;
            // For OneToMany the related object is the relationship target; for ManyToOne it is the
            // source.
            if(relationship.getType() == RelationshipType.OneToMany){
                relatedObjectMetadata = relationship.getTargetObject();
            }else if(relationship.getType() == RelationshipType.ManyToOne){
                relatedObjectMetadata = relationship.getSourceObject();
            }
            Boolean isVisitedClass = visited.get(relatedObjectMetadata.getFullyQualifiedName()) ;
            // A null entry means the related object was not in the input list; it is still visited
            // so its own relations are followed.
            if(isVisitedClass == null || !isVisitedClass) {
                toplogicalSortUtil(relatedObjectMetadata, visited, nameToObjectMap, sortedList);
            }
        }
        // Objects reached only through relationships are walked but never added, because only
        // input objects are in the name map.
        SDKObject object = nameToObjectMap.get(metadata.getFullyQualifiedName());
        if(object != null) {
            sortedList.add(object);
        }
    }

    /**
     * Orders the input objects so that, for each relationship followed, the related object comes
     * first; objects are keyed by fully qualified name, so two inputs with the same name keep only
     * the later one.
     */
    private static List<SDKObject> topologicalSort(List<SDKObject> sdkObjects){
        List<SDKObject> sortedClasses = new ArrayList<>();
        HashMap<String, Boolean> visited = new HashMap<>();
        HashMap<String, SDKObject> nameToObjectMap = new HashMap<>();
        // Every input starts unvisited; the name map lets the visit add the actual input object
        // once it finishes.
        for (int i = 0; i < sdkObjects.size(); i++) {
            visited.put(sdkObjects.get(i).getMetadata().getFullyQualifiedName(), false);
            nameToObjectMap.put(sdkObjects.get(i).getMetadata().getFullyQualifiedName(), sdkObjects.get(i));
        }
        // HashMap iteration order decides which unrelated object is started first, so objects with
        // no relation between them come out in no fixed order.
        Iterator<String> iterator = nameToObjectMap.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            if(!visited.get(key)) {
                SDKObject sortedObject = nameToObjectMap.get(key);
                toplogicalSortUtil(sortedObject.getMetadata(), visited, nameToObjectMap, sortedClasses);
            }
        }
        return sortedClasses;
    }

    /**
     * Applies the server's upload response to the local tables. For each object in relationship
     * order and each primary-key map in the response, it finds the latest successful local record,
     * then queues key updates, History cleanup and either a final Original/main write or a
     * re-baseline when newer local edits are pending; each key's queued statements run as one
     * transaction.
     */
    public static void persistUploadResponseForObjects(List<SDKObject> sdkObjects) throws OfflineObjectsException {
        // The parameter is replaced by the sorted list, so all later steps, including the start
        // log, see the sorted order.
        sdkObjects = topologicalSort(sdkObjects);
        try{
        SyncLogger.getSharedInstance().logDebug(TAG, "persistUploadResponseForObjects has been started with list of objects "+ Arrays.toString(sdkObjects.toArray()));
        // Reused for every response key; it is cleared after each transaction so statements never
        // carry over between keys.
        ArrayList<KNYPreparedStatement> preparedStatementArrayList = new ArrayList<>(32);
        for (SDKObject eachSDKObject : sdkObjects) {
            // One pass per distinct primary-key map the object holds from the response.
            Set<Map<String, Object>> listOfPkValuePairsInResponse = eachSDKObject.getSetOfPrimaryKeyValuePairs();
            for (Map<String,Object>  mapOfPkValuePairResponse : listOfPkValuePairsInResponse) {
                // The filter picks, among the object's records, the latest successful one matching
                // this response key, along with its row id and the local key it was stored under.
                UploadResponseRecordsFilter mapOfLatestEntriesWithRowId = new UploadResponseRecordsFilter(eachSDKObject.getRecords(),mapOfPkValuePairResponse);
                SDKObjectRecord latestSuccessfulRecord = mapOfLatestEntriesWithRowId.getLatestSuccessRecord();
                int latestSuccessRecordRowId = mapOfLatestEntriesWithRowId.getLatestSuccessRecordRowId();
                SyncLogger.getSharedInstance().logDebug(TAG,"Filtered the records with given primary-key value "+ Collections.singletonList(mapOfPkValuePairResponse)+" has latestSuccessRecord  with rowId is "+latestSuccessRecordRowId);
                if (latestSuccessRecordRowId != -1 && latestSuccessfulRecord != null) {
                    // The local key the record had before upload, ordered by metadata for use as a
                    // where clause; it differs from the response key when the server assigned the
                    // value.
                    ArrayList<LinkedHashMap<String, Object>> linkedWhereClausePrimaryKeyValuePair = CommonUtils.convertToOrderedKeyValuePairs(mapOfLatestEntriesWithRowId.getPrimaryKeyValuePair(),latestSuccessfulRecord.getParentObject().getMetadata());
                    // The server's key, ordered the same way; it becomes the new value in updates
                    // and the match in later statements.
                    ArrayList<LinkedHashMap<String, Object>> linkedPrimaryKeyValuePairs = CommonUtils.convertToOrderedKeyValuePairs(mapOfPkValuePairResponse,latestSuccessfulRecord.getParentObject().getMetadata());
                    // When the server generated the key, the main, History and Original rows are
                    // first re-keyed from the local value to the server value, so statements
                    // queued after these can match on the server key.
                    if (mapOfLatestEntriesWithRowId.isAutoGeneratedPKValueAvailable()) {
                        List<KNYPreparedStatement> preparedStatements =  updateTheAutoGenPkInGivenObject(eachSDKObject, linkedWhereClausePrimaryKeyValuePair, linkedPrimaryKeyValuePairs);
                        preparedStatementArrayList.addAll(preparedStatements);
                    }
                    List<HashMap<String, Object>> resultSetFromHistory ;
                    // These selects run now, while the re-key updates are only queued, so History
                    // still carries the local key; the server key is tried only when the local key
                    // finds no newer rows.
                    if (mapOfLatestEntriesWithRowId.isAutoGeneratedPKValueAvailable()) {
                        resultSetFromHistory = getTheListOfRecordsEditedInHistoryForGivenRowIDAndPK(mapOfLatestEntriesWithRowId.getPrimaryKeyValuePair(),
                                mapOfLatestEntriesWithRowId.getLatestSuccessRecordRowId(), eachSDKObject);
                        // An empty result on the local key can also mean those rows already hold
                        // the server key, which is what the second query checks.
                        if(resultSetFromHistory.size() == 0) {
                            resultSetFromHistory = getTheListOfRecordsEditedInHistoryForGivenRowIDAndPK(mapOfPkValuePairResponse,
                                    mapOfLatestEntriesWithRowId.getLatestSuccessRecordRowId(), eachSDKObject);
                        }
                    } else {
                        resultSetFromHistory = getTheListOfRecordsEditedInHistoryForGivenRowIDAndPK(mapOfPkValuePairResponse,
                                mapOfLatestEntriesWithRowId.getLatestSuccessRecordRowId(), eachSDKObject);
                    }
                    KNYPreparedStatement deletePreparedStatement;
                    // Queued after the re-key updates, so it matches on the server key and removes
                    // History rows up to and including the successful row id.
                    deletePreparedStatement = getDeletePreparedStatementForHistory(mapOfPkValuePairResponse, mapOfLatestEntriesWithRowId.getLatestSuccessRecordRowId(), eachSDKObject);
                    preparedStatementArrayList.add(deletePreparedStatement);
                    // No newer History rows means the record has no edits pending beyond this
                    // upload.
                    if(resultSetFromHistory.size() == 0) {
                        SyncLogger.getSharedInstance().logDebug(TAG,"no pending edits in history table for the given record with primary-key value pair "+ Collections.singletonList(mapOfLatestEntriesWithRowId.getPrimaryKeyValuePair()));
                        // The Original row is no longer needed once nothing is pending, so it is
                        // deleted by the server key.
                        deletePreparedStatement = getDeletePreparedStatementForOriginal(eachSDKObject, linkedPrimaryKeyValuePairs);
                        preparedStatementArrayList.add(deletePreparedStatement);
                        // KSQueryGenerator may return null when the record's action needs no
                        // main-table write, in which case nothing is added.
                        KNYPreparedStatement preparedStatementToPerformActionOnMainTable = KSQueryGenerator.getPreparedStatementToPerformActionOnMainTable(latestSuccessfulRecord,mapOfPkValuePairResponse);
                        if(preparedStatementToPerformActionOnMainTable != null){
                            preparedStatementArrayList.add(preparedStatementToPerformActionOnMainTable);
                        }
                    } else {
						SyncLogger.getSharedInstance().logDebug(TAG,"there are pending edits or failed records in history table for the record with primary-key value pair "+ Collections.singletonList(mapOfLatestEntriesWithRowId.getPrimaryKeyValuePair()));
						// With newer edits pending, Original is rewritten from the successful
						// record so it reflects the state the server just accepted.
						KNYPreparedStatement preparedStatementForOriginal = getPreparedStatementForOriginalInCaseOfPendingRecords(mapOfLatestEntriesWithRowId.getLatestSuccessRecord());
                        preparedStatementArrayList.add(preparedStatementForOriginal);
                        // Adds the successful record's checksum to a copy of the server key, so
                        // the updates below set both key columns and konysynchashsum.
                        Map<String, Object> listOfPKValuePairAndChecksumToUpdateInMainAndHistory = getListOfPKValuePairAndChecksumToUpdateInMainAndHistory(mapOfPkValuePairResponse, mapOfLatestEntriesWithRowId.getLatestSuccessRecord().getChecksum());
                        ArrayList<LinkedHashMap<String, Object>> linkedListOfPkValuePairAndChecksumToUpdateInMainAndHistory = CommonUtils.convertToOrderedKeyValuePairs(listOfPKValuePairAndChecksumToUpdateInMainAndHistory,eachSDKObject.getMetadata());
                        // Updates only History rows newer than the successful row id, giving the
                        // pending edits the server key and the new checksum.
                        preparedStatementForOriginal = getUpdatePreparedStatementForHistory(eachSDKObject, mapOfPkValuePairResponse,
                                mapOfLatestEntriesWithRowId.getLatestSuccessRecordRowId(), linkedListOfPkValuePairAndChecksumToUpdateInMainAndHistory);
                        preparedStatementArrayList.add(preparedStatementForOriginal);
                        // The main row is matched on the server key and gets the same key and
                        // checksum values.
                        KNYPreparedStatement preparedStatement = getUpdatePreparedStatementWithWhereCondition(eachSDKObject.getMetadata(),
                                TableType.Main, linkedListOfPkValuePairAndChecksumToUpdateInMainAndHistory, linkedPrimaryKeyValuePairs);
                        preparedStatementArrayList.add(preparedStatement);
                    }
                }
                // Runs whether or not a successful record was found, so a server-generated key is
                // always pushed into child foreign keys when the filter reports one.
                if (mapOfLatestEntriesWithRowId.isAutoGeneratedPKValueAvailable()) {
					SyncLogger.getSharedInstance().logDebug(TAG,"there is an auto-generated pk value pair, so child tables needs to be updated with auto-gen key value from server");
					List<KNYPreparedStatement> preparedStatements = getPreparedStatementsForUpdatingFKsInChildTablesForAutoGeneratedPKsInParent(eachSDKObject.getMetadata(),
                            mapOfLatestEntriesWithRowId.getPrimaryKeyValuePair(), mapOfPkValuePairResponse);   //Pass Before and After Map
                    preparedStatementArrayList.addAll(preparedStatements);
                }
                // Each response key is committed separately; keys handled in earlier passes stay
                // committed if a later transaction fails.
                getKNYDatabaseAPI().executePreparedStatementsAsTransaction(preparedStatementArrayList);
				SyncLogger.getSharedInstance().logDebug(TAG,"PreparedStatements are executed successfully for the record with pk "+Collections.singletonList(mapOfLatestEntriesWithRowId.getPrimaryKeyValuePair()));
                preparedStatementArrayList.clear();
            }
        }

        SyncLogger.getSharedInstance().logDebug(TAG, "persistUploadResponseForObjects has been ended with given list of objects ");
        } catch (KNYDatabaseException exception) {
            // Database errors from the selects, the transactions or statement building are
            // rewrapped; OfflineObjectsException thrown by helpers passes through.
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(), exception.getMessage(),exception);
        }
    }

    /**
     * Builds three updates, for the main, History and Original tables in that order, each setting
     * the server key where the local key matches.
     */
    private static List<KNYPreparedStatement> updateTheAutoGenPkInGivenObject(SDKObject eachSDKObject, ArrayList<LinkedHashMap<String, Object>> linkedWhereClausePrimaryKeyValuePair, ArrayList<LinkedHashMap<String, Object>> linkedPrimaryKeyValuePairs) throws OfflineObjectsException {
        List<KNYPreparedStatement> preparedStatementList = new ArrayList<KNYPreparedStatement>(32);
        KNYPreparedStatement updatePreparedStatement = getUpdatePreparedStatementWithWhereCondition(eachSDKObject.getMetadata(),
                TableType.Main, linkedPrimaryKeyValuePairs, linkedWhereClausePrimaryKeyValuePair);
        preparedStatementList.add(updatePreparedStatement);
        updatePreparedStatement = getUpdatePreparedStatementWithWhereCondition(eachSDKObject.getMetadata(),
                TableType.History, linkedPrimaryKeyValuePairs, linkedWhereClausePrimaryKeyValuePair);
        preparedStatementList.add(updatePreparedStatement);
        updatePreparedStatement = getUpdatePreparedStatementWithWhereCondition(eachSDKObject.getMetadata(),
                TableType.Original, linkedPrimaryKeyValuePairs, linkedWhereClausePrimaryKeyValuePair);
        preparedStatementList.add(updatePreparedStatement);
        return preparedStatementList;
    }

    /**
     * For each child relationship of the parent, rewrites the child rows whose foreign keys hold
     * the parent's old key values so they hold the new ones, in the child's main, Original and
     * History tables, then recurses into the child with the foreign-key maps as its old and new
     * keys.
     */
    private static List<KNYPreparedStatement> getPreparedStatementsForUpdatingFKsInChildTablesForAutoGeneratedPKsInParent(ObjectMetadata parentMetadata, Map<String, Object> primaryKeyValuePair, Map<String, Object> primaryKeyValuePairResponse) throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logDebug(TAG,"updating the child tables with AutoGenerated value ");
        List<KNYPreparedStatement> preparedStatementList = new ArrayList<KNYPreparedStatement>(32);
        ObjectMetadata childObjectMetadata = null;
        List<Relationship> classRelationships = parentMetadata.getChildRelationships();
        LinkedHashSet<ObjectAttribute> targetFkAttributeSet = null;
        LinkedHashSet<ObjectAttribute> sourceFkAttributeSet = null;
        // The child object and the attribute sets are chosen per relationship type; they are
        // declared outside the loop and keep their values between iterations.
        for (int i = 0 ; i <classRelationships.size(); i++ ) {
            Relationship relationship = classRelationships.get(i);
            // OneToMany: the child is the target, and target attributes hold the foreign key that
            // points at the parent's source attributes.
            if(relationship.getType() == RelationshipType.OneToMany){
                childObjectMetadata = relationship.getTargetObject();
                targetFkAttributeSet = relationship.getTargetAttributes();
                sourceFkAttributeSet = relationship.getSourceAttributes();
            }else if(relationship.getType() == RelationshipType.ManyToOne){
                // ManyToOne: the roles swap, so the child is the source and the source attributes
                // hold the foreign key.
                childObjectMetadata = relationship.getSourceObject();
                targetFkAttributeSet = relationship.getSourceAttributes();
                sourceFkAttributeSet = relationship.getTargetAttributes();
            }
            // MetadataUtils maps the parent key values onto the child's foreign-key columns; for
            // example a parent key {id: 5} and a pairing of child column parentId to parent id
            // would give {parentId: 5}.
            if(childObjectMetadata != null) {
                HashMap<String,Object> fkBeforeMap = MetadataUtils.getForeignKeyValueMap(primaryKeyValuePair, targetFkAttributeSet, sourceFkAttributeSet);
                HashMap<String,Object> fkAfterMap = MetadataUtils.getForeignKeyValueMap(primaryKeyValuePairResponse, targetFkAttributeSet, sourceFkAttributeSet);
                String tableName = childObjectMetadata.getFullyQualifiedName();
                // An empty map on either side means the key does not feed this relationship, so no
                // update or recursion is queued.
                if (fkBeforeMap.size() > 0 && fkAfterMap.size() > 0) {
                    SyncLogger.getSharedInstance().logDebug(TAG,tableName +" record with auto-gen value "+ Collections.singletonList(fkBeforeMap) +" needs to be updated with "+Collections.singletonList(fkAfterMap));
                    ArrayList<LinkedHashMap<String, Object>> linkedWhereClausePrimaryKeyValuePair = CommonUtils.convertToOrderedKeyValuePairs(fkBeforeMap, childObjectMetadata);
                    ArrayList<LinkedHashMap<String, Object>> linkedPrimaryKeyValuePair = CommonUtils.convertToOrderedKeyValuePairs(fkAfterMap, childObjectMetadata);
                    KNYPreparedStatement updatePreparedStatement = getUpdatePreparedStatementWithWhereCondition(childObjectMetadata,
                            TableType.Main, linkedPrimaryKeyValuePair, linkedWhereClausePrimaryKeyValuePair);
                    preparedStatementList.add(updatePreparedStatement);
                    updatePreparedStatement = getUpdatePreparedStatementWithWhereCondition(childObjectMetadata,
                            TableType.Original, linkedPrimaryKeyValuePair, linkedWhereClausePrimaryKeyValuePair);
                    preparedStatementList.add(updatePreparedStatement);
                    updatePreparedStatement = getUpdatePreparedStatementWithWhereCondition(childObjectMetadata,
                            TableType.History, linkedPrimaryKeyValuePair, linkedWhereClausePrimaryKeyValuePair);
                    preparedStatementList.add(updatePreparedStatement);
                    // A self-relationship would recurse on the same metadata with the new maps, so
                    // recursion is skipped when the child is the parent itself.
                    if (!childObjectMetadata.equals(parentMetadata)) {
						SyncLogger.getSharedInstance().logDebug(TAG,"recursive call to update the auto-gen keys for a given child "+tableName);
						// The child's foreign-key maps become the old and new keys for the next
						// level, so grandchildren that reference those columns are updated too.
						preparedStatementList.addAll(getPreparedStatementsForUpdatingFKsInChildTablesForAutoGeneratedPKsInParent(childObjectMetadata, fkBeforeMap, fkAfterMap));
                    }
                }
            }
        }
        return preparedStatementList;
    }

    /**
     * Builds a read on the given table filtered by the key values and a row-id criterion with the
     * given operator, ordered by replaysequencenumber ascending so rows come back in recorded
     * order.
     */
    private static KNYSelectPreparedStatement getSelectPreparedStatementForATableGivenPKsRowIDAndOperation(
            Map<String, Object> pKvaluePairs,
            String tableName,
            int rowId,
            String operation
    ) throws OfflineObjectsException {
        try {
            KNYBasePreparedStatementBuilder selectStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            HashMap<String, Object> key = new HashMap<>(32);
            // The order-by map pairs the column with its direction; the builder takes a list of
            // such maps.
            key.put("replaysequencenumber", "ASC");
            // Validation is skipped because the where clause is a prebuilt string rather than a
            // column map.
            selectStatementBuilder.setSkipValidation();
            return (KNYSelectPreparedStatement) selectStatementBuilder
                    .addWhereConditionAsAString(KSQueryGenerator.buildWhereConditionForGivenColumnsWithRowIdAndOperationAsCriteria(pKvaluePairs, rowId, operation))
                    .addOrderByMap(Collections.singletonList(key))
                    .build();
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
        }
    }

    /**
     * Copies the key map before adding the checksum, so the caller's response key map is left
     * unchanged; for example {id: 7} with checksum "abc" becomes {id: 7, konysynchashsum: "abc"}.
     */
    private static Map<String, Object> getListOfPKValuePairAndChecksumToUpdateInMainAndHistory(Map<String, Object> pkvaluePairs, String checksum) {
        Map<String, Object> allValuePairsToUpdate = new HashMap<String, Object>(pkvaluePairs);
        allValuePairsToUpdate.put("konysynchashsum", checksum);
        return allValuePairsToUpdate;
    }

    /**
     * Builds an update on the object's History table that sets the given columns on rows matching
     * the key values with a row id above rowId.
     */
    private static KNYPreparedStatement getUpdatePreparedStatementForHistory(SDKObject eachSDKObject, Map<String, Object> pkvaluePairs, int rowId, ArrayList<LinkedHashMap<String, Object>> linkedListOfPkValuePairAndChecksumToUpdateInMainAndHistory) throws OfflineObjectsException {
        try {
            KNYBasePreparedStatementBuilder updateStatementBuilder = getUpdateBuilderForGivenTableName(CommonUtils.getSQLTableName(eachSDKObject.getMetadata().getFullyQualifiedName(), TableType.History));
            return updateStatementBuilder
                    .addUpdateColumnsMap(linkedListOfPkValuePairAndChecksumToUpdateInMainAndHistory)
                    .addWhereConditionAsAString(KSQueryGenerator.buildWhereConditionForGivenColumnsWithRowIdAndOperationAsCriteria(pkvaluePairs, rowId, GREATER_THAN))
                    .build();
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(), exception.getMessage(),exception);
        }
    }

    /**
     * Shared update builder: the table is derived from the metadata's fully qualified name plus
     * the table type, the set list and where list are used as given, and both lists are expected
     * in metadata order.
     */
    public static KNYPreparedStatement getUpdatePreparedStatementWithWhereCondition(ObjectMetadata eachSDKObjectMetadata, TableType tableName, ArrayList<LinkedHashMap<String, Object>> linkedMapToUpdate, ArrayList<LinkedHashMap<String, Object>> linkedMapWhereCondition) throws OfflineObjectsException {
        try {
            KNYBasePreparedStatementBuilder updateStatementBuilder = getUpdateBuilderForGivenTableName(CommonUtils.getSQLTableName(eachSDKObjectMetadata.getFullyQualifiedName(), tableName));
            return updateStatementBuilder
                    .addUpdateColumnsMap(linkedMapToUpdate)
                    .addWhereConditionMap(linkedMapWhereCondition)
                    .build();
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(), exception.getMessage(),exception);
        }
    }

    /**
     * Deletes History rows for the key values with a row id at or below rowId, via the generic
     * row-id delete builder.
     */
    private static KNYPreparedStatement getDeletePreparedStatementForHistory(Map<String, Object> pkvaluePairs, int rowId, SDKObject eachSDKObject) throws OfflineObjectsException {
        String tableName = CommonUtils.getSQLTableName(eachSDKObject.getMetadata().getFullyQualifiedName(), TableType.History);
        return getDeletePreparedStatementForATableGivenPKsRowIDAndOperation(pkvaluePairs, tableName, rowId, LESS_THAN_OR_EQUAL_TO);
    }

    /**
     * Deletes the Original row matching the ordered key values.
     */
    private static KNYPreparedStatement getDeletePreparedStatementForOriginal(SDKObject eachSDKObject, ArrayList<LinkedHashMap<String, Object>> linkedWhereClausePrimaryKeyValuePair) throws OfflineObjectsException {
        try {
            KNYBasePreparedStatementBuilder deleteStatementBuilder = getDeleteBuilderForGivenTableName(CommonUtils.getSQLTableName(eachSDKObject.getMetadata().getFullyQualifiedName(), TableType.Original));
            return deleteStatementBuilder
                    .addWhereConditionMap(linkedWhereClausePrimaryKeyValuePair)
                    .build();
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(), exception.getMessage(),exception);
        }
    }

    /**
     * Builds an insert-or-replace on Original from the record's data, after putting the given
     * change type and the record metadata's checksum into that data map.
     */
    private static KNYPreparedStatement getInsertPreparedStatementForOriginal(SDKObjectRecord objectRecord, Object operation) throws OfflineObjectsException {
        HashMap<String, Object> columnsMap = objectRecord.getData();
        // The change type is the value passed in; both callers pass an enum ordinal.
        columnsMap.put("konysyncchangetype", operation);
        columnsMap.put("konysynchashsum", objectRecord.getRecordMetadata().getCheckSum());
        ArrayList<LinkedHashMap<String, Object>> linkedColumnsMap = CommonUtils.convertToOrderedKeyValuePairs(columnsMap,objectRecord.getParentObject().getMetadata());
        try{
            KNYBasePreparedStatementBuilder insertStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(objectRecord.getParentObject().getMetadata().getFullyQualifiedName(), TableType.Original), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace);
            return  insertStatementBuilder
                    .addInsertValuesMap(linkedColumnsMap)
                    .build();
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(), exception.getMessage(),exception);
        }
    }

    /**
     * Chooses how Original is rewritten when edits are pending: a delete is stored as a create and
     * an update as an update, both by insert-or-replace; any other action updates the existing
     * Original row by key, setting data, checksum and an update change type.
     */
    private static KNYPreparedStatement getPreparedStatementForOriginalInCaseOfPendingRecords(SDKObjectRecord latestRecord) throws OfflineObjectsException {
        ObjectMetadata metadata = latestRecord.getParentObject().getMetadata();
        KNYPreparedStatement preparedStatementForOriginal = null;
        // A deleted record must exist again in Original for the pending edits to apply against, so
        // it is written back with the create ordinal.
        if (latestRecord.getAction() == SDKObjectRecordAction.delete) {
            preparedStatementForOriginal = getInsertPreparedStatementForOriginal(latestRecord, SDKObjectRecordAction.create.ordinal());
        } else if (latestRecord.getAction() == SDKObjectRecordAction.update) {
            preparedStatementForOriginal = getInsertPreparedStatementForOriginal(latestRecord, SDKObjectRecordAction.update.ordinal());
        } else {
            // This branch writes into a new map filled from the record data, so the record's own
            // map is not given the extra columns here.
            HashMap<String, Object> columnsMap = new HashMap<>(8);
            columnsMap.putAll(latestRecord.getData());
            columnsMap.put("konysynchashsum",latestRecord.getChecksum());
            columnsMap.put("konysyncchangetype",SDKObjectRecordAction.update.ordinal());
            ArrayList<LinkedHashMap<String, Object>> linkedWhereClausePrimaryKeyValuePair = CommonUtils.convertToOrderedKeyValuePairs(latestRecord.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList()),metadata);
            ArrayList<LinkedHashMap<String, Object>> linkedColumnsMap = CommonUtils.convertToOrderedKeyValuePairs(columnsMap,metadata);
            preparedStatementForOriginal = getUpdatePreparedStatementWithWhereCondition(metadata,
                    TableType.Original, linkedColumnsMap, linkedWhereClausePrimaryKeyValuePair);
        }
        return preparedStatementForOriginal;
    }

    /**
     * Runs immediately, not queued: it returns History rows for the key values with a row id above
     * rowId, in replaysequencenumber order.
     */
    private static List<HashMap<String,Object>> getTheListOfRecordsEditedInHistoryForGivenRowIDAndPK(Map<String, Object> pkvaluePairs, int rowId, SDKObject eachSDKObject) throws OfflineObjectsException {
        String historyTableName = CommonUtils.getSQLTableName(eachSDKObject.getMetadata().getFullyQualifiedName(), TableType.History);
        try {
            // The select is built and executed in one step; an empty list means no newer edits
            // exist for that key.
            return getKNYDatabaseAPI().executeSelectPreparedStatement(getSelectPreparedStatementForATableGivenPKsRowIDAndOperation(pkvaluePairs, historyTableName, rowId, GREATER_THAN));
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(), exception.getMessage(),exception);
        }
    }

    /**
     * Builds a delete filtered by the key values and the row-id criterion with the given operator.
     */
    private static KNYPreparedStatement getDeletePreparedStatementForATableGivenPKsRowIDAndOperation(Map<String, Object> pkvaluePairs, String tableName, int rowId, String operation) throws OfflineObjectsException {
        KNYBasePreparedStatementBuilder deleteStatementBuilder = getDeleteBuilderForGivenTableName(tableName);
        try {
            return deleteStatementBuilder
                    .addWhereConditionAsAString(KSQueryGenerator.buildWhereConditionForGivenColumnsWithRowIdAndOperationAsCriteria(pkvaluePairs, rowId, operation))
                    .build();
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(), exception.getMessage(),exception);
        }
    }

    /**
     * Gets a delete builder for the table, converting factory errors into OfflineObjectsException.
     */
    private static KNYBasePreparedStatementBuilder getDeleteBuilderForGivenTableName(String tableName) throws OfflineObjectsException {
        KNYBasePreparedStatementBuilder deleteStatementBuilder;
        try {
            deleteStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(), exception.getMessage(),exception);
        }
        return deleteStatementBuilder;
    }

    /**
     * Gets an update builder for the table, with the same error conversion.
     */
    private static KNYBasePreparedStatementBuilder getUpdateBuilderForGivenTableName(String tableName) throws OfflineObjectsException {
        KNYBasePreparedStatementBuilder updateStatementBuilder;
        try {
            updateStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(), exception.getMessage(),exception);
        }
        return updateStatementBuilder;
    }

    /**
     * Splits download records into those the caller may persist and those held back: a record
     * whose key still has rows in History, or failing that in Original, gets only its checksum and
     * Original state refreshed and is removed from the returned list. For example, three records
     * with one still in History return the other two.
     */
    public static List<SDKObjectRecord> handleRecordsWithPendingEditsFromDownloadResponseAndReturnRemainingRecords(List<SDKObjectRecord> records) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug(TAG,"remove the records to persist in download response if there is any edit in history table for that edit");
        HashMap<String,Object> key = new HashMap<>(32);
        key.put("replaysequencenumber", "ASC");
        // A copy is returned so the caller's list is not changed; records are removed from the
        // copy while the original list is iterated.
        ArrayList<SDKObjectRecord> recordsAfterRemoveFailedOrPendingRecordFromResponse = new ArrayList(records);
        try {
            for (SDKObjectRecord sdkObjectRecord : records) {
                // The key map is taken from the record using the object's primary-key names, then
                // ordered by metadata for the where clause.
                HashMap<String, Object> pkValuePairsOfSdkObjectRcord = sdkObjectRecord.getPrimaryKeyValueMapOfRecord(sdkObjectRecord.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList());
                KNYBasePreparedStatementBuilder knyPreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(sdkObjectRecord.getParentObject().getMetadata().getFullyQualifiedName(), TableType.History),KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
                ArrayList<LinkedHashMap<String, Object>> linkedWhereClausePrimaryKeyValuePair = CommonUtils.convertToOrderedKeyValuePairs(pkValuePairsOfSdkObjectRcord,sdkObjectRecord.getParentObject().getMetadata());
                knyPreparedStatementBuilder.setSkipValidation();
                // History is read first, ordered by replaysequencenumber; any row there means
                // local edits not yet uploaded.
                List<HashMap<String, Object>> resultSetFromHistoryTable =  getKNYDatabaseAPI().executeSelectPreparedStatement(knyPreparedStatementBuilder
                        .addWhereConditionMap(linkedWhereClausePrimaryKeyValuePair)
                        .addOrderByMap(Collections.singletonList(key))
                        .build());
                // Only when History is empty is Original checked, with the result stored in the
                // same variable, so a hit in either table counts.
                if(resultSetFromHistoryTable.size() == 0) {
                    knyPreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(sdkObjectRecord.getParentObject().getMetadata().getFullyQualifiedName(), TableType.Original),KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
                    resultSetFromHistoryTable =   getKNYDatabaseAPI().executeSelectPreparedStatement(knyPreparedStatementBuilder
                            .addWhereConditionMap(linkedWhereClausePrimaryKeyValuePair)
                            .build());
                }
               // Any matching row means the downloaded values must not overwrite the local ones.
               if (resultSetFromHistoryTable.size() > 0) {
                    handleRecordWithPendingEdit(sdkObjectRecord);
                    // Removes the first element equal to this record from the copy.
                    recordsAfterRemoveFailedOrPendingRecordFromResponse.remove(sdkObjectRecord);
                }
            }
        } catch (KNYDatabaseException exception) {
           throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(), exception.getMessage(),exception);
        }
        return recordsAfterRemoveFailedOrPendingRecordFromResponse;
    }

    /**
     * Records the server checksum for a record with pending edits: it sets konysynchashsum on the
     * main and History rows with the record's key and rewrites Original via
     * getPreparedStatementForOriginalInCaseOfPendingRecords.
     */
    private static void handleRecordWithPendingEdit(SDKObjectRecord sdkRecord) throws OfflineObjectsException {
        try {
            Map<String, Object> checkSum = new HashMap<>();
            checkSum.put("konysynchashsum", sdkRecord.getChecksum());
            ObjectMetadata objectMetadata = sdkRecord.getParentObject().getMetadata();
            ArrayList<LinkedHashMap<String, Object>> linkedCheckSum = CommonUtils.convertToOrderedKeyValuePairs(checkSum,objectMetadata);
            ArrayList<LinkedHashMap<String, Object>> linkedWhereClausePrimaryKeyValuePair = CommonUtils.convertToOrderedKeyValuePairs(sdkRecord.getPrimaryKeyValueMapOfRecord(objectMetadata.getPrimaryKey().getPrimaryKeyNamesList()),objectMetadata);
            // The same checksum and key lists feed both the History and main updates.
            KNYPreparedStatement preparedStatementForHistory = getUpdatePreparedStatementWithWhereCondition(objectMetadata, TableType.History, linkedCheckSum, linkedWhereClausePrimaryKeyValuePair);
            KNYPreparedStatement preparedStatementForMainTable = getUpdatePreparedStatementWithWhereCondition(objectMetadata, TableType.Main, linkedCheckSum, linkedWhereClausePrimaryKeyValuePair);
            // The Original statement depends on the record's action, so a downloaded delete is
            // stored back as a create.
            KNYPreparedStatement preparedStatementForOriginalTable = getPreparedStatementForOriginalInCaseOfPendingRecords(sdkRecord);
            ArrayList<KNYPreparedStatement> preparedStatementList = new ArrayList<>();
            preparedStatementList.add(preparedStatementForMainTable);
            preparedStatementList.add(preparedStatementForHistory);
            preparedStatementList.add(preparedStatementForOriginalTable);
            // Runs main, History, then Original through the library's batch call rather than its
            // transaction call.
            getKNYDatabaseAPI().executePreparedStatements(preparedStatementList);
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(),exception.getDomain(), exception.getMessage(),exception);
        }
    }

    /**
     * Runs a raw select through executeSelectQuery and logs the query text and elapsed time.
     */
    public static List<HashMap<String, Object>> getRecordsFromDBForQuery(String query) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug(TAG,"get entity records from database for the query: "+query);
        long getRecordsQueryExecutionTime = System.currentTimeMillis();
        List<HashMap<String, Object>> listOfRecords = KSSyncDatabaseHelper.executeSelectQuery(query);
        SyncLogger.getSharedInstance().logPerformance("getRecordsFromDBForQuery Completed", KNYPerformanceUtils.getElapsedTimeSince(getRecordsQueryExecutionTime));
        return listOfRecords;
    }

    /**
     * Same as the two-argument form with no object, so boolean columns are not converted.
     */
    public static List<SDKObjectRecord> getRecordsForQueryToUpload(String query) throws OfflineObjectsException {
       return getRecordsForQueryToUpload(query, null);
    }
    /**
     * Reads rows for the query and turns them into upload records; the object's metadata, when
     * given, drives boolean conversion.
     */
    public static List<SDKObjectRecord> getRecordsForQueryToUpload(String query, SDKObject sdkObject) throws OfflineObjectsException {
        List<HashMap<String, Object>> listOfRecords = getRecordsFromDBForQuery(query);
        return recordsFromRecordsDictToUpload(listOfRecords, sdkObject);
    }

    /**
     * No-object form of the conversion below.
     */
    private static List<SDKObjectRecord> recordsFromRecordsDictToUpload(List<HashMap<String, Object>> recordsDictionaryArray) throws OfflineObjectsException {
        return recordsFromRecordsDictToUpload(recordsDictionaryArray, null);
    }

    /**
     * Turns each row into an SDKObjectRecord holding only its non-null columns, rewrites the
     * dontTrackIntermediateUpdates change type to the update code, then sets action, checksum and
     * row id from the row's columns.
     */
    private static List<SDKObjectRecord> recordsFromRecordsDictToUpload(List<HashMap<String, Object>> recordsDictionaryArray,SDKObject sdkObject) throws OfflineObjectsException {
        List<SDKObjectRecord> objectRecords = new ArrayList<>(32);
        ObjectMetadata metadata = null;
        if(sdkObject != null) {
            metadata = sdkObject.getMetadata();
        }
        for (HashMap<String, Object> recordDictionary : recordsDictionaryArray) {
            SDKObjectRecord objectRecord = null;
            for (Map.Entry<String, Object> columnsMap : recordDictionary.entrySet()) {
                // Null columns are left out of the record entirely; the record is created on the
                // first non-null column.
                if (columnsMap.getValue() != null) {
                    if (objectRecord == null) {
                        objectRecord = new SDKObjectRecord();
                    }
					Object valueOfRow = columnsMap.getValue();
					// Boolean conversion runs only when the engine does not treat boolean fields
					// as numeric and metadata is available.
					if(!SyncEngine.getTreatBooleanFieldValuesAsNumeric() && metadata != null) {
						ObjectAttribute attribute = metadata.getAttributes().get(columnsMap.getKey());
						if(attribute != null && attribute.getDataType().equals(ObjectAttributeDataType.BOOLEAN) && valueOfRow != null) {
							// The stored value is compared with Integer 1, so 1 becomes true and
							// any other value, such as 0, becomes false.
							valueOfRow = valueOfRow.equals(1);
						}
					}
					objectRecord.setObjectForKey(columnsMap.getKey(),valueOfRow);
                }
            }
            // The rewritten code is what configureActionAndCheckSumForDatabaseRecord turns into
            // the record's action, so these rows upload as plain updates.
            if (objectRecord.objectForKey("konysyncchangetype") != null && objectRecord.objectForKey("konysyncchangetype").equals(SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode())) {
                objectRecord.setObjectForKey("konysyncchangetype", SDKObjectRecordAction.update.getActionCode());
            }
            // Called before the null check below, so it receives the record as built.
            configureActionAndCheckSumForDatabaseRecord(objectRecord);
            if (objectRecord != null) {
                objectRecords.add(objectRecord);
            }
        }
        return objectRecords;
    }

    /**
     * Refills each given object with its History rows whose replaysequencenumber lies after the
     * previous batch's last value and at or before the payload's last value, excluding deferred
     * change types and capped at the batch size; the same objects are returned, including ones
     * with no rows.
     */
    public static ArrayList<SDKObject> getDeltaChangesToUpload(List<SDKObject> sdkObjects, UploadBatchParams uploadBatchParams) throws OfflineObjectsException {
        ArrayList<SDKObject> recordsPayload = new ArrayList<>(32);

        for (SDKObject eachSdkObject : sdkObjects) {
            // Records from an earlier batch are cleared first so the object holds only this batch.
            eachSdkObject.removeAllRecords();
            String sdkObjectHistoryTableName = KSQueryGenerator.getTableNameforSql(eachSdkObject.getMetadata(), TableType.History);
            try {
                KSQueryBuilder queryBuilder = new KSQueryBuilder(KSSQLQueryType.Select, sdkObjectHistoryTableName);
                // For example last previous 10, last payload 25 and batch size 50 select rows 11
                // through 25, at most 50 of them, per object.
                String lastReplaySequenceNo = String.valueOf(uploadBatchParams.getLastRSNOfPreviousBatch());
                String latestSequenceNo = String.valueOf(uploadBatchParams.getLastRSNOfUploadPayload());
                String uploadBatchSize = String.valueOf(uploadBatchParams.getUploadBatchSize());
                // The values are joined into the where string as text; the deferred codes go into
                // a quoted NOT IN list and the limit is appended at the end.
                String query = queryBuilder.addWhereCondition("replaysequencenumber > " + lastReplaySequenceNo + " and replaysequencenumber <= " + latestSequenceNo +" and konysyncchangetype NOT IN ('"+MarkForUploadUtils.getDeferredActionCodesAsString() +"')  limit " + uploadBatchSize).build();
                List<SDKObjectRecord> listOfRecords = getRecordsForQueryToUpload(query, eachSdkObject);
                // The cast relies on getRecordsForQueryToUpload returning an ArrayList, which
                // recordsFromRecordsDictToUpload does.
                eachSdkObject.addRecords((ArrayList<SDKObjectRecord>) listOfRecords);
                recordsPayload.add(eachSdkObject);
            } catch (KNYDatabaseException exception) {
                throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
            }
        }

        return recordsPayload;
    }

    /**
     * Sets the record's action, checksum and row id from its konysyncchangetype, konysynchashsum
     * and replaysequencenumber columns, applying defaults when a column is absent.
     */
    private static SDKObjectRecord configureActionAndCheckSumForDatabaseRecord(SDKObjectRecord objectRecord) throws OfflineObjectsException {

        Object action = objectRecord.objectForKey("konysyncchangetype");
        if (action != null) {
            // The column must hold an Integer for this cast; with no column the action is left as
            // it was.
            SDKObjectRecordAction actionType = SDKObjectRecordAction.getActionType((int) action);
            objectRecord.setAction(actionType);
        }
        // A missing checksum column gives an empty checksum rather than null.
        String checksum = "";
        if (objectRecord.objectForKey("konysynchashsum") != null) {
            checksum = (String) objectRecord.objectForKey("konysynchashsum");
        }
        objectRecord.getRecordMetadata().setCheckSum(checksum);
        // A missing replaysequencenumber gives Integer.MAX_VALUE as the row id.
        int rowId = Integer.MAX_VALUE;
        if (objectRecord.objectForKey("replaysequencenumber") != null) {
            rowId = (int) objectRecord.objectForKey("replaysequencenumber");
        }
        objectRecord.getRecordMetadata().setRowId(rowId);
        return objectRecord;
    }

    /**
     * Builds an unfiltered read of the whole table.
     */
    private static KNYSelectPreparedStatement buildPreparedStatementForFetchingAllRecordsInTable(String tableName) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug("buildPreparedStatementForFetchingAllRecordsInTable","Building Prepared Statement for reading all records in table : " + tableName);
        try {
            return (KNYSelectPreparedStatement) (KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)).build();
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
        }
    }

    /**
     * Builds a delete that matches the row's primary-key values, taking each key name from the
     * object metadata and its value from the row.
     */
    private static KNYPreparedStatement buildPreparedStatementForDeletingGivenRecordInTable(String tableName, Map<String, Object> row, ObjectMetadata objectMetadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug("buildPreparedStatementForDeletingGivenRecordInTable","Building Prepared Statement for deleting given record in table : " + tableName);
        List<String> sdkObjectPrimaryKeyNames = objectMetadata.getPrimaryKey().getPrimaryKeyNamesList();
        Map<String, Object> primaryKeys = new HashMap<>(32);
        // A key name missing from the row is put with a null value.
        for (String primaryKeyName : sdkObjectPrimaryKeyNames) {
            primaryKeys.put(primaryKeyName, row.get(primaryKeyName));
        }
        ArrayList<LinkedHashMap<String, Object>> linkedPrimaryKeys = CommonUtils.convertToOrderedKeyValuePairs(primaryKeys, objectMetadata);
        try {
            return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                    .addWhereConditionMap(linkedPrimaryKeys).build();
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
        }
    }

    /**
     * Builds the three statements that undo one Original row: delete it from Original, delete its
     * History rows by key, then restore or remove the main-table row according to the row's change
     * type.
     */
    private static ArrayList<KNYPreparedStatement> buildPreparedStatementsToRollbackAllTables(Map<String, Object> row, SDKObject sdkObject) throws OfflineObjectsException{
        SyncLogger.getSharedInstance().logDebug("buildPreparedStatementsToRollbackAllTables", "Building Prepared Statements to rollback all tables on object : "+sdkObject.getName());
        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(32);
        ObjectMetadata objectMetadata = sdkObject.getMetadata();
        String objectName = objectMetadata.getFullyQualifiedName();
        String originalTableName = CommonUtils.getSQLTableName(objectName, TableType.Original);
        String historyTableName = CommonUtils.getSQLTableName(objectName, TableType.History);
        // Original and History are cleared by key first, so the main-table statement is last in
        // the returned list.
        preparedStatements.add(KSSyncDatabaseHelper.buildPreparedStatementForDeletingGivenRecordInTable(originalTableName, row, objectMetadata));
        preparedStatements.add(KSSyncDatabaseHelper.buildPreparedStatementForDeletingGivenRecordInTable(historyTableName, row, objectMetadata));
        // The change type is read before it is removed from the row; it must be an Integer.
        SDKObjectRecordAction actionType = SDKObjectRecordAction.getActionType(((int) row.get("konysyncchangetype")));
        // Both columns are removed so they are not part of the values written to the main table;
        // the caller's row map is modified.
        row.remove("uploadsessionno");
        row.remove("konysyncchangetype");
        // The fully qualified object name is passed as the table, so the last statement targets
        // the main table.
        preparedStatements.add(KSSyncDatabaseHelper.buildPreparedStatementFromActionTypeForRollback(row, objectMetadata, actionType, objectName));
        SyncLogger.getSharedInstance().logDebug("buildPreparedStatementsToRollbackAllTables", "Building Prepared Statement to rollback all tables on object : "+sdkObject.getName()+" is successful.");
        return preparedStatements;
    }

    /**
     * Chooses the main-table rollback statement: a created record is deleted by key, since it did
     * not exist before; updated or deleted records are restored by insert-or-replace with the
     * row's saved values; any other action throws error 2471.
     */
    private static KNYPreparedStatement buildPreparedStatementFromActionTypeForRollback(Map<String, Object> row, ObjectMetadata objectMetadata, SDKObjectRecordAction actionType, String tableName) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug("buildPreparedStatementFromActionTypeForRollback", "Building Prepared Statement for ActionType : "+actionType+" for table : "+tableName);
        switch (actionType){
            // Both create cases fall through to the same delete.
            case create:
            case deferredcreate:
                return KSSyncDatabaseHelper.buildPreparedStatementForDeletingGivenRecordInTable(tableName, row, objectMetadata);
            case update:
            case partialupdate:
            case delete:
            case deferredupdate:
            case deferreddelete:
            case deferredAndDontTrackIntermediateUpdates:
                // The row's remaining columns, ordered by metadata, become the restored values.
                ArrayList<LinkedHashMap<String, Object>> orderedColumnsAndValues = CommonUtils.convertToOrderedKeyValuePairs(row, objectMetadata);
                try {
                    return   KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace)
                            .addInsertValuesMap(orderedColumnsAndValues).build();
                } catch (KNYDatabaseException exception) {
                    throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
                }
            // Actions outside the listed cases are rejected rather than ignored.
            default:
                throw new OfflineObjectsException(2471, "OfflineObjectsError", String.format("%s: %s", "An error occurred while trying to perform rollback", "Invalid ActionType Received"));
        }
    }

    /**
     * Returns, without running them, the statements that roll back an object: with key values,
     * only the matching Original row; without, every Original row. Each row gives three
     * statements, so two rows give six.
     */
    public static ArrayList<KNYPreparedStatement> buildPreparedStatementsForRollbackForObject(SDKObject sdkObject, Map<String, Object> pkValuePairs) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug(TAG+ " : buildPreparedStatementsForRollbackForObject", "Building PreparedStatements For Rollback on Object : "+sdkObject.getName());
        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(32);
        List<HashMap<String,Object>> queryResultSet;
        try {
            ObjectMetadata objectMetadata = sdkObject.getMetadata();
            String originalTableName = CommonUtils.getSQLTableName(objectMetadata.getFullyQualifiedName(), TableType.Original);
            KNYSelectPreparedStatement preparedStatementForSelect = null;
            // A null or empty key map means the whole object is rolled back.
            if (pkValuePairs != null && pkValuePairs.size() != 0) {
                // The select is built only when the key values pass CommonUtils validation against
                // the metadata.
                if (CommonUtils.validatePrimaryKeys(pkValuePairs, objectMetadata)) {
                    SyncLogger.getSharedInstance().logInfo(TAG+ " : buildPreparedStatementsForRollbackForObject", "PrimaryKeys Validation is successful");
                    ArrayList<LinkedHashMap<String, Object>> orderedColPKs = CommonUtils.convertToOrderedKeyValuePairs(pkValuePairs, objectMetadata);
                    preparedStatementForSelect = (KNYSelectPreparedStatement) KNYPreparedStatementBuilderFactory
                            .getPreparedStatementForTableName(originalTableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                            .addWhereConditionMap(orderedColPKs)
                            .build();
                }
            } else {
                // Whole-object rollback reads every Original row.
                preparedStatementForSelect = KSSyncDatabaseHelper.buildPreparedStatementForFetchingAllRecordsInTable(originalTableName);
            }
            queryResultSet = KSSyncDatabaseHelper.getKNYDatabaseAPI().executeSelectPreparedStatement(preparedStatementForSelect);
            // A requested key with no Original row is an error (2471); a whole-object rollback
            // with no rows returns an empty list.
            if (queryResultSet.size() == 0 && pkValuePairs != null && pkValuePairs.size() != 0) {
                String errorMessage = "Rollback cannot be performed on the object "+sdkObject.getName()+ " as the primary key value does not exist";
                SyncLogger.getSharedInstance().logError(TAG, errorMessage);
                throw new OfflineObjectsException(2471, "OfflineObjectsError", String.format("%s: %s", "An error occurred while trying to perform rollback", errorMessage));
            }
            // Each row's statements are appended in row order.
            for (HashMap<String, Object> row : queryResultSet) {
                preparedStatements.addAll(KSSyncDatabaseHelper.buildPreparedStatementsToRollbackAllTables(row, sdkObject));
            }
        } catch (OfflineObjectsException exception) {
            // Errors already in SDK form are logged and rethrown unchanged.
            SyncLogger.getSharedInstance().logError(TAG+ " : buildPreparedStatementsForRollbackForObject", "Building PreparedStatements For Rollback on Object : "+sdkObject.getName()+" failed with error: "+exception.getMessage());
            throw exception;
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
        } catch (RuntimeException exception) {
            // Runtime failures, such as a failed cast of a column value, become error 2471 with
            // the original as cause.
            SyncLogger.getSharedInstance().logError(TAG+ " : buildPreparedStatementsForRollbackForObject", "Building PreparedStatements For Rollback on Object : "+sdkObject.getName()+" failed with error: "+exception.getMessage());
            throw new OfflineObjectsException(2471, "OfflineObjectsError", String.format("%s: %s", "An error occurred while trying to perform rollback", "Error while buildPreparedStatementsForRollbackForObject"), exception);
        }
        SyncLogger.getSharedInstance().logDebug(TAG+ " : buildPreparedStatementsForRollbackForObject", "Building PreparedStatements For Rollback on Object : "+sdkObject.getName()+" is successful.");
        return preparedStatements;
    }

    /**
     * Returns, without running them, five deletes per object name: all rows of the main, Original
     * and History tables, the object's delta-context row and its upload-cache entries, so two
     * names give ten statements.
     */
    public static ArrayList<KNYPreparedStatement> buildPreparedStatementsToClearDataInObjects(ArrayList<String> objectNames) throws OfflineObjectsException{
        SyncLogger.getSharedInstance().logDebug(TAG+ " : buildPreparedStatementsToClearDataInObjects", "Building prepared statements to clear data in Object : "+objectNames);
        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(32);
        try {
            for (String objectName : objectNames) {
                String originalTable = CommonUtils.getSQLTableName(objectName, TableType.Original);
                String historyTable = CommonUtils.getSQLTableName(objectName, TableType.History);
                // The object name itself is used as the main table name.
                String [] tables = new String[] {objectName, originalTable, historyTable};
                for (String table : tables) {
                    KNYPreparedStatement deleteStatement = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(table, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                            .build();
                    preparedStatements.add(deleteStatement);
                }
                // Delta context and upload cache statements come from their own helpers, keyed by
                // object name.
                KNYPreparedStatement deleteStatement = DeltaContextUtils.preparedStatementToDeleteARowByObjectName(objectName);
                preparedStatements.add(deleteStatement);
                deleteStatement = UploadCacheSqlQueryGenerator.getPreparedStatementForDelete(objectName);
                preparedStatements.add(deleteStatement);
            }
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
        }
        SyncLogger.getSharedInstance().logDebug(TAG+ " : buildPreparedStatementsToClearDataInObjects", "Building prepared statements to clear data in Object : "+objectNames+" is successful.");
        return preparedStatements;
    }

    /**
     * Returns delete statements for one object; with a non-empty map only the matching rows are
     * deleted from the three data tables, otherwise all rows are deleted and the delta-context row
     * and upload-cache entries are cleared too.
     */
    public static ArrayList<KNYPreparedStatement> buildPreparedStatementsToClearDataInObject(String objectName, Map<String, Object> pkValuePairs) throws OfflineObjectsException{
        SyncLogger.getSharedInstance().logDebug(TAG+ " : buildPreparedStatementsToClearDataInObjects", "Building prepared statements to clear data in Object : "+objectName);
        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(32);
        try {
            String originalTable = CommonUtils.getSQLTableName(objectName, TableType.Original);
            String historyTable = CommonUtils.getSQLTableName(objectName, TableType.History);
            // The map is a container: its "metadata" entry holds the ObjectMetadata and its
            // "primaryKeys" entry holds the key map.
            if (!CommonUtils.isNullOrEmptyMap(pkValuePairs)) {
                // The metadata orders the key values used in all three where clauses.
                ObjectMetadata objectMetadata = (ObjectMetadata)pkValuePairs.get("metadata");
                ArrayList<LinkedHashMap<String, Object>> orderedColPKs = CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>)pkValuePairs.get("primaryKeys"), objectMetadata);
                String [] tables = new String[] {objectName, originalTable, historyTable};
                for (String table : tables) {
                   KNYPreparedStatement deleteStatement = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(table, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                            .addWhereConditionMap(orderedColPKs).build();
                   preparedStatements.add(deleteStatement);
                }
            } else {
                // Without keys the object is cleared entirely, matching the per-object statements
                // of buildPreparedStatementsToClearDataInObjects.
                String [] tables = new String[] {objectName, originalTable, historyTable};
                for (String table : tables) {
                    KNYPreparedStatement deleteStatement = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(table, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                            .build();
                    preparedStatements.add(deleteStatement);
                }
                KNYPreparedStatement deleteStatement = DeltaContextUtils.preparedStatementToDeleteARowByObjectName(objectName);
                preparedStatements.add(deleteStatement);
                deleteStatement = UploadCacheSqlQueryGenerator.getPreparedStatementForDelete(objectName);
                preparedStatements.add(deleteStatement);
            }
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
        }
        SyncLogger.getSharedInstance().logDebug(TAG+ " : buildPreparedStatementsToClearDataInObject", "Building prepared statements to clear data in Object : "+objectName+" is successful.");
        return preparedStatements;
    }

    /**
     * Runs KSQueryGenerator's count query and returns the "recordCount" column of the first row,
     * which must hold an Integer.
     */
    public static int getNumberOfRecordsInTableByWhereClause(String tableName,String whereClause) throws OfflineObjectsException{
        String query = KSQueryGenerator.getQueryForGettingTheNumberOfRowsInATable(tableName,whereClause);
        List<HashMap<String, Object>> allRecords = executeSelectQuery(query);
        // The count query is expected to return a row even when nothing matches.
        HashMap<String, Object> recordCountRow = allRecords.get(0);
        return (int) recordCountRow.get("recordCount");
    }

    /**
     * Reads rows from the given table type of the object, filtered by the where map ordered by
     * metadata.
     */
    public static List<HashMap<String, Object>> getRecordsInTableByWhereCondition(TableType tableType, Map<String, Object> whereClause, ObjectMetadata objectMetadata) throws OfflineObjectsException{
        try {
            KNYSelectPreparedStatement preparedStatementForSelect =
                    (KNYSelectPreparedStatement) KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(
                            CommonUtils.getSQLTableName(objectMetadata.getFullyQualifiedName(), tableType),
                            KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                            .addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePairs(whereClause, objectMetadata))
                            .build();
            return KSSyncDatabaseHelper.getKNYDatabaseAPI().executeSelectPreparedStatement(preparedStatementForSelect);
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
        }
    }

    /**
     * Returns the single row matching the key values in the given table type, null when none
     * match, and throws error 2000 when more than one matches.
     */
    public static HashMap<String, Object> getRecordByPK(Map<String, Object> primaryKeys, ObjectMetadata metadata, TableType type) throws OfflineObjectsException {
    	SyncLogger.getSharedInstance().logTrace(TAG+ " : getRecordByPK", "Start");
        List<HashMap<String, Object>> queryResultSet = KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(type, primaryKeys, metadata);
        // More than one row for a key is treated as a database-layer error, not resolved by
        // picking one.
        if(queryResultSet.size() > 1) {
            SyncLogger.getSharedInstance().logWarning(TAG+ " : buildPreparedStatementForOriginalTable", "Multiple records found with the provided primary keys: "+primaryKeys);
            throw new OfflineObjectsException(2000, "OfflineObjectsError", String.format("%s: %s",
                    "An error occurred in the database layer", "Multiple records found with the provided primary keys: "+primaryKeys));
        }
        // Zero rows gives null, so callers must check before use.
        return queryResultSet.size() == 0 ? null : queryResultSet.get(0);
    }
    
    /**
     * Builds an insert for the given table type of the object, with the values ordered by
     * metadata.
     */
    public static KNYPreparedStatement buildCreatePreparedStatement(HashMap<String, Object> columnsAndValues, ObjectMetadata metadata, TableType tableType) throws OfflineObjectsException {
    	SyncLogger.getSharedInstance().logDebug(TAG+ " : buildCreatePreparedStatement", "Start");
    	try {
    		return  KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), tableType), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
    				.addInsertValuesMap(CommonUtils.convertToOrderedKeyValuePairs(columnsAndValues,metadata)).build();
    	} catch (KNYDatabaseException exception) {
    		throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
    	}
    }
    /**
     * Builds an insert into a metadata table named directly by the caller, after trimming square
     * brackets from the name; the columns and values are used in the given order.
     */
    public static KNYPreparedStatement buildCreatePreparedStatementOnMetaTable(String tableName, List<LinkedHashMap<String, Object>> linkedListOfColumnsAndValues) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG+ " : buildCreatePreparedStatementOnMetaTable", "End");
        try {
            KNYBasePreparedStatementBuilder createPreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.trimSquareBracketsFromTablename(tableName),KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);
            createPreparedStatementBuilder.addInsertValuesMap(linkedListOfColumnsAndValues);
            return createPreparedStatementBuilder.build();
        }catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
        }
    }

    /**
     * Builds an update on a directly named metadata table, after trimming brackets, with a raw
     * where string.
     */
    public static KNYPreparedStatement buildUpdatePreparedStatementOnMetaTable(String tableName, List<LinkedHashMap<String, Object>> linkedListOfUpdateColumnsAndValues, String whereClause) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG+ " : buildUpdatePreparedStatementOnMetaTable", "Start");
        try {
            KNYBasePreparedStatementBuilder updatePreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.trimSquareBracketsFromTablename(tableName),KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
            updatePreparedStatementBuilder.addUpdateColumnsMap(linkedListOfUpdateColumnsAndValues);
            // The where string is inserted as given, so its values are not bound as parameters by
            // this method.
            return updatePreparedStatementBuilder.addWhereConditionAsAString(whereClause).build();
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
        }
    }

    /**
     * Builds a read on a directly named metadata table that returns only the given columns,
     * filtered by a raw where string.
     */
    public static KNYPreparedStatement buildReadPreparedStatementOnMetaTable(String tableName, String whereClause, String... projectionColumns) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG+ " : buildReadPreparedStatementOnMetaTable", "Start");
        try {
            KNYBasePreparedStatementBuilder readPreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.trimSquareBracketsFromTablename(tableName),KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            // The varargs array becomes a fixed-size list; passing no columns gives an empty list.
            List<String> projection = Arrays.asList(projectionColumns);
            readPreparedStatementBuilder.addProjectionColumns(projection);
            readPreparedStatementBuilder.addWhereConditionAsAString(whereClause);
            return readPreparedStatementBuilder.build();
        } catch (KNYDatabaseException exception) {
            throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
        }
    }

    /**
     * Fixed file name that initializeDatabase opens.
     */
    public static String getSyncDatabaseName() {
        return "sync.db";
    }
}
