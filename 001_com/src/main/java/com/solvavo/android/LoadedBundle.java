package com.solvavo.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The bundle of an app that is loaded at run time (app type 3) rather than built in: its application.properties sits
 * in the app's files, under bundle/.
 */
public final class LoadedBundle {

	private LoadedBundle() {
	}

	static File bundleProperties() {
		return new File(KonyMain.getAppContext().getFilesDir(), "bundle/application.properties");
	}

	/** The loaded bundle's application.properties, or null when there is none. */
	public static InputStream openProperties() {
		File file = bundleProperties();
		try {
			// isFile rules out a missing path and a directory of that name; an open that still
			// fails gives null too, so callers only test for null.
			return file.isFile() ? new FileInputStream(file) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
