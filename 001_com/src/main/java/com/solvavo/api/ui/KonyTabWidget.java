package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.recycler.AppConfig2;
import app.recycler.IntrinsicSizeView;
import app.recycler.RoundedDrawable;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

/**
 * KonyTabWidget acts as a layout container for tabs. It internally uses 
 * TabHost to handle tab actions. The content of a tab can be wrapped
 * in a scroll container.
 */
public final class KonyTabWidget extends LinearLayout implements TabHost.OnTabChangeListener, TabHostComponent, ContainerWidget, IntrinsicSizeView
{
	//default tab height in pixels
	private static final int DEFAULT_TAB_HEIGHT = Skin.dpToPx(64);
	private TabHost tabHost = null;
	private ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
	private boolean heightFixed;
	boolean needsScroll = false;
	boolean scrollWrapEnabled = false;
	Skin selectedSkin = null;
	Skin defaultSkin = null;
	Skin pressedSkin = null;
	private Drawable selectedBackground = null;
	private Drawable defaultBackground = null;
	private Drawable pressedBackground = null;
	private Drawable selectedIndicator = null;
	private Drawable pressedIndicator = null;
	private StateListDrawable indicatorState = null;

	private boolean skinsApplied = false;
	private int selectedTab = 0; 
	LinearLayout.LayoutParams layoutParams;
	int tabOffset = 0;
	int indicatorId = 0;
	private int tabViewLayoutId = 0;
	TabInitListener initListener = null;
	TabTouchHandler touchHandler = null;
	int tabHeightPx = DEFAULT_TAB_HEIGHT;
	private StateListener stateListener = null;
	/**
	 * Creates the widget and the TabHost inflated from the "tabview" layout.
	 * @param context
	 */
	public KonyTabWidget(Context context, TabInitListener initListener, TabTouchHandler tabTouchHandler)
	{
		super(context);
		this.scrollWrapEnabled = false;
		this.initListener  = initListener;
		this.touchHandler = tabTouchHandler;
		layoutParams = new LinearLayout.LayoutParams(  ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);		
		tabViewLayoutId = context.getResources().getIdentifier("tabview", "layout", context.getPackageName());

		tabHost = (TabHost) TabHost.inflate(KonyMain.getActivityContext(), tabViewLayoutId, null);
		// setup() must run before any tab is added to a TabHost that is inflated directly.
		tabHost.setup();
		addView(tabHost);
		tabHost.setOnTabChangedListener(this);
		indicatorId = context.getResources().getIdentifier("tabline", "id", context.getPackageName());
		// On SDK 3 and lower the indicator line starts hidden; custom indicator views are only
		// used above SDK 3.
		if(KonyMain.mSDKVersion<=3) {
			updateIndicator(false);
		}
	}
	
	/**
	 * The value is in dp and is converted to pixels; tabs already added keep their height.
	 */
	public final void setTabHeight(int v) {
		tabHeightPx = Skin.dpToPx(v);
	}
	
	/**
	 * 
	 * Applies the visibility of the widget as specified by the layout attributes
	 * @param visibility
	 */
	@Override
	public final void applyVisibility(int visibility) {
		setVisibility(visibility);
	}
	
	/**
	 * Sets the selected tab index from the first element of the array,
	 * if there is one.
	 * @param tabIndex
	 */
	@Override
	public final void setSelectedTab(int[] tabIndex) {
		// An empty array is ignored; only the first element is used.
		if(tabIndex.length > 0){
			selectedTab = tabIndex[0];
			tabHost.setCurrentTab(tabIndex[0]);
		}
	}
	/**
	 * gets the selected tab index
	 */
	@Override
	public final int[] getSelectedTab(){
		// Refreshes the cached index from the TabHost so buildView restores the tab actually
		// shown.
		selectedTab = tabHost.getCurrentTab();	
		return new int[] { selectedTab};		
	}
	
	/**
	 * Sets a zero width and the given weight on the layout params.
	 * @param weight
	 */
	@Override
	public final void setWeight(float weight) {
		// Zero width lets the LinearLayout parent share space by weight; this takes effect when
		// applyLayoutParams runs.
		layoutParams.width = 0;
		layoutParams.weight= weight;
	}
	
