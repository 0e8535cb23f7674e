/*
 * Drives the collection widget inside a freshly launched activity and checks its layout, gestures
 * and JS callbacks. Each test builds a CollectionContainer from a property table made with the
 * shared table and list helpers, using a one-label template per cell. It passes the widget to
 * show, which lays it out by idling the main looper. Gestures go through touch, drag or reorder;
 * they share the static downTime so every event of one gesture carries the same down time.
 * Callbacks are JSCallback queues read with next, or with poll when the test expects no call.
 */
package app.recycler;

import static app.recycler.SegmentTest.list;
import static app.recycler.SegmentTest.table;
import static org.junit.Assert.assertEquals;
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
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.location.JSCallback;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The collection view from KonyMain's start: a grid in sections, a tap, scroll and touch events, pull to refresh, the edges, removal, paging. */
@RunWith(RobolectricTestRunner.class)
public class CollectionViewTest {

	/**
	 * Replaced before every test by launch, so no test sees another's content view.
	 */
	private KonyMain main;

	@Before
	public void launch() {
		// The activity is started with the app's own launch intent, and setup runs it through
		// create, start and resume before any widget is attached.
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		main = Robolectric.buildActivity(KonyMain.class, intent).setup().get();
	}

	/**
	 * The single Leaf with id "title" becomes child 0 of each bound cell, which is the child text
	 * reads. The height string sizes each row, for example "50dp" for cells and "30dp" for
	 * headers.
	 */
	private static FlexContainer2 template(String id, String height) {
		FlexContainer2 template = new FlexContainer2(table(LuaWidget.ATTR_WIDGET_ID, id, LuaWidget.ATTR_WIDGET_HEIGHT, height));
		template.add(new SegmentTest.Leaf(table(LuaWidget.ATTR_WIDGET_ID, "title")));
		return template;
	}

	/**
	 * Each title becomes a row table under the key "title", which the tests' widgetDataMap of
	 * title to title routes to the template's Leaf.
	 */
	private static LuaTable cells(String... titles) {
		LuaTable cells = new LuaTable();
		for (String title : titles) {
			cells.add(table("title", title));
		}
		return cells;
	}

	/**
	 * The widget must be the content view and the looper idled before any view holder exists, so
	 * cell and text only work after this returns.
	 */
	private RecyclerView show(CollectionContainer collection) {
		main.setContentView(collection.getWidget());
		idle();
		return (RecyclerView) collection.getWidget();
	}

