/*
 * Handles a tap on a segment row. In selection modes 1 and 2 it updates the indicator images and
 * highlight flags. It then sends a click accessibility event and reports the row to the adapter.
 * When focus is enabled it moves the focused background to the tapped row. The row comes from the
 * view's RowHolder tag, and the highlight and selected view state is kept on the adapter.
 */
package ui.flex;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.solvavo.api.ui.SelectionIconView;
import com.solvavo.api.ui.SelectionImageView;

final class SegClickListener implements View.OnClickListener {

    private LuaSegAdapter adapter;

    SegClickListener(LuaSegAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View view) {

        RowHolder holder = (RowHolder) view.getTag();
        int section = holder.section;
        int itemIndex = holder.itemIndex;
        int row = holder.row;
        // The segment's current selection of this row decides the image and highlight below;
        // outside modes 1 and 2 it is passed on unchanged.
        boolean selected = adapter.segment.isSelected(holder.section, holder.row);
        if (adapter.segment.mode == 1
                || adapter.segment.mode == 2) {
            ImageView iconView = null;
            String image = (String) adapter.segment.normalImage;
            // In mode 1 the previously highlighted row is reset to the normal image and
            // unhighlighted before the tapped row is updated.
            if (adapter.segment.mode == 1
                    && adapter.lastHighlighted != null) {
                iconView = (ImageView) ((WidgetItem) adapter.lastHighlighted.content).itemTag.indicator;
                if (iconView instanceof SelectionImageView) {
                    ((SelectionImageView) iconView).setImageSource(image);
                } else if (iconView instanceof SelectionIconView) {
                    ((SelectionIconView) iconView).setImageSource(image);
                }
                adapter.lastHighlighted.highlighted = false;
            }
            SegmentItem currObj = adapter.segment.findItem(holder.section,
                    holder.row);
            if (currObj != null) {
                iconView = (ImageView) ((WidgetItem) currObj.content).itemTag.indicator;
                currObj.highlighted = false;
                // A selected row shows the selected image and becomes highlighted; otherwise it
                // shows the normal image.
                if (selected) {
                    image = (String) adapter.segment.selectedImage;
                    currObj.highlighted = true;
                }
                if (iconView instanceof SelectionImageView) {
                    ((SelectionImageView) iconView)
                            .setImageSource(image);
                } else if (iconView instanceof SelectionIconView) {
                    ((SelectionIconView) iconView)
                            .setImageSource(image);
                }
                // The selection reported to the adapter follows the highlight flag just set.
                selected = currObj.highlighted;
                adapter.lastHighlighted = currObj;
            }
        }

        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);

        adapter.onRowSelected(section, row, itemIndex, selected);
        // Focus handling stops here when the segment is missing or focus is off.
        if (adapter.segment == null || !adapter.segment.focusEnabled) {
            return;
        }
        // With no focused view yet, the tapped row first gets its own state drawable back, then
        // the focused background.
        if (adapter.selectedView == null) {
            adapter.selectedView = view;
        }
        RowHolder rh = (RowHolder) adapter.selectedView.getTag();
        adapter.selectedView.setBackgroundDrawable(rh.stateDrawable);
        adapter.selectedView = view;
        // Rows without a focused drawable keep their state drawable.
        if (holder.focusedDrawable != null) {
            view.setBackgroundDrawable(holder.focusedDrawable);
        }
    }
}
