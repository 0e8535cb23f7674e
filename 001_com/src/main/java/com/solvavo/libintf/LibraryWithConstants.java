package com.solvavo.libintf;

import java.util.Hashtable;

/** A library whose constants become properties of its namespace. */
public interface LibraryWithConstants extends Library {

	Hashtable getConstants();
}
