package ui.flex;

/**
 * One slot of a segment list (head/foot item, section header or row item); type is the view
 * type the list adapter reports for it.
 */
public class IndexedItem {
    /**
     * The list adapter reports this as the slot's view type.
     */
    public int type;
}