	/**
	 * Runs the main looper's due tasks, so posted layout, animations already due and callbacks
	 * happen before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Works only for positions currently laid out: an unbound position yields a null holder, and
	 * reading its itemView then throws.
	 */
	private static View cell(RecyclerView view, int position) {
		return view.findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * Expects the bound cell to be a ContainerView whose first child is the title TextView; header
	 * rows built from a template qualify too.
	 */
	private static String text(RecyclerView view, int position) {
		return ((TextView) ((ContainerView) cell(view, position)).getChildAt(0)).getText().toString();
	}

	/**
	 * Set once at the start of a gesture and reused by every touch in it, so the move and up
	 * events belong to the same down.
	 */
	private static long downTime;

	private static void touch(View view, int action, float x, float y) {
		// The event time is the current uptime, so the looper time skipped between calls is what
		// spaces the events.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/**
	 * Ten moves go 1/10 of the way each, 50 ms of looper time apart, and the up comes 50 ms after
	 * the last move. For example, drag(view, 40, 400, 40, 200) steps y by 20 px from 400 down to
	 * 200 over 500 ms, a steady upward drag.
	 */
	private static void drag(View view, float x1, float y1, float x2, float y2) {
		downTime = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		touch(view, MotionEvent.ACTION_UP, x2, y2);
	}

	@Test
	public void twoSectionsOfCellsFillRowsOfThreeAndATapReportsSectionAndItem() throws Exception {
		JSCallback onItemSelect = new JSCallback();
		LuaTable data = list(list(table("title", "Fruit"), cells("apple", "pear", "plum")),
				list(table("title", "Nuts"), cells("hazel", "pecan", "almond")));
		CollectionContainer collection = new CollectionContainer(table("data", data, "itemTemplate", template("cell", "50dp"),
				"sectionHeaderTemplate", template("header", "30dp"), "widgetDataMap", table("title", "title"),
				"columnCount", 3.0, "onItemSelect", onItemSelect));
		RecyclerView view = show(collection);

		// Two section headers plus three cells in each section give 2 + 3 + 3 = 8 adapter
		// positions.
		assertEquals(8, view.getAdapter().getItemCount());
		assertEquals("Fruit", text(view, 0));
		// A header row takes the full width, while cells share it three to a row.
		assertEquals(view.getWidth(), cell(view, 0).getWidth());
		int top = cell(view, 1).getTop();
		// The first cell row starts right under the 30dp header.
		assertEquals(Skin.dpToPx(30), top);
		for (int i = 1; i <= 3; i++) {
			assertEquals(top, cell(view, i).getTop());
			// Cell i sits in column i - 1 at a third of the width per column; the one pixel of
			// slack allows for rounding when the width is not divisible by 3.
			assertEquals((i - 1) * view.getWidth() / 3, cell(view, i).getLeft(), 1);
			assertEquals(Skin.dpToPx(50), cell(view, i).getHeight());
		}
		assertEquals("Nuts", text(view, 4));
		// The second header follows one 50dp row of cells.
		assertEquals(top + Skin.dpToPx(50), cell(view, 4).getTop());
		assertEquals("pecan", text(view, 6));
		// Positions 5 and 7 are the first and last cells of the second section, so an equal top
		// means all three share a row.
		assertEquals(cell(view, 5).getTop(), cell(view, 7).getTop());

		cell(view, 6).performClick();
		Object[] args = onItemSelect.next();
		assertSame(collection, args[0]);
		// "pecan" is the second cell of the second section, so section 1, item 1. The item index
		// leaves the header out, and both values arrive as Integers here, hence 1 rather than 1.0.
		assertEquals(1, args[1]);
		assertEquals(1, args[2]);
	}

	@Test
	public void withAScreenReaderOnATappedCellIsReportedCheckedEachTimeItIsAsked() throws Exception {
		// A screen reader is switched on before the collection is built.
		shadowOf((AccessibilityManager) main.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
		CollectionContainer collection = new CollectionContainer(table("data", cells("a", "b"), "itemTemplate", template("cell", "50dp"),
				"widgetDataMap", table("title", "title"), "selectionBehavior", 2.0));
		RecyclerView view = show(collection);

		cell(view, 1).performClick();
		idle();
		// The event is built twice so that asking again does not flip the cell's checked state.
		for (int i = 0; i < 2; i++) {
			AccessibilityEvent event = AccessibilityEvent.obtain();
			cell(view, 1).onInitializeAccessibilityEvent(event);
			assertTrue(event.isChecked());
		}
	}

	@Test
	public void anOnItemSelectSetOnceTheCollectionIsShownGetsTheTaps() throws Exception {
		JSCallback first = new JSCallback();
		JSCallback second = new JSCallback();
		CollectionContainer collection = new CollectionContainer(table("data", cells("apple", "pear"), "itemTemplate",
				template("cell", "50dp"), "widgetDataMap", table("title", "title"), "onItemSelect", first));
		RecyclerView view = show(collection);
		// The callback is swapped while the collection is on screen, and the idle lets the new
		// value take effect before the tap.
		collection.setTable("onItemSelect", second);
		idle();
		cell(view, 1).performClick();
		assertEquals(1, second.next()[2]);
		assertNull(first.poll(200));
	}

	@Test
	public void aScrollReportsStartScrollingEndReleaseAndTouchEndAndKeepsTheSectionHeaderOnTop() throws Exception {
		JSCallback start = new JSCallback();
		JSCallback scrolling = new JSCallback();
		JSCallback end = new JSCallback();
		JSCallback released = new JSCallback();
		JSCallback onItemSelect = new JSCallback();
		JSCallback touchStart = new JSCallback();
		JSCallback touchEnd = new JSCallback();
		// Thirty cells in three columns make ten 50dp rows under a 30dp header, enough content for
		// the 200 px drag to scroll.
		String[] titles = new String[30];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = "cell" + i;
		}
		CollectionContainer collection = new CollectionContainer(table("data", list(list(table("title", "All"), cells(titles))),
				"itemTemplate", template("cell", "50dp"), "sectionHeaderTemplate", template("header", "30dp"), "widgetDataMap", table("title", "title"),
				"columnCount", 3.0, "onItemSelect", onItemSelect, "onScrollStart", start, "onScrolling", scrolling,
				"onScrollEnd", end, "onScrollTouchReleased", released, "onTouchStart", touchStart, "onTouchEnd", touchEnd));
		RecyclerView view = show(collection);

		// Drags 200 px upward, then gives the settle two seconds of looper time so scroll end and
		// release can be reported.
		drag(view, 40, 400, 40, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertSame(collection, start.next()[0]);
		assertSame(collection, scrolling.next()[0]);
		assertSame(collection, end.next()[0]);
		assertSame(collection, released.next()[0]);
		// the collection took the drag, and the rest of it still reaches JS, each touch once
		assertSame(collection, touchStart.next()[0]);
		// Element 2 of the touch end is the release y, 200, where the drag ended.
		assertEquals(200.0, touchEnd.next()[2]);
		assertNull(touchStart.poll(100));
		assertNull(touchEnd.poll(100));
		// Either the header row is no longer bound or it has scrolled fully above the top.
		assertTrue(view.findViewHolderForAdapterPosition(0) == null || cell(view, 0).getBottom() <= 0);

		// a tap on the header kept on top reaches its copy of the header, not the cell below it
		downTime = SystemClock.uptimeMillis();
		// At y 10 the kept-on-top header is drawn over whatever row lies beneath it, so a tap
		// there must not select a cell.
		touch(view, MotionEvent.ACTION_DOWN, 40, 10);
		touch(view, MotionEvent.ACTION_UP, 40, 10);
		assertNull(onItemSelect.poll(200));
	}

	@Test
	public void aPullPastThePullViewAtTheTopFiresOnPullOnceAShortOneNoneAndAPushAtTheBottomOnPush() throws Exception {
		JSCallback onPull = new JSCallback();
		JSCallback onPush = new JSCallback();
		// Four cells in two columns make two 50dp rows, shorter than the view, so the list sits at
		// both its top and bottom edges.
		CollectionContainer collection = new CollectionContainer(table("data", cells("a", "b", "c", "d"),
				"itemTemplate", template("cell", "50dp"), "widgetDataMap", table("title", "title"), "columnCount", 2.0,
				"pullToRefreshView", template("pull", "50dp"), "releaseToPullRefreshView", template("release", "50dp"),
				"pushToRefreshView", template("push", "50dp"), "releaseToPushRefreshView", template("releasePush", "50dp"),
				"scrollingEvents", table("onPull", onPull, "onPush", onPush)));
		RecyclerView view = show(collection);

		// A 60 px pull down ends without onPull.
		drag(view, 40, 100, 40, 160);
		assertNull(onPull.poll(200));

		// A 300 px pull fires onPull once, and afterwards the top offset is back at 0, so the pull
		// view is hidden again.
		drag(view, 40, 100, 40, 400);
		assertSame(collection, onPull.next()[0]);
		assertNull(onPull.poll(200));
		assertEquals(0, ((CollectionView) view).getTopOffset());

		// the four cells fill less than the view: it is at its bottom too, and a push up past the push view fires onPush
		drag(view, 40, 400, 40, 100);
		assertSame(collection, onPush.next()[0]);
		assertNull(onPull.poll(100));
		assertEquals(0, ((CollectionView) view).getBottomOffset());
	}

	@Test
	public void aScrollThatEndsAtAnEdgeReportsReachingIt() throws Exception {
		JSCallback beginning = new JSCallback();
		JSCallback end = new JSCallback();
		// Six 100dp cells in one column are stacked 600dp deep.
		CollectionContainer collection = new CollectionContainer(table("data", cells("a", "b", "c", "d", "e", "f"),
				"itemTemplate", template("cell", "100dp"), "widgetDataMap", table("title", "title"),
				"scrollingEvents", table("onReachingBeginning", beginning, "onReachingEnd", end)));
		RecyclerView view = show(collection);

		// The upward drag plus two seconds of settling reaches the end and reports only
		// onReachingEnd; the drag back down then reports onReachingBeginning.
		drag(view, 40, 400, 40, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertSame(collection, end.next()[0]);
		assertNull(beginning.poll(100));
		drag(view, 40, 100, 40, 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertSame(collection, beginning.next()[0]);
	}

	@Test
	public void aRemovedCellFadesOutAndTheOthersCloseUp() throws Exception {
		CollectionContainer collection = new CollectionContainer(table("data", cells("a", "b", "c", "d"),
				"itemTemplate", template("cell", "50dp"), "widgetDataMap", table("title", "title"), "columnCount", 3.0));
		RecyclerView view = show(collection);
		View removed = cell(view, 0);

		// The removal asks for a duration of 1.0, which gives the fade enough looper tasks to be
		// caught midway.
		collection.removeAt(0, 0, table("duration", 1.0));
		// the cell fades: its alpha passes between 1 and 0 while the tasks of the animation run
		boolean fading = false;
		// Runs single looper tasks, at most 500, until the removed view's alpha is strictly
		// between 0 and 1, which proves it faded rather than vanished.
		for (int i = 0; i < 500 && !fading; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			fading = removed.getAlpha() > 0f && removed.getAlpha() < 1f;
		}
		assertTrue(fading);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Four cells minus the removed one leave 3.
		assertEquals(3, view.getAdapter().getItemCount());
		assertEquals("b", text(view, 0));
		// Adding the rounded translation to the left edge checks where b is drawn, whether layout
		// or a leftover translation put it there: at x 0.
		assertEquals(0, cell(view, 0).getLeft() + Math.round(cell(view, 0).getTranslationX()));
		assertEquals("d", text(view, 2));
		// The "d" cell moves up from the second row into the third column of the first row, so its
		// left is at about 2/3 of the width and its top matches b's.
		assertEquals(2 * view.getWidth() / 3, cell(view, 2).getLeft(), 1);
		assertEquals(cell(view, 0).getTop(), cell(view, 2).getTop());
		// The removed view's alpha is back to 1 after the animation, so a reused view is not left
		// transparent.
		assertEquals(1f, removed.getAlpha(), 0f);
	}

	@Test
	public void aChangedCellIsShownOnceItsOldViewLeaves() throws Exception {
		LuaTable data = cells("a", "b", "c");
		CollectionContainer collection = new CollectionContainer(table("data", data, "itemTemplate", template("cell", "50dp"),
				"widgetDataMap", table("title", "title"), "columnCount", 3.0));
		RecyclerView view = show(collection);

		((LuaTable) data.list.get(1)).setTable("title", "bee");
		collection.notifyItemChanged(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("bee", text(view, 1));
		// Only three children remain, so the view shown during the change animation has been
		// removed.
		assertEquals(3, view.getChildCount());
	}

	@Test
	public void aDropOnASectionHeaderMovesNothingAndReportsNoMoveAndADropOnACellReportsIt() throws Exception {
		JSCallback onItemMove = new JSCallback();
		// Adapter positions are 0 Fruit header, 1 a, 2 Nuts header, 3 c and 4 d. Headers are 30dp
		// high and cells 50dp high.
		LuaTable data = list(list(table("title", "Fruit"), cells("a")), list(table("title", "Nuts"), cells("c", "d")));
		CollectionContainer collection = new CollectionContainer(table("data", data, "itemTemplate", template("cell", "50dp"),
				"sectionHeaderTemplate", template("header", "30dp"), "widgetDataMap", table("title", "title"),
				"enableReordering", true, "onItemMove", onItemMove));
		RecyclerView view = show(collection);

		// Cell c spans 110 to 160dp, with its center at 135dp. Moving it up 40dp drops it at 95dp,
		// inside the Nuts header at 80 to 110dp, so nothing moves.
		reorder(view, 3, -40);
		assertNull(onItemMove.poll(200));
		assertEquals("Nutsc", text(view, 2) + text(view, 3));
		// Moving c down 60dp drops it at 195dp, over d at 160 to 210dp. The reported move runs
		// from section 1, item 0 to section 1, item 1.
		reorder(view, 3, 60);
		assertMove(onItemMove, 1, 0, 1, 1);
		assertEquals("dc", text(view, 3) + text(view, 4));
	}

	@Test
	public void aMoveAcrossSectionsWithoutHeadersReportsItsFromAndToAndARebindShowsWhatTheDropShowed() throws Exception {
		JSCallback onItemMove = new JSCallback();
		// The sections have plain string headers and no header template, so no header rows are
		// laid out. Positions 0 to 5 are a1 a2 a3 b1 b2 b3, each 50dp tall in one column.
		LuaTable data = list(list("A", cells("a1", "a2", "a3")), list("B", cells("b1", "b2", "b3")));
		RecyclerView view = show(new CollectionContainer(table("data", data, "itemTemplate", template("cell", "50dp"),
				"widgetDataMap", table("title", "title"), "columnCount", 1.0, "enableReordering", true, "onItemMove", onItemMove)));

		// b1 is centered at 175dp; moving it up 60dp drops it at 115dp, over a3 at 100 to 150dp.
		// b1 becomes item 2 of section 0.
		reorder(view, 3, -60);
		assertMove(onItemMove, 1, 0, 0, 2);
		assertRebindShows(view, "a1a2b1a3b2b3");
		// a2 is centered at 75dp; moving it down 110dp drops it at 185dp, over position 3, which
		// is a3 after the first move. Within section 0 it moves from item 1 to item 3.
		reorder(view, 1, 110);
		assertMove(onItemMove, 0, 1, 0, 3);
		assertRebindShows(view, "a1b1a3a2b2b3");
		// a2, now at position 3, is dropped at 235dp over b2 at position 4. Section 0 shrinks to
		// a1 b1 a3, so a2 becomes item 1 of section 1.
		reorder(view, 3, 60);
		assertMove(onItemMove, 0, 3, 1, 1);
		assertRebindShows(view, "a1b1a3b2a2b3");
	}

	/** A long press on the 50dp cell at the position, a drag by dy dp, and the drop. */
	private static void reorder(RecyclerView view, int position, int dy) {
		// The press lands at the vertical middle of the 50dp cell.
		float y = cell(view, position).getTop() + Skin.dpToPx(25);
		downTime = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, 40, y);
		// One second of looper time with the finger held down passes the long-press delay, which
		// starts the reorder drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 1; i <= 4; i++) {
			// Four moves each cover a quarter of dy; for dy -40 they go to -10, -20, -30 and -40dp
			// from the press.
			touch(view, MotionEvent.ACTION_MOVE, 40, y + Skin.dpToPx(dy) * i / 4f);
		}
		touch(view, MotionEvent.ACTION_UP, 40, y + Skin.dpToPx(dy));
	}

	private static void assertMove(JSCallback onItemMove, double... fromAndTo) throws Exception {
		// args[0] is the widget. Elements 1 to 4 are checked as Doubles in the order from section,
		// from item, to section, to item, for example 1, 0, 0, 2.
		Object[] args = onItemMove.next();
		for (int i = 0; i < 4; i++) {
			assertEquals(fromAndTo[i], args[i + 1]);
		}
	}

	/**
	 * The order is read once as the drop left it and again after a full rebind from the data.
	 * Equal strings show the data was reordered the same way the views were.
	 */
	private static void assertRebindShows(RecyclerView view, String order) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			shown.append(text(view, i));
		}
		view.getAdapter().notifyDataSetChanged();
		idle();
		StringBuilder rebound = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			rebound.append(text(view, i));
		}
		assertEquals(order, shown.toString());
		assertEquals(order, rebound.toString());
	}

	@Test
	public void aHorizontalCollectionsCellsTakeTheirTemplatesWidth() {
		FlexContainer2 template = new FlexContainer2(table(LuaWidget.ATTR_WIDGET_ID, "cell", LuaWidget.ATTR_WIDGET_WIDTH, "90dp"));
		template.add(new SegmentTest.Leaf(table(LuaWidget.ATTR_WIDGET_ID, "title")));
		RecyclerView view = show(new CollectionContainer(table("data", cells("one", "two"), "itemTemplate", template,
				"widgetDataMap", table("title", "title"), "layoutType", 1.0)));
		// With layoutType 1.0, cells run along a row and take the template's 90dp width, so the
		// second cell starts at 90dp.
		assertEquals(Skin.dpToPx(90), cell(view, 0).getWidth());
		assertEquals(Skin.dpToPx(90), cell(view, 1).getLeft());
	}

	@Test
	public void aPagedCollectionSnapsToTheSecondPageAndReportsTheScroll() throws Exception {
		JSCallback start = new JSCallback();
		JSCallback scrolling = new JSCallback();
		JSCallback end = new JSCallback();
		CollectionContainer collection = new CollectionContainer(table("data", cells("one", "two", "three"),
				"itemTemplate", template("cell", "100%"), "widgetDataMap", table("title", "title"),
				"layoutType", 1.0, "pagingEnabled", true, "onScrollStart", start, "onScrolling", scrolling, "onScrollEnd", end));
		RecyclerView view = show(collection);
		int width = view.getWidth();
		assertEquals(width, cell(view, 0).getWidth());

		// The drag runs from 20 px inside the right edge to 40 px left of the middle, more than
		// half a page. After settling, page "two" has snapped to x 0.
		drag(view, width - 20, 100, width / 2f - 40, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("two", text(view, 1));
		assertEquals(0, cell(view, 1).getLeft());
		assertSame(collection, start.next()[0]);
		assertSame(collection, scrolling.next()[0]);
		assertSame(collection, end.next()[0]);
	}

	@Test
	public void aFlexCollectionPlacesCellsAtTheirFlexFramesAndScrollsToItsBottomEdge() {
		LuaTable data = new LuaTable();
		// Each row is name, left and top; every cell is 100dp wide and 200dp high. The lowest
		// cell, d, ends at 700 + 200 = 900dp.
		String[][] frames = {{"a", "10dp", "0dp"}, {"b", "150dp", "100dp"}, {"c", "20dp", "400dp"}, {"d", "40dp", "700dp"}};
		for (String[] frame : frames) {
			FlexContainer2 cell = new FlexContainer2(table(LuaWidget.ATTR_WIDGET_ID, "cell", LuaWidget.ATTR_WIDGET_LEFT, frame[1],
					LuaWidget.ATTR_WIDGET_TOP, frame[2], LuaWidget.ATTR_WIDGET_WIDTH, "100dp", LuaWidget.ATTR_WIDGET_HEIGHT, "200dp"));
			cell.add(new SegmentTest.Leaf(table(LuaWidget.ATTR_WIDGET_ID, "title")));
			// Each data item carries its own template with its frame, which the flex layout uses
			// for placement.
			data.add(table("title", frame[0], "template", cell));
		}
		CollectionContainer collection = new CollectionContainer(table("data", data, "itemTemplate", template("cell", "50dp"),
				"widgetDataMap", table("title", "title"), "layoutType", 3.0));
		RecyclerView view = show(collection);
		CollectionFlexLayoutManager layout = (CollectionFlexLayoutManager) view.getLayoutManager();

		assertEquals("b", text(view, 1));
		assertEquals(Skin.dpToPx(150), cell(view, 1).getLeft());
		assertEquals(Skin.dpToPx(100), cell(view, 1).getTop());
		assertEquals(Skin.dpToPx(100), cell(view, 1).getWidth());
		assertEquals(Skin.dpToPx(200), cell(view, 1).getHeight());
		assertTrue(layout.isAtTopEdge() && !layout.isAtBottomEdge());

		// The 2000dp scroll is clamped by the layout, so the offset stops at the 900dp content
		// height minus the view height, and d's bottom lines up with the view's bottom.
		view.scrollBy(0, Skin.dpToPx(2000));
		idle();
		assertTrue(layout.isAtBottomEdge() && !layout.isAtTopEdge());
		assertEquals(Skin.dpToPx(900) - view.getHeight(), layout.getScrollOffsetY());
		assertEquals("d", text(view, 3));
		assertEquals(Skin.dpToPx(40), cell(view, 3).getLeft());
		assertEquals(view.getHeight(), cell(view, 3).getBottom());
		// Cell a spans only 0 to 200dp, which is scrolled out, so it is no longer bound.
		assertNull(view.findViewHolderForAdapterPosition(0));
	}
}
