package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class WidgetTouchListener implements View.OnTouchListener {
    private LuaWidget widget;
    
    /**
     * Constructs a touch listener that forwards touch actions on the widget's
     * view to the widget's drag handling.
     * @param widget
     */
    WidgetTouchListener(LuaWidget widget) {
        this.widget = widget;
    }   
    
    public final boolean onTouch(View v, MotionEvent event) {
        
        if(widget.isImageViewOverlayWidget) {
            if(event.getAction() != MotionEvent.ACTION_CANCEL) {
                widget.handleDragEvent(event);
            }
            return false;
        }        
        widget.handleDragEvent(event);
        // clickable views need to handle the touch action themselves otherwise click will not be captured
        // For edit-texts, the super implementation of onTouch needs to be invoked to set the cursor
        return (!(v.isClickable() || (v instanceof EditText)));
    }
}
