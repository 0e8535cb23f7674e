package com.solvavo.js.api;

import com.solvavo.vm.LuaNil;

import java.io.Serializable;

/** The Java peer of a JS object: it carries the object's handle, and JS property access reaches its get/setTable. */
public class KonyJSObject implements Serializable {

	protected long jsObject;

	public KonyJSObject() {
	}

	public void setJSObject(long jsObject) {
		this.jsObject = jsObject;
	}

	public long getJSObject() {
		return jsObject;
	}

	/**
	 * Defaults: every key reads as LuaNil.nil and writes are dropped; subclasses override both.
	 */
	public Object getTable(Object key) {
		return LuaNil.nil;
	}

	public void setTable(Object key, Object value) {
	}
}
