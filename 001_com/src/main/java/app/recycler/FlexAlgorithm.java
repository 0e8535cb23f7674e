/*
 * Computes sizes and positions for the children of a flex container and for the items of a
 * recycler layout manager, with subclass hooks supplying the type-specific rules. For a container
 * child, the pipeline is: a fresh frame, then the container size rules
 * (resolveWidth/resolveHeight), then the subclass resolve hooks, then min/max clamping in
 * resolveChildSize, then the container's measureChild, and finally the two alignment hooks that
 * set its position. For recycler items, measureItems walks every adapter position and resolves
 * each frame from stored item params without binding a view. It tracks the furthest right and
 * bottom edges as the content size. Only items whose scroll-shifted rect meets the visible rect
 * are bound, attached and laid out; the rest are queued by index in viewsToLayout, and layoutItem
 * finishes them later.
 */
package app.recycler;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.KonyWidget;

import java.util.ArrayList;

import app.recycler.ContainerView.CachedWidgetView;
import app.recycler.ContainerView.FlexLayoutParams;
import app.recycler.ContainerView.Frame;
import app.recycler.ContainerView.FlexMath;
import app.recycler.ContainerView.ResolvedSize;

/**
 * Base class whose static factory returns a subclass per layout type; the base runs the shared
 * resolve, measure and traversal steps and leaves positioning to the protected hooks, which do
 * nothing here.
 */
public class FlexAlgorithm {
    /**
     * Holds the last instance built by forLayoutType; a type other than 1, 2 or 3 leaves it
     * unchanged, so the previous algorithm, or null before any valid call, is returned.
     */
    private static FlexAlgorithm instance;
    /*
     * Static factory API to pick instance of the algorithm according to type
     */
    public static FlexAlgorithm forLayoutType(int type) {
        // Each call with type 1, 2 or 3 builds a new object rather than reusing the stored one.
        switch (type) {
            case 1:
                instance = new SizeConstraintRule();
                break;
            case 2:
                instance = new MarginLayoutRule();
                break;
            case 3:
                instance = new ViewPositioner();
                break;
        }
        return instance;
    }

    /*
     * Algorithm entry point to perform container's layout
     */
    public final void measureAndLayoutChildren(FlexContainer parent) {
        // Holds the last visible child so the alignment hooks can place the next child relative to
        // it; GONE children are skipped and never become previousChild.
        View previousChild = null;
        int count = parent.getChildCount();
        for (int idx = 0; idx < count; idx++) {
            if (parent.getChildAt(idx).getVisibility() == View.GONE) {
                continue;
            }
            View child = parent.getChildAt(idx);

            // Widget children get the parent's measured width once, giving later size resolution a
            // reference width; children that already have one keep it.
            if (child instanceof KonyWidget
                    && !((KonyWidget)child).hasParentWidth()) {
                final KonyWidget widget = (KonyWidget)child;
                widget.setParentWidth(MeasureSpec.getSize(parent.getWidthMeasureSpec()));
            }

            FlexLayoutParams layoutParams = (FlexLayoutParams)child.getLayoutParams();
            // A fresh frame makes each pass start from zero width and height, and resolveChildSize
            // treats a zero frame size as not yet resolved.
            layoutParams.frame = new ContainerView.Frame();
            // A child that is itself a container resolves against its own layout metrics instead
            // of the parent's; see getAvailableSpace.
            long parentSize = getAvailableSpace(parent, child);

            // Sizing runs before alignment so the alignment hooks see the resolved frame width and
            // height.
            applyConstraints(parent, child, layoutParams, parentSize);
            applyAlignment(parent, child, layoutParams, previousChild, parentSize);
            // In deferred mode positioning is left to layoutMainAxis and layoutCrossAxis, which
            // position children only when the container is deferred.
            if(!((ContainerView)parent).isDeferredLayout()){
                ((ContainerView)parent).positionChild(child);
            }
            previousChild = child;
        }
    }

    /**
     * Re-resolves one child against the parent's own metrics and lays it out shifted by the scroll
     * offset; the child must be a ContainerView because its params come from getChildParams.
     * Example: frame x=100, y=40, width 200, height 50 with scrollX=30, scrollY=10 gives bounds
     * (70, 30, 270, 80).
     */
    public final void layoutChild(FlexContainer parent, View child, int scrollX, int scrollY) {
        FlexLayoutParams layoutParams = ((ContainerView)child).getChildParams();
        applyConstraints(parent, child, layoutParams, parent.getLayoutMetrics());
        // No previous child is passed, so the alignment hooks cannot place this child relative to
        // a sibling.
        applyAlignment(parent, child, layoutParams, null, parent.getLayoutMetrics());
        child.layout(layoutParams.frame.x - scrollX, layoutParams.frame.y - scrollY,
                layoutParams.frame.x + layoutParams.frame.width - scrollX, layoutParams.frame.y + layoutParams.frame.height - scrollY);
    }

