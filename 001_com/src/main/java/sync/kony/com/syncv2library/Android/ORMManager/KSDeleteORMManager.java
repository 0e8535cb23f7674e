/*
 * Handles offline deletes as a singleton. perform checks the change-tracking options, puts the
 * criteria into the options and validates them unless validation is skipped, and marks the record
 * as deferred when asked. It then hands off to performDBOperation. That method loads the matching
 * main-table rows and builds up to three statements per row: an _ORIGINAL insert, an optional
 * _HISTORY insert and a DELETE by primary key. It runs them all in one transaction call, so
 * nothing is written until every statement has been built.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * Deletes records offline (by primaryKeys, or by where condition unless isDeleteByPK): each row is kept in _ORIGINAL
 * for rollback, removed from the main table and, unless trackChanges is false, recorded in _HISTORY for upload
 * (deferred when markForUpload is false).
 */
public class KSDeleteORMManager extends KSBaseORMManager {

    /**
     * Initialization-on-demand holder: INSTANCE is created the first time getInstance runs, and
     * the JVM's class initialization makes that creation happen once even across threads.
     */
    private static class SingletonHelper {
        private static final KSDeleteORMManager INSTANCE = new KSDeleteORMManager();
    }

    /**
     * The private constructor makes getInstance the only way to get an instance.
     */
    private KSDeleteORMManager() {
    }

    public static KSDeleteORMManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    @Override
    public Object perform(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        areChangeTrackingOptionsValid(options);
        // This runs before validation, so any options it adds are already in the map when the
        // checks below run.
        setCriteriaInOptions(options);
        if (!OptionsHelper.skipValidation(options)) {
            // Boolean.TRUE.equals treats a missing, null or non-Boolean isDeleteByPK as false, so
            // those cases take the general where-condition validation.
            if (Boolean.TRUE.equals(options.get("isDeleteByPK"))) {
                OptionsHelper.arePrimaryKeysSentInOptionsValid(options);
            } else {
                areOptionsValid(options);
            }
        }
        // Marking happens before performDBOperation, which reads record.getAction() to fill the
        // change type written to _ORIGINAL and _HISTORY.
        if (isSDKRecordToBeDeferredFromUpload(options)) {
            markSDKRecordAsDeferredFromUpload(record);
        }
        return performDBOperation(record, options);
    }

    @Override
    protected Object performDBOperation(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        // If no rows match, the statement list stays empty and the method still returns true
        // unless the transaction call throws.
        List<HashMap<String, Object>> rows = getExistingRecordsFromMainTable(record, options);
        // Change tracking is on when the option is absent, so a _HISTORY row is written unless
        // trackChanges is explicitly false.
        boolean trackChanges = OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackChanges", true);
        // The capacity is three statements per row (original, history, delete), so 4 rows reserve
        // 12 slots.
        ArrayList<KNYPreparedStatement> statements = new ArrayList<>(rows.size() * 3);
        for (HashMap<String, Object> row : rows) {
            HashMap<String, Object> primaryKeys = getPrimaryKeyValuesFromDBRecord(metadata, row);
            // Each row gets its own copy of the options, so setting primaryKeys here never changes
            // the caller's map or another row's options.
            Map<String, Object> rowOptions = new HashMap<>(options);
            rowOptions.put("primaryKeys", primaryKeys);
            // The row is copied so that adding konysyncchangetype does not alter the row map that
            // is copied again for the history record.
            HashMap<String, Object> originalValues = new HashMap<>(row);
            originalValues.put("konysyncchangetype", CommonUtils.getBaseORMActionFromRecordActionCode(record.getAction().getActionCode()));
            KNYPreparedStatement original = buildPreparedStatementForOriginalTable(new SDKObjectRecord(originalValues, record.getParentObject()), rowOptions);
            // The builder can return null; in that case the row gets no _ORIGINAL statement but is
            // still deleted.
            if (original != null) {
                statements.add(original);
            }
            if (trackChanges) {
                HashMap<String, Object> historyValues = new HashMap<>(row);
                SDKObjectRecord history = new SDKObjectRecord(historyValues, record.getParentObject());
                history.setAction(record.getAction());
                historyValues.putAll(getCommonMetaInfo(history));
                // The change time is in milliseconds since the epoch, taken per row, so rows
                // deleted in one call can carry slightly different times.
                historyValues.put("konysyncchangetime", System.currentTimeMillis());
                statements.add(buildPreparedStatementForHistoryTable(new SDKObjectRecord(historyValues, record.getParentObject()), rowOptions));
            }
            try {
                // Within each row the statements are ordered original, history, delete. The where
                // map is ordered by the metadata's primary-key order.
                statements.add(KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(metadata.getFullyQualifiedName(),
                        KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                        .addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePairs(primaryKeys, metadata)).build());
            } catch (KNYDatabaseException e) {
                // The database error keeps its code, domain and message. No statement has run yet
                // at this point, because execution only happens after the loop.
                throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
            }
        }
        // Every built statement, for all rows, goes to the transaction helper in a single call and
        // in the order it was built.
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
        // The method returns true whatever the number of rows deleted.
        return true;
    }
}
