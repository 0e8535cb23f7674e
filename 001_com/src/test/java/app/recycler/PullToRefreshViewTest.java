/*
 * Exercises the pull-to-refresh wrapper around a tall ScrollView in a launched activity. The test
 * feeds it synthetic touch sequences and checks which edge and refresh actions a recording
 * listener receives. The wrapper helper builds the view tree, idles the main looper to lay it out,
 * and sets the down time that touch stamps on each event. One test makes a short pull and then a
 * long one; the other drags a horizontal wrapper from right to left.
 */
package app.recycler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The scroll box's pull-to-refresh wrapper from KonyMain's start, built as ScrollableBox builds it. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {

	/** Plays the scroll box's dispatcher: records the actions, every edge enabled. */
	static class Recorder implements PullRefreshListener {
		/**
		 * Action names in call order, compared as the list's toString.
		 */
		final List<String> actions = new ArrayList<>();

		@Override public void onTouchStart() { }
		@Override public void onReachingBeginning() { actions.add("top"); }
		@Override public void onReachingEnd() { actions.add("bottom"); }
		@Override public void onPullRefresh() { actions.add("pull"); }
		@Override public void onPushRefresh() { actions.add("push"); }
		@Override public boolean isPullToRefreshEnabled() { return true; }
		@Override public boolean isPushToRefreshEnabled() { return true; }
	}

	/**
	 * Down time shared by each event of a gesture, set once per wrapper after layout.
	 */
	private static long time;

	private static void touch(View view, int action, float x, float y) {
		// Each event carries the shared down time, the current uptime as its event time, and no
		// meta state.
		MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Returned to the MotionEvent pool once dispatched.
		event.recycle();
	}

	private static PullToRefreshView wrapper(boolean horizontal, Recorder recorder) {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		KonyMain main = Robolectric.buildActivity(KonyMain.class, intent).setup().get();
		PullToRefreshView wrapper = new PullToRefreshView(main, true, true, null);
		if (horizontal) {
			wrapper.setHorizontal(1);
		}
		ScrollView content = new ScrollView(main);
		TextView text = new TextView(main);
		// 3000 pixels of text make the content taller than the window.
		text.setHeight(3000);
		content.addView(text);
		wrapper.setContentView(content);
		wrapper.setListener(recorder);
		main.setContentView(wrapper);
		// Idling runs the layout pass, so the header's measured height can be read.
		shadowOf(Looper.getMainLooper()).idle();
		time = SystemClock.uptimeMillis();
		return wrapper;
	}

	@Test
	public void aPullPastTheHeaderFiresThePullActionAndAShortOneDoesNot() {
		Recorder recorder = new Recorder();
		PullToRefreshView wrapper = wrapper(false, recorder);
		// The header text is the first child of the first child of the wrapper's first child.
		TextView header = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) wrapper.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// The header starts hidden, behind a negative top padding equal to its measured height.
		assertEquals(-header.getMeasuredHeight(), wrapper.getPaddingTop());

		touch(wrapper, MotionEvent.ACTION_DOWN, 40, 100);
		touch(wrapper, MotionEvent.ACTION_MOVE, 40, 110);
		touch(wrapper, MotionEvent.ACTION_MOVE, 40, 112);
		// A 12 pixel pull only reports reaching the top and does not fire a pull.
		touch(wrapper, MotionEvent.ACTION_UP, 40, 112);
		assertEquals("[top]", recorder.actions.toString());

		recorder.actions.clear();
		touch(wrapper, MotionEvent.ACTION_DOWN, 40, 100);
		touch(wrapper, MotionEvent.ACTION_MOVE, 40, 110);
		// From the down at y 100 to 400 is 300 pixels; divided by 1.5 this scrolls the wrapper to
		// -200, and the header asks for release.
		touch(wrapper, MotionEvent.ACTION_MOVE, 40, 400);
		assertEquals("Release to refresh", header.getText().toString());
		assertEquals(-Math.round(300 / 1.5f), wrapper.getScrollY());
		// Releasing past the header fires pull after top and scrolls the wrapper back to 0.
		touch(wrapper, MotionEvent.ACTION_UP, 40, 400);
		assertEquals("[top, pull]", recorder.actions.toString());
		assertEquals(0, wrapper.getScrollY());
	}

	@Test
	public void aHorizontalWrapperPushesFromTheRightEnd() {
		Recorder recorder = new Recorder();
		PullToRefreshView wrapper = wrapper(true, recorder);
		touch(wrapper, MotionEvent.ACTION_DOWN, 300, 40);
		touch(wrapper, MotionEvent.ACTION_MOVE, 290, 40);
		// A drag from x 300 to x 20 reports top, then bottom, then push.
		touch(wrapper, MotionEvent.ACTION_MOVE, 20, 40);
		touch(wrapper, MotionEvent.ACTION_UP, 20, 40);
		assertEquals("[top, bottom, push]", recorder.actions.toString());
	}
}
