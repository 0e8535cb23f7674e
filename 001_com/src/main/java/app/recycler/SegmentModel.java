/*
 * Maps between one flat list of positions and the sections that hold the rows, so that each row
 * can be found by a single index. The flat layout is: the optional header rows, then for each
 * section its header slot (when hasHeaders is set and the header is non-null) followed by its
 * rows, then the optional footer rows. getRow, getRowType and indexOfRow convert between flat
 * positions and row objects. toFlatIndex, toSectionPosition and toSectionIndex convert between
 * flat positions and {section, row} pairs, using row -1 for a section header. moveEntry edits the
 * sections' row vectors in place.
 */
package app.recycler;

import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Model-View-Controller Pattern's Model Class
 */

public final class SegmentModel {

    /**
     * When true, each section with a non-null header takes one flat slot before its rows; when
     * false, getItemCount, getRowAt, toSectionPosition and indexOfRow ignore section headers.
     */
    protected boolean hasHeaders;
    protected boolean hasFooters;
    protected boolean wrapHeight;
    protected Skin rowSkin;
    protected Skin headerSkin;
    protected Skin footerSkin;
    protected Skin selectedSkin;
    protected Skin focusSkin;

    protected int selectedSection;
    protected int selectedRow;
    protected SegmentRowData focusedRow;
    protected LuaTable sectionTable;
    protected LuaTable dataTable;

    static {
        Boolean.valueOf(true);
        Boolean.valueOf(false);
    }
	
	protected int headerCount;
	protected int footerCount;
	private Vector<SectionData> sections;
	private Vector<SegmentRowData> headerRows;
	private Vector<SegmentRowData> footerRows;
	/**
	 * Keyed by integer and read back by getRowByKey, which casts the stored value to
	 * SegmentRowData.
	 */
	protected LinkedHashMap<Integer, Object> rowMap;
	// Cache count for all rows, inclusive of header and footer rows
	private int cachedCount = 0;

    /**
     * Keeps the passed vector itself, not a copy, so moveEntry reorders the caller's sections, and
     * the caller's later changes show up in every count.
     */
    public SegmentModel(Vector<SectionData> sections) {
        hasHeaders = false;
        hasFooters = false;
        wrapHeight = false;
        selectedSection = -1;
        selectedRow = -1;
        focusedRow = null;
        sectionTable = null;
        dataTable = null;
        headerCount = 0;
        footerCount = 0;
        this.sections = sections;
        rowMap = new LinkedHashMap<Integer, Object>();
    }

    /**
     * Header and footer rows may stay null; each method that reads them treats null as zero rows.
     */
    public final void setHeaderRows(Vector<SegmentRowData> rows) {
        headerRows = rows;
    }

    public final void setFooterRows(Vector<SegmentRowData> rows) {
        footerRows = rows;
    }

    /**
     * Counts the sections whose header is non-null, whether or not hasHeaders is set; the callers
     * add this count only when hasHeaders is set.
     */
    private int countHeaders() {
    	int count = 0;
    	int size = sections.size();
    	for (int i = 0; i < size; i++) {
    		if (sections.get(i).header != null) {
    			count++;
    		}
    	}
    	return count;
    }

    /**
     * Total flat length: header rows, all section rows and footer rows, plus one slot per section
     * header when hasHeaders is set. Example: 1 header row, sections of 2 and 3 rows with one
     * section header, and 2 footer rows give 1+5+2+1 = 9. The total is also stored in cachedCount.
     */
    public final int getRowCount() {
        int total = 0;
        if (headerRows != null) {
        	int headerRowCount = headerRows.size();
            total += headerRowCount;
        }

        int sectionCount = sections.size();

        for (int i = 0; i < sectionCount; ++i) {
            SectionData sectionData = sections.get(i);
            int rowCount = sectionData.rows.size();
            total += rowCount;
        }

        if (footerRows != null) {
            total += footerRows.size();
        }
        
        if(hasHeaders) {
        	total += countHeaders();
        }
        cachedCount = total;
        
        return total;
    }

    /**
     * Row -1 addresses the section header. Header slots count whenever a header is non-null, and
     * the header-row count is added at the end. Example: with one header row, section 0 holding a
     * header and 3 rows, and section 1 holding 2 rows, (1, 0) gives 4 and then 5, while (0, -1)
     * gives 1. An out-of-range section or row gives -1.
     */
    public final int toFlatIndex(int section, int row) {
        int offset = -1;
        int count = sections.size();
        if (count > 0 && section >= 0 && section < sections.size()) {
            int position = 0;
            for (int i = 0; i < count; ++i) {
                SectionData sectionData = sections.get(i);
                int size = sectionData.rows.size();
                int headerSlot = sectionData.header != null ? 1 : 0;
                if (i != section) {
                    position += size + headerSlot;
                    continue;
                }
                // A row at or past the section size, or -1 on a section without a header, leaves
                // offset at -1.
                if (row != -1 && row < size) {
                    position += row + headerSlot;
                    if (position >= 0) {
                        offset = position;
                    }
                } else if (row == -1 && sectionData.header != null) {
                    // A row of -1 addresses the section header itself
                    offset = position;
                }
                break;
            }
        }
        return offset != -1 ? offset + (headerRows != null ? headerRows.size() : 0) : -1;
    }

