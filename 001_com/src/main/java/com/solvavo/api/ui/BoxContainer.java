package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/** A container widget that stacks its children in a box (horizontal or vertical). */
public abstract class BoxContainer extends WidgetBase {

	public BoxContainer(LuaTable properties, Hashtable defaults) {
		super(properties, defaults);
	}

	/** A child built its view: the box is laid out again with it. */
	public void onChildViewCreated() {
		refreshLayout();
	}
}
