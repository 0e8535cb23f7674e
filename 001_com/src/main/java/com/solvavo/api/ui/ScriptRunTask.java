package com.solvavo.api.ui;

// Helper class to execute the javascript.
final class ScriptRunTask implements Runnable {
	
	final WebWidget.ScriptCall executor;
	private String script;

	ScriptRunTask(final WebWidget.ScriptCall executor, final String script) {
		super();
		this.executor = executor;
		this.script = script;
	}

	@Override
	public final void run() {
		if (executor.webWidget.webView != null) {
			
			// API to run the JS.
			executor.webWidget.webView.evaluateJavascript(script, new ScriptRunResultCallback(this));
		}
	}
}
