package ui.flex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class SectionIndexTest {

    /**
     * Types are 1 head, 2 foot, 3 section header and 4 row. h0 and h1 share a type, so only
     * identity tells them apart.
     */
    private final IndexedItem head = item(1), foot = item(2), h0 = item(3), h1 = item(3);
    private final IndexedItem a = item(4), b = item(4), c = item(4);
    private SectionIndex index;

    private static IndexedItem item(int type) {
        IndexedItem item = new IndexedItem();
        item.type = type;
        return item;
    }

    private static Section section(IndexedItem header, IndexedItem... rows) {
        Section section = new Section();
        section.header = header;
        for (IndexedItem row : rows) {
            SectionEntry entry = new SectionEntry();
            entry.item = row;
            section.entries.add(entry);
        }
        return section;
    }

    @Before
    public void setUp() {
        Vector sections = new Vector();
        sections.add(section(h0, a, b));
        sections.add(section(h1, c));
        index = new SectionIndex(sections);
        Vector heads = new Vector();
        heads.add(head);
        Vector foots = new Vector();
        foots.add(foot);
        index.setHeadItems(heads);
        index.setFootItems(foots);
    }

    @Test
    public void flatOrderIsHeadThenHeaderAndRowsThenFoot() {
        index.headersEnabled = true;
        // 1 head + 2 headers + 3 rows + 1 foot = 7; with headers off it is 5.
        assertEquals(7, index.countItems());
        IndexedItem[] expected = {head, h0, a, b, h1, c, foot};
        for (int i = 0; i < expected.length; i++) {
            assertSame(expected[i], index.getItem(i));
        }
        // A position outside the flat list gives null.
        assertNull(index.getItem(-1));
        assertEquals(2, index.getItemType(6));
    }

    @Test
    public void headersTakeNoSlotWhenDisabled() {
        assertEquals(5, index.countItems());
        assertSame(a, index.getItem(1));
        assertSame(c, index.getItem(3));
        assertSame(foot, index.getItem(4));
    }

    @Test
    public void mapsBetweenFlatPositionAndSectionRow() {
        index.headersEnabled = true;
        // locateRow gives {section, row}, with row -1 for a header and null outside the sections.
        // flatIndexOf maps back and gives -1 for a section that does not exist.
        assertArrayEquals(new int[]{0, -1}, index.locateRow(1));
        assertArrayEquals(new int[]{0, 1}, index.locateRow(3));
        assertArrayEquals(new int[]{1, 0}, index.locateRow(5));
        assertNull(index.locateRow(0));
        assertEquals(5, index.flatIndexOf(1, 0));
        assertEquals(4, index.flatIndexOf(1, -1));
        assertEquals(-1, index.flatIndexOf(2, 0));
    }

    @Test
    public void swapInOneSectionExchangesRows() {
        index.headersEnabled = true;
        index.swapItems(new int[]{0, 0}, new int[]{0, 1});
        assertSame(b, index.getItem(2));
        assertSame(a, index.getItem(3));
    }

    @Test
    public void moveToAnotherSectionPutsRowFirstThere() {
        index.headersEnabled = true;
        // Across sections the row moves rather than swaps. a leaves section 0 and goes first in
        // section 1, before c.
        index.swapItems(new int[]{0, 0}, new int[]{1, 0});
        assertSame(b, index.getItem(2));
        assertSame(h1, index.getItem(3));
        assertSame(a, index.getItem(4));
        assertSame(c, index.getItem(5));
    }
}
