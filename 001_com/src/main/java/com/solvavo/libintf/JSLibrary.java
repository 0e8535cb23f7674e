package com.solvavo.libintf;

/** A library that also backs a JS constructor: {@link #createInstance} makes the peer of each new object. */
public abstract class JSLibrary implements Library {

	public abstract Object createInstance(Object[] args, long nativeObjectReference);
}
