/*
 * Waits on the UI state of an automated app from a background thread, mostly by polling every 500
 * ms. waitForWidget walks a widget path one prefix at a time through
 * ArgumentParser.findWidgetByList. It first lets a form become current and attached, then lets
 * each deeper widget become shown and attached, and lets a map finish loading. existsWithTimeout
 * and dialogAppearsWithin run these unbounded waits on a worker thread and bound them with
 * waitLock.wait(timeout), using waitLock as the shared handoff. Interruptions are logged and end
 * the current wait rather than propagating.
 */
package app.automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.api.ui.AlertDialogWrapper;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.api.ui.om;

import java.util.ArrayList;
import java.util.Vector;

public final class AutomationRuntime {
    private static final Object waitLock = new Object();

    /**
     * Three loops run in order: the form must be non-null before its ID is read, and must carry
     * formId before its automation view is checked for window attachment. An interruption logs and
     * returns early, with the form possibly not ready.
     */
    private static void waitForFormReady(String formId) {
        try {
            while (LuaForm.getCurrentForm() == null) {
                Thread.sleep(500);
            }
            while (!LuaForm.getCurrentForm().getID().equals(formId)) {
                Thread.sleep(500);
            }
            while (!LuaForm.getCurrentForm().getViewForAutomation().isAttachedToWindow()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
        }
    }

    /**
     * Returns once any element of om.agy has an ID equal to widgetId and has no time limit; an
     * interruption during the sleep is logged and the loop keeps going.
     */
    private static void waitForWidgetId(String widgetId) {
        while (true) {
            if (om.agy.size() == 0) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
                }
            } else {
                Vector widgets = om.agy;
                for (int i = 0; i < widgets.size(); i++) {
                    if (((om) widgets.get(i)).getID().equals(widgetId)) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * An interruption cuts the sleep short and is only logged.
     */
    public static void sleepMs(int ms) {
        try {
            Thread.sleep((long) ms);
        } catch (InterruptedException e) {
            KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
        }
    }

    // Resolves the path one segment at a time, waiting until each widget is shown and attached.
    public static LuaWidget waitForWidget(Object[] params) {
        LuaWidget widget = null;
        // Any segment containing "[" makes the method return null without waiting.
        if (ArgumentParser.indexOfIndexedSegment((String[]) params) != -1) {
            return null;
        }
        ArrayList<Object> argList = new ArrayList<>();
        if (params != null) {
            argList.add(params[0]);
            // The first lookup uses only the first segment, so for {"frm", "box", "btn"} it
            // queries {"frm"}, and later passes query {"frm", "box"} and then {"frm", "box",
            // "btn"}.
            widget = (LuaWidget) ArgumentParser.findWidgetByList(argList);
            if (widget instanceof LuaForm) {
                waitForFormReady((String) params[0]);
            } else if (widget instanceof om) {
                waitForWidgetId((String) params[0]);
            }
            if (widget != null) {
                try {
                    int i = 1;
                    while (true) {
                        int i2 = i;
                        if (i2 >= params.length) {
                            break;
                        }
                        // Each pass extends the queried prefix by one segment, so the widget left
                        // at the end belongs to the full path.
                        argList.add(params[i2]);
                        widget = (LuaWidget) ArgumentParser.findWidgetByList(argList);
                        // Polls until the widget exists, has a view, and that view is shown and
                        // attached. The lookup is repeated only while the widget is null, so a
                        // found widget is re-checked but not re-queried.
                        while (true) {
                            if (widget != null && widget.getWidget() != null && widget.getWidget().isShown() && widget.getWidget().isAttachedToWindow()) {
                                break;
                            }
                            Thread.sleep(500);
                            if (widget == null) {
                                widget = (LuaWidget) ArgumentParser.findWidgetByList(argList);
                            }
                        }
                        // For a map widget the wait also lasts until its automation view reports
                        // mapIsLoaded.
                        if (widget instanceof MapWidget) {
                            KonyMapV2 segUI = (KonyMapV2) widget.getViewForAutomation();
                            while (!segUI.mapIsLoaded) {
                                Thread.sleep(500);
                            }
                        }
                        i = i2 + 1;
                    }
                } catch (InterruptedException e) {
                    KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
                }
            }
        }
        return widget;
    }

    public static boolean existsWithTimeout(final Object[] params, long timeout) {
        final Object[] result = new Object[1];
        try {
            boolean z;
            // The caller holds waitLock while starting the worker, and wait releases it, so the
            // worker can store its result and notify only once the caller is waiting. With a
            // timeout of 0, Object.wait waits without a limit.
            synchronized (waitLock) {
                Thread waitThread = new Thread() {
                    @Override
                    public void run() {
                        LuaWidget found = AutomationRuntime.waitForWidget(params);
                        synchronized (AutomationRuntime.waitLock) {
                            result[0] = found;
                            AutomationRuntime.waitLock.notify();
                        }
                    }
                };
                waitThread.start();
                waitLock.wait(timeout);
                // Reading result under the lock gives true only when the worker stored a non-null
                // widget before the caller woke.
                z = result[0] != null;
            }
            return z;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void waitForDialog() {
        try {
            // Loops until at least one entry is in AlertDialogWrapper.showing.
            while (AlertDialogWrapper.showing.size() == 0) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
        }
    }

    public static boolean dialogAppearsWithin(long timeout) {
        try {
            boolean z;
            synchronized (waitLock) {
                Thread waitThread = new Thread() {
                    @Override
                    public void run() {
                        AutomationRuntime.waitForDialog();
                        synchronized (AutomationRuntime.waitLock) {
                            AutomationRuntime.waitLock.notify();
                        }
                    }
                };
                waitThread.start();
                waitLock.wait(timeout);
                // The answer comes from the showing list at wake-up time rather than from the
                // worker, so a dialog that is present when the caller wakes counts even if the
                // worker has not yet notified.
                z = AlertDialogWrapper.showing.size() != 0;
            }
            return z;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void waitForAnimation(Object[] params) {
        // An invalid path throws LuaError from resolveWidgetPath before any polling starts.
        LuaWidget widget = ArgumentParser.resolveWidgetPath(params);
        // Polls the widget's animationIsDone flag; an interruption logs and returns with the
        // animation possibly still running.
        while (!widget.animationIsDone) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
                return;
            }
        }
    }
}
