/*
 * Maps between one flat list position and a section and row pair, for a list built from header
 * items, sections of rows with optional section headers, and footer items. getItemCount, getRow
 * and getViewType split a position into three ranges: header items first, then section content
 * resolved by getItemAt, then footers. toAdapterPosition and fromAdapterPosition convert between
 * {section, row} and flat positions, and indexOfRow searches all three parts in that order.
 * Section headers take up positions only when hasSections is set, so nearly every lookup branches
 * on that flag. The sections vector is held by reference and rearranged in place by moveItem.
 */
package app.segment;

import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Flattens header items, sections (with optional section headers) and footer items into one
 * position space. Example: 2 header items, one section with a header and 3 rows, hasSections true:
 * positions 0-1 are header items, 2 is the section header, 3-5 are rows.
 */
public final class SegData {
    // the row skins: alternateRowSkin on odd rows, focusSkin (or borderSkin, the pressed skin) on a
    // pressed or retained row, skin on the others; dividerSkin is the section header skin
    protected Skin alternateRowSkin;
    protected Skin focusSkin;
    protected Skin skin;
    protected Skin dividerSkin;
    protected Skin borderSkin;
    // 1 single, 2 multiple selection
    protected int selectionBehavior;
    /**
     * Starts null and is not changed by any method here.
     */
    protected Row selectedItem;
    /**
     * Keyed by flat position and read back by getRowHolder; LinkedHashMap keeps entries in
     * insertion order.
     */
    protected LinkedHashMap<Integer, Object> rowHolders;
    protected boolean isBusy;
    // the selected row keeps the focus skin
    protected boolean retainSelection;
    protected LuaTable animationsIn;
    /**
     * Starts at -1, meaning no row is selected; selectedSection follows the same rule.
     */
    protected int selectedRow;
    protected int selectedSection;
    protected boolean hasSections;
    protected LuaTable animationsOut;
    protected int appliedSelectionBehavior;
    /**
     * Written only by getItemCount, so it is stale until that method runs again after headers,
     * footers or sections change.
     */
    private int count;
    private Vector<Row> footerItems;
    private Vector<Row> headerItems;
    /**
     * Must not be null: most methods call size() on it without a check.
     */
    private Vector<DataSection> sections;
    // what the segment keeps besides: the last row accessed, its layout flags and its animations
    int lastSectionIndex = -1;
    int lastRowIndex = -1;
    boolean gridMode;
    boolean variableRowHeight;
    boolean ignoreParentHeight;
    Object animationTable;
    Object pendingAnimation;

    static {
        // Result is discarded; the call has no effect on state.
        Boolean.valueOf(true);
        Boolean.valueOf(false);
    }

    /**
     * The vector is stored as given, not copied, so the caller and this object see each other's
     * changes. Selection starts empty (-1), and appliedSelectionBehavior starts equal to
     * selectionBehavior, which is 0.
     */
    public SegData(Vector<DataSection> rows) {
        this.animationsOut = null;
        this.animationsIn = null;
        this.count = 0;
        this.selectionBehavior = 0;
        this.appliedSelectionBehavior = this.selectionBehavior;
        this.hasSections = false;
        this.retainSelection = false;
        this.isBusy = false;
        this.selectedSection = -1;
        this.selectedRow = -1;
        this.selectedItem = null;
        this.sections = rows;
        this.rowHolders = new LinkedHashMap<Integer, Object>();
    }

    /**
     * null is allowed, and every lookup then treats it as zero header items.
     */
    public final void setHeaders(Vector<Row> items) {
        this.headerItems = items;
    }

    /**
     * Footer positions follow all header items and section content; null means there are no
     * footers.
     */
    public final void setFooters(Vector<Row> items) {
        this.footerItems = items;
    }

    /**
     * Counts sections that have a header, which then take one position each.
     */
    private int countHeaders() {
        int headerCount = 0;
        int length = this.sections.size();
        // Counts headers whatever hasSections is; callers add the result only when that flag is
        // set.
        for (int i = 0; i < length; i++) {
            if ((this.sections.get(i)).header != null) {
                headerCount++;
            }
        }
        return headerCount;
    }

