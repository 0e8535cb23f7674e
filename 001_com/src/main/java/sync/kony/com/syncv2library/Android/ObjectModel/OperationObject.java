package sync.kony.com.syncv2library.Android.ObjectModel;

import org.json.JSONObject;

/** One operation of an object in metadata, e.g. "get": {"$expand": "Items"}. */
public class OperationObject {

    private final String dollarExpandValue;

    public OperationObject(JSONObject operation) {
        dollarExpandValue = operation == null ? "" : operation.optString("$expand", "");
    }

    public String getDollarExpandValue() {
        return dollarExpandValue;
    }
}
