/*
 * Posts a row selection to the app's shared handler as a message with what = 1, carrying the owner
 * controller, row index, section index and select-mode flag in a Bundle under key0 to key3.
 */
package app.recycler;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;

final class RowSelectionNotifier implements SelectionCallback {
    private SegmentedWidgetController owner;

    RowSelectionNotifier(SegmentedWidgetController owner) {
        this.owner = owner;
    }

    public final void sendSelectionMessage(int rowIndex, int sectionIndex, boolean eventInSelectMode) {
        final Message message;
        (message = Message.obtain()).what = 1;
        // The owner's app object travels as message.obj, separately from the bundle.
        message.obj = owner.app;
        final Bundle bundle;
        (bundle = new Bundle(4)).putSerializable("key0", this.owner);
        bundle.putSerializable("key1", rowIndex);
        bundle.putSerializable("key2", sectionIndex);
        bundle.putSerializable("key3", eventInSelectMode);
        bundle.putSerializable("DropMultipleTaps", true);
        message.setData(bundle);
        KonyMain.getHandler().sendMessage(message);
    }
}
