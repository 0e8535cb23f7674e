/*
 * Handles a tap on a segment row. It toggles the row's selection in the adapter's state and, in
 * modes 1 and 2, swaps the row image between the normal and selected sources. It then announces
 * the click to accessibility, notifies the adapter, and, when focus highlighting is on, moves the
 * focus background to the tapped view.
 */
package app.recycler;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.solvavo.api.ui.ImageItemView;
import com.solvavo.api.ui.Skin;

final class SegItemClickListener implements View.OnClickListener {

	private SegAdapter adapter;

	SegItemClickListener(SegAdapter adapter) {
		this.adapter = adapter;
	}
	
    @Override
	public final void onClick(View view) {
		SegAdapter.ViewHolder viewHolder = (SegAdapter.ViewHolder) view.getTag();
		int section = viewHolder.section;
		int pos = viewHolder.position;
		int row = viewHolder.row;

		// toggleSelection returns the row's new selection, which may later be replaced by the
		// row's own selected flag.
		boolean selected = adapter.state.toggleSelection(viewHolder.section,
				viewHolder.row);

		if (adapter.state.mode == 1
				|| adapter.state.mode == 2) {
			String imageSrc = (String) adapter.state.normalImage;
			// In mode 1 only one row stays highlighted, so the previously highlighted row's image
			// is reset to the normal source and its flag is cleared first.
			if (adapter.state.mode == 1
					&& adapter.highlightedRow != null) {
					SegState.SegWidgetRow row2 = (SegState.SegWidgetRow) adapter.highlightedRow.cell;
				ImageView image = (ImageView) row2.widgetData.imageView;
				// An ImageItemView takes the source string directly, while other ImageViews get a
				// drawable loaded from the skin.
				if (image instanceof ImageItemView) {
					((ImageItemView) image).setImageSource(imageSrc);
				} else if (image != null) {
					image.setImageDrawable(Skin.loadDrawable(imageSrc));
				}
				adapter.highlightedRow.selected = false;
			}
			SegState.SegRow row2 = adapter.state.findRow(viewHolder.section, viewHolder.row);
			if (row2 != null) {
				SegState.SegWidgetRow row3 = (SegState.SegWidgetRow) row2.cell;
				ImageView image = (ImageView) row3.widgetData.imageView;
				row2.selected = false;
				if (selected) {
					imageSrc = (String) adapter.state.selectedImage;
					row2.selected = true;
				}
				if (image instanceof ImageItemView) {
					((ImageItemView) image).setImageSource(imageSrc);
				} else if (image != null) {
					image.setImageDrawable(Skin.loadDrawable(imageSrc));
				}
				selected = row2.selected;
				adapter.highlightedRow = row2;
			}
		}
		view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
		adapter.onRowSelected(section, row, pos, selected);
		if (adapter.state != null && adapter.state.focusHighlight == true) {
			if (adapter.highlightedView == null) {
				adapter.highlightedView = view;
			}
			// Restores the previously focused view's saved background before focus moves; when
			// there is no earlier view, the tapped view restores its own background.
			adapter.highlightedView
					.setBackgroundDrawable(((SegAdapter.ViewHolder) adapter.highlightedView
							.getTag()).background);
			adapter.highlightedView = view;
			if (viewHolder.focusDrawable != null) {
				view.setBackgroundDrawable(viewHolder.focusDrawable);
			}
		}
	}		
}
