package app.recycler;

import java.util.Vector;

/** A legacy segment's rows in list order, section headers among them. */
final class SegData {
	final Vector<SegState.SegRow> rows = new Vector<>();

	/** The list position of the row at section, row (-1 for the section's header); -1 when there is none. */
	int getRowIndex(int section, int row) {
		for (int i = 0; i < rows.size(); i++) {
			SegState.SegRow entry = rows.get(i);
			if (entry.section == section && entry.row == row) {
				return i;
			}
		}
		return -1;
	}
}
