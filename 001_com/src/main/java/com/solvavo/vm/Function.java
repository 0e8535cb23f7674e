package com.solvavo.vm;

import android.os.Handler;

import com.solvavo.android.KonyMain;

/**
 * The handle of a JS callback, handed in by the JS side. {@link #execute} runs it on the calling thread (the JS
 * thread); {@link #executeAsync} may be called from any thread and runs it on the JS thread.
 */
public abstract class Function {

	public abstract Object[] execute(Object[] args);

	public void executeAsync(final Object[] args) {
		Handler handler = KonyMain.getHandler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				execute(args);
			}
		});
	}
}
