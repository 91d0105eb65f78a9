package app.segment;

import java.util.Vector;

// One section of a segment: its header row (null when the section has none) and its rows.
public final class DataSection {
    Row header;
    Vector<SegRowItem> rows = new Vector<>();

    public Vector<SegRowItem> getRows() {
        return rows;
    }

    DataSection() {
    }

    DataSection(Row header) {
        this.header = header;
    }
}
