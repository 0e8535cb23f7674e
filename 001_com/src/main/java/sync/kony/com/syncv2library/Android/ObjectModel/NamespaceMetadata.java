package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * Represents a Namespace containing metadata information for a group of Objects
 */
public class NamespaceMetadata {
    /**
     * Represents name of the NamespaceMetadata Object
     */
    private final String name;

    /**
     * Represents parent RootMetadataObject
     */
    private RootMetadataObject parentRootMetadata;

    /**
     * Map containing all the ObjectMetadata in the namespace
     */
    private final LinkedHashMap<String, ObjectMetadata> objectMetadataDictionary = new LinkedHashMap<>(32);

    /**
     * Map of objects whose key is an object name (i.e. source object)
     * whose value is a list of names of objects that the source objects refer to (i.e. target objects)
     */
    private final Map<String, List<String>> forwardHierarchicalDependencyMap = new HashMap<>(32);

    /**
     * Map of objects whose key is an object name (i.e. target object)
     * whose value is a list of names of objects that refer to the target objects (i.e. source objects)
     */
    private final Map<String, List<String>> reverseHierarchicalDependencyMap = new HashMap<>(32);

    /**
     * Names of the objects in forwardHierarchicalDependencyMap
     * sorted according to hierarchical order
     */
    private List<String> orderedHierarchicalObjectNameList = new ArrayList<>(32);

    /**
     * This returns the live map, so changes made by callers affect later sorting.
     */
    public Map<String, List<String>> getForwardHierarchicalDependencyMap() {
        return forwardHierarchicalDependencyMap;
    }

    public Map<String, List<String>> getReverseHierarchicalDependencyMap() {
        return reverseHierarchicalDependencyMap;
    }

    public List<String> getOrderedHierarchicalObjectNameList() {
        return orderedHierarchicalObjectNameList;
    }

    /**
     * @param name : Name of the namespace
     */
    public NamespaceMetadata(String name) {
        this.name = normalizeNamespaceName(name);
    }

    /**
     * Creates  a NamespaceMetadata object using JSONObject received from OfflineObjects service and assigns given RootMetadataObject to its parent
     * rootMetadata property.
     *
     * @param metadata    JSONObject containing namespace metadata received from OfflineObjects service
     * @param rootMetaObj Parent RootMetadataObject
     *
     * @throws OfflineObjectsException
     */
    public NamespaceMetadata(JSONObject metadata, RootMetadataObject rootMetaObj) throws OfflineObjectsException {
        // The parent is set first because each ObjectMetadata built below is given this partly
        // constructed instance.
        setParentRootMetadata(rootMetaObj);

        name = normalizeNamespaceName(metadata.optString("name"));
        JSONArray obectsList = metadata.optJSONArray("objects");
        // A missing or empty objects array is rejected with error 2403.
        if (obectsList != null && obectsList.length() > 0) {
            populateGenericObjectMetadataListFromMetadataJson(obectsList);
        } else {
            throw new OfflineObjectsException(2403, "OfflineObjectsError", "Unable to parse namespace metadata");
        }
    }

