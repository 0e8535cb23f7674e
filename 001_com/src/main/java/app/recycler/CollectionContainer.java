package app.recycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetBase;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The collection widget: its cells are copies of its itemTemplate bound to its data by widgetDataMap, in sections
 * [header, [items]] whose header is a copy of sectionHeaderTemplate, shown by a {@link CollectionView}. layoutType 2
 * (vertical, the default) or 1 (horizontal) lays the cells in a grid of columnCount cells across (down), pagingEnabled
 * one cell a page; layoutType 3 places each cell at the frame of its template's flex left, top, width, height...
 * (scrollDirection 2 vertical, the default, 3 horizontal, else both ways). selectionBehavior 1 selects one cell, 2 several; a tap calls onItemSelect(collection, section,
 * item). pullToRefreshView/releaseToPullRefreshView and pushToRefreshView/releaseToPushRefreshView are the pull views
 * of the start and end edge, whose release calls scrollingEvents' onPull or onPush (a scroll that ends at an edge its
 * onReachingBeginning or onReachingEnd); onScrollStart/onScrolling/onScrollEnd/onScrollTouchReleased; with enableReordering a long press drags a cell and the
 * drop calls onItemMove(collection, fromSection, fromItem, toSection, toItem). addAt/removeAt animate the cell
 * (animation {duration} in seconds) and the others close up.
 */
public class CollectionContainer extends WidgetBase implements CollectionView.ActionListener, DragHelper2 {

	static final String EVENT_TABLE_KEY = "scrollingEvents";
	static final String START_KEY = "onPull";
	static final String END_KEY = "onPush";
	static final String SWIPE_START_KEY = "onReachingBeginning";
	static final String SWIPE_END_KEY = "onReachingEnd";
	static final int NONE = 0;
	static final int STATE_STARTED = 1;
	static final int STATE_ENDED = 2;

	WidgetRecyclerAdapter adapter;
	SectionedAdapter dataSource;
	int gestureState = NONE;
	boolean dragAllowed;
	boolean swipeAllowed;
	boolean startAllowed = true;
	boolean endAllowed = true;
	CollectionView view;
	/**
	 * One Section per data section; flat data is held as a single section with no header.
	 */
	private final Vector<Section> sections = new Vector<>();
	/**
	 * One view type per distinct template, numbered 0, 1, 2... in order of first use; updateData
	 * clears it so the numbering starts again.
	 */
	private final Map<Object, Integer> itemTypes = new HashMap<>();
	private SelectListener selectListener;
	private GestureMessenger gestures;
	private int dragState;
	private int dragFrom = -1;
	private int dragTo = -1;
	private int[] dragOrigin;

	/** A cell was tapped: its flat position. */
	interface SelectListener {
		void onItemSelected(int position);
	}

	/** A swipe across the collection started or ended, in a direction. */
	interface SwipeListener {
		void onSwipeStarted(int dir);

		void onSwipeEnded(int dir);
	}

	public CollectionContainer(LuaTable properties) {
		super(properties, new Hashtable());
		dataSource = new SectionedAdapter(sections);
	}

