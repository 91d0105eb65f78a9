package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

/**
 * The scrolling body of a native alert. On API 25 and above a focus request without a focused
 * view is dropped, so the message does not jump.
 */
final class MessageView extends ScrollView {

    /**
     * The dialog argument is not kept; only the context is used.
     */
    MessageView(AlertDialogWrapper dialog, Context context) {
        super(context);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Below API 25, and whenever a focused view is given, the request passes through
        // unchanged.
        if (KonyMain.mSDKVersion >= 25 && focused == null) {
            return;
        }
        super.requestChildFocus(child, focused);
    }
}
