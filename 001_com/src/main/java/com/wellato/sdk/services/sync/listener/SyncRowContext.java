package com.wellato.sdk.services.sync.listener;

import java.util.List;

public interface SyncRowContext {

    /**
     * Returns a count of rows downloaded during the sync
     * @return
     */
    long getNumberOfRowsDownloaded();

    /**
     * Returns a count of rows uploaded during the sync
     * @return
     */
    long getNumberOfRowsUploaded();

    /**
     * Returns a count of rows sent for insert during the sync
     * @return
     */
    long getNumberOfRowsSentForInsert();

    /**
     * Returns a count of rows sent for update during the sync
     * @return
     */
    long getNumberOfRowsSentForUpdate();

    /**
     * Returns a count of rows sent for delete during the sync
     * @return
     */
    long getNumberOfRowsSentForDelete();

    /**
     * Returns a count of rows received for insert during the sync
     * @return
     */
    long getNumberOfRowsReceivedForInsert();

    /**
     * Returns a count of rows received for update during the sync
     * @return
     */
    long getNumberOfRowsReceivedForUpdate();

    /**
     * Returns a count of rows received for delete during the sync
     * @return
     */
    long getNumberOfRowsReceivedForDelete();

    /**
     * Returns a count of rows acknowledged as inserted during the sync
     * @return
     */
    long getNumberOfRowsInsertedAck();

    /**
     * Returns a count of rows acknowledged as updated during the sync
     * @return
     */
    long getNumberOfRowsUpdatedAck();

    /**
     * Returns a count of rows acknowledged as deleted during the sync
     * @return
     */
    long getNumberOfRowsDeletedAck();

    /**
     * Returns a count of rows acknowledged during the sync
     * @return
     */
    long getNumberOfRowsAcknowledged();

    /**
     * Returns a count of rows that failed to upload during the sync
     * @return
     */
    long getNumberOfRowsFailedtoUpload();

    /**
     * Returns a List of upload errors
     * @return
     */
    List<UploadError> getUploadErrors();

    /**
     * Returns a List of Reconciled Primary Keys
     * @return
     */
    List<ReconciledPK> getReconciledPKs();
}
