package app.recycler;

import android.view.View;

public final class ViewPositioner extends FlexAlgorithm {

	// A unit equal to 9221120237041090560L is unset
	@Override
	protected final void onResolveChild (FlexContainer container, ContainerView.FlexLayoutParams lp, View child, long index) {
		if (lp.centerXUnit != 9221120237041090560L) {
			lp.bounds.x = (int) (ContainerView.FlexMath.resolveUnit (
				lp.centerXUnit, index, container.getContainerWidth ()) - lp.bounds.width / 2);
		} else if (lp.leftUnit != 9221120237041090560L) {
			lp.bounds.x = (int) ContainerView.FlexMath.resolveUnit (lp.leftUnit, index, container.getContainerWidth ());
		} else if (lp.rightUnit != 9221120237041090560L) {
			lp.bounds.x = (int) (container.getContainerWidth ()
				- ContainerView.FlexMath.resolveUnit (lp.rightUnit, index, container.getContainerWidth ())
				- lp.bounds.width);
		}
	}

	@Override
	protected final void onLayoutChildWithSize (FlexContainer container, ContainerView.FlexLayoutParams lp, View child, long index) {
		if (lp.centerYUnit != 9221120237041090560L) {
			lp.bounds.topMargin = (int) (ContainerView.FlexMath.resolveUnit (
				lp.centerYUnit, index, container.getContainerHeight ()) - lp.bounds.height / 2);
		} else if (lp.topUnit != 9221120237041090560L) {
			lp.bounds.topMargin = (int) ContainerView.FlexMath.resolveUnit (lp.topUnit, index, container.getContainerHeight ());
		}
		if (lp.bottomUnit != 9221120237041090560L) {
			lp.bounds.bottomMargin = (int) ContainerView.FlexMath.resolveUnit (lp.bottomUnit, index, container.getContainerHeight ());
		}
		if (child != null) {
			ContainerView.FlexLayoutParams childParams = (ContainerView.FlexLayoutParams) child.getLayoutParams ();
			if (childParams != null && childParams.bounds != null) {
				lp.bounds.y += childParams.bounds.y + childParams.bounds.height + childParams.bounds.bottomMargin;
			}
			lp.bounds.y += lp.bounds.topMargin;
		} else {
			lp.bounds.y += lp.bounds.topMargin;
		}
	}

	@Override
	protected final void applyAlignment (FlexContainer container, View parent,
		ContainerView.FlexLayoutParams pp, View child, long index) {
		super.applyAlignment (container, parent, pp, child, index);
		if (pp.alignedParams != null) {
			pp.alignedParams.leftUnit = pp.bounds.x;
			pp.alignedParams.topUnit = pp.bounds.topMargin;
			pp.alignedParams.rightUnit = container.getContainerWidth () - (pp.bounds.x + pp.bounds.width);
			pp.alignedParams.bottomUnit = pp.bounds.bottomMargin;
			pp.alignedParams.centerXUnit = pp.bounds.x + pp.bounds.width / 2;
			pp.alignedParams.centerYUnit = pp.bounds.topMargin + pp.bounds.height / 2;
		}
	}

	@Override
	protected final void onLayoutChild (FlexContainer container, ContainerView.FlexLayoutParams lp, View child) {
		if (child != null) {
			ContainerView.FlexLayoutParams childParams = (ContainerView.FlexLayoutParams) child.getLayoutParams ();
			if (childParams != null && childParams.bounds != null) {
				lp.bounds.y = childParams.bounds.y - childParams.bounds.topMargin;
			}
			lp.bounds.y -= lp.bounds.height + lp.bounds.bottomMargin;
		} else {
			lp.bounds.y = container.getContainerBottom () - (lp.bounds.height + lp.bounds.bottomMargin);
		}
	}
}
