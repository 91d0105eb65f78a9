package app.automation;

import java.util.Vector;

/**
 * One section of the list: an optional header and its rows. rows must be set before SectionedModel
 * reads it.
 */
public final class Section {
    ListItem header;
    Vector<ItemWrapper> rows;

    Section() {
    }

    Section(ListItem header) {
        this.header = header;
    }
}
