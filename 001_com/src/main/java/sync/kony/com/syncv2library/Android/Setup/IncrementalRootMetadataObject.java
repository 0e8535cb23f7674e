/*
 * Turns an incremental metadata delta into the SQL statements that bring the offline database up
 * to the new schema. The constructor walks every namespace and every object in the delta. Each
 * object's action picks one of three paths: drop its tables, run its full DDL, or add one column
 * per created field. The statements accumulate in delta order in a single list, which
 * getIncrementalQueries returns for the caller to run.
 */
package sync.kony.com.syncv2library.Android.Setup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

/**
 * The schema changes of an incremental metadata response, which lists the objects that changed since the stored
 * timestamp, each with its "action": a created object gets its tables, a deleted one loses them, an updated one
 * gets the columns of its fields whose "action" is CREATE. The objects are looked up in the new full metadata.
 */
public class IncrementalRootMetadataObject {

    /**
     * Statements in the order the delta lists its namespaces, objects and fields; a delta with no
     * changes leaves it empty.
     */
    private final List<String> incrementalQueries = new ArrayList<>(16);

    public IncrementalRootMetadataObject(RootMetadataObject rootMetadataObject, JSONObject delta) throws OfflineObjectsException {
        try {
            JSONArray namespaces = delta.optJSONArray("namespaces");
            // A delta without "namespaces", or a namespace without "objects", adds no statements
            // instead of failing.
            for (int n = 0; namespaces != null && n < namespaces.length(); n++) {
                JSONObject namespace = namespaces.getJSONObject(n);
                JSONArray objects = namespace.optJSONArray("objects");
                for (int o = 0; objects != null && o < objects.length(); o++) {
                    addQueriesForObject(rootMetadataObject, namespace.optString("name"), objects.getJSONObject(o));
                }
            }
        } catch (JSONException e) {
            // Any malformed node, such as an object without "name", aborts the whole delta with
            // error 2339.
            throw new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata", e);
        }
    }

    private void addQueriesForObject(RootMetadataObject root, String namespace, JSONObject objectJson) throws JSONException, OfflineObjectsException {
        String name = MetadataUtils.normalizedFullyQualifiedName(namespace, objectJson.getString("name"));
        Action action = MetadataUtils.getActionFromIncrementalJSONNode(objectJson);
        // DELETE is handled before the metadata lookup because it needs only the table names, so a
        // deleted object does not have to exist in the new full metadata.
        if (action == Action.DELETE) {
            List<String> tables = new ArrayList<>(3);
            // One name per TableType value, so every table kept for the object is dropped
            // together.
            for (TableType type : TableType.values()) {
                tables.add(sync.kony.com.syncv2library.Android.Utils.CommonUtils.getSQLTableName(name, type));
            }
            incrementalQueries.addAll(KSQueryGenerator.getDropQueryForTables(tables));
            return;
        }
        ObjectMetadata metadata = root.objectMetadata(name);
        // A created or updated object must be in the new full metadata, because its DDL and table
        // names come from there.
        if (metadata == null) {
            throw new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata: no object " + name);
        }
        // A created object gets the complete DDL of the new metadata, which covers all of its
        // fields at once.
        if (action == Action.CREATE) {
            incrementalQueries.addAll(metadata.getDDLQueries());
            return;
        }
        // Any action other than DELETE or CREATE lands here. Only fields whose own action is
        // CREATE add anything; fields with other actions add no statement.
        JSONArray fields = objectJson.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            if (Action.lookup(field.optString("action")) == Action.CREATE) {
                ObjectAttribute attribute = new ObjectAttribute(field);
                for (TableType type : TableType.values()) {
                    // One statement per table type, for example "ALTER TABLE <table> ADD COLUMN
                    // [age] <type>;" for a new field named age, repeated for each table of the
                    // object.
                    incrementalQueries.add("ALTER TABLE " + KSQueryGenerator.getTableNameforSql(metadata, type) + " ADD COLUMN ["
                            + attribute.getName() + "] " + attribute.getDataType().toString() + ";");
                }
            }
        }
    }

    public List<String> getIncrementalQueries() {
        return incrementalQueries;
    }
}