    /**
     * Builds orderedHierarchicalObjectNameList from the keys of forwardHierarchicalDependencyMap, sorted according to hierarchical order i.e on the basis of their parent first.
     */
    public void sortHierarchicalDependencyMapsByParentHierarchyFirst() {
        // Objects are ordered by level, highest first, and level 0 comes last. If A refers to B
        // and B refers to C, then C=0, B=1 and A=2, giving A, B, C. Ties keep the key order of the
        // HashMap, since the sort is stable.
        orderedHierarchicalObjectNameList = new ArrayList<>(forwardHierarchicalDependencyMap.keySet());
        // Names are matched case-insensitively, so names that differ only in case share a
        // dependency entry and a level.
        final Map<String, List<String>> dependencyMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        dependencyMap.putAll(forwardHierarchicalDependencyMap);
        final Map<String, Integer> levels = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String objectName : orderedHierarchicalObjectNameList)
            getHierarchyLevel(objectName, dependencyMap, levels, new TreeSet<>(String.CASE_INSENSITIVE_ORDER));
        Collections.sort(orderedHierarchicalObjectNameList, new Comparator<String>() {
            @Override
            public int compare(String name1, String name2) {
                // Levels are small and non-negative, so the subtraction cannot overflow.
                return levels.get(name2) - levels.get(name1);
            }
        });
    }

    /**
     * A level is one more than the highest level among the objects this object refers to. A
     * referenced object that is not a key, or has an empty list, gets level 0.
     */
    private int getHierarchyLevel(String objectName, Map<String, List<String>> dependencyMap, Map<String, Integer> levels, Set<String> visiting) {
        Integer level = levels.get(objectName);
        if (level != null)
            return level;
        List<String> parentList = dependencyMap.get(objectName);
        int result = 0;
        if (parentList != null && !parentList.isEmpty()) {
            // An object already on the current path means a cycle. It is counted as level 0 here
            // and is not cached, which keeps the recursion finite.
            if (!visiting.add(objectName))
                return 0;
            for (String parentName : parentList)
                result = Math.max(result, getHierarchyLevel(parentName, dependencyMap, levels, visiting) + 1);
            visiting.remove(objectName);
        }
        // The result is cached only after all referenced objects are resolved, so each object is
        // computed once per sort.
        levels.put(objectName, result);
        return result;
    }

    /**
     * Populates object metadata list from JSONArray
     *
     * @param metaData JSONArray of object metadata received from OfflineObjects service
     *
     * @throws OfflineObjectsException Exception related to offline objects sync metadata
     */
    private void populateGenericObjectMetadataListFromMetadataJson(JSONArray metaData) throws OfflineObjectsException {
        int arrlength = metaData.length();

        JSONObject objectData;
        for (int i = 0; i < arrlength; i++) {
            try {
                // Any element that is not a JSON object aborts parsing with error 2345.
                objectData = metaData.getJSONObject(i);
            } catch (JSONException e) {
                throw new OfflineObjectsException(2345, "OfflineObjectsError", "Metadata JSON from server does not contain OBJECTS key", e);
            }

            ObjectMetadata objMetaData = objectMetadataFromJSONDictionary(objectData);

            // Objects with a null or empty name are skipped. A repeated name replaces the earlier
            // value but keeps its first insertion position.
            if (!CommonUtils.isNullOrEmptyString(objMetaData.getName())) {
                objectMetadataDictionary.put(objMetaData.getName(), objMetaData);
            }
        }
    }

    /**
     * Method to convert JSONObject to ObjectMetadata object using JSONObject
     *
     * @param metaData JSONObject containing ObjectMetadata received from OfflineObjects service
     *
     * @throws OfflineObjectsException Exception related to offline objects sync metadata
     */
    private ObjectMetadata objectMetadataFromJSONDictionary(JSONObject metaData) throws OfflineObjectsException {
        return new ObjectMetadata(metaData, this);
    }

    public String getName() {
        // The placeholder for a missing name is reported as an empty name. A namespace actually
        // named kony_unnamed, in any case, also reports empty.
        if (name.equalsIgnoreCase("kony_unnamed")) {
            return "";
        } else return name;
    }

    public RootMetadataObject getParentRootMetadata() {
        return parentRootMetadata;
    }

    private void setParentRootMetadata(RootMetadataObject parentRootMetadata) {
        this.parentRootMetadata = parentRootMetadata;
    }

    public LinkedHashMap<String, ObjectMetadata> getObjectMetadataDictionary() {
        return objectMetadataDictionary;
    }

    public ObjectMetadata objectAtIndex(int index) {
        ObjectMetadata object = null;
        // Out-of-range indexes return null. Each call copies all values into an array, so the cost
        // is linear in the object count.
        if (index >= 0 && index < objectMetadataDictionary.size())
            object = (ObjectMetadata) objectMetadataDictionary.values().toArray()[index];

        return object;
    }

    private static String normalizeNamespaceName(String namespaceName) {
        if (CommonUtils.isNullOrEmptyString(namespaceName))
            return "kony_unnamed";

        return namespaceName;
    }
}