    /**
     * Counts only the section area: section rows, plus section headers when hasHeaders is set.
     * Header and footer rows are left out, which is why getRow and getRowType add them around this
     * count.
     */
    public final int getItemCount() {
    	int count = 0;
        // Go through Section table and find number of rows in each group
        int size = sections.size();
        for (int i = 0; i < size; i++) {
        	count += (sections.get(i)).rows.size();
        }
        if (hasHeaders) {
        	count += countHeaders();
    	}
        return count;
    }

    /**
     * position is measured from the start of the section area. Example with hasHeaders set and
     * sections A (header and 2 rows) and B (header and 1 row): position 3 passes A's 3 slots and
     * lands on offset 0 of B, so it returns B's header; position 4 returns B's row 0. A position
     * past the end gives null.
     */
    private SegmentRowData getRowAt(int position) {
    	
    	if(this.hasHeaders) {
    		int consumed = 0; // rows and headers of the sections already passed
    		SegmentRowData result = null;
    		int sectionCount = sections.size();
	        for (int i = 0; i < sectionCount; i++) {
	            SectionData section = sections.get(i);
	            Vector<SegmentEntry> sectionRows = section.rows;
		        int sectionLength = sectionRows.size() + (section.header != null ? 1 : 0);
	            if(position < (consumed + sectionLength)) {
	                if((position - consumed) == 0 && (section.header != null)) {
	                    result = section.header;
	                    break;
	                } else {
                        int pos = position - consumed - (section.header != null ? 1 : 0);
                        result = sectionRows.get(pos).row;
                        break;
                    }
                } else {
                    consumed += sectionLength;
                }
            }
            return result;
    	} else {
	        // Go through Section table and find number of rows in each group
	        int sectionSize = sections.size();
	        // Without headers, each section spans only its rows, so remaining drops by each
	        // section's size until it falls inside one.
	        int remaining = position;
	        for (int i = 0; i < sectionSize; i++) {
	        	Vector<SegmentEntry> sectionRows = (sections.get(i)).rows;
	            if (remaining < sectionRows.size()) {
	                return sectionRows.get(remaining).row;
	            } else {
	            	remaining -= sectionRows.size();
	            }
	        }
	        return null;
    	}
    }

