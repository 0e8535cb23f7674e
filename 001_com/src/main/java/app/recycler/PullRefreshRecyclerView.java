/*
 * A RecyclerView that adds a pull-down header and a push-up footer for refresh, plus a sticky
 * section header drawn over the rows. initViews builds the header and footer trees (each a
 * LinearLayout holding a TextView) and creates the PullPushHandler. Every touch goes to that
 * handler. The handler calls back through the PullCallbacks methods here to ask where the list
 * stands, to move the header or footer with margins, to change their text and to fire refresh
 * events on the PullRefreshListener. initViews must run before the header, footer and pull
 * callbacks are used, because they read topLayout, bottomLayout, the texts, pullController and
 * pullListener without null checks. The sticky header comes from a SectionProvider. It is
 * recomputed on every measure and by headerScrollListener, and it is drawn and hit-tested by hand
 * rather than added as a child.
 */
package app.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.Tagged;

public class PullRefreshRecyclerView extends RecyclerView implements Tagged, PullPushView, PullCallbacks, IntrinsicSizeView {
    /**
     * Single-attribute state sets in the form Android drawables take for setState.
     */
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private LinearLayout topContainer;
    private LinearLayout topLayout;
    private LinearLayout bottomContainer;
    private LinearLayout bottomLayout;
    private TextView topText;
    private TextView bottomText;
    /**
     * This list's own layout params, starting as MATCH_PARENT on both axes with 2 px margins.
     * setMargins, setHeight and setWrapContentHeight change it in place, and it takes effect
     * through attachLayout or setHeight.
     */
    private LinearLayout.LayoutParams layoutParams;
    private Skin topSkin;
    private Skin bottomSkin;
    private Drawable topDrawable;
    private Drawable bottomDrawable;
    /**
     * Created in initViews. While it is null, onTouchEvent falls back to its own can-scroll checks
     * instead of pull handling.
     */
    private PullPushHandler pullController;
    /**
     * Guards attachLayout so the layout params are applied only once.
     */
    private boolean layoutApplied = false;
    private PullRefreshListener pullListener;
    
    /**
     * downX and downY hold the ACTION_DOWN point, used for the total drag distance. lastX and
     * lastY hold the previous event, used for the per-event delta and the scroll direction.
     */
    private float downX, downY ,lastX, lastY;
	
    /**
     * The system's scaled touch slop in pixels. A drag must go past it before the intercept logic
     * treats it as horizontal or vertical.
     */
    private int touchSlop;
	
    /**
     * Holds up to four padding values, copied in by setPaddings.
     */
    private int[] paddingValues = new int[4];
	
    private boolean wrapContent = false;
	
    /**
     * Only drag states 0, 1 and 2 are used here. onTouchEvent moves state 1 to 2 on finger up and
     * leaves scrolling to super while the state is 0 or 1.
     */
    private DragHelper2 dragHelper;

    TouchListener touchListener;
	
    /**
     * Section index of the header now shown as sticky, or -1 when none. onMeasure resets it so the
     * header is laid out again at the new size.
     */
    private int currentSection = -1;

    /**
     * Never added as a child. dispatchDraw draws it and dispatchTouchEvent hit-tests it by hand
     * after layoutSticky measures and places it.
     */
    private View stickyHeader;
	
    private boolean showSticky;
	
    /**
     * The last decoration added. Every divider-height lookup casts it to ListDivider, so only
     * ListDivider decorations should be added.
     */
    private RecyclerView.ItemDecoration itemDecoration = null;
    ScrollCallback scrollCallback;
	
    private RecyclerView.OnScrollListener scrollListener;
	
    /**
     * Number of leading adapter positions before the section rows. onMeasure subtracts it from the
     * first visible position before calling updateSticky. updateTopHeader adds one per call and
     * cleanup sets it back to 0.
     */
    int sectionOffset = 0;

    boolean scrollLocked;

    /** A programmatic scroll posted and not run yet; a scroll by the user cancels it. */
    Runnable pendingScroll;

    boolean stateFlag = false;
	
    private SectionProvider sectionProvider;
    /**
     * Receives string scroll events. This class itself only sends TOUCH_END, from
     * dispatchTouchEvent.
     */
    public interface ScrollCallback  {
        public void dispatchScrollEvent(String event);
    }
    /**
     * getSectionIndex maps an adapter position to a section index, and updateSticky reads -1 as no
     * section. getSectionView is called with the adapter position, not with the section index.
     */
    public interface SectionProvider {
        public int getSectionIndex(int position);
        public View getSectionView(int section);
    }
    /**
     * Array order is left, top, right, bottom, and it needs at least four entries. The new margins
     * only show once attachLayout or setHeight applies the params.
     */
    public final void setMargins(int[] array) {
        this.layoutParams.leftMargin = array[0];
        this.layoutParams.topMargin = array[1];
        this.layoutParams.rightMargin = array[2];
        this.layoutParams.bottomMargin = array[3];
    }
	
    public final void setVisible(int val) {
        super.setVisibility(val);
    }

