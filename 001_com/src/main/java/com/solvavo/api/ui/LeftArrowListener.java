/*
 * Steps the image strip's visible position one item left and smooth-scrolls so that item's left
 * edge lines up with the strip's start.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

final class LeftArrowListener implements View.OnClickListener
{

	private ImageStripView	imageStripView;

	LeftArrowListener(ImageStripView itsImageStripView)
	{
		imageStripView = itsImageStripView;
	}

	@Override
	public final void onClick(View v)
	{
		// At index 0 a press does nothing, so the position never goes below zero.
		if (imageStripView.visibleIndex > 0)
		{
			imageStripView.visibleIndex--;
			View leftView = imageStripView.itemRow.getChildAt(imageStripView.visibleIndex);
			imageStripView.smoothScrollTo(leftView.getLeft(), 0);

			if (imageStripView.arrowsEnabled && KonyMain.mSDKVersion > 3)
			{
				imageStripView.updateArrows();
			}
		}
	}

}
