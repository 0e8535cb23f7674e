package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYSQLType;

import java.util.ArrayList;

/**
 * The values of several rows for one insert statement. The insert values map names the columns,
 * these values fill them, row after row.
 */
public class KNYBulkInsertColumnValuesBuilder {

    private final ArrayList<Pair<KNYSQLType, Object>> _values;

    public KNYBulkInsertColumnValuesBuilder(ArrayList<Pair<KNYSQLType, Object>> values) {
        _values = values;
    }

    public ArrayList<Pair<KNYSQLType, Object>> getPreparedStatementValues() {
        return _values;
    }
}
