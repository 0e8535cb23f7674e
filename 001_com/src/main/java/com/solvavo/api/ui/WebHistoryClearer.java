package com.solvavo.api.ui;

// Helper class to clear the web-history of the widget's web view.
final class WebHistoryClearer implements Runnable {

	private WebWidget webWidget;
	
	WebHistoryClearer(final WebWidget webWidget) {
		super();
		this.webWidget = webWidget;
	}

	@Override
	public void run() {
		if (webWidget.webView != null) {
			webWidget.webView.clearHistory();
		}
    }
}
