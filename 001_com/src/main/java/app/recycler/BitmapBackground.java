package app.recycler;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.solvavo.android.KonyMain;

/** A bitmap, decoded from the app's image data, drawn as a view's background in the screen's density. */
public class BitmapBackground extends BitmapDrawable {

	public BitmapBackground(Bitmap bitmap) {
		super(KonyMain.getAppContext().getResources(), bitmap);
	}
}
