/*
 * Maps flat row positions onto a Vector of sections, where each section holds a Vector of items
 * and an optional header widget, with optional top-level header and footer lists around them. Flat
 * order is top headers, then every section's rows, then footers. A section's header takes a row
 * before its items only when hasSectionHeaders is true. getItem, getItemType, locateInSection,
 * getFlatPosition, indexOf and moveItem all walk the shared sections Vector in order and recompute
 * offsets on each call, so edits to that Vector show up on the next call. sections must be
 * non-null before any of these walks run.
 */
package app.layout;

import java.util.LinkedHashMap;
import java.util.Vector;

public final class SectionList {
    protected com.solvavo.api.ui.ku firstWidget;
    protected com.solvavo.api.ui.ku secondWidget;
    protected com.solvavo.api.ui.ku thirdWidget;
    protected com.solvavo.api.ui.ku fourthWidget;
    protected com.solvavo.api.ui.ku fifthWidget;

    /**
     * Widgets placed before all section rows; null counts as zero rows in every position
     * calculation.
     */
    private java.util.Vector headers;
    /**
     * Widgets placed after all section rows; null counts as no footers.
     */
    private java.util.Vector footers;
    /**
     * Held by reference from the constructor; every walk casts its elements to Section, so any
     * other element type throws ClassCastException.
     */
    private java.util.Vector sections;

    /**
     * getItemByKey boxes its int argument to Integer, so only Integer keys stored here can be
     * found.
     */
    protected java.util.LinkedHashMap itemsByKey;

    /**
     * Written only by computeRowCount, which indexOf also calls when a search misses.
     */
    private int cachedRowCount = 0;
    /**
     * When true, each section whose header is non-null adds one row ahead of its items;
     * getRowCount, getItemInSection, locateInSection, getFlatPosition and indexOf all branch on
     * it.
     */
    protected boolean hasSectionHeaders = false;

    protected boolean editMode = false;
    protected boolean reorderMode = false;

    protected int selectedSection = -1;
    protected int selectedIndex = -1;

    protected Widget focusedWidget = null;

    protected com.solvavo.vm.LuaTable dataTable = null;
    protected com.solvavo.vm.LuaTable styleTable = null;

    protected int baseOffset = 0;
    /**
     * Field initialisers run in textual order, so this copies baseOffset's initial 0.
     */
    protected int initialOffset = baseOffset;

    static {
        Boolean.valueOf(true);
        Boolean.valueOf(false);
    }

    /**
     * Keeps the caller's Vector itself, not a copy, so the caller's later edits change this list;
     * itemsByKey starts empty.
     */
    public SectionList(Vector initialSections) {
        sections = initialSections;
        itemsByKey = new LinkedHashMap();
    }

    public final void setHeaders(Vector val) {
        headers = val;
    }

    public final void setFooters(Vector val) {
        footers = val;
    }

    /**
     * Counts headed sections whatever hasSectionHeaders says; callers add the count only when the
     * flag is set.
     */
    private int countSectionHeaders() {
        int count = 0;
        int size = sections.size();
        for (int index = 0; index < size; index++) {
            Section section = (Section) sections.get(index);
            if (section.header != null) {
                count++;
            }
        }

        return count;
    }

    /**
     * Total flat rows, also stored in cachedRowCount. Example: 1 top header, sections of 2 and 3
     * items with one header, 2 footers and the flag on gives 1 + 5 + 2 + 1 = 9.
     */
    public final int computeRowCount() {
        int count = 0;
        if (headers != null) {
            count = headers.size();
        }

        int size = sections.size();
        int index = 0;
        while (index < size) {
            Section section = (Section) sections.get(index);
            count += section.items.size();
            index++;
        }

        if (footers != null) {
            count += footers.size();
        }

        if (hasSectionHeaders) {
            int sectionHeaders = countSectionHeaders();
            count += sectionHeaders;
        }

        cachedRowCount = count;
        return cachedRowCount;
    }

