/*
 * Queues RecyclerView add, remove and move requests and plays them in one batch when
 * runPendingAnimations is called. The batch posts a starter per item on its view, with moves
 * delayed by the remove duration and adds by the move and remove durations. Subclasses build the
 * per-item info, prepare added views and reset moved views. The listener classes take an ended
 * entry out of the running list and report it finished, and the RecyclerView is told all
 * animations are finished once that list is empty. Changes are never animated.
 */
package app.recycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.recycler.AnimationItemInfo.AddInfo;
import app.recycler.AnimationItemInfo.MoveInfo;
import app.recycler.AnimationItemInfo.RemoveInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ItemAnimatorBase extends SimpleItemAnimator {
    
    /**
     * Requests queued since the last batch was posted; copy-on-write lists let endAnimation remove
     * an entry while a for-each loop walks a snapshot, so no ConcurrentModificationException is
     * thrown.
     */
    private List<AnimationItemInfo> pendingAnimations  =  
        new CopyOnWriteArrayList<AnimationItemInfo>();
    /**
     * Entries whose starters have been posted; isRunning is true while this list is non-empty.
     */
    private List<AnimationItemInfo> runningAnimations = 
        new CopyOnWriteArrayList<AnimationItemInfo>();
    
    /**
     * Removes and moves queued in the current batch; used only to compute start delays.
     */
    private int pendingRemoveCount;
    private int pendingMoveCount;

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop,
        int toLeft, int toTop) {
        // Both holders are reported finished at once, and returning false asks for no
        // runPendingAnimations call.
        dispatchChangeFinished(oldHolder, true);
        // A reused holder is reported only once, not as both old and new.
        if (newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // With nothing queued, no starter is posted and the counters are left unchanged.
        if (pendingAnimations.isEmpty()) {
          return;
        }
        // Each entry enters the running list before its starter is posted, so isRunning reports
        // true from here on.
        for (AnimationItemInfo ai : pendingAnimations) {
            runningAnimations.add(ai);

            if (ai instanceof RemoveInfo) {
                ViewCompat.postOnAnimation(ai.viewHolder.itemView,
                    new RemoveStarter(this, ai));
            } else if (ai instanceof AddInfo) {
                // Additions wait for pending moves and removals to play first.
                long delay = 0;

                // Example: one queued move and one queued remove with durations of 250 and 120 ms
                // delay each add by 370 ms.
                if (pendingMoveCount > 0) {
                    delay += getMoveDuration();
                }

                if (pendingRemoveCount > 0) {
                    delay += getRemoveDuration();
                }

                ViewCompat.postOnAnimationDelayed(ai.viewHolder.itemView, 
                    new AddStarter(this, ai), (int)delay);
            } else if (ai instanceof MoveInfo) {
                // Moves wait only for removals, never for additions.
                long delay = 0;
                if (pendingRemoveCount > 0) {
                    delay += getRemoveDuration();
                }

                ViewCompat.postOnAnimationDelayed(ai.viewHolder.itemView, 
                    new MoveStarter(this, ai), (int)delay);
            }
        }

        // Delays for this batch are already fixed, so the counts restart for the next batch.
        pendingRemoveCount = 0;
        pendingMoveCount = 0;
        

        pendingAnimations.clear();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Every holder is cast to ItemViewHolder; any other holder type throws ClassCastException.
        WidgetRecyclerAdapter.ItemViewHolder viewHolder = 
            (WidgetRecyclerAdapter.ItemViewHolder)holder;
        
        // Only flag 0 with a cellTable or flag 2 with an extraTable is animated; prepareForAdd
        // runs before the entry is queued.
        if ((viewHolder.flags == 0 && viewHolder.cellTable != null) || 
            (viewHolder.flags == 2 && viewHolder.extraTable != null)) {
            prepareForAdd(viewHolder);
            pendingAnimations.add(createAddInfo(viewHolder));
            return true;
        } else {
            // Holders that are not animated are reported finished immediately.
            dispatchAddFinished(holder);
            return false;
        }
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        WidgetRecyclerAdapter.ItemViewHolder viewHolder = (WidgetRecyclerAdapter.ItemViewHolder)holder;
        // Only holders with a rowTable animate their removal.
        if (viewHolder.rowTable != null) {
            pendingRemoveCount += 1;
            pendingAnimations.add(createRemoveInfo(viewHolder));
            return true;
        }
        dispatchRemoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        WidgetRecyclerAdapter.ItemViewHolder viewHolder = (WidgetRecyclerAdapter.ItemViewHolder)holder;
        
        // A null result means no move animation, and the holder is reported finished at once.
        MoveInfo move = createMoveInfo(viewHolder, fromX, fromY, toX, toY);
        
        if (move != null) {
            pendingMoveCount += 1;
            pendingAnimations.add(move);
            return true;
        } else {
            dispatchMoveFinished(holder);
        }
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder vh) {
        // Only the first entry for this holder is finished in each list.
        for (AnimationItemInfo ai: pendingAnimations) {
            if (ai.viewHolder == vh) {
                finishAnimation(ai);
                pendingAnimations.remove(ai);
                break;
            }
        }

        for (AnimationItemInfo ai: runningAnimations) {
            if (ai.viewHolder == vh) {
                ai.cancel();
                finishAnimation(ai);
                runningAnimations.remove(ai);
                break;
            }
        }
        // The global finish is sent only when nothing is left running.
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Every queued and running entry is cancelled and reported finished before both lists and
        // counters are cleared.
        for (AnimationItemInfo ai : pendingAnimations) {
            finishAnimation(ai);
        }

        for (AnimationItemInfo ai : runningAnimations) {
            finishAnimation(ai);
        }

        pendingMoveCount = 0;
        pendingRemoveCount = 0;

        pendingAnimations.clear();
        runningAnimations.clear();

        dispatchFinishedWhenDone();
    }
    
    /**
     * Lets subclasses end a running entry; unlike endAnimation it sends no global finish.
     */
    protected final void endRunningAnimation(AnimationItemInfo ai) {
        runningAnimations.remove(ai);
        finishAnimation(ai);
    }
    
    /**
     * Cancels before reporting, and lowers the matching counter for removes and moves.
     */
    private void finishAnimation(AnimationItemInfo ai){
        ai.cancel();
        if (ai instanceof AddInfo) {
            dispatchAddFinished(ai.viewHolder);
        } else if (ai instanceof RemoveInfo) {
            pendingRemoveCount--;
            dispatchRemoveFinished(ai.viewHolder);
        } else if (ai instanceof MoveInfo) {
            pendingMoveCount--;
            dispatchMoveFinished(ai.viewHolder);
        }
    }

    @Override
    public boolean isRunning() {
        return !runningAnimations.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    public abstract AddInfo createAddInfo(WidgetRecyclerAdapter.ItemViewHolder vh);

    public abstract RemoveInfo createRemoveInfo(WidgetRecyclerAdapter.ItemViewHolder vh);

    /**
     * Returns null to decline a move.
     */
    public abstract MoveInfo createMoveInfo(WidgetRecyclerAdapter.ItemViewHolder vh, int x1, int y1, int x2, int y2);

    public abstract void prepareForAdd(WidgetRecyclerAdapter.ItemViewHolder vh);

    public abstract void resetAfterMove(WidgetRecyclerAdapter.ItemViewHolder vh);

    /**
     * On end, drops the entry from the running list, reports the add finished, then sends the
     * global finish if it was the last.
     */
    final class AddListener extends ItemAnimatorListener {
        private ItemAnimatorBase owner;
        AddListener(AnimationItemInfo ai) {
            super(ai);
            owner = ItemAnimatorBase.this;
        }

        @Override
        public final void onAnimationEnd() {
            super.onAnimationEnd();
            owner.dispatchAddFinished(info.viewHolder);
            owner.dispatchFinishedWhenDone();
        }
    }

    final class RemoveListener extends ItemAnimatorListener {
        private ItemAnimatorBase owner;
        RemoveListener(AnimationItemInfo ai) {
            super(ai);
            owner = ItemAnimatorBase.this;
        }

        @Override
        public final void onAnimationEnd() {
            super.onAnimationEnd();
            owner.dispatchRemoveFinished(info.viewHolder);
            owner.dispatchFinishedWhenDone();
        }
    }

    final class MoveListener extends ItemAnimatorListener {
        private ItemAnimatorBase owner;
        MoveListener(AnimationItemInfo ai) {
            super(ai);
            owner = ItemAnimatorBase.this;
        }

        @Override
        public final void onAnimationEnd() {
            // The view is reset before the entry leaves the running list and the move is reported
            // finished.
            owner.resetAfterMove(info.viewHolder);
            super.onAnimationEnd();
            owner.dispatchMoveFinished(info.viewHolder);
            owner.dispatchFinishedWhenDone();
        }
    }

    /**
     * Bridges the Animator end callback to a no-argument hook that the add, remove and move
     * listeners extend.
     */
    public class ItemAnimatorListener extends AnimatorListenerAdapter {
        private ItemAnimatorBase owner;
        AnimationItemInfo info;

        ItemAnimatorListener(AnimationItemInfo ai) {
            owner = ItemAnimatorBase.this;
            info = ai;
        }

        public void onAnimationEnd() {
            // Removal comes first so that the subclass's later dispatchFinishedWhenDone sees this
            // entry gone.
            owner.runningAnimations.remove(info);
        }
        
        @Override
        public void onAnimationEnd(Animator anim) {
            onAnimationEnd();    
        }
    }
    
}
