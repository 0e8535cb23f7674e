package app.recycler;

import android.view.MotionEvent;

import com.solvavo.android.KonyApplication;

public final class PullPushHandler {

    private int footerPadding;
    private int pullViewMeasuredHeight;
    //Current header state: 0 initial, 1 pull to refresh, 2 release to refresh, 3 refreshing
    private int headerState;
    //Current footer state: 4 initial, 5 push to refresh, 6 release to refresh, 7 refreshing
    private int footerState;
    private int lastAction;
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

    public final void setHeaderState(final int state) {
        headerState = state;

        if (headerState == 0) {// initial state
            plistener.resetHeaderView();

        }
    }

    public final void setFooterState(final int state) {
        footerState = state;
        if (footerState == 4) {
            plistener.resetFooterView();
        }

    }

    public final void setPullViewMeasuredHeight(final int height) {
        pullViewMeasuredHeight = height;
    }

    public final void setFooterThreshold(final int threshold) {
        footerThreshold = threshold;
    }

    public final void onTouchDown(final MotionEvent event) {
        lastAction = event.getAction();
        if (lastAction == MotionEvent.ACTION_DOWN) {
            touchStartY = event.getY();
            headerDragStarted = false;
            footerPadding = 0;


            headerState = 0;
            footerState = 4;
            plistener.resetHeaderView();
            plistener.resetFooterView();
        }
    }

    public final void onTouchMoveOrUp(final MotionEvent event) {
        lastAction = event.getAction();
        if (lastAction == MotionEvent.ACTION_UP) {
            if (plistener.getScrollingAction() == 0) {
                if (headerState == 2) {

                    //Set as refreshing
                    setHeaderState(3);
                    plistener.setHeaderViewState(3);
                    plistener.onHeaderRefresh();
                    plistener.resetHeaderView();
                } else if (headerState == 1) {

                    //Revert to initial state, no need to refresh
                    plistener.resetHeaderView();
                }

                if (plistener.shouldResetHeaderScrollingAction()) {
                    plistener.resetHeaderScrollingAction();
                }
            } else if (plistener.isReachEnd()) {
                if (footerState == 6) {

                    //Set as refreshing
                    setFooterState(7);
                    plistener.setFooterViewState(7);
                    plistener.onFooterRefresh();
                    plistener.resetFooterView();
                } else if (footerState == 5) {
                    //Revert to initial state, no need to refresh
                    plistener.resetFooterView();
                }
                //reset scrolling action
                plistener.resetScrollingAction();
            } else {
                //Revert to initial state
                headerState = 0;
                footerState = 4;
                plistener.resetHeaderView();
                plistener.resetFooterView();
            }

            headerDragStarted = false;
            footerDragStarted = false;
            footerPadding = 0;
            touchStartY = 0.0f;
        } else if (lastAction == MotionEvent.ACTION_MOVE) {
            final float y = event.getY();

            if (plistener.getScrollingAction() == 0) {
                int diff = (int) (touchStartY - y);
                if (!headerDragStarted) {
                    touchStartY = y;
                    diff = 0;
                    headerDragStarted = true;
                }

                plistener.setHeaderPadding(diff);

                final int pullViewHeight = plistener.getPullViewHeight();


                KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", " Reach Begin "
                        + " diff == " + diff + " PullView height = " + pullViewHeight
                        + " PullView measuredHeight = " + pullViewMeasuredHeight);


                if (headerState == 0) {
                    setHeaderState(1);
                    KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");

                    plistener.setHeaderViewState(1);
                } else if (headerState == 1 && pullViewHeight > pullViewMeasuredHeight) {
                    setHeaderState(2);
                    KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_RELEASE_TO_REFRESH");

                    plistener.setHeaderViewState(2);
                } else if (headerState == 2 && pullViewHeight < pullViewMeasuredHeight) {
                    setHeaderState(1);
                    KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");

                    plistener.setHeaderViewState(1);
                }
            } else {
                if (plistener.getScrollingAction() == 1) {
                    headerDragStarted = false;
                }
                if (plistener.isReachEnd()) {
                    int diff = 0;
                    if (footerDragStarted) {
                        diff = (int) (touchStartY - y);
                    } else {
                        touchStartY = y;
                        footerDragStarted = true;
                    }

                    KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", " Reach Bottom " + " newFooterPadding ==== " + footerPadding + " diff==" + diff);
                    footerPadding = diff;
                    plistener.setFooterPadding(footerPadding);

                    if (footerState == 4) {
                        setFooterState(5);
                        KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");
                        plistener.setFooterViewState(5);
                    } else if (footerState == 5 && footerPadding > footerThreshold) {
                        setFooterState(6);
                        KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_RELEASE_TO_REFRESH");
                        plistener.setFooterViewState(6);

                    } else if ((footerState == 6) && (footerPadding < footerThreshold)) {
                        setFooterState(5);
                        KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");
                        plistener.setFooterViewState(5);
                        footerPadding = 0;
                    }
                } else {
                    footerDragStarted = false;
                }
            }
        }
    }
}