	/**
	 * Shows or hides the indicator line below the tabs.
	 * @param showIndicator
	 */
	private void updateIndicator(boolean showIndicator) {
		// The "tabview" layout must contain a view with the "tabline" id, or this lookup returns
		// null.
		View indicatorLine = tabHost.findViewById(indicatorId);
		if (showIndicator){
			indicatorLine.getLayoutParams().height = Skin.dpToPx(6);
			indicatorLine.setVisibility(View.VISIBLE);
		} else {
			// Zero height plus INVISIBLE makes the hidden line take no space; requestLayout
			// applies the height change.
			indicatorLine.getLayoutParams().height = 0;
			indicatorLine.setVisibility(View.INVISIBLE);

		}
		requestLayout();
	}
	
	/**
	 * Sets the skin for selected, normal and pressed states
	 * @param selectedSkin
	 * @param defaultSkin
	 * @param pressedSkin
	 */
	public final void setSkins(Skin selectedSkin, Skin defaultSkin, Skin pressedSkin) {
		this.selectedSkin = selectedSkin;
		this.defaultSkin = defaultSkin;
		this.pressedSkin = pressedSkin;
		// Fill-in example: selected A, normal B, pressed null gives pressed A. The fields are
		// overwritten, so refreshSkins later reuses the filled-in skins.
		boolean applySkins = true;
		/*
		 * If any of the skins is null, the missing one is filled in where possible.
		 * 1. All three skins missing - not applied, we set applySkins to false.
		 * 2. Any two skins missing - not applied, we set applySkins to false.
		 * 3. All three skins present - apply all three. applySkins is true already.
		 * 4. One skin missing - it is replaced by one of the others.
		 * 4.1 Pressed missing - the selected skin is used for pressed.
		 * 4.2 Selected missing - the pressed skin is used for selected.
		 * 4.3 Normal missing - the pressed skin is used for normal.
		 */
		if(selectedSkin == null || defaultSkin == null || pressedSkin == null) {
			//case 1, and case 2
			if((selectedSkin == null && defaultSkin == null && pressedSkin == null)  ||
					(selectedSkin == null && defaultSkin == null) 	 ||
					(selectedSkin == null && pressedSkin == null)	 ||
					(defaultSkin == null && pressedSkin == null)) {

				applySkins = false;
			}  else {
				//case 4
				if(selectedSkin != null && defaultSkin != null) {
					// 4.1- Pressed uses Selected
					this.pressedSkin = selectedSkin;
				}else if(pressedSkin != null && defaultSkin != null) {
					//4.2- Selected uses Pressed
					this.selectedSkin = pressedSkin;
				}else if(pressedSkin != null && selectedSkin != null) {
					//4.3- Normal uses Pressed
					this.defaultSkin = pressedSkin;
				}
			}
		}
		
		if(!applySkins) {
			this.skinsApplied = false;
			updateIndicator(false);
		}else {
			this.skinsApplied = true;
			if (this.selectedSkin != null) {
				this.selectedBackground = createBackground(this.selectedSkin);
				this.selectedIndicator = createIndicator(this.selectedSkin);
			}

			if (this.defaultSkin != null) {
				this.defaultBackground = createBackground(this.defaultSkin);
			}
			if (this.pressedSkin != null) {
				this.pressedBackground = createBackground(this.pressedSkin);
				this.pressedIndicator = createIndicator(this.pressedSkin);
			}
			View indicatorLine = tabHost.findViewById(indicatorId);
			this.indicatorState = new StateListDrawable();
			// The pressed entry is added before the enabled one because the first matching state
			// wins, so the line shows the pressed indicator while pressed.
			indicatorState.addState(PRESSED_ENABLED_STATE_SET, pressedIndicator);
			indicatorState.addState(ENABLED_STATE_SET, selectedIndicator);
			indicatorLine.setBackgroundDrawable(indicatorState);
		}
	}

    /**
     * Applies the skins for selected, default and pressed states and
     * sets the resulting backgrounds on all the tabs.
     * @param selectedSkin 
     * @param normalSkin 
     * @param pressedSkin
     */
	@Override
	public final void applySkins(Skin selectedSkin, Skin normalSkin,
			Skin pressedSkin) {
		
		setSkins(selectedSkin, normalSkin, pressedSkin);
		
		// Assumes the tab widget has one child per entry in tabItems, in the same order.
		int len = tabItems.size();

		for (int x = 0; x < len; x++) {
			tabHost.getTabWidget().getChildAt(x).setBackgroundDrawable(createTabBackground());
		}

	}

