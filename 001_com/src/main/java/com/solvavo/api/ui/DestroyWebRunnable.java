package com.solvavo.api.ui;

import android.webkit.WebView;

/** Destroys a browser view once its widget is cleaned up (also called CleanupTask). */
final class DestroyWebRunnable implements Runnable {
    private WebView web;
    
    DestroyWebRunnable(WebView web)
    {
        this.web = web;
    }
    
    @Override
    public void run()
    {
        web.destroy();
    }
}
