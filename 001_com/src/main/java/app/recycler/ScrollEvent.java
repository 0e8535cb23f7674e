package app.recycler;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaSegment;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.WidgetBase;
import com.solvavo.api.ui.WidgetDefaults;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The segment widget: its rows are copies of its row template bound to its data, in sections with headers, shown by a
 * {@link PullRefreshRecyclerView}. data is a list of rows (tables of data keys, each mapped to a template widget by
 * widgetDataMap), or of sections [header, [rows]]. selectionBehavior 0 none, 1 single, 2 multi select, with the
 * images of selectionBehaviorConfig; onRowClick(segment, section, row, selected), onPull, onPush,
 * onReachingBeginning/End, onScrollStart/onScrolling/onScrollEnd/onScrollTouchReleased, onRowMove(segment,
 * fromSection, fromRow, toSection, toRow) after a drag (enableReordering); actionConfig's onSelect, onDeselect, onEdit,
 * onMove are the row actions (a swipe left runs onSelect, right onDeselect).
 */
public class ScrollEvent extends LuaWidget implements PullRefreshListener, PullRefreshRecyclerView.ScrollCallback, DragHelper2 {

	public static final String SCROLL_START = "onScrollStart";
	public static final String SCROLLING = "onScrolling";
	public static final String SCROLL_END = "onScrollEnd";
	public static final String TOUCH_END = "onScrollTouchReleased";
	public static final String ACTION_CONFIG = "actionConfig";
	public static final String ON_SELECT = "onSelect";
	public static final String ON_DESELECT = "onDeselect";
	public static final String ON_EDIT = "onEdit";
	public static final String ON_MOVE = "onMove";
	public static final int NONE = 0;
	public static final int STATE_FORWARD = 1;
	public static final int STATE_BACKWARD = 2;
	public static final String ATTR_DATA = "data";
	public static final String ATTR_ROW_TEMPLATE = "rowTemplate";
	public static final String ATTR_SECTION_HEADER_TEMPLATE = "sectionHeaderTemplate";
	public static final String ATTR_WIDGET_DATA_MAP = "widgetDataMap";
	public static final String ATTR_SELECTION_CONFIG = "selectionBehaviorConfig";
	public static final String ATTR_RETAIN_SELECTION = "retainSelection";
	public static final String ATTR_ALTERNATE_ROW_SKIN = "alternateRowSkin";
	public static final String ATTR_ENABLE_REORDERING = "enableReordering";
	public static final String ATTR_SCROLLING_ENABLED = "scrollingEnabled";

	private static final int TYPE_PULL = 0;
	private static final int TYPE_PUSH = 1;

	WidgetAdapter adapter;
	RecyclerView.LayoutManager mLayoutManager;
	PullRefreshRecyclerView recyclerView;
	SegmentModel model;
	Vector<SegmentRowData> headerRows;
	View parentView;
	int actionState = NONE;
	boolean scrollEnabled;
	boolean swipeEnabled;
	boolean dragEnabled;
	boolean resizeEnabled;
	private final Vector<SectionData> sections = new Vector<>();
	private final Map<Object, Integer> rowTypes = new HashMap<>();
	private int dragState;
	private int dragFrom = -1;
	private int dragTo = -1;
	private int[] dragOrigin;
	private SegmentActionCallbacks actions;
	private float swipeX;
	private float swipeY;

	public ScrollEvent(LuaTable properties) {
		super(properties, WidgetDefaults.getSegmentDefaults());
		model = new SegmentModel(sections);
	}

