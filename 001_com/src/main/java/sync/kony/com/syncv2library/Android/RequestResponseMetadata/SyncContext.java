package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/** The "deltaContext" of a download response: {"objs": {object: DeltaContext}, "batchContext": true between batches}. */
public class SyncContext {

    @SerializedName("objs")
    private Map<String, DeltaContext> objs;

    @SerializedName("batchContext")
    private boolean batchContextFlag;

    public Map<String, DeltaContext> getObjs() {
        return objs;
    }

    public boolean getBatchContextFlag() {
        return batchContextFlag;
    }
}
