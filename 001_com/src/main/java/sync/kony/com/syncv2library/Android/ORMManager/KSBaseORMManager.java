/*
 * Shared base for the ORM managers that read and write SDK object records in the local sync
 * database. Subclasses supply perform and performDBOperation, while this class provides helpers
 * they can combine: SELECT lookups by primary key or by a criteria chosen in the options map,
 * validation of options and record values against the object's metadata, referential-integrity
 * checks against parent tables, and INSERT statements for the "_ORIGINAL" and "_HISTORY" companion
 * tables. setCriteriaInOptions writes the "criteria" entry that getRecordsByCriteria later
 * switches on, so it has to run first on the same map. Database failures and, in some helpers,
 * runtime failures surface as OfflineObjectsException with numeric codes, and the upload-deferral
 * helpers read the "markForUpload" option and the history table.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.CRUDConstants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.KSSyncMetaInfo;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.MarkForUploadUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.ValidationUtils;

/**
 * The only field is the final log tag, so each helper works from its arguments, the static
 * database helper and static service lookups, and no per-operation state is kept between calls.
 */
public abstract class KSBaseORMManager {

    /**
     * Helper abstract method used to define the contract for the subclasses. This performs
     * the specific ORM database operation and returns its result to the calling method.
     */
    protected abstract Object performDBOperation ( SDKObjectRecord theUserRecord, Map<String,
            Object> theUserOptions) throws OfflineObjectsException;

    /**
     * Fully qualified class name used as the prefix of every log tag; because getClass() is not
     * used, subclasses log under this base class name too.
     */
    private final String TAG = KSBaseORMManager.class.getName();

    /**
     * Looks up a row of theTableName whose primary key columns equal the values in
     * thePrimaryKeysValueMap. The map is first turned into the ordered key-value list the
     * statement builder takes, ordered by theObjectMetadata, so the main object's metadata drives
     * the lookup even when the table is a companion such as "_ORIGINAL". It returns the first row
     * found, or an empty map when nothing matches; a database failure becomes
     * OfflineObjectsException 2000 carrying the database exception's domain and message.
     */
    HashMap<String, Object> getRecordByPK(Map<String, Object> thePrimaryKeysValueMap,
                                          ObjectMetadata theObjectMetadata,
                                          String theTableName) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getRecordByPK", "Start");

        List<HashMap<String, Object>> results;
        // Convert the primary key values map to an orderedList as expected by KNYQueryBuilder
        ArrayList whereCondition = CommonUtils.convertToOrderedKeyValuePairs(
                                                                                                            thePrimaryKeysValueMap,
                                                                                                            theObjectMetadata);

        // Both building and executing the statement can raise KNYDatabaseException, so both sit
        // inside this try and share the 2000 translation below.
        try {
            // In the given table, look for if there any record present for the given primary key.
            KNYSelectPreparedStatement selectPreparedStatement =
                    (KNYSelectPreparedStatement) KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(theTableName,
                            KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                                                         .addWhereConditionMap(whereCondition)
                                                         .build();
            results = KSSyncDatabaseHelper.executeSelectPreparedStatement(selectPreparedStatement);
            // The list will have only a single record since the PKs MUST always be unique.
            if (results != null && results.isEmpty() == false) {
                // Only the first row of the list is handed back; any further rows are not looked
                // at.
                return results.iterator().next();
            }
        } catch (KNYDatabaseException e) {
            // There was an error in execution of the SELECT prepared statement query.
            SyncLogger.getSharedInstance().logError(TAG + " : getRecordByPK",
                    "Error in reading record in table "
                            + theTableName + " for primaryKeys : " + whereCondition);
            // Key names go to the error log while the values go only to the debug log.
            SyncLogger.getSharedInstance().logDebug(TAG + ": getRecordByPK", " with values: " + thePrimaryKeysValueMap);
            throw new OfflineObjectsException(2000, e.getDomain(),
                    String.format("%s: %s", "An error occurred in the database layer", e.getMessage()), e);
        }

        // Log the result and debug message
        SyncLogger.getSharedInstance().logInfo(TAG + " : getRecordByPK",
                                "No records present for the primaryKeys: "
                                + CommonUtils.getKeyNamesFromKeyValueMap(thePrimaryKeysValueMap));
        SyncLogger.getSharedInstance().logDebug(TAG + " : getRecordByPK",
                                " with values: " + thePrimaryKeysValueMap);
        // An empty map, not null, signals "not found"; buildPreparedStatementForOriginalTable
        // tests its size to decide whether to insert.
        return new HashMap<String, Object>(0);

    }

    /**
     * Runs a SELECT on theTableName filtered as the "criteria" entry of theSDKOptions dictates,
     * taking the filter values from the matching option: primaryKeys, whereCondition or
     * whereConditionAsAString. The options map must already hold "criteria", as
     * setCriteriaInOptions writes it, because the switch reads that entry directly. An empty or
     * null result is only logged and returned as is, and a KNYDatabaseException becomes
     * OfflineObjectsException 2000.
     */
    List<HashMap<String, Object>> getRecordsByCriteria(Map<String, Object> theSDKOptions,
                                                       ObjectMetadata theObjectMetadata,
                                                       String theTableName) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getRecordsByCriteria", "Start");
        // A list of HashMaps one each for each record is received
        List<HashMap<String, Object>> results;

