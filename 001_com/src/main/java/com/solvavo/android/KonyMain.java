package com.solvavo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.legacy.app.ActionBarDrawerToggle;

import app.recycler.ConnectionListener;
import app.recycler.FilterLibrary;
import app.recycler.JSTypesLibrary;
import app.recycler.MediaFactoryLib;
import app.recycler.MediaPlayerLib;
import app.recycler.PermissionManager;
import app.recycler.RecordLib;

import com.solvavo.api.ConstantsLibrary;
import com.solvavo.api.location.PagerView;
import com.solvavo.api.ui.TemplateManager;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LoadingDialog;
import com.solvavo.api.ui.ContextMenuItem;
import com.solvavo.api.ui.FormLayout;
import com.solvavo.api.wearable.ScrollHost;
import com.solvavo.apm.MetricsBridgeLibrary;
import com.solvavo.api.NetworkState;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.notification.LocalNotificationManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.wellato.binarydatamanager.ffi.BinaryDataFFI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The launcher activity that starts the runtime: it records the current activity and the app context, sets going
 * the main-thread handler and the JS thread with its handler, registers the native libraries for JS, and hands the
 * activity's lifecycle, results and back key on to the app.
 */
public class KonyMain extends AppCompatActivity {

	public static int mSDKVersion;
	/** The app's target SDK version. */
	public static int targetSdkVersion;
	/** 1 while the app is in the foreground. */
	public static int appState;
	/** Whether the app was in the foreground when the last local notification arrived. */
	public static boolean appStateActive;
	/** This runtime's version as apps compare it (major * 1000 + minor * 100): 9.0. */
	public static int frameworkVersion = 9000;
	/** Whether widget views are named by their widgets' ids, for automation. */
	public static boolean widgetIdEnabled;
	/** Whether a list box's text keeps a small margin from its edges. */
	public static boolean textMarginsEnabled;
	/** Keeps a flex container's pre-draw relayout listener registered across draws (with its keepDrawing). */
	public static boolean retainPreDrawListeners;
	/** The status bar's height in pixels, which a screen-placed toast leaves out. */
	public static int statusBarHeight;
	private static final TemplateManager templateManager = new TemplateManager();

	/** The screen's diagonal in thousandths of an inch (7000 and more: a tablet). */
	public static int screenSize;

	private static KonyMain currentActivity;
	private static final Map<String, Integer> viewIds = new HashMap<>();
	private static Vector menuItems = new Vector();
	/** The form on screen, and the activity's Toolbar that forms show when the action bar is on. */
	private FormLayout currentForm;
	private Toolbar toolbar;
	/** The drawer toggle of the form on screen, when it has a drawer. */
	public ActionBarDrawerToggle drawerToggle;
	private static Handler mainHandler;
	private static JSHandler jsHandler;
	private static final List<KonyActivityLifeCycleListener> lifeCycleListeners = new CopyOnWriteArrayList<>();

