/*
 * Holds one section: its header row data and the vector of row entries beneath it.
 */
package app.recycler;

import java.util.Vector;

public final class SectionData {

    /**
     * Neither constructor sets this, so it is null until assigned.
     */
    Vector<SegmentEntry> rows;
    SegmentRowData header;

    SectionData() {
    }

    SectionData(SegmentRowData header) {
        this.header = header;
    }

}
