/*
 * Sets up one object service by getting its metadata, building the root metadata object and
 * handing it back in the output context. execute reads the input context and either parses the
 * stored metadata JSON at once or starts a download subtask. The subtask reports back through
 * taskEventReceived. That full download leads to one of three outcomes: table creation, a second
 * delta download with a timestamp filter, or a fallback to the stored JSON when the network call
 * failed. Routing depends on shared flags (shouldCreateObjectTables, isOffline,
 * shouldDoIncrementalSetup) that are set in sequence, so later handlers rely on earlier ones
 * having run.
 */
package sync.kony.com.syncv2library.Android.Setup.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.HashMap;

import org.json.JSONException;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.MetadataJSONParser;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Setup.Utils.ObjectServiceMetadataContext;
import sync.kony.com.syncv2library.Android.Subtasks.GenericDataFetcherTask;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class ObjectServiceSetupTask extends Task implements ITaskListener {

    private final String TAG = ObjectServiceSetupTask.class.getName();
    private String objectServiceName;
    private String version;
    private String metadataURLString;
    private String fullMetadataJSON; // used in delta call to merge changes to original metadata json
    /**
     * Set true only when the download errored and stored JSON is used instead; it turns on the
     * version check and turns off the incremental path.
     */
    private Boolean isOffline = false;
    private boolean isIncrementalSetupEnabled;
    private boolean shouldCreateObjectTables;
    /**
     * Decided after the full metadata is parsed; while false, downloader events go to the full
     * handler, and once true the next downloader's events go to the incremental handler.
     */
    private boolean shouldDoIncrementalSetup = false;
    private ObjectServiceMetadataContext objectServiceMetadataContext;
    private RootMetadataObject rootMetadataObject;
    /**
     * Replaced by a fresh instance for the delta call, so the identity check in taskEventReceived
     * then matches the second download.
     */
    private GenericDataFetcherTask metadataDownloader;

    /**
     * Subtask registration failures are only printed, so the object is still built even if the
     * downloader is not attached.
     */
    public ObjectServiceSetupTask() throws OfflineObjectsException {
        super("ObjectServiceSetupTask");
        try {
            metadataDownloader = new GenericDataFetcherTask();
            this.addSubTask(metadataDownloader);
        } catch (TooManySubTasksException e) {
            e.printStackTrace();
        } catch (CyclicParentChildHierarchyException e) {
            e.printStackTrace();
        } catch (TaskAlreadyStartedException e) {
            e.printStackTrace();
        } catch (InvalidSubtaskException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute() {
        try {
            initializeLocalVariables();
            SyncLogger.getSharedInstance().logDebug(TAG, "Started setup for " + objectServiceName + "object service.");

            // Tables are created only when the metadata table has no entry for this service;
            // otherwise the existing tables are kept.
            shouldCreateObjectTables = !objectServiceMetadataContext.doesMetadataTableContainObjectService();

            // A network call is made when tables are needed or incremental setup is on; otherwise
            // no download happens and the stored JSON is parsed directly.
            if (shouldCreateObjectTables || isIncrementalSetupEnabled) {
                // Subscribing before start means the downloader's end or error event cannot be
                // missed.
                metadataDownloader.subscribeForTaskUpdates(this);
                prepareInputsForMetadataDownloader();
                metadataDownloader.start();
            } else {
                // parse the stored metadata json and prepare root metadata object and output context
                rootMetadataObject = MetadataJSONParser.parse(objectServiceMetadataContext.getMetadataJSONString());
                populateOutputContextAndSetStateToEnded();
            }
        } catch (OfflineObjectsException e) {
            raiseError(e);
        }
    }

    private void initializeLocalVariables() throws OfflineObjectsException {
        objectServiceMetadataContext = (ObjectServiceMetadataContext) inputContext.get("objectServiceMetadataContext");
        // The cast unboxes into a primitive, so the input context must contain "incrementalSetup";
        // a missing key gives null and a NullPointerException.
        isIncrementalSetupEnabled = (Boolean) inputContext.get("incrementalSetup");
        objectServiceName = objectServiceMetadataContext.getName();
        version = objectServiceMetadataContext.getObjectServiceVersion();
    }

    private void prepareInputsForMetadataDownloader() {
        metadataDownloader.getInputContext().put("metadata_url", objectServiceMetadataContext.getMetadataURLString());
        metadataDownloader.getInputContext().put("version", version);
        metadataDownloader.getInputContext().put("objectServiceName", objectServiceName);
    }

    @Override
    synchronized public void taskEventReceived(TaskEvent taskEvent) {
        if (taskEvent.getEventSourceTask().equals(metadataDownloader)) {
            if (shouldDoIncrementalSetup) {
                handleIncrementalDownloaderTask(metadataDownloader);
            } else
                handleDownloaderTask(metadataDownloader);
        }
    }

    private void handleIncrementalDownloaderTask(Task task) {

        if (task.getState().equals(TaskState.Ended)) {
            // Unsubscribing first stops further events from this finished downloader.
            task.unsubscribeForTaskUpdates(this);

            String metadataJSON = String.valueOf(task.getOutputContext().get("metadataJSONString"));
            processIncrementalJSONAndUpdateTables(metadataJSON);
            // Failures in the delta step are reported through raiseError rather than thrown, so
            // this check stops the task from being set to Ended after an error.
            if (getState().equals(TaskState.Errored)) {
                return;
            }
            populateOutputContextAndSetStateToEnded();

        } else if (task.getState().equals(TaskState.Errored)) {
            task.unsubscribeForTaskUpdates(this);

            String errorDescription = "Failed to retrieve network response for Object Service:  " + task.getInputContext().get("objectServiceName");

            SyncLogger.getSharedInstance().logError(TAG, errorDescription);

            // The subtask's own error is reused when one can be built from its error context;
            // otherwise a generic 2332 error is raised. Unlike the full path, there is no offline
            // fallback here.
            OfflineObjectsException syncException = SyncUtils.getSyncExceptionFromTaskErrorContext(task.getErrorContext());
            if (syncException != null) {
                raiseError(syncException);
            } else {
                raiseError(new OfflineObjectsException(2332, "OfflineObjectsError", String.format("%s: %s", "Metadata refresh failed with an error", errorDescription)));
            }
        }
    }

    private void handleDownloaderTask(Task task) {

        if (task.getState().equals(TaskState.Ended)) {
            task.unsubscribeForTaskUpdates(this);

            String metadataJSON = String.valueOf(task.getOutputContext().get("metadataJSONString"));
            // Reset so a successful download skips the offline version check.
            isOffline = false;
            processJSONAndRootMetadataObject(metadataJSON);
            if (getState().equals(TaskState.Errored)) {
                return;
            }
            if (shouldDoIncrementalSetup) {
                // Kept because processIncrementalJSONAndUpdateTables restores this full JSON onto
                // the context before merging the delta into it.
                fullMetadataJSON = metadataJSON;
                startIncrementalCall();
            } else {
                try {
                    // The JSON is stored on the context before tables are created from the parsed
                    // root object.
                    objectServiceMetadataContext.setMetadataJSONString(metadataJSON);
                    createTables();
                    populateOutputContextAndSetStateToEnded();
                } catch (OfflineObjectsException e) {
                    raiseError(e);
                }
            }


        } else if (task.getState().equals(TaskState.Errored)) {
            task.unsubscribeForTaskUpdates(this);

            // Must be set before processJSONAndRootMetadataObject so the version check runs and
            // incremental setup is disabled.
            isOffline = true;

            String metadataJSON = objectServiceMetadataContext.getMetadataJSONString();
            // Null means no metadata was ever stored for this service, so setup cannot continue
            // without the network.
            if (metadataJSON != null) {
                processJSONAndRootMetadataObject(metadataJSON);
                if (getState().equals(TaskState.Errored)) {
                    return;
                }
                try {
                    objectServiceMetadataContext.setMetadataJSONString(metadataJSON);
                    createTables();
                    populateOutputContextAndSetStateToEnded();
                } catch (OfflineObjectsException e) {
                    raiseError(e);
                }
            } else {
                // Reports the service name and version from the downloader's inputs.
                String errorDescription = "Could not refresh metadata due to network error, object service metadata is not available offline for app version: " + task.getInputContext().get("objectServiceName") + " version: " + task.getInputContext().get("version");

                SyncLogger.getSharedInstance().logError(TAG, errorDescription);

                OfflineObjectsException syncException = SyncUtils.getSyncExceptionFromTaskErrorContext(task.getErrorContext());
                if (syncException != null) {
                    raiseError(syncException);
                } else {
                    raiseError(new OfflineObjectsException(2332, "OfflineObjectsError", String.format("%s: %s", "Metadata refresh failed with an error", errorDescription)));
                }
            }
        }
    }

    private void prepareInputsForIncrementalMetadataDownloader() {
        prepareInputsForMetadataDownloader();
        // Adds the stored offline version so the delta request carries the version being upgraded
        // from.
        metadataDownloader.getInputContext().put("oldVersion", objectServiceMetadataContext.getOfflineObjectServiceVersion());
    }


    private void startIncrementalCall() {
        metadataDownloader = new GenericDataFetcherTask();
        metadataDownloader.subscribeForTaskUpdates(this);
        prepareInputsForIncrementalMetadataDownloader();

        // add delta context
        final String deltaContext = objectServiceMetadataContext.getDelatContext();
        // Anonymous HashMap subclass holding one filter; for example a delta context of "123"
        // gives "timestamp eq 123".
        HashMap<String, String> queryParams = new HashMap<String, String>() {{
            put("$filter", "timestamp eq " + deltaContext);
        }};

        // Both inputs must be set before start, because the downloader begins with whatever its
        // input context holds then.
        metadataDownloader.getInputContext().put("queryParams", queryParams);
        metadataDownloader.start();

    }

    /**
     * Applies the incremental changes to metadata json and metadata tables.
     *
     * @param metadataJSON incremental metadata json received from the server
     */
    private void processIncrementalJSONAndUpdateTables(String metadataJSON) {
        try {

            /*
             * restore old metadata json
             * this would be used in getting old metadata and persisting latest changes
             */
            objectServiceMetadataContext.setMetadataJSONString(fullMetadataJSON);
            // The delta JSON is parsed and merged using the root object built from the full
            // download and the context that now holds the full JSON.
            MetadataUtils.persistIncrementalSchemaUpdatesForObjectService(CommonUtils.getJSONObjectFromJSONString(metadataJSON), rootMetadataObject, objectServiceMetadataContext);
        } catch (JSONException e) {
            // A malformed delta response is wrapped with code 2339.
            raiseError(new OfflineObjectsException(2339, "OfflineObjectsError", String.format("%s: %s", "Metadata refresh failed with an error", e)));
        } catch (OfflineObjectsException e) {
            raiseError(e);
        }
    }

    private void processJSONAndRootMetadataObject(String metadataJSON) {

        try {

            if (isOffline) {
                String offlineObjectServiceVersion = objectServiceMetadataContext.getOfflineObjectServiceVersion();
                String objectServiceVersion = objectServiceMetadataContext.getObjectServiceVersion();
                // Runs only in offline mode. For example, stored "1.0" against current "2.0"
                // fails, while "v1" against "V1" passes because of the case-insensitive compare.
                // An empty stored version skips the check.
                if (!CommonUtils.isNullOrEmptyString(offlineObjectServiceVersion) && !offlineObjectServiceVersion.equalsIgnoreCase(objectServiceVersion)) {
                    String errorDescription = "offline setup failed due to version mismatch. existing version =" + offlineObjectServiceVersion + " and new version =" + version;

                    SyncLogger.getSharedInstance().logError(TAG, errorDescription);

                    raiseError(new OfflineObjectsException(2332, "OfflineObjectsError", String.format("%s: %s", "Metadata refresh failed with an error", errorDescription)));
                    // Returning leaves rootMetadataObject unparsed; callers see the Errored state
                    // and stop.
                    return;
                }
            }
            // parse and create root metadata object to be used by subtasks
            rootMetadataObject = MetadataUtils.parseSetupMetadataJSONString(metadataJSON);
            // Must follow the parse, because the incremental decision reads the parsed root
            // object's timestamp.
            populateConditionalProperties();

        } catch (OfflineObjectsException e) {
            raiseError(e);
        }
    }

    private void createTables() throws OfflineObjectsException {

        // When the service is already in the metadata table, this does nothing, including in the
        // offline fallback.
        if (shouldCreateObjectTables) {
            MetadataUtils.createTablesForObjectService(rootMetadataObject, objectServiceMetadataContext);
        }
    }

    /**
     * Checked in priority order: offline or new tables always mean a plain setup. Only when
     * incremental setup is enabled does the context's comparison with the server timestamp decide.
     */
    private void populateConditionalProperties() throws OfflineObjectsException {
        if (isOffline) {
            shouldDoIncrementalSetup = false;
        } else if (shouldCreateObjectTables) {
            shouldDoIncrementalSetup = false;
        } else if (isIncrementalSetupEnabled) {
            shouldDoIncrementalSetup = objectServiceMetadataContext.isDeltaContextChanged(rootMetadataObject.getTimestamp());
        } else {
            shouldDoIncrementalSetup = false;
        }
    }


    private void populateOutputContextAndSetStateToEnded() {
        // Callers read the result under the key "rootMetadataObject"; the state is set to Ended
        // only after the output is in place.
        outputContext.put("rootMetadataObject", rootMetadataObject);
        setState(TaskState.Ended);
    }
}
