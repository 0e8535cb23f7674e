/*
 * A grid of image cells built on the same Entry model as the first gallery. In addition, the cell
 * size can come from an explicit size or from the default image's intrinsic size, and a scale mode
 * is applied. The gallery can also replace, insert or remove single entries and select an item
 * from code. Width, height, weight and margin setters all write one shared LinearLayout params
 * object. The intrinsic size is read from the app configuration.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.recycler.IntrinsicSizeView;
import app.recycler.AppConfig2;

import java.util.Vector;

/**
 * Displays a scrolling grid of images
 */

public final class ImageGalleryV2 extends GridView  implements BrowserControl, Tagged, IntrinsicSizeView
{	

	//Constants
	private static int stateSelected = 1;
	public static int stateDefault = 0;
	/**
	 * Cell size in pixels used until getView finds an explicit size or the default image's size.
	 */
	private static int defaultItemWidth = Skin.dpToPx(85);//85
	private static int defaultItemHeight = Skin.dpToPx(85);//85
	private static int verticalSpacing = Skin.dpToPx(10);
	public static int horizontalSpacing = Skin.dpToPx(10);
	private static int columnWidth = Skin.dpToPx(90);//90
	/**
	 * Cell size for this instance. Each time getView builds a view with a positive computed size
	 * it overwrites these values, so later cells and the row height in onMeasure follow the last
	 * size computed.
	 */
	private int itemWidth;
	private int itemHeight;
	/**
	 * With SCALE_FIT, the default, getView calls neither scaleToFill nor scaleToCenter.
	 */
	public static int SCALE_FILL = 1;
	public static int SCALE_FIT = 2;
	public static int SCALE_CENTER = 3;

	// These variables are dirty flags to indicate whether the 
	// developer has set a image, label, height, width etc.
	private String itemImage;
	private String itemLabel;

	// the items that belong to this gallery
	private Vector<EntryV2> items = new Vector<EntryV2>();

	private AdapterView.OnItemClickListener itemClickListener;
	private AdapterView.OnItemSelectedListener itemSelectedListener;
	ImageAdapterV2 adapter;
	StateListener stateListener;

	View.OnClickListener clickListener;
	private Skin selectedImage = null;
	private Skin normalImage = null;


	int selectedPosition = -1;

	private boolean layoutApplied;

	private Drawable normalBackground;
	private Drawable selectedBackground;
	private int width;
	/**
	 * Sizes in pixels from setExplicitItemWidth and setExplicitItemHeight; 0 means the size is not
	 * set.
	 */
	private int explicitItemWidth;
	private int explicitItemHeight;
	private int scaleMode;
	private LinearLayout.LayoutParams layoutParams;


	public ImageGalleryV2(Context ctx)
	{
		super(ctx);
		this.layoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		width = 0;
		selectedBackground = null;
		normalBackground = null;
		layoutApplied = false;
		itemSelectedListener = new ImageGalleryV2ItemSelectedListener(this);
		itemClickListener = new ImageGalleryV2ItemClickListener(this);
		itemImage = null;
		itemLabel = null;
		itemWidth = ImageGalleryV2.defaultItemWidth;
		itemHeight = ImageGalleryV2.defaultItemHeight;

		explicitItemWidth = 0;
		explicitItemHeight = 0;
		scaleMode = SCALE_FIT;
		setNumColumns(GridView.AUTO_FIT);
		setGravity(Gravity.CENTER);
		setVerticalSpacing(verticalSpacing);
		setHorizontalSpacing(horizontalSpacing);
		setColumnWidth(columnWidth);
		adapter = new ImageAdapterV2(ctx);
		setAdapter(adapter);
		setOnItemClickListener(itemClickListener);
		setOnItemSelectedListener(itemSelectedListener);
		setScrollContainer(false);
	}