    // A position of -1 addresses the section header.
    public final int getFlatPosition(int sectionIndex, int position) {
        // Sums the rows of earlier sections, adds the offset inside the target section, then adds
        // the top header count. Example with the flag on, one top header, section A with header
        // and 2 items, B without header and 3 items: (1, 2) gives 3 for A, plus 2, plus 1, so 6;
        // (0, -1) gives 0 + 1 = 1, A's header row.
        int count = 0;
        int sizeSections = sections.size();
        if (sizeSections > 0 && sectionIndex >= 0 && sectionIndex < sections.size()) {
            for (int sectionIterator = 0; sectionIterator < sizeSections; sectionIterator++) {
                Section section = (Section) sections.get(sectionIterator);
                int sizeItems = section.items.size();

                if (sectionIterator == sectionIndex) {
                    if (position == -1 || position >= sizeItems) {
                        // Asking for the header of a section that has none gives -1, which also
                        // skips the top-header offset below.
                        if (position == -1 && section.header == null) {
                            count = -1;
                        }
                    } else {
                        // Counts the header row only when hasSectionHeaders is set, as getRowCount.
                        count += position + (hasSectionHeaders && section.header != null ? 1 : 0);
                    }
                    break;
                } else {
                    count += sizeItems + (hasSectionHeaders && section.header != null ? 1 : 0);
                }
            }

            if (count < 0) {
                count = -1;
            }
        } else {
            // An empty section list or a sectionIndex outside it gives -1 with no top-header
            // offset added.
            count = -1;
        }
        if (count != -1) {
            count += headers != null ? headers.size() : 0;
        }

        return count;
    }

    /**
     * Counts section rows only, without top headers or footers; getItem and getItemType use it to
     * find where footers begin.
     */
    public final int getRowCount() {
        int count = 0;
        int size = sections.size();
        for (int index = 0; index < size; index++) {
            Section section = (Section) sections.get(index);
            count += section.items.size();
        }

        if (hasSectionHeaders) {
            int sectionHeaders = countSectionHeaders();
            count += sectionHeaders;
        }

        return count;
    }

    /**
     * Takes a position that already excludes top headers and returns the widget at that row, or a
     * section's header widget for its header row. Example with the flag on, A with header and 2
     * items, B without header and 3 items: position 4 passes A's 3 rows, lands in B at offset 1
     * and returns B's item 1. A position past every section returns null.
     */
    private Widget getItemInSection(int position) {
        if (hasSectionHeaders) {
            int sizeSections = sections.size();
            int currentOffset = 0;
            Widget result = null;
            for (int sectionIndex = 0; sectionIndex < sizeSections; sectionIndex++) {

                Section section = (Section) sections.get(sectionIndex);
                Vector items = section.items;
                int vectorSize = items.size();
                int headerFillFlag = 0;
                headerFillFlag = section.header != null ? 1 : 0;
                int sectionSize = vectorSize + headerFillFlag;
                if (position < (currentOffset + sectionSize)) {
                    int offsetInSection = position - currentOffset;
                    if (offsetInSection == 0 && section.header != null) {
                        result = section.header;
                        return result;
                    }

                    SectionItem sectionItem = null;
                    // Skips the header slot so row 1 of a headed section reads items index 0.
                    int offset = section.header != null ? 1 : 0;
                    sectionItem = (SectionItem) items.get(offsetInSection - offset);
                    result = sectionItem.widget;
                    return result;
                }

                currentOffset += sectionSize;

            }

            return result;
        }

        // With the flag off, header widgets are not rows, so each section spans exactly its item
        // count.
        int sizeSections = sections.size();
        int currentOffset = 0;
        Widget result = null;
        for (int sectionIndex = 0; sectionIndex < sizeSections; sectionIndex++) {

            Section section = (Section) sections.get(sectionIndex);
            Vector items = section.items;
            int sectionVectorSize = items.size();
            int sectionStart = currentOffset;
            if (position < (sectionStart + sectionVectorSize)) {
                int offsetInSection = position - sectionStart;
                SectionItem sectionItem = null;
                sectionItem = (SectionItem) items.get(offsetInSection);
                result = sectionItem.widget;
                return result;
            }

            currentOffset += sectionVectorSize;

        }

        return result;
    }

