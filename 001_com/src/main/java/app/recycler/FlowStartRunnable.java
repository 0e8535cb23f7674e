package app.recycler;

import android.util.SparseArray;
import android.view.View;

/**
 * A utility class to hold the common logic for the beginning of the animations
 * flow.
 */
final class FlowStartRunnable implements Runnable {
    /**
     * {@link CSSViewAnimations} instance
     */
    private CSSViewAnimations flow;
    /**
     * Pairs of subviews and corresponding animations grouped by subview
     */
    private SparseArray views;

    /**
     * Constructor
     *
     * @param anim
     * @param views
     */
    FlowStartRunnable(final CSSViewAnimations anim, final SparseArray views) {
        this.flow = anim;
        this.views = views;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        if ((flow.direction == 1) || (flow.direction == 3)) {
            flow.playAnimationSet(flow.widget.getWidget(), views, views.size() - 1, true);
        } else {
            // Start the animation for the first subview
            flow.playAnimationSet(flow.widget.getWidget(), views, 0, false);
        }
    }
}
