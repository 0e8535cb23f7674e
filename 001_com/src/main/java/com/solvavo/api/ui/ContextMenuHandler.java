package com.solvavo.api.ui;

/** Told which item of a widget's context menu the user picked. */
public interface ContextMenuHandler {

	void onItemClick(ContextMenuItem item);
}
