package ui.flex;

/**
 * The segment model's side of its views: a row tapped (or a page picked) in section/row, and
 * whether it is selected after the tap.
 */
public interface SegmentListener {
    /**
     * SegmentModel records the tapped row whatever selected says.
     */
    void onItemSelected(int section, int row, boolean selected);
}
