/*
 * Stores JS tables with Java serialization, one file per name, in a datastore folder under the
 * app's files directory. storeFile validates the name argument and turns it into the file path for
 * all three methods, so save, read and delete agree on where a name lives.
 */
package com.solvavo.api;

import android.content.Context;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** kony.ds: JS tables saved under a name in the app's storage, one file each. */
public final class DataStoreLib implements Library {

	private static final String[] methods = {"save", "read", "delete"};
	private final File directory;

	public DataStoreLib(Context context) {
		directory = new File(context.getFilesDir(), "datastore");
	}

	@Override
	public String getNameSpace() {
		return "kony.ds";
	}

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		switch (methodIndex) {
			case 0:
				return save(params);
			case 1:
				return read(params);
			case 2:
				// Returns the result of File.delete, so deleting a name that was never saved
				// yields false.
				return new Object[]{storeFile(params, 0, "delete").delete()};
			default:
				return null;
		}
	}

	/** save(table, name, metainfo): true once the table is stored under the name. */
	private Object[] save(Object[] params) {
		// The name is checked before the table, so a call with only the table reports error 101.
		File file = storeFile(params, 1, "save");
		if (!(params[0] instanceof LuaTable)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.ds.save()");
		}
		// The folder is created on first save; read and delete need no folder, since they handle a
		// missing file as absent.
		directory.mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(params[0]);
			return new Object[]{Boolean.TRUE};
		} catch (IOException e) {
			// A failed write removes the partial file, so a later read finds nothing instead of a
			// broken stream.
			file.delete();
			return new Object[]{Boolean.FALSE};
		}
	}

	/** read(name): the stored table, or nothing when none is stored under the name. */
	private Object[] read(Object[] params) {
		File file = storeFile(params, 0, "read");
		if (!file.exists()) {
			return new Object[0];
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return new Object[]{in.readObject()};
		} catch (IOException | ClassNotFoundException e) {
			// Unreadable or incompatible data is reported as absent, the same as a missing file.
			return new Object[0];
		}
	}

	private File storeFile(Object[] params, int index, String function) {
		if (params == null || params.length <= index) {
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.ds." + function + "()");
		}
		if (!(params[index] instanceof String) || ((String) params[index]).isEmpty()) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.ds." + function + "()");
		}
		try {
			// URL-encoding turns a name into a single path component: a/b becomes a%2Fb.
			return new File(directory, URLEncoder.encode((String) params[index], "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available, so this branch is not reached in practice.
			throw new IllegalStateException(e);
		}
	}
}
