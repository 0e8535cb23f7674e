package com.solvavo.api.ui;

//Helper class to execute the javascript.
final class BridgeRunTask implements Runnable {
	
	final WebWidget.TimedScriptCall executor;
	private String script;

	BridgeRunTask(final WebWidget.TimedScriptCall executor, final String script) {
		super();
		this.executor = executor;
		this.script = script;
	}

	@Override
	public final void run() {
		if (executor.webWidget.webView != null) {
			
			// API to run the JS.
			executor.webWidget.webView.evaluateJs(script, new BridgeRunCallback(this));
		}
	}
}
