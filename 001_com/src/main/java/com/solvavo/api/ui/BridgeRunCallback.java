package com.solvavo.api.ui;

// Helper class to pass the script result to the widget's callback once.
final class BridgeRunCallback implements NavigationState.JsCallback {
	
	private BridgeRunTask task;

	BridgeRunCallback(final BridgeRunTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void onResult(final String result) {
		if (task.executor.value != null) {
			WebWidget.invokeScriptCallback(task.executor.webWidget, result, null, task.executor.value);
		}
		task.executor.value = null;
	}
}
