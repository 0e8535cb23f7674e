/*
 * Lays out FlexContainer2 trees inside a live KonyMain activity and checks each child's frame in
 * pixels under the hdpi qualifier. Each test builds a root container whose layout type chooses
 * free-form placement (1) or a horizontal (2) or vertical (3) flow, and adds one FlexContainer2
 * for each child attribute table. The root is then set as the content view, and the main looper is
 * idled so measure and layout run before any frame is read. Expected values are computed from the
 * container's own measured size and the display density, so they hold whatever size the activity
 * window has.
 */
package app.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The flex container widget laying its children out, from KonyMain's start; density 1.5 tells dp from px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class FlexLayoutTest {

	private KonyMain main;
	private float density;

	@Before
	public void start() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		main = Robolectric.buildActivity(KonyMain.class, intent).setup().get();
		// hdpi gives a density of 1.5, so 10dp is 15 px and 5dp truncates from 7.5 px to 7 px.
		density = main.getResources().getDisplayMetrics().density;
	}

	/**
	 * Reads alternating keys and values; an odd number of arguments throws, because the last key
	 * has no value.
	 */
	static LuaTable table(Object... keysAndValues) {
		LuaTable table = new LuaTable();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			table.setTable(keysAndValues[i], keysAndValues[i + 1]);
		}
		return table;
	}

	private FlexContainer2 show(double layoutType, LuaTable... children) {
		FlexContainer2 root = new FlexContainer2(table("id", "root", FlexContainer2.ATTR_LAYOUT_TYPE, layoutType));
		for (LuaTable child : children) {
			root.add(new FlexContainer2(child));
		}
		main.setContentView(root.getWidget());
		// Idling the main looper runs the pending measure and layout pass; until then every frame
		// still reads zero.
		shadowOf(Looper.getMainLooper()).idle();
		return root;
	}

	private static void assertFrame(View view, int left, int top, int width, int height) {
		assertEquals("left", left, view.getLeft());
		assertEquals("top", top, view.getTop());
		assertEquals("width", width, view.getWidth());
		assertEquals("height", height, view.getHeight());
	}

	private LuaTable[] threeChildren() {
		// Child one is all dp. Child two mixes percentages of the container with a bare 4.0 that
		// is read as dp (6 px). Child three is in px, centred horizontally and placed 8 px up from
		// the bottom.
		return new LuaTable[] {
				table("left", "10dp", "top", "5dp", "width", "50dp", "height", "20dp"),
				table("left", "10%", "top", 4.0, "width", "50%", "height", "10%"),
				table("centerX", "50%", "bottom", "8px", "width", "100px", "height", "40px")};
	}

	@Test
	public void freeFormPlacesChildrenByDpPercentAndCenter() {
		FlexContainer2 root = show(1, threeChildren());
		ContainerView view = (ContainerView) root.getWidget();
		int w = view.getWidth();
		int h = view.getHeight();
		assertTrue(w > 0 && h > 0);
		assertFrame(view.getChildAt(0), (int) (10 * density), (int) (5 * density), (int) (50 * density), (int) (20 * density));
		assertFrame(view.getChildAt(1), (int) (10f * w / 100f), (int) (4 * density), (int) (50f * w / 100f), (int) (10f * h / 100f));
		// Centring a 100 px child puts its left at w/2 - 50; bottom 8px with a height of 40px puts
		// its top at h - 48.
		assertFrame(view.getChildAt(2), w / 2 - 50, h - 8 - 40, 100, 40);

		// attached, the container waits for its layout to settle: the finish pass after 100 ms ends the wait
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertFalse(view.waitingLayout);

		// a child's new left is laid out before the next draw once the container is refreshed
		((LuaWidget) root.childWidgets.get(0)).setFlexLeft(40, ContainerView.FlexMath.PX);
		root.refresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(40, view.getChildAt(0).getLeft());
	}

	@Test
	public void flowsLineChildrenUpAndRightToLeftStartsAtTheRight() {
		// In a horizontal flow each child's left is measured from the previous child's right edge
		// plus that child's right margin. The second child starts at 4 + 30 + 6 + 5 = 45, and the
		// third, which has no left, at 45 + 20 = 65.
		LuaTable[] row = {
				table("left", "4px", "right", "6px", "top", "2px", "width", "30px", "height", "10px"),
				table("left", "5px", "width", "20px", "height", "12px"),
				table("width", "10px", "height", "10px", "centerY", "50%")};
		ContainerView horizontal = (ContainerView) show(2, row).getWidget();
		int h = horizontal.getHeight();
		assertFrame(horizontal.getChildAt(0), 4, 2, 30, 10);
		assertFrame(horizontal.getChildAt(1), 4 + 30 + 6 + 5, 0, 20, 12);
		assertFrame(horizontal.getChildAt(2), 45 + 20, h / 2 - 5, 10, 10);

		LuaTable[] column = {
				table("top", "4px", "bottom", "6px", "left", "3px", "width", "30px", "height", "10px"),
				table("top", "5px", "width", "20px", "height", "12px"),
				table("width", "10px", "height", "10px", "centerX", "50%")};
		// The vertical flow does the same with top and bottom: the second child's top is 4 + 10 +
		// 6 + 5 = 25, and the third's is 25 + 12 = 37, centred across the width.
		ContainerView vertical = (ContainerView) show(3, column).getWidget();
		int w = vertical.getWidth();
		assertFrame(vertical.getChildAt(0), 3, 4, 30, 10);
		assertFrame(vertical.getChildAt(1), 0, 4 + 10 + 6 + 5, 20, 12);
		assertFrame(vertical.getChildAt(2), w / 2 - 5, 25 + 12, 10, 10);

		// right to left: the horizontal flow starts at the right edge, each child left of the one before
		FlexContainer2 rtl = new FlexContainer2(table(FlexContainer2.ATTR_LAYOUT_TYPE, 2.0));
		rtl.add(new FlexContainer2(row[0]));
		rtl.add(new FlexContainer2(row[1]));
		rtl.getWidget().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		main.setContentView(rtl.getWidget());
		shadowOf(Looper.getMainLooper()).idle();
		ContainerView view = (ContainerView) rtl.getWidget();
		int right = view.getWidth();
		// The first child sits its right margin (6) in from the right edge. The second sits the
		// first child's left margin (4) further left, so at 20 px wide it starts at right - 60.
		assertEquals(right - 6 - 30, view.getChildAt(0).getLeft());
		assertEquals(right - 6 - 30 - 4 - 20, view.getChildAt(1).getLeft());
	}

	@Test
	public void minAndMaxClampAChildWithoutAWidth() {
		// Child one has no size at all and takes its mins. Child two spans from left to right and
		// is cut to its max of 100, which assumes the container is wider than that.
		ContainerView view = (ContainerView) show(1,
				table("left", 0.0, "top", 0.0, "minWidth", "80px", "minHeight", "30px"),
				table("left", "0px", "right", "0px", "maxWidth", "100px", "top", "50px", "height", "10px"),
				table("left", "0px", "top", "70px", "width", "40px", "minWidth", "80px", "height", "10px")).getWidget();
		assertFrame(view.getChildAt(0), 0, 0, 80, 30);
		assertEquals(100, view.getChildAt(1).getWidth());
		// a width that is given wins over the min
		assertEquals(40, view.getChildAt(2).getWidth());
	}

	@Test
	public void onClickReachesJs() throws Exception {
		LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
		// Calls are queued so the test can wait for the click to be delivered, with a timeout,
		// rather than assume when it runs.
		Function onClick = new Function() {
			@Override
			public Object[] execute(Object[] args) {
				calls.add(args);
				return null;
			}
		};
		FlexContainer2 root = new FlexContainer2(table("id", "box", FlexContainer2.ONCLICK, onClick));
		main.setContentView(root.getWidget());
		shadowOf(Looper.getMainLooper()).idle();
		// performClick returns true only when a click listener ran, so this also proves that the
		// ONCLICK entry installed one.
		assertTrue(root.getWidget().performClick());
		Object[] args = calls.poll(5, TimeUnit.SECONDS);
		// The JS handler gets the widget itself as its first argument; a poll that times out
		// leaves args null and fails here.
		assertSame(root, args[0]);
	}
}
