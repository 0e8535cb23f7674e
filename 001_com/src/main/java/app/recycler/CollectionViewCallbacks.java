package app.recycler;

/**
 * What {@link PullRefreshHelper} asks of and reports to the collection view: its scroll edges, the pull offsets that
 * show the pull views, and the pull states (top/left: 0 none, 1 pulling, 2 past the view, 3 released past it;
 * bottom/right: 4-7 the same).
 */
public interface CollectionViewCallbacks {

	int getLeftOffset();

	int getTopOffset();

	int getRightOffset();

	int getBottomOffset();

	boolean isScrolledToTop();

	boolean isScrolledToLeft();

	boolean isScrolledToBottom();

	boolean isScrolledToRight();

	/** A pull at the top or left was released past its view. */
	void onPullStarted();

	/** A push at the bottom or right was released past its view. */
	void onPullEnded();

	void onTopPullState(int state);

	void onBottomPullState(int state);

	void onTopPullOffset(int offset);

	void onLeftPullOffset(int offset);

	void onBottomPullOffset(int offset);

	void onRightPullOffset(int offset);

	void resetTopPull();

	void resetBottomPull();
}
