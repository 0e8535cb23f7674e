package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYSQLType;

import java.util.ArrayList;

/**
 * The where condition of a statement, made of a built {@link KNYConditionBuilder} condition.
 */
public class KNYWhereConditionBuilder {

    private final KNYConditionBuilder _condition;

    public KNYWhereConditionBuilder(KNYConditionBuilder condition) {
        _condition = condition;
    }

    /**
     * @return the condition without the WHERE keyword, e.g. "[id] IN ( ?, ? ) "
     */
    public String getWhereCondition() {
        return _condition.getCondition();
    }

    public ArrayList<Pair<KNYSQLType, Object>> getValues() {
        return _condition.getValues();
    }
}