    /**
     * Runs the same resolve and alignment steps as one iteration of measureAndLayoutChildren, but
     * for a single child; it never positions the child, and it also allocates a fresh ResolvedSize
     * so that resolved sizes and min/max values are recorded.
     */
    public final void prepareChild(FlexContainer parent, View child, FlexLayoutParams layoutParams) {
        View previousChild = null;

        // previousChild is the sibling at the preceding index even if that sibling is GONE, unlike
        // in the loop of measureAndLayoutChildren.
        int idx = ((ContainerView)parent).indexOfChild(child);
        if(idx > 0) {
            previousChild = ((ContainerView)parent).getChildAt(idx -1);
        }
        // A GONE child keeps its old frame and resolved values.
        if (child.getVisibility() == View.GONE) {
            return;
        }

        if (child instanceof KonyWidget
                && !((KonyWidget)child).hasParentWidth()) {
            final KonyWidget widget = (KonyWidget)child;
            widget.setParentWidth(MeasureSpec.getSize(parent.getWidthMeasureSpec()));
        }

        layoutParams.frame = new ContainerView.Frame();
        // ResolvedSize is allocated only here, so resolveChildSize and applyMeasuredSize record
        // values for this child and not for children sized by the other entry points.
        layoutParams.resolved = new ContainerView.ResolvedSize();
        long parentSize = getAvailableSpace(parent, child);
        applyConstraints(parent, child, layoutParams, parentSize);
        applyAlignment(parent, child, layoutParams, previousChild, parentSize);
    }

    /**
     * Returns the largest right and bottom edges over all items, in unscrolled content
     * coordinates; both start at -1, so with zero items the result is {-1, -1}.
     */
    public final int[] measureItems(FlexLayoutManager layoutManager, RecyclerView.Recycler recycler, RecyclerView.State state,
                                    Rect visibleRect, ArrayList<Integer> viewsToLayout, SparseArray<Rect> childFrames) {
        int[] contentSize = new int[] { -1,
                -1 };
        // Every adapter position is visited, including far off-screen ones, because the content
        // size needs each item's frame.
        for (int idx = 0, count = state.getItemCount(); idx < count; idx++) {
            contentSize = measureItem(layoutManager, idx, recycler, visibleRect, childFrames, viewsToLayout, contentSize);
        }
        return contentSize;
    }

    /**
     * Measures a single item and lays it out if it intersects the visible rect.
     *
     * @param index to measure/layout
     * @param recycler used to recycle views.
     * @param visibleRect for checking intersect
     * @param viewsToLayout collector list for views to relayout
     * @param contentSize frame for scrollable content size result
     * @return updated content size frame
     */
    public final int[] measureItem(FlexLayoutManager layoutManager, int index, RecyclerView.Recycler recycler,
                              Rect visibleRect, SparseArray<Rect> childFrames, ArrayList<Integer> viewsToLayout, final int[] contentSize) {
        // Set when an item had to be bound only to measure its height; if it then lies off screen,
        // it must be removed and recycled again.
        boolean needsCleanup = false;
        // Params come from the layout manager, so the first frame is computed without binding a
        // view, and child stays null for that pass.
        FlexLayoutParams layoutParams = layoutManager.getItemParams(index);
        layoutParams.frame = new ContainerView.Frame();
        // parentSize is the per-item reference size from the layout manager and is used for every
        // rule conversion of this item.
        long parentSize = layoutManager.getItemReferenceSize(index);
        boolean wrapHeight = layoutManager.isAutoHeightItem(index);
        View child = null;
        // With a null child, only the rule-based width and height and the resolve hooks run;
        // nothing is measured here.
        applySizeConstraints(layoutManager, child, layoutParams, parentSize);

        // When no width rule resolved, the FlexContainerWidth value from AppConfig2 is written
        // into the params and resolved against parentSize.
        if (layoutParams.flexWidth == 9221120237041090560L && layoutParams.frame.width == 0) {
            layoutParams.flexWidth = AppConfig2.getSizeValue("FlexContainerWidth");
            resolveWidth(layoutManager, layoutParams, parentSize);
        }
        // The same fallback applies to height, but it is skipped for auto-height items, whose
        // height is measured from a real view below.
        if (layoutParams.flexHeight == 9221120237041090560L
                && layoutParams.frame.height == 0 && !wrapHeight) {
            layoutParams.flexHeight = AppConfig2.getSizeValue("FlexContainerHeight");
            resolveHeight(layoutManager, layoutParams, parentSize);
        }
        // Strips the MeasureSpec mode bits so the frame holds plain pixel sizes for the rect math
        // below; a zero frame stays zero.
        layoutParams.frame.width = MeasureSpec.getSize(layoutParams.frame.width);
        layoutParams.frame.height = MeasureSpec.getSize(layoutParams.frame.height);

        // Positions the item from params alone; frame.x and frame.y are set by the subclass hooks.
        applyAlignment(layoutManager, child, layoutParams, null, parentSize);

        // An auto-height item with no height rule needs a real view to learn its height, whether
        // or not it is visible.
        if (wrapHeight && layoutParams.flexHeight == 9221120237041090560L
                && layoutParams.frame.height == 0) {
            /*
             * Measure item
             */
            int wd = layoutParams.frame.width;
            // Binding replaces layoutParams with the view's own params, so the rect below is built
            // from the measured frame.
            child = recycler.getViewForPosition(index);
            layoutParams = ((ContainerView)child).getChildParams();
            /*
             * Get real child size from framework
             */
            if(wd != 0) {
                // Carries the width resolved from the item params over as an exact px rule, e.g.
                // wd=320 becomes FlexMath.parse("320px"); a zero width leaves the view's own rule.
                layoutParams.flexWidth = FlexMath.parse(wd + "px");
            }
            // Adds the view to the layout manager, then runs min/max clamping and measureChild
            // sizing on it.
            attachChild(layoutManager, child, layoutParams, parentSize);
            applyAlignment(layoutManager, child, layoutParams, null, parentSize);
            needsCleanup = true;
        }

        // Offsets are negated so the stored rect is in screen coordinates: an item at y=900 with a
        // scroll offset of 600 gets top 300.
        int offsetX = -layoutManager.getScrollOffsetX();
        int offsetY = -layoutManager.getScrollOffsetY();
        // Rect in content coordinates, before scrolling; its right and bottom edges feed the
        // content size.
        Rect childRect = new Rect(layoutParams.frame.x,
                layoutParams.frame.y,
                layoutParams.frame.x + layoutParams.frame.width,
                layoutParams.frame.y + layoutParams.frame.height);

        // Track max content size
        if(childRect.right > contentSize[0]) {
            contentSize[0] = childRect.right;
        }
        if(childRect.bottom > contentSize[1]) {
            contentSize[1] = childRect.bottom;
        }
        childRect.left += offsetX;
        childRect.right += offsetX;
        childRect.top += offsetY;
        childRect.bottom += offsetY;
        // childFrames keeps the screen-space rect for every index, visible or not.
        childFrames.put(index, childRect);
        Rect vr = visibleRect;
        // Only items that overlap the visible rect get a real view laid out; the rest are queued
        // by index.
        if(childRect.intersects(vr.left, vr.top, vr.right, vr.bottom)) {
            // An item already bound for height measuring is reused instead of being fetched a
            // second time.
            if (!needsCleanup) {
                /*
                 * Get real child size from framework
                 */
                int wd = layoutParams.frame.width, ht = layoutParams.frame.height;
                child = recycler.getViewForPosition(index);
                layoutParams = ((ContainerView)child).getChildParams();
                // Both resolved sizes become px rules so the bound view is sized to the same frame
                // that produced the rect.
                if(wd != 0) {
                    layoutParams.flexWidth = FlexMath.parse(wd + "px");
                }
                if(ht != 0) {
                    layoutParams.flexHeight = FlexMath.parse(ht + "px");
                }
                attachChild(layoutManager, child, layoutParams, parentSize);
                applyAlignment(layoutManager, child, layoutParams, null, parentSize);
            }
            // Uses the rect computed before binding, so the view is placed there even though
            // attachChild remeasured it.
            layoutDecoratedChild(layoutManager, child, layoutParams, childRect);
        } else {
            if(needsCleanup) {
                // Undoes the measuring attach so off-screen items do not stay attached.
                layoutManager.removeAndRecycleView(child, recycler);
            }
            int measuredItem = index;
            // layoutItem handles queued indices later, once they scroll into view.
            viewsToLayout.add(measuredItem);
        }
        return contentSize;
    }

