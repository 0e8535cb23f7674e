package com.solvavo.android;

/** Where an app whose bundle is loaded at run time (app type 3) keeps it: its web and local files are under it. */
public final class AppStorage {

	private static final AppStorage instance = new AppStorage();

	private AppStorage() {
	}

	public static AppStorage getInstance() {
		return instance;
	}

	public String getRootPath() {
		return LoadedBundle.bundleProperties().getParent();
	}
}
