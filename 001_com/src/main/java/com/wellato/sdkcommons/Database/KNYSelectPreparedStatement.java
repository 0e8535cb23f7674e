/*
 * Holds an SQL query for reading data, with its positional arguments as a plain String array. The
 * typed pair accessors are unsupported here: getValues and setValuesArray log an error and throw
 * code 2902. This is the reverse of the write statement class, which rejects the string form
 * instead.
 */
package com.wellato.sdkcommons.Database;

import android.util.Pair;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;

/**
 * This class will represent Select queries
 */
public class KNYSelectPreparedStatement extends KNYPreparedStatement{

    private static final String TAG = KNYSelectPreparedStatement.class.getName();

    private String query = null;
    private String[] values = null;

    /**
     * The varargs array is stored by reference, so a caller that passes its own array shares it.
     * Calling with no values stores an empty array, not null.
     */
    public KNYSelectPreparedStatement(String query, String... values){
        this.query = query;
        this.values = values;
    }

    @Override
    public String getQuery(){
        return this.query;
    }

    @Override
    public void setQuery(String strQuery) {
        this.query = strQuery;
    }

    @Override
    public String[] getStringValuesArray() throws KNYDatabaseException {
        // Returns the stored array itself, which is null only if null was passed in.
        return this.values;
    }

    @Override
    public void setStringValuesArray(String... valuesArray) throws KNYDatabaseException {
        // Replaces the whole array, whose elements line up with the query's placeholders by
        // position.
        values = valuesArray;
    }

    @Override
    public ArrayList<Pair<KNYSQLType, Object>> getValues() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logError("getValues shouldn't be called on KNYSelectPreparedStatement instance.");
        throw new KNYDatabaseException(2902, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while building queries", "getValues shouldn't be called on KNYSelectPreparedStatement instance."));
    }

    @Override
    public void setValuesArray(ArrayList<Pair<KNYSQLType, Object>> valuesArray) throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logError("setValuesArray shouldn't be called on KNYSelectPreparedStatement instance.");
        throw new KNYDatabaseException(2902, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while building queries", "setValuesArray shouldn't be called on KNYSelectPreparedStatement instance."));
    }
}
