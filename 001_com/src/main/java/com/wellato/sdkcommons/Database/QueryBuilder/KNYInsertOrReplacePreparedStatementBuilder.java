package com.wellato.sdkcommons.Database.QueryBuilder;

/**
 * Builds "INSERT OR REPLACE INTO [table] ..." : an insert that replaces the row holding the same key.
 */
public class KNYInsertOrReplacePreparedStatementBuilder extends KNYCreatePreparedStatementBuilder {

    public KNYInsertOrReplacePreparedStatementBuilder(String tableName) {
        super(tableName, "INSERT OR REPLACE INTO [");
    }
}
