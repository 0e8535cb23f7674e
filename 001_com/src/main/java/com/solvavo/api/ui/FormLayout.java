/*
 * Builds and runs one full-screen form as a RelativeLayout. It stacks a background view, a title
 * bar, an optional shared toolbar, header and footer strips, a swappable scrolling or paged body,
 * and a loading spinner. addContent and insertContent route each child to the header, the footer
 * or the body, based on whether the child, or the first child of a wrapper, reports itself as a
 * header or footer. setBodyType must run before any body call, since it creates the body, adds it
 * with the spinner, and builds the bodyParams that the pinning, paging and transition methods
 * edit. show() then applies padding, background, title and drawer toggle before passing the form
 * to the activity, while touches go through a clip check, the children, a listener and every
 * registered detector.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.PaintDrawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import app.recycler.TouchListener;
import app.recycler.ValueConverter;

import com.solvavo.android.ActionBarHelper;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

final public class FormLayout extends RelativeLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, ContainerWidget {

	/**
	 * The title bar and the body container get ids looked up by name, while the header and footer
	 * use the literal ids 3 and 4, which setHeaderPinned and setFooterPinned refer to in
	 * bodyParams rules.
	 */
	public final static int titleLayoutId = KonyMain.getViewId("TITLE_LAYOUT");
	public final static int scrollLayoutId = KonyMain.getViewId("SCROLL_LAYOUT");
	private static int actionBarLayoutId = KonyMain.getViewId("ACTIONBAR_LAYOUT");
	// 0 = temporary, 1 = persistent, 2 = permanent
	private byte drawerType = -1;

	/**
	 * Comes from the default style and is drawn by backgroundView; show() insets it below the
	 * title bar when the bar is visible.
	 */
	private Drawable backgroundDrawable;
	private Skin style;
	/**
	 * Both rects feed updatePadding: bodyPadding holds the body container's own padding captured
	 * in setBodyType, and extraPadding holds values from setExtraPadding.
	 */
	private Rect extraPadding = new Rect(0, 0, 0, 0);
	private Rect bodyPadding = new Rect(0, 0, 0, 0);
	private String title;
	/**
	 * Holds ContextMenuItem objects; show() hands the whole list to the activity menu, and
	 * onMenuItemClick matches clicks back to them by title.
	 */
	private Vector menuActions = new Vector();
	private Context context = null;
	private ContextMenuHandler menuListener = null;
	/**
	 * Only addHeaderView and addFooterView count here, not addContent; insertContent uses these
	 * counts to keep its inserts clear of the fixed headers and footers.
	 */
	private int headerCount = 0;
	private int footerCount = 0;
	private PaintDrawable indicatorBackground = null;
	private Skin defaultStyle;
	private boolean backgroundOverridden;
	public int pagingMode = 0;
	public boolean clickable;
	private boolean inputEnabled = true;
	private FrameLayout.LayoutParams scrollParams;
	private RelativeLayout.LayoutParams bodyParams = null;
	public int pageCount = 0;
	private String formId = null;
	private CustomScrollView.FormHeightListener heightListener;
	private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
	private String accessibilityHint = null;
	/**
	 * indicatorColor is applied only once indicatorColorSet is true, so 0 stays a valid color and
	 * is never read as "unset".
	 */
	private int indicatorColor = 0;
	private boolean indicatorColorSet = false;
	/**
	 * 0 is the plain scroll body, and 1 or 3 is a paged body. Only type 0 lets setPagingMode
	 * reparent the content and lets setBodyInteractive work through paging modes.
	 */
	private int bodyType = 0;
	private boolean headerPinned = false;
	private boolean footerPinned = false;
	private PagedFormBody.BodyStateListener bodyStateListener;
	private boolean drawerEnabled = false;
	private DrawerLayout drawerLayout = null;
	private DrawerLayout.LayoutParams drawerParams;
	private int drawerWidth;
	private String drawerAlign;
	private FormDrawerCallback drawerCallback;
	private String openDrawerHint;
	private String closeDrawerHint;
	private LeftDrawerCallback leftDrawerCallback;
	private RightDrawerCallback rightDrawerCallback;
	private GestureDetector flingDetector = null;
	private boolean swipeEnabled = false;
	private boolean inputEnabledFlag = false;
	/**
	 * onLayout compares these two flags, so the gesture exclusion rect is rebuilt when
	 * setSystemGestureEnabled changes the value, even when the layout did not change.
	 */
	private boolean systemGestureEnabled = true;
	private boolean lastSystemGestureEnabled = true;
	private Rect gestureRect;
	private List<Rect> exclusionRects = new ArrayList<Rect>();
	private GestureDetector gestureDetector = null;
	/**
	 * The outer key is the caller's index and the inner key is a slot number that add*Detector
	 * picks, so one index can hold several detectors.
	 */
	private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<>();
	private SparseArray<SparseArray<ScaleGestureDetector>> scaleDetectors = new SparseArray<>();

	private BackHandler backHandler;

	private HistoryCallback historyCallback;
	private ShowCallback showCallback;
	private HideCallback hideCallback;

	private PagedFormBody.BodyHandler bodyListener;

	/**
	 * While set, dispatchTouchEvent consumes touches outside this rect without passing them to
	 * children, the listener or detectors.
	 */
	private Rect clipRect = null;
	private View clipView = null;
	private boolean actionBarEnabled = true;
	private StateListener bodyCallback;

	private TouchListener touchListener;

	private boolean headerAttached;

	LinearLayout headerLayout;

    private FormBody body;

    private Drawable titleBackground;

	private Toolbar actionBar;

	private LinearLayout titleBar;
	private View backgroundView;
	private ProgressBar loadingIndicator;
	LinearLayout footerLayout;
	private TextView titleView;

	/**
	 * Adds the fixed children in z-order: background first so it draws under everything, then the
	 * title bar and, when enabled, the toolbar. The header and footer are only added by
	 * setHeaderAttached(false), and the body and spinner by setBodyType.
	 */
	public FormLayout(Context c) {
		super(c);
		context = c;
		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// TITLE BAR
		titleBar = new LinearLayout(context);
		// Gray is only the default; applyStyle or setTitleBackground replace it.
		titleBar.setBackgroundColor(Color.GRAY);
		titleBar.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleBar.setLayoutParams(params);
		titleBar.setId(titleLayoutId);
		// TITLE TEXT VIEW
		titleView = new TextView(context);
		// The text stays hidden until setTitle receives a non-null title with no toolbar in use.
		titleView.setVisibility(View.GONE);
		titleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = Skin.dpToPx(5);
		textParams.bottomMargin = Skin.dpToPx(5);
		textParams.weight = 1;
		titleView.setLayoutParams(textParams);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleBar.addView(titleView);
		//add progress bar to overlay and set visibility
		loadingIndicator = new ProgressBar(c);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // RelativeLayout treats any nonzero subject for CENTER_IN_PARENT as true, so this centers
        // the spinner in the whole form.
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, scrollLayoutId);
        // The spinner gets a half-transparent gray rounded backdrop so it stands out over any body
        // content.
        indicatorBackground = new PaintDrawable(Color.argb(128, 192, 192, 192));
        indicatorBackground.setCornerRadius(6);
        loadingIndicator.setBackgroundDrawable(indicatorBackground);
        loadingIndicator.setIndeterminate(true);
        loadingIndicator.setMinimumWidth(Skin.dpToPx(8));
        loadingIndicator.setMinimumHeight(Skin.dpToPx(8));
        loadingIndicator.setVisibility(View.GONE);
        loadingIndicator.setLayoutParams(progressParams);
        // FOOTER
        footerLayout = new LinearLayout(context);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        // The literal id 4 is the anchor for the ABOVE rule that setFooterPinned(false) puts on
        // the body.
        footerLayout.setId(4);
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerLayout.setLayoutParams(footerParams);
        footerLayout.setVisibility(View.GONE); // Hide it initially

        backgroundView = new View(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Added first, so it sits lowest and the inset background from show() appears behind all
        // other children.
        addView(backgroundView);

        addView(titleBar);

		// HEADER
		headerLayout = new LinearLayout(context);
		// The literal id 3 is the anchor for the BELOW rule that setHeaderPinned(false) puts on
		// the body.
		headerLayout.setId(3);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The header is anchored below the title bar by default, or below the toolbar when the
		// toolbar path runs.
		int paramId = titleLayoutId;

		// actionBarEnabled is still its initial true here, because no setter can run before the
		// constructor, so this branch depends only on the helper.
		if(ActionBarHelper.isActionBarEnabled()) {
			if(actionBarEnabled) {
				KonyMain.getActivityContext();
				actionBar = KonyMain.getToolbar();
				if (actionBar != null) {
					actionBar.setId(actionBarLayoutId);
					// The toolbar is shared across forms and may still sit in an earlier form; a
					// view can have only one parent, so it is detached before addView.
					if (actionBar.getParent() != null) {
						((ViewGroup) actionBar.getParent()).removeView(actionBar);
					}
					RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ActionBarHelper.getActionBarHeight());
					barParams.addRule(RelativeLayout.BELOW, titleLayoutId);
					actionBar.setLayoutParams(barParams);
					addView(actionBar);
				}
				// This switch happens even when getToolbar gave null. The header's anchor id then
				// has no view in this layout, and RelativeLayout ignores the rule, which places
				// the header at the top.
				paramId = actionBarLayoutId;
			}

		}
		lParams.addRule(RelativeLayout.BELOW, paramId);
		headerLayout.setLayoutParams(lParams);

		// With the toolbar in use, the built-in title bar is hidden and the toolbar is reset to no
		// up arrow and no background until a style or back handler sets them.
		if(ActionBarHelper.isActionBarEnabled()) {
			setTitleBarVisible(false);
			ActionBarHelper.setDisplayHomeAsUp(false);
			ActionBarHelper.setBackground((Drawable) null);
		}
		// A fling detector is made only on wear devices; onInterceptTouchEvent and
		// dispatchTouchEvent check it for null.
		if (KonyApplication.isWearDevice){
			flingDetector = new GestureDetector(new SwipeGestureListener());
		}
	}

	public void setFormId(String id) {
		formId = id;
	}
	
	public String getFormId() {
		return formId;
	}

	/**
	 * The screen is kept awake only while the spinner shows. The tint is re-applied or cleared on
	 * each show, so a color set later takes effect at the next setLoading(true).
	 */
	public void setLoading(boolean loading) {
		loadingIndicator.setKeepScreenOn(loading);
        loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading){
            if (indicatorColorSet) {
                (loadingIndicator.getIndeterminateDrawable()).setColorFilter(indicatorColor, PorterDuff.Mode.MULTIPLY);
            }
            else {
                (loadingIndicator.getIndeterminateDrawable()).clearColorFilter();
            }
	    }
	}

	/**
	 * There is no way to clear the flag, so once a color is set every later show of the spinner is
	 * tinted with MULTIPLY.
	 */
	public void setIndicatorColor(int ic) {
		indicatorColor = ic;
		indicatorColorSet = true;
	}

	private static void removeFromParent(View a) {
		ViewGroup v = (ViewGroup) a.getParent();
		if (v != null) {
			KonyApplication.getLogger().log(0, "KonyForm", "The child being added already has a parent so removing it");
			v.removeView(a);
		}
	}

	/**
	 * Adds the specified {@link View} to the primary form body
	 * 
	 * @param v
	 *            the View to add
	 */
	public void addToBody(View v) {
		body.addChild(v);
	}

	/**
	 * Adds content to form from LuaWidget.
	 * 
	 * @param child
	 *            The child to be added to the Form. Should be from LuaWidget.
	 */
	public void addContent(View child) {
		// Detaching first lets a child move here from another parent without addView throwing. For
		// example, a ChildWrapperView whose first child is a PinnableView marked as footer puts
		// the wrapper itself, not its inner view, into footerLayout.
		removeFromParent(child);

		PinnableView view = null;
		if ((child instanceof PinnableView) || (child instanceof ChildWrapperView)) {
			if(child instanceof PinnableView){
				view = (PinnableView)child;
			}else{
				View childView = ((ChildWrapperView)child).getChildAt(0);
				if(childView instanceof  PinnableView){
					view = (PinnableView) childView;
				}
			}
		}else{
			// Views that are neither pinnable nor wrapped, and wrappers whose first child is not
			// pinnable, always go to the body.
			body.addChild(child);
			return;
		}
		if(view == null){
			body.addChild(child);
			return;
		}
 		
		// The header flag is checked before the footer flag, so a view marked as both lands in the
		// header.
		if (view.isHeader()) {
			headerLayout.addView(child);
			headerLayout.setVisibility(View.VISIBLE);
		} else if (view.isFooter()) {
			footerLayout.addView(child);
			footerLayout.setVisibility(View.VISIBLE);
		} else {
			body.addChild(child);
		}

	}

	/**
	 * <h1>insertContent</h1> A widget(a view) is added to the ParentView at the
	 * specified Index
	 */
	public void insertContent(View view, int index) {
		// Indices are clamped, never rejected, so an index past the end appends.
		removeFromParent(view);

		if ((view instanceof PinnableView) || (view instanceof ChildWrapperView)) {
			PinnableView pinnableView = null;
			if(view instanceof PinnableView){
				pinnableView = (PinnableView)view;
			}else{
				// Unlike addContent, this casts the wrapper's first child directly, so it expects
				// that child to be a PinnableView.
				pinnableView = (PinnableView)((ChildWrapperView)view).getChildAt(0);
			}
			if (pinnableView.isHeader()) {
				// The index is shifted past the fixed headers. For example, with headerCount 2 and
				// index 0 the view goes to position 2, right after them, and the result is capped
				// at the current child count.
				int addSize = index + headerCount;
				int length = headerLayout.getChildCount();
				if (addSize > length) {
					addSize = length;
				}
				headerLayout.addView(view, addSize);
				headerLayout.setVisibility(View.VISIBLE);
			} else if (pinnableView.isFooter()) {
				// The index is capped so inserts stay before the fixed footers at the end. For
				// example, with 5 children, footerCount 2 and index 9, the view goes to position
				// 3.
				int actualIndex = footerLayout.getChildCount() - footerCount;
				if (index > actualIndex) {
					index = actualIndex;
				}
				footerLayout.addView(view, index);
				footerLayout.setVisibility(View.VISIBLE);
			} else {
				// Body inserts are clamped against the content layout's child count, the layout
				// that addChild fills.
				int length = body.getContentLayout().getChildCount();
				if (index > length) {
					index = length;
				}
				body.addChild(view, index);
			}
		} else {
			int length = body.getContentLayout().getChildCount();
			if (index > length) {
				index = length;
			}
			body.addChild(view, index);
		}
	}
	
	/**
	 * Fixed headers are counted so that insertContent keeps later inserts after them, and the view
	 * is flagged as a header where its type supports that.
	 */
	public void addHeaderView(View view) {
		ViewGroup vGroup = (ViewGroup) view.getParent();
		if (vGroup != null) {
			vGroup.removeView(view);
		}
		headerLayout.addView(view);
		headerLayout.setVisibility(View.VISIBLE);
		headerCount += 1;

		if(view instanceof PinnableView){
			((PinnableView)view).setIsHeader(true);
		}else if(view instanceof PagedFormBody){
			((PagedFormBody)view).setIsHeader(true);
		}
	}

	/**
	 * This mirrors addHeaderView for the footer strip; footerCount keeps insertContent inserts
	 * ahead of these views.
	 */
	public void addFooterView(View view) {
		ViewGroup vGroup = (ViewGroup) view.getParent();
		if (vGroup != null) {
			vGroup.removeView(view);
		}
		footerLayout.addView(view);
		footerLayout.setVisibility(View.VISIBLE);
		footerCount += 1;
		if(view instanceof PinnableView){
			((PinnableView)view).setIsFooter(true);
		}else if(view instanceof PagedFormBody){
			((PagedFormBody)view).setIsFooter(true);
		}
	}

	public void insertBodyView(View v, int index, ViewGroup.LayoutParams params) {

		body.addChild(v, index, params);
	}

	public void addBodyView(View v, ViewGroup.LayoutParams params) {

		body.addChild(v, params);

	}

	/**
	 * With no toolbar, a null title hides the text. Otherwise the text is shown, the style's title
	 * background is applied unless setTitleBackground overrode it, and the title is announced when
	 * no accessibility hint is set. With a toolbar, only the background is pushed here; the text
	 * is set later in show().
	 */
	public void setTitle(String titleVal) {
		title = titleVal;

		if(!ActionBarHelper.isActionBarEnabled()) {
			if (title == null) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
				if (style != null && !backgroundOverridden && titleBackground != null) {
					titleBar.setBackgroundDrawable(titleBackground);
				}

				if (accessibilityHint == null) {
					LuaWidget.announceAccessibilityHint(title, null);
				}
			}
		}else {
			if (titleBackground != null) {
				ActionBarHelper.setBackground(titleBackground);
			}

		}
	}

	public String getTitle() {
		return title;
	}

	/**
	 * New items reach the activity menu only at the next show().
	 */
	public void addMenuAction(ContextMenuItem action) {
		menuActions.add(action);

	}

	/**
	 * This only records the style and its background drawable; nothing is repainted until show()
	 * or setStyleAndRefresh runs.
	 */
	public void setDefaultStyle(Skin skin) {
		this.defaultStyle = skin;
		if (skin != null) {
			this.backgroundDrawable = skin.getBackgroundDrawable();
		} else {
			this.backgroundDrawable = null;
		}
	}

	/**
	 * Adds the same single fixed item whatever view or menu info is passed.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		menu.add("Context Menu");
	}

	/**
	 * Padding is applied first, then the menu, the background, the title and the drawer toggle,
	 * and the form goes to the activity last so it appears fully set up.
	 */
	public void show() {
		updatePadding();

		KonyMain.setMenuItems(menuActions);

		if (backgroundDrawable != null) {
			if (titleBar.getVisibility() == VISIBLE) {
				// measure(0, 0) asks for the natural size with no limits, which works before any
				// layout pass. A 48px title bar gives an InsetDrawable with a 48px top inset, so
				// the background starts under the bar.
				titleBar.measure(0, 0);
				int sHeight = titleBar.getMeasuredHeight();
				Drawable inset = new InsetDrawable(backgroundDrawable, 0, sHeight, 0, 0);
				backgroundView.setBackgroundDrawable(inset);
			} else {
				backgroundView.setBackgroundDrawable(backgroundDrawable);
			}

		}

		// A null title becomes "" so the toolbar does not keep an earlier form's title.
		String title = this.title;
		if (title == null) {
			title = "";
		}
		ActionBarHelper.setTitle(title, style);
		
		// set up the drawer toggle and its listener
		if(drawerEnabled) {
			final String packageName = context.getPackageName();
			final Resources resources = context.getResources();
			KonyMain mainActivity = KonyMain.getActivityContext();
			
			// The activity holds one toggle at a time; the old one is detached from this drawer
			// before a new toggle replaces it, so repeated show() calls do not stack listeners.
			if(mainActivity.drawerToggle != null) {
				drawerLayout.removeDrawerListener(mainActivity.drawerToggle);
			}
			// The icon is looked up by the name the activity reports, and the hint strings by
			// fixed names in the app package; getIdentifier gives 0 for any name it cannot find.
			mainActivity.drawerToggle = new FormDrawerToggle( KonyMain.getActivityContext(), drawerLayout, KonyMain.getAppContext().getResources().getIdentifier(KonyMain.getDrawerIconName(), "drawable", KonyMain.getAppContext().getPackageName()), resources.getIdentifier("open_drawer_hint", "string", packageName), resources.getIdentifier("close_drawer_hint", "string", packageName) );
			drawerLayout.setDrawerListener(mainActivity.drawerToggle);
			// Temporary and persistent types show the indicator. Permanent locks the drawer open
			// with no scrim and fits the body beside it. The initial -1, from no setDrawerType
			// call, touches nothing.
			switch(drawerType) {
			case 0:
				mainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
				break;
			case 1:
				mainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
				break;
			case 2:
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
				drawerLayout.setScrimColor(Color.TRANSPARENT);
				if(drawerAlign.equalsIgnoreCase("left")) {
					// For example, a 1080px-wide display with a 300px left drawer gets a body
					// 780px wide, shifted 300px right. A right drawer only narrows the body.
					getBodyView().setTranslationX(drawerWidth);
				}
				getBodyView().getLayoutParams().width = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels-drawerWidth;
				getBodyView().requestLayout();
				break;
			default:
				break;
			}
		}
		
		KonyMain.getActivityContext().showForm(this);
	}

	/**
	 * Codes 1 to 5 use framework slide animations at 800ms: 2 in from left, 3 in from right, 4 out
	 * to right, 5 out to left, and 1 a child-bottom entry. Codes 6 to 10 load app animation
	 * resources by name at 400ms. Any other code does nothing.
	 */
	public void playAnimation(int anim) {
		Animation a;
		int duration = 800;
		switch (anim) {
			case 2: {
				a = AnimationUtils.makeInAnimation(context, true);
				break;
			}
			case 3: {
				a = AnimationUtils.makeInAnimation(context, false);
				break;
			}
			case 5: {
				a = AnimationUtils.makeOutAnimation(context, false);
				break;
			}
			case 4: {
				a = AnimationUtils.makeOutAnimation(context, true);
				break;
			}
			case 10:
				a = loadAnimationByName("slide_in_down");
				duration = 400;
				break;
			case 9:
				a = loadAnimationByName("fancy_anim");
				duration = 400;
				break;
			case 6:
				a = loadAnimationByName("grow_fade_from_center");
				duration = 400;
				break;
			case 7:
				a = loadAnimationByName("grow_fade_from_topright");
				duration = 400;
				break;
			case 8:
				a = loadAnimationByName("grow_fade_from_bottomleft");
				duration = 400;
				break;
			case 1: {
				a = AnimationUtils.makeInChildBottomAnimation(context);
				break;
			}
			default:
				return;
		}
		// A named animation missing from the app's resources returns null, and the form is left
		// without an animation.
		if (a == null) {
			return;
		}
		a.setDuration(duration);
		setAnimation(a);
	}

	/**
	 * getIdentifier returns 0 when no anim resource has that name, so only positive ids are
	 * loaded.
	 */
	private Animation loadAnimationByName(String animName) {
		final String packageName = context.getPackageName();
		final Resources resources = context.getResources();
		int animId = resources.getIdentifier(animName, "anim", packageName);
		if (animId > 0) {
			Animation animation = AnimationUtils.loadAnimation(context, animId);
			return animation;
		}
		return null;
	}

	/**
	 * Only stored here; SOFT_INPUT_ADJUST_RESIZE applies until changed.
	 */
	public void setSoftInputMode(int softInputMode) {
		this.softInputMode = softInputMode;
	}

	public int getSoftInputMode() {
		return softInputMode;
	}

	/**
	 * Matches the clicked item's title text against each ContextMenuItem in order; with duplicate
	 * titles the first one wins. Returning false when no listener is set or nothing matches lets
	 * other menu handling continue.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		if (menuListener == null) {
			return false;
		}
		for (int i = 0; i < menuActions.size(); i++) {
			ContextMenuItem menuItem = (ContextMenuItem) menuActions.elementAt(i);
			if (item.getTitle().toString().compareTo(menuItem.title) == 0) {
				menuListener.onItemClick(menuItem);
				return true;
			}
		}
		return false;
	}

	public void setMenuListener(ContextMenuHandler menuListener) {
		this.menuListener = menuListener;
	}
	
	/**
	 * Only hides the bar; passing true leaves its current visibility as it is.
	 */
	public void setTitleBarVisible(boolean visible) {
		if(!visible) {
			titleBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The skin's background drawable becomes the title background for both the title bar and the
	 * toolbar paths. Without a toolbar, the skin's font color, size and style also go to the title
	 * text.
	 */
	public void applyStyle(Skin skin) {
		style = skin;

		if (skin != null) {
			this.titleBackground = skin.getBackgroundDrawable();
			if (!ActionBarHelper.isActionBarEnabled()) {
			titleView.setTextColor(style.getFontColor());
			titleView.setTextSize(style.getFontSize());
			titleView.setBackgroundColor(Color.TRANSPARENT);
			titleView.setTypeface(titleView.getTypeface(), style.fontStyle);

				// With no gradient color, the gradient runs from the background color to that
				// color plus 0xffffff; for opaque black 0xFF000000 that gives 0xFFFFFFFF, opaque
				// white. These setters change the passed skin object itself.
				if (style.getGradientColor() == Color.TRANSPARENT) {
					style.setGradientStartColor(style.getBackgroundColor());
					style.setGradientEndColor((style.getBackgroundColor() + 0xffffff));
				}

			// backgroundOverridden is set by setTitleBackground, so an explicit background
			// survives later applyStyle and setTitle calls.
			if (!backgroundOverridden && titleBackground != null) {
				titleBar.setBackgroundDrawable(titleBackground);
			}
			} else {
				if (titleBackground != null) {
					ActionBarHelper.setBackground(titleBackground);
				}


			}
		}
	}

	/**
	 * Setting the override flag here stops later applyStyle and setTitle calls from replacing this
	 * drawable.
	 */
	public void setTitleBackground(Drawable drawable) {
		backgroundOverridden = true;
		if(!ActionBarHelper.isActionBarEnabled()) {
			titleBar.setBackgroundDrawable(drawable);
		}else {
			ActionBarHelper.setBackground(drawable);
		}
	}

	/**
	 * The same mode returns at once, and other body types only record the mode. Modes 5 to 10 take
	 * the content layout out of the scroll container and place it directly in the form at the
	 * container's index, with bodyParams, so it keeps the body's position rules. Mode 0 puts it
	 * back. Other values are only recorded.
	 */
	public void setPagingMode(int mode) {
		if (pagingMode == mode) {
			return;
		}
		pagingMode = mode;

		if (bodyType != 0) {
			return;
		}

		if (mode == 5 || mode == 6 || mode == 7 || mode == 8 || mode == 9
				|| mode == 10) {
			ViewGroup group = body.getContainerView();
			
			// Keeping the same child index keeps the content at the same z-order between the
			// header, footer and spinner.
			int index = indexOfChild(group);
			FormLayout.this.removeView(group);
			body.getContentLayout().setLayoutParams(this.bodyParams);
			group.removeView(body.getContentLayout());
			FormLayout.this.addView(body.getContentLayout(), index, this.bodyParams);
		} else if (mode == 0) {
			// This reverses the lift: the container goes back in at the content's index, holding
			// the content again.
			int index = indexOfChild(body.getContentLayout());
			FormLayout.this.removeView(body.getContentLayout());
			body.getContainerView().addView(body.getContentLayout());
			FormLayout.this.addView(body.getContainerView(), index);
		}

	}

	/**
	 * Holds an ActivityInfo constant. Before any valid setDisplayOrientation call it is 0, which
	 * equals SCREEN_ORIENTATION_LANDSCAPE.
	 */
	private int displayOrientation;

	/**
	 * 0 is portrait, 1 landscape and 2 user choice. Below API 9 the fixed orientations are used
	 * because the sensor variants first exist in API 9. Any other value keeps the previous
	 * setting.
	 */
	public void setDisplayOrientation(int displayOrientation) {

		switch (displayOrientation) {
			case 0:
				if (KonyMain.mSDKVersion < 9) {
					this.displayOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else {
					this.displayOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				}
				break;
			case 1:
				if(KonyMain.mSDKVersion < 9)
					this.displayOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				else
					this.displayOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				break;
			case 2:
				this.displayOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
				break;
			default:
				break;

		}
	}

	public int getDisplayOrientation() {
		return this.displayOrientation;
	}

	/**
	 * Only state 2 maps to true; every other state reports false.
	 */
	public void notifyLeftDrawer(int state) {
		if(leftDrawerCallback != null) {
			leftDrawerCallback.onLeftDrawerChanged(state==2);
		}
	}

	public void setLeftDrawerCallback(LeftDrawerCallback leftDrawerCallback) {
		this.leftDrawerCallback = leftDrawerCallback;
	}

	public boolean hasLeftDrawerCallback() {
		return leftDrawerCallback != null;
	}
	
	public void notifyRightDrawer(int state) {
		if(rightDrawerCallback != null) {
			rightDrawerCallback.onRightDrawerChanged(state==2);
		}
	}

	public void setRightDrawerCallback(RightDrawerCallback rightDrawerCallback) {
		this.rightDrawerCallback = rightDrawerCallback;
	}

	public boolean hasRightDrawerCallback() {
		return rightDrawerCallback != null;
	}
	
	public void setHistoryCallback(HistoryCallback historyCallback) {
		this.historyCallback = historyCallback;

	}
	
	public HistoryCallback getHistoryCallback() {
		return historyCallback;
	}

	public void setShowCallback(ShowCallback showCallback) {
		this.showCallback = showCallback;

	}

	public void setHideCallback(HideCallback hideCallback) {
		this.hideCallback = hideCallback;

	}

	/**
	 * Going back returns the callback's own answer, going forward always counts as handled, and
	 * with no callback the call reports false.
	 */
	public boolean navigateHistory(boolean back) {
		if (historyCallback != null) {
			if (back) {
				return historyCallback.goBack();
			} else {
				historyCallback.goForward();
				return true;
			}
		}
		return false;
	}

	public void fireShow() {
		if (showCallback != null) {
			showCallback.onShow();
		}
	}

	public void fireHide() {
		if (hideCallback != null) {
			hideCallback.onHide();
		}
	}

	public boolean isInputEnabled() {
		return inputEnabled;
	}

	public void setInputEnabled(boolean inputEnabled) {
		this.inputEnabled = inputEnabled;
	}

	/**
	 * Clears the clip, empties the body content, and detaches each drawable's callback so it no
	 * longer holds a view before Skin.release. It then drops the backgrounds and removes every
	 * direct child, the body included. Header and footer are emptied separately because they may
	 * not be attached here.
	 */
	public void cleanup() {
		clipView = null;
		clipRect = null;
		body.getContentLayout().removeAllViews();
		if (backgroundDrawable != null) {
			backgroundDrawable.setCallback(null);
		}
		Skin.release(backgroundDrawable);
		if (titleBackground != null) {
			titleBackground.setCallback(null);
		}
		Skin.release(titleBackground);
		backgroundView.setBackgroundDrawable(null);
		backgroundDrawable = null;
		titleBar.setBackgroundDrawable(null);
		removeAllViews();
		headerLayout.removeAllViews();
		footerLayout.removeAllViews();
		accessibilityHint = null;
	}

	public void scrollToTop() {
		body.scrollToTop();
	}

	/**
	 * A null skin clears backgroundDrawable but leaves the view's current background, since
	 * repainting happens only for a non-null drawable.
	 */
	public void setStyleAndRefresh(Skin skin) {
		setDefaultStyle(skin);
        if (backgroundDrawable != null) {
            backgroundView.setBackgroundDrawable(backgroundDrawable);
        }
    }

	/**
	 * Back and menu keys return false without reaching the children, so they fall through to the
	 * activity's own handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}
	
	/**
	 * The new slot key is one past the largest key, or 0 when the index is empty. For keys {0, 1,
	 * 3} the detector gets key 4. Adding the same detector twice gives it two slots.
	 */
	public void addGestureDetector(GestureDetector detector, int index) {
		SparseArray<GestureDetector> detectors = null;
		if (gestureDetectors.indexOfKey(index) < 0) {
	        detectors = new SparseArray<>();
	    } else {
		    detectors = gestureDetectors.get(index);
		}
		detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
		gestureDetectors.put(index, detectors);
	}
	
	/**
	 * indexOfValue compares by reference and finds the first slot holding this detector, so the
	 * detector must be registered under that index. An emptied index is dropped from the outer
	 * array.
	 */
	public void removeGestureDetector(GestureDetector detector, int index) {
		SparseArray<GestureDetector> detectors = gestureDetectors.get(index);
		if (detectors != null) {
			detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
			if (detectors.size() == 0) {
				gestureDetectors.remove(index);
			}
		}
	}
	
	/**
	 * Same slot numbering as addGestureDetector, kept in a separate table for scale detectors.
	 */
	public void addScaleDetector(ScaleGestureDetector detector, int index) {
		SparseArray<ScaleGestureDetector> detectors = null;
		if (scaleDetectors.indexOfKey(index) < 0) {
	        detectors = new SparseArray<>();
	    } else {
	    	detectors = scaleDetectors.get(index);
		}
		detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
		scaleDetectors.put(index, detectors);
	}
	
	/**
	 * Same removal rules as removeGestureDetector, applied to scale detectors.
	 */
	public void removeScaleDetector(ScaleGestureDetector detector, int index) {
		SparseArray<ScaleGestureDetector> detectors = scaleDetectors.get(index);
		if (detectors != null) {
			detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
			if (detectors.size() == 0) {
				scaleDetectors.remove(index);
			}
		}
	}

	/**
	 * When the wear-only fling detector exists, interception follows its onTouchEvent result
	 * instead of the default, so a recognised gesture takes the stream from the children.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(flingDetector != null)
		return flingDetector.onTouchEvent(event);
		else
		return super.onInterceptTouchEvent(event);
	}


	/**
	 * A null rect switches clipping off; the view is only stored for hasClipView and getClipView.
	 */
	public void setClipRegion(Rect rect, View clipView) {
		this.clipRect = rect;
		this.clipView = clipView;
	}
	
	public boolean hasClipView() {
		return clipView != null;
	}

	public View getClipView() {
		return clipView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		try {
			if(clipRect!=null){
				// Event coordinates are relative to this view, so the scroll offsets are added to
				// compare them with the rect in content coordinates.
				int x = (int) ev.getX()+getScrollX();
				int y = (int) ev.getY()+getScrollY();
				// touches outside the clip region are consumed without further handling
				if(!this.clipRect.contains(x,y)){
					return true;
				}
			}
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, "KonyForm", " onTouchEvent Exception -- " + e);
			if (e instanceof LuaError) {
				throw (LuaError) e;
			}
		}
		// The listener and every detector see each event that passed the clip check, whether or
		// not the children consumed it.
		if(touchListener!=null){
			touchListener.onTouchEvent(ev);
		}

		int dCount = gestureDetectors.size();
		for (int i = 0; i < dCount; i++) {
			SparseArray<GestureDetector> detectors = gestureDetectors.valueAt(i);
			for (int j = 0; j < detectors.size(); j++) {
				detectors.valueAt(j).onTouchEvent(ev);
			}
		}
		
		dCount = scaleDetectors.size();
		for (int i = 0; i < dCount; i++) {
			SparseArray<ScaleGestureDetector> detectors = scaleDetectors.valueAt(i);
			for (int j = 0; j < detectors.size(); j++) {
				detectors.valueAt(j).onTouchEvent(ev);
			}
		}
		
		// The fling detector sees events here only while swipe is enabled and, being wear-only,
		// only on wear devices.
		if (swipeEnabled && flingDetector != null) {
			flingDetector.onTouchEvent(ev);
		}
		return result;	
	}

	public void setFormHeightListener(CustomScrollView.FormHeightListener heightListener) {
		this.heightListener = heightListener;

	}

	/**
	 * A keypad is assumed when the parent is more than a quarter of the root height shorter than
	 * the root. With root 2000 and parent 1900, the gap of 100 is at most 500, so the height is
	 * reported; with parent 1200 the gap of 800 skips it. heightListener must be set before such a
	 * change.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		View v = ((View) getParent());
		if (v != null) {
			View rootView = v.getRootView();
			if (rootView != null) {
				int rootHeight = v.getRootView().getHeight();
				int keypadHeight = rootHeight - v.getHeight();
				// the keypad is not shown
				if (keypadHeight <= rootHeight / 4) {
					// Below this screenSize value, header and footer are always subtracted.
					// Otherwise a pinned header or footer is left in the reported height.
					if (KonyMain.screenSize < 7000) {
						// Get the current Height of form without the header and footer
						int FormHeightWithoutHeaderAndFooter = getMeasuredHeight() - titleBar.getMeasuredHeight() - headerLayout.getMeasuredHeight() - footerLayout.getMeasuredHeight();
						heightListener.onFormHeightChanged(FormHeightWithoutHeaderAndFooter);
					} else {
						int FormHeightWithoutHeaderAndFooter = getMeasuredHeight() - titleBar.getMeasuredHeight();
						if (!headerPinned) {
							FormHeightWithoutHeaderAndFooter -= headerLayout.getMeasuredHeight();
						}
						if (!footerPinned) {
							FormHeightWithoutHeaderAndFooter -= footerLayout.getMeasuredHeight();
						}
						heightListener.onFormHeightChanged(FormHeightWithoutHeaderAndFooter);
					}
				}
			}
		}
	}

	/**
	 * Expects at least four values in left, top, right, bottom order; they take effect at the next
	 * updatePadding.
	 */
	public void setExtraPadding(int[] paddingVals) {
		extraPadding.left = paddingVals[0];
		extraPadding.top = paddingVals[1];
		extraPadding.right = paddingVals[2];
		extraPadding.bottom = paddingVals[3];
	}

	/**
	 * Each side is body padding plus extra padding plus the default style's border width. For
	 * example, body top 0, extra top 10 and border 2 give a top padding of 12.
	 */
	public void updatePadding() {
		int offset = defaultStyle != null ? defaultStyle.getBorderWidth() : 0;
		int bottom = bodyPadding.bottom + extraPadding.bottom+offset;
		int left = bodyPadding.left + extraPadding.left+offset;
		int right = bodyPadding.right + extraPadding.right+offset;
		int top = bodyPadding.top + extraPadding.top + offset;

		body.getContainerView().setPadding(left, top, right, bottom);

	}
	
	public void reapplyStyle() {
		setStyleAndRefresh(defaultStyle);
	}
	
	/**
	 * Needs bodyParams from setBodyType. false places the body below the header id 3; true does
	 * not remove a BELOW rule added earlier.
	 */
	public void setHeaderPinned(boolean headerPinned) {
		this.headerPinned = headerPinned;
		if(!headerPinned) {
			bodyParams.addRule(RelativeLayout.BELOW, 3);
		}
	}

	/**
	 * Same rules as setHeaderPinned, with the body placed above footer id 4.
	 */
	public void setFooterPinned(boolean footerPinned)  {
		this.footerPinned = footerPinned;
		if(!footerPinned) {
			bodyParams.addRule(RelativeLayout.ABOVE, 4);
		}
	}

	/**
	 * Only false adds the strips to the form, footer first; children added later draw on top, so
	 * both sit above a body added before them.
	 */
	public void setHeaderAttached(boolean headerAttached) {
		this.headerAttached = headerAttached;
		if(!headerAttached) {
			addView(footerLayout);
			addView(headerLayout);
		}
	}

	public boolean isHeaderAttached() {
		return headerAttached;
	}

	public View getHeaderView() {
		return headerLayout;
	}

	public View getFooterView() {
		return footerLayout;
	}
	
	/**
	 * Wraps the body container in a PageWrapper at the same child index with bodyParams. The
	 * wrapper is built from the transition's type and subtype, then gets the container as content
	 * and the transition itself.
	 */
	public void replaceBody(PageTransition t) {
		int index = indexOfChild(body.getContainerView());
		FormLayout.this.removeView(body.getContainerView());
		PageWrapper pageWrapper = new PageWrapper(context, t.getType(), t.getSubtype(), null);
		FormLayout.this.addView(pageWrapper, index, bodyParams);
		pageWrapper.setContent(body.getContainerView());
		pageWrapper.setTransition(t);
	}

	/**
	 * Fixed type name; applyToChildren compares names like this one to decide which containers to
	 * descend into.
	 */
	@Override
	public String getWidgetType() {
		return "KonyForm";
	}

	/**
	 * This and the next two static methods act through the shared helper, not on any one form.
	 */
	public static void setFullScreen(boolean fullScreen) {
		ActionBarHelper.setFullScreen(fullScreen);

	}

	public static void setTranslucent(boolean translucent) {
		ActionBarHelper.setTranslucent(translucent);

	}

	public static void setStatusText(String text) {
		ActionBarHelper.setStatusText(text);

	}

	/**
	 * A non-null handler shows the up arrow; clearing it with null does not hide the arrow again.
	 */
	public void setBackHandler(BackHandler handler) {
		this.backHandler = handler;
		if (handler != null) {
			ActionBarHelper.setDisplayHomeAsUp(true);
		}
	}

	/** Runs the form's back handler; false where it has none. */
	public boolean fireBackHandler() {
		return backHandler != null && backHandler.handleBack();
	}

	/**
	 * Does nothing at API 3 and below. From API 16, a null description hides the form from
	 * accessibility but keeps any earlier description text; below 16 the description is blanked.
	 */
	public void setAccessibilityDescription(String description) {
		if (KonyMain.mSDKVersion > 3) {
			if(description != null) {
				this.setContentDescription(description);
				if (KonyMain.mSDKVersion >= 16)
					this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			} else {
				if (KonyMain.mSDKVersion >= 16)
					this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				else
					this.setContentDescription("");
			}
		}
	}

	/**
	 * A stored hint also stops setTitle from announcing the title.
	 */
	public void setAccessibilityHint(String hint) {
		this.accessibilityHint = hint;
		if(hint != null) {
			LuaWidget.announceAccessibilityHint(hint, null);
		}
	}

	/**
	 * Also clears the content description, unlike passing null to setAccessibilityHint.
	 */
	public void clearAccessibilityHint() {
		this.accessibilityHint = null;
		this.setContentDescription(null);
	}

	/**
	 * fireBackHandler returns this result, so true means the back press was handled.
	 */
	public interface BackHandler {
		public boolean handleBack();
	}

	/**
	 * The flag is true only when notifyLeftDrawer received state 2.
	 */
	public interface LeftDrawerCallback {
		void onLeftDrawerChanged(boolean dragging);
	}
	
	public interface RightDrawerCallback {
		void onRightDrawerChanged(boolean dragging);
	}
	
	/**
	 * navigateHistory passes on goBack's answer; goForward returns nothing, so forward always
	 * counts as handled.
	 */
	public interface HistoryCallback {
		public boolean goBack();
		public void goForward();
	}

	public interface ShowCallback {
		public void onShow();
	}

	public interface HideCallback {
		public void onHide();
	}

	/**
	 * Must run once before any body use, since body, bodyParams and the spinner's placement all
	 * start here. Unknown types fall back to the scroll body.
	 */
	public void setBodyType(int bodyType) {
		this.bodyType = bodyType;
		if (bodyType == 0) {
			body = new ScrollContainerLayout(context);
		} else if (bodyType == 1 || bodyType == 3) {
			// Paged bodies start with snapping and scrolling on, page mode 2, no wrap-around, and
			// their body type passed down.
			body = new PagedFormBody(this.context);
			((PagedFormBody)body).setPageSnapping(true);
			((PagedFormBody)body).setScrollingEnabled(true);
			((PagedFormBody)body).setPageMode(2);
			((PagedFormBody)body).setBodyType(bodyType);
			((PagedFormBody)body).setWrapAround(false);
		} else {
			body = new ScrollContainerLayout(context);
		}
		// A handler or listener given to setBodyHandler or setBodyCallback before the body existed
		// was only stored, so it is attached here.
		body.setBodyHandler(bodyListener);
		body.setStateListener(bodyCallback);
		body.setOrientation(LinearLayout.VERTICAL);
		// Content fills the width and wraps its height so it can grow taller than the container
		// and scroll.
		scrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		body.getContentLayout().setLayoutParams(scrollParams);

		
		body.getContainerView().setId(scrollLayoutId);
		// These params are shared later: the pinning setters add rules to them, and setPagingMode
		// and replaceBody reuse them for whichever view holds the body position.
		bodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		body.getContainerView().setLayoutParams(bodyParams);
		this.addView(body.getContainerView());
		// Added after the body so the spinner draws above it.
		this.addView(loadingIndicator);
		// The container's own starting padding is kept so updatePadding adds extras on top of it
		// instead of replacing it.
		bodyPadding.left = body.getContainerView().getPaddingLeft();
		bodyPadding.right = body.getContainerView().getPaddingRight();
		bodyPadding.top = body.getContainerView().getPaddingTop();
		bodyPadding.bottom = body.getContainerView().getPaddingBottom();
	}

	/**
	 * Unlike addToBody and insertContent, this and the following body methods do nothing before
	 * setBodyType, and the scroll getters return 0.
	 */
	public void clearBody() {
		if (body != null) {
			body.clearContent();
		}
	}

	public void scrollBodyTo(int x, int y) {
		if (body != null) {
			body.scrollContentTo(x, y);
		}
	}

	public int getBodyScrollX() {
		if (body != null) {
			return body.getContainerView().getScrollX();
		}
		return 0;
	}

	public int getBodyScrollY() {
		if (body != null) {
			return body.getContainerView().getScrollY();
		}
		return 0;
	}

	private View getBodyView() {
		if (body != null) {
			return body.getContainerView();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the body object itself cast to ViewGroup, not its container view as getBodyView
	 * does.
	 */
	public ViewGroup getBodyGroup() {
		if (body != null) {
			return (ViewGroup) body;
		} else {
			return null;
		}
	}

	public void setPagedBodyListener(PagedFormBody.PageListener pageListener) {
		if (body != null) {
			body.setPageListener(pageListener);
		}
	}
	
	public void setBodyOffsets(long leftOffset, long rightOffset, boolean preserveExisting) {
		if (body != null) {
			body.setOffsets(leftOffset, rightOffset, preserveExisting);
		}
	}

	/**
	 * For body type 0, interactivity is handled through paging: true returns to mode 0, putting
	 * the content back in its scroll container, and false switches to mode 10, lifting it out.
	 * Other body types just turn scrolling on or off.
	 */
	public void setBodyInteractive(boolean clickable) {
		if (bodyType == 0) {
			if(clickable) {
				if (pagingMode != 0) {
					this.setPagingMode(0);
				}
			} else {
				if (pagingMode == 0) {
					this.setPagingMode(10);
				}
			}
		} else if (body != null) {
			body.setScrollingEnabled(clickable);
		}
	}

	public void setBodyMode(int mode) {
		if (body != null) {
			body.setPageMode(mode);
		}
	}

	public void setBodyClipping(boolean clipping) {
		if (body != null) {
			body.setClipping(clipping);
		}
	}

	public void setBodyBouncing(boolean bouncing) {
		if (body != null) {
			body.setBouncing(bouncing);
		}
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		if (body != null) {
			body.setPagingEnabled(pagingEnabled);
		}
	}

	/**
	 * Stored so that setBodyType can attach it to a body created later.
	 */
	public void setBodyHandler(PagedFormBody.BodyHandler handler) {
		this.bodyListener = handler;
		if (body != null) {
			body.setBodyHandler(handler);
		}
	}

	/**
	 * Stored for the same reason as the body handler: a body built later gets it from setBodyType.
	 */
	public void setBodyCallback(StateListener callback) {
		this.bodyCallback = callback;
		if (body != null) {
			body.setStateListener(callback);
		}
	}

	public void setBodyPosition(long position) {
		if (body != null) {
			body.setCurrentPosition(position);
		}
	}

	public void requestBodyLayout() {
		if (body != null) {
			body.getContentLayout().requestLayout();
		}
	}

	public void setTouchListener(TouchListener listener) {
		this.touchListener = listener;
	}
	
	/**
	 * The constructor reads this before any setter can run, so changing it later neither adds nor
	 * removes the toolbar.
	 */
	protected void setActionBarEnabled(boolean enabled) {
		this.actionBarEnabled = enabled;
	}
	
	public boolean isActionBarEnabled() {
		return actionBarEnabled;
	}
	
	// Set the drawer state as Enabled
	protected void createDrawer() {
		// The drawer class is picked from drawerType at creation, so setDrawerType must run first.
		// drawerParams is replaced with full-size params here, so align and width set before
		// creation are dropped.
		ActionBarHelper.setDisplayHomeAsUp(true);
		
		if(drawerType == 2) {
			drawerLayout = new NonInterceptingDrawer( KonyMain.getActivityContext() );
		} else {
			drawerLayout = new PassThroughDrawer( KonyMain.getActivityContext() );
		}
		
		drawerParams = new DrawerLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}
	
	// Set the width of drawer, given in percent of the screen width or in dp
	protected void setDrawerWidth(String drawerWidth) {
		Double pixelValue = null;
		// Percent values are scaled to the screen width; for example, "25%" on a 1080px screen
		// gives 270px.
		if(drawerWidth.endsWith("%")) {
			pixelValue = (Double) ValueConverter.convert(drawerWidth.substring(0, drawerWidth.length()-1), 1);
			double screenWidth = KonyMain.getActivityContext().getScreenWidth();
			this.drawerWidth = (int) ((screenWidth * pixelValue) / 100);
		} else {
			// Other values lose their last two characters as a unit suffix, are rounded, then
			// scaled by density with +0.5 for rounding; "280dp" at density 2.625 gives 735px.
			// drawerParams must already exist.
			pixelValue = (double) Math.round((Double) ValueConverter.convert(drawerWidth.substring(0, drawerWidth.length()-2), 1));
			float density = getContext().getResources().getDisplayMetrics().density;
			this.drawerWidth = (int) ((pixelValue * density) + 0.5);
		}
		drawerParams.width = this.drawerWidth;
	}

	/**
	 * show() builds the drawer toggle only while this is true; attachDrawerWidget also sets it.
	 */
	public void setDrawerEnabled(boolean drawerEnabled) {
		this.drawerEnabled = drawerEnabled;
	}

	public boolean isDrawerEnabled(){
		return this.drawerEnabled;
	}

	protected void attachDrawerWidget(LuaWidget drawerWidget) {
		int index = 0;
		// Attaching a widget turns the drawer on, and the home button starts with the close hint.
		drawerEnabled = true;
		ActionBarHelper.setHomeContentDescription(closeDrawerHint);
		drawerWidget.setFlexLayoutParams();
		View widget = drawerWidget.getWidget();
		ViewGroup parent = (ViewGroup) widget.getParent();
		if(parent != null) {
			parent.removeView(widget);
		}
		
		// When the drawer already has two or more children, the child at index 1 is removed and
		// the new widget takes that slot; otherwise it goes in at index 0.
		if(drawerLayout != null && drawerLayout.getChildCount() > 1) {
			drawerLayout.removeViewAt(1);
			index = 1;
		}
		// Creation comes after the index check so a new drawer starts empty and the widget goes in
		// at 0.
		if(drawerLayout==null){
			createDrawer();
		}
		// On ACTION_UP (action 1) the widget fires its own click, then handles the event itself,
		// so taps work inside the drawer.
		widget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == 1){
					v.performClick();
				}
				return v.onTouchEvent(event);
			}
		});
		// drawerParams carries the gravity from setDrawerAlign and the width from setDrawerWidth.
		drawerLayout.addView(widget, index, drawerParams);
	}
	
	/**
	 * Matching ignores case; any value other than left or right throws LuaError 101, and the
	 * params are created on demand so alignment can be set before the drawer exists.
	 */
	protected void setDrawerAlign(String align) {
		this.drawerAlign = align;
		if(drawerParams==null){
			drawerParams = new DrawerLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		if(align.equalsIgnoreCase("left")) {
			drawerParams.gravity = Gravity.START;
		} else if(align.equalsIgnoreCase("right")) {
			drawerParams.gravity = Gravity.END;
		} else {
			throw new LuaError(101, "Error", "Invalid 'drawerAlign' value passed: '"+align+"'. Valid values are 'left' or 'right'");
		}
	}

	/**
	 * Matching ignores case and unknown names throw LuaError 101; the stored byte decides the
	 * drawer class and show()'s behaviour.
	 */
	protected void setDrawerType(String drawerType) {
		if(drawerType.equalsIgnoreCase("temporary")) {
			this.drawerType = 0;
		} else if(drawerType.equalsIgnoreCase("persistent")) {
			this.drawerType = 1;
		} else if(drawerType.equalsIgnoreCase("permanent")) {
			this.drawerType = 2;
		} else {
			throw new LuaError(101, "Error", "Invalid 'drawerType' value passed: '"+drawerType+"'. Valid types are 'Temporary', 'Persistent' or 'Permanent'");
		}
	}

	/**
	 * Needs an existing drawer; Color.parseColor throws IllegalArgumentException for text it
	 * cannot parse.
	 */
	protected void setDrawerScrimColor(String scrimColor) {
		drawerLayout.setScrimColor(Color.parseColor(scrimColor));
	}
	
	protected void setOpenDrawerHint(String openDrawerHint) {
		this.openDrawerHint = openDrawerHint;
	}

	protected void setCloseDrawerHint(String closeDrawerHint) {
		this.closeDrawerHint = closeDrawerHint;
	}

	/**
	 * These dispatchers are called by FormDrawerToggle and forward to the script callback only
	 * when one is set.
	 */
	protected void dispatchDrawerOpened() {
		if(drawerCallback!=null) {
			drawerCallback.onDrawerOpened();
		}
	}

	protected void dispatchDrawerClosed() {
		if(drawerCallback!=null) {
			drawerCallback.onDrawerClosed();
		}
	}
	
	protected void dispatchDrawerSlide(float slideOffset) {
		if(drawerCallback!=null) {
			drawerCallback.onSlide(slideOffset);
		}
	}
	
	protected void dispatchDrawerStateChanged(int newState) {
		if(drawerCallback!=null) {
			drawerCallback.onDrawerStateChanged(newState);
		}
	}

	protected void setDrawerCallback(FormDrawerCallback drawerCallback) {
		this.drawerCallback = drawerCallback;
	}
	
	/**
	 * Taps into the {@link DrawerLayout} and opens a Lua-defined drawer
	 */
	public void openDrawer() {
		// Does nothing until an alignment is set; after that the drawer must exist.
		if(drawerAlign!=null){
			if(drawerAlign.equalsIgnoreCase("left")) {
				drawerLayout.openDrawer(Gravity.START);
			} else if(drawerAlign.equalsIgnoreCase("right")) {
				drawerLayout.openDrawer(Gravity.END);
			}
		}
	}
	
	/**
	 * Taps into the {@link DrawerLayout} and closes a Lua-defined drawer
	 */
	public void closeDrawer() {
		if(drawerAlign!=null){
			if(drawerAlign.equalsIgnoreCase("left")) {
				drawerLayout.closeDrawer(Gravity.START);
			} else if(drawerAlign.equalsIgnoreCase("right")) {
				drawerLayout.closeDrawer(Gravity.END);
			}
		}
	}
	
	/**
	 * Taps into the {@link DrawerLayout} and returns whether a Lua-defined drawer is opened or closed
	 */
	public boolean isDrawerOpen() {
		// Reports false when no alignment is set.
		boolean isOpen = false;
		if(drawerAlign!=null){
			if(drawerAlign.equalsIgnoreCase("left")) {
				isOpen = drawerLayout.isDrawerOpen(Gravity.START);
			}
			if(drawerAlign.equalsIgnoreCase("right")) {
				isOpen = drawerLayout.isDrawerOpen(Gravity.END);
			}
		}
		return isOpen;
	}

	/**
	 * show() creates a new toggle each time and stores it on the activity. It forwards drawer
	 * events to the form and keeps the home button's description in step with the drawer state.
	 */
	public final class FormDrawerToggle extends ActionBarDrawerToggle {

		private DrawerLayout drawerLayout;
		private FormLayout owner;

		public FormDrawerToggle(KonyMain activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
			super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
			owner = FormLayout.this;
			this.drawerLayout = drawerLayout;
			ActionBarHelper.setHomeContentDescription(owner.closeDrawerHint);
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			super.onDrawerClosed(drawerView);
			owner.dispatchDrawerClosed();
			ActionBarHelper.setHomeContentDescription(owner.closeDrawerHint);
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			// The opened drawer is brought to the front so it draws above the body.
			drawerView.bringToFront();
			owner.dispatchDrawerOpened();
			ActionBarHelper.setHomeContentDescription(owner.openDrawerHint);
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			super.onDrawerSlide(drawerView, slideOffset);
			// a persistent drawer pushes the form aside while sliding
			if(drawerType == 1) {
				if(owner.drawerAlign.equalsIgnoreCase("left")) {
					// For example, a 300px drawer at slide offset 0.5 shifts the whole form 150px
					// right for a left drawer, or 150px left for a right drawer.
					owner.setTranslationX(drawerView.getWidth()*slideOffset);
				}
				if(owner.drawerAlign.equalsIgnoreCase("right")) {
					owner.setTranslationX(-(drawerView.getWidth()*slideOffset));
				}
				drawerLayout.requestLayout();
			}
			owner.dispatchDrawerSlide(slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			super.onDrawerStateChanged(newState);

			// A permanent drawer is locked open again and its indicator hidden on every state
			// change, so no gesture can close it.
			if(drawerType==2) {
				owner.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
				setDrawerIndicatorEnabled(false);
				ActionBarHelper.setHomeContentDescription(owner.closeDrawerHint);
				syncState();
			}
			// While settling, the description is updated ahead of the open or close event to match
			// the drawer's current state.
			if(newState == DrawerLayout.STATE_SETTLING && drawerType!=2) {
				if(owner.isDrawerOpen()) {
					ActionBarHelper.setHomeContentDescription(owner.openDrawerHint);
				} else {
					ActionBarHelper.setHomeContentDescription(owner.closeDrawerHint);
				}
			}
			
			owner.dispatchDrawerStateChanged(newState);
		}
	}
	
	/**
	 * Used for every drawer type except permanent; its dispatch defers unchanged to DrawerLayout.
	 */
	protected class PassThroughDrawer extends DrawerLayout {
		public PassThroughDrawer(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			return super.dispatchTouchEvent(ev);
		}
	}
	
	/**
	 * createDrawer uses this for permanent drawers, so the drawer's children receive every touch
	 * stream.
	 */
	protected class NonInterceptingDrawer extends DrawerLayout {
		public NonInterceptingDrawer(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return false;	//Returning false makes this drawer not intercept swipe gestures.
		}
	}
	
	/**
	 * Implemented by the script side and called only through the dispatchDrawer methods above.
	 */
	protected interface FormDrawerCallback {
		void onSlide(float slideOffset);

		void onDrawerClosed();

		void onDrawerOpened();
		void onDrawerStateChanged(int newState);
	}
	
	/**
	 * The flag is stored for any body type, but only paged bodies (types 1 and 3) receive the
	 * state and listener.
	 */
	public void setBodyInputState(boolean inputState, PagedFormBody.BodyStateListener listener) {
		inputEnabledFlag = inputState;
		if (bodyType == 1 || bodyType == 3) {
			bodyStateListener = listener;
			((PagedFormBody) body).setInputState(inputEnabledFlag, bodyStateListener);
		}
	}

	/**
	 * Walks the tree depth-first, setting nestedMode 1 on each paged body. Paged bodies, wrappers
	 * and pinnable views are always descended into, other container widgets only when their type
	 * is one of the two names listed, and plain views are skipped.
	 */
	public void applyToChildren(ViewGroup vg) {
		for(int i = 0 ; i < vg.getChildCount(); ++i){
			View v = vg.getChildAt(i);
			if(v instanceof PagedFormBody){
				((PagedFormBody) v).nestedMode = 1;
				applyToChildren((ViewGroup) v);
			}else if((v instanceof ChildWrapperView) || (v instanceof PinnableView)){
				applyToChildren((ViewGroup)v);
			}else if(v instanceof ContainerWidget){
				// Interning makes the reference comparisons below line up with the interned string
				// literals.
				String type = ((ContainerWidget)v).getWidgetType().intern();
				if((type != "KonyRecyclerView") && (type != "KonyCollectionView"))
					continue;
				applyToChildren((ViewGroup) v);
			}
		}
	}

	public void setSystemGestureEnabled(boolean enabled){
		systemGestureEnabled = enabled;
	}

	/**
	 * From API 29, the whole width is excluded from system gestures when they are disabled. When
	 * enabled, only the part between the gesture insets is excluded, leaving the edges to the
	 * system. With 60px insets on a 1080px-wide form, that part spans 60 to 1020. It is rebuilt
	 * only on a layout change or a flag change.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(KonyMain.mSDKVersion >= 29){
			if(changed || lastSystemGestureEnabled != systemGestureEnabled){
				lastSystemGestureEnabled = systemGestureEnabled;
				if(!systemGestureEnabled){
					gestureRect = new Rect(0, top, right, bottom);
				}else{
					WindowInsets windowInsets = new WindowInsets(getRootWindowInsets());
					Insets insets = windowInsets.getSystemGestureInsets();
					gestureRect = new Rect(insets.left, top, (right - insets.right), bottom);
				}
				exclusionRects.clear();
				exclusionRects.add(gestureRect);
				setSystemGestureExclusionRects(exclusionRects);
			}
		}
	}

	/**
	 * Turns a left-to-right horizontal fling into a back event. With swipe enabled, the fling must
	 * start within the leftmost tenth of the display. On a 400px display, a start at x 30 posts
	 * back and a start at x 100 does not. Every fling is reported as handled.
	 */
	class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

		private FormLayout owner;

		SwipeGestureListener() {
			super();
			owner = FormLayout.this;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 != null && e2 != null) {
				KonyApplication.getLogger().log(0, "KonyForm", "SwipeGestureListner:OnFling is called");
				float deltaXAbs = Math.abs(e1.getX() - e2.getX());
				float deltaYAbs = Math.abs(e1.getY() - e2.getY());

				// Vertical flings, and diagonal ones with equal movement on both axes, are
				// ignored.
				if (deltaXAbs > deltaYAbs) {
					float deltaXSigned = e2.getX() - e1.getX();
					if(deltaXSigned > 0) {
						KonyApplication.getLogger().log(0, "KonyForm", "KonyForm onFling left to right swipe gesture is called ");

						// with swipe enabled, only swipes starting near the left edge count
						if (owner.swipeEnabled && e1.getX() > (KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels * 0.1f)) {
							return true;
						}
						// Posting delays the back event until the current touch dispatch is
						// finished.
						owner.post(new Runnable() {

							@Override
							public void run() {

								KonyEventManager.getInstance().addKonyEvent(new BackClicked(owner),false);
							}
						});
					}
				}
			}
			return true;
		}
	}
}