        try {
            // From the input SDKOptions, get the criteria specifier and use it to decide
            // where condition for executing the SELECT query.
            KNYSelectPreparedStatement selectPreparedStatement = null;
            // One read builder is created up front and each case only adds its where clause before
            // build, so the table and statement type are the same for all four criteria.
            KNYBasePreparedStatementBuilder builder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(theTableName,
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            switch ((CRUDConstants.Criteria)theSDKOptions.get("criteria")) {
                case PRIMARY_KEYS:
                    // Primary keys and the where map both go through the same metadata ordering as
                    // getRecordByPK, becoming the ordered column-value pairs the builder takes.
                    selectPreparedStatement = (KNYSelectPreparedStatement) builder.addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePairs(
                            (Map<String, Object>) theSDKOptions.get("primaryKeys"),
                            theObjectMetadata))
                            .build();
                    break;
                case WHERE_CONDITION_AS_A_MAP:
                    selectPreparedStatement = (KNYSelectPreparedStatement) builder.addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePairs(
                            (Map<String, Object>) theSDKOptions.get("whereCondition"),
                            theObjectMetadata))
                            .build();
                    break;
                case WHERE_CONDITION_AS_A_STRING:
                    // A missing or null string entry stays null instead of becoming the text
                    // "null", which String.valueOf would give for a null object; any other
                    // non-null value is converted with String.valueOf.
                    String whereConditionAString = null;
                    Object theWhereCondition = theSDKOptions.get("whereConditionAsAString");
                    if (theWhereCondition != null) {
                        whereConditionAString = String.valueOf(theWhereCondition);
                    }
                    selectPreparedStatement = (KNYSelectPreparedStatement) builder.addWhereConditionAsAString(whereConditionAString)
                                                         .build();
                    break;
                case NONE:
                    // NONE adds no where clause, so every row of the table is selected.
                    selectPreparedStatement = (KNYSelectPreparedStatement) builder.build();
                    break;
            }
            // Execute the SELECT query
            results = KSSyncDatabaseHelper.executeSelectPreparedStatement(selectPreparedStatement);
            // Unlike getExistingRecordsFromMainTable, an empty result is not an error here; the
            // caller receives the empty or null list.
            if (results == null || results.isEmpty()) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : getRecordsByCriteria",
                        "No records present in the table "
                                + theTableName);
            }
            return results;
        } catch (KNYDatabaseException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : getRecordsByCriteria",
                    "Error in reading record(s) from table "
                            + theTableName + " with the given criteria");
            // Read failures use the fixed code 2000 while keeping the database exception's domain,
            // the same translation getRecordByPK applies.
            throw new OfflineObjectsException(2000, e.getDomain(),
                    String.format("%s: %s", "An error occurred in the database layer", e.getMessage()), e);
        }
    }

    /**
     * Chooses one filter by precedence and stores it under "criteria" in the same map, so the
     * caller's options are changed. primaryKeys wins over whereCondition, which wins over
     * whereConditionAsAString; with none of them NONE is stored. Only key presence is tested, so a
     * key mapped to null is still chosen. For example, options holding both whereCondition and
     * whereConditionAsAString get WHERE_CONDITION_AS_A_MAP, and getRecordsByCriteria then ignores
     * the string.
     */
    void setCriteriaInOptions(Map<String, Object> theOptions) {
        if (theOptions.containsKey("primaryKeys")) {
            theOptions.put("criteria", CRUDConstants.Criteria.PRIMARY_KEYS);
            SyncLogger.getSharedInstance().logDebug(TAG + " : setCriteriaInOptions",
                    "Considering CRUD_OPTION_PRIMARY_KEYS as criteria to update. "
                            + "Ignoring the whereCondition and whereConditionAsAString (if provided any).");
        } else if (theOptions.containsKey("whereCondition")) {
            theOptions.put("criteria", CRUDConstants.Criteria.WHERE_CONDITION_AS_A_MAP);
            SyncLogger.getSharedInstance().logDebug(TAG + " : setCriteriaInOptions",
                    "Considering CRUD_OPTION_WHERE_CONDITION as criteria to update. "
                            + "Ignoring the whereConditionAsAString (if provided any).");
        } else if (theOptions.containsKey("whereConditionAsAString")) {
            theOptions.put("criteria", CRUDConstants.Criteria.WHERE_CONDITION_AS_A_STRING);
            SyncLogger.getSharedInstance().logDebug(TAG + " : setCriteriaInOptions",
                    "Considering CRUD_OPTION_WHERE_CONDITION_AS_A_STRING as criteria to update.");
        } else {
            theOptions.put("criteria", CRUDConstants.Criteria.NONE);
            SyncLogger.getSharedInstance().logDebug(TAG + " : setCriteriaInOptions",
                    "No criteria provided to update record(s).");
        }
    }

    // prepare and execute a SELECT query to get the matching records using the whereCondition,
// primary key or the list of  key value pairs that are used to look for the matching record
// in the given table
    List<HashMap<String, Object>> getExistingRecordsFromMainTable(SDKObjectRecord theSDKObjectRecord,
                                                                  Map<String, Object> theUserOptions)
            throws OfflineObjectsException {

        // Queries the main table, named by the metadata's fully qualified name, with whatever
        // "criteria" the options hold; a null or empty result is turned into error 2301, so a
        // normal return carries at least one row. With criteria NONE every row of the table is
        // returned.
        ObjectMetadata metadata = theSDKObjectRecord.getParentObject().getMetadata();
        List<HashMap<String, Object>> results = getRecordsByCriteria(theUserOptions,
                metadata, metadata.getFullyQualifiedName());
        if (results == null || results.isEmpty()) {
            SyncLogger.getSharedInstance().logError(TAG + " : isSDKRecordValid",
                                        "There is no record in the database with the given criteria.");
            throw new OfflineObjectsException(2301,
                                                        "OfflineObjectsError",
                                             String.format("%s: %s",
                                             "No record found in the database for given columns values or where condition",
                                             "There is no record in the database with the given criteria."));
        }
        return results;
    }

    // Get the primary key value associated with the DB record being processed based on
    // the list of primary key attributes obtained from the metadata object
    HashMap<String, Object> getPrimaryKeyValuesFromDBRecord(ObjectMetadata theMetadata, HashMap<String, Object> theRecord) {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getPrimaryKeyValuesFromDBRecord", "Start.");

        // Builds one entry per primary key name from the metadata; a name the row lacks is still
        // added with a null value, so the map's key set is exactly the primary key names.
        List<String> primaryKeysNamesList = theMetadata.getPrimaryKey().getPrimaryKeyNamesList();
        HashMap<String, Object> pkMap = new HashMap<String, Object>();
        for (String pkAttrName : primaryKeysNamesList) {
            Object pkAttrValue = theRecord.get(pkAttrName);
            pkMap.put(pkAttrName, pkAttrValue);
        }
        return pkMap;
    }