    /**
     * Example: 2 header items, sections of 2 and 3 rows that both have headers, 1 footer,
     * hasSections true: 2 + 5 + 1 = 8, plus 2 section headers gives 10.
     */
    public final int getItemCount() {
        int total = 0;
        if (this.headerItems != null) {
            total = 0 + this.headerItems.size();
        }
        int sectionCount = this.sections.size();
        for (int k = 0; k < sectionCount; k++) {
            total += (this.sections.get(k)).rows.size();
        }
        if (this.footerItems != null) {
            total += this.footerItems.size();
        }
        // Section headers count only when hasSections is set; the total is cached in count.
        this.count = this.hasSections ? total + countHeaders() : total;
        return this.count;
    }

    // Flat position of a row (or of the section header when rowIndex is -1), or -1.
    public final int toAdapterPosition(int sectionIndex, int rowIndex) {
        // segment is the position measured from the first section, before header items are added;
        // r sums the spans of the sections already passed.
        int headerOffset = 0;
        int rowCount = -1;
        int segment = 0;
        int sectionCount = this.sections.size();
        // rowIndex -1 asks for the section header's position.
        if (sectionCount <= 0 || sectionIndex < 0 || sectionIndex >= sectionCount) {
            segment = -1;
        } else {
            int s = 0;
            int r = 0;
            while (true) {
                if (s >= sectionCount) {
                    break;
                }
                DataSection sectionObject = this.sections.get(s);
                rowCount = sectionObject.rows.size();
                if (s != sectionIndex) {
                    if (this.hasSections && sectionObject.header != null) {
                        headerOffset = 1;
                    } else {
                        headerOffset = 0;
                    }
                    // Preceding sections count their header only when hasSections is set.
                    r += rowCount + headerOffset;
                    s = s + 1;
                } else if (rowIndex != -1 && rowIndex < rowCount) {
                    if (this.hasSections && sectionObject.header != null) {
                        headerOffset = 1;
                    } else {
                        headerOffset = 0;
                    }
                    // Example: sections [header+2 rows, header+3 rows], section 1 row 0: r=3, plus
                    // 1 for the header gives 4.
                    segment = r + (rowIndex + headerOffset);
                    if (segment < 0) {
                        segment = -1;
                    }
                    break;
                } else if (rowIndex == -1 && sectionObject.header == null) {
                    segment = -1;
                    break;
                } else {
                    // Reached when rowIndex is -1 and the section has a header, or when rowIndex
                    // is at or past the row count; both return r, the section's start. With
                    // hasSections set, r is the header's position; without it, r is the first
                    // row's position.
                    if (r < 0) {
                        segment = -1;
                        break;
                    }
                    segment = r;
                    break;
                }
            }
        }
        // A -1 result passes through unchanged, so a failed lookup is never shifted by the header
        // items.
        int offset = segment;
        if (!(segment == -1 || this.headerItems == null)) {
            // Header items come before every section.
            offset += this.headerItems.size();
        }
        return offset;
    }

    /**
     * Same total as getItemCount but without header and footer items and without updating count;
     * getRow and getViewType use it to find where footers begin.
     */
    public final int getRowCount() {
        int count = 0;
        int sectionCount = this.sections.size();
        for (int k = 0; k < sectionCount; k++) {
            count += (this.sections.get(k)).rows.size();
        }
        if (this.hasSections) {
            return count + this.countHeaders();
        }
        return count;
    }

