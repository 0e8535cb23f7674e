package sync.kony.com.syncv2library.Android.Setup.Utils;

import android.os.Build;

import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IBaseResponseMetadata;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.MetadataJSONParser;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.IncrementalRootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;

/**
 * The Class MetadataUtils.
 */
public class MetadataUtils {

	/** The Constant TAG. */
	private static final String TAG = MetadataUtils.class.getName();

	/**
	 * Checks if is kony unnamed.
	 * 
	 * @param namespaceName
	 *            the namespace name
	 * @return true, if is kony unnamed
	 */
	public static boolean isKonyUnnamed(String namespaceName) {
		// Comparison ignores case; a null name throws.
		return namespaceName.equalsIgnoreCase("kony_unnamed");
	}

	/**
	 * Normalized fully qualified name.
	 * 
	 * @param fullyQualifiedName
	 *            the fully qualified name
	 * @return the string
	 */
	public static String normalizedFullyQualifiedName(String fullyQualifiedName) {
		// Round-trips through the split, so a name with more than two dot-separated parts comes
		// back as "".
		return normalizedFullyQualifiedName(namespaceNameFromFullyQualifiedName(fullyQualifiedName), objectNameFromFullyQualifiedName(fullyQualifiedName));
	}

	/**
	 * Normalized fully qualified name.
	 * 
	 * @param namespaceName
	 *            the namespace name
	 * @param objectName
	 *            the object name
	 * @return the string
	 */
	public static String normalizedFullyQualifiedName(String namespaceName, String objectName) {
		// An empty object name yields "" even when a namespace is given. The namespace and dot are
		// added only when both parts are non-empty.
		String fullyQualifiedName = "";
		if (!CommonUtils.isNullOrEmptyString(objectName)) {
			fullyQualifiedName = objectName;
			if (!CommonUtils.isNullOrEmptyString(namespaceName)) {
				fullyQualifiedName = namespaceName + "." + objectName;
			}
		}
		return fullyQualifiedName;
	}

	/**
	 * Namespace name from fully qualified name.
	 * 
	 * @param fullyQualifiedName
	 *            the fully qualified name
	 * @return the string
	 */
	public static String namespaceNameFromFullyQualifiedName(String fullyQualifiedName) {
		return componentAtIndex(0, fullyQualifiedName);
	}

	/**
	 * Object name from fully qualified name.
	 * 
	 * @param fullyQualifiedName
	 *            the fully qualified name
	 * @return the string
	 */
	public static String objectNameFromFullyQualifiedName(String fullyQualifiedName) {
		return componentAtIndex(1, fullyQualifiedName);
	}

	/**
	 * Component at index.
	 * 
	 * @param index
	 *            the index
	 * @param fullyQualifiedName
	 *            the fully qualified name
	 * @return the string
	 */
	private static String componentAtIndex(int index, String fullyQualifiedName) {
		// Splits the name on dots. "ns.Obj" gives "ns" at index 0 and "Obj" at index 1. A bare
		// "Obj" gives "" for the namespace and "Obj" for the object. "a.b.c" gives "" for both,
		// and any index of 2 or more gives "".
		String component = "";
		if (index >= 2) {
			return component;
		}
		// A null or empty name is reported as an out-of-bounds index rather than returning "", so
		// callers must catch this or pass a non-empty name.
		if (fullyQualifiedName == null || fullyQualifiedName.isEmpty()) {
			throw new ArrayIndexOutOfBoundsException(index);
		}

		// String.split drops trailing empty pieces, so "ns." yields one component and is read as
		// an object named "ns" with no namespace.
		String[] components = componentsOfFullyQualifiedName(fullyQualifiedName);
		int componentCount = components.length;
		if (componentCount > 2) {
			return component;
		}
		if (componentCount == 2) {
			component = components[index];
		}
		// A single component is taken to be the object name, so index 0 keeps "" for a name with
		// no namespace.
		if (componentCount == 1 && index == 1) {
			component = components[0];
		}
		return component;
	}

	/**
	 * Components of fully qualified name.
	 * 
	 * @param fullyQualifiedName
	 *            the fully qualified name
	 * @return the string[]
	 */
	private static String[] componentsOfFullyQualifiedName(String fullyQualifiedName) {
		return fullyQualifiedName.split("\\.");

	}

