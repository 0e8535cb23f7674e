/*
 * Drives keyframe animations on a flex container inside the started KonyMain activity and checks
 * what the view, the widget's table and the JS callbacks show as time advances. Before each test a
 * root holds one 50 by 50 child at left 10. Each test hands child.animate a keyframe map, a config
 * table and a callback table, then steps time with idle. It then reads alpha, left, width or
 * weight and polls the callback queues. The put helper builds the nested keyframe map, and
 * opacityAndLeft supplies the two-property set that several tests share.
 */
package app.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.solvavo.api.location.JSCallback;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.TreeMap;

/** A widget's keyframe animation (WidgetAnimator2) from KonyMain's start, with its callbacks to JS. */
@RunWith(RobolectricTestRunner.class)
public class WidgetAnimationTest {

	private KonyMain main;
	/**
	 * The animated widget; a fresh root and child are built before every test, so no animation
	 * state carries over between tests.
	 */
	private FlexContainer2 child;


	@Before
	public void start() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// frames at the test's clock, every 10 ms
		ShadowChoreographer.setPaused(true);
		// With the Choreographer paused, frames come only when the main looper's clock advances,
		// so idle decides exactly how many 10 ms frames an animation sees.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(10));
		main = Robolectric.buildActivity(KonyMain.class, intent).setup().get();
		FlexContainer2 root = new FlexContainer2(FlexLayoutTest.table("id", "root"));
		child = new FlexContainer2(FlexLayoutTest.table("id", "child", "left", "10px", "top", "0px", "width", "50px", "height", "50px"));
		root.add(child);
		main.setContentView(root.getWidget());
		// Lets the first layout pass run, so the child already sits at left 10 before any keyframe
		// moves it.
		idle(100);
	}

	/** Lets the clock run, frame by frame. */
	private static void idle(long millis) {
		// Runs what is already queued before moving the clock. idle(150) then advances 15 steps of
		// 10 ms, and a millis that is not a multiple of 10 rounds up, so idle(5) still moves 10
		// ms.
		shadowOf(Looper.getMainLooper()).idle();
		for (long t = 0; t < millis; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Keyframes as the animation definition's binding builds them: per property, per point (0-100), its values. */
	private static void put(SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframes, float point, Keyframe2 frame) {
		TreeMap<Float, SparseArray<Keyframe2>> points = keyframes.get(frame.propertyName);
		if (points == null) {
			points = new TreeMap<>();
			keyframes.put(frame.propertyName, points);
		}
		// Each call makes a new inner array holding only this frame, so a second put for the same
		// property and point replaces the first rather than adding to it.
		SparseArray<Keyframe2> values = new SparseArray<>();
		values.put(frame.propertyName, frame);
		frame.fallbackValue = point;
		points.put(point, values);
	}

	private static Keyframe2 px(int property, double value) {
		Keyframe2 frame = new Keyframe2(property, value, 0);
		// Marked as pixels, because the tests compare these frames (10 and 110) with
		// view.getLeft(), which is in pixels.
		frame.unit = Keyframe2.UNIT_PX;
		return frame;
	}

	private static SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> opacityAndLeft() {
		SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframes = new SparseArray<>();
		// Two properties, each with a frame at point 0 and at point 100. The tests read the
		// 1.0-to-0.2 frames back through getAlpha and the pixel frames through getLeft.
		put(keyframes, 0f, new Keyframe2(27, 1.0, 0));
		put(keyframes, 100f, new Keyframe2(27, 0.2, 0));
		put(keyframes, 0f, px(4, 10));
		put(keyframes, 100f, px(4, 110));
		return keyframes;
	}

	@Test
	public void keyframesWithDelayAndIterationsEndAtTheLastFrameAndCallJs() throws Exception {
		JSCallback started = new JSCallback();
		JSCallback iterated = new JSCallback();
		JSCallback ended = new JSCallback();
		LuaTable callbacks = FlexLayoutTest.table(LuaWidget.ATTR_WIDGET_ANIM_STARTED, started,
				LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END, iterated, LuaWidget.ATTR_WIDGET_ANIM_ENDED, ended);
		// Times read as seconds here: a 0.1 delay plus two 0.2 s iterations end by 0.5 s, well
		// inside the 1 s idled later.
		LuaTable config = FlexLayoutTest.table("duration", 0.2, "delay", 0.1, "iterationCount", 2.0, "fillMode", 0.0);
		child.animate(opacityAndLeft(), config, callbacks);
		View view = child.getWidget();

		// 50 ms is still inside the 100 ms delay, so alpha keeps its first-frame value 1 and no
		// start callback has come.
		idle(50);
		assertEquals(1f, view.getAlpha(), 0f);
		assertNull(started.poll(0));
		// By 200 ms the delay is over and the first iteration is running. The start callback has
		// fired with the widget as its first argument, and both values sit strictly between their
		// end frames.
		idle(150);
		assertSame(child, started.next()[0]);
		float alpha = view.getAlpha();
		assertTrue("running", alpha < 1f && alpha > 0.2f);
		assertTrue(view.getLeft() > 10 && view.getLeft() < 110);

		idle(1000);
		assertSame(child, iterated.next()[0]);
		assertSame(child, ended.next()[0]);
		// After the last iteration the view holds the final frame, and the end value is also found
		// in the widget's table.
		assertEquals(0.2f, view.getAlpha(), 0.001f);
		assertEquals(110, view.getLeft());
		assertEquals(0.2, child.getTable(LuaWidget.ATTR_WIDGET_OPACITY));
	}

	@Test
	public void fillNoneRestoresAndCleanAnimationsStops() {
		View view = child.getWidget();
		// With this fill mode, the view is expected to be back at its start values, alpha 1 and
		// left 10, once the 0.2 s run is over.
		child.animate(opacityAndLeft(), FlexLayoutTest.table("duration", 0.2, "fillMode", 3.0), FlexLayoutTest.table());
		idle(1000);
		assertEquals(1f, view.getAlpha(), 0f);
		assertEquals(10, view.getLeft());

		// cleanAnimations stops an animation where it is
		child.animate(opacityAndLeft(), FlexLayoutTest.table("duration", 1.0, "iterationCount", 3.0, "fillMode", 0.0), FlexLayoutTest.table());
		// 2.3 s falls 0.3 s into the third of three 1 s iterations, so alpha sits partway down
		// from 1.0 towards 0.2 when cleanAnimations is called.
		idle(2300);
		child.cleanAnimations(false);
		float alpha = view.getAlpha();
		assertEquals(0.83f, alpha, 0.1f);
		// A further second of frames must leave alpha exactly where cleanAnimations stopped it.
		idle(1000);
		assertEquals(alpha, view.getAlpha(), 0f);
	}

	@Test
	public void weightKeyframesAnimateTheWeightByItsPercentages() {
		// The weight frames are read against this starting weight: point 100 keeps 40 and point 50
		// becomes 20.
		child.setWeight(40f);
		SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframes = new SparseArray<>();
		put(keyframes, 0f, new Keyframe2(2, 100.0, 0));
		put(keyframes, 100f, new Keyframe2(2, 50.0, 0));
		child.animate(keyframes, FlexLayoutTest.table("duration", 0.2, "fillMode", 0.0), FlexLayoutTest.table());
		idle(100);
		float weight = child.getWeight();
		// 100 ms into the 0.2 s run, the weight must lie strictly between the two ends.
		assertTrue("running: " + weight, weight > 20f && weight < 40f);
		idle(500);
		assertEquals(20f, child.getWeight(), 0.01f);
	}

	@Test
	public void backgroundMixingColourAndGradientIsRefused() {
		SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframes = new SparseArray<>();
		// One frame is a colour string and the other a gradient table. The refusal may come from
		// animate or from a later frame, so both calls sit inside the try.
		put(keyframes, 0f, new Keyframe2(29, "FF000000", 0, false));
		put(keyframes, 100f, new Keyframe2(29, FlexLayoutTest.table("angle", 90.0), 0, false));
		try {
			child.animate(keyframes, FlexLayoutTest.table("duration", 0.2), FlexLayoutTest.table());
			idle(500);
			fail("a colour animated to a gradient");
		} catch (LuaError e) {
			assertEquals(605, e.getErrorCode());
		}
	}

	@Test
	public void olderEngineRunsItsStepsAndCallsJsAtStartAndEnd() throws Exception {
		JSCallback started = new JSCallback();
		JSCallback ended = new JSCallback();
		SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframes = new SparseArray<>();
		put(keyframes, 0f, new Keyframe2(18, 0.0, 0));
		put(keyframes, 100f, new Keyframe2(18, 90.0, 0));
		put(keyframes, 0f, new Keyframe2(1, 20.0, 0));
		put(keyframes, 100f, new Keyframe2(1, 60.0, 0));
		View view = child.getWidget();
		int parentWidth = ((View) view.getParent()).getWidth();
		assertTrue(parentWidth > 0);
		// With these frames and a duration of 200.0, the widget is expected to run the
		// CSSViewAnimations engine. The start and end callbacks then receive that engine object,
		// not the widget.
		child.animate(keyframes, FlexLayoutTest.table("duration", 200.0),
				FlexLayoutTest.table(LuaWidget.ATTR_WIDGET_ANIM_STARTED, started, LuaWidget.ATTR_WIDGET_ANIM_ENDED, ended));
		assertTrue(child.getAnimationObject() instanceof CSSViewAnimations);
		idle(100);
		assertSame(child.getAnimationObject(), started.next()[0]);
		int width = view.getWidth();
		// The width frames 20 and 60 are checked as percentages of the parent: mid-run, the width
		// lies between 20% and 60% of parentWidth.
		assertTrue(width > parentWidth / 5 && width < parentWidth * 3 / 5);
		idle(500);
		// The width check below truncates 60% of the parent to an int, so a 480 px parent gives
		// 288.
		assertSame(child.getAnimationObject(), ended.next()[0]);
		// fill mode forwards: the last keyframe's width stays
		assertEquals((int) (60 / 100f * parentWidth), view.getWidth());
	}
}
