/*
 * Runs automation steps for a caller thread against the app's widget tree. Each action first
 * resolves a widget from an id path with resolveWidget, polling every 500 ms until the matching
 * form or widget is registered, shown and attached. resolveAndBegin then posts a
 * ScrollIntoViewTask, and the action posts its own task with KonyMain.runOnMainThread. After each
 * post the caller blocks in waitUntilDone until the posted task sets the volatile actionDone flag,
 * which every task shares. Query actions give the task a one-element array to fill and return its
 * value in a new array.
 */
package app.automation;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.hn;
import com.solvavo.api.ui.nj;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.tk;
import com.solvavo.api.ui.tx;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

public final class AutomationDriver {
    /**
     * Display size in pixels, read from the display metrics into static fields by every
     * constructor call and shared by all instances.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Turns an id path into a widget: resolveWidget calls invokeWithArgs with growing prefixes,
     * and some actions call findWidget directly.
     */
    public AutomationUtil widgetResolver = new AutomationUtil();
    private int pollInterval;
    /**
     * Handshake between the caller and the posted task. The caller clears it before each post, the
     * task sets it true on the main thread when done, and volatile makes that write visible to the
     * caller's polling loop.
     */
    volatile boolean actionDone;
    /**
     * When true, resolveWidget skips every lookup and returns null, so actions get a null target
     * and no scroll task is posted.
     */
    public boolean bypassed;

    /**
     * Copied from KonyMain when a driver is built; ScrollIntoViewTask subtracts it, with the
     * header height, from vertical scroll offsets.
     */
    public static int statusBarHeight;

