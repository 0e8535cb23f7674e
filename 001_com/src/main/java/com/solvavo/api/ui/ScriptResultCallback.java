package com.solvavo.api.ui;

import android.webkit.ValueCallback;

// Helper class to handle the callback from capturing the result.
final class ScriptResultCallback implements ValueCallback {
	
	private ScriptEvaluationTask task;

	ScriptResultCallback(final ScriptEvaluationTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void onReceiveValue(Object value) {
		final String result = (String) value;
		task.executor.result = result;
		task.executor.task.signalDone();
	}

}
