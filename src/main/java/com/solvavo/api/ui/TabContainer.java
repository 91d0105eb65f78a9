package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

/** Holds a TabGroup inside its scroll wrapper (TabGroup.getWrapper); cleanup passes on to the groups it holds. */
final class TabContainer extends LinearLayout {
    TabContainer(Context context) {
        super(context);
    }

    void cleanup() {
        // Only direct children that are TabGroups are cleaned; other child views are left as they
        // are.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TabGroup) {
                ((TabGroup) getChildAt(i)).cleanup();
            }
        }
    }
}
