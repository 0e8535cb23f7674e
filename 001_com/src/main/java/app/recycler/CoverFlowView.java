/*
 * A segment widget that shows rows as a cover flow and keeps the selected row, skins and layout
 * parameters on behalf of a segment controller. The selected position lives in selectedRow.
 * Row-selection callbacks, view attachment, setSelectedRow and setSelection2 update it, and
 * onAttachedToWindow reapplies it. The constructor builds the layout parameters, applyLayoutParams
 * installs them once, and setHeight and scrollToPosition change them later. Intercepted touch
 * events go to an optional drag listener before normal handling.
 */
package app.recycler;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.BaseWidgetV2;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.Skin;

import java.util.LinkedHashMap;

public final class CoverFlowView extends BaseWidgetV2 implements ContainerWidget, SegmentController, IntrinsicSizeView, SegLayoutHost {
	private Skin skin;
	private Skin selectedSkin;
	private Skin footerSkin;
	private Skin rowSkin;
	private SegData segData;
	private int selectedRow;
	private SegPageListener pageListener;
	private TouchListener touchListener;
	private boolean layoutApplied;
	LinearLayout.LayoutParams layoutParams;
	private int[] selectedRows;
	private boolean scrollable;

	/**
	 * The -1 arguments are MATCH_PARENT. In fullscreen mode the view fills its parent in both
	 * directions. Otherwise it fills the width, and the height is 160 dp converted to pixels.
	 */
	public CoverFlowView(Context context, boolean fullscreenMode) {
		super(context);
		// -1 means no row is selected. onAttachedToWindow only restores selections of zero or
		// more.
		selectedRow = -1;
		// Holds four entries. selectRows copies by index, so a longer input array would run past
		// the end.
		selectedRows = new int[4];
		layoutApplied = false;
		scrollable = true;
		if (fullscreenMode) {
			layoutParams = new LinearLayout.LayoutParams(-1, -1);
			return;
		}
		layoutParams = new LinearLayout.LayoutParams(-1, Skin.dpToPx(160));
	}

	@Override
	public final void applyLayoutParams() {
		// The flag makes setLayoutParams run on the first call only. Later height changes reach
		// the view through the posted updater in setHeight.
		if (!layoutApplied) {
			setLayoutParams(layoutParams);
			layoutApplied = true;
		}
	}

	public final void setAdapter(BaseAdapter baseAdapter) {
		super.setAdapter(baseAdapter);
	}

	@Override
	public final void refreshLayout() {
	}

	@Override
	public final void cleanup() {
		touchListener = null;
		clearDisappearingChildren();
	}

	@Override
	public final void setBackgroundSkin(Skin bgSkin) {
		if (bgSkin != null) {
			setBackgroundDrawable(bgSkin.getBackgroundDrawable());
			return;
		} else {
			setBackgroundDrawable(null);
		}
	}

