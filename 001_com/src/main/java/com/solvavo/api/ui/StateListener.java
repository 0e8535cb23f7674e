package com.solvavo.api.ui;

/** The model of a native view: told of the state that the user changed on it, under a {@link StateKeys} key. */
public interface StateListener {

	/**
	 * key is a StateKeys constant; value is the user's new state.
	 */
	void updateState(String key, Object value);
}
