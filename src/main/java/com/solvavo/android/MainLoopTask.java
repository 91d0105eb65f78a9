/*
 * Handles a device back press for the owning BackNavigator. While the media player is playing, it
 * first sends the activity a synthetic back key-up. Next, it lets the current form container
 * consume the press. If nothing consumes the press and back is not ignored, it shows the back
 * target form, or calls handleBackAtRoot when there is none.
 */
package com.solvavo.android;

import android.view.KeyEvent;

import com.solvavo.api.ui.LuaForm;
import com.solvavo.vm.LuaNil;

final class MainLoopTask implements Runnable {
    MainLoopTask(BackNavigator owner) {
        this.owner = owner;
    }
    
    public final void run() {
        if (owner.mainActivity.mediaPlayer != null) {
            if (owner.mainActivity.mediaPlayer.isPlaying()) {
                owner.mainActivity.handleKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }
        // Form mode 9 passes true to handleBack unless backBehavior is 1; every other case passes
        // false. A true return means the container consumed the press.
        if (KonyMain.backBehavior != 1 && owner.mainActivity.currentFormContainer != null
                && owner.mainActivity.currentFormContainer.formMode == 9) {
            if (owner.mainActivity.currentFormContainer != null) {
                if (owner.mainActivity.currentFormContainer.handleBack(true)) {
                    return;
                }
            }
        } else {
            if (owner.mainActivity.currentFormContainer != null) {
                if (owner.mainActivity.currentFormContainer.handleBack(false)) {
                    return;
                }
            }
        }
        if (owner.mainActivity.ignoreBack == false) {
            String formId;
            if ((formId = owner.mainActivity.getBackFormId()) == null) {
                owner.mainActivity.handleBackAtRoot();
                return;
            }
            // When the target form has a LuaForm.ON_DEVICE_BACK entry, the target id is stored and
            // the activity is marked as navigating back before the form is shown.
            LuaForm form = LuaForm.getForm(formId);
            Object handler = form.getTable(LuaForm.ON_DEVICE_BACK);
            if (handler != LuaNil.nil) {
                owner.mainActivity.backTargetFormId = formId;
                owner.mainActivity.setNavigatingBack(true);
            }
            // beforeFormChange runs and formChangePending is set before showForm, so both are in
            // place when the form change starts.
            owner.mainActivity.beforeFormChange();
            owner.mainActivity.formChangePending = true;
            LuaForm.showForm(formId);
        }
    }
    
    private BackNavigator owner;
}
