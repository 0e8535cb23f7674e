package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSObjectOperationType;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.OperationObject;
import sync.kony.com.syncv2library.Android.ObjectModel.Operations;

/**
 * The Class CommonUtils contains common utility methods used across the sdk.
 *
 */
public class CommonUtils {
	
	private static final String TAG = CommonUtils.class.getName();

	/**
	 * Strips any run of '[' or ']' characters from the start, and the pattern below does the same
	 * at the end, so "[[orders]]" becomes "orders". Brackets inside the name are kept.
	 */
	private static final Pattern TABLE_REGX_REMOVELEADING_BRACKETS = Pattern.compile("^(\\[|])+");
	private static final Pattern TABLE_REGX_REMOVETRAILING_BRACKETS = Pattern
	        .compile("(\\[|])+$");

	/**
	 * Data types for the sync bookkeeping columns that appear in stored rows but not in the
	 * object's attribute metadata. convertToOrderedKeyValuePairs falls back to this map when a key
	 * is not an attribute.
	 */
	private static final HashMap<String, ObjectAttributeDataType> syncMetaInfoDataTypeMap;
	static {
		syncMetaInfoDataTypeMap = new HashMap<>(4);
		syncMetaInfoDataTypeMap.put("konysyncchangetype", ObjectAttributeDataType.INTEGER);
		syncMetaInfoDataTypeMap.put("uploadsessionno", ObjectAttributeDataType.INTEGER);
		syncMetaInfoDataTypeMap.put("replaysequencenumber", ObjectAttributeDataType.INTEGER);
		syncMetaInfoDataTypeMap.put("konysynchashsum", ObjectAttributeDataType.TEXT);
	}

	/**
	 * Checks if is source null or empty string.
	 *
	 * @param toBeVerified
	 *            the to be verified
	 * @return true, if is source null or empty string
	 */
	public static boolean isNullOrEmptyString(String toBeVerified) {
		// Whitespace-only strings count as empty.
		return (toBeVerified == null || toBeVerified.trim().length() == 0);
	}
	
	/**
	 * Checks if is hashmap null or empty.
	 *
	 * @param hashmap the hashmap
	 * @return true, if is null or empty map
	 */
	public static boolean isNullOrEmptyMap(Map<String, Object> hashmap) {
		return (hashmap == null || hashmap.isEmpty());
	}
	
	/**
	 * Trim square brackets from tablename.
	 *
	 * @param tableName the table name
	 * @return the string
	 */
	public static String trimSquareBracketsFromTablename(String tableName){
		String trimmedTableName = tableName;
		
		// Null and empty names are returned as given.
		if(tableName != null && tableName.length() > 0) {
			String tablenameWithLeadingBracketsRemoved = TABLE_REGX_REMOVELEADING_BRACKETS
					.matcher(tableName).replaceAll("");
			
			trimmedTableName = TABLE_REGX_REMOVETRAILING_BRACKETS
					.matcher(tablenameWithLeadingBracketsRemoved).replaceAll("");
			
		}
		
		return trimmedTableName;
	}

	/**
	 * Checks if is column type boolean.
	 *
	 * @param syncOfflineObjectRecord
	 *            the sdkObjectRecord
	 * @param colKey
	 *            the col key
	 * @return true, if is column type boolean
	 */
	public static boolean isColumnTypeBoolean(SDKObjectRecord syncOfflineObjectRecord, String colKey) {
		if (null != syncOfflineObjectRecord) {
			ObjectAttribute objectAttribute = syncOfflineObjectRecord.getParentObject().getMetadata().getAttributes()
					.get(colKey);
			// A column with no attribute in the parent object's metadata is reported as not
			// boolean.
			return (null != objectAttribute && objectAttribute.getDataType().equals(ObjectAttributeDataType.BOOLEAN));
		}
		return false;
	}

	/**
	 * Gets the JSON obj from json string.
	 *
	 * @param jsonString the json string
	 * @return the jSON obj from json string
	 * @throws JSONException the jSON exception
	 */
	public static JSONObject getJSONObjectFromJSONString(String jsonString) throws JSONException {
		return new JSONObject(jsonString);
	}