    /**
     * Copies as many values as the argument holds. More than four overflows the four-slot array
     * and throws ArrayIndexOutOfBoundsException.
     */
    public final void setPaddings(int[] paddingValues) {
        for (int i = 0; i < paddingValues.length; i++) {
            this.paddingValues[i] = paddingValues[i];
        }
    }

    /**
     * Applies the stored params the first time only. Later margin changes need setHeight, which
     * calls setLayoutParams again.
     */
    public final void attachLayout() {
        if (layoutApplied) {
            return;
        }
        setLayoutParams(this.layoutParams);
        layoutApplied = true;
    }
	
    /**
     * Tears the list down for reuse or disposal. After this getTopContainer and getBottomContainer
     * return null and no touch listener is notified.
     */
    public final void cleanup() {
        this.sectionOffset = 0;
        // Also unregisters headerScrollListener, so sticky headers stop updating on scroll.
        this.resetSticky();
        if (this.scrollListener != null) {
            super.removeOnScrollListener(this.scrollListener);
        }	
        super.setOnFocusChangeListener(null);
        this.clearDisappearingChildren();
        // Clears the drawable callbacks so the skin drawables no longer invalidate this list's
        // views.
        if (this.topDrawable != null) {
            this.topDrawable.setCallback(null);
        }
        if (this.bottomDrawable != null) {
            this.bottomDrawable.setCallback(null);
        }
        this.topContainer = null;
        this.bottomContainer = null;
        this.touchListener = null;
    }

    /**
     * Keeps the last decoration so getDividerHeight and the bottom and top checks can read its
     * divider height.
     */
    @Override
    public void addItemDecoration(ItemDecoration decor) {
        this.itemDecoration = decor;
        super.addItemDecoration(decor);
    }
    /**
     * Applies the new height at once, then posts a RequestLayoutRunnable to run after the current
     * message on the UI thread.
     */
    public final void setHeight(int height) {
        this.layoutParams.height = height;
        setLayoutParams(this.layoutParams);
        post(new RequestLayoutRunnable(this));
    }
    /**
     * Passing false only clears the flag and leaves the current height as it is. The flag is also
     * read by onMeasure and isAutoHeight.
     */
    public final void setWrapContentHeight(boolean wrapContent2) {	
        this.wrapContent = wrapContent2;
        if(this.wrapContent) {	
            this.layoutParams.height = LayoutParams.WRAP_CONTENT;	
        }
    }

    /**
     * Measures the header and hides it above the list with a negative top margin equal to its
     * height. For example, a 48 px header gets a -48 margin. Each call also adds one to
     * sectionOffset, so calling it twice counts two leading rows.
     */
    public final void updateTopHeader() {
        measureView(this.topLayout);
        this.topHeight = this.topLayout.getMeasuredHeight();
        if (this.pullController != null) {
            this.pullController.setPullViewMeasuredHeight(this.topHeight);
        }
        // The controller must know the new height before the margin moves, since it uses that
        // height as the pull threshold.
        setTopMargin(-this.topHeight);
        sectionOffset++;
    }

    public final View getTopContainer() {
        return this.topContainer;
    }

    public final View getBottomContainer() {
        return this.bottomContainer;
    }

