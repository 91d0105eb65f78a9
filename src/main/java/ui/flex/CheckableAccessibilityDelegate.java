/*
 * Reports each item view of a SegmentLayout to accessibility services as a checkable item. Both
 * the event and the node info carry SegmentLayout's class name. Their checked state is asked from
 * the host layout for the given view each time, so it follows the host's current selection.
 */
package ui.flex;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyMain;

final class CheckableAccessibilityDelegate extends AccessibilityDelegateCompat {
    
    private SegmentLayout host;
    
    CheckableAccessibilityDelegate(SegmentLayout segUI) {
        super();
        host = segUI;
    }

	@Override
	public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);
		event.setClassName(SegmentLayout.class.getName());
		event.setPackageName(KonyMain.getActContext().getPackageName());
		// The View parameter shadows the field of the same name, so this.host is the layout and
		// host is the item view.
		event.setChecked(this.host.isItemChecked(host));
	}

	@Override
	public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setClassName(SegmentLayout.class.getName());
		info.setCheckable(true);
		info.setChecked(this.host.isItemChecked(host));
	}

}
