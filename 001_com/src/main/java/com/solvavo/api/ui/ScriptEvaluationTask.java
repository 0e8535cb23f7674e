package com.solvavo.api.ui;

// Helper class to execute the javascript and capture its result.
final class ScriptEvaluationTask implements Runnable {
	
	final WebWidget.ScriptCall executor;
	private String script;

	ScriptEvaluationTask(final WebWidget.ScriptCall executor, final String script) {
		super();
		this.executor = executor;
		this.script = script;
	}

	@Override
	public final void run() {
		if (executor.webWidget.webView != null) {
			
			// API to execute the script.
			executor.webWidget.webView.evaluateJavascript(script, new ScriptResultCallback(this));
		} else {
			executor.task.signalDone();
		}
	}
}
