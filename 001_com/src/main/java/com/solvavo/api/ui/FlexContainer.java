package com.solvavo.api.ui;

import android.view.View;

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

	/** A child built its view: the children are laid out again with it. */
	public void onChildViewCreated() {
		relayoutChildren();
	}

	/** The share of the screen's width that the container takes (1 before it is laid out). */
	public float getWidthRatio() {
		View view = getWidget();
		int screenWidth = view != null ? view.getResources().getDisplayMetrics().widthPixels : 0;
		return view != null && view.getWidth() > 0 && screenWidth > 0 ? (float) view.getWidth() / screenWidth : 1f;
	}
}
