package com.wellato.sdk.services.sync.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncObject implements Parcelable {

    public static final Creator CREATOR = new Creator() {

        @Override
        public SyncObject createFromParcel(Parcel source) {
            return new SyncObject(source);
        }

        @Override
        public SyncObject[] newArray(int size) {
            return new SyncObject[size];
        }

    };

    private long objPtr;

    private boolean dirty = false;

    /**
     * Wraps an existing native row object.
     */
    public SyncObject(long ptr) {
        super();
        objPtr = ptr;
    }

    /**
     * Reads the single long written by writeToParcel. Both methods must keep the same fields in
     * the same order.
     */
    public SyncObject(Parcel source) {
        objPtr = source.readLong();
    }

    /**
     * Initializes and returns a newly allocated SyncObject object associated
     * with the tablename
     *
     * @param tablename name of the sync object (e.g. table name)
     */
    public SyncObject(String tablename) {
        // Allocates a new native row for the table. This instance keeps the returned handle as its
        // own.
        objPtr = createRowObject(tablename);

    }

    private native long createRowObject(String tablename);

    /**
     * Setter method for values of type string.
     *
     * @param attributeName is the name of the field.
     * @param stringValue is the string value to be set.
     */
    public void setString(String attributeName, String stringValue) {
        // This is set before the null check, so passing a null string still marks the object dirty
        // even though nothing is written.
        dirty = true;
        if (stringValue != null) {
            setString(objPtr, attributeName, stringValue);
        }
    }

    private native void setString(long ptr, String name, String value);

    /**
     * Setter method for values of type Integer
     *
     * @param attributeName is the name of the field.
     * @param intValue is the integer value to be set.
     */
    public void setInt(String attributeName, Integer intValue) {
        if (intValue != null) {
            setInt(objPtr, attributeName, intValue);
        }
    }

    private native void setInt(long ptr, String name, int value);

    /**
     * Setter method for values of Type Byte
     *
     * @param attributeName is the name of the field.
     * @param byteValue is the byte value to be set.
     */
    public void setByte(String attributeName, Byte byteValue) {
        if (byteValue != null) {
            setByte(objPtr, attributeName, byteValue.byteValue());
        }
    }

    private native void setByte(long ptr, String name, byte value);

    /**
     * Setter method for values of Type Long
     *
     * @param attributeName is the name of the field.
     * @param longValue the long value to be set.
     */
    public void setLong(String attributeName, Long longValue) {
        if (longValue != null) {
            setLong(objPtr, attributeName, longValue.longValue());
        }
    }

    private native void setLong(long ptr, String name, long value);

    /**
     * Setter method for values of Type Short
     *
     * @param attributeName is the name of the field.
     * @param shortValue is the short value to be set.
     */
    public void setShort(String attributeName, Short shortValue) {
        if (shortValue != null) {
            setShort(objPtr, attributeName, shortValue.shortValue());
        }
    }

    private native void setShort(long ptr, String name, short value);

    /**
     * Setter method for values of Type Char
     *
     * @param attributeName is the name of the field.
     * @param charValue is the char value to be set.
     */
    public void setChar(String attributeName, Character charValue) {
        if (charValue != null) {
            setChar(objPtr, attributeName, charValue.charValue());
        }
    }

    private native void setChar(long ptr, String name, char value);

    /**
     * Setter method for values of Type Char
     *
     * @param attributeName is the name of the field.
     * @param charValue is the char value to be set.
     */
    public void setCharacter(String attributeName, Character charValue) {
        if (charValue != null) {
            setChar(objPtr, attributeName, charValue.charValue());
        }
    }

    /**
     * Setter method for values of Type Double
     *
     * @param attributeName is the name of the field.
     * @param doubleValue is the double value to be set.
     */
    public void setDouble(String attributeName, Double doubleValue) {
        if (doubleValue != null) {
            setDouble(objPtr, attributeName, doubleValue.doubleValue());
        }
    }

    private native void setDouble(long ptr, String name, double value);

    /**
     * Setter method for values of Type Float
     *
     * @param attributeName is the name of the field.
     * @param floatValue is the float value to be set.
     */
    public void setFloat(String attributeName, Float floatValue) {
        if (floatValue != null) {
            setFloat(objPtr, attributeName, floatValue.floatValue());
        }
    }

    private native void setFloat(long ptr, String name, float value);

    /**
     * Setter method for values of Type Boolean
     *
     * @param attributeName is the name of the field.
     * @param booleanValue is the boolean value to be set.
     */
    public void setBoolean(String attributeName, Boolean booleanValue) {
        if (booleanValue != null) {
            setBoolean(objPtr, attributeName, booleanValue.booleanValue());
        }
    }

    private native void setBoolean(long ptr, String name, boolean value);

    /**
     * Getter method for values of type String
     *
     * @param attributeName is the name of the field.
     * @return the getter will return string value of the field.
     */
    public String getString(String attributeName) {
        return getString(objPtr, attributeName);
    }

    private native String getString(long ptr, String name);

    /**
     * Getter method for values of type Integer
     *
     * @param attributeName is the name of the field.
     * @return the getter will return integer value of the field.
     */
    public Integer getInt(String attributeName) {
        return getInt(objPtr, attributeName);
    }

    private native Integer getInt(long ptr, String name);

    /**
     * Getter method for values of type Byte
     *
     * @param attributeName is the name of the field.
     * @return the getter will return byte value of the field.
     */
    public Byte getByte(String attributeName) {
        return getByte(objPtr, attributeName);
    }

    private native Byte getByte(long ptr, String name);

    /**
     * Getter method for values of type Long
     *
     * @param attributeName is the name of the field.
     * @return the getter will return long value of the field.
     */
    public Long getLong(String attributeName) {
        return getLong(objPtr, attributeName);
    }

    private native Long getLong(long ptr, String name);

    /**
     * Getter method for values of type Short
     *
     * @param attributeName is the name of the field.
     * @return the getter will return short value of the field.
     */
    public Short getShort(String attributeName) {
        return getShort(objPtr, attributeName);
    }

    private native Short getShort(long ptr, String name);

    /**
     * Getter method for values of type Char
     *
     * @param attributeName is the name of the field.
     * @return the getter will return char value of the field.
     */
    public Character getChar(String attributeName) {
        return getChar(objPtr, attributeName);
    }

    private native Character getChar(long ptr, String name);

    /**
     * Getter method for values of type Character
     *
     * @param attributeName is the name of the field.
     * @return the getter will return Character value of the field.
     */
    public Character getCharacter(String attributeName) {
        return getChar(objPtr, attributeName);
    }

    /**
     * Getter method for values of type Double
     *
     * @param attributeName is the name of the field.
     * @return the getter will return double value of the field.
     */
    public Double getDouble(String attributeName) {
        return getDouble(objPtr, attributeName);
    }

    private native Double getDouble(long ptr, String name);

    /**
     * Getter method for values of type Float
     *
     * @param attributeName is the name of the field.
     * @return the getter will return float value of the field.
     */
    public Float getFloat(String attributeName) {
        return getFloat(objPtr, attributeName);
    }

    private native Float getFloat(long ptr, String name);

    /**
     * Getter method for values of type Boolean
     *
     * @param attributeName is the name of the field.
     * @return the getter will return Boolean value of the field.
     */
    public Boolean getBoolean(String attributeName) {
        return getBoolean(objPtr, attributeName);
    }

    private native Boolean getBoolean(long ptr, String name);

    /**
     * Only setString sets this flag, and nothing here clears it. Calls to the other typed setters
     * leave it unchanged.
     */
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the handle value is written, not the row's fields. A copy read back from the Parcel
     * points at the same native row, and the handle has meaning only inside the process that made
     * it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(objPtr);

    }

    public long getObjPtr() {
        return objPtr;
    }

    /**
     * Replaces the handle without releasing the row it held before. Only the new handle is
     * released in finalize.
     */
    public void setObjPtr(long objPtr) {
        this.objPtr = objPtr;
    }

    private native void clearJNI(long ptr);

    /**
     * The native row is released when this object is collected, using whatever handle objPtr holds
     * at that moment. Any instance holding a handle, whether built from a pointer, from a Parcel
     * or given one through setObjPtr, therefore releases that row when it is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        clearJNI(objPtr);
        super.finalize();
    }

}
