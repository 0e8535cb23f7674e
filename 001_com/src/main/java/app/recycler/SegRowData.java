package app.recycler;

import android.view.View;

import com.solvavo.api.ui.Skin;

/** A legacy segment row's own state: its skin, whether it can be tapped, and its selection image's view. */
final class SegRowData {
	Skin skin;
	boolean enabled = true;
	View imageView;
}
