/*
 * Records whether setup succeeded or failed for each object service, keeping the error for each
 * failure. Each setter removes the name from the other map, so a service appears in at most one of
 * them. All methods are synchronized, and the getters hand out copies, so readers never see a map
 * that setup is still changing.
 */
package sync.kony.com.syncv2library.Android.Setup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/** The outcome of setup per object service. */
public class SetupStatus {

    /**
     * LinkedHashMap keeps the order in which services were recorded, and toString lists them in
     * that order.
     */
    private final Map<String, Boolean> successfulObjectServices = new LinkedHashMap<>(4);
    private final Map<String, OfflineObjectsException> failedObjectServices = new LinkedHashMap<>(4);

    public synchronized void clear() {
        successfulObjectServices.clear();
        failedObjectServices.clear();
    }

    public synchronized void setSuccessfulStatusForObjectService(String objectServiceName) {
        // Removing the name first lets a service that failed on an earlier attempt and now
        // succeeds be reported only as a success.
        failedObjectServices.remove(objectServiceName);
        successfulObjectServices.put(objectServiceName, true);
    }

    public synchronized void setFailureStatusForObjectService(String objectServiceName, OfflineObjectsException error) {
        successfulObjectServices.remove(objectServiceName);
        failedObjectServices.put(objectServiceName, error);
    }

    public synchronized Map<String, OfflineObjectsException> getFailedObjectServices() {
        // The copy is a plain HashMap, so callers can change it freely but it does not keep the
        // recorded order.
        return new HashMap<>(failedObjectServices);
    }

    public synchronized Map<String, Boolean> getSuccessfulObjectServices() {
        return new HashMap<>(successfulObjectServices);
    }

    /** {objectServiceName: true} for each service set up, {objectServiceName: error} for each that failed. */
    public synchronized Object getSetupStatus() {
        // The two key sets are disjoint, so putAll never overwrites a success with an error.
        HashMap<String, Object> status = new HashMap<String, Object>(successfulObjectServices);
        status.putAll(failedObjectServices);
        return status;
    }

    @Override
    public synchronized String toString() {
        StringBuilder text = new StringBuilder();
        for (String name : successfulObjectServices.keySet()) {
            text.append(name).append(": success; ");
        }
        for (Map.Entry<String, OfflineObjectsException> failed : failedObjectServices.entrySet()) {
            // Failures follow all successes; for example, "a: success; b: <error message>; ".
            text.append(failed.getKey()).append(": ").append(failed.getValue().getMessage()).append("; ");
        }
        return text.toString();
    }
}
