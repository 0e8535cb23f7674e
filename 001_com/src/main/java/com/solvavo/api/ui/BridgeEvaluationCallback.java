package com.solvavo.api.ui;

// Helper class to handle the callback from capturing the result.
final class BridgeEvaluationCallback implements NavigationState.JsCallback {
	
	private BridgeEvaluationTask task;

	BridgeEvaluationCallback(BridgeEvaluationTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void onResult(final String result) {
		task.executor.result = result;
		task.executor.task.signalDone();
	}
}