	@Override
	public View getWidget() {
		if (recyclerView != null) {
			return recyclerView;
		}
		recyclerView = new PullRefreshRecyclerView(KonyMain.getActivityContext());
		parentView = recyclerView;
		actions = new SegmentActionHandler(this);
		mLayoutManager = new SegLayoutManager(recyclerView.getContext(), actions);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.initViews(this);
		recyclerView.setPullText(text(getTable("pullToRefreshI18NKey")));
		recyclerView.setReleaseText(text(getTable("releaseToPullRefreshI18NKey")));
		recyclerView.setPushText(text(getTable("pushToRefreshI18NKey")));
		recyclerView.setReleaseBottomText(text(getTable("releaseToPushRefreshI18NKey")));
		recyclerView.setScrollCallback(this);
		recyclerView.touchListener = new DragEventListener(this);
		recyclerView.setOnTouchListener(new DragTouchListener2(this));
		recyclerView.setDragHelper(this);
		new ItemTouchHelper(new ReorderCallback(this)).attachToRecyclerView(recyclerView);
		// added last: the list reads its divider's height from its last decoration
		ListDivider divider = new ListDivider(RecyclerView.VERTICAL);
		divider.setDividerHeight(getTable(LuaSegment.ATTR_SEPARATOR_REQUIRED) == Boolean.FALSE ? 0
				: Skin.dpToPx(number(getTable(LuaSegment.ATTR_SEPARATOR_THICKNESS), 1)));
		recyclerView.addItemDecoration(divider);
		adapter = new RowAdapter(model, this);
		setData(table(getTable(ATTR_DATA)), null);
		recyclerView.attachLayout();
		widgetState = KONY_WIDGET_RESTORE;
		return recyclerView;
	}

