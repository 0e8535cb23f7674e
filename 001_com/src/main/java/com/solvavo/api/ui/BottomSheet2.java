/*
 * Wraps a Material bottom-sheet dialog so callers can register one callback per sheet event and
 * control dimming, peek height and state. The constructor installs show and dismiss handlers that
 * forward to the registered callbacks. setContentView must run before the behavior-based setters:
 * it fetches the BottomSheetBehavior and attaches a BottomSheetStateCallback, which reads the
 * package-visible listener fields to report drag, settle, slide, expand and collapse. Showing is
 * refused when the app activity is missing or finishing.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public final class BottomSheet2 extends
		BottomSheetDialog implements Tagged {

	private View contentView;
	/**
	 * Kept so the show handler can reapply it, since the window may not exist yet when
	 * setDimPercent runs.
	 */
	private float dimAmount = 0.6f;

	/**
	 * Null until setContentView runs, so the setters that use it do nothing before then.
	 */
	private BottomSheetBehavior<View> behavior;

	private DialogInterface.OnDismissListener dismissHandler = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (dismissCallback != null) {
				dismissCallback.onDismiss();
			}
		}
	};
	/**
	 * Reapplies the stored dim amount on every show, then tells the ready listener.
	 */
	private DialogInterface.OnShowListener showHandler = new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			Window window = getWindow();
			if (window != null) {
				window.setDimAmount(dimAmount);
			}
			if (readyListener != null) {
				readyListener.onReady();
			}
		}
	};

	public BottomSheet2(@NonNull Context context) {
		super(context);
		setOnDismissListener(dismissHandler);
		setOnShowListener(showHandler);
	}

	/**
	 * Turns a percentage into a window dim amount: 40 gives 0.6 and 100 gives 0.0, while the
	 * absolute value makes 150 give 0.5 instead of a negative.
	 */
	public final void setDimPercent(int aPercent) {
		KonyApplication.getLogger().log(0, "KonyBottomSheet", "SetBlur = " + aPercent);
		dimAmount = Math.abs(1.0f - (float) aPercent / 100.0f);
		if (getWindow() != null) {
			getWindow().setDimAmount(dimAmount);
		}
	}

	public static interface CollapsedListener {

		public void onCollapsed();
	}

	CollapsedListener collapsedListener;

	public final void setCollapsedListener(CollapsedListener aListener) {
		collapsedListener = aListener;
	}

	public static interface ExpandedListener {

		public void onExpanded();
	}

	ExpandedListener expandedListener;

	public final void setExpandedListener(ExpandedListener aListener) {
		expandedListener = aListener;
	}

	public static interface DismissCallback {

		public void onDismiss();
	}

	DismissCallback dismissCallback;

	public final void setDismissCallback(DismissCallback aCallback) {
		dismissCallback = aCallback;
	}

	public static interface DragStartListener {

		public void onDragStart();
	}

	DragStartListener dragListener;

	public final void setDragListener(DragStartListener aListener) {
		dragListener = aListener;
	}

	public static interface SettlingListener {

		public void onSettling();
	}

	SettlingListener settlingListener;

	public final void setSettlingListener(SettlingListener aListener) {
		settlingListener = aListener;
	}

	public static interface SlideListener {

		public void onSlide(float aPercentage);
	}

	SlideListener slideListener;

	public final void setSlideListener(SlideListener aListener) {
		slideListener = aListener;
	}

	public static interface ReadyListener {

		public void onReady();
	}

	ReadyListener readyListener;

	public final void setReadyListener(ReadyListener aListener) {
		readyListener = aListener;
	}

	@Override
	public void show() {
		KonyMain activity = KonyMain.getActivityContext();

		// For a missing or finishing activity the dialog is skipped silently, so no ready callback
		// follows.
		if (activity == null || (activity != null && activity.isFinishing())) {
			return;
		}

		super.show();
	}

	public final void setPeekHeight(int aPeekHeight) {
		if (behavior != null) {
			behavior.setPeekHeight(aPeekHeight);
		}
	}

	public final void setSkipCollapsed(boolean aSkip) {
		if (behavior != null) {
			behavior.setSkipCollapsed(aSkip);
		}
	}

	/**
	 * Only the expanded and collapsed states are passed on; any other state value is ignored.
	 */
	public final void setState(int aState) {
		if (behavior != null &&
						(aState == BottomSheetBehavior.STATE_EXPANDED || aState == BottomSheetBehavior.STATE_COLLAPSED)) {
			behavior.setState(aState);
		}
	}

	@Override
	public void setContentView(@NonNull View view) {
		// A view still attached elsewhere is detached first, because adding a view that already
		// has a parent throws.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {

			KonyApplication.getLogger().log(0,  "KonyBottomSheet",
							"The child being added already has a parent so removing it");

			parent.removeView(view);
		}

		this.contentView = view;

		super.setContentView(this.contentView);
		// The content view's parent is the sheet container that carries the behavior; each call
		// installs a new callback in place of the previous one.
		behavior = BottomSheetBehavior.from((View) this.contentView.getParent());

		behavior.setBottomSheetCallback(new BottomSheetStateCallback(this));
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Empties the content view only when it is a ViewGroup; the behavior and listeners stay in
	 * place.
	 */
	public void removeAll() {
		if (this.contentView instanceof ViewGroup) {
			((ViewGroup) this.contentView).removeAllViews();
		}
	}

	@Override
	public String getWidgetType() {
		return "KonyBottomSheet";
	}
}
