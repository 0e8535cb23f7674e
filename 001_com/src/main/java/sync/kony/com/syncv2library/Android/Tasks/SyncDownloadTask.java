/*
 * Runs a single download batch as a Task. execute builds the request through the syncable object,
 * times it and sends it as a GET or POST. The network callback then parses the response, persists
 * the records together with the returned delta context, fills outputContext for the next batch,
 * reports progress and ends the task. Every failure on either side ends the task through
 * raiseError. The batch's timings are added to the session's Stats only when the input context
 * carries syncStats.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.DeltaContextUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;

/**
 * One download batch: the request that the syncable object builds (from its stored delta context for the first
 * batch, from the previous batch's context after it) goes to the server, the records of the response are applied to
 * the offline database with the new delta context. When the server has more records, the output holds the body of
 * the next batch's request (batch_context).
 */
public class SyncDownloadTask extends Task {

    private final ISyncableObject syncObject;

    public SyncDownloadTask(ISyncableObject syncObject) {
        super("SyncDownloadTask");
        this.syncObject = syncObject;
    }

    @Override
    public void execute() {
        // Batch numbering starts at 1 when the input does not give a number.
        final int batchNumber = inputContext.containsKey("downloadBatchNumber") ? (Integer) inputContext.get("downloadBatchNumber") : 1;
        final SyncBatch batch = new SyncBatch();
        StatsUtils.setBatchNumberForGivenBatch(batch, batchNumber);
        try {
            long requestStart = System.currentTimeMillis();
            // A copy, so adding the batch number does not change the task's own inputContext.
            Map<String, Object> options = new HashMap<String, Object>(inputContext);
            options.put("downloadBatchNumber", batchNumber);
            // The returned map is read below for "url", "requestHeader", "requestBody" and
            // "queryParams".
            HashMap<String, Object> request = syncObject.createDownloadRequest(options);
            StatsUtils.setRequestCreationTime(batch, KNYPerformanceUtils.getElapsedTime(requestStart));
            // Started is reported before any network call, with the batch number filled in.
            notifyProgress(SyncSessionState.Started, batch);
            // The headers are copied into a new map so the request's own map is not touched;
            // missing headers become an empty map.
            HashMap<String, String> headers = request.get("requestHeader") == null ? new HashMap<String, String>(2)
                    : new HashMap<>((Map<String, String>) request.get("requestHeader"));
            String body = (String) request.get("requestBody");
            Map<String, String> queryParams = (Map<String, String>) request.get("queryParams");
            Map<String, Object> networkConfig = new HashMap<>(2);
            networkConfig.put("context", KSApplicationObject.getInstance().getApplicationContext());
            // Taken just before the call is made, so the network time covers sending, waiting and
            // receiving.
            final long networkStart = System.currentTimeMillis();
            INetworkSyncCallback callback = new INetworkSyncCallback() {
                @Override
                public void onNetworkResponseReceived(String response, NetworkException error) {
                    StatsUtils.setNetworkDurationTime(batch, KNYPerformanceUtils.getElapsedTime(networkStart));
                    if (error != null) {
                        // A network failure keeps its code, domain, message and user info, so the
                        // app sees the server's details.
                        OfflineObjectsException downloadError = new OfflineObjectsException(error.getErrorCode(), error.getDomain(), error.getMessage(), error);
                        downloadError.setUserInfo(error.getUserInfo());
                        raiseError(downloadError);
                        return;
                    }
                    // The response is handled on whatever thread the network layer uses to call
                    // back.
                    handleResponse(response, batchNumber, batch);
                }
            };
            // An empty or missing body selects a GET; any body selects a POST that carries it.
            if (CommonUtils.isNullOrEmptyString(body)) {
                sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils.GET((String) request.get("url"), headers, queryParams, callback, networkConfig);
            } else {
                sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils.POST((String) request.get("url"), headers, queryParams, body, callback, networkConfig);
            }
        } catch (OfflineObjectsException error) {
            raiseError(error);
        } catch (RuntimeException error) {
            raiseError(new OfflineObjectsException(2474, "OfflineObjectsError",
                    String.format("%s: %s", "Sync download failed with an error", error.getMessage()), error));
        }
    }

    private void handleResponse(String response, int batchNumber, SyncBatch batch) {
        try {
            long parseStart = System.currentTimeMillis();
            // The batch is passed in so parsing can record figures on it; the result carries the
            // response's DownloadResponseMetadata under "metadataObject".
            HashMap<String, Object> parsed = syncObject.parseDownloadResponse(response, batch);
            StatsUtils.setResponseParsingTimeForGivenBatch(batch, KNYPerformanceUtils.getElapsedTime(parseStart));
            DownloadResponseMetadata metadata = (DownloadResponseMetadata) parsed.get("metadataObject");
            long persistStart = System.currentTimeMillis();
            // The records and the new delta context are stored in one call, so the next session
            // resumes from this batch's context.
            syncObject.persistDownloadChangesWithDeltaContext(metadata.getSyncContext());
            StatsUtils.setDataPersistenceTimeForGivenBatch(batch, KNYPerformanceUtils.getElapsedTime(persistStart));
            // The next batch reads this number, and hasMoreRecords tells the caller whether to run
            // another one.
            outputContext.put("downloadBatchNumber", batchNumber);
            outputContext.put("hasMoreRecords", metadata.getHasMoreRecords());
            outputContext.put("downloadBatchErrors", new ArrayList<HashMap<String, Object>>(0));
            // When more records remain, the next request body is built from the delta contexts
            // this response returned. A context string that parses to null yields an empty list.
            if (metadata.getHasMoreRecords()) {
                List<HashMap<String, Object>> contexts = new ArrayList<>(4);
                List<Map<String, Object>> parsedContexts = DeltaContextUtils.parseResponseContextIntoListForObjects(metadata.getSyncContext());
                for (int i = 0; parsedContexts != null && i < parsedContexts.size(); i++) {
                    contexts.add(new HashMap<>(parsedContexts.get(i)));
                }
                outputContext.put("batch_context", syncObject.buildDownloadRequestBodyParam(contexts));
            }
            // Stats are collected only when the session passed a Stats object in its input.
            Stats stats = (Stats) inputContext.get("syncStats");
            if (stats != null) {
                stats.getSyncStats().addDownloadBatchStats(batch);
            }
            // Ended marks the last batch; InProgress means another batch follows.
            notifyProgress(metadata.getHasMoreRecords() ? SyncSessionState.InProgress : SyncSessionState.Ended, batch);
            // The task ends only after the data is persisted and progress is reported, so the next
            // step sees a complete outputContext.
            setState(TaskState.Ended);
        } catch (OfflineObjectsException error) {
            raiseError(error);
        } catch (RuntimeException error) {
            raiseError(new OfflineObjectsException(2474, "OfflineObjectsError",
                    String.format("%s: %s", "Sync download failed with an error", error.getMessage()), error));
        }
    }

    /**
     * The progress map is built only when listeners exist, so a batch without listeners pays
     * nothing for it.
     */
    private void notifyProgress(SyncSessionState state, SyncBatch batch) {
        if (syncObject.areThereAnyListenersForSyncProgressEvents()) {
            HashMap<String, Object> progress = new HashMap<>(8);
            progress.put("objectName", syncObject.getFullyQualifiedName());
            progress.put("phase", SyncSessionPhase.Download.name());
            progress.put("state", state.name());
            progress.put("batchNumber", batch.getBatchNumber());
            progress.put("numberOfRecords", batch.getNumberOfRecords());
            syncObject.syncProgressEventNotification(syncObject, SyncSessionPhase.Download, state, progress);
        }
    }
}
