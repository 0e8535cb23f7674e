package com.solvavo.api.ui;

import app.recycler.ObjectPool;

/*
* Pooled runnable task that applies a widget property
*/
public final class WidgetPropertyTask extends ObjectPool.Poolable {

    private Object key, value;
    private LuaWidget widget;
    
    private static final ObjectPool pool = new ObjectPool();    
    
    private WidgetPropertyTask() {}
    
    public static WidgetPropertyTask obtain(LuaWidget widget, Object key, Object value) {
        
        WidgetPropertyTask task = (WidgetPropertyTask) pool.acquire();
        
        if(task == null) {
            task = new WidgetPropertyTask();
        }
        task.widget = widget;
        task.key = key;
        task.value = value;
        return task;
    }    

    /**
     * Applies the property to the widget and returns this task to the pool
     */
    public final void run() {
    	
        widget.applyProperty(key, value);
        pool.release(this);        
    }
    
    public final void reset() {
        this.key = null;
        this.value = null;
        this.widget = null;
    } 

}