    /**
     * Rows run as headers, then section rows, then footers. A footer index past the footer list
     * returns null.
     */
    public final Widget getItem(int position) {
        if (position < 0) {
            return null;
        }

        int headerSize = headers != null ? headers.size() : 0;
        int rowCount = getRowCount();
        if (position < headerSize) {
            Widget result = (Widget) headers.get(position);
            return result;
        }

        // Section rows occupy headerSize up to headerSize + rowCount, so the position is shifted
        // to exclude top headers.
        if (position < (headerSize + rowCount)) {
            Widget result = getItemInSection(position - headerSize);
            return result;
        }

        if (footers != null && footers.size() > 0) {
            if (position >= (headerSize + rowCount) && position < (headerSize + rowCount + footers.size())) {
                int footerIndex = position - (headerSize + rowCount);
                Widget result = (Widget) footers.get(footerIndex);
                return result;
            }

        }

        return null;
    }

    /**
     * Returns null when the key is absent; a stored value that is not a Widget throws
     * ClassCastException.
     */
    public final Widget getItemByKey(int key) {
        return (Widget) itemsByKey.get(key);
    }

    /**
     * Uses the same three-range split as getItem but returns the widget's type field, giving 0
     * when the section lookup finds no widget or when the position is past the sections and there
     * are no footers.
     */
    public final int getItemType(int position) {
        int headerSize = headers != null ? headers.size() : 0;
        int rowCount = getRowCount();
        if (position < headerSize) {
            Widget header = (Widget) headers.get(position);
            return header.type;
        }

        if (position < (headerSize + rowCount)) {
            Widget cell = getItemInSection(position - headerSize);
            if (cell != null) {
                return cell.type;
            }

            return 0;
        }

        if (footers != null && footers.size() > 0) {
            if (position >= (headerSize + rowCount)) {
                int footIndex = position - (headerSize + rowCount);
                Widget footer = (Widget) footers.get(footIndex);
                return footer.type;
            }

        }

        return 0;
    }

    /**
     * Walks items only, so the position must not include top-level headers or header rows.
     * sectionIndex starts at -1 and goes up on every section.
     */
    public final int[] locateSection(int position) {
        if (position < 0) {
            return null;
        }

        // Returns {sectionIndex, offset}. Example with sections of 2 and 3 items and position 3:
        // section 0 leaves 1, section 1 holds it, giving {1, 1}. A position past all items leaves
        // found at 0 and gives null.
        int found = 0;
        int sectionIndex = -1;
        int sizeSections = sections.size() - 1;
        for (Section section : (Vector<Section>) sections) {
            sectionIndex++;

            int vectorSize = section.items.size();
            if (position < vectorSize) {
                found = 1;
                break;
            }

            if ((position -= vectorSize) == 0 && sectionIndex == sizeSections) {
                break;
            }

        }

        if (found != 0) {
            int[] result = new int[]{sectionIndex, position};
            return result;
        }

        return null;
    }

