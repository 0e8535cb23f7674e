/*
 * Wraps one scrollable content view between a pull header and a push footer, which negative
 * padding hides, and turns an over-scroll drag at either end into refresh callbacks on a
 * PullRefreshListener. setContentView builds and measures the header and footer, so setVertical
 * must come before it, and the label, skin and image setters expect it to have run.
 * onInterceptTouchEvent decides when a move at an edge starts a drag. onTouchEvent then scrolls
 * this layout by a damped distance and switches mState between idle and the two release states. On
 * lift it fires the callbacks and restores padding and scroll. Both methods share the anchors,
 * dragging, direction and mState.
 */
package app.recycler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.Skin;

public final class PullRefreshView extends LinearLayout {

	/**
	 * Used to create every header and footer view in setContentView.
	 */
	private Context mContext;
	/**
	 * The wrapped scrollable view; atTop and atBottom query it, so it must be set before any touch
	 * reaches canDrag.
	 */
	private View contentView;

	private LinearLayout pushFooter;
	private LinearLayout pullHeader;
	/**
	 * Set true by the constructor; these flags gate whether the header and footer are added and
	 * measured.
	 */
	private boolean pushEnabled;
	private boolean pullEnabled;

	/** 0 or 3: pull and push allowed; 1: pull only; 2: push only */
	private int mode;

	// Anchor point to start the touch event. Necessary to calculate the scroll
	// distance of the content
	private float downY, startY, downX, startX;

	/**
	 * Becomes true once onInterceptTouchEvent confirms an edge drag; onTouchEvent ignores moves
	 * until then and clears it on up or cancel.
	 */
	private boolean dragging;

	/**
	 * Minimum travel along the main axis before a move can start a drag, taken from the platform
	 * slop minus 22 pixels.
	 */
	private float touchSlop;

	private TextView pushText, pullText;
	private ImageView pushArrow, pullArrow;
	private RotateAnimation arrowAnimation;
	/**
	 * Pixel size of each arrow ImageView, used for both width and height.
	 */
	private int arrowSize;

	/** Heights of the pull down header and push up footer views */
	private int pushHeight, pullHeight, pullHeaderHeight = 0, pushFooterHeight = 0;

	/** Widths of the pull down header and push up footer views **/
	private int pushWidth, pullWidth, pullHeaderWidth = 0, pushFooterWidth = 0;

	/** Orientation of the view. 0 for vertical, 1 for horizontal */
	private int orientation = 0;

	/**
	 * The label setters restore these same strings when given null.
	 */
	private String pullLabel = "Pull to refresh";
	private String releaseLabel = "Release to refresh";
	private String pushLabel = "Push to refresh";
	private String pushReleaseLabel = "Release to refresh";

	/**
	 * Resource names passed to Skin.loadDrawable by setPullImage and setPushImage.
	 */
	private String pushImageName;
	private String pullImageName;

	/**
	 * Kept so the skin setters can style the label TextViews.
	 */
	private Skin pullSkin;
	private Skin pushSkin;

	private Drawable pullSkinDrawable;
	private Drawable pushSkinDrawable;

	/**
	 * 1: the pull label is shown; 2: the pull image is shown instead of the
	 * label
	 **/
	private int pullState = 1;

	/**
	 * 1: the push label is shown; 2: the push image is shown instead of the
	 * label
	 **/
	private int pushState = 1;

	/**
	 * Without a listener, onInterceptTouchEvent returns false and no drag starts; onTouchEvent
	 * calls it without null checks and relies on that.
	 */
	private PullRefreshListener listener;

	/** Drag direction: 1 for pull, 2 for push */
	private int direction;

	/**
	 * Whether the arrow rotates when the state changes
	 */
	private boolean animationEnabled = false;

	/**
	 * State of the view. 0: idle, 1: release to refresh on pull, 2: release
	 * to refresh on push
	 */
	private int mState = 0;

