/*
 * Wraps one item state in a section's rows; lookups compare it by identity.
 */
package app.automation;

final class SegRowRef {
    SegItemState state;

    SegRowRef(SegItemState state) {
        this.state = state;
    }
}
