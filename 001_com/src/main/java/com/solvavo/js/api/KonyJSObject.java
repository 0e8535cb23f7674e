package com.solvavo.js.api;

import com.solvavo.vm.LuaNil;

import java.io.Serializable;

/** The Java peer of a JS object: it carries the object's handle, and JS property access reaches its get/setTable. */
public class KonyJSObject implements Serializable {

	protected long aJI;

	public KonyJSObject() {
	}

	public void setJSObject(long jsObject) {
		aJI = jsObject;
	}

	public long getJSObject() {
		return aJI;
	}

	public Object getTable(Object key) {
		return LuaNil.nil;
	}

	public void setTable(Object key, Object value) {
	}
}
