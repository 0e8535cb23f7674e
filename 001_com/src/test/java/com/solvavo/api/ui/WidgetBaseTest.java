/*
 * Starts the main activity before each test and checks the shared widget base through a small
 * Label subclass of LuaWidget, placed in FlexContainer2 boxes whose touches are turned into
 * gesture callbacks. Touches are synthesized by touch, tap and drag, which share one static down
 * time so that each event's time is an offset from the start of its gesture. Callbacks are
 * JSCallback objects: the tests read the arguments of each call with next, and expect poll(200) to
 * give null when a gesture must stay silent. Some steps are posted to KonyMain.getHandler, which
 * runs off the main thread; what they change reaches the view only after the main looper idles.
 * Defaults, measurement, animator callbacks, dialogs and toasts are covered too.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.recycler.ContainerView;
import app.recycler.FlexContainer2;

import com.solvavo.api.location.JSCallback;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The widget base and the shared widget helpers, from KonyMain's start. */
@RunWith(RobolectricTestRunner.class)
public class WidgetBaseTest {

	private KonyMain main;


	/** A label as its model builds it: a TextView whose text follows the "text" property. */
	static class Label extends LuaWidget {
		private TextView view;

		Label(LuaTable properties) {
			// The label defaults fill in any key the properties leave out, such as the label text
			// and wrapping.
			super(properties, WidgetDefaults.getLabelDefaults());
		}

		@Override
		public View getWidget() {
			// The view is built once and reused; setting widgetState here switches setTable from
			// only storing values to also posting them to the view.
			if (view == null) {
				view = new TextView(KonyMain.getActivityContext());
				view.setText(getTable(ATTR_WIDGET_LABEL).toString());
				widgetState = KONY_WIDGET_RESTORE;
			}
			return view;
		}

		@Override
		public void setTable(Object key, Object value) {
			super.setTable(key, value);
			// Before getWidget has run, a property is only stored and the initial text is read
			// from the table; afterwards postProperty hands it to applyProperty, which the
			// property test shows reaching the view only once the main looper idles.
			if (widgetState == KONY_WIDGET_RESTORE) {
				postProperty(key, value);
			}
		}

		@Override
		protected void applyProperty(Object key, Object value) {
			// Only the label key changes the view; other keys stay in the table alone.
			if (ATTR_WIDGET_LABEL.equals(key)) {
				view.setText(value.toString());
			}
		}

		@Override
		public String getID() {
			return getTable(ATTR_WIDGET_ID).toString();
		}

		@Override
		public LuaWidget getChildWidget(String id) {
			// A label has no children, so any lookup by id finds nothing.
			return null;
		}
	}

