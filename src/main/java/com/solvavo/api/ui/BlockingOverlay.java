package com.solvavo.api.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

/**
 * The app-wide "please wait" overlay a script raises with setEnabled(false, {...}) on a
 * component: a modal, non-cancelable spinner with an optional message over the current
 * activity, until dismiss().
 */
public final class BlockingOverlay {

    private static BlockingOverlay instance;

    private String message;
    private Dialog dialog;

    private BlockingOverlay() {
    }

    /**
     * Synchronized so that two threads asking at once still share one instance.
     */
    public static synchronized BlockingOverlay getInstance() {
        if (instance == null) {
            instance = new BlockingOverlay();
        }
        return instance;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void show() {
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                Activity activity = KonyMain.getActContext();
                // With no activity there is nothing to attach to. A second show while one is up
                // leaves the first dialog and its message unchanged.
                if (activity == null || (dialog != null && dialog.isShowing())) {
                    return;
                }
                LinearLayout content = new LinearLayout(activity);
                content.setGravity(Gravity.CENTER);
                content.setPadding(40, 40, 40, 40);
                content.addView(new ProgressBar(activity));
                if (message != null) {
                    TextView text = new TextView(activity);
                    text.setText(message);
                    text.setPadding(30, 0, 0, 0);
                    content.addView(text);
                }
                dialog = new Dialog(activity);
                // Back and outside touches cannot close it; only dismiss() does.
                dialog.setCancelable(false);
                dialog.setContentView(content);
                // getWindow() may return null; then the dialog keeps its default background.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                }
                dialog.show();
            }
        });
    }

    public void dismiss() {
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Cleared on every dismiss, so a later show without setMessage shows no text.
                message = null;
            }
        });
    }
}
