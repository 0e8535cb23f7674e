package app.recycler;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;

import java.util.LinkedHashMap;

public final class CoverFlowView extends com.solvavo.api.ui.n implements com.solvavo.api.ui.u, SegmentController, IntrinsicSizeView, SegLayoutHost {
	private com.solvavo.api.ui.gq skin;
	private com.solvavo.api.ui.gq selectedSkin;
	private com.solvavo.api.ui.gq footerSkin;
	private com.solvavo.api.ui.gq rowSkin;
	private SegData segData;
	private int selectedRow;
	private SegPageListener pageListener;
	private TouchListener touchListener;
	private boolean layoutApplied;
	LinearLayout.LayoutParams layoutParams;
	private int[] selectedRows;
	private boolean scrollable;

	public CoverFlowView(Context context, boolean fullscreenMode) {
		super(context);
		selectedRow = -1;
		selectedRows = new int[4];
		layoutApplied = false;
		scrollable = true;
		if (fullscreenMode) {
			layoutParams = new LinearLayout.LayoutParams(-1, -1);
			return;
		}
		layoutParams = new LinearLayout.LayoutParams(-1, com.solvavo.api.ui.gq
				.cb(160));
	}

	@Override
	public final void applyLayoutParams() {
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
	public final void setBackgroundSkin(com.solvavo.api.ui.gq bgSkin) {
		if (bgSkin != null) {
			setBackgroundDrawable(bgSkin.kY());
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
		return selectedRow;
	}

	@Override
	public final void invalidateRows() {
	}

	public final void onRowSelected(int section, int row, int pos, boolean selected) {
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
	public final void setFocusSkin(com.solvavo.api.ui.gq skin) {
	}

	@Override
	public final void setFooterText(String text) {
	}

	@Override
	public final void setHeaderText(String text) {
	}

	@Override
	public final void setHeight(int height) {
		layoutParams.height = height;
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
		if (scrollable && selectedRow >= 0) {
			requestFocusFromTouch();
			setSelection(selectedRow, false);
		}
	}

	@Override
	public final void onViewAttached(View view) {
		SegViewTag viewTag = (SegViewTag) view.getTag();
		selectedRow = viewTag.position;
	}

	@Override
	public final void onViewDetached(View view) {
	}

	@Override
	public final void setSelectedRow(int selectedRow) {
		setVisibility(selectedRow);
	}

	@Override
	public final View getHeaderView() {
		return this;
	}

	@Override
	public final View getView() {
		return this;
	}

	public final com.solvavo.api.ui.gq getSkin() {
		return skin;
	}

	public final com.solvavo.api.ui.gq getSelectedSkin() {
		return selectedSkin;
	}

	public final com.solvavo.api.ui.gq getFooterSkin() {
		return footerSkin;
	}

	public final com.solvavo.api.ui.gq getRowSkin() {
		return rowSkin;
	}

	@Override
	public final void setSkin(com.solvavo.api.ui.gq skin) {
		this.skin = skin;
	}

	@Override
	public final void setSelectedSkin(com.solvavo.api.ui.gq focusSkin) {
		selectedSkin = focusSkin;
	}

	@Override
	public final void setFooterSkin(com.solvavo.api.ui.gq skin) {
		footerSkin = skin;
	}

	@Override
	public final void setRowSkin(com.solvavo.api.ui.gq rowSkin) {
		this.rowSkin = rowSkin;
	}

	@Override
	public final void setSelection2(int index, int proxyIndex) {
		if (segData == null) {
			selectedRow = -1;
		} else {
			int rowIndex = segData.getListPosition(index, proxyIndex);
			selectedRow = rowIndex;
			setSelection(rowIndex, true);
			return;
		}
	}

	@Override
	public final String getWidgetName() {
		return "KonySegUICoverFlow";
	}

	@Override
	public final int getMode() {
		return 0;
	}

	@Override
	public final long getIntrinsicWidth() {
		return AppConfig.getLong("SegUIWidth");
	}

	@Override
	public final long getIntrinsicHeight() {
		return AppConfig.getLong("SegUIHeight");
	}

	@Override
	public final void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouchEvent(event);
		}
		return super.onInterceptTouchEvent(event);
	}
}
