package app.recycler;

import com.solvavo.api.ui.Skin;

/** The view of a legacy segment: it takes its layout parameters once, and its background from the segment's skin. */
interface SegLayoutHost {

	void applyLayoutParams();

	void setBackgroundSkin(Skin skin);
}
