/*
 * Turns ItemTouchHelper callbacks into drag reports for a DragHelper2, with up and down as the
 * only drag directions and swiping turned off. A drag is allowed only for positions the mover
 * accepts. When a drag starts, the start position is stored and both mover methods get 0. Each
 * move then gives both methods 1: one call measured from the stored start, and one for the single
 * step from source to target.
 */
package app.recycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemTouchCallback extends ItemTouchHelper.Callback {
    
    private DragHelper2 itemMover = null;
    /**
     * Holds -1 until the first drag starts, then keeps the last start position.
     */
    private int selectedPosition = -1;
    
    public ItemTouchCallback(DragHelper2 mover) {
        itemMover = mover;
    }

    @Override
    public final int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder vh) {
        int dragFlag = 0;
        
        if (itemMover != null) {
            if (itemMover.isDraggable(vh.getAdapterPosition())) {
                dragFlag = ItemTouchHelper.UP |ItemTouchHelper.DOWN;
            }
        }
        return makeMovementFlags(dragFlag, 0);
    }

    @Override
    public final boolean onMove(RecyclerView rv, RecyclerView.ViewHolder src, RecyclerView.ViewHolder dest) {
        if (itemMover != null) {
            itemMover.onDragFromOrigin(1, selectedPosition, dest.getAdapterPosition());
            itemMover.onDragStep(1, src.getAdapterPosition(), dest.getAdapterPosition());
        }
        // Returning true tells ItemTouchHelper the move happened, so it calls onMoved.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder vh, int actionState) {
        super.onSelectedChanged(vh, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && vh != null && itemMover != null) {
            selectedPosition = vh.getAdapterPosition();
            itemMover.onDragFromOrigin(0, selectedPosition, -1);
            itemMover.onDragStep(0, selectedPosition, -1);
        }
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
    
}
