/*
 * Pairs each condition operator with the SQL text it is written as; for example, NOT_IN gives "NOT
 * IN".
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

/**
 * The operators of a {@link KNYConditionBuilder} condition.
 */
public enum KNYConditionalOperators {
    IN("IN"),
    NOT_IN("NOT IN");

    private final String operatorString;

    KNYConditionalOperators(String operatorString) {
        this.operatorString = operatorString;
    }

    public String getOperatorString() {
        return operatorString;
    }
}
