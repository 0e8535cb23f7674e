package com.solvavo.api.ui;

final class LoadDataRunnable implements Runnable
{
    private KonyWeb web;
    private String baseUrl;
    private String data;
    private String mimeType;
    private String encoding;
    
    LoadDataRunnable(KonyWeb web, String baseUrl, String data, String mimeType, String encoding)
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
