package com.solvavo.api.ui;

import android.webkit.ValueCallback;

// Helper class to pass the script result to the widget's callback.
final class ScriptRunResultCallback implements ValueCallback {
	
	private ScriptRunTask task;

	ScriptRunResultCallback(final ScriptRunTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void onReceiveValue(Object value) {
		final String result = (String) value;
		WebWidget.invokeScriptCallback(task.executor.webWidget, result, null, task.executor.value);
	}
}
