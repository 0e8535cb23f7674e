package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Plays a JS callback: keeps the arguments of each call, in order. Also starts the program for the tests. */
public class JSCallback extends Function {
	/**
	 * The queue is unbounded, so calls from any thread are kept without blocking, and polls return
	 * them in call order.
	 */
	private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

	/** Starts the program as Android does: the launcher intent of the app's package. */
	public static ActivityController<KonyMain> launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() runs create, start and resume, so each test begins with the activity in the
		// foreground.
		return Robolectric.buildActivity(KonyMain.class, intent).setup();
	}

	@Override
	public Object[] execute(Object[] args) {
		calls.add(args);
		return null;
	}

	/** The arguments of the next call, or null when none comes within 5 seconds. */
	public Object[] next() throws InterruptedException {
		return calls.poll(5, TimeUnit.SECONDS);
	}

	/** The arguments of the next call, or null when none comes within the given time. */
	public Object[] poll(long millis) throws InterruptedException {
		return calls.poll(millis, TimeUnit.MILLISECONDS);
	}

	/** True when no call comes within the given time. */
	public boolean none(long millis) throws InterruptedException {
		// Waits the full time when no call comes, so it slows a passing test by that much.
		return poll(millis) == null;
	}
}
