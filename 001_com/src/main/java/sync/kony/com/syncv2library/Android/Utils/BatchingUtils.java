package sync.kony.com.syncv2library.Android.Utils;

import org.json.JSONArray;
import org.json.JSONException;

/** Splits upload payloads into batches. */
public final class BatchingUtils {

    private BatchingUtils() {
    }

    /** The first batchSize records of the payload. */
    public static JSONArray chunkUploadPayloadToBatchSize(JSONArray records, int batchSize) throws JSONException {
        JSONArray chunk = new JSONArray();
        for (int i = 0; i < records.length() && i < batchSize; i++) {
            chunk.put(records.get(i));
        }
        return chunk;
    }
}
