package app.recycler;

// Where a span layout starts filling: the anchor item's adapter position and its edge coordinate.
public final class AnchorInfo {
    public int position = -1;
    public int coordinate;
    public boolean layoutFromEnd;
}