	public PullRefreshView(final Context ctx, final boolean isHScroll, final boolean isVScroll, final ViewGroup.LayoutParams params) {
		super(ctx);
		mContext = ctx;
		// The slop is measured in pixels for this display.
		touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop() - 22;
		pushEnabled = true;
		pullEnabled = true;
		// Mode 3 lets canDrag accept either edge and lets both canPull and canPush succeed.
		mode = 3;
		// A null params argument makes the view fill its parent in both directions.
		if (params != null) {
			setLayoutParams(params);
		} else {
			setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		// 40dp in pixels; the size of the arrow images
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel, e.g. density 2.0 gives 80.5,
		// which becomes 80, and density 1.5 gives 60.5, which becomes 60.
		arrowSize = (int) (scale * 40 + 0.5f);
	}

	/**
	 * Decides whether a gesture becomes a pull or push drag. It first asks the parent not to
	 * intercept, so this view keeps seeing moves. Up, cancel or a missing listener reset dragging.
	 * Once dragging, every move is taken. Otherwise a move starts a drag only when travel on the
	 * main axis exceeds the slop, beats travel on the cross axis, and points away from an edge the
	 * content sits at. Example: down at y=100, move to y=160 while at the top gives diffY=60, so
	 * the direction becomes pull.
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {

		((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
		if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP || listener == null) {
			this.dragging = false;
			return false;
		}

		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE && dragging) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// Anchors are recorded only when the content sits at an edge the mode allows;
			// otherwise the previous gesture's anchors stay.
			if (canDrag()) {
				this.downY = ev.getY();
				this.startY = downY;

				this.downX = ev.getX();
				this.startX = downX;
				dragging = false;
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (canDrag()) {
				final float curY = ev.getY();
				final float diffY = curY - startY;
				final float absDiffY = Math.abs(diffY);

				final float curX = ev.getX();
				final float diffX = curX - startX;
				final float absDiffX = Math.abs(diffX);

				if (orientation == 0 && absDiffY > touchSlop
						&& absDiffY > absDiffX) {
					// A positive diff means the finger moved toward the end, so content at its top
					// reveals the header. A negative diff at the bottom reveals the footer.
					if (canPull() && (diffY >= 1 && atTop())) {
						startY = curY;
						dragging = true;
						direction = 1;

					} else if (canPush() && (diffY <= -1 && atBottom())) {
						startY = curY;
						dragging = true;
						direction = 2;

					}
				} else if (orientation == 1 && absDiffX > touchSlop
						&& absDiffX > absDiffY) {
					if (canPull() && (diffX >= 1 && atTop())) {
						startX = curX;
						dragging = true;
						direction = 1;
					} else if (canPush() && (diffX <= -1 && atBottom())) {
						startX = curX;
						dragging = true;
						direction = 2;

					}
				} else if ((orientation == 1 && absDiffY > absDiffX)
						|| (orientation == 0 && absDiffX > absDiffY)) {

					((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
				}
			} else {
				((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		}
		// Returning true hands the rest of the gesture to onTouchEvent.
		return dragging;
	}

	/**
	 * Modes 0 and 3 accept either edge, mode 1 only the top, mode 2 only the bottom, and any other
	 * value none.
	 */
	private boolean canDrag() {
		switch (mode) {
		case 0:
			return this.atBottom() || this.atTop();
		case 1:
			return this.atTop();
		case 2:
			return this.atBottom();
		case 3:
			return this.atBottom() || this.atTop();
		default:
			return false;

		}

	}

	/**
	 * Returns whether the content view is at its top.
	 * 
	 * @return true if it is at the top, false otherwise
	 */
	private boolean atTop() {
		// For a vertical AdapterView, the first item must be visible and its top must not sit
		// above the top padding; an empty list counts as at the top. A horizontal AdapterView
		// always counts as at the top.
		if (contentView instanceof AdapterView) {
			if (orientation == 0) {
				final int pos = ((AdapterView<?>) contentView)
						.getFirstVisiblePosition();
				if (pos == 0) {
					final View child = ((ViewGroup) contentView).getChildAt(0);
					return child == null || child.getTop() >= contentView.getPaddingTop();
				}
			} else if (orientation == 1) {
				return true;
			}
		} else {
			// Other views count as at the start when their scroll offset on the main axis is zero.
			if (orientation == 0) {
				if (contentView.getScrollY() == 0) {
					return true;
				}
			} else if (orientation == 1) {
				if (contentView.getScrollX() == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns whether the content view is at its bottom.
	 * 
	 * @return true if it is at the bottom, false otherwise
	 */
	private boolean atBottom() {
		if (contentView instanceof AdapterView) {
			if (orientation == 0) {
				// count holds the last index, so the test at the next step passes when the last
				// visible position is the last or second-to-last index. With 10 items, count is 9
				// and the test passes from position 8.
				final int count = ((AdapterView<?>) contentView).getCount() - 1;
				final int pos = ((AdapterView<?>) contentView)
						.getLastVisiblePosition();
				if (pos >= count - 1) {
					// Converts the adapter position to a child index, since an AdapterView's
					// children start at the first visible position.
					final int childIndex = pos
							- ((AdapterView<?>) contentView)
									.getFirstVisiblePosition();
					final View child = ((ViewGroup) contentView)
							.getChildAt(childIndex);
					if (child != null) {
						return (child.getBottom() <= contentView.getBottom());
					}
				}
			} else if (orientation == 1) {
				return true;
			}
		} else {
			// Other content is treated as a ViewGroup whose first child is the scrolled body, as
			// in a ScrollView; with no child this returns false.
			final View child = ((ViewGroup) contentView).getChildAt(0);
			if (child != null) {
				if (orientation == 0) {
					// At the bottom once the scroll covers the child's overflow, e.g. a 1500 px
					// child inside a 600 px layout needs scrollY of at least 900.
					return (contentView.getScrollY() >= (child.getHeight() - getHeight()));
				} else if (orientation == 1) {
					final int childWidth = child.getWidth();
					final int parentWidth = getWidth();
					final int w = childWidth - parentWidth;
					if (contentView.getScrollX() >= w) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Can pull down to refresh?
	 * 
	 * @return true if it can, false otherwise
	 */
	private boolean canPull() {
		// Modes 0, 1 and 3 permit pulling.
		return (mode == 1 || mode == 3 || mode == 0);
	}

	/**
	 * Can push up to refresh?
	 * 
	 * @return true if it can, false otherwise
	 */
	private boolean canPush() {
		// Modes 0, 2 and 3 permit pushing.
		return (mode == 2 || mode == 3 || mode == 0);
	}

	/**
	 * Down records the main-axis anchor and claims the gesture only at an edge. Each move while
	 * dragging measures the finger's offset from the down anchor, damps it by 1.5, scrolls this
	 * layout by it and updates the release state. Up or cancel fires the listener and restores the
	 * hidden layout.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (canDrag()) {
				if (orientation == 0) {
					downY = event.getY();
					startY = downY;
				} else if (orientation == 1) {
					downX = event.getX();
					startX = downX;
				}
				return true;
			}
			return false;
		}

		case MotionEvent.ACTION_MOVE: {
			if (!dragging) {
				return false;
			}
			if (orientation == 0) {
				// startY tracks the current finger while downY stays at the original touch, so the
				// offset below is measured from where the gesture began, slop included.
				startY = event.getY();
			} else if (orientation == 1) {
				startX = event.getX();
			}
			if (orientation == 0) {
				int scrollY;
				if (direction != 2) {
					// Slow down the pull distance
					if (!listener.isPullToRefreshEnabled()) {
						scrollY = 0;
					} else {
						// Only a finger movement toward the end counts for a pull, so the value is
						// never positive. Example: down at 100, finger at 250 gives -150 / 1.5 =
						// -100.
						scrollY = Math.round(Math.min(downY - startY, 0) / 1.5F);

						// Past the header height the state becomes release. In text mode
						// (pullState 1) the label swaps. In image mode the arrow animates once per
						// state change.
						if (pullHeight < Math.abs(scrollY)) {
							if (pullState == 1) {
								pullText.setText(releaseLabel);
								mState = 1;
							} else if (mState != 1) {
								mState = 1;
								updateArrow();
							}
						} else {
							if (pullState == 1) {
								mState = 0;
								pullText.setText(pullLabel);
							} else if (mState != 0) {
								mState = 0;
								updateArrow();
							}
						}
					}
				} else {
					// Slow down the push distance
					if (!listener.isPushToRefreshEnabled()) {
						scrollY = 0;
					} else {
						// The push clamps the other way, so the value is never negative and
						// scrolls the footer into view.
						scrollY = Math.round(Math.max(downY - startY, 0) / 1.5F);

						if (pushHeight < Math.abs(scrollY)) {
							if (pushState == 1) {
								pushText.setText(pushReleaseLabel);
								mState = 2;
							} else if (mState != 2) {
								mState = 2;
								updateArrow();
							}
						} else {
							if (pushState == 1) {
								pushText.setText(pushLabel);
								mState = 0;
							} else if (mState != 0) {
								mState = 0;
								updateArrow();
							}
						}
					}
				}
				// A negative scroll reveals the header that the negative top padding hides; a
				// positive one reveals the footer.
				scrollTo(0, scrollY);
			} 
			else {
				int scrollX;
				if (direction != 2) {
					// Slow down the pull distance
					if (!listener.isPullToRefreshEnabled()) {
						scrollX = 0;
					} else {
						scrollX = Math.round(Math.min(downX - startX, 0) / 1.5F);

						// The horizontal views have no label, so only the arrow reflects the
						// state; reaching exactly the header width already counts as release here.
						if (pullWidth <= Math.abs(scrollX)) {
							if (mState != 1) {
								mState = 1;
								updateArrow();
							}
						} else {
							if (mState != 0) {
								mState = 0;
								updateArrow();
							}
						}
					}
				} else {
					// Slow down the push distance
					if (!listener.isPushToRefreshEnabled()) {
						scrollX = 0;
					} else {
						scrollX = Math.round(Math.max(downX - startX, 0) / 1.5F);

						if (pushWidth < Math.abs(scrollX)) {
							if (mState != 2) {
								mState = 2;
								updateArrow();
							}
						} else {
							if (mState != 0) {
								mState = 0;
								updateArrow();
							}
						}
					}
				}
				scrollTo(scrollX, 0);
			}
			return true;
		}

		// Only a drag in progress is handled; a plain tap or a non-drag gesture falls through to
		// false.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;

				// Edge callbacks come first and both can fire when the content fits entirely; the
				// refresh callback then depends on the state reached during the drag.
				if (atTop()) {
					KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE REACHED TO TOP--------");
					listener.onReachingBeginning();
				}
				if (atBottom()) {
					KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE REACHED TO BOTTOM--------");
					listener.onReachingEnd();
				}
				if (mState == 1) {
					KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE_PULL_TO_REFRESH--------");
					// Enablement is checked again at release, so a listener can decline a refresh
					// that the drag reached.
					if (listener.isPullToRefreshEnabled()) {
						listener.onPullRefresh();
					}
				} else if (mState == 2) {
					KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE_PUSH_TO_REFRESH--------");
					if (listener.isPushToRefreshEnabled()) {
						listener.onPushRefresh();
					}
				}
				dragging = false;
				mState = 0;
				// After the callbacks, the arrow animation is cleared in horizontal mode.
				// Otherwise the label heights are re-read and the negative padding reapplied in
				// text mode. With images on both ends, the rotated arrow is cleared.
				if (orientation == 1) {
					resetArrow();
				} else if (pullState == 1 && pushState == 1) {
					pullHeight = (pullText != null) ? pullText
							.getMeasuredHeight() : 0;
					pushHeight = (pushText != null) ? pushText
							.getMeasuredHeight() : 0;
					this.setPadding(0, -pullHeight, 0, -pushHeight);
				} else if (pullState == 1) {
					pullHeight = (pullText != null) ? pullText
							.getMeasuredHeight() : 0;
					// Only the pull text is re-read here; pushHeight keeps its earlier value for
					// the padding.
					this.setPadding(0, -pullHeight, 0, -pushHeight);
				} else if (pushState == 1) {
					pushHeight = (pushText != null) ? pushText
							.getMeasuredHeight() : 0;
					this.setPadding(0, -pullHeight, 0, -pushHeight);
				} else {
					resetArrow();
				}
				// Scrolling back to zero hides the header or footer behind the negative padding
				// again.
				this.scrollTo(0, 0);
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the content view and builds the pull header and push footer
	 * around it.
	 * 
	 * @param view
	 *            the content view
	 */
	public void setContentView(final View view) {
		contentView = view;
		if (orientation == 1) {
			this.setOrientation(HORIZONTAL);
		} else {
			this.setOrientation(VERTICAL);
		}
		if (orientation == 0) { // VERTICAL
			pullHeader = new LinearLayout(mContext);
			pullHeader.setOrientation(LinearLayout.VERTICAL);
			pullHeader.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			final LinearLayout lineGroup4 = new LinearLayout(mContext);
			lineGroup4.setBackgroundColor(Color.argb(255, 234, 243, 248));
			lineGroup4.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			pullText = new TextView(mContext);
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp4.gravity = Gravity.CENTER_VERTICAL;
			pullText.setLayoutParams(lp4);
			pullText.setGravity(Gravity.CENTER_HORIZONTAL);
			pullText.setTextColor(getResources().getColor(
					android.R.color.black));
			pullText.setText(pullLabel);
			lineGroup4.addView(pullText);
			pullHeader.addView(lineGroup4);
			pullArrow = new ImageView(mContext);
			Drawable pullArrowDrawable = Skin.loadDrawable("ic_flexscroll_pull.png");
			pullArrow.setImageDrawable(pullArrowDrawable);
			LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
					arrowSize, arrowSize);
			lp5.gravity = Gravity.CENTER_HORIZONTAL;
			pullArrow.setLayoutParams(lp5);
			pullHeader.addView(pullArrow);
			pullArrow.setVisibility(View.GONE);
			pullState = 1;
		} else if (orientation == 1) {
			pullHeader = new LinearLayout(mContext);
			pullHeader.setOrientation(LinearLayout.HORIZONTAL);
			pullHeader.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			pullArrow = new ImageView(mContext);
			Drawable pullArrowDrawable = Skin.loadDrawable("ic_cal_next.png");
			pullArrow.setImageDrawable(pullArrowDrawable);
			LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
					arrowSize, arrowSize);
			lp5.gravity = Gravity.CENTER_VERTICAL;
			pullArrow.setLayoutParams(lp5);
			pullHeader.addView(pullArrow);
		}

		// creating the push-to-refresh footer
		if (orientation == 0) { // VERTICAL
			pushFooter = new LinearLayout(mContext);
			pushFooter.setOrientation(LinearLayout.VERTICAL);
			pushFooter.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			final LinearLayout lineGroup5 = new LinearLayout(mContext);
			lineGroup5.setBackgroundColor(Color.argb(255, 234, 243, 248));
			lineGroup5.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			pushText = new TextView(mContext);
			LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp5.gravity = Gravity.CENTER_VERTICAL;
			pushText.setLayoutParams(lp5);
			pushText.setGravity(Gravity.CENTER_HORIZONTAL);
			pushText.setTextColor(getResources().getColor(
					android.R.color.black));
			pushText.setText(pushLabel);
			lineGroup5.addView(pushText);
			pushFooter.addView(lineGroup5);
			pushArrow = new ImageView(mContext);
			Drawable pushArrowDrawable = Skin.loadDrawable("ic_flexscroll_push.png");
			pushArrow.setImageDrawable(pushArrowDrawable);
			LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
					arrowSize, arrowSize);
			lp6.gravity = Gravity.CENTER_HORIZONTAL;
			pushArrow.setLayoutParams(lp6);
			pushFooter.addView(pushArrow);
			pushArrow.setVisibility(View.GONE);
			pushState = 1;
		} else if (orientation == 1) {
			pushFooter = new LinearLayout(mContext);
			pushFooter.setOrientation(LinearLayout.HORIZONTAL);
			pushFooter.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			pushArrow = new ImageView(mContext);
			Drawable pushArrowDrawable = Skin.loadDrawable("ic_cal_prev.png");
			pushArrow.setImageDrawable(pushArrowDrawable);
			LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
					arrowSize, arrowSize);
			lp5.gravity = Gravity.CENTER_VERTICAL;
			pushArrow.setLayoutParams(lp5);
			pushFooter.addView(pushArrow);
		}

		// Add Headers
		if (pullEnabled) {
			// The sizes are measured outside a layout pass because getMeasuredHeight would
			// otherwise still be zero here.
			addView(pullHeader, 0);
			measureChild(pullHeader);
			pullHeight = pullHeaderHeight = pullHeader.getMeasuredHeight();
			pullWidth = pullHeaderWidth = pullHeader.getMeasuredWidth();
		}

		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		// Weight 1 lets the content take all space left after the header and footer.
		addView(contentView, lp);

		// Add footer
		if (pushEnabled) {
			// An index of -1 appends the footer after the content.
			addView(pushFooter, -1);
			measureChild(pushFooter);
			pushHeight = pushFooterHeight = pushFooter.getMeasuredHeight();
			pushWidth = pushFooterWidth = pushFooter.getMeasuredWidth();
		}

		if (orientation == 1) {
			// Negative padding equal to the header and footer sizes pushes both outside the
			// visible area until a scroll reveals them.
			this.setPadding(-pullHeaderWidth, 0, -pushFooterWidth, 0);
		} else {
			this.setPadding(0, -pullHeaderHeight, 0, -pushFooterHeight);
		}
	}

	/**
	 * A parent spec of 0 is UNSPECIFIED, so a fixed width is measured exactly and MATCH_PARENT or
	 * WRAP_CONTENT leave it unconstrained. A positive fixed height is exact; any other height is
	 * measured at its natural size. For example, an arrow with an 80 px layout height measures at
	 * exactly 80.
	 */
	private static void measureChild(final View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		final int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Switches the view to horizontal orientation; the argument is ignored.
	 * 
	 * @param vertical
	 *            unused
	 */
	public void setVertical(final int vertical) {
		// setContentView reads orientation when it builds the header and footer, so this must run
		// before it to get a horizontal layout.
		orientation = 1;
	}

	/**
	 * Rotates the pull or push arrow according to the current state
	 */
	private void updateArrow() {
		if (!animationEnabled) {
			return;
		}
		if (direction != 2) {

			if (mState == 1) {
				arrowAnimation = new RotateAnimation(0, -180,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				arrowAnimation = new RotateAnimation(0, -180,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
			} else if (mState == 0) {
				arrowAnimation = new RotateAnimation(-180, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
			}
			arrowAnimation.setInterpolator(new LinearInterpolator());
			arrowAnimation.setDuration(250);
			arrowAnimation.setFillAfter(true);
			pullArrow.startAnimation(arrowAnimation);
		} else {
			if (mState == 2) {
				arrowAnimation = new RotateAnimation(0, -180,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
			} else if (mState == 0) {
				arrowAnimation = new RotateAnimation(-180, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
			}
			arrowAnimation.setInterpolator(new LinearInterpolator());
			arrowAnimation.setDuration(250);
			arrowAnimation.setFillAfter(true);
			pushArrow.startAnimation(arrowAnimation);
		}
	}

	/**
	 * Resets the arrow to its default state
	 */
	private void resetArrow() {
		if (direction != 2) {
			pullArrow.clearAnimation();
		} else {
			pushArrow.clearAnimation();
		}
	}

	/**
	 * Sets the listener of this view.
	 * 
	 * @param listener
	 *            the listener object
	 */
	public void setListener(final PullRefreshListener listener) {
		// Setting null stops any new drag, because onInterceptTouchEvent then returns false.
		this.listener = listener;
	}

	/**
	 * Stores the label and switches the header back to text mode if an image was showing. The
	 * TextView itself gets the new text the next time a drag sets it.
	 */
	public void setPullLabel(final String label) {
		if (label != null) {
			pullLabel = label;
		} else {
			pullLabel = "Pull to refresh";
		}
		if (pullState == 2) {
			pullArrow.setVisibility(View.GONE);
			pullText.setVisibility(View.VISIBLE);
			pullState = 1;
		}
		updatePadding();
	}

	/**
	 * The release text is shown only once a pull passes the header height.
	 */
	public void setReleaseLabel(final String label) {
		if (label != null) releaseLabel = label;
		else releaseLabel = "Release to refresh";
		if (pullState == 2) {
			pullArrow.setVisibility(View.GONE);
			pullText.setVisibility(View.VISIBLE);
			pullState = 1;
		}
		updatePadding();
	}

	public void setPushLabel(final String label) {
		if (label != null) pushLabel = label;
		else pushLabel = "Push to refresh";
		if (pushState == 2) {
			pushArrow.setVisibility(View.GONE);
			pushText.setVisibility(View.VISIBLE);
			pushState = 1;
		}
		updatePadding();
	}

	/**
	 * Shown once a push passes the footer height.
	 */
	public void setPushReleaseLabel(final String label) {
		if (label != null) pushReleaseLabel = label;
		else pushReleaseLabel = "Release to refresh";
		if (pushState == 2) {
			pushArrow.setVisibility(View.GONE);
			pushText.setVisibility(View.VISIBLE);
			pushState = 1;
		}
		updatePadding();
	}

	/**
	 * Sets the skin displayed at the pull direction. null means use default '
	 * Pull to refresh ' style
	 * 
	 * @param skin
	 *            the skin object
	 */
	public void setPullSkin(final Skin skin) {
		pullSkin = skin;
		if (pullSkin != null) {
			pullSkinDrawable = pullSkin.getBackgroundDrawable();
			if (pullText != null) {
				if (pullSkinDrawable != null) {
					pullText.setBackgroundDrawable(pullSkinDrawable);
					if (pullSkin != null) {
						pullText.setTextColor(pullSkin.getFontColor());
						pullSkin.applyTo(pullText);
					}
				} else {
					pullText.setBackgroundColor(Color.argb(255, 234, 243, 248));
				}
			}
		} else {
			pullSkinDrawable = null;
			applyDefaultStyle(pullText);
		}
		updatePadding();
	}

	/**
	 * Sets the skin displayed at the push direction. null means use default '
	 * Push to refresh ' style
	 * 
	 * @param skin
	 *            the skin object
	 */
	public void setPushSkin(final Skin skin) {
		pushSkin = skin;
		if (pushSkin != null) {
			pushSkinDrawable = pushSkin.getBackgroundDrawable();
			if (pushText != null) {
				if (pushSkinDrawable != null) {
					pushText.setBackgroundDrawable(pushSkinDrawable);
					if (pushSkin != null) {
						pushText.setTextColor(pushSkin.getFontColor());
						pushSkin.applyTo(pushText);
					}
				} else {
					pushText.setBackgroundColor(Color.argb(255, 234, 243, 248));
				}
			}
		} else {
			pushSkinDrawable = null;
			applyDefaultStyle(pushText);
		}
		updatePadding();
	}

	/**
	 * Update the padding so that the header/footer is not too large/small
	 * because of changing label sizes/header/footer sizes
	 */
	private void updatePadding() {
		if (pullEnabled) {
			measureChild(pullHeader);
			pullHeight = pullHeaderHeight = pullHeader.getMeasuredHeight();
			pullWidth = pullHeaderWidth = pullHeader.getMeasuredWidth();
		}
		if (pushEnabled) {
			measureChild(pushFooter);
			pushHeight = pushFooterHeight = pushFooter.getMeasuredHeight();
			pushWidth = pushFooterWidth = pushFooter.getMeasuredWidth();
		}
		if (orientation == 1) {
			this.setPadding(-pullHeaderWidth, 0, -pushFooterWidth, 0);
		} else {
			this.setPadding(0, -pullHeaderHeight, 0, -pushFooterHeight);
		}
	}

	private void applyDefaultStyle(TextView text) {
		// Null is tolerated because horizontal mode builds no TextViews.
		if (text == null)
			return;
		text.setTextColor(getResources().getColor(android.R.color.black));
		// setTextSize with a plain number uses scaled pixels.
		text.setTextSize(14);
		text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		text.setBackgroundColor(Color.argb(255, 234, 243, 248));
	}

	/**
	 * Sets the image displayed at the pull direction. null means use default
	 * arrow style
	 * 
	 * @param pullImageName
	 *            the name of the image
	 */
	public void setPullImage(final String pullImageName) {
		if (pullImageName != null) {
			this.pullImageName = pullImageName;
			if (orientation == 0) {
				pullArrow.setVisibility(View.VISIBLE);
				pullText.setVisibility(View.GONE);
				pullState = 2;
			}
		} else {
			this.pullImageName = "ic_cal_next.png";
			if (orientation == 0) {
				this.pullImageName = "ic_flexscroll_pull.png";
				pullArrow.setVisibility(View.GONE);
				pullText.setVisibility(View.VISIBLE);
				pullState = 1;
			}
		}
		Drawable pullArrowDrawable = Skin.loadDrawable(this.pullImageName);
		pullArrow.setImageDrawable(pullArrowDrawable);
		measureChild(pullHeader);
		pullHeight = pullHeaderHeight = pullHeader.getMeasuredHeight();
		pullWidth = pullHeaderWidth = pullHeader.getMeasuredWidth();
		if (orientation == 1) {
			this.setPadding(-pullHeaderWidth, 0, -pushFooterWidth, 0);
		} else {
			this.setPadding(0, -pullHeaderHeight, 0, -pushFooterHeight);
		}
	}

	/**
	 * Sets the image displayed at the push direction. null means use default
	 * arrow style
	 * 
	 * @param pushImageName
	 *            the name of the image
	 */
	public void setPushImage(final String pushImageName) {
		if (pushImageName != null) {
			this.pushImageName = pushImageName;
			if (orientation == 0) {
				pushArrow.setVisibility(View.VISIBLE);
				pushText.setVisibility(View.GONE);
				pushState = 2;
			}
		} else {
			this.pushImageName = "ic_cal_prev.png";
			if (orientation == 0) {
				this.pushImageName = "ic_flexscroll_push.png";
				pushArrow.setVisibility(View.GONE);
				pushText.setVisibility(View.VISIBLE);
				pushState = 1;
			}
		}
		final Drawable pushArrowDrawable = Skin.loadDrawable(this.pushImageName);
		pushArrow.setImageDrawable(pushArrowDrawable);
		measureChild(pushFooter);
		pushHeight = pushFooterHeight = pushFooter.getMeasuredHeight();
		pushWidth = pushFooterWidth = pushFooter.getMeasuredWidth();
		if (orientation == 1) {
			this.setPadding(-pullHeaderWidth, 0, -pushFooterWidth, 0);
		} else {
			this.setPadding(0, -pullHeaderHeight, 0, -pushFooterHeight);
		}
	}

	/**
	 * Sets whether the arrow image rotates when the state changes
	 * 
	 * @param animationEnabled
	 *            whether or not it should have animation
	 */
	public void setAnimationEnabled(final boolean animationEnabled) {
		this.animationEnabled = animationEnabled;
	}
}
