package com.wellato.sdkcommons.Database;

import android.util.Pair;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;

/**
 * A SQL query with '?' placeholders and the values to bind: strings for a select statement
 * ({@link KNYSelectPreparedStatement}), typed values for the others ({@link KNYCUDPreparedStatement}).
 */
public abstract class KNYPreparedStatement {

    public abstract String getQuery() throws KNYDatabaseException;

    public abstract void setQuery(String query) throws KNYDatabaseException;

    public abstract String[] getStringValuesArray() throws KNYDatabaseException;

    public abstract void setStringValuesArray(String... values) throws KNYDatabaseException;

    public abstract ArrayList<Pair<KNYSQLType, Object>> getValues() throws KNYDatabaseException;

    public abstract void setValuesArray(ArrayList<Pair<KNYSQLType, Object>> values) throws KNYDatabaseException;
}
