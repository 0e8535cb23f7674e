package com.solvavo.api.ui;

// Helper class to execute the javascript and capture its result.
final class BridgeEvaluationTask implements Runnable {
	
	final WebWidget.TimedScriptCall executor;
	private String script;
	
	BridgeEvaluationTask(final WebWidget.TimedScriptCall executor, final String script) {
		super();
		this.executor = executor;
		this.script = script;
	}

	@Override
	public void run() {
		if (executor.webWidget.webView != null) {
			
			// API to execute the script.
			executor.webWidget.webView.evaluateJs(script, new BridgeEvaluationCallback(this));
		} else {
			executor.task.signalDone();
		}
	}
}
