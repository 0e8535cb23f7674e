package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.List;

/**
 * The camera widgets' preview: a SurfaceView over the device camera, in a preview container beside the camera's
 * controls (all in {@link #rootLayout}). The camera opens when the surface is created, its parameters are applied
 * when the surface gets its size, and it is let go when the surface goes or the screen stops.
 */
public abstract class CameraViewBase extends SurfaceView implements SurfaceHolder.Callback {

	static final String TAG = "KonyCamera";

	/** What the capture returns: the captured media's Uri. */
	public interface CaptureResultListener {
		void onCaptureResult(boolean success, Uri uri);
	}

	/** Where a failed capture is reported, with its error code. */
	public interface CaptureCallback {
		void onFailure(int errorCode);
	}

	/** A control drawn around the preview, whose width the preview keeps clear. */
	public interface CameraControl {
		int getControlWidth();
	}

	public CaptureResultListener captureResultListener;
	public CaptureCallback captureCallback;
	public Object captureResult;
	public Object captureSource;
	public View captureOverlay;
	public View overlayView;
	public CameraControl primaryControl;
	public CameraControl secondaryControl;
	public Drawable defaultBackground;

	Camera camera;
	Camera.Parameters cameraParameters;
	public int cameraId;
	/** Where the captured media goes: 1 the device's media store, 2 a file of the app. */
	public int storageMode = 1;
	int focusMode = 1;
	String flashMode;
	int whiteBalance = 4;
	boolean pinchZoomEnabled;
	boolean zoomSupported;
	int minCircleRadius;
	int maxCircleRadius;
	int circleSize;
	int initialZoom;
	int maxZoom;
	boolean previewRunning;
	boolean capturing;
	boolean attached;
	boolean controlsHidden;
	int displayRotation = -1;
	int requestedOrientation = -1;
	int surfaceWidth;
	int surfaceHeight;

	final LinearLayout rootLayout;
	final LinearLayout.LayoutParams rootLayoutParams =
			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	final FrameLayout previewContainer;
	final LinearLayout.LayoutParams previewLayoutParams =
			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	final FrameLayout.LayoutParams surfaceLayoutParams =
			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	protected CameraViewBase(Context context) {
		super(context);
		getHolder().addCallback(this);
		rootLayout = new LinearLayout(context);
		previewContainer = new FrameLayout(context);
	}

	/** The whole widget: the preview and the controls. */
	public final LinearLayout getRootLayout() {
		return rootLayout;
	}

	public abstract void applyCameraParameters();

	public abstract void applyProperties(LuaTable table);

	public abstract void applyFocusMode();

	public abstract void attachToLayout();

	public abstract void applyOrientation(int mode);

	public abstract void setControlsHidden(boolean hidden);

	public abstract void resetState();

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera == null) {
				camera = Camera.open(cameraId);
			}
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();
			zoomSupported = parameters.isZoomSupported();
			maxZoom = zoomSupported ? parameters.getMaxZoom() : 0;
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, TAG, "camera can't be opened: " + e);
			handleCameraError();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		applyCameraParameters();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	public void onPause() {
		releaseCamera();
	}

	public void onStop() {
		releaseCamera();
	}

	/** The widget goes: its camera is let go and its view leaves the screen. */
	public void onRelease() {
		releaseCamera();
		if (rootLayout.getParent() != null) {
			((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
		}
	}

	/** The display turned: the preview is turned with it. */
	public void onRotationChanged(int orientation) {
		if (camera != null) {
			int degrees = computeDisplayOrientation();
			if (degrees != -1) {
				camera.setDisplayOrientation(degrees);
			}
		}
	}

	public void setContentDescription(String description) {
		super.setContentDescription(description);
	}

	/** Back to the preview after a capture or recording: the parameters applied again and the preview restarted. */
	final void refreshCameraState() {
		capturing = false;
		if (camera != null) {
			applyCameraParameters();
		}
	}

	/** The camera can't be opened or set up: the capture fails with error 1. */
	final void handleCameraError() {
		if (captureCallback != null) {
			captureCallback.onFailure(1);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			if (previewRunning) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
		}
		previewRunning = false;
	}

	/** A tap on the preview ({@link ClickHandler}): the camera focuses; taps wait until it has. */
	final void capture() {
		if (camera == null) {
			return;
		}
		capturing = true;
		camera.autoFocus(new AutoFocusHandler(this));
	}

	final void onAutoFocusDone() {
		capturing = false;
	}

	/** The rotation that turns the camera's image upright on the display as it now stands; -1 without an activity. */
	final int computeDisplayOrientation() {
		KonyMain activity = KonyMain.getActivityContext();
		if (activity == null) {
			return -1;
		}
		displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = displayRotation == Surface.ROTATION_90 ? 90 : displayRotation == Surface.ROTATION_180 ? 180
				: displayRotation == Surface.ROTATION_270 ? 270 : 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/** White balance as JS numbers it: 0 incandescent, 1 fluorescent, 2 daylight, 3 cloudy, 4 auto (the default). */
	final void applyWhiteBalance() {
		String[] modes = {Camera.Parameters.WHITE_BALANCE_INCANDESCENT, Camera.Parameters.WHITE_BALANCE_FLUORESCENT,
				Camera.Parameters.WHITE_BALANCE_DAYLIGHT, Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT,
				Camera.Parameters.WHITE_BALANCE_AUTO};
		List<String> supported = cameraParameters.getSupportedWhiteBalance();
		if (whiteBalance >= 0 && whiteBalance < modes.length && supported != null && supported.contains(modes[whiteBalance])) {
			cameraParameters.setWhiteBalance(modes[whiteBalance]);
		}
	}

	/** Of the sizes, the one whose aspect ratio is nearest the target and whose height is nearest the surface's. */
	final Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double ratio, int width, int height) {
		Camera.Size best = null;
		double bestRatio = Double.MAX_VALUE;
		int bestHeight = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratioDiff = Math.abs((double) size.width / size.height - ratio);
			int heightDiff = Math.abs(size.height - Math.min(width, height));
			if (ratioDiff < bestRatio - 0.1 || (Math.abs(ratioDiff - bestRatio) <= 0.1 && heightDiff < bestHeight)) {
				best = size;
				bestRatio = ratioDiff;
				bestHeight = heightDiff;
			}
		}
		return best;
	}
}
