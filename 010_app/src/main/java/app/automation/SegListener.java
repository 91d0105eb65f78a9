/*
 * Callback contract for item moves, for clicks by flat position or by section and row, and for
 * data changes.
 */
package app.automation;

import android.view.View;

public interface SegListener {
    void onItemMoved(int from, int to);

    void onItemClick(View view, int position, SegRowEvent event);

    void onRowClick(View view, int section, int row, SegRowEvent event);

    void onDataChanged();
}
