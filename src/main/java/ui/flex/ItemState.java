package ui.flex;

/** The tag of a segment row view: the section and row it shows and its flat index in the list. */
class ItemState {
    int section;
    int row;
    /**
     * The position in the whole flat list, unlike section and row.
     */
    int itemIndex;
}
