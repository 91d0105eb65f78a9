/*
 * Runnable that restores the form through its restorer, but only if the form's widget state equals
 * the restore constant when it runs.
 */
package app.layout;

import com.solvavo.api.ui.LuaWidget;

final class RestoreStateTask implements Runnable {

    private WidgetForm form;

    RestoreStateTask(final WidgetForm form) {
        this.form = form;
    }

    @Override
    public final void run() {
        if(this.form.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.form.formRestorer.restore();
        }
    }

}
