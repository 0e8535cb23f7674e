/*
 * Reads records as a singleton. perform puts the criteria into the options and validates them
 * unless skipped. performDBOperation queries the object's table by those criteria and projects
 * each row onto the metadata's column names, so the caller gets plain field maps without the
 * table's other columns.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/** Reads the records of an object (options: metadata, and primaryKeys, whereCondition or whereConditionAsAString). */
public class KSReadORMManager extends KSBaseORMManager {

    private static class SingletonHelper {
        private static final KSReadORMManager INSTANCE = new KSReadORMManager();
    }

    private KSReadORMManager() {
    }

    public static KSReadORMManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    @Override
    public Object perform(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        setCriteriaInOptions(options);
        if (!OptionsHelper.skipValidation(options)) {
            areOptionsValid(options);
        }
        return performDBOperation(record, options);
    }

    /** The rows with the object's fields only. */
    @Override
    protected Object performDBOperation(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        // Metadata comes from the options map, not from the record, so callers must put it there.
        ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");
        List<HashMap<String, Object>> rows = getRecordsByCriteria(options, metadata, metadata.getFullyQualifiedName());
        // A null result is treated as no rows, so the method returns an empty list and never null.
        List<HashMap<String, Object>> records = new ArrayList<>(rows == null ? 0 : rows.size());
        List<String> columns = getColumnNamesFromMetadata(metadata);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            HashMap<String, Object> values = new HashMap<>(columns.size());
            for (String column : columns) {
                // A column missing from the row is stored as null, so every returned map has the
                // same key set; row columns outside the metadata are dropped.
                values.put(column, rows.get(i).get(column));
            }
            records.add(values);
        }
        return records;
    }
}
