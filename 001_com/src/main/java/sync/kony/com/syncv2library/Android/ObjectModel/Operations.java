/*
 * Parses the operations JSON of one object. Each operation type whose enum name appears as a key
 * gets an OperationObject. Any create.parents are written into the two maps the caller passes in,
 * which accumulate across every object parsed with the same maps.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSObjectOperationType;

/**
 * The "operations" of an object in metadata. A "create" that names "parents" (objects whose records its records are
 * uploaded under) puts the object in its namespace's upload hierarchy: forward map object -> parents, reverse map
 * parent -> children.
 */
public class Operations {

    /**
     * An EnumMap keyed by type; a type absent from the JSON has no entry, so its getter returns
     * null.
     */
    private final Map<KSObjectOperationType, OperationObject> operationObjects = new EnumMap<>(KSObjectOperationType.class);

    public Operations(JSONObject operations, Map<String, List<String>> forwardDependencies,
                      Map<String, List<String>> reverseDependencies, String objectName) throws JSONException {
        for (KSObjectOperationType type : KSObjectOperationType.values()) {
            // Keys must match the enum constant names exactly. getJSONObject throws JSONException
            // if the value is not an object, which aborts the constructor.
            if (operations.has(type.name())) {
                operationObjects.put(type, new OperationObject(operations.getJSONObject(type.name())));
            }
        }
        // optJSONObject yields null when create is missing or is not an object, and then no
        // dependencies are recorded.
        JSONObject create = operations.optJSONObject(KSObjectOperationType.create.name());
        JSONArray parents = create == null ? null : create.optJSONArray("parents");
        // An empty parents array adds no forward entry and touches neither map.
        if (parents != null && parents.length() > 0) {
            List<String> parentNames = new ArrayList<>(parents.length());
            for (int i = 0; i < parents.length(); i++) {
                String parent = parents.getString(i);
                parentNames.add(parent);
                // The child list is created lazily. If objects A and B both name parent P, the
                // reverse map ends with P mapped to [A, B] in parse order; a parent listed twice
                // adds the object twice.
                if (!reverseDependencies.containsKey(parent)) {
                    reverseDependencies.put(parent, new ArrayList<String>(4));
                }
                reverseDependencies.get(parent).add(objectName);
            }
            // Any earlier forward entry under the same object name is replaced.
            forwardDependencies.put(objectName, parentNames);
        }
    }

    public OperationObject getOperationObjectByType(KSObjectOperationType type) {
        return operationObjects.get(type);
    }
}
