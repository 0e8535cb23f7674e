/*
 * One section: its row holders plus an optional header and footer item; both constructors leave
 * rows null.
 */
package app.recycler;

import java.util.Vector;

public final class Section {
    public Vector<RowHolder> rows;
    public ListItem header;
    public ListItem footer;

    public Section() {
    }

    public Section(ListItem header) {
        this.header = header;
    }
}
