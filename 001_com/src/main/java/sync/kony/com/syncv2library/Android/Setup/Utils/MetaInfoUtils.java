package sync.kony.com.syncv2library.Android.Setup.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;

public class MetaInfoUtils {

    private static final String TAG = MetaInfoUtils.class.getName();

    /**
     * Loads meta info for the given object service.
     *
     * @param objectServiceName name of the service for which info is required.
     * @return The first meta info record for the given service, or null if none exists.
     */
    public static Map<String, Object> getMetaInfoForObjectServiceName(String objectServiceName) throws OfflineObjectsException {

        String selectQuery = SQLQueryCreator.getSelectQueryForMetaInfoTable(objectServiceName);
        List<HashMap<String, Object>> records = KSSyncDatabaseHelper.executeSelectQuery(selectQuery);
        if (records.size() > 0) {
            SyncLogger.getSharedInstance().logDebug(TAG, "Successfully fetched the metainfo for the object service : " + objectServiceName);
            return records.get(0);
        } else {
            SyncLogger.getSharedInstance().logWarning(TAG, "MetaInfo not found for the object service : " + objectServiceName);
        }
        return null;
    }

    /**
     * Updates the meta data table for a given object service.
     *
     * @param objectServiceName name of the service to be updated.
     * @param data              data which is to be updated.
     */
    public static void updateMetaInfoForObjectServiceName(String objectServiceName, Map<String, Object> data) throws OfflineObjectsException {

        String updateQuery = SQLQueryCreator.getUpdateQueryForMetaInfoTable(objectServiceName, data);
        KSSyncDatabaseHelper.executeQuery(updateQuery);
    }

    public static String getMetaInfoTableInsertQueryForObjectService(String objectServiceName) throws OfflineObjectsException {

        // Create meta info for the new object service
        Map<String, Object> metaInfoObject = new HashMap<>(8);
        metaInfoObject.put("uploadsessionno", 0);
        metaInfoObject.put("replaysequencenumber", 0);
        metaInfoObject.put("lastgeneratedid", -1);
        metaInfoObject.put("scopename", objectServiceName);

        // Build the insert query for the meta info of the new object service
        String insertQueryMetaInfo = SQLQueryCreator.getInsertQueryForMetaInfoTable(metaInfoObject);
        return insertQueryMetaInfo;
    }
}