	/**
	 * This method will take db row represented for a object and return an ordered
	 * list of key value pairs. The list will be ordered as the object has ordered
	 * metadata, same ordered will be reflected in the map. Datatype is also
	 * provided in the map for correct value types
	 *
	 * @param sourceHashMap the source hash map
	 * @param objectMetadata the object metadata
	 * @return the array list
	 */
	public static ArrayList<LinkedHashMap<String, Object>> convertToOrderedKeyValuePairs(Map<String, Object> sourceHashMap, ObjectMetadata objectMetadata) {
		String TAGlocal = TAG + " : convertToOrderedKeyValuePairs";
		SyncLogger.getSharedInstance().logTrace(TAGlocal, "Start");

		ArrayList<LinkedHashMap<String, Object>> kvPairs = null;
		if (sourceHashMap != null && sourceHashMap.size() > 0) {
			kvPairs = new ArrayList<>(32);

			Set<Entry<String, Object>> entries = sourceHashMap.entrySet();

			// Pairs follow the iteration order of sourceHashMap. Each pair holds the column key
			// first and "dataType" second.
			for (Entry<String, Object> objEntry : entries) {
				ObjectAttributeDataType dataTypeForKey = ObjectAttributeDataType.NULL;
				Object dataValue = objEntry.getValue();
				// A null value keeps the NULL type even when the column has metadata.
				// objectMetadata is read only for non-null values.
				if (dataValue != null) {
					if (objectMetadata.getAttributes().containsKey(objEntry.getKey())) {
						dataTypeForKey = objectMetadata.getAttributes().get(objEntry.getKey()).getDataType();

						if (dataTypeForKey == ObjectAttributeDataType.BOOLEAN && dataValue instanceof Boolean) {
							// Booleans are stored as integers: true becomes 1 and false becomes 0.
							dataValue = (dataValue.equals(true)) ? 1 : 0;
						}

					} else if(syncMetaInfoDataTypeMap.containsKey(objEntry.getKey())) {
						dataTypeForKey = syncMetaInfoDataTypeMap.get(objEntry.getKey());
					} else if (objEntry.getKey().contains("konyBlobId_")) {
						dataTypeForKey = ObjectAttributeDataType.TEXT;
					}
				}
				LinkedHashMap<String, Object> kvPair = new LinkedHashMap<>(2);
				kvPair.put(objEntry.getKey(), dataValue);
				kvPair.put("dataType", dataTypeForKey);

				kvPairs.add(kvPair);
			}
		}

		// Null, not an empty list, when the source map is null or empty.
		return kvPairs;
	}

	/**
	 * Escape SQLite keywords to avoid error for keywords such as action, object etc
	 * These errors will occur when executing a prepared statement which does not
	 * involve parameterized queries and columns are hardcoded in query itself.
	 *
	 * @param keyword the colKey
	 * @return [keyword]
	 */
	public static String escapeSQLiteKeywordsFromString(String keyword) {
		// Encode keyword in [ ]
		return "[" + keyword + "]";
	}

