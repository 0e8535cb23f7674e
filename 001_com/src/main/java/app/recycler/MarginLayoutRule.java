/*
 * Lays out a child by chaining it horizontally after a neighbor view and placing it vertically
 * from its own constraints. onResolveChild turns the center or left constraint into a left margin
 * and advances frame.x past the neighbor. onAttachChild instead stacks children leftward from the
 * right edge. onLayoutChildWithSize sets frame.y. After the base alignment, applyAlignment copies
 * the final margins and frame edges into the resolved record in pixels, so each hook relies on the
 * frame width and height being settled before it runs.
 */
package app.recycler;

import android.view.View;

import app.recycler.ContainerView.FlexLayoutParams;
import app.recycler.ContainerView.FlexMath;

// 9221120237041090560L marks a constraint that is not set
public final class MarginLayoutRule extends FlexAlgorithm {

    @Override
    protected final void onResolveChild(FlexContainer flexContainer, FlexLayoutParams flexParams, View containerView,
            long flags) {

        // Center wins over left: the margin is the center minus half the width, so a center of 100
        // with width 40 gives a margin of 80.
        if (flexParams.flexCenterX != 9221120237041090560L) {
            flexParams.frame.leftMargin =
                    (int) (FlexMath.toPixels(flexParams.flexCenterX, flags, flexContainer.getContentWidth()) - (flexParams.frame.width / 2));
        } else if (flexParams.flexLeft != 9221120237041090560L) {
            flexParams.frame.leftMargin =
                    (int) FlexMath.toPixels(flexParams.flexLeft, flags, flexContainer.getContentWidth());
        }

        if (flexParams.flexRight != 9221120237041090560L) {
            flexParams.frame.rightMargin =
                    (int) FlexMath.toPixels(flexParams.flexRight, flags, flexContainer.getContentWidth());
        }

        // frame.x is added to, not assigned. With a neighbor at x 10, width 50 and right margin 5,
        // and an own left margin of 8, x grows by 73 from whatever it already held.
        if (containerView != null) {
            FlexLayoutParams neighborParams = (FlexLayoutParams) containerView.getLayoutParams();

            if (neighborParams != null) {
                if (neighborParams.frame != null) {
                    flexParams.frame.x +=
                            neighborParams.frame.x + neighborParams.frame.width + neighborParams.frame.rightMargin;
                }
            }
            flexParams.frame.x += flexParams.frame.leftMargin;
        } else {
            flexParams.frame.x += flexParams.frame.leftMargin;
        }
    }

    /**
     * Vertical position takes the first set constraint among center, top and bottom, and frame.y
     * is left unchanged when none is set. A bottom of 20 in a content height of 500 with height 60
     * gives y 420.
     */
    @Override
    protected final void onLayoutChildWithSize(FlexContainer flexContainer, FlexLayoutParams flexParams,
            View containerView, long flags) {
        if (flexParams.flexCenterY != 9221120237041090560L) {
            flexParams.frame.y =
                    (int) (FlexMath.toPixels(flexParams.flexCenterY, flags, flexContainer.getContentHeight()) - (flexParams.frame.height / 2));
            return;
        }

        if (flexParams.flexTop != 9221120237041090560L) {
            flexParams.frame.y =
                    (int) FlexMath.toPixels(flexParams.flexTop, flags, flexContainer.getContentHeight());
            return;
        }

        if (flexParams.flexBottom != 9221120237041090560L) {
            flexParams.frame.y =
                    (int) (flexContainer.getContentHeight() - FlexMath.toPixels(flexParams.flexBottom, flags, flexContainer.getContentHeight()) - flexParams.frame.height);
        }
    }

    @Override
    protected final void applyAlignment(FlexContainer flexContainer, View flexLayoutParams, FlexLayoutParams targetParams, View childParams, long flags) {
        super.applyAlignment(flexContainer, flexLayoutParams, targetParams, childParams, flags);

        // The resolved record gets the margins for left and right rather than frame.x, and center
        // X is measured from the left margin.
        if (targetParams.resolved != null) {
            targetParams.resolved.flexLeft = targetParams.frame.leftMargin;
            targetParams.resolved.flexTop = targetParams.frame.y;
            targetParams.resolved.flexRight = targetParams.frame.rightMargin;
            targetParams.resolved.flexBottom = flexContainer.getContentHeight() - (targetParams.frame.y + targetParams.frame.height);
            targetParams.resolved.flexCenterX = (targetParams.frame.leftMargin + (targetParams.frame.width / 2));
            targetParams.resolved.flexCenterY = (targetParams.frame.y + (targetParams.frame.height / 2));
        }
    }

    /**
     * Stacks from the right. With no neighbor, content width 300, width 50 and right margin 10 put
     * x at 240. With a neighbor that has a frame, x starts at the neighbor's x less its left
     * margin, then moves left by the child's width plus its right margin.
     */
    @Override
    protected final void onAttachChild(FlexContainer flexContainer, FlexLayoutParams flexParams, View containerView) {
        if (containerView != null) {
            FlexLayoutParams neighborParams = ((FlexLayoutParams) containerView.getLayoutParams());

            if (neighborParams != null) {
                if (neighborParams.frame != null) {
                    flexParams.frame.x = neighborParams.frame.x - neighborParams.frame.leftMargin;
                }
            }

            flexParams.frame.x -= flexParams.frame.width + flexParams.frame.rightMargin;
        } else {
            flexParams.frame.x = flexContainer.getContentWidth() - (flexParams.frame.width + flexParams.frame.rightMargin);
        }
    }
}
