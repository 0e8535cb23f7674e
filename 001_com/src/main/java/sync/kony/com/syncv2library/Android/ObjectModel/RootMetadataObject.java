/*
 * Parses root metadata in two passes. The first pass builds every namespace, with its objects,
 * into an insertion-ordered map, keying an empty name as "kony_unnamed". The second pass turns
 * each object's raw child relationships into Relationship objects, links both ends and then sorts
 * that namespace's dependency maps. Lookups by fully qualified name and DDL generation both read
 * the finished map.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

/**
 * The metadata of an object service: {"timestamp": delta context of the metadata, "uploadcache": bool,
 * "namespaces": [{"name", "objects": [...]}]}. All objects are registered before their relationships are built.
 */
public class RootMetadataObject {

    /**
     * Insertion order follows the JSON array, and it sets the order of the generated DDL queries.
     */
    private final LinkedHashMap<String, NamespaceMetadata> namespaceMetadataDictionary = new LinkedHashMap<>(4);
    private final String timestamp;
    private final boolean uploadCacheEnabled;

    public RootMetadataObject(JSONObject metadata) throws OfflineObjectsException {
        // This is null when the key is absent.
        timestamp = metadata.optString("timestamp", null);
        uploadCacheEnabled = metadata.optBoolean("uploadcache", false);
        JSONArray namespaces = metadata.optJSONArray("namespaces");
        // Only a missing or non-array namespaces key fails. An empty array is accepted and yields
        // no namespaces.
        if (namespaces == null) {
            throw new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata: no namespaces");
        }
        try {
            for (int i = 0; i < namespaces.length(); i++) {
                // The root passes itself in while it is still being constructed; the namespace map
                // is still filling at that point.
                NamespaceMetadata namespace = new NamespaceMetadata(namespaces.getJSONObject(i), this);
                // A later namespace with the same name replaces the earlier one in the map.
                namespaceMetadataDictionary.put(namespace.getName().isEmpty() ? "kony_unnamed" : namespace.getName(), namespace);
            }
            // This pass starts only after every namespace has been built, so relationships are
            // resolved against the complete set of objects.
            for (NamespaceMetadata namespace : namespaceMetadataDictionary.values()) {
                for (ObjectMetadata object : namespace.getObjectMetadataDictionary().values()) {
                    JSONArray relationships = object.getRawChildRelationships();
                    for (int i = 0; relationships != null && i < relationships.length(); i++) {
                        Relationship relationship = new Relationship(object, relationships.getJSONObject(i));
                        ObjectMetadata related = relationship.getTargetObject();
                        // For OneToMany the declaring object is the parent; for any other type the
                        // roles flip and it becomes the child. Each relationship is stored once on
                        // each side.
                        if (relationship.getType() == RelationshipType.OneToMany) {
                            object.addChildRelationship(relationship);
                            related.addParentRelationship(relationship);
                        } else {
                            object.addParentRelationship(relationship);
                            related.addChildRelationship(relationship);
                        }
                    }
                }
                namespace.sortHierarchicalDependencyMapsByParentHierarchyFirst();
            }
        } catch (JSONException e) {
            // JSON errors in either pass are wrapped with the same code 2339 as a missing
            // namespaces array.
            throw new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata", e);
        }
    }

    public LinkedHashMap<String, NamespaceMetadata> getNamespaceMetadataDictionary() {
        return namespaceMetadataDictionary;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isUploadCacheEnabled() {
        return uploadCacheEnabled;
    }

    /** The object of the given fully qualified name ("ns.Object", or "Object" in the unnamed namespace). */
    public ObjectMetadata objectMetadata(String fullyQualifiedName) {
        // For example, "ns.Order" looks up namespace "ns" and object "Order". The method returns
        // null when either the namespace or the object is unknown.
        String namespace = MetadataUtils.namespaceNameFromFullyQualifiedName(fullyQualifiedName);
        NamespaceMetadata namespaceMetadata = namespaceMetadataDictionary.get(namespace.isEmpty() ? "kony_unnamed" : namespace);
        return namespaceMetadata == null ? null
                : namespaceMetadata.getObjectMetadataDictionary().get(MetadataUtils.objectNameFromFullyQualifiedName(fullyQualifiedName));
    }

    /**
     * Queries are concatenated namespace by namespace and object by object, in insertion order.
     */
    public List<String> generateDDLQueriesForObjects() {
        List<String> queries = new ArrayList<>(32);
        for (NamespaceMetadata namespace : namespaceMetadataDictionary.values()) {
            for (ObjectMetadata object : namespace.getObjectMetadataDictionary().values()) {
                queries.addAll(object.getDDLQueries());
            }
        }
        return queries;
    }
}
