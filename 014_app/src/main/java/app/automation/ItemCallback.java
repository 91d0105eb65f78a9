/*
 * Binds ItemData to a view by position or by section and row, and receives data and range change
 * notices.
 */
package app.automation;

import android.view.View;

public interface ItemCallback {
    void bindItem(View view, int position, ItemData data);

    void bindItemAt(View view, int section, int row, ItemData data);

    void onDataChanged();

    void onRangeChanged(int from, int to);
}
