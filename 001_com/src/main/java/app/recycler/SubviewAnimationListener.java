package app.recycler;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

final class SubviewAnimationListener implements Animation.AnimationListener {
    /**
     * {@link CSSViewAnimations} instance
     */
    final CSSViewAnimations flow;
    /**
     * Iterator through the {@link #views} and index of the current subview whose
     * animation will be performed now
     */
    private int index;
    /**
     * The parent view containing the subviews that are being animated
     */
    final View view;
    /**
     * The subviews of the {@link #view} and their corresponding animation sets
     */
    final SparseArray views;
    /**
     * Should the animations progress in reverse direction?
     */
    final boolean reverse;

    /**
     * Constructor
     *
     * @param flow
     * @param index
     * @param view
     * @param views
     * @param reverse
     */
    SubviewAnimationListener(final CSSViewAnimations flow, final int index, final View view, final SparseArray views, final boolean reverse) {
        this.flow = flow;
        this.index = index;
        this.view = view;
        this.views = views;
        this.reverse = reverse;
    }


    /*
     * (non-Javadoc)
     * @see
     * android.view.animation.Animation.AnimationListener#onAnimationEnd(android
     * .view.animation.Animation)
     */
    @Override
    public final void onAnimationEnd(final Animation anim) {
        // Call the subview animation that should be performed now
        flow.playAnimationSet(view, views, index + 1, reverse);
        final Runnable finalCall = new FlowAdvanceRunnable(this, index + 1, !reverse);
        // If this was the last subview animation in this iteration, run the
        // animation flow advance logic to set the next iteration
        view.post(finalCall);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.animation.Animation.AnimationListener#onAnimationRepeat(android
     * .view.animation.Animation)
     */
    @Override
    public final void onAnimationRepeat(final Animation anim) {
        // No-op

    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.animation.Animation.AnimationListener#onAnimationStart(android
     * .view.animation.Animation)
     */
    @Override
    public final void onAnimationStart(final Animation anim) {
        // If this is the first subview in the set, prepare the start of the flow
        if (index == 0) {
            flow.widget.getWidget().post(new ListenerRestartRunnable(this));
            CSSViewAnimations.fireStartCallback(flow);
        }
    }

}
