/*
 * Animates a widget's layout weight by moving linearly between a start and an end value, and
 * exposes itself through AnimationCompat, where the start delay is the Animation start offset.
 * Callers that need a reverse easing call setCompatInterpolator, which stores the chosen
 * interpolator and picks a mirrored one; until then both interpolator getters return null.
 */
package app.recycler;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/**
 * This class is used for weight changes. It takes a widget as input and
 * animates its weight from a start value to an end value.
 */
public final class WeightAnimation extends Animation implements AnimationCompat {

    /**
     * The starting weight value.
     */
    private float startWeight;

    /**
     * The ending weight value.
     */
    private float endWeight;

    /**
     * The Widget whose weight is modified.
     */
    private LuaWidget widget;

    /**
     * The basic interpolator.
     */
    private Interpolator mInterpolator;

    /**
     * The reverse interpolator.
     */
    private Interpolator mReverseInterpolator;

    /**
     * Constructs the WeightAnimation.
     *
     * @param newWidget
     * @param newStartWeight
     * @param newEndWeight
     */
    public WeightAnimation(final LuaWidget newWidget, final float newStartWeight, final float newEndWeight) {
        startWeight = newStartWeight;
        endWeight = newEndWeight;
        widget = newWidget;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.animation.Animation#applyTransformation(float,
     * android.view.animation.Transformation)
     */
    @Override
    protected final void applyTransformation(final float interpolatedTime, final Transformation transformation) {

        // interpolatedTime arrives already eased and runs from 0 to 1, so start 1, end 3 and time
        // 0.25 give 1 + 2 × 0.25 = 1.5, pushed to the widget on each frame.
        final float newWeight = startWeight + (endWeight - startWeight) * interpolatedTime;
        widget.setWeight(newWeight);

    }

    /*
     * (non-Javadoc)
     * @see android.view.animation.Animation#willChangeBounds()
     */
    @Override
    public final boolean willChangeBounds() {
        // A new weight resizes the widget, so the animation reports that it changes bounds.
        return true;
    }

    @Override
    public final Interpolator getBaseInterpolator() {
        return mInterpolator;
    }

    @Override
    public final Interpolator getReverseInterpolator() {
        return mReverseInterpolator;
    }

    /**
     * Maps each known easing to its counterpart for playing backwards: accelerate and decelerate
     * swap, linear and ReversedInterpolator swap, and accelerate-decelerate maps to the compat
     * variant; any other interpolator falls back to ReversedInterpolator.
     */
    public final void setCompatInterpolator(final Interpolator interpolator) {
        mInterpolator = interpolator;
        if (interpolator instanceof LinearInterpolator) {
            mReverseInterpolator = new ReversedInterpolator();
        } else if (interpolator instanceof AccelerateInterpolator) {
            mReverseInterpolator = new DecelerateInterpolator();
        } else if (interpolator instanceof DecelerateInterpolator) {
            mReverseInterpolator = new AccelerateInterpolator();
        } else if (interpolator instanceof ReversedInterpolator) {
            mReverseInterpolator = new LinearInterpolator();
        } else if (interpolator instanceof AccelerateDecelerateInterpolator) {
            mReverseInterpolator = new CompatAccelerateDecelerateInterpolator();
        } else {
            mReverseInterpolator = new ReversedInterpolator();
        }
    }

    @Override
    public final Animation getAnimation() {
        return this;
    }

    @Override
    public final long getStartDelay() {
        // setStartDelay and getStartDelay read and write the same start offset, so a delay set
        // either way is seen by both.
        return this.getStartOffset();
    }

    @Override
    public final void setStartDelay(final long delay) {
        this.setStartOffset(delay);
    }
}