    /**
     * Splits the position into three ranges: the header rows, the section area handled by
     * getRowAt, and the footer rows that follow it.
     */
    public final SegmentRowData getRow(int pos) {
    	// Return null for negative index
		if (pos < 0) {
			return null;
		}
		
		int headerRowCount = (this.headerRows != null) ? this.headerRows.size() : 0;
		int itemCount = this.getItemCount();
		
    	if (pos < headerRowCount) { // index is in the range of header rows
    		return headerRows.get(pos);
    	} else if (pos < (itemCount + headerRowCount)) { // index is in the range of normal rows
			return getRowAt(pos - headerRowCount);
    	} else if (this.footerRows != null) { 
			int size = footerRows.size();
			if (size > 0) {
				int n = itemCount + headerRowCount;
				if (pos >= n) { // index is in the range of footer rows
						return footerRows.get(pos - n);
				}
			}
		}

		return null;
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public final SegmentRowData getRowByKey(int n) {
    	return (SegmentRowData) rowMap.get(n);
    }

    /**
     * Splits the position into the same ranges as getRow but yields rowType. It gives 0 when
     * getRowAt finds no row, or when the position lies past the section area and no footer rows
     * are set.
     */
    public final int getRowType(int pos) {
        int headerRowCount = this.headerRows != null ? this.headerRows.size() : 0;
        int itemCount = this.getItemCount();
        
        if(pos < headerRowCount) { // index is in the range of header rows
        	return headerRows.get(pos).rowType;
        } else if(pos < headerRowCount + itemCount) { // index is in the range of normal rows
        	SegmentRowData row = getRowAt(pos - headerRowCount);
        	if(row == null) {
        		return 0;
        	} else {
				return row.rowType;
        	}
        } else if (this.footerRows != null) {
			int size = footerRows.size();
			if (size > 0) {
				int n = itemCount + headerRowCount;
				if (pos >= n) { // index is in the range of footer rows
						return footerRows.get(pos - n).rowType;
				}
			}
		}

		return 0;
    }

    /**
     * n counts section rows only, with no header rows, section headers or footers, and sections
     * with zero rows are stepped over. Example with section sizes 2 and 3: n = 3 leaves 1 after
     * section 0, which falls inside section 1, so the result is {1, 1}. n = 5 runs past the end
     * and gives null.
     */
    public final int[] toSectionIndex(int n) {
    	// Negative index
    	if(n < 0) {
    		return null;
    	}
    	int index = n;
    	int currentSection = -1;
    	boolean sectionFound = false;
    	int sections = this.sections.size();
    	int lastSection = sections - 1;
    	Iterator<SectionData> it = this.sections.iterator();
        while (true) {
        	
        	if(it.hasNext()) {
				SectionData sData = it.next();
				currentSection++;
				int rowCount = sData.rows.size();
				if(index < rowCount) {
					sectionFound = true;
					break;
				}
				
				index -= rowCount;
				if(index == 0 && currentSection == lastSection) {
					break;
				}
        	} else {
    			break;
    		}
		}
    	
    	return sectionFound ? new int[] { currentSection, index } : null;
    }

    
    /**
     * n is a full flat position, header rows included. Without hasHeaders only section 0 is
     * considered, so positions past its rows give null. Example with one header row and section 0
     * holding a header and 2 rows: n = 1 gives {0, -1} and n = 3 gives {0, 1}.
     */
    public final int[] toSectionPosition(int n) {
        int toSection;
        int sectionLength;
        if(this.sections == null || this.sections.isEmpty()) {
            return null;
        }
        
        toSection = (this.headerRows != null) ? n - this.headerRows.size() : n;
        if (toSection < 0) {
            return null;
        }
        
        if (!this.hasHeaders) {
            if(toSection < this.sections.get(0).rows.size()) {
                return new int[] { 0, toSection };
            }
            return null;
        }
        
        int sectionsCount = this.sections.size();
        for (int i = 0; i < sectionsCount; ++i) {
            SectionData sectionData = this.sections.get(i);
            int tempSection = sectionData.header != null ? 1 : 0;
            sectionLength = sectionData.rows.size() + tempSection;
            if(toSection < sectionLength) {
                if (sectionData.header != null) {
                    if (0 == toSection) {
                        return new int[]{i, -1};
                    }
                    return new int[]{i, toSection - 1};
                }
                return new int[]{i, toSection};
            }
            toSection -= sectionLength;
        }
        return null;
    }

    
    /**
     * pos is measured from the start of the section area. The result is the flat offset where
     * pos's section begins, counting a header slot for each non-null header. Example with section
     * lengths 3 (a header and 2 rows) and 2: pos 4 passes the first 3 slots, leaving 1 inside the
     * second section, so the result is 3. A position past all sections gives the total length, and
     * no sections give -1.
     */
    public final int getSectionStart(int pos) {
        int size = sections.size();
        if (size <= 0) {
            return -1;
        }
        int start = 0;
        int n = pos;
        for (int index = 0; index < size ; index++) {
            SectionData item = sections.get(index);
            int sectionLength = item.rows.size() + (item.header != null ? 1 : 0);
            if (n < sectionLength) {
                return start;
            }
            n -= sectionLength;
            start += sectionLength;
        }
        return start;
    }

    /**
     * Header rows are searched with Vector.indexOf, which compares with equals. Section rows are
     * matched by reference through indexOfEntry. Footer rows are offset by the header rows and by
     * getItemCount. A row found nowhere gives -1.
     */
    public final int indexOfRow(SegmentRowData row) {
        int result;
        if (row == null) {
            return -1;
        }
        
        int headerRowCount = headerRows != null ? headerRows.size() : 0;
        if(headerRowCount > 0) {
        	int index = headerRows.indexOf(row);
        	// If found, return this index
            if(index != -1) {
            	return index;
            }
        }
        
        if (this.hasHeaders) {
        	result = -1;
        	if (this.sections != null) {
        		// It has header, needs to check into each row along with header
        		int sectionsCount = sections.size(); 
        		// offsetBase is the flat start of the current section within the section area; it
        		// grows by the section's rows plus its header slot.
        		int offsetBase = 0;
        		for (int i = 0; i < sectionsCount; i++) {

        			SectionData item = sections.get(i);
        			// If current row is header, just return
        			if (item.header == row) {
        				result = offsetBase;
        				break;
        			}
        			/*
        			 * If current row not header and it is found, just return it with
        			 * or without including index for header
        			 */
        			Vector<SegmentEntry> rows = item.rows;
        			int positionInSection = SegmentModel.indexOfEntry(rows, row);
        			if (positionInSection != -1) {
        				// Adds the header slot so that the result matches the layout used by
        				// getRowAt.
        				result = offsetBase + positionInSection + (item.header != null ? 1 : 0);
        				break;
        			}
        			int rowSize = item.rows.size();
        			int headerIndex = (item.header != null ? 1 : 0);
        			offsetBase += rowSize + headerIndex;
        		}
        		if (result == -1) {
        			// The returned count is discarded; the call only refreshes cachedCount.
        			getRowCount();
        		}
        	}
        } else {
        	// Without hasHeaders only the first section's rows are searched, as in
        	// toSectionPosition.
        	if(sections != null) {
        		Vector<SegmentEntry> section = (sections.get(0)).rows;
        		result = SegmentModel.indexOfEntry(section, row);
        	} else {
        		result = -1;
        	}
        }

        if(result != -1) {
        	return result + headerRowCount;
        }
        
        // Footer positions come after the header rows and the whole section area.
        if(footerRows != null && footerRows.size() > 0) {
        	int footerIndex = footerRows.indexOf(row);
        	return footerIndex != -1 ? footerIndex + headerRowCount + getItemCount() : -1;
        }
        
        return result;
    }

    /**
     * Matches by reference (==), so a distinct but equal SegmentRowData is not found.
     */
    public static int indexOfEntry(Vector<SegmentEntry> segEntryVector, SegmentRowData rowData) {
        if (rowData == null) {
            return -1;
        }
        
        for (int i = 0; i < segEntryVector.size(); i++) {
            if (((segEntryVector.get(i)).row == rowData)) {
                return i;
            }
        }
        
        return -1;
    }

    
    /**
     * from and to are {section, row} pairs. When both name the same section and both rows are
     * non-negative, the two entries swap: for rows [a, b, c], from 1 and to 2 first give [a, c, c]
     * and then [a, c, b]. Otherwise the entry at from is removed and placed at the end of the
     * previous section (same section with a negative row) or at the front of to's section; to[1]
     * plays no part in that placement.
     */
    public final void moveEntry(int[] from, int[] to) {
        SegmentEntry fromEntry;
        SegmentEntry toEntry;
        int insertMode = 0;
        fromEntry = this.getEntryAt(from[0], from[1]);
        toEntry = this.getEntryAt(to[0], to[1]);
        int toSect = to[0];
        int toSegIdx = to[1];
        int fromSect = from[0];
        int fromSegIdx = from[1];
        if (from[0] == to[0] && from[1] >= 0 && to[1] >= 0) {
        	// Within same section
            this.insertEntry((sections.get(fromSect)).rows, fromSegIdx, toEntry, true, -1);
            this.insertEntry((sections.get(toSect)).rows, toSegIdx, fromEntry, true, -1);
        } else {
        	if (fromSect == toSect) {
        		// Section 0 has no previous section, so the move is dropped.
        		if(toSect == 0) {
                    return;
                }
                insertMode = 0;
                --toSect;
                // Writes the new target section back into the caller's array.
                to[0] = toSect;
            } else {
                insertMode = 1;
            }

            this.removeEntry((sections.get(fromSect)).rows, from[1]);
            this.insertEntry((sections.get(toSect)).rows, toSegIdx, fromEntry, false, insertMode);
        }
    }

    /**
     * Returns null for a negative section or position, or for a null or empty row vector.
     */
    private SegmentEntry getEntryAt(int section, int position) {

        SegmentEntry entry  = null;
        if (section >= 0 && position >= 0) {
        	SectionData segmentSection = sections.get(section);
        	Vector<SegmentEntry> vector = segmentSection.rows;
 			if (vector != null && vector.size() > 0) {
                entry = vector.get(position);
            }
        }
        return entry;
    }

    /**
     * With flag set, the entry at n is replaced: it is removed, then segEntry goes in at n, or at
     * the end when n is out of range. Without flag, n is ignored and n2 picks the end (0) or the
     * front (1); any other n2 adds nothing.
     */
    private void insertEntry(Vector<SegmentEntry> segEntryVector, int n, SegmentEntry segEntry, boolean flag, int n2) {
        if (flag) {
            this.removeEntry(segEntryVector, n);
            if (n < 0 || n > segEntryVector.size()) {
                segEntryVector.add(segEntry);
            } else {
                segEntryVector.add(n, segEntry);
            }
        } else if (n2 == 0) {
            segEntryVector.add((segEntryVector.size()), segEntry);
        } else if (n2 == 1) {
            segEntryVector.add(0, segEntry);
        }
    }

    /**
     * An index outside 0 to size-1 leaves the vector unchanged.
     */
    private static void removeEntry(Vector<SegmentEntry> segEntryVector, int n) {
        if (n < 0 || n > segEntryVector.size() - 1) {
            return;
        }
        segEntryVector.remove(n);
    }

}