    /**
     * Like updateTopHeader, but it hides the footer below with a negative bottom margin and also
     * makes it INVISIBLE until isAtBottom or checkBottomReached shows it. sectionOffset is not
     * changed.
     */
    public final void updateBottomHeader() {
        measureView(this.bottomLayout);
        int measureHeight = this.bottomLayout.getMeasuredHeight();		
        this.bottomHeight = measureHeight;
        if (this.pullController != null) {
            this.pullController.setFooterThreshold(measureHeight);
        }
        setBottomMargin(-this.bottomHeight);
        this.bottomContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * A null skin removes the background instead of keeping the old one.
     */
    public final void setBackgroundSkin(Skin skin) {
        if (skin != null) {
            super.setBackgroundDrawable(skin.getBackgroundDrawable());
        } else {
            super.setBackgroundDrawable(null);
        }
    }
	
    public final void setDragHelper(DragHelper2 dragHelper2) {
        this.dragHelper = dragHelper2;
    }
	
    /**
     * Measures a detached view with no parent size. A positive width or height is measured EXACTLY
     * (1073741824 is MeasureSpec.EXACTLY). MATCH_PARENT, WRAP_CONTENT or a missing dimension is
     * measured UNSPECIFIED with size 0, so the view reports its natural size. A view without
     * params is treated as MATCH_PARENT width and WRAP_CONTENT height.
     */
    private static void measureView(View v) {
        ViewGroup.LayoutParams layoutParams2 = v.getLayoutParams();
        if (layoutParams2 == null) {
            layoutParams2 = new ViewGroup.LayoutParams(-1, -2);
        }
        int js = ViewGroup.getChildMeasureSpec(0, 0, layoutParams2.width);
        int i = layoutParams2.height;
        int makeMeasureSpec = i > 0 ? MeasureSpec.makeMeasureSpec(i, 1073741824) : MeasureSpec.makeMeasureSpec(0, 0);
        v.measure(js, makeMeasureSpec);
    }
	
    /**
     * The default look for a header or footer text with no skin: black 14 sp text on the same
     * light fill that applyTopSkin uses as its fallback.
     */
    private void styleTextView(TextView textView) {
        if (textView == null) {
            return;	
        }
        textView.setTextColor(getResources().getColor(android.R.color.black));
        textView.setTextSize(14);
        textView.setTypeface(Typeface.DEFAULT, 0);
        textView.setBackgroundColor(Color.argb(255, 234, 243, 248));
    }
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    /** Sets or removes topSkin and its stateful topDrawable background.
     *  Also remeasures the topViews for proper margin
     *  positioning. */
    public final void setTopSkin(Skin topSkin2) {
        this.topSkin = topSkin2;
        if (topSkin2 != null) {
            this.topDrawable = topSkin2.getBackgroundDrawable();
            applyTopSkin();
        } else {
            this.topDrawable = null;
            styleTextView(this.topText);
        }
        // Before initViews there is no layout to measure, so only the skin is stored. initViews
        // applies it later because topDrawable is then set.
        if (this.topLayout == null) {
            return;	
        }
        measureView(this.topLayout);
        int measureHeight = this.topLayout.getMeasuredHeight();
        this.topHeight = measureHeight;
        if (this.pullController != null) {
            this.pullController.setPullViewMeasuredHeight(measureHeight);
        }	
    }
	
    /** Sets or removes bottomSkin and its stateful bottomDrawable background.
     *  Also remeasures the bottomViews for proper margin
     *  positioning. */
    public final void setBottomSkin(Skin bottomSkin2) {
        this.bottomSkin = bottomSkin2;
        if (bottomSkin2 != null) {	
            this.bottomDrawable = bottomSkin2.getBackgroundDrawable();
            applyBottomSkin();
        } else {
            this.bottomDrawable = null;	
            styleTextView(this.bottomText);
        }
        // Same as the header: before initViews only the skin and drawable are kept, for initViews
        // to apply.
        if (this.bottomLayout == null) {
            return;	
        }
        measureView(this.bottomLayout);
        int measureHeight = this.bottomLayout.getMeasuredHeight();
        this.bottomHeight = measureHeight;
        if (this.pullController != null) {
            this.pullController.setFooterThreshold(measureHeight);
        }	
    }
	
    /**
     * With a drawable, the text gets it as background plus the skin's font color and attributes.
     * Without one, only the light fallback fill is set and the text color is left as it was.
     */
    private void applyTopSkin() {
        if (this.topText == null) {
            return;
        }
        if (this.topDrawable != null) {
            this.topText.setBackgroundDrawable(this.topDrawable);
            if (this.topSkin != null) {
                this.topText.setTextColor(this.topSkin.getFontColor());
                this.topSkin.applyTo(this.topText);
            }
        } else {
            this.topText.setBackgroundColor(Color.argb(255, 234, 243, 248));	
        }
    }
	
    /**
     * Footer twin of applyTopSkin, with the same drawable-or-fallback choice.
     */
    private void applyBottomSkin() {
        if (this.bottomText == null) {
            return;
        }
        if (this.bottomDrawable != null) {
            this.bottomText.setBackgroundDrawable(this.bottomDrawable);
            if (this.bottomSkin != null) {
                this.bottomText.setTextColor(this.bottomSkin.getFontColor());
                this.bottomSkin.applyTo(this.bottomText);	
            }
        } else {
            this.bottomText.setBackgroundColor(Color.argb(255, 234, 243, 248));	
        }
    }
	
    /**
     * Measured height of topLayout and so the distance the header is hidden above.
     * updatePullMargin subtracts it from every pull offset, and it stays 0 until a measure runs.
     */
    private int topHeight;
	
    /**
     * Measured height of bottomLayout. It is the footer threshold given to the controller and the
     * base of resetPushView's hidden margin.
     */
    private int bottomHeight;
	
    /**
     * Builds both view trees from the application context, applies any skin set earlier, and only
     * then creates the controller. The controller's callbacks write to topText and bottomText, so
     * those must exist first. The heights handed over are 0 unless a measure already ran.
     */
    public final void initViews(PullRefreshListener pullRefreshListener) {
        this.pullListener = pullRefreshListener;	
        Context context = KonyMain.getAppContext();
        this.topContainer = new LinearLayout(context);
        this.topContainer.setId(549);
        this.topContainer.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        this.topLayout = new LinearLayout(context);
        this.topLayout.setId(550);
        this.topLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        this.topText = new TextView(context);
        this.topText.setId(551);
        // One params object is shared by topText and bottomText: MATCH_PARENT on both axes, with
        // gravity 16, which is Gravity.CENTER_VERTICAL. Changing it for one text changes both.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -1);
        layoutParams2.gravity = 16;
        this.topText.setLayoutParams(layoutParams2);
        // 19 is Gravity.CENTER_VERTICAL combined with Gravity.LEFT.
        this.topText.setGravity(19);
        this.topText.setPadding(25, 3, 0, 3);
        if (this.topDrawable != null) {
            applyTopSkin();
        } else {
            styleTextView(this.topText);
        }
        this.topLayout.addView(this.topText);
        this.topContainer.addView(this.topLayout);
        this.bottomContainer = new LinearLayout(context);
        this.bottomContainer.setId(552);
        this.bottomContainer.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        this.bottomLayout = new LinearLayout(context);
        this.bottomLayout.setId(553);
        this.bottomLayout.setBackgroundColor(Color.argb(255, 234, 243, 248));
        this.bottomLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        this.bottomText = new TextView(context);
        this.bottomText.setId(554);
        this.bottomText.setLayoutParams(layoutParams2);
        this.bottomText.setGravity(19);
        this.bottomText.setPadding(25, 3, 0, 3);
        if (this.bottomDrawable != null) {
            applyBottomSkin();
        } else {
            styleTextView(this.bottomText);
        }
        this.bottomLayout.addView(this.bottomText);
        this.bottomContainer.addView(this.bottomLayout);
        this.pullController = new PullPushHandler(this);
        this.pullController.setPullViewMeasuredHeight(this.topHeight);
        this.pullController.setFooterThreshold(this.bottomHeight);
        // Header state 0 and footer state 4 are also the states that updatePullState(3) and
        // updatePushState(7) return the controller to after a refresh fires.
        this.pullController.setHeaderState(0);
        this.pullController.setFooterState(4);
    }
    /**
     * Turns off fading edges and focus on touch, and sets up default MATCH_PARENT params with 2 px
     * margins. These params are not applied until attachLayout or setHeight runs.
     */
    public PullRefreshRecyclerView(Context context) {
        super(context);
        super.setVerticalFadingEdgeEnabled(false);
        super.setHorizontalFadingEdgeEnabled(false);
        super.setDrawingCacheBackgroundColor(0);
        super.setFocusableInTouchMode(false);
		
        this.layoutParams = new LinearLayout.LayoutParams(-1, -1);
        this.layoutParams.bottomMargin = 2;
        this.layoutParams.rightMargin = 2;
        this.layoutParams.topMargin = 2;
        this.layoutParams.leftMargin = 2;	
		
        this.touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
		
        // Registered once for the life of the view. cleanup does not remove it.
        addOnScrollListener(new SegmentScrollListener(this));
    }
	
    /**
     * Decides who owns a gesture. Every event goes first to touchListener and the pull controller.
     * On a move, a mostly horizontal drag past the slop hands the gesture back to the parent, and
     * a vertical drag past the slop that the list can follow is intercepted. For example, with a
     * slop of 24, a down at (100,200) and a move to (140,210) gives xDiff 40 and yDiff 10, so the
     * list declines and the parent may take it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouchEvent(event);
        }
        float currentY = event.getY();
        float currentX = event.getX();	
        if(pullController != null) {	
            pullController.onTouchDown(event);
        }
        if(pullListener!= null && event.getAction() == MotionEvent.ACTION_DOWN) {
            pullListener.onTouchStart();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastY = currentY;
                this.downY = currentY;
                this.lastX = currentX;
                this.downX = currentX;
            	((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
            {
                int yDiff = (int) Math.abs(currentY - this.downY);
                int xDiff = (int) Math.abs(currentX - this.downX);
                // A negative delta means the finger moved up since the last event, so canScroll
                // checks room toward the end.
                boolean scrollUp = canScroll((int) (currentY - this.lastY));		
                int lastYDiff = (int) Math.abs(currentY - this.lastY);
                int lastXDiff = (int) Math.abs(currentX - this.lastX);		
                this.lastY = currentY;
                this.lastX = currentX;
                if(xDiff > yDiff && lastXDiff > lastYDiff && xDiff > this.touchSlop) {
            		getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                } else if(yDiff > this.touchSlop && scrollUp) {
            		return true;	
            	}
                break;
            }
        }	
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Whether the content can move in the finger's direction, judged from the first visible
     * position and the pixel edges of the laid-out children. A negative diff asks for room at the
     * end: more items after the visible run, or the last child reaching past the bottom padding. A
     * positive diff asks for room at the start. Zero accepts either. For example, with 20 items,
     * first visible 15 and 5 children, 15+5 is not below 20, so only the last child's overflow
     * counts. An empty list or one without an adapter gives false. Needs a LinearLayoutManager.
     */
    private boolean canScroll(int diff) {
        RecyclerView.Adapter adapter = getAdapter();
        int childCount = getChildCount();
        if (childCount == 0 || getLayoutManager() == null || adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        int firstPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        int lastChild = getChildAt(childCount - 1).getBottom();
        int firstChild = getChildAt(0).getTop();
        if (diff < 0) {
            return (firstPosition + childCount < getAdapter().getItemCount()) || lastChild > getHeight() - getPaddingBottom();
        } else if (diff > 0) {
            return firstPosition > 0 || firstChild < getPaddingTop();
        } else {
            return (firstPosition + childCount < getAdapter().getItemCount()) || lastChild > getHeight() - getPaddingBottom() || firstPosition > 0 || firstChild < getPaddingTop();
        }
    }
    
    /**
     * With a controller, each event goes to it and then to normal scrolling. Without one, a move
     * the list cannot follow is refused (false) and the parent may intercept.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {	
        if(pullListener!= null && event.getAction() == MotionEvent.ACTION_DOWN) {
            pullListener.onTouchStart();
        }
        // On finger up, a drag in state 1 is moved to state 2 with -1 coordinates.
        if (this.dragHelper != null && this.dragHelper.getDragState() == 1 && event.getAction() == MotionEvent.ACTION_UP) {	
            this.dragHelper.setDragState(2, -1, -1);
        }
        if (this.pullController != null) {
            this.pullController.onTouchMoveOrUp(event);	
        } else if (getAdapter() != null && getChildCount() > 0) {
            // While a drag helper is in state 0 or 1, the can-scroll check is skipped and
            // RecyclerView handles the event.
            if (this.dragHelper != null && (this.dragHelper.getDragState() == 0 || this.dragHelper.getDragState() == 1)) {
                return super.onTouchEvent(event);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
                int diff = (int) (event.getY() - this.lastY);
                this.lastX = event.getX();
                this.lastY = event.getY();
                if (!canScroll(diff)) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }
	
    @Override
    public final void onReachingBeginning() {
        if (this.pullListener != null) {
            this.pullListener.onReachingBeginning();	
        }
        KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Reaching Begining callback");
    }
	
    @Override
    public final void onReachingEnd() {
        if (this.pullListener != null) {
            this.pullListener.onReachingEnd();	
        }
        KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Reaching End callback");
    }
	
    @Override
    public final void onPullToRefresh() {
        if (this.pullListener != null) {
            this.pullListener.onPullRefresh();
        }
    }
	
    @Override
    public final void onPushToRefresh() {
        if (this.pullListener != null) {
            this.pullListener.onPushRefresh();	
        }
    }
	
    @Override
    public final void updatePullState(int i) {
        String str = "";
        switch (i) {
            case 1:
                str = this.pullText;
                break;
            case 2:
                str = this.releaseText;
                break;
            case 3:
                KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Pull to Refresh callback");
                str = "Refresh .. ";	
                // Puts the controller back to header state 0 so the next pull starts over.
                this.pullController.setHeaderState(0);
                break;
            default:
                break;
        }
        this.topText.setText(str);
    }
    @Override
    public final void updatePushState(int i) {
        String str = "";
        switch (i) {
            case 5:
                str = this.pushText;
                break;
            case 6:
                str = this.releaseBottomText;
                break;
            case 7:
                KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Push to Refresh callback");
                str = "Refresh .. ";	
                this.pullController.setFooterState(4);
                break;
        }
        this.bottomText.setText(str);
    }
	
    @Override
    public final void updatePullMargin(int i) {
        if (this.pullListener.isPullToRefreshEnabled() && i != 0) {
            KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " -------- diff value --- " + i);
            int i4 = (-i) - this.topHeight;
            KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " -------- new margin value --- " + i4);
            setTopMargin(i4);
        }
    }
	
    /**
     * Only the top margin is set and the other sides go to 0. The list itself is re-laid out so
     * the rows shift with the header.
     */
    private void setTopMargin(int margin) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.topLayout.getLayoutParams();	
        marginLayoutParams.setMargins(0, margin, 0, 0);
        this.topLayout.setLayoutParams(marginLayoutParams);
        requestLayout();	
    }
	
    @Override
    public final void updatePushMargin(int i) {
        if (!this.pullListener.isPushToRefreshEnabled()) {
            return;	
        }
        setBottomMargin(i);
    }
	
    /**
     * Only the bottom margin is set and the other sides go to 0. The list is re-laid out so the
     * footer moves.
     */
    private void setBottomMargin(int margin) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.bottomLayout.getLayoutParams();
        marginLayoutParams.setMargins(0, 0, 0, margin);
        this.bottomLayout.setLayoutParams(marginLayoutParams);
        requestLayout();
    }
    @Override
    public final int getPullScrollOffset() {
        int i = -1;
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        if (firstPos == 0) {
            return getTopScrollOffset();
        }
        if (firstPos == 1) {
            // Without a decoration this is -1, so the flush check at position 1 can only pass with
            // a ListDivider of height 0.
            int height = this.itemDecoration != null ? ((ListDivider) this.itemDecoration).getDividerHeight() : -1;
            View divider = getChildAt(1);
            if (height == 0 && divider != null && divider.getTop() - getPaddingTop() == 0) {
                return getTopScrollOffset();
                
            }
            resetPullView();
            return 1;
        }
        if (firstPos > 1) {
            return -1;
        }
        return i;
    }
	
