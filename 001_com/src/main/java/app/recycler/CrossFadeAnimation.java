/*
 * Animates a swap between two image views by changing how much of each view is clipped, not by
 * changing alpha. On each frame, applyTransformation splits one width-by-height area between
 * fromView and toView at a point set by the interpolated time. On each repeat, onAnimationRepeat
 * moves to the next phase and may swap the two views' roles, so the animation must be set to
 * repeat for the phases to change.
 */
package app.recycler;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CrossFadeAnimation extends Animation implements Animation.AnimationListener {
    /**
     * Checked in onAnimationRepeat, where -1 selects the four-phase cycle and any other value only
     * flips direction.
     */
    private int repeatLimit = 0;
    private ClipImageView fromView;
    private ClipImageView toView;
    private ClipImageView firstView;
    private ClipImageView secondView;
    private int width;
    private int height;

    private static final int FADE_UP = 0;
    private static final int SLIDE_RIGHT = 1;
    private static final int FADE_DOWN = 2;
    private static final int SLIDE_LEFT = 3;

    private int phase = 0;
    private boolean forward = true;

    public CrossFadeAnimation(final int repeatLimit, final ClipImageView front, final ClipImageView back) {
        // Since -1 is stored here, the check below is false and phase starts at FADE_UP.
        this.repeatLimit = -1;
        if (this.repeatLimit != -1) {
            phase = -1;
        }

        firstView = front;
        secondView = back;

        // Get width and height
        final Drawable firstDrawable = firstView.getDrawable();
        final Drawable secondDrawable = secondView.getDrawable();
        // Both views need a drawable, and the clip area takes the larger size on each axis. For
        // example, drawables of 100x80 and 120x60 give a 120x80 area.
        width = Math.max(firstDrawable.getIntrinsicWidth(), secondDrawable.getIntrinsicWidth());
        height = Math.max(firstDrawable.getIntrinsicHeight(), secondDrawable.getIntrinsicHeight());

        // Initial direction
        fromView = forward ? firstView : secondView;
        toView = forward ? secondView : firstView;

        // Animation holds only one listener, so setting another listener later would stop the
        // phase changes in onAnimationRepeat.
        super.setAnimationListener(this);
    }

    @Override
    protected final void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        if (phase == FADE_UP) {
            // The split moves down as time passes. With a height of 200 at time 0.25, fromView
            // keeps rows 0 to 50 and toView keeps rows 50 to 200.
            fromView.setClipRect(0, 0, width, (int) (height * interpolatedTime));
            toView.setClipRect(0, (int) (height * interpolatedTime), width, height);
        } else if (phase == SLIDE_RIGHT) {
            fromView.setClipRect(0, 0, (int) (width * interpolatedTime), height);
            toView.setClipRect((int) (width * interpolatedTime), 0, width, height);
        } else if (phase == FADE_DOWN) {
            // This runs the split backwards, so at time 0.25 with a height of 200 it sits at row
            // 150.
            final float time = 1.0f - interpolatedTime;
            fromView.setClipRect(0, 0, width, (int) (height * time));
            toView.setClipRect(0, (int) (height * time), width, height);
        } else if (phase == SLIDE_LEFT) {
            final float time = 1.0f - interpolatedTime;
            fromView.setClipRect(0, 0, (int) (width * time), height);
            toView.setClipRect((int) (width * time), 0, width, height);
        }
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // ignore
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
        // only change fade direction if there is no repeat limit
        if (repeatLimit == -1) {
            // The direction flips when leaving FADE_UP and FADE_DOWN, so the two views swap roles
            // every second phase.
            if (phase == FADE_UP) {
                phase = SLIDE_RIGHT;
                forward = !forward;
            } else if (phase == SLIDE_RIGHT) {
                phase = FADE_DOWN;
            } else if (phase == FADE_DOWN) {
                phase = SLIDE_LEFT;
                forward = !forward;
            } else if (phase == SLIDE_LEFT) {
                phase = FADE_UP;
            }
        } else {
            // just swap the direction
            forward = !forward;
        }

        // We need to reset the views after fade
        fromView = forward ? firstView : secondView;
        toView = forward ? secondView : firstView;

    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        // ignore
    }
}
