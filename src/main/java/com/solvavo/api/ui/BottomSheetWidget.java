package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

/**
 * The script's bottom sheet (voltmx.ui.BottomSheet): a content view shown in a KonyBottomSheetDialog
 * over the current activity. Every call runs on the main thread; the dialog is made on the first show.
 */
public final class BottomSheetWidget {
    private final View content;
    private KonyBottomSheetDialog dialog;

    public BottomSheetWidget(View content) {
        this.content = content;
    }

    public void requestShow() {
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                // The dialog binds to the activity current at the first show; later shows reuse
                // it.
                if (dialog == null) {
                    dialog = new KonyBottomSheetDialog(KonyMain.getActContext());
                    dialog.setContentView(content);
                }
                dialog.show();
            }
        });
    }

    /** state: a BottomSheetBehavior state number (3 expanded, 4 collapsed); the dialog ignores others. */
    public void setSheetState(final Object state) {
        // Script numbers arrive as Double; any other value is ignored.
        if (!(state instanceof Double)) {
            return;
        }
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                // Before the first show there is no dialog, so the state is dropped rather than
                // kept for later.
                if (dialog != null) {
                    dialog.setState(((Double) state).intValue());
                }
            }
        });
    }

    public void dismissSheet() {
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /** Dismisses the sheet and drops its dialog; a later show makes a new one. */
    public void closeWidget() {
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    // Runs before the dialog is dropped, because a later show hands the same
                    // content view to a new dialog.
                    dialog.removeAll();
                    dialog = null;
                }
            }
        });
    }
}
