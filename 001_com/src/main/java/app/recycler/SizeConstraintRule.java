/*
 * Sizes and places a child absolutely within the container's content area from its edge and center
 * constraints. onResolveWidth and onResolveHeight derive a size from two constraints, but only
 * when no explicit size is set. onResolveChild and onLayoutChildWithSize set frame.x and frame.y
 * directly, without looking at neighbor views. After the base alignment, applyAlignment records
 * every edge and center in pixels in the resolved record. Sizes are stored as EXACTLY measure
 * specs, with negative results clamped to zero.
 */
package app.recycler;

import android.view.View;

import app.recycler.ContainerView.FlexLayoutParams;
import app.recycler.ContainerView.FlexMath;

// 9221120237041090560L marks a constraint that is not set
public final class SizeConstraintRule extends FlexAlgorithm {

    /**
     * An explicit width leaves this alone. Center with left makes the child symmetric about the
     * center, so center 150 and left 100 give width 100. Center with right uses the space right of
     * the center, so content 400, right 50 and center 300 give 100. Left with right, without a
     * center, takes the span between them. A single constraint sets nothing.
     */
    @Override
    protected final void onResolveWidth(FlexContainer flexContainer, FlexLayoutParams flexParams, long measureFlags) {
        if (flexParams.flexWidth != 9221120237041090560L) {
            return;
        }

        if (flexParams.flexCenterX != 9221120237041090560L) {
            int clampedCenterX = (int) FlexMath.toPixels(flexParams.flexCenterX, measureFlags, flexContainer.getContentWidth());

            // If center, left and right are all set, the left pairing wins and right is ignored.
            if (flexParams.flexLeft != 9221120237041090560L) {
                int left = (int) FlexMath.toPixels(flexParams.flexLeft, measureFlags, flexContainer.getContentWidth());
                int width = (clampedCenterX - left) * 2;
                flexParams.frame.width = View.MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, View.MeasureSpec.EXACTLY);
                return;
            }

            if (flexParams.flexRight != 9221120237041090560L) {
                int right = (int) FlexMath.toPixels(flexParams.flexRight, measureFlags, flexContainer.getContentWidth());
                int width = (flexContainer.getContentWidth() - right - clampedCenterX) * 2;
                flexParams.frame.width = View.MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, View.MeasureSpec.EXACTLY);
                return;
            }
        } else {
            if (flexParams.flexLeft != 9221120237041090560L) {
                int left = (int) FlexMath.toPixels(flexParams.flexLeft, measureFlags, flexContainer.getContentWidth());

                if (flexParams.flexRight != 9221120237041090560L) {
                    int right = (int) FlexMath.toPixels(flexParams.flexRight, measureFlags, flexContainer.getContentWidth());
                    int width = flexContainer.getContentWidth() - right - left;
                    flexParams.frame.width = View.MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, View.MeasureSpec.EXACTLY);
                }
            }
        }
    }

    /**
     * Mirrors the width rule on the vertical axis. Without a center, top 20 and bottom 30 in a
     * content height of 500 give height 450. Center with top wins over center with bottom.
     */
    @Override
    protected final void onResolveHeight(FlexContainer flexContainer, FlexLayoutParams flexParams, long measureFlags) {
        if (flexParams.flexHeight != 9221120237041090560L) {
            return;
        }

        if (flexParams.flexCenterY != 9221120237041090560L) {
            int clampedCenterY = (int) FlexMath.toPixels(flexParams.flexCenterY, measureFlags, flexContainer.getContentHeight());

            if (flexParams.flexTop != 9221120237041090560L) {
                int top = (int) FlexMath.toPixels(flexParams.flexTop, measureFlags, flexContainer.getContentHeight());
                int height = (clampedCenterY - top) * 2;
                flexParams.frame.height = View.MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, View.MeasureSpec.EXACTLY);
                return;
            }

            if (flexParams.flexBottom != 9221120237041090560L) {
                int bottom = (int) FlexMath.toPixels(flexParams.flexBottom, measureFlags, flexContainer.getContentHeight());
                int height = (flexContainer.getContentHeight() - bottom - clampedCenterY) * 2;
                flexParams.frame.height = View.MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, View.MeasureSpec.EXACTLY);
                return;
            }
        } else {
            if (flexParams.flexTop != 9221120237041090560L) {
                int top = (int) FlexMath.toPixels(flexParams.flexTop, measureFlags, flexContainer.getContentHeight());

                if (flexParams.flexBottom != 9221120237041090560L) {
                    int bottom = (int) FlexMath.toPixels(flexParams.flexBottom, measureFlags, flexContainer.getContentHeight());
                    int height = flexContainer.getContentHeight() - bottom - top;
                    flexParams.frame.height = View.MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, View.MeasureSpec.EXACTLY);
                }
            }
        }
    }

    /**
     * Horizontal precedence is center, then left, then right. A right of 10 with content width 400
     * and width 100 puts x at 290. With no horizontal constraint, frame.x is left unchanged.
     */
    @Override
    protected final void onResolveChild(FlexContainer flexContainer, FlexLayoutParams flexParams, View view, long flags) {
        if (flexParams.flexCenterX != 9221120237041090560L) {
            flexParams.frame.x = (int) (FlexMath.toPixels(flexParams.flexCenterX, flags, flexContainer.getContentWidth()) - (flexParams.frame.width / 2));
            return;
        }

        if (flexParams.flexLeft != 9221120237041090560L) {
            flexParams.frame.x = (int) FlexMath.toPixels(flexParams.flexLeft, flags, flexContainer.getContentWidth());
            return;
        }

        if (flexParams.flexRight != 9221120237041090560L) {
            flexParams.frame.x = (int) (flexContainer.getContentWidth() - FlexMath.toPixels(flexParams.flexRight, flags, flexContainer.getContentWidth()) - flexParams.frame.width);
        }
    }

    /**
     * Center, then top, then bottom decide frame.y. A center of 200 with height 51 gives 175,
     * since integer division halves the height to 25.
     */
    @Override
    protected final void onLayoutChildWithSize(FlexContainer flexContainer, FlexLayoutParams flexLayoutParams, View containerView, long flags) {
        if (flexLayoutParams.flexCenterY != 9221120237041090560L) {
            flexLayoutParams.frame.y = (int) (FlexMath.toPixels(flexLayoutParams.flexCenterY, flags, flexContainer.getContentHeight()) - (flexLayoutParams.frame.height / 2));
            return;
        }

        if (flexLayoutParams.flexTop != 9221120237041090560L) {
            flexLayoutParams.frame.y = (int) FlexMath.toPixels(flexLayoutParams.flexTop, flags, flexContainer.getContentHeight());
            return;
        }

        if (flexLayoutParams.flexBottom != 9221120237041090560L) {
            flexLayoutParams.frame.y = (int) (flexContainer.getContentHeight() - FlexMath.toPixels(flexLayoutParams.flexBottom, flags, flexContainer.getContentHeight()) - flexLayoutParams.frame.height);
        }
    }

    /**
     * Derives all six resolved values from the final frame. With content width 400, x 290 and
     * width 100, right is 10 and center X is 340.
     */
    @Override
    protected final void applyAlignment(FlexContainer flexContainer, View view, FlexLayoutParams flexLayoutParams, View targetView, long flags) {
        super.applyAlignment(flexContainer, view, flexLayoutParams, targetView, flags);

        if (flexLayoutParams.resolved != null) {
            flexLayoutParams.resolved.flexLeft = flexLayoutParams.frame.x;
            flexLayoutParams.resolved.flexTop = flexLayoutParams.frame.y;
            flexLayoutParams.resolved.flexRight = flexContainer.getContentWidth() - (flexLayoutParams.frame.x + flexLayoutParams.frame.width);
            flexLayoutParams.resolved.flexBottom = flexContainer.getContentHeight() - (flexLayoutParams.frame.y + flexLayoutParams.frame.height);
            flexLayoutParams.resolved.flexCenterX = (flexLayoutParams.frame.x + (flexLayoutParams.frame.width / 2));
            flexLayoutParams.resolved.flexCenterY = (flexLayoutParams.frame.y + (flexLayoutParams.frame.height / 2));
        }
    }
}
