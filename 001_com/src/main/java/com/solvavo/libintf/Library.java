package com.solvavo.libintf;

/** A native library exposed to JS under its namespace: its methods are called by index in {@link #getMethods()}. */
public interface Library {

	String getNameSpace();

	String[] getMethods();

	Object[] execute(int methodIndex, Object[] params);
}
