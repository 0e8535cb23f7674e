package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/** A container widget whose children are laid out by weight and flex rules. */
public abstract class FlexContainer extends WidgetBase {

	public FlexContainer(LuaTable properties, Hashtable defaults) {
		super(properties, defaults);
	}

	/** Lays the children out again after one of them changed its weight or size. */
	public void relayoutChildren() {
		refreshLayout();
	}
}
