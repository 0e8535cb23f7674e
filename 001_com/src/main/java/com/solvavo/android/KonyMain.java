package com.solvavo.android;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher activity that starts the runtime: it records the current activity and the app context,
 * and sets going the main-thread handler and the JS thread with its handler.
 */
public class KonyMain extends AppCompatActivity {

	public static int mSDKVersion;

	private static KonyMain currentActivity;
	private static Context appContext;
	private static Handler mainHandler;
	private static JSHandler jsHandler;

	/** The handler of the JS thread: the thread that runs the apps' callbacks. */
	public static class JSHandler extends Handler {
		private final HandlerThread thread;

		JSHandler(HandlerThread thread) {
			super(thread.getLooper());
			this.thread = thread;
		}

		public Thread getThread() {
			return thread;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		appContext = getApplicationContext();
		KonyApplication.setAppContext(appContext);
		mSDKVersion = Build.VERSION.SDK_INT;
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		if (jsHandler == null || !jsHandler.getThread().isAlive()) {
			HandlerThread jsThread = new HandlerThread("KonyJSThread");
			jsThread.start();
			jsHandler = new JSHandler(jsThread);
		}
	}

	public static KonyMain getActivityContext() {
		return currentActivity;
	}

	public static Context getAppContext() {
		return appContext;
	}

	/** The JS thread's handler: a Message sent to it runs on the JS thread. */
	public static JSHandler getHandler() {
		return jsHandler;
	}

	public static void runOnMainThread(Runnable runnable) {
		mainHandler.post(runnable);
	}
}
