/*
 * Runs an optional inner interpolator, or passes the input through when none is given, then
 * returns the output's distance from 1.
 */
package app.recycler;

import android.view.animation.Interpolator;

/**
 * Reverses the passed interpolator.
 */
public final class ReversedInterpolator implements Interpolator {

    private Interpolator mInterpolator = null;

    public ReversedInterpolator() {

    }

    public ReversedInterpolator(Interpolator inter) {
        super();
        mInterpolator = inter;
    }

    /**
     * Returns the absolute difference between the interpolated input and 1
     */
    @Override
    public final float getInterpolation(final float input) {
        float newInput = input;
        if (mInterpolator != null) {
            newInput = mInterpolator.getInterpolation(input);
        }
        // With no inner interpolator, input 0.25 gives 0.75; an inner result of 1.2 gives 0.2.
        return Math.abs(newInput - 1);
    }

}
