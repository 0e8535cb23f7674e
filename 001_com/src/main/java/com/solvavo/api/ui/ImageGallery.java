/*
 * A grid that shows one cell per image URL passed to addItem. Each Entry keeps its URL and the
 * item view that the adapter builds the first time that position is shown, and later requests
 * reuse that view. A tap goes through the click listener, which stores selectedPosition and calls
 * updateSelection; updateSelection then swaps cell backgrounds between the drawables of the normal
 * skin and the selected skin. Gallery padding comes from the skins' border widths, and applyLayout
 * applies it once until resetLayout clears the flag. When the height is unconstrained, onMeasure
 * reports the full content height so that every row is laid out at once.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Vector;

/**
 * Displays a scrolling grid of images
 */

public final class ImageGallery extends GridView  implements ContainerWidget, BrowserControl
{	

	public interface EdgeListener {
		void onEdgeReached(boolean resetSelection);
	}
	//Constants
	public static int stateSelected = 1;
	public static int stateDefault = 0;
	/**
	 * Cell size in pixels, computed once from 85 dp when the class loads. getView uses it for the
	 * item layout params and onMeasure uses it as the height of each row.
	 */
	public static int itemWidth = Skin.dpToPx(85);//85
	public static int itemHeight = Skin.dpToPx(85);//85
	private static int verticalSpacing = Skin.dpToPx(10);
	public static int horizontalSpacing = Skin.dpToPx(10);
	/**
	 * Set as the grid's column width in the constructor. onMeasure repeats the AUTO_FIT column
	 * count with this same width.
	 */
	private static int columnWidth = Skin.dpToPx(90);//90
	/**
	 * getView reads itemImage and itemLabel only while it builds a view, so values set later reach
	 * only cells that have not been built yet.
	 */
	private String itemImage;
	private String itemLabel;
	// the items that belong to this gallery

	Vector<Entry> items = new Vector<Entry>();

	private AdapterView.OnItemClickListener itemClickListener;
	private AdapterView.OnItemSelectedListener itemSelectedListener;
	ImageAdapter adapter;
	EdgeListener edgeListener;
	boolean edgeAtStart, edgeAtEnd;
	StateListener stateListener;

	View.OnClickListener clickListener;
	private Skin selectedImage = null;
	private Skin normalImage = null;


	/**
	 * Holds -1 while nothing is selected. The item listeners update it, and updateSelection reads
	 * it.
	 */
	int selectedPosition = -1;

	private boolean layoutApplied;

	private Drawable normalBackground;
	private Drawable selectedBackground;
	/**
	 * Holds the padding in pixels taken from the skins. It is 0 until applyLayout finds a skin,
	 * and getView applies it to each new item view.
	 */
	private int width;
	/**
	 * Fills the parent's width and wraps the height. setMargins edits this one object, and
	 * applyLayout attaches it to the view.
	 */
	private LinearLayout.LayoutParams layoutParams;


	public ImageGallery(Context ctx)
	{
		super(ctx);
		this.layoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		width = 0;
		selectedBackground = null;
		normalBackground = null;
		layoutApplied = false;
		itemSelectedListener = new ImageGalleryItemSelectedListener(this);
		itemClickListener = new ImageGalleryItemClickListener(this);
		itemImage = null;
		itemLabel = null;
		// With AUTO_FIT, GridView fits as many columns of columnWidth as the width allows.
		setNumColumns(GridView.AUTO_FIT);
		setGravity(Gravity.CENTER);
		setVerticalSpacing(verticalSpacing);
		setHorizontalSpacing(horizontalSpacing);
		setColumnWidth(columnWidth);
		adapter = new ImageAdapter(ctx);
		setAdapter(adapter);
		setOnItemClickListener(itemClickListener);
		setOnItemSelectedListener(itemSelectedListener);
		setScrollContainer(false);
	}


	public final class ImageAdapter extends BaseAdapter 
	{
		// the gallery whose items are shown
		private ImageGallery gallery;

