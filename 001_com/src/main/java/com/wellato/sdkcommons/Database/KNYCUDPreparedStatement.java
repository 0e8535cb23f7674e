/*
 * Holds an SQL statement for creating, updating or deleting data, together with its arguments as
 * an ordered list of type and value pairs. The typed list is the only argument form it supports.
 * The string-array accessors log an error and throw code 2902, so callers must read arguments
 * through getValues or getValuesWithType.
 */
package com.wellato.sdkcommons.Database;

import android.util.Pair;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;

/**
 * This class will represent all Create, Update or Delete Database queries
 */
public class KNYCUDPreparedStatement extends KNYPreparedStatement{

    private static final String TAG = KNYCUDPreparedStatement.class.getName();

    private String query = null;

    // Values with its type
    private ArrayList<Pair<KNYSQLType, Object>> valuesWithType = null;

    /**
     * Keeps the query and the list exactly as given. Either may be null, and the getters then
     * return null.
     */
    public KNYCUDPreparedStatement(String query, ArrayList<Pair<KNYSQLType, Object>> arguments){
        this.query = query;
        this.valuesWithType = arguments;
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public ArrayList<Pair<KNYSQLType, Object>> getValues(){
        return valuesWithType;
    }

    /**
     * Returns the same list reference as getValues.
     */
    public ArrayList<Pair<KNYSQLType, Object>> getValuesWithType(){
        return valuesWithType;
    }

    @Override
    public String[] getStringValuesArray() throws KNYDatabaseException {

        KNYLoggerUtility.getSharedInstance().logError("getStringValuesArray shouldn't be called on KNYCUDPreparedStatement instance.");
        // Always fails with code 2902, because a write statement's arguments are typed pairs and
        // not plain strings. The message is built as the shared prefix, a colon, then the detail.
        throw new KNYDatabaseException(2902, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while building queries", "getStringValuesArray shouldn't be called on KNYCUDPreparedStatement instance."));

    }

    @Override
    public void setStringValuesArray(String... strings) throws KNYDatabaseException {

        KNYLoggerUtility.getSharedInstance().logError("setStringValuesArray shouldn't be called on KNYCUDPreparedStatement instance.");
        throw new KNYDatabaseException(2902, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while building queries", "setStringValuesArray shouldn't be called on KNYCUDPreparedStatement instance."));

    }

    @Override
    public void setValuesArray(ArrayList<Pair<KNYSQLType, Object>> valuesArray) throws KNYDatabaseException {

        // Replaces the list reference outright rather than appending, so any earlier arguments are
        // dropped. Unlike the string setter, this one never throws.
        this.valuesWithType = valuesArray;
    }

    @Override
    public void setQuery(String query){
        this.query = query;
    }
}
