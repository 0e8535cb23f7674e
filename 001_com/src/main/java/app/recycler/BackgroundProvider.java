package app.recycler;

import android.graphics.drawable.Drawable;

/** Makes a view's background in place of the one its skins give; null keeps the skins'. */
public interface BackgroundProvider {

	Drawable createBackground();
}
