/*
 * Launches the app's main activity before each test, then builds date pickers, image galleries,
 * scrolling image strips and cover flows directly and drives them with clicks, dialog buttons and
 * key events. Each view is placed in a fresh vertical layout as the activity's content, and the
 * main looper is idled so that layout and posted work have run before any assertion. Values the
 * views report go through the StateListener into one shared map, which the tests read back as
 * doubles. The gallery test starts a local backend that serves generated PNGs, then polls the main
 * looper until the downloaded bitmaps reach the tiles.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.stubs.BackendServer;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The calendars, image galleries, image strips and cover flows, from KonyMain's start. */
@RunWith(RobolectricTestRunner.class)
public class PickersAndGalleriesTest {

	/**
	 * Rebuilt by launch before every test; every view under test uses it as its context.
	 */
	private KonyMain main;
	/** What the views report to their model. */
	private final Map<String, Object> state = new HashMap<>();
	/**
	 * Each report replaces any earlier value under the same key, so the map holds only the latest
	 * value per key, such as the most recent selected index.
	 */
	private final StateListener model = state::put;

	@Before
	public void launch() {
		// Resolves the package's own launch intent, so the activity starts the way a launcher
		// would start it before setup runs it to the resumed state.
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		main = Robolectric.buildActivity(KonyMain.class, intent).setup().get();
	}

	private void show(View view) {
		// A new root each time replaces whatever an earlier show put on screen, so one test can
		// show several views in turn.
		LinearLayout root = new LinearLayout(main);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(view);
		main.setContentView(root);
		// Without this, widths, heights and dialogs opened by posted work would not exist yet when
		// the caller asserts on them.
		idle();
	}

	private static void idle() {
		// Runs only the tasks that are due at the current simulated time; tests that need time to
		// pass, such as tap timeouts, use idleFor instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Skin skin(int backgroundColor) {
		// Only the background colour is set; distinct colours let a test tell the normal and
		// selected backgrounds apart.
		Skin skin = new Skin();
		skin.backgroundColor = backgroundColor;
		return skin;
	}

	private CalendarField calendarField() {
		CalendarField field = new CalendarField(main);
		field.setNormalStyle(skin(Color.WHITE));
		field.setFocusStyle(skin(Color.YELLOW));
		field.setStateListener(model);
		// The format string also serves as placeholder text: the first test expects the field to
		// show dd/MM/yyyy before any date is picked.
		field.setFormat("dd/MM/yyyy");
		field.attachLayout();
		return field;
	}

	/** Picks the date in the open picker as the user does, and presses its OK button. */
	private static void pick(int year, int month, int day) {
		// Takes the most recent dialog, so the caller must first have opened the picker, for
		// example with performClick on the field.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// The DatePicker month is zero-based, so pick(2026, 1, 28) selects 28 February 2026, which
		// the field reports as month 2.0.
		picker.getDatePicker().updateDate(year, month, day);
		// Clicking the real OK button runs the dialog's own set-date path, after which the dialog
		// must have closed.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(picker.isShowing());
	}

