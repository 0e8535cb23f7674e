/*
 * Builds a RootMetadataObject from an object service's metadata JSON text, turning any parse
 * failure into OfflineObjectsException 2342.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;

/** Parses the metadata JSON of an object service. */
public final class MetadataJSONParser {

    private MetadataJSONParser() {
    }

    public static RootMetadataObject parse(String json) throws OfflineObjectsException {
        try {
            return new RootMetadataObject(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            // NullPointerException is caught along with JSONException, so either failure while
            // building the objects gives this one error, with the original kept as its cause.
            throw new OfflineObjectsException(2342, "OfflineObjectsError", "Metadata JSON is invalid.", e);
        }
    }
}
