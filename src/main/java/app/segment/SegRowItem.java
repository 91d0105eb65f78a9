package app.segment;

/**
 * Mutable holder so a row can be moved between sections by reference.
 */
final class SegRowItem {
    /**
     * Not final, so the row can be reassigned while the holder stays where it is.
     */
    Row row;

    SegRowItem(Row row) {
        this.row = row;
    }
}
