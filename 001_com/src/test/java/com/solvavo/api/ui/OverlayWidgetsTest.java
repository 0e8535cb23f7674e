/*
 * Drives overlay and host widgets built from LuaTable models, among them a bottom sheet's dialog,
 * a toast filled from copies of its template, a native view handed to JS, a video recorder, a user
 * component, a custom widget and containers changed from the JS thread. Models are built with
 * table from alternating keys and values, and find locates shown text by walking view trees. Work
 * crosses between KonyMain's handler and the main looper, so idle sleeps between drains, and
 * onJsThread keeps draining the main looper while a job runs on the handler, so that results from
 * both sides land before the assertions.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.recycler.FlexContainer2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.solvavo.api.location.JSCallback;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The overlay and host widgets (bottom sheet, toast, native container), from KonyMain's start. */
@RunWith(RobolectricTestRunner.class)
public class OverlayWidgetsTest {

	private KonyMain main;

	@Before
	public void launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		main = Robolectric.buildActivity(KonyMain.class, intent).setup().get();
	}

	/**
	 * Arguments alternate key and value, so table("a", 1.0, "b", 2.0) sets two entries; an odd
	 * count fails on the missing value with ArrayIndexOutOfBoundsException.
	 */
	private static LuaTable table(Object... pairs) {
		LuaTable table = new LuaTable();
		for (int i = 0; i < pairs.length; i += 2) {
			table.setTable(pairs[i], pairs[i + 1]);
		}
		return table;
	}

	private static WidgetBaseTest.Label label(String id, String text) {
		return new WidgetBaseTest.Label(table(LuaWidget.ATTR_WIDGET_ID, id, LuaWidget.ATTR_WIDGET_LABEL, text));
	}

	private static void idle() throws InterruptedException {
		// Twenty rounds of a 20 ms sleep followed by a drain give about 400 ms in which work
		// posted from other threads can arrive and then run; a single drain runs only what is
		// already queued.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Searches depth-first in child order, root included, and returns the first TextView whose
	 * whole text equals the string, so a partial match never counts; it returns null when nothing
	 * matches.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void bottomSheetShowsItsContentAndEachStateReachesJsOnce() throws Exception {
		FlexContainer2 content = new FlexContainer2(table(LuaWidget.ATTR_WIDGET_ID, "content"));
		content.add(new WidgetBaseTest.Label(table(LuaWidget.ATTR_WIDGET_ID, "title", LuaWidget.ATTR_WIDGET_LABEL,
				"Sheet title", LuaWidget.ATTR_WIDGET_HEIGHT, "50dp")));
		JSCallback onShow = new JSCallback();
		JSCallback onExpanded = new JSCallback();
		JSCallback onCollapsed = new JSCallback();
		JSCallback onDismiss = new JSCallback();
		JSCallback onDragging = new JSCallback();
		JSCallback onSettled = new JSCallback();
		JSCallback onSliding = new JSCallback();
		BottomSheet sheet = new BottomSheet(table("contentWidget", content, "onShow", onShow, "onExpanded", onExpanded,
				"onCollapsed", onCollapsed, "onDismiss", onDismiss, "onDraggingStarted", onDragging,
				"onSettled", onSettled, "onSliding", onSliding,
				"skipCollapsed", false, "peekHeight", 100.0));

		sheet.showOnMainThread();
		idle();
		BottomSheet2 dialog = (BottomSheet2) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(find(dialog.getWindow().getDecorView(), "Sheet title"));
		// The sheet is as high as its content.
		float density = main.getResources().getDisplayMetrics().density;
		// The label's 50dp converted with the screen density and rounded, for example 100 px at
		// density 2, is the height the content must have.
		assertEquals(Math.round(50 * density), content.getWidget().getHeight());
		assertNotNull(onShow.next());
		// A shown sheet is listed among UiState's popups, and dismissing it removes it again.
		assertTrue(UiState.getInstance().getPopups().contains(sheet));

		// 3.0 and 4.0 are BottomSheetBehavior's expanded and collapsed state values; each change
		// reports once to its own callback, and a null from poll within 200 ms shows there was no
		// repeat and no cross-report.
		sheet.setState(3.0);
		idle();
		assertEquals(BottomSheetBehavior.STATE_EXPANDED, dialog.getBehavior().getState());
		assertNotNull(onExpanded.next());
		assertNull(onExpanded.poll(200));
		assertNull(onCollapsed.poll(200));

		sheet.setState(4.0);
		idle();
		assertNotNull(onCollapsed.next());
		assertNull(onCollapsed.poll(200));
		assertNull(onDismiss.poll(200));

		// A user's drag: the sheet's behaviour reports dragging, sliding and settling.
		BottomSheetStateCallback states = new BottomSheetStateCallback(dialog);
		// The state callback is driven by hand with the behaviour's constants; the 0.5 slide
		// offset must arrive unchanged as onSliding's first argument.
		states.onStateChanged(content.getWidget(), BottomSheetBehavior.STATE_DRAGGING);
		states.onSlide(content.getWidget(), 0.5f);
		states.onStateChanged(content.getWidget(), BottomSheetBehavior.STATE_SETTLING);
		assertNotNull(onDragging.next());
		assertEquals(0.5f, onSliding.next()[0]);
		assertNotNull(onSettled.next());

		// Dismissing reports onDismiss once and does not also report a collapse.
		sheet.dismiss();
		idle();
		assertFalse(dialog.isShowing());
		assertNotNull(onDismiss.next());
		assertNull(onDismiss.poll(200));
		assertNull(onCollapsed.poll(200));
		assertFalse(UiState.getInstance().getPopups().contains(sheet));
	}

	@Test
	public void bottomSheetStatesFollowShowDismissAndDestroy() throws Exception {
		JSCallback onExpanded = new JSCallback();
		BottomSheet sheet = new BottomSheet(table("contentWidget", new FlexContainer2(table()),
				"onExpanded", onExpanded));
		sheet.setState(3.0);
		sheet.show();
		idle();
		BottomSheet2 dialog = (BottomSheet2) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Only expanded and collapsed are states that JS sets.
		sheet.setState(5.0);
		idle();
		// 5.0 is BottomSheetBehavior's hidden state value, and the dialog must still be showing
		// after it.
		assertTrue(dialog.isShowing());

		// Destroying a shown sheet dismisses it and forgets its properties once the runtime finishes the dismiss.
		sheet.destroy();
		idle();
		assertFalse(dialog.isShowing());
		// finishDismiss completes the teardown; after it the widget state reads 0 and a further
		// setState reaches no callback.
		sheet.finishDismiss();
		assertEquals(0, sheet.getWidgetState());
		sheet.setState(3.0);
		assertNull(onExpanded.poll(200));

		// Shown again after a dismiss, it is a new sheet.
		BottomSheet again = new BottomSheet(table("contentWidget", new FlexContainer2(table())));
		// Show, dismiss and finishDismiss run back to back without draining, and the next show
		// must still open a fresh dialog rather than the old one.
		again.show();
		again.dismiss();
		again.finishDismiss();
		again.show();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog() == dialog);
	}

	@Test
	public void toastShowsPlainTextOrItsTemplateFilledFromData() throws Exception {
		ToastWidget plain = new ToastWidget(table("text", "Saved", "duration", 1.0));
		plain.show();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// A duration of 1.0 is expected to give Toast.LENGTH_LONG.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		FlexContainer2 template = new FlexContainer2(table(LuaWidget.ATTR_WIDGET_ID, "row"));
		WidgetBaseTest.Label name = label("name", "");
		template.add(name);
		// widgetDataMap ties the template's widget id name to the data key user, so the label
		// shows "Hello Ada"; the x offset of 10dp becomes 10 times the density in pixels.
		ToastWidget toast = new ToastWidget(table("template", template, "widgetDataMap", table("name", "user"),
				"data", table("user", "Hello Ada"), "alignConfig", table("gravity", 2.0, "x", "10dp", "y", "20%")));
		ShadowToast.reset();
		toast.show();
		idle();
		Toast shown = ShadowToast.getLatestToast();
		assertNotNull(find(shown.getView(), "Hello Ada"));
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, shown.getGravity());
		assertEquals(Math.round(10 * main.getResources().getDisplayMetrics().density), shown.getXOffset());
		// Shown again at once: its own copy of the template, filled from the new data; the template is left as it was.
		toast.setTable("data", table("user", "Hello Bob"));
		toast.show();
		idle();
		View again = ShadowToast.getLatestToast().getView();
		assertNotNull(find(again, "Hello Bob"));
		assertNull(find(again, "Hello Ada"));
		assertNull(find(shown.getView(), "Hello Bob"));
		// The template's own label stays empty and the toast becomes the template's parent, so
		// each show fills a copy and leaves the template as it was.
		assertEquals("", name.getTable(LuaWidget.ATTR_WIDGET_LABEL));
		assertSame(toast, template.getParent());

		// Shown only in the foreground: nothing while the app is in the background.
		ShadowToast.reset();
		ToastWidget foreground = new ToastWidget(table("text", "Hi", "showOnlyInForeground", true));
		// appState is a static on KonyMain that every test shares: 0 is expected to suppress a
		// foreground-only toast and 1 to let it show, and the test leaves it at 1.
		KonyMain.appState = 0;
		foreground.show();
		assertNull(ShadowToast.getLatestToast());
		KonyMain.appState = 1;
		foreground.show();
		assertEquals("Hi", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nativeContainerHandsJsItsViewAndCallsBack() throws Exception {
		JSCallback onCreated = new JSCallback();
		JSCallback onOrientationChange = new JSCallback();
		JSCallback onCleanup = new JSCallback();
		NativeContainerWidget widget = new NativeContainerWidget(table(LuaWidget.ATTR_WIDGET_ID, "native",
				"onCreated", onCreated, "onOrientationChange", onOrientationChange, "onCleanup", onCleanup));
		View view = widget.getWidget();
		main.setContentView(view);
		assertTrue(view instanceof NativeContainerLayout);
		// Setting the content view is enough for onCreated to fire; its first argument wraps a JS
		// handle that KonyJSVM resolves back to this same view.
		Object[] created = onCreated.next();
		long handle = ((com.solvavo.js.api.KonyJSObject) created[0]).getJSObject();
		assertSame(view, KonyJSVM.getPersistent(handle));

		widget.handleOrientationChange(2);
		assertEquals(2, onOrientationChange.next()[1]);
		// Cleanup hands onCleanup the same object that onCreated got and releases the handle,
		// which then resolves to null.
		widget.cleanup();
		assertSame(created[0], onCleanup.next()[0]);
		assertNull(KonyJSVM.getPersistent(handle));
	}

	@Test
	public void videoCameraRecordsWithTheTimerAndHandsBackTheVideo() throws Exception {
		// Registers a single back-facing camera with sensor orientation 90 and a high-quality
		// MPEG-4/H.264 profile at 640 by 480, so the view finds camera 0 and can configure its
		// recorder.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(0,
				CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
				2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		VideoCameraView camera = new VideoCameraView(main);
		// One-element arrays let the lambdas hand results back; a failed capture stores null as
		// the result.
		Uri[] result = new Uri[1];
		int[] error = new int[1];
		camera.captureResultListener = (success, uri) -> result[0] = success ? uri : null;
		camera.captureCallback = code -> error[0] = code;
		// With this storage mode the recording is expected to be the only file in the Movies
		// directory under the app's files directory.
		camera.storageMode = 2;
		camera.setRecordingLabel("Stop");
		camera.attachToLayout();
		camera.applyOrientation(7);
		main.setContentView(camera.getRootLayout());
		// The device creates the preview surface and gives it its size.
		camera.surfaceCreated(camera.getHolder());
		// The surface is given as 480 wide by 640 high.
		camera.surfaceChanged(camera.getHolder(), 0, 480, 640);
		// The record button is reached by position, the root's second child and then its first
		// child twice, so any change to the layout's nesting breaks this cast.
		KonyButton record = (KonyButton) ((ViewGroup) ((ViewGroup) camera.getRootLayout().getChildAt(1)).getChildAt(0)).getChildAt(0);
		assertTrue(record.isEnabled());

		record.performClick();
		assertTrue(camera.isRecording());
		assertEquals("Stop", record.getText().toString());
		// Sleeping 1.3 s of real time lets the timer tick once before the drain, so the label
		// reads one second.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:00:01", camera.timerLabel.getText().toString());

		// The device's recorder writes the video into the file it was given.
		File[] files = new File(main.getFilesDir(), Environment.DIRECTORY_MOVIES).listFiles();
		assertEquals(1, files.length);
		// Four bytes make the file non-empty, so stopping hands back its Uri and leaves the error
		// code at 0.
		Files.write(files[0].toPath(), new byte[] {0, 0, 0, 24});
		record.performClick();
		assertFalse(camera.isRecording());
		assertEquals(Uri.fromFile(files[0]), result[0]);
		assertEquals(0, error[0]);

		// A recording that leaves no video is an error for JS.
		camera.surfaceChanged(camera.getHolder(), 0, 480, 640);
		camera.startVideoCapture();
		camera.stopVideoCapture();
		assertEquals(6, error[0]);
	}

	@Test
	public void userWidgetPassesPropertiesLayoutAndGesturesToItsFlexContainer() throws Exception {
		FlexContainer2 component = new FlexContainer2(table(LuaWidget.ATTR_WIDGET_ID, "inner"));
		component.add(label("caption", "Component"));
		// The first element of the second argument is the property table; its id and left end up
		// on the component, which then reports the user widget's id.
		UserWidget user = new UserWidget(component, new Object[] {table(LuaWidget.ATTR_WIDGET_ID, "profile",
				LuaWidget.ATTR_WIDGET_LEFT, "20dp", LuaWidget.ATTR_WIDGET_WIDTH, "50%", LuaWidget.ATTR_WIDGET_HEIGHT, "100dp")});
		assertEquals("profile", component.getID());
		assertEquals("20dp", component.getTable(LuaWidget.ATTR_WIDGET_LEFT));

		FlexContainer2 form = new FlexContainer2(table(LuaWidget.ATTR_WIDGET_ID, "form"));
		form.add(user);
		main.setContentView(form.getWidget());
		shadowOf(Looper.getMainLooper()).idle();
		View view = user.getWidget();
		assertSame(component.getWidget(), view);
		float density = main.getResources().getDisplayMetrics().density;
		// Left is 20dp in pixels, and the width is half the form's width by integer division, from
		// the 50% setting.
		assertEquals(Math.round(20 * density), view.getLeft());
		assertEquals(form.getWidget().getWidth() / 2, view.getWidth());

		// A property set on the component reaches its container and its view.
		user.setTable(LuaWidget.ATTR_WIDGET_WIDTH, "100%");
		// updateWidget applies the new width, after which both the component's model and its view
		// show it.
		user.updateWidget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("100%", component.getTable(LuaWidget.ATTR_WIDGET_WIDTH));
		assertEquals(form.getWidget().getWidth(), view.getWidth());
		user.setVisibility(false);
		assertEquals(View.GONE, view.getVisibility());

		JSCallback onTap = new JSCallback();
		// Registers a one-finger tap with onTap while the view is hidden; the view is shown again
		// before the touches so it can receive them.
		user.invokeWidgetMethod(1, table("fingers", 1.0), onTap);
		user.setVisibility(true);
		long time = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
			// ACTION_DOWN is 0 and ACTION_UP is 1, so time + 30 * action puts the up 30 ms after
			// the down at the same point.
			android.view.MotionEvent event = android.view.MotionEvent.obtain(time, time + 30 * action, action, 10, 10, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// Advancing the main looper's clock by 400 ms lets delayed gesture work run; the tap is
		// expected to report the component itself.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		assertSame(component, onTap.next()[0]);
	}

	/** A custom widget as an app brings one: a TextView whose text is the model's "text". */
	static class CustomLabel extends KonyCustomWidget {
		/**
		 * Created on the first getWidget, and applyProperty and onPropertyGet use it, so both need
		 * getWidget to have run first.
		 */
		private TextView view;

		CustomLabel(LuaTable model) {
			super(model);
		}

		@Override
		public View getWidget() {
			if (view == null) {
				view = new TextView(KonyMain.getActivityContext());
				widgetState = KONY_WIDGET_RESTORE;
			}
			return view;
		}

		@Override
		protected void applyProperty(Object key, Object value) {
			((LuaTable) widgetModel).setTable(key, value);
			// Any value is shown in its String.valueOf form, so a null shows as "null".
			view.setText(String.valueOf(value));
		}

		@Override
		public Object onPropertyGet(Object model, Object key) {
			// text is read from the view, so it returns what is shown; other keys are read from
			// the model passed in.
			return key.equals("text") ? view.getText().toString() : ((LuaTable) model).getTable(key);
		}

		@Override
		public String getID() {
			return "custom";
		}

		@Override
		public LuaWidget getChildWidget(String id) {
			return null;
		}
	}

	private static void onJsThread(Runnable job) throws InterruptedException {
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		KonyMain.getHandler().post(() -> {
			job.run();
			done.countDown();
		});
		// Between 20 ms waits the main looper is drained, so work the job hands to the UI thread
		// runs while the test thread waits; the final drain runs whatever the job posted last.
		while (!done.await(20, java.util.concurrent.TimeUnit.MILLISECONDS)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ownersRunTheirRefreshResetPageAndInvokeTasksOnTheUiThread() throws Exception {
		WidgetContainer container = new WidgetContainer(table(LuaWidget.ATTR_WIDGET_ID, "list"));
		main.setContentView(container.getWidget());
		// Adding and removing children from the JS thread must be visible in the view tree once
		// onJsThread returns.
		onJsThread(() -> container.add(label("one", "First")));
		assertNotNull(find(container.getWidget(), "First"));
		onJsThread(container::removeAll);
		assertEquals(0, ((ViewGroup) container.getWidget()).getChildCount());

		FlexContainer2 page = new FlexContainer2(table(LuaWidget.ATTR_WIDGET_ID, "page"));
		WidgetBaseTest.Label title = label("title", "");
		page.add(title);
		WidgetController pager = new WidgetController(table(LuaWidget.ATTR_WIDGET_ID, "pager"), page);
		PageContainer pages = (PageContainer) pager.getWidget();
		main.setContentView(pages);
		// Each page is its own copy of the template, with its own data.
		onJsThread(() -> pager.setPage(0, table("title", "Page one")));
		onJsThread(() -> pager.setPage(1, table("title", "Page two")));
		assertEquals(2, pages.getAdapter().getCount());
		// Renaming page 0 leaves page 1's text and the template's empty title untouched, and the
		// new text is found in the pager's view tree.
		onJsThread(() -> pager.setPageData(0, table("title", "Renamed")));
		assertNotNull(find(pages.pages.get(0).widget.getWidget(), "Renamed"));
		assertNotNull(find(pages.pages.get(1).widget.getWidget(), "Page two"));
		assertNotNull(find(pages, "Renamed"));
		assertEquals("", title.getTable(LuaWidget.ATTR_WIDGET_LABEL));
		onJsThread(() -> pager.setSelectedIndex(1));
		assertEquals(1, pages.getCurrentItem());

		CustomLabel custom = new CustomLabel(table("text", ""));
		main.setContentView(custom.getWidget());
		Object[] read = new Object[1];
		// A property set from the JS thread is expected to reach the TextView through
		// applyProperty, and reading it back to return the view's text through onPropertyGet.
		onJsThread(() -> custom.setTable("text", "Custom"));
		assertEquals("Custom", ((TextView) custom.getWidget()).getText().toString());
		onJsThread(() -> read[0] = custom.getProperty("text"));
		assertEquals("Custom", read[0]);
	}
}