	/**
	 * Check for errors in metadata.
	 * 
	 * @param metadata
	 *            the metadata
	 * @throws OfflineObjectsException
	 *             the offline objects exception
	 */
	public static void checkForErrorsInMetadata(IBaseResponseMetadata metadata) throws OfflineObjectsException {
		// Collects every failure from the error-code check so they can all be attached to the
		// single exception thrown below.
		List<Throwable> exsList = new ArrayList<>(8);

		try {
			SyncNetworkUtils.checkErrorCode(metadata.getErrorCode(), metadata.getErrorMessage());
		} catch (NetworkException | RuntimeException e) {
			exsList.add(e);
		}

		// Nothing is thrown when the error-code check passes.
		if (exsList.size() > 0) {
			OfflineObjectsException ex = new OfflineObjectsException(2906,
					"OfflineObjectsError",
					String.format("%s: %s", "Invalid value for parameters while setting up tasks", "Invalid value of params in error code"));
			// Throwable.addSuppressed exists only from API level 19. Older devices keep just the
			// last collected failure, chained as the cause.
			if (Build.VERSION.SDK_INT >= 19) {
				for (Throwable e : exsList) {
					ex.addSuppressed(e);
				}
			} else {
				Throwable re = exsList.get(exsList.size() - 1);
				ex.initCause(re);
			}
			throw ex;
		}
	}

	/**
	 * Gets the meta table queries.
	 * 
	 * @return the meta table queries
	 */
	public static List<String> getMetaTableQueries() {

		final List<String> tableQueries = new ArrayList<String>() {
			{
				// Each statement uses IF NOT EXISTS, so running the list again on an existing
				// database leaves the tables in place.
				add("CREATE TABLE IF NOT EXISTS [konysyncOBJECTDELTACONTEXT] (objectname TEXT, filter TEXT, deltacontext TEXT, batchcontext TEXT, PRIMARY KEY(objectname, filter));");
				add("CREATE TABLE IF NOT EXISTS [konysyncMETAINFO] (id INTEGER PRIMARY KEY, uploadsessionno INTEGER, filtervalue TEXT, replaysequencenumber INTEGER, lastgeneratedid INTEGER, scopename TEXT);");
				add("CREATE TABLE IF NOT EXISTS [konysyncMETADATA] (objectServiceName TEXT PRIMARY KEY, metadataJSON TEXT, deltaContext TEXT, version TEXT);");
				add("CREATE TABLE IF NOT EXISTS [konysyncUPLOADCACHE] (object_name TEXT PRIMARY KEY, object_type TEXT, request_body TEXT, request_id TEXT, request_context TEXT, no_of_reattempts INTEGER, last_attempted DATE);");
				add("CREATE TABLE IF NOT EXISTS [konysyncBLOBMANAGER] (id TEXT PRIMARY KEY, filePath TEXT NOT NULL, state INTEGER, markForDeletion INTEGER, lastUpdatedTimeStamp TEXT DEFAULT CURRENT_TIMESTAMP);");
			}
		};
		return tableQueries;
	}

	/**
	 * Gets the meta attributes.
	 * 
	 * @param tableType
	 *            the table type
	 * @return the meta attributes
	 */
	public static Map<String, Object> getMetaAttributes(TableType tableType) {
		SyncLogger.getSharedInstance().logDebug(TAG, "Constructing meta attributes for table type " + tableType);
		Map<String, Object> metaAttributes = new HashMap<String, Object>(32);
		// Construct the meta attributes

		ObjectAttribute attribute_CHANGETYPE = getMetaObjectAttribute("konysyncchangetype", ObjectAttributeDataType.INTEGER);
		ObjectAttribute attribute_UPLOADSESSIONNO = getMetaObjectAttribute("uploadsessionno", ObjectAttributeDataType.INTEGER);
		ObjectAttribute attribute_HASHSUM = getMetaObjectAttribute("konysynchashsum", ObjectAttributeDataType.TEXT);

		// Original and Main tables get the same three tracking columns. History also gets the
		// replay sequence number and change time. Any other table type gets an empty map.
		switch (tableType) {
		case Original:
		case Main: {
			metaAttributes.put("konysyncchangetype", attribute_CHANGETYPE);
			metaAttributes.put("uploadsessionno", attribute_UPLOADSESSIONNO);
			metaAttributes.put("konysynchashsum", attribute_HASHSUM);
			break;
		}
		case History: {
			ObjectAttribute attribute_REPLAYSEQUENCENUMBER = getMetaObjectAttribute("replaysequencenumber", ObjectAttributeDataType.INTEGER);
			ObjectAttribute attribute_CHANGETIME = getMetaObjectAttribute("konysyncchangetime", ObjectAttributeDataType.NUMERIC);
			metaAttributes.put("konysyncchangetype", attribute_CHANGETYPE);
			metaAttributes.put("uploadsessionno", attribute_UPLOADSESSIONNO);
			metaAttributes.put("konysynchashsum", attribute_HASHSUM);
			metaAttributes.put("replaysequencenumber", attribute_REPLAYSEQUENCENUMBER);
			metaAttributes.put("konysyncchangetime", attribute_CHANGETIME);
			break;
		}
		default:
			break;
		}
		SyncLogger.getSharedInstance().logDebug(TAG, " meta attributes " + metaAttributes);

		return metaAttributes;
	}

