/*
 * Adds to the base response status the paging of a download (current and next batch id, and
 * whether more records remain), its record counts by kind, and the sync context and conflict
 * policy the response carries.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Metadata;

import sync.kony.com.syncv2library.Android.Constants.SyncConflictResolutionPolicy;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;

/** The status and counts of a download response. */
public abstract class IDownloadResponseMetadata implements IBaseResponseMetadata {
    public abstract boolean getHasMoreRecords();

    public abstract String getBatchID();

    public abstract String getNextBatchID();

    public abstract int getTotalRecords();

    public abstract int getRecordCount();

    public abstract int getCreatedRecords();

    public abstract int getUpdatedRecords();

    public abstract int getPartialUpdatedRecords();

    public abstract int getDeletedRecords();

    public abstract SyncContext getSyncContext();

    public abstract SyncConflictResolutionPolicy getConflictPolicy();
}
