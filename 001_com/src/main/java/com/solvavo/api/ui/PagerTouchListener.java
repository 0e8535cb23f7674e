package com.solvavo.api.ui;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyApplication;

/**
 * Handles the fling and single-tap gestures of the PagerView.
 */
final class PagerTouchListener extends GestureDetector.SimpleOnGestureListener {
	
	private PagerView pagerView;

	PagerTouchListener(final PagerView pagerView) {
		super();
		this.pagerView = pagerView;
	}

	@Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        if (pagerView.animationState == 770) {
            return true;
        }
        // Start the fling animation.
        KonyApplication.getLogger().log(0, PagerView.TAG, "Flinging started...");
        pagerView.animationState = 770;
        final Message message = Message.obtain();
        message.arg1 = 0;
        message.what = 1039;
        pagerView.scroller.fling(0, 0, (int)velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        pagerView.handler.sendMessage(message);
        return true;
    }
    
	@Override
    public final boolean onSingleTapConfirmed(final MotionEvent motionEvent) {
        if (pagerView.animationState == 770) {
            return true;
        }
        KonyApplication.getLogger().log(0, PagerView.TAG, "onSingleTapConfirmed");
        final int x = (int)motionEvent.getX();
        int direction = 0;
        final int currentChild = pagerView.currentChildIndex;
        final View child = pagerView.getChildAt(currentChild);
        int index = pagerView.currentIndex;
        if (x > child.getRight()) {
            direction = -1;
            final int tappedChildIndex = findTappedChildIndex(x, 1);
            if (tappedChildIndex != -1) {
                index += tappedChildIndex - currentChild;
                if (!PagerView.doesWrap(pagerView) || index < pagerView.rowCount) {
                    direction = -1;
                }
                else {
                    index %= pagerView.rowCount;
                    direction = -1;
                }
            }
            else {
                direction = 0;
            }
        }
        else if (x < child.getLeft()) {
            final int tappedChildIndex2 = findTappedChildIndex(x, -1);
            if (tappedChildIndex2 != -1) {
                final int offset = currentChild - tappedChildIndex2;
                index -= offset;
                if (PagerView.doesWrap(pagerView) && index < 0 || index >= pagerView.rowCount) {
                    index = ((int)Math.ceil((double)offset / (double)pagerView.rowCount) * pagerView.rowCount + index) % pagerView.rowCount;
                }
                direction = 1;
            }
        }
        if (direction != 0) {
            PagerView.moveToIndex(pagerView, index, true, direction);
        }
        else if (pagerView.itemListener != null) {
            pagerView.itemListener.onItemTapped(index);
        }
        return true;
    }
    
    /**
     * Iterates through the children next to the current one and finds out if any of them encloses the given point.
     * 
     * @param x
     *            represents the `x` coordinate of the point to be tested for containment within a child's bounds.
     * @param direction
     *            represents the direction of the search; 1 checks the children after the current one, -1 the children before it.
     * @return -> index of the child whose bounds contain the point represented by <code>x</code>
     *         <p>
     *         -1 <- if none of the checked children encloses the point represented by <code>x</code>.
     */

    private int findTappedChildIndex(final int x, final int direction) {
        final Matrix matrix = new Matrix();
        final RectF rectF = new RectF();
        final RectF rectF2 = new RectF();
        int childIndex = 0;
        int lastIndex;
        if (direction == 1) {
            childIndex = pagerView.currentChildIndex + 1;
            lastIndex = pagerView.getChildCount() - 1;
        }
        else {
            if (direction == -1) {
                childIndex = pagerView.currentChildIndex - 1;
            }
            lastIndex = 0;
        }
        while (direction == 1 && childIndex <= lastIndex || direction == -1 && childIndex >= lastIndex) {
            final View child = pagerView.getChildAt(childIndex);
            rectF.left = 0.0f;
            rectF.top = 0.0f;
            rectF.right = (float)child.getWidth();
            rectF.bottom = (float)child.getHeight();
            PagerView.getChildTransform(pagerView, child, matrix);
            matrix.mapRect(rectF2, rectF);
            final float pointX = x;
            if (pointX > child.getLeft() + rectF2.left && pointX < child.getRight() + rectF2.right - rectF.right) {
                return childIndex;
            }
            rectF2.setEmpty();
            rectF.setEmpty();
            matrix.reset();
            if (direction == 1) {
                ++childIndex;
                continue;
            }
            if (direction == -1) {
                --childIndex;
            }
        }
        return -1;
    }
}
