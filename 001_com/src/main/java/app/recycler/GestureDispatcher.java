package app.recycler;

import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.WidgetBase;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * Recognises the gestures that JS registered on a widget (tap, double tap, swipe, long press, pan) from the touches
 * of a GestureDetector, and hands each to its JS callback with the widget and the gesture's info.
 * Listeners and their set-up arguments are kept under the gesture's type: {@link #SINGLE_TAP_TYPE} ... {@link #FLING_TYPE}.
 */
public final class GestureDispatcher extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Keys of listeners and arguments. FLING_TYPE stands for the pan, which onScroll reports.
	 */
	public static final Integer SINGLE_TAP_TYPE = 0;
	public static final Integer DOUBLE_TAP_TYPE = 1;
	public static final Integer SWIPE_TYPE = 2;
	public static final Integer LONG_PRESS_TYPE = 3;
	public static final Integer FLING_TYPE = 4;

	/** The JS gesture types reported in gestureInfo.gestureType. */
	private static final int JS_TAP = 1;
	private static final int JS_SWIPE = 2;
	private static final int JS_LONG_PRESS = 3;
	private static final int JS_PAN = 4;

	/** Told of each gesture before its JS callback runs. */
	public interface GestureDispatcherListener {
		void onGesture(LuaWidget widget, LuaTable gestureInfo);
	}

	public final Hashtable<Integer, Object> listeners = new Hashtable<>();
	public final Hashtable<Integer, Object> arguments = new Hashtable<>();
	public VelocityTracker mVelocityTracker;
	private final int fingers;
	private LuaWidget owner;
	private GestureDispatcherListener listener;
	/** The least distance (dp) and speed (dp per second) of a swipe. */
	private int swipeDistance = 50;
	private int swipeVelocity = 75;
	private boolean panning;
	/** Reports the end of a pan whose info TouchDispatcher marked ended. */
	private final GestureDispatcherListener panEndListener = (widget, gestureInfo) -> {
		panning = false;
		widget.gestureInfo = null;
		report(FLING_TYPE, gestureInfo);
	};

	public GestureDispatcher(int fingers) {
		this.fingers = fingers;
	}

	public void setOwner(LuaWidget owner) {
		this.owner = owner;
	}

	public void setListener(GestureDispatcherListener listener) {
		this.listener = listener;
	}

	public void setSwipeDistance(int distance) {
		swipeDistance = distance;
	}

	public void setSwipeVelocity(int velocity) {
		swipeVelocity = velocity;
	}

	/** The same gestures with their callbacks, for a copy of the owner (a template's clone). */
	public GestureDispatcher withContainer(WidgetBase container) {
		// Callbacks and settings are shared; the velocity tracker and pan state start fresh for
		// the copy.
		GestureDispatcher copy = new GestureDispatcher(fingers);
		copy.owner = container;
		copy.listener = listener;
		copy.swipeDistance = swipeDistance;
		copy.swipeVelocity = swipeVelocity;
		copy.listeners.putAll(listeners);
		copy.arguments.putAll(arguments);
		return copy;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		panning = false;
		// Speed is tracked only when a pan is registered; the tracker is reused and cleared on
		// each down.
		if (listeners.containsKey(FLING_TYPE)) {
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(e);
		}
		return true;
	}

	/** A tap counts once the detector knows that no second tap follows. */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return report(SINGLE_TAP_TYPE, tapInfo(e, 1));
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return report(DOUBLE_TAP_TYPE, tapInfo(e, 2));
	}

	@Override
	public void onLongPress(MotionEvent e) {
		LuaTable info = info(LONG_PRESS_TYPE, JS_LONG_PRESS, e);
		info.setTable("gestureState", 1.0);
		report(LONG_PRESS_TYPE, info);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// e1 can be null when the detector missed the down; such a fling is ignored.
		if (e1 == null || !listeners.containsKey(SWIPE_TYPE)) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// The longer axis decides; an equal move counts as horizontal.
		boolean horizontal = Math.abs(dx) >= Math.abs(dy);
		float distance = Math.abs(horizontal ? dx : dy);
		float velocity = Math.abs(horizontal ? velocityX : velocityY);
		// E.g. at density 2, 50 dp needs 100 px of travel and 75 dp per second needs 150 px per
		// second.
		if (distance < Skin.dpToPx(swipeDistance) || velocity < Skin.dpToPx(swipeVelocity)) {
			return false;
		}
		LuaTable info = info(SWIPE_TYPE, JS_SWIPE, e2);
		// 1 left, 2 right, 3 up, 4 down
		info.setTable("swipeDirection", (double) (horizontal ? (dx < 0 ? 1 : 2) : (dy < 0 ? 3 : 4)));
		return report(SWIPE_TYPE, info);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (e1 == null || !listeners.containsKey(FLING_TYPE)) {
			return false;
		}
		LuaTable info = info(FLING_TYPE, JS_PAN, e2);
		// 1 on the first move of the touch, 2 on later ones. Translation is from the down point,
		// not from the last move.
		info.setTable("gestureState", panning ? 2.0 : 1.0);
		info.setTable("translationX", (double) (e2.getX() - e1.getX()));
		info.setTable("translationY", (double) (e2.getY() - e1.getY()));
		if (mVelocityTracker != null) {
			mVelocityTracker.addMovement(e2);
			// 1000 gives pixels per second.
			mVelocityTracker.computeCurrentVelocity(1000);
			info.setTable("velocityX", (double) mVelocityTracker.getXVelocity());
			info.setTable("velocityY", (double) mVelocityTracker.getYVelocity());
		}
		panning = true;
		// The touch's end reports the pan's last state (TouchDispatcher), on a copy of what JS gets now.
		if (owner != null) {
			// A copy, so the end report keeps this move's values whatever JS does with the table
			// it gets.
			owner.gestureInfo = new LuaTable();
			owner.gestureInfo.map.putAll(info.map);
			owner.gestureListener = panEndListener;
		}
		return report(FLING_TYPE, info);
	}

	private LuaTable tapInfo(MotionEvent e, int taps) {
		LuaTable info = info(taps == 1 ? SINGLE_TAP_TYPE : DOUBLE_TAP_TYPE, JS_TAP, e);
		info.setTable("tapCount", (double) taps);
		return info;
	}

	private LuaTable info(Integer type, int jsType, MotionEvent e) {
		LuaTable info = new LuaTable();
		info.setTable("gestureType", (double) jsType);
		info.setTable("gestureX", (double) e.getX());
		info.setTable("gestureY", (double) e.getY());
		info.setTable("fingers", (double) fingers);
		Object setup = arguments.get(type);
		if (setup != null) {
			info.setTable("gesturesetUpParams", setup);
		}
		return info;
	}

	/** Sends the gesture to its JS callback: key0 the widget, key1 the info. */
	private boolean report(Integer type, LuaTable info) {
		Object callback = listeners.get(type);
		// LuaNil.nil counts as no callback; without an owner nothing is reported and the gesture
		// counts as unhandled.
		if (callback == null || callback == LuaNil.nil || owner == null) {
			return false;
		}
		if (listener != null) {
			// The listener hears of it at once; the JS callback runs later from the handler's
			// queue.
			listener.onGesture(owner, info);
		}
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		Bundle args = new Bundle(2);
		args.putSerializable("key0", owner);
		args.putSerializable("key1", info);
		msg.setData(args);
		KonyMain.getHandler().sendMessage(msg);
		return true;
	}
}
