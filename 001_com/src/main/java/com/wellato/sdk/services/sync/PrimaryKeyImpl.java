/*
 * Java handle for a primary key held in native memory and reached through a long pointer passed to
 * JNI calls. The no-argument constructor asks native code for a new key and owns it. The pointer
 * constructor wraps a key owned elsewhere. finalize releases the native key only when this object
 * owns it.
 */
package com.wellato.sdk.services.sync;

import com.wellato.sdk.services.sync.model.PrimaryKey;

import java.util.Map;

class PrimaryKeyImpl implements PrimaryKey {

    private long ptr;
    /**
     * True only when this object allocated the native key itself; it decides whether finalize
     * frees the pointer.
     */
    private boolean fromUser=false;

    public PrimaryKeyImpl() {
        this.ptr = getPrimaryKeyPtr();
        this.fromUser = true;
    }

    /**
     * Wraps an existing native key without taking ownership, so the key is never cleared when this
     * object is collected.
     */
    public PrimaryKeyImpl(long ptr) {
        this.ptr = ptr;
        this.fromUser = false;
    }

    public long getPtr() {
        return this.ptr;
    }
    @Override
    public Map<String, String> getKeyMap() {
        // The native side returns a plain Object, so this cast is unchecked and relies on the
        // native code building a String-to-String map.
        return (Map<String, String>)getKeyMapJNI(ptr);
    }

    @Override
    public String getAttribute(String attribute) {
        return getAttributeJNI(ptr, attribute);
    }

    @Override
    public void setAttribute(String attribute, Object value) {
        // Null is stored as the text "null", so native code cannot tell a null value from the
        // literal string "null". Other values are passed as their toString form.
        if (value == null) {
            setAttributeJNI(ptr, attribute,"null");
        } else {
            setAttributeJNI(ptr, attribute, value.toString());
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Only keys created on the Java side own their native pointer
        if(fromUser==true) {
            clearJNI(ptr);
        }
        super.finalize();
    }

    private native Object getKeyMapJNI(long mptr);

    private native String getAttributeJNI(long mptr,String attributeName);

    private native void setAttributeJNI(long mptr,String attributeName,String value);

    private native void clearJNI(long mptr);

    private native long getPrimaryKeyPtr();
}
