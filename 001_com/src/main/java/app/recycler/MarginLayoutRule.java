package app.recycler;

import android.view.View;

import app.recycler.ContainerView.FlexLayoutParams;
import app.recycler.ContainerView.FlexMath;

// 9221120237041090560L marks a constraint that is not set
public final class MarginLayoutRule extends FlexAlgorithm {

    @Override
    protected final void onResolveChild(FlexContainer flexContainer, FlexLayoutParams flexParams, View containerView,
            long flags) {

        if (flexParams.flexCenterX != 9221120237041090560L) {
            flexParams.frame.leftMargin =
                    (int) (FlexMath.resolve(flexParams.flexCenterX, flags, flexContainer.getParentWidth()) - (flexParams.frame.width / 2));
        } else if (flexParams.flexLeft != 9221120237041090560L) {
            flexParams.frame.leftMargin =
                    (int) FlexMath.resolve(flexParams.flexLeft, flags, flexContainer.getParentWidth());
        }

        if (flexParams.flexRight != 9221120237041090560L) {
            flexParams.frame.rightMargin =
                    (int) FlexMath.resolve(flexParams.flexRight, flags, flexContainer.getParentWidth());
        }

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

    @Override
    protected final void onLayoutChildWithSize(FlexContainer flexContainer, FlexLayoutParams flexParams,
            View containerView, long flags) {
        if (flexParams.flexCenterY != 9221120237041090560L) {
            flexParams.frame.y =
                    (int) (FlexMath.resolve(flexParams.flexCenterY, flags, flexContainer.getParentHeight()) - (flexParams.frame.height / 2));
            return;
        }

        if (flexParams.flexTop != 9221120237041090560L) {
            flexParams.frame.y =
                    (int) FlexMath.resolve(flexParams.flexTop, flags, flexContainer.getParentHeight());
            return;
        }

        if (flexParams.flexBottom != 9221120237041090560L) {
            flexParams.frame.y =
                    (int) (flexContainer.getParentHeight() - FlexMath.resolve(flexParams.flexBottom, flags, flexContainer.getParentHeight()) - flexParams.frame.height);
        }
    }

    @Override
    protected final void applyAlignment(FlexContainer flexContainer, View flexLayoutParams, FlexLayoutParams targetParams, View childParams, long flags) {
        super.applyAlignment(flexContainer, flexLayoutParams, targetParams, childParams, flags);

        if (targetParams.resolved != null) {
            targetParams.resolved.flexLeft = targetParams.frame.leftMargin;
            targetParams.resolved.flexTop = targetParams.frame.y;
            targetParams.resolved.flexRight = targetParams.frame.rightMargin;
            targetParams.resolved.flexBottom = flexContainer.getParentHeight() - (targetParams.frame.y + targetParams.frame.height);
            targetParams.resolved.flexCenterX = (targetParams.frame.leftMargin + (targetParams.frame.width / 2));
            targetParams.resolved.flexCenterY = (targetParams.frame.y + (targetParams.frame.height / 2));
        }
    }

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
            flexParams.frame.x = flexContainer.getAvailableWidth() - (flexParams.frame.width + flexParams.frame.rightMargin);
        }
    }
}
