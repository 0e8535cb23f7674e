package com.solvavo.api.ui;

// Helper class to execute the javascript and capture its result.
final class ScriptEvaluationTask implements Runnable {
	
	final WebWidget.ScriptExecutor executor;
	private String script;

	ScriptEvaluationTask(final WebWidget.ScriptExecutor executor, final String script) {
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
			executor.task.signal();
		}
	}
}
