/*
 * Validates and normalizes the option maps passed to sync, binary download, binary status and
 * record operations, and rewrites some entries in place with defaults. validateSyncConfigPolicy
 * uses syncType to choose the upload check, the download check or both. Each check stores either a
 * parsed integer batch size or the default: 50 for upload, 500 for download. The binary checks run
 * in a fixed order: option shape, primary keys against metadata, record existence, then binary
 * column and query type. Most failures end in an OfflineObjectsException with its own code. The
 * remaining helpers read single flags such as getSyncStats, preserveBatchContext, skipValidation
 * and syncMode, and fall back to false or a default when a value is missing or unusable.
 */
package sync.kony.com.syncv2library.Android.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Binary.BinaryStatus;
import sync.kony.com.syncv2library.Android.Constants.StatsOptionsConstants;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

/**
 * Holds only static methods and one static constant, so no state is kept between calls; the
 * caller's options map is the only thing shared, and several methods write into it.
 */
public class OptionsHelper {

    /**
     * Prefix for most log tags in this class, so log entries can be traced to these validators.
     */
    private static final String TAG = OptionsHelper.class.getName();


    /*
    *   Function to extract the statsOptionsConstants from the input string
    */

    public static StatsOptionsConstants sendSyncStatsInResponse(String statsValue) {
        // Maps the text to the enum constant of the same name after upper-casing it. A null input
        // (NullPointerException) or a name with no matching constant, such as "maybe"
        // (IllegalArgumentException), is caught as RuntimeException and becomes FALSE, so callers
        // get no exception from this method.
        StatsOptionsConstants enumInputValue;
        try {
            enumInputValue = StatsOptionsConstants.valueOf((statsValue.toUpperCase()));
        } catch (RuntimeException e) {
            return StatsOptionsConstants.FALSE;
        }
        return enumInputValue;
    }

    /**
     * Only the presence of the key matters: incrementalSetup mapped to false or null still counts
     * as enabled.
     */
    public static boolean isIncrementalSetupEnabled(Map<String, Object> options) {
        return options != null && options.containsKey("incrementalSetup");
    }

    /**
     * True when getSyncStats is present and its string form maps to any constant other than FALSE;
     * an unrecognized value falls back to FALSE and so disables stats.
     */
    public static boolean shouldSendSyncStatsInResponse(Map<String, Object> options) {
        return options != null && options.get("getSyncStats") != null && OptionsHelper.sendSyncStatsInResponse(options.get("getSyncStats").toString()) != StatsOptionsConstants.FALSE;
    }


    /**
     * Upload option validation consists only of the upload batch-size check.
     */
    private static void validateSyncUploadOptions(Map<String, Object> options) throws OfflineObjectsException {
        validateUploadBatchSize(options);
    }

    /**
     * Download option validation consists only of the download batch-size check.
     */
    private static void validateSyncDownloadOptions(Map<String, Object> options) throws OfflineObjectsException {
        validateDownloadBatchSize(options);
    }

