/*
 * Runnable that requests a new layout of the ScrollableBox itself, not of its scroll container.
 */
package com.solvavo.api.ui;

final class LayoutRequester implements Runnable {
    private ScrollableBox scrollBox;

    LayoutRequester(ScrollableBox scrollBox) {
        this.scrollBox = scrollBox;
    }

    @Override
    public final void run() {
        scrollBox.requestLayout();
    }
}
