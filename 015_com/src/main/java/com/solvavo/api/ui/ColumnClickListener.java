/*
 * Forwards a click on a header column view to that column's select listener, passing the column's
 * name.
 */
package com.solvavo.api.ui;

import android.view.View;

final class ColumnClickListener implements View.OnClickListener {

    ColumnClickListener(final ColumnLayout layout) {
    }

    public final void onClick(final View view) {
        final ColumnInfo info = (ColumnInfo) view.getTag();
        info.selectListener.onColumnSelected(info.name);
    }
}
