/*
 * Holds a single SegmentRowData, passed in at construction, as a segment row entry.
 */
package app.recycler;

/**
* Segment Row Entry
*/
final class SegmentEntry {

	SegmentRowData row;

	SegmentEntry(SegmentRowData row) {
        this.row = row;
    }

}
