package com.solvavo.api.ui;

/**
 * Shows the container's loading dialog; posted when the activity has no current view yet.
 */
final class ShowLoadingTask implements Runnable {
	private KonyReactContainer container;

  ShowLoadingTask(KonyReactContainer container) {
      this.container = container;
  }

  @Override
  public final void run() {
	  container.loadingDialog.show();
  }
}
