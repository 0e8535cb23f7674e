package com.solvavo.api.ui;

import android.webkit.WebView;

/** Loads an HTML string into a browser view, unless it was destroyed meanwhile (also called LoadUrlTask). */
final class LoadHtmlRunnable implements Runnable {
    private WebView web;
    private String html;

    LoadHtmlRunnable(WebView web, String html)
    {
        this.web = web;
        this.html = html;
    }
    
    @Override
    public void run()
    {
        if (!(web instanceof KonyWeb ? ((KonyWeb) web).destroyed : ((KonyCordovaWeb) web).destroyed)) 
        {
            web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
