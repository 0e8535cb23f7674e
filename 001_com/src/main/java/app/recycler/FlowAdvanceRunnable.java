/*
 * Starts the next pass of a keyframe animation flow when a pass reaches its end, which is when
 * index equals the number of animated views; any other index makes run do nothing. It reads and
 * changes the shared state held in the listener's flow object: the iteration count, direction,
 * fill mode and keyframe sets. While more than one iteration remains, it sets the interpolators,
 * starts the next pass and decrements the count. On the last iteration, it applies end values and
 * releases the flow.
 */
package app.recycler;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class FlowAdvanceRunnable implements Runnable {

    /**
     * Only the value equal to the size of the listener's view list has any effect.
     */
    private int index;
    private boolean reverse;
    private SubviewAnimationListener listener;

    /**
     * Constructor
     */
    FlowAdvanceRunnable(final SubviewAnimationListener mContext, final int anIndex, final boolean isReverse) {
        listener = mContext;
        index = anIndex;
        reverse = isReverse;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        if (index == listener.views.size()) {
            if (listener.flow.iterationCount > 1) {
                //Change orientation of the animation by using reverse interpolators
                if (listener.flow.direction == 2) {
                    for (int i = 0; i < listener.views.size(); i++) {
                        // Each value must be an AnimationSet whose animations are all
                        // AnimationCompat, or the casts throw ClassCastException.
                        final AnimationSet animationSet = (AnimationSet) listener.views.valueAt(i);
                        if (listener.flow.iterationCount % 2 == 0) {
                            for (final Animation a : animationSet.getAnimations()) {
                                final AnimationCompat ai = (AnimationCompat) a;
                                a.setInterpolator(ai.getBaseInterpolator());
                            }
                        } else {
                            for (final Animation a : animationSet.getAnimations()) {
                                final AnimationCompat ai = (AnimationCompat) a;
                                a.setInterpolator(ai.getReverseInterpolator());
                            }
                        }
                    }
                    if (listener.flow.iterationCount % 2 == 0) {
                        // first element should animate first
                        listener.flow.playAnimationSet(listener.view, listener.views, 0, reverse);
                    } else {
                        // last element should animate first
                        listener.flow.playAnimationSet(listener.view, listener.views, listener.views.size() - 1, reverse);
                    }
                } else if (listener.flow.direction == 3) {
                    for (int i = 0; i < listener.views.size(); i++) {
                        final AnimationSet animationSet = (AnimationSet) listener.views.valueAt(i);
                        if (listener.flow.iterationCount % 2 == 0) {
                            for (final Animation a : animationSet.getAnimations()) {
                                final AnimationCompat ai = (AnimationCompat) a;
                                a.setInterpolator(ai.getReverseInterpolator());
                            }
                        } else {
                            for (final Animation a : animationSet.getAnimations()) {
                                final AnimationCompat ai = (AnimationCompat) a;
                                a.setInterpolator(ai.getBaseInterpolator());
                            }
                        }
                    }

                    if (listener.flow.iterationCount % 2 == 0) {
                        // last element should animate first
                        listener.flow.playAnimationSet(listener.view, listener.views, listener.views.size() - 1, reverse);
                    } else {
                        // first element should animate first
                        listener.flow.playAnimationSet(listener.view, listener.views, 0, reverse);
                    }
                } else {
                    // Any other direction restarts from the first view with the interpolators left
                    // as they are, using the listener's reverse flag.
                    listener.flow.playAnimationSet(listener.view, listener.views, 0, listener.reverse);
                }
                // The count is decremented after the next pass has started, so the parity tested
                // above is the value before this decrement.
                listener.flow.iterationCount--;
                listener.flow.restoreLayout();
            } else if (listener.flow.iterationCount == 1) {
                // All iterations are done!

                if (listener.flow.fillMode == 1) {
                    // Apply keyframe set 1
                    CSSViewAnimations.applyKeyframeValues(listener.flow, listener.flow.keyframeSets, 1);
                } else if (listener.flow.fillMode == 3) {
                    listener.flow.applyEndState();
                } else if (listener.flow.fillMode == 0 || listener.flow.fillMode == 2) {
                    // Otherwise apply keyframe set 0
                    CSSViewAnimations.applyKeyframeValues(listener.flow, listener.flow.keyframeSets, 0);
                }
                listener.flow.disableAnimationListeners();

                listener.flow.restoreLayout();

                listener.flow.releaseResources();

                // This drops the count to 0, so a later run at the end index matches neither
                // branch and does nothing.
                listener.flow.iterationCount--;
            }
        }
    }
}