	/**
	 * This method is used to validate Primary key values supplied by user.
	 * The key names and values needs to be checked for correctness. The key
	 * names should be a subset of the Primary Key attribute names, and values
	 * should be not null
	 *
	 * @param objectDescriptor the object kvPairs
	 * @param objectMetadata the object metadata
	 * @return true, if successful
	 * @throws OfflineObjectsException the offline objects exception
	 */
	public static boolean validatePrimaryKeys(Map<String, Object> objectDescriptor, ObjectMetadata objectMetadata) throws OfflineObjectsException {

		String TAGLocal = TAG + " : validatePrimaryKeys";
		SyncLogger.getSharedInstance().logInfo(TAGLocal, "Validating primary keys " + objectDescriptor);
		// An empty descriptor passes without any check. Otherwise all primary key values must be
		// present first (2305), and only then are unknown key names rejected (2304).
		if (objectDescriptor.size() > 0) {
			try {
				// Checking for validity of PK values
				arePrimaryKeyAttributeValuesPresent(objectDescriptor, objectMetadata);
			} catch (OfflineObjectsException ex) {
				SyncLogger.getSharedInstance().logError(TAGLocal, ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				SyncLogger.getSharedInstance().logError(TAGLocal, ex.getMessage());
				throw new OfflineObjectsException(2330, "OfflineObjectsError",
						String.format("%s: %s", "Setup failed with an error", ex.getMessage()), ex);
			}

			// Checking key names should be from the PK attribute list
			List<String> primaryKeyNamesList = objectMetadata.getPrimaryKey().getPrimaryKeyNamesList();
			Set<String> keySet = objectDescriptor.keySet();

			for (String key : keySet) {
				if (!primaryKeyNamesList.contains(key)) {

					String errMsg = "primary key with name " + key + " is not a valid primary key";
					SyncLogger.getSharedInstance().logError(TAGLocal, errMsg);
					throw new OfflineObjectsException(2304, "OfflineObjectsError",
							String.format("%s: %s",
									"Supplied options are invalid, common causes are incorrect property name or value or data types",
									errMsg));
				}
			}
		}

		return true;

	}

	/**
	 * This method will check if attribute dictionary provided contains value for
	 * all the primary key attributes in the objectDescriptor. It will also check if
	 * the attribute values are non null.
	 *
	 * @param objectDescriptor the object kvPairs
	 * @param objectMetadata the object metadata
	 * @return true, if successful
	 * @throws OfflineObjectsException the offline objects exception
	 */
	public static boolean arePrimaryKeyAttributeValuesPresent(Map<String, Object> objectDescriptor, ObjectMetadata objectMetadata) throws OfflineObjectsException {
		List<String> primaryKeyNamesList = objectMetadata.getPrimaryKey().getPrimaryKeyNamesList();

		for (String colKey : primaryKeyNamesList) {
			// A key that is present but mapped to null counts as missing.
			if (!objectDescriptor.containsKey(colKey) || objectDescriptor.get(colKey) == null) {
				String errMsg = "primary key value is null or not present for key " + colKey + " in options";
				SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeyAttributeValuesPresent", errMsg);
				throw new OfflineObjectsException(2305, "OfflineObjectsError",
						String.format("%s: %s", "Primary key values cannot be null or empty", errMsg));
			}
		}

		return true;
	}

	/**
	 * Gets the $expand value from Operations object for ReadObjects operation
	 *
	 * @param objectOperations the object operations
	 * @return $expand value
	 */
	public static String getDollarExpandValueFromObjectOperations(Operations objectOperations) {
		if (objectOperations != null) {

			// Check if object has READ operation defined
			OperationObject readOperationforObject = objectOperations
					.getOperationObjectByType(KSObjectOperationType.get);
			if (readOperationforObject != null) {

				// Check if $expand value is specified by developer
				String expandValue = readOperationforObject.getDollarExpandValue();

				// A blank $expand, such as "  ", is treated as absent. The method returns ""
				// rather than null in every missing case.
				if (!CommonUtils.isNullOrEmptyString(expandValue)) {
					return expandValue;
				}
			}
		}

		return "";
	}

	/**
	 * Merge JSONArray two into JSONArray one.
	 *
	 * @param array1 the array 1
	 * @param array2 the array 2
	 * @return the JSON array
	 * @throws JSONException the JSON exception
	 */
	public static JSONArray mergeArrayTwoIntoArrayOne(JSONArray array1, JSONArray array2) throws JSONException {
		// array1 is modified in place. If either array is null, array1 is returned unchanged and
		// may be null. getJSONObject throws JSONException for any element of array2 that is not an
		// object.
		if (array1 != null && array2 != null) {
			for (int i = 0; i < array2.length(); i++) {
				array1.put(array2.getJSONObject(i));
			}
		}
		return array1;
	}
	
	/**
	 * Prints the missing callback msg.
	 *
	 * @param title the title
	 * @param msg the msg
	 */
	public static void printMissingCallbackMsg(String title, String msg) {
		// msg is passed in the tag position and title as the message.
		SyncLogger.getSharedInstance().logInfo(msg, title);
	}

	/**
	 * Gets the primary key from object record.
	 *
	 * @param syncOfflineObjectRecord the sdkObjectRecord
	 * @return the primary key from object record
	 */
	public static String getPrimaryKeyConcatenatedWithCommas(SDKObjectRecord syncOfflineObjectRecord) {
		Collection<ObjectAttribute> primaryAttributeSet = syncOfflineObjectRecord.getParentObject().getMetadata()
				.getPrimaryKey().getPrimaryKeyAttributeSet();

		StringBuilder pkConatenated = new StringBuilder(500);

		for (ObjectAttribute objectAttribute : primaryAttributeSet) {
			// Every value is followed by a comma, including the last. Keys 5 and "a" give "5,a,",
			// and a missing value appends "null". Order follows the primary key attribute set.
			pkConatenated.append(syncOfflineObjectRecord.objectForKey(objectAttribute.getName()));
			pkConatenated.append(',');
		}

		return pkConatenated.toString();
	}

	/**
	 * Gets the SDK object record action from KS operation type.
	 *
	 * @param operationType the operation type
	 * @return the SDK object record action from KS operation type
	 */
	public static SDKObjectRecordAction getSDKObjectRecordActionFromKSOperationType(KSObjectOperationType operationType) {

		// Get Object Record action type from KSObjectOperationType
		return SDKObjectRecordAction.valueOf(operationType.toString());
	}

	/**
	 * Gets the key names in hash set of attributes.
	 *
	 * @param operationAttributes the operation attributes
	 * @return the key names in hash set of attributes
	 */
	public static List<String> getKeyNamesInHashSetOfAttributes(LinkedHashSet<ObjectAttribute> operationAttributes) {
		// Get list of keys from Hashset
		List<String> objectOperationAttributeKeys = new ArrayList<>(32);

		if (operationAttributes != null) {
			for (Object operationObj : operationAttributes.toArray()) {

				ObjectAttribute attribute = (ObjectAttribute) operationObj;
				objectOperationAttributeKeys.add(attribute.getName());
			}
		}
		return objectOperationAttributeKeys;
	}

	/**
	 * Get a comma separated list of key names in a key value map (dictionary).
	 *
	 * @param kvPair
	 *            the kvPair
	 * @return the key names from key value map
	 */
	public static String getKeyNamesFromKeyValueMap(Map<String, Object> kvPair) {
		if (kvPair != null && kvPair.size() > 0) {
			Set<String> keys = kvPair.keySet();

			// Stringify key names in a hashmap.
			return keys.toString();
		}
		return "";
	}

	// Check if the SDK has received a valid response error from the server(received a
	// positive or negative acknowledgement from the server side)

	/**
	 * Checks if is valid response received.
	 *
	 * @param error the error
	 * @return true, if is valid response received
	 */
	public static boolean isValidResponseReceived(NetworkException error) {
        // Only error code 2037 counts as no valid response. A null error or any other code means
        // the server answered.
        return ((error == null) || (error != null && !(error.getErrorCode() == 2037)));
    }
	
	/**
	 * Convert object to positive integer.
	 *
	 * @param value the value
	 * @return the integer
	 * @throws NumberFormatException
	 */
	public static int convertObjectToPositiveInteger(Object value) throws NumberFormatException{
		int convertedValue = 0;  //minimum value.
		if(value != null){
			if(value instanceof Number){
				// Numbers are truncated by intValue: 3.9 gives 3, and a long beyond int range
				// wraps and may turn negative.
				convertedValue = ((Number)value).intValue();
			}else{
				 // Strings must be plain integers for parseInt. "3.9" throws
				 // NumberFormatException.
				 convertedValue = Integer.parseInt(value.toString());
			}
		}
		
		// Zero is accepted. Null and negative values throw NumberFormatException.
		if(value == null || convertedValue < 0){
				StringBuilder sb = new StringBuilder();
				sb.append("value of ");
				sb.append(value==null ? "null" : value.toString());
				sb.append(" could not be converted to Positive Integer");
				throw new NumberFormatException(sb.toString());
			}
		return convertedValue;
	}
	
	/**
	 * Convert object to boolean.
	 *
	 * @param value the value
	 * @return true, if successful
	 */
	public static boolean convertObjectToBoolean(Object value){
		// Only a case-insensitive "true" gives true. Null becomes "null" and gives false.
		return Boolean.parseBoolean(String.valueOf(value));
	}
	
	/**
	 * Gets the current time stamp in the format- dd:MM:yyyy HH:mm:ss.
	 *
	 * @return the current time stamp as string
	 */
	public static String getCurrentTimeStampAsString(){
		 // Uses the default time zone and locale, with colons between day, month and year.
		 SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");
		 String currentTimeStamp = simpleDateFormat.format(new Date());
		 
		 return currentTimeStamp;
	}
	
	/**
	 * Convert to Offline Object exception from KSNetworkBaseException.
	 *
	 * @param networkError
	 *            the network error
	 * @return the offline objects exception
	 */
	public static OfflineObjectsException convertToOfflineObjectException(NetworkException networkError) {
		return new OfflineObjectsException(networkError.getErrorCode(), networkError.getDomain(),
				networkError.getMessage());

	}

	public static int getBaseORMActionFromRecordActionCode(int actionCode)
			throws OfflineObjectsException {
		SDKObjectRecordAction action = SDKObjectRecordAction
				.getActionType(actionCode);
		// Deferred and intermediate-update actions collapse to their base create, update or delete
		// codes. Base codes are returned as given.
		switch (action) {
		case create:
		case update:
		case delete:
			return actionCode;
		case deferreddelete:
			return SDKObjectRecordAction.delete.getActionCode();
		case deferredcreate:
			return SDKObjectRecordAction.create.getActionCode();
		case deferredupdate:
		case dontTrackIntermediateUpdates:
			return SDKObjectRecordAction.update.getActionCode();
		}

		return actionCode;
	}

	public static String getSQLTableName(String tableOrObjectName, TableType tableType) {
		if (tableType == TableType.Main) {
			return tableOrObjectName;
		}
		// Non-main tables get the upper-cased type name as a suffix. A type named Foo on "orders"
		// gives "orders_FOO".
		return tableOrObjectName + "_" + tableType.name().toUpperCase();
	}

	public static int getLastReplaySequenceNumberOfObjectService(
			String ksSDKObjectServiceName) throws OfflineObjectsException {
		KSSDKObjectService objectService = KSSDKObjectService
				.getInstanceByName(ksSDKObjectServiceName);

		return objectService.getMetaInfo().getLastReplaySequenceNumber();
	}

	/**
	 * Escaped value for.
	 *
	 * @param str the str
	 * @return the string
	 */
	public static String escapedValueFor(String str){
		// Doubles single quotes for use inside a SQL string literal: it's becomes it''s. A null
		// str throws NullPointerException.
		return str.replace("'", "''");
	}

	/**
	 * Generate unique UUID string.
	 *
	 * @return the string
	 */
	public static String generateUniqueUUIDString() {
        return UUID.randomUUID().toString();
    }

	/**
	 * This function would be used to check for invalid sql query strings
	 * [String (dynamic queries)] where it would not be suitable to apply constraints
	 * on the passed query string like avoiding the occurence of keywords
	 * [defined_in_constraints] in the WHERE/other clauses that reflect any column
	 * names which may match with one of these key words.
	 *
	 * @param sqlQueryString
	 *            the query string
	 * @return true, if successful
	 * @throws OfflineObjectsException the offline objects exception
	 */
	public static boolean validateSQLQueryString(String sqlQueryString) throws OfflineObjectsException {

		// (?is) makes the match case-insensitive and lets '.' cross newlines, so a keyword on any
		// line is caught. The \b boundaries keep column names such as "lastupdate" or "updated"
		// from matching UPDATE.
		String queryValidationConstraint = "(?is).*?\\b(INSERT|UPDATE|DELETE|ALTER|CREATE|BEGIN|USING|DROP|PRAGMA|VACUUM|ATTACH|DETACH)\\b.*?";
		String offendingPortionOfQuery = null;

		String errorMessagePart2 = "sqlQueryString contains keywords that alters the state of the database.";
		String errorMessagePart1 = "Supplied sql query is invalid or contains operations that are not meant "
				+ "for retrieving results. For ex. operations that modify the state of the database "
				+ "are not allowed through this method - INSERT, UPDATE, DROP etc";
		// Null, empty and whitespace-only queries are rejected with the same code 2315 as
		// forbidden keywords.
		if (CommonUtils.isNullOrEmptyString(sqlQueryString)) {

			errorMessagePart2 = "sqlQueryString is null,empty string.";

			throw new OfflineObjectsException(2315, "OfflineObjectsError",
					String.format("%s: %s", errorMessagePart1, errorMessagePart2));
		}

		// Bracketed and double-quoted identifiers are ignored when looking for keywords
		offendingPortionOfQuery = new String(sqlQueryString).replaceAll("(\\[(.*?)\\]|\"(.*?)\")", "");

		// Pattern.matches must match the whole string, which is why the expression is wrapped in
		// .*? on both sides.
		if (Boolean.valueOf(Pattern.matches(queryValidationConstraint, offendingPortionOfQuery))) {
			throw new OfflineObjectsException(2315, "OfflineObjectsError",
					String.format("%s: %s", errorMessagePart1, errorMessagePart2));
		}

		return true;
	}

	/**
	 * Gets the user info.
	 *
	 * @param object the object
	 * @param e the e
	 * @return the user info
	 */
	public static HashMap<String, Object> getUserInfo(SDKObject object, OfflineObjectsException e) {
		HashMap<String, Object> userInfo = new HashMap<>(4);
		if (e.getUserInfo() != null) {
			userInfo.put("internalUserInfo", e.getUserInfo());
		}
		userInfo.put("objectname", object.getMetadata().getFullyQualifiedName());

		return userInfo;
	}

	/**
	 * Gets the user info.
	 *
	 * @param objectService the object service
	 * @param e the e
	 * @return the user info
	 */
	public static HashMap<String, Object> getUserInfo(KSSDKObjectService objectService, OfflineObjectsException e) {
		HashMap<String, Object> userInfo = new HashMap<>(4);
		if (e.getUserInfo() != null) {
			userInfo.put("internalUserInfo", e.getUserInfo());
		}
		userInfo.put("objectServiceName", objectService.getName());

		return userInfo;
	}

	/**
	 * Compare values.
	 *
	 * @param attribute the attribute
	 * @param displayed is the values stored in database
	 * @param changed is the values trying to store in database
	 * @return true, if the values are equal
	 */
	public static boolean compareValues(ObjectAttribute attribute, Object displayed, Object changed) throws OfflineObjectsException{

		boolean equal = true;
		// TEXT and DATE values are cast to String and compared exactly, so a non-String value
		// throws ClassCastException. NUMERIC compares as doubles, so "1" equals 1.0. BOOLEAN goes
		// through parseBoolean, so "TRUE" equals true.
		switch (attribute.getDataType()) {
			case TEXT:
			case DATE:
				if (!((String) displayed).equals((String) changed)) {
					equal = false;
				}
				break;
			case NUMERIC:
				if (Double.parseDouble(changed.toString()) != Double.parseDouble(displayed.toString())) {
					equal = false;
				}
				break;
			case BOOLEAN:
				if (Boolean.parseBoolean(changed.toString()) != Boolean.parseBoolean(displayed.toString())) {
					equal = false;
				}
				break;
			// Any other data type, INTEGER included, is reported as not equal.
			default:
				equal = false;
		}

		return equal;
	}
}