	/** The item that the view's context menu listener adds, as the menu would hold it. */
	private static MenuItem contextMenuItem(View.OnCreateContextMenuListener listener, View view) {
		List<MenuItem> items = new ArrayList<>();
		// Any call on this menu counts as an added item titled with its first argument, so it fits
		// only listeners that call add with the title first; a call whose first argument is not a
		// CharSequence fails the cast.
		ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[]{ContextMenu.class},
				(proxy, method, args) -> {
					RoboMenuItem item = new RoboMenuItem();
					item.setTitle((CharSequence) args[0]);
					items.add(item);
					return item;
				});
		// The menu info is null; exactly one item must be added, otherwise the assertion fails
		// before the item is returned.
		listener.onCreateContextMenu(menu, view, null);
		assertEquals(1, items.size());
		return items.get(0);
	}

	@Test
	public void calendarFieldShowsAndReportsThePickedDateAndItsMenuClearsIt() {
		CalendarField field = calendarField();
		show(field.getView());
		assertEquals("dd/MM/yyyy", field.getText().toString());

		field.performClick();
		pick(2026, 1, 28);
		assertEquals("28/02/2026", field.getText().toString());
		assertEquals("28/02/2026", field.getText2());
		assertEquals(28.0, state.get(StateKeys.DAY));
		assertEquals(2.0, state.get(StateKeys.MONTH));
		assertEquals(2026.0, state.get(StateKeys.YEAR));
		assertEquals("28/02/2026", state.get(StateKeys.FORMATTED_DATE));
		// The date table lists day, month and year, then three zeros.
		assertEquals(Arrays.asList(28.0, 2.0, 2026.0, 0.0, 0.0, 0.0), ((LuaTable) state.get(StateKeys.DATE_TABLE)).list);

		MenuItem clear = contextMenuItem(field, field.getContainerView());
		assertEquals("Clear", clear.getTitle());
		((RoboMenuItem) clear).click();
		// A day of -1 marks that no date is set, and the placeholder format comes back as the
		// text.
		assertEquals(-1, field.getDay());
		assertEquals("dd/MM/yyyy", field.getText().toString());
	}

	private static String date(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// %tF prints yyyy-MM-dd in the default time zone, so the min and max checks ignore the
		// time of day.
		return String.format("%tF", calendar);
	}

	@Test
	public void calendarPickerOffersOnlyTheDatesBetweenMinAndMaxAndACancelReachesTheCallback() {
		CalendarField field = calendarField();
		// Day, month, year order with a zero-based month: (1, 0, 2026) is 2026-01-01 and (31, 11,
		// 2026) is 2026-12-31.
		field.setMinDate(1, 0, 2026);
		field.setMaxDate(31, 11, 2026);
		int[] cancels = new int[1];
		field.setCancelCallback(() -> cancels[0]++);
		show(field.getView());

		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals("2026-01-01", date(picker.getDatePicker().getMinDate()));
		assertEquals("2026-12-31", date(picker.getDatePicker().getMaxDate()));
		// Cancelling runs the cancel callback once and leaves getText2 empty, because no date was
		// picked.
		picker.cancel();
		idle();
		assertEquals(1, cancels[0]);
		assertFalse(picker.isShowing());
		assertEquals("", field.getText2());

		// a max date before the min date is left out
		field.setMaxDate(31, 11, 2025);
		field.performClick();
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		assertEquals("2026-01-01", date(picker.getDatePicker().getMinDate()));
		// With the max date dropped, the picker falls back to 2100-12-31 while the min date stays
		// 2026-01-01.
		assertEquals("2100-12-31", date(picker.getDatePicker().getMaxDate()));
		pick(2026, 6, 4);
		// pick(2026, 6, 4) is 4 July, shown with two-digit day and month.
		assertEquals("04/07/2026", field.getText2());
	}

	@Test
	public void popupGridCalendarPicksADayOfItsGridAndTheBackKeyCancels() {
		PopupGridCalendar calendar = new PopupGridCalendar(main);
		calendar.setNormalStyle(skin(Color.WHITE));
		calendar.setFocusStyle(skin(Color.YELLOW));
		calendar.setStateListener(model);
		int[] cancels = new int[1];
		calendar.setCancelCallback(() -> cancels[0]++);
		calendar.attachLayout();
		// This setter also takes a zero-based month: (1, 1, 2026) shows as 01/02/2026.
		calendar.setDate(1, 1, 2026);
		show(calendar.getView());
		assertEquals("01/02/2026", calendar.textView.getText().toString());

		calendar.textView.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The grid is found by the id registered under the name GRID_VIEW, and its labels by their
		// text through OverlayWidgetsTest.find.
		View grid = dialog.findViewById(KonyMain.getViewId("GRID_VIEW"));
		assertTrue(OverlayWidgetsTest.find(grid, "February 2026") != null);
		OverlayWidgetsTest.find(grid, "28").performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("28/02/2026", calendar.getText2());
		assertEquals(28.0, state.get(StateKeys.DAY));
		assertEquals(2.0, state.get(StateKeys.MONTH));
		// This calendar reports its text under TEXT, whereas CalendarField reports it under
		// FORMATTED_DATE.
		assertEquals("28/02/2026", state.get(StateKeys.TEXT));
		assertEquals(Arrays.asList(28.0, 2.0, 2026.0, 0.0, 0.0, 0.0), ((LuaTable) state.get(StateKeys.DATE_TABLE)).list);
		assertEquals(0, cancels[0]);

		// the next month's days, through the grid's arrow; the back key closes the grid and cancels
		calendar.textView.performClick();
		assertTrue(dialog.isShowing());
		// The same dialog object is shown again; ">" moves the grid from February to March 2026.
		OverlayWidgetsTest.find(grid, ">").performClick();
		assertTrue(OverlayWidgetsTest.find(grid, "March 2026") != null);
		// The back key closes the grid and counts one cancel, and the date picked earlier, day 28,
		// stays.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, cancels[0]);
		assertEquals(28, calendar.getDay());
	}

	private static byte[] png(int width) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the width varies, so each image's width identifies which URL a tile is showing.
		Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Waits for the tiles' downloads; the widths of the images that they show. */
	private static List<Integer> loadedWidths(ViewGroup tiles) throws InterruptedException {
		List<Integer> widths = new ArrayList<>();
		// Polls for up to ten seconds of real time: the sleep lets download threads run, idle
		// delivers what they post to the main thread, and the list is rebuilt each pass so that it
		// only counts tiles already holding a bitmap. On timeout it returns the widths seen so
		// far, so the caller's assertion fails showing them.
		for (long end = System.currentTimeMillis() + 10000; widths.size() < tiles.getChildCount() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			idle();
			widths.clear();
			for (int i = 0; i < tiles.getChildCount(); i++) {
				ImageView tile = (ImageView) tiles.getChildAt(i);
				if (tile.getDrawable() instanceof BitmapDrawable) {
					widths.add(((BitmapDrawable) tile.getDrawable()).getBitmap().getWidth());
				}
			}
		}
		return widths;
	}

	@Test
	public void imageGalleriesShowTilesFromTheStandInAndATapReportsItsIndex() throws Exception {
		// Port 0 lets the backend take any free port; the finally block stops it even when an
		// assertion fails.
		BackendServer backend = new BackendServer(0).start();
		try {
			String[] urls = new String[4];
			for (int i = 0; i < urls.length; i++) {
				// Image i is 21 + i pixels wide: URL 0 gives 21, up to URL 3 giving 24.
				backend.binaries.put(i + ".png", png(21 + i));
				urls[i] = backend.url("/binary/" + i + ".png");
			}
			ImageGallery gallery = new ImageGallery(main);
			for (int i = 0; i < 3; i++) {
				gallery.addItem(urls[i]);
			}
			gallery.setNormalImage(skin(Color.RED));
			gallery.setSelectedImage(skin(Color.BLUE));
			gallery.setStateListener(model);
			List<View> clicked = new ArrayList<>();
			gallery.clickListener = clicked::add;
			gallery.applyLayout();
			show(gallery);
			assertEquals(3, gallery.getChildCount());
			assertEquals(Arrays.asList(21, 22, 23), loadedWidths(gallery));

			// Clicking position 1 reports index 1.0 and hands the tile to clickListener; only the
			// selected tile gets the different background, while the other two share the normal
			// one.
			gallery.performItemClick(gallery.getChildAt(1), 1, 1);
			assertEquals(1.0, state.get(StateKeys.SELECTED_INDEX));
			assertEquals(Arrays.asList(gallery.getChildAt(1)), clicked);
			assertNotEquals(gallery.getChildAt(0).getBackground(), gallery.getChildAt(1).getBackground());
			assertEquals(gallery.getChildAt(0).getBackground(), gallery.getChildAt(2).getBackground());

			// v2: an item inserted and one replaced, an explicit tile size and the fill scale mode
			ImageGalleryV2 gallery2 = new ImageGalleryV2(main);
			gallery2.addItem(urls[0]);
			gallery2.addItem(urls[2]);
			// The insert makes the list URLs 0, 1, 2, and setItemUrl then replaces position 2 with
			// URL 3, so the expected widths are 21, 22, 24.
			gallery2.insertItem(urls[1], 1);
			gallery2.setItemUrl(urls[3], 2);
			gallery2.setExplicitItemWidth(60);
			gallery2.setExplicitItemHeight(40);
			gallery2.setScaleMode(ImageGalleryV2.SCALE_FILL);
			gallery2.setStateListener(model);
			gallery2.applyLayout();
			show(gallery2);
			assertEquals(Arrays.asList(21, 22, 24), loadedWidths(gallery2));
			ImageView tile = (ImageView) gallery2.getChildAt(0);
			// Explicit sizes are given in dp and converted with Skin.dpToPx.
			assertEquals(Skin.dpToPx(60), tile.getWidth());
			assertEquals(Skin.dpToPx(40), tile.getHeight());
			// SCALE_FILL gives FIT_XY, which stretches the image to the tile.
			assertEquals(ImageView.ScaleType.FIT_XY, tile.getScaleType());
			gallery2.selectItem(2);
			assertEquals(2, gallery2.selectedPosition);
			// The index reported comes from the clicked position, 0, even though selectItem had
			// moved the selection to 2.
			gallery2.performItemClick(tile, 0, 0);
			assertEquals(0.0, state.get(StateKeys.SELECTED_INDEX));
		} finally {
			backend.stop();
		}
	}

	@Test
	public void imageStripRightArrowScrollsAndAnItemClickReportsItsIndex() {
		// TYPE_RESERVED produces an HScrollStrip.
		HScrollStrip strip = (HScrollStrip) ViewFactory.createView(main, ViewFactory.TYPE_RESERVED);
		strip.setArrowsVisible(true);
		strip.setItemWidth(150);
		strip.setItemHeight(50);
		List<Boolean> wraps = new ArrayList<>();
		strip.setLastWrap(true);
		strip.setScrollListener(wraps::add);
		List<Integer> clicks = new ArrayList<>();
		strip.setOnItemClickListener(v -> clicks.add(strip.selectedIndex));
		for (int i = 0; i < 5; i++) {
			strip.addItem("icon", null);
		}
		strip.build();
		show(strip.getContainer());
		// The right arrow is looked up by id 222; the strip must be narrower than its item row,
		// otherwise there would be nothing to scroll.
		View right = strip.getContainer().findViewById(222);
		assertTrue(strip.getWidth() < strip.itemContainer.getWidth());

		// One click on the right arrow advances scrollIndex by one item.
		right.performClick();
		assertEquals(1, strip.scrollIndex);
		// Under Robolectric this moves the simulated clock forward, so computeScroll applies the
		// scroll's final position, the left edge of item 1.
		SystemClock.sleep(1000);
		strip.computeScroll();
		assertEquals(strip.itemContainer.getChildAt(1).getLeft(), strip.getScrollX());

		// Clicking the last item selects index 4 and scrolls to it; the scroll listener has been
		// called once, with false, and the right arrow is hidden.
		strip.itemContainer.getChildAt(4).performClick();
		assertEquals(Arrays.asList(4), clicks);
		assertEquals(Arrays.asList(false), wraps);
		assertEquals(4, strip.scrollIndex);
		assertEquals(View.INVISIBLE, right.getVisibility());
	}

	@Test
	public void imageStripTakesTheViewsOfRemovedItemsOffTheStrip() {
		HScrollStrip strip = (HScrollStrip) ViewFactory.createView(main, ViewFactory.TYPE_RESERVED);
		for (int i = 0; i < 3; i++) {
			strip.addItem("icon", null);
		}
		strip.build();
		// No show is needed here: the test checks only the children of the item row after build.
		View second = strip.itemContainer.getChildAt(1);

		// Removing index 0 shifts the old second view to index 0.
		strip.removeAt(0);
		assertEquals(2, strip.itemContainer.getChildCount());
		assertEquals(second, strip.itemContainer.getChildAt(0));
		strip.removeAll();
		assertEquals(0, strip.itemContainer.getChildCount());
	}

	@Test
	public void imageStripV2ShowsTitlesAndDescriptionsInItsItemModeAndTakesInsertedItems() {
		ImageStripView strip = new ImageStripView(main);
		strip.setItemTitle("Title");
		strip.setItemDescription("About");
		strip.setItemMode(1);
		List<Integer> clicks = new ArrayList<>();
		strip.setOnItemClickListener(v -> clicks.add(strip.selectedIndex));
		strip.addItem("icon", null);
		strip.addItem("icon", null);
		// Inserting at 0 before build gives three items; in item mode 1 each item is a group
		// holding an image, then the title, then the description.
		strip.insertItem("icon", 0, null);
		strip.build();
		show(strip.getContainer());

		assertEquals(3, strip.itemRow.getChildCount());
		ViewGroup item = (ViewGroup) strip.itemRow.getChildAt(1);
		assertEquals(ImageView.ScaleType.FIT_START, ((ImageView) item.getChildAt(0)).getScaleType());
		assertEquals("Title", ((TextView) item.getChildAt(1)).getText().toString());
		assertEquals("About", ((TextView) item.getChildAt(2)).getText().toString());
		item.performClick();
		// The click on the second item reports index 1.
		assertEquals(Arrays.asList(1), clicks);
	}

	@Test
	public void coverFlowsReportTheirSelectedItemAndTheFactoryPicksEachView() {
		assertTrue(ViewFactory.createView(main, ViewFactory.TYPE_GRID) instanceof GridWidget);
		assertTrue(ViewFactory.createView(main, ViewFactory.TYPE_BASIC) instanceof ListWidget);
		// The factory maps each type to its own class: grid, basic list and legacy cover flow.
		CoverFlow flow = (CoverFlow) ViewFactory.createView(main, ViewFactory.TYPE_LEGACY);
		flow.setItemWidth(80);
		flow.setItemHeight(60);
		for (int i = 0; i < 3; i++) {
			flow.addItem("icon", null);
		}
		// refresh follows the addItem calls, and attachContainer comes before show.
		flow.refresh();
		List<Integer> clicks = new ArrayList<>();
		flow.setOnItemClickListener(v -> clicks.add(flow.selectedIndex));
		flow.attachContainer();
		show(flow.getContainer());
		View first = flow.getChildAt(0);
		assertEquals(Skin.dpToPx(80), first.getWidth());
		// The index reported comes from the position argument, 2, not from the view clicked, which
		// is the first child.
		flow.performItemClick(first, 2, 0);
		assertEquals(Arrays.asList(2), clicks);

		CoverFlowV2 flow2 = new CoverFlowV2(main);
		for (int i = 0; i < 3; i++) {
			flow2.addItem("icon", null);
		}
		flow2.refresh();
		flow2.setStateListener(model);
		flow2.attachContainer();
		show(flow2.getContainer());
		flow2.selectItem(1);
		// Two simulated seconds let the move to item 1 settle before the position and the reported
		// index are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, flow2.getSelectedItemPosition());
		assertEquals(1.0, state.get(StateKeys.SELECTED_INDEX));
	}
}
