package sync.kony.com.syncv2library.Android.Utils.Factory;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders.IUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestBuilders.FlatUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.RequestBuilders.HierarchicalRequestBuilder;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/**
 * Internal factory class that will return hierarchical builder or Flat upload request builder based on the object setup
 * Hierarchical builder will be returned for an object that has a hierarchy
 * Flat upload request builder will be returned for an object that doesn't have any hierarchy
 */

public class UploadRequestBuilderFactory {

    private static final String TAG = UploadRequestBuilderFactory.class.getName();

    /**
     * Method to create hierarchical or Flat upload request builder based on the object hierarchy
     *
     * @param object given object to determine whether hierarchical or Flat builder needs to be returned
     * @param batch  {@link SyncBatch} device batch to be uploaded to the server
     * @param mUploadBatchParams upload batch parameters passed to the builder
     * @return either hierarchical or Flat upload builder
     * @throws OfflineObjectsException thrown when the builder cannot be created
     */
    public static IUploadRequestBuilder getUploadRequestFactory(ISyncableObject object, SyncBatch batch,
                                                                UploadBatchParams mUploadBatchParams) throws OfflineObjectsException {
        if (MetadataUtils.doesHierarchyExistInSyncableObject(object)) {
            return new HierarchicalRequestBuilder(object, batch, mUploadBatchParams);
        } else {
            SyncLogger.getSharedInstance().logInfo(TAG, "NO Hierarchy found in the sync object: " + object
                    .getFullyQualifiedName() + ". So following flat upload strategy");
            return new FlatUploadRequestBuilder(object, batch, mUploadBatchParams);
        }
    }
}
