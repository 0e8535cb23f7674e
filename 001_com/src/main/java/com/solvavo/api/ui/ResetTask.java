/*
 * Runnable that calls reset(null) on its container when run.
 */
package com.solvavo.api.ui;

final class ResetTask implements Runnable {
    private WidgetContainer owner;

    ResetTask(WidgetContainer container) {
        this.owner = container;
    }

    @Override
    public final void run() {
        this.owner.reset(null);
    }
}
