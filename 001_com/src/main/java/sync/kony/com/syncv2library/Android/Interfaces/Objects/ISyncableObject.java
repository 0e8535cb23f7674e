/*
 * Contract between a sync session and what it syncs, either a single object or an object service
 * with all its objects. The upload methods pick the objects of a batch, build the request, parse
 * the response, receive the uploaded objects with the response metadata and persist the updates.
 * The download methods read the stored delta context, build the request body from it, parse each
 * batch and persist the changes and the new delta context. Progress events go through their own
 * subscribe and notify methods, apart from the sync session subscriptions inherited from
 * IOfflineCapabilities.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Capabilities.IOfflineCapabilities;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSOperationType;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;

/** What a sync session runs on: an object, or an object service with all its objects. */
public interface ISyncableObject extends IOfflineCapabilities {
    String getObjectServiceName();

    String getFullyQualifiedName();

    String getEndPointURLString() throws OfflineObjectsException;

    String version() throws OfflineObjectsException;

    SyncLevel getSyncLevel();

    KSOperationType getOperationType();

    void setOperationType(KSOperationType operationType);

    /**
     * Runs a session with the given options; the result or error goes to completionHandler and
     * progress to progressCallback.
     */
    void startSync(Map<String, Object> options, ICompletionHandler completionHandler, SyncProgressCallback progressCallback);

    boolean cancelSync() throws OfflineObjectsException;

    boolean isSyncPermittedNow();

    void prepareForSession();

    ArrayList<String> getObjectNames();

    void subscribeForSyncProgressEvents(ISyncProgressEventListener listener);

    void unsubscribeForSyncProgressEvents();

    /**
     * Carries the object that raised the event together with its phase, state and progress map.
     */
    void syncProgressEventNotification(ISyncableObject notifyingObject, SyncSessionPhase phase, SyncSessionState state, HashMap<String, Object> progress);

    boolean areThereAnyListenersForSyncProgressEvents();

    /**
     * Builds the upload request for the given batch with its batch parameters and the session's
     * sync options.
     */
    HashMap<String, Object> createUploadRequest(SyncBatch currentBatch, UploadBatchParams uploadBatchParams, Map<String, Object> syncOptions) throws OfflineObjectsException;

    HashMap<String, Object> parseUploadResponse(String response) throws OfflineObjectsException;

    void onObjectsUpload(List<SDKObject> uploadedObjects, UploadResponseMetadata uploadResponseMetadata);

    void persistUpdatesFromUploadResponse() throws OfflineObjectsException;

    HashMap<String, Object> createDownloadRequest(Map<String, Object> syncOptions) throws OfflineObjectsException;

    /**
     * Takes the delta contexts in the same list-of-maps shape that getDeltaContext returns and
     * turns them into the body parameter of a download request.
     */
    String buildDownloadRequestBodyParam(List<HashMap<String, Object>> deltaContexts) throws OfflineObjectsException;

    /**
     * Parses one download response within the current batch.
     */
    HashMap<String, Object> parseDownloadResponse(String response, SyncBatch currentBatch) throws OfflineObjectsException;

    List<HashMap<String, Object>> getDeltaContext() throws OfflineObjectsException;

    void persistDeltaContext(SyncContext syncContext) throws OfflineObjectsException;

    void persistDownloadChangesWithDeltaContext(SyncContext syncContext) throws OfflineObjectsException;

    /**
     * Returns the objects whose pending changes go into the given upload batch.
     */
    ArrayList<SDKObject> objectsToUpload(SyncBatch currentBatch, UploadBatchParams uploadBatchParams) throws OfflineObjectsException;

    List<SDKObject> getObjectsToPersist();

    void clearObjectsToPersist();
}
