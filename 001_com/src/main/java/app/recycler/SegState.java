package app.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaSegment;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.WidgetBase;
import com.solvavo.api.ui.WidgetDefaults;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The legacy segment widget: a {@link SegSkins} list whose rows are copies of its row template bound to its data,
 * with section headers (a text, or a copy of the section header template); the same properties as
 * {@link ScrollEvent}: data, rowTemplate, sectionHeaderTemplate, widgetDataMap, selectionBehavior (1 single, 2 multi)
 * with selectionBehaviorConfig's images, retainSelection, rowSkin, rowFocusSkin, alternateRowSkin, focusSkin, and
 * onRowClick(segment, section, row, selected).
 */
public class SegState extends LuaWidget {

	/** A row in list order: a header (row -1, cell a SegTextRow) or a data row (cell a SegWidgetRow). */
	static final class SegRow {
		int section;
		int row;
		/** The row's section's index when the sections have headers, else -1. */
		int headerIndex = -1;
		Object cell;
		boolean selected;
		int viewType;
	}

	/** A section header: its text (layoutKind 0) or the data of its template's copy. */
	static final class SegTextRow {
		int layoutKind;
		String text;
		LuaTable accessibilityConfig;
		LuaTable widgetInfo;
		WidgetBase template;
		SegRow rowInfo;
	}

	/** A data row: its data, template and state. */
	static final class SegWidgetRow {
		SegRowData widgetData;
		WidgetBase template;
		LuaTable accessibilityConfig;
		LuaTable widgetInfo;
		SegRow rowInfo;
	}

	final SegData segData = new SegData();
	int mode;
	boolean focusHighlight;
	int focusSection = -1;
	int focusRow = -1;
	int selectedSection = -1;
	int selectedRow = -1;
	Object normalImage;
	Object selectedImage;
	/** The selection image of the row bound last. */
	View sharedImageView;
	/** The rows' view: a {@link SegSkins} list, or a {@link CoverFlowView} pager when viewType is a page view. */
	private AdapterView listView;
	private RowAdapter adapter;
	private final ArrayList<Object> viewTypes = new ArrayList<>();

	public SegState(LuaTable properties) {
		super(properties, WidgetDefaults.getSegmentDefaults());
	}

	@Override
	public View getWidget() {
		if (listView == null) {
			if (ScrollEvent.number(getTable(LuaSegment.ATTR_VIEW_TYPE), 0) != 0) {
				CoverFlowView pager = new CoverFlowView(KonyMain.getActivityContext(), false);
				pager.setSegData(segData);
				listView = pager;
			} else {
				listView = new SegSkins(KonyMain.getActivityContext());
			}
			setData(getTable(ScrollEvent.ATTR_DATA));
			widgetState = KONY_WIDGET_RESTORE;
		}
		return listView;
	}

	/** Rows of the data table (a list of rows, or of sections [header, [rows]]) replace the shown ones. */
	void setData(Object data) {
		segData.rows.clear();
		viewTypes.clear();
		mode = ScrollEvent.number(getTable(LuaSegment.ATTR_SELECTION_BEHAVIOR), 0);
		focusHighlight = getTable(ScrollEvent.ATTR_RETAIN_SELECTION) == Boolean.TRUE;
		Object config = getTable(ScrollEvent.ATTR_SELECTION_CONFIG);
		normalImage = config instanceof LuaTable ? ((LuaTable) config).getTable("unselectedStateImage") : null;
		selectedImage = config instanceof LuaTable ? ((LuaTable) config).getTable("selectedStateImage") : null;
		if (data instanceof LuaTable && !((LuaTable) data).list.isEmpty() && ScrollEvent.isSection(((LuaTable) data).list.get(0))) {
			int section = 0;
			for (Object entry : ((LuaTable) data).list) {
				addHeader(section, ((LuaTable) entry).list.get(0));
				addRows(section++, (LuaTable) ((LuaTable) entry).list.get(1), true);
			}
		} else if (data instanceof LuaTable) {
			addRows(0, (LuaTable) data, false);
		}
		if (adapter != null) {
			adapter.clearViews();
		}
		adapter = new RowAdapter(this, new ArrayList<>(viewTypes));
		listView.setAdapter(adapter);
		listView.post(new ViewRequestLayoutTask(listView));
	}

