/*
 * Records widget interactions as JSON "Record" messages sent over a WebSocket, and runs a separate
 * Looper thread that boots an automation JS VM for test playback. recordWidgetAction works out a
 * dotted path from the widget up to its form and builds the message data on the calling thread. It
 * then posts the UUID lookup and the send to the JS task queue. AutomationThread initializes the
 * VM, optionally with a debug agent, and compiles two library bundles with this controller as the
 * compile listener. In PLAYBACK mode it then calls evaluateJasmineModules before looping on
 * messages. The static Mode is shared by all instances.
 */
package app.animation;

import android.os.Looper;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.AlertDialogWrapper;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.Image2Widget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.js.debug.DebuggerWaitControl;
import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.TaskQueue;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

import app.segment.RecyclerSegUI;

public class AutomationController implements KonyJavaScriptVM.FileCompileListener {
    /**
     * Process-wide mode, starting as DEPLOY. AutomationThread.run reads it once, after both
     * library bundles are compiled, to decide whether to start playback.
     */
    private static Mode currentMode = Mode.DEPLOY;
    private static int currentState;
    public static String statusText;
    private AutomationThread automationThread = null;
    private WebSocketClient socketClient = null;
    public String sessionId = null;
    /**
     * Read by AutomationThread.run, so it must be set before that thread runs for the debug agent
     * to be created.
     */
    private boolean debugEnabled = false;
    private boolean ready = false;
    private LuaTable widgetTable = null;
    private String currentPath = null;
    private final Object lock = new Object();
    public ArrayList<String> scriptNames = new ArrayList();

    public void setDebugEnabled(boolean enabled) {
        this.debugEnabled = enabled;
    }

    public static void setMode(Mode mode) {
        currentMode = mode;
    }

    public static Mode getMode() {
        return currentMode;
    }

