/*
 * Creates a fresh statement builder for a table from a KNYPreparedStatementBuilderType: create,
 * read, distinct read, update, delete or insert-or-replace. A null type, or one the switch does
 * not return for, is logged and rejected with KNYDatabaseException 2900 in SDKCommonsDomain.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

public class KNYPreparedStatementBuilderFactory {

    public static KNYBasePreparedStatementBuilder getPreparedStatementForTableName(String tableName, KNYPreparedStatementBuilderType builderType)
            throws KNYDatabaseException {
        if (builderType != null) {
            switch (builderType) {
                case KSPreparedStatementBuilderTypeCreate:
                    return new KNYCreatePreparedStatementBuilder(tableName);
                case KSPreparedStatementBuilderTypeRead:
                    return new KNYReadPreparedStatementBuilder(tableName);
                case KSPreparedStatementBuilderTypeReadDistinct:
                    // The distinct read uses the same builder class as the plain read, with its
                    // flag set to true.
                    return new KNYReadPreparedStatementBuilder(tableName, true);
                case KSPreparedStatementBuilderTypeUpdate:
                    return new KNYUpdatePreparedStatementBuilder(tableName);
                case KSPreparedStatementBuilderTypeDelete:
                    return new KNYDeletePreparedStatementBuilder(tableName);
                case KSPreparedStatementBuilderTypeInsertOrReplace:
                    return new KNYInsertOrReplacePreparedStatementBuilder(tableName);
            }
        }
        // Reached only when no case returned; a null type shows as "null" in the message.
        String errorMessage = "Invalid prepared statement builder type: " + builderType;
        KNYLoggerUtility.getSharedInstance().logError(errorMessage);
        throw new KNYDatabaseException(2900, "SDKCommonsDomain",
                String.format("%s: %s", "Validation failed in prepared statement builder", errorMessage));
    }
}
