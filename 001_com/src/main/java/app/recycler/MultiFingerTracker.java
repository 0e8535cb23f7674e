/*
 * Turns a ScaleGestureDetector's begin, change and end calls into JS gesture events with states 1,
 * 2 and 3. Each report builds a table holding the scale, the focus point, the finger count and any
 * setup arguments. It then posts that table, the widget and the callback to KonyMain's handler as
 * a message with what 1. The callback and its setup arguments are looked up under gesture type 6,
 * and nothing is reported until setOwner has been given a widget.
 */
package app.recycler;

import android.os.Bundle;
import android.os.Message;
import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * Recognises the multi-finger (pinch) gesture that JS registered on a widget from a ScaleGestureDetector, and hands
 * its begin, changes and end to the JS callback with the scale.
 */
public final class MultiFingerTracker implements ScaleGestureDetector.OnScaleGestureListener {

	public static final Integer MULTI_FINGER_TYPE = 6;

	public final Hashtable<Integer, Object> listeners = new Hashtable<>();
	public final Hashtable<Integer, Object> arguments = new Hashtable<>();
	private final int fingers;
	private LuaWidget owner;

	public MultiFingerTracker(int fingers) {
		this.fingers = fingers;
	}

	public void setOwner(LuaWidget owner) {
		this.owner = owner;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning false when no callback or owner is set tells the detector to ignore the rest
		// of this pinch, so it sends no change or end for it.
		return report(detector, 1);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		report(detector, 2);
		// the scale stays relative to the pinch's start
		return false;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		report(detector, 3);
	}

	private boolean report(ScaleGestureDetector detector, int state) {
		Object callback = listeners.get(MULTI_FINGER_TYPE);
		if (callback == null || callback == LuaNil.nil || owner == null) {
			return false;
		}
		LuaTable info = new LuaTable();
		info.setTable("gestureType", (double) MULTI_FINGER_TYPE);
		info.setTable("gestureState", (double) state);
		info.setTable("scale", (double) detector.getScaleFactor());
		info.setTable("gestureX", (double) detector.getFocusX());
		info.setTable("gestureY", (double) detector.getFocusY());
		info.setTable("fingers", (double) fingers);
		Object setup = arguments.get(MULTI_FINGER_TYPE);
		if (setup != null) {
			info.setTable("gesturesetUpParams", setup);
		}
		// The callback travels as obj, and the widget and table as key0 and key1. The send only
		// posts the message, so JS sees the event later on the handler's thread, not during this
		// call.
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
