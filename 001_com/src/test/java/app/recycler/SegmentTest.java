/*
 * Drives the segment list widgets inside a launched activity: the recycler-based ScrollEvent and
 * the older SegState, shown as either a ListView or a CoverFlowView pager. Tests build widgets
 * from property tables made with table and list, both also used by the collection tests. Rows come
 * from a template holding a title label and a check image. Leaf stands in for those child widgets
 * with a real TextView or ImageItemView. touch spaces events by an explicit offset from the shared
 * static time rather than by the clock, and the tests idle the main looper themselves between
 * steps that post work.
 */
package app.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.location.JSCallback;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ImageItemView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.WidgetDefaults;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The segment list from KonyMain's start: rows from data, selection, pull to refresh, set data, drag to reorder. */
@RunWith(RobolectricTestRunner.class)
public class SegmentTest {

	/**
	 * Replaced before every test by launch.
	 */
	private KonyMain main;


	/** A label or image widget as its model builds it: its text or src property shown by its view. */
	static class Leaf extends LuaWidget {
		/**
		 * Created on first getWidget, and null until then.
		 */
		private View view;

		Leaf(LuaTable properties) {
			super(properties, WidgetDefaults.getLabelDefaults());
		}

		@Override
		public View getWidget() {
			// The "image" property picks the view class once, when the view is first created; it
			// must be exactly Boolean.TRUE to get an ImageItemView.
			if (view == null) {
				view = getTable("image") == Boolean.TRUE ? new ImageItemView(KonyMain.getActivityContext())
						: new TextView(KonyMain.getActivityContext());
				// Marking the widget restored once its view exists is what makes later setTable
				// calls reach the view.
				widgetState = KONY_WIDGET_RESTORE;
			}
			return view;
		}

		@Override
		public void setTable(Object key, Object value) {
			super.setTable(key, value);
			// Before the view exists, a value is only stored in the table.
			if (widgetState == KONY_WIDGET_RESTORE) {
				postProperty(key, value);
			}
		}

		@Override
		protected void applyProperty(Object key, Object value) {
			// Only the label key is applied, and only as text; other keys have no effect on the
			// view.
			if (ATTR_WIDGET_LABEL.equals(key)) {
				((TextView) view).setText(value.toString());
			}
		}

		@Override
		public String getID() {
			return getTable(ATTR_WIDGET_ID).toString();
		}

		@Override
		public LuaWidget getChildWidget(String id) {
			// A leaf has no child widgets to look up.
			return null;
		}
	}