    /**
     * Maps a position that excludes header items to an item; returns null past the last row.
     */
    private Row getItemAt(int position) {
        // Subtracts each section's span until the position falls inside one. Example with
        // hasSections true and sections [header + 2 rows, 3 rows with no header], position 4: the
        // first span is 3, leaving 1; 1 < 3 in the second section, which has no header, so row
        // index 1 is returned.
        Row item = null;
        int remaining;
        DataSection s;
        int sectionIndex;
        int size;
        Vector<SegRowItem> rows;
        int headerOffset;
        int rowOffset;
        if (this.hasSections) {
            remaining = position;
            sectionIndex = 0;
            size = this.sections.size();
            while (sectionIndex < size) {
                s = this.sections.get(sectionIndex);
                rows = s.rows;
                int rowCount = rows.size();
                if (s.header != null) {
                    headerOffset = 1;
                } else {
                    headerOffset = 0;
                }
                rowCount += headerOffset;
                if (remaining >= rowCount) {
                    remaining -= rowCount;
                    sectionIndex++;
                } else {
                    // Position 0 in a section with a header is the header itself; row indexes then
                    // shift by one.
                    if (remaining != 0 || s.header == null) {
                        if (s.header != null) {
                            rowOffset = 1;
                        } else {
                            rowOffset = 0;
                        }
                        // In a section with a header, remaining is at least 1 here, so the row
                        // index never drops below 0.
                        item = (rows.get(remaining - rowOffset)).row;
                    } else {
                        item = s.header;
                    }
                    break;
                }
            }
        } else {
            // Section headers are skipped entirely, so positions count only rows across all
            // sections.
            remaining = position;
            sectionIndex = 0;
            size = this.sections.size();
            while (sectionIndex < size) {
                rows = (this.sections.get(sectionIndex)).rows;
                if (remaining >= rows.size()) {
                    remaining -= rows.size();
                    sectionIndex++;
                } else {
                    item = (rows.get(remaining)).row;
                    break;
                }
            }
        }
        return item;
    }

    /**
     * Example: 2 header items, 5 section positions and 1 footer: position 1 is header item 1,
     * position 4 goes to getItemAt(2), position 7 is footer 0, and position 8 gives null.
     */
    public final Row getRow(int position) {
        if (position < 0) {
            return null;
        }
        int headerCount = 0;
        if (this.headerItems != null) {
            headerCount = this.headerItems.size();
        }
        int rowCount = this.getRowCount();
        if (position < headerCount) {
            return this.headerItems.get(position);
        } else if (position < headerCount + rowCount) {
            return this.getItemAt(position - headerCount);
        } else {
            // A position past the last footer gives null.
            return (this.footerItems == null || this.footerItems.size() <= 0 || position >= headerCount + rowCount + this.footerItems.size()) ? null : this.footerItems.get(position - (headerCount + rowCount));
        }
    }

    /**
     * Returns null when nothing was stored for that position; a stored value that is not a Row
     * makes the cast throw ClassCastException.
     */
    public final Row getRowHolder(int position) {
        return (Row) this.rowHolders.get(Integer.valueOf(position));
    }

    /**
     * Uses the same three ranges as getRow and returns the key of the row found; section content
     * with no row there gives 0.
     */
    public final int getViewType(int position) {
        int headerCount = 0;
        if (this.headerItems != null) {
            headerCount = this.headerItems.size();
        }
        int rowCount = this.getRowCount();
        if (position < headerCount) {
            return (this.headerItems.get(position)).key;
        } else if (position < headerCount + rowCount) {
            Row item = this.getItemAt(position - headerCount);
            return item != null ? item.key : 0;
        } else if (this.footerItems == null || this.footerItems.size() <= 0 || position < headerCount + rowCount) {
            return 0;
        } else {
            return (this.footerItems.get(position - (headerCount + rowCount))).key;
        }
    }

    /**
     * Counts only section rows, ignoring header items, section headers and hasSections. Example:
     * sections of 2 and 3 rows, position 3: after the first section remaining is 1, and 1 < 3 in
     * the second, giving {1, 1}.
     */
    public final int[] getSectionAndRow(int position) {
        int size;
        if (position < 0) {
            return null;
        }
        int remaining = position;
        // Starts at -1 so the first section counts as 0.
        int sectionIndex = -1;
        int found = 0;
        int last = this.sections.size() - 1;
        Iterator<DataSection> iterator = this.sections.iterator();
        while (iterator.hasNext()) {
            DataSection section = iterator.next();
            sectionIndex++;
            size = section.rows.size();
            if (remaining < size) {
                found = 1;
                break;
            }
            remaining -= size;
            // An exact end at the last section stops early, but found stays 0, so null is
            // returned.
            if (remaining == 0 && sectionIndex == last) {
                break;
            }
        }
        if (found == 0) {
            return null;
        }
        return new int[]{sectionIndex, remaining};
    }

