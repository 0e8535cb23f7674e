/*
 * Lets the user drag rows up or down when the listener approves that row's position; swiping is
 * always turned off. When a drag starts, the listener gets phase 0 with the start position and -1
 * as the target. Each move then reports phase 1 twice: once from the start position of the drag
 * and once from the row's current position, both to the target.
 */
package app.recycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class ReorderCallback extends ItemTouchHelper.Callback {

  private DragHelper2 listener = null;
  /**
   * Stays -1 until a drag begins; onSelectedChanged sets it and every onMove of that drag reuses
   * it as the origin.
   */
  private int dragFromPosition = -1;
  public ReorderCallback(DragHelper2 listener) {
    this.listener = listener;
  }



  @Override
  public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
     int dragFlags = 0;
    if(listener != null) {
      if(listener.isDraggable(viewHolder.getAdapterPosition())) {
        dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
      }
    }
    int swipeFlags = 0;
    return makeMovementFlags(dragFlags, swipeFlags);
  }



  @Override
  public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    if(listener != null) {
      listener.onDragFromOrigin(1,dragFromPosition,target.getAdapterPosition());
      listener.onDragStep(1, viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }
    // Returning true tells ItemTouchHelper the move is accepted, so it keeps dispatching further
    // moves for the same drag.
    return true;
  }

  @Override
  public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    super.onSelectedChanged(viewHolder, actionState);
    if(actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null && listener != null) {
      dragFromPosition = viewHolder.getAdapterPosition();
      listener.onDragFromOrigin(0, dragFromPosition, -1);
      listener.onDragStep(0, dragFromPosition, -1);
    }
  }

  @Override
  public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

  }
}
