package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A JS value that holds others: an array in {@link #list}, an object's properties in {@link #map}.
 */
public class LuaTable implements Serializable {

	public Vector<Object> list;
	public Hashtable<Object, Object> map;

	public LuaTable() {
		this(0, 0);
	}

	public LuaTable(int arraySize, int hashSize) {
		list = new Vector<>(arraySize);
		map = new Hashtable<>(Math.max(hashSize, 1));
	}

	public LuaTable(int arraySize, int hashSize, float loadFactor, boolean unused) {
		list = new Vector<>(arraySize);
		map = new Hashtable<>(Math.max(hashSize, 1), loadFactor);
	}

	/** The value under key, or {@link LuaNil#nil} when there is none. */
	public Object getTable(Object key) {
		Object value = key == null ? null : map.get(key);
		return value == null ? LuaNil.nil : value;
	}

	/** Sets the value under key; null or nil removes it. */
	public void setTable(Object key, Object value) {
		if (value == null || value == LuaNil.nil) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	public void add(Object value) {
		list.add(value);
	}

	public int size() {
		return list.size();
	}

	public Object[] getArrayValues() {
		return list.toArray();
	}

	@Override
	public String toString() {
		return "LuaTable" + list + map;
	}
}
