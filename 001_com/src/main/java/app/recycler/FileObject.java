package app.recycler;

import com.solvavo.js.api.KonyJSObject;

import java.io.File;

/** The peer of a JS kony.io.File: a file on the device. */
public final class FileObject extends KonyJSObject {

	private final File file;

	public FileObject(Object file) {
		this.file = file instanceof File ? (File) file : new File(String.valueOf(file));
	}

	public File getFile() {
		return file;
	}
}
