/*
 * Fans each touch event of a widget out to the detector of every entry in its gestureHandlers, in
 * order. For up and cancel events, after the last detector has seen the event it sets gestureState
 * to 3 in gestureInfo and notifies gestureListener. For down events it first calls
 * LuaWidget.resetPreviousWidget on the shared static prevWidget.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;

import app.recycler.TouchListener;

final class TouchDispatcher implements TouchListener {
    private LuaWidget widget;
    
    /**
     * Dispatches touch events of the widget to its gesture handlers.
     */
    TouchDispatcher(LuaWidget widget) {
        this.widget=widget;
     
    }
    
    
    public final void onTouchEvent(MotionEvent event) {
         // The count is read once, so handlers added during dispatch are not reached in this pass.
         int count =this.widget.gestureHandlers.size();
         
         for(int j =0 ; j<count ; j++){
             if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                 this.widget.gestureHandlers.elementAt(j).detector.onTouchEvent(event);
                 // The j == count - 1 test makes the end-of-gesture notice fire once per event,
                 // after every detector has seen it. With no handlers it never fires.
                 if(j == count - 1 && this.widget.gestureInfo != null) {
                     this.widget.gestureInfo.setTable("gestureState", 3);
                     if(this.widget.gestureListener != null) {
                         this.widget.gestureListener.onGesture(this.widget, this.widget.gestureInfo);
                     }
                 }
             }else{
	                if(event.getAction() == MotionEvent.ACTION_DOWN) {
	                    // This check sits inside the loop, so with n handlers the reset of
	                    // prevWidget can run up to n times for a single down event.
	                    if(LuaWidget.prevWidget != null) {
	                        LuaWidget.prevWidget = LuaWidget.resetPreviousWidget(this.widget, LuaWidget.prevWidget);
	                    }
	                }                
	                this.widget.gestureHandlers.elementAt(j).detector.onTouchEvent(event);					
             }
         }
    }
}
