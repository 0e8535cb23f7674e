package com.solvavo.vm;

import java.io.Serializable;

/** JavaScript's undefined as the VM hands it to Java. */
public final class JSUndefined implements Serializable {

	public static final JSUndefined jsUndefined = new JSUndefined();

	private JSUndefined() {
	}

	private Object readResolve() {
		return jsUndefined;
	}

	@Override
	public String toString() {
		return "undefined";
	}
}