	public final class ImageAdapterV2 extends BaseAdapter 
	{
		// the gallery whose items are shown
		private ImageGalleryV2 gallery;
		private Context mContext;
		public ImageAdapterV2(Context c)
		{
			gallery = ImageGalleryV2.this;
			mContext = c;
		}
		// get a view by position
		@Override
		public final View getView(int pos, View convertView, ViewGroup parent)
		{
			EntryV2 entry =  gallery.items.elementAt(pos);
			ImageItemViewV2 view = entry.view;
			if (view == null){
				entry.view = view = new ImageItemViewV2(mContext);
				// The size is chosen in this order: the explicit size, then the default drawable's
				// intrinsic size, then the current itemWidth or itemHeight. Example: no explicit
				// width, a 100 px explicit height and a 120×80 drawable give a 120×100 cell.
				int computedWidth = gallery.explicitItemWidth;
				int computedHeight = gallery.explicitItemHeight;

				if( (null != gallery.itemImage)) {					
					Drawable d = Skin.loadDrawable(gallery.itemImage);
					// Enable anti-aliasing. 
					if (d instanceof BitmapDrawable)
					{
						((BitmapDrawable) d).setAntiAlias(true);
					}
					view.setDefaultDrawable(d);
					// The item set with the explicit gallery width and height as priority.
					// In case not specified, then the measured width will be taken from the drawable
					if(computedWidth <= 0){
						// A drawable without an intrinsic size reports -1. The value then stays
						// non-positive and the current cell size is kept.
						computedWidth = d.getIntrinsicWidth();
					}
					if( computedHeight <= 0){
						computedHeight = d.getIntrinsicHeight();
					}					
				}				
				if(null != gallery.itemLabel){
					view.setImageAlt(gallery.itemLabel);
				}
				// If we do set the fixed height/width. Means there is something to display. 
				// In that case we need to increase the cell size of the GridView.
				if(computedWidth > 0){
					gallery.itemWidth = computedWidth;
				}
				if(computedHeight > 0){
					gallery.itemHeight = computedHeight;
				}

				// Request to set the final layout params. 
				view.setLayoutParams(new AbsListView.LayoutParams(gallery.itemWidth, gallery.itemHeight));

				// Any other mode, such as SCALE_FIT, leaves the view's default scaling.
				if(gallery.scaleMode == SCALE_FILL){
					view.scaleToFill();
				}else if(gallery.scaleMode == SCALE_CENTER){
					view.scaleToCenter();
				}
				// Uses the gallery padding known at build time, the same as in the first gallery.
				view.setPadding(width, width, width, width);
				view.setBackgroundDrawable(normalBackground);
				// The image source is set last, after the size, scale mode and default drawable
				// are configured.
				view.setImageSource(entry.url);
			}
			return view;
		}
		// get the total number of items in this GridView
		@Override
		public final int getCount()
		{
			// Returns the number of entries, which gives the grid its number of cells.
			return gallery.items.size();
		}
		@Override
		public final Object getItem(int pos)
		{
			return pos;
		}
		@Override
		public final long getItemId(int pos)
		{
			return pos;
		}
	}
	/**
	 * Record class for holding item data.
	 */
	final class EntryV2
	{
		String url;
		/**
		 * Stays null until getView builds the view. setItemUrl and removeAll reset it.
		 */
		ImageItemViewV2 view;

