package com.solvavo.vm;

import java.io.Serializable;

/** JavaScript's null as the VM hands it to Java. */
public final class JSNull implements Serializable {

	public static final JSNull jsNull = new JSNull();

	private JSNull() {
	}

	private Object readResolve() {
		return jsNull;
	}

	@Override
	public String toString() {
		return "null";
	}
}
