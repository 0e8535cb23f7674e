package app.recycler;

import android.view.MotionEvent;
import android.view.View;

final class DragTouchListener implements View.OnTouchListener {
    
    private CollectionContainer owner;
    
    DragTouchListener(CollectionContainer container) {
        owner = container;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        // a down has passed onInterceptTouchEvent, which hands each down on already
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            owner.handleDragEvent(ev);
        }
        return false;
    }
    
}
