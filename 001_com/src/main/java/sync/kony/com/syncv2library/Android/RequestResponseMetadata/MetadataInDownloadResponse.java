package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

/** The "metadata" counts of a download response. */
public class MetadataInDownloadResponse {

    private int recordCount;
    private int updatedRecords;
    private int deletedRecords;

    public int getRecordCount() {
        return recordCount;
    }

    public int getUpdatedRecords() {
        return updatedRecords;
    }

    public int getDeletedRecords() {
        return deletedRecords;
    }
}
