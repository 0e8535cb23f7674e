package com.solvavo.api.ui;

final class LoadHtmlRunnable implements Runnable {
    private KonyWeb web;
    private String html;

    LoadHtmlRunnable(KonyWeb web, String html)
    {
        this.web = web;
        this.html = html;
    }
    
    @Override
    public void run()
    {
        if (!web.destroyed) 
        {
            web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
