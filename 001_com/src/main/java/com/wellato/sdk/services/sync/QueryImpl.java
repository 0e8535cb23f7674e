/*
 * Fluent builder that stores the parts of a SELECT statement and turns them into one SQL string in
 * prepareSQL. Each setter returns this, so calls can be chained in any order. prepareSQL always
 * emits clauses in SQL order: DISTINCT, columns, FROM, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT,
 * OFFSET.
 */
package com.wellato.sdk.services.sync;

import android.text.TextUtils;

import com.wellato.sdk.services.sync.query.Query;

import java.util.ArrayList;
import java.util.List;

final class QueryImpl<T> implements Query<T> {
    private String tableName;
    private String whereClause;
    private String havingClause;
    private boolean isDistinct;
    /**
     * Integer rather than int so that null means no LIMIT or OFFSET clause.
     */
    private Integer limit;
    private Integer offset;
    /**
     * Column lists grow with every call and are never cleared, so repeated calls add to the lists
     * and do not replace them.
     */
    private List<String> selectColumns = new ArrayList<>();
    private List<String> orderByColumns = new ArrayList<>();
    private List<String> groupByColumns = new ArrayList<>();
    private Class<T> clazz;

    public QueryImpl() {
    }

    @Override
    public Query<T> addSelectColumn(String... columnName) {
        for (String currentColumn : columnName) {
            selectColumns.add(currentColumn);
        }
        return this;
    }

    @Override
    public Query<T> from(String tableName) {
        this.tableName = tableName;
        return this;
    }

    @Override
    public Query<T> addWhereClause(String whereClause) {
        // Replaces any earlier WHERE text; calling this again does not combine the clauses.
        this.whereClause = whereClause;
        return this;
    }

    @Override
    public Query<T> addOrderByColumn(String... columnName) {
        for (String currentColumn : columnName) {
            orderByColumns.add(currentColumn);
        }
        return this;
    }

    @Override
    public Query<T> addOrderByColumnDescending(String... columnName) {
        for (String currentColumn : columnName) {
            // Ascending and descending entries share one list, so their order in ORDER BY follows
            // the order of the calls.
            orderByColumns.add(currentColumn + " DESC");
        }
        return this;
    }

    @Override
    public Query<T> setLimit(int value) {
        this.limit = value;
        return this;
    }

    @Override
    public Query<T> setOffset(int value) {
        this.offset = value;
        return this;
    }

    @Override
    public Query<T> addGroupByColumn(String... columnName) {
        for (String currentColumn : columnName) {
            groupByColumns.add(currentColumn);
        }
        return this;
    }

    @Override
    public Query<T> setHavingClause(String value) {
        this.havingClause = value;
        return this;
    }


    @Override
    public Query<T> SetDistinct(boolean value) {
        isDistinct = value;
        return this;
    }

    /**
     * Package-private, so only code in this package attaches the result class that
     * getSyncObjectClass reports.
     */
    void setSyncObjectClass(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Class<T> getSyncObjectClass() {
        return clazz;
    }

    @Override
    public String prepareSQL() {
        // Example: addSelectColumn("id","name").from("t").addWhereClause("a >
        // 1").addOrderByColumnDescending("id").setLimit(10) gives "SELECT id, name FROM t WHERE a
        // > 1 ORDER BY id DESC LIMIT 10".
        final StringBuilder builder = new StringBuilder();
        builder.append("SELECT");
        if (isDistinct) {
            builder.append(" DISTINCT");
        }
        // With no columns chosen, the query selects every column.
        if (selectColumns.isEmpty()) {
            builder.append(" *");
        } else {
            builder.append(" ");
            builder.append(TextUtils.join(", ", selectColumns));
        }

        builder.append(" FROM ");
        // from must have been called; StringBuilder would otherwise append the text null.
        builder.append(tableName);

        // WHERE and HAVING are skipped when their text is null or empty.
        if (!TextUtils.isEmpty(whereClause)) {
            builder.append(" WHERE ");
            builder.append(whereClause);
        }

        if (!groupByColumns.isEmpty()) {
            builder.append(" GROUP BY ");
            builder.append(TextUtils.join(", ", groupByColumns));

        }
        if (!TextUtils.isEmpty(havingClause)) {
            builder.append(" HAVING ");
            builder.append(havingClause);
        }
        if (!orderByColumns.isEmpty()) {
            builder.append(" ORDER BY ");
            builder.append(TextUtils.join(", ", orderByColumns));

        }
        if (limit != null) {
            builder.append(" LIMIT ");
            builder.append(limit);
        }
        if (offset != null) {
            builder.append(" OFFSET ");
            builder.append(offset);
        }
        return builder.toString();
    }
}
