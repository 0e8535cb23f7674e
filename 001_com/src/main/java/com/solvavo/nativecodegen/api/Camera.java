/*
 * Wraps CameraLib behind static calls. initialize builds the library once and caches its
 * function-name-to-id table, and releaseRawBytes looks up "releaserawbytes" and forwards the
 * caller's arguments.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.CameraLib;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import runtime.RuntimeUtils;

public class Camera {

	private static HashMap functionIds = null;
	private static Library cameraLibrary = null;
	
	private Camera() {
	}

	public static void initialize() {
		if (cameraLibrary != null) {
			return;
		}
		KonyMain.getAppContext();
		cameraLibrary = new CameraLib();
		functionIds = RuntimeUtils.getFunctionIds(cameraLibrary);
	}

	public static void releaseRawBytes(final Object[] inputArray) {
		final Library CameraLibrary = cameraLibrary;
		// Calling this before initialize fails with NullPointerException, because functionIds is
		// still null.
		final int functionId_releaserawbytes =  (Integer) functionIds.get("releaserawbytes");
		CameraLibrary.execute(functionId_releaserawbytes,inputArray);
	}

}
