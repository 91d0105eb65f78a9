package ui.flex;

/**
 * A row of a section; the row moves between sections as a whole, keeping its item.
 */
public class SectionEntry {
    /**
     * Carries the item, so moving the entry moves the item unchanged.
     */
    public IndexedItem item;
}