    // Returns {section, row}; row is -1 for a section header.
    public final int[] fromAdapterPosition(int position) {
        // Reverses toAdapterPosition when hasSections is set. Example: 1 header item, sections
        // [header + 2 rows, header + 3 rows], position 4: offset is 3, the first span of 3 leaves
        // 0, and 0 in the second section is its header, giving {1, -1}; position 5 gives {1, 0}.
        if (this.sections == null || this.sections.isEmpty()) {
            return null;
        }
        int offset;
        int i;
        DataSection s;
        Vector<SegRowItem> rows;
        int size;
        int remaining;
        if (this.headerItems != null) {
            offset = position - this.headerItems.size();
        } else {
            offset = position;
        }
        if (offset < 0) {
            return null;
        }
        // Without section headers only the first section is addressable.
        if (!this.hasSections) {
            s = this.sections.get(0);
            rows = s.rows;
            if (offset < rows.size()) {
                return new int[]{0, offset};
            }
            return null;
        }
        size = this.sections.size();
        remaining = offset;
        for (i = 0; i < size; i++) {
            s = this.sections.get(i);
            rows = s.rows;
            int rowCount = rows.size();
            // A header adds one position before the rows.
            int span = rowCount + (s.header != null ? 1 : 0);
            if (remaining < span) {
                if (s.header == null) {
                    return new int[]{i, remaining};
                } else if (remaining == 0) {
                    return new int[]{i, -1};
                } else {
                    return new int[]{i, remaining - 1};
                }
            } else {
                remaining -= span;
            }
        }
        return null;
    }

    /**
     * Returns the flat start of the section that contains position; a position past the end
     * returns the total length. Header items are not subtracted.
     */
    public final int getSectionStart(int position) {
        // Counts a section's header whatever hasSections is. Example: sections [header + 2 rows, 3
        // rows], position 4: the first span of 3 leaves start 1 and end 3, and 1 < 3 in the second
        // section returns 3. Returns -1 when there are no sections.
        int size = this.sections.size();
        int start = position;
        if (size <= 0) {
            return -1;
        }
        int end = 0;
        int s = 0;
        while (s < size) {
            DataSection section = this.sections.get(s);
            Vector<SegRowItem> rows = section.rows;
            int span = section.header != null ? 1 : 0;
            span += rows.size();
            if (start < span) {
                return end;
            }
            start -= span;
            end += span;
            s++;
        }
        return end;
    }

    /**
     * Searches the header list, then the sections, then the footer list, and returns the first
     * match; null or no match gives -1.
     */
    public final int indexOfRow(Row item) {
        if (item == null) {
            return -1;
        }
        int i;
        int offset;
        int count;
        int index = -1;
        // Items in the header list are matched by equals and return their own index.
        if (!(this.headerItems == null || this.headerItems.size() <= 0 || (index = this.headerItems.indexOf(item)) == -1)) {
            return index;
        }
        if (this.hasSections) {
            index = -1;
            offset = this.headerItems != null ? this.headerItems.size() : 0;
            if (this.sections != null) {
                count = this.sections.size();
                for (i = 0; i < count; i++) {
                    DataSection s = this.sections.get(i);
                    // Section headers are matched by identity; a match returns the section's
                    // start, which is the header's own position.
                    if (s.header == item) {
                        index = offset;
                        break;
                    } else {
                        Vector<SegRowItem> rows = s.rows;
                        int rowIndex = indexOfItem(rows, item);
                        if (rowIndex == -1) {
                            // Moves past the whole section, header included, so offset stays at
                            // the next section's flat start.
                            offset += rows.size() + (s.header != null ? 1 : 0);
                        } else {
                            // Example: 1 header item, first section with a header and 2 rows not
                            // matched (offset becomes 4), match at row 1 of a second section with
                            // a header: 4 + 1 + 1 = 6.
                            index = offset + (rowIndex + (s.header != null ? 1 : 0));
                            break;
                        }
                    }
                }
                // count is assigned but not read; getItemCount refreshes the cached total.
                if (index == -1) {
                    count = offset;
                    this.getItemCount();
                }
            }
        } else if (this.sections != null && !this.sections.isEmpty()) {
            // Without section headers only the first section is searched, after the header items.
            index = indexOfItem((this.sections.get(0)).rows, item);
            if (index != -1 && this.headerItems != null) {
                index += this.headerItems.size();
            }
        } else {
            index = -1;
        }
        if (index != -1) {
            return index;
        }
        if (this.footerItems != null && this.footerItems.size() > 0 && (index = this.footerItems.indexOf(item)) != -1) {
            // Footer matches return an index within the footer list, not a flat position.
            return index;
        }
        return index;
    }