    /**
     * Attaches a bound view, resolves its min/max sizes and takes the final size from
     * measureChild; positioning is left to the caller's applyAlignment.
     */
    public final void attachChild(FlexLayoutManager layoutManager, View child, FlexLayoutParams lp, long parentSize) {
        if (child instanceof KonyWidget
                && !((KonyWidget)child).hasParentWidth()) {
            final KonyWidget widget = (KonyWidget)child;
            widget.setParentWidth(MeasureSpec.getSize(layoutManager.getWidthMeasureSpec()));
        }
        layoutManager.addView(child);
        resolveChildSize(layoutManager, child, lp, parentSize);
        applyMeasuredSize(layoutManager, child, lp);
    }

    /**
     * Places the view at the given screen rect, notifies the layout manager, and then runs the
     * params' layout callback if one is set.
     */
    public static void layoutDecoratedChild(FlexLayoutManager layoutManager, View child, FlexLayoutParams lp, Rect childRect) {
        layoutManager.layoutDecorated(child, childRect.left, childRect.top, childRect.right, childRect.bottom);
        layoutManager.onItemLaidOut(child);
        if (lp.layoutCallback != null) {
            lp.layoutCallback.doLayout();
        }
    }

    /*
     * Apply all constraints to single child element.
     */
    private void applyConstraints(final FlexContainer parent, final View child, final FlexLayoutParams layoutParams, long parentSize) {
        // First, resolve container size rules
        resolveWidth(parent, layoutParams, parentSize);
        resolveHeight(parent, layoutParams, parentSize);
        // Then resolve subclass constraints. They can override container rules
        onResolveWidth(parent, layoutParams, parentSize);
        onResolveHeight(parent, layoutParams, parentSize);
        // Min/max clamping and the container's measureChild come last, so they see any override
        // made by the hooks.
        resolveChildSize(parent, child, layoutParams, parentSize);
        applyMeasuredSize(parent, child, layoutParams);
    }

    /*
     * Resolve size rules of a single child element.
     */
    private void applySizeConstraints(final FlexContainer parent, final View child, final FlexLayoutParams layoutParams, long parentSize) {
        // First, resolve container size rules
        resolveWidth(parent, layoutParams, parentSize);
        resolveHeight(parent, layoutParams, parentSize);
        // Then resolve subclass constraints. They can override container rules
        onResolveWidth(parent, layoutParams, parentSize);
        // Stops after the hooks, with no min/max clamping or measuring, which lets recycler
        // callers pass a null child; the frame keeps MeasureSpec-packed sizes.
        onResolveHeight(parent, layoutParams, parentSize);
    }

