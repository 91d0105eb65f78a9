/*
 * Wraps an alert's message in a ScrollView that keeps its scroll position when a child asks for
 * focus without naming a focused view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

/**
 * The scrolling body of a native alert. On API 25 and above a focus request without a focused
 * view is dropped, so the message does not jump.
 */
final class MessageView extends ScrollView {

    MessageView(AlertDialogWrapper dialog, Context context) {
        super(context);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // N_MR1 is API 25; on older releases every request goes on to ScrollView.
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.N_MR1 && focused == null) {
            return;
        }
        // Requests that name a focused view still scroll it into view, as ScrollView normally
        // does.
        super.requestChildFocus(child, focused);
    }
}