    /**
     * Takes a full flat position and subtracts the top headers to return {sectionIndex,
     * itemIndex}, with itemIndex -1 for a section header row. It gives null for a position inside
     * the top headers or past the last section, or when sections is null or empty.
     */
    public final int[] locateInSection(int position) {
        if (sections != null && !sections.isEmpty()) {
            int headerSize = headers != null ? headers.size() : 0;
            position -= headerSize;
            if (position < 0) {
                return null;
            }

            // With the flag off, only section 0 is checked, so positions in later sections return
            // null.
            if (!hasSectionHeaders) {
                Section section = (Section) sections.get(0);
                Vector items = section.items;
                if (position < items.size()) {
                    int[] result = new int[]{0, position};
                    return result;
                }

                return null;
            }

            int sizeSections = sections.size();
            int currentOffset = position;
            for (int sectionIndex = 0; sectionIndex < sizeSections; sectionIndex++) {
                Section section = (Section) sections.get(sectionIndex);
                Vector items = section.items;
                int itemSize = items.size();
                int headerFillFlag = 0;
                headerFillFlag = section.header != null ? 1 : 0;
                int sectionSize = itemSize + headerFillFlag;
                // Example with one top header and section A holding a header and 2 items: flat 1
                // becomes 0 and gives {0, -1}; flat 3 becomes 2 and gives {0, 1}.
                if (currentOffset < sectionSize) {
                    if (section.header == null) {
                        int[] result = new int[]{sectionIndex, currentOffset};
                        return result;
                    }

                    if (currentOffset == 0) {
                        int[] result = new int[]{sectionIndex, -1};
                        return result;
                    }

                    int index = currentOffset - 1;
                    int[] result = new int[]{sectionIndex, index};
                    return result;
                }

                currentOffset -= sectionSize;

            }

            return null;
        }

        return null;
    }

    /**
     * Takes a position counted from the first section row and returns the offset where its section
     * starts, counting one row per non-null header whatever hasSectionHeaders says. A position
     * past the end gives the total size, and no sections gives -1. Example with sections of sizes
     * 3 and 3: position 4 gives 3.
     */
    public final int getSectionStart(int position) {
        int sizeSections = sections.size();
        if (sizeSections > 0) {
            int currentOffset = 0;
            for (int sectionIndex = 0; sectionIndex < sizeSections; sectionIndex++) {
                Section section = (Section) sections.get(sectionIndex);
                Vector items = section.items;
                int vectorSize = items.size();
                int headerFillFlag = 0;
                headerFillFlag = section.header != null ? 1 : 0;
                int sectionSize = vectorSize + headerFillFlag;
                if (position < sectionSize) {
                    return currentOffset;
                }

                position -= sectionSize;
                currentOffset += sectionSize;
            }

            return currentOffset;
        }

        return -1;
    }

    /**
     * Searches top headers, then sections, then footers. The header and footer lists use
     * Vector.indexOf, which compares with equals, while section items are compared by reference
     * through findIndexIn.
     */
    public final int indexOf(Widget widget) {
        if (widget == null) {
            return -1;
        }

        int result = -1;
        if (headers != null && headers.size() > 0) {
            result = headers.indexOf(widget);
            if (result != -1) {
                return result;
            }

        }

        // A matching section header returns its header row offset, and a matching item adds one
        // for a headed section; a full miss calls computeRowCount, refreshing cachedRowCount,
        // before falling through to footers.
        if (hasSectionHeaders) {
            int totalOffset = headers != null ? headers.size() : 0;
            if (sections != null) {
                int sizeSections = sections.size();
                int sectionIterator = 0;
                while (true) {
                    if (sectionIterator < sizeSections) {
                        Section section = (Section) sections.get(sectionIterator);
                        if (section.header == widget) {
                            result = totalOffset;
                            break;
                        }

                        Vector items = section.items;
                        int itemIndex = findIndexIn(items, widget);
                        if (itemIndex != -1) {
                            totalOffset += itemIndex + (section.header != null ? 1 : 0);
                            result = totalOffset;
                            break;
                        }

                        int itemCount = items.size() + (section.header != null ? 1 : 0);
                        totalOffset += itemCount;
                        sectionIterator++;

                    } else {
                        computeRowCount();
                        result = -1;
                        break;
                    }
                }

            } else {
                result = -1;
            }
        } else {
            // With the flag off, only section 0's items are searched, and a hit is offset by the
            // top header count.
            if (sections != null) {
                Section section = (Section) sections.get(0);
                Vector items = section.items;
                int itemIndex = findIndexIn(items, widget);
                result = itemIndex != -1 && headers != null ? itemIndex + headers.size() : itemIndex;
            } else {
                result = -1;
            }
        }

        if (result != -1) {
            return result;
        }

        if (footers != null) {
            int footerSize = footers.size();
            if (footerSize > 0) {
                result = footers.indexOf(widget);
                if (result != -1) {
                    return result;
                }

            }

        }

        return result;
    }

