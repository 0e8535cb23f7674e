/*
 * Records video from the device camera into a file and reports the result through the capture
 * listener and callback it shares with its base view. Surface callbacks drive the lifecycle:
 * creation applies the requested screen orientation and starts the orientation tracker, and
 * destruction stops any recording and releases the recorder. `applyCameraParameters` picks a
 * preview size that matches the recording profile's aspect ratio and restarts the preview. A
 * record press runs `startRecording`, which configures a `MediaRecorder` in the order the platform
 * requires and starts a one-second timer task. `stopRecording` turns the file into a URI and
 * reports success; every failure path goes through `handleRecordingFailure`, which reports error
 * code 6 and releases the recorder.
 */
package com.solvavo.api.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore.Video;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.recycler.BitmapLoader;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class VideoCameraView extends CameraViewBase implements Tagged {

	/**
	 * MIME type reported for the saved video; `prepareRecorder` switches it to 3gp when the
	 * profile's container is THREE_GPP, and `resetState` restores mp4.
	 */
	private String mimeType = "video/mp4";

	TimerLabel timerLabel;
	private Timer recordTimer;

	private Skin idleStyle;
	private String recordingLabel;
	private Skin recordingStyle;
	private Skin timerStyle;
	private String contentDescription;
	LuaTable timerTemplate;

	static final String TAG = "KonyVideoCamera";

	private LinearLayout controlsLayout;
	private LinearLayout.LayoutParams controlsLayoutParams;

	private KonyButton recordButton;
	private LinearLayout.LayoutParams cameraLayoutParams;
	private LinearLayout.LayoutParams timerLayoutParams;

	/**
	 * Quality constant passed to `CamcorderProfile.get`; it picks the profile whose frame size
	 * drives both the preview aspect ratio and the recording.
	 */
	private int quality = BitmapLoader.DEFAULT_VIDEO_QUALITY;
	private boolean videoStabilization;
	/**
	 * Recording limit in milliseconds; only values above zero reach the recorder, so -1 means no
	 * limit.
	 */
	private int maxDuration = -1;

	private Drawable timerBackground;
	/**
	 * Last rounded device orientation seen by the tracker; -1 never equals a rounded value, so the
	 * next sensor event always recomputes `orientationHint`.
	 */
	private int mOrientation = -1;
	private int backgroundColor = Color.YELLOW;

	/**
	 * Rotation in degrees written into the recorded file; the tracker updates it, and
	 * `prepareRecorder` reads it.
	 */
	private int orientationHint = 0; // rotation to get upright orientation
	private CamcorderProfile camcorderProfile;
	private File outputFile;
	private MediaRecorder mediaRecorder;

	/**
	 * Set to true only after `MediaRecorder.start()` succeeds; `releaseRecorder` clears it.
	 */
	boolean isRecording;

	int timerMode = 1;

	private OrientationTracker orientationTracker;

	public VideoCameraView(Context context) {
		super(context);

		captureOverlay = null;
		controlsLayout = new LinearLayout(context);
		controlsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		recordButton = new KonyButton(context, 0);

		timerLabel = new TimerLabel(context);
		timerLabel.setText("00:00:00");
		PaintDrawable paintDrawable = new PaintDrawable(backgroundColor);
		timerBackground = paintDrawable;
		timerLabel.setBackgroundDrawable(paintDrawable);

		// The tracker is only created from API level 9, so every later use checks it for null.
		if (KonyMain.mSDKVersion >= 9) {
			orientationTracker = new OrientationTracker(context);
		}
	}

	// Builds the accessibility text of the timer from the template's label, the given text and the hint
	static String buildAccessibilityText(LuaTable table, String text) {
		// With no template, the result is the empty string, not null.
		String result = "";
		if (table != null) {
			Object hidden = table.getTable("a11yHidden");
			// A true `a11yHidden` returns null before any text is built; callers must treat null
			// as hidden.
			if (hidden != LuaNil.nil && (Boolean) hidden) {
				return null;
			}
			Object label = table.getTable("a11yLabel");
			if (label != LuaNil.nil) {
				// Label, text and hint are joined with no separator, e.g. label "Timer " with text
				// "00:00:05" and no hint gives "Timer 00:00:05".
				result = "" + (String) label;
			}
			if (text != null) {
				result = result + text;
			}
			Object hint = table.getTable("a11yHint");
			if (hint != LuaNil.nil) {
				result = result + (String) hint;
			}
		}
		return result;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		KonyApplication.getLogger().log(0, TAG, " surfaceCreated called ");
		super.surfaceCreated(holder);
		Activity actContext = KonyMain.getActivityContext();

		// -1 means no orientation was requested by `applyOrientation`, so the activity keeps its
		// current setting.
		if ((actContext != null) && (requestedOrientation != -1)) {
			actContext.setRequestedOrientation(requestedOrientation);
		}

		// Tracking starts with the surface so `orientationHint` is current before a recording is
		// prepared.
		if (orientationTracker != null) {
			orientationTracker.enable();
		}
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		KonyApplication.getLogger().log(0, TAG, "surfaceChanged called ");
		super.surfaceChanged(holder, format, w, h);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		KonyApplication.getLogger().log(0, TAG, " surfaceDestroyed called ");
		// Stopping first lets a recording in progress be saved and reported; the release then
		// frees the recorder and locks the camera again.
		stopVideoCapture();
		releaseRecorder();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onRotationChanged(int orientation) {
		super.onRotationChanged(orientation);
		// Clearing the cached orientation forces the tracker to recompute the hint on its next
		// event, even if the rounded angle is unchanged.
		mOrientation = -1;
	}

	/**
	 * Sets the individual camera parameters
	 */
	@Override
	public void applyCameraParameters() {
		// Parameters are left alone while recording, so the preview and camera settings are not
		// changed during a capture.
		if (camera == null || isRecording){
			return;
		}
		cameraParameters = camera.getParameters();

		//get all supported preview sizes
		List<Camera.Size> supportedSizes = cameraParameters.getSupportedPreviewSizes();
		Camera.Size previewSize = null;
		// The labeled block lets a profile lookup failure skip preview sizing while focus, flash,
		// white balance and preview restart still run below.
		previewSizeSelection: {
			try {
				camcorderProfile = CamcorderProfile.get(cameraId, quality);
			} catch (Exception e) {
				KonyApplication.getLogger().log(0, TAG, "exception = " + e.toString());
				// The error is reported, but no size is chosen and `camcorderProfile` stays as it
				// was.
				handleCameraError();
				releaseRecorder();
				break previewSizeSelection;
			}

			//use the preferred preview size for video recording where the API level provides it
			if (KonyMain.mSDKVersion >= 11) {
				Camera.Size videoSizePreferred = cameraParameters.getPreferredPreviewSizeForVideo();
				if (videoSizePreferred != null) {

					//get the preferred video area
					int videoPrefferedArea = videoSizePreferred.width * videoSizePreferred.height;
					Iterator<Camera.Size> iterator = supportedSizes.iterator();

					/*filter out the sizes which are greater than the preferred area */
					while (iterator.hasNext()) {
						Camera.Size size = iterator.next();
						// Sizes larger in area than the preferred size are dropped, e.g. with a
						// preferred 1920x1080 (2073600 pixels) a 3840x2160 entry is removed; this
						// changes the list returned by `getParameters`.
						if ((size.width * size.height) > videoPrefferedArea) {
							iterator.remove();
						}
					}

					int videoWidth = videoSizePreferred.width;
					int videoHeight;
					// The profile's frame size sets the target aspect ratio when a profile exists,
					// e.g. 1280x720 gives 1.777; otherwise the preferred size's own ratio is used.
					if (camcorderProfile != null) {
						videoWidth = camcorderProfile.videoFrameWidth;
						videoHeight = camcorderProfile.videoFrameHeight;
					} else {
						videoHeight = videoSizePreferred.height;
					}
					previewSize = getOptimalPreviewSize(supportedSizes, ((double) videoWidth / videoHeight), surfaceWidth, surfaceHeight);
				} else {
					if (camcorderProfile != null) {
						previewSize = getOptimalPreviewSize(supportedSizes, ((double) camcorderProfile.videoFrameWidth / camcorderProfile.videoFrameHeight), surfaceWidth, surfaceHeight);
					}
				}
			} else {
				//pick the size which is close to the video recording size of the profile
				if (camcorderProfile != null) {
					previewSize = getOptimalPreviewSize(supportedSizes, ((double) camcorderProfile.videoFrameWidth / camcorderProfile.videoFrameHeight), surfaceWidth, surfaceHeight);
				}
			}

			// With no profile, or on a failed lookup, no preview size is set and the camera keeps
			// its current one.
			if (previewSize != null) {
				KonyApplication.getLogger().log(0, TAG, "preview size set is width = " + previewSize.width + "x height" + previewSize.height);
				cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
			}
		}

		applyFocusMode();

		if (flashMode == null)
			flashMode = cameraParameters.getFlashMode();

		if (whiteBalance != -1)
			applyWhiteBalance();

		if (pinchZoomEnabled && zoomSupported) {
			// Zoom circle sizes come from the smaller surface side. For example, with side 1080
			// and minCircleRadius 100, the max radius is (1080-100)/2 = 490; initialZoom 10 of
			// maxZoom 30 then gives 100 + 10*390/30 = 230.
			maxCircleRadius = Math.min(surfaceWidth, surfaceHeight);
			maxCircleRadius = (maxCircleRadius - minCircleRadius) / 2;
			circleSize = (minCircleRadius + initialZoom * (maxCircleRadius - minCircleRadius) / (maxZoom - 0));
			KonyApplication.getLogger().log(0, TAG, "Surface changed : width = " + surfaceWidth + " height = " + surfaceHeight + "  mCircleSize = " + circleSize + "  mMaxZoom = " + maxZoom + "  initialZoom = " + initialZoom);
		}

		if (KonyMain.mSDKVersion >= 15) {
			if (cameraParameters.isVideoStabilizationSupported()) {
				cameraParameters.setVideoStabilization(videoStabilization);
			} else {
				KonyApplication.getLogger().log(0, TAG, "VideoStabilization is not supported ");
			}
		} else {
			KonyApplication.getLogger().log(0, TAG, "Vidoe stabilization property is supported from API level 15,current device OS version is " + KonyMain.mSDKVersion + "so videoStabilization is ignored");
		}

		// The preview is stopped before new parameters are set and restarted after, as the camera
		// API requires for preview size changes.
		if (previewRunning) {
			camera.stopPreview();
		}
		if (KonyMain.mSDKVersion >= 9) {
			KonyMain ctx = KonyMain.getActivityContext();
			// Display orientation is only recomputed when the screen rotation differs from the
			// cached `displayRotation`; -1 from the computation leaves it untouched.
			if (ctx!= null && ctx.getWindowManager().getDefaultDisplay().getRotation() != displayRotation){
				int i = computeDisplayOrientation();
				if (i != -1)
				{
					camera.setDisplayOrientation(i);
				}
			}
		}
		camera.setParameters(cameraParameters);
		camera.startPreview();
		previewRunning = true;
		// Recording becomes possible only once a preview is running; `releaseRecorder` disables
		// the button again.
		recordButton.setEnabled(true);
	}

	@Override
	public void applyProperties(LuaTable table) {
		Object luaObject = table.getTable(StateKeys.FOCUS_MODE);
		if (luaObject != LuaNil.nil) {
			// Lua numbers arrive as Double; a missing key falls back to mode 1, which prefers
			// continuous video focus.
			focusMode = ((Double) luaObject).intValue();
		} else {
			focusMode = 1;
		}
	}

	@Override
	public void applyFocusMode() {
		if (cameraParameters == null)
			return;

		// The platform lists focus modes as one comma-separated string, so support is tested with
		// a substring check.
		String modesSupported = cameraParameters.get("focus-mode-values");
		if (modesSupported != null) {
			if ((KonyMain.mSDKVersion >= 9)) {
				// Mode 1 uses continuous video focus when offered. Otherwise, or for other modes,
				// auto focus is used if supported. If neither is available, the focus mode is left
				// as it is.
				if ( (focusMode == 1) && (modesSupported.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) ) {
					KonyApplication.getLogger().log(0, TAG, "focusMode =  " + "FOCUS_MODE_CONTINUOUS_VIDEO");

					cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					return;
				}
			}
			if ( (modesSupported.contains(Camera.Parameters.FOCUS_MODE_AUTO)) ) {
				KonyApplication.getLogger().log(0, TAG, "focusMode =  " + "FOCUS_MODE_AUTO");
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}
	}


	// Controls Recording button, Timer label

	@Override
	public void attachToLayout() {

		// The flag makes layout building run once; repeat calls do nothing until something clears
		// `attached`.
		if (attached)
			return;

		int cameraControlsWidth = 0;

		// The preview margin is the wider of the two controls, e.g. widths 48 and 64 give 64 on
		// every side; with neither control the margin is 0.
		if( primaryControl != null && secondaryControl != null )
			cameraControlsWidth = primaryControl.getControlWidth() > secondaryControl.getControlWidth() ? primaryControl.getControlWidth() : secondaryControl.getControlWidth();
		else if( primaryControl != null )
			cameraControlsWidth = primaryControl.getControlWidth();
		else if( secondaryControl != null )
			cameraControlsWidth = secondaryControl.getControlWidth();

		previewLayoutParams.setMargins( cameraControlsWidth, cameraControlsWidth, cameraControlsWidth, cameraControlsWidth );
		previewContainer.addView(this, surfaceLayoutParams);

		if (overlayView != null) {
			// The overlay is detached from any earlier parent first, because a view can only have
			// one parent.
			if(overlayView.getParent()!=null)
				((ViewGroup)overlayView.getParent()).removeView(overlayView);
			previewContainer.addView(overlayView);
		}

		// The 0.85 and 0.15 weights split the root layout between preview and controls;
		// `applyOrientation` sets the matching dimension to 0 so the weights take effect.
		previewLayoutParams.weight = 0.85f;
		controlsLayoutParams.weight = 0.15f;

		recordButton.setWeight(0.5f);
		recordButton.setContainerGravity(Gravity.CENTER);
		recordButton.attachContainer();

		if (idleStyle == null) {
			recordButton.setBackgroundDrawable(defaultBackground);
		}
		// The button's container params are kept so `applyOrientation` can switch its width and
		// height later; `applyOrientation` needs this method to run first.
		cameraLayoutParams = (LinearLayout.LayoutParams) recordButton.getContainer().getLayoutParams();
		recordButton.setOnClickListener(new RecordToggleListener(this));

		timerLabel.setWeight(0.5f);
		timerLabel.setContainerGravity(Gravity.CENTER);
		timerLabel.attachContainer();

		if (timerStyle == null) {
			timerLabel.setBackgroundDrawable(timerBackground);
		}

		timerLayoutParams = (LinearLayout.LayoutParams) timerLabel.getContainer().getLayoutParams();

		controlsLayout.addView(recordButton.getContainer());
		controlsLayout.addView(timerLabel.getContainer());
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.addView(previewContainer, previewLayoutParams);
		rootLayout.addView(controlsLayout, controlsLayoutParams);

		attached = true;
	}

	//update the controls positions on device layout orientation changes

	@Override
	public void applyOrientation(int mode) {
		rootLayoutParams.width = LayoutParams.MATCH_PARENT;
		rootLayoutParams.height = LayoutParams.MATCH_PARENT;
		// Mode 7 stacks preview above a horizontal control row in portrait. Modes 2 and 6 place a
		// vertical control column beside the preview in landscape. Any other mode only resets the
		// root size.
		if(mode==7)
		{
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			previewLayoutParams.width = LayoutParams.MATCH_PARENT;
			controlsLayoutParams.width = LayoutParams.MATCH_PARENT;
			previewLayoutParams.height = 0;
			controlsLayoutParams.height = 0;
			controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
			cameraLayoutParams.width = 0;
			timerLayoutParams.width = 0;
			cameraLayoutParams.height = LayoutParams.MATCH_PARENT;
			timerLayoutParams.height = LayoutParams.MATCH_PARENT;
			rootLayout.setOrientation(LinearLayout.VERTICAL);
		}
		else if(mode==2||mode==6)
		{
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			previewLayoutParams.width = 0;
			controlsLayoutParams.width = 0;
			previewLayoutParams.height = LayoutParams.MATCH_PARENT;
			controlsLayoutParams.height = LayoutParams.MATCH_PARENT;
			controlsLayout.setOrientation(LinearLayout.VERTICAL);
			cameraLayoutParams.width = LayoutParams.MATCH_PARENT;
			timerLayoutParams.width = LayoutParams.MATCH_PARENT;
			cameraLayoutParams.height = 0;
			timerLayoutParams.height = 0;
			rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		rootLayout.invalidate();
	}


	// ---------------------------
	// API's for video recording
	// ---------------------------

	private boolean prepareRecorder() {
		// Without an open camera, no recorder is created and the caller reports failure.
		if (camera == null) {
			// no camera is available
			return false;
		}
		try {
			mediaRecorder = new MediaRecorder();

			// Step 1: Unlock and set camera to MediaRecorder
			camera.unlock();
			mediaRecorder.setCamera(camera);

			// Step 2: Set sources
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			// Step 3: Set a CamcorderProfile
			mediaRecorder.setProfile(camcorderProfile);

			KonyApplication.getLogger().log(0, TAG, "Quality = " + quality + "fileFormat = " + camcorderProfile.fileFormat + " width x height =" + camcorderProfile.videoFrameWidth + " x " + camcorderProfile.videoFrameHeight + " videoCodec =" + camcorderProfile.videoCodec + " videoBitRate = " + camcorderProfile.videoBitRate + " videoFrameRate = " + camcorderProfile.videoFrameRate + " audioCodec =" + camcorderProfile.audioCodec + " audioBitRate =" + camcorderProfile.audioBitRate + " audioSampleRate =" + camcorderProfile.audioSampleRate + " no of audioChannels =" + camcorderProfile.audioChannels);

			// Only the 3gp container changes the type; any other format keeps the current value.
			if (camcorderProfile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP) {
				mimeType = "video/3gp";

			}

			// Step 4: Set output file
			outputFile = BitmapLoader.createVideoFile(camcorderProfile.fileFormat, storageMode);
			mediaRecorder.setOutputFile(outputFile.toString());

			// Step 5: Set the preview output
			mediaRecorder.setPreviewDisplay(this.getHolder().getSurface());

			// The limit is applied only when positive; reaching it is reported to the info
			// listener.
			if (maxDuration > 0) {
				KonyApplication.getLogger().log(0, TAG, "video duration set in mili seconds  = " + maxDuration);
				mediaRecorder.setMaxDuration(maxDuration);
			}

			// Step 6: update video rotation and orientation
			mediaRecorder.setOrientationHint(orientationHint);
			// Tracking stops here, so the hint set just above holds for the whole recording.
			if (orientationTracker != null) {
				orientationTracker.disable();
			}


			mediaRecorder.setOnErrorListener(new RecorderErrorListener(this));
			mediaRecorder.setOnInfoListener(new RecorderInfoListener(this));

			// Step 7: Prepare configured MediaRecorder
			mediaRecorder.prepare();

			return true;
		} catch (Exception exception) {
			KonyApplication.getLogger().log(0, TAG, "Exception : " + exception.toString());
			return false;
		}
	}

	/**
	 * Clears the recording flag and disables the record button even when no recorder exists, then
	 * refreshes the camera state and stops orientation tracking.
	 */
	private void releaseRecorder() {
		isRecording = false;
		recordButton.setEnabled(false);
		if (mediaRecorder != null) {
			// Reset before release returns the recorder to its idle state; the camera is locked
			// back only when a recorder existed to hand it back.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			if (camera != null) {
				camera.lock();
			}
		}
		refreshCameraState();
		if (orientationTracker != null) {
			orientationTracker.disable();
		}
	}

	final void cancelTimer() {
		if (recordTimer != null) {
			recordTimer.cancel();
		}
		// Cleared in every case, so a later `startRecording` always creates a fresh Timer.
		recordTimer = null;
	}

	// APIs to initialize video camera properties
	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void setVideoStabilization(boolean videoStabilization) {
		this.videoStabilization = videoStabilization;
	}

	public void setMaxDuration(int duration) {
		maxDuration = duration;
	}


	public void startVideoCapture() {
		KonyApplication.getLogger().log(0, TAG, "startVideoCapture() is caleld ");

		// The flag guard makes repeated start calls do nothing while a recording runs;
		// `stopVideoCapture` uses the same guard in reverse.
		if (!isRecording) {
			startRecording();
		}
	}

	public void stopVideoCapture() {
		KonyApplication.getLogger().log(0, TAG, "stopVideoCapture is called");

		if (isRecording) {
			stopRecording();
		}
	}


	final void startRecording() {

		if (prepareRecorder()) {
			try {
				recordButton.setText(recordingLabel);
				recordButton.setAccessibilityDescription(contentDescription);
				if (recordingStyle != null) {
					recordButton.setFocusSkin(recordingStyle);
					recordButton.setBackgroundDrawable(recordingStyle.getBackgroundDrawable());
				} else {
					recordButton.setBackgroundDrawable(defaultBackground);
				}
				// Button text and skin switch before `start`; if `start` throws,
				// `handleRecordingFailure` releases the recorder.
				mediaRecorder.start();

				recordTimer = new Timer();
				TimerTask timer = new ElapsedTimeTask(this);
				// The elapsed-time task first runs one second after start and then every second
				// until `cancelTimer`.
				recordTimer.schedule(timer, 1000, 1000);

				// Set only after `start` and scheduling succeed, so a failed start never leaves
				// the flag true.
				isRecording = true;
				return;
			} catch (Exception excep) {
				KonyApplication.getLogger().log(0, TAG, "MediaRecorder.start() exception  = " + excep.toString());
			}
		}
		handleRecordingFailure();
	}


	// Load the saved video to content provider and fire successfull callback
	final void stopRecording() {
		try {
			if (mediaRecorder != null) {
				mediaRecorder.stop();
			}
			cancelTimer();
			recordButton.setEnabled(false);

			// A missing or empty file counts as failure, so a recording with no data is reported
			// through the failure callback, not as a result.
			if (outputFile != null && outputFile.length() >= 1) {
				Uri uri = null;

				// Mode 2 reports a file URI. Mode 1 adds a media store entry and reports its
				// content URI. Any other mode reports success with a null URI.
				switch (storageMode) {
					case 2:
						uri = Uri.fromFile(outputFile);
						break;
					case 1:
						ContentValues values = new ContentValues(5);
						values.put(Video.VideoColumns.TITLE, "App Recorded Video");
						values.put(Video.VideoColumns.DESCRIPTION, "Recorded via application");
						values.put(Video.VideoColumns.MIME_TYPE, mimeType);
						values.put(Video.VideoColumns.DATA, outputFile.toString());
						// Resolution is stored as width x height from the active profile, e.g.
						// "1280x720".
						values.put(Video.VideoColumns.RESOLUTION, Integer.toString(camcorderProfile.videoFrameWidth) + "x" + Integer.toString(camcorderProfile.videoFrameHeight));

						uri = KonyMain.getAppContext().getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI,values);
						break;
				}

				captureResultListener.onCaptureResult(true, uri);

			} else {
				handleRecordingFailure();
			}

			releaseRecorder();
			isRecording = false;
			return;
		} catch (Exception exception) {
			KonyApplication.getLogger().log(0, TAG, "exception while stoping the media recorder , exception = " + exception.toString());
			cancelTimer();
			handleRecordingFailure();
		}
	}


	//Set the styles of the recording button, timer label

	public void setIdleStyle(Skin idleSkin) {
		idleStyle = idleSkin;
		// A null skin only clears the stored style; the button keeps its current look.
		if (idleStyle != null) {
			recordButton.setFocusSkin(idleSkin);
			recordButton.setBackgroundDrawable(idleSkin.getBackgroundDrawable());
		}
	}

	public void setIdleLabel(String label) {
		recordButton.setText(label);
	}

	public void setRecordingStyle(Skin recordingSkin) {
		recordingStyle = recordingSkin;
	}

	public void setRecordingLabel(String label) {
		recordingLabel = label;
	}

	public void setTimerStyle(Skin timerSkin) {
		timerStyle = timerSkin;

		if (timerStyle != null) {
			timerLabel.setSkin(timerSkin);
			timerLabel.setBackgroundDrawable(timerSkin.getBackgroundDrawable());
		}
	}

	/**
	 * Visibility of camera controls
	 */
	@Override
	public void setControlsHidden(boolean controlsHidden) {
		// Visibility changes only when the value differs, so repeat calls with the same value do
		// nothing.
		if (this.controlsHidden != controlsHidden) {
			this.controlsHidden = controlsHidden;
			controlsLayout.setVisibility(this.controlsHidden ? View.GONE : View.VISIBLE);
		}
	}

	// ---------------------------
	// video camera life cycle
	// ---------------------------

	@Override
	public void onStop() {
		// While recording, the base stop is skipped, so the camera stays held by the recorder.
		if (isRecording) {
			//no need to call super.onStop if the camera is opened for video capture
		} else {
			super.onStop();
		}
	}

	@Override
	public String getWidgetType() {
		return TAG;
	}

	@Override
	public void onRelease() {
		super.onRelease();
		// The drawable's callback is cleared before it is dropped, so the drawable no longer
		// refers back to a view.
		if (timerBackground != null) {
			timerBackground.setCallback(null);
			timerBackground = null;
		}
	}

	@Override
	public void setContentDescription(String description) {
		recordButton.setAccessibilityDescription(description);
	}

	public void setContentDescriptionText(String accessibilityText) {
		contentDescription = accessibilityText;
	}

	public void setTimerTemplate(LuaTable timerTemplate, String timerLabel, int timerMode) {
		this.timerTemplate = timerTemplate;
		this.timerMode = timerMode;
		// The label text and mode go straight to the timer label, while the template and mode are
		// also kept on this view.
		this.timerLabel.setAccessibilityLabel(timerLabel, timerMode);
	}

	final class OrientationTracker extends OrientationEventListener {

		private VideoCameraView iVideoCamera;

		public OrientationTracker(Context context) {
			super(context);
			this.iVideoCamera = VideoCameraView.this;
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
			// Sensor angles are rounded to the nearest multiple of 90, e.g. 100 gives 145/90*90 =
			// 90 and 350 gives 360, which the modulo below treats as 0.
			int newOrientation = ((orientation + 45) / 90 * 90);
			if (newOrientation != iVideoCamera.mOrientation) {
				iVideoCamera.mOrientation = newOrientation;

				Camera.CameraInfo info =
						new android.hardware.Camera.CameraInfo();
				android.hardware.Camera.getCameraInfo(iVideoCamera.cameraId, info);
				int rotation;
				int degrees = iVideoCamera.mOrientation;
				// Front cameras are mirrored, so device rotation is subtracted, e.g. sensor 270
				// and device 90 give (270-90+360)%360 = 180. Back cameras add it, e.g. sensor 90
				// and device 90 give 180.
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					rotation = (info.orientation - degrees + 360) % 360;
				} else {
					rotation = (info.orientation + degrees) % 360;
				}
				iVideoCamera.orientationHint = rotation;
			}
		}
	}

	@Override
	public void resetState() {
		// Restores every setting changed by the setters, capture calls and layout to its default
		// value, so the view can be used again for a new capture.
		rootLayout.setVisibility(View.VISIBLE);
		whiteBalance = 4;
		setControlsHidden(false);
		displayRotation = -1;
		requestedOrientation = -1;
		pinchZoomEnabled = false;
		captureResult = null;
		captureSource = null;
		captureCallback = null;

		recordButton.setFocusSkin((Skin) null);

		if (defaultBackground != null) {
			recordButton.setBackgroundDrawable(defaultBackground);
		}

		recordingStyle = null;

		// Any running timer is stopped before the label text returns to zero, so a late tick
		// cannot overwrite the reset text.
		cancelTimer();
		timerLabel.setText("00:00:00");

		recordingStyle = null;
		timerLabel.setBackgroundDrawable(timerBackground);

		focusMode = 1;

		quality = BitmapLoader.DEFAULT_VIDEO_QUALITY;
		videoStabilization = false;
		maxDuration = -1;
		mimeType = "video/mp4";

		mOrientation = -1;
		orientationHint = 0;
		camcorderProfile = null;
		// The flag is cleared directly; any recorder still present is not released here.
		isRecording = false;

		recordButton.setAccessibilityDescription(null);
		contentDescription = null;

		timerLabel.setAccessibilityLabel(null, 1);
		timerTemplate = null;
		timerMode = 1;
	}

	public boolean isRecording() {
		return isRecording;
	}

	final void handleRecordingFailure() {
		// Code 6 is the only failure code sent from this class; the recorder is released even when
		// no callback is set.
		if (captureCallback != null) {
			captureCallback.onFailure(6);
		}

		releaseRecorder();
	}

}
