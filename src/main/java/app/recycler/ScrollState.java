package app.recycler;

// A span layout's scroll position to restore: the first item's position and its offset from the top.
public final class ScrollState {
    public int anchorPosition = -1;
    public int anchorOffset;
}
