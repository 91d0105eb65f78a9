package ui.flex;

import java.util.Vector;

/**
 * A section of a segment list: an optional header item and its rows (SectionEntry).
 */
public class Section {
    public IndexedItem header;
    public Vector entries = new Vector();
}
