/*
 * Builds one SQL WHERE fragment for a single column: the bracketed column name, the operator's
 * text and one ? placeholder per value, with the typed values kept in the same order for binding.
 * Callers construct it with a column, an operator and one or more (SQL type, value) pairs, call
 * build, then read getCondition and getValues. getCondition stays null until a build succeeds.
 * build validates first and throws KNYDatabaseException with code 2902 on a null column or
 * operator, no values, a null pair or a null type, so no fragment is produced in those cases.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;

public class KNYConditionBuilder {
    private String TAG = "KNYConditionBuilder";
    private KNYLoggerUtility logger = KNYLoggerUtility.getSharedInstance();

    private String _columnName;
    private KNYConditionalOperators _operator;
    /**
     * Each pair holds a SQL type and the value to bind. Only the type is checked for null, so a
     * null value passes validation.
     */
    private ArrayList<Pair<KNYSQLType, Object>> _values = new ArrayList<>();

    private String _conditionString;

    public KNYConditionBuilder(String columnName, KNYConditionalOperators operator, Pair<KNYSQLType, Object> pairSQLType_Value) {
        this._columnName = columnName;
        this._operator = operator;
        // A null pair leaves the list empty, and build later rejects an empty list.
        if (pairSQLType_Value != null) {
            this._values.add(pairSQLType_Value);
        }
    }

    public KNYConditionBuilder(String columnName, KNYConditionalOperators operator, ArrayList<Pair<KNYSQLType, Object>> values) {
        this._columnName = columnName;
        this._operator = operator;
        if (values != null) {
            this._values.addAll(values);
        }
    }

    //getters
    public String getCondition() {
        return _conditionString;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter what a later build counts and
     * what gets bound.
     */
    public ArrayList<Pair<KNYSQLType, Object>> getValues() {
        return _values;
    }

    //Build logic
    public KNYConditionBuilder build() throws KNYDatabaseException {
        validateParameters();
        buildCondition();
        return this;
    }

    private void validateParameters() throws KNYDatabaseException {
        if (_columnName == null || _operator == null) {
            logger.logError(TAG + "ColumnName or Operator cannot be null for a condition.");
            throw new KNYDatabaseException(2902, "SDKCommonsDomain", "ColumnName or Operator cannot be null for a condition.");
        }
        validateValues();
    }

    private void validateValues() throws KNYDatabaseException {
        if (_values.isEmpty()) {
            logger.logError(TAG + "Provided values for the condition cannot be null/empty.");
            throw new KNYDatabaseException(2902, "SDKCommonsDomain", "Provided values for the condition cannot be null/empty.");
        }
        for (Pair<KNYSQLType, Object> pair : _values) {
            if (pair == null) {
                logger.logError(TAG + "Pair sent as a value for a condition cannot be null.");
                throw new KNYDatabaseException(2902, "SDKCommonsDomain", "Pair sent as a value for a condition cannot be null.");
            }
            if (pair.first == null) {
                logger.logError(TAG + "Datatype sent in the pair of provided values cannot be null.");
                throw new KNYDatabaseException(2902, "SDKCommonsDomain", "Datatype sent in the pair of provided values cannot be null.");
            }
        }
    }

    private void buildCondition() {
        // For column age and two values this gives "[age] <operator text> ?, ? ". The placeholder
        // count must match getValues for binding to line up.
        _conditionString = "[" + _columnName + "] " + _operator.getOperatorString() + " " + getPlaceholderString();
    }

    private String getPlaceholderString() {
        StringBuilder builder = new StringBuilder();
        String delimiter = "";

        int listSize = _values.size();
        while (listSize > 0) {
            builder.append(delimiter).append("?");
            delimiter = ", ";
            listSize--;
        }
        builder.append(" ");

        // For IN and NOT IN the placeholders are wrapped, so three values become "?, ?, ? " and
        // then "( ?, ?, ? ) ". Other operators with several values get the bare comma list.
        if (_operator.equals(KNYConditionalOperators.NOT_IN) || _operator.equals(KNYConditionalOperators.IN)) {
            builder.insert(0, "( ").append(") ");
        }
        return builder.toString();
    }
}
