package app.recycler;

/** The tag of a legacy segment's row view: its section, row, and place among the rows without headers. */
class SegViewTag {
	int section;
	int row;
	int position;
}
