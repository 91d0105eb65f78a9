package app.segment;

// A row's slot in its section; the row can be swapped (setRow) or moved without touching the vector.
final class SegRowItem {
    Row row;

    SegRowItem(Row row) {
        this.row = row;
    }
}
