/*
 * Base record for one pending or running item animation: it holds the item's view holder, and
 * subclasses supply how the animation starts and is cancelled.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

abstract class AnimationItemInfo {
    
    WidgetRecyclerAdapter.ItemViewHolder viewHolder;
    Object tag;


    public AnimationItemInfo(RecyclerView.ViewHolder vh) {
        this.tag = null;
        // The cast throws if the holder is not the adapter's item holder type.
        this.viewHolder = (WidgetRecyclerAdapter.ItemViewHolder)vh;
    }
    
    /**
     * The listener passed in reports completion back to the animator that owns this record.
     */
    abstract void start(ItemAnimatorBase.ItemAnimatorListener listener);
    
    abstract void cancel();

    public abstract static class AddInfo extends AnimationItemInfo {
        public AddInfo(RecyclerView.ViewHolder vh) {
            super(vh);
        }
    }

    public abstract static class RemoveInfo extends AnimationItemInfo {
        public RemoveInfo(RecyclerView.ViewHolder vh) {
            super(vh);
        }
    }

    public abstract static class MoveInfo extends AnimationItemInfo {
        public MoveInfo(RecyclerView.ViewHolder vh) {
            super(vh);
        }
    }
}