		private Context mContext;

		public ImageAdapter(Context c)
		{
			gallery = ImageGallery.this;
			mContext = c;
		}

		// get a view by position
		@Override
		public final View getView(int pos, View convertView, ViewGroup parent)
		{
			// Returns the view cached in the entry and does not use convertView, so each position
			// keeps one view, and its loaded image, until removeAll.
			Entry entry = gallery.items.elementAt(pos);

			ImageItemView view = entry.view;

			// Only the first request for an entry builds and configures its view; every later
			// request returns it unchanged.
			if (view == null)
			{
				entry.view = view = new ImageItemView(mContext);
				view.setImageSource(entry.url);
				if(gallery.itemImage!=null)					
					view.setDefaultImage(gallery.itemImage);
				if(gallery.itemLabel!=null)
					view.setImageAlt(gallery.itemLabel);
				view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
				view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Uses the padding known when the view is built. applyPaddingToItems updates views
				// that already exist.
				view.setPadding(width, width, width, width);
				// Every new cell starts with the normal background; updateSelection switches it
				// later.
				view.setBackgroundDrawable(normalBackground);
			}
			return view;
		}

		// get the total number of items in this GridView
		@Override
		public final int getCount()
		{
			return gallery.items.size();
		}

		@Override
		public final Object getItem(int pos)
		{
			// The boxed position serves as both the item and its id.
			return pos;
		}

		@Override
		public final long getItemId(int pos)
		{
			return pos;
		}
	}



	//////////////////////////////////////////////////////////////////////////
	// Record class for holding item data
	//////////////////////////////////////////////////////////////////////////

	final class Entry
	{
		String url;
		/**
		 * Stays null until getView first shows the entry, and removeAll sets it back to null after
		 * cleanup.
		 */
		ImageItemView view;

		Entry(String url)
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

		// The measured height is replaced only for UNSPECIFIED, as inside a scrolling parent.
		// Under any other mode the GridView's own result stands.
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		if (heightSpecMode == MeasureSpec.UNSPECIFIED)
		{
			int height = 0;

			height += getPaddingTop();
			height += getPaddingBottom();

			int usableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

			// Example: usable width 600, spacing 20 and column width 180 give (600+20)/(180+20) =
			// 3 columns. With 7 items the loop adds a row at i = 0, 3 and 6, so the height is the
			// padding plus 3 × itemHeight plus 2 × spacing.
			int columns = (usableWidth + horizontalSpacing) / (columnWidth + horizontalSpacing); //last horizontal interval is excluded
			int verticalSpacing = ImageGallery.verticalSpacing;

			// A width narrower than one column would give 0 columns. The loop below would then
			// never advance i.
			if (columns <= 0)
			{
				columns = 1;
			}

			for (int i = 0, n = items.size(); i<n;)
			{
				height += itemHeight;

				i += columns;

				if (i < n)
				{
					height += verticalSpacing;
				}
			}

			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}


	//adds an item to the listadapter
	public final void addItem(String url)
	{
		items.add(new Entry(url));
	}


	/**
	 * Calls cleanup on every view that was built and drops it, then empties the list. The adapter
	 * is not notified here.
	 */
	public final void removeAll()
	{
		for (int i = 0; i < items.size(); i++) 
		{
			if (items.elementAt(i).view != null)
			{
				items.elementAt(i).view.cleanup();
				items.elementAt(i).view = null;
			}
		}
		items.clear();
	}


	//applies image padding to the image
	public final void applyPaddingToItems()
	{
		// A value of -1 means no skin is set, and existing views keep their padding.
		int padding = getPadding();

		if (padding != -1)
		{
			Vector<Entry> v = items;

			int size = (v != null)?v.size():0;

			for (int i = 0; i < size; i++)
			{
				if (items.elementAt(i).view != null)
					items.elementAt(i).view.setPadding(padding, padding, padding, padding);
			}
		}
	}

