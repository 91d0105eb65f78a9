/*
 * Maps flat list positions to items and back for a list made of optional head items, then a
 * sequence of Section objects, each with an optional header item and a Vector of SectionEntry
 * rows, then optional foot items. Lookups recount sizes from the vectors on each call and none of
 * them reads totalCount; only countItems stores its result there. A section header takes a flat
 * slot only while headersEnabled is set, except that sectionStart always gives it one and
 * locateSection never does. swapItems edits the entry vectors in place.
 */
package ui.flex;

import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

public final class SectionIndex {
    protected com.solvavo.api.ui.Skin leadingView;
    protected com.solvavo.api.ui.Skin trailingView;
    protected com.solvavo.api.ui.Skin topView;
    protected com.solvavo.api.ui.Skin bottomView;
    protected com.solvavo.api.ui.Skin overlayView;
    private Vector headItems;
    private Vector footItems;
    private Vector sections;
    /**
     * getItemByKey passes an int that autoboxes to Integer, so entries match only when they are
     * stored under Integer keys.
     */
    protected LinkedHashMap itemsByKey;
    private int totalCount;
    protected boolean headersEnabled;
    protected boolean dirty;
    protected boolean locked;
    protected int selectedSection;
    protected int selectedRow;
    protected IndexedItem selectedItem;
    protected LuaTable dataTable;
    protected LuaTable stateTable;
    protected int baseOffset;
    protected int baseIndex;

    static {
        Boolean.valueOf(true);
        Boolean.valueOf(false);
    }
    
    /**
     * The Vector is held by reference, so sections the caller adds or changes show up in every
     * later lookup. Both selection indexes start at -1 and no data or state table is attached.
     */
    public SectionIndex(final Vector sections) {
        super();
        this.totalCount = 0;
        this.headersEnabled = false;
        this.dirty = false;
        this.locked = false;
        this.selectedSection = -1;
        this.selectedRow = -1;
        this.selectedItem = null;
        this.dataTable = null;
        this.stateTable = null;
        this.baseOffset = 0;
        // The chained assignment sets both baseOffset and baseIndex to 0.
        this.baseIndex = (this.baseOffset = 0);
        this.sections = sections;
        this.itemsByKey = new LinkedHashMap();
    }
    
    public final void setHeadItems(final Vector headItems) {
        this.headItems = headItems;
    }
    
    public final void setFootItems(final Vector footItems) {
        this.footItems = footItems;
    }
    
