package com.solvavo.vm;

import java.io.Serializable;

/** The VM's nil: what a table gives for a missing key. */
public final class LuaNil implements Serializable {

	public static final LuaNil nil = new LuaNil();

	private LuaNil() {
	}

	private Object readResolve() {
		return nil;
	}

	@Override
	public String toString() {
		return "nil";
	}
}