    /**
     * Matches by identity, not equals.
     */
    public static int indexOfItem(Vector<SegRowItem> rows, Row item) {
        // Linear scan from index 0, so when the same row appears more than once, the first match
        // wins.
        if (item == null) {
            return -1;
        }
        int found = -1;
        int rowCount = rows.size();
        SegRowItem wrapper = null;
        int i = 0;
        while (i < rowCount) {
            wrapper = rows.get(i);
            if (wrapper.row == item) {
                found = i;
                break;
            }
            i++;
            wrapper = null;
        }
        if (found == -1 || wrapper == null) {
            return -1;
        } else {
            return found;
        }
    }

    /**
     * Each array is {section, row}. Within a section the two rows are swapped; otherwise the
     * source row is removed and put at the start or end of the target section.
     */
    public final void moveItem(int[] source, int[] target) {
        // getNode returns null for negative indexes but throws for a row index past the end of a
        // non-empty section, before anything is changed.
        SegRowItem fromItem = this.getNode(source[0], source[1]);
        SegRowItem toItem = this.getNode(target[0], target[1]);
        // Both nodes were fetched before any change, so the swap does not depend on the order of
        // the two replacements.
        if (source[0] == target[0] && source[1] >= 0 && target[1] >= 0) {
            // Each call removes the slot and puts the other node there. Example: rows [a, b, c],
            // source row 0, target row 2: the first call gives [c, b, c], and the second removes
            // index 2 and inserts a, giving [c, b, a].
            this.insertItem((this.sections.get(source[0])).rows, source[1], toItem, true, -1);
            this.insertItem((this.sections.get(target[0])).rows, target[1], fromItem, true, -1);
        } else if (fromItem != null && (source[0] != target[0] || target[0] != 0)) {
            int insertHow;
            if (source[0] == target[0]) {
                insertHow = 0;
            } else {
                insertHow = 1;
            }
            if (insertHow == 0) {
                // Only reached when the sections are equal, which moves the target one section
                // back.
                target[0] = target[0] - 1;
            }
            // The removal happens before the insert, so in a same-section move the target section
            // is smaller by one by the time the insert runs. For non-replace inserts target[1] is
            // ignored, and changes to target[0] are visible to the caller because the array is
            // modified in place.
            removeItemAt((this.sections.get(source[0])).rows, source[1]);
            this.insertItem((this.sections.get(target[0])).rows, target[1], fromItem, false, insertHow);
        }
    }

    /**
     * Returns null for negative indexes or an empty section; an index past the end throws.
     */
    private SegRowItem getNode(int sectionIndex, int rowIndex) {
        // Indexes can be negative when a header position (-1) is passed in, and those give null
        // rather than a node.
        if (sectionIndex < 0 || rowIndex < 0) {
            return null;
        }
        SegRowItem node = null;
        DataSection section = this.sections.get(sectionIndex);
        if (!(section.rows == null || section.rows.size() <= 0)) {
            node = section.rows.get(rowIndex);
        }
        return node;
    }

    // replace: swap in place at index; otherwise insertHow 0 appends, 1 prepends.
    private void insertItem(Vector<SegRowItem> rows, int index, SegRowItem item, boolean replace, int insertHow) {
        if (replace) {
            removeItemAt(rows, index);
            // Out-of-range indexes append rather than throw.
            if (index < 0 || index > rows.size()) {
                rows.add(item);
            } else {
                rows.add(index, item);
            }
        } else if (insertHow == 0) {
            // index plays no part in non-replace inserts; only insertHow decides whether the item
            // goes at the end (0) or the start (1), and any other value inserts nothing.
            rows.add(rows.size(), item);
        } else if (insertHow == 1) {
            rows.add(0, item);
        }
    }

    /**
     * Used both for moves and for the replace path of insertItem, where an ignored index means the
     * item is only appended.
     */
    private static void removeItemAt(Vector<SegRowItem> rows, int index) {
        // Out-of-range indexes are ignored.
        if (index < 0 || index > rows.size() - 1) {
            return;
        }
        rows.remove(index);
    }
}