	private static LuaTable table(Object... keysAndValues) {
		LuaTable table = new LuaTable();
		// Takes alternating keys and values; an odd count throws on the last key because its value
		// index is out of range.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			table.setTable(keysAndValues[i], keysAndValues[i + 1]);
		}
		return table;
	}

	@Before
	public void launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		main = Robolectric.buildActivity(KonyMain.class, intent).setup().get();
	}

	private FlexContainer2 showBox() {
		// Two full-width labels, 40dp high, at top 50dp and 100dp, so the second lies below the
		// first once the looper has run layout.
		FlexContainer2 box = new FlexContainer2(table(LuaWidget.ATTR_WIDGET_ID, "box"));
		box.add(new Label(table(LuaWidget.ATTR_WIDGET_ID, "first", LuaWidget.ATTR_WIDGET_LABEL, "one", "top", "50dp",
				"width", "100%", "height", "40dp")));
		box.add(new Label(table(LuaWidget.ATTR_WIDGET_ID, "second", LuaWidget.ATTR_WIDGET_LABEL, "two", "top", "100dp",
				"width", "100%", "height", "40dp")));
		main.setContentView(box.getWidget());
		shadowOf(Looper.getMainLooper()).idle();
		return box;
	}

	/**
	 * Shared by touch; tap and drag reset it, and one test advances it by 100 so that a second tap
	 * starts later on the same timeline.
	 */
	private static long time;

	private static void touch(View view, int action, float x, float y, long at) {
		// The event time is the down time plus the offset at, so a tap's up comes 30 ms after its
		// down; the meta state is 0.
		MotionEvent event = MotionEvent.obtain(time, time + at, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void tap(View view, float x, float y) {
		time = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, x, y, 0);
		touch(view, MotionEvent.ACTION_UP, x, y, 30);
	}

	private static void drag(View view, float x1, float y1, float x2, float y2) {
		time = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, x1, y1, 0);
		// Four moves at quarter steps, 10 ms apart, then the up at 50 ms; for x going from 300 to
		// 20 the moves are at 230, 160, 90 and 20.
		for (int i = 1; i <= 4; i++) {
			touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, i * 10);
		}
		touch(view, MotionEvent.ACTION_UP, x2, y2, 50);
	}

	@Test
	public void containerShowsChildrenRoutesGesturesAndDetachesChildren() throws Exception {
		FlexContainer2 box = showBox();
		ContainerView view = (ContainerView) box.getWidget();
		assertEquals(2, view.getChildCount());
		assertTrue(view.getChildAt(0).getHeight() > 0);
		assertTrue(view.getChildAt(1).getTop() > view.getChildAt(0).getTop());
		assertEquals("two", ((TextView) view.getChildAt(1)).getText().toString());

		JSCallback onTap = new JSCallback();
		JSCallback onSwipe = new JSCallback();
		// Type 1 is a tap and type 2 a swipe, as gestureType reports; the setup table is handed
		// back to the callback under gesturesetUpParams, and nil registers with none.
		box.registerGesture(1, table("fingers", 1.0), onTap);
		box.registerGesture(2, LuaNil.nil, onSwipe);

		tap(view, 40, 40);
		// A single tap is delivered only after a wait, so simulated time has to pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Object[] args = onTap.next();
		assertSame(box, args[0]);
		LuaTable info = (LuaTable) args[1];
		assertEquals(1.0, info.getTable("gestureType"));
		assertEquals(40.0, info.getTable("gestureX"));
		assertEquals(1.0, ((LuaTable) info.getTable("gesturesetUpParams")).getTable("fingers"));

		// A leftward drag reports swipeDirection 1 and does not count as a tap.
		drag(view, 300, 60, 20, 70);
		info = (LuaTable) onSwipe.next()[1];
		assertEquals(2.0, info.getTable("gestureType"));
		assertEquals(1.0, info.getTable("swipeDirection"));
		assertNull(onTap.poll(200));

		assertEquals(ContainerView.FlexMath.DEFAULT, box.getDefaultUnitSize());
		// Setting "%" switches the default unit from DEFAULT to PERCENT.
		box.setTable("defaultUnitSize", "%");
		assertEquals(ContainerView.FlexMath.PERCENT, box.getDefaultUnitSize());

		LuaWidget first = box.getChildWidget("first");
		// Detaching clears the parent at once, but the view leaves the container only after the
		// looper idles.
		box.detachChild(first, null);
		assertSame(LuaNil.nil, first.getTable(LuaWidget.ATTR_WIDGET_PARENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, view.getChildCount());
		assertEquals("two", ((TextView) view.getChildAt(0)).getText().toString());
		assertFalse(box.childWidgets.contains(first));

		LuaTable size = new LuaTable();
		// Runs the measurement directly with a 30 width; the result must be positive and no wider
		// than 30dp in pixels, with a positive height.
		new WidgetMeasureTask(box.getChildWidget("second"), table(LuaWidget.ATTR_WIDGET_WIDTH, 30.0), size).run();
		double width = (Double) size.getTable(LuaWidget.ATTR_WIDGET_WIDTH);
		assertTrue(width > 0 && width <= Skin.dpToPx(30));
		assertTrue((Double) size.getTable(LuaWidget.ATTR_WIDGET_HEIGHT) > 0);
	}

	@Test
	public void swipeNeedsDistanceAndReportsItsDirection() throws Exception {
		FlexContainer2 box = showBox();
		View view = box.getWidget();
		JSCallback onSwipe = new JSCallback();
		// With swipedistance 100 a 60 px drag stays silent; the other drags cover 180 px,
		// reporting 4 downward, 2 rightward and 3 upward.
		box.registerGesture(2, table("swipedistance", 100.0), onSwipe);

		drag(view, 100, 100, 160, 100);
		assertNull(onSwipe.poll(200));
		drag(view, 100, 20, 110, 200);
		assertEquals(4.0, ((LuaTable) onSwipe.next()[1]).getTable("swipeDirection"));
		drag(view, 20, 100, 200, 110);
		assertEquals(2.0, ((LuaTable) onSwipe.next()[1]).getTable("swipeDirection"));
		drag(view, 100, 200, 90, 20);
		assertEquals(3.0, ((LuaTable) onSwipe.next()[1]).getTable("swipeDirection"));
	}

	@Test
	public void singleTapWaitsUntilNoDoubleTapAndRemovedGestureIsSilent() throws Exception {
		FlexContainer2 box = showBox();
		View view = box.getWidget();
		JSCallback onTap = new JSCallback();
		JSCallback onDoubleTap = new JSCallback();
		// The key returned here is what removeGestureBinding takes later.
		String tapKey = box.registerGesture(1, LuaNil.nil, onTap);
		box.registerGesture(1, table("taps", 2.0), onDoubleTap);

		tap(view, 10, 10);
		// Nothing arrives while the looper is not advanced, because a single tap is held back in
		// case a second tap follows.
		assertNull(onTap.poll(200));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(1.0, ((LuaTable) onTap.next()[1]).getTable("tapCount"));

		tap(view, 10, 10);
		// The second down comes 100 ms after the first one, so the pair counts as a double tap and
		// no single tap follows it afterwards.
		time += 100;
		touch(view, MotionEvent.ACTION_DOWN, 12, 12, 0);
		touch(view, MotionEvent.ACTION_UP, 12, 12, 20);
		assertEquals(2.0, ((LuaTable) onDoubleTap.next()[1]).getTable("tapCount"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNull(onTap.poll(200));

		// After its binding is removed, a tap reaches no callback.
		box.removeGestureBinding(tapKey);
		tap(view, 10, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNull(onTap.poll(200));
	}

	@Test
	public void defaultsFillWhatThePropertiesLeaveOut() {
		Hashtable defaults = WidgetDefaults.getLabelDefaults();
		Label label = new Label(table(LuaWidget.ATTR_WIDGET_ID, "l", LuaWidget.ATTR_WIDGET_SKIN, "mySkin"));
		assertEquals("mySkin", label.getTable(LuaWidget.ATTR_WIDGET_SKIN));
		assertEquals("Label", label.getTable(LuaWidget.ATTR_WIDGET_LABEL));
		assertEquals(true, label.getTable(LuaLabel.ATTR_WRAPPING));
		assertEquals("slLabel", defaults.get(LuaWidget.ATTR_WIDGET_SKIN));
		// The defaults table is one shared instance returned on every call; the skin given in the
		// properties overrides its slLabel.
		assertSame(defaults, WidgetDefaults.getLabelDefaults());
	}

	@Test
	public void propertyWrittenOnTheJsThreadLandsOnTheView() throws Exception {
		FlexContainer2 box = showBox();
		Label label = (Label) box.getChildWidget("second");
		CountDownLatch written = new CountDownLatch(1);
		// The write runs on the handler's thread; the view still shows "two" until the main looper
		// idles and the posted change is applied.
		KonyMain.getHandler().post(() -> {
			label.setTable(LuaWidget.ATTR_WIDGET_LABEL, "changed");
			written.countDown();
		});
		assertTrue(written.await(5, TimeUnit.SECONDS));
		assertEquals("two", ((TextView) label.getWidget()).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("changed", ((TextView) label.getWidget()).getText().toString());

		// A task run on the UI thread that the JS thread waits for.
		String[] seen = new String[1];
		CountDownLatch done = new CountDownLatch(1);
		// The JS thread posts the task to the main thread and blocks in await until it has run;
		// the loop below keeps idling the main looper in 10 ms steps, because the post may come
		// after any single idle.
		KonyMain.getHandler().post(() -> {
			SignalRunnable task = new SignalRunnable(() -> seen[0] = ((TextView) label.getWidget()).getText().toString());
			KonyMain.runOnMainThread(task);
			task.await();
			done.countDown();
		});
		while (!done.await(10, TimeUnit.MILLISECONDS)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("changed", seen[0]);
	}

	@Test
	public void touchesReachDragCallbacks() throws Exception {
		FlexContainer2 box = showBox();
		LuaWidget label = box.getChildWidget("first");
		JSCallback onTouchStart = new JSCallback();
		JSCallback onTouchEnd = new JSCallback();
		// The touch callbacks are stored as properties, and WidgetTouchListener is attached by
		// hand; the start callback gets the widget, then x and y, so the end callback's third
		// argument is y, 6.0.
		label.setTable("onTouchStart", onTouchStart);
		label.setTable("onTouchEnd", onTouchEnd);
		View view = label.getWidget();
		view.setOnTouchListener(new WidgetTouchListener(label));
		tap(view, 5, 6);
		Object[] args = onTouchStart.next();
		assertSame(label, args[0]);
		assertEquals(5.0, args[1]);
		assertEquals(6.0, onTouchEnd.next()[2]);
	}

	@Test
	public void flexContainerTakesLaterPropertiesAndLeavesTouchesToItsParent() throws Exception {
		FlexContainer2 parent = new FlexContainer2(table(LuaWidget.ATTR_WIDGET_ID, "parent"));
		// The first child is a 100dp square at 0,0; the second has only a size and, under the
		// initial layout, also sits at left 0.
		parent.add(new FlexContainer2(table("left", "0dp", "top", "0dp", "width", "100dp", "height", "100dp")));
		FlexContainer2 second = new FlexContainer2(table("width", "50dp", "height", "50dp"));
		parent.add(second);
		JSCallback onTap = new JSCallback();
		parent.registerGesture(1, LuaNil.nil, onTap);
		main.setContentView(parent.getWidget());
		shadowOf(Looper.getMainLooper()).idle();
		View view = parent.getWidget();
		// the children have no onClick: the tap over them is the parent's
		assertFalse(second.getWidget().isClickable());
		tap(view, 30, 30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertSame(parent, onTap.next()[0]);
		assertEquals(0, second.getWidget().getLeft());

		JSCallback onClick = new JSCallback();
		CountDownLatch written = new CountDownLatch(1);
		KonyMain.getHandler().post(() -> {
			second.setTable(FlexContainer2.ONCLICK, onClick);
			// On the handler thread, second gets an onClick and the parent gets layout type 2.0;
			// refresh applies them, and 50 ms of looper time lays them out again, so that second
			// moves to left 100.
			parent.setTable(FlexContainer2.ATTR_LAYOUT_TYPE, 2.0);
			parent.refresh();
			written.countDown();
		});
		assertTrue(written.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(100, second.getWidget().getLeft());
		// This tap lands on second, which now has an onClick: it alone is called, and the parent's
		// tap stays silent.
		tap(view, 130, 30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertSame(second, onClick.next()[0]);
		assertNull(onTap.poll(200));
	}

	@Test
	public void panEndsWithTheTouchAndLongPressIsNoTap() throws Exception {
		FlexContainer2 box = new FlexContainer2(table(LuaWidget.ATTR_WIDGET_ID, "box"));
		main.setContentView(box.getWidget());
		shadowOf(Looper.getMainLooper()).idle();
		JSCallback onPan = new JSCallback();
		JSCallback onLongPress = new JSCallback();
		JSCallback onTap = new JSCallback();
		CountDownLatch registered = new CountDownLatch(1);
		// Gestures are registered on the handler thread: type 4 is a pan and type 3 a long press.
		KonyMain.getHandler().post(() -> {
			box.registerGesture(4, LuaNil.nil, onPan);
			box.registerGesture(3, LuaNil.nil, onLongPress);
			box.registerGesture(1, LuaNil.nil, onTap);
			registered.countDown();
		});
		assertTrue(registered.await(5, TimeUnit.SECONDS));
		View view = box.getWidget();
		drag(view, 10, 10, 90, 10);
		// The first of the four moves begins the pan with state 1.0 and the other three report
		// 2.0; the up ends it with state 3 and a translationX of 80, which is 90 minus 10.
		assertEquals(1.0, ((LuaTable) onPan.next()[1]).getTable("gestureState"));
		for (int i = 0; i < 3; i++) {
			assertEquals(2.0, ((LuaTable) onPan.next()[1]).getTable("gestureState"));
		}
		LuaTable info = (LuaTable) onPan.next()[1];
		assertEquals(3, info.getTable("gestureState"));
		assertEquals(80.0, info.getTable("translationX"));

		// A plain tap still reaches onTap and starts no pan.
		tap(view, 20, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(1.0, ((LuaTable) onTap.next()[1]).getTable("tapCount"));
		assertNull(onPan.poll(200));

		time = SystemClock.uptimeMillis();
		// The finger stays down through 600 ms of looper time before the up at 650 ms, so the
		// press is reported as a long press with state 1.0 and never as a tap.
		touch(view, MotionEvent.ACTION_DOWN, 20, 20, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		touch(view, MotionEvent.ACTION_UP, 20, 20, 650);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(1.0, ((LuaTable) onLongPress.next()[1]).getTable("gestureState"));
		assertNull(onTap.poll(200));
	}

	@Test
	public void animationStartAndEndReachJs() throws Exception {
		FlexContainer2 box = showBox();
		LuaWidget label = box.getChildWidget("first");
		JSCallback started = new JSCallback();
		JSCallback ended = new JSCallback();
		boolean[] endListened = new boolean[1];
		// The started and ended callbacks are nested under the animation-callbacks key; the
		// runnable given to the listener also runs when the animation ends.
		LuaTable config = table(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS,
				table(LuaWidget.ATTR_WIDGET_ANIM_STARTED, started, LuaWidget.ATTR_WIDGET_ANIM_ENDED, ended));
		ObjectAnimator animator = ObjectAnimator.ofFloat(label.getWidget(), "alpha", 0f, 1f).setDuration(100);
		animator.addListener(new AnimatorCallbackListener(label, () -> endListened[0] = true, config));
		animator.start();
		assertSame(label, started.next()[0]);
		// The 100 ms animation ends within 200 ms of looper time, which fires the ended callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertSame(label, ended.next()[0]);
		assertTrue(endListened[0]);
	}

	@Test
	public void aCancelledConfirmTellsItsListener() {
		List<Boolean> closed = new ArrayList<>();
		AlertDialogHelper confirm = new AlertDialogHelper(main);
		confirm.setTitle("Delete");
		confirm.setIconType(2);
		confirm.setDialogListener(closed::add);
		confirm.show();
		// Cancelling the dialog tells the listener false.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(false), closed);
	}

	@Test
	public void alertWithTwoButtonsAndToast() {
		List<Boolean> closed = new ArrayList<>();
		AlertDialogHelper confirm = new AlertDialogHelper(main);
		confirm.setTitle("Delete");
		confirm.setMessage("Sure?");
		confirm.setIconType(2);
		confirm.setDialogListener(closed::add);
		confirm.show();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// With icon type 2 the positive button reads "Yes", and the negative button also reports
		// false.
		assertEquals("Yes", dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(false), closed);

		AlertDialogHelper info = new AlertDialogHelper(main);
		info.setTitle("Note");
		// The simple alert closes when its positive button is pressed.
		info.showSimple();
		dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		ToastHelper toast = new ToastHelper(main);
		toast.createText("Saved", android.widget.Toast.LENGTH_SHORT);
		toast.setToastPosition(9, 4, 8);
		toast.show();
		// The toast is read only after the looper idles following show.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT,
				org.robolectric.shadows.ShadowToast.getLatestToast().getGravity());
	}
}
