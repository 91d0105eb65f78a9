/*
 * One section: an optional header item and a vector of SegRowRef rows.
 */
package app.automation;

import java.util.Vector;

public final class SegSection {
    SegItemState header;
    Vector rows;

    SegSection() {
    }

    SegSection(SegItemState header) {
        this.header = header;
    }
}
