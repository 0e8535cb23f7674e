package com.solvavo.api.ui;

/**
 * Widgets which require to listen for visibility change will implement this
 * 
 * 
 */
public interface VisibilityListener {
		
	public void onVisibilityChanged(boolean visible);
}
