package app.segment;

import java.util.Vector;

/**
 * One section of the list: an optional header and its rows. rows must be set before SegData
 * reads it.
 */
public final class DataSection {
    Row header;
    /**
     * Null until filled, and getRows returns it as is.
     */
    Vector<SegRowItem> rows;

    public Vector<SegRowItem> getRows() {
        return rows;
    }

    /**
     * A section without a header, so header stays null.
     */
    DataSection() {
    }

    DataSection(Row header) {
        this.header = header;
    }
}
