package app.recycler;

/** The owner of a pull-to-refresh list: which edges refresh, and what the list reports. */
public interface PullRefreshListener {

	void onTouchStart();

	void onReachingBeginning();

	void onReachingEnd();

	void onPullRefresh();

	void onPushRefresh();

	boolean isPullToRefreshEnabled();

	boolean isPushToRefreshEnabled();
}
