/*
 * Dismiss listener that the KonyBottomSheetDialog constructor registers. On SDK levels below Jelly
 * Bean it first clears focus from the window's decor view, then calls the dialog's current dismiss
 * listener, if one is set.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.os.Build;

import com.solvavo.android.KonyMain;

final class OnDismissHandler implements android.content.DialogInterface.OnDismissListener {
    private KonyBottomSheetDialog owner;
    OnDismissHandler (KonyBottomSheetDialog owner) {
        this.owner = owner;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.JELLY_BEAN && this.owner.getWindow() != null) {
            this.owner.getWindow().getDecorView().clearFocus();
        }

        //Call dismiss
        if (this.owner.dismissListener != null) {
            this.owner.dismissListener.onDismiss();
        }
    }
}