    /**
     * A null widget yields a null path and an AlertDialogWrapper yields "alert". Example: a button
     * btn inside a plain container box on form frm collects [btn, frm], because box is a
     * ContainerWidget that is neither a pending-init nor a master FlexContainer, and the result is
     * "frm.btn". If the widget is itself a LuaForm, the loop never runs and the path is just its
     * ID.
     */
    public void recordWidgetAction(HashMap actionInfo, LuaWidget widget, LuaTable eventTable, String uuid) {
        ArrayList pathParts = new ArrayList();
        LuaWidget current = widget;
        String widgetPath;
        if (widget == null) {
            widgetPath = null;
        } else if ((Object) widget instanceof AlertDialogWrapper) {
            widgetPath = "alert";
        } else {
            // the starting widget is always part of the path, ancestors only when they are addressable
            boolean addCurrent = true;
            // Walks parents until a LuaForm and assumes every widget has one above it. The form is
            // appended after the loop, so it ends up as the first path segment.
            for (; !(current instanceof LuaForm); current = current.getParent()) {
                // Apart from the starting widget, a container adds a segment only when it is a
                // FlexContainer that has pending init or is master. Other containers are left out
                // of the path.
                if (current instanceof ContainerWidget) {
                    if (current instanceof FlexContainer) {
                        FlexContainer container = (FlexContainer) current;
                        if (container.hasPendingInit() || container.isMaster()) {
                            pathParts.add(current.getID());
                            addCurrent = false;
                        }
                    }
                } else if (current.getType().intern() == "SegmentUI2" && (Object) current instanceof RecyclerSegUI) {
                    String segmentId = current.getID();
                    // Row events get a section/row suffix: sectionIndex 0.0 and rowIndex 3.0 give
                    // "seg[0,3]", and a missing rowIndex becomes -1, giving "seg[0,-1]".
                    // sectionIndex must be present as a Double.
                    if (eventTable != null) {
                        int rowIndex;
                        Hashtable tableMap = eventTable.map;
                        if (tableMap.get("rowIndex") == null) {
                            rowIndex = -1;
                        } else {
                            rowIndex = ((Double) tableMap.get("rowIndex")).intValue();
                        }

                        if (tableMap != null) {
                            segmentId = segmentId.concat(new StringBuilder("[").append(((Double) tableMap.get("sectionIndex")).intValue()).append(",").append(rowIndex).append("]").toString());
                        }
                    }

                    pathParts.add(segmentId);
                    addCurrent = false;
                } else if (current instanceof Image2Widget) {
                    pathParts.add(current.getID());
                    addCurrent = false;
                }

                // True only for the starting widget when no branch above has already added it,
                // since every branch that adds a segment also clears the flag.
                if (addCurrent) {
                    pathParts.add(current.getID());
                    addCurrent = false;
                }
            }

            pathParts.add(current.getID());
            String path = "";

            // Joins segments from the end of the list back to index 1, form first, each followed
            // by a dot. Index 0 is appended last without a dot.
            for (int i = pathParts.size() - 1; i > 0; --i) {
                StringBuilder pathBuilder = new StringBuilder(String.valueOf(path));
                String part = (String) pathParts.get(i);
                part = (new StringBuilder(String.valueOf(part))).append(".").toString();
                path = pathBuilder.append(part).toString();
            }

            widgetPath = path.concat((String) pathParts.get(0));
        }

        String recordedPath = widgetPath;
        JSONObject messageData = new JSONObject();

        try {
            messageData.put("widgetPath", recordedPath);
            messageData.put("widgetType", actionInfo.get("widgetType"));
            messageData.put("actionType", actionInfo.get("ActionType"));
            messageData.put("metadata", actionInfo.get("metadata"));
            // appName is the current form's ID, read on the calling thread when the action is
            // recorded rather than when the message is sent.
            messageData.put("appName", LuaForm.getCurrentForm().getID());
            // Completing and sending the message happens on the JS task queue, so this method
            // returns before anything goes over the socket.
            KonyMain.getJSTaskQueue().post(new Runnable() {
                public final void run() {
                    boolean isWidget = true;
                    JSONObject message = new JSONObject();

                    try {
                        message.put("messageType", "Record");
                        message.put("messageData", messageData);
                        // An explicit uuid wins. Otherwise the widget derives one from the
                        // recorded path, and with no widget a random UUID is used. The flag passed
                        // to getUUID is false only when widgetType is "widget".
                        if (uuid == null) {
                            if ("widget".equals(messageData.opt("widgetType"))) {
                                isWidget = false;
                            }

                            if (widget != null) {
                                message.put("UUID", widget.getUUID(recordedPath, isWidget));
                            } else {
                                message.put("UUID", UUID.randomUUID().toString());
                            }
                        } else {
                            message.put("UUID", uuid);
                        }

                        StringBuilder logBuilder = (new StringBuilder("sending message:")).append(message.toString());
                        Log.d("Automation Recorder", logBuilder.toString());
                        // When socketClient is unset or the socket is closed, the message is
                        // only logged and dropped.
                        if (AutomationController.this.socketClient != null && AutomationController.this.socketClient.isOpen()) {
                            AutomationController.this.socketClient.send(message.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (JSONException e) {
            // A failure while building messageData skips the post, so nothing is sent or logged
            // for this action.
            e.printStackTrace();
        }

    }

    public static enum Mode {
        DEPLOY,
        RECORD,
        PLAYBACK,
        STOP,
        FETCH_WIDGET_PATH,
        BLOCK_DURING_FETCHWIDGETPATH;

        static {
            Mode[] modes = new Mode[]{DEPLOY, RECORD, PLAYBACK, STOP, FETCH_WIDGET_PATH, BLOCK_DURING_FETCHWIDGETPATH};
        }

        private Mode() {
        }
    }
    public static final class StateCodes {
        public static final int FIRST_CODE = 1;
        public static final int SECOND_CODE = 2;
        public static final int THIRD_CODE = 3;

        static {
            int[] codes = {FIRST_CODE, SECOND_CODE, THIRD_CODE};
        }
    }


    /**
     * Compile callback for both library bundles compiled in AutomationThread.run, and every call
     * is logged. statusCode 1 is treated as fatal and throws LuaError from inside the callback.
     * statusCode 2 only adds a not-found log line, and any other code returns after the first log.
     */
    @Override
    public final void onFileCompiled(String statusMessage, int statusCode, KonyJSException exception) {
        StringBuilder builder = (new StringBuilder("onFileCompiled : statusMsg=[")).append(statusMessage).append("] statusCode=[").append(statusCode);
        String logMessage = builder.append("] expObj=[").append(exception).append("]").toString();
        KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", logMessage);
        if (statusCode == 1) {
            KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread: failed while compiling file");
            throw new LuaError(100, "Jasmine Exception", "failed to load the file");
        } else {
            if (statusCode == 2) {
                KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread: InvalidParameter. AutomationThread script not found");
            }

        }
    }

    /**
     * owner is always the enclosing controller, set by the private constructor, so only
     * AutomationController code can create this thread. messageHandler stays null until run has
     * prepared the Looper.
     */
    public final class AutomationThread extends Thread {
        private ArrayList<String> specFiles = new ArrayList<>();
        private String suiteName;
        public TaskQueue messageHandler;
        private AutomationController owner;

        public final void run() {
            KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread Successfully Created. Thread ID=" + Thread.currentThread().getId());
            KonyJavaScriptVM vm = KonyMain.getVM();
            // Looper.prepare must come before creating MessageHandler, which binds to this
            // thread's Looper. Messages sent to messageHandler are handled here once Looper.loop
            // starts.
            Looper.prepare();
            this.messageHandler = new TaskQueue(new MessageHandler(this, Looper.myLooper()));
            JSDebugAgent debugAgent = null;
            // With debugging on, the agent is created and the waiting alert shown before VM init,
            // so the agent can be handed to initAutomationVM. The agent is started only after that
            // init.
            if (this.owner.debugEnabled) {
                debugAgent = new JSDebugAgent(9222);
                // The one-element array gives the anonymous listener access to the agent. Only
                // disconnectDebugger acts; the cancel and progress callbacks do nothing.
                JSDebugAgent[] agents = new JSDebugAgent[]{debugAgent};
                DebuggerWaitControl.showDebuggerWaitingAlert(new com.solvavo.vmintf.DebuggerWaitListener() {
                    private JSDebugAgent[] debugAgents;
                    private AutomationThread thread;

                    {
                        this.thread = AutomationThread.this;
                        this.debugAgents = agents;
                    }

                    public void onCancel() {
                    }

                    public void onProgress(int timeRemaining) {
                    }

                    public void disconnectDebugger() {
                        debugAgents[0].disconnectDebugger();
                    }
                });
            }

            vm.initAutomationVM(new Object[]{com.solvavo.android.RuntimeContext.get(), debugAgent});
            if (this.owner.debugEnabled && debugAgent != null) {
                debugAgent.start();
            }

            // In each array the first entry names the bundle and the rest are the files passed for
            // it. The common bundle is compiled before the automation bundle, and this controller
            // receives both compile results.
            String[] commonLibs = new String[]{"common-jslibs.kfm", "voltmxlibrary.js", "require.js"};
            vm.compileLibraries(commonLibs[0], new String[]{commonLibs[1], commonLibs[2]}, this.owner);
            String[] automationLibs = new String[]{"automation-jslibs.kfm", "jasmine.js", "customreporter.js", "boot.js", "jasmineCucumber.js", "jasmine-feature-runner.js", "testDefinitions.js"};
            vm.compileLibraries(automationLibs[0], new String[]{automationLibs[1], automationLibs[2], automationLibs[3], automationLibs[4], automationLibs[5], automationLibs[6]}, this.owner);


            for(int i = 0; i < this.specFiles.size(); ++i) {
                vm = KonyMain.getVM();
                String suite = this.suiteName;
                String specFile = this.specFiles.get(i);
                AutomationController controller = this.owner;
                boolean debug = KonyMain.DEBUG;
            }

            // Playback starts only if the mode is PLAYBACK when this line runs. A missing
            // evaluateJasmineModules ends the thread with a RuntimeException, while exceptions
            // from the call itself are printed and the Looper still starts.
            if (AutomationController.currentMode == Mode.PLAYBACK) {
                Function evaluateFunction;
                if ((evaluateFunction = KonyMain.getVM().getFunction("evaluateJasmineModules")) == null) {
                    throw new RuntimeException("evaluateJasmineModules Function not found");
                }

                try {
                    evaluateFunction.invoke(evaluateFunction.getJSCallback(), null, 0L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Blocks handling queued messages until the Looper quits, so the termination log is
            // written only after that.
            Looper.loop();
            KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread Successfully Terminated. Thread ID=" + Thread.currentThread().getId());
        }




        private AutomationThread() {
            this.owner = AutomationController.this;
        }
    }

    static {
        // statusText starts as an empty string, not null.
        currentState = StateCodes.THIRD_CODE;
        statusText = "";
    }
}