	//Get image padding
	private int getPadding()
	{
		// With both skins set, the larger border width wins, for example selected 4 and normal 2
		// gives 4. With only one skin set, its width is used; with none, the method returns -1.
		int padding = -1;

		if (selectedImage != null && normalImage != null)
		{
			padding = (selectedImage.getBorderWidth() > normalImage.getBorderWidth() ? selectedImage.getBorderWidth() : normalImage.getBorderWidth());
		}
		else if (selectedImage != null)
		{
			padding = selectedImage.getBorderWidth();
		}
		else if (normalImage != null)
		{
			padding = normalImage.getBorderWidth();
		}
		return padding;
	}

	public final void resetLayout()
	{
		// Clears the flag so that applyLayout recomputes the padding and attaches the layout
		// params again.
		layoutApplied = false;

		applyLayout();
	}

	public final void applyLayout()
	{
		if (layoutApplied)
		{
			return;
		}

		// The padding is applied to the gallery itself and stored in width for item views built
		// later.
		int width = getPadding();

		if (width != -1)
		{
			this.width = width;

			setPadding(this.width, this.width, this.width, this.width);
		}

		// Margins stored earlier by setMargins take effect here, because they live in this same
		// params object.
		setLayoutParams(this.layoutParams);

		layoutApplied = true;
	}


	/**
	 * Needs at least four values, in the order left, top, right, bottom. It only changes the
	 * params object and does not call setLayoutParams or requestLayout.
	 */
	public final void setMargins(int[] margins)
	{
		this.layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);

		return;
	}

	/**
	 * Only stores the flag; nothing else in this class reads it.
	 */
	public final void setEdgeAtStart(boolean edgeAtStart)
	{
		this.edgeAtStart = edgeAtStart;
	}

	public final void setEdgeAtEnd(boolean edgeAtEnd)
	{
		this.edgeAtEnd = edgeAtEnd;
	}


	/**
	 * Only caches the skin's drawable. Views already built keep their background until
	 * updateSelection or applyBackground runs.
	 */
	public final void setNormalImage(Skin ds)
	{
		this.normalImage = ds;

		if (ds != null)
		{
			this.normalBackground = ds.getBackgroundDrawable();

		}
		else
		{
			this.normalBackground = null;
		}

	}

	public final void setSelectedImage(Skin ds)
	{
		this.selectedImage = ds;

		if (ds != null)
		{
			this.selectedBackground = ds.getBackgroundDrawable();

		}
		else
		{
			this.selectedBackground = null;
		}
	}


	/**
	 * Skips an entry that has no view yet. State 0 paints the normal background, stateSelected
	 * paints the selected one, and any other value changes nothing.
	 */
	private void applyBackground(Entry entry, int state)
	{
		if(entry != null)
		{
			if(entry.view != null)
			{
				if (state == 0)
				{
					entry.view.setBackgroundDrawable(this.normalBackground);
				}
				else if (state == stateSelected)
				{
					entry.view.setBackgroundDrawable(this.selectedBackground);
				}
			}
		}
	}


	/**
	 * Repaints every cell except the selected one with the normal background. The selected cell
	 * turns to the selected background only when changedState is 0 and a position is selected;
	 * with any other changedState its background is left as it was.
	 */
	public final void updateSelection(int changedState) 
	{
		int nChiledItems = this.items.size();

		for(int i = 0; i < nChiledItems;i++)
		{
			if(i != selectedPosition)
			{
				applyBackground(this.items.elementAt(i),ImageGallery.stateDefault);
			}	
		}
		if (changedState == 0 && this.selectedPosition != -1)
		{
			applyBackground(this.items.elementAt(this.selectedPosition), ImageGallery.stateSelected);
		}

	}

	@Override
	public final void setStateListener(StateListener listener)
	{
		this.stateListener = listener;
	}


	/**
	 * Returns a fixed type name for this widget.
	 */
	@Override
	public final String getWidgetType()
	{
		return "KonyImageGallery";
	}


}