	/**
	 * Gets the meta object attribute.
	 * 
	 * @param name
	 *            the name
	 * @param dataType
	 *            the data type
	 * @return the meta object attribute
	 */
	private static ObjectAttribute getMetaObjectAttribute(String name, ObjectAttributeDataType dataType) {
		SyncLogger.getSharedInstance().logDebug(TAG, "Constructing meta attribute object with name " + name + " attribue data type " + dataType);
		// Every tracking column is nullable, because these columns are added on top of the
		// object's own schema.
		ObjectAttribute attribute = new ObjectAttribute();
		attribute.setName(name);
		attribute.setIsNullable(true);
		attribute.setDataType(dataType);
		SyncLogger.getSharedInstance().logDebug(TAG, " attribute object " + attribute.getName());
		return attribute;
	}

	/**
	 * Gets the relationship object between objects by name.
	 * 
	 * @param relationshipObjects
	 *            the relationship objects
	 * @param sourceObjectName
	 *            the source object name
	 * @param targetObjectName
	 *            the target object name
	 * @return the relationship object between objects by name
	 */
	public static Relationship getRelationshipObjectBetweenObjectsByName(List<Relationship> relationshipObjects, String sourceObjectName, String targetObjectName) {
		// Matches both names ignoring case and returns the first match. It returns null when no
		// relationship links the pair.
		for (Relationship relationship : relationshipObjects) {
			if (relationship.getSourceObject().getName().equalsIgnoreCase(sourceObjectName) && relationship.getTargetObject().getName().equalsIgnoreCase(targetObjectName))
				return relationship;
		}
		return null;
	}

	/**
	 * Gets the related object name list.
	 * 
	 * @param sdkObject
	 *            the sdk object
	 * @return the related object name list
	 * @throws JSONException
	 *             the JSON exception
	 */
	public static String[] getRelatedObjectNameList(SDKObject sdkObject) throws JSONException {

		// Keeps the order of the child relationships. An entry without "target_object" throws
		// JSONException.
		JSONArray jArray = sdkObject.getMetadata().getRawChildRelationships();
		String[] array = new String[jArray.length()];
		for (int i = 0; i < jArray.length(); i++) {
			String targetObject = jArray.getJSONObject(i).getString("target_object");
			array[i] = targetObject;
		}
		return (array);

	}

	/**
	 * Gets the foreign key value map.
	 * 
	 * @param recordOfTargetObject
	 *            the record of target object
	 * @param targetAttributeSet
	 *            the target attribute set
	 * @param sourceAttributeSet
	 *            the source attribute set
	 * @return the foreign key value map
	 */
	public static HashMap<String, Object> getForeignKeyValueMap(Map<String, Object> recordOfTargetObject, LinkedHashSet<ObjectAttribute> targetAttributeSet,
			LinkedHashSet<ObjectAttribute> sourceAttributeSet) {
		HashMap<String, Object> foreignKeyValueMap = new HashMap<String, Object>(32);
		// Source and target attributes are paired by position in each set's insertion order, so
		// both sets must list the key columns in the same order. The target set must hold at least
		// as many entries as the source set.
		Object[] sourceAttributes = sourceAttributeSet.toArray();
		Object[] targetsAttributes = targetAttributeSet.toArray();
		Object value = null;
		ObjectAttribute attribute = null;
		ObjectAttribute correspondingAttribute = null;
		for (int i = 0; i < sourceAttributes.length; i++) {
			// For each foreign key attribute in the source object, create a
			// value map to query the parent object
			attribute = (ObjectAttribute) sourceAttributes[i];
			// Values are read from the record by source attribute name but stored under the target
			// attribute name. For example, source "parentId" with value 7 and target "id" gives
			// {id=7}.
			value = recordOfTargetObject.get(attribute.getName());
			correspondingAttribute = (ObjectAttribute) targetsAttributes[i];
			// This value can be added to the foreign keys value map using the
			// targetObject's attribute name and the attribute value. This way,
			// this map can be directly used to find the parent object using
			// KS's schema library
			if (value != null) {
				foreignKeyValueMap.put(correspondingAttribute.getName(), value);
			}
		}
		return foreignKeyValueMap;
	}

