/*
 * Exposes a single JS method, so execute ignores methodIndex. It checks that the first argument is
 * a StreamSource and recycles the Bitmap that source holds, if it holds one.
 */
package com.solvavo.api;

import android.graphics.Bitmap;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import app.recycler.StreamSource;

/** kony.camera: releaserawbytes(rawBytes) frees the image that a captured RawBytes holds. */
public final class CameraLib implements Library {

	private static final String[] methods = {"releaserawbytes"};

	@Override
	public String getNameSpace() {
		return "kony.camera";
	}

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		if (params == null || params.length == 0) {
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.camera.releaseRawBytes()");
		}
		if (!(params[0] instanceof StreamSource)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.camera.releaseRawBytes()");
		}
		Object data = ((StreamSource) params[0]).getData();
		// Any other kind of data is left as it is, and the call still returns no values.
		if (data instanceof Bitmap) {
			((Bitmap) data).recycle();
		}
		return new Object[0];
	}
}
