/*
 * Extends RecyclerView with three behaviours: a pinned section header drawn over the first visible
 * items, pull and push refresh views drawn as bitmap snapshots at the edges, and touch routing
 * that decides whether a drag belongs to this view or its parent. When a data table is set,
 * onMeasure resolves its width and height to pixels against the parent's size and hands them to
 * the FlexLayoutManager, and dispatchDraw clips to that size. PullRefreshHelper receives the touch
 * events and calls back the pull state and offset methods, which move the offsets, rebuild the
 * shadow drawables and request layout, and onDraw paints them. The touch, measure and refresh
 * paths cast the layout manager, so a CollectionLayoutManager must be set, and the edge views must
 * be given before setupRefreshHelper runs on a measured view.
 */
package app.recycler;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Tagged;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

public class CollectionView extends RecyclerView implements Tagged, CollectionViewCallbacks, PullCallbacks, IntrinsicSizeView {

  /**
   * One-attribute state sets, in the int[] form that Drawable.setState and StateListDrawable state
   * matching take.
   */
  public static final int[] STATE_SELECTED = new int[] {android.R.attr.state_selected};
  public static final int[] STATE_ENABLED = new int[] {android.R.attr.state_enabled};
  public static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};

  /**
   * One params object shared by applyDefaultLayout, setMargins, setHeight and setFixedHeight,
   * starting as MATCH_PARENT on both axes with a margin of 2 on every side.
   */
  private LinearLayout.LayoutParams defaultLayoutParams;
  private int[] paddingValues = new int[4];
  /**
   * When non-null, onMeasure calls updateSticky, which asks this provider for section values and
   * header views.
   */
  private ItemViewProvider sectionProvider;
  private boolean layoutApplied = false;
  private boolean fixedHeight = false;
  /**
   * Drawn over the children in dispatchDraw and given first claim on touches in
   * dispatchTouchEvent, but only while stickyVisible is true.
   */
  private View stickyView;
  private boolean stickyVisible;
  /**
   * Section value of the header now in stickyView; -1 means none, so the next updateSticky treats
   * the section as new and builds a header.
   */
  private int stickyPosition = -1;
  private PullRefreshListener scrollListener;
  public PullRefreshHelper pullRefreshHelper;
  /**
   * The edge views come in pairs, given by setTopViews and setBottomViews; pullTopView and
   * pullBottomView point at whichever view of each pair the last state callback chose.
   */
  private ContainerView topHeaderView;
  private ContainerView topFooterView;
  private ContainerView bottomHeaderView;
  private ContainerView bottomFooterView;
  private View pullTopView;
  private View pullBottomView;
  /**
   * Bitmap snapshots of the current pull views, rebuilt on every offset callback and painted in
   * onDraw; null means nothing is drawn at that edge.
   */
  private Drawable topShadowDrawable;
  private Drawable bottomShadowDrawable;
  private DragHelper2 dragHelper;
  private LuaTable dataTable;
  /**
   * Subtracted from the first visible adapter position before updateSticky, so leading rows
   * outside the sections can be skipped; cleanup sets it back to 0.
   */
  int positionOffset = 0;
  boolean hasPendingScroll;
  ActionListener touchListener;
  private OnScrollListener attachedScrollListener;
  /**
   * Packed dimension values parsed from the data table in onMeasure; contentWidth and
   * contentHeight are their pixel results and are used as the clip in dispatchDraw.
   */
  private long widthValue;
  private long heightValue;
  private int contentWidth;
  private int contentHeight;

  /**
   * Added by setSectionProvider and removed by resetSticky.
   */
  OnScrollListener stickyScrollListener = new ScrollPositionListener(this);

  /**
   * Running totals of the pull deltas reported by PullRefreshHelper, exposed through the offset
   * getters and zeroed by resetTopPull and resetBottomPull.
   */
  int topOffset = 0;
  private int bottomOffset = 0;
  int leftOffset = 0;
  private int rightOffset = 0;

  /**
   * Scaled down in the constructor, so the move checks in both touch handlers commit to an axis
   * after a shorter drag than the platform default.
   */
  private int touchSlop;
  /**
   * The down* pair is fixed at ACTION_DOWN, while the last* pair follows each move that does not
   * return early; the handlers compare total distance from the down point with the step since the
   * last move.
   */
  private float lastTouchY;
  private float lastTouchX;
  private float downTouchX;
  private float downTouchY;
  private boolean unusedFlag = false;
  /**
   * Set true on every ACTION_DOWN in dispatchTouchEvent; only onScrollStarted can change it
   * afterwards, and its value at UP or CANCEL decides whether TOUCH_END is sent.
   */
  boolean touchActive = false;
  TouchListener touchHandler;

  /**
   * Receives scroll event names; within this class only dispatchTouchEvent sends
   * ScrollEvent.TOUCH_END, and setActionListener also wires a ScrollStateDispatcher to it.
   */
  public interface ActionListener {
    void onScrollEvent(String event);
  }

  /**
   * createStickyView builds the header view for a position. getStickySection returns a section
   * value that updateSticky compares with the position itself: equality marks that item as a
   * section header, and -1 means the item has no section.
   */
  public interface ItemViewProvider {
    View createStickyView(int position);

    int getStickySection(int position);
  }

  public CollectionView(Context context) {
    super(context);
    // Fading edges and the overscroll glow are turned off, so nothing is drawn over the first and
    // last rows except the sticky header and the pull snapshots.
    this.setVerticalFadingEdgeEnabled(false);
    this.setHorizontalFadingEdgeEnabled(false);
    this.setOverScrollMode(OVER_SCROLL_NEVER);
    this.setClipChildren(true);
    this.setDrawingCacheBackgroundColor(0);

    defaultLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    defaultLayoutParams.bottomMargin = 2;
    defaultLayoutParams.rightMargin = 2;
    defaultLayoutParams.topMargin = 2;
    defaultLayoutParams.leftMargin = 2;

    // Stays registered for the life of the view; cleanup removes only the dispatcher added by
    // setActionListener and the sticky listener.
    ScrollInvalidateListener listener = new ScrollInvalidateListener(this);
    this.addOnScrollListener(listener);

    Context touchContext = getContext();
    ViewConfiguration touchViewConfiguration = ViewConfiguration.get(touchContext);
    int density = touchContext.getResources().getDisplayMetrics().densityDpi;
    touchSlop = touchViewConfiguration.getScaledTouchSlop();
    // Example: a scaled slop of 24 px on a density above xhigh becomes 12; 16 px at xhigh becomes
    // 6 (6.4 truncated); 12 px at high or below becomes 3 (3.6 truncated).
    if (density > DisplayMetrics.DENSITY_XHIGH) {
      touchSlop = (int) (touchViewConfiguration.getScaledTouchSlop() * 0.5);
    } else if (density <= DisplayMetrics.DENSITY_XHIGH && density > DisplayMetrics.DENSITY_HIGH){
      touchSlop = (int) (touchViewConfiguration.getScaledTouchSlop() * 0.4);
    } else {
      touchSlop = (int) (touchViewConfiguration.getScaledTouchSlop() * 0.3);
    }
  }

  /**
   * A non-null table makes onMeasure read its width and height and requires the layout manager to
   * be a FlexLayoutManager.
   */
  public final void setDataTable(LuaTable dataTable) {
    this.dataTable = dataTable;
  }

  /**
   * Only the first call installs the params. Later setMargins calls mutate the same installed
   * object but do not request a layout on their own.
   */
  public final void applyDefaultLayout() {
    if (!layoutApplied) {
      this.setLayoutParams(defaultLayoutParams);
      layoutApplied = true;
    }
  }


  /**
   * Clears the sticky state, the dispatcher from setActionListener, the edge views, the snapshots
   * and the touch handler. The data table, the listeners, the accumulated offsets and the refresh
   * helper are left as they are.
   */
  public final void cleanup() {
    positionOffset = 0;
    resetSticky();
    if(attachedScrollListener != null) this.removeOnScrollListener(attachedScrollListener);
    this.setOnFocusChangeListener(null);
    this.clearDisappearingChildren();
    pullTopView = null;
    pullBottomView = null;
    topShadowDrawable = null;
    bottomShadowDrawable = null;
    topHeaderView = null;
    topFooterView = null;
    bottomHeaderView = null;
    bottomFooterView = null;
    touchHandler = null;
  }

  public final void setVisibilityInt(int b){
    CollectionView.super.setVisibility(b);
  }

  /**
   * Order is left, top, right, bottom; the array needs at least four elements.
   */
  public final void setMargins(int[] margins) {
    defaultLayoutParams.leftMargin = margins[0];
    defaultLayoutParams.topMargin = margins[1];
    defaultLayoutParams.rightMargin = margins[2];
    defaultLayoutParams.bottomMargin = margins[3];
  }

  /**
   * Copies pad.length values: a shorter array leaves the remaining slots unchanged, and more than
   * four elements throws ArrayIndexOutOfBoundsException.
   */
  public final void setPaddingValues(int[] pad) {
    for (int i = 0; i < pad.length; i++)
      paddingValues[i] = pad[i];
  }

  /**
   * The params are installed at once, and the posted task runs on a later turn of the message
   * loop, after the current layout pass.
   */
  public final void setHeight(int h) {
    defaultLayoutParams.height = h;
    this.setLayoutParams(defaultLayoutParams);
    post(new ViewRequestLayoutTask(this));
  }

  @Override
  public void addItemDecoration(ItemDecoration itemDecoration) {
    super.addItemDecoration(itemDecoration);
  }

  /**
   * In layouts of type 1, setupRefreshHelper uses these as the left views and setBottomViews gives
   * the right ones; each pair is used only when both views are non-null.
   */
  public final void setTopViews(ContainerView top, ContainerView topFooter) {
    topHeaderView = top;
    topFooterView = topFooter;
  }

  public final void setBottomViews(ContainerView bottom, ContainerView bottomFooter) {
    bottomHeaderView = bottom;
    bottomFooterView = bottomFooter;
  }

  @Override
  public final int getLeftOffset() {
    return leftOffset;
  }

  @Override
  public final int getTopOffset() {
    return topOffset;
  }

  @Override
  public final int getRightOffset() {
    return rightOffset;
  }

  @Override
  public final int getBottomOffset() {
    return bottomOffset;
  }

  /**
   * true switches the shared params to WRAP_CONTENT height; false only clears the flag and leaves
   * the height as it was. isAutoHeight reports this flag.
   */
  public final void setFixedHeight(boolean f) {
    fixedHeight = f;
    if(f){
      defaultLayoutParams.height = LayoutParams.WRAP_CONTENT;
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldW, int oldH) {
    super.onSizeChanged(w, h, oldW, oldH);
  }

  @Override
  public final boolean isAutoHeight() {
    return fixedHeight;
  }

  /**
   * Both intrinsic sizes come from configuration keys, not from this view's content or
   * measurement.
   */
  @Override
  public final long getIntrinsicWidth(){
    return AppConfig2.getLong("SegUIWidth");
  }

  @Override
  public final long getIntrinsicHeight(){
    return AppConfig2.getLong("SegUIHeight");
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // 9221120237041090560L is the raw NaN bit pattern used for an unset dimension
    if (dataTable != null && widthValue != 9221120237041090560L && heightValue != 9221120237041090560L) {
      canvas.clipRect(new Rect(0, 0, contentWidth, contentHeight));
    }
    // For a StateListDrawable, getCurrent picks the drawable for the present state, so the rounded
    // clip follows whichever background is showing.
    Drawable drawable = this.getBackground();
    if (drawable != null && drawable instanceof StateListDrawable) {
      drawable = drawable.getCurrent();
    }
    if (drawable != null && drawable instanceof RoundedDrawable) {
      Path p = ((RoundedDrawable) drawable).getPath();
      // If clipPath throws, the rectangular clip stays in place and drawing continues.
      try {
        canvas.clipPath(p);
      } catch (Exception e) {
      }
    }
    super.dispatchDraw(canvas);
    // Drawn after super.dispatchDraw so the header covers the rows scrolling under it.
    if (stickyVisible && stickyView != null) {
      drawChild(canvas, stickyView, getDrawingTime());
    }
  }

  /**
   * stickyVisible is left as is; the null stickyView alone stops drawing and touch routing. The
   * provider stays set, so onMeasure keeps calling updateSticky, but setSectionProvider must run
   * again to re-register the scroll listener.
   */
  public final void resetSticky() {
    stickyView = null;
    stickyPosition = -1;
    this.removeOnScrollListener(stickyScrollListener);
  }

  /**
   * The header is measured at exactly this view's width with unconstrained height and laid out at
   * the top; updateSticky may later move it up by relaying it out.
   */
  private void showStickyView(View view) {
    if (view == null) return;
    stickyView = view;
    if(stickyView instanceof ContainerView) {
      ((ContainerView) stickyView).setSticky(true);
      ((ContainerView) stickyView).setParentHeight(getMeasuredHeight());
    }
    measureChild(stickyView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight());
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    if (dataTable != null) {
      if (dataTable != null) {
        widthValue = ContainerView.FlexMath.parse(dataTable.getTable("width"));
        heightValue = ContainerView.FlexMath.parse(dataTable.getTable("height"));
        // Only when both dimensions are set (not the unset pattern) are they resolved; otherwise
        // the earlier content size stays in both the layout manager and the clip.
        if( widthValue != 9221120237041090560L && heightValue != 9221120237041090560L) {
          FlexLayoutManager layoutManager = (FlexLayoutManager) getLayoutManager();
          // The parent's current measured size is the reference size for the conversion, so the
          // parent must have been measured before this view.
          contentWidth = (int) ContainerView.FlexMath.toPixels(widthValue, ContainerView.FlexMath.DEFAULT, ((View) getParent()).getMeasuredWidth());
          contentHeight = (int) ContainerView.FlexMath.toPixels(heightValue, ContainerView.FlexMath.DEFAULT, ((View) getParent()).getMeasuredHeight());
          layoutManager.setContentSize(contentWidth, contentHeight);
        }
      }
    }

    super.onMeasure(widthSpec, heightSpec);
    // Outside a ContainerView the measured size is replaced axis by axis. A constrained axis takes
    // the spec size, and an UNSPECIFIED axis takes the first child's size, or 0 without children.
    // Example: width EXACTLY 720 and height UNSPECIFIED, with a first child of 720x200, gives
    // 720x200.
    if (!(getParent() instanceof ContainerView) && getLayoutManager() != null) {
      int wMode = MeasureSpec.getMode(widthSpec);
      int hMode = MeasureSpec.getMode(heightSpec);
      int w_spec = MeasureSpec.getSize(widthSpec);
      int h_spec = MeasureSpec.getSize(heightSpec);
      int w = 0;
      int h = 0;

      if (getChildCount() > 0 && (wMode == MeasureSpec.UNSPECIFIED || hMode == MeasureSpec.UNSPECIFIED)) {
        View c = getChildAt(0);
        w = c.getMeasuredWidth();
        h = c.getMeasuredHeight();
      }

      w = (wMode == MeasureSpec.UNSPECIFIED) ? w : w_spec;
      h = (hMode == MeasureSpec.UNSPECIFIED) ? h : h_spec;
      this.setMeasuredDimension(w, h);
    }
    // Forgetting the section makes updateSticky build a fresh header measured at the new size,
    // unless the section value itself is -1.
    stickyPosition = -1;
    if (sectionProvider != null) {
      // Requires the layout manager to be a LinearLayoutManager; a NO_POSITION result of -1 stays
      // negative after the offset and hides the header.
      updateSticky(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() - positionOffset);
    }
  }

  public final void updateSticky(int firstVisibleItemPosition) {
      if (firstVisibleItemPosition < 0 || sectionProvider == null) {
          stickyVisible = false;
          return;
      } else {
          // 0: hidden, 1: pinned at the top, 2: next section header reached the second position
          int stickyState = 0;
          // The second visible item decides the state: when it is itself a section header, the
          // next header is arriving and pushes the pinned one up.
          final int secondVisibilePosition = firstVisibleItemPosition + 1;
          final int childCount = getChildCount();

          if (secondVisibilePosition >= 0 && childCount != 0) {
              int itemSection = sectionProvider.getStickySection(secondVisibilePosition);
              if (itemSection != -1) {
                  // Example: with headers at 0 and 5, a first visible item of 4 makes the second
                  // 5, so state 2; a first visible item of 2 makes it 3, inside section 0, so
                  // state 1.
                  if (itemSection != -1 && secondVisibilePosition == itemSection)
                      stickyState = 2;
                  else
                      stickyState = 1;
              }
          }

          switch (stickyState) {
              case 0: {
                  stickyVisible = false;
                  break;
              }
              case 1: {
                  if (sectionProvider == null) break;
                  int stickyPos = sectionProvider.getStickySection(firstVisibleItemPosition);
                  // A new section gets a new header. When the section is the same but a state-2
                  // push left the header shifted, it is laid out again at the top.
                  if (stickyPosition != stickyPos) {
                      View stickyView = sectionProvider.createStickyView(firstVisibleItemPosition);
                      if (stickyView != null) {
                          showStickyView(stickyView);
                      }
                  } else if (stickyView != null && stickyView.getTop() != 0) {
                      stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight());
                  }
                  stickyPosition = stickyPos;
                  stickyVisible = true;
                  break;
              }
              case 2: {
                  if (sectionProvider == null) break;
                  // State 2 can be the first state seen, for example right after onMeasure; a
                  // header must then exist before it can be offset.
                  if (stickyView == null) {
                      View stickyView = sectionProvider.createStickyView(firstVisibleItemPosition);
                      if (stickyView != null) {
                          showStickyView(stickyView);
                          stickyVisible = true;
                      }
                  }

                  View firstChild = this.getChildAt(0);

                  if (firstChild != null) {
                      int bottom = firstChild.getBottom();
                      int stickHeight = stickyView != null ? stickyView.getHeight() : 0;
                      // Example: a 60 px header with the first child's bottom at 40 gives top -20,
                      // so the header spans -20 to 40 and its bottom meets the incoming header; a
                      // bottom at 80 keeps it at 0.
                      int top = (bottom < stickHeight) ? bottom - stickHeight : 0;
                      int stickyPos = sectionProvider.getStickySection(firstVisibleItemPosition);
                      if (stickyPosition != stickyPos) {
                          View stickyView = sectionProvider.createStickyView(firstVisibleItemPosition);
                          if (stickyView != null) {
                             showStickyView(stickyView);
                          }
                      }
                      if (stickyView != null && stickyView.getTop() != top) {
                          stickyView.layout(0, top, stickyView.getMeasuredWidth(), top + stickyView.getMeasuredHeight());
                      }
                      stickyPosition = stickyPos;
                      stickyVisible = true;
                  }
                  break;
              }
          }
      }

  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  /**
   * A null skin clears the background; the background chosen here also sets the rounded clip in
   * dispatchDraw.
   */
  public final void setBackgroundFromSkin(Skin skin) {
    if (skin != null) {
      this.setBackgroundDrawable(skin.getBackgroundDrawable());
    } else {
      this.setBackgroundDrawable(null);
    }
  }

  /** Keeps the header of the first shown item's section on top while the items scroll. */
  public final void setSectionProvider(ItemViewProvider provider) {
    sectionProvider = provider;
    this.addOnScrollListener(stickyScrollListener);
  }

  /**
   * Each call registers another pre-draw listener on the view tree observer.
   */
  public final void setScrollListener(PullRefreshListener listener) {
    this.scrollListener = listener;
    this.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
  }

  /**
   * Layout type 2 scrolls vertically, so its edge views get a height and full width. Type 1
   * scrolls horizontally, so its edge views get a width and full height. Unset sizes default to
   * 50dp. Because the current measured size is used, running this before measurement measures the
   * edge views to zero on that axis.
   */
  public final void setupRefreshHelper() {
    CollectionLayoutManager layoutManager = (CollectionLayoutManager) getLayoutManager();
    int direction = layoutManager.getLayoutType();
    pullRefreshHelper = new PullRefreshHelper(this, direction);
    // For any other layout type the helper is still created, but no edge view is measured and no
    // start state is set.
    if (direction == 2) {
      if (topHeaderView != null && topFooterView != null) {
        ContainerView.FlexLayoutParams topParams = ((ContainerView.FlexLayoutParams) topHeaderView.getLayoutParams());
        if (topParams.flexHeight == 9221120237041090560L) {
          topParams.flexHeight = ContainerView.FlexMath.parse("50dp");
        }
        topParams.flexWidth = ContainerView.FlexMath.parse("100%");
        int topHeight = (int) ContainerView.FlexMath.toPixels(topParams.flexHeight, 805306368L, getMeasuredHeight());
        topHeaderView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(topHeight, MeasureSpec.EXACTLY));
        ContainerView.FlexLayoutParams topFootParams = ((ContainerView.FlexLayoutParams) topFooterView.getLayoutParams());
        if (topFootParams.flexHeight == 9221120237041090560L) {
          topFootParams.flexHeight = ContainerView.FlexMath.parse("50dp");
        }
        topFootParams.flexWidth = ContainerView.FlexMath.parse("100%");
        // The footer is measured with the same pixel height as the header, so switching between
        // them during a pull keeps the snapshot size.
        topFooterView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(topHeight, MeasureSpec.EXACTLY));
        pullRefreshHelper.topViewWidth = topHeaderView.getMeasuredWidth();
        pullRefreshHelper.topViewHeight = topHeaderView.getMeasuredHeight();
        // 0 and 4 are the idle states that onTopPullState and onBottomPullState also return to
        // after a refresh.
        pullRefreshHelper.setTopState(0);
      }
      if (bottomHeaderView != null && bottomFooterView != null) {
        ContainerView.FlexLayoutParams bottomParams = ((ContainerView.FlexLayoutParams) bottomHeaderView.getLayoutParams());
        if (bottomParams.flexHeight == 9221120237041090560L) {
          bottomParams.flexHeight = ContainerView.FlexMath.parse("50dp");
        }
        bottomParams.flexWidth = ContainerView.FlexMath.parse("100%");
        int bottomHeight = (int) ContainerView.FlexMath.toPixels(bottomParams.flexHeight, 805306368L, getMeasuredHeight());
        bottomHeaderView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottomHeight, MeasureSpec.EXACTLY));
        ContainerView.FlexLayoutParams bottomFootParams = ((ContainerView.FlexLayoutParams) bottomFooterView.getLayoutParams());
        if (bottomFootParams.flexHeight == 9221120237041090560L) {
          bottomFootParams.flexHeight = ContainerView.FlexMath.parse("50dp");
        }
        bottomFootParams.flexWidth = ContainerView.FlexMath.parse("100%");
        bottomFooterView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottomHeight, MeasureSpec.EXACTLY));
        pullRefreshHelper.bottomViewWidth = bottomHeaderView.getMeasuredWidth();
        pullRefreshHelper.bottomViewHeight = bottomHeaderView.getMeasuredHeight();
        pullRefreshHelper.setBottomState(4);
      }
    } else {
      if (direction == 1) {
        if (topHeaderView != null && topFooterView != null) {
          ContainerView.FlexLayoutParams leftParams = ((ContainerView.FlexLayoutParams) topHeaderView.getLayoutParams());
          if (leftParams.flexWidth == 9221120237041090560L) {
            leftParams.flexWidth = ContainerView.FlexMath.parse("50dp");
          }
          leftParams.flexHeight = ContainerView.FlexMath.parse("100%");
          int leftWidth = (int) ContainerView.FlexMath.toPixels(leftParams.flexWidth, 805306368L, getMeasuredWidth());
          topHeaderView.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
          ContainerView.FlexLayoutParams leftFootParams = ((ContainerView.FlexLayoutParams) topFooterView.getLayoutParams());
          if (leftFootParams.flexWidth == 9221120237041090560L) {
            leftFootParams.flexWidth = ContainerView.FlexMath.parse("50dp");
          }
          leftFootParams.flexHeight = ContainerView.FlexMath.parse("100%");
          topFooterView.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
          pullRefreshHelper.topViewWidth = topHeaderView.getMeasuredWidth();
          pullRefreshHelper.topViewHeight = topHeaderView.getMeasuredHeight();
          pullRefreshHelper.setTopState(0);
        }
        if (bottomHeaderView != null && bottomFooterView != null) {
          ContainerView.FlexLayoutParams rightParams = ((ContainerView.FlexLayoutParams) bottomHeaderView.getLayoutParams());
          if (rightParams.flexWidth == 9221120237041090560L) {
            rightParams.flexWidth = ContainerView.FlexMath.parse("50dp");
          }
          rightParams.flexHeight = ContainerView.FlexMath.parse("100%");
          int rightWidth = (int) ContainerView.FlexMath.toPixels(rightParams.flexWidth, 805306368L, getMeasuredWidth());
          bottomHeaderView.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
          ContainerView.FlexLayoutParams rightFootParams = ((ContainerView.FlexLayoutParams) bottomFooterView.getLayoutParams());
          if (rightFootParams.flexWidth == 9221120237041090560L) {
            rightFootParams.flexWidth = ContainerView.FlexMath.parse("50dp");
          }
          rightFootParams.flexHeight = ContainerView.FlexMath.parse("100%");
          bottomFooterView.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
          pullRefreshHelper.bottomViewWidth = bottomHeaderView.getMeasuredWidth();
          pullRefreshHelper.bottomViewHeight = bottomHeaderView.getMeasuredHeight();
          pullRefreshHelper.setBottomState(4);
        }
      }
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // The touch handler and the refresh helper see every intercept event before the axis checks,
    // including the ones that end in an early return.
    if (touchHandler != null) {
      touchHandler.onTouchEvent(event);
    }
    final float y = event.getY();
    final float x = event.getX();

    if (this.pullRefreshHelper != null) {
      this.pullRefreshHelper.handleInterceptTouch(event);
    }

    if (this.scrollListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
      this.scrollListener.onTouchStart();
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastTouchY = y;
        downTouchY = y;
        lastTouchX = x;
        downTouchX = x;
        ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(true);
        break;

      case MotionEvent.ACTION_MOVE:
        int vDistanceMove = (int) Math.abs(y - downTouchY); // vertical distance from the down event
        int hDistanceMove = (int) Math.abs(x - downTouchX); // horizontal distance from the down event
        int dy = (int) Math.abs(y - lastTouchY);
        int dx = (int) Math.abs(x - lastTouchX);
        int orientation = ((CollectionLayoutManager) getLayoutManager()).getLayoutType();
        boolean scrollHorizontal = ((CollectionLayoutManager) getLayoutManager()).isHorizontalScrollEnabled();
        boolean scrollVertical = ((CollectionLayoutManager) getLayoutManager()).isVerticalScrollEnabled();
        // Example for type 2, slop 6: a down at (100,100) and a first move to (120,104) give 20
        // across against 4 down, past the slop, so the parent gets the gesture; a move to
        // (102,120) is intercepted when vertical scrolling is enabled.
        if (orientation == 2) {
          if (hDistanceMove > vDistanceMove && dx > dy && hDistanceMove > this.touchSlop) {
            ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
            return false;
          } else if (vDistanceMove > this.touchSlop && scrollVertical) {
            return true;
          }
        } else if (orientation == 1) {
          if (vDistanceMove > hDistanceMove && dy > dx && vDistanceMove > this.touchSlop) {
            ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
            return false;
          } else if (hDistanceMove > this.touchSlop && scrollHorizontal) {
            return true;
          }
        } else if (orientation == 3) {
          // For type 3, the layout manager's scrollMode picks the axis: in mode 2 a horizontal
          // drag goes to the parent, and in mode 3 a vertical one does.
          int tabOrientation = ((FlexLayoutManager) getLayoutManager()).scrollMode;
          if (hDistanceMove > vDistanceMove && dx > dy && hDistanceMove > this.touchSlop && tabOrientation == 2) {
            ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
            return false;
          } else if (vDistanceMove > hDistanceMove && dy > dx && vDistanceMove > this.touchSlop && tabOrientation == 3) {
            ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
            return false;
          }
        }
        // Reached only when no branch returned, so the step comparison on the next move uses this
        // event as its base.
        lastTouchY = y;
        lastTouchX = x;
        break;
    }
    // When none of the axis rules decide, RecyclerView's own intercept logic gives the result.
    return super.onInterceptTouchEvent(event);
  }

  @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            scrollListener.onTouchStart();
        }
        // drag states: 0 idle, 1 dragging, 2 settling
        if(dragHelper != null && dragHelper.getDragState() == 1 && event.getAction() == MotionEvent.ACTION_UP) {
            dragHelper.setDragState(2, -1, -1);
        }
        // While a refresh helper exists, every event goes to it and then to RecyclerView, and the
        // parent hand-off below is skipped.
        if (pullRefreshHelper != null) {
            pullRefreshHelper.onTouchEvent(event);
        } else if (getAdapter() != null && getChildCount() > 0) {
            // With a drag helper idle or dragging, the event goes straight to RecyclerView, so no
            // hand-off to the parent happens during a drag.
            if (dragHelper != null && (dragHelper.getDragState() == 0 || dragHelper.getDragState() == 1)) {
                return super.onTouchEvent(event);
            }
            if ((event.getAction() == MotionEvent.ACTION_MOVE) && (getParent() != null)) {
                final float y = event.getY();
                final float x = event.getX();
                int yDiff = (int) Math.abs(y - downTouchY); // vertical distance from the down event
                int xDiff = (int) Math.abs(x - downTouchX); // horizontal distance from the down event
                int yMoved = (int) Math.abs(event.getY() - lastTouchY); // vertical movement since the last event
                int xMoved = (int) Math.abs(event.getX() - lastTouchX); // horizontal movement since the last event

                if(getChildCount() == 0 || getLayoutManager() == null || getAdapter() == null || getAdapter().getItemCount() == 0){
                    // Nothing to scroll: hand the gesture back to the parent.
                    if(getParent() != null){
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }

                int orientation = ((CollectionLayoutManager) getLayoutManager()).getLayoutType();
              // Type 2 gives a move to the parent when the drag is mostly horizontal past the
              // slop, or at once when vertical scrolling is disabled; type 1 mirrors this on the
              // other axis.
              if (orientation == 2) {
                boolean scrollVertical = ((CollectionLayoutManager) getLayoutManager()).isVerticalScrollEnabled();
                if (xDiff > yDiff && xMoved > yMoved && xDiff > touchSlop || !scrollVertical) {
                  ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                  return false;
                }
              } else if (orientation == 1) {
                boolean scrollHorizontal = ((CollectionLayoutManager) getLayoutManager()).isHorizontalScrollEnabled();
                if (yDiff > xDiff && yMoved > xMoved && yDiff > touchSlop || !scrollHorizontal) {
                  ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                  return false;
                }
              } else if (orientation == 3) {
                int tabOrientation = ((FlexLayoutManager) getLayoutManager()).scrollMode;
                if (tabOrientation == 2) {
                  // A positive diff means the finger is moving down, which scrolls toward the top
                  // edge; once that edge is reached the parent takes over, so nested scrolling
                  // continues outside this view.
                  int diff = (int) (y - lastTouchY);
                  if ((xDiff > yDiff && xMoved > yMoved && xDiff > touchSlop) ||
                      (diff > 0 && ((FlexLayoutManager) getLayoutManager()).isAtTopEdge()) ||
                      (diff < 0 && ((FlexLayoutManager) getLayoutManager()).isAtBottomEdge())) {
                    ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                    return false;
                  }
                } else if (tabOrientation == 3) {
                  int diff = (int) (x - lastTouchX);
                  if ((yDiff > xDiff && yMoved > xMoved && yDiff > touchSlop) ||
                      (diff > 0 && ((FlexLayoutManager) getLayoutManager()).isAtLeftEdge()) ||
                      (diff < 0 && ((FlexLayoutManager) getLayoutManager()).isAtRightEdge())) {
                    ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                    return false;
                  }
                } else {
                  // With no single axis mode, each axis is handed off only at its own edge, and
                  // only when the drag clearly runs along that axis past the slop.
                  int diff = (int) (x - lastTouchX);
                  if (xDiff > yDiff && xMoved > yMoved && xDiff > touchSlop) {
                    if ((diff > 0 && ((FlexLayoutManager) getLayoutManager()).isAtLeftEdge()) ||
                        (diff < 0 && ((FlexLayoutManager) getLayoutManager()).isAtRightEdge())) {
                      ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                      return false;
                    }
                  }

                  diff = (int) (y - lastTouchY);
                  if (yDiff > xDiff && yMoved > xMoved && yDiff > touchSlop) {
                    if ((diff > 0 && ((FlexLayoutManager) getLayoutManager()).isAtTopEdge()) ||
                        (diff < 0 && ((FlexLayoutManager) getLayoutManager()).isAtBottomEdge())) {
                      ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                      return false;
                    }
                  }
                }
              }
                // This should happen at the end of if else statements, so set y and x only once.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
            }
        }
        return super.onTouchEvent(event);
    }

  /**
   * Both pull callbacks only forward to the scroll listener and do nothing while it is null.
   */
  @Override
  public final void onPullStarted() {
    if (scrollListener != null) scrollListener.onPullRefresh();
  }

  @Override
  public final void onPullEnded() {
    if (scrollListener != null) scrollListener.onPushRefresh();
  }

  @Override
  public final void onTopPullState(int state) {
    // States 1 and 2 choose which view of the top pair the next offset callback snapshots. State 3
    // marks the refresh point, after which the helper is put back to 0. Any other state is
    // ignored.
    switch (state) {
      case 1:
        pullTopView = topHeaderView;
        break;
      case 2:
        pullTopView = topFooterView;
        break;
      case 3: {
        KonyApplication.getLogger().log(0, "KonyCollectionView", " Pull to Refresh callback");
        pullRefreshHelper.setTopState(0);
        break;
      }
    }
  }

  @Override
  public final void onBottomPullState(int state) {
    // Same scheme for the bottom pair: 5 and 6 choose the view, and 7 marks the refresh point and
    // returns the helper to state 4.
    switch (state) {
      case 5:
        pullBottomView = bottomHeaderView;
        break;
      case 6:
        pullBottomView = bottomFooterView;
        break;
      case 7: {
        KonyApplication.getLogger().log(0, "KonyCollectionView", " Push to Refresh callback");
        pullRefreshHelper.setBottomState(4);
        break;
      }
    }
  }

  @Override
  public final void onTopPullOffset(int offset) {
    // The scroll listener must be set before the helper reports offsets. A zero delta changes
    // nothing, and with pulling disabled the offset does not accumulate.
    if (scrollListener.isPullToRefreshEnabled() && offset != 0) {
      if (pullTopView == null) {
        pullTopView = topHeaderView;
      }
      topOffset += offset;
      // The view is laid out at its measured size before the drawing cache is read, so the bitmap
      // matches that size; a new drawable is built on every call.
      pullTopView.layout(0, 0, pullTopView.getMeasuredWidth(), pullTopView.getMeasuredHeight());
      pullTopView.setDrawingCacheEnabled(true);
      Bitmap viewBitmap = pullTopView.getDrawingCache(true);
      topShadowDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), viewBitmap);
      int height = pullTopView.getMeasuredHeight();
      int width = pullTopView.getMeasuredWidth();
      // Example: a 100 px header with a topOffset of 30 gets bounds from -70 to 30, so only its
      // bottom 30 px show; past 100 it stays fully visible at 0 to 100.
      if (topOffset <= height) {
        topShadowDrawable.setBounds(0, topOffset - height, width, topOffset);
      } else {
        topShadowDrawable.setBounds(0, 0, width, height);
      }
      this.requestLayout();
    }
  }

  @Override
  public final void onLeftPullOffset(int offset) {
    if (scrollListener.isPullToRefreshEnabled() && offset != 0) {
      if (pullTopView == null) {
        pullTopView = topHeaderView;
      }
      // The left pull reuses the top view pair and the top snapshot; example: width 80 and
      // leftOffset 20 give bounds from -60 to 20.
      leftOffset += offset;
      pullTopView.layout(0, 0, pullTopView.getMeasuredWidth(), pullTopView.getMeasuredHeight());
      pullTopView.setDrawingCacheEnabled(true);
      Bitmap viewBitmap = pullTopView.getDrawingCache(true);
      topShadowDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), viewBitmap);
      int height = pullTopView.getMeasuredHeight();
      int width = pullTopView.getMeasuredWidth();
      if (leftOffset <= width) {
        topShadowDrawable.setBounds(leftOffset - width, 0, leftOffset, height);
      } else {
        topShadowDrawable.setBounds(0, 0, width, height);
      }
      this.requestLayout();
    }
  }

  @Override
  public final void onBottomPullOffset(int offset) {
    if (scrollListener.isPushToRefreshEnabled() && offset != 0) {
      if (pullBottomView == null) {
        pullBottomView = bottomHeaderView;
      }
      // Bounds are anchored to this view's bottom edge. Example: view height 800, header height
      // 100 and bottomOffset 30 give 770 to 870, and past 100 the bounds stay at 700 to 800.
      bottomOffset += offset;
      pullBottomView.layout(0, 0, pullBottomView.getMeasuredWidth(), pullBottomView.getMeasuredHeight());
      pullBottomView.setDrawingCacheEnabled(true);
      Bitmap viewBitmap = pullBottomView.getDrawingCache(true);
      bottomShadowDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), viewBitmap);
      int height = pullBottomView.getMeasuredHeight();
      int width = pullBottomView.getMeasuredWidth();
      if (bottomOffset <= height) {
        bottomShadowDrawable.setBounds(0, this.getMeasuredHeight() - bottomOffset, width, this.getMeasuredHeight() - bottomOffset + height);
      } else {
        bottomShadowDrawable.setBounds(0, this.getMeasuredHeight() - height, width, this.getMeasuredHeight());
      }
      // A FlexLayoutManager reads the offsets in a new layout. Other managers shift the children
      // directly by the negative delta, which resetBottomPull undoes for a PagedLayoutManager.
      if(getLayoutManager() instanceof FlexLayoutManager){
        this.requestLayout();
      } else{
        this.offsetChildrenVertical(-offset);
      }
    }
  }

  @Override
  public final void onRightPullOffset(int offset) {
    if (scrollListener.isPushToRefreshEnabled() && offset != 0) {
      if (pullBottomView == null) {
        pullBottomView = bottomHeaderView;
      }
      rightOffset += offset;
      pullBottomView.layout(0, 0, pullBottomView.getMeasuredWidth(), pullBottomView.getMeasuredHeight());
      pullBottomView.setDrawingCacheEnabled(true);
      Bitmap viewBitmap = pullBottomView.getDrawingCache(true);
      bottomShadowDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), viewBitmap);
      int height = pullBottomView.getMeasuredHeight();
      int width = pullBottomView.getMeasuredWidth();
      if (rightOffset <= width) {
        // Horizontal twin of the bottom case: example: view width 600, snapshot width 80 and
        // rightOffset 20 give bounds from 580 to 660.
        bottomShadowDrawable.setBounds(this.getMeasuredWidth() - rightOffset, 0, this.getMeasuredWidth() - rightOffset + width, height);
      } else {
        bottomShadowDrawable.setBounds(this.getMeasuredWidth() - width, 0, this.getMeasuredWidth(), height);
      }
      if(getLayoutManager() instanceof FlexLayoutManager){
        this.requestLayout();
      } else{
        this.offsetChildrenHorizontal(-offset);
      }
    }
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (getAdapter() != null) {
      // The adapter must be a WidgetRecyclerAdapter. The recycled pool is cleared so views built
      // under the old configuration are not reused, and then the layout manager rebuilds its
      // layout.
      WidgetRecyclerAdapter adapter = (WidgetRecyclerAdapter) getAdapter();
      if (adapter != null) {
        adapter.handleConfigurationChange();

        this.getRecycledViewPool().clear();
        CollectionLayoutManager layout = (CollectionLayoutManager) getLayoutManager();
        layout.resetLayout();
      }
    }
  }


  @Override
  public final boolean isScrolledToTop() {
    // All four edge queries delegate to the CollectionLayoutManager.
    return ((CollectionLayoutManager) getLayoutManager()).isScrolledToTop();
  }

  @Override
  public final boolean isScrolledToLeft() {
    return ((CollectionLayoutManager) getLayoutManager()).isScrolledToLeft();
  }

  @Override
  public final boolean isScrolledToBottom() {
    return ((CollectionLayoutManager) getLayoutManager()).isScrolledToBottom();
  }

  @Override
  public final boolean isScrolledToRight() {
    return ((CollectionLayoutManager) getLayoutManager()).isScrolledToRight();
  }


  @Override
  public final void resetTopPull() {
    // Does nothing until a pull view has been chosen. Both the left and top offsets are cleared,
    // because one pair of views serves both axes.
    if (pullTopView != null) {
      pullTopView.layout(0, 0, 0, 0);
      leftOffset = 0;
      topOffset = 0;
      pullTopView = null;
      topShadowDrawable = null;
      this.requestLayout();
    }
  }

  @Override
  public final void resetBottomPull() {
    // Shifts children back by the accumulated offsets before they are zeroed; this runs even when
    // no bottom pull view was chosen.
    if(getLayoutManager() instanceof PagedLayoutManager){
      this.offsetChildrenVertical(bottomOffset);
			this.offsetChildrenHorizontal(rightOffset);
    }
    if (pullBottomView != null) {
      pullBottomView.layout(0, 0, 0, 0);
      rightOffset = 0;
      bottomOffset = 0;
      pullBottomView = null;
      bottomShadowDrawable = null;
      this.requestLayout();
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    // View.draw calls onDraw before dispatchDraw, so these snapshots are painted under the item
    // views and the sticky header.
    super.onDraw(canvas);

    if (topShadowDrawable != null) {
      topShadowDrawable.draw(canvas);
    }
    if (bottomShadowDrawable != null) {
      bottomShadowDrawable.draw(canvas);
    }

  }

  /** A scroll has started: the touch that started it no longer counts as a touch without a scroll. */
  final void onScrollStarted(boolean active) {
    touchActive = active;
  }

  public final void setActionListener(ActionListener listener) {
    touchListener = listener;
    // cleanup removes the dispatcher stored here; it forwards scroll state changes to the
    // listener.
    attachedScrollListener = new ScrollStateDispatcher(this);
    this.addOnScrollListener(attachedScrollListener);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent motionEvent) {
    boolean b = false;
    // The hit point adds the scroll position so it is in the same coordinates as the header's
    // layout. A touch the header consumes never reaches RecyclerView, and on UP the view is
    // invalidated to redraw its state.
    if (stickyVisible && stickyView != null) {
      int x = (int) motionEvent.getX() + getScrollX();
      int y = (int) motionEvent.getY() + getScrollY();
      Rect rect = new Rect();
      stickyView.getHitRect(rect);
      if (rect.contains(x, y)) {
        b = stickyView.dispatchTouchEvent(motionEvent);
        if (b) {
          if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            invalidate();
          }
          return b;
        }
      }
    }
    b = super.dispatchTouchEvent(motionEvent);
    if (touchListener == null) {
      return b;
    }
    // TOUCH_END is sent at UP or CANCEL only when touchActive was set false after the DOWN, which
    // within this class only onScrollStarted(false) does.
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchActive = true;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (touchListener != null && !touchActive) {
          touchListener.onScrollEvent(ScrollEvent.TOUCH_END);
        }
        break;
    }

    return b;
  }

  public final void setDragHelper(DragHelper2 dragHelper) {
    this.dragHelper = dragHelper;
  }

   @Override
  public final String getWidgetType() {
    return "KonyCollectionView";
  }
}