	private static Drawable createBackground(Skin skin) {
		Drawable drawable = skin.getBackgroundDrawable();
		int cornerRadius = skin.getCornerRadius();
		// only the top corners are rounded
		if (cornerRadius != 0 && drawable instanceof RoundedDrawable) {
			RoundedDrawable cornorRadiusDrawable = (RoundedDrawable)drawable;
			cornorRadiusDrawable.setCornerRadii(new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius,
					0, 0, 0, 0 });
		}

		return drawable;
	}

	private static Drawable createIndicator(Skin skin) {
		Drawable drawable = skin.getBackgroundDrawable();
		// the indicator has no rounded corners
		if (skin.getCornerRadius() != 0 && drawable instanceof RoundedDrawable) {
			RoundedDrawable d = (RoundedDrawable)drawable;
			d.setCornerRadii(new float[] {0, 0, 0, 0,
					0, 0, 0, 0 });
		}

		return drawable;
	}

    /**
     * Applies the layout parameters specified by the user.
     */
	@Override
	public final void applyLayoutParams()
	{
		super.setLayoutParams(layoutParams);		
	}
	
    /**
     * Returns a view that has been created using the user
     * specified configurations such as Layout Parameters and Skins
     * 
     * @return A View corresponding to this widget
     */
	@Override
	public final View buildView()
	{
		//to load the proper values. 
		tabHost.setCurrentTab(selectedTab);
		return KonyTabWidget.this;		
	}

	/**
	 * StateListDrawable uses the first entry whose states all match, so the order matters: the
	 * pressed entries come first so a pressed tab shows the pressed background, and the selected
	 * and focused entries come before the plain enabled entry so a selected tab shows the selected
	 * background.
	 */
	private StateListDrawable createTabBackground() {

		StateListDrawable tabBackground = new StateListDrawable();
		
		tabBackground.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_focused }, pressedBackground);
		tabBackground.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressedBackground);
		tabBackground.addState(
				new int[] { android.R.attr.state_selected }, selectedBackground);
		tabBackground.addState(
				new int[] { android.R.attr.state_focused }, selectedBackground);
		tabBackground.addState(
				new int[] { android.R.attr.state_enabled }, defaultBackground);
		tabBackground.addState(
				new int[] { android.R.attr.state_enabled, android.R.attr.state_selected }, selectedBackground);
		return tabBackground;

	}
	
	/**
	 * Adds a tab with the standard indicator made of the title
	 * and the icon.
	 * @param tItem
	 * @param tSpec
	 */
	private void addTabInternal(TabItem tItem, TabHost.TabSpec tSpec) {	
		Drawable background;
		// A String icon is loaded as a drawable resource; any other value is converted by
		// Skin.toDrawable.
		if(tItem.icon instanceof String){
			KonyMain.getActivityContext();
			background = Skin.loadDrawable((String) tItem.icon);
		} else {
			background = Skin.toDrawable(tItem.icon);
		}
		TabHost.TabSpec tabSpec =  tSpec.setIndicator(tItem.name, background);
		tabHost.addTab(tabSpec);

		int childCount = (tabHost.getTabWidget()).getChildCount();
		// tabHeightPx is read here and in TabIndicatorView, so setTabHeight only affects tabs
		// added after it is called.
		View childTabview = tabHost.getTabWidget().getChildAt(childCount - 1);
		ViewGroup.LayoutParams childParams = childTabview.getLayoutParams();
		childParams.height = this.tabHeightPx;
		// Without skins the standard indicator keeps its platform background.
		if (skinsApplied) {
			childTabview.setBackgroundDrawable(createTabBackground());
		}
	}
    /**
     * Adds a tab to this widget
     * and also specifies the behaviour 
     * for touches on the tab
     */
	public final void addTab(TabItem tItem) {	

		tabItems.add(tItem);
		TabHost.TabSpec tSpec = tabHost.newTabSpec(tItem.tabTag).setContent(tItem);
		
		/*
		 * For API levels greater than 3 with skins applied, a custom
		 * indicator view is set on the tab spec; otherwise the tab is
		 * added with the standard title and icon indicator.
		 */
		if(skinsApplied) {
			if(KonyMain.mSDKVersion > 3) {
				TabIndicatorView indicatorView = new TabIndicatorView(KonyMain.getActivityContext(), tItem);
				try{
					// Any exception from the reflective call falls back to the standard title and
					// icon indicator, so every tab is added either way.
					tSpec.getClass().getMethod("setIndicator", View.class).invoke(tSpec, indicatorView);
					tabHost.addTab(tSpec);
				} catch(Exception e) {
					/*
					 * fall back to a standard tab.
					 */
					addTabInternal(tItem, tSpec);
				}
			} else{
				addTabInternal(tItem, tSpec);
			}
		} else{
			addTabInternal(tItem, tSpec);
		}
		// The new tab is always the last child, so childCount - 1 is its position; the touch index
		// matches the tab position only while tabs are appended.
		int childCount = (tabHost.getTabWidget()).getChildCount();
		/*
		 * To handle the click events on the tabs.
		 */
		tabHost.getTabWidget().getChildAt(childCount - 1).setOnTouchListener(new TabTouchListener(childCount - 1));
	}
	
	@Override
	public final void setMarginValues(int[] margins)
	{
		LayoutUtils.applyMargins(margins, this, layoutParams);
    	this.setLayoutParams(layoutParams);
	}
	@Override
	public final void setPaddingValues(int[] padding) {
		this.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

    /**
     * Deletes the view
     * Any cleanup required is done within this method
     */
	@Override
	public final void cleanup() {
		if (this.tabHost != null && skinsApplied) {
			/*
			 * custom views were set as indicators only for greater SDK
			 * version than 3
			 */
			if (KonyMain.mSDKVersion > 3) {
				/*
				 * To stop calls to drawableStateChanged on each tab indicator
				 * in the TabHost
				 */
				for (int i = 0; i < tabItems.size(); ++i) {
					View view = this.tabHost.getTabWidget().getChildAt(i);
					if (view instanceof TabIndicatorView) {
						((TabIndicatorView)view).cleanup();
					} else {
						// Stops at the first child that is not a TabIndicatorView, since tabs
						// added through addTabInternal use the standard indicator.
						break;
					}
				}
			}
		}
		// Callbacks are cleared before the drawables are released so they no longer hold a
		// reference to a view. The widget must not be used after cleanup, since tabItems and
		// tabHost become null.
		if(indicatorState != null) {
			indicatorState.setCallback(null);
			indicatorState = null;
		}
		if(selectedIndicator != null) {
			selectedIndicator.setCallback(null);
			Skin.release(selectedIndicator);
			selectedIndicator = null;
		}
		if(pressedIndicator != null) {
			pressedIndicator.setCallback(null);
			Skin.release(pressedIndicator);
			pressedIndicator = null;
		}
		if(selectedBackground != null) {
			selectedBackground.setCallback(null);
			Skin.release(selectedBackground);
			selectedBackground = null;
		}
		if(defaultBackground != null) {
			defaultBackground.setCallback(null);
			Skin.release(defaultBackground);
			defaultBackground = null;
		}
		if(pressedBackground != null) {
			pressedBackground.setCallback(null);
			Skin.release(pressedBackground);
			pressedBackground = null;
		}
		if(tabItems != null) {
			tabItems.clear();
			tabItems = null;
		}
		if(tabHost != null){
			tabHost.setBackgroundDrawable(null);
			removeAllViews();
			tabHost = null;
		}
	}

	/**
	 * Notifies the state listener, if any, of the selected tab.
	 */
	@Override
	public final void onTabChanged(String tabId) {
		if (this.stateListener != null) {
			// getSelectedTab reads the current tab from the TabHost, so listeners get the newly
			// selected index.
			this.stateListener.updateState(StateKeys.SELECTED_TABS, this.getSelectedTab());
		}
	}
	
	/**
	 * Gives the tab widget the focus.
	 */
	@Override
	public final void setFocus() {
	
			// In touch mode a view must be focusable in touch mode to take focus, so this is
			// turned on only for the requestFocus call.
			this.setFocusableInTouchMode(true);
	
			this.requestFocus();
			this.setFocusableInTouchMode(false);
		
	}
	/**
	 * To refreshes Skins object
	 */
	@Override
	public final void refreshSkins() {
		setSkins(this.selectedSkin, this.defaultSkin, this.pressedSkin);
		// Backgrounds are only rebuilt for SDK versions above 3, matching the custom indicator
		// views set in addTab.
		if (tabHost != null && skinsApplied && KonyMain.mSDKVersion > 3) {
			/*
			 * custom views were set as indicators only for greater SDK
			 * version than 3
			 */
			for (int i = 0; i < tabItems.size(); ++i) {
				View view = this.tabHost.getTabWidget().getChildAt(i);
				view.setBackgroundDrawable(createTabBackground());
			}
		}
		
	}
	
	/**
	 * For showing, hiding the indicator at the selected tab
	 */
	@Override
	public final void setIndicatorVisible(boolean showIndicator) {
		updateIndicator(showIndicator);
	}
	
	/**
	 * This method gets the width of the tab
	 * @return
	 */
	@Override
	public final long getIntrinsicWidth() {
		return AppConfig2.getLong("TabWidth");
	}
	
	/**
	 * This method gets the height of the tab
	 * @return
	 */
	@Override
	public final long getIntrinsicHeight() {
		return AppConfig2.getLong("TabHeight");
	}

	    
    /**
     * Sets the height of the widget
     */
	@Override 
    public final void setHeight(int v){
   	 	// heightFixed makes tab content created from now on wrap in a scroll container, since the
   	 	// fixed height may not fit it.
   	 	heightFixed = true;
		layoutParams.height = v;
    	this.setLayoutParams(layoutParams);
    	this.post(new TabLayoutRunnable(this));
    }
       
	@Override
	public final void removeTabAt(int index) {	

	}
	
	/**
	 * Makes the tab content be wrapped in a scroll container.
	 */
	@Override
	public final void setNeedsScroll()
	{
		needsScroll = true;
	}
	/**
	 * allows the user to monitor this widgets state if it is registered for monitoring and provides the monitored events
	 * @param stateListener  - callback which needs to be invoked when this widget changes its state.
	 */
	@Override
	public final void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}
	/**
	 * Sets the title of the tab at the given index.
	 * @param title
	 * @param tabIndex
	 */
	@Override
	public final void setTabTitle(String title, int tabIndex) {
		// TabIndicatorView gives its title the android.R.id.title id, so custom indicators are
		// renamed here too; tabs without a title view are left unchanged.
		if(tabHost.getTabWidget().getChildTabViewAt(tabIndex).findViewById(android.R.id.title) != null) {
			TextView tabTitle = (TextView)tabHost.getTabWidget().getChildTabViewAt(tabIndex).findViewById(android.R.id.title);
			tabTitle.setText(title);
			}
	}
	@Override
	public final void setCaption(String caption) {
		//Not Applicable
	}

	/**
	 * Returns the type name of this widget.
	 */
	@Override
	public final String getWidgetType() {
		return "KonyTabWidget";
	}
	
	/**
	 * Inner Class TabItem which implements the Factory class Implements the contract required
	 * by TabHost to arrive at a content view with in the layout
	 */
	public final class TabItem implements TabHost.TabContentFactory
	{
		private String tabTag = null; //Each tab item must be specified a tag
		private String name = null;
		TabContentProvider contentProvider  = null;
		private Object icon = null;
		private int index = 0;
		TabItem(String tabTag, String tabName, Object icon, int index)
		{
			this.tabTag = tabTag;
			this.name = tabName;
			this.icon = icon;
			this.index = index;

		}
			
		KonyTabWidget getOuter(){
			return KonyTabWidget.this;
		}
		/**
		 * Returns the view which will be attached to the 
		 * tab content container
		 */
		@Override
		public final View createTabContent(String tag) {					
			// contentProvider must be set before the TabHost asks for this tab's content.
			View contentView = contentProvider.createContent();
			//add it inside an outer layout, which is wrapped in a scroll
			//container when scrolling is needed.
			LinearLayout horizontalParent = new TabContentLayout(this, KonyMain.getActivityContext());
			horizontalParent.addView(contentView);
			// Content is wrapped when scrolling was requested, the height is fixed, or scroll
			// wrapping is enabled and the content cannot scroll by itself.
			if( KonyTabWidget.this.needsScroll || KonyTabWidget.this.heightFixed ||
					(KonyTabWidget.this.scrollWrapEnabled && !contentProvider.isScrollable())	) {
				ChildWrapperView scrollContainer = new ChildWrapperView(KonyMain.getActivityContext());
				scrollContainer.setScrollContainer(true);
				scrollContainer.setScrollMode(ScrollableBox.AXIS_HORIZONTAL);
				scrollContainer.setLayoutParams(new ViewPager.LayoutParams());
				scrollContainer.addView(horizontalParent);
				contentView = scrollContainer;
			} else {
				contentView = horizontalParent;
			}
			// The listener gets the item index, not the tag, each time content is created.
			if(KonyTabWidget.this.initListener != null) {
				KonyTabWidget.this.initListener.initialize(index);
			}
			return contentView;
		}
	
	}
	
	/*
	 * Used to handle click events on the tab.
	 */
	final class TabTouchListener implements View.OnTouchListener {
		private KonyTabWidget outer = KonyTabWidget.this;
		private int index;
		public TabTouchListener(int index) {
			this.index = index;

		}
		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Only ACTION_UP is reported, once per completed touch; touchHandler must be non-null
			// by then.
			if (action == MotionEvent.ACTION_UP) {
				outer.touchHandler.onTabTouched(this.index);
			}
			//returning false so that the tab is still clickable 
			return false;
		}

	}

	final class TabIndicatorView extends RelativeLayout {

		private KonyTabWidget outer;
		private StateListDrawable indicatorState = null;
		private Drawable indicatorDrawable = null;

		public TabIndicatorView(Context context, TabItem tabItem) {
			super(context);
			outer = KonyTabWidget.this;
			// Zero width with weight 1 makes all tabs share the tab row width equally.
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(Skin.dpToPx(0), KonyTabWidget.this.tabHeightPx,1f);		
			setLayoutParams(params);
			if(tabItem.icon != null){
				if(tabItem.icon instanceof String){
					KonyMain.getActivityContext();
					indicatorDrawable = Skin.loadDrawable((String) tabItem.icon);
				} else {
					indicatorDrawable = Skin.toDrawable(tabItem.icon);
				}	
				ImageView imageView = new ImageView(KonyMain.getActivityContext());
				imageView.setImageDrawable(indicatorDrawable);
				RelativeLayout.LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				addView(imageView, imageParams);
			}
			if(tabItem.name != null && !tabItem.name.equals("")) {
				RelativeLayout.LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				TextView titleView = new TextView(KonyMain.getActivityContext());
				titleView.setId(android.R.id.title);
				titleView.setText(tabItem.name);
				if(defaultSkin != null) {
					defaultSkin.applyTo(titleView);
				}
				titleView.setSingleLine();
				titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				titleView.setHorizontallyScrolling(true);
				addView(titleView, textParams);
			}
			this.indicatorState = createTabBackground();
			this.setBackgroundDrawable(indicatorState);
			this.getLayoutParams();
		}

		public final void cleanup() {
			if (this.indicatorState != null) {
				this.indicatorState.setCallback(null);
				this.indicatorState = null;
			}
			if(indicatorDrawable != null) {
				indicatorDrawable.setCallback(null);
				indicatorDrawable = null;
			}
			this.setBackgroundDrawable(null);
		}

		@Override
		protected final void drawableStateChanged() {
			super
			.drawableStateChanged();
			View title = this.findViewById(android.R.id.title);
			if(title != null) {
				TextView titleText = (TextView)title;
				// Text skin priority is pressed, then selected, then default; a missing skin falls
				// through to the next one.
				Skin textSkin = null;
				if(outer.pressedSkin != null && isPressed()) {
					textSkin = outer.pressedSkin;
					textSkin.applyTo(titleText);
				} else if(outer.selectedSkin != null && isSelected()) {
					textSkin = outer.selectedSkin;
					textSkin.applyTo(titleText);
				} else if(outer.defaultSkin != null) {
					textSkin = outer.defaultSkin;
					textSkin.applyTo(titleText);
				}
			}
			// Only the current tab passes its drawable state to the indicator line, so the line
			// shows the pressed indicator while the selected tab is pressed and the selected
			// indicator otherwise.
			if(outer.tabHost.getCurrentTabView() == this ) {
				View indicator = outer.tabHost.findViewById(outer.indicatorId);
				indicator.getBackground().setState(getDrawableState());
			}
		}
	}
}
