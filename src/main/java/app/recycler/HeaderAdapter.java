package app.recycler;

import android.view.View;

// Where the list's sticky section header comes from.
public interface HeaderAdapter {
    // adapter position of the section header the row at this position belongs to, -1 for none
    int getHeaderPosition(int position);

    // the header view of the section the row at this position belongs to, or null
    View getHeaderView(int position);
}
