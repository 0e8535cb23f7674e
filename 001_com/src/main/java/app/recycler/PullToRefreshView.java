/*
 * Wraps one content view between a header and a footer, which negative padding hides, and turns a
 * drag past either scrolled end into refresh callbacks on a PullRefreshListener. setContentView
 * builds the header and footer (a text row when vertical, an arrow image when horizontal), adds
 * them around the content, measures them and hides them. onInterceptTouchEvent waits for a drag
 * past the slop toward an end the content has reached, then sets isDragging and pullDirection.
 * onTouchEvent then scrolls this view by a damped distance, arms mState once the header or footer
 * is fully shown, and on release fires the end and refresh callbacks and scrolls back.
 * setHorizontal must come before setContentView, header and footer styles reach the text only
 * after it, and a listener must be set before touches.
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
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;

public final class PullToRefreshView extends LinearLayout {

	private static final int PROP_ORIENTATION_VERTICAL_INT = 0;
    private static final int PROP_ORIENTATION_HORIZONTAL_INT = 1;
	private static final String DEFAULT_PULL_LABEL = "Pull to refresh";
	private static final String DEFAULT_RELEASE_LABEL = "Release to refresh";
	private static final String DEFAULT_PUSH_LABEL = "Push to refresh";
	private static final String DEFAULT_RELEASE_PUSH_LABEL = "Release to refresh";
    /**
     * Values held in mState: which refresh, if any, a release would fire.
     */
    private static final int RAISE_PULL_TO_REFRESH = 1;
    private static final int RAISE_PUSH_TO_REFRESH = 2;
    private static final int RAISE_NONE = 0;
    /**
     * Derived once in the constructor from the two enabled flags.
     */
    private static final int MODE_DISABLED = 0;
    private static final int MODE_PULL_DOWN_FROM_TOP = 1;
    private static final int MODE_PULL_UP_FROM_BOTTOM = 2;
    private static final int MODE_BOTH = 3;
	private float lastX;
	private float initialY;
	private float initialX;
	private float lastY;
	/**
	 * Minimum travel along the dominant axis before a drag is taken over.
	 */
	private float touchSlop;
	/**
	 * Measured header size: it is both the negative padding that hides the header and the damped
	 * distance a pull must exceed to arm a refresh.
	 */
	private int headerHeight;
	private int footerHeight;
    /////// Header design///////
    private LinearLayout headerLayout;
	private LinearLayout footerLayout;
	private TextView footerText;
	private View contentView;
	private PullRefreshListener listener;
    private int mode;
    /**
     * Armed state of the current drag, one of the RAISE_ values; reset to RAISE_NONE on every
     * release.
     */
    private int mState;
    private TextView headerText;
    /**
     * Only PROP_ORIENTATION_VERTICAL_INT and PROP_ORIENTATION_HORIZONTAL_INT are handled; it is
     * read by setContentView, so it must be set before that call.
     */
    private int orientation = PROP_ORIENTATION_VERTICAL_INT;
    private ImageView headerArrow;
    private ImageView footerArrow;
    private Skin headerStyle;
    private Skin footerStyle;
    private Drawable headerDrawable;
    private Drawable footerDrawable;
    private String headerPullLabel = DEFAULT_PULL_LABEL;
    private String headerReleaseLabel = DEFAULT_RELEASE_LABEL;
    private String footerPushLabel = DEFAULT_PUSH_LABEL;
    private String footerReleaseLabel = DEFAULT_RELEASE_PUSH_LABEL;
	private Context mContext;
	private boolean headerEnabled;
	private boolean footerEnabled;
	private RotateAnimation arrowAnimation;
	private int pullDirection; // 1 for pull down 2 for pull up
	/**
	 * True only between an intercepted drag start and the following UP or CANCEL; it is set only
	 * in onInterceptTouchEvent.
	 */
	private boolean isDragging;
	
	public PullToRefreshView(Context context, boolean headerEnabled_, boolean footerEnabled_, ViewGroup.LayoutParams params){
	    super(context);
	    mContext = context;
	    // Subtracts 22 from the platform's scaled slop, so a drag starts after a shorter move: a
	    // slop of 24 px becomes 2 px, and a platform slop under 22 gives a negative threshold that
	    // any move exceeds.
	    touchSlop = (float) ViewConfiguration.get(mContext).getScaledTouchSlop()-22;
	    headerEnabled = headerEnabled_;
	    footerEnabled = footerEnabled_;
	    
	    // Both flags give MODE_BOTH, one flag gives the matching single end, and neither gives
	    // MODE_DISABLED.
	    if (headerEnabled && footerEnabled)
	    	mode = MODE_BOTH; 
	    else if (headerEnabled)
	    	mode = MODE_PULL_DOWN_FROM_TOP;
	    else if (footerEnabled)
	    	mode = MODE_PULL_UP_FROM_BOTTOM; 
	    else 
	    	mode = MODE_DISABLED;	    
	    
	    // Without supplied params the view fills its parent.
	    if(params != null)
	    	setLayoutParams(params);
	    else
	    	setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event){
    	
    	((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);

    	// The parent was already told not to intercept, and that is repeated on every event. Raw
    	// codes 3 and 1 are ACTION_CANCEL and ACTION_UP, and either one ends a drag. With no
    	// listener nothing is intercepted, so isDragging can become true only while a listener is
    	// set, which onTouchEvent relies on.
    	if(event.getAction() == 3 || event.getAction() == 1 || listener == null) {
            isDragging = false;
            return false;
        }
        
        int action = event.getAction();
        
        // Code 2 is ACTION_MOVE; once a drag has started, every further move goes straight to
        // onTouchEvent.
        if(action == 2 && isDragging){
            return true;
		}
		
        switch(action){
            case MotionEvent.ACTION_DOWN:
            	if(!canStartPull())
            		break;

            	// This down point is the origin both for the slop test below and for the damped
            	// offset computed in onTouchEvent.
            	initialY = event.getY();
            	lastY = initialY;
            	
            	initialX = event.getX();
            	lastX = initialX;
            	
            	isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
		        // Content is at neither end, so the gesture is handed back to the parent to scroll
		        // normally.
		        if(!canStartPull()){
		        	((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(false);
		            break;
		        }
		        float y = event.getY();
		        // lastY stays at the down point until a drag begins, so diff is the total travel
		        // since down. For example, with a slop of 2, a down at y=100 and a move to y=104
		        // give diff 4, which starts a pull down if the content is at its top.
		        float diff = y - lastY;
		        float absDiff = Math.abs(diff);
		        
		        float x = event.getX();
		        float diffX = x - lastX;
		        float absDiffX = Math.abs(diffX);
                // The travel must exceed the slop and be larger than the travel on the cross axis,
                // so diagonal moves favour whichever axis moved more.
                if (orientation == PROP_ORIENTATION_VERTICAL_INT && absDiff > touchSlop && absDiff > absDiffX)
                { 
                    // Positive travel, meaning the finger moves down or right, counts as a pull
                    // from the start, and negative travel counts as a push from the end. Each
                    // needs its mode to allow it and the content to sit at that end.
                    if(canPullDown() && diff >= 1.0F && isAtTop()) {
						lastY = y;
						isDragging = true;
						pullDirection = 1;
                    } else
                    if(canPullUp() && diff <= -1F && isAtBottom()) {
						lastY = y;
						isDragging = true;
						pullDirection = 2;
                    } 
                }
                else if (orientation == PROP_ORIENTATION_HORIZONTAL_INT && absDiffX > touchSlop && absDiffX > absDiff)
                {
                    
                    if(canPullDown() && diffX >= 1.0F && isAtTop()) {
                        lastX = x;
                        isDragging = true;
						pullDirection = 1;
                    } else
                    if(canPullUp() && diffX <= -1F && isAtBottom()) {
                        lastX = x;
                        isDragging = true;
						pullDirection = 2;
                    } 
                }
                else if((orientation == PROP_ORIENTATION_HORIZONTAL_INT && absDiff > absDiffX) ||
                        (orientation == PROP_ORIENTATION_VERTICAL_INT && absDiffX > absDiff))
		        {
                    ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        
        // Returning true steals the rest of the gesture from the content and routes it to
        // onTouchEvent.
        return isDragging;
    }
    
    private boolean canStartPull()
    {
    	
    	// This gate is checked on DOWN and on every intercepted MOVE. MODE_DISABLED and MODE_BOTH
    	// pass at either end; the direction itself is decided later by canPullDown, canPullUp and
    	// the listener's enabled flags.
    	switch (mode) {
    	
    	case MODE_PULL_UP_FROM_BOTTOM:
    		//pull up is allowed only from the bottom
    		return isAtBottom();

    	case MODE_PULL_DOWN_FROM_TOP:
    		//pull down is allowed only from the top
    		return isAtTop();
    		
    	case MODE_DISABLED:
    		//pull is allowed from both ends
    		return (isAtBottom() || isAtTop());
    		
        case MODE_BOTH:
        	// Any end pulling is allowed
			return (isAtBottom() || isAtTop());
        default:
			return false;
    	}
    }
    
    // Return whether the View scrolled to the Top
    private boolean isAtTop() 
    {
        // For a vertical AdapterView the first row only has to be visible, so a partly scrolled
        // first row still counts as top. A horizontal AdapterView always counts as being at both
        // ends. Any other content is at top when its own scroll offset is zero.
        if(contentView instanceof AdapterView) 
        {
        	if(orientation == PROP_ORIENTATION_VERTICAL_INT)
        	{	
        		return (((AdapterView)contentView).getFirstVisiblePosition() == 0);
	        }
        	else if(orientation == PROP_ORIENTATION_HORIZONTAL_INT) {
        		return true;
        	}
        }
        else{
            if(orientation == PROP_ORIENTATION_VERTICAL_INT){
            	return contentView.getScrollY() == 0;
            }
            else if(orientation == PROP_ORIENTATION_HORIZONTAL_INT){
            	return contentView.getScrollX() == 0;
            }
        }
        // Reached only when orientation holds neither known value.
        return false;
   }

    //Return whether the View scrolled to the Bottom
    private boolean isAtBottom() 
    {
    	if(contentView instanceof AdapterView) 
        {
            if(orientation == PROP_ORIENTATION_VERTICAL_INT)    
            {
                // The list counts as near the bottom when its last or second-to-last item is
                // visible. For example, with 20 items and positions 12 to 18 visible, 18 >= 18
                // passes. The child index is then 18 - 12 = 6, and that row's bottom edge decides
                // the result.
                final int lastItemPosition = ((AdapterView)contentView).getCount() - 1;
                final int lastVisiblePosition = ((AdapterView)contentView).getLastVisiblePosition();
                if (lastVisiblePosition >= lastItemPosition - 1)
                {
                	final int childIndex = lastVisiblePosition - ((AdapterView)contentView).getFirstVisiblePosition();
                	final View lastVisibleChild = ((ViewGroup)contentView).getChildAt(childIndex);
                    if (lastVisibleChild != null)
                    {
                        return lastVisibleChild.getBottom() <= contentView.getBottom();
                    }
                }
            }
            else if(orientation == PROP_ORIENTATION_HORIZONTAL_INT)
            {
            	return true;
            }
        }
        else
        {
            // Non-adapter content is treated as a ViewGroup whose first child is the scrolled
            // body. For example, a 1500 px child in a 1000 px view is at the bottom once scrollY
            // reaches 500.
            final View child = ((ViewGroup)contentView).getChildAt(0);
            if(child != null) 
            {
                if(orientation == PROP_ORIENTATION_VERTICAL_INT)
                    return contentView.getScrollY() >= (child.getHeight() - getHeight());
                else if(orientation == PROP_ORIENTATION_HORIZONTAL_INT)
                    return contentView.getScrollX() >= (child.getWidth() - getWidth());
            }
        }
        return false;
    }

    /**
     * MODE_DISABLED allows both directions here, the same as MODE_BOTH.
     */
    private boolean canPullDown()
    {
        return mode == MODE_PULL_DOWN_FROM_TOP ||
               mode == MODE_BOTH ||
               mode == MODE_DISABLED;
    }

    private boolean canPullUp()
    {
        return mode == MODE_PULL_UP_FROM_BOTTOM ||
               mode == MODE_BOTH ||
               mode == MODE_DISABLED;
    }
    // Process Touch input and scroll the Child Views
    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        switch(action)
        {
        // DOWN is consumed only when the content is at an end, so that later moves of the gesture
        // keep arriving here.
        case MotionEvent.ACTION_DOWN:
        	if(canStartPull()){
        		if(orientation == PROP_ORIENTATION_VERTICAL_INT){
	        		initialY = event.getY();
	        		lastY = initialY;
                 } else if(orientation == PROP_ORIENTATION_HORIZONTAL_INT){
	        		initialX = event.getX();
	        		lastX = initialX;
                 }
        		return true;
        	}
            return false;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        	// A touch that never became a drag is left unconsumed.
        	if (!isDragging) {
        		break;
        	}
        	isDragging = false;
        	
        	//trigger full scroll top
        	if(isAtTop()){
                KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE REACHED TO TOP--------");
                listener.onReachingBeginning();
        	}
        	
        	//trigger full scroll bottom
        	if(isAtBottom()){
                KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE REACHED TO BOTTOM--------");
                listener.onReachingEnd();
        	}
        	
        	//trigger pull to refresh
            if(mState == RAISE_PULL_TO_REFRESH) {
                KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE_PULL_TO_REFRESH--------");
                if(listener.isPullToRefreshEnabled())
            		listener.onPullRefresh();
            } else {//trigger push to refresh                 
                if(mState == RAISE_PUSH_TO_REFRESH)                    
                {
                    KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE_PUSH_TO_REFRESH--------");
                    if(listener.isPushToRefreshEnabled()){
                		listener.onPushRefresh();
                    }
                }
        	}
            isDragging = false;
            mState = RAISE_NONE;
            // Vertical mode hides the header and footer again using the text rows' latest measured
            // heights, which also become the thresholds for the next drag.
            if (orientation == PROP_ORIENTATION_VERTICAL_INT){
	           	headerHeight = headerText != null ? headerText.getMeasuredHeight() : 0;
				footerHeight = footerText != null ? footerText.getMeasuredHeight() : 0;
				setPadding(0, -headerHeight, 0, -footerHeight);
            }
            else if (orientation == PROP_ORIENTATION_HORIZONTAL_INT){
                 // The arrow on the end just pulled is cleared, because fillAfter had held it at
                 // its rotated angle.
                 View arrow = (pullDirection != 2) ? headerArrow:footerArrow;
                 arrow.clearAnimation();
            }
        	// The view snaps back, so the revealed header or footer returns behind the negative
        	// padding.
        	scrollTo(0,0);
        	return true;
            
        case MotionEvent.ACTION_MOVE:
        	{
            	// A move without an active drag is not consumed.
            	if(!isDragging){
            		return false;
            	}
            	if (orientation == PROP_ORIENTATION_VERTICAL_INT){
                	lastY = event.getY();
                }
                else if(orientation == PROP_ORIENTATION_HORIZONTAL_INT){
                    lastX = event.getX();
                }
            	//Dragging 
            	int dx = 0;
                int dy = 0;

                if (orientation == PROP_ORIENTATION_VERTICAL_INT)
                {// Vertical view
	                if(pullDirection != 2) { /// pull down
	                    if(listener.isPullToRefreshEnabled()) {
	                        // offset is clamped to zero or below for a pull, and the damping
	                        // divides it by 1.5. For example, a finger 90 px below its start gives
	                        // offset -90 and dy -60; with headerHeight 50, 50 < 60 arms
	                        // RAISE_PULL_TO_REFRESH and shows the release label.
	                        float offset = Math.min( initialY - lastY, 0);
	                        // Damp the drag distance by a factor of 1.5
	                        dy = Math.round(offset / 1.5F);
	                        // Vertical pulls arm only when the damped distance strictly exceeds
	                        // the header height, while horizontal pulls arm at equality too.
	                        if(headerHeight < Math.abs(dy))
	                	    {
	                    	    headerText.setText(headerReleaseLabel);
	                    	    mState = RAISE_PULL_TO_REFRESH;
	                	    }
	                        else
	                        {
	                    	    headerText.setText(headerPullLabel);
	                    	    mState = RAISE_NONE;
	                        }
	                    }
	                } else { /// push up
	                    if(listener.isPushToRefreshEnabled()) {
	                        // A push clamps the offset to zero or above, so dy is positive,
	                        // scrolling the content up to reveal the footer.
	                        float offset = Math.max( initialY - lastY, 0);
	                        // Damp the drag distance by a factor of 1.5
	                        dy = Math.round(offset / 1.5F);
	                        if(footerHeight < Math.abs(dy))
	                        {
	                    	    footerText.setText(footerReleaseLabel);
	                            mState = RAISE_PUSH_TO_REFRESH;
	                        }
	                        else
	                	    {
	                            footerText.setText(footerPushLabel);
	                            mState = RAISE_NONE;
	                	    }
	                    }
	                }
	                // A negative dy scrolls the content down to uncover the header. If the
	                // listener's flag is off, dy stays 0, the view stays put and mState keeps its
	                // previous value.
	                scrollTo(0, dy);
                }
                else if (orientation == PROP_ORIENTATION_HORIZONTAL_INT)
                {
                    if(pullDirection != 2) { /// pull down
                        if(listener.isPullToRefreshEnabled()) {
                            // The horizontal pull mirrors the vertical one on the x axis, and the
                            // threshold is still headerHeight, measured in setContentView or
                            // remeasure.
                            float offset = Math.min( initialX - lastX, 0);
                            // Damp the drag distance by a factor of 1.5
                            dx = Math.round(offset / 1.5F);
                            int height = Math.abs(dx);
                            if(headerHeight <= Math.abs(dx))
                            {
                                // The arrow animates only when the state changes, so repeated move
                                // events do not restart the rotation.
                                if (mState != RAISE_PULL_TO_REFRESH) {
	                                mState = RAISE_PULL_TO_REFRESH;
	                                animateArrow();
                                }
	                        } else {
                                if (mState != RAISE_NONE) {
	                                mState = RAISE_NONE ;
	                                animateArrow();
                                }
	                        }
                        }
	                } else { /// push up
	                    if(listener.isPushToRefreshEnabled()) {
	                        float offset = Math.max( initialX - lastX, 0);
	                        // Damp the drag distance by a factor of 1.5
	                        dx = Math.round(offset / 1.5F);
	                        int height = Math.abs(dx);
                            if(footerHeight < Math.abs(dx))
	                        {
                                if ( ! (mState == RAISE_PUSH_TO_REFRESH)) {
                                mState = RAISE_PUSH_TO_REFRESH;
                                animateArrow();
                                }
                            }
	                        else
	                        {
                                if (mState != RAISE_NONE) {
	                            mState = RAISE_NONE ;
	                                animateArrow();
                                }
	                        }
	                    }
	                }
	                // Positive dx uncovers the footer on the right and negative dx uncovers the
	                // header on the left.
	                scrollTo(dx, 0);
                }
        	}           	
        	return true;
            
        default:
        	break;
        }
    	return false;
    }

    /**
     * Fires the callback directly, with no position check; a listener must already be set.
     */
    public final void triggerTopReached(){
    	listener.onReachingBeginning();
    }
    public final void triggerBottomReached(){
    	listener.onReachingEnd();
    }
	/**
	 * setContentView reads orientation, so setHorizontal has to come first. Labels set beforehand
	 * appear as the initial header and footer text.
	 */
	public final void setContentView(View view) 
	{
		contentView = view;
		
		if (orientation == PROP_ORIENTATION_HORIZONTAL_INT) {
	          setOrientation(LinearLayout.HORIZONTAL);
	    } else {
	       	setOrientation(LinearLayout.VERTICAL); 
	    }
		
		// The value 0 is PROP_ORIENTATION_VERTICAL_INT, and 1 below is the horizontal value.
		if(orientation == 0)
		{
			// Setup Header
			headerLayout = new LinearLayout(mContext);
			headerLayout.setOrientation(LinearLayout.VERTICAL);
			headerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            LinearLayout header = new LinearLayout(mContext);
            // This is the same light blue that setHeaderStyle and resetTextStyle use as their
            // default.
            header.setBackgroundColor(Color.argb(255, 234, 243, 248));
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			headerText = new TextView(mContext);
	        LayoutParams txtParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	        txtParams.gravity = Gravity.CENTER_VERTICAL;
	        headerText.setLayoutParams(txtParams); 
	        headerText.setGravity(Gravity.CENTER_HORIZONTAL);
	        headerText.setTextColor(getResources().getColor(android.R.color.black));
	        headerText.setText(headerPullLabel);
	        header.addView(headerText);
            headerLayout.addView(header);
		}
		else if (orientation == 1)
		{
			headerLayout = new LinearLayout(mContext);
			headerLayout.setOrientation(LinearLayout.HORIZONTAL);
	        headerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
			headerArrow = new ImageView(mContext);
			// The arrow drawable is looked up by name at runtime; getIdentifier returns 0 when no
			// drawable has that name, and the arrow then shows no image.
			int  arrowResId = KonyMain.getAppContext().getResources().getIdentifier("ic_cal_next", "drawable", KonyMain.getAppContext().getPackageName());
			headerArrow.setBackgroundResource(arrowResId);
	        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	        arrowParams.gravity = Gravity.CENTER_VERTICAL;
	        headerArrow.setLayoutParams(arrowParams);			
			headerLayout.addView(headerArrow);	
		}
		if(orientation == 0)
		{
		    footerLayout = new LinearLayout(mContext);
		    footerLayout.setOrientation(LinearLayout.VERTICAL);
		    footerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			LinearLayout footer = new LinearLayout(mContext);
			footer.setBackgroundColor(Color.argb(255, 234, 243, 248));
			footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			footerText = new TextView(mContext);
	        LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	        footerParams.gravity = Gravity.CENTER_VERTICAL;
	        footerText.setLayoutParams(footerParams); 
	        footerText.setGravity(Gravity.CENTER_HORIZONTAL);
	        footerText.setTextColor(getResources().getColor(android.R.color.black));
	        footerText.setText(footerPushLabel);
	        footer.addView(footerText);
	        footerLayout.addView(footer);
		}
		else if (orientation == 1)
		{
			footerLayout = new LinearLayout(mContext);
			footerLayout.setOrientation(LinearLayout.HORIZONTAL);
			footerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			footerArrow = new ImageView(mContext);
			int  arrowResId = KonyMain.getAppContext().getResources().getIdentifier("ic_cal_prev", "drawable", KonyMain.getAppContext().getPackageName());
			footerArrow.setBackgroundResource(arrowResId);
	        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	        arrowParams.gravity = Gravity.CENTER_VERTICAL;
	        footerArrow.setLayoutParams(arrowParams);
	        footerLayout.addView(footerArrow);
		}
		// headerH and footerH stay 0 for an end that is not enabled, so the padding hides only the
		// ends that were actually added.
		int headerH = 0, footerH = 0;
		
        if(headerEnabled){
            // Index 0 places the header before the content, and index -1 below appends the footer
            // after it.
            this.addView(headerLayout, 0);
            measureView(headerLayout);
            headerHeight = headerH = headerLayout.getMeasuredHeight();
        }

        // Weight 1 lets the content take all the space left between the header and the footer.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
        this.addView(contentView,params);
        
        if(footerEnabled)
        {
        	this.addView(footerLayout,-1);
        	measureView(footerLayout);
        	footerHeight = footerH = footerLayout.getMeasuredHeight();
        }
        // Negative padding equal to each measured size pushes the header and footer outside the
        // visible bounds, and the drag scroll reveals them.
        if(orientation == PROP_ORIENTATION_HORIZONTAL_INT)
            setPadding(-headerH, 0, -footerH, 0);
        else
		setPadding(0,-headerH,0,-footerH);
	}

    /**
     * Measures a detached view against an unspecified parent so that it reports its natural size.
     * A positive fixed height is measured exactly. WRAP_CONTENT (-2) and MATCH_PARENT (-1) are not
     * positive, so they get an UNSPECIFIED height spec.
     */
    private static void measureView(View view) {
    	ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }
   
    /**
     * The argument is not read: any call switches to horizontal, and no call switches back. It
     * must run before setContentView.
     */
    public final void setHorizontal(int horizontal) 
    {
    	orientation = PROP_ORIENTATION_HORIZONTAL_INT;
    	
    }
    /**
     * Uses the header arrow for pulls and the footer arrow for pushes. Entering the armed state
     * rotates the arrow from 0 to -180 degrees and returning to RAISE_NONE rotates it back. Any
     * other state reuses the previous arrowAnimation.
     */
    private void animateArrow(){
        RotateAnimation flipAnimation = arrowAnimation;
        if(pullDirection != 2) {
            if (mState == RAISE_PULL_TO_REFRESH) {
                flipAnimation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
                arrowAnimation = flipAnimation;
            } else if (mState == RAISE_NONE) {
                flipAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
                arrowAnimation = flipAnimation;
            }
            // fillAfter holds the final angle until onTouchEvent clears the animation on release.
            flipAnimation.setInterpolator(new LinearInterpolator());
            flipAnimation.setDuration(250);
            flipAnimation.setFillAfter(true);
            headerArrow.startAnimation(flipAnimation);
        } else {
            if (mState == RAISE_PUSH_TO_REFRESH) {
                flipAnimation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
                arrowAnimation = flipAnimation;
            } else if (mState == RAISE_NONE) {
                flipAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
                arrowAnimation = flipAnimation;
            }
            flipAnimation.setInterpolator(new LinearInterpolator());
            flipAnimation.setDuration(250);
            flipAnimation.setFillAfter(true);
            footerArrow.startAnimation(flipAnimation);
        }
    }
    
    /**
	 * To set Pull To Refresh Listener.
	 * 
	 * @param listener instance
	 */
	public final void setListener(PullRefreshListener listener) {
		// Must be set before any touch: without it onInterceptTouchEvent never starts a drag, and
		// the trigger methods call it directly.
		this.listener = listener;
	}

	/**
	 * Applies the params at once, then posts a ViewRequestLayoutTask on this view's message queue
	 * so that it runs after the current pass.
	 */
	public final void setLayoutParamsDeferred(final ViewGroup.LayoutParams params) {
		setLayoutParams(params);
	    post(new ViewRequestLayoutTask(this)); 
	}
	
    /**
     * null restores the default. The label is read when setContentView builds the text row and
     * again on each vertical drag move, so a later change shows from the next drag on.
     */
    public final void setPullLabel(String s) {
        if (s == null) {
            headerPullLabel = DEFAULT_PULL_LABEL;
        } else {
            headerPullLabel = s;
        }
    }

    public final void setReleaseLabel(String s) {
        if (s == null) {
            headerReleaseLabel = DEFAULT_RELEASE_LABEL;
        } else {
            headerReleaseLabel = s;
        }
    }
    
    public final void setPushLabel(String s) {
        if (s == null) {
            footerPushLabel = DEFAULT_PUSH_LABEL;
        } else {
            footerPushLabel = s;
        }
    }
  
    public final void setReleasePushLabel(String s) {
        if (s == null) {
            footerReleaseLabel = DEFAULT_RELEASE_PUSH_LABEL;
        } else {
            footerReleaseLabel = s;
        }
    }
    
    /**
     * With a skin that has a background drawable, the text gets that drawable, the skin's font
     * colour and applyTo. A skin without a drawable only resets the background colour. A null skin
     * restores every default. Before setContentView there is no text view, so only the drawable is
     * recorded.
     */
    public final void setHeaderStyle(Skin skin) {   
        headerStyle = skin;
        if (skin != null) {
            headerDrawable = headerStyle.getBackgroundDrawable();
            if (headerText != null) {
                if (headerDrawable != null) {
                    headerText.setBackgroundDrawable(headerDrawable);
                    if (headerStyle != null) {
                        headerText.setTextColor(headerStyle.getFontColor());
                        headerStyle.applyTo(headerText);
                    }
                } else {// default
                    headerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
                }
             }
        } else { // default
            headerDrawable = null;
            resetTextStyle(headerText);
        }
        // Text size or background may have changed the header size, so the hiding padding and
        // thresholds are recomputed.
        remeasure();
    }
    
    /**
     * Same rules as setHeaderStyle, applied to the footer text.
     */
    public final void setFooterStyle(Skin skin) {   
        footerStyle = skin;
        if (skin != null) {
            footerDrawable = footerStyle.getBackgroundDrawable();
            if (footerText != null) {
                if (footerDrawable != null) {
                    footerText.setBackgroundDrawable(footerDrawable);
                    if (footerStyle != null) {
                        footerText.setTextColor(footerStyle.getFontColor());
                        footerStyle.applyTo(footerText);
                    }
                } else {// default
                    footerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
                }
             }
        }else { // default
            footerDrawable = null;
            resetTextStyle(footerText);
        }
        remeasure();
    }
    
    /**
     * Recomputes the sizes of the enabled, built ends and reapplies the negative padding. Before
     * setContentView, both sizes stay 0 and the padding becomes zero.
     */
    private void remeasure() {
        int headerH = 0, footerH = 0;       
        if(headerEnabled && headerLayout != null){
            measureView(headerLayout);
            headerHeight = headerH = headerLayout.getMeasuredHeight();
        }
        if(footerEnabled && footerLayout != null)
        {
            measureView(footerLayout);
            footerHeight = footerH = footerLayout.getMeasuredHeight();
        }
        if(orientation == PROP_ORIENTATION_HORIZONTAL_INT)
            setPadding(-headerH, 0, -footerH, 0);
        else
            setPadding(0,-headerH,0,-footerH);
    }
    
     /**
      * Restores the defaults that setContentView starts with: black text, 14 sp through
      * setTextSize(float), a normal typeface and the light blue background.
      */
     private void resetTextStyle(TextView textField) {
        if (textField == null) {
            return;
        }
        textField.setTextColor(getResources().getColor(android.R.color.black));
        textField.setTextSize(14);
        textField.setTypeface(Typeface.DEFAULT,  Typeface.NORMAL);
        textField.setBackgroundColor(Color.argb(255, 234, 243, 248));
    }
    
}
