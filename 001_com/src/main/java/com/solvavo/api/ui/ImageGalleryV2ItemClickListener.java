/*
 * Handles a tap by storing the tapped position in the gallery and reporting it as a Double under
 * SELECTED_INDEX. Only then does it refresh focus and highlight.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGalleryV2ItemClickListener implements AdapterView.OnItemClickListener
{
	private ImageGalleryV2 gallery;

	ImageGalleryV2ItemClickListener(ImageGalleryV2 gallery)
	{
		this.gallery = gallery;
	}
	
	
	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id)
	{
		gallery.selectedPosition = position;
		if (gallery.stateListener != null) {
			int index = gallery.selectedPosition;
			gallery.stateListener.updateState(StateKeys.SELECTED_INDEX,new Double(Integer.valueOf(index).intValue()));
		}
		
		gallery.requestFocusFromTouch();
		gallery.updateSelection(0);

		// The listener receives the tapped item's view, not the gallery.
		if (gallery.clickListener != null)
		{
			gallery.clickListener.onClick(v);
		}
	}
}