	@Override
	public View getWidget() {
		// Built only on the first call; later calls return the same view.
		if (view != null) {
			return view;
		}
		view = new CollectionView(KonyMain.getActivityContext());
		int layoutType = ScrollEvent.number(getTable("layoutType"), 2);
		if (layoutType == 3) {
			view.setLayoutManager(new CollectionFlexLayoutManager(this, ScrollEvent.number(getTable("scrollDirection"), 2)));
		} else {
			// Only the value true enables paging; a missing or other value keeps the plain grid.
			CollectionLayoutManager.Grid layout = getTable("pagingEnabled") == Boolean.TRUE
					? new PagedLayoutManager(view.getContext(), layoutType)
					: new CollectionLayoutManager.Grid(view.getContext(), layoutType, ScrollEvent.number(getTable("columnCount"), 1));
			layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					ListItem item = dataSource.getItem(position);
					// Headers (isVisible) span the whole row and items take one column: with
					// columnCount 3 a header fills all three.
					return item != null && item.isVisible ? layout.getSpanCount() : 1;
				}
			});
			view.setLayoutManager(layout);
			view.setSectionProvider(new StickyHeaders());
		}
		view.setItemAnimator(new CellAnimator());
		ContainerView pull = pullView("pullToRefreshView");
		ContainerView release = pullView("releaseToPullRefreshView");
		ContainerView push = pullView("pushToRefreshView");
		ContainerView releasePush = pullView("releaseToPushRefreshView");
		// A pull at an edge works only when both its views are given and both are ContainerViews;
		// pullView returns null otherwise.
		dragAllowed = pull != null && release != null;
		swipeAllowed = push != null && releasePush != null;
		view.setTopViews(pull, release);
		view.setBottomViews(push, releasePush);
		view.setScrollListener(gestures = new GestureMessenger(this));
		view.setActionListener(this);
		view.touchHandler = new MotionEventForwarder(this);
		view.setOnTouchListener(new DragTouchListener(this));
		view.setDragHelper(this);
		new ItemTouchHelper(new ItemTouchCallback(this)).attachToRecyclerView(view);
		Object onItemSelect = getTable("onItemSelect");
		selectListener = onItemSelect instanceof Function ? new SelectMessenger(this, (Function) onItemSelect) : null;
		adapter = new CellAdapter(this);
		// The sections are filled before setAdapter, so the first layout already sees the data.
		updateData(ScrollEvent.table(getTable("data")), null);
		view.setAdapter(adapter);
		// From here on, setTable also applies the change to the shown view.
		widgetState = KONY_WIDGET_RESTORE;
		return view;
	}

	private ContainerView pullView(String key) {
		Object widget = getTable(key);
		if (!(widget instanceof LuaWidget)) {
			return null;
		}
		View pullView = ((LuaWidget) widget).getWidget();
		pullView.setLayoutParams(((LuaWidget) widget).getFlexLayoutParams());
		return pullView instanceof ContainerView ? (ContainerView) pullView : null;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		// Before the view exists a change is only stored; getWidget reads it from the table.
		if (widgetState == KONY_WIDGET_RESTORE) {
			postProperty(key, value);
		}
	}

	@Override
	protected void applyProperty(Object key, Object value) {
		if ("data".equals(key)) {
			new TableInvoker(this, value).run();
		} else if ("onItemSelect".equals(key)) {
			selectListener = value instanceof Function ? new SelectMessenger(this, (Function) value) : null;
		}
	}

	/** The data table (null for none) replaces the shown cells. */
	void updateData(LuaTable data, Object unused) {
		sections.clear();
		itemTypes.clear();
		dataSource.itemCache.clear();
		dataSource.hasHeaderFooter = true;
		// selectionBehavior is kept in dataSource.scrollOffset, and isEditing is on for any value
		// but 0.
		dataSource.scrollOffset = ScrollEvent.number(getTable("selectionBehavior"), 0);
		dataSource.isEditing = dataSource.scrollOffset != 0;
		dataSource.currentItem = null;
		// Only the first entry decides whether the data is sectioned; every entry is then read as
		// a [header, rows] table.
		if (data != null && !data.list.isEmpty() && ScrollEvent.isSection(data.list.get(0))) {
			for (Object entry : data.list) {
				Object header = ((LuaTable) entry).list.get(0);
				// A header that is not a table gives a section with no header.
				Section section = new Section(header instanceof LuaTable ? newItem((LuaTable) header, true) : null);
				section.rows = rows((LuaTable) ((LuaTable) entry).list.get(1));
				sections.add(section);
			}
		} else {
			Section section = new Section();
			section.rows = rows(data);
			sections.add(section);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private Vector<RowHolder> rows(LuaTable data) {
		Vector<RowHolder> rows = new Vector<>();
		if (data != null) {
			for (Object item : data.list) {
				rows.add(new RowHolder(newItem((LuaTable) item, false)));
			}
		}
		return rows;
	}

	private ListItem newItem(LuaTable data, boolean header) {
		ListItem item = new ListItem();
		item.tag = data;
		// isVisible marks a header here: it spans the row, sticks on top and can never be dragged.
		item.isVisible = header;
		item.itemState = new ItemState();
		item.itemState.isDirty = true;
		// An item's own template wins over the collection's.
		Object template = data.getTable("template");
		if (!(template instanceof WidgetBase)) {
			template = getTable(header ? "sectionHeaderTemplate" : "itemTemplate");
		}
		item.widgetRef = (WidgetBase) template;
		Object config = data.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
		item.bindingTable = config instanceof LuaTable ? (LuaTable) config : null;
		Integer type = itemTypes.get(item.widgetRef);
		if (type == null) {
			type = itemTypes.size();
			itemTypes.put(item.widgetRef, type);
			// The first item of each type is kept in itemCache as that type's sample.
			dataSource.itemCache.put(type, item);
		}
		item.viewType = type;
		return item;
	}

	/** Adds an item at section, index, shown with the animation's fade in. */
	public void addAt(LuaTable data, int section, int index, LuaTable animation) {
		// index may equal the row count to append; anything further throws.
		sections.get(section).rows.add(index, new RowHolder(newItem(data, false)));
		// Taken by the next bound cell (CellAdapter.onBindViewHolder), which is expected to be the
		// inserted one.
		pendingAdd = animation;
		adapter.notifyItemInserted(dataSource.flatIndexOf(section, index));
	}

	/** Removes the item at section, index; with an animation it fades out, and the other cells close up. */
	public void removeAt(int section, int index, LuaTable animation) {
		// Computed before the row is removed; afterwards the same indices would point at the next
		// row.
		int position = dataSource.flatIndexOf(section, index);
		// Only a cell on screen has a holder; any other removal uses the default fade.
		RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(position);
		if (holder != null) {
			((WidgetRecyclerAdapter.ItemViewHolder) holder).rowTable = animation;
		}
		sections.get(section).rows.remove(index);
		adapter.notifyItemRemoved(position);
	}

	private LuaTable pendingAdd;

	/** Shows the item at section, index again from its data. */
	public void notifyItemChanged(int section, int index) {
		// Posted, so the change is shown later on the UI thread, not during the current call.
		view.post(new ItemChangeNotifier(this, dataSource.flatIndexOf(section, index)));
	}

	/** Shows every cell again from the data (after JS changed it). */
	public void refresh() {
		view.post(new AdapterRefresher(this));
	}

	/** The flex params of the cell at a flat position: those of its copy of the template. */
	ContainerView.FlexLayoutParams getChildParams(int index) {
		ListItem item = dataSource.getItem(index);
		return item != null ? item.widgetRef.getFlexLayoutParams() : null;
	}

	/** The default unit of the cells' sizes. */
	public long getDefaultUnit() {
		return ContainerView.FlexMath.DEFAULT;
	}

	/** A cell's widget changed its flex values (an animation): its cell is laid out again. */
	public void refreshChild(LuaWidget child) {
		View cell = child.getWidget();
		ViewParent parent = cell != null ? cell.getParent() : null;
		// Walks up from the widget's view to the cell, the direct child of the collection; a
		// widget not inside it is left alone.
		while (parent instanceof View && parent != view) {
			cell = (View) parent;
			parent = cell.getParent();
		}
		if (parent == view) {
			cell.requestLayout();
		}
	}

	public void onChildChanged(LuaWidget child) {
		refreshChild(child);
	}

	@Override
	public void bindGestureListener(GestureDetector detector, int fingers) {
	}

	@Override
	public void unbindGestureListener(GestureDetector detector, int fingers) {
	}

	@Override
	public void bindScaleListener(ScaleGestureDetector detector, int fingers) {
	}

	@Override
	public void unbindScaleListener(ScaleGestureDetector detector, int fingers) {
	}

	@Override
	protected boolean isChildWidget(Object widget) {
		return false;
	}

	@Override
	protected void onChildDetached(Object child, Object unused) {
	}

	@Override
	public void applyArguments(Object[] args, boolean clone) {
	}

	@Override
	public LuaWidget resolveWidget(LuaWidget widget) {
		return createClone(widget);
	}

	/** The state of the gesture that the pull events report. */
	LuaTable getGestureData() {
		LuaTable data = new LuaTable();
		data.setTable("state", (double) gestureState);
		return data;
	}

	/** A scroll event goes to its JS callback; a scroll that ends at an edge reports reaching it (scrollingEvents). */
	@Override
	public void onScrollEvent(String event) {
		postCallback(getTable(event));
		// Only with at least one cell. A layout that scrolls both ways counts as vertical.
		if (ScrollEvent.SCROLL_END.equals(event) && view.getChildCount() > 0) {
			CollectionLayoutManager layout = (CollectionLayoutManager) view.getLayoutManager();
			boolean across = layout.isHorizontalScrollEnabled() && !layout.isVerticalScrollEnabled();
			// The beginning is checked first, so content that fits, and so touches both edges,
			// reports only the beginning.
			if (across ? view.isScrolledToLeft() : view.isScrolledToTop()) {
				gestures.onReachingBeginning();
			} else if (across ? view.isScrolledToRight() : view.isScrolledToBottom()) {
				gestures.onReachingEnd();
			}
		}
	}

	@Override
	public boolean isDraggable(int position) {
		ListItem item = dataSource.getItem(position);
		// Only with enableReordering set to true, and never for a header.
		return getTable("enableReordering") == Boolean.TRUE && item != null && !item.isVisible;
	}

	@Override
	public void onDragFromOrigin(int state, int from, int to) {
		// State 0 starts a drag: the origin is kept in section terms before any step moves rows.
		if (state == 0) {
			dragState = 1;
			dragFrom = from;
			dragTo = from;
			dragOrigin = dataSource.toSectionIndices(from);
		}
	}

	@Override
	public void onDragStep(int state, int from, int to) {
		// Steps count only during a drag (state 1) and onto an item; a header or no target leaves
		// the rows as they are.
		if (state != 1 || to < 0 || !isDraggable(to)) {
			return;
		}
		int[] before = dataSource.toSectionIndices(from);
		int[] after = dataSource.toSectionIndices(to);
		Vector<RowHolder> source = sections.get(before[0]).rows;
		// Both positions are read before the row is removed, so they are those of the list as
		// shown.
		RowHolder moved = source.remove(before[1]);
		// a step down into a later section leaves the target where it is: the row goes after it, as shown
		sections.get(after[0]).rows.add(after[1] + (to > from && after[0] != before[0] ? 1 : 0), moved);
		adapter.notifyItemMoved(from, to);
		dragTo = to;
	}

	@Override
	public int getDragState() {
		return dragState;
	}

	@Override
	public void setDragState(int state, int from, int to) {
		dragState = state;
		// State 2 is the drop: it reports the origin against the last step's place; a drag back to
		// its start reports nothing.
		if (state == 2) {
			int[] before = dragOrigin;
			int[] after = dataSource.toSectionIndices(dragTo);
			if (dragFrom != dragTo && before != null && after != null) {
				postCallback(getTable("onItemMove"), (double) before[0], (double) before[1], (double) after[0], (double) after[1]);
			}
			// Reset at once, so the next drag starts from state 0.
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

	/** The section headers that stay on top: a copy of the header template bound to the header's data. */
	private final class StickyHeaders implements CollectionView.ItemViewProvider {

		@Override
		public View createStickyView(int position) {
			// The flat position of the section's header, or -1 when the section has none.
			int header = getStickySection(position);
			ListItem item = header >= 0 ? dataSource.getItem(header) : null;
			if (item == null) {
				return null;
			}
			// A new copy on each call, filled from the header's data.
			WidgetBase copy = (WidgetBase) item.widgetRef.createClone(CollectionContainer.this);
			ValueConverter.applyLayout(copy, CollectionContainer.this);
			WidgetRecyclerAdapter.ItemViewHolder holder = adapter.new ItemViewHolder(copy.getWidget(), copy);
			((CellAdapter) adapter).populateItem(holder, ((LuaTable) item.tag).map, copy);
			return copy.getWidget();
		}

		@Override
		public int getStickySection(int position) {
			int[] indices = dataSource.toSectionIndices(position);
			// flatIndexOf(section, -1) is the flat position of the section's header.
			return indices != null && sections.get(indices[0]).header != null ? dataSource.flatIndexOf(indices[0], -1) : -1;
		}
	}

	/** The collection's cells: copies of its templates, each widget of widgetDataMap given its data key's value. */
	static final class CellAdapter extends WidgetRecyclerAdapter {
		private final CollectionContainer collection;

		CellAdapter(CollectionContainer collection) {
			super(collection.dataSource, collection);
			this.collection = collection;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			super.onBindViewHolder(viewHolder, position);
			if (collection.pendingAdd != null) {
				ItemViewHolder holder = (ItemViewHolder) viewHolder;
				// The inserted cell's fade uses addAt's animation; pendingAdd is used once.
				holder.flags = 0;
				holder.cellTable = collection.pendingAdd;
				collection.pendingAdd = null;
			}
		}

		@Override
		protected void populateItem(ItemViewHolder holder, Hashtable data, WidgetBase template) {
			ScrollEvent.bindDataMap(collection, holder.widget, data);
		}

		@Override
		protected void onCellClicked(int section, int row, boolean selected) {
			if (collection.selectListener != null) {
				collection.selectListener.onItemSelected(dataSource.flatIndexOf(section, row));
			}
		}
	}

	/** Fades cells in and out and slides the others to their new places, over the animation's duration. */
	static final class CellAnimator extends ItemAnimatorBase {

		private static long duration(LuaTable animation, long fallback) {
			Object seconds = animation != null ? ValueConverter.convert(animation.getTable("duration"), ValueConverter.TYPE_NUMBER) : null;
			// Seconds to milliseconds: 0.3 gives 300. No table or no number keeps the fallback.
			return seconds != null ? Math.round((Double) seconds * 1000) : fallback;
		}

		@Override
		public AnimationItemInfo.AddInfo createAddInfo(WidgetRecyclerAdapter.ItemViewHolder vh) {
			Animation animation = new Animation(vh, vh.itemView, View.ALPHA, 1f, duration(vh.cellTable, getAddDuration()));
			// Cleared so a reused holder does not repeat the animation.
			vh.cellTable = null;
			return new AnimationItemInfo.AddInfo(vh) {
				@Override
				void start(ItemAnimatorBase.ItemAnimatorListener listener) {
					animation.start(listener);
				}

				@Override
				void cancel() {
					animation.cancel();
				}
			};
		}

		@Override
		public AnimationItemInfo.RemoveInfo createRemoveInfo(WidgetRecyclerAdapter.ItemViewHolder vh) {
			Animation animation = new Animation(vh, vh.itemView, View.ALPHA, 0f, duration(vh.rowTable, getRemoveDuration()));
			vh.rowTable = null;
			return new AnimationItemInfo.RemoveInfo(vh) {
				@Override
				void start(ItemAnimatorBase.ItemAnimatorListener listener) {
					animation.start(listener);
				}

				@Override
				void cancel() {
					animation.cancel();
				}
			};
		}

		@Override
		public AnimationItemInfo.MoveInfo createMoveInfo(WidgetRecyclerAdapter.ItemViewHolder vh, int x1, int y1, int x2, int y2) {
			// A cell that did not move gets no animation.
			if (x1 == x2 && y1 == y2) {
				return null;
			}
			// The cell is first drawn at its old place, then slides back to 0: moving from y 0 to
			// 120, it starts at translationY -120.
			vh.itemView.setTranslationX(x1 - x2);
			vh.itemView.setTranslationY(y1 - y2);
			Animation slideX = new Animation(vh, vh.itemView, View.TRANSLATION_X, 0f, getMoveDuration());
			Animation slideY = new Animation(vh, vh.itemView, View.TRANSLATION_Y, 0f, getMoveDuration());
			return new AnimationItemInfo.MoveInfo(vh) {
				@Override
				void start(ItemAnimatorBase.ItemAnimatorListener listener) {
					// Only the Y slide tells the listener; both run for the same duration, so it
					// ends with both.
					slideX.start(null);
					slideY.start(listener);
				}

				@Override
				void cancel() {
					slideX.cancel();
					slideY.cancel();
				}
			};
		}

		@Override
		public void prepareForAdd(WidgetRecyclerAdapter.ItemViewHolder vh) {
			// An added cell starts transparent and fades in to alpha 1.
			vh.itemView.setAlpha(0f);
		}

		@Override
		public void resetAfterMove(WidgetRecyclerAdapter.ItemViewHolder vh) {
			vh.itemView.setTranslationX(0f);
			vh.itemView.setTranslationY(0f);
		}

		/** One property animation of a cell; the cell is shown as it was once a removal ends or is cancelled. */
		private static final class Animation {
			private final ObjectAnimator animator;

			Animation(WidgetRecyclerAdapter.ItemViewHolder vh, View view, android.util.Property<View, Float> property, float to, long duration) {
				animator = ObjectAnimator.ofFloat(view, property, to).setDuration(duration);
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Runs on cancel as well as on end, so a recycled cell is never left faded
						// or shifted.
						view.setAlpha(1f);
						view.setTranslationX(0f);
						view.setTranslationY(0f);
					}
				});
			}

			void start(Animator.AnimatorListener listener) {
				if (listener != null) {
					animator.addListener(listener);
				}
				animator.start();
			}

			void cancel() {
				animator.cancel();
			}
		}
	}
}