	/**
	 * Keys and values alternate, so the arguments must come in an even count.
	 */
	static LuaTable table(Object... keysAndValues) {
		LuaTable table = new LuaTable();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			table.setTable(keysAndValues[i], keysAndValues[i + 1]);
		}
		return table;
	}

	/**
	 * Values are appended in argument order, which becomes the section or row order in data.
	 */
	static LuaTable list(Object... values) {
		LuaTable table = new LuaTable();
		for (Object value : values) {
			table.add(value);
		}
		return table;
	}

	@Before
	public void launch() {
		// touch mode, as a phone's window is: out of it, a row made clickable when bound takes the focus, scrolling to it
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		main = Robolectric.buildActivity(KonyMain.class, intent).setup().get();
	}

	/** A template of a title label and a selection image, 50dp high. */
	static FlexContainer2 template() {
		// The title is child 0 and the check image is child 1; text and image read those indexes.
		FlexContainer2 template = new FlexContainer2(table(LuaWidget.ATTR_WIDGET_ID, "row", LuaWidget.ATTR_WIDGET_HEIGHT, "50dp"));
		template.add(new Leaf(table(LuaWidget.ATTR_WIDGET_ID, "title")));
		template.add(new Leaf(table(LuaWidget.ATTR_WIDGET_ID, "check", "image", true)));
		return template;
	}

	private static LuaTable rows(String... titles) {
		LuaTable rows = new LuaTable();
		for (String title : titles) {
			rows.add(table("title", title));
		}
		return rows;
	}

	/**
	 * The idle runs the layout pass that binds the rows; the cast expects the segment's view to be
	 * a RecyclerView.
	 */
	private RecyclerView show(ScrollEvent segment) {
		main.setContentView(segment.getWidget());
		idle();
		return (RecyclerView) segment.getWidget();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only positions currently laid out have a holder; any other position makes this throw.
	 */
	private static View row(RecyclerView list, int position) {
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(RecyclerView list, int position) {
		return ((TextView) ((ContainerView) row(list, position)).getChildAt(0)).getText().toString();
	}

	private static ImageItemView image(RecyclerView list, int position) {
		return (ImageItemView) ((ContainerView) row(list, position)).getChildAt(1);
	}

	/**
	 * Start time of the current gesture; touch times each event at this plus its offset.
	 */
	private static long time;

	private static void touch(View view, int action, float y, long at) {
		// x is fixed at 40 and the event time is offset from time by at ms, so gesture speed does
		// not depend on how fast the test runs. Unlike the collection test's touch, no idle
		// follows.
		MotionEvent event = MotionEvent.obtain(time, time + at, action, 40, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void sectionsShowTheirRowsAndATapSelectsAndMovesTheSelection() throws Exception {
		JSCallback onRowClick = new JSCallback();
		// The first header is a table run through the template; the second is a plain string.
		LuaTable data = list(list(table("title", "Fruit"), rows("apple", "pear")), list("Nuts", rows("hazel", "pecan", "almond")));
		ScrollEvent segment = new ScrollEvent(table("data", data, "rowTemplate", template(), "sectionHeaderTemplate", template(),
				"widgetDataMap", table("title", "title"), "selectionBehavior", 1.0, "onRowClick", onRowClick,
				"selectionBehaviorConfig", table("imageIdentifier", "check", "selectedStateImage", "icon.png",
						"unselectedStateImage", "none.png")));
		RecyclerView list = show(segment);

		// Two headers plus 2 + 3 rows give 7 positions.
		assertEquals(7, list.getAdapter().getItemCount());
		assertEquals("Fruit", text(list, 0));
		assertEquals("pear", text(list, 2));
		// The string header is shown as a bare TextView, not as a templated ContainerView.
		assertEquals("Nuts", ((TextView) row(list, 3)).getText().toString());
		assertEquals("almond", text(list, 6));
		assertEquals(Skin.dpToPx(50), row(list, 6).getHeight());

		row(list, 6).performClick();
		idle();
		Object[] args = onRowClick.next();
		assertSame(segment, args[0]);
		// "almond" is row 2 of section 1; section and row arrive as doubles, and args[3] is the
		// new selected state.
		assertEquals(1.0, args[1]);
		assertEquals(2.0, args[2]);
		assertEquals(true, args[3]);
		assertNotNull(image(list, 6).getDrawable());
		// Only the selected row's check image gets a drawable.
		assertNull(image(list, 5).getDrawable());

		// With single selection (1.0), choosing pear moves the check from almond to pear.
		row(list, 2).performClick();
		idle();
		args = onRowClick.next();
		assertEquals(0.0, args[1]);
		assertEquals(1.0, args[2]);
		assertNotNull(image(list, 2).getDrawable());
		assertNull(image(list, 6).getDrawable());
	}

	@Test
	public void multiSelectKeepsEachRowsOwnSelection() throws Exception {
		JSCallback onRowClick = new JSCallback();
		ScrollEvent segment = new ScrollEvent(table("data", rows("a", "b", "c"), "rowTemplate", template(),
				"widgetDataMap", table("title", "title"), "selectionBehavior", 2.0, "onRowClick", onRowClick));
		RecyclerView list = show(segment);

		// With multiple selection (2.0), each tap toggles its own row: row 0, row 1, then row 0
		// again, whose third report is row 0 and false.
		row(list, 0).performClick();
		row(list, 1).performClick();
		row(list, 0).performClick();
		idle();
		assertEquals(true, onRowClick.next()[3]);
		assertEquals(true, onRowClick.next()[3]);
		Object[] third = onRowClick.next();
		assertEquals(0.0, third[2]);
		assertEquals(false, third[3]);
	}

	@Test
	public void withAScreenReaderOnATapSelectsARowAndItsNodeReportsItCheckedEachTime() throws Exception {
		shadowOf((AccessibilityManager) main.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
		JSCallback onRowClick = new JSCallback();
		ScrollEvent segment = new ScrollEvent(table("data", rows("a", "b"), "rowTemplate", template(),
				"widgetDataMap", table("title", "title"), "selectionBehavior", 2.0, "onRowClick", onRowClick));
		RecyclerView list = show(segment);

		row(list, 0).performClick();
		idle();
		assertEquals(true, onRowClick.next()[3]);
		// The node is created twice so that asking again does not flip the checked state.
		assertTrue(row(list, 0).createAccessibilityNodeInfo().isChecked());
		assertTrue(row(list, 0).createAccessibilityNodeInfo().isChecked());
	}

	@Test
	public void aPullPastTheHeaderFiresOnPullOnceAndSetDataEmptiesTheList() throws Exception {
		JSCallback onPull = new JSCallback();
		ScrollEvent segment = new ScrollEvent(table("data", rows("a", "b"), "rowTemplate", template(),
				"widgetDataMap", table("title", "title"), "onPull", onPull));
		RecyclerView list = show(segment);
		// Two rows plus one extra position for the pull header give 3.
		assertEquals(3, list.getAdapter().getItemCount());

		// a pull that stays within the header's height releases without a refresh
		time = SystemClock.uptimeMillis();
		// A pull of 43 px, from y 100 to 143, over 50 ms, stays within the header.
		touch(list, MotionEvent.ACTION_DOWN, 100, 0);
		touch(list, MotionEvent.ACTION_MOVE, 120, 10);
		touch(list, MotionEvent.ACTION_MOVE, 140, 20);
		touch(list, MotionEvent.ACTION_MOVE, 142, 30);
		idle();
		touch(list, MotionEvent.ACTION_MOVE, 143, 40);
		touch(list, MotionEvent.ACTION_UP, 143, 50);
		idle();
		assertNull(onPull.poll(200));

		time = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, 100, 0);
		touch(list, MotionEvent.ACTION_MOVE, 120, 10);
		touch(list, MotionEvent.ACTION_MOVE, 140, 20);
		// Here the pull reaches 250 px past the press, and its release fires onPull exactly once.
		touch(list, MotionEvent.ACTION_MOVE, 340, 30);
		idle();
		touch(list, MotionEvent.ACTION_MOVE, 350, 40);
		idle();
		touch(list, MotionEvent.ACTION_UP, 350, 50);
		idle();
		assertSame(segment, onPull.next()[0]);
		assertNull(onPull.poll(200));

		// Setting empty data leaves only the extra position, which is laid out with zero height.
		segment.setTable("data", new LuaTable());
		idle();
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals(0, row(list, 0).getHeight());
	}

	@Test
	public void aDragMovesARowAndReportsTheMove() throws Exception {
		JSCallback onRowMove = new JSCallback();
		ScrollEvent segment = new ScrollEvent(table("data", rows("a", "b", "c"), "rowTemplate", template(),
				"widgetDataMap", table("title", "title"), "enableReordering", true, "onRowMove", onRowMove));
		RecyclerView list = show(segment);

		// The press is at the middle of row 0, and six thirds of a row carry it two rows down. The
		// report gives from row 0 in args[2] and to row 1 in args[4], and the list then reads b,
		// a, c.
		reorder(list, row(list, 0).getHeight() / 2f, 6);
		Object[] args = onRowMove.next();
		assertSame(segment, args[0]);
		assertEquals(0.0, args[2]);
		assertEquals(1.0, args[4]);
		assertEquals("bac", text(list, 0) + text(list, 1) + text(list, 2));
	}

	@Test
	public void aRowDraggedOverItsSectionsHeaderMovesIntoTheSectionAboveAndReportsWhereItWas() throws Exception {
		JSCallback onRowMove = new JSCallback();
		// The first section is empty, so positions are 0 Empty header, 1 Fruit header and 2 a;
		// headers use the template, so text can read them.
		LuaTable data = list(list(table("title", "Empty"), new LuaTable()), list(table("title", "Fruit"), rows("a", "b")));
		ScrollEvent segment = new ScrollEvent(table("data", data, "rowTemplate", template(), "sectionHeaderTemplate", template(),
				"widgetDataMap", table("title", "title"), "enableReordering", true, "onRowMove", onRowMove));
		RecyclerView list = show(segment);
		assertEquals("EmptyFruita", text(list, 0) + text(list, 1) + text(list, 2));
		// Row a is pressed at its middle and dragged up four thirds of a row, over the Fruit
		// header. It moves from section 1, row 0 into the empty section 0 as row 0, ending above
		// the Fruit header.
		reorder(list, row(list, 2).getTop() + row(list, 0).getHeight() / 2f, -4);
		Object[] args = onRowMove.next();
		assertEquals(1.0, args[1]);
		assertEquals(0.0, args[2]);
		assertEquals(0.0, args[3]);
		assertEquals(0.0, args[4]);
		assertEquals("EmptyaFruit", text(list, 0) + text(list, 1) + text(list, 2));
	}

	/** A long press at y, a drag of steps thirds of a row's height (up for a negative count), and the drop there. */
	private static void reorder(RecyclerView list, float y, int steps) {
		// Row 0's height is the unit of each step, so the rows must share one height.
		int height = row(list, 0).getHeight();
		time = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, y, 0);
		// Holding for one second of looper time passes the long-press delay, which starts the
		// drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 1; i <= Math.abs(steps); i++) {
			// The move times start at 1000 ms, after the held second, and advance 20 ms per step.
			// Each step adds a third of a row in the direction of steps.
			touch(list, MotionEvent.ACTION_MOVE, y + Integer.signum(steps) * i * height / 3f, 1000 + i * 20);
			idle();
		}
		// The release lands on the final point of the drag, 20 ms after the last move.
		touch(list, MotionEvent.ACTION_UP, y + steps * height / 3f, 1000 + (Math.abs(steps) + 1) * 20);
		idle();
	}

	@Test
	public void aLegacySegmentRowTapReportsItsIndexAndMovesTheSelectionImage() throws Exception {
		JSCallback onRowClick = new JSCallback();
		LuaTable data = list(list("Fruit", rows("apple", "pear")), list("Nuts", rows("hazel")));
		SegState segment = new SegState(table("data", data, "rowTemplate", template(), "widgetDataMap", table("title", "title"),
				"selectionBehavior", 1.0, "onRowClick", onRowClick, "selectionBehaviorConfig",
				table("imageIdentifier", "check", "selectedStateImage", "icon.png", "unselectedStateImage", "none.png")));
		main.setContentView(segment.getWidget());
		idle();
		ListView list = (ListView) segment.getWidget();
		// In a ListView, headers and rows are all children: 2 headers + 3 rows = 5, so pear is
		// child 2 and hazel child 4.
		assertEquals(5, list.getChildCount());
		ContainerView pear = (ContainerView) list.getChildAt(2);
		assertEquals("pear", ((TextView) pear.getChildAt(0)).getText().toString());

		pear.performClick();
		Object[] args = onRowClick.next();
		assertSame(segment, args[0]);
		assertEquals(0.0, args[1]);
		assertEquals(1.0, args[2]);
		assertEquals(true, args[3]);
		assertNotNull(((ImageItemView) pear.getChildAt(1)).getDrawable());

		ContainerView hazel = (ContainerView) list.getChildAt(4);
		hazel.performClick();
		args = onRowClick.next();
		assertEquals(1.0, args[1]);
		assertEquals(0.0, args[2]);
		assertNotNull(((ImageItemView) hazel.getChildAt(1)).getDrawable());
		// The single-selection image moves from pear to hazel.
		assertNull(((ImageItemView) pear.getChildAt(1)).getDrawable());
	}

	@Test
	public void aLegacySegmentShownAsAPagerShowsItsRowsAsPagesAndAPageTapReportsIt() throws Exception {
		JSCallback onRowClick = new JSCallback();
		SegState segment = new SegState(table("data", rows("apple", "pear", "plum"), "rowTemplate", template(),
				"widgetDataMap", table("title", "title"), "viewType", 1.0, "onRowClick", onRowClick));
		main.setContentView(segment.getWidget());
		idle();
		CoverFlowView pager = (CoverFlowView) segment.getWidget();
		assertEquals(3, pager.getCount());
		// Selects section 0, page 1, which is pear.
		pager.setSelection2(0, 1);
		idle();
		ContainerView pear = (ContainerView) pager.getSelectedView();
		assertEquals("pear", ((TextView) pear.getChildAt(0)).getText().toString());

		pear.performClick();
		Object[] args = onRowClick.next();
		assertSame(segment, args[0]);
		assertEquals(0.0, args[1]);
		assertEquals(1.0, args[2]);
	}

	@Test
	public void aLegacySegmentPagerOfTwoSectionsCountsTwo() throws Exception {
		LuaTable data = list(list("Fruit", rows("apple", "pear")), list("Nuts", rows("hazel")));
		SegState segment = new SegState(table("data", data, "rowTemplate", template(), "widgetDataMap", table("title", "title"),
				"viewType", 1.0));
		main.setContentView(segment.getWidget());
		idle();
		CoverFlowView pager = (CoverFlowView) segment.getWidget();
		// Two sections give a section count of 2.
		pager.setSelection2(1, 0);
		idle();
		assertEquals(2, pager.getSectionCount());
	}

	@Test
	public void aDragAndFlingToTheEndReportScrollAndTouchEventsAndTheRowsBoundMeanwhileShowTheirData() throws Exception {
		String[] titles = new String[40];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = "row" + i;
		}
		JSCallback onScrollStart = new JSCallback();
		JSCallback onScrollEnd = new JSCallback();
		JSCallback onReachingEnd = new JSCallback();
		JSCallback onTouchStart = new JSCallback();
		JSCallback onTouchEnd = new JSCallback();
		ScrollEvent segment = new ScrollEvent(table("data", rows(titles), "rowTemplate", template(),
				"widgetDataMap", table("title", "title"), "onScrollStart", onScrollStart, "onScrollEnd", onScrollEnd,
				"onReachingEnd", onReachingEnd, "onTouchStart", onTouchStart, "onTouchEnd", onTouchEnd));
		RecyclerView list = show(segment);

		time = SystemClock.uptimeMillis();
		// Ten moves of 30 px up, 10 ms apart, cover 300 px in 100 ms. That is fast enough that the
		// release leaves the list settling in a fling.
		touch(list, MotionEvent.ACTION_DOWN, 400, 0);
		for (int i = 1; i <= 10; i++) {
			touch(list, MotionEvent.ACTION_MOVE, 400 - i * 30, i * 10);
			idle();
		}
		touch(list, MotionEvent.ACTION_UP, 100, 110);
		assertEquals(RecyclerView.SCROLL_STATE_SETTLING, list.getScrollState());
		// Steps 16 ms frames, at most 200 (3.2 s), until the fling stops.
		for (int i = 0; i < 200 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		idle();
		assertSame(segment, onScrollStart.next()[0]);
		assertSame(segment, onScrollEnd.next()[0]);
		assertNull(onScrollStart.poll(100));
		// the list took the drag, and the rest of it still reaches JS, each touch once
		assertSame(segment, onTouchStart.next()[0]);
		assertEquals(100.0, onTouchEnd.next()[2]);
		assertNull(onTouchStart.poll(100));
		assertNull(onTouchEnd.poll(100));
		int first = list.getChildAdapterPosition(list.getChildAt(0));
		// The fling carried the list past row 10; each bound child must show the title of its own
		// position, even though it was bound mid-scroll.
		assertTrue(first > 10);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals("row" + (first + i), text(list, first + i));
		}

		list.smoothScrollToPosition(39);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertSame(segment, onReachingEnd.next()[0]);
	}

	@Test
	public void aSwipeAcrossARowRunsItsSelectAndDeselectActions() throws Exception {
		JSCallback onSelect = new JSCallback();
		JSCallback onDeselect = new JSCallback();
		ScrollEvent segment = new ScrollEvent(table("data", rows("a", "b"), "rowTemplate", template(),
				"actionConfig", table("onSelect", onSelect, "onDeselect", onDeselect)));
		RecyclerView list = show(segment);

		// A leftward swipe across a row runs its select action; the rightward one runs the
		// deselect action, and no second select follows.
		swipe(list, 300, 40);
		assertSame(segment, onSelect.next()[0]);
		swipe(list, 40, 300);
		assertSame(segment, onDeselect.next()[0]);
		assertNull(onSelect.poll(200));
	}

	private static void swipe(View view, float fromX, float toX) {
		time = SystemClock.uptimeMillis();
		// Five events 10 ms apart at y 30 move from fromX to toX in quarters: a down, three moves,
		// then an up.
		for (int i = 0; i <= 4; i++) {
			MotionEvent event = MotionEvent.obtain(time, time + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 30, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			idle();
		}
	}

	@Test
	public void jsScrollsToARowOrPositionAndRedrawsAChangedRow() throws Exception {
		LuaTable data = rows(new String[] {"r0", "r1", "r2", "r3", "r4", "r5", "r6", "r7", "r8", "r9", "r10", "r11", "r12",
				"r13", "r14", "r15", "r16", "r17", "r18", "r19"});
		ScrollEvent segment = new ScrollEvent(table("data", data, "rowTemplate", template(), "widgetDataMap", table("title", "title")));
		RecyclerView list = show(segment);

		// Scrolling to section 0, row 8 puts row 8 first among the laid-out children.
		segment.scrollToIndex(0, 8, 0);
		idle();
		assertEquals(8, list.getChildAdapterPosition(list.getChildAt(0)));
		segment.scrollToPosition(3);
		idle();
		// The view is expected to stop with row 3's top 1dp below the list's top.
		assertEquals(Skin.dpToPx(1), row(list, 3).getTop());

		((LuaTable) data.list.get(4)).setTable("title", "four");
		segment.notifyRowChanged(0, 4);
		idle();
		assertEquals("four", text(list, 4));
	}
}