    /**
     * With pull enabled, it returns 0 if a second child exists and -1 if not. Otherwise it returns
     * the first child's distance from the top padding: 0 when flush and negative when partly
     * scrolled off. An empty list gives 0.
     */
    private int getTopScrollOffset() {
        if (this.pullListener.isPullToRefreshEnabled()) {
            return getChildAt(1)!= null ? 0: -1;
        } else {
            View v = getChildAt(0);
            if (v != null) {
                return v.getTop() - getPaddingTop();
            }
        }	
        return 0;
    }
	
    @Override
    public final boolean isAtTop() {
        boolean z = false;
        View childAt;
        if (this.pullListener.isPullToRefreshEnabled()) {
            if (((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                return true;
            }
            childAt = getChildAt(1);
        } else {
            childAt = getChildAt(0);
        }
        if (!(childAt == null || childAt.getTop() - getPaddingTop() != 0)) {
            z = true;	
        }
        return z;
    }
	
    @Override
    public final boolean isAtBottom() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();	
        int navigationPadding = layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition();
        int itemCount = layoutManager.getItemCount();
        if (navigationPadding == itemCount) {
            if (this.pullListener.isPushToRefreshEnabled()) {	
                this.bottomContainer.setVisibility(View.VISIBLE);	
                return true;	
            }
            return checkBottomReached();
        } else if (this.pullListener.isPushToRefreshEnabled() && navigationPadding == itemCount - 1) {
            return checkBottomReached();
        } else {
            return false;
        }
    }
	
    /**
     * True only when the last child's bottom plus the divider height equals the layout manager
     * height exactly. For example, 799 + 1 = 800 passes, while one pixel less fails. Without a
     * decoration -1 is added. When push is enabled, a match also shows the footer.
     */
    private boolean checkBottomReached() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        View lastView = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
        if(lastView == null) {
            return false;	
        }
        int dividerHeight = this.itemDecoration != null ? ((ListDivider) this.itemDecoration).getDividerHeight() : -1 ;
        int bottom = lastView.getBottom() + dividerHeight;
        int top = layoutManager.getHeight();
        if(bottom == top) {
            if(this.pullListener.isPushToRefreshEnabled()) {
                this.bottomContainer.setVisibility(View.VISIBLE);
            }
            return true;	
        }
        return false;
    }
	