	private final SparseArray<ActivityResultListener> activityResultListeners = new SparseArray<>();
	/** The id of the form on screen, once one is shown. */
	String currentFormId;
	private final List<ScrollHost.ResolutionListener> resolutionListeners = new CopyOnWriteArrayList<>();
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean connected = NetworkState.isConnected(3);
			for (ConnectionListener listener : connectionListeners) {
				if (connected) {
					listener.onConnected();
				} else {
					listener.onDisconnected();
				}
			}
		}
	};
	private Function backKeyCallback;
	/** The loading indicator that a page load puts up (showLoadingScreen), until it is dismissed. */
	private LoadingDialog loadingScreen;
	private static int nextRequestCode = 0x4c00;

	/**
	 * The handler of the JS thread: a Message whose obj is a Function runs it there, with the data Bundle's
	 * key0..keyN as its arguments.
	 */
	public static class JSHandler extends Handler {
		private final HandlerThread thread;

		JSHandler(HandlerThread thread) {
			super(thread.getLooper());
			this.thread = thread;
		}

		public Thread getThread() {
			return thread;
		}

		@Override
		public void handleMessage(Message msg) {
			if (!(msg.obj instanceof Function)) {
				return;
			}
			Bundle data = msg.peekData();
			List<Object> args = new ArrayList<>();
			while (data != null && data.containsKey("key" + args.size())) {
				args.add(data.get("key" + args.size()));
			}
			try {
				((Function) msg.obj).execute(args.toArray());
			} catch (RuntimeException e) {
				KonyApplication.getLogger().log(2, "KonyMain", "JS callback failed: " + e);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		KonyApplication.setAppContext(getApplicationContext());
		mSDKVersion = Build.VERSION.SDK_INT;
		targetSdkVersion = getApplicationInfo().targetSdkVersion;
		int statusBar = getResources().getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = statusBar != 0 ? getResources().getDimensionPixelSize(statusBar) : 0;
		android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenSize = (int) (Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi) * 1000);
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		if (jsHandler == null || !jsHandler.getThread().isAlive()) {
			HandlerThread jsThread = new HandlerThread("KonyJSThread");
			jsThread.start();
			jsHandler = new JSHandler(jsThread);
		}
		KonyJSVM.registerLibrary(new ConstantsLibrary());
		KonyJSVM.registerJSLibrary("kony.internal.sdk.MetricsService", new MetricsBridgeLibrary());
		KonyJSVM.registerLibrary(PagerView.getInstance());
		KonyJSVM.registerJSLibrary("kony.media.Media", new MediaPlayerLib());
		KonyJSVM.registerJSLibrary("kony.media.Record", new RecordLib());
		KonyJSVM.registerLibrary("kony.media", new MediaFactoryLib());
		KonyJSVM.registerJSLibrary("kony.filter.Filter", new FilterLibrary());
		JSTypesLibrary.registerAll();
		KonyJSVM.registerLibrary(new BinaryDataFFI());
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent intent = getIntent();
		if (intent != null && (getPackageName() + ".LOCAL_MSG_VIEW").equals(intent.getAction())) {
			// a tapped local notification: handed to JS once its callbacks are set
			LuaTable notification = new LuaTable();
			for (String key : new String[]{"notificationId", "categoryId", "title", "message", "actionId"}) {
				if (intent.getStringExtra(key) != null) {
					notification.setTable(key, intent.getStringExtra(key));
				}
			}
			LocalNotificationManager.notifyOrDefer(notification);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (KonyActivityLifeCycleListener listener : lifeCycleListeners) {
			listener.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;
		appState = 1;
		for (KonyActivityLifeCycleListener listener : lifeCycleListeners) {
			listener.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		appState = 2;
		for (KonyActivityLifeCycleListener listener : lifeCycleListeners) {
			listener.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (KonyActivityLifeCycleListener listener : lifeCycleListeners) {
			listener.onStop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultListener listener = activityResultListeners.get(requestCode);
		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == 999) {
			// the activity that a Play services resolution dialog started
			for (ScrollHost.ResolutionListener resolutionListener : resolutionListeners) {
				resolutionListener.onResolutionResult(resultCode);
			}
		}
		for (KonyActivityLifeCycleListener lifeCycleListener : lifeCycleListeners) {
			lifeCycleListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		if (backKeyCallback != null) {
			backKeyCallback.executeAsync(new Object[0]);
		} else if (currentForm == null || !currentForm.fireBackHandler()) {
			super.onBackPressed();
		}
	}

	/**
	 * Puts the form on screen as the activity's content (in its drawer layout when it has a drawer), in place of the
	 * form shown before, which is told it is hidden.
	 */
	public void showForm(FormLayout form) {
		if (currentForm != null && currentForm != form) {
			currentForm.fireHide();
		}
		currentForm = form;
		currentFormId = form.getFormId();
		getWindow().setSoftInputMode(form.getSoftInputMode());
		View content = form;
		if (form.isDrawerEnabled() && form.getDrawerLayout() != null) {
			if (form.getParent() == null) {
				form.getDrawerLayout().addView(form, 0);
			}
			content = form.getDrawerLayout();
		}
		if (content.getParent() instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) content.getParent()).removeView(content);
		}
		setContentView(content);
		invalidateOptionsMenu();
		form.fireShow();
	}

	/** The form on screen; null before the first. */
	public FormLayout getCurrentForm() {
		return currentForm;
	}

	/** The menu items of the form on screen; a pick goes to the form. */
	public static void setMenuItems(Vector items) {
		menuItems = items;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < menuItems.size(); i++) {
			ContextMenuItem item = (ContextMenuItem) menuItems.elementAt(i);
			MenuItem menuItem = menu.add(0, item.id, i, item.title);
			menuItem.setVisible(item.visible);
			if (item.iconId != 0) {
				menuItem.setIcon(item.iconId);
			}
			if (currentForm != null) {
				menuItem.setOnMenuItemClickListener(currentForm);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/** A view id for the name, the same for the same name. */
	public static synchronized int getViewId(String name) {
		Integer id = viewIds.get(name);
		if (id == null) {
			id = View.generateViewId();
			viewIds.put(name, id);
		}
		return id;
	}

	/** The activity's Toolbar that forms show as their action bar. */
	public static Toolbar getToolbar() {
		KonyMain activity = currentActivity;
		if (activity.toolbar == null) {
			activity.toolbar = new Toolbar(activity);
		}
		return activity.toolbar;
	}

	/** The name of the drawable of the drawer toggle: the app's icon. */
	public static String getDrawerIconName() {
		return getAppIconName();
	}
	/** The JS callback that the back key runs instead of closing the activity; null gives the key back. */
	public void setBackKeyCallback(Function callback) {
		backKeyCallback = callback;
	}

	public void registerActivityResultListener(int requestCode, ActivityResultListener listener) {
		activityResultListeners.put(requestCode, listener);
	}

	public void addResolutionListener(ScrollHost.ResolutionListener listener) {
		resolutionListeners.add(listener);
	}

	public void removeResolutionListener(ScrollHost.ResolutionListener listener) {
		resolutionListeners.remove(listener);
	}

	public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
		lifeCycleListeners.add(listener);
	}

	public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
		lifeCycleListeners.remove(listener);
	}

	public String getCurrentFormId() {
		return currentFormId;
	}

	/** Calls in progress that are told when the network goes down or comes back. */
	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** 1 for an app whose bundle is built in; 3 for one whose bundle, application.properties included, is loaded at run time (see {@link a}). */
	public static int getAppType() {
		return LoadedBundle.bundleProperties().isFile() ? 3 : 1;
	}

	/** Before a dialog opens over the screen: the keyboard is put away. */
	public void prepareForDialog() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	/** Before a dialog or sheet closes: the keyboard that it opened is put away. */
	public void prepareDismiss() {
		prepareForDialog();
	}

	/** The JS VM's thread handler; null until the runtime has started. */
	public JSHandler getVM() {
		return jsHandler;
	}

	public static TemplateManager getTemplateManager() {
		return templateManager;
	}

	/** Whether widgets read their config from the JS model; no JS VM runs here, so from the tables handed in. */
	public static boolean isJSMode() {
		return false;
	}

	/** The widgets' property names are camelCase, as apps write them (and as WidgetDefaults and LuaWidget name them). */
	public static boolean useCamelCasePropertyNames() {
		return true;
	}

	/** 1: this runtime runs native apps; hybrid ones (2, 3) would hand their web views hybrid JS objects. */
	public static int getAppMode() {
		return 1;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/** The view on screen (the shown form), or null before one is shown. */
	public View getCurrentView() {
		ViewGroup content = findViewById(android.R.id.content);
		return content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
	}

	/** Puts up the loading indicator while a page loads. */
	public void showLoadingScreen() {
		if (loadingScreen == null) {
			loadingScreen = LoadingDialog.create();
		}
		loadingScreen.show();
	}

	public void dismissLoadingScreen() {
		if (loadingScreen != null) {
			loadingScreen.dismiss();
			loadingScreen = null;
		}
	}

	/** Starts the activity of intent; its result goes to listener. */
	public static void launchForResult(Intent intent, final KonyWeb.ActivityResultListener2 listener) {
		int requestCode = nextRequestCode++;
		currentActivity.registerActivityResultListener(requestCode, new ActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				listener.onActivityResult(data, resultCode);
			}
		});
		currentActivity.startActivityForResult(intent, requestCode);
	}

	public static KonyMain getActivityContext() {
		return currentActivity;
	}

	/** The app context: set when the app starts, or by a host that runs the runtime as a library. */
	public static Context getAppContext() {
		return KonyApplication.appContext;
	}

	/** The name of the app's icon drawable. */
	public static String getAppIconName() {
		int icon = getAppContext().getApplicationInfo().icon;
		return icon != 0 ? getAppContext().getResources().getResourceEntryName(icon) : "icon";
	}

	/** The JS thread's handler: a Message sent to it runs on the JS thread. */
	public static JSHandler getHandler() {
		return jsHandler;
	}

	public static void runOnMainThread(Runnable runnable) {
		mainHandler.post(runnable);
	}

	/** Runs the runnable on the main thread after delay milliseconds; a null delay cancels it. */
	public static void setTimer(Runnable runnable, Long delay) {
		mainHandler.removeCallbacks(runnable);
		if (delay != null) {
			mainHandler.postDelayed(runnable, delay);
		}
	}
}
