package app.recycler;

import android.view.View;

import app.recycler.ContainerView.FlexLayoutParams;
import app.recycler.ContainerView.FlexMath;

// 9221120237041090560L marks a constraint that is not set
public final class SizeConstraintRule extends FlexAlgorithm {

    @Override
    protected final void onResolveWidth(FlexContainer flexContainer, FlexLayoutParams flexParams, long measureFlags) {
        if (flexParams.flexWidth != 9221120237041090560L) {
            return;
        }

        if (flexParams.flexCenterX != 9221120237041090560L) {
            int clampedCenterX = (int) FlexMath.resolve(flexParams.flexCenterX, measureFlags, flexContainer.getParentWidth());

            if (flexParams.flexLeft != 9221120237041090560L) {
                int left = (int) FlexMath.resolve(flexParams.flexLeft, measureFlags, flexContainer.getParentWidth());
                int width = (clampedCenterX - left) * 2;
                flexParams.frame.width = View.MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, View.MeasureSpec.EXACTLY);
                return;
            }

            if (flexParams.flexRight != 9221120237041090560L) {
                int right = (int) FlexMath.resolve(flexParams.flexRight, measureFlags, flexContainer.getParentWidth());
                int width = (flexContainer.getParentWidth() - right - clampedCenterX) * 2;
                flexParams.frame.width = View.MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, View.MeasureSpec.EXACTLY);
                return;
            }
        } else {
            if (flexParams.flexLeft != 9221120237041090560L) {
                int left = (int) FlexMath.resolve(flexParams.flexLeft, measureFlags, flexContainer.getParentWidth());

                if (flexParams.flexRight != 9221120237041090560L) {
                    int right = (int) FlexMath.resolve(flexParams.flexRight, measureFlags, flexContainer.getParentWidth());
                    int width = flexContainer.getParentWidth() - right - left;
                    flexParams.frame.width = View.MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, View.MeasureSpec.EXACTLY);
                }
            }
        }
    }

    @Override
    protected final void onResolveHeight(FlexContainer flexContainer, FlexLayoutParams flexParams, long measureFlags) {
        if (flexParams.flexHeight != 9221120237041090560L) {
            return;
        }

        if (flexParams.flexCenterY != 9221120237041090560L) {
            int clampedCenterY = (int) FlexMath.resolve(flexParams.flexCenterY, measureFlags, flexContainer.getParentHeight());

            if (flexParams.flexTop != 9221120237041090560L) {
                int top = (int) FlexMath.resolve(flexParams.flexTop, measureFlags, flexContainer.getParentHeight());
                int height = (clampedCenterY - top) * 2;
                flexParams.frame.height = View.MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, View.MeasureSpec.EXACTLY);
                return;
            }

            if (flexParams.flexBottom != 9221120237041090560L) {
                int bottom = (int) FlexMath.resolve(flexParams.flexBottom, measureFlags, flexContainer.getParentHeight());
                int height = (flexContainer.getParentHeight() - bottom - clampedCenterY) * 2;
                flexParams.frame.height = View.MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, View.MeasureSpec.EXACTLY);
                return;
            }
        } else {
            if (flexParams.flexTop != 9221120237041090560L) {
                int top = (int) FlexMath.resolve(flexParams.flexTop, measureFlags, flexContainer.getParentHeight());

                if (flexParams.flexBottom != 9221120237041090560L) {
                    int bottom = (int) FlexMath.resolve(flexParams.flexBottom, measureFlags, flexContainer.getParentHeight());
                    int height = flexContainer.getParentHeight() - bottom - top;
                    flexParams.frame.height = View.MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, View.MeasureSpec.EXACTLY);
                }
            }
        }
    }

    @Override
    protected final void onResolveChild(FlexContainer flexContainer, FlexLayoutParams flexParams, View view, long flags) {
        if (flexParams.flexCenterX != 9221120237041090560L) {
            flexParams.frame.x = (int) (FlexMath.resolve(flexParams.flexCenterX, flags, flexContainer.getParentWidth()) - (flexParams.frame.width / 2));
            return;
        }

        if (flexParams.flexLeft != 9221120237041090560L) {
            flexParams.frame.x = (int) FlexMath.resolve(flexParams.flexLeft, flags, flexContainer.getParentWidth());
            return;
        }

        if (flexParams.flexRight != 9221120237041090560L) {
            flexParams.frame.x = (int) (flexContainer.getParentWidth() - FlexMath.resolve(flexParams.flexRight, flags, flexContainer.getParentWidth()) - flexParams.frame.width);
        }
    }

    @Override
    protected final void onLayoutChildWithSize(FlexContainer flexContainer, FlexLayoutParams flexLayoutParams, View containerView, long flags) {
        if (flexLayoutParams.flexCenterY != 9221120237041090560L) {
            flexLayoutParams.frame.y = (int) (FlexMath.resolve(flexLayoutParams.flexCenterY, flags, flexContainer.getParentHeight()) - (flexLayoutParams.frame.height / 2));
            return;
        }

        if (flexLayoutParams.flexTop != 9221120237041090560L) {
            flexLayoutParams.frame.y = (int) FlexMath.resolve(flexLayoutParams.flexTop, flags, flexContainer.getParentHeight());
            return;
        }

        if (flexLayoutParams.flexBottom != 9221120237041090560L) {
            flexLayoutParams.frame.y = (int) (flexContainer.getParentHeight() - FlexMath.resolve(flexLayoutParams.flexBottom, flags, flexContainer.getParentHeight()) - flexLayoutParams.frame.height);
        }
    }

    @Override
    protected final void applyAlignment(FlexContainer flexContainer, View view, FlexLayoutParams flexLayoutParams, View targetView, long flags) {
        super.applyAlignment(flexContainer, view, flexLayoutParams, targetView, flags);

        if (flexLayoutParams.resolved != null) {
            flexLayoutParams.resolved.flexLeft = flexLayoutParams.frame.x;
            flexLayoutParams.resolved.flexTop = flexLayoutParams.frame.y;
            flexLayoutParams.resolved.flexRight = flexContainer.getParentWidth() - (flexLayoutParams.frame.x + flexLayoutParams.frame.width);
            flexLayoutParams.resolved.flexBottom = flexContainer.getParentHeight() - (flexLayoutParams.frame.y + flexLayoutParams.frame.height);
            flexLayoutParams.resolved.flexCenterX = (flexLayoutParams.frame.x + (flexLayoutParams.frame.width / 2));
            flexLayoutParams.resolved.flexCenterY = (flexLayoutParams.frame.y + (flexLayoutParams.frame.height / 2));
        }
    }
}
