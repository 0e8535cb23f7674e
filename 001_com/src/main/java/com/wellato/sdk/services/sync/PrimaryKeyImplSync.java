/*
 * Wraps a native primary key pointer for reading the key map and single attributes through JNI. It
 * takes no ownership: there is no finalize, so the pointer is never cleared here.
 */
package com.wellato.sdk.services.sync;

import com.wellato.sdk.services.sync.model.PrimaryKey;

import java.util.Map;

class PrimaryKeyImplSync implements PrimaryKey {

    private long ptr;

    public PrimaryKeyImplSync(long ptr) {
        this.ptr = ptr;
    }

    @Override
    public Map<String, String> getKeyMap() {
        return (Map<String, String>)getKeyMapJNI(ptr);
    }

    @Override
    public String getAttribute(String attribute) {
        return getAttributeJNI(ptr, attribute);
    }

    @Override
    public void setAttribute(String attribute, Object value) {

    }

    private native Object getKeyMapJNI(long mptr);

    private native String getAttributeJNI(long mptr,String attributeName);
}
