/*
 * Static facade over DataStoreLib, created once in initialize with the application context,
 * together with its function-name-to-id table. delete, read and save resolve their id by name,
 * execute it with the caller's arguments, and return the first result element.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.DataStoreLib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

import java.util.HashMap;

import runtime.RuntimeUtils;

public class DataStore {

	private static HashMap functionIds = null;
	private static Library dataStoreLibrary = null;
	
	private DataStore() {
	}

	public static void initialize() {
		if (dataStoreLibrary != null) {
			return;
		}
		dataStoreLibrary = new DataStoreLib(KonyMain.getAppContext());
		functionIds = RuntimeUtils.getFunctionIds(dataStoreLibrary);
	}

	public static Boolean delete(final Object[] inputArray) {
		final Library DataStoreLibrary = dataStoreLibrary;
		final int functionId_delete =  (Integer) functionIds.get("delete");
		// The first result is cast to Boolean, so a null or empty result array throws, and a
		// non-Boolean value throws ClassCastException.
		return (Boolean) DataStoreLibrary.execute(functionId_delete,inputArray)[0];
	}

	public static Object read(final Object[] inputArray) {
		final Library DataStoreLibrary = dataStoreLibrary;
		final int functionId_read =  (Integer) functionIds.get("read");
		final Object[] returnArray = DataStoreLibrary.execute(functionId_read,inputArray);
		// read alone turns a null or empty result into LuaNil.nil.
		return ( (returnArray == null) || (returnArray.length == 0) )? LuaNil.nil : returnArray[0];
	}

	public static Boolean save(final Object[] inputArray) {
		final Library DataStoreLibrary = dataStoreLibrary;
		final int functionId_save =  (Integer) functionIds.get("save");
		return (Boolean) DataStoreLibrary.execute(functionId_save,inputArray)[0];
	}

}