    /*
     * Applies min/max width and height constraints to a child whose
     * width or height rule is undefined.
     */
    private void resolveChildSize(final FlexContainer parent, final View child, final FlexLayoutParams layoutParams, long parentSize) {
        /*
         * Resolve width
         */
        if (layoutParams.flexWidth == 9221120237041090560L) {
            // wBase starts from the rule-resolved width, else the intrinsic width, else 0; min and
            // then max clamp it in that order, so max wins when min exceeds max. Example: wBase
            // 80, min 100, max 90 gives 100 and then 90.
            int minWidth, maxWidth, wBase = 0;
            if (layoutParams.frame.width != 0) {
                // frame.width holds a MeasureSpec here, so only its size part is used.
                wBase = MeasureSpec.getSize(layoutParams.frame.width);
            } else if (child instanceof IntrinsicSizeView) {
                wBase = (int) FlexMath.toPixels(((IntrinsicSizeView) child).getIntrinsicWidth(), parentSize, parent.getWidthMeasureSpec());
            }
            if (layoutParams.flexMinWidth != 9221120237041090560L) {
                minWidth = (int) FlexMath.toPixels(layoutParams.flexMinWidth, parentSize,
                        parent.getWidthMeasureSpec());
                // With no width yet, the child is measured unconstrained to learn its natural
                // width, using the resolved height spec if there is one.
                if (layoutParams.frame.width == 0 && !(child instanceof IntrinsicSizeView)) {
                    // Child requires preliminary calculation to get its minimum dimensions
                    // Get height for initial calculation
                    int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    if (layoutParams.frame.height != 0) {
                        hSpec = layoutParams.frame.height;
                    }
                    child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), hSpec);
                    wBase = child.getMeasuredWidth();
                }
                wBase = Math.max(wBase, minWidth);
                // The view's own minimum width is also set so that later measure passes respect
                // it.
                child.setMinimumWidth(minWidth);
                if (layoutParams.resolved != null) {
                    layoutParams.resolved.flexMinWidth = minWidth;
                }
                // Negative pixel results are clamped to 0 before being packed as EXACTLY.
                if (wBase <= 0) {
                    wBase = 0;
                }
                // From here frame.width is non-zero even for size 0, because the EXACTLY mode bits
                // are set, so the max step below does not measure again.
                layoutParams.frame.width = MeasureSpec.makeMeasureSpec(wBase, MeasureSpec.EXACTLY);
            } else {
                if (layoutParams.resolved != null) {
                    layoutParams.resolved.flexMinWidth = 0;
                }
                // Without a min rule, the view's minimum width is reset to 0, which clears any
                // value left from an earlier pass.
                child.setMinimumWidth(0);
            }

