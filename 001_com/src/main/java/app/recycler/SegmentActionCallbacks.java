package app.recycler;

/** A segment's row actions for JS and what its list lets the user do. */
interface SegmentActionCallbacks {

	void sendSelectMessage();

	void sendDeselectMessage();

	void sendEditMessage();

	void sendMoveMessage();

	boolean canScroll();

	boolean canSwipe();

	boolean canDrag();

	boolean canResize();

	void resetState();
}
