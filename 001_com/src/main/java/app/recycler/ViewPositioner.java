/*
 * Places flex children from their constraint values. Horizontally it uses centerX, then left, then
 * right; vertically it uses centerY or top, plus bottom, and stacks the frame below or above a
 * reference child when one is given. After the base alignment, it writes the pixel frame back as
 * concrete edge and center values.
 */
package app.recycler;

import android.view.View;

public final class ViewPositioner extends FlexAlgorithm {

	// A unit equal to 9221120237041090560L is unset
	@Override
	protected final void onResolveChild (FlexContainer container, ContainerView.FlexLayoutParams lp, View child, long index) {
		// CenterX wins over left, and left wins over right; if all three are unset, frame.x keeps
		// its value. Example: a centerX of 200 px and a width of 80 give x = 160.
		if (lp.flexCenterX != 9221120237041090560L) {
			lp.frame.x = (int) (ContainerView.FlexMath.toPixels (
				lp.flexCenterX, index, container.getContentWidth ()) - lp.frame.width / 2);
		} else if (lp.flexLeft != 9221120237041090560L) {
			lp.frame.x = (int) ContainerView.FlexMath.toPixels (lp.flexLeft, index, container.getContentWidth ());
		} else if (lp.flexRight != 9221120237041090560L) {
			// Right is counted from the content edge, so a width of 400, right of 20 and frame
			// width of 80 give x = 300.
			lp.frame.x = (int) (container.getContentWidth ()
				- ContainerView.FlexMath.toPixels (lp.flexRight, index, container.getContentWidth ())
				- lp.frame.width);
		}
	}

	@Override
	protected final void onLayoutChildWithSize (FlexContainer container, ContainerView.FlexLayoutParams lp, View child, long index) {
		if (lp.flexCenterY != 9221120237041090560L) {
			lp.frame.topMargin = (int) (ContainerView.FlexMath.toPixels (
				lp.flexCenterY, index, container.getContentHeight ()) - lp.frame.height / 2);
		} else if (lp.flexTop != 9221120237041090560L) {
			lp.frame.topMargin = (int) ContainerView.FlexMath.toPixels (lp.flexTop, index, container.getContentHeight ());
		}
		if (lp.flexBottom != 9221120237041090560L) {
			lp.frame.bottomMargin = (int) ContainerView.FlexMath.toPixels (lp.flexBottom, index, container.getContentHeight ());
		}
		// With a reference child, this frame's y grows by that child's bottom edge plus its bottom
		// margin before the top margin is added.
		if (child != null) {
			ContainerView.FlexLayoutParams childParams = (ContainerView.FlexLayoutParams) child.getLayoutParams ();
			if (childParams != null && childParams.frame != null) {
				lp.frame.y += childParams.frame.y + childParams.frame.height + childParams.frame.bottomMargin;
			}
			lp.frame.y += lp.frame.topMargin;
		} else {
			lp.frame.y += lp.frame.topMargin;
		}
	}

	@Override
	protected final void applyAlignment (FlexContainer container, View parent,
		ContainerView.FlexLayoutParams pp, View child, long index) {
		super.applyAlignment (container, parent, pp, child, index);
		if (pp.resolved != null) {
			pp.resolved.flexLeft = pp.frame.x;
			pp.resolved.flexTop = pp.frame.topMargin;
			pp.resolved.flexRight = container.getContentWidth () - (pp.frame.x + pp.frame.width);
			pp.resolved.flexBottom = pp.frame.bottomMargin;
			pp.resolved.flexCenterX = pp.frame.x + pp.frame.width / 2;
			pp.resolved.flexCenterY = pp.frame.topMargin + pp.frame.height / 2;
		}
	}

	@Override
	protected final void onLayoutChild (FlexContainer container, ContainerView.FlexLayoutParams lp, View child) {
		// This stacks upward: the frame ends at the reference child's top margin, or at the
		// content bottom when there is no child. Example: a height of 600, frame height of 50 and
		// bottom margin of 10 give y = 540.
		if (child != null) {
			ContainerView.FlexLayoutParams childParams = (ContainerView.FlexLayoutParams) child.getLayoutParams ();
			if (childParams != null && childParams.frame != null) {
				lp.frame.y = childParams.frame.y - childParams.frame.topMargin;
			}
			lp.frame.y -= lp.frame.height + lp.frame.bottomMargin;
		} else {
			lp.frame.y = container.getContentHeight () - (lp.frame.height + lp.frame.bottomMargin);
		}
	}
}