	private void addHeader(int section, Object header) {
		SegTextRow cell = new SegTextRow();
		SegRow row = row(section, -1, section, cell);
		cell.rowInfo = row;
		if (header instanceof LuaTable) {
			cell.widgetInfo = (LuaTable) header;
			Object template = getTable(ScrollEvent.ATTR_SECTION_HEADER_TEMPLATE);
			cell.template = template instanceof WidgetBase ? (WidgetBase) template : null;
			cell.layoutKind = cell.template != null ? 1 : 0;
			cell.accessibilityConfig = ScrollEvent.table(cell.widgetInfo.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG));
		}
		cell.text = cell.layoutKind == 0 ? String.valueOf(header) : null;
		row.viewType = viewType(cell.layoutKind == 0 ? "header" : cell.template);
	}

	private void addRows(int section, LuaTable rows, boolean headers) {
		for (int i = 0; i < rows.list.size(); i++) {
			SegWidgetRow cell = new SegWidgetRow();
			SegRow row = row(section, i, headers ? section : -1, cell);
			cell.rowInfo = row;
			cell.widgetInfo = (LuaTable) rows.list.get(i);
			Object template = cell.widgetInfo.getTable("template");
			if (!(template instanceof WidgetBase)) {
				template = getTable(ScrollEvent.ATTR_ROW_TEMPLATE);
			}
			cell.template = template instanceof WidgetBase ? (WidgetBase) template : null;
			cell.accessibilityConfig = ScrollEvent.table(cell.widgetInfo.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG));
			row.viewType = viewType(cell.template);
		}
	}

	private SegRow row(int section, int index, int headerIndex, Object cell) {
		SegRow row = new SegRow();
		row.section = section;
		row.row = index;
		row.headerIndex = headerIndex;
		row.cell = cell;
		segData.rows.add(row);
		return row;
	}

	private int viewType(Object key) {
		if (!viewTypes.contains(key)) {
			viewTypes.add(key);
		}
		return viewTypes.indexOf(key);
	}

	/** A copy of the row template for a row that has none of its own. */
	WidgetBase newWidget() {
		return (WidgetBase) getTable(ScrollEvent.ATTR_ROW_TEMPLATE);
	}

	/**
	 * Binds a row's data to the copy of its template: each widget of widgetDataMap gets its data key's value, a
	 * table of properties or its text (an image's src); the copy's selection image becomes {@link #sharedImageView}.
	 */
	void bindWidget(WidgetBase widget, Hashtable data, WidgetBase template) {
		ScrollEvent.bindDataMap(this, widget, data);
		Object config = getTable(ScrollEvent.ATTR_SELECTION_CONFIG);
		LuaWidget image = config instanceof LuaTable ? ScrollEvent.find(widget, ((LuaTable) config).getTable("imageIdentifier")) : null;
		sharedImageView = image != null ? image.getWidget() : null;
	}

	/** The state of a row bound now: its skin (its data's metaInfo.skin), and the selection image just bound. */
	SegRowData createRowData(LuaTable rowData) {
		SegRowData data = new SegRowData();
		Object metaInfo = rowData.getTable("metaInfo");
		Object skin = metaInfo instanceof LuaTable ? ((LuaTable) metaInfo).getTable(ATTR_WIDGET_SKIN) : null;
		data.skin = skin instanceof Skin ? (Skin) skin : null;
		data.enabled = !(metaInfo instanceof LuaTable) || ((LuaTable) metaInfo).getTable("enabled") != Boolean.FALSE;
		data.imageView = sharedImageView;
		return data;
	}

	SegRow findRow(int section, int row) {
		int index = segData.getRowIndex(section, row);
		return index != -1 ? segData.rows.get(index) : null;
	}

	boolean isSelected(int section, int row) {
		SegRow entry = findRow(section, row);
		return entry != null && entry.selected;
	}

	/** A tap on a row: single select selects it, multi select flips it; returns whether it is selected now. */
	boolean toggleSelection(int section, int row) {
		if (mode == 0) {
			return false;
		}
		selectedSection = section;
		selectedRow = row;
		return mode == 1 || !isSelected(section, row);
	}

	private Skin skin(String key) {
		Object value = getTable(key);
		return value instanceof Skin ? (Skin) value : null;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (widgetState == KONY_WIDGET_RESTORE) {
			postProperty(key, value);
		}
	}

	@Override
	protected void applyProperty(Object key, Object value) {
		if (ScrollEvent.ATTR_DATA.equals(key)) {
			setData(value);
		}
	}

	@Override
	public String getID() {
		Object id = getTable(ATTR_WIDGET_ID);
		return id instanceof String ? (String) id : null;
	}

	@Override
	public LuaWidget getChildWidget(String id) {
		return null;
	}

	/** The legacy segment's rows: text headers, and copies of its templates bound to its data. */
	static final class RowAdapter extends SegAdapter {

		RowAdapter(SegState state, ArrayList<Object> viewTypes) {
			super(state, viewTypes);
		}

		@Override
		protected View createTextRowView(SegTextRow row) {
			TextView view = new TextView(KonyMain.getActivityContext());
			view.setText(row.text);
			return view;
		}

		@Override
		protected View createWidgetRowView(SegTextRow row) {
			WidgetBase copy = (WidgetBase) row.template.createClone(state);
			state.bindWidget(copy, row.widgetInfo.map, row.template);
			View view = copy.getWidget();
			ValueConverter.applyLayout(copy, state);
			view.setTag(copy);
			return view;
		}

		@Override
		protected void onRowSelected(int section, int row, int pos, boolean selected) {
			state.postCallback(state.getTable("onRowClick"), (double) section, (double) row, selected);
		}

		@Override
		public Skin getSkin() {
			return state.skin(LuaSegment.ATTR_ROW_SKIN);
		}

		@Override
		public Skin getSelectedSkin() {
			return state.skin(LuaSegment.ATTR_ROW_FOCUS_SKIN);
		}

		@Override
		public Skin getFooterSkin() {
			return state.skin(ScrollEvent.ATTR_ALTERNATE_ROW_SKIN);
		}

		@Override
		public Skin getRowSkin() {
			return state.skin(ATTR_WIDGET_FOCUS_SKIN);
		}
	}
}
