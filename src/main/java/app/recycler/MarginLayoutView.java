package app.recycler;

// A view whose margins (left, top, right, bottom) are set by its widget.
public interface MarginLayoutView {
    /**
     * margins holds four values, in the order left, top, right, bottom.
     */
    void setLayoutMargins(int[] margins);
}
