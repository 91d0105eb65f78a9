/*
 * Taps the widget's automation view at its local point (0,0) through AutomationUtil.tap on the
 * main thread, then sets actionDone; a null target only releases the caller.
 */
package app.automation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;

final class ViewOriginTask implements Runnable {
    private AutomationDriver owner;
    private LuaWidget target;

    ViewOriginTask(AutomationDriver owner, LuaWidget target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void run() {
        if (this.target != null) {
            View view = target.getViewForAutomation();
            AutomationUtil.tap(view, 0.0F, 0.0F);
        }
        this.owner.actionDone = true;
    }
}