    /**
     * Scans SectionItem entries for one whose widget is the same reference as target and returns
     * its index, or -1; a null target returns -1 without scanning.
     */
    public static int findIndexIn(Vector items, Widget target) {
        if (target == null) {
            return -1;
        }

        int result = -1;
        int size = items.size();
        int index = 0;
        while (index < size) {
            SectionItem sectionItem = (SectionItem) items.get(index);
            if (sectionItem.widget == target) {
                result = index;
                break;
            }

            index++;
        }

        return result;
    }

    /**
     * a and b are {sectionIndex, itemIndex} pairs. If both lie in one section with non-negative
     * indexes, the two items swap places through insertCell's replace path. Otherwise the item at
     * a is removed and added to b's section, at the end in the same-section case (mode 0) or at
     * the front across sections (mode 1); b[1] is not used there.
     */
    public final void moveItem(int[] a, int[] b) {
        SectionItem itemA = getCell(a[0], a[1]);
        SectionItem itemB = getCell(b[0], b[1]);
        if (a[0] == b[0] && a[1] >= 0 && b[1] >= 0) {
            insertCell(((Section) sections.get(a[0])).items, a[1], itemB, true, -1);
            insertCell(((Section) sections.get(b[0])).items, b[1], itemA, true, -1);
        } else {
            int removedResult = -1;
            // Same section with a negative index moves the target one section back, writing that
            // change into the caller's b array; section 0 has no earlier section, so nothing
            // moves.
            if (a[0] == b[0]) {
                removedResult = 0;
                if (b[0] == 0) {
                    return;
                }
                b[0]--;

            } else {
                removedResult = 1;
            }

            Vector itemsA = ((Section) sections.get(a[0])).items;
            removeCellAt(itemsA, a[1]);
            Vector itemsB = ((Section) sections.get(b[0])).items;
            insertCell(itemsB, b[1], itemA, false, removedResult);
        }
    }

    /**
     * Gives null for negative indexes or an empty section; an index past a non-empty section makes
     * Vector.get throw ArrayIndexOutOfBoundsException.
     */
    private SectionItem getCell(int sectionIndex, int index) {
        if (sectionIndex < 0 || index < 0) {
            return null;
        }

        SectionItem result = null;
        Section section = (Section) sections.get(sectionIndex);
        if (section.items != null && section.items.size() > 0) {
            result = (SectionItem) section.items.get(index);
        }

        return result;
    }

    // Without replacing, mode 0 appends the item and mode 1 prepends it.
    private void insertCell(Vector items, int index, SectionItem newItem, boolean replaceFlag, int mode) {
        // Removes the old entry at index, then puts newItem at that index, or at the end if the
        // index is negative or past the shortened list; moveItem's swap runs this once for each
        // position.
        if (replaceFlag) {
            removeCellAt(items, index);
            SectionItem cell = newItem;
            int position = index;
            Vector targetItems = items;
            if (position < 0 || position > targetItems.size()) {
                targetItems.add(cell);
            } else {
                targetItems.add(position, cell);
            }

            return;
        }

        // Any mode other than 0 or 1 leaves items unchanged.
        if (mode == 0) {
            items.add(items.size(), newItem);
        } else if (mode == 1) {
            items.add(0, newItem);
        }
    }

    /**
     * Returns without change for an index outside 0 to size - 1, so callers may pass -1 unchecked.
     */
    private static void removeCellAt(Vector items, int index) {
        if (index < 0 || index > items.size() - 1) {
            return;
        }

        items.remove(index);
    }
}
