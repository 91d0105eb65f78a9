/*
 * Callbacks for row clicks, per-row actions, visible range changes and data changes in a sectioned
 * list.
 */
package app.layout;

import android.view.View;

public interface SectionListListener {
    void onItemClick(View view, int position, ViewEvent event);

    void onItemAction(View view, int position, int actionIndex, ViewEvent event);

    void onRangeChanged(int start, int end);

    void onDataChanged();
}