    /**
     * Counts non-null headers whatever headersEnabled holds; callers add this count only when
     * headers are enabled.
     */
    private int countHeaders() {
        Section section = null;
        int count = 0;
        for (int size = this.sections.size(), i = 0; i < size; ++i) {
            section = (Section)this.sections.get(i);
            if (section.header != null) {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * Example with headers enabled: 2 head items, sections of 3 and 2 entries with one header, and
     * 1 foot item give 2 + 5 + 1 + 1 = 9. The total is also stored in totalCount.
     */
    public final int countItems() {
        int totalCount = 0;
        if (this.headItems != null) {
            totalCount += this.headItems.size();
        }
        Section section = null;
        for (int size = this.sections.size(), i = 0; i < size; ++i) {
            section = (Section)this.sections.get(i);
            totalCount += section.entries.size();
        }
        if (this.footItems != null) {
            totalCount += this.footItems.size();
        }
        if (this.headersEnabled) {
            totalCount += this.countHeaders();
        }
        this.totalCount = totalCount;
        return totalCount;
    }
    
    /**
     * Returns the flat position of a row in a section, with row == -1 meaning the section header.
     * Headers count a slot only while headersEnabled is set. Example: two head items, section 0
     * with a header and 3 entries, and section 1 with a header, headers enabled. Then (1, 1) gives
     * 4 + 2 + 2 = 8.
     */
    public final int flatIndexOf(final int sectionIndex, final int row) {
        int position;
        final int size = this.sections.size();
        if (size > 0 && sectionIndex >= 0 && sectionIndex < this.sections.size()) {
            int offset = 0;
            for (int i = 0; i < size; ++i) {
                final Section section = (Section)this.sections.get(i);
                final int entryCount = section.entries.size();
                if (i != sectionIndex) {
                    offset += entryCount + ((this.headersEnabled && section.header != null) ? 1 : 0);
                    continue;
                }
                // A row at or past entryCount leaves offset at the section's first slot, so it
                // maps like a header request. With headers disabled, row -1 on a section that has
                // a header also lands on the slot of entry 0.
                if (row != -1 && row < entryCount) {
                    offset += row + ((this.headersEnabled && section.header != null) ? 1 : 0);
                }
                else if (row == -1 && section.header == null) {
                    // a header position was asked for a section without header
                    offset = -1;
                }
                break;
            }
            position = (offset < 0) ? -1 : offset;
        }
        else {
            position = -1;
        }
        // A -1 result is kept as is; only a found slot is shifted past the head items.
        if (position != -1) {
            int headCount = 0;
            if (this.headItems != null) {
                headCount = this.headItems.size();
            }
            position += headCount;
        }
        return position;
    }
    
    /**
     * Counts section slots only, without head or foot items; this is the span that itemAtFlat
     * accepts.
     */
    protected final int countRows() {
        int count = 0;
        final int size = this.sections.size();
        int i = 0;
        while (i < size) {
            count += ((Section)this.sections.get(i)).entries.size();
            ++i;
        }
        int total;
        if (this.headersEnabled) {
            total = count + this.countHeaders();
        }
        else {
            total = count;
        }
        return total;
    }
    
    /**
     * position is counted from the first section slot. In a section with a header, its slot 0 is the
     * header. Returns null past the last section.
     */
    private IndexedItem itemAtFlat(int position) {
        IndexedItem item = null;
        if (this.headersEnabled) {
            Section section = null;
            for (int size = this.sections.size(), j = 0; j < size; ++j) {
                section = (Section)this.sections.get(j);
                // A header always takes slot 0 of its section here, since this branch runs only
                // with headers enabled.
                final int slots = section.entries.size() + ((section.header != null) ? 1 : 0);
                if (position < slots) {
                    final Vector entries = section.entries;
                    if (position == 0 && section.header != null) {
                        item = section.header;
                    }
                    else {
                        item = ((SectionEntry)entries.get(position - ((section.header != null) ? 1 : 0))).item;
                    }
                    return item;
                }
                position -= slots;
            }
            return item;
        }
        // Without headers, position walks entry counts only, so a header is never returned.
        for (int size2 = this.sections.size(), k = 0; k < size2; ++k) {
            final Vector entries2;
            if ((entries2 = ((Section)this.sections.get(k)).entries).size() > position) {
                item = ((SectionEntry)entries2.get(position)).item;
                return item;
            }
            position -= entries2.size();
        }
        return item;
    }
    
    /**
     * Head items come first, then section slots, then foot items. Negative positions and positions
     * past the last foot item return null.
     */
    public final IndexedItem getItem(int position) {
        if (position < 0) {
            return null;
        }
        int size = 0;
        if (this.headItems != null) {
            size = this.headItems.size();
        }
        // Recomputed on every call so that positions follow the current vectors.
        final int countRows = this.countRows();
        if (position < size) {
            return (IndexedItem)this.headItems.get(position);
        }
        if (position < size + countRows) {
            return this.itemAtFlat(position - size);
        }
        // The foot index is position minus head items and section slots: 2 head items and 7
        // section slots put position 10 on foot item 1.
        if (this.footItems != null && this.footItems.size() > 0 && position >= size + countRows && position < size + countRows + this.footItems.size()) {
            return (IndexedItem)this.footItems.get(position - (size + countRows));
        }
        return null;
    }
    
    public final IndexedItem getItemByKey(final int key) {
        return (IndexedItem)this.itemsByKey.get(key);
    }
    
    /**
     * Uses the same ranges as getItem but returns the item's type. It gives 0 when itemAtFlat
     * finds nothing, or when there are no foot items to take a position past the section slots.
     */
    public final int getItemType(final int position) {
        int size = 0;
        if (this.headItems != null) {
            size = this.headItems.size();
        }
        final int countRows = this.countRows();
        if (position < size) {
            return ((IndexedItem)this.headItems.get(position)).type;
        }
        if (position < size + countRows) {
            final IndexedItem itemAtFlat = this.itemAtFlat(position - size);
            if (itemAtFlat != null) {
                return itemAtFlat.type;
            }
            return 0;
        }
        else {
            if (this.footItems != null && this.footItems.size() > 0 && position >= size + countRows) {
                return ((IndexedItem)this.footItems.get(position - (size + countRows))).type;
            }
            return 0;
        }
    }
    
    /**
     * The first value is the index of the matched section. The second value is the offset inside
     * the matched section's entries. Headers take no slot here. Returns null when position runs
     * past the entries.
     */
    public final int[] locateSection(int position) {
        if (position < 0) {
            return null;
        }
        boolean found = false;
        int sectionIndex = -1;
        final int lastIndex = -1 + this.sections.size();
        for (final Section section : (Vector<Section>)this.sections) {
            ++sectionIndex;
            final int size = section.entries.size();
            if (position < size) {
                found = true;
                break;
            }
            // With entry counts 2 and 3, position 4 leaves 2 after section 0 and gives {1, 2}.
            // Position 5 reaches 0 at the last section and stops, so the result is null. An empty
            // section is stepped over, because its size 0 never exceeds position.
            if ((position -= size) == 0 && sectionIndex == lastIndex) {
                break;
            }
        }
        if (found) {
            return new int[] { sectionIndex, position };
        }
        return null;
    }
    
    /**
     * Returns {section, row} for a flat position that includes head items, with row -1 for a
     * header slot. With headers enabled, one head item and a first section holding a header and 2
     * entries, position 1 gives {0, -1} and position 3 gives {0, 1}.
     */
    public final int[] locateRow(int position) {
        if (this.sections == null || this.sections.isEmpty()) {
            return null;
        }
        final int offset = position - ((this.headItems != null) ? this.headItems.size() : 0);
        if (offset < 0) {
            return null;
        }
        // With headers disabled only section 0 is mapped; positions beyond its entries return
        // null.
        if (!this.headersEnabled) {
            if (offset < ((Section)this.sections.get(0)).entries.size()) {
                return new int[] { 0, offset };
            }
        }
        else {
            int remaining = offset;
            Section section = null;
            for (int size = this.sections.size(), i = 0; i < size; ++i) {
                final Vector entries = (section = (Section)this.sections.get(i)).entries;
                int slots = entries.size();
                if (section.header != null) {
                    slots += 1;
                }
                if (remaining < slots) {
                    if (section.header != null) {
                        if (remaining == 0) {
                            return new int[] { i, -1 };
                        }
                        return new int[] { i, remaining - 1 };
                    }
                    else {
                        return new int[] { i, remaining };
                    }
                }
                remaining -= slots;
            }
        }
        return null;
    }
    
    /**
     * Returns the first slot of the section holding position, always counting a header slot.
     * Example: section sizes 4 and 3, then position 5 gives 4. Past the end it gives the total.
     * With no sections it gives -1.
     */
    public final int sectionStart(int position) {
        int i = 0;
        final int size = this.sections.size();
        if (size > 0) {
            int start = 0;
            while (i < size) {
                final Section section = (Section)this.sections.get(i);
                final int slots = section.entries.size() + ((section.header != null) ? 1 : 0);
                if (position < slots) {
                    return start;
                }
                position -= slots;
                start += slots;
                ++i;
            }
            return start;
        }
        return -1;
    }
    
    /**
     * Searches head items, then sections, then foot items. Head and foot items match through
     * Vector.indexOf, which uses equals, while section rows match by identity. A head-item hit
     * returns its own index, which is also its flat position.
     */
    public final int indexOfItem(final IndexedItem indexedItem) {
        if (indexedItem == null) {
            return -1;
        }
        if (this.headItems != null && this.headItems.size() > 0) {
            final int index;
            if ((index = this.headItems.indexOf(indexedItem)) != -1) {
                return index;
            }
        }
        int indexInRows;
        if (this.headersEnabled) {
            int offset = (this.headItems != null) ? this.headItems.size() : 0;
            search: {
                if (this.sections != null) {
                    for (int size = this.sections.size(), i = 0; i < size; ++i) {
                        final Section section = (Section)this.sections.get(i);
                        // A header match returns the running offset, which is the header's own
                        // slot.
                        if (section.header == indexedItem) {
                            indexInRows = offset;
                            break search;
                        }
                        final Vector entries = section.entries;
                        final int row = indexInRows(entries, indexedItem);
                        if (row != -1) {
                            // Entry positions skip their section's header slot. With one head item
                            // and a prior section holding a header and 2 entries, row 0 of a
                            // second section that also has a header lands at 4 + 0 + 1 = 5.
                            indexInRows = offset + (row + ((section.header != null) ? 1 : 0));
                            break search;
                        }
                        offset += entries.size() + ((section.header != null) ? 1 : 0);
                    }
                    // Reached only when no section matched. The call just refreshes totalCount,
                    // and the labeled block then ends with -1.
                    this.countItems();
                }
                indexInRows = -1;
            }
        }
        else {
            // Without headers only section 0's entries are searched, and a hit is shifted by the
            // head-item count.
            indexInRows = (this.sections != null && !this.sections.isEmpty()) ? indexInRows(((Section)this.sections.get(0)).entries, indexedItem) : -1;
            if (indexInRows != -1 && this.headItems != null) {
                indexInRows += this.headItems.size();
            }
        }
        if (indexInRows != -1) {
            return indexInRows;
        }
        // A foot match returns its index inside footItems, with no offset for head items or
        // section slots.
        if (this.footItems != null && this.footItems.size() > 0 && (indexInRows = this.footItems.indexOf(indexedItem)) != -1) {
            return indexInRows;
        }
        return indexInRows;
    }
    
    /**
     * Compares with ==, so only the same object matches, never an equal copy. Returns the first
     * match, or -1.
     */
    public static int indexInRows(final Vector vector, final IndexedItem indexedItem) {
        if (indexedItem == null) {
            return -1;
        }
        SectionEntry entry = null;
        int index = -1;
        for (int size = vector.size(), i = 0; i < size; ++i) {
            if ((entry = (SectionEntry)vector.get(i)).item == indexedItem) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * from and to are {section, row} pairs. When both rows are non-negative in one section, each
     * slot is overwritten with the other's entry; otherwise the from row is removed and inserted
     * elsewhere.
     */
    public final void swapItems(final int[] from, final int[] to) {
        final SectionEntry fromRow = this.rowAt(from[0], from[1]);
        final SectionEntry toRow = this.rowAt(to[0], to[1]);
        // Both entries are read before any change, so the two replacements below exchange them.
        if (from[0] == to[0] && from[1] >= 0 && to[1] >= 0) {
            this.insertRow(((Section)this.sections.get(from[0])).entries, from[1], toRow, true, -1);
            this.insertRow(((Section)this.sections.get(to[0])).entries, to[1], fromRow, true, -1);
            return;
        }
        // fromRow is null for a negative row or an empty section, and then nothing moves.
        if (fromRow == null) {
            return;
        }
        int insertMode;
        // In the same section with a header coordinate, the row moves to the end of the previous
        // section. This lowers to[0] in the caller's array. Section 0 has no previous section,
        // so nothing changes.
        if (from[0] == to[0]) {
            // Reaching this within one section means to[1] is negative, since a negative from[1]
            // has already returned through the null fromRow check.
            if (to[0] == 0) {
                return;
            }
            insertMode = 0;
            // insertMode is 0 here, and 0 ^ 1 is 1, so to[0] drops by exactly one.
            to[0] -= (insertMode ^ 0x1);
        }
        else {
            // Across sections the row goes to the front of the target section, and to[1] is
            // ignored.
            insertMode = 1;
        }
        // Removal runs before insertion, so the moved row never appears in two places.
        this.removeRow(((Section)this.sections.get(from[0])).entries, from[1]);
        this.insertRow(((Section)this.sections.get(to[0])).entries, to[1], fromRow, false, insertMode);
    }
    
    /**
     * Negative coordinates and an empty or null entry vector give null. Otherwise Vector.get is
     * called on row directly.
     */
    private SectionEntry rowAt(int sectionIndex, int row) {
        if (sectionIndex >= 0 && row >= 0) {
            SectionEntry sectionEntry = null;
            final Section section;
            if ((section = (Section)this.sections.get(sectionIndex)).entries != null && section.entries.size() > 0) {
                sectionEntry = (SectionEntry)section.entries.get(row);
            }
            return sectionEntry;
        }
        return null;
    }
    
    // insertMode: 0 appends at the end, 1 inserts at the front (used when replace is false)
    private void insertRow(final Vector rows, final int index, final SectionEntry entry, final boolean replace, final int insertMode) {
        // The entry at index is removed and the new one added at index, so the slot is replaced.
        // An out-of-range index appends instead.
        if (replace) {
            removeRow(rows, index);
            // After the removal the vector is one shorter. An index equal to the new size still
            // goes through add(index, entry) and lands at the end.
            if (index < 0 || index > rows.size()) {
                rows.add(entry);
            }
            else {
                rows.add(index, entry);
            }
        }
        else {
            // An insertMode other than 0 or 1 inserts nothing.
            if (insertMode == 0) {
                rows.add(rows.size(), entry);
            }
            else if (insertMode == 1) {
                rows.add(0, entry);
            }
        }
    }
    
    /**
     * Out-of-range indexes, including -1, are ignored without any change to rows.
     */
    private static void removeRow(final Vector rows, final int index) {
        if (index < 0 || index > rows.size() - 1) {
            return;
        }
        rows.remove(index);
    }
}
