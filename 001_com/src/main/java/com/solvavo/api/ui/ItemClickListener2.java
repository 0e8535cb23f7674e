/*
 * Handles a tap on one item cell of an ImageStripView. It moves the selection to the tapped item,
 * scrolls that item into view and notifies the click and selection listeners. It then syncs the
 * arrow position with the selection.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

final class ItemClickListener2 implements View.OnClickListener
{

	private ImageStripView	imageStripView;

	ItemClickListener2(ImageStripView itsImageStripView)
	{
		imageStripView = itsImageStripView;
	}

	@Override
	public final void onClick(View v)
	{
		// The tapped view wraps the item, whose first child is the entry stored in items; if it
		// isn't there, index is -1.
		int index = imageStripView.items.indexOf(((ViewGroup) v).getChildAt(0));

		KonyApplication.getLogger().log(0, "KonyHScrollView2", "Index of Image clicked :" + index);

		int selectedIdx = index;
		if (selectedIdx != imageStripView.selectedIndex)
		{
			imageStripView.setItemSelected(imageStripView.selectedIndex, false);
			imageStripView.selectedIndex = selectedIdx;
			imageStripView.setItemSelected(imageStripView.selectedIndex, true);
		}

		imageStripView.scrollIntoView(v);
		if (imageStripView.clickListener != null)
		{
			imageStripView.clickListener.onClick(v);
		}
		if (imageStripView.selectionListener != null)
		{
			// On a circular strip, selecting the last item reports onWrap(false) and selecting the
			// first reports onWrap(true); the end check runs first.
			if (imageStripView.circularEnd && imageStripView.selectedIndex == imageStripView.items.size() - 1)
			{
				imageStripView.selectionListener.onWrap(false);
			}
			else if (imageStripView.circularStart && imageStripView.selectedIndex == 0)
			{
				imageStripView.selectionListener.onWrap(true);
			}
		}
		// Makes the arrow listeners step on from the selected item.
		imageStripView.visibleIndex = imageStripView.selectedIndex;
		if (imageStripView.arrowsEnabled && KonyMain.mSDKVersion > 3)
		{
			imageStripView.updateArrows();
		}

	}
}
