/*
 * Handles the dismissal of a bottom-sheet popup. It first notifies script code if a dismiss
 * callback is set, then completes the popup's own dismissal. The callback is not run here: a
 * Message with what 7 carries the callback as its obj and the popup under "key0" in a one-entry
 * Bundle to the main handler. Completion through finishDismiss runs at once when there is no
 * dismiss animation, and otherwise is posted to the content view's queue.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class PopUpDismissListener implements KonyBottomSheetDialog.DismissListener {
    final LuaPopUp popUp;

    PopUpDismissListener(LuaPopUp popUp) {
        this.popUp = popUp;
    }

    @Override
    public final void onDismiss() {
        // A callback that is either the script nil sentinel or a Java null counts as unset, so no
        // message is sent.
        if (this.popUp.onDismissCallback != LuaNil.nil && this.popUp.onDismissCallback != null) {
            Message message;
            (message = Message.obtain()).what = 7;
            message.obj = this.popUp.onDismissCallback;
            Bundle bundle;
            (bundle = new Bundle(1)).putSerializable("key0", this.popUp);
            message.setData(bundle);
            KonyApplication.getKonyLoggerInstance().log(0, "LuaPopUp", "OnDismiss Called " + this.popUp.onDismissCallback);
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(message);
        }
        int nS;
        // A value of 0 or -1 from getDismissAnimation means no animation, so the fall-through path
        // finishes dismissal synchronously; any other value takes the deferred path and returns
        // early.
        if ((nS = this.popUp.getDismissAnimation()) != 0 && nS != -1) {
            if (this.popUp.popupWindow != null) {
                View contentView = this.popUp.popupWindow.getContentView();
                if (contentView != null) {
                    // Defer finishing the dismissal to the content view's message queue
                    contentView.post(new Runnable() {
                        private PopUpDismissListener popup;

                        {
                            this.popup = PopUpDismissListener.this;
                        }

                        @Override
                        public final void run() {
                            this.popup.popUp.finishDismiss();
                        }
                    });
                }
            }
            return;
        }
        this.popUp.finishDismiss();
    }
}
