package com.solvavo.api.ui;

final class DestroyWebRunnable implements Runnable {
    private KonyWeb web;
    
    DestroyWebRunnable(KonyWeb web)
    {
        this.web = web;
    }
    
    @Override
    public void run()
    {
        web.destroy();
    }
}
