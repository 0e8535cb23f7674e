/*
 * Maps a single flat position sequence onto a vector of sections, each holding rows and, when
 * hasHeaderFooter is set, a header slot before its rows and a footer slot after them. The counting
 * and lookup methods walk the shared sections vector from its start, so a section's flat offset is
 * the sum of the slots of the sections before it. flatIndexOf and toSectionIndices convert between
 * flat positions and [section, row] pairs, with row -1 standing for a header. swapItems reorders
 * holders in place through the private row helpers. Every section needs a non-null rows vector
 * before any of these run.
 */
package app.recycler;

import com.solvavo.api.ui.WidgetBase;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

public final class SectionedAdapter {
    /**
     * Last total stored by refreshItemCount.
     */
    private int itemCount = 0;
    public boolean hasHeaderFooter = false;
    public boolean isEditing = false;
    public boolean isReordering = false;
    public int selectedIndex = -1;
    public int pressedIndex = -1;
    public ListItem currentItem = null;
    public Skin selectedItem;
    public Skin focusedItem;
    public LuaTable dataTable = null;
    public Skin draggedItem;
    public LuaTable metaTable = null;
    public Skin pressedItem;
    public int scrollOffset = 0;
    public int scrollRange = 0;
    public int layout = 1;
    public int columnCount = 1;
    /**
     * Held by reference as passed to the constructor, so reorders made by swapItems change the
     * caller's vector too.
     */
    private Vector<Section> sections;
    /**
     * Starts empty; LinkedHashMap keeps its keys in insertion order.
     */
    public LinkedHashMap<Integer, Object> itemCache;

    static {
        Boolean.valueOf(true);
        Boolean.valueOf(false);
    }

    public SectionedAdapter(Vector<Section> sections) {
        this.sections = sections;
        this.itemCache = new LinkedHashMap<Integer, Object>();
    }

    /**
     * Counts sections that have a header; the totals add this only when hasHeaderFooter is set.
     */
    private int countHeaders() {
        int size = this.sections.size();
        int count = 0;

        for(int i = 0; i < size; ++i) {
            if (this.sections.get(i).header != null) {
                ++count;
            }
        }

        return count;
    }