	/** Sets a property; once the list is shown, data, scrolling and reordering apply at once. */
	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (widgetState == KONY_WIDGET_RESTORE) {
			postProperty(key, value);
		}
	}

	@Override
	protected void applyProperty(Object key, Object value) {
		if (ATTR_DATA.equals(key)) {
			new SetDataTask(this, value).run();
		} else if (ATTR_SCROLLING_ENABLED.equals(key) || ATTR_ENABLE_REORDERING.equals(key)) {
			readFlags();
		}
	}

	/** Rows of the data table (null for none) replace the shown ones. */
	void setData(LuaTable data, Object unused) {
		readFlags();
		sections.clear();
		rowTypes.clear();
		model.rowMap.clear();
		model.hasHeaders = false;
		model.focusedRow = null;
		model.headerCount = number(getTable(LuaSegment.ATTR_SELECTION_BEHAVIOR), 0);
		model.hasFooters = getTable(ATTR_RETAIN_SELECTION) == Boolean.TRUE;
		model.selectedSkin = skin(LuaSegment.ATTR_ROW_SKIN);
		model.focusSkin = skin(LuaSegment.ATTR_ROW_FOCUS_SKIN);
		model.rowSkin = skin(LuaSegment.ATTR_SECTION_HEADER_SKIN);
		model.headerSkin = skin(ATTR_ALTERNATE_ROW_SKIN);
		headerRows = isPullToRefreshEnabled() ? edgeRows(TYPE_PULL) : null;
		model.setHeaderRows(headerRows);
		model.setFooterRows(isPushToRefreshEnabled() ? edgeRows(TYPE_PUSH) : null);
		recyclerView.setSectionOffset(0);
		if (headerRows != null) {
			recyclerView.updateTopHeader();
		}
		if (isPushToRefreshEnabled()) {
			recyclerView.updateBottomHeader();
		}
		if (data != null && data.list.size() > 0 && isSection(data.list.get(0))) {
			model.hasHeaders = true;
			for (Object section : data.list) {
				Object header = ((LuaTable) section).list.get(0);
				SectionData sectionData = new SectionData(header != LuaNil.nil && header != null ? newRow(header, true) : null);
				sectionData.rows = rows((LuaTable) ((LuaTable) section).list.get(1));
				sections.add(sectionData);
			}
		} else {
			SectionData sectionData = new SectionData();
			sectionData.rows = rows(data);
			sections.add(sectionData);
		}
		recyclerView.resetSticky();
		recyclerView.setSectionProvider(new SegmentViewFactory(this));
		adapter.clearWidgets();
		recyclerView.setAdapter(adapter);
	}

	/** A section: [header, rows], with any number of rows (the segment's and the collection's data). */
	static boolean isSection(Object entry) {
		return entry instanceof LuaTable && ((LuaTable) entry).list.size() == 2 && ((LuaTable) entry).list.get(1) instanceof LuaTable;
	}

	private Vector<SegmentEntry> rows(LuaTable data) {
		Vector<SegmentEntry> rows = new Vector<>();
		if (data != null) {
			for (Object row : data.list) {
				rows.add(new SegmentEntry(newRow(row, false)));
			}
		}
		return rows;
	}

	private Vector<SegmentRowData> edgeRows(int type) {
		SegmentRowData row = new SegmentRowData();
		row.hidden = type == TYPE_PULL;
		row.selected = type == TYPE_PUSH;
		row.rowType = type;
		model.rowMap.put(type, row);
		Vector<SegmentRowData> rows = new Vector<>();
		rows.add(row);
		return rows;
	}

	/** A row (or section header, a text or a table of data) with its template and state. */
	private SegmentRowData newRow(Object data, boolean header) {
		SegmentRowData row = new SegmentRowData();
		row.enabled = header;
		row.rowStyle = new RowState();
		row.rowStyle.isSelected = true;
		if (data instanceof LuaTable) {
			LuaTable table = (LuaTable) data;
			row.dataTable = table;
			Object template = table.getTable("template");
			if (!(template instanceof WidgetBase)) {
				template = getTable(header ? ATTR_SECTION_HEADER_TEMPLATE : ATTR_ROW_TEMPLATE);
			}
			row.widgetTemplate = template instanceof WidgetBase ? (WidgetBase) template : null;
			Object config = table.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
			row.configTable = config instanceof LuaTable ? (LuaTable) config : null;
			row.rowStyle.skin = getRowSkin(table);
		} else {
			row.dataTable = String.valueOf(data);
		}
		row.rowStyle.subtitle = selectionImage(false);
		Object typeKey = row.widgetTemplate != null ? row.widgetTemplate : (header ? "header" : "text");
		Integer type = rowTypes.get(typeKey);
		if (type == null) {
			type = rowTypes.size() + 2;
			rowTypes.put(typeKey, type);
			model.rowMap.put(type, row);
		}
		row.rowType = type;
		return row;
	}

	private void readFlags() {
		scrollEnabled = getTable(ATTR_SCROLLING_ENABLED) != Boolean.FALSE;
		dragEnabled = getTable(ATTR_ENABLE_REORDERING) == Boolean.TRUE;
		swipeEnabled = getTable(ACTION_CONFIG) instanceof LuaTable;
	}

	/** Shows the rows again from the model. */
	void refresh() {
		adapter.notifyDataSetChanged();
	}

	/** A row's own skin: the skin of its data's metaInfo. */
	Skin getRowSkin(LuaTable rowData) {
		Object metaInfo = rowData.getTable("metaInfo");
		Object skin = metaInfo instanceof LuaTable ? ((LuaTable) metaInfo).getTable(ATTR_WIDGET_SKIN) : null;
		return skin instanceof Skin ? (Skin) skin : null;
	}

	/** A text section header or text row. */
	View createSectionView(SegmentRowData row) {
		TextView view = new TextView(recyclerView.getContext());
		view.setText((String) row.dataTable);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	/** A copy of a template made for a sticky header takes this segment as its parent. */
	void registerWidget(WidgetBase widget) {
		widget.parentWidget = this;
		ValueConverter.applyLayout(widget, this);
	}

	/**
	 * Binds a row's data to the copy of its template (the holder's, or the widget handed in): each widget of
	 * widgetDataMap gets its data key's value, a table of properties or its text (an image's src); the selection image
	 * follows the row's state.
	 */
	void bindRowData(WidgetAdapter.RowHolder holder, Hashtable data, WidgetBase widget) {
		LuaWidget target = holder != null ? holder.widget : widget;
		bindDataMap(this, target, data);
		SegmentRowData row = holder != null ? model.getRow(holder.getAdapterPosition()) : null;
		Object config = getTable(ATTR_SELECTION_CONFIG);
		if (row != null && model.headerCount != 0 && config instanceof LuaTable) {
			LuaWidget image = find(target, ((LuaTable) config).getTable("imageIdentifier"));
			if (image != null && image.getWidget() instanceof ImageView) {
				ImageView view = (ImageView) image.getWidget();
				row.rowStyle.view = view;
				view.setImageDrawable(Skin.loadDrawable(selectionImage(row.expanded)));
			}
		}
	}

	private String selectionImage(boolean selected) {
		Object config = getTable(ATTR_SELECTION_CONFIG);
		Object image = config instanceof LuaTable ? ((LuaTable) config).getTable(selected ? "selectedStateImage" : "unselectedStateImage") : null;
		return image instanceof String ? (String) image : null;
	}

	/**
	 * Binds a row's data to the copy of its template by the model's widgetDataMap (the segments' and the collection's):
	 * each widget named there gets its data key's value, a table of properties or its text (an image's src).
	 */
	static void bindDataMap(LuaWidget model, LuaWidget target, Hashtable data) {
		Object map = model.getTable(ATTR_WIDGET_DATA_MAP);
		if (!(map instanceof LuaTable)) {
			return;
		}
		for (Map.Entry<Object, Object> entry : ((LuaTable) map).map.entrySet()) {
			LuaWidget child = find(target, entry.getKey());
			Object value = data.get(entry.getValue());
			if (child == null || value == null) {
				continue;
			}
			if (value instanceof LuaTable) {
				for (Map.Entry<Object, Object> property : ((LuaTable) value).map.entrySet()) {
					child.setTable(property.getKey(), property.getValue());
				}
			} else {
				child.setTable(child.getWidget() instanceof ImageView ? "src" : ATTR_WIDGET_LABEL, value);
			}
		}
	}

	/** The widget of that id in the tree under widget (itself included); null for none or a null id. */
	public static LuaWidget find(LuaWidget widget, Object id) {
		if (id == null || id.equals(widget.getID())) {
			return id == null ? null : widget;
		}
		if (widget instanceof WidgetBase) {
			for (LuaWidget child : ((WidgetBase) widget).childWidgets) {
				LuaWidget found = find(child, id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Posts a scroll to the row at section, row, offset px below the top. */
	public void scrollToIndex(int section, int row, int offset) {
		post(new ScrollToIndexTask(this, new int[] {model.toFlatIndex(section, row)}, offset));
	}

	/** Posts a scroll to the flat position, below the divider. */
	public void scrollToPosition(int position) {
		post(new ScrollToPositionTask(this, position));
	}

	/** Shows the row at section, row again from its data. */
	public void notifyRowChanged(int section, int row) {
		recyclerView.post(new NotifyItemChangedTask(this, model.toFlatIndex(section, row)));
	}

	/** Rebuilds the rows from the model (after JS changed them). */
	public void postRefresh() {
		recyclerView.post(new RefreshTask(this));
	}

	private void post(Runnable scroll) {
		PullRefreshRecyclerView.cancelPendingScroll(recyclerView, false);
		recyclerView.pendingScroll = scroll;
		recyclerView.post(scroll);
	}

	void callJs(String key, Object... args) {
		postCallback(getTable(key), args);
	}

	@Override
	public void onTouchStart() {
		actions.resetState();
	}

	/**
	 * A touch on the list goes to its JS callbacks; with actionConfig, a swipe across a row to the left runs its
	 * onSelect, to the right its onDeselect.
	 */
	@Override
	public void handleDragEvent(MotionEvent event) {
		super.handleDragEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			swipeX = event.getX();
			swipeY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && actions.canSwipe()) {
			float dx = event.getX() - swipeX;
			if (Math.abs(dx) > Skin.dpToPx(48) && Math.abs(dx) > 2 * Math.abs(event.getY() - swipeY)) {
				if (dx < 0) {
					actions.sendSelectMessage();
				} else {
					actions.sendDeselectMessage();
				}
			}
		}
	}

	@Override
	public void onReachingBeginning() {
		callJs("onReachingBeginning");
	}

	@Override
	public void onReachingEnd() {
		callJs("onReachingEnd");
	}

	@Override
	public void onPullRefresh() {
		callJs("onPull");
	}

	@Override
	public void onPushRefresh() {
		callJs("onPush");
	}

	@Override
	public boolean isPullToRefreshEnabled() {
		return getTable("onPull") != LuaNil.nil;
	}

	@Override
	public boolean isPushToRefreshEnabled() {
		return getTable("onPush") != LuaNil.nil;
	}

	/** A scroll event goes to its JS callback; a scroll that ends at an edge reports reaching it. */
	@Override
	public void dispatchScrollEvent(String event) {
		callJs(event);
		if (SCROLL_END.equals(event) && recyclerView.getChildCount() > 0) {
			if (recyclerView.isAtTop()) {
				recyclerView.onReachingBeginning();
			} else if (recyclerView.isAtBottom()) {
				recyclerView.onReachingEnd();
			}
		}
	}

	@Override
	public boolean isDraggable(int position) {
		SegmentRowData row = model.getRow(position);
		return dragEnabled && row != null && !row.hidden && !row.selected && !row.enabled;
	}

	@Override
	public void onDragFromOrigin(int state, int from, int to) {
		if (state == 0) {
			dragState = 1;
			dragFrom = from;
			dragTo = from;
			dragOrigin = model.toSectionPosition(from);
		} else {
			dragTo = to;
		}
	}

	@Override
	public void onDragStep(int state, int from, int to) {
		if (state == 1) {
			adapter.moveRow(from, to);
		}
	}

	@Override
	public int getDragState() {
		return dragState;
	}

	/** State 2, the drop, reports a row that moved to JS with its section and row before (read at the drag's start) and after. */
	@Override
	public void setDragState(int state, int from, int to) {
		dragState = state;
		if (state == 2) {
			int[] before = dragOrigin;
			int[] after = model.toSectionPosition(dragTo);
			if (dragFrom != dragTo && before != null && after != null) {
				callJs("onRowMove", (double) before[0], (double) before[1], (double) after[0], (double) after[1]);
			}
			dragState = 0;
			dragFrom = -1;
			dragTo = -1;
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

	private Skin skin(String key) {
		Object value = getTable(key);
		return value instanceof Skin ? (Skin) value : null;
	}

	/** A property's number as an int (a numeric text too), else the fallback (the segments' and the collection's). */
	static int number(Object value, int fallback) {
		Object number = ValueConverter.convert(value, ValueConverter.TYPE_NUMBER);
		return number != null ? ((Double) number).intValue() : fallback;
	}

	private static String text(Object value) {
		return value instanceof String ? (String) value : null;
	}

	static LuaTable table(Object value) {
		return value instanceof LuaTable ? (LuaTable) value : null;
	}

	/** The segment's rows: copies of its templates, bound to its data. */
	static final class RowAdapter extends WidgetAdapter {
		private final ScrollEvent segment;
		private final SegmentBinder binder = new SegmentBinder(this);

		RowAdapter(SegmentModel model, ScrollEvent segment) {
			super(model, segment);
			this.segment = segment;
		}

		/** Rows are bound at once while the list is still, later while it scrolls (see {@link SegmentBinder}). */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			binder.bind(holder, position, segment.recyclerView.getScrollState());
		}

		@Override
		protected View createCustomView(SegmentRowData row) {
			return segment.createSectionView(row);
		}

		@Override
		protected void populateRow(RowHolder holder, Hashtable data, WidgetBase container) {
			segment.bindRowData(holder, data, container);
		}

		@Override
		protected String getAccessibilityLabel(Object configTable, String text) {
			Object label = configTable instanceof LuaTable ? ((LuaTable) configTable).getTable("a11yLabel") : null;
			return label instanceof String ? (String) label : text;
		}

		@Override
		protected View createHeaderView() {
			return segment.recyclerView.getTopContainer();
		}

		@Override
		protected View createFooterView() {
			return segment.recyclerView.getBottomContainer();
		}

		@Override
		protected void notifySelection(int section, int row, boolean selectionState) {
			segment.callJs("onRowClick", (double) section, (double) row, selectionState);
		}
	}
}
