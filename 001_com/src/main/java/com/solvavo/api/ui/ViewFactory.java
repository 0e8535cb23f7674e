/*
 * Builds a new Selectable widget for a given Context, choosing its class from an integer type
 * code.
 */
package com.solvavo.api.ui;

import android.content.Context;

import com.solvavo.android.KonyMain;

/**
 * This is the view factory for creating different types of
 * Selectables
 */

final public class ViewFactory {
	public static int TYPE_BASIC = 1;
	public static int TYPE_GRID = 2;
	public static int TYPE_RESERVED = 3;
	public static int TYPE_LEGACY = 4;

	public static Selectable createView(Context ctx,int type)
	{
		Selectable view;
		// For a grid view
		if(type == TYPE_GRID)
		{
			view =  new GridWidget(ctx);
		}else if(type == TYPE_BASIC){
			view = new ListWidget(ctx);
		}else if(type == TYPE_LEGACY){
			// Below SDK version 7, the legacy type falls back to a ListWidget marked with
			// TYPE_LEGACY.
			if(KonyMain.mSDKVersion >= 7){
				view = new CoverFlow(ctx);
			}else{
				view = new ListWidget(ctx);
				((ListWidget)view).setListType(TYPE_LEGACY);
			}
		}else
		{
			// Any other value, including TYPE_RESERVED, gets an HScrollStrip.
			view = new HScrollStrip(ctx);
		}
		return view;
	}

}
