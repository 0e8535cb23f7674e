/*
 * Fetches object-service metadata as a task. validateInput checks inputContext for a non-empty
 * String metadata_url and a non-null version. execute sends an asynchronous GET with service and
 * API version headers plus optional queryParams. onNetworkResponseReceived then either raises an
 * OfflineObjectsException or stores the body under metadataJSONString and ends the task. execute
 * relies on validateInput having run first, because the version header is read from a field only
 * validation sets.
 */
package sync.kony.com.syncv2library.Android.Subtasks;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.HashMap;
import java.util.Map;
import java.util.UnknownFormatConversionException;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;

/*
- Input - metadata url and version
- Output- jsonString of object service metadata
*/
public final class GenericDataFetcherTask extends Task implements INetworkSyncCallback {
    private Context context;
    private String version;
    private String requestUrl;
    /**
     * Set at the start of execute and read in the response callback to log how long the request
     * took.
     */
    private long genericDataFetchStartTime;
    private final String TAG = GenericDataFetcherTask.class.getName();

    public GenericDataFetcherTask() {
        super("GenericDataFetcherTask");
    }

    @Override
    @SuppressWarnings("Unchecked")
    public void validateInput() throws InvalidTaskInputException {
        // Verify metadata url
        if (null == inputContext || inputContext.size() == 0)
            throw new InvalidTaskInputException(new NullPointerException("Null/empty inputContext"));
        if (!inputContext.keySet().contains("metadata_url"))
            throw new InvalidTaskInputException(new UnsupportedOperationException(
                    "Could not find input parameter metadata_url"));
        Object obj = inputContext.get("metadata_url");
        if (!(obj instanceof String))
            throw new InvalidTaskInputException(new UnknownFormatConversionException("metadata_url is NOT a String"));
        // A null value already fails the instanceof check above, so the test below effectively
        // rejects empty strings.
        requestUrl = String.valueOf(obj);
        if (null == requestUrl || requestUrl.isEmpty())
            throw new InvalidTaskInputException(new NullPointerException("Found null/empty value for metadata_url"));

        // Verify version

        if (null == inputContext.get("version"))
            throw new InvalidTaskInputException(new NullPointerException("Found null/empty value for version"));
        // Any non-null value is accepted and turned into text, so an Integer 2 becomes "2" in the
        // API version header.
        version = String.valueOf(inputContext.get("version"));
    }

    @Override
    public void execute() {
        genericDataFetchStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance(TAG, "Initialized");
        // Reads metadata_url again from inputContext, replacing the value stored during
        // validation.
        requestUrl = String.valueOf(inputContext.get("metadata_url"));
        final Map<String, Object> networkConfig = new HashMap<>(2);
        networkConfig.put("context", KSApplicationObject.getInstance().getApplicationContext());
        // Anonymous HashMap subclass filled by an instance initializer, capturing the version
        // field when the map is built.
        HashMap<String, String> requestHeader = new HashMap<String, String>() {
            {
                put("X-Kony-Service-Version", "2.0");
                put("X-Kony-API-Version", version);
            }
        };
        // A missing queryParams key passes null. The reply arrives through
        // onNetworkResponseReceived because this task is the callback.
        SyncNetworkUtils.GET(requestUrl, requestHeader, (HashMap<String, String>) inputContext.get("queryParams"), this, networkConfig);
    }

    @Override
    public void onNetworkResponseReceived(String response, NetworkException error) {
        SyncLogger.getSharedInstance().logPerformance(TAG, KNYPerformanceUtils.getElapsedTimeSince(genericDataFetchStartTime));
        // A non-null error takes this branch whatever the response holds. The error's code and
        // domain carry into the raised exception.
        if (null != error) {
            String errorMessage = "Failed to retrieve network response for Object Service:  " + inputContext.get("objectServiceName") ;
            SyncLogger.getSharedInstance().logError(TAG, errorMessage);
            raiseError(new OfflineObjectsException(error.getErrorCode(), error.getDomain(), errorMessage + " " + error.getMessage()));
        } else {
            SyncLogger.getSharedInstance().logInfo(TAG,
                    "Retrieved metadata JSON response for "
                            + "Object service, " + inputContext.get("objectServiceName") );
            outputContext.put("metadataJSONString", response);
            // The task is marked ended only on success; failures go through raiseError.
            setState(TaskState.Ended);
        }
    }
}