		EntryV2(String url)
		{
			this.url = url;
		}
	}
	public final void applyVisibility(int visibility)
	{
		super.setVisibility(visibility);
	}
	public final void setItemLabel(String label)
	{
		this.itemLabel = label;
	}
	public final void setItemImage(String image)
	{
		this.itemImage = image;
	}
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Let parent figure out width
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Works like the first gallery's onMeasure, except that rows use this instance's
		// itemHeight, which getView may have changed.
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightSpecMode == MeasureSpec.UNSPECIFIED){
			int height = 0;
			height += getPaddingTop();
			height += getPaddingBottom();
			int usableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
			int columns = (usableWidth + horizontalSpacing) / (columnWidth + horizontalSpacing); //last horizontal interval is excluded
			int verticalSpacing = Skin.dpToPx(10);
			if (columns <= 0){
				columns = 1;
			}
			for (int i = 0, n = items.size(); i<n;){
				height += itemHeight;
				i += columns;
				if (i < n){
					height += verticalSpacing;
				}
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}
	//adds an item to the listadapter
	public final void addItem(String url)
	{
		items.add(new EntryV2(url));
	}
	public final void removeAll(){
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i).view != null){
				items.elementAt(i).view.cleanup();
				items.elementAt(i).view = null;
			}
		}
		items.clear();
	}
	/**
	 * Shifts later entries down by one; an index outside 0..size-1 makes Vector throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public final void removeAt(int index){
		items.removeElementAt(index);
	}
	//applies image padding to the image
	public final void applyPaddingToItems(){
		int padding = getPadding();
		if (padding != -1){

			Vector<EntryV2> v = items;
			int size = (v != null)?v.size():0;

			for (int i = 0; i < size; i++){
				if (items.elementAt(i).view != null){
					items.elementAt(i).view.setPadding(padding, padding, padding, padding);
				}
			}
		}
	}

	//Get image padding
	private int getPadding(){
		int padding = -1;
		if (selectedImage != null && normalImage != null){
			padding = (selectedImage.getBorderWidth() > normalImage.getBorderWidth() ? selectedImage.getBorderWidth() : normalImage.getBorderWidth());
		}
		else if (selectedImage != null){
			padding = selectedImage.getBorderWidth();
		}
		else if (normalImage != null){
			padding = normalImage.getBorderWidth();
		}
		return padding;
	}
	/**
	 * Only recomputes the padding. It neither attaches the layout params nor touches
	 * layoutApplied.
	 */
	public final void resetLayout(){
		updatePadding();
	}
	public final void applyLayout()	{
		if (layoutApplied == true){
			return;
		}
		updatePadding();
		setLayoutParams(this.layoutParams);
		layoutApplied = true;
	}
	/**
	 * With no skin set, getPadding returns -1, and both width and the current padding stay as they
	 * were.
	 */
	public final void updatePadding(){
		int padding = getPadding();
		if (padding != -1){
			this.width = padding;
			setPadding(this.width, this.width, this.width, this.width);
		}
	}
	/**
	 * Writes the margins into the shared params and attaches them at once.
	 */
	public final void setMargins(int[] margins){
		this.layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
		setLayoutParams(this.layoutParams);
	}
	public final void setNormalImage(Skin ds){
		this.normalImage = ds;
		if (ds != null){
			this.normalBackground = ds.getBackgroundDrawable();
		}
		else{
			this.normalBackground = null;
		}
	}
	public final void setSelectedImage(Skin ds)
	{
		this.selectedImage = ds;
		if (ds != null){
			this.selectedBackground = ds.getBackgroundDrawable();
		}
		else{
			this.selectedBackground = null;
		}
	}
	/**
	 * Returns early for an entry with no view. State 0 paints the normal background and
	 * stateSelected paints the selected one.
	 */
	private void applyBackground(EntryV2 entry, int state){
		if((entry == null) || (entry.view == null)){
			return;
		}
		if (state == 0){
			entry.view.setBackgroundDrawable(this.normalBackground);
		}else if (state == stateSelected){
			entry.view.setBackgroundDrawable(this.selectedBackground);
		}
	}

	/**
	 * Every cell other than selectedPosition gets the normal background. The selected cell is
	 * painted only when changedState is 0 and a position is selected.
	 */
	public final void updateSelection(int changedState) {
		int nChiledItems = this.items.size();
		for(int i = 0; i < nChiledItems;i++)
		{
			if(i != selectedPosition)
			{
				applyBackground(this.items.elementAt(i),ImageGalleryV2.stateDefault);
			}	
		}
		if (changedState == 0 && this.selectedPosition != -1)
		{
			applyBackground(this.items.elementAt(this.selectedPosition), ImageGalleryV2.stateSelected);
		}
	}
	@Override
	public final void setStateListener(StateListener listener)
	{
		this.stateListener = listener;
	}


	/**
	 * Calls cleanup on the cached view and drops it, so the next getView builds a fresh view for
	 * the new URL; the notify call triggers that rebuild. A null URL is ignored.
	 */
	public final void setItemUrl(String url, int index) {		
		if(url != null && items != null){
			EntryV2 e = items.elementAt(index);
			if(e.view != null){
				e.view.cleanup();
				e.view = null;
			}			
			e.url = url;
			adapter.notifyDataSetChanged();
		}
	}


	public final void insertItem(String url, int index) {
		if(url != null && items != null){
			EntryV2 new_item = new EntryV2(url);
			// An index from 0 to size-1 inserts before that entry. Any other index appends: with 3
			// items, index 1 inserts at position 1, while index 3 or -1 adds at the end.
			if(index >= 0 && index <= items.size() - 1){
				items.add(index, new_item);
			}else{
				items.add(new_item);
			}
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Moves the grid's selection and records the position. Backgrounds change only when
	 * updateSelection runs.
	 */
	public final void selectItem(int index) {
		setFocusableInTouchMode(true);
		setSelection(index);
		this.selectedPosition = index;
	}


	/**
	 * Converts dp to pixels. The new size reaches only views that getView builds afterwards.
	 */
	public final void setExplicitItemWidth(int explicitItemWidth) {
		this.explicitItemWidth = Skin.dpToPx(explicitItemWidth);
	}


	public final void setExplicitItemHeight(int explicitItemHeight) {
		this.explicitItemHeight = Skin.dpToPx(explicitItemHeight);
	}


	public final void setScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
	}


	/**
	 * Width 0 with a weight lets a LinearLayout parent share out the width. The params object is
	 * changed in place and only a new layout is requested.
	 */
	public final void setWeight(float weight) {
		layoutParams.width = 0;
		layoutParams.weight = weight;
		requestLayout();
	}


	/**
	 * Stores the value as given, with no dp conversion, and attaches the params at once.
	 */
	public final void setHeight(int height) {
		layoutParams.height = height;
		setLayoutParams(layoutParams);
	}


	public final void setWidth(int width) {
		layoutParams.width = width;
		setLayoutParams(layoutParams);
	}


	/**
	 * The intrinsic width and height are read from the app configuration keys, not from the
	 * content.
	 */
	@Override
	public final long getIntrinsicWidth() {
		return AppConfig2.getLong("ImageGalleryWidth");
	}


	@Override
	public final long getIntrinsicHeight() {
		return AppConfig2.getLong("ImageGalleryHeight");
	}


	@Override
	public final String getWidgetType()
	{
		// Returns a fixed type name for this widget.
		return "KonyImageGallery2";
	}
}