    /**
     * Leaves downloadBatchSize in the map as a non-negative int. It is set to 500 when the value
     * is missing, null, empty, unparsable, of an unsupported type or negative. Real numbers are
     * truncated toward zero, so 250.9 or "250.9" both become 250. -0.5 truncates to 0 and is kept,
     * because only values below zero are rejected.
     */
    private static void validateDownloadBatchSize(Map<String, Object> options) throws OfflineObjectsException {
        int batchSize;

        // A null map is replaced by a local empty map, so the checks below need no null tests;
        // defaults written to it are not seen by the caller.
        if (options == null) {
            options = new HashMap<>(0);
        }
        // The legacy "BatchSize" key is moved to "downloadBatchSize"
        if (options.containsKey("BatchSize")) {
            // Copying before removing keeps the value: when both keys are present, BatchSize
            // overwrites any existing downloadBatchSize.
            options.put("downloadBatchSize", options.get("BatchSize"));
            options.remove("BatchSize");
        }

        if (options.containsKey("downloadBatchSize")) {
            Object batchSizeFromOptions = options.get("downloadBatchSize");
            // An empty string is caught here along with null. A blank string such as "  " is not
            // empty, so it falls through to parsing, where Double.parseDouble fails and the size
            // is reset.
            if (batchSizeFromOptions == null || String.valueOf(batchSizeFromOptions).isEmpty()) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : validateBatchSize", "Batch size sent is either null/empty.");
                resetToDefaultBatchSize(options);
                return;
            }

            // The int cast truncates, so 99.99 becomes 99; values beyond the int range clamp to
            // Integer.MAX_VALUE or Integer.MIN_VALUE.
            if (batchSizeFromOptions instanceof Double) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : validateBatchSize", "Batch size given is a real number " + batchSizeFromOptions);
                double batchSizeFromOptions_Double = (double) batchSizeFromOptions;
                batchSize = (int) batchSizeFromOptions_Double;
            } else if (batchSizeFromOptions instanceof String) {
                try {
                    SyncLogger.getSharedInstance().logInfo(TAG + " : validateBatchSize", "Batch size given is a string value " + batchSizeFromOptions);
                    // Parsing as double first lets strings such as "300.0" or "1e3" succeed,
                    // giving 300 and 1000, where an integer parse would reject them.
                    batchSize = (int) Double.parseDouble((String) batchSizeFromOptions);
                } catch (NumberFormatException e) {
                    SyncLogger.getSharedInstance().logWarning(TAG + " : validateBatchSize", "Batch size sent is not of type Integer.");
                    resetToDefaultBatchSize(options);
                    return;
                }
            } else if (batchSizeFromOptions instanceof Integer) {
                batchSize = (int) batchSizeFromOptions;
            } else {
                SyncLogger.getSharedInstance().logWarning(TAG + " : validateBatchSize", "Batch size sent is not of type Integer.");
                resetToDefaultBatchSize(options);
                return;
            }
            // Zero passes this check and is stored as a download size of 0; only negative values
            // fall back to 500.
            if (batchSize < 0) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : validateBatchSize", "Batch size should be a positive number.");
                resetToDefaultBatchSize(options);
                return;
            }

            // The parsed int replaces the original entry, so later readers find an Integer here
            // rather than a Double or String.
            options.put("downloadBatchSize", batchSize);
        } else {
            SyncLogger.getSharedInstance().logInfo(TAG + " : validateBatchSize", "Batch size is set to default: 500");
            resetToDefaultBatchSize(options);
        }
    }

    /**
     * Has the same shape as the download check, with three differences: the default is 50, there
     * is no legacy key, and zero is rejected along with negatives. On success the stored
     * uploadBatchSize is at least 1.
     */
    private static void validateUploadBatchSize(Map<String, Object> options) throws OfflineObjectsException {
        // Starting at 0 matters: when parsing fails or the type is unsupported, the branch resets
        // without returning and the variable stays 0. The positive-size check below then resets
        // again and returns.
        int uploadBatchSize = 0;
        if (options == null) {
            options = new HashMap<String, Object>(0);
        }

        if (options.containsKey("uploadBatchSize")) {
            Object uploadBatchSizeFromOptions = options.get("uploadBatchSize");

            // A null value becomes the text "null" in String.valueOf, which is not empty, so null
            // is caught by the second test rather than the first.
            if (String.valueOf(uploadBatchSizeFromOptions).isEmpty() || uploadBatchSizeFromOptions == null) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : validateUploadBatchSize", "Upload Batch size sent is either null/empty.");
                resetToDefaultUploadBatchSize(options);
                return;
            }

            if (uploadBatchSizeFromOptions instanceof Double) {
                SyncLogger.getSharedInstance().logDebug(TAG + " : validateUploadBatchSize", "Upload Batch size given is a real number " + uploadBatchSizeFromOptions);
                double uploadBatchSize_Double = (double) uploadBatchSizeFromOptions;
                uploadBatchSize = (int) uploadBatchSize_Double;
            } else if (uploadBatchSizeFromOptions instanceof String) {
                try {
                    SyncLogger.getSharedInstance().logDebug(TAG + " : validateUploadBatchSize", "Upload Batch size given is a string value " + uploadBatchSizeFromOptions);
                    // As in the download check, "20.5" parses and truncates to 20.
                    uploadBatchSize = (int) Double.parseDouble((String) uploadBatchSizeFromOptions);
                } catch (NumberFormatException e) {
                    SyncLogger.getSharedInstance().logWarning(TAG + " : validateUploadBatchSize", "Upload Batch size sent is not of type Integer.");

                    resetToDefaultUploadBatchSize(options);
                }
            } else if (uploadBatchSizeFromOptions instanceof Integer) {
                uploadBatchSize = (int) uploadBatchSizeFromOptions;
            } else {
                SyncLogger.getSharedInstance().logWarning(TAG + " : validateUploadBatchSize", "Upload Batch size sent is not of type Integer.");

                resetToDefaultUploadBatchSize(options);
            }

            // For example, "0.4" truncates to 0 and is replaced with the default 50.
            if (uploadBatchSize <= 0) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : validateUploadBatchSize", "Upload Batch size should be a positive number other than Zero.");
                resetToDefaultUploadBatchSize(options);
                return;
            }
            options.put("uploadBatchSize", uploadBatchSize);
        } else {
            resetToDefaultUploadBatchSize(options);
        }
    }


    /*
     *   Validates Sync options and assigns/overrides default  values  if the option values are not properly set
     */
    public static void validateSyncConfigPolicy(Map<String, Object> options) throws OfflineObjectsException {

        // The map must be non-null, because containsKey is called on it directly. A missing
        // syncType, or exactly "fullSync", validates both batch sizes. downloadOnly and uploadOnly
        // are compared case-insensitively and validate only their side, so "UPLOADONLY" is
        // accepted while "FULLSYNC" throws 2477. A key present but mapped to null also throws
        // 2477.
        SyncLogger.getSharedInstance().logTrace(TAG + " : validateSyncConfigPolicy", "Start");

        if (!options.containsKey("syncType") || "fullSync".equals(options.get("syncType"))) {
            SyncLogger.getSharedInstance().logInfo("validateSyncConfigPolicy", "Enabling upload and Download for current Sync session");
            try {
                validateSyncUploadOptions(options);
                validateSyncDownloadOptions(options);
            } catch (OfflineObjectsException ex) {
                SyncLogger.getSharedInstance().logError("validateSyncConfigPolicy", "Error occured in validating options");
                throw ex;
            }
        } else {
            if (options.get("syncType") == null) {
                SyncLogger.getSharedInstance().logError("validateSyncConfigPolicy", "Invalid value found for syncType option. It's either empty or null");
                throw new OfflineObjectsException(2477, "OfflineObjectsError", "Invalid value found for syncType option. It's either empty or null");
            }
            if (options.get("syncType").toString().equalsIgnoreCase("downloadOnly")) {
                SyncLogger.getSharedInstance().logInfo("validateSyncConfigPolicy", "syncType is provided as downloadOnly in the options. Enabling Download for current Sync session");
                validateSyncDownloadOptions(options);
            } else if (options.get("syncType").toString().equalsIgnoreCase("uploadOnly")) {
                SyncLogger.getSharedInstance().logInfo("validateSyncConfigPolicy", "syncType is provided as uploadOnly in the options. Enabling Upload for current Sync session");
                validateSyncUploadOptions(options);
            } else {
                SyncLogger.getSharedInstance().logError("validateSyncConfigPolicy", "syncType provided in the options is Invalid.");
                throw new OfflineObjectsException(2477, "OfflineObjectsError", "SyncType provided is " + options.get("syncType") + " which is invalid");
            }
        }
    }


    /**
     * Writes the download default into the given map; every rejected or missing download size ends
     * here.
     */
    private static void resetToDefaultBatchSize(Map<String, Object> options) {
        options.put("downloadBatchSize", 500);
        SyncLogger.getSharedInstance().logInfo(TAG + " : validateBatchSize", "Resetting batch size to 500");
    }

    /**
     * Upload counterpart of the reset above; it writes 50 under uploadBatchSize.
     */
    private static void resetToDefaultUploadBatchSize(Map<String, Object> options) {
        options.put("uploadBatchSize", 50);
        SyncLogger.getSharedInstance().logInfo(TAG + " : validateUploadBatchSize", "Resetting Upload batch size to 50");
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure. The order is: a non-empty
     * options map (2312), primaryKeys as a non-empty map (2305), keys that match the metadata, an
     * existing Main-table record for those keys (2301), and finally columnName being a binary
     * column (2561). Because the record lookup comes first, a missing record is reported even when
     * the column is also wrong.
     */
    public static void validateBinaryDownloadOptions(Map<String, Object> options, ObjectMetadata metaData) throws OfflineObjectsException {

        if (options == null || options.isEmpty()) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateBinaryDownloadOptions", "Options is either null or empty");
            throw new OfflineObjectsException(2312, "OfflineObjectsError", "Supplied options are either null or empty");
        }

        // A missing columnName becomes the text "null", which is then passed on to the
        // binary-column check.
        String columnName = String.valueOf(options.get("columnName"));
        Object primaryKeyValues = options.get("primaryKeys");
        Map<String, Object> primaryKeyMap;

        // Only a Map passes this test, and null already fails instanceof; the unchecked cast below
        // relies on this.
        if (primaryKeyValues == null || !(primaryKeyValues instanceof Map<?, ?>)) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateBinaryDownloadOptions", "primaryKeys is either null or empty or not a map");
            throw new OfflineObjectsException(2305, "OfflineObjectsError", String.format("%s: %s", "Primary key values cannot be null or empty", "primaryKeys is either null or empty or not a map"));
        }

        primaryKeyMap = (Map<String, Object>) primaryKeyValues;

        if (primaryKeyMap.size() <= 0) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateBinaryDownloadOptions", "primaryKeys is either null or empty or not a map");
            throw new OfflineObjectsException(2305, "OfflineObjectsError", String.format("%s: %s", "Primary key values cannot be null or empty", "primaryKeys is either null or empty or not a map"));
        }
        CommonUtils.validatePrimaryKeys(primaryKeyMap, metaData);
        // The lookup uses the Main table only, with the key map that was just validated against
        // the metadata.
        Object obj = KSSyncDatabaseHelper.getRecordByPK(primaryKeyMap, metaData, TableType.Main);
        if (obj == null) {
            SyncLogger.getSharedInstance().logError(TAG + " : isSDKRecordValid", "There is no record in the database with the given values for primaryKey. So the record cannot be updated");
            throw new OfflineObjectsException(2301, "OfflineObjectsError", String.format("%s: %s", "No record found in the database for given columns values or where condition", "So binary cant be downloaded"));
        }

        validateBinaryColumn(columnName, metaData);

        // ChunkSize is only checked: an unparsable value logs a warning, validation still
        // succeeds, and the converted number is not written back into the options.
        Object chunkSize = options.get("ChunkSize");
        if (chunkSize != null) {
            try {
                CommonUtils.convertObjectToPositiveInteger(chunkSize);
            } catch (NumberFormatException e) {
                SyncLogger.getSharedInstance().logWarning(TAG + ": Download Binary: ", "Supplied chunkSize is not a valid value: " + e);
            }
        }
    }

    /**
     * Throws 2561 when the metadata does not mark the column as binary; otherwise it returns
     * normally.
     */
    public static void validateBinaryColumn(String columnName, ObjectMetadata metaData) throws OfflineObjectsException {
        if (!MetadataUtils.isBinaryColumn(columnName, metaData)) {
            SyncLogger.getSharedInstance().logError(TAG + ": validateBinaryColumn : ", "Supplied column: " + columnName + " is not of type binary");
            throw new OfflineObjectsException(2561, "OfflineObjectsError", String.format("%s: %s", "Binary column is expected, supplied column is not of type binary", "Supplied column: " + columnName + " is not of type binary"));
        }

    }

    /**
     * The truncated value must be even, at least 2, and no greater than the bitwise OR of the
     * Pending, Success and Errored query flags. For example, 3 is rejected as odd and 1 as below
     * 2. Null is rejected before any cast is tried.
     */
    public static void validateBinaryQueryType(Object binaryStatus) throws OfflineObjectsException {
        if (binaryStatus == null) {
            throw new OfflineObjectsException(2565, "OfflineObjectsError", "Query type sent is not a valid value");
        }
        int queryType;
        try {
            // The double cast needs a Double object. 4.0 truncates to 4, while an Integer 4 throws
            // ClassCastException and lands in the catch below.
            queryType = (int) ((double) binaryStatus);
            // Query type must be an even combination of the pending, success and errored status flags
            if ((queryType < 2 || queryType > (BinaryStatus.Pending.getQueryStatus() | BinaryStatus.Success.getQueryStatus() | BinaryStatus.Errored.getQueryStatus())) || (queryType & 1) == 1) {
                throw new OfflineObjectsException(2565, "OfflineObjectsError", "Query type sent is not a valid value");
            }
        } catch (RuntimeException e) {
            throw new OfflineObjectsException(2565, "OfflineObjectsError",
                    "Query type sent is not a valid value", e);
        }
    }

    /**
     * Takes an Object because the caller passes a raw map entry. Null fails the instanceof test
     * and an empty map fails the second test, so both throw 2566.
     */
    public static void validateBinaryStatusDownloadOptions(Object binaryStatusOptions) throws OfflineObjectsException {
        if (!(binaryStatusOptions instanceof Map<?, ?>)) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateBinaryStatusDownloadOptions", "Download Options is not an map");
            throw new OfflineObjectsException(2566, "OfflineObjectsError", "Invalid options sent to binary status");
        }

        if (((Map<String, Object>) binaryStatusOptions).isEmpty()) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateBinaryStatusDownloadOptions", "Download Options is either null or empty");
            throw new OfflineObjectsException(2566, "OfflineObjectsError", "Invalid options sent to binary status");
        }
    }

    /**
     * Expects options shaped as a "download" entry holding a map with columnName and queryType.
     * The nested map is validated before the cast below, so that cast cannot fail. columnName must
     * then be a String naming a binary column, and queryType must pass validateBinaryQueryType.
     */
    public static void validateOptionsForGetBinaryStatus(Map<String, Object> options, ObjectMetadata objectMeta) throws OfflineObjectsException {
        if (options == null || options.isEmpty()) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateOptionsForGetBinaryStatus", "Options is either null or empty");
            throw new OfflineObjectsException(2566, "OfflineObjectsError", "Invalid options sent to binary status");
        }

        validateBinaryStatusDownloadOptions(options.get("download"));
        Map<String, Object> downloadOptions = (Map<String, Object>) options.get("download");

        Object columnName = downloadOptions.get("columnName");
        if (!(columnName instanceof String)) {
            SyncLogger.getSharedInstance().logError(TAG + ": validateOptionsForGetBinaryStatus : ", "Supplied column: " + columnName + " is not of type string");
            throw new OfflineObjectsException(2561, "OfflineObjectsError", String.format("%s: %s", "Binary column is expected, supplied column is not of type binary", "Supplied column: " + columnName + " is not of type String"));
        }
        validateBinaryColumn(String.valueOf(columnName), objectMeta);
        validateBinaryQueryType(downloadOptions.get(
                "queryType"
        ));
    }

    /**
     * Has three outcomes: false when the map is null or lacks the key, true when the value is a
     * Boolean or exactly "true" or "false", and exception 2304 otherwise. The result says the
     * option is well formed, not that it is enabled, so a value of false still returns true.
     * String matching is case-sensitive, so "True" throws.
     */
    public static boolean isValidBoolTypeOption(Map<String, Object> options, String option) throws OfflineObjectsException {

        boolean isValid = false;
        if (options != null) {
            if (options.containsKey(option)) {
                Object optionValue = options.get(option);
                if (optionValue instanceof Boolean || (optionValue instanceof String && (optionValue.toString().equals("true") || optionValue.toString().equals("false")))) {
                    SyncLogger.getSharedInstance().logDebug(TAG + " : isValidBoolTypeOption", String.format("%s%s%s%s", "The option ", option, " is set to ", optionValue));
                    isValid = true;
                } else {
                    SyncLogger.getSharedInstance().logError(TAG + " : isValidBoolTypeOption", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", option, optionValue));
                    throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", option, optionValue));
                }
            }
        }
        return isValid;
    }


    /**
     * Returns the preserveBatchContext flag and defaults to false. A Boolean is returned as is,
     * and a String is compared case-insensitively to "true", so "TRUE" yields true. Any other
     * string or type logs a warning and yields false. Unlike isValidBoolTypeOption, bad values
     * never throw.
     */
    public static boolean validateAndGetValueForBactchContext(Map<String, Object> options) {

        if (options != null && options.containsKey("preserveBatchContext")) {
            Object optionValue = options.get("preserveBatchContext");
            if (optionValue instanceof Boolean) {
                return (Boolean) options.get("preserveBatchContext");
            }
            if (optionValue instanceof String) {
                // Locale.ENGLISH keeps the lower-casing independent of the device's default
                // locale.
                if (optionValue.toString().toLowerCase(Locale.ENGLISH).equals("true")) {
                    return true;
                }
            }
            SyncLogger.getSharedInstance().logWarning(TAG, "Empty or invalid value sent for preserveBatchContext option. Falling back to default value as false");
        }
        return false;
    }

    /*
     *   Returns the option value ( Boolean.parse(String) of the provided key (ex. syncMode or syncType) in the provided options
     *   if such a key does not exist in options, default value passed is returned.
     *   - sourceOptions :  Map of options passed as argument in the public API call
     *   - key : key of the option you wants a value of ( ex. syncMode or syncType )
     *   - defaultVal :  default value that will be returned in case the key is not present in the options
     */
    public static boolean getOptionValueOrDefaultForGivenKey(Map<String, Object> sourceOptions, String key, boolean defaultVal) {

        // Presence of the key wins over the default even when its value is null: null becomes
        // "null" and parses to false. Boolean.valueOf ignores case, so "TRUE" gives true, while 1
        // or "yes" give false.
        if (sourceOptions != null && sourceOptions.containsKey(key)) {
            return (Boolean.valueOf(String.valueOf(sourceOptions.get(key))));
        }
        return defaultVal;
    }

    /**
     * The map must be non-null. Checks presence (2305), Map type (2304) and non-emptiness (2305),
     * then delegates to arePrimaryKeysValid, which throws on any deeper problem. The method
     * returns true whenever nothing is thrown.
     */
    public static boolean arePrimaryKeysSentInOptionsValid(Map<String, Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : arePrimaryKeysSentInOptionsValid", "Start.");

        Object primaryKeys = options.get("primaryKeys");
        if (primaryKeys == null) {
            SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysSentInOptionsValid", "Primary keys supplied through options are null.");
            throw new OfflineObjectsException(2305, "OfflineObjectsError", "Primary key values cannot be null or empty");
        }

        if (!(primaryKeys instanceof Map<?, ?>)) {
            SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", "primaryKeys should be of type map");
            throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", "primaryKeys should be of type map"));
        }

        if (((Map<?, ?>) primaryKeys).size() < 1) {
            SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysSentInOptionsValid", "Primary keys supplied through options are empty.");
            throw new OfflineObjectsException(2305, "OfflineObjectsError", "Primary key values cannot be null or empty");
        }

        boolean result = arePrimaryKeysValid(options);
        if (result) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : arePrimaryKeysSentInOptionsValid", "PrimaryKeys validation is successful");
        }

        return true;
    }

    /**
     * Returns true without checks when primaryKeys is absent. Otherwise the value must be a Map.
     * For a non-empty map, each key must be one of the metadata's primary key names, and each
     * value must pass isValidAttribute for that attribute. An empty key map passes.
     */
    public static boolean arePrimaryKeysValid(Map<String, Object> optionsMap) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : arePrimaryKeysValid", "Start");

        if (!optionsMap.containsKey("primaryKeys")) {
            return true;
        }

        Object primaryKeys = optionsMap.get("primaryKeys");

        // The ObjectMetadata is read from the same options map under "metadata", so callers must
        // put it there; a value of another type fails this cast with ClassCastException.
        final ObjectMetadata metadata = (ObjectMetadata) optionsMap.get("metadata");
        if (primaryKeys == null) {
            SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", "primaryKeys is passed as null");
            throw new OfflineObjectsException(2305, "OfflineObjectsError", String.format("%s: %s", "Primary key values cannot be null or empty", "primaryKeys is passed as null"));
        }

        if (!(primaryKeys instanceof Map<?, ?>)) {
            SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", "primaryKeys should be of type map");
            throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", "primaryKeys should be of type map"));
        }

        Map<String, Object> primaryKeyMap = (Map<String, Object>) primaryKeys;
        SyncLogger.getSharedInstance().logDebug(TAG + " : arePrimaryKeysValid", "Validating primary keys " + CommonUtils.getKeyNamesFromKeyValueMap(primaryKeyMap));
        if (primaryKeyMap.size() > 0) {
            CommonUtils.arePrimaryKeyAttributeValuesPresent(primaryKeyMap, metadata);

            if (metadata == null) {
                SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", "metadata is null");
                throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", "metadata is null"));
            }

            // Key names are matched exactly against the metadata's list, so a differently cased
            // name such as "ID" for "id" is rejected with 2304.
            List<String> primaryKeyNamesList = metadata.getPrimaryKey().getPrimaryKeyNamesList();
            for (Map.Entry<String, Object> pkEntry : primaryKeyMap.entrySet()) {

                if (!primaryKeyNamesList.contains(pkEntry.getKey())) {
                    String reason = "primary key with name" + " " + pkEntry.getKey() + " is not a valid primary key";

                    SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", reason);
                    throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", reason));
                }

                Object value = pkEntry.getValue();
                // The boolean result is not needed, because isValidAttribute reports every failure
                // by throwing.
                isValidAttribute(metadata.getAttributes().get(pkEntry.getKey()), value);

            }

        }

        return true;
    }

    public static boolean isValidAttribute(ObjectAttribute objectAttribute, Object object) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : isValidAttribute", "Start");

        int actualDataLength = 0;
        SyncLogger.getSharedInstance().logDebug(TAG, "Validating SDK object record attribute " + objectAttribute.getName() + " and value " + object);

        boolean isValid = true;
        switch (objectAttribute.getDataType()) {
            case BOOLEAN:
                if (!(object instanceof Boolean)) {
                    String reason = "Expected dataType for attribute " + objectAttribute.getName() + " is " + objectAttribute.getDataType() + " but actual dataType sent is " + object;

                    SyncLogger.getSharedInstance().logError(TAG + " : isValidAttribute", reason);
                    throw new OfflineObjectsException(2311, "OfflineObjectsError", String.format("%s: %s", "ORM input is of invalid data type or length", reason));
                }
                break;
            case NUMBER:
            case INTEGER:
            case REAL:
            case NUMERIC:
                if (!(object instanceof Number)) {
                    String reason = "Expected dataType for attribute " + objectAttribute.getName() + " is " + objectAttribute.getDataType() + " but actual dataType sent is " + object.getClass().toString();

                    SyncLogger.getSharedInstance().logError(TAG + " : isValidAttribute", reason);
                    throw new OfflineObjectsException(2311, "OfflineObjectsError", String.format("%s: %s", "ORM input is of invalid data type or length", reason));
                }
                break;
            case TEXT:
            case STRING:
                if (!(object instanceof String)) {
                    String reason = "Expected dataType for attribute " + objectAttribute.getName() + " is " + objectAttribute.getDataType() + " but actual dataType sent is " + object;

                    SyncLogger.getSharedInstance().logError(TAG + ": isValidAttribute", reason);
                    throw new OfflineObjectsException(2311, "OfflineObjectsError", String.format("%s: %s", "ORM input is of invalid data type or length", reason));
                }

                if (!objectAttribute.isAutoGenerated()) {
                    actualDataLength = object.toString().length();
                    int expectedDataLength = objectAttribute.getLength();
                    // A declared length of 0 or less means no limit. With length 10, an
                    // 11-character string throws; with length 0, even a 1000-character string
                    // passes.
                    if (expectedDataLength > 0 && actualDataLength > expectedDataLength) {
                        String reason = "length validation failed for attribute with key " + objectAttribute.getName() + " expected length " + expectedDataLength + " actual length " + actualDataLength;

                        SyncLogger.getSharedInstance().logError(TAG + ": isValidAttribute", reason);
                        throw new OfflineObjectsException(2311, "OfflineObjectsError", String.format("%s: %s", "ORM input is of invalid data type or length", reason));
                    }
                }
                break;
            default:
                break;
        }

        SyncLogger.getSharedInstance().logDebug(TAG, " : attribute " + objectAttribute.getName() + " is valid " + isValid);
        return isValid;
    }

    /*
    *   Function to check if validation should be skipped while creating / updating data in the DB
    */
    public static boolean skipValidation(Map<String, Object> options) {

        // Only a value that unboxes to Boolean true turns skipping on; a null map, a missing key
        // or a null value yields false.
        boolean skipValidation = options != null && options.get("skipValidation") != null && (Boolean) options.get("skipValidation");

        if (skipValidation) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : skipValidation", "validations are skipped");
        }

        return skipValidation;
    }

    /**
     * Normalizes syncMode in place. A String equal to parallel or sequential in any case is stored
     * lower-cased, so "Sequential" becomes "sequential". Anything else is replaced by "parallel"
     * with a warning: a missing key, a non-String or other text. The map must be non-null and
     * writable.
     */
    public static void checkAndSetApplicationSyncModeValid(Map<String, Object> options) {
        String syncModeOptionKey = "syncMode";
        Object syncModeValue = options.containsKey(syncModeOptionKey) ? options.get(syncModeOptionKey) : null;
        boolean valid = false;
        if (syncModeValue instanceof String) {
            String syncMode = String.valueOf(syncModeValue).toLowerCase(Locale.ENGLISH);
            if (syncMode.equals("parallel") || syncMode.equals("sequential")) {
                options.put(syncModeOptionKey, syncMode);
                valid = true;
                SyncLogger.getSharedInstance().logDebug(TAG + " : isSyncModeValid", "The option syncMode is valid and is set to " + syncMode);
            }
        }
        if (!valid) {
            options.put(syncModeOptionKey, "parallel");
            SyncLogger.getSharedInstance().logWarning(TAG, "Empty or invalid value sent for " + syncModeOptionKey + " option.  Falling back to default value as " + "parallel");
        }
    }

    /**
     * Runs checkAndSetApplicationSyncModeValid first, so syncMode is normalized even if this
     * method then throws. objectServicesOptions may be absent. If present, it must be a Map whose
     * keys are all known service names and whose values are Maps. The first failing entry stops
     * the scan and throws 2482 with its reason; otherwise the method returns true.
     */
    public static boolean areApplicationSyncOptions(Map<String, Object> options, Set<String> objectServiceNames) throws OfflineObjectsException {
        String objectServicesOptionsOptionKey = "objectServicesOptions";

        checkAndSetApplicationSyncModeValid(options);

        Object objectServicesOptions = options.containsKey(objectServicesOptionsOptionKey) ? options.get(objectServicesOptionsOptionKey) : null;
        boolean isOptionsValid = true;
        String invalidOptionMessage = null;
        if (objectServicesOptions instanceof Map<?, ?>) {
            Map<?, ?> objectServiceOptionsMap = (Map<?, ?>) objectServicesOptions;
            for (Object objectServiceNameObj : objectServiceOptionsMap.keySet()) {
                // Keys are cast to String, so a non-String key throws ClassCastException rather
                // than 2482.
                String objectServiceNameKey = (String) objectServiceNameObj;
                if (!objectServiceNames.contains(objectServiceNameKey)) {
                    invalidOptionMessage = "Invalid SDKObjectServiceName " + objectServiceNameKey;
                    isOptionsValid = false;
                    break;
                }
                objectServiceNameObj = objectServiceOptionsMap.get(objectServiceNameKey);
                if (!(objectServiceNameObj instanceof Map)) {
                    invalidOptionMessage = "Options provided for Object Service :" + objectServiceNameKey + ". Expected HashMap, found " + objectServiceNameObj.getClass().getName();
                    isOptionsValid = false;
                    break;
                }
            }

        } else {
            // An absent or null objectServicesOptions is accepted; only a present non-Map value is
            // an error.
            if (objectServicesOptions != null) {
                invalidOptionMessage = "Invalid data type sent for " + objectServicesOptionsOptionKey + ". Expected HashMap, found " + objectServicesOptions.getClass().getName();
                isOptionsValid = false;
            }
        }
        if (!isOptionsValid) {
            SyncLogger.getSharedInstance().logError(TAG, "Application sync options provided are invalid." + invalidOptionMessage);
            throw new OfflineObjectsException(2482, "OfflineObjectsError", "Application sync options provided are invalid." + invalidOptionMessage);
        }
        return isOptionsValid;
    }


}
