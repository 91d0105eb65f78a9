package app.automation;

/**
 * Mutable holder so a row can be moved between sections by reference.
 */
final class ItemWrapper {
    ListItem element;

    ItemWrapper(ListItem element) {
        this.element = element;
    }
}
