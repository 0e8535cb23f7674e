package app.recycler;

/** A list with a pull header and a push footer, as {@link PullPushHandler} drives it through their states. */
public interface PullPushView {

	void onReachingBeginning();

	void onReachingEnd();

	void onPullToRefresh();

	void onPushToRefresh();

	/** Shows the pull header's state: 1 pull to refresh, 2 release to refresh, 3 refreshing. */
	void updatePullState(int state);

	/** Shows the push footer's state: 5 push to refresh, 6 release to refresh, 7 refreshing. */
	void updatePushState(int state);

	void updatePullMargin(int diff);

	void updatePushMargin(int diff);

	/** 0 when the list is at its top, 1 when just below it, -1 when further down. */
	int getPullScrollOffset();

	boolean isAtTop();

	boolean isAtBottom();

	int getFirstChildHeight();

	void resetPullView();

	void resetPushView();

	boolean shouldResetHeaderScrollingAction();

	void resetHeaderScrollingAction();

	void resetScrollingAction();
}
