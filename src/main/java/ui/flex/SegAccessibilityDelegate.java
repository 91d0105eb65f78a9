/*
 * Makes segment rows appear as checkable items to accessibility services, with the checked state
 * taken from the segment for the row's section and row. Both callbacks read the row through its
 * RowHolder tag, so they only work on views built by the adapter. Events and node info both report
 * the class name as SegmentLayout.
 */
package ui.flex;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyMain;

final class SegAccessibilityDelegate extends AccessibilityDelegateCompat {

    private LuaSegAdapter adapter;

    SegAccessibilityDelegate(LuaSegAdapter adapter) {
        this.adapter = adapter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.view.AccessibilityDelegateCompat#onInitializeAccessibilityEvent
     * (android.view.View, android.view.accessibility.AccessibilityEvent)
     */
    @Override
    public final void onInitializeAccessibilityEvent(View v,
            AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(v, event);
        event.setClassName(SegmentLayout.class.getName());
        // The package name is taken from the activity context.
        event.setPackageName(KonyMain.getActContext().getPackageName());
        RowHolder holder = (RowHolder) v.getTag();
        event.setChecked(adapter.segment.isChecked(holder.section, holder.row));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.view.AccessibilityDelegateCompat#onInitializeAccessibilityNodeInfo
     * (android.view.View,
     * android.support.v4.view.accessibility.AccessibilityNodeInfoCompat)
     */
    @Override
    public final void onInitializeAccessibilityNodeInfo(View v,
            AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(v, info);
        info.setClassName(SegmentLayout.class.getName());
        // Every row using this delegate is declared checkable, whether or not it is currently
        // checked.
        info.setCheckable(true);
        RowHolder holder = (RowHolder) v.getTag();
        info.setChecked(adapter.segment.isChecked(holder.section, holder.row));
    }
}
