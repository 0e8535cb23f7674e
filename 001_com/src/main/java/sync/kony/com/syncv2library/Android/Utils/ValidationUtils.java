/*
 * Holds one static check for foreign keys: whether every source attribute is declared nullable and
 * currently holds null in the given record. The outcome is logged at debug level.
 */
package sync.kony.com.syncv2library.Android.Utils;

import java.util.Iterator;
import java.util.LinkedHashSet;

import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;

public class ValidationUtils {


    private static final String TAG = ValidationUtils.class.getName();

    /**
     * An empty attribute set yields true, because result starts as true and the loop body never
     * runs.
     */
    public static boolean areAllForeignKeySourceObjectAttributeTypesNullableAndValuesNull(LinkedHashSet<ObjectAttribute> sourceAttributes,
                                                                                          SDKObjectRecord currentData) {
        SyncLogger.getSharedInstance().logDebug(TAG, "Checking foreign key source object attribute types and values nullable ");
        boolean result = true;
        Iterator<ObjectAttribute> iterator = sourceAttributes.iterator();
        while (iterator.hasNext()) {
            ObjectAttribute objectAttribute = iterator.next();
            String columnName = objectAttribute.getName();
            boolean isNullable = objectAttribute.isNullable();
            // the value is looked up only for nullable attributes
            result = (isNullable && (currentData.objectForKey(columnName) == null));
            // The loop stops at the first attribute that is not nullable or has a non-null value,
            // leaving result false; otherwise result stays true after every attribute has been
            // checked.
            if (!result)
                break;
        }
        SyncLogger.getSharedInstance().logDebug(TAG, " all types and values nullable " + result);
        return result;
    }

}
