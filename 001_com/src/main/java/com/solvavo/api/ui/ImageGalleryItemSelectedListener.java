/*
 * Copies each selection in the adapter view into the gallery's shared fields and then refreshes
 * its focus and highlight. If enabled, it fires an edge callback on reaching the last or first
 * item. It then reports the index to the state listener.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGalleryItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	private ImageGallery gallery;

	ImageGalleryItemSelectedListener(ImageGallery gallery)
	{
		this.gallery = gallery;
	}


	@Override
	public final void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
		gallery.selectedPosition = position;
		gallery.requestFocusFromTouch();
		gallery.updateSelection(0);

		if (gallery.edgeListener != null)
		{
			int size = gallery.items.size();

			// The end is checked first, so a one-item list (position 0 equals size - 1) fires only
			// onEdgeReached(false).
			if (gallery.edgeAtEnd == true && position == size - 1)
			{
				gallery.edgeListener.onEdgeReached(false);
			}
			else if (gallery.edgeAtStart == true && position == 0)
			{
				gallery.edgeListener.onEdgeReached(true);
			}
		}

		if (gallery.stateListener != null) {
			int index = gallery.selectedPosition;
			gallery.stateListener.updateState(StateKeys.SELECTED_INDEX,new Double(Integer.valueOf(index).intValue()));
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{

	}
}
