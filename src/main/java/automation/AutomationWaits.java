package automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.AlertDialogWrapper;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaForm;

import java.util.ArrayList;

/**
 * Polling and timed waits used to hold the automation thread until forms, widgets or the UI are
 * ready.
 */
public final class AutomationWaits {
    private static final Object waitLock = new Object();

    public static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
        }
    }

    /**
     * True only when the current form's id is the given form id and its view is attached to a
     * window; the form name is not compared, as it may differ from the id. Any exception counts as
     * false.
     */
    private static boolean isWidgetAttached(String formName, String formId) {
        boolean widgetAvailable =false;
        try {
                if( formName != null && LuaForm.getCurrentForm()!=null){
                    if( LuaForm.getCurrentForm().getID().equals(formId) ){    
                        if(LuaForm.getCurrentForm().getViewForAutomation().isAttachedToWindow()){
                            widgetAvailable=true;
                        }else
                            widgetAvailable=false;
                    }else{
                        widgetAvailable = false;
                    }
                }

            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread",Log.getStackTraceString(e));
                widgetAvailable = false;
            }

            return widgetAvailable;

    }

    /*
     * Name: waitForForms Paramaters: none Description: This method gives the guarantee that forms are parsed successfully and will be in
     * the memory. Return: void
     */
    public static void waitForForms() {
        try {
            // Polls every 500 ms with no upper bound; returns once at least one alert is showing or
            // the thread is interrupted.
            while (AlertDialogWrapper.showing.size() == 0) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
        }
    }

    /*
     * Name: waitForFormsWithTimeout Paramaters: timeOut, time in MS (long) Description: This method shifts to next line after forms are
     * parsed or when timeout ends. Return: boolean, whether forms are available
     */
    public static boolean waitForFormsWithTimeout(long timeOut) {
        boolean status = false;
        try {
            // The lock is held before the helper thread starts, so the helper's notify blocks
            // until wait() releases it and therefore cannot be missed.
            synchronized (waitLock) {
                new Thread() {
                    @Override
                    public void run() {
                        AutomationWaits.waitForForms();
                        synchronized (waitLock) {
                            waitLock.notify();
                        }
                    }
                }.start();
                // On timeout the helper thread keeps polling in the background; the status is
                // taken from the alert list itself, not from whether a notify came.
                waitLock.wait(timeOut);
                if (AlertDialogWrapper.showing.size() != 0)
                    status = true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return status;
    }

    /*
     * Name: waitForAnimation Parameters: widgetPath -- access the widget object using its path Description: This method tries
     * get status whether animation is done or not Return: void
     */
    public static void waitForAnimation(String[] widgetPath) {
        LuaWidget widget = AutomationUtil.findWidget(widgetPath);
        // check animation state is done or not
        while (widget.animationIsDone != true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
                return;
            }
        }
    }

    /*
     * Name: waitForWidgetPath Parameters: widgetPath -- access the widget object using its path TimeOut -- timeout in ms
     * Description: This method returns widget exist or not with the given timeout Return: boolean
     */
    public static boolean waitForWidgetPath(String[] widgetPath, long tTimeOut) {
        int bracketIndex = AutomationUtil.indexOfBracket(widgetPath);
        // A bracketed path is reduced to the first part of its segment parse before the wait
        // begins.
        if (bracketIndex != -1)
            widgetPath = AutomationUtil.tableToStringArray((AutomationUtil.parseSegmentPath(
                    widgetPath, bracketIndex))[0]);
        Boolean[] widgetAvailable = new Boolean[1];
        widgetAvailable[0] = false;
        if (widgetPath != null) {
            final String firstSegmentNameLocal = widgetPath[0];
            final String formIdLocal = (String) AutomationUtil.getFormId(widgetPath[0]);
            final String[] pathArrayCopy = widgetPath;
            final ArrayList<Object> pathSegments = new ArrayList<Object>();
            try {
                Thread thread = new Thread() {
                    public void run() {
                        try {
                            for (int i = 0; i < pathArrayCopy.length; i++) {
                                // The flag is cleared for each segment and set only after the last
                                // one, so timing out partway through returns false.
                                widgetAvailable[0] = false; // reset false again
                                pathSegments.add(pathArrayCopy[i]);
                                LuaWidget luaWidget = null;
                                String formName = "";
                                while (!isInterrupted()) {
                                    if (i == 0) {
                                        boolean isAvailable = false;
                                        formName = AutomationUtil.getFormName(firstSegmentNameLocal);
                                        // The first segment is checked as a form through the form
                                        // id, or else looked up as a widget.
                                        if(formIdLocal!=null){
                                                isAvailable = isWidgetAttached(formName , formIdLocal);
                                        }
                                        else {
                                            try {
                                                luaWidget = (LuaWidget) AutomationUtil.findWidgetFromList(pathSegments);
                                            } catch (Exception e) {
                                                luaWidget = null;
                                            }
                                        }
                                        if(formIdLocal==null && luaWidget != null ){   
                                            if(luaWidget.getWidget()!=null 
                                                    && luaWidget.getWidget().isShown() && luaWidget.getWidget().isAttachedToWindow()){
                                                // A map widget must also report its internal ready
                                                // flag; merely being shown is not enough.
                                                if(luaWidget.getType().intern()=="Map" ){
                                                    com.solvavo.api.ui.KonyMapV2 map = (com.solvavo.api.ui.KonyMapV2) luaWidget.getViewForAutomation();
                                                    isAvailable = map.mapIsLoaded ? true : false;
                                                }
                                                else{
                                                    isAvailable=true;
                                                }
                                            }
                                        }
                                        if (!isAvailable) {
                                            Thread.sleep(500);
                                            continue;
                                        }
                                        if (i == pathArrayCopy.length - 1)
                                            widgetAvailable[0] = true;
                                    } else {
                                        boolean isAvailable = false;
                                        try {
                                            // Lookup errors are treated as "not yet present" so
                                            // polling continues instead of failing.
                                            luaWidget = (LuaWidget) AutomationUtil.findWidgetFromList(pathSegments);
                                        } catch (Exception e) {
                                            luaWidget = null;
                                        }
                                        if (luaWidget != null && luaWidget.getWidget() != null
                                                && luaWidget.getWidget().isShown() && luaWidget.getWidget().isAttachedToWindow()){
                                            if(luaWidget.getType().intern() =="Map"){
                                                com.solvavo.api.ui.KonyMapV2 map = (com.solvavo.api.ui.KonyMapV2) luaWidget.getViewForAutomation();
                                                isAvailable = map.mapIsLoaded ? true : false;
                                            }
                                            else{
                                                isAvailable=true;
                                            }
                                            
                                        }
                                        if (!isAvailable) {
                                            Thread.sleep(500);
                                            continue;
                                        }
                                        if (i == pathArrayCopy.length - 1)
                                            widgetAvailable[0] = true;
                                    }// else loop
                                    break;
                                }// inner while loop
                                if (isInterrupted())
                                    return;
                            }
                        } catch (InterruptedException e) {
                            KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
                            return;
                        } // catch block
                    }// run
                };// thread creation
                thread.start();
                // wait till time out or thread is alive
                thread.join(tTimeOut);
                // time out then interrupt the thread
                if (thread.isAlive()) {
                    if (!thread.isInterrupted()) {
                        thread.interrupt();
                    }
                }
            } // try block
            catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
            }
        }
        return widgetAvailable[0];
    }
    
    public static boolean isUiBusy() {
        if(KonyMain.isTouchBlocked())
            return true;
        else
            return false;
    }

    /**
     * Returns true once the UI reports not busy within the timeout, polling every 500 ms; a
     * timeout returns false.
     */
    public static boolean waitForUiIdle(long timeOut) {
     // data[0] will store whether waitTillTaskSuccess or not
        Boolean[] data = new Boolean[1];
        data[0] = false;
        try {
            Thread thread = new Thread() {
                public void run() {
                    try {
                        data[0] = false; //reset false again
                        while (!isInterrupted()) {
                            if(!isUiBusy()){
                                data[0] = true;
                                break;
                            }
                            Thread.sleep(500);
                        } //inner while loop
                    } catch (InterruptedException e) {
                        KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
                        return;
                    } //catch block
                } //run
            };//thread creation
            thread.start();
            //wait till time out or thread is alive
            thread.join(timeOut);
            //time out then interrupt the thread
            if(thread.isAlive()){
                if(!thread.isInterrupted()){
                    thread.interrupt();
                }
             }
        } // try block
        catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
        }
        return data[0];
    }

    
    
}
