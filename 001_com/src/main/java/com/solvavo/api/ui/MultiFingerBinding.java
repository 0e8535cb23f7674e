package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.ScaleGestureDetector;

import app.recycler.MultiFingerTracker;

import com.solvavo.android.KonyMain;

/** A multi-finger gesture registered on a widget: its detector and the tracker that reports it. */
final class MultiFingerBinding {
	public int mode;
	public ScaleGestureDetector detector;
	public MultiFingerTracker tracker;

	MultiFingerBinding(int fingers, MultiFingerTracker tracker) {
		this.mode = fingers;
		this.tracker = tracker;
		this.detector = new ScaleGestureDetector(KonyMain.getActivityContext(), tracker, new Handler(Looper.getMainLooper()));
	}
}