            if (layoutParams.flexMaxWidth != 9221120237041090560L) {
                maxWidth = (int) FlexMath.toPixels(layoutParams.flexMaxWidth, parentSize,
                        parent.getWidthMeasureSpec());
                if (layoutParams.frame.width == 0 && !(child instanceof IntrinsicSizeView)) {
                    // Child view requires preliminary calculation to reset its dimensions
                    // Get height for initial calculation
                    int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    if (layoutParams.frame.height != 0) {
                        hSpec = layoutParams.frame.height;
                    }
                    // Measures AT_MOST maxWidth so content that can wrap reports a width within
                    // the max.
                    child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), hSpec);
                    wBase = child.getMeasuredWidth();
                }
                wBase = Math.min(wBase, maxWidth);
                if (layoutParams.resolved != null) {
                    layoutParams.resolved.flexMaxWidth = maxWidth;
                }
                if (wBase <= 0) {
                    wBase = 0;
                }
                layoutParams.frame.width = MeasureSpec.makeMeasureSpec(wBase, MeasureSpec.EXACTLY);
            }
            // Intrinsic-size views always get the exact measure spec last
            if (child instanceof IntrinsicSizeView) {
                if (wBase <= 0) {
                    wBase = 0;
                }
                layoutParams.frame.width = MeasureSpec.makeMeasureSpec(wBase, MeasureSpec.EXACTLY);
            }
        }

        /*
         * Resolve height
         */
        if (layoutParams.flexHeight == 9221120237041090560L) {
            // Mirrors the width logic, except that auto-height children take their base from their
            // measured content height.
            int minHeight, maxHeight, hBase = 0;
            if (layoutParams.frame.height != 0) {
                hBase = MeasureSpec.getSize(layoutParams.frame.height);
            } else {
                if (child instanceof IntrinsicSizeView) {
                    hBase = (int) FlexMath.toPixels(((IntrinsicSizeView) child).getIntrinsicHeight(), parentSize,
                            parent.getHeightMeasureSpec());
                }
                // Auto-height views measure their content
                if (child instanceof PullCallbacks
                        && ((PullCallbacks) child).isAutoHeight()) {
                    // measureContentHeight returns hBase itself in the cases where it gives up on
                    // computing a content height.
                    hBase = measureContentHeight(child, hBase);
                }
            }
            if (layoutParams.flexMinHeight != 9221120237041090560L) {
                minHeight = (int) FlexMath.toPixels(layoutParams.flexMinHeight, parentSize,
                        parent.getHeightMeasureSpec());
                if (layoutParams.frame.height == 0 && !(child instanceof IntrinsicSizeView)) {
                    // Child requires preliminary calculation to get its minimum dimensions
                    // Get width for initial calculation
                    int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    if (layoutParams.frame.width != 0) {
                        wSpec = layoutParams.frame.width;
                    }
                    // The width spec is passed as it is, so an EXACTLY width set above fixes the
                    // width while the height is measured freely.
                    child.measure(wSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    hBase = child.getMeasuredHeight();
                }
                hBase = Math.max(hBase, minHeight);
                child.setMinimumHeight(minHeight);
                if (layoutParams.resolved != null) {
                    layoutParams.resolved.flexMinHeight = minHeight;
                }
                if (hBase <= 0) {
                    hBase = 0;
                }
                layoutParams.frame.height = MeasureSpec.makeMeasureSpec(hBase, MeasureSpec.EXACTLY);
            } else {
                if (layoutParams.resolved != null) {
                    layoutParams.resolved.flexMinHeight = 0;
                }
                // Without a min rule, the view's minimum height is reset to 0.
                child.setMinimumHeight(0);
            }

            if (layoutParams.flexMaxHeight != 9221120237041090560L) {
                maxHeight = (int) FlexMath.toPixels(layoutParams.flexMaxHeight, parentSize,
                        parent.getHeightMeasureSpec());
                if (layoutParams.frame.height == 0 && !(child instanceof IntrinsicSizeView)) {
                    // Child view requires preliminary calculation to reset its dimensions
                    // Get width for initial calculation
                    int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    if (layoutParams.frame.width != 0) {
                        wSpec = layoutParams.frame.width;
                    }
                    child.measure(wSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
                    hBase = child.getMeasuredHeight();
                }
                hBase = Math.min(hBase, maxHeight);
                if (layoutParams.resolved != null) {
                    layoutParams.resolved.flexMaxHeight = maxHeight;
                }
                if (hBase <= 0) {
                    hBase = 0;
                }
                layoutParams.frame.height = MeasureSpec.makeMeasureSpec(hBase, MeasureSpec.EXACTLY);
            }
            // Intrinsic-size views always get the exact measure spec last
            if (child instanceof IntrinsicSizeView) {
                if (hBase <= 0) {
                    hBase = 0;
                }
                layoutParams.frame.height = MeasureSpec.makeMeasureSpec(hBase, MeasureSpec.EXACTLY);
            }
        }
    }

    /*
     * Measures the content height of an auto-height child. Returns the given
     * height unchanged when a child of the container uses percent units.
     */
    public final int measureContentHeight(View child, int containerHeight) {
        // hSum holds the largest item height for layout types 1 and 2 and the sum of item heights
        // for type 3. Example for type 3: item heights 40 and 60, with margin 10 on the second,
        // give 40 + 70 = 110.
        int hSum = 0;
        // For a container, each visible child is resolved and aligned in turn so its frame can
        // feed the estimate; any other view is measured directly.
        if (child instanceof FlexContainer) {
            FlexContainer basicContainer = (FlexContainer) child;
            for (int idx = 0, count = basicContainer.getChildCount(); idx < count; idx++) {
                View item = basicContainer.getChildAt(idx);
                int itemHeight = 0;
                if (item.getVisibility() == View.GONE) {
                    continue;
                }
                long pSize = getAvailableSpace(basicContainer, item);
                FlexLayoutParams layoutParams = (FlexLayoutParams)item.getLayoutParams();
                // Checks the top, bottom, margin, height, min-height and max-height rules; a set
                // rule whose unit is 536870912L, or whose unit is 0 while pSize equals 536870912L,
                // makes the whole estimate fall back.
                boolean unscale = layoutParams.flexTop != 9221120237041090560L
                        && (FlexMath.getUnit(layoutParams.flexTop) == 536870912L
                        || FlexMath.getUnit(layoutParams.flexTop) == 0L
                        && pSize == 536870912L)
                        || layoutParams.flexBottom != 9221120237041090560L
                        && (FlexMath.getUnit(layoutParams.flexBottom) == 536870912L
                        || FlexMath.getUnit(layoutParams.flexBottom) == 0L
                        && pSize == 536870912L)
                        || layoutParams.margin != 9221120237041090560L
                        && (FlexMath.getUnit(layoutParams.margin) == 536870912L
                        || FlexMath.getUnit(layoutParams.margin) == 0L
                        && pSize == 536870912L)
                        || layoutParams.flexHeight != 9221120237041090560L
                        && (FlexMath.getUnit(layoutParams.flexHeight) == 536870912L
                        || FlexMath.getUnit(layoutParams.flexHeight) == 0L
                        && pSize == 536870912L)
                        || layoutParams.flexMinHeight != 9221120237041090560L
                        && (FlexMath.getUnit(layoutParams.flexMinHeight) == 536870912L
                        || FlexMath.getUnit(layoutParams.flexMinHeight) == 0L
                        && pSize == 536870912L)
                        || layoutParams.flexMaxHeight != 9221120237041090560L
                        && (FlexMath.getUnit(layoutParams.flexMaxHeight) == 536870912L
                        || FlexMath.getUnit(layoutParams.flexMaxHeight) == 0L
                        && pSize == 536870912L);
                if (unscale) {
                    // This early return replaces any partial sum with the caller's height.
                    return containerHeight;
                }
                // Resets the item frame, which discards any earlier layout of this item.
                layoutParams.frame = new Frame();
                // Uses the nested container's algorithm for its hooks and clamping, while
                // resolveWidth and resolveHeight are static and shared; the call also replaces the
                // stored static instance.
                FlexAlgorithm algorithm = FlexAlgorithm
                        .forLayoutType(((ContainerView)basicContainer).getLayoutType());
                if (item instanceof KonyWidget
                        && !((KonyWidget)item).hasParentWidth()) {
                    final KonyWidget widget = (KonyWidget)item;
                    widget.setParentWidth(MeasureSpec.getSize(basicContainer.getWidthMeasureSpec()));
                }
                resolveWidth(basicContainer, layoutParams, pSize);
                // Only the onResolveWidth hook runs here; onResolveHeight is not called.
                resolveHeight(basicContainer, layoutParams, pSize);
                algorithm.onResolveWidth(basicContainer, layoutParams, pSize);
                algorithm.resolveChildSize(basicContainer, item, layoutParams, pSize);
                applyMeasuredSize(basicContainer, item, layoutParams);
                View previousChild = null;

                int idx1 = ((ContainerView)basicContainer).indexOfChild(item);
                if(idx1 > 0) {
                    previousChild = ((ContainerView)basicContainer).getChildAt(idx1 -1);
                }
                algorithm.applyAlignment(basicContainer, item, layoutParams, previousChild, pSize);
                // Uses the same deferred check as measureAndLayoutChildren, so measuring content
                // height can also position the items.
                if(!((ContainerView)child).isDeferredLayout()){
                    ((ContainerView)child).positionChild(item);
                }
                FlexLayoutParams newLayoutParams = (FlexLayoutParams)item.getLayoutParams();
                // itemHeight is derived from the top, bottom and height rules; the branches below
                // cover each combination.
                if (newLayoutParams.flexTop != 9221120237041090560L) {
                    if (newLayoutParams.flexHeight == 9221120237041090560L) {
                        if (newLayoutParams.flexBottom != 9221120237041090560L) {
                            int t1 = (int) FlexMath.toPixels(
                                    newLayoutParams.flexTop, pSize, basicContainer.getHeightMeasureSpec());
                            int b1 = (int) FlexMath.toPixels(
                                    newLayoutParams.flexBottom, pSize, basicContainer.getHeightMeasureSpec());
                            // For type 1 with top and bottom but no height, the result is b1 +
                            // 2*(t1 - b1); e.g. top 30 and bottom 10 give 10 + 40 = 50.
                            switch (((ContainerView)basicContainer).getLayoutType()) {
                                case 1:
                                    itemHeight = b1;
                                    itemHeight += ((t1 - b1) * 2);
                                    break;
                                case 2:
                                case 3:
                                    // For types 2 and 3, the result is top plus half the frame
                                    // height; e.g. top 20 and frame height 60 give 50.
                                    itemHeight = t1 + (newLayoutParams.frame.height / 2);
                                    break;
                            }
                        } else {
                            int t = (int) FlexMath.toPixels(
                                    newLayoutParams.flexTop, pSize, basicContainer.getHeightMeasureSpec());
                            itemHeight = t + (newLayoutParams.frame.height / 2);
                        }
                    } else {
                        int t = (int) FlexMath.toPixels(
                                newLayoutParams.flexTop, pSize, basicContainer.getHeightMeasureSpec());
                        int h = (int) FlexMath.toPixels(
                                newLayoutParams.flexHeight, pSize, basicContainer.getHeightMeasureSpec());
                        // With top and height both set, the result is top plus half the height
                        // rule, e.g. 20 + 100/2 = 70.
                        itemHeight = t + (h / 2);
                    }
                } else if (newLayoutParams.flexBottom == 9221120237041090560L) {
                    if (newLayoutParams.flexHeight != 9221120237041090560L) {
                        itemHeight = (int) FlexMath.toPixels(newLayoutParams.flexHeight, pSize,
                                basicContainer.getHeightMeasureSpec());
                    } else {
                        itemHeight = newLayoutParams.frame.height;
                    }
                } else if (newLayoutParams.flexHeight == 9221120237041090560L) {
                    int b = (int) FlexMath.toPixels(
                            newLayoutParams.flexBottom, pSize, basicContainer.getHeightMeasureSpec());
                    // With bottom but no height, the result is bottom plus the measured frame
                    // height.
                    itemHeight = b + newLayoutParams.frame.height;
                } else {
                    int b = (int) FlexMath.toPixels(
                            newLayoutParams.flexBottom, pSize, basicContainer.getHeightMeasureSpec());
                    int h = (int) FlexMath.toPixels(
                            newLayoutParams.flexHeight, pSize, basicContainer.getHeightMeasureSpec());
                    // With bottom and height set, the result is bottom plus height, e.g. 15 + 50 =
                    // 65.
                    itemHeight = b + h;
                }
                if (newLayoutParams.margin != 9221120237041090560L) {
                    // The single margin value is added once.
                    itemHeight += (int) FlexMath.toPixels(newLayoutParams.margin, pSize, basicContainer.getHeightMeasureSpec());
                }
                // Layout types other than 1, 2 or 3 contribute nothing, leaving hSum unchanged.
                switch (((ContainerView)basicContainer).getLayoutType()) {
                    case 1: {
                        if (itemHeight > hSum) {
                            hSum = itemHeight;
                        }
                    }
                    break;
                    case 2: {
                        if (itemHeight > hSum) {
                            hSum = itemHeight;
                        }
                    }
                    break;
                    case 3: {
                        hSum += itemHeight;
                    }
                    break;
                }
            }
        } else {
            // A non-container view is measured with an unspecified height and its resolved width
            // spec, if any, and its measured height is returned.
            FlexLayoutParams layoutParams = (FlexLayoutParams)child.getLayoutParams();
            int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if (layoutParams.frame.width != 0) {
                wSpec = layoutParams.frame.width;
            }
            child.measure(wSpec, hSpec);
            hSum = child.getMeasuredHeight();
        }
        return hSum;
    }

    private static void resolveWidth(final FlexContainer parent, FlexLayoutParams cp,
                                     long parentSize) {
        // Any other rule is converted to pixels against parentSize and packed as EXACTLY, with
        // negatives clamped to 0; -2 gives an UNSPECIFIED spec built from the parent's width spec;
        // 9221120237041090560L leaves frame.width untouched, so a fresh frame keeps 0.
        if (cp.flexWidth != 9221120237041090560L
                && cp.flexWidth != -2L) {
            final int width = (int) FlexMath.toPixels(cp.flexWidth,
                    parentSize, parent.getWidthMeasureSpec());
            // Example: a rule that converts to -5 px gives an EXACTLY spec of size 0.
            cp.frame.width = MeasureSpec.makeMeasureSpec(width > 0 ? width : 0,
                    MeasureSpec.EXACTLY);
        } else if (cp.flexWidth == -2L) {
            cp.frame.width = MeasureSpec.makeMeasureSpec(parent.getWidthMeasureSpec(), MeasureSpec.UNSPECIFIED);
        }
    }

    private static void resolveHeight(final FlexContainer parent, FlexLayoutParams cp,
                                      long parentSize) {
        // Applies the same three cases as resolveWidth to the height, against the parent's height
        // spec.
        if (cp.flexHeight != 9221120237041090560L
                && cp.flexHeight != -2L) {
            final int height = (int) FlexMath.toPixels(cp.flexHeight,
                    parentSize, parent.getHeightMeasureSpec());
            cp.frame.height = MeasureSpec.makeMeasureSpec(height > 0 ? height : 0,
                    MeasureSpec.EXACTLY);
        } else if (cp.flexHeight == -2L) {
            cp.frame.height = MeasureSpec
                    .makeMeasureSpec(parent.getHeightMeasureSpec(), MeasureSpec.UNSPECIFIED);
        }
    }

    private static void applyMeasuredSize(final FlexContainer parent, View child, FlexLayoutParams lp) {
        // The container's measureChild decides the final width and height, replacing what the
        // resolve steps packed into the frame.
        int[] framePos = parent.measureChild(child, lp);
        lp.frame.width = framePos[0];
        lp.frame.height = framePos[1];
        // resolved is filled only when present; without a max rule, the resolved max equals the
        // measured size.
        if (lp.resolved != null) {
            lp.resolved.flexWidth = lp.frame.width;
            lp.resolved.flexHeight = lp.frame.height;
            if(lp.flexMaxWidth == 9221120237041090560L) {
                lp.resolved.flexMaxWidth = lp.frame.width;
            }
            if(lp.flexMaxHeight == 9221120237041090560L) {
                lp.resolved.flexMaxHeight = lp.frame.height;
            }
        }
    }

    /**
     * Runs the two positioning hooks in order, onResolveChild and then onLayoutChildWithSize; both
     * do nothing in this class.
     */
    protected void applyAlignment(FlexContainer parent, View child, FlexLayoutParams layoutParams, @Nullable View previousChild, long parentSize) {
        onResolveChild(parent, layoutParams, previousChild, parentSize);
        onLayoutChildWithSize(parent, layoutParams, previousChild, parentSize);
    }

    /*
     * Helper, returns size for resolving children layout attributes
     */
    private static long getAvailableSpace(final FlexContainer parent, final View child) {
        // Starts from the parent's metrics; a child that is itself a ContainerView, or a cached
        // wrapper, uses the inner container's metrics instead.
        long pSize = parent.getLayoutMetrics();
        if (child instanceof ContainerView) {
            pSize = ((ContainerView) child).getLayoutMetrics();
        } else if (child instanceof CachedWidgetView) {
            // The wrapper's child at index 0 must be a ContainerView, or the cast throws.
            pSize = ((ContainerView) ((CachedWidgetView)child).getChildAt(0)).getLayoutMetrics();
        }
        return pSize;
    }

    /**
     * For indices queued by measureItem, rebuilds the frame from item params and binds a view only
     * once the rect meets the visible area; for other items, re-resolves the attached view and
     * relays it out at its new screen rect.
     */
    public final void layoutItem(FlexLayoutManager layoutManager, RecyclerView.Recycler recycler, Rect visibleRect, SparseArray<Rect> childFrames, int viewIndex, ArrayList<Integer> viewsToLayout) {
        View child = null;
        // Membership in viewsToLayout means the item was off screen and has no bound view.
        if(viewsToLayout.contains(Integer.valueOf(viewIndex))) {
            // non-intersected view
            FlexLayoutParams layoutParams = layoutManager.getItemParams(viewIndex);
            layoutParams.frame = new ContainerView.Frame();
            long parentSize = layoutManager.getItemReferenceSize(viewIndex);
            applySizeConstraints(layoutManager, child, layoutParams, parentSize);
            applyAlignment(layoutManager, child, layoutParams, null, parentSize);
            // Strips the spec mode bits so the rect uses pixel sizes.
            int width = MeasureSpec.getSize(layoutParams.frame.width);
            int height = MeasureSpec.getSize(layoutParams.frame.height);

            int offsetX = -layoutManager.getScrollOffsetX();
            int offsetY = -layoutManager.getScrollOffsetY();
            Rect childRect = new Rect(layoutParams.frame.x,
                    layoutParams.frame.y,
                    layoutParams.frame.x + width,
                    layoutParams.frame.y + height);
            Rect physicalRect = new Rect();
            physicalRect.left = childRect.left + offsetX;
            physicalRect.right = childRect.right + offsetX;
            physicalRect.top = childRect.top + offsetY;
            physicalRect.bottom = childRect.bottom + offsetY;
            childFrames.put(viewIndex, physicalRect);
            // When the item enters the visible area, the view is bound, sized, laid out and
            // dequeued; layoutChanged tells the manager that a new view was attached.
            if(physicalRect.intersects(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom)) {
                child = recycler.getViewForPosition(viewIndex);
                layoutParams = ((ContainerView)child).getChildParams();
                attachChild(layoutManager, child, layoutParams, parentSize);
                applyAlignment(layoutManager, child, layoutParams, null, parentSize);
                layoutDecoratedChild(layoutManager, child, layoutParams, physicalRect);
                // indexOf gives the list position, so remove(int) drops that one entry.
                viewsToLayout.remove(viewsToLayout.indexOf(Integer.valueOf(viewIndex)));
                layoutManager.layoutChanged = true;
            }
        } else {
            // A non-queued item is expected to be attached already, and findViewByPosition
            // supplies its current view.
            child = layoutManager.findViewByPosition(viewIndex);
            FlexLayoutParams layoutParams = ((ContainerView) child).getChildParams();
            // Resolves against the layout manager's own metrics rather than the per-item reference
            // size used for queued items.
            applySizeConstraints(layoutManager, child, layoutParams, layoutManager.getLayoutMetrics());
            applyAlignment(layoutManager, child, layoutParams, null, layoutManager.getLayoutMetrics());
            int width = MeasureSpec.getSize(layoutParams.frame.width);
            int height = MeasureSpec.getSize(layoutParams.frame.height);

            Rect childRect = new Rect(layoutParams.frame.x,
                    layoutParams.frame.y,
                    layoutParams.frame.x + width,
                    layoutParams.frame.y + height);
            int offsetX = -layoutManager.getScrollOffsetX();
            int offsetY = -layoutManager.getScrollOffsetY();
            Rect physicalRect = new Rect();
            physicalRect.left = childRect.left + offsetX;
            physicalRect.right = childRect.right + offsetX;
            physicalRect.top = childRect.top + offsetY;
            physicalRect.bottom = childRect.bottom + offsetY;
            childFrames.put(viewIndex, physicalRect);

            // forceLayout makes the next measure pass run even if the specs are unchanged; the
            // view is measured with the manager's specs and placed without the callback that
            // layoutDecoratedChild runs.
            child.forceLayout();
            child.measure(layoutManager.getWidthMeasureSpec(), layoutManager.getHeightMeasureSpec());
            layoutManager.layoutDecorated(child, physicalRect.left,
                    physicalRect.top, physicalRect.right, physicalRect.bottom);
        }
    }

    /**
     * Second pass for deferred containers: runs onLayoutChild on each visible child in order,
     * passing the previous visible child, and positions the child only when the container is
     * deferred.
     */
    public final void layoutMainAxis(FlexContainer parent) {
        View previousChild = null;
        int count = parent.getChildCount();
        for (int idx = 0; idx < count; idx++) {
            if (parent.getChildAt(idx).getVisibility() == View.GONE) {
                continue;
            }
            View child = parent.getChildAt(idx);

            if (child instanceof KonyWidget
                    && !((KonyWidget)child).hasParentWidth()) {
                final KonyWidget widget = (KonyWidget)child;
                widget.setParentWidth(MeasureSpec.getSize(parent.getWidthMeasureSpec()));
            }

            FlexLayoutParams layoutParams = (FlexLayoutParams)child.getLayoutParams();
            long parentSize = getAvailableSpace(parent, child);

            onLayoutChild(parent, layoutParams, previousChild);
            // This is the reverse of the check in measureAndLayoutChildren, so a deferred
            // container's children are positioned here instead.
            if(((ContainerView)parent).isDeferredLayout()){
                ((ContainerView)parent).positionChild(child);
            }
            previousChild = child;
        }
    }

    /**
     * Runs the same loop as layoutMainAxis, but calls onAttachChild for each visible child.
     */
    public final void layoutCrossAxis(FlexContainer parent) {
        View previousChild = null;
        int count = parent.getChildCount();
        for (int idx = 0; idx < count; idx++) {
            if (parent.getChildAt(idx).getVisibility() == View.GONE) {
                continue;
            }
            View child = parent.getChildAt(idx);

            if (child instanceof KonyWidget
                    && !((KonyWidget)child).hasParentWidth()) {
                final KonyWidget widget = (KonyWidget)child;
                widget.setParentWidth(MeasureSpec.getSize(parent.getWidthMeasureSpec()));
            }

            FlexLayoutParams layoutParams = (FlexLayoutParams)child.getLayoutParams();
            long parentSize = getAvailableSpace(parent, child);

            onAttachChild(parent, layoutParams, previousChild);
            if(((ContainerView)parent).isDeferredLayout()){
                ((ContainerView)parent).positionChild(child);
            }
            previousChild = child;
        }
    }

    /**
     * Hooks for subclasses; they do nothing by default.
     * @param parent - ref to container
     * @param p - children params
     * @param parentSize - size of space for resolving attribute
     */
    protected void onResolveWidth(FlexContainer parent, FlexLayoutParams p, long parentSize) { }

    /**
     * Runs after resolveWidth and resolveHeight in applyConstraints and applySizeConstraints, so a
     * value set here replaces the container rule's result.
     */
    protected void onResolveHeight(FlexContainer parent, FlexLayoutParams p, long parentSize) { }

    /**
     * First alignment hook; previousChild is null for recycler items and for layoutChild.
     */
    protected void onResolveChild(FlexContainer parent, FlexLayoutParams p, @Nullable View previousChild, long parentSize) { }

    /**
     * Second alignment hook, run right after onResolveChild.
     */
    protected void onLayoutChildWithSize(FlexContainer parent, FlexLayoutParams p, @Nullable View previousChild, long parentSize) { }

    /**
     * Called for each visible child by layoutCrossAxis.
     */
    protected void onAttachChild(FlexContainer parent, FlexLayoutParams p, @Nullable View previousChild) { }

    /**
     * Called for each visible child by layoutMainAxis.
     */
    protected void onLayoutChild(FlexContainer parent, FlexLayoutParams p, @Nullable View previousChild) { }
}
