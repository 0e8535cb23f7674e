/*
 * Moves per-object sync context between server responses, the local store and outgoing requests. A
 * response SyncContext is flattened into row maps keyed "objectname" plus either "deltacontext" or
 * "batchcontext", and those rows are written to the store in one transaction. Stored rows read
 * back for a set of filters can be rendered into the nested delta_context JSON for a request.
 * Delete helpers target rows of konysyncOBJECTDELTACONTEXT by object name. Runtime failures are
 * logged and rethrown as OfflineObjectsException with code 2460, while OfflineObjectsException
 * passes through unchanged.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DeltaContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;

public class DeltaContextUtils {
    private static final String TAG = DeltaContextUtils.class.getName();

    /**
     * Returns null rather than an empty list when the query builder yields no statement or the
     * query finds no rows, so callers must check for null before use.
     */
    public static List<HashMap<String, Object>> getDeltaContextForGivenObjectNamesAndFilters(List<HashMap<String, String>> filters) throws OfflineObjectsException {
        List<HashMap<String, Object>> deltaContext = null;
        try {
            KNYPreparedStatement preparedStatement = SQLQueryCreator.getDeltaContextReadPreparedStatementForObjects(filters);
            if(preparedStatement != null) {
                List<HashMap<String, Object>> result = KSSyncDatabaseHelper.executeSelectPreparedStatement(preparedStatement);

                // A result with zero rows is only logged as a warning, and deltaContext stays
                // null.
                if(result.size() > 0) {
                    deltaContext = result;
                    SyncLogger.getSharedInstance().logDebug("deltacontext for given name = ", deltaContext.toString());
                } else {
                    SyncLogger.getSharedInstance().logWarning(TAG, "No delta context found for the object " + printListOfNames(filters));
                }
            }
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError("DeltaContextUtils : getDeltaContextForObjectNames", "Error in fetching deltaContext.");
            throw e;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError("DeltaContextUtils : getDeltaContextForObjectNames", "Error in fetching deltaContext.");
            throw new OfflineObjectsException(2460,
                    "OfflineObjectsError",
                    String.format("%s: %s","An error has occurred in the sync layer","Error in fetching deltaContext." + e.getMessage()),e);
        }
            return deltaContext;
    }

    //Helper function to get the object names in list for logs
    private static String printListOfNames(List<HashMap<String, String>> filters) {
        // Joins each filter's "objectname" with ", ", so [{objectname:A},{objectname:B}] gives "A,
        // B". A filter without that key contributes "null", and a null or empty list gives "".
        StringBuffer ObjectName = new StringBuffer("");
        if(filters != null && !filters.isEmpty()){
            Iterator<HashMap<String, String>> iterator = filters.iterator();
            while(iterator.hasNext()) {
                HashMap<String, String> filter = iterator.next();
                ObjectName.append(filter.get("objectname"));
                if(iterator.hasNext()) {
                    ObjectName.append(", ");
                }
            }
        }
        return String.valueOf(ObjectName);
    }

    /*
     * Builds a JSON string of the form
     * {"delta_context":{"objs":{<objectname>:{"delta":<deltacontext>}}}}
     * from the given delta context rows.
     */
    public static String getJSONStringFromDeltaContextSet(List<HashMap<String, Object>> deltaContexts) {
        String jsonString = null;
        // A null or empty list returns null rather than an empty JSON object.
        if(deltaContexts != null && deltaContexts.size() > 0) {
            Map<String, Object> objectMap = new HashMap<>(32);
            for(int i = 0; i < deltaContexts.size(); i++) {
                Map<String, Object> deltaContext = new HashMap<>(2);
                // The cast requires deltacontext values to be Strings; any other type throws
                // ClassCastException.
                deltaContext.put("delta", (String) deltaContexts.get(i).get("deltacontext"));
                // Rows are keyed by object name, so a second row with the same name replaces the
                // first, and a null name becomes the key "null". For example, the row
                // {objectname:"Emp", deltacontext:"12"} yields
                // {"delta_context":{"objs":{"Emp":{"delta":"12"}}}}.
                objectMap.put(String.valueOf(deltaContexts.get(i).get("objectname")), deltaContext);
            }

            Map<String, Object> objMap = new HashMap<>(2);
            objMap.put("objs", objectMap);

            Map<String, Object> jsonMap = new HashMap<>(2);
            jsonMap.put("delta_context", objMap);

            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            jsonString = gson.toJson(jsonMap);
        }
        return jsonString;
    }

    /**
     * Sets the delta context for object names.
     *
     * @param contextData the contextData
     * @throws OfflineObjectsException the offline objects exception
     */
    public static void setDeltaContextsForObjectNames(List<Map<String, Object>> contextData)
            throws OfflineObjectsException {
        try {
            // Each map in contextData becomes a statement that inserts or updates that object's
            // stored context.
            List<KNYPreparedStatement> deltaContextInserts = SQLQueryCreator.getDeltaContextInsertOrUpdateStatementForObjects(contextData);

            // Running every statement as one transaction means the contexts of all objects are
            // written together rather than leaving some updated and others not.
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(new ArrayList<>(deltaContextInserts));

        } catch (OfflineObjectsException OOE) {
            SyncLogger.getSharedInstance().logError(TAG + " : setDeltaContextsForObjectNames", "Error in updating delta context.");
            throw OOE;
        } catch (RuntimeException RE) {
            SyncLogger.getSharedInstance().logError(TAG + " : setDeltaContextsForObjectNames", "Error in updating delta context." + RE.getMessage());
            throw new OfflineObjectsException(2460,
                    "OfflineObjectsError",
                    String.format("%s: %s","An error has occurred in the sync layer", RE.getMessage()), RE);
        }
        // This is reached only when the transaction completed without an exception.
        SyncLogger.getSharedInstance().logDebug(TAG + " : setDeltaContextsForObjectNames", "Delta context updated successfully");
    }

    /**
     * Unlike the list parser below, this uses context and its objs map without a null check.
     * Objects whose delta is null are left out, so batch context never appears in this map.
     */
    public static HashMap<String, String> parseDeltaContextIntoMap(SyncContext context) {
        HashMap<String, String> deltaContextMap = new HashMap<>(32);
        for(Map.Entry<String, DeltaContext> entry: context.getObjs().entrySet()) {
            DeltaContext delta = entry.getValue();
            String contextValue;
            contextValue = delta.getDelta();
            if(contextValue != null) {
                deltaContextMap.put(entry.getKey(), contextValue);
            }
        }
        return deltaContextMap;
    }

    /**
     * Returns null when context is null, and an empty list when it has no objects. Otherwise it
     * returns one map per object that has a delta or a stored batch context.
     */
    public static List<Map<String, Object>> parseResponseContextIntoListForObjects(SyncContext context) {
        List<Map<String, Object>> deltaContextList = null;
        if(context != null) {
            deltaContextList = new ArrayList<>(32);
            Map<String, DeltaContext> deltaContextMap = context.getObjs();
            if(deltaContextMap != null && !deltaContextMap.isEmpty()) {
                for (Map.Entry<String, DeltaContext> entry : deltaContextMap.entrySet()) {
                    DeltaContext delta = entry.getValue();

                    /*
                     * if delta tag is present - delta tag should be given preference over batch tag.
                     */
                    if (delta.getDelta() != null) {
                        Map<String, Object> deltaContextMapEntry = new HashMap<>(4);
                        deltaContextMapEntry.put("objectname", entry.getKey());
                        deltaContextMapEntry.put("deltacontext", delta.getDelta());

                        deltaContextList.add(deltaContextMapEntry);
                    } else {
                        /*
                         * If batch context is present, store it as JSON.
                         */
                        if (context.getBatchContextFlag() && delta.getBatchContext() != null) {
                            Map<String, Object> batchContextMapEntry = new HashMap<>(4);
                            // Serialized with a default Gson, which keeps HTML escaping on, unlike
                            // the request JSON built above.
                            String batchContextJSON = new Gson().toJson(delta.getBatchContext()).toString();
                            batchContextMapEntry.put("objectname", entry.getKey());
                            batchContextMapEntry.put("batchcontext", batchContextJSON);

                            deltaContextList.add(batchContextMapEntry);
                        }
                    }
                }
            } else {
                SyncLogger.getSharedInstance().logWarning(TAG, "Objects are not available in the delta context");
            }
        } else {
            SyncLogger.getSharedInstance().logWarning(TAG, "Delta context is not available");
        }
        return deltaContextList;
    }

    /**
     * The name is placed directly into the SQL text rather than bound as a parameter. A null name
     * yields where objectname = 'null', so it matches the literal text "null".
     */
    public static String queryToDeleteARowByObjectName(String objectName) {
        // Quotes in the name are doubled so it stays inside the string literal
        return "DELETE FROM [konysyncOBJECTDELTACONTEXT]"
                + " where objectname = '"
                + (objectName == null ? null : CommonUtils.escapedValueFor(objectName)) + "'";
    }

    /**
     * Prepared statement the to delete a row by object name.
     *
     * @param objectName the object name
     * @return the KSPreparedStatement
     * @throws OfflineObjectsException the offline objects exception
     */
    public static KNYPreparedStatement preparedStatementToDeleteARowByObjectName(final String objectName)
            throws OfflineObjectsException {
        KNYPreparedStatement deleteStatement;
        try {
            // A null or empty name is rejected with code 2400 before any statement is built. Being
            // an OfflineObjectsException, it is not caught by the catch below and reaches the
            // caller as-is.
            if (CommonUtils.isNullOrEmptyString(objectName)) {
                throw new OfflineObjectsException(2400,
                        "OfflineObjectsError",
                        "Cannot create Offline Object with name as null or empty string");
            }

            // The where condition is a list of maps, each pairing the column value with its data
            // type, so objectname is bound as TEXT and no quoting is needed.
            deleteStatement = KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName("konysyncOBJECTDELTACONTEXT",
                            KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                    .addWhereConditionMap(new ArrayList<LinkedHashMap<String, Object>>() {
                        {
                            add(new LinkedHashMap<String, Object>() {
                                {
                                    put("objectname", objectName);
                                    put("dataType", ObjectAttributeDataType.TEXT);
                                }
                            });
                        }
                    }).build();

        } catch (KNYDatabaseException KDE) {
            // Builder failures are converted while keeping the database error's code, domain and
            // message, so callers see a single exception type.
            throw new OfflineObjectsException(KDE.getErrorCode(), KDE.getDomain(), KDE.getMessage(), KDE);
        }

        return deleteStatement;
    }
}