	/**
	 * As the name suggests, this method returns a bool to check if the object
	 * provided has an auto generated primary key
	 * 
	 * @param sdkObject
	 *            the sdk object
	 * @return the result
	 */
	public static boolean doesObjectHaveAutoGeneratedPrimaryKey(SDKObject sdkObject) {
		for (ObjectAttribute attribute : sdkObject.getMetadata().getPrimaryKey().getPrimaryKeyAttributeSet()) {
			if (attribute.isAutoGenerated())
				return true;
		}
		return false;
	}

	/**
	 * Gets the namespace metadata map.
	 * 
	 * @param syncableObject
	 *            the syncable object
	 * @return the namespace metadata map
	 */
	public static LinkedHashMap<String, NamespaceMetadata> getNamespaceMetadataMap(ISyncableObject syncableObject) {
		LinkedHashMap<String, NamespaceMetadata> namespaceMetadataDictionary = null;
		RootMetadataObject rootMetaDataObjectDictionary = SetupManager.getSharedInstance().getSetupContext()
				.get(syncableObject.getFullyQualifiedName());
		// Returns null when no setup context is stored for the object's fully qualified name.
		namespaceMetadataDictionary = rootMetaDataObjectDictionary == null ? null : rootMetaDataObjectDictionary.getNamespaceMetadataDictionary();

		return namespaceMetadataDictionary;
	}

	/**
	 * Checks whether any namespace of the syncable object has a forward
	 * hierarchical dependency.
	 * 
	 * @param syncableObject
	 *            the syncable object
	 * @return true, if successful
	 */
	public static boolean doesHierarchyExistInSyncableObject(ISyncableObject syncableObject) {
		LinkedHashMap<String, NamespaceMetadata> namespaceMetadataDictionary = getNamespaceMetadataMap(syncableObject);

		if (namespaceMetadataDictionary == null) {
			return false;
		}
		// Stops at the first namespace with a forward hierarchical dependency; a single one is
		// enough to switch to the hierarchical upload strategy.
		for (Map.Entry<String, NamespaceMetadata> namespaceDict : namespaceMetadataDictionary.entrySet()) {
			String namespaceName = namespaceDict.getKey();
			if (namespaceDict.getValue().getForwardHierarchicalDependencyMap().size() > 0)
			{
				SyncLogger.getSharedInstance().logInfo(TAG,
						"Hierarchy found in the namespace: " + namespaceName + ". So following hierarchical upload strategy");
				return true;
			}
		}
		return false;

	}

	/**
	 * Checks if is binary column.
	 * 
	 * @param columnName
	 *            the column name
	 * @param metadata
	 *            the metadata
	 * @return true, if is binary column
	 */
	public static boolean isBinaryColumn(String columnName, ObjectMetadata metadata) {
		return metadata.getBinaryAttributes().containsKey(columnName);

	}

	public static RootMetadataObject parseSetupMetadataJSONString(String metadataJSONString) throws OfflineObjectsException {
		long start = System.currentTimeMillis();
		SyncLogger.getSharedInstance().logPerformance(TAG, "Initialized");

		// Rejects null or empty input before parsing, so the parser never sees an empty string.
		validateMetadataJSONString(metadataJSONString);

		RootMetadataObject rootMetadataObject = MetadataJSONParser.parse(metadataJSONString);

		SyncLogger.getSharedInstance().logPerformance(TAG, KNYPerformanceUtils.getElapsedTimeSince(start));

		return rootMetadataObject;
	}

	/**
	 * Either throws or returns true; the result is not used by the caller.
	 */
	private static boolean validateMetadataJSONString(String metadataJSONString) throws OfflineObjectsException {
		if (CommonUtils.isNullOrEmptyString(metadataJSONString)) {
			throw new OfflineObjectsException(2342, "OfflineObjectsError", "Metadata JSON is invalid.");
		}
		return true;
	}

