package com.solvavo.android;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import app.recycler.AppConfig2;

import com.solvavo.api.ui.Skin;

/**
 * The forms' action bar: the activity's {@link Toolbar} ({@link KonyMain#getToolbar()}), which a form puts at its top
 * in place of its own title bar when the app's setting {@code ActionBar=true} says so; its title, background, home
 * (up) button, which works as the back key, and the window's full-screen and translucent status bar.
 */
public final class ActionBarHelper {

	private ActionBarHelper() {
	}

	public static boolean isActionBarEnabled() {
		return AppConfig2.isActionBarEnabled();
	}

	/** The theme's action bar height in pixels. */
	public static int getActionBarHeight() {
		TypedValue value = new TypedValue();
		Activity activity = KonyMain.getActivityContext();
		if (activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
			return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
		}
		return 0;
	}

	private static Toolbar toolbar() {
		return isActionBarEnabled() ? KonyMain.getToolbar() : null;
	}

	public static void setTitle(String title, Skin skin) {
		Toolbar toolbar = toolbar();
		if (toolbar != null) {
			toolbar.setTitle(title);
			if (skin != null) {
				toolbar.setTitleTextColor(skin.getFontColor());
			}
		}
	}

	public static void setBackground(Drawable background) {
		Toolbar toolbar = toolbar();
		if (toolbar != null) {
			toolbar.setBackground(background);
		}
	}

	/** Shows the home (up) button, which presses the back key. */
	public static void setDisplayHomeAsUp(boolean show) {
		Toolbar toolbar = toolbar();
		if (toolbar == null) {
			return;
		}
		if (!show) {
			toolbar.setNavigationIcon((Drawable) null);
			return;
		}
		toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KonyMain.getActivityContext().onBackPressed();
			}
		});
	}

	public static void setHomeContentDescription(String description) {
		Toolbar toolbar = toolbar();
		if (toolbar != null) {
			toolbar.setNavigationContentDescription(description);
		}
	}

	public static void setStatusText(String text) {
		Toolbar toolbar = toolbar();
		if (toolbar != null) {
			toolbar.setSubtitle(text);
		}
	}

	public static void setFullScreen(boolean fullScreen) {
		setWindowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN, fullScreen);
	}

	public static void setTranslucent(boolean translucent) {
		setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, translucent);
	}

	private static void setWindowFlag(int flag, boolean on) {
		if (on) {
			KonyMain.getActivityContext().getWindow().addFlags(flag);
		} else {
			KonyMain.getActivityContext().getWindow().clearFlags(flag);
		}
	}
}
