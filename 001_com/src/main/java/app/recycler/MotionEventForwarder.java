/*
 * Touch listener that passes each motion event unchanged to the container's drag-event handler.
 */
package app.recycler;

import android.view.MotionEvent;

final class MotionEventForwarder implements TouchListener {
    
    private CollectionContainer owner;
    
    MotionEventForwarder(CollectionContainer container) {
        owner = container;
    }
    
    @Override
    public final void onTouchEvent(MotionEvent me) {
        owner.handleDragEvent(me);
    }
    
}
