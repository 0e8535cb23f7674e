package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

/**
 * Class containing Relationship information read from Metadata. This relationships forms the Entity relationships of an object.
 */
public class Relationship {
    /**
     * Name of the relationship
     */
    private String name;

    /**
     * Enum to specify type of relationship. It can be ONE_TO_MANY or MANY_TO_ONE.
     */
    private RelationshipType type;

    /**
     * Source object which contains this relationship
     */
    private ObjectMetadata sourceObject;

    /**
     * Set of source attributes which are references in target object. Source attribute uniquely identifies an entity in target object.
     */
    private LinkedHashSet<ObjectAttribute> sourceAttributes;

    /**
     * Target object that this source object points to.
     */
    private ObjectMetadata targetObject;

    /**
     * Target attribute list which uniquely identifies an entity in target object.
     */
    private LinkedHashSet<ObjectAttribute> targetAttributes;

    /**
     * If TRUE, then any action on Source entity can effect all records associated with Target Object. e.g. if Target is deleted, all the Source entity will be deleted
     * which are referenced to this Target entity.
     * If FALSE, then all actions on Source entity will not effect the references to Target entity.
     * E.g. If Target entity is deleted, references to that entity will not be deleted.
     */
    private boolean cascade;
    private Action action;
    private boolean backendCascadeSupport;

    /**
     * Create a Relationship object using given JSONObject and source Object Metadata
     *
     * @param sourceObject Source ObjectMetadata object
     * @param jsonObject   JSONObject containing information about the Object, received from OfflineObjects service
     *
     * @throws OfflineObjectsException In case anything is  missing or wrong in metadata.
     */
    public Relationship(ObjectMetadata sourceObject, JSONObject jsonObject) throws OfflineObjectsException {
        try {
            String typeValue = jsonObject.getString("type");
            type = RelationshipType.valueOf(typeValue);

            if (type.equals(RelationshipType.OneToOne))
                type = RelationshipType.OneToMany;

            if (type.equals(RelationshipType.OneToMany) || type.equals(RelationshipType.ManyToOne)) {
                this.sourceObject = sourceObject;

                doInitialization();
                populateDataFromJSONDictionary(jsonObject);
            } else {
                throw new OfflineObjectsException(2346, "OfflineObjectsError", "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'");
            }
        } catch (IllegalArgumentException e) {
            throw new OfflineObjectsException(2346, "OfflineObjectsError", "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'", e);
        } catch (JSONException e) {
            throw new OfflineObjectsException(2338, "OfflineObjectsError", String.format("%s: %s", "Error parsing relationships", "JSON exception caught"), e);
        }
    }

    public String getName() {
        return name;
    }

    public boolean shouldCascade() {
        return cascade;
    }

    public Action getAction() {
        return action;
    }

    public boolean isBackendCascadeSupportEnabled() {
        return backendCascadeSupport;
    }

    public RelationshipType getType() {
        return type;
    }

    public ObjectMetadata getSourceObject() {
        return sourceObject;
    }

    public LinkedHashSet<ObjectAttribute> getSourceAttributes() {
        return sourceAttributes;
    }

    public ObjectMetadata getTargetObject() {
        return targetObject;
    }

    public LinkedHashSet<ObjectAttribute> getTargetAttributes() {
        return targetAttributes;
    }

    private void doInitialization() {
        cascade = false;
        backendCascadeSupport = false;
        sourceAttributes = new LinkedHashSet<>(32);
        targetAttributes = new LinkedHashSet<>(32);
    }

    /**
     * Populate data for relationship JSONObject
     *
     * @param jsonObject JSONObject containing information about the Object, received from OfflineObjects service
     *
     * @throws OfflineObjectsException If the target object or an attribute named in the relationship does not exist
     */
    private void populateDataFromJSONDictionary(JSONObject jsonObject) throws JSONException, OfflineObjectsException {

        name = jsonObject.getString("name");
        cascade = jsonObject.getBoolean("cascade");
        backendCascadeSupport = jsonObject.getBoolean("backend_cascade_support");
        action = Action.lookup(jsonObject.getString("action").toUpperCase());

        String targetName = jsonObject.getString("target_object");
        targetName = MetadataUtils.normalizedFullyQualifiedName(targetName);
        targetObject = rootMetadataObject().objectMetadata(targetName);
        if (targetObject == null) {
            String error = "Incorrect target object name "+targetName+" found in relationship of object"+ sourceObject.getFullyQualifiedName() + " in namespace "+ sourceObject.getParentNamespaceMetadata().getName()+" in object service "+sourceObject.getObjectServiceName();
            throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships. " + error);
        }

        // Populate source and target attributes
        JSONArray jsonArray = jsonObject.getJSONArray("source_fields");
        populateSourceAttributesFromJSONDictionary(jsonArray);

        jsonArray = jsonObject.getJSONArray("target_fields");
        populateTargetAttributesFromJSONDictionary(jsonArray);
    }

    private RootMetadataObject rootMetadataObject() {
        if (sourceObject != null) {
            return sourceObject.getParentNamespaceMetadata().getParentRootMetadata();
        }
        return null;
    }

    private void populateSourceAttributesFromJSONDictionary(JSONArray jsonArray) throws JSONException, OfflineObjectsException {
        ObjectAttribute attribute;
        for (int i = 0; i < jsonArray.length(); i++) {
            String name = jsonArray.get(i).toString();
            if (name != null && !name.isEmpty()) {
                attribute = sourceObject.getAttributes().get(name);
                if (attribute == null) {
                    String error = "Incorrect source attribute name "+name+" found in relationship of object"+ sourceObject.getFullyQualifiedName() + " in namespace "+ sourceObject.getParentNamespaceMetadata().getName()+" in object service "+sourceObject.getObjectServiceName();
                    throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships. " + error);
                } else {
                    sourceAttributes.add(attribute);
                }
            }
        }
    }

    private void populateTargetAttributesFromJSONDictionary(JSONArray jsonArray) throws JSONException, OfflineObjectsException {
        ObjectAttribute attribute;
        for (int i = 0; i < jsonArray.length(); i++) {
            String name = jsonArray.get(i).toString();
            if (name != null && !name.isEmpty()) {
                attribute = targetObject.getAttributes().get(name);
                if (attribute == null) {
                    String error = "Incorrect target attribute name "+name+" found in relationship of object"+ sourceObject.getFullyQualifiedName() + " in namespace "+ sourceObject.getParentNamespaceMetadata().getName()+" in object service "+sourceObject.getObjectServiceName();
                    throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships. " + error);
                } else {
                    targetAttributes.add(attribute);
                }
            }
        }
    }
}
