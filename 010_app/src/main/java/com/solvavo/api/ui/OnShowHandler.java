/*
 * Show listener that the KonyBottomSheetDialog constructor registers; it calls the dialog's
 * current show listener, if any.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class OnShowHandler implements  DialogInterface.OnShowListener {
    private KonyBottomSheetDialog owner;
    OnShowHandler(KonyBottomSheetDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (this.owner.showListener != null) {
            this.owner.showListener.onShow();
        }
    }
}
