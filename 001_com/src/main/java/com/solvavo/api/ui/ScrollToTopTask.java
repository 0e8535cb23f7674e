/*
 * Posted by the container to reset its scroll view to offset 0, 0, with no activity context check.
 */
package com.solvavo.api.ui;

final class ScrollToTopTask implements Runnable {
    private ScrollContainerLayout container;

    ScrollToTopTask(ScrollContainerLayout _container) {
        this.container = _container;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.container.scrollView.scrollTo(0, 0);
    }
}