    public AutomationDriver() {
        statusBarHeight = KonyMain.statusBarHeight;
        actionDone = true;
        bypassed = false;
        this.pollInterval = 500;

        screenHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
        screenWidth = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public final void setPollInterval(int m) {
        this.pollInterval = m;
    }

    public final int getPollInterval() {
        return this.pollInterval;
    }

    /**
     * Resolves args as a path of ids, root first. For example, {"frmA","flx1","btn1"} looks up
     * [frmA], then [frmA, flx1], then [frmA, flx1, btn1], and returns the last widget. For each
     * step after the first it sleeps 500 ms until the lookup is non-null and the view is shown and
     * attached, and for a tk also until its hn view's GS flag is set. Null args or a null first
     * lookup return null without walking; an interrupt prints the trace and returns the widget
     * reached so far.
     */
    public final LuaWidget resolveWidget(Object[] args) {
        ArrayList<Object> parts = new ArrayList<Object>();
        LuaWidget result = null;

        if (!bypassed && args != null) {
            parts.add(args[0]);
            result = (LuaWidget) widgetResolver.invokeWithArgs(parts);
            // The root lookup can succeed before that form is current or before that tx is
            // registered, so these waits hold the walk until it is; args[0] must be a String here.
            if (result instanceof LuaForm) {
                waitForForm((String) args[0]);
            } else if (result instanceof tx) {
                waitForWidgetId((String) args[0]);
            }

            if (result != null) {
                try {
                    for (int v = 1; v < args.length; v++) {
                        parts.add(args[v]);
                        result = (LuaWidget) widgetResolver.invokeWithArgs(parts);
                        while (result == null) {
                            Thread.sleep(500L);
                            result = (LuaWidget) widgetResolver.invokeWithArgs(parts);
                        }
                        // Blocks with no timeout; a widget that never registers or becomes visible
                        // hangs the caller.
                        while (!result.getWidget().isShown() || !result.getWidget().isAttachedToWindow()) {
                            Thread.sleep(500L);
                        }
                        if (result instanceof tk) {
                            hn rm = (hn) result.getViewForAutomation();
                            while (!rm.GS) {
                                Thread.sleep(500L);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Waits, in order, for a current form to exist, for it to carry id s, and then for its
     * automation view to be attached; each stage rereads getCurrentForm.
     */
    private static void waitForForm(String s) {
        try {
            while (LuaForm.getCurrentForm() == null) {
                Thread.sleep(500L);
            }
            while (!LuaForm.getCurrentForm().getID().equals(s)) {
                Thread.sleep(500L);
            }
            while (!LuaForm.getCurrentForm().getViewForAutomation().isAttachedToWindow()) {
                Thread.sleep(500L);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns once tx.adK holds an entry whose id equals s. It sleeps 500 ms only while the list
     * is empty, and rescans at once when entries exist but none match.
     */
    private void waitForWidgetId(String s) {
        while (true) {
            if (tx.adK.size() == 0) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            java.util.Vector<tx> formList = tx.adK;
            boolean found = false;
            for (int v = 0; v < formList.size(); v++) {
                tx f = formList.get(v);
                if (f.getID().equals(s)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
    }

    /**
     * Starts every action. It resolves args and, if a widget came back, scrolls it into view on
     * the main thread and blocks until that finishes. It then clears actionDone again, because the
     * scroll task left it true and the caller's next waitUntilDone would otherwise return before
     * the action task ran. With null args it only clears the flag.
     */
    private LuaWidget resolveAndBegin(Object[] args) {
        LuaWidget firstResolved = resolveWidget(args);

        // Bring the resolved widget into view before the action runs.
        if (firstResolved != null) {
            this.actionDone = false;
            KonyMain.runOnMainThread(new ScrollIntoViewTask(this, firstResolved));
            this.waitUntilDone();
        }

        this.actionDone = false;
        return firstResolved;
    }

    /**
     * Polls the flag every 500 ms, so a step that is not already done costs at least 500 ms; an
     * interrupt is printed and the wait goes on.
     */
    private void waitUntilDone() {
        while (!actionDone) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Called by a posted task when its step has finished; releases waitUntilDone. */
    public final void onAutomatedEventCompletion() {
        this.actionDone = true;
    }

    /**
     * Every action below keeps the same order: resolveAndBegin, post one task, then wait. The
     * posted task must set actionDone on each of its paths, or the caller never returns.
     */
    public final void scrollToOrigin(Object[] args) {
        LuaWidget target = resolveAndBegin(args);
        KonyMain.runOnMainThread(new ViewOriginTask(this, target));
        this.waitUntilDone();
    }

    public final void invokeWithString(Object[] args, String value) {
        LuaWidget target = resolveAndBegin(args);
        KonyMain.runOnMainThread(new TypeTextTask(this, target, value));
        this.waitUntilDone();
    }

    public final void dispatchWidgetAction(Object[] args) {
        LuaWidget target = resolveAndBegin(args);
        KonyMain.runOnMainThread(new ClearTextTask(this, target));
        this.waitUntilDone();
    }

    public final void refreshWidget(Object[] args) {
        LuaWidget target = resolveAndBegin(args);
        KonyMain.runOnMainThread(new EnterKeyAction(this, target));
        this.waitUntilDone();
    }

    public final Object[] queryWidgetProperty(Object[] args, String prop) {
        // Out slot the task writes into on the main thread; it stays null if the task writes
        // nothing.
        Object[] data = new Object[1];
        // Skips resolution and scrolling, since a null argument only clears the flag; the widget
        // then comes from findWidget without the visibility waits.
        resolveAndBegin(null);
        LuaWidget resolved = widgetResolver.findWidget(args);
        KonyMain.runOnMainThread(new WidgetPropertyGetter(this, resolved, prop, data));
        this.waitUntilDone();
        // Returns whatever the task wrote to data.
        return new Object[] { data[0] };
    }

    public final Object[] readWidgetProperty(Object[] args, String prop) {
        Object[] data = new Object[1];
        LuaWidget target = resolveAndBegin(args);
        KonyMain.runOnMainThread(new TableFieldGetter(this, data, target, prop));
        this.waitUntilDone();
        return new Object[] { data[0] };
    }

    /**
     * Takes no widget, so no path is resolved and no scroll runs before the task is posted.
     */
    public final void runMainAction() {
        resolveAndBegin(null);
        KonyMain.runOnMainThread(new KeyBackPress(this));
        this.waitUntilDone();
    }

    /**
     * endPoint comes before points and startPoint here, and ScrollMoveRunner receives them in that
     * same order.
     */
    public final void swipeAlongPath(Object[] args, float[] endPoint, Vector points, float[] startPoint) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ScrollMoveRunner(this, target, endPoint, points, startPoint));
        this.waitUntilDone();
    }

    public final void invokeWithIndex(Object[] args, int index) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ScrollDirectionRunner(this, target, index));
        this.waitUntilDone();
    }

    /**
     * direction is passed through to ScrollableCheckTask, which answers for 1 to 4 and leaves
     * false for any other value; the answer is a Boolean in element 0.
     */
    public final Object[] canScrollDirection(Object[] args, int direction) {
        Object[] result = new Object[1];
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ScrollableCheckTask(this, target, result, direction));
        this.waitUntilDone();
        return new Object[] { result[0] };
    }

    /**
     * Static helper: an interrupt cuts the sleep short and is only printed.
     */
    public static void sleepMillis(int n) {
        try {
            Thread.sleep(n);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike swipeAlongPath, the start point comes first. TouchDragTask presses at startPoint,
     * steps through points and lifts at endPoint.
     */
    public final void dragAlongPath(Object[] args, float[] startPoint, Vector points, float[] endPoint) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new TouchDragTask(this, target, startPoint, points, endPoint));
        this.waitUntilDone();
    }

    /**
     * posTable holds either a row index or a section and a row. When the row is off screen the
     * task finishes from a scroll listener after a smooth scroll, so this wait can span that
     * scroll.
     */
    public final Object[] getItemPosition(Object[] args, LuaTable posTable) {
        Object[] result = new Object[1];
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ItemPositionTask(this, posTable, target, result));
        this.waitUntilDone();
        return new Object[] { result[0] };
    }

    public final void invokeWithTable(Object[] args, LuaTable posTable) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ScrollAndClickTask(this, posTable, target));
        this.waitUntilDone();
    }

    public final void invokeWithTableAlt(Object[] args, LuaTable posTable) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ScrollAndSelectTask(this, posTable, target));
        this.waitUntilDone();
    }

    public final void clickWidget(Object[] args) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ScrollFirstActionTask(this, target));
        this.waitUntilDone();
    }

    public final void longPressWidget(Object[] args) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ScrollToPositionTask(this, target));
        this.waitUntilDone();
    }

    public final void focusWidget(Object[] args) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ScrollToTopTask(this, target));
        this.waitUntilDone();
    }

    public final void setWidgetEnabled(Object[] args) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ScrollToLastTask(this, target));
        this.waitUntilDone();
    }

    public final void setWidgetValues(Object[] args, Double[] line) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new LongPressTask(this, target, line));
        this.waitUntilDone();
    }

    public final void setWidgetRangeValues(Object[] args, Double[] values, int minV, int maxV) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new SwipeTask(this, target, minV, maxV, values));
        this.waitUntilDone();
    }

    public final void setWidgetRangeValuesAlt(Object[] args, Double[] values, int minV, int maxV) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new GestureTapTask(this, target, minV, maxV, values));
        this.waitUntilDone();
    }

    public final void dragWithSteps(Object[] args, LuaTable startTable, Vector innerPath, LuaTable endTable, int steps) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new GestureSequenceTask(this, target, steps, startTable, innerPath, endTable));
        this.waitUntilDone();
    }

    public final void dragWithStepsAlt(Object[] args, LuaTable startTable, Vector innerPath, LuaTable endTable) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new PinchGestureTask(this, target, startTable, innerPath, endTable));
        this.waitUntilDone();
    }

    /**
     * Like runMainAction, it takes no widget, so only the flag is reset before the task is posted.
     */
    public final void pressBack() {
        this.resolveAndBegin(null);
        KonyMain.runOnMainThread(new OpenMenuTask(this));
        this.waitUntilDone();
    }

    public final void invokeNamedAction(String actionName) {
        this.resolveAndBegin(null);
        KonyMain.runOnMainThread(new RemoveItemTask(this, actionName));
        this.waitUntilDone();
    }

    public final void setWidgetValue(Object[] args, Object value) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new CheckBoxSetTask(this, target, value));
        this.waitUntilDone();
    }

    public final void applyWidgetValue(Object[] args, Object value) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ToggleCheckTask(this, target, value));
        this.waitUntilDone();
    }

    public final void setWidgetData(Object[] args, Object value) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new SpinnerSelectTask(this, target, value));
        this.waitUntilDone();
    }

    public final void setWidgetState(Object[] args, Object value) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new SetSelectionTask(this, target, value));
        this.waitUntilDone();
    }

    public final void setWidgetItems(Object[] args, Vector items) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new RefreshChildrenTask(this, target, items));
        this.waitUntilDone();
    }

    public final void setWidgetIndex(Object[] args, int idx) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new SeekBarProgressTask(this, target, idx));
        this.waitUntilDone();
    }

    public final void selectWidget(Object[] args) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ToggleTask(this, target));
        this.waitUntilDone();
    }

    public final void setWidgetRow(Object[] args, int row) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new SelectItemTask(this, target, row));
        this.waitUntilDone();
    }

    public final void setWidgetColumn(Object[] args, int col) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new SelectSpinnerItemTask(this, target, col));
        this.waitUntilDone();
    }

    public final void setWidgetCell(Object[] args, int row, int col) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ScrollToViewTask(this, target, row, col));
        this.waitUntilDone();
    }

    public final void setWidgetText(Object[] args, String text) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new SelectTabTask(this, target, text));
        this.waitUntilDone();
    }

    public final void setWidgetColor(Object[] args, int candidate, int status, int column) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new SetCellValueTask(this, target, candidate, status, column));
        this.waitUntilDone();
    }

    public final void setWidgetFlag(Object[] args, int flag) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new SetIndexTask(this, target, flag));
        this.waitUntilDone();
    }

    public final void flingWidget(Object[] args, float minV, float maxV) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new MarkerCameraMove(this, target, minV, maxV));
        this.waitUntilDone();
    }

    public final void scrollWidgetBy(Object[] args, float x, float y) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new MarkerSelectMove(this, target, x, y));
        this.waitUntilDone();
    }

    public final void zoomWidget(Object[] args, float minV, float maxV) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new MarkerInfoToggle(this, target, minV, maxV));
        this.waitUntilDone();
    }

    public final void toggleWidget(Object[] args) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ScrollToOrigin(this, target));
        this.waitUntilDone();
    }

    /**
     * Resolves nothing, then blocks until nj.PD has an entry, so DialogButtonClick is posted only
     * once that list is populated.
     */
    public final void delayAction(int delayMs) {
        this.resolveAndBegin(null);
        waitForListReady();
        KonyMain.runOnMainThread(new DialogButtonClick(this, delayMs));
        this.waitUntilDone();
    }

    // Busy-waits until at least one entry has been registered.
    public static void waitForListReady() {
        while (nj.PD.size() == 0) {
        }
    }

    public final void touchAtPoints(Object[] args, float[] points) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new WebScrollTo(this, target, points));
        this.waitUntilDone();
    }

    public final void hoverWidget(Object[] args) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ViewLifecycleStart(this, target));
        this.waitUntilDone();
    }

    public final void resetWidget(Object[] args) {
        LuaWidget target = this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new ViewLifecycleStop(this, target));
        this.waitUntilDone();
    }

    /**
     * The resolved widget is scrolled into view but not passed on; DeferredCallback receives only
     * the driver.
     */
    public final void runAfterDelay(Object[] args) {
        this.resolveAndBegin(args);
        KonyMain.runOnMainThread(new DeferredCallback(this));
        this.waitUntilDone();
    }

    public final void pauseFor(int speedPixelsPerMs) {
        this.resolveAndBegin(null);
        KonyMain.runOnMainThread(new OrientationChange(this, speedPixelsPerMs));
        this.waitUntilDone();
    }

    /**
     * The widget is resolved twice. resolveAndBegin waits for it and scrolls it into view, then
     * findWidget fetches it again for the task. With null args the current form is the target.
     */
    public final void invokeOnTarget(Object[] widget) {
        this.resolveAndBegin(widget);
        LuaWidget resolved = widget == null ? LuaForm.getCurrentForm() : widgetResolver.findWidget(widget);
        KonyMain.runOnMainThread(new ScreenshotSaver(this, resolved));
        this.waitUntilDone();
    }
}