    @Override
    public final int getFirstChildHeight() {
        View childAt = getChildAt(0);
        if (childAt != null) {
            return childAt.getHeight();	
        }
        return -1;
    }
	
    @Override
    public final void resetPullView() {
        setTopMargin(-(this.topHeight + this.topLayout.getHeight()));
        if (this.pullListener.isPullToRefreshEnabled() && getFirstChildHeight() > this.topHeight) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            if (layoutManager.findFirstVisibleItemPosition() != 0) {
                return;	
            }	
            layoutManager.scrollToPosition(0);
        }
    }
	
    @Override
    public final void resetPushView() {	
        setBottomMargin(-(this.bottomHeight + this.bottomLayout.getHeight()));
        this.bottomContainer.setVisibility(View.INVISIBLE);
    }
	
    @Override
    public final long getIntrinsicWidth() {
        return AppConfig2.getLong("SegUIWidth");
    }
	
    @Override
    public final long getIntrinsicHeight() {
        return AppConfig2.getLong("SegUIHeight");
    }
	
    /**
     * Default prompt texts. The setters below replace them with localized strings.
     */
    private String pullText = "Pull to refresh";
	
    private String releaseText = "Release to refresh";
	
    private String pushText = "Push to refresh";
	
    private String releaseBottomText = "Release to refresh";
	
    /**
     * Looks the text up through the app's localization with the text as key in a one-element
     * array. A null argument or a null lookup falls back to the default.
     */
    public final void setPullText(String pullText2) {
        if (pullText2 != null) {
            String translatedString = (String) AppConfig.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{pullText2});
            if (translatedString == null || translatedString.length() < 0) {
                this.pullText = "Pull to refresh";	
            } else {
                this.pullText = translatedString;
            }
        } else {
            this.pullText = "Pull to refresh";
        }
    }
	
    /**
     * Same lookup and fallback as setPullText, for the footer's push prompt.
     */
    public final void setPushText(String pushText2) {
        if (pushText2 != null) {
            String translatedString = (String) AppConfig.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{pushText2});
            if (translatedString == null || translatedString.length() < 0) {
                this.pushText = "Push to refresh";
            } else {
                this.pushText = translatedString;
            }
        } else {	
            this.pushText = "Push to refresh";
        }
    }
	
    /**
     * Same lookup and fallback, for the header's release prompt.
     */
    public final void setReleaseText(String releaseText2) {
        if (releaseText2 != null) {
            String translatedString = (String) AppConfig.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{releaseText2});
            if (translatedString == null || translatedString.length() < 0) {
                this.releaseText = "Release to refresh";
            } else {	
                this.releaseText = translatedString;
            }
        } else {
            this.releaseText = "Release to refresh";
        }
    }
	
    /**
     * Same lookup and fallback, for the footer's release prompt.
     */
    public final void setReleaseBottomText(String releaseBottomText2) {
        if (releaseBottomText2 != null) {
            String translatedString = (String) AppConfig.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{releaseBottomText2});
            if (translatedString == null || translatedString.length() < 0) {
                this.releaseBottomText = "Release to refresh";	
            } else {
                this.releaseBottomText = translatedString;
            }
        } else {
            this.releaseBottomText = "Release to refresh";
        }
    }
    @Override
    public final boolean isAutoHeight() {
        return this.wrapContent;
    }
    @Override
    public final boolean shouldResetHeaderScrollingAction() {
        return getScrollState() != SCROLL_STATE_IDLE;
    }

    /** Stops a fling that the pull at the top started. */
    @Override
    public final void resetHeaderScrollingAction() {
        stopScroll();
    }

    @Override
    public final void resetScrollingAction() {
        stopScroll();
    }

    /**
     * Returns 0 with no decoration, unlike the internal lookups, which use -1 in that case.
     */
    public final int getDividerHeight() {
        return this.itemDecoration != null ? ((ListDivider) this.itemDecoration).getDividerHeight() : 0;
    }

    /**
     * When keep is false, it removes the queued runnable from the message queue and clears the
     * field. When keep is true or nothing is pending, it does nothing.
     */
    static void cancelPendingScroll(PullRefreshRecyclerView view, boolean keep) {
        if (!keep && view.pendingScroll != null) {
            view.removeCallbacks(view.pendingScroll);
            view.pendingScroll = null;
        }
    }

    @Override
    public final String getWidgetType() {
        return "KonyRecyclerView";
    }
    /**
     * Each call registers a new ScrollStateListener. cleanup removes only the one stored last.
     */
    public final void setScrollCallback(ScrollCallback scrollCallback2) {
        this.scrollCallback = scrollCallback2;
        this.scrollListener = new ScrollStateListener(this);
        addOnScrollListener(this.scrollListener);
    }
    /**
     * Set on a down and cleared on an up or cancel, so TOUCH_END goes out once per gesture, and
     * only if its down was seen while a callback was set.
     */
    boolean touchActive = false;
    @Override // android.view.View
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(this.showSticky && stickyHeader != null) {
            drawChild(canvas, stickyHeader, getDrawingTime());	
        }
    }
	
    /** Gives touches on the sticky header to it first, then reports touch end to the scroll callback. */
    @Override // android.view.ViewGroup
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(this.showSticky && stickyHeader != null) {
            // The touch point is turned into content coordinates so it can be compared with the
            // header's hit rect.
            int offset = (int) ev.getX() + getScrollX();
            int offsetY = (int) ev.getY() + getScrollY();
            Rect r = new Rect();
            stickyHeader.getHitRect(r);
            if(r.contains(offset, offsetY)) {
                boolean intercepted = stickyHeader.dispatchTouchEvent(ev);
                // A touch the header consumes never reaches the rows or the scroll callback. On
                // finger up the list is redrawn so the header's pressed state clears.
                if(intercepted) {
                    if(ev.getAction() == MotionEvent.ACTION_UP) {	
                        invalidate();
                    }
                    return intercepted;	
                }
            }
        }
        boolean intercepted2 = super.dispatchTouchEvent(ev);	
        if (this.scrollCallback == null) {
            return intercepted2;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchActive = true;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.scrollCallback != null && this.touchActive) {
                    this.touchActive = false;
                    this.scrollCallback.dispatchScrollEvent(ScrollEvent.TOUCH_END);
                    break;
                }
            default:
                break;
        }
        return intercepted2;
    }
	
    /**
     * Measures a view at exactly this list's measured width with unbounded height. It returns 0
     * for null and needs this list to have been measured first.
     */
    public final int measureHeight(View header) {
        if (header == null) {
            return 0;	
        }
        measureChild(header, MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));	
        return header.getMeasuredHeight();	
    }
	
    public final void setSectionProvider(SectionProvider sectionProvider2) {
        // Removing before adding keeps repeated calls from registering the same listener twice.
        this.sectionProvider = sectionProvider2;
        removeOnScrollListener(this.headerScrollListener);
        addOnScrollListener(this.headerScrollListener);
    }
	
    /**
     * Rows before this many positions get a negative position in updateSticky and hide the sticky
     * header.
     */
    public final void setSectionOffset(int offset) {
        this.sectionOffset = offset;
    }
	
    public final void resetSticky() {
        // Clears the header and section and stops scroll-driven updates. setSectionProvider turns
        // them back on.
        this.stickyHeader = null;
        this.currentSection = -1;	
        removeOnScrollListener(this.headerScrollListener);
    }
	
    /**
     * Drives sticky header updates while scrolling. It is registered only between
     * setSectionProvider and resetSticky.
     */
    RecyclerView.OnScrollListener headerScrollListener = new WidgetScrollListener(this);
	
    /**
     * Measures the header at the list's width with unbounded height and places it at the top edge.
     * ContainerView headers are first flagged as sticky and given the list's height.
     */
    private void layoutSticky(View header) {
        if(header  == null) {
            return;	
        }
        this.stickyHeader = header;	
        if(this.stickyHeader instanceof ContainerView) {
            ((ContainerView) this.stickyHeader).setSticky(true);
            ((ContainerView) this.stickyHeader).setParentHeight(this.getMeasuredHeight());
        }	
        this.measureChild(this.stickyHeader, MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.stickyHeader.layout(0, 0, this.stickyHeader.getMeasuredWidth(), this.stickyHeader.getMeasuredHeight());	
    }
	
    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(this.wrapContent && widthMeasureSpec != 0 && heightMeasureSpec == 0) {
            ((SegLayoutManager) this.getLayoutManager()).measureWrapContent();
        }	
        if (!(getParent() instanceof ContainerView) && getLayoutManager() != null) {	
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);	
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);	
            int width = MeasureSpec.getSize(widthMeasureSpec);	
            int height = MeasureSpec.getSize(heightMeasureSpec);	
            int widthTemp = 0;	
            int heightTemp = 0;	
            int childCount = this.getChildCount();	
            if (childCount > 0 && (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED)) {	
                View child = this.getChildAt(0);	
                widthTemp = child.getMeasuredWidth();	
                heightTemp = child.getMeasuredHeight();	
            }    
            // Mode 0 is MeasureSpec.UNSPECIFIED, so only unbounded sides take the child's size.
            if (widthMode == 0) {        
                width = widthTemp;	
            }
			
            if (heightMode == 0) {	
                height = heightTemp;	
            }    
            setMeasuredDimension(width, height);	
        }
        // Forgetting the section forces updateSticky to lay the header out again at the new width.
        this.currentSection = -1;
        if(this.sectionProvider != null) {
            // Subtracting the offset turns leading non-section rows into negative positions, which
            // hide the sticky header.
            updateSticky(((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition() - this.sectionOffset);
        }
    }
	
    /** Shows, replaces or pushes up the sticky section header for the given position. */
    public final void updateSticky(final int position) {
        // A negative position or no provider hides the header.
        if(position < 0 || this.sectionProvider == null) {
            this.showSticky = false;
            return;	
        }
        // The next row's section picks the mode. State 0 hides the header when there are no
        // children or the next row has no section. State 1 shows the section header normally.
        // State 2, when the next row's index equals its own position, pushes the header up as that
        // row arrives.
        int nextPosition = position + 1;
        int lastVisible = this.getChildCount();
        int nextState = 0;
        if(nextPosition >= 0 && lastVisible != 0) {
            int nextSection = this.sectionProvider.getSectionIndex(nextPosition);
            if( nextSection != -1) {
                nextState = 1;
                if(nextSection != -1 && nextPosition == nextSection ) {
                    nextState = 2;	
                }
            }	
        }
        switch(nextState) {
            case 0:
                this.showSticky = false;	
                break;
            case 1:
                {
                    if(this.sectionProvider == null) {
                        return;	
                    }	
                    // A new header view is built only when the section changes. Otherwise a header
                    // left pushed up is moved back to the top.
                    int newSection = this.sectionProvider.getSectionIndex(position);
                    if(this.currentSection != newSection) {
                        View header = this.sectionProvider.getSectionView(position);
                        if(header != null) {	
                            this.layoutSticky(header);
                        }
                    } else if(this.stickyHeader != null && this.stickyHeader.getTop() != 0) {	
                        this.stickyHeader.layout(0, 0, this.stickyHeader.getMeasuredWidth(), this.stickyHeader.getMeasuredHeight());
                    }	
                    this.currentSection = newSection;
                    this.showSticky = true;	
                }
                break;
            case 2:
                {
                    if(this.sectionProvider == null) {
                        return;
                    }	
                    // If no header exists yet, one is built first so there is something to push.
                    if(this.stickyHeader == null) {
                        View header2 = this.sectionProvider.getSectionView(position);
                        if(header2 != null) {
                            this.layoutSticky(header2);	
                            this.showSticky = true;	
                        }
                    }
                    View firstVisible = this.getChildAt(0);
                    if (firstVisible != null) {
                        int bottom = firstVisible.getBottom();
                        int headerHeight = this.stickyHeader != null ? this.stickyHeader.getHeight() : 0;
                        // The header moves up by however much the first child's bottom falls short
                        // of the header height. For example, a bottom of 30 with a 50 px header
                        // gives an offset of -20, so the header spans from -20 to 30 and meets the
                        // next row.
                        int offset = bottom < headerHeight? bottom - headerHeight : 0;
                        int newSection2 = this.sectionProvider.getSectionIndex(position);	
                        if(this.currentSection != newSection2) {	
                            View header3 = this.sectionProvider.getSectionView(position);
                            if(header3 != null) {	
                                this.layoutSticky(header3);
                            }
                        }
                        // The header is re-laid out only when its top is not already at the
                        // offset.
                        if(this.stickyHeader != null && this.stickyHeader.getTop() != offset) {	
                            this.stickyHeader.layout(0, offset, this.stickyHeader.getMeasuredWidth(), offset+this.stickyHeader.getMeasuredHeight());
                        }	
                        this.currentSection = newSection2;	
                        this.showSticky = true;	
                    }
                }
                break;		
        }	
    }
}
