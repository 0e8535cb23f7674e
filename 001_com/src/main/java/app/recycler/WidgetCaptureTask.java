package app.recycler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.solvavo.android.KonyMain;

/** Run on the UI thread: draws the screen's area of a widget, as the user sees it, into out[0]. */
final class WidgetCaptureTask implements Runnable {

	private final Rect area;
	private final Bitmap[] out;

	/** For the image being made from the widget, which sits on the screen's area. */
	WidgetCaptureTask(KonyImage image, Rect area, Bitmap[] out) {
		this.area = area;
		this.out = out;
	}

	@Override
	public void run() {
		Activity activity = KonyMain.getActivityContext();
		if (activity == null || area.width() <= 0 || area.height() <= 0) {
			return;
		}
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap capture = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(capture);
		canvas.translate(-area.left, -area.top);
		root.draw(canvas);
		out[0] = capture;
	}
}
