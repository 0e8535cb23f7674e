/*
 * Wraps this box in a scroll container and, when needed, in a pull-to-refresh layout and a
 * header/footer layout, then routes scroll requests to that container. Setters store their values
 * in fields that buildView reads, and they also push the value to any views already built, so
 * paging (setPagingCallback), header/footer children and the scroll mode must be set before
 * buildView runs. Each scroll request records a pending type before acting, either scrolling at
 * once or posting a task once smoothScroll is set. ScrollRestoreListener is registered on the root
 * so the pending scroll is replayed after the next global layout.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.recycler.AppConfig;
import app.recycler.PullRefreshListener;
import app.recycler.PullToRefreshView;

import com.solvavo.android.KonyMain;

public final class ScrollableBox extends PinnableView implements Component {
    /**
     * Axis flags are bit values, so AXIS_BOTH (0x03) is AXIS_VERTICAL | AXIS_HORIZONTAL; the same
     * values also select the edge in scrollToEdge and scrollToOffset.
     */
    public static int AXIS_VERTICAL = 0x01;
    public static int AXIS_HORIZONTAL = 0x02;
    public static int AXIS_BOTH = 0x03;
    /**
     * scrollToEdgeNow treats this mode like AXIS_VERTICAL, and buildView accepts it along with
     * modes 0 to 3.
     */
    private static int MODE_FIXED = 0x04;
	/**
	 * Pending scroll requested through scrollToOffset.
	 */
    public static int PENDING_SCROLL_OFFSET = 0x01;

    /**
	 * Pending scroll requested through scrollToEdge.
	 */
    public static int PENDING_SCROLL_EDGE = 0x02;
    public static int AXIS_NONE = 0x00;
	/**
	 * Pending scroll requested through scrollToView.
	 */
    public static int PENDING_SCROLL_TO_VIEW = 0x03;
    
    /**
     * Read by buildView, onMeasure and the scroll methods; setScrollMode only changes this field,
     * so a container that is already built keeps the mode it was built with.
     */
    private int scrollMode = AXIS_VERTICAL;
    /**
     * Fraction of the screen width that onMeasure uses when percentWidth is set; 1 means the full
     * screen width.
     */
    private float width = 1;
    private boolean scrollBarsEnabled = true;
    private boolean pagingEnabled = false;
    /**
     * Null until buildView runs and again after cleanup; most methods test it to tell whether the
     * view tree exists yet.
     */
    ChildWrapperView scrollContainer = null;

    /**
     * Created by buildView only when pagingActive is true at build time.
     */
    private PullToRefreshView pagingLayout = null;
    /**
     * Set by setPagingCallback; nothing in this class clears it.
     */
    private boolean pagingActive = false;
    
    private boolean fadingEdgeEnabled = true;
    /**
     * Default fading length converted from dp to pixels; it reaches the container only after
     * setFadingEdgeSize sets fadingEdgeLengthSet.
     */
    private int fadingEdgeLength = Skin.dpToPx(12);
    private boolean fadingEdgeLengthSet = false;

	/**
	 * Set when a scroll is requested; replayed after the next global layout.
	 * 
	 * Possible values are:<br/>
	 * PENDING_SCROLL_OFFSET => Pending scroll is represented by an offset<br/>
	 * PENDING_SCROLL_TO_VIEW => Pending scroll is represented by a child view<br/>
	 * PENDING_SCROLL_EDGE => Pending scroll is to an edge of the box.
	 */
	int pendingScrollType;
	
	/**
	 * Offset or edge of the pending scroll request.
	 */
	int pendingScrollOffset;

    /**
     * Target view of the pending scroll request.
     */
    View pendingView;

    private PullRefreshListener pagingCallback;

	/**
	 * Becomes true when the first header or footer child is added; from then on margins, height
	 * and weight go to outerParams and the wrapper becomes the root.
	 */
	private boolean hasHeaderFooter = false;
	/**
	 * When true, the content is aligned to the wrapper top instead of below the header.
	 */
	private boolean headerOnTop = false;
	/**
	 * When true, the footer is not anchored below the content; see the RelativeLayout rules in
	 * buildView.
	 */
	private boolean footerBelowHeader = false;
	/**
	 * Visibility requested before the views exist; buildView applies it to the final root.
	 */
	private int pendingVisibility = View.VISIBLE;
	/**
	 * Layout params for the scroll container, or for the pull-to-refresh layout when paging is on.
	 */
	private LinearLayout.LayoutParams contentParams;
	/**
	 * Layout params for this box as the single child of the scroll container.
	 */
	private FrameLayout.LayoutParams childParams;
	/**
	 * Layout params for the content root inside the wrapper; buildView adds its RelativeLayout
	 * rules here.
	 */
	private RelativeLayout.LayoutParams wrapperChildParams;
	/**
	 * Layout params for the wrapper, used only when headers or footers exist.
	 */
	private LinearLayout.LayoutParams outerParams;
	private RelativeLayout wrapper; // contains header, content and footer

	private boolean scrollEnabled = true;

	/**
	 * Posted to the container after a width change so a new layout pass runs once the new params
	 * are in place.
	 */
	private Runnable layoutRunnable = new LayoutRequester(this);

    /**
     * Localized pull-to-refresh labels, kept so that buildView can apply them to a pagingLayout
     * created later.
     */
    private String titleText = null;
    private String subtitleText = null;
    private String detailText = null;
    private String footerText = null;

    /**
     * Styles for the pull-to-refresh header and footer areas, kept for the same reason as the
     * labels.
     */
    private Skin backgroundSkin = null;
    private Skin foregroundSkin = null;
    private Context mContext;
    
    private LinearLayout headerLayout;
    private ViewGroup.LayoutParams headerParams; // For header layout
    private LinearLayout footerLayout;
    private ViewGroup.LayoutParams footerParams; // For footer layout

	/**
	 * Builds the params objects and the two hidden header/footer containers; they are shown only
	 * when addChildView or addChildViewAt receives a header or footer widget.
	 */
	public ScrollableBox(Context context) {
		super(context);
        mContext = context;
		contentParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		childParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		wrapperChildParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		outerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// To Add Header above the ScrollableBox.
		headerLayout = new LinearLayout(this.mContext);
		// This id is referenced by the BELOW rules in buildView, so it must stay unique within the
		// wrapper.
		headerLayout.setId(111);
		headerParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setLayoutParams(headerParams);
		headerLayout.setVisibility(View.GONE);

		// To Add Footer below the ScrollableBox.
		footerLayout = new LinearLayout(this.mContext);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		// This id is referenced by the ABOVE rule in buildView.
		footerLayout.setId(222);
		footerParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		footerLayout.setLayoutParams(footerParams);
		footerLayout.setVisibility(View.GONE);
	}

	/**
	 * Null before buildView and after cleanup.
	 */
	@Override
	public final View getContentView() {
		return scrollContainer;
	}

	/**
	 * Gets the top level view used to render the ScrollableBox, including
	 * headers, footers, and pull to refresh components.
	 */
	@Override
	public final View buildView() {
		// Once the container exists, repeated calls return the existing root without rebuilding
		// it, so later changes to flags such as pagingActive are not applied to it.
		View root;
		
		
		if (scrollContainer != null) {
			/*
			 * Use the wrapper as the root if headers/footers are 
			 * present since headers and footers are implemented as
			 * children of the wrapper.
			 */
			if (hasHeaderFooter) {
				return wrapper;
			}
			
			return (pagingActive ? pagingLayout : scrollContainer);
		}
		// The container is created only for scroll modes 0 through 4.
		if (scrollMode == 0 || scrollMode == 1 || scrollMode == 2
				|| scrollMode == 3 || scrollMode == 4) {

			scrollContainer = new ChildWrapperView(mContext);
			scrollContainer.setId(333);
			
			scrollContainer.setScrollContainer(true);

            // Copies an accessibility opt-out from this box to the container; the check on version
            // 16 guards an API added at that level.
            if (KonyMain.mSDKVersion >= 16 && getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_NO) {
                scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
			if (scrollBarsEnabled) {
				scrollContainer.setHorizontalScrollBarEnabled(true);
				scrollContainer.setVerticalScrollBarEnabled(true);
			} else {
				scrollContainer.setHorizontalScrollBarEnabled(false);
				scrollContainer.setVerticalScrollBarEnabled(false);
			}

			if (fadingEdgeEnabled) {
				scrollContainer.setVerticalFadingEdgeEnabled(true);
				scrollContainer.setHorizontalFadingEdgeEnabled(true);
			} else {
				scrollContainer.setVerticalFadingEdgeEnabled(false);
				scrollContainer.setHorizontalFadingEdgeEnabled(false);
			}

			// Without this flag the container keeps its own default fading length.
			if (fadingEdgeLengthSet) {
				scrollContainer.setFadingEdgeLength(fadingEdgeLength);
			}

			scrollContainer.setPagingEnabled(pagingEnabled);
			scrollContainer.setScrollMode(scrollMode);
			
			scrollContainer.setScrollingEnabled(scrollEnabled);
			
			// This box becomes child 0 of the container, which is the child that scrollToEdgeNow
			// measures.
			scrollContainer.addView(this, childParams);
		}

		root = scrollContainer;
		root.setLayoutParams(contentParams);

		// Inside the wrapper, the paging layout gets wrapperChildParams so the RelativeLayout
		// rules added below apply to it; otherwise it gets contentParams.
		if (pagingActive) {
			if (hasHeaderFooter) {
				pagingLayout = new PullToRefreshView(mContext, true, true,
						wrapperChildParams);
			} else {
				pagingLayout = new PullToRefreshView(mContext, true, true,
						contentParams);
			}
            if (KonyMain.mSDKVersion >= 16 && getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_NO) {
                pagingLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
			pagingLayout.setId(444);
			root = pagingLayout;

			// Scroll handling in the container is turned off while the pull-to-refresh layout
			// wraps it.
			scrollContainer.setScrollHandlingEnabled(false);

			if (scrollMode == 1) {
				pagingLayout.setHorizontal(1);
			}

			pagingLayout.setContentView(scrollContainer);
			pagingLayout.setListener(pagingCallback);
			
			// Applies labels and skins that were set before the paging layout existed; the setters
			// update it directly afterwards.
			if(pagingActive && pagingLayout != null) {
				pagingLayout.setPullLabel(titleText);
				pagingLayout.setReleaseLabel(subtitleText);
				pagingLayout.setPushLabel(detailText);
				pagingLayout.setReleasePushLabel(footerText);
				pagingLayout.setHeaderStyle(backgroundSkin);
				pagingLayout.setFooterStyle(foregroundSkin);
			}
		}
		
		// The listener is given the final content root, before the header/footer wrapper is added,
		// and replays the pending scroll after a global layout.
		if (root.getViewTreeObserver().isAlive()) {
			root.getViewTreeObserver().addOnGlobalLayoutListener(
					new ScrollRestoreListener(this, root));
		}

		if (hasHeaderFooter) {
			// The wrapper is created once and kept, even across cleanup.
			if (wrapper == null) {
				wrapper = new RelativeLayout(mContext);
				wrapper.setLayoutParams(outerParams);
			}

			((RelativeLayout.LayoutParams) headerParams)
					.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Without headerOnTop the content starts below the header (id 111); with it the
			// content starts at the top and sits under the header.
			if (!headerOnTop) {
				wrapperChildParams.addRule(RelativeLayout.BELOW, 111);
			} else{
			wrapperChildParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			// With a fixed wrapper height the footer is pinned to the bottom and the content ends
			// above it (id 222); with WRAP_CONTENT the footer follows the content, or the header
			// when footerBelowHeader is set.
			if (outerParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				((RelativeLayout.LayoutParams) footerParams)
						.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				if (!footerBelowHeader) {
					wrapperChildParams.addRule(RelativeLayout.ABOVE, 222);
				}
			} else {
				((RelativeLayout.LayoutParams) footerParams).addRule(
						RelativeLayout.BELOW,
						(footerBelowHeader ? 111 : root.getId()));
			}

			// The root is added first, so the header and footer, added later, are drawn over it
			// where they overlap.
			wrapper.addView(root, wrapperChildParams);
			wrapper.addView(headerLayout);
			wrapper.addView(footerLayout);
			
            if (KonyMain.mSDKVersion >= 16 && getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_NO) {
                wrapper.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
			root = wrapper;
		}
		
		// Applies a visibility that applyVisibility stored before the views existed.
		root.setVisibility(pendingVisibility);
		return root;
	}

	@Override
	public final void applyLayoutParams() {
		// layoutParamsApplied makes this a one-time step until something resets it.
		if (layoutParamsApplied) {
			return;
		}

		applyBaseLayoutParams();

		if (!pagingActive && scrollContainer != null) {
			scrollContainer.setLayoutParams(contentParams);
		}
		
		if (pagingActive && pagingLayout != null) {
			// The paging layout receives contentParams through its deferred setter instead of
			// setLayoutParams.
			pagingLayout.setLayoutParamsDeferred(contentParams);
		}

		layoutParamsApplied = true;
	}

	/**
	 * Sets whether the content fills the height of the scroll container.
	 * 
	 * @param fillHeight
	 *            true to match the container height, false to wrap the content
	 */
	@Override
	public final void setFillHeight(boolean fillHeight) {
		// childParams is the params object used when buildView adds this box to the container;
		// this setter requests no layout.
		childParams.height = fillHeight ? ViewGroup.LayoutParams.MATCH_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public final void setWidth(int width) {
		// Width goes to contentParams even when headers or footers exist, unlike height, margins
		// and weight, which switch to outerParams.
		contentParams.width = width;
		if (!pagingActive && scrollContainer != null) {
			scrollContainer.setLayoutParams(contentParams);
			// Request a new layout once the params are applied.
			scrollContainer.post(layoutRunnable);
			return;
		}
		
		if (pagingActive && pagingLayout != null) {
			pagingLayout.setLayoutParamsDeferred(contentParams);
		}
	}

	/**
	 * Expects at least four values in the order left, top, right, bottom; a shorter array throws.
	 * The target params depend on hasHeaderFooter at call time, so call this after adding headers
	 * or footers.
	 */
	@Override
	public final void setMarginValues(int[] margins) {
		int leftMargin, topMargin, rightMargin, bottomMargin;
		leftMargin = margins[0];
		topMargin = margins[1];
		rightMargin = margins[2];
		bottomMargin = margins[3];
		if (hasHeaderFooter) {
			outerParams.setMargins(leftMargin, topMargin, rightMargin,
					bottomMargin);
		} else {
			contentParams.setMargins(leftMargin, topMargin, rightMargin,
					bottomMargin);
		}
	}

	/**
	 * Only the field changes; a container built earlier keeps its mode until it is rebuilt after
	 * cleanup.
	 */
	@Override
	public final void setScrollMode(int scrollMode) {
		this.scrollMode = scrollMode;
	}

	@Override
	public final void setHeight(int height) {
		// outerParams.height also decides in buildView whether the footer is pinned to the bottom,
		// so set it before building.
		if (hasHeaderFooter) {
			outerParams.height = height;
			
			if(scrollContainer != null && wrapper != null){
				wrapper.setLayoutParams(outerParams);
				scrollContainer.post(new HeightLayoutRequester(this));
			}
		} else {
			contentParams.height = height;
			if (!pagingActive && scrollContainer != null) {
				scrollContainer.setLayoutParams(contentParams);
				
				// After the new params are set, a layout request is posted so it runs after this
				// call returns.
				scrollContainer.post(new DelayedHeightLayoutRequester(this));
				return;
			} 

			if (pagingActive && pagingLayout != null) {
				pagingLayout.setLayoutParamsDeferred(contentParams);
			}
		}
	}

	/**
	 * Stores a fraction such as 0.5 for half the screen; onMeasure uses it only when percentWidth
	 * is set.
	 */
	@Override
	public final void setWidth(float widthPct) {
		width = widthPct;
	}

	@Override
	public final void setWeight(float weight) {
		// Width 0 plus a weight lets a LinearLayout parent split spare space by weight; the target
		// is the wrapper when headers or footers exist.
		if (hasHeaderFooter) {
			outerParams.width = 0;
			outerParams.weight = weight;
		} else {
			contentParams.width = 0;
			contentParams.weight = weight;
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int newHorizontalLimit;
		int tempHorizontalLimit = 0;

		// Horizontal orientation with a percent width measures at exactly max(width, widthRatio)
		// times the screen width; for example, 0.5, 0.8 and 1080 give max(540, 864) = 864.
		if (getOrientation() == LinearLayout.HORIZONTAL) {
            // If width is percentage, use the larger of the two screen width ratios.
            if (percentWidth) {
                tempHorizontalLimit = (int) (width * (KonyMain.getActivityContext()
                        .getScreenWidth()));
                newHorizontalLimit = Math.max(tempHorizontalLimit,
                        (int) (widthRatio * KonyMain.getActivityContext()
                                .getScreenWidth()));
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(newHorizontalLimit,
                        MeasureSpec.EXACTLY);
            }
        } else if (scrollMode == AXIS_VERTICAL
                || scrollMode == AXIS_BOTH) {
            int maxWidth = 0;
            // Make the box at least as wide as its widest child.
            measureChildren(0, 0);
            
            // Determine maximum child (content) width
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                int contentWidth = v.getMeasuredWidth();
                if (contentWidth > maxWidth) {
                    maxWidth = contentWidth;
                }
            }
            // For example, a widest child of 1200, width 0.9 and a screen of 1080 give max(1200,
            // 972) = 1200 as the exact width.
            if (percentWidth) {
                tempHorizontalLimit = (int) (width * (KonyMain.getActivityContext()
                        .getScreenWidth()));

                newHorizontalLimit = Math.max(maxWidth,tempHorizontalLimit);
            } else {
                newHorizontalLimit = Math.max(maxWidth,
                        (int) (widthRatio * KonyMain.getActivityContext()
                                .getScreenWidth()));
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    newHorizontalLimit, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	/**
	 * Only delegates to the parent class.
	 */
	@Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	/**
	 * Stored for buildView and applied to a container that already exists.
	 */
	@Override
	public final void setScrollBarsEnabled(boolean enabled) {
		scrollBarsEnabled = enabled;
		if (scrollContainer != null) {
			scrollContainer.setHorizontalScrollBarEnabled(enabled);
			scrollContainer.setVerticalScrollBarEnabled(scrollBarsEnabled);
		}
	}

	@Override
	public final void onRecycle() {
	}

	/**
	 * Read by buildView and addChildView; a container that is already built is not updated.
	 */
	@Override
	public final void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}
	
	@Override
	public final void setHeaderOnTop(boolean enabled) {
		headerOnTop = enabled;
		}
	@Override
	public final void setFooterBelowHeader(boolean enabled) {
		footerBelowHeader = enabled;
	}

	/**
	 * Header and footer widgets go into their own containers, are forced to full width and show
	 * that container; every other child goes to the parent class. Adding one sets hasHeaderFooter,
	 * which buildView reads.
	 */
	@Override
	public final void addChildView(View child) {
		
		// With paging enabled each child added here becomes focusable.
		if (pagingEnabled) {
			child.setFocusable(true);
		}
		
		// For headerLayout and footerLayout
		if(child instanceof PinnableView) {
			PinnableView widget = (PinnableView) child;
			if(widget.isHeader()) {
				// Adds Scroll box child as Header
				headerLayout.setVisibility(View.VISIBLE);
				hasHeaderFooter = true;
				widget.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				headerLayout.addView(child);
			} else if(widget.isFooter()){
				// Adds Scroll box child as Footer
				footerLayout.setVisibility(View.VISIBLE);
				hasHeaderFooter = true;
				widget.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				footerLayout.addView(child);
			} else {
				super.addChildView(child);
			}
		} else {
			super.addChildView(child);
		}

	}

	/**
	 * Unlike addChildView, this does not force headers or footers to full width and does not apply
	 * the paging focusable flag.
	 */
	@Override
	public final void addChildViewAt(View child, int index) {
		if(child instanceof PinnableView) {
			PinnableView widget = (PinnableView) child;
			if(widget.isHeader()) {
				// Adds Scroll box child as Header at index.
				headerLayout.setVisibility(View.VISIBLE);
				hasHeaderFooter = true;
				int count = headerLayout.getChildCount();
				// An index past the end is clamped to append; for example, with 2 headers, index 5
				// becomes 2.
				if (index > count) {
					index = count;
				}
				headerLayout.addView(child, index);
			} else if(widget.isFooter()){
				// Adds Scroll box child as Footer at index
				footerLayout.setVisibility(View.VISIBLE);
				hasHeaderFooter = true;
				int count = footerLayout.getChildCount();
				if (index > count) {
					index = count;
				}
				footerLayout.addView(child, index);
			} else {
				super.addChildViewAt(child, index);
			}
		} else {
			super.addChildViewAt(child, index);
		}
	}

	/**
	 * Set after the first global layout; later scroll requests are posted and animated.
	 */
	boolean smoothScroll = false;

	/**
	 * Scroll the specified view into view now.
	 * 
	 * @param scrollBox
	 *            The scrollBox of which to scroll.
	 * @param view
	 *            The view to scroll to; if null, nothing is scrolled.
	 */
	void scrollToViewNow(ChildWrapperView scrollBox, View view) {

		// A null view returns before pendingScrollType is touched, so the PENDING_SCROLL_TO_VIEW
		// recorded by scrollToView stays set.
		if (view == null) {
			return;
		}

		// Get offset of the view to scroll into view.
		int targetViewScrollX = view.getLeft();
		// The view's left and top within its parent are used as the scroll target.
		int targetViewScrollY = view.getTop();

		if (scrollBox == null || scrollContainer == null) {
			return;
		}
		// Scroll into view based on smoothScroll flag.
		if (smoothScroll) {
			// Only the smooth path clears the pending type; the immediate path leaves it set so
			// the restore listener can replay it after the next layout.
			scrollBox.smoothScrollTo(targetViewScrollX, targetViewScrollY);
			pendingScrollType = 0;
		} else {
			scrollBox.scrollTo(targetViewScrollX, targetViewScrollY);
		}
	}

	@Override
	public final void scrollToView(View view) {
		// The request is recorded before the container check so a call made before buildView is
		// still replayed after layout.
		pendingScrollType = PENDING_SCROLL_TO_VIEW;
		pendingView = view;

		ChildWrapperView scrollBox = scrollContainer;

		if (scrollBox == null) {
			return;
		}

		// Before the first global layout scrolls happen at once; afterwards they are posted and
		// animated through ScrollToViewTask.
		if (!smoothScroll) {
			// When smoothScroll is false, scroll the view immediately.
			scrollToViewNow(scrollBox, view);
			return;
		}

		// Queue the scroll request as a message.
		scrollBox.post(new ScrollToViewTask(this, scrollBox, view));
	}
	

	/**
	 * Set the current scroll offset of the box. Does not cause the view to be
	 * invalidated.
	 */
	void scrollToOffsetNow(ChildWrapperView scrollBox, int offset) {

		// Offset is not a pixel distance: it only chooses an axis in AXIS_BOTH mode, giving (0,
		// current Y) for AXIS_VERTICAL, (current X, 0) for AXIS_HORIZONTAL, and (0, 0) in every
		// other case.
		if (scrollBox == null || scrollContainer == null) {
			return;
		}
		int targetOffsetX = 0;
		int targetOffsetY = 0;
		
		if (scrollMode == AXIS_BOTH) {
			
			if (offset == AXIS_VERTICAL) {
				// Reset X offset, keep Y offset.
				targetOffsetY = scrollBox.getScrollY();
			}
			else if (offset == AXIS_HORIZONTAL) {
				// Reset Y offset, keep X offset.
				targetOffsetX = scrollBox.getScrollX();
			}
		}
		
		// Scroll into view based on smoothScroll flag.
		if (smoothScroll) {
			scrollBox.smoothScrollTo(targetOffsetX, targetOffsetY);
			pendingScrollType = 0;
		} else {
			scrollBox.scrollTo(targetOffsetX, targetOffsetY);

		}
	}

	@Override
	public final void scrollToOffset(int offset) {
		// pendingScrollOffset keeps the argument for the replay after layout.
		pendingScrollType = PENDING_SCROLL_OFFSET;
		pendingScrollOffset = offset;

		ChildWrapperView scrollBox = scrollContainer;

		if (scrollBox == null) {
			return;
		}

		if (!smoothScroll) {
			// When smoothScroll is false, scroll the box immediately.
			scrollToOffsetNow(scrollBox, offset);
			return;
		}

		// Queue the scroll request as a message.
		scrollBox.post(new ScrollToOffsetTask(this, scrollBox, offset));
	}

	/**
	 * Scroll the box to the right edge, the bottom edge or both.
	 * Does not cause the box to be invalidated.
	 */
	void scrollToEdgeNow(ChildWrapperView scrollBox, int scrollPosition) {

		// Child 0 is this box, added by buildView; an empty container has nothing to measure, so
		// the call returns.
		if (scrollBox == null || scrollBox.getChildCount() == 0
				|| scrollContainer == null) {
			return;
		}

		int childWidth = scrollBox.getChildAt(0).getMeasuredWidth();
		int childHeight = scrollBox.getChildAt(0).getMeasuredHeight();
		// Horizontal Scrolling
		int rightScrollPoint = scrollBox.getScrollX()
				+ scrollBox.getMeasuredWidth();
		// Vertical Scrolling
		int bottomScrollPoint = scrollBox.getScrollY()
				+ scrollBox.getMeasuredHeight();
		
		int targetScrollX = 0;
		int targetScrollY = 0;
		// In vertical or fixed mode the target is (child width, 0); in horizontal mode it is (0,
		// child height).
		if (scrollMode == AXIS_VERTICAL
				|| scrollMode == MODE_FIXED) {
			targetScrollX = childWidth;
			if (rightScrollPoint == childWidth) {
				return;
			}
		} else if (scrollMode == AXIS_HORIZONTAL) {
			targetScrollY = childHeight;
			if (bottomScrollPoint == childHeight) {
				return;
			}
		} else if (scrollMode == AXIS_BOTH) {
			// In both-axis mode the selector moves one axis to its far edge and keeps the other
			// axis's current offset, or moves both for AXIS_BOTH.
			if (scrollPosition == AXIS_VERTICAL) {
				targetScrollX = childWidth;
				if (rightScrollPoint == childWidth) {
					return;
				}
				
				//Maintain vertical scroll offset
				targetScrollY = scrollBox.getScrollY();
				
			}else if (scrollPosition == AXIS_HORIZONTAL) {
				targetScrollY = childHeight;
				if (bottomScrollPoint == childHeight) {
					return;
				}
				
				//Maintain horizontal scroll offset
				targetScrollX = scrollBox.getScrollX();
				
			}else if (scrollPosition == AXIS_BOTH) {
				if (rightScrollPoint == childWidth
						&& bottomScrollPoint == childHeight) {
					return;
				}
				
				targetScrollX = childWidth;
				targetScrollY = childHeight;
			}
		}

		// Scroll into view based on smoothScroll flag.
		if (smoothScroll) {
			scrollBox.smoothScrollTo(targetScrollX, targetScrollY);
			pendingScrollType = 0;
		} else {
			scrollBox.scrollTo(targetScrollX, targetScrollY);
		}
	}

	@Override
	public final void scrollToEdge(int scrollPosition) {
		// pendingScrollOffset holds the edge selector, not pixels, for the replay.
		pendingScrollType = PENDING_SCROLL_EDGE;
		pendingScrollOffset = scrollPosition;

		ChildWrapperView scrollBox = scrollContainer;

		if (scrollBox == null) {
			return;
		}

		if (!smoothScroll) {
			// When smoothScroll is false, scroll the box immediately.
			scrollToEdgeNow(scrollBox, scrollPosition);
			return;
		}

		// Queue the scroll request as a message.
		scrollBox.post(new ScrollToEdgeTask(this, scrollBox, scrollPosition));
	}

	@Override
	public final void setPagingCallback(PullRefreshListener pagingCallback) {
		// Turns on pull-to-refresh; it takes effect only if this is called before buildView.
		pagingActive = true;

		this.pagingCallback = pagingCallback;
	}

	@Override
    public final void setFadingEdgeEnabled(boolean enabled) {
		fadingEdgeEnabled = enabled;
		if (scrollContainer != null) {
			scrollContainer.setHorizontalFadingEdgeEnabled(enabled);
			scrollContainer.setVerticalFadingEdgeEnabled(enabled);

		}
    }

	@Override
    public final void setFadingEdgeSize(int length) {
		// The size is given in dp and stored in pixels.
		fadingEdgeLength = Skin.dpToPx(length);
		fadingEdgeLengthSet = true;
		if (scrollContainer != null) {
			scrollContainer.setFadingEdgeLength(fadingEdgeLength);

		}
    }
	/**
	 * Removes this box from the container along with the header and footer children, and nulls
	 * scrollContainer so that a later buildView makes a new container; the wrapper and
	 * pagingLayout fields are kept.
	 */
	@Override
	public final void cleanup() {
		if (scrollContainer != null) {
			scrollContainer.removeAllViews();
		}
		if (headerLayout != null) {
			headerLayout.removeAllViews();
		}
		if (footerLayout != null) {
			footerLayout.removeAllViews();
		}
		pendingView = null;
		scrollContainer = null;
		super.cleanup();
	}
	
	@Override
	public final int getScrollOffsetX() {
		int scrollOffsetX = 0;
		if (scrollContainer != null) {
			scrollOffsetX =  scrollContainer.getScrollX();
		}
		return scrollOffsetX;
	}
	
	@Override
	public final int getScrollOffsetY() {
		int scrollOffsetY = 0;
		if (scrollContainer != null) {
			scrollOffsetY =  scrollContainer.getScrollY();
		}
		
        return scrollOffsetY;
    }
	
	/**
	 * Scrolls at once without recording a pending scroll, so nothing is replayed after layout; it
	 * does nothing before buildView.
	 */
	@Override
    public final void scrollToPosition(int scrollOffsetX, int scrollOffsetY) {
		if (scrollContainer != null) {
			scrollContainer.scrollTo(scrollOffsetX, scrollOffsetY);
		}
    }
	
	/**
	 * The text is localized through AppConfig; a null title or a null lookup result leaves the
	 * label null. The title becomes the pull label, the subtitle the release label, the detail the
	 * push label and the footer the release-push label.
	 */
	public final void setTitleText(String title) {
		titleText = null;
		if (null != title) {
			String str = (String) AppConfig.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[] { title });
			if (null != str && str.length() >= 0) {
				titleText = str;
			}
		}

		if (pagingActive && pagingLayout != null) {
			pagingLayout.setPullLabel(titleText);
		}
	}

	public final void setSubtitleText(String subtitle) {
		subtitleText = null;
		if (null != subtitle) {
			String str = (String) AppConfig.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[] { subtitle });
			if (null != str && str.length() >= 0) {
				subtitleText = str;
			}
		}

		if (pagingActive && pagingLayout != null) {
			pagingLayout.setReleaseLabel(subtitleText);
		}
	}

	public final void setDetailText(String detail) {
		detailText = null;
		if (null != detail) {
			String str = (String) AppConfig.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[] { detail });
			if (null != str && str.length() >= 0) {
				detailText = str;
			}
		}

		if (pagingActive && pagingLayout != null) {
			pagingLayout.setPushLabel(detailText);
		}
	}

	public final void setFooterText(String footer) {
		footerText = null;
		if (null != footer) {
			String str = (String) AppConfig.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[] { footer });
			if (null != str && str.length() >= 0) {
				footerText = str;
			}
		}

		if (pagingActive && pagingLayout != null) {
			pagingLayout.setReleasePushLabel(footerText);
		}
	}

	/**
	 * The background skin styles the pull-to-refresh header and the foreground skin styles its
	 * footer.
	 */
	public final void setBackgroundSkin(Skin backgroundSkin) {
		this.backgroundSkin = backgroundSkin;
		if (pagingActive && pagingLayout != null) {
			pagingLayout.setHeaderStyle(backgroundSkin);
		}
	}

	public final void setForegroundSkin(Skin foregroundSkin) {
		this.foregroundSkin = foregroundSkin;
		if (pagingActive && pagingLayout != null) {
			pagingLayout.setFooterStyle(foregroundSkin);
		}
	}
	
	/**
	 * After building, the outermost root gets the visibility: the wrapper, else the paging layout,
	 * else the container. Before building it is stored in pendingVisibility.
	 */
	@Override
	public final void applyVisibility(int visibility) {
		this.setVisibility(visibility);
		if (scrollContainer != null) {
			if (pagingActive && !hasHeaderFooter)
				pagingLayout.setVisibility(visibility);
			else if (hasHeaderFooter)
				wrapper.setVisibility(visibility);
			else
				scrollContainer.setVisibility(visibility);
		} else {
			pendingVisibility = visibility;
		}
		
	}
	
	/**
	 * Set scroll enabled/disabled in the ScrollableBox.
	 */
	@Override
	public final void setScrollEnabled(boolean enabled) {
        // Acts only on a change, and the value is stored for buildView if no container exists yet.
        if (enabled != scrollEnabled) {
            scrollEnabled = enabled;
            if (scrollContainer != null) {
                scrollContainer.setScrollingEnabled(enabled);
            }
        }
    }
	
	/**
	 * Returns a fixed type name string.
	 */
	@Override
	public final String getBoxType() {
		return "KonyScrollableBox";
	}
	
}