// Method to check if the options like whereCondition, primaryKeys are valid or not
    boolean areOptionsValid(Map<String, Object> theSDKOptions) throws OfflineObjectsException {
        // validate whereCondition
        if (isWhereConditionValid(theSDKOptions)) {
            // isWhereConditionValid returns true or throws, and the result of
            // OptionsHelper.arePrimaryKeysValid only decides whether a success line is logged, so
            // this method ends only in return true or an exception.
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid",
                                    "WhereCondition validation is successful");
        }

        Object primaryKeyObj = theSDKOptions.get("primaryKeys");
        // A missing or null primaryKeys entry is allowed and only logged as a warning; a present
        // but empty map is the one case rejected here, with 2305.
        if (primaryKeyObj == null) {
            SyncLogger.getSharedInstance().logWarning(TAG + " : areOptionsValid",
                                       "Primary keys supplied through options are null.");
        } else {
            if (!(((Map)primaryKeyObj).size() == 0)) {
                // Non-empty primary keys are checked by OptionsHelper, which receives the whole
                // options map rather than just the keys.
                if (OptionsHelper.arePrimaryKeysValid(theSDKOptions)) {
                    SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid",
                                            "PrimaryKeys validation is successful");
                }
            } else {
                SyncLogger.getSharedInstance().logError(TAG + " : areOptionsValid",
                        "Primary keys supplied through options are empty.");
                throw new OfflineObjectsException(2305,
                                                             "OfflineObjectsError",
                                                                "Primary key values cannot be null or empty");
            }

        }

        return true;
    }

    // Validate the data types, presence of values for mandatory fields
    boolean isRecordDataValid(SDKObjectRecord theObjectRecord) throws OfflineObjectsException {
        // Checks each entry the caller put in the record against the metadata: an unknown column
        // name gives 2310, a null value on a non-nullable attribute gives 2308, and a non-null
        // value goes to OptionsHelper.isValidAttribute for a type check whose result is not read
        // here. Only entries present in the record are visited, so a mandatory attribute the
        // record omits entirely is not examined by this loop.
        SyncLogger.getSharedInstance().logTrace(TAG + " : isRecordDataValid", "Start");
        HashMap<String, Object> attrValuesMap = theObjectRecord.getData();
        ObjectMetadata objectMetadata = theObjectRecord.getParentObject().getMetadata();
        // iterate over the list of user supplied values
        for (Map.Entry<String, Object> entry : attrValuesMap.entrySet()) {
            // get the attribute name
            String columnName = entry.getKey();
            // determine if the column name given is present in the metadata or not
            ObjectAttribute attr = objectMetadata.getAttributes().get(columnName);
            if (attr == null) {
                // column being sent by the user is not present in the metadata, could be because of
                // developer mistake
                String errMsg = "There is no attribute with " + columnName;
                SyncLogger.getSharedInstance().logError(TAG + " : isRecordDataValid", errMsg);
                throw new OfflineObjectsException(2310,
                                                   "OfflineObjectsError",
                                                String.format("%s: %s", "Invalid field or property found in the ORM input",
                                                        columnName));
            }

            // get the column value of the user
            Object theValue = theObjectRecord.objectForKey(columnName);
            // if the column value is NULL, determine if the attribute is nullable
            if (theValue == null) {
                if (attr.isNullable() == false) {
                    String errMsg = "Mandatory field Value cannot be null for field " + attr.getName();
                    SyncLogger.getSharedInstance().logError(TAG + " : isRecordDataValid", errMsg);
                    throw new OfflineObjectsException(2308,
                            "OfflineObjectsError",
                            String.format("%s: %s", "Mandatory field or property missing in the ORM input",
                                    attr.getName()));
                }
            } else {
                // If the column value is not NULL, check its type as mentioned in the metadata
                OptionsHelper.isValidAttribute(attr, theValue);
            }
        }
        return true;
    }

    // Loop through all the parent relationships and use the SELECT query to check if referential
