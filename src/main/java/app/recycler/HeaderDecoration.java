package app.recycler;

import android.support.v7.widget.RecyclerView;

// The decoration of a segment list (dividers); it knows which section is at the top of the list.
public abstract class HeaderDecoration extends RecyclerView.ItemDecoration {
    // index of the section whose rows are at the top of the list, -1 when unknown
    public abstract int getTopSectionPosition();
}
