/*
 * Wraps one ListItem so it can be stored in a section's row vector.
 */
package app.recycler;

public final class RowHolder {
    public ListItem item;

    public RowHolder(ListItem item) {
        this.item = item;
    }
}
