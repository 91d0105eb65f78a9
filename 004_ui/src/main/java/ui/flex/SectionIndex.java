package ui.flex;

import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Maps between flat list positions and {section, row} pairs. The flat order is head items, then
 * each section's slots, then foot items. A section's slots are its header, if it has one, followed
 * by its entries.
 */
public final class SectionIndex {
    protected com.solvavo.api.ui.Skin leadingView;
    protected com.solvavo.api.ui.Skin trailingView;
    protected com.solvavo.api.ui.Skin topView;
    protected com.solvavo.api.ui.Skin bottomView;
    protected com.solvavo.api.ui.Skin overlayView;
    private Vector headItems;
    private Vector footItems;
    private Vector sections;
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
        this.baseIndex = (this.baseOffset = 0);
        // The vector is kept by reference, so later changes the caller makes to it are seen here.
        this.sections = sections;
        this.itemsByKey = new LinkedHashMap();
    }
    
    public final void setHeadItems(final Vector headItems) {
        this.headItems = headItems;
    }
    
    public final void setFootItems(final Vector footItems) {
        this.footItems = footItems;
    }
    
    private int countHeaders() {
        Section section = null;
        int n = 0;
        for (int size = this.sections.size(), i = 0; i < size; ++i) {
            section = (Section)this.sections.get(i);
            if (section.header != null) {
                ++n;
            }
        }
        return n;
    }
    
    /**
     * Counts every flat slot and caches the result in totalCount. Header slots are counted only
     * while headersEnabled is set.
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
     * Returns the flat position of row n in section i, with n == -1 meaning the section header.
     * Headers count a slot only while headersEnabled is set. Example: two head items, section 0
     * with a header and 3 entries, and section 1 with a header, headers enabled. Then (1, 1) gives
     * 4 + 2 + 2 = 8.
     */
    public final int flatIndexOf(final int i, final int n) {
        int n2;
        final int size = this.sections.size();
        if (size > 0 && i >= 0 && i < this.sections.size()) {
            int n4 = 0;
            for (int i3 = 0; i3 < size; ++i3) {
                final Section section = (Section)this.sections.get(i3);
                final int size2 = section.entries.size();
                if (i3 != i) {
                    n4 += size2 + ((this.headersEnabled && section.header != null) ? 1 : 0);
                    continue;
                }
                if (n != -1 && n < size2) {
                    n4 += n + ((this.headersEnabled && section.header != null) ? 1 : 0);
                }
                else if (n == -1 && section.header == null) {
                    // a header position was asked for a section without header
                    n4 = -1;
                }
                break;
            }
            n2 = (n4 < 0) ? -1 : n4;
        }
        else {
            n2 = -1;
        }
        // Head items come first, so their count shifts every section position.
        int n7 = n2;
        if (n7 != -1) {
            int size3 = 0;
            if (this.headItems != null) {
                size3 = this.headItems.size();
            }
            n7 += size3;
        }
        return n7;
    }
    
    /**
     * Counts section slots only, leaving out head and foot items. A header adds a slot only while
     * headersEnabled is set.
     */
    protected final int countRows() {
        int n = 0;
        final int size = this.sections.size();
        final int n2 = 0;
        int i = n;
        n = n2;
        while (n < size) {
            i += ((Section)this.sections.get(n)).entries.size();
            ++n;
        }
        int n3;
        if (this.headersEnabled) {
            n3 = i + this.countHeaders();
        }
        else {
            n3 = i;
        }
        return n3;
    }
    
    /**
     * i is counted from the first section slot. In a section with a header, its slot 0 is the
     * header. Returns null past the last section.
     */
    private IndexedItem itemAtFlat(int i) {
        IndexedItem item = null;
        if (this.headersEnabled) {
            Section section = null;
            for (int size = this.sections.size(), j = 0; j < size; ++j) {
                section = (Section)this.sections.get(j);
                final int n = section.entries.size() + ((section.header != null) ? 1 : 0);
                if (i < n) {
                    final Vector entries = section.entries;
                    if (i == 0 && section.header != null) {
                        item = section.header;
                    }
                    else {
                        item = ((SectionEntry)entries.get(i - ((section.header != null) ? 1 : 0))).item;
                    }
                    return item;
                }
                i -= n;
            }
            return item;
        }
        for (int size2 = this.sections.size(), k = 0; k < size2; ++k) {
            final Vector entries2;
            if ((entries2 = ((Section)this.sections.get(k)).entries).size() > i) {
                item = ((SectionEntry)entries2.get(i)).item;
                return item;
            }
            i -= entries2.size();
        }
        return item;
    }
    
    /**
     * Head items come first, then section slots, then foot items. Negative positions and positions
     * past the last foot item return null.
     */
    public final IndexedItem getItem(int n) {
        if (n < 0) {
            return null;
        }
        int size = 0;
        if (this.headItems != null) {
            size = this.headItems.size();
        }
        final int countRows = this.countRows();
        if (n < size) {
            return (IndexedItem)this.headItems.get(n);
        }
        if (n < size + countRows) {
            return this.itemAtFlat(n - size);
        }
        if (this.footItems != null && this.footItems.size() > 0 && n >= size + countRows && n < size + countRows + this.footItems.size()) {
            return (IndexedItem)this.footItems.get(n - (size + countRows));
        }
        return null;
    }
    
    /**
     * The int is boxed to Integer, so only entries stored under Integer keys match.
     */
    public final IndexedItem getItemByKey(final int n) {
        return (IndexedItem)this.itemsByKey.get(n);
    }
    
    /**
     * A section slot that resolves to no item reports type 0.
     */
    public final int getItemType(final int n) {
        int size = 0;
        if (this.headItems != null) {
            size = this.headItems.size();
        }
        final int countRows = this.countRows();
        if (n < size) {
            return ((IndexedItem)this.headItems.get(n)).type;
        }
        if (n < size + countRows) {
            final IndexedItem itemAtFlat = this.itemAtFlat(n - size);
            if (itemAtFlat != null) {
                return itemAtFlat.type;
            }
            return 0;
        }
        else {
            if (this.footItems != null && this.footItems.size() > 0 && n >= size + countRows) {
                return ((IndexedItem)this.footItems.get(n - (size + countRows))).type;
            }
            return 0;
        }
    }
    
    /**
     * The first value is the index of the matched section. The second value is the offset inside
     * the matched section's entries. Headers take no slot here. Returns null when n runs past the
     * entries.
     */
    public final int[] locateSection(int n) {
        if (n < 0) {
            return null;
        }
        boolean b = false;
        int n2 = -1;
        final int n3 = -1 + this.sections.size();
        Section section = null;
        for (final Section section2 : (Vector<Section>)this.sections) {
            section = section2;
            ++n2;
            final int size = section.entries.size();
            if (n < size) {
                b = true;
                break;
            }
            if ((n -= size) == 0 && n2 == n3) {
                break;
            }
        }
        if (b) {
            return new int[] { n2, n };
        }
        return null;
    }
    
    /**
     * Returns {section, row}, where row -1 is a header. Example: one head item and a section with
     * a header and 2 entries. Then 1 gives {0, -1}, and 2 gives {0, 0}.
     */
    public final int[] locateRow(int n) {
        if (this.sections == null || this.sections.isEmpty()) {
            return null;
        }
        final int n2 = n - ((this.headItems != null) ? this.headItems.size() : 0);
        if (n2 < 0) {
            return null;
        }
        // With headers off, only the first section is mapped.
        if (!this.headersEnabled) {
            if (n2 < ((Section)this.sections.get(0)).entries.size()) {
                return new int[] { 0, n2 };
            }
        }
        else {
            int n3 = n2;
            Section section = null;
            for (int size = this.sections.size(), i = 0; i < size; ++i) {
                final Vector entries = (section = (Section)this.sections.get(i)).entries;
                n = entries.size();
                if (section.header != null) {
                    n += 1;
                }
                if (n3 < n) {
                    if (section.header != null) {
                        if (n3 == 0) {
                            return new int[] { i, -1 };
                        }
                        return new int[] { i, n3 - 1 };
                    }
                    else {
                        return new int[] { i, n3 };
                    }
                }
                n3 -= n;
            }
        }
        return null;
    }
    
    /**
     * Returns the first slot of the section holding n, always counting a header slot. Example:
     * section sizes 4 and 3, then n = 5 gives 4. Past the end it gives the total. With no sections
     * it gives -1.
     */
    public final int sectionStart(int n) {
        int i = 0;
        final int size = this.sections.size();
        if (size > 0) {
            int n2 = 0;
            while (i < size) {
                final Section section = (Section)this.sections.get(i);
                final int n4 = section.entries.size() + ((section.header != null) ? 1 : 0);
                if (n < n4) {
                    return n2;
                }
                n -= n4;
                n2 += n4;
                ++i;
            }
            return n2;
        }
        return -1;
    }
    
    /**
     * Returns the position inside whichever list holds the item: head items, section slots or foot
     * items. Head items are searched first, so an item that is also in a section reports its head
     * index.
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
            int n2 = (this.headItems != null) ? this.headItems.size() : 0;
            search: {
                if (this.sections != null) {
                    for (int size = this.sections.size(), i = 0; i < size; ++i) {
                        final Section section = (Section)this.sections.get(i);
                        if (section.header == indexedItem) {
                            indexInRows = n2;
                            break search;
                        }
                        final Vector entries = section.entries;
                        final int n3 = indexInRows(entries, indexedItem);
                        if (n3 != -1) {
                            indexInRows = n2 + (n3 + ((section.header != null) ? 1 : 0));
                            break search;
                        }
                        n2 += entries.size() + ((section.header != null) ? 1 : 0);
                    }
                    // Refreshes totalCount when no section holds the item.
                    this.countItems();
                }
                indexInRows = -1;
            }
        }
        else {
            // With headers off, only the first section's entries are searched.
            indexInRows = (this.sections != null && !this.sections.isEmpty()) ? indexInRows(((Section)this.sections.get(0)).entries, indexedItem) : -1;
            if (indexInRows != -1 && this.headItems != null) {
                indexInRows += this.headItems.size();
            }
        }
        if (indexInRows != -1) {
            return indexInRows;
        }
        if (this.footItems != null && this.footItems.size() > 0 && (indexInRows = this.footItems.indexOf(indexedItem)) != -1) {
            return indexInRows;
        }
        return indexInRows;
    }
    
    /**
     * Matches by reference, not by equals, and returns the first hit.
     */
    public static int indexInRows(final Vector vector, final IndexedItem indexedItem) {
        if (indexedItem == null) {
            return -1;
        }
        SectionEntry entry = null;
        int n = -1;
        for (int size = vector.size(), i = 0; i < size; ++i) {
            if ((entry = (SectionEntry)vector.get(i)).item == indexedItem) {
                n = i;
                break;
            }
        }
        return n;
    }
    
    /**
     * Each array is {section, row}.
     */
    public final void swapItems(final int[] array, final int[] array2) {
        final SectionEntry row = this.rowAt(array[0], array[1]);
        final SectionEntry row2 = this.rowAt(array2[0], array2[1]);
        // Two real rows in the same section trade places. Each insertRow replaces the slot in
        // place.
        if (array[0] == array2[0] && array[1] >= 0 && array2[1] >= 0) {
            this.insertRow(((Section)this.sections.get(array[0])).entries, array[1], row2, true, -1);
            this.insertRow(((Section)this.sections.get(array2[0])).entries, array2[1], row, true, -1);
            return;
        }
        if (row == null) {
            return;
        }
        int n;
        // In the same section with a header coordinate, the row moves to the end of the previous
        // section. This lowers array2[0] in the caller's array. Section 0 has no previous section,
        // so nothing changes.
        if (array[0] == array2[0]) {
            if (array2[0] == 0) {
                return;
            }
            n = 0;
            array2[0] -= (n ^ 0x1);
        }
        else {
            // Across sections the row goes to the front of the target section, and array2[1] is
            // ignored.
            n = 1;
        }
        this.removeRow(((Section)this.sections.get(array[0])).entries, array[1]);
        this.insertRow(((Section)this.sections.get(array2[0])).entries, array2[1], row, false, n);
    }
    
    /**
     * Negative coordinates and empty sections give null.
     */
    private SectionEntry rowAt(int n, int n2) {
        if (n >= 0 && n2 >= 0) {
            SectionEntry sectionEntry = null;
            final Section section;
            if ((section = (Section)this.sections.get(n)).entries != null && section.entries.size() > 0) {
                sectionEntry = (SectionEntry)section.entries.get(n2);
            }
            return sectionEntry;
        }
        return null;
    }
    
    // n2: 0 appends at the end, 1 inserts at the front (used when b is false)
    private void insertRow(final Vector vector, final int n, final SectionEntry sectionEntry, final boolean b, final int n2) {
        // The entry at n is removed and then the new one is added at n, so the slot is replaced.
        // An out-of-range n appends instead.
        if (b) {
            removeRow(vector, n);
            if (n < 0 || n > vector.size()) {
                vector.add(sectionEntry);
            }
            else {
                vector.add(n, sectionEntry);
            }
        }
        else {
            if (n2 == 0) {
                vector.add(vector.size(), sectionEntry);
            }
            else if (n2 == 1) {
                vector.add(0, sectionEntry);
            }
        }
    }
    
    /**
     * Out-of-range indexes are ignored.
     */
    private static void removeRow(final Vector vector, final int n) {
        if (n < 0 || n > vector.size() - 1) {
            return;
        }
        vector.remove(n);
    }
}
