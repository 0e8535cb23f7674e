package com.solvavo.api.ui;

// Helper class to handle the callback from capturing the result.
final class BridgeEvaluationCallback implements JsBridge.JsCallback {
	
	private BridgeEvaluationTask task;

	BridgeEvaluationCallback(BridgeEvaluationTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void onBridgeResult(final String result) {
		task.executor.result = result;
		task.executor.task.signal();
	}
}
