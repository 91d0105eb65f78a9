/*
 * Maps the flat adapter positions of a sectioned list to item states and back. Positions run
 * through three bands: the page headers list, then the section data, then the footers list. Within
 * the data band, a section's header takes a slot ahead of its rows only while showSectionHeaders
 * is set. Without that flag, locateRow and indexOf look only at section 0, while getItem and
 * getPositionOf walk every section's rows. The sections vector is read live on every call and
 * swapRows changes it in place, and a null headers or footers list counts as empty.
 */
package app.automation;

import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

public final class SegDataModel {
    /**
     * Page-level items placed before the section data; a null list counts as zero items in every
     * position calculation.
     */
    private Vector headers;
    private Vector footers;
    /**
     * Each element is a SegSection whose rows hold SegRowRef wrappers, not item states directly.
     */
    private Vector sections;
    protected LinkedHashMap rowMap;
    /**
     * Cache of the last getItemCount result; only that method writes it.
     */
    private int itemCount = 0;
    /**
     * When true, each section that has a header gets one extra position ahead of its rows.
     */
    protected boolean showSectionHeaders = false;
    protected boolean hasSectionFooters = false;
    protected boolean animating = false;
    protected int selectedSection = -1;
    protected int selectedRow = -1;
    protected SegItemState selectedState = null;
    protected LuaTable selectedData = null;
    protected LuaTable selectedTable = null;
    protected int defaultRow = 0;
    protected int initialRow = defaultRow;
    protected Skin headerWidget;
    protected Skin footerWidget;
    protected Skin sectionWidget;
    protected Skin loadingWidget;
    protected Skin emptyWidget;

    static {
        Boolean.valueOf(true);
        Boolean.valueOf(false);
    }

    /**
     * Stores the caller's vector itself, so later edits by the owner show up in every count and
     * lookup here.
     */
    public SegDataModel(Vector sections) {
        this.sections = sections;
        this.rowMap = new LinkedHashMap();
    }

    public final void setHeaders(Vector headers) {
        this.headers = headers;
    }

    public final void setFooters(Vector footers) {
        this.footers = footers;
    }

