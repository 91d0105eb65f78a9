package ui.flex;

/**
 * One flat entry of a segment: its section and row (headerIndex -1 when the segment has no section
 * headers), the row's view type (one per template), its content (a TextItem or a WidgetItem) and
 * whether it is highlighted as selected.
 */
final class SegmentItem {
    int section;
    int row;
    /**
     * Stays -1 unless set, since the constructor sets only section, row and content.
     */
    int headerIndex = -1;
    int viewType;
    Object content;
    boolean highlighted;

    SegmentItem(int section, int row, Object content) {
        this.section = section;
        this.row = row;
        this.content = content;
    }
}
