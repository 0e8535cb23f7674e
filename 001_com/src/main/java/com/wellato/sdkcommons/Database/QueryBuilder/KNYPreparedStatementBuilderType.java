/*
 * Names the kinds of statement builder the factory creates; ReadDistinct reuses the read builder
 * class.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

public enum KNYPreparedStatementBuilderType {
    KSPreparedStatementBuilderTypeCreate,
    KSPreparedStatementBuilderTypeRead,
    KSPreparedStatementBuilderTypeReadDistinct,
    KSPreparedStatementBuilderTypeUpdate,
    KSPreparedStatementBuilderTypeDelete,
    KSPreparedStatementBuilderTypeInsertOrReplace
}
