package app.recycler;

/** Told which row a legacy segment's page view shows or had tapped. */
interface SegPageListener {

	void onPageSelected(int section, int row, boolean selected);
}
