package com.solvavo.android;

import android.content.Context;
import android.content.Intent;

import com.solvavo.stubs.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start under Robolectric, Android's host here: resolves the launcher intent of the
 * app's package, starts the activity it names beside the back-end stand-in (port: -Dbackend.port, default 9090)
 * and prints what the started runtime holds.
 * Run it with the README's start command; it is no test and the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class KonyStart {

	@Test
	public void start() throws Exception {
		// Integer.getInteger gives 9090 when backend.port is unset or not a number.
		BackendServer backend = new BackendServer(Integer.getInteger("backend.port", 9090)).start();
		System.out.println("back-end stand-in: " + backend.url("/"));
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		System.out.println("launcher intent: " + intent);
		@SuppressWarnings("unchecked")
		Class<? extends KonyMain> launcher = (Class<? extends KonyMain>) Class.forName(intent.getComponent().getClassName());
		KonyMain main = Robolectric.buildActivity(launcher, intent).setup().get();
		// "(started)" is printed only when the runtime's current activity is the one just built.
		System.out.println("current activity: " + KonyMain.getActivityContext() + (KonyMain.getActivityContext() == main ? " (started)" : ""));
		System.out.println("app context: " + KonyMain.getAppContext());
		System.out.println("SDK version: " + KonyMain.mSDKVersion);
		for (String nameSpace : new String[]{"constants", "kony.location", "kony.media", "binarydata"}) {
			// Throws if a namespace has no library, since getClass is called on the result.
			System.out.println("library for JS: " + nameSpace + " -> " + com.solvavo.vmintf.KonyJSVM.getLibrary(nameSpace).getClass().getName());
		}
		// The JS thread belongs to the handler KonyMain set up at start.
		System.out.println("JS thread: " + KonyMain.getHandler().getThread().getName() + ", alive " + KonyMain.getHandler().getThread().isAlive());
		backend.stop();
	}
}
