package ui.flex;

import java.util.Vector;

/** The segment's rows in list order (SegmentItems), and the flat position of a section's row. */
final class IndexResolver {
    /**
     * Holds SegmentItems only, since flatIndexOf casts every entry to one.
     */
    final Vector entries = new Vector();

    /** The position of row in section, or -1 when no entry is there. */
    int flatIndexOf(int section, int row) {
        // This is a linear scan; if a section/row pair appears twice, the first one wins.
        for (int i = 0; i < entries.size(); i++) {
            SegmentItem item = (SegmentItem) entries.get(i);
            if (item.section == section && item.row == row) {
                return i;
            }
        }
        return -1;
    }
}
