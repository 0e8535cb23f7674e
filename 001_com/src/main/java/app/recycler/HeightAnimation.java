package app.recycler;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * This class is responsible for collapsing and expanding of views.
 */
public final class HeightAnimation extends Animation {
    /**
     * The view that should be collapsed or expanded.
     */
    private View mView;

    /**
     * The full measured height of the view.
     */
    private int fullHeight;

    /**
     * The base height. The height from which the animation will start or end.
     */
    private int baseHeight;

    /**
     * True to perform expanding animation and false for collapsing.
     */
    private boolean expanding;

    /**
     * Constructs the height animation.
     *
     * @param aView
     *            the view to be collapsed or expanded.
     * @param expanding
     *            true to perform expanding animation and false for collapsing.
     */
    public HeightAnimation(final View aView, final boolean expanding) {
        mView = aView;
        fullHeight = mView.getMeasuredHeight();
        baseHeight = fullHeight;
        this.expanding = expanding;

    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.animation.Animation#applyTransformation(float,
     * android.view.animation.Transformation)
     */
    @Override
    protected final void applyTransformation(final float interpolatedTime, final Transformation t) {
        final float normalized = expanding ? 1.0f - interpolatedTime : interpolatedTime;
        final int scrolledOffset = (int) (normalized * fullHeight);
        // scroll the content by the current offset
        mView.scrollTo(0, scrolledOffset);
        // shrink the view by the current offset
        mView.getLayoutParams().height = baseHeight - scrolledOffset;
        if (expanding && interpolatedTime == 1.0f) {
            // reset scroll and height once expanding ends
            mView.scrollTo(0, 0);
            mView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }

        mView.requestLayout();

    }

    /*
     * (non-Javadoc)
     * @see android.view.animation.Animation#willChangeBounds()
     */
    @Override
    public final boolean willChangeBounds() {
        return true;
    }

}
