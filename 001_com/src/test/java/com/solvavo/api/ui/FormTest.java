/*
 * Robolectric tests that start KonyMain from its launch intent, build forms, scroll boxes, a tab
 * pane, segments and a dock list the way their models would, show them, and check their layout and
 * what reaches JS. A test builds views with the helpers label, box, form, row and segment, adds
 * them to a FormLayout, and calls show(). It then calls idle() so the main looper runs the queued
 * layout and callback work before the assertions. Results meant for JS go through
 * InputWidgetsTest.callJs into a JSCallback, whose next() gives each call's arguments in order.
 * The bodyHeight field is written by the form's height listener and read once layout is done.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import app.recycler.PullRefreshListener;
import app.recycler.PullToRefreshView;

import com.solvavo.api.location.JSCallback;
import com.solvavo.android.KonyMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The form screen, scroll boxes, the tab pane and the segment views, from KonyMain's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FormTest.RealTabHost.class, FormTest.RealTabSpec.class})
public class FormTest {

	/** Android's own TabHost and TabSpec in place of Robolectric's stand-ins, which make no tab views. */
	@Implements(TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Recreated before every test by launch(). Every helper builds its views on this activity, so
	// they belong to the running activity's window.
	private KonyMain main;


	@Before
	public void launch() {
		Context context = RuntimeEnvironment.getApplication();
		// The package manager's launch intent for the app's own package makes KonyMain start as it
		// would from the launcher.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start and resume, so it is ready to show
		// content when the test body runs.
		main = Robolectric.buildActivity(KonyMain.class, intent).setup().get();
	}

	static void idle() {
		// Runs every task queued on the main looper so far. Without this, layout passes and posted
		// handler messages would not have happened when the next assertion reads positions or
		// callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TextView label(String text, int height) {
		TextView view = new TextView(main);
		view.setText(text);
		// Full width and a fixed height, so positions in the assertions can be worked out. For
		// example, three 100-high labels put the third one 200 below the first.
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return view;
	}

	/** A box widget's view marked as the form's header or footer, as the box model builds it. */
	private PinnableView box(boolean header, String text) {
		PinnableView box = new PinnableView(main);
		box.setOrientation(LinearLayout.VERTICAL);
		// The two flags are set as opposites, so false marks the box as a footer.
		box.setIsHeader(header);
		box.setIsFooter(!header);
		box.addChildView(label(text, 60));
		// Applied after the child is added, as the box model does once its children exist.
		box.applyLayoutParams();
		return box;
	}

	/** A form as the form model builds it: a scrolling body, header and footer pinned outside the body. */
	private FormLayout form(String id, String title, int bodyType) {
		FormLayout form = new FormLayout(main);
		form.setFormId(id);
		form.setBodyType(bodyType);
		form.setHeaderAttached(false);
		form.setHeaderPinned(false);
		form.setFooterPinned(false);
		form.setTitle(title);
		// The listener copies the body height the form reports into bodyHeight. The first test
		// compares that value with the form height minus the title bar, header and footer.
		form.setFormHeightListener(new CustomScrollView.FormHeightListener() {
			@Override
			public void onFormHeightChanged(int formHeight) {
				bodyHeight = formHeight;
			}
		});
		return form;
	}

	/** The height that the form reports for its body, as the form model takes it. */
	private int bodyHeight = -1;

	private static Skin skin(int color) {
		Skin skin = new Skin();
		skin.backgroundColor = color;
		return skin;
	}

	private View content() {
		// First child of the window's content frame, which is the view last given to
		// setContentView. assertSame against it proves that show() installed the form as the
		// activity's content.
		return ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void formShowsTitleHeaderBodyAndFooterAndASecondFormReplacesIt() {
		FormLayout form = form("frmOrders", "Orders", 0);
		PinnableView header = box(true, "Header");
		PinnableView footer = box(false, "Footer");
		form.addContent(header);
		TextView[] body = {label("one", 100), label("two", 100), label("three", 100)};
		for (TextView widget : body) {
			form.addContent(widget);
		}
		form.addContent(footer);
		// One-element array, so the anonymous callback can set a flag that the test reads after
		// the second form is shown.
		final boolean[] hidden = {false};
		form.setHideCallback(new FormLayout.HideCallback() {
			@Override
			public void onHide() {
				hidden[0] = true;
			}
		});
		form.show();
		idle();

		assertSame(form, content());
		assertEquals("frmOrders", main.getCurrentFormId());
		// The title text is the first child of the container found by titleLayoutId.
		TextView title = (TextView) ((ViewGroup) form.findViewById(FormLayout.titleLayoutId)).getChildAt(0);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("Orders", title.getText().toString());
		// header below the title, the body's widgets stacked below the header, the footer at the form's bottom
		int[] headerAt = new int[2];
		int[] firstAt = new int[2];
		int[] thirdAt = new int[2];
		header.getLocationInWindow(headerAt);
		body[0].getLocationInWindow(firstAt);
		body[2].getLocationInWindow(thirdAt);
		assertTrue(headerAt[1] >= title.getBottom());
		assertEquals(headerAt[1] + header.getHeight(), firstAt[1]);
		// Each label is 100 high, so the third starts 200 below the first, with the second in
		// between.
		assertEquals(firstAt[1] + 200, thirdAt[1]);
		// The footer's bottom, offset by its parent's top, equals the form height, so the footer
		// ends at the bottom of the form.
		assertEquals(form.getHeight(), footer.getBottom() + ((View) footer.getParent()).getTop());
		// the body scrolls between header and footer
		assertEquals(((View) footer.getParent()).getTop(), ((View) form.getBodyGroup().getParent()).getBottom());
		assertEquals(form.getHeight() - ((View) title.getParent()).getHeight() - header.getHeight() - footer.getHeight(), bodyHeight);

		// Showing a second form must replace the content, update the current form id and run the
		// first form's hide callback.
		FormLayout second = form("frmDetails", "Details", 0);
		second.addContent(label("detail", 100));
		second.show();
		idle();
		assertSame(second, content());
		assertEquals("frmDetails", main.getCurrentFormId());
		assertTrue(hidden[0]);
	}

	@Test
	public void pagedBodyShowsOnePageAtATimeAndReportsThePage() {
		// Body type 1 gives a PagedFormBody, as the cast below needs. The title is null.
		FormLayout form = form("frmPages", null, 1);
		for (String page : new String[]{"p1", "p2", "p3"}) {
			form.addContent(label(page, 100));
		}
		final int[] shown = {-1};
		form.setPagedBodyListener(new PagedFormBody.PageListener() {
			@Override
			public void onPageChanged(int page) {
				shown[0] = page;
			}
		});
		form.show();
		idle();
		// Asks for the third page, index 2. The page listener must report 2 after the looper runs.
		form.setBodyPosition(2);
		idle();

		PagedFormBody body = (PagedFormBody) form.getBodyGroup();
		assertEquals(form.getWidth(), body.getContentLayout().getChildAt(1).getWidth());
		assertEquals(2, shown[0]);
		// Each page is one form width wide, so page 2 starts at scrollX 2 × width; a 480-wide form
		// gives 960.
		assertEquals(2 * form.getWidth(), form.getBodyScrollX());
	}

	@Test
	public void backKeyRunsTheFormsBackHandlerAndWithoutOneLeaves() throws Exception {
		FormLayout form = form("frmOrders", "Orders", 0);
		final JSCallback onDeviceBack = new JSCallback();
		// The handler returns true, so the back press counts as handled and the activity must not
		// finish.
		form.setBackHandler(new FormLayout.BackHandler() {
			@Override
			public boolean handleBack() {
				InputWidgetsTest.callJs(onDeviceBack, "frmOrders");
				return true;
			}
		});
		form.show();
		idle();
		main.onBackPressed();
		assertArrayEquals(new Object[]{"frmOrders"}, onDeviceBack.next());
		assertTrue(!main.isFinishing());

		// With no handler, the back press falls through to the default handling, which finishes
		// the activity.
		form.setBackHandler(null);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void scrollBoxKeepsItsHeaderAndScrollsToItsThirdChildAfterLayout() {
		ScrollableBox box = new ScrollableBox(main);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setScrollMode(ScrollableBox.AXIS_HORIZONTAL);
		PinnableView header = box(true, "Header");
		box.addChildView(header);
		TextView[] children = new TextView[5];
		for (int i = 0; i < children.length; i++) {
			children[i] = label("row " + i, 100);
			box.addChildView(children[i]);
		}
		// Height 250 is less than the 500 taken by the five 100-high rows, so the box has room to
		// scroll.
		box.setHeight(250);
		// Asked for before buildView and before layout. The scroll only takes effect once the box
		// is laid out, at the top of children[2].
		box.scrollToView(children[2]);
		View root = box.buildView();
		FormLayout form = form("frmScroll", null, 0);
		form.addContent(root);
		form.show();
		idle();

		ChildWrapperView container = box.scrollContainer;
		assertNotNull(container);
		assertSame(box, container.getChildAt(0));
		assertEquals(children[2].getTop(), container.getScrollY());
		// The header is moved out of the box, so rows 0 and 1 alone lie above children[2]: 2 × 100
		// = 200.
		assertEquals(200, container.getScrollY());
		assertTrue(header.getParent() != box);
		assertEquals(View.VISIBLE, header.getVisibility());

		// once laid out, a scroll is animated
		box.scrollToEdge(ScrollableBox.AXIS_HORIZONTAL);
		// Moves the clock on by one second so the animated scroll can finish before its end
		// position is read.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// The final scroll is the largest possible one: the box height minus the visible container
		// height.
		assertEquals(box.getHeight() - container.getHeight(), container.getScrollY());
	}

	@Test
	public void tabPaneSwitchesTabAndReportsTheIndex() throws Exception {
		final JSCallback onTabClick = new JSCallback();
		final List<Integer> built = new ArrayList<>();
		final List<Integer> touched = new ArrayList<>();
		// The two listeners record which tab indices were built and which were touched, in order.
		KonyTabWidget tabs = new KonyTabWidget(main, new TabInitListener() {
			@Override
			public void initialize(int index) {
				built.add(index);
			}
		}, new TabTouchHandler() {
			@Override
			public void onTabTouched(int index) {
				touched.add(index);
			}
		});
		// Normal and focus skins with no third skin. The tab line's background must then be a
		// StateListDrawable, which holds one drawable per state.
		tabs.applySkins(skin(Color.RED), skin(Color.GRAY), null);
		tabs.setStateListener(new StateListener() {
			@Override
			public void updateState(String key, Object value) {
				// The state value is an int array, and its first element, the selected index, is
				// forwarded with the key.
				InputWidgetsTest.callJs(onTabClick, key, ((int[]) value)[0]);
			}
		});
		FormLayout form = form("frmTabs", null, 0);
		form.addContent(tabs.buildView());
		form.show();
		idle();
		final String[] names = {"Orders", "Invoices"};
		for (int i = 0; i < names.length; i++) {
			final String name = names[i];
			// TabItem is an inner class, so it is created through the tabs instance. Its last
			// argument is the tab's index.
			KonyTabWidget.TabItem tab = tabs.new TabItem("tab" + i, name, null, i);
			// Each tab's content is a label made only when the tab widget asks the provider for
			// it.
			tab.contentProvider = new TabContentProvider() {
				@Override
				public View createContent() {
					return label(name + " content", 100);
				}

				@Override
				public boolean isScrollable() {
					return false;
				}
			};
			tabs.addTab(tab);
		}
		// Lets the work queued by addTab run before the tab views are looked up.
		idle();

		TabHost host = (TabHost) tabs.getChildAt(0);
		assertTrue(host.findViewById(host.getResources().getIdentifier("tabline", "id", main.getPackageName())).getBackground() instanceof StateListDrawable);
		// the first tab added is the current one
		assertArrayEquals(new Object[]{StateKeys.SELECTED_TABS, 0}, onTabClick.next());
		// Tapping tab 1 must report index 1 to JS, record one touch of tab 1, build tab 1 after
		// tab 0, and show the Invoices content.
		InputWidgetsTest.tap(host.getTabWidget().getChildTabViewAt(1));

		assertArrayEquals(new Object[]{StateKeys.SELECTED_TABS, 1}, onTabClick.next());
		assertArrayEquals(new int[]{1}, tabs.getSelectedTab());
		assertEquals(java.util.Arrays.asList(1), touched);
		assertEquals(java.util.Arrays.asList(0, 1), built);
		assertEquals("Invoices content", ((TextView) ((ViewGroup) host.getCurrentView()).getChildAt(0)).getText().toString());
	}

	@Test
	public void scrollBoxWithAPagingCallbackRefreshesOnAPullPastItsHeader() {
		final List<String> actions = new ArrayList<>();
		ScrollableBox box = new ScrollableBox(main);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setScrollMode(ScrollableBox.AXIS_HORIZONTAL);
		box.addChildView(label("row", 100));
		box.setHeight(300);
		box.setPagingCallback(new PullRefreshListener() {
			@Override public void onTouchStart() { }
			@Override public void onReachingBeginning() { actions.add("top"); }
			@Override public void onReachingEnd() { actions.add("end"); }
			@Override public void onPullRefresh() { actions.add("pull"); }
			@Override public void onPushRefresh() { actions.add("push"); }
			@Override public boolean isPullToRefreshEnabled() { return true; }
			@Override public boolean isPushToRefreshEnabled() { return false; }
		});
		View root = box.buildView();
		FormLayout form = form("frmPull", null, 0);
		form.addContent(root);
		form.show();
		idle();

		assertTrue(root instanceof PullToRefreshView);
		long time = SystemClock.uptimeMillis();
		// The finger goes down at y 20, moves to 30, then to 250, a pull of 230 from the top, and
		// lifts there. The single 100-high row fits in the 300-high box, so the whole drag counts
		// as a pull.
		float[] ys = {20, 30, 250, 250};
		int[] steps = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < steps.length; i++) {
			MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), steps[i], 40, ys[i], 0);
			root.dispatchTouchEvent(event);
			event.recycle();
		}
		// The recorded actions are the failure message, so a failed run shows which edge events
		// fired instead.
		assertTrue(actions.toString(), actions.contains("pull"));
	}

	@Test
	public void scrollBoxWithAPagingCallbackKeepsItsFooterBelowTheContent() {
		ScrollableBox box = new ScrollableBox(main);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setScrollMode(ScrollableBox.AXIS_HORIZONTAL);
		box.addChildView(box(true, "Header"));
		box.addChildView(label("row", 100));
		box.addChildView(box(false, "Footer"));
		box.setPagingCallback(new PullRefreshListener() {
			@Override public void onTouchStart() { }
			@Override public void onReachingBeginning() { }
			@Override public void onReachingEnd() { }
			@Override public void onPullRefresh() { }
			@Override public void onPushRefresh() { }
			@Override public boolean isPullToRefreshEnabled() { return true; }
			@Override public boolean isPushToRefreshEnabled() { return false; }
		});
		ViewGroup root = (ViewGroup) box.buildView();
		FormLayout form = form("frmPullFooter", null, 0);
		form.addContent(root);
		form.show();
		idle();

		// With a paging callback, buildView returns a group that holds the pull view at index 0
		// and the footer at index 2. The footer must start where the pull view ends.
		View content = root.getChildAt(0);
		assertTrue(content instanceof PullToRefreshView);
		assertEquals(content.getBottom(), root.getChildAt(2).getTop());
	}

	@Test
	public void eachFormKeepsItsOwnDrawerType() {
		FormLayout permanent = form("frmPermanent", null, 0);
		permanent.setDrawerType("permanent");
		permanent.createDrawer();
		permanent.setDrawerEnabled(true);
		permanent.setDrawerAlign("left");
		// The temporary drawer is created after the permanent one. The check below shows that the
		// later form's type does not change the earlier form's drawer.
		FormLayout temporary = form("frmTemporary", null, 0);
		temporary.setDrawerType("temporary");
		temporary.createDrawer();
		temporary.setDrawerEnabled(true);
		temporary.setDrawerAlign("left");
		permanent.show();
		idle();

		// A permanent drawer at the start edge must be locked open.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, permanent.getDrawerLayout().getDrawerLockMode(Gravity.START));
	}

	/** A segment row as the segment model builds it: the row's widgets and its selection image, kept in its state. */
	private PinnableView row(SegmentUI segment, String text, int section) {
		PinnableView row = new PinnableView(main);
		row.addView(label(text, 50));
		WidgetState state = new WidgetState();
		state.resource = new ImageItemView(main);
		// The selection image starts tagged Boolean.FALSE and the state starts dirty, as the
		// segment model hands them over.
		state.resource.setTag(Boolean.FALSE);
		state.dirty = true;
		// The image is also added to the row, so it sits in the row's view tree next to the label.
		row.addView(state.resource);
		segment.addItem(row, section, state);
		return row;
	}

	private SegmentUI segment(int mode, final JSCallback onRowClick, String[][] sections) {
		SegmentUI segment = new SegmentUI(main);
		segment.setMode(mode);
		// Selection is on for every mode other than 0.
		segment.setSelectionEnabled(mode != 0);
		segment.setDividers(1, Color.GRAY);
		segment.setRoundedCorners(true);
		segment.setSegmentListener(new SegmentListener() {
			@Override
			public void onItemSelected(int index, boolean selected) {
				InputWidgetsTest.callJs(onRowClick, index, selected);
			}
		});
		// Entry 0 of each section array is the header text, and the entries after it are that
		// section's rows.
		for (int i = 0; i < sections.length; i++) {
			segment.addHeader(sections[i][0], i);
			for (int j = 1; j < sections[i].length; j++) {
				row(segment, sections[i][j], i);
			}
		}
		// The layout is applied after every header and row is added.
		segment.applyLayout();
		return segment;
	}

	private void showOnForm(View view) {
		FormLayout form = form("frmSegment", null, 0);
		form.addContent(view);
		form.show();
		idle();
	}

	@Test
	public void segmentWithTwoSectionsReportsTheTappedRow() throws Exception {
		JSCallback onRowClick = new JSCallback();
		SegmentUI segment = segment(0, onRowClick, new String[][]{{"Fruit", "apple", "pear"}, {"Vegetables", "leek", "kale"}});
		showOnForm(segment);

		// Child 1 is the group for the second section, Vegetables. Its first child holds the
		// header text.
		ViewGroup vegetables = (ViewGroup) segment.getChildAt(1);
		TextView header = (TextView) ((ViewGroup) vegetables.getChildAt(0)).getChildAt(0);
		assertEquals("Vegetables", header.getText().toString());
		// header, leek, divider, kale
		assertEquals(4, vegetables.getChildCount());
		View kale = vegetables.getChildAt(3);
		InputWidgetsTest.tap(kale);
		// Row indices run across sections and skip headers and dividers: apple 0, pear 1, leek 2,
		// kale 3.
		assertArrayEquals(new Object[]{3, true}, onRowClick.next());
		assertEquals(3, segment.getFocusedIndex());
		assertTrue(kale.getHeight() > 0);
	}

	@Test
	public void aRowInsertedAtTheEndOfASectionComesAfterItsDivider() throws Exception {
		SegmentUI segment = segment(0, new JSCallback(), new String[][]{{"Fruit", "apple", "pear"}});
		PinnableView plum = new PinnableView(main);
		plum.addView(label("plum", 50));
		// Position 2 in section 0 comes after apple (0) and pear (1). The segment puts a divider
		// before the new last row.
		segment.insertItem(plum, 2, 0, null);

		ViewGroup fruit = (ViewGroup) segment.getChildAt(0);
		// header, apple, divider, pear, divider, plum
		assertEquals(6, fruit.getChildCount());
		assertSame(plum, fruit.getChildAt(5));
	}

	@Test
	public void selectionModesKeepOneOrSeveralRowsAndEmptyRowsAreLeftOut() throws Exception {
		String[][] rows = {{"Fruit", "apple", "pear"}, {"Vegetables", "leek"}};
		JSCallback single = new JSCallback();
		SegmentUI one = segment(1, single, rows);
		showOnForm(one);
		ViewGroup fruit = (ViewGroup) one.getChildAt(0);
		InputWidgetsTest.tap(fruit.getChildAt(1));
		InputWidgetsTest.tap(((ViewGroup) one.getChildAt(1)).getChildAt(1));
		// These two next() calls take the two tap reports out of the queue, and neither is
		// checked.
		single.next();
		single.next();
		// With one selection allowed, tapping apple (0) and then leek (2) leaves only row 2
		// selected.
		assertArrayEquals(new int[]{2}, one.getSelectedIndices());

		JSCallback multiple = new JSCallback();
		SegmentUI several = segment(2, multiple, rows);
		showOnForm(several);
		View apple = ((ViewGroup) several.getChildAt(0)).getChildAt(1);
		View leek = ((ViewGroup) several.getChildAt(1)).getChildAt(1);
		InputWidgetsTest.tap(apple);
		InputWidgetsTest.tap(leek);
		assertArrayEquals(new int[]{0, 2}, several.getSelectedIndices());
		multiple.next();
		multiple.next();
		InputWidgetsTest.tap(apple);
		// A second tap on a selected row reports it as deselected and removes it from the
		// selection.
		assertArrayEquals(new Object[]{0, false}, multiple.next());
		assertArrayEquals(new int[]{2}, several.getSelectedIndices());

		SegmentUI none = segment(0, new JSCallback(), rows);
		// With selection off, the segment returns null rather than an empty array.
		assertEquals(null, none.getSelectedIndices());

		// a row whose widgets are all hidden isn't shown
		SegmentUI empty = segment(0, new JSCallback(), new String[0][]);
		PinnableView hidden = new PinnableView(main);
		TextView gone = label("gone", 50);
		gone.setVisibility(View.GONE);
		hidden.addView(gone);
		empty.addItem(hidden, 0, null);
		showOnForm(empty);
		// A group is made for section 0, but the row is left out because its only widget is GONE.
		// With no rows, nothing is focused, so the focused index is -1.
		assertEquals(1, empty.getChildCount());
		assertEquals(0, ((ViewGroup) empty.getChildAt(0)).getChildCount());
		assertEquals(-1, empty.getFocusedIndex());
	}

	/** The rows of a dock list, as its model's adapter makes them: a tap on a row goes to the list's click listener. */
	static class Rows extends KonySegUIDockListView.SectionAdapter {
		final String[] rows;

		Rows(String... rows) {
			this.rows = rows;
		}

		@Override
		public int getCount() {
			return rows.length;
		}

		@Override
		public Object getItem(int position) {
			return rows[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView row = new TextView(parent.getContext());
			row.setText(rows[position]);
			row.setMinHeight(60);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// itemClickListener is inherited from SectionAdapter, so a tap on a row goes
					// through it to the dock view's selection handling.
					itemClickListener.onItemClick(position);
				}
			});
			return row;
		}
	}

	@Test
	public void dockListReportsTheTappedItem() throws Exception {
		final JSCallback onRowClick = new JSCallback();
		KonySegUIDockListView dock = new KonySegUIDockListView(main);
		dock.setListener(new DockListener() {
			@Override
			public void onItemSelected(int position, boolean selected) {
				InputWidgetsTest.callJs(onRowClick, position, selected);
			}
		});
		dock.applyStyle();
		dock.setDataAdapter(new Rows("apple", "pear", "leek"));
		// The dock is set directly as the activity content, not placed on a form.
		main.setContentView(dock);
		idle();

		// Child 2 is the third row, leek. Tapping it must report position 2 as selected.
		InputWidgetsTest.tap(dock.getChildAt(2));
		assertArrayEquals(new Object[]{2, true}, onRowClick.next());
		assertEquals(2, dock.getSelectedPosition());
	}
}
