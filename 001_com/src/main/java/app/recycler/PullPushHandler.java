/*
 * Turns one touch gesture on a scrolling list into pull-to-refresh at the top and push-to-refresh
 * at the bottom. onTouchDown must receive ACTION_DOWN to record the start Y and reset both
 * indicators. onTouchMoveOrUp then moves header states between 1 and 2, or footer states between 5
 * and 6, while the finger moves. On ACTION_UP it fires onPullToRefresh or onPushToRefresh only if
 * released in state 2 or 6. All measuring and view updates go through the PullPushView listener.
 * The header threshold is the measured height from setPullViewMeasuredHeight, and the footer
 * threshold comes from setFooterThreshold.
 */
package app.recycler;

import android.view.MotionEvent;

import com.solvavo.android.KonyApplication;

public final class PullPushHandler {

    /**
     * Upward drag distance at the bottom, compared against footerThreshold. It is zeroed on down,
     * on up, and when the state drops from 6 back to 5.
     */
    private int footerPadding;
    private int pullViewMeasuredHeight;
    //Current header state: 0 initial, 1 pull to refresh, 2 release to refresh, 3 refreshing
    private int headerState;
    //Current footer state: 4 initial, 5 push to refresh, 6 release to refresh, 7 refreshing
    private int footerState;
    private int lastAction;
    /**
     * Anchor for the current drag. It is re-anchored to the first move that reaches the top or
     * bottom, not kept at the down point, so margins start from 0.
     */
    private float touchStartY;
    private Boolean headerDragStarted;
    private Boolean footerDragStarted;
    private int footerThreshold;
    private boolean reserved1, reserved2;
    private PullPushView plistener;

    public PullPushHandler(final PullPushView listener) {
        headerState = 0;
        footerState = 4;
        lastAction = 4;
        touchStartY = 0.0f;
        pullViewMeasuredHeight = 0;
        footerThreshold = 0;
        footerPadding = 0;
        reserved1 = false;
        reserved2 = false;
        headerDragStarted = false;
        footerDragStarted = false;
        plistener = listener;
    }

    /**
     * Only state 0 also resets the pull view. State 3 is just recorded, so the release path resets
     * the view itself.
     */
    public final void setHeaderState(final int state) {
        headerState = state;

        if (headerState == 0) {// initial state
            plistener.resetPullView();

        }
    }

    public final void setFooterState(final int state) {
        footerState = state;
        if (footerState == 4) {
            plistener.resetPushView();
        }

    }

    public final void setPullViewMeasuredHeight(final int height) {
        pullViewMeasuredHeight = height;
    }

    public final void setFooterThreshold(final int threshold) {
        footerThreshold = threshold;
    }

    /**
     * Only ACTION_DOWN has an effect. footerDragStarted is not cleared here, only on up or when a
     * move leaves the bottom.
     */
    public final void onTouchDown(final MotionEvent event) {
        lastAction = event.getAction();
        if (lastAction == MotionEvent.ACTION_DOWN) {
            touchStartY = event.getY();
            headerDragStarted = false;
            footerPadding = 0;


            headerState = 0;
            footerState = 4;
            plistener.resetPullView();
            plistener.resetPushView();
        }
    }

    public final void onTouchMoveOrUp(final MotionEvent event) {
        lastAction = event.getAction();
        if (lastAction == MotionEvent.ACTION_UP) {
            // An offset of 0 selects the header path, which takes priority over the bottom check.
            if (plistener.getPullScrollOffset() == 0) {
                // State 3 is set and reported before onPullToRefresh, and it persists until the
                // next down resets headerState to 0.
                if (headerState == 2) {

                    //Set as refreshing
                    setHeaderState(3);
                    plistener.updatePullState(3);
                    plistener.onPullToRefresh();
                    plistener.resetPullView();
                } else if (headerState == 1) {

                    //Revert to initial state, no need to refresh
                    plistener.resetPullView();
                }

                if (plistener.shouldResetHeaderScrollingAction()) {
                    plistener.resetHeaderScrollingAction();
                }
            } else if (plistener.isAtBottom()) {
                if (footerState == 6) {

                    //Set as refreshing
                    setFooterState(7);
                    plistener.updatePushState(7);
                    plistener.onPushToRefresh();
                    plistener.resetPushView();
                } else if (footerState == 5) {
                    //Revert to initial state, no need to refresh
                    plistener.resetPushView();
                }
                //reset scrolling action
                plistener.resetScrollingAction();
            } else {
                //Revert to initial state
                headerState = 0;
                footerState = 4;
                plistener.resetPullView();
                plistener.resetPushView();
            }

            headerDragStarted = false;
            footerDragStarted = false;
            footerPadding = 0;
            touchStartY = 0.0f;
        } else if (lastAction == MotionEvent.ACTION_MOVE) {
            final float y = event.getY();

            if (plistener.getPullScrollOffset() == 0) {
                // diff is start minus current, so pulling down is negative. For example, start 100
                // and current 160 give -60 for updatePullMargin. The first move only anchors and
                // sends 0.
                int diff = (int) (touchStartY - y);
                if (!headerDragStarted) {
                    touchStartY = y;
                    diff = 0;
                    headerDragStarted = true;
                }

                plistener.updatePullMargin(diff);

                final int pullViewHeight = plistener.getFirstChildHeight();


                KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", " Reach Begin "
                        + " diff == " + diff + " PullView height = " + pullViewHeight
                        + " PullView measuredHeight = " + pullViewMeasuredHeight);


                // Header transitions compare the first child's height with the measured height:
                // above it goes 1 to 2, below it goes 2 to 1. An equal height keeps the current
                // state.
                if (headerState == 0) {
                    setHeaderState(1);
                    KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");

                    plistener.updatePullState(1);
                } else if (headerState == 1 && pullViewHeight > pullViewMeasuredHeight) {
                    setHeaderState(2);
                    KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_RELEASE_TO_REFRESH");

                    plistener.updatePullState(2);
                } else if (headerState == 2 && pullViewHeight < pullViewMeasuredHeight) {
                    setHeaderState(1);
                    KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");

                    plistener.updatePullState(1);
                }
            } else {
                // An offset of 1 clears the header flag, so returning to the top re-anchors
                // instead of jumping by the distance travelled meanwhile.
                if (plistener.getPullScrollOffset() == 1) {
                    headerDragStarted = false;
                }
                if (plistener.isAtBottom()) {
                    int diff = 0;
                    // Positive when the finger moves up. For example, anchored at 500 with current
                    // 420 gives 80.
                    if (footerDragStarted) {
                        diff = (int) (touchStartY - y);
                    } else {
                        touchStartY = y;
                        footerDragStarted = true;
                    }

                    KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", " Reach Bottom " + " newFooterPadding ==== " + footerPadding + " diff==" + diff);
                    footerPadding = diff;
                    plistener.updatePushMargin(footerPadding);

                    if (footerState == 4) {
                        setFooterState(5);
                        KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");
                        plistener.updatePushState(5);
                    } else if (footerState == 5 && footerPadding > footerThreshold) {
                        setFooterState(6);
                        KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_RELEASE_TO_REFRESH");
                        plistener.updatePushState(6);

                    } else if ((footerState == 6) && (footerPadding < footerThreshold)) {
                        setFooterState(5);
                        KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");
                        plistener.updatePushState(5);
                        footerPadding = 0;
                    }
                } else {
                    // Leaving the bottom clears the flag, so coming back re-anchors touchStartY.
                    footerDragStarted = false;
                }
            }
        }
    }
}
