/*
 * Blocking waits for automation code that runs off the UI thread. Each waiter polls every 500 ms,
 * either on the calling thread or on a helper thread that the caller joins or waits on with a time
 * limit. waitForWidgetPath walks a widget path one prefix at a time. It first checks that the
 * named form is current and attached, then resolves each longer prefix through WidgetUtil until
 * its view is shown and attached. Interrupts and lookup failures are logged through the Kony
 * logger rather than thrown, except where WidgetUtil itself throws.
 */
package app.automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.api.ui.AlertDialogWrapper;
import com.solvavo.api.ui.LuaForm;

import java.util.ArrayList;

/**
 * Helpers that wait for forms, animations and widgets to appear.
 */
public final class AutomationWaiter {

    /**
     * Monitor used only by waitForFormsWithTimeout. The caller holds it while starting the helper
     * thread, so the helper's notify cannot run until the caller is already inside wait.
     */
    private static final Object lock = new Object();

    /**
     * An interrupt is logged and swallowed, and the interrupted status that sleep clears when it
     * throws is not set again.
     */
    public static void sleepMillis(int time) {
        try {
            Thread.sleep(time);

        } catch (InterruptedException e) {
            KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread",Log.getStackTraceString(e));
        }
    }

    /**
     * True only when the id is non-null, the current form has exactly that id, and its automation
     * view is attached to a window. Any exception during the check is logged and gives false.
     */
    private static boolean isCurrentFormAttached(String currentFormId){

        try {
            if ((currentFormId != null) && (LuaForm.getCurrentForm() != null) && LuaForm.getCurrentForm().getID().equals(currentFormId)) {
                if (LuaForm.getCurrentForm().getViewForAutomation().isAttachedToWindow())
                    return true;
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread",Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Polls on the calling thread with no time limit until AlertDialogWrapper.showing holds at
     * least one entry. An interrupt is logged and ends the wait early.
     */
    public static void waitForForms() {
        try {
            while (AlertDialogWrapper.showing.size() == 0) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread",Log.getStackTraceString(e));
        }
    }

    /**
     * Returns whether AlertDialogWrapper.showing is non-empty once the helper signals or the time
     * runs out.
     */
    public static boolean waitForFormsWithTimeout(long milliseconds) {
        try {
            synchronized (lock) {
                new Thread() {
                    public final void run() {
                        waitForForms();
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                }.start();
                // wait releases lock so the helper can enter its own synchronized block. It
                // returns on notify or after the given time; with 0 it waits with no limit, as
                // Object.wait defines. The helper thread is not stopped on timeout and keeps
                // polling.
                lock.wait(milliseconds);
                // The list is read again instead of relying on why wait returned, so a dialog that
                // appears just as the time runs out still gives true.
                return AlertDialogWrapper.showing.size() != 0;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void waitForAnimation(Object[] widgetpathInArray) {
        // findWidget throws LuaError 201 if the path does not resolve, before any polling starts.
        LuaWidget widget = WidgetUtil.findWidget(widgetpathInArray);
        // Polls with no timeout; an interrupt is logged and ends the wait.
        while(!(widget.animationIsDone)){
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread",Log.getStackTraceString(e));
                return;
            }
        }

    }

    /**
     * Returns true only if every prefix of the path resolved in time. For {"frmA","flx","btn"} it
     * waits for frmA to be the attached current form, then for {"frmA","flx"}, then for the whole
     * path, and only that last step sets the result.
     */
    public static boolean waitForWidgetPath(Object[] widgetpathInArray, long milliseconds){

        // The cast needs the caller to pass an actual String[]. A segment path such as
        // {"frm","seg[0,2]","lbl"} is cut to {"frm","seg"}, so only the segment widget is awaited,
        // not its row or the widgets after it.
        int segmentRowPathPosition = WidgetUtil.indexOfSegmentMarker((String[]) widgetpathInArray);
        if (segmentRowPathPosition != -1) {
            Object[] pathInfo = WidgetUtil.splitSegmentPath((String[]) widgetpathInArray, segmentRowPathPosition);

            widgetpathInArray = WidgetUtil.toStringArray(pathInfo[0]);
        }

        // One-element array so the anonymous thread can write the result that this thread reads
        // after join.
        final Boolean[] waitResult = new Boolean[1];
        waitResult[0] = false;

        if(widgetpathInArray != null){
            // The form id comes from the JS function _getFormId, looked up with the first path
            // element.
            String formId = (String)WidgetUtil.getFormId((String)widgetpathInArray[0]);
            final Object[] pathArray =  widgetpathInArray;
            final ArrayList<Object> currentPath = new ArrayList<Object>();
            try{
                Thread waitForWidgetThread = new Thread(){
                    public final void run(){
                        try {
                            for(int i=0; i < pathArray.length;i++){
                                // Reset at each step so a timeout partway through the path leaves
                                // the result false.
                                waitResult[0] = false;
                                // currentPath grows by one name per step, so step i looks up the
                                // first i+1 names.
                                currentPath.add(pathArray[i]);
                                LuaWidget widget = null;
                                // Poll for the widget until it is found or this thread is interrupted on timeout.
                                while(!(isInterrupted())) {
                                    if (i == 0) {
                                        if (formId != null) {
                                            if(isCurrentFormAttached(formId)){
                                                if(i == pathArray.length-1)
                                                    waitResult[0] = true;
                                                break;
                                            }
                                        } else {
                                            if (widget != null) {
                                                if ((widget.getWidget() != null) && widget.getWidget().isShown() && widget.getWidget().isAttachedToWindow() && !((widget.getType().intern() == "Map") && !((KonyMapV2) widget.getViewForAutomation()).mapIsLoaded)) {
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        try {
                                            // Any lookup error, including the LuaError WidgetUtil
                                            // throws for an error table, counts as not found yet
                                            // and the loop polls again.
                                            widget = (LuaWidget) WidgetUtil.findWidgetFromList(currentPath);
                                        } catch (Exception e) {
                                            widget = null;
                                        }
                                        // A widget is ready when its view exists, is shown and
                                        // attached, and, if its type is "Map", its KonyMapV2 view
                                        // reports the map loaded. intern makes the identity test
                                        // against the literal act like equals.
                                        if ((widget != null) && (widget.getWidget() != null) && widget.getWidget().isShown()
                                                && widget.getWidget().isAttachedToWindow()
                                                && !((widget.getType().intern() == "Map") && !((KonyMapV2) widget.getViewForAutomation()).mapIsLoaded)) {
                                            if(i == pathArray.length-1)
                                                waitResult[0] = true;
                                            break;
                                        }
                                    }
                                    Thread.sleep(500);
                                }
                                // Stops the outer loop once interrupted, so later prefixes are not
                                // tried.
                                if(isInterrupted())
                                    break;
                            }


                        } catch (InterruptedException e) {
                            KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread",Log.getStackTraceString(e));
                        }
                    }
                };

                waitForWidgetThread.start();
                // The caller waits at most milliseconds; 0 means wait without limit, as
                // Thread.join defines.
                waitForWidgetThread.join(milliseconds);
                // Interrupting ends the helper, either through sleep throwing or through the while
                // condition on its next check.
                if(waitForWidgetThread.isAlive() && !(waitForWidgetThread.isInterrupted()))
                    waitForWidgetThread.interrupt();
            }catch(Exception e){
                KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread",Log.getStackTraceString(e));
            }

        }
        return waitResult[0];
    }

}