	@Override
	public final void setDataListener(SegPageListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	public final int getSectionCount() {
		// The count is the last row's section plus one, so rows must be ordered by section. For
		// example, a last row in section 2 gives 3. Null data or no rows gives 0.
		return segData != null && !segData.rows.isEmpty() ? segData.rows.lastElement().section + 1 : 0;
	}

	@Override
	public final void invalidateRows() {
	}

	public final void onRowSelected(int section, int row, int pos, boolean selected) {
		// Keeps the flat position, while the listener receives the section and row pair.
		selectedRow = pos;
		if (pageListener != null) {
			pageListener.onPageSelected(section, row, selected);
		}
	}

	@Override
	public final void onRowsMoved(int newIndex, int count) {
	}

	@Override
	public final void onRowsRemoved(int section, int count) {
		// The section and count are passed on as the index pair for segData.getRowIndex, which
		// picks the row that gets reselected after removal.
		setSelection2(section, count);
	}

	@Override
	public final void resetScroll() {
	}

	@Override
	public final void selectRows(int[] selectedRows) {
		for (int i = 0; i < selectedRows.length; i++) {
			this.selectedRows[i] = selectedRows[i];
		}
	}

	@Override
	public final void setFocus() {
	}

	@Override
	public final void setFocusSkin(Skin skin) {
	}

	@Override
	public final void setHeaderSkin(Skin skin) {
	}

	@Override
	public final void setFooter(String text) {
	}

	@Override
	public final void setHeader(String text) {
	}

	@Override
	public final void setHeight(int height) {
		layoutParams.height = height;
		// The updater is posted to the view's message queue, so the new height is applied outside
		// the current call.
		post(new LayoutParamsUpdater(this));
	}

	@Override
	public final void setMode(int mode) {
	}

	@Override
	public final void scrollToPosition(int[] margins) {
		for (int i = 0; i < margins.length; i++) {
			KonyApplication.getLogger().log(0, "KonySegUICoverFlow",
					(new StringBuilder("PageView margin = ")).append(margins[i])
							.toString());
		}

		// The entries are read in the order left, top, right, bottom, so at least four are
		// required. They are only stored in layoutParams, and nothing is posted to apply them.
		layoutParams.leftMargin = margins[0];
		layoutParams.topMargin = margins[1];
		layoutParams.rightMargin = margins[2];
		layoutParams.bottomMargin = margins[3];
	}

	@Override
	public final void setRowMap(LinkedHashMap<Integer, Object> rowMap) {
	}

	public final void setSegData(SegData data) {
		segData = data;
	}

	@Override
	public final void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The selection is restored only when scrolling is allowed and some row has already been
		// chosen.
		if (scrollable && selectedRow >= 0) {
			requestFocusFromTouch();
			setSelection(selectedRow, false);
		}
	}

	@Override
	public final void onViewAttached(View view) {
		// The attached view's tag must be a SegViewTag, or the cast throws. Its position becomes
		// the selected row.
		SegViewTag viewTag = (SegViewTag) view.getTag();
		selectedRow = viewTag.position;
	}

	@Override
	public final void onViewDetached(View view) {
	}

	@Override
	public final void setSelectedRow(int selectedRow) {
		this.selectedRow = selectedRow;
		setSelection(selectedRow, false);
	}

	@Override
	public final View getHeaderView() {
		return this;
	}

	@Override
	public final View getView() {
		return this;
	}

	public final Skin getSkin() {
		return skin;
	}

	public final Skin getSelectedSkin() {
		return selectedSkin;
	}

	public final Skin getFooterSkin() {
		return footerSkin;
	}

	public final Skin getRowSkin() {
		return rowSkin;
	}

	@Override
	public final void setSkin(Skin skin) {
		this.skin = skin;
	}

	@Override
	public final void setSelectedSkin(Skin focusSkin) {
		selectedSkin = focusSkin;
	}

	@Override
	public final void setFooterSkin(Skin skin) {
		footerSkin = skin;
	}

	@Override
	public final void setRowSkin(Skin rowSkin) {
		this.rowSkin = rowSkin;
	}

	@Override
	public final void setSelection2(int index, int proxyIndex) {
		// With no data, the selection is cleared and setSelection is not called.
		if (segData == null) {
			selectedRow = -1;
		} else {
			// Maps the index pair to a flat row position, then selects it with the flag set to
			// true, unlike setSelectedRow.
			int rowIndex = segData.getRowIndex(index, proxyIndex);
			selectedRow = rowIndex;
			setSelection(rowIndex, true);
			return;
		}
	}

	@Override
	public final String getWidgetType() {
		return "KonySegUICoverFlow";
	}

	@Override
	public final int getMode() {
		return 0;
	}

	@Override
	public final long getIntrinsicWidth() {
		// Both intrinsic sizes come from the configuration rather than from measured content.
		return AppConfig2.getLong("SegUIWidth");
	}

	@Override
	public final long getIntrinsicHeight() {
		return AppConfig2.getLong("SegUIHeight");
	}

	@Override
	public final void setDragListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			// The listener sees every intercepted event, but the return value still comes from the
			// superclass.
			touchListener.onTouchEvent(event);
		}
		return super.onInterceptTouchEvent(event);
	}
}
