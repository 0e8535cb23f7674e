/*
 * Carries the record counts of a download response's "metadata": a total, a record count, and how
 * many records were created, updated, partly updated and deleted. Only getters exist here, so each
 * count stays 0 unless something else fills it.
 */
package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

/** The "metadata" counts of a download response. */
public class MetadataInDownloadResponse {

    private int totalRecords;
    private int recordCount;
    private int createdRecords;
    private int updatedRecords;
    private int partialUpdatedRecords;
    private int deletedRecords;

    public int getTotalRecords() {
        return totalRecords;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public int getCreatedRecords() {
        return createdRecords;
    }

    public int getUpdatedRecords() {
        return updatedRecords;
    }

    public int getPartialUpdatedRecords() {
        return partialUpdatedRecords;
    }

    public int getDeletedRecords() {
        return deletedRecords;
    }
}
