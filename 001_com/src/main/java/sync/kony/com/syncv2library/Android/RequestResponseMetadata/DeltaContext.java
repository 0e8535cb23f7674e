package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import com.google.gson.annotations.SerializedName;

/** The server's context of one object in a download response: "delta" once complete, or "bc" between batches. */
public class DeltaContext {

    @SerializedName("delta")
    private String delta;

    @SerializedName("bc")
    private Object batchContext;

    public String getDelta() {
        return delta;
    }

    public Object getBatchContext() {
        return batchContext;
    }
}