// integrity constraint is fulfilled by the user supplied foreign key reference values
    boolean isReferentialIntegrityValid(SDKObjectRecord theObjectRecordToCheck,
                                        SDKObjectRecord theObjectRecord) throws OfflineObjectsException {

        // Walks each parent relationship of the record's metadata and confirms that the parent's
        // main table has a row whose key columns equal the record's foreign key values, throwing
        // 2302 on the first relationship with no match. theObjectRecordToCheck is the incoming
        // record; theObjectRecord is a previously fetched version of it, used only to fill foreign
        // key values an update left out. It returns true whenever it does not throw.
        SyncLogger.getSharedInstance().logTrace(TAG + " : isReferentialIntegrityValid", "Start");
        ObjectMetadata sdoMetadata = theObjectRecordToCheck.getParentObject().getMetadata();
        SyncLogger.getSharedInstance().logDebug(TAG + " : isReferentialIntegrityValid",
                "Validating SDK object record " + theObjectRecordToCheck.getData());
        List<Relationship> allParentRelationships = sdoMetadata.getParentRelationships();
        SyncLogger.getSharedInstance().logDebug(TAG + " : isReferentialIntegrityValid",
                "parent relationships count " + allParentRelationships.size());
        // The attribute sets keep their values from the previous relationship when a relationship
        // is neither OneToMany nor ManyToOne
        LinkedHashSet<ObjectAttribute> theObjectRecordToCheckAttributes = null;
        LinkedHashSet<ObjectAttribute> relatedObjectAttributes = null;
        for (int i = 0; i < allParentRelationships.size(); i++) {
            ObjectMetadata relatedObject = null;
            Relationship relatedParentRelationship = allParentRelationships.get(i);
            // For OneToMany the parent is the relationship's source, so
            // theObjectRecordToCheckAttributes ends up holding the parent's columns and
            // relatedObjectAttributes the columns read from this record; ManyToOne mirrors that
            // with the target as parent.
            if (relatedParentRelationship.getType() == RelationshipType.OneToMany) {
                relatedObject = relatedParentRelationship.getSourceObject();
                theObjectRecordToCheckAttributes = relatedParentRelationship.getSourceAttributes();
                relatedObjectAttributes = relatedParentRelationship.getTargetAttributes();
            } else if (relatedParentRelationship.getType() == RelationshipType.ManyToOne) {
                relatedObject = relatedParentRelationship.getTargetObject();
                theObjectRecordToCheckAttributes = relatedParentRelationship.getTargetAttributes();
                relatedObjectAttributes = relatedParentRelationship.getSourceAttributes();
            }

            // The helper receives the columns read from this record, so the relationship is
            // skipped only when those foreign key columns are all nullable and all null here.
            if (ValidationUtils.areAllForeignKeySourceObjectAttributeTypesNullableAndValuesNull(relatedObjectAttributes, theObjectRecordToCheck)) {
                SyncLogger.getSharedInstance().logWarning(TAG + " : isReferentialIntegrityValid",
                        "all sourceObjectAttributes "+ relatedObjectAttributes +" are nullable and their respective attribute values are null in the record "+ theObjectRecordToCheck.getData());
                //all foreign key values are null so it can be skipped
                continue;
            }

            // recordToValidate starts as the incoming record and is replaced only in the partial
            // foreign key path below.
            SDKObjectRecord recordToValidate = theObjectRecordToCheck;
            // For update and partialupdate, a relationship whose sent foreign key values match the
            // stored row is skipped, so an update that does not change a reference does not
            // re-check it. When only some foreign key columns are sent, the missing ones are
            // filled from theObjectRecord so the parent lookup uses the full key; other actions
            // always check.
            if (theObjectRecordToCheck.getAction() == SDKObjectRecordAction.update || theObjectRecordToCheck.getAction() == SDKObjectRecordAction.partialupdate) {
                if(!areForeignKeyValuesUpdated(theObjectRecordToCheck, relatedObjectAttributes)){
                    //Foreign key not updated so skip this relationship
                    continue;
                }
                if(!areAllForeignKeyValuesSentForUpdate(theObjectRecordToCheck, relatedObjectAttributes)) {
                    //some of the foreign key values not sent so taking it from previously fetched object record
                    recordToValidate = addForeignKeysToSDKRecord(theObjectRecordToCheck, theObjectRecord);
                }
            }

            // The record's values under relatedObjectAttributes names are keyed by the paired
            // names in theObjectRecordToCheckAttributes and used as the where map on the parent's
            // main table. Example for OneToMany with parent source attribute id and record target
            // attribute parentId: a record {parentId: 7} queries the parent table with {id: 7},
            // and no rows raises 2302.
            ArrayList<HashMap<String, Object>> result = getRelatedRecordsForGivenRecord(recordToValidate, relatedObject, theObjectRecordToCheckAttributes, relatedObjectAttributes);

            // If there are no records matching the user supplied primary key values of the parent record
            // then foreign key constraint violation is invoked
            if (result.size() == 0) {
                // The message lists the parent column names with the values that were looked up,
                // for example "id = 7".
                String relationshipTargetObjectAttributesValues = getRelationshipTargetObjectAttributesKeyValuesAsString(recordToValidate, theObjectRecordToCheckAttributes, relatedObjectAttributes);
                String errMsg = "There are no records in parent table " + relatedObject.getFullyQualifiedName()
                        + " with key value(s) " + relationshipTargetObjectAttributesValues;
                SyncLogger.getSharedInstance().logError(TAG + " : isReferentialIntegrityValid", errMsg);
                throw new OfflineObjectsException(2302,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Foreign key constraint violation error", errMsg));
            }
        }
        SyncLogger.getSharedInstance().logDebug(TAG + ": isReferentialIntegrityValid",
                "Is referential intigrity valid for object record " + theObjectRecordToCheck.getData() + " is true");
        return true;
    }

    // Helper method to check if the where condition supplied is valid or not
    boolean isWhereConditionValid(Map<String, Object> theSDKOptions) throws OfflineObjectsException {
        // Checks the two where options when present and returns true otherwise, so options holding
        // neither pass. A present whereCondition must be a non-null Map, else 2304; when non-empty
        // the options must also carry "metadata", each key must be a metadata attribute (2310),
        // each null value must sit on a nullable attribute (2308), and other values are
        // type-checked by OptionsHelper. An empty where map skips the metadata requirement.
        SyncLogger.getSharedInstance().logTrace(TAG + " : isWhereConditionValid", "Start");
        if (theSDKOptions.containsKey("whereCondition")) {

            Object whereCondition = theSDKOptions.get("whereCondition");
            if (whereCondition == null) {
                SyncLogger.getSharedInstance().logError(TAG + ": isValidWhereCondition",
                        "whereCondition is passed as null");
                throw new OfflineObjectsException(2304,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types",
                                "whereCondition is passed as null"));
            }
            if (whereCondition instanceof Map == false) {
                SyncLogger.getSharedInstance().logError(TAG + ": isWhereConditionValid",
                        "whereCondition should be of type map");
                throw new OfflineObjectsException(2304,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types",
                                "whereCondition should be of type map"));
            }

            SyncLogger.getSharedInstance().logDebug(TAG + ": isWhereConditionValid", "Validating Where Condition " + whereCondition);
            Map<String, Object> whereConditionValues = (Map) whereCondition;
            ObjectMetadata mobileObjectMetaData = (ObjectMetadata) theSDKOptions.get("metadata");
            if (whereConditionValues.size() > 0) {
                if (mobileObjectMetaData == null) {
                    SyncLogger.getSharedInstance().logError(TAG + ": isWhereConditionValid",
                            "metadata is null");
                    throw new OfflineObjectsException(2304,
                            "OfflineObjectsError",
                            String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types",
                                    "metadata is null"));
                }
                for (Map.Entry<String, Object> entry : whereConditionValues.entrySet()) {
                    // validate for nonexisting fields/headers
                    ObjectAttribute attr = mobileObjectMetaData.getAttributes().get(entry.getKey());
                    if (attr == null) {
                        String errMsg = entry.getKey() + " is invalid field";
                        SyncLogger.getSharedInstance().logError(TAG + ": isWhereConditionValid", errMsg);
                        throw new OfflineObjectsException(2310,
                                "OfflineObjectsError",
                                String.format("%s: %s", "Invalid field or property found in the ORM input",
                                        entry.getKey()));
                    }
                    // validate for mandatory fields
                    if (entry.getValue() == null) {
                        if (attr.isNullable() == false) {
                            String errMsg = "Mandatory field Value cannot be null for field " + attr.getName();
                            SyncLogger.getSharedInstance().logError(TAG + " : isWhereConditionValid", errMsg);
                            throw new OfflineObjectsException(2308,
                                    "OfflineObjectsError",
                                    String.format("%s: %s", "Mandatory field or property missing in the ORM input",
                                            attr.getName()));
                        }
                    } else {
                        // Check for data type as specified in metadata
                        OptionsHelper.isValidAttribute(attr, entry.getValue());
                    }
                }
            }
        }
        // whereConditionAsAString is checked only for type: a present null value fails instanceof
        // and also raises 2304, and the text itself is not inspected.
        if (theSDKOptions.containsKey("whereConditionAsAString")
                && ((theSDKOptions.get("whereConditionAsAString") instanceof String) == false)) {
            SyncLogger.getSharedInstance().logError(TAG + ": isWhereConditionValid", "Value sent for WhereConditionAsAString is not an instance of String.");
            throw new OfflineObjectsException(2304,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types",
                            "Value sent for WhereConditionAsAString is not an instance of String."));
        }
        return true;
    }

    // Method to check if the change tracking options like trackChanges, trackIntermediateUpdates are valid or not
    boolean areChangeTrackingOptionsValid(Map<String, Object> theSDKOptions) throws OfflineObjectsException {
        // if a change tracking option is passed, then validate it.
        //null check is a valid scenario, since the user may not supply any options

        if (theSDKOptions != null) {
            // Mutual exclusion is checked before the individual flags, so a conflicting
            // combination fails with 2313 even if each value alone would be valid. Each
            // isValidBoolTypeOption result only controls logging here, so the method returns true
            // whenever nothing throws, including for null options.
            areMutuallyExclusive(theSDKOptions);

            if (OptionsHelper.isValidBoolTypeOption(theSDKOptions, "trackChanges")) {
                SyncLogger.getSharedInstance().logInfo(TAG + "areChangeTrackingOptionsValid",
                        "The flag trackChanges is set for the record.");
            }
            if (OptionsHelper.isValidBoolTypeOption(theSDKOptions, "trackIntermediateUpdates")) {
                SyncLogger.getSharedInstance().logInfo(TAG + "areChangeTrackingOptionsValid",
                        "The flag trackIntermediateUpdates is set for the record.");
            }
            if (OptionsHelper.isValidBoolTypeOption(theSDKOptions, "markForUpload")){
                SyncLogger.getSharedInstance().logInfo(TAG + "areChangeTrackingOptionsValid", "The flag markForUpload is set for the record.");
            }
        }
        return true;
    }

    private void areMutuallyExclusive(Map<String, Object> theSDKOptions) throws OfflineObjectsException {

        // trackChanges may not be combined with trackIntermediateUpdates or with markForUpload;
        // only key presence counts, so even a false or null value conflicts. Both problems are
        // collected into one message before 2313 is thrown, so options with all three keys get a
        // message naming both conflicts. Without trackChanges, trackIntermediateUpdates and
        // markForUpload may appear together.
        if (theSDKOptions.containsKey("trackChanges")) {
            boolean valid = true;
            String errMsg = "";
            if(theSDKOptions.containsKey("trackIntermediateUpdates")) {
                valid = false;
                errMsg = "Provide either \"trackChanges\" or \"trackIntermediateChanges\" in options. ";
                SyncLogger.getSharedInstance().logError(TAG + ": areMutuallyExclusive", errMsg);
            }
            if (theSDKOptions.containsKey("markForUpload")) {
                valid = false;
                errMsg = errMsg + "Provide either \"trackChanges\" or \"markForUpload\" in options.";
                SyncLogger.getSharedInstance().logError(TAG + ": areMutuallyExclusive", errMsg);
            }
            if(!valid){
                throw new OfflineObjectsException(2313, "OfflineObjectsError", String.format("%s: %s", "Supplied options cannot be used together, they are mutually exclusive", errMsg));
            }
        }
    }

    SDKObjectRecord createSDKRecordFromDataMaps(List<Map<String, Object>> theDataMaps, SDKObject theSDKObjectRef) throws
            OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : createSDKRecordFromDataMaps", "Start");
        // Flattens a list of maps into one record for theSDKObjectRef, merging in list order so a
        // key in a later map overwrites the same key from an earlier one: [{a: 1}, {a: 2, b: 3}]
        // gives {a: 2, b: 3}. A null or empty list, or any element that is null or not a HashMap,
        // raises 2300 before a record is built.
        if (theDataMaps == null || theDataMaps.size() <= 0) {
            SyncLogger.getSharedInstance().logError(TAG + " : createRecordFromDataMaps", "List sent for building SDKRecord invalid!");
            throw new OfflineObjectsException(2300,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation",
                            "List sent for building SDKRecord invalid!"));
        }
        HashMap<String, Object> rowValuesMap = new HashMap<String, Object>(32);
        for (int i = 0, size = theDataMaps.size(); i < size; i++) {
            Object oSubMap = theDataMaps.get(i);
            // instanceof is false for null, so this one test rejects both null elements and Map
            // types other than HashMap.
            if(!(oSubMap instanceof HashMap)) {
                SyncLogger.getSharedInstance().logError(TAG + " : createRecordFromDataMaps", "List contains null or datatype other than Hashmap");
                throw new OfflineObjectsException(2300,
                        "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred in the ORM operation",
                        "List contains datatype null or other than Hashmap"));
            }
            // putAll copies the entries into the new map, so adding or removing keys in the input
            // maps afterwards does not reach the record's map.
            rowValuesMap.putAll((HashMap<String, Object>) oSubMap);

        }
        SDKObjectRecord objectRecord = new SDKObjectRecord(rowValuesMap, theSDKObjectRef);
        return objectRecord;
    }

    KNYPreparedStatement buildPreparedStatementForOriginalTable(SDKObjectRecord theSDKObjectRecord,
                                            Map<String, Object> theUserSuppliedOptions) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForOriginalTable", "Start");
        ObjectMetadata metadata = theSDKObjectRecord.getParentObject().getMetadata();
        // Targets the "_ORIGINAL" companion of the main table and looks the row up by the
        // primaryKeys option rather than by the record's own values. An INSERT statement is
        // returned only when no row with those keys exists yet; when one does, null is returned,
        // so the first stored copy stays and callers must treat null as nothing to execute.
        String tableName = metadata.getFullyQualifiedName() + "_ORIGINAL";

        // Using the primary key values of the user table record, a SELECT query
        // is constructed to determine if a record with the same primary key values
        // is already present or not
        Map<String, Object> primaryKeysValueMap = (Map<String, Object>) theUserSuppliedOptions.get("primaryKeys");
        HashMap<String, Object> theRecord = getRecordByPK(primaryKeysValueMap, metadata, tableName);
        if (theRecord == null || theRecord.size() <= 0) {
            // Record is not present in the table, thus perform the insert.
            SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementForOriginalTable",
                    "Record not present in original table, creating insert prepared statement.");

            // The insert carries the record's full data into the "_ORIGINAL" table, with columns
            // ordered by the main object's metadata.
            return getInsertPreparedStatement(theSDKObjectRecord, tableName);

        } else {
            // The record is already present in the table, thus no need to do anything here...
            SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementForOriginalTable", "Record already present in original table.");

        }
        return null;
    }

    KNYPreparedStatement buildPreparedStatementForHistoryTable(SDKObjectRecord theSDKObjectRecordToInsert,
                                            Map<String, Object> theUserSuppliedOptions) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForHistoryTable", "Start");
        // The user table name is used to derive the history table name.
        ObjectMetadata objectMetadata = theSDKObjectRecordToInsert.getParentObject().getMetadata();
        // Builds an INSERT into the "_HISTORY" companion table. For each binary attribute in the
        // metadata, the key "konyBlobId_" plus the attribute name is removed from the record's
        // data before the insert, so a binary attribute photo drops konyBlobId_photo. The removal
        // goes through getData() on the passed record itself; no new record is created here.
        String tableName = objectMetadata.getFullyQualifiedName() + "_HISTORY";

        //Removing all binary blob ids for history table insertion as the
        //binary data history is not maintained
        Set<String> konyBlobIds = objectMetadata.getBinaryAttributes().keySet();
        Iterator<String> setOfItr = konyBlobIds.iterator();
        while (setOfItr.hasNext()){
            String konyblobid = "konyBlobId" + "_" + setOfItr.next();
            if(theSDKObjectRecordToInsert.getData().containsKey(konyblobid)) {
                theSDKObjectRecordToInsert.getData().remove(konyblobid);
            }
        }

        return getInsertPreparedStatement(theSDKObjectRecordToInsert, tableName);
    }

    KNYPreparedStatement getInsertPreparedStatement(SDKObjectRecord theSDKObjectRecordToInsert,
                                                    String theTableName) throws OfflineObjectsException {
        KNYPreparedStatement insertNewRecordInstance = null;
        KNYBasePreparedStatementBuilder insertPreparedStatementBuilder;
        try {
            SyncLogger.getSharedInstance().logTrace(TAG + " : getInsertPreparedStatement", "Start");

            // Column order comes from the record's parent metadata whatever theTableName is, so
            // the insert uses the main object's column set for companion tables too.
            ObjectMetadata tempObjectMetadata = theSDKObjectRecordToInsert.getParentObject().getMetadata();
            ArrayList insertValues = CommonUtils.convertToOrderedKeyValuePairs(
                    theSDKObjectRecordToInsert.getData(), tempObjectMetadata);

            // Use the query-derivation helpers to generate the query string and its parameters.
            insertPreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(
                    theTableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);
            insertNewRecordInstance = insertPreparedStatementBuilder.addInsertValuesMap(insertValues).build();

        } catch (KNYDatabaseException e) {
            // Unlike the read helpers, which use 2000, a failure while building the insert keeps
            // the database exception's own error code.
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
        return insertNewRecordInstance;
    }

    HashMap<String, Object> getCommonMetaInfo(SDKObjectRecord theSDKObjectRecord)
            throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getCommonMetaInfo", "Start");
        // Collects three bookkeeping values: the record action's code under konysyncchangetype,
        // plus the replay sequence number and upload session number from the meta info of the
        // object service found by the parent object's service name. The two counters are read at
        // call time from that meta info.
        HashMap<String, Object> commonMetaInfo = new HashMap<String, Object>(8);
        // set the change type
        commonMetaInfo.put("konysyncchangetype", theSDKObjectRecord.getAction().getActionCode());
        KSSDKObjectService objectService = KSSDKObjectService.getInstanceByName(
                theSDKObjectRecord.getParentObject().getObjectServiceName());
        KSSyncMetaInfo syncMetaInfo = objectService.getMetaInfo();
        // set other common values from the syncMetaInfo
        commonMetaInfo.put("replaysequencenumber", syncMetaInfo.getReplaySequenceNumber());
        commonMetaInfo.put("uploadsessionno", syncMetaInfo.getUploadSyncVersionNumber());
        return commonMetaInfo;
    }

    static HashMap<String, Object> getForeignKeyValueMapFromRelation(Relationship theRelationship, SDKObjectRecord theSDKObjectRecord){
        LinkedHashSet<ObjectAttribute> sourceObjectAttributes = null;
        LinkedHashSet<ObjectAttribute> targetObjectAttributes = null;
        // Translates a record's values across a relationship by position: for OneToMany values are
        // read under the source attribute names and stored under the paired target names, and
        // ManyToOne reads the target names and stores under the source names. Pairing relies on
        // both LinkedHashSets keeping the relationship's attribute order. Any other relationship
        // type leaves both sets null and gives an empty map.
        if (theRelationship.getType() == RelationshipType.OneToMany) {
            targetObjectAttributes = theRelationship.getTargetAttributes();
            sourceObjectAttributes = theRelationship.getSourceAttributes();
        } else if (theRelationship.getType() == RelationshipType.ManyToOne) {
            targetObjectAttributes = theRelationship.getSourceAttributes();
            sourceObjectAttributes = theRelationship.getTargetAttributes();
        }

        HashMap<String, Object> targetObjectAttributeValues = new HashMap<String, Object>(32);
        if (sourceObjectAttributes != null && targetObjectAttributes != null) {
            Object[] relatedObjectAttributesArray = sourceObjectAttributes.toArray();
            Object[] dependentObjectAttributesArray = targetObjectAttributes.toArray();
            for (int indexOfObjectAttribute = 0; indexOfObjectAttribute < relatedObjectAttributesArray.length; indexOfObjectAttribute++) {
                ObjectAttribute objectAttribute = (ObjectAttribute) relatedObjectAttributesArray[indexOfObjectAttribute];
                // Attributes absent from the record are skipped, while an explicit null value is
                // still copied; with OneToMany source id and target parentId, a record {id: 7}
                // yields {parentId: 7}.
                if (theSDKObjectRecord.getData().containsKey(objectAttribute.getName())) {
                    Object value = theSDKObjectRecord.objectForKey(objectAttribute.getName());
                    ObjectAttribute objectAttribute1 = (ObjectAttribute) dependentObjectAttributesArray[indexOfObjectAttribute];
                    targetObjectAttributeValues.put(objectAttribute1.getName(), value);
                }
            }
        }
        return targetObjectAttributeValues;
    }

    Integer getLastGeneratedIDForObjectService(String theObjectServiceName)
            throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getLastGeneratedIDForObjectService", "Start");
        // Reads the last generated id kept in the named object service's meta info. An
        // OfflineObjectsException is logged and rethrown unchanged, while any RuntimeException
        // from the lookup is wrapped as 2300 with the original as cause.
        try {

            KSSDKObjectService objectService = KSSDKObjectService.getInstanceByName(theObjectServiceName);
            Integer lastGeneratedId = objectService.getMetaInfo().getLastGeneratedId();
            return lastGeneratedId;
        } catch (OfflineObjectsException offlineObjects) {
            SyncLogger.getSharedInstance().logError(TAG + " : getLastGeneratedIDForObjectService", "Error in fetching lastGeneratedID. Error : "+offlineObjects.getMessage());

            throw offlineObjects;
        } catch (RuntimeException runtimeException) {
            SyncLogger.getSharedInstance().logError(TAG + " : getLastGeneratedIDForObjectService", "Error in fetching lastGeneratedID. Error : "+runtimeException.getMessage());

            throw new OfflineObjectsException(2300,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation",
                            runtimeException.getMessage()), runtimeException);
        }
    }

    static SDKObjectRecord addPrimaryKeysToSDKRecord(SDKObjectRecord theSDKRecord, Map<String, Object> theSDKOptions) {
        // Returns a new record with the same parent object whose data is the record's values
        // overlaid by the primaryKeys option, so an option value replaces the record's value for
        // the same column: data {id: 1, name: x} with primaryKeys {id: 2} gives {id: 2, name: x}.
        // The passed record's data is only read here.
        HashMap<String, Object> allAttributes = new HashMap<String, Object>(32);
        allAttributes.putAll(theSDKRecord.getData());
        allAttributes.putAll((Map<String, Object>)theSDKOptions.get("primaryKeys"));
        SDKObjectRecord sdoRecord = new SDKObjectRecord(allAttributes, theSDKRecord.getParentObject());
        return sdoRecord;
    }

    ArrayList<HashMap<String, Object>> getRelatedRecordsForGivenRecord(SDKObjectRecord theSDKRecord
            , ObjectMetadata theRelatedObjectMetadata
            , LinkedHashSet<ObjectAttribute> theRelatedObjectAttr
            , LinkedHashSet<ObjectAttribute> theTheSDKRecordAttr)
            throws OfflineObjectsException {
        // Builds the where map with getKeyValueMap and reads matching rows from the related
        // object's main table. The fourth argument names the columns read from theSDKRecord and
        // the third the columns they are matched against in the related table, paired by position.
        // Runtime failures become 2300, while OfflineObjectsException passes through after
        // logging.
        SyncLogger.getSharedInstance().logTrace(TAG + " : getRelatedRecordsForGivenRecord", "Start");
        ArrayList<HashMap<String, Object>> records = new ArrayList<HashMap<String, Object>>();
        String tableName = theRelatedObjectMetadata.getFullyQualifiedName();
        try{
            HashMap<String, Object> keyValueMap = getKeyValueMap(theSDKRecord, theRelatedObjectAttr, theTheSDKRecordAttr);
            // TableType.Main limits the lookup to the related object's main table, not its
            // companion tables.
            records = (ArrayList<HashMap<String, Object>>) KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(
                    TableType.Main, keyValueMap
                    , theRelatedObjectMetadata);
        } catch (OfflineObjectsException offlineObjects){
            SyncLogger.getSharedInstance().logError(TAG + " : getRelatedRecordsForGivenRecord", offlineObjects.getMessage());
            throw  offlineObjects;
        } catch(RuntimeException runtimeException){
            SyncLogger.getSharedInstance().logError(TAG + " : getRelatedRecordsForGivenRecord", runtimeException.getMessage());

            throw new OfflineObjectsException(2300,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation",
                            runtimeException.getMessage()), runtimeException);
        }
        return records;
    }

    /**
     * check whether the sent foreign key values differ from the stored record
     * @param theSDKRecord -user sent sdkobjectrecord
     * @param theRelatedObjectAttr - foreign key attributes
     * @return - false if no foreign key field is sent; otherwise true if no stored record matches
     * the sent foreign key values together with the primary key values, else false
     */
    static boolean areForeignKeyValuesUpdated(SDKObjectRecord theSDKRecord, LinkedHashSet<ObjectAttribute> theRelatedObjectAttr) throws OfflineObjectsException {
        ObjectMetadata objectMetadata = theSDKRecord.getParentObject().getMetadata();
        HashMap<String,Object> keyvaluemap = new HashMap<String,Object>(32);
        // Only foreign key columns the caller actually sent are collected; a column present with a
        // null value is still included.
        Iterator<ObjectAttribute> iterator = theRelatedObjectAttr.iterator();
        while (iterator.hasNext()){
            ObjectAttribute objectAttribute = iterator.next();
            if(theSDKRecord.getData().containsKey(objectAttribute.getName())){
                Object value = theSDKRecord.objectForKey(objectAttribute.getName());
                keyvaluemap.put(objectAttribute.getName(), value);
            }
        }
        if(keyvaluemap.isEmpty()){
            return false;
        }

        //also add primary key attribute value since its must for update record
        HashMap<String, Object> primaryKeyValueMapOfRecord = theSDKRecord.getPrimaryKeyValueMapOfRecord(objectMetadata.getPrimaryKey().getPrimaryKeyNamesList());
        // The record's primary key values pin the lookup to this record's own row, so another row
        // with the same foreign key values does not count as a match.
        keyvaluemap.putAll(primaryKeyValueMapOfRecord);

        //if all foreignkeys are sent with original value then do not return true
        ArrayList<HashMap<String, Object>> recordsInTableByWhereCondition = (ArrayList<HashMap<String, Object>>) KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.Main, keyvaluemap, objectMetadata);
        // Example: stored row {id: 1, parentId: 5}; an update sending {id: 1, parentId: 6} queries
        // id = 1 and parentId = 6, finds nothing and returns true, while sending parentId 5 finds
        // the row and returns false.
        if(recordsInTableByWhereCondition==null || recordsInTableByWhereCondition.size()<=0){
            //foreign keys are updating
            return true;
        }
        return false;
    }
    private static boolean areAllForeignKeyValuesSentForUpdate(SDKObjectRecord theSDKRecord, LinkedHashSet<ObjectAttribute> theRelatedObjectAttr){
        // True only when every foreign key column name is a key in the record's data; an
        // explicitly null value counts as sent, and an empty attribute set gives true.
        Iterator<ObjectAttribute> iterator = theRelatedObjectAttr.iterator();
        while (iterator.hasNext()){
            ObjectAttribute objectAttribute = iterator.next();
            if(!theSDKRecord.getData().containsKey(objectAttribute.getName())){
                return false;
            }
        }
        return true;
    }

    private static SDKObjectRecord addForeignKeysToSDKRecord(SDKObjectRecord theSDKRecord, SDKObjectRecord theExistingObjectRecord) {
        // Merges the previously fetched record under the incoming one: existing data goes in first
        // and the caller's data second, so sent values win and only absent columns are filled.
        // Example: existing {id: 1, parentId: 5, name: a} and sent {id: 1, name: b} give {id: 1,
        // parentId: 5, name: b}. The result keeps the incoming record's parent object.
        HashMap<String, Object> allAttributes = new HashMap<String, Object>(32);
        allAttributes.putAll(theExistingObjectRecord.getData());
        allAttributes.putAll(theSDKRecord.getData());
        SDKObjectRecord sdoRecord = new SDKObjectRecord(allAttributes, theSDKRecord.getParentObject());
        return sdoRecord;
    }

    /**
     * Public entry point each concrete manager implements alongside performDBOperation; nothing in
     * this class calls either of them.
     */
    public abstract Object perform(SDKObjectRecord theUserRecord, Map<String, Object> theUserOptions) throws OfflineObjectsException;

    public boolean isSDKRecordToBeDeferredFromUpload(Map<String, Object> theUserOptions) {
        SyncLogger.getSharedInstance().logTrace(TAG + " : isSDKRecordToBeDeferredForUpload ", "with options "+theUserOptions);
        // Returns true when the options hold markForUpload as a Boolean false, meaning the record
        // is held back from upload; true, a missing key, null options or a non-Boolean value such
        // as the string "false" all give false. The Boolean is read through toString and
        // parseBoolean, which yields its own value.
        boolean markForUpload = false;
        if (theUserOptions != null) {
            Object value = theUserOptions.get("markForUpload");
            if (value != null && value instanceof Boolean) {
                markForUpload = !Boolean.parseBoolean(value.toString());
            }
        }
        SyncLogger.getSharedInstance().logTrace(TAG + " : isSDKRecordToBeDeferredForUpload ", String.valueOf(markForUpload));
        return markForUpload;
    }

    public boolean checkIfRecordIsAlreadyDeferredFromUpload(SDKObjectRecord theSDKObjectRecord) throws OfflineObjectsException {
        // Refuses a non-deferred operation on a record that still has deferred changes pending: it
        // queries the history table for a row carrying this record's primary key values and a
        // change type among the deferred action codes, and throws 2314 when a returned row passes
        // the condition below. It only ever returns false, which means the check passed.
        ObjectMetadata metadata = theSDKObjectRecord.getParentObject().getMetadata();
        List<String> primaryKeysNamesList = metadata.getPrimaryKey().getPrimaryKeyNamesList();
        HashMap<String, Object> primaryKeyValueMap = theSDKObjectRecord.getPrimaryKeyValueMapOfRecord(primaryKeysNamesList);
        // The condition is built as SQL text from the primary key values joined with AND; when it
        // comes back empty, no query runs and the method returns false.
        String sqlWhereCondition = KSQueryGenerator.buildWhereConditionForColumnsWithDataAndJoinType(primaryKeyValueMap, "AND");

        String selectQuery = null;

        if(sqlWhereCondition.length()>0){
            // SELECT 1 with LIMIT 1 only tests whether such a row exists; the history table name
            // comes from CommonUtils for TableType.History and is bracket-quoted.
            selectQuery ="SELECT 1 FROM ["+ CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(),TableType.History)+"] where konysyncchangetype IN ('"
                    +MarkForUploadUtils.getDeferredActionCodesAsString()+"')  AND "+sqlWhereCondition+ " LIMIT 1";
        }

        if(selectQuery!=null) {
            List<HashMap<String, Object>> historyTableRecord = KSSyncDatabaseHelper.executeSelectQuery(selectQuery);
            if(!historyTableRecord.isEmpty() && !historyTableRecord.get(0).containsKey(1)){
                //present in history so there would be unuploaded record which is upserted,
                //so any operation on this record is not allowed
                throw new OfflineObjectsException(2314,
                        "OfflineObjectsError","Non deferred operation is not allowed on this record as previous changes are in deferred and sync pending state");
            }
        }

        return false;
    }

    public void markSDKRecordAsDeferredFromUpload(SDKObjectRecord theSDKObjectRecord) {
        // Switches the record's own action in place: create, update and delete become
        // deferredcreate, deferredupdate and deferreddelete. Any other action, partialupdate
        // included, is left unchanged and only logged, so callers cannot assume every record ends
        // up deferred.
        SyncLogger.getSharedInstance().logTrace(TAG, "markSDKRecordAsDeferredForUpload for sdk record "+theSDKObjectRecord);
        switch (theSDKObjectRecord.getAction()) {
            case create:
                SyncLogger.getSharedInstance().logDebug(TAG, "changing the sdk record create action to deferred action");
                theSDKObjectRecord.setAction(SDKObjectRecordAction.deferredcreate);
                break;
            case update:
                SyncLogger.getSharedInstance().logDebug(TAG, "changing the sdk record update action to deferred update");
                theSDKObjectRecord.setAction(SDKObjectRecordAction.deferredupdate);
                break;
            case delete:
                SyncLogger.getSharedInstance().logDebug(TAG, "changing the sdk record delete action to deferred delete");
                theSDKObjectRecord.setAction(SDKObjectRecordAction.deferreddelete);
                break;
            default:
                SyncLogger.getSharedInstance().logDebug(TAG, "sdk record action not supported for deffering");
                break;
        }
    }

    protected List<String> getColumnNamesFromMetadata(ObjectMetadata theObjectMetadata) {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getProjectionColumnsFromMetadata", "Start.");
        // Returns a new list of every attribute name in the metadata, in the iteration order of
        // its attributes map; changing the list does not touch the metadata.
        List<String> projectionColumnList = new ArrayList<String>(32);
        projectionColumnList.addAll(theObjectMetadata.getAttributes().keySet());
        return projectionColumnList;
    }

    private String getRelationshipTargetObjectAttributesKeyValuesAsString(SDKObjectRecord theSDKRecord
            , LinkedHashSet<ObjectAttribute> theRelatedObjectAttr
            , LinkedHashSet<ObjectAttribute> theTheSDKRecordAttr) {
        // Formats the looked-up key for error messages as "name = value" pairs joined by ", ", one
        // per attribute in theRelatedObjectAttr and in its order. Values come from getKeyValueMap
        // with the same arguments, so a column the record lacks prints as null, for example "id =
        // 7, code = null".
        StringBuilder stringBuilder= new StringBuilder();
        HashMap<String, Object> keyValueMap = getKeyValueMap(theSDKRecord, theRelatedObjectAttr, theTheSDKRecordAttr);

        int i = 0;
        for(ObjectAttribute objectAttribute : theRelatedObjectAttr){
            String attrName = objectAttribute.getName();
            stringBuilder.append(attrName);
            stringBuilder.append(" = ");
            stringBuilder.append(keyValueMap.get(attrName));

            // The counter i leaves the separator off after the last attribute.
            if(i< theRelatedObjectAttr.size()-1){
                stringBuilder.append(", ");
            }
            i++;
        }
        return stringBuilder.toString();
    }

    private HashMap<String, Object> getKeyValueMap(SDKObjectRecord theSDKRecord, LinkedHashSet<ObjectAttribute> theRelatedObjectAttr, LinkedHashSet<ObjectAttribute> theTheSDKRecordAttr) {
        // Pairs the two attribute sets by position: for index i it reads the record's value under
        // the i-th name of theTheSDKRecordAttr and stores it under the i-th name of
        // theRelatedObjectAttr. Both sets must list their attributes in matching order, and
        // theRelatedObjectAttr must have at least as many entries as theTheSDKRecordAttr for the
        // indexing to stay in range.
        HashMap<String, Object> keyValueMap = new HashMap<String, Object>();
        Object[] arrayRelatedObjectAttr = theTheSDKRecordAttr.toArray();
        Object[] arrayLocalObjectAttr = theRelatedObjectAttr.toArray();
        HashMap<String, Object> data = theSDKRecord.getData();
        for (int i = 0; i < arrayRelatedObjectAttr.length; i++) {
            ObjectAttribute relatedObjectAttribute = (ObjectAttribute) arrayRelatedObjectAttr[i];
            // containsKey is used instead of a null test, so an explicit null value is carried
            // into the where map while absent names are skipped, leaving the map smaller than the
            // sets.
            if (data.containsKey(relatedObjectAttribute.getName())) {
                Object value = theSDKRecord.objectForKey(relatedObjectAttribute.getName());
                ObjectAttribute localObjectAttribute = (ObjectAttribute) arrayLocalObjectAttr[i];
                keyValueMap.put(localObjectAttribute.getName(), value);
            }
        }
        return keyValueMap;
    }
}
