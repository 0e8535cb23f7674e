/*
 * Steps the image strip's visible position one item right, scrolling to that item's left edge and
 * refreshing the arrows when they are enabled.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

final class RightArrowListener implements View.OnClickListener
{

	private ImageStripView	imageStripView;

	RightArrowListener(ImageStripView itsImageStripView)
	{
		imageStripView = itsImageStripView;
	}

	@Override
	public final void onClick(View v)
	{
		// The last item index is the bound: with 5 items, visibleIndex stops at 4.
		if (imageStripView.visibleIndex < (imageStripView.items.size() - 1))
		{
			imageStripView.visibleIndex++;
			View leftView = imageStripView.itemRow.getChildAt(imageStripView.visibleIndex);
			imageStripView.smoothScrollTo(leftView.getLeft(), 0);

			if (imageStripView.arrowsEnabled && KonyMain.mSDKVersion > 3)
			{
				imageStripView.updateArrows();
			}
		}
	}

}