	public static void createTablesForObjectService(RootMetadataObject rootMetadataObject, ObjectServiceMetadataContext context) throws OfflineObjectsException {
		// The object DDL, the meta info row and the metadata row run in one transaction. A failure
		// in any of them leaves none of the schema behind.
		List<String> ddlQueries = rootMetadataObject.generateDDLQueriesForObjects();
		final String service = context.getName();
		String insertIntoMetaInfo = MetaInfoUtils.getMetaInfoTableInsertQueryForObjectService(service);
		// The meta info insert is added only when a query is returned for this service.
		if (null != insertIntoMetaInfo) {
			ddlQueries.add(insertIntoMetaInfo);
		}
		// The root metadata timestamp is stored in the deltaContext column. The metadata row is
		// appended last, after the object tables it describes.
		ddlQueries.add(getSQLInsertQueryForMetadataTable(context.getMetadataJSONString(), rootMetadataObject.getTimestamp(), service, context.getObjectServiceVersion()));
		KSSyncDatabaseHelper.executeQueriesAsTransaction(ddlQueries);
	}

	public static void persistIncrementalSchemaUpdatesForObjectService(JSONObject jsonObject, RootMetadataObject rootMetadataObject, ObjectServiceMetadataContext context)
			throws OfflineObjectsException {
		IncrementalRootMetadataObject incrementalRootMetadataObject = new IncrementalRootMetadataObject(rootMetadataObject, jsonObject);
		// The schema changes and the metadata row update are applied together, so the stored
		// metadata JSON and version never get ahead of the tables.
		List<String> updateQueries = incrementalRootMetadataObject.getIncrementalQueries();
		final String service = context.getName();
		// The UPDATE matches on objectServiceName, so it relies on the row inserted when the
		// service's tables were first created. Without that row it changes nothing.
		updateQueries.add(getSQLUpdateQueryForMetadataTable(context.getMetadataJSONString(), rootMetadataObject.getTimestamp(), service, context.getObjectServiceVersion()));
		KSSyncDatabaseHelper.executeQueriesAsTransaction(updateQueries);
	}

	private static String getSQLInsertQueryForMetadataTable(String metadataJSON, String deltaContext, String objectServiceName, String objectServiceVersion) {
		return String.format("INSERT INTO [konysyncMETADATA]( objectServiceName, metadataJSON, deltaContext ,version) values ('%s', '%s', '%s', '%s');",
				escapedOrNull(objectServiceName), CommonUtils.escapedValueFor(metadataJSON), escapedOrNull(deltaContext), escapedOrNull(objectServiceVersion));
	}

	private static String escapedOrNull(String value) {
		return value == null ? null : CommonUtils.escapedValueFor(value);
	}

	private static String getSQLUpdateQueryForMetadataTable(String metadataJSON, String deltaContext, String objectServiceName, String objectServiceVersion) {
		return String.format("UPDATE [konysyncMETADATA] SET metadataJSON= '%s',deltaContext= '%s',version= '%s' WHERE objectServiceName = '%s';",
				CommonUtils.escapedValueFor(metadataJSON), escapedOrNull(deltaContext), escapedOrNull(objectServiceVersion), escapedOrNull(objectServiceName));
	}

	/**
	 * Creates the bookkeeping tables in one transaction; repeat calls are harmless because of IF
	 * NOT EXISTS.
	 */
	public static void setupMetaTables() throws OfflineObjectsException {
		List<String> qArray = MetadataUtils.getMetaTableQueries();
		KSSyncDatabaseHelper.executeQueriesAsTransaction(qArray);
	}

	/**
	 * Extract action value from JSON node
	 * 
	 * @param jsonNode
	 *            : root json node
	 * @return action : Action
	 * @throws JSONException
	 */
	public static Action getActionFromIncrementalJSONNode(JSONObject jsonNode) throws JSONException {

		// getString throws JSONException when "action" is missing, so the UPDATE default below
		// only covers an empty value.
		String incrementalAction = jsonNode.getString("action");

		// An empty action is treated as an update.
		incrementalAction = CommonUtils.isNullOrEmptyString(incrementalAction) ? "UPDATE" : incrementalAction;
		Action action = Action.lookup(incrementalAction);
		return action;
	}
}
