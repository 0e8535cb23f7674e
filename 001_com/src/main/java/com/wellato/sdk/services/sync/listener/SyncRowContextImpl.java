/*
 * Reports row statistics for a sync: downloaded and uploaded totals, sent and received counts
 * split by insert, update and delete, acknowledgement counts and a failed-upload count. It also
 * gives the lists of upload errors and reconciled keys. Each getter is a single native call on the
 * handle given to the constructor. No value is cached or checked.
 */
package com.wellato.sdk.services.sync.listener;

import java.util.List;

public class SyncRowContextImpl implements SyncRowContext {

    /**
     * Fixed at construction; every getter passes it to its matching native method.
     */
    private long ptr;

    public SyncRowContextImpl(long ptrVal) {
        this.ptr = ptrVal;
    }

    @Override
    public long getNumberOfRowsDownloaded() {
        // The long comes straight from native code with no range check, so any value the native
        // side returns reaches the caller unchanged.
        return getNumberOfRowsDownloadedJNI(ptr);
    }

    @Override
    public long getNumberOfRowsUploaded() {
        return getNumberOfRowsUploadedJNI(ptr);
    }

    @Override
    public long getNumberOfRowsSentForInsert() {
        // Each count has its own native call, so reading several counts makes several calls rather
        // than one combined read.
        return getNumberOfRowsSentForInsertJNI(ptr);
    }

    @Override
    public long getNumberOfRowsSentForUpdate() {
        return getNumberOfRowsSentForUpdateJNI(ptr);
    }

    @Override
    public long getNumberOfRowsSentForDelete() {
        return getNumberOfRowsSentForDeleteJNI(ptr);
    }

    @Override
    public long getNumberOfRowsReceivedForInsert() {
        return getNumberOfRowsReceivedForInsertJNI(ptr);
    }

    @Override
    public long getNumberOfRowsReceivedForUpdate() {
        return getNumberOfRowsReceivedForUpdateJNI(ptr);
    }

    @Override
    public long getNumberOfRowsReceivedForDelete() {
        return getNumberOfRowsReceivedForDeleteJNI(ptr);
    }

    @Override
    public long getNumberOfRowsInsertedAck() {
        // The per-operation acknowledgement counts and the overall acknowledged count come from
        // separate native methods; this class does not relate them.
        return getNumberOfRowsInsertedAckJNI(ptr);
    }

    @Override
    public long getNumberOfRowsUpdatedAck() {
        return getNumberOfRowsUpdatedAckJNI(ptr);
    }

    @Override
    public long getNumberOfRowsDeletedAck() {
        return getNumberOfRowsDeletedAckJNI(ptr);
    }

    @Override
    public long getNumberOfRowsAcknowledged() {
        return getNumberOfRowsAcknowledgedJNI(ptr);
    }

    @Override
    public long getNumberOfRowsFailedtoUpload() {
        // Read like the other counts, by one native call with no check or caching.
        return getNumberOfRowsFailedtoUploadJNI(ptr);
    }

    @Override
    public List<UploadError> getUploadErrors() {
        // The cast checks only that the result is a List; element types are checked only when an
        // element is used as an UploadError.
        return (List<UploadError>) getUploadErrorJNI(ptr);
    }

    @Override
    public List<ReconciledPK> getReconciledPKs() {
        // Like getUploadErrors, only the List type is checked here, not the ReconciledPK elements.
        return (List<ReconciledPK>) getReconciledPKsJNI(ptr);
    }

    private native long getNumberOfRowsDownloadedJNI(long ptrVal);
    private native long getNumberOfRowsUploadedJNI(long ptrVal);
    private native long getNumberOfRowsSentForInsertJNI(long ptrVal);
    private native long getNumberOfRowsSentForUpdateJNI(long ptrVal);
    private native long getNumberOfRowsSentForDeleteJNI(long ptrVal);
    private native long getNumberOfRowsReceivedForInsertJNI(long ptrVal);
    private native long getNumberOfRowsReceivedForUpdateJNI(long ptrVal);
    private native long getNumberOfRowsReceivedForDeleteJNI(long ptrVal);
    private native long getNumberOfRowsInsertedAckJNI(long ptrVal);
    private native long getNumberOfRowsUpdatedAckJNI(long ptrVal);
    private native long getNumberOfRowsDeletedAckJNI(long ptrVal);
    private native long getNumberOfRowsAcknowledgedJNI(long ptrVal);
    private native long getNumberOfRowsFailedtoUploadJNI(long ptrVal);
    private native Object getUploadErrorJNI(long ptrVal);
    private native Object getReconciledPKsJNI(long ptrVal);
}
