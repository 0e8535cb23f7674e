package com.solvavo.api.ui;

/** The model's listener of a segment view's selection, which the view keeps for it. */
public interface SelectionListener {
}
