package com.solvavo.api.ui;

import java.util.ArrayList;
import java.util.List;

/** The popups (bottom sheets...) that are up over the current screen, in the order they were shown. */
public final class UiState {

	private static final UiState INSTANCE = new UiState();
	private final List<LuaWidget> popups = new ArrayList<>();

	public static UiState getInstance() {
		return INSTANCE;
	}

	public synchronized void registerPopup(LuaWidget popup) {
		if (!popups.contains(popup)) {
			popups.add(popup);
		}
	}

	public synchronized void unregisterPopup(LuaWidget popup) {
		popups.remove(popup);
	}

	public synchronized List<LuaWidget> getPopups() {
		return new ArrayList<>(popups);
	}
}
