package sync.kony.com.syncv2library.Android.RequestBuilders;

import org.json.JSONArray;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;

/**
 * The pending changes of an object of the upload hierarchy, in replay order (a parent's changes were made before
 * its children's), as many as the current batch has free slots; each one taken is marked as uploaded in this session.
 */
public class HierarchicalUploadPayloadBuilder extends FlatUploadPayloadBuilder {

    public HierarchicalUploadPayloadBuilder(UploadBatchParams uploadBatchParams) {
        super(uploadBatchParams);
    }

    public JSONArray populateGivenHierarchyWithRecords(SDKObject sdkObject) throws OfflineObjectsException {
        JSONArray records = new JSONArray();
        UploadBatchParams.HierarchyContext hierarchy = uploadBatchParams.getHierarchyContext();
        for (SDKObjectRecord record : pendingRecords(sdkObject)) {
            int rowId = record.getRecordMetadata().getRowId();
            if (uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch() <= 0) {
                hierarchy.getPendingRecords().put(rowId, record);
                continue;
            }
            records.put(toUploadRecord(record, sdkObject.getMetadata()));
            hierarchy.getReplaySequenceNumberLookUpMap().put(rowId, true);
            hierarchy.getPendingRecords().remove(rowId);
            uploadBatchParams.setNumberOfFreeSlotsInCurrentBatch(uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch() - 1);
        }
        numberOfRecordsToUpload += records.length();
        return records;
    }
}