    private int countSectionHeaders() {
        int count = 0;
        int size = this.sections.size();

        for(int index = 0; index < size; ++index) {
            if(((SegSection)this.sections.get(index)).header != null) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Sums page headers, all section rows, footers and, when shown, section headers, and caches
     * the total. Example: one page header, sections of 2 and 3 rows that each have a header, one
     * footer and showSectionHeaders set give 1 + 5 + 1 + 2 = 9.
     */
    public final int getItemCount() {
        int count = 0;
        if(this.headers != null) {
            count = 0 + this.headers.size();
        }

        int size = this.sections.size();

        for(int index = 0; index < size; ++index) {
            count += ((SegSection)this.sections.get(index)).rows.size();
        }

        if(this.footers != null) {
            count += this.footers.size();
        }

        if(this.showSectionHeaders) {
            count += this.countSectionHeaders();
        }

        this.itemCount = count;
        return this.itemCount;
    }

    /**
     * Converts a section and row into an adapter position, where row -1 asks for the section's
     * header. Example: one page header, sections A and B that each have a header, A holding 2
     * rows, and showSectionHeaders set. For (1, 1), skipping A's 3 slots plus row 1 and B's header
     * slot gives 5, and the page header makes it 6.
     */
    public final int getPositionOf(int section, int row) {
        int size = this.sections.size();
        int position;
        if(size > 0 && section >= 0 && section < this.sections.size()) {
            int offset = 0;
            position = 0;

            for(int index = 0; index < size; ++index) {
                SegSection current = (SegSection)this.sections.get(index);
                int rowCount = current.rows.size();
                if(index == section) {
                    // Section headers count only while showSectionHeaders is set.
                    if(row != -1 && row < rowCount) {
                        offset += row + (this.showSectionHeaders && current.header != null?1:0);
                    } else if(row == -1 && current.header == null) {
                        // the section header was asked for but the section has none
                        position = -1;
                    }
                    break;
                }

                offset += rowCount + (this.showSectionHeaders && current.header != null?1:0);
            }

            if(position != -1) {
                position = offset >= 0?offset:-1;
            }
        } else {
            // An empty sections list or an out-of-range section gives -1.
            position = -1;
        }

        if(position != -1) {
            // Page headers sit before all section data, so they shift every valid result.
            int headerCount = this.headers != null?this.headers.size():0;
            position += headerCount;
        }

        return position;
    }

    /**
     * Counts the data band only: rows plus shown section headers, without page headers or footers.
     * getItem and getItemViewType use it as the width of the band.
     */
    public final int getDataCount() {
        int count = 0;
        int size = this.sections.size();

        for(int index = 0; index < size; ++index) {
            count += ((SegSection)this.sections.get(index)).rows.size();
        }

        if(this.showSectionHeaders) {
            count += this.countSectionHeaders();
        }

        return count;
    }

    /**
     * Resolves an adapter position to its item state, or null for a negative or out-of-range
     * position.
     */
    public final SegItemState getItem(int position) {
        if(position < 0) {
            return null;
        }

        int headerCount = this.headers != null?this.headers.size():0;
        int dataCount = this.getDataCount();
        if(position < headerCount) {
            return (SegItemState)this.headers.get(position);
        } else {
            if(position < headerCount + dataCount) {
                int offset = position - headerCount;
                SegItemState item;
                if(this.showSectionHeaders) {
                    int index = 0;
                    int size = this.sections.size();
                    item = null;

                    while(true) {
                        if(index >= size) {
                            return item;
                        }

                        SegSection current = (SegSection)this.sections.get(index);
                        Vector rows = current.rows;
                        int count = rows.size();
                        if(current.header != null) {
                            ++count;
                        }

                        if(offset < count) {
                            // In a section with a header, offset 0 is the header and offset n is
                            // row n - 1. With the layout from getPositionOf, position 6 gives
                            // offset 5; A's 3 slots leave 2, which in B is row 1.
                            item = offset == 0 && current.header != null?current.header:((SegRowRef)rows.get(offset - (current.header != null?1:0))).state;
                            return item;
                        }

                        offset -= count;
                        ++index;
                    }
                }

                // Without section headers, the rows of all sections run back to back.
                item = null;
                int index = 0;

                for(int size = this.sections.size(); index < size; ++index) {
                    Vector rows;
                    if(offset >= (rows = ((SegSection)this.sections.get(index)).rows).size()) {
                        offset -= rows.size();
                    } else {
                        item = ((SegRowRef)rows.get(offset)).state;
                        break;
                    }
                }

                return item;
            } else if(this.footers == null || this.footers.size() <= 0 || position < headerCount + dataCount || position >= headerCount + dataCount + this.footers.size()) {
                return null;
            }

            // Footers follow the data band, so both earlier bands are subtracted to index into
            // them.
            return (SegItemState)this.footers.get(position - (headerCount + dataCount));
        }
    }

    public final SegItemState getItemById(int id) {
        // The int is boxed to an Integer key, so the map must be keyed by Integer ids for a hit.
        return (SegItemState)this.rowMap.get(id);
    }

    /**
     * Returns the rowType of the item at a position, or 0 when the position lies past every band
     * or its data slot holds no item.
     */
    public final int getItemViewType(int position) {
        int headerCount = this.headers != null?this.headers.size():0;
        int dataCount = this.getDataCount();
        if(position < headerCount) {
            return ((SegItemState)this.headers.get(position)).rowType;
        } else {
            if(position < headerCount + dataCount) {
                SegItemState item;
                if((item = this.getItem(position)) != null) {
                    return item.rowType;
                }
            } else if(this.footers != null && this.footers.size() > 0 && position >= headerCount + dataCount) {
                return ((SegItemState)this.footers.get(position - (headerCount + dataCount))).rowType;
            }

            return 0;
        }
    }

    /**
     * Unlike locateRow, this ignores page headers.
     */
    public final int[] locate(int position) {
        if(position < 0) {
            return null;
        }

        // Walks the sections, subtracting each row count until the offset fits; section headers
        // are never counted. Example: with sections of 2 and 3 rows, position 3 leaves offset 1 in
        // section 1, giving {1, 1}.
        int offset = position;
        boolean found = false;
        int section = -1;
        int lastSection = this.sections.size() - 1;

        for(SegSection current : (Vector<SegSection>)this.sections) {
            ++section;

            int rowCount = current.rows.size();
            if(offset < rowCount) {
                found = true;
                break;
            }

            // Reaching exactly zero after the last section means the position is one past the end,
            // so the loop stops with found false and null is returned.
            if((offset -= rowCount) == 0 && section == lastSection) {
                break;
            }
        }

        return found?new int[]{section, offset}:null;
    }

    /**
     * Maps an adapter position to {section, row}. It returns null when there are no sections, when
     * the position falls inside the page headers, or when it lies past the data.
     */
    public final int[] locateRow(int position) {
        if(this.sections != null && !this.sections.isEmpty()) {
            int offset = position - (this.headers != null?this.headers.size():0);
            if(offset < 0) {
                return null;
            }

            // Without section headers, only section 0 can be addressed.
            if(!this.showSectionHeaders) {
                if(offset < ((SegSection)this.sections.get(0)).rows.size()) {
                    return new int[]{0, offset};
                }

                return null;
            }

            int size = this.sections.size();

            for(int index = 0; index < size; ++index) {
                SegSection current = (SegSection)this.sections.get(index);
                int count = current.rows.size();
                if(current.header != null) {
                    ++count;
                }

                // With the getPositionOf layout, position 4 leaves offset 3 after the page header.
                // A's 3 slots bring it to 0, which is B's header, so {1, -1} is returned.
                if(offset < count) {
                    if(current.header == null) {
                        return new int[]{index, offset};
                    }

                    // row -1 stands for the section header
                    if(offset == 0) {
                        return new int[]{index, -1};
                    }

                    return new int[]{index, offset - 1};
                }

                offset -= count;
            }

            return null;
        }

        return null;
    }

    /**
     * Returns the data-band offset where the section holding the position begins, counting every
     * section header whether or not headers are shown. It returns -1 with no sections and the
     * total past the end. Example: with a header plus 2 rows and then a header plus 3 rows,
     * position 5 skips 3 slots and returns 3.
     */
    public final int getSectionStart(int position) {
        int size = this.sections.size();
        if(size <= 0) {
            return -1;
        }

        int start = 0;
        int offset = position;

        for(int index = 0; index < size; ++index) {
            SegSection current = (SegSection)this.sections.get(index);
            int count = current.rows.size();
            if(current.header != null) {
                ++count;
            }

            if(offset < count) {
                return start;
            }

            offset -= count;
            start += count;
        }

        return start;
    }

    /**
     * Finds an item by identity, checking page headers first, then section data, then footers, and
     * returns -1 for a null or unmatched item.
     */
    public final int indexOf(SegItemState item) {
        if(item == null) {
            return -1;
        }

        int index;
        if(this.headers != null && this.headers.size() > 0 && (index = this.headers.indexOf(item)) != -1) {
            return index;
        }

        int position = -1;
        if(this.showSectionHeaders) {
            if(this.sections != null) {
                // Positions in the data band start after the page headers.
                int offset = this.headers != null?this.headers.size():0;
                int size = this.sections.size();

                for(int sectionIndex = 0; sectionIndex < size; ++sectionIndex) {
                    SegSection current = (SegSection)this.sections.get(sectionIndex);
                    if(current.header == item) {
                        return offset;
                    }

                    Vector rows = current.rows;
                    int rowIndex;
                    if((rowIndex = indexOfRow(rows, item)) != -1) {
                        // A section's header takes the slot before its rows, hence the +1.
                        return offset + (rowIndex + (current.header != null?1:0));
                    }

                    offset += rows.size() + (current.header != null?1:0);
                }

                // The result is discarded; the call only refreshes the itemCount cache before
                // falling through.
                this.getItemCount();
            }
        } else if(this.sections != null) {
            position = indexOfRow(((SegSection)this.sections.get(0)).rows, item);
            if(position != -1 && this.headers != null) {
                position += this.headers.size();
            }
        }

        if(position != -1) {
            return position;
        }

        if(this.footers != null && this.footers.size() > 0 && (index = this.footers.indexOf(item)) != -1) {
            return index;
        }

        return position;
    }

    /**
     * Returns the index of the first SegRowRef whose state is the same object as item, comparing
     * references rather than equals, or -1.
     */
    public static int indexOfRow(Vector rows, SegItemState item) {
        if(item == null) {
            return -1;
        } else {
            int found = -1;
            int size = rows.size();

            for(int index = 0; index < size; ++index) {
                SegRowRef rowRef;
                if((rowRef = (SegRowRef)rows.get(index)).state == item) {
                    found = index;
                    break;
                }
            }

            return found;
        }
    }

    /**
     * from and to are {section, row} pairs. Within one section with both rows non-negative, the
     * two references swap places by replace-inserting each at the other's index. Otherwise the
     * source row is removed and reinserted: at the end of section to[0] - 1 when the sections
     * match, or at the start of section to[0] when they differ.
     */
    public final void swapRows(int[] from, int[] to) {
        SegRowRef fromRow = this.getRowRef(from[0], from[1]);
        SegRowRef toRow = this.getRowRef(to[0], to[1]);
        if(from[0] == to[0] && from[1] >= 0 && to[1] >= 0) {
            insertRow(((SegSection)this.sections.get(from[0])).rows, from[1], toRow, true, -1);
            insertRow(((SegSection)this.sections.get(to[0])).rows, to[1], fromRow, true, -1);
        } else {
            // 0 appends to the target section, 1 inserts at its start
            int mode;
            if(from[0] == to[0]) {
                mode = 0;
                if(to[0] == 0) {
                    // Section 0 has no earlier section to append to, so nothing moves.
                    return;
                }

                // This decrements the caller's own array, so to[0] is changed after the call
                // returns.
                --to[0];
            } else {
                mode = 1;
            }

            removeRow(((SegSection)this.sections.get(from[0])).rows, from[1]);
            insertRow(((SegSection)this.sections.get(to[0])).rows, to[1], fromRow, false, mode);
        }

    }

    /**
     * Returns null for negative indices or for a section whose rows are null or empty.
     */
    private SegRowRef getRowRef(int section, int row) {
        if(section >= 0 && row >= 0) {
            SegRowRef rowRef = null;
            SegSection current;
            if((current = (SegSection)this.sections.get(section)).rows != null && current.rows.size() > 0) {
                rowRef = (SegRowRef)current.rows.get(row);
            }

            return rowRef;
        } else {
            return null;
        }
    }

    /**
     * With replace set, the element at index is removed and rowRef takes its place, or rowRef is
     * appended when index is outside 0..size. Otherwise mode 0 appends, mode 1 prepends, and any
     * other mode adds nothing.
     */
    private void insertRow(Vector rows, int index, SegRowRef rowRef, boolean replace, int mode) {
        if(replace) {
            removeRow(rows, index);
            if(index < 0 || index > rows.size()) {
                rows.add(rowRef);
                return;
            }

            rows.add(index, rowRef);
        } else if(mode == 0) {
            rows.add(rows.size(), rowRef);
        } else if(mode == 1) {
            rows.add(0, rowRef);
        }

    }

    /**
     * Indices outside 0..size-1 are ignored instead of throwing.
     */
    private static void removeRow(Vector rows, int index) {
        if(index < 0 || index > rows.size() - 1) {
            return;
        }

        rows.remove(index);
    }
}
