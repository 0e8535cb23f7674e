/*
 * Shows a list of image names or URLs as a grid of ImageItemView tiles, wrapped in a LinearLayout
 * of its own that callers add to their layout. Items live in a list that the inner adapter reads,
 * so adding, inserting and removing change only the list until refresh() tells the adapter. A tap
 * selects the tile, reports its index to the state listener and then calls the click listener.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/** The grid of a selectable widget ({@link ViewFactory#TYPE_GRID}): image tiles in columns; a tapped tile is selected. */
public class GridWidget extends GridView implements Selectable {

	/**
	 * The image sources, one per tile, in display order; the value passed with each item is not
	 * kept.
	 */
	private final ArrayList<String> items = new ArrayList<>();
	private final LinearLayout container;
	/**
	 * One params object shared by the size and margin setters, each of which changes it and
	 * applies it again, so earlier settings carry over.
	 */
	private final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private final BaseAdapter adapter = new TileAdapter();
	private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private View.OnClickListener clickListener;
	private StateListener stateListener;
	/**
	 * -1 until a tile is selected.
	 */
	int selectedIndex = -1;

	public GridWidget(Context context) {
		super(context);
		container = new LinearLayout(context);
		container.addView(this, params);
		// Auto-fit: the number of columns follows the column width that setItemWidth sets.
		setNumColumns(AUTO_FIT);
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is reported before the click listener runs.
				selectItem(position);
				if (clickListener != null) {
					clickListener.onClick(view);
				}
			}
		});
	}

	@Override
	public String getWidgetType() {
		return "KonyGridWidget";
	}

	@Override
	public final void addItem(String item, String value) {
		items.add(item);
	}

	@Override
	public final void insertItem(String item, int index, String value) {
		// An out-of-range index is clamped: with 3 items, index 7 inserts at 3 and -2 at 0.
		items.add(Math.min(Math.max(index, 0), items.size()), item);
	}

	@Override
	public final void removeAt(int index) {
		items.remove(index);
	}

	@Override
	public final void removeAll() {
		items.clear();
	}

	/** Selects the item and reports its index under {@link StateKeys#SELECTED_INDEX}. */
	@Override
	public final void selectItem(int index) {
		selectedIndex = index;
		setItemChecked(index, true);
		if (stateListener != null) {
			stateListener.updateState(StateKeys.SELECTED_INDEX, (double) index);
		}
	}

	@Override
	public final void setOnItemClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	public final void setStateListener(StateListener listener) {
		stateListener = listener;
	}

	@Override
	public final View getContainer() {
		return container;
	}

	@Override
	public final void setMargins(int[] margins) {
		params.setMargins(margins[0], margins[1], margins[2], margins[3]);
		setLayoutParams(params);
	}

	@Override
	public final void setWeight(float weight) {
		// Width 0 lets the weight alone size the grid in its LinearLayout; a later setWidth
		// replaces the 0.
		params.width = 0;
		params.weight = weight;
		setLayoutParams(params);
	}

	@Override
	public final void setHeight(int height) {
		params.height = height;
		setLayoutParams(params);
	}

	@Override
	public final void setWidth(int width) {
		params.width = width;
		setLayoutParams(params);
	}

	@Override
	public final void setItemHeight(int height) {
		// Converted from dp; it reaches the tiles only as they are bound again, for example after
		// refresh().
		itemHeight = Skin.dpToPx(height);
	}

	@Override
	public final void setItemWidth(int width) {
		itemWidth = Skin.dpToPx(width);
		setColumnWidth(itemWidth);
	}

	@Override
	public final void setSpacing(int spacing) {
		setHorizontalSpacing(Skin.dpToPx(spacing));
		setVerticalSpacing(Skin.dpToPx(spacing));
	}

	@Override
	public final void setFocus() {
		// Made focusable in touch mode only for this request, so later touches don't move focus to
		// the grid.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	@Override
	public final void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void cleanup() {
		items.clear();
		adapter.notifyDataSetChanged();
	}

	private final class TileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageItemView tile = convertView instanceof ImageItemView ? (ImageItemView) convertView : new ImageItemView(getContext());
			// Every bound tile, reused or new, gets the current item size.
			tile.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
			tile.setImageSource(items.get(position));
			return tile;
		}
	}
}