    private int countFooters() {
        int size = this.sections.size();
        int count = 0;

        for(int i = 0; i < size; ++i) {
            if (this.sections.get(i).footer != null) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Two sections with 3 and 2 rows, the first with a header and footer and the second with a
     * header only, give 5 rows plus 3 slots, 8 in total, with hasHeaderFooter set, and 5 without
     * it. The result is also kept in itemCount.
     */
    public final int refreshItemCount() {
        int size = this.sections.size();
        int total = 0;

        for (int i = 0; i < size; i++) {
            total += this.sections.get(i).rows.size();
        }

        if (this.hasHeaderFooter) {
            total += (this.countHeaders() + this.countFooters());
        }

        this.itemCount = total;
        return total;
    }

    /**
     * Earlier sections always count their header and footer here, whatever hasHeaderFooter says.
     * With sections [header, 3 rows, footer] and [header, 2 rows], the pair (1, 0) gives 5 + 1 =
     * 6. A section index out of range returns -1.
     */
    public final int flatIndexOf(int sectionIdx, int rowIdx) {
        int result = -1;
        int sectionCount = this.sections.size();

        if (sectionCount > 0 && sectionIdx >= 0 && sectionIdx < this.sections.size()) {
            int flatIndex = 0;
            boolean found = false;

            for (int i = 0; i < sectionCount; i++) {
                Section section = this.sections.get(i);
                int rowCount = section.rows.size();

                if (i != sectionIdx) {
                    flatIndex += rowCount;

                    if (section.header != null) {
                        flatIndex++;
                    }

                    if (section.footer != null) {
                        flatIndex++;
                    }
                } else if (rowIdx == -1 || rowIdx >= rowCount) {
                    // a header position only exists when the section has a header
                    if (rowIdx == -1 && section.header == null) {
                        break;
                    }

                    // Reached for row -1 in a section with a header, or for a row at or past the
                    // row count. Both resolve to the section's first slot, which is its header
                    // when it has one.
                    found = true;
                    break;
                } else {
                    if (section.header != null) {
                        flatIndex++;
                    }

                    flatIndex += rowIdx;
                    found = true;
                    break;
                }
            }

            if (found && flatIndex >= 0) {
                result = flatIndex;
            }
        }

        if (result != -1) {
            result = result + 0;
        }

        return result;
    }

    /**
     * Same total as refreshItemCount, but nothing is cached.
     */
    public final int getTotalCount() {
        int total = 0;
        int sectionCount = this.sections.size();

        for (int i = 0; i < sectionCount; i++) {
            total += this.sections.get(i).rows.size();
        }

        if (this.hasHeaderFooter) {
            total += (this.countHeaders() + this.countFooters());
        }

        return total;
    }

    /**
     * With hasHeaderFooter, each section spans its header, rows and footer slots, and the index is
     * reduced by whole sections until it falls inside one. In a section with a header, 2 rows and
     * a footer, slot 0 is the header, slot 3 is the footer and slot 2 maps to rows.get(1). Without
     * the flag only rows are counted, so headers and footers are never returned. Past the end the
     * result is null.
     */
    private ListItem itemAtFlatIndex(int flatIndex) {
        int sectionCount;

        if (this.hasHeaderFooter) {
            sectionCount = this.sections.size();

            for (int i = 0; i < sectionCount; i++) {
                Section section = this.sections.get(i);
                Vector<RowHolder> rows = section.rows;
                int totalItems = rows.size();

                if (section.header != null) {
                    ++totalItems;
                }

                if (section.footer != null) {
                    ++totalItems;
                }

                if (flatIndex < totalItems) {
                    if (flatIndex == 0 && section.header != null) {
                        return section.header;
                    } else if (flatIndex == totalItems - 1 && section.footer != null) {
                        return section.footer;
                    }

                    // skip the header slot if the section has one
                    return rows.get(flatIndex - (section.header != null ? 1 : 0)).item;
                }

                flatIndex -= totalItems;
            }

            return null;
        }

        sectionCount = this.sections.size();

        for (int i = 0; i < sectionCount; i++) {
            Vector<RowHolder> row = this.sections.get(i).rows;

            if (flatIndex < row.size()) {
                return row.get(flatIndex).item;
            }

            flatIndex -= row.size();
        }

        return null;
    }

    /**
     * A negative index, or one at or past the total, gives null; any other index goes through
     * itemAtFlatIndex.
     */
    public final ListItem getItem(int index) {
        if (index < 0) {
            return null;
        }

        int total = this.getTotalCount();

        if (index < 0) {
            return ((Vector<ListItem>) null).get(index);
        }

        total += 0;

        if (index < total) {
            return itemAtFlatIndex(index + 0);
        }

        return null;
    }

    /**
     * An index at or past the total, or a slot that resolves to no item, yields view type 0.
     */
    public final int getItemViewType(int index) {
        int total = this.getTotalCount();

        if (index < 0) {
            return ((Vector<ListItem>) null).get(index).viewType;
        }

        total += 0;

        if (index < total) {
            index -= 0;
            ListItem item = itemAtFlatIndex(index);

            if (item != null) {
                return item.viewType;
            }
        }

        return 0;
    }

    /**
     * Counts rows only, never header or footer slots. sectionIdx advances only when
     * hasHeaderFooter is set, so without it the result is section 0 paired with the offset inside
     * whichever section holds the position. With rows 3 and 2 and the flag set, position 4 leaves
     * 1 after the first section and returns [1, 1]. A position past the last row returns null.
     */
    public final int[] findSectionPosition(int position) {
        int result = -1;

        if (position < 0) {
            return null;
        }

        int lastSectionIdx = this.sections.size() - 1;
        int sectionIdx = 0;
        boolean found = false;

        for (Section section : this.sections) {
            int rowCount = section.rows.size();

            if (position < rowCount) {
                found = true;
                break;
            }

            position -= rowCount;

            if (position == 0 && sectionIdx == lastSectionIdx) {
                break;
            }

            if (this.hasHeaderFooter) {
                ++sectionIdx;
            }
        }

        if (found) {
            result = sectionIdx;
        }

        if (result != -1) {
            return new int[]{sectionIdx, position};
        }

        return null;
    }

    /**
     * Inverse of the header-aware layout: row -1 is the header slot, and a footer slot comes back
     * as a row equal to the row count. Without hasHeaderFooter only section 0 is consulted. With
     * [header, 3 rows, footer] and [header, 2 rows], global 6 passes the first section's 5 slots
     * and lands on [1, 0], while global 4 gives [0, 3], the first footer.
     */
    public final int[] toSectionIndices(int globalIndex) {
        if (this.sections == null || this.sections.isEmpty()) {
            return null;
        }
        int remaining = globalIndex - 0;

        if (remaining < 0) {
            return null;
        }
        if (!this.hasHeaderFooter) {
            if (remaining < this.sections.get(0).rows.size()) {
                return new int[]{0, remaining};
            }
            return null;
        }
        int n = this.sections.size();
        for (int sectionIdx = 0; sectionIdx < n; ++sectionIdx) {
            Section section = this.sections.get(sectionIdx);
            int totalInSection = section.rows.size();
            if (section.header != null) {
                ++totalInSection;
            }
            if (section.footer != null) {
                ++totalInSection;
            }
            if (remaining < totalInSection) {
                if (section.header == null) {
                    return new int[]{sectionIdx, remaining};
                }
                if (remaining == 0) {
                    return new int[]{sectionIdx, -1};
                }
                return new int[]{sectionIdx, remaining - 1};
            }
            remaining -= totalInSection;
        }
        return null;
    }

    /**
     * Finds a header or row by identity and returns its flat position; footers are never matched.
     * A header sits at its section's starting offset, and a row comes after that offset plus one
     * if the section has a header. When nothing matches, refreshItemCount runs and -1 is returned.
     * Without hasHeaderFooter only section 0's rows are searched.
     */
    public final int indexOfItem(ListItem item) {
        if (item == null) {
            return -1;
        }

        int index = -1;

        if (this.hasHeaderFooter) {
            if (this.sections == null) {
                return -1;
            }

            int sectionCount = this.sections.size();
            int flatOffset = 0;

            for (int i = 0; i < sectionCount; i++) {
                Section section = this.sections.get(i);

                if (section.header == item) {
                    int headerIndex = 0;

                    if (i != 0) {
                        headerIndex = flatOffset;
                    }

                    return headerIndex;
                }

                Vector<RowHolder> rows = section.rows;
                int rowPos = indexOfItemInRows(rows, item);

                if (rowPos != -1) {
                    index = flatOffset;

                    if (section.header != null) {
                        index = flatOffset + 1;
                    }

                    return index + rowPos;
                }

                flatOffset += rows.size();

                if (section.header != null) {
                    flatOffset++;
                }

                if (section.footer != null) {
                    flatOffset++;
                }
            }

            refreshItemCount();
            index = -1;
        } else if (this.sections != null) {
            return indexOfItemInRows(this.sections.get(0).rows, item);
        }

        return index;
    }

    /**
     * Compares with ==, so only the same ListItem instance matches. Returns the first match, or -1
     * when the item is absent or the target is null.
     */
    public static int indexOfItemInRows(Vector<RowHolder> rows, ListItem targetItem) {
        if (targetItem == null) {
            return -1;
        }

        int index = -1;
        int size = rows.size();

        for (int i = 0; i < size; i++) {
            if (rows.get(i).item == targetItem) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Both arguments are [section, row] pairs. Within one section with non-negative rows, the two
     * holders trade places, and each insertRow replaces in place so sizes stay the same. Otherwise
     * the source row is removed and its holder moves to the front of a different target section.
     * When both pairs share a section and a row is negative, it moves to the end of the previous
     * section instead, so section 0 returns early. This move ignores the target row and decrements
     * the caller's secIdxTo[0].
     */
    public final void swapItems(int[] secIdxFrom, int[] secIdxTo) {
        // Both holders are read before any change, so the swap works with the original objects
        // even after the vectors shift.
        RowHolder fromData = this.rowAt(secIdxFrom[0], secIdxFrom[1]);
        RowHolder toData = this.rowAt(secIdxTo[0], secIdxTo[1]);

        if (secIdxFrom[0] == secIdxTo[0] && secIdxFrom[1] >= 0 && secIdxTo[1] >= 0) {
            // swap within the same section
            this.insertRow(this.sections.get(secIdxFrom[0]).rows, secIdxFrom[1], toData, true, -1);
            this.insertRow(this.sections.get(secIdxTo[0]).rows, secIdxTo[1], fromData, true, -1);
        } else {
            int direction;

            if (secIdxFrom[0] == secIdxTo[0]) {
                if (secIdxTo[0] == 0) {
                    return;
                }

                --secIdxTo[0];
                direction = 0;
            } else {
                direction = 1;
            }

            this.removeRowAt(this.sections.get(secIdxFrom[0]).rows, secIdxFrom[1]);
            this.insertRow(this.sections.get(secIdxTo[0]).rows, secIdxTo[1], fromData, false, direction);
        }
    }

    /**
     * Returns null for a negative index or for a section with no rows; a position past the end
     * still reaches Vector.get, which throws.
     */
    private RowHolder rowAt(int sectionIdx, int position) {
        RowHolder row = null;

        if (sectionIdx >= 0 && position >= 0) {
            Section section = this.sections.get(sectionIdx);

            if (section.rows != null && section.rows.size() > 0) {
                row = section.rows.get(position);
            }
        }

        return row;
    }

    /**
     * With replaceInPlace, the old holder is removed and the new one is put at the same index, or
     * appended when the index is out of range. Otherwise direction 0 appends, 1 prepends, and any
     * other value adds nothing.
     */
    private void insertRow(Vector<RowHolder> rows, int position, RowHolder rowHolder, boolean replaceInPlace, int direction) {
        if (replaceInPlace) {
            this.removeRowAt(rows, position);

            if (position >= 0 && position <= rows.size()) {
                rows.add(position, rowHolder);
            } else {
                rows.add(rowHolder);
            }
        } else {
            switch (direction) {
                case 0:
                    rows.add(rows.size(), rowHolder);
                    break;
                case 1:
                    rows.add(0, rowHolder);
                    break;
            }
        }
    }

    /**
     * Out-of-range positions are ignored rather than thrown.
     */
    private static void removeRowAt(Vector<RowHolder> rows, int position) {
        if (position >= 0 && position <= rows.size() - 1) {
            rows.remove(position);
        }
    }

    /**
     * Sets a full-size width for layout 1 or a full-size height for layout 2 through the
     * container's table; other values change nothing.
     */
    public final void applyLayout(WidgetBase container) {
        if (this.layout == 1) {
            container.setTable("width", "100%");
        } else if (this.layout == 2) {
            container.setTable("height", "100%");
        }
    }
}
