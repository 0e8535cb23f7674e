/*
 * Names the column data types used for database attributes. dataTypeFromString turns a type name
 * into a constant, and toString turns a constant back into an SQL type word. The two mappings are
 * not inverses, because several constants collapse to one word: BOOLEAN prints as NUMERIC, and
 * reading NUMERIC back gives NUMERIC, not BOOLEAN.
 */
package com.wellato.sdkcommons.Database.Contants;

import java.util.Locale;

public enum ObjectAttributeDataType {
    INTEGER,
    NUMBER,
    BOOLEAN,
    TEXT,
    STRING,
    BLOB,
    BINARY,
    REAL,
    NUMERIC,
    DATE,
    NULL;

    /**
     * @param dataTypeString data type in string
     * @return ObjectAttributeDataType corresponding data type as ObjectAttributeDataType
     */
    public static ObjectAttributeDataType dataTypeFromString(String dataTypeString) {
        ObjectAttributeDataType dataType;
        // Matching ignores case, and the fixed English locale stops letters such as the i in
        // "integer" from upper-casing differently under other default locales. A null argument
        // fails here with a NullPointerException.
        switch (dataTypeString.toUpperCase(Locale.ENGLISH)) {
            case "INTEGER":
                dataType = ObjectAttributeDataType.INTEGER;
                break;
            case "BOOLEAN":
                dataType = ObjectAttributeDataType.BOOLEAN;
                break;
            case "BLOB":
            // BINARY and BLOB both give BLOB, and NUMBER below gives NUMERIC, so this method never
            // returns the BINARY or NUMBER constants.
            case "BINARY":
                dataType = ObjectAttributeDataType.BLOB;
                break;
            case "REAL":
                dataType = ObjectAttributeDataType.REAL;
                break;
            case "NULL":
                dataType = ObjectAttributeDataType.NULL;
                break;
            case "DATE":
                dataType = ObjectAttributeDataType.DATE;
                break;
            case "NUMBER":
            case "NUMERIC":
                dataType = ObjectAttributeDataType.NUMERIC;
                break;
            // STRING and any name not listed, such as "VARCHAR", fall back to TEXT.
            default:
                dataType = ObjectAttributeDataType.TEXT;
        }
        return dataType;
    }

    @Override
    public String toString() {
        // TEXT is only a starting value, since one of the branches below matches each of the
        // eleven constants.
        String returnString = "TEXT";
        if (this.equals(ObjectAttributeDataType.INTEGER)) {
            returnString = "INTEGER";
        } else if (this.equals(ObjectAttributeDataType.NUMBER)
                || this.equals(ObjectAttributeDataType.NUMERIC)
                || this.equals(ObjectAttributeDataType.BOOLEAN)) {
            returnString = "NUMERIC";
        } else if (this.equals(ObjectAttributeDataType.TEXT)
                || this.equals(ObjectAttributeDataType.STRING)) {
            returnString = "TEXT";
        } else if (this.equals(ObjectAttributeDataType.BLOB)
                || this.equals(ObjectAttributeDataType.BINARY)) {
            returnString = "BLOB";
        } else if (this.equals(ObjectAttributeDataType.REAL)) {
            returnString = "REAL";
        } else if (this.equals(ObjectAttributeDataType.DATE)) {
            returnString = "DATE";
        } else if (this.equals(ObjectAttributeDataType.NULL)) {
            returnString = "NULL";
        }
        return returnString;
    }
}
