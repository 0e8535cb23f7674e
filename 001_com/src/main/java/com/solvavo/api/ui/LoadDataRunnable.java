package com.solvavo.api.ui;

import android.webkit.WebView;

/** Loads data (HTML with its MIME type, encoding and base URL) into a browser view (also called HtmlDataLoader). */
final class LoadDataRunnable implements Runnable
{
    private WebView web;
    private String baseUrl;
    private String data;
    private String mimeType;
    private String encoding;
    
    LoadDataRunnable(WebView web, String baseUrl, String data, String mimeType, String encoding)
    {
        this.web = web;
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
    }
    
    @Override
    public void run()
    {
        if(baseUrl != null) {
            web.loadDataWithBaseURL(baseUrl,data,mimeType,encoding,null);
        } else {
            web.loadData(data, mimeType, encoding);
        }
    }
}
