/*
 * Connects to a websocket on port 9111 of a host and announces the device, then handles incoming
 * Event messages. Record and Play set the shared static mode, Play also writes the received script
 * into the bundle's AutomationScripts folder and starts an AutomationThread on it, and Stop ends
 * the process. The thread prepares a Looper and a handler-backed TaskQueue, starts the automation
 * VM, and compiles the libraries and automationStartup.js with the recorder as compile listener.
 * In play mode it then calls evaluateJasmineModules before looping. recordWidgetAction turns a
 * widget into a dotted path from its form and posts a Record message over the same socket.
 */
package app.automation;

import app.segment.RecyclerSegUI;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.RuntimeContext;
import com.solvavo.android.BundleManager;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.TaskQueue;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public final class AutomationRecorder implements KonyJavaScriptVM.FileCompileListener {
    public static boolean recording = false;
    private AutomationThread thread;
    private WebSocketClient socket;
    public String scriptPath;
    // 2 = record, 3 = play, 4 = stop
    private static int mode = 1;
    private static AutomationRecorder instance;

    // The app's one recorder, made on first use.
    public static synchronized AutomationRecorder getInstance() {
        if (instance == null) {
            instance = new AutomationRecorder();
        }
        return instance;
    }

    /**
     * Runs the automation VM on its own Looper thread; each startThread call makes a new one, and
     * the recorder's thread field always points at the newest.
     */
    public final class AutomationThread extends Thread {
        private String scriptPath;
        private boolean stopped;
        private AutomationRecorder owner;
        /**
         * Null until run has prepared the Looper; messages put on this queue reach the handler
         * built there.
         */
        public TaskQueue handlerQueue;

        public AutomationThread(String path) {
            super();
            this.stopped = false;
            this.owner = AutomationRecorder.this;
            this.scriptPath = path;
        }

        /**
         * The Looper is prepared before the Handler is built, since a Handler made with no
         * arguments binds to the calling thread's Looper; Looper.loop comes last because it blocks
         * until the Looper quits, so the termination log runs only after that.
         */
        public final void run() {
            KonyApplication.getKonyLoggerInstance()
                    .log(0, "AutomationThread", new StringBuilder()
                            .append("AutomationThread Successfully Created. Thread ID=")
                            .append(Thread.currentThread().getId()).toString());
            KonyJavaScriptVM vm = KonyMain.getVM();
            Looper.prepare();
            this.handlerQueue = new TaskQueue(new Handler() {
                public final void handleMessage(Message msg) {
                    try {
                        // Codes 1 and 7 go to the VM, code 6 is handled below, and every other
                        // code is ignored; an exception while processing is swallowed so the loop
                        // keeps running.
                        if (msg.what == 1 || msg.what == 7) {
                            KonyMain.getVM().processMessage(msg);
                            return;
                        }

                        if (msg.what == 6) {
                            removeMessages(1, msg.obj);
                            return;
                        }
                    } catch (Exception ignored) {
                        return;
                    }
                }
            });
            vm.initAutomationVM(new Object[]{RuntimeContext.get(), null});
            // Common libraries, then automation libraries, then the startup script from this
            // thread's path are compiled in that order; a compile reporting status 1 makes the
            // recorder's onFileCompiled throw a LuaError.
            KonyJavaScriptVM.compileLibraries("common-jslibs.kfm",
                    new String[]{"konylibrary.js", "require.js"}, this.owner);
            KonyJavaScriptVM.compileLibraries("automation-jslibs.kfm",
                    new String[]{"jasmine.js", "customreporter.js", "boot.js"},
                    this.owner);
            KonyMain.getVM().compileFile(this.scriptPath,
                    "automationStartup.js", this.owner);
            // Taken only in play mode, which the Play message sets before starting this thread; a
            // missing evaluateJasmineModules throws and ends run before the Looper starts, while
            // an exception from the call itself is only printed.
            if (mode == 3) {
                Function function = KonyMain.getVM().getFunction("evaluateJasmineModules");
                if (function == null) {
                    throw new RuntimeException("evaluateJasmineModules Function not found");
                }

                try {
                    function.invoke(function.getJSCallback(), null, 0L);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            Looper.loop();
            KonyApplication.getKonyLoggerInstance()
                    .log(0, "AutomationThread", new StringBuilder()
                            .append("AutomationThread Successfully Terminated. Thread ID=")
                            .append(Thread.currentThread().getId()).toString());
        }
    }

    /**
     * Compiles customReporter.js from the given folder with a listener that only logs, then starts
     * a fresh automation thread on the same folder, replacing the recorder's current thread
     * reference.
     */
    public final void loadCustomReporter(String scriptPath) {
        KonyMain.getVM().compileFile(scriptPath, "customReporter.js", new KonyJavaScriptVM.FileCompileListener() {
            public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
                KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread",
                        new StringBuilder()
                                .append("onFileCompiled(importScripts) : statusMsg=[")
                                .append(statusMsg).append("] statusCode=[").append(statusCode)
                                .append("] expObj=[").append(expObj).append("]")
                                .toString());
            }
        });
        this.startThread(scriptPath);
    }

    /**
     * Stores any value unchecked; the socket handler uses 2 for Record, 3 for Play and 4 for Stop,
     * and AutomationThread.run tests only for 3.
     */
    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Each call starts a new thread and overwrites the field, so later importScripts calls resolve
     * files against this newest path.
     */
    public final void startThread(String path) {
        this.thread = new AutomationThread(path);
        this.thread.start();
    }

    public final AutomationThread getThread() {
        return this.thread;
    }

    /**
     * Status 1 throws a LuaError with code 100, status 2 logs that the script was not found, and
     * any other status is only logged.
     */
    public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
        KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread",
                new StringBuilder()
                        .append("onFileCompiled : statusMsg=[").append(statusMsg)
                        .append("] statusCode=[").append(statusCode).append("] expObj=[")
                        .append(expObj).append("]").toString());
        if (statusCode == 1) {
            KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread",
                    "AutomationThread: failed while compiling file");
            throw new LuaError(100, "Error", "failed to load the file");
        } else if (statusCode == 2) {
            KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread",
                    "AutomationThread: InvalidParameter. AutomationThread script not found");
        }
    }

    /**
     * Each name is cut to the piece after its first "./" and stripped of "testScripts/", then
     * compiled relative to the current thread's scriptPath; "./testScripts/login.js" splits into
     * "" and "testScripts/login.js" and ends as "login.js", while "a/./b/./c.js" keeps only "b/".
     * startThread must have run first, and every element must be a String.
     */
    public final void importScripts(Object[] filenames) {
        if (filenames.length != 0) {
            for (int index = 0; index < filenames.length; ++index) {
                String file = (String) filenames[index];
                String[] splitFileStr = file.split("\\./");
                if (splitFileStr.length > 1) {
                    file = splitFileStr[1];
                }
                if (file.startsWith("testScripts/")) {
                    file = file.replace("testScripts/", "");
                }
                KonyMain.getVM().compileFile(this.thread.scriptPath, file, new KonyJavaScriptVM.FileCompileListener() {
                    public final void onFileCompiled(String statusMsg, int statusCode,
                            KonyJSException expObj) {
                        if (KonyMain.DEBUG) {
                            Log.d("AutomationThread",
                                    new StringBuilder()
                                            .append("onFileCompiled(importScripts) : statusMsg=[")
                                            .append(statusMsg).append("] statusCode=[")
                                            .append(statusCode).append("] expObj=[")
                                            .append(expObj).append("]").toString());
                        }
                    }
                });
            }
        }

    }

    /**
     * Depth-first: children are removed before the folder itself; listFiles gives null for a
     * non-directory or a read failure, in which case only the final delete is tried, and no delete
     * result is checked.
     */
    private void deleteRecursively(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                File child = files[i];
                if (child.isDirectory()) {
                    this.deleteRecursively(child);
                } else {
                    Log.d("AutomationThread", new StringBuilder()
                            .append("fileName:").append(child.getName())
                            .toString());
                    child.delete();
                }
            }
        }

        folder.delete();
    }

    public final WebSocketClient getSocket() {
        return this.socket;
    }

    public final void connectSocket(String host) {
        try {
            // The host is joined with the fixed port 9111; a malformed host only prints the
            // URISyntaxException and leaves the socket field as it was.
            URI uri = new URI(new StringBuilder().append("http://").append(host)
                    .append(":9111").toString());
            this.socket = new WebSocketClient(uri) {
                public final void onOpen(ServerHandshake handshakedata) {
                    Log.d("Automation Recorder", "socket connected");

                    try {
                        JSONObject message = new JSONObject();
                        message.put("messageType", "DeviceInit");
                        JSONObject data = new JSONObject();
                        data.put("DeviceID", "android");
                        message.put("messageData", data);
                        message.put("UUID", UUID.randomUUID().toString());
                        AutomationRecorder.this.socket.send(message.toString());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }

                public final void onMessage(String message) {
                    try {
                        Log.d("Automation Recorder", new StringBuilder()
                                .append("received message:").append(message)
                                .toString());
                        JSONObject json = new JSONObject(message);
                        String messageType = (String) json.get("messageType");
                        // Only Event messages carry actions; bad JSON or a missing key ends in a
                        // printed JSONException.
                        if (!messageType.equals("Event")) {
                            return;
                        }

                        JSONObject messageData = (JSONObject) json
                                .get("messageData");
                        String action = (String) messageData.get("Action");
                        if (action.equals("Record")) {
                            AutomationRecorder.setMode(2);
                        } else if (action.equals("Stop")) {
                            AutomationRecorder.setMode(4);
                            KonyMain.getActContext().finish();
                            System.exit(0);
                        } else if (action.equals("Play")) {
                            // The mode is set to 3 first so the thread started below takes the
                            // play branch and calls evaluateJasmineModules.
                            AutomationRecorder.setMode(3);
                            String script = (String) messageData
                                    .get("AutomationScript");

                            // replace the scripts folder with the received startup script
                            try {
                                File jsonfile = new File(
                                        BundleManager.getInstance().getBundlePath()
                                                + "/AutomationScripts");
                                if (jsonfile.exists()) {
                                    AutomationRecorder.this
                                            .deleteRecursively(jsonfile);
                                }

                                // If mkdirs or createNewFile returns false, or an IOException
                                // occurs, the script is not written, yet the thread below is still
                                // started on the folder.
                                if (jsonfile.mkdirs()) {
                                    jsonfile = new File(
                                            BundleManager.getInstance().getBundlePath()
                                                    + "/AutomationScripts/automationStartup.js");
                                    if (jsonfile.createNewFile()) {
                                        PrintWriter jsonfw = new PrintWriter(
                                                jsonfile);
                                        jsonfw.write(script);
                                        jsonfw.close();
                                    }
                                }
                            } catch (IOException ioEx) {
                                Log.e("Exception", new StringBuilder()
                                        .append("File write failed: ")
                                        .append(ioEx.toString()).toString());
                            }

                            AutomationRecorder.this.startThread(BundleManager.getInstance().getBundlePath()
                                    + "/AutomationScripts");
                        }
                    } catch (JSONException jsonEx) {
                        jsonEx.printStackTrace();
                    }

                }

                public final void onClose(int code, String reason,
                        boolean remote) {
                    Log.d("Automation Recorder", "socket closed");
                    // A closed socket, like an error below, sets mode 4, finishes the activity and
                    // exits the process.
                    AutomationRecorder.setMode(4);
                    KonyMain.getActContext().finish();
                    System.exit(0);
                }

                public final void onError(Exception ex) {
                    Log.d("Automation Recorder", "socket error");
                    ex.printStackTrace();
                    AutomationRecorder.setMode(4);
                    KonyMain.getActContext().finish();
                    System.exit(0);
                }
            };
            this.socket.connect();
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a dotted path from the form down to the widget; a non-null widget must sit under a
     * LuaForm, since the walk stops only there. For example, button btn in a non-master container
     * c inside segment seg, with params sectionIndex 0.0 and rowIndex 2.0, in form frm gives parts
     * btn, seg[0,2], frm and the path frm.seg[0,2].btn, assuming seg takes the RecyclerSegUI
     * branch.
     */
    public final void recordWidgetAction(final HashMap metadata,
            final String uuid, LuaWidget widget, final LuaTable params) {
        String widgetPath = null;
        LuaWidget current = widget;
        ArrayList pathParts = new ArrayList();
        if (widget == null) {
            widgetPath = null;
        } else {
            boolean addId = true;

            // walk up to the form, collecting the IDs that make up the widget path
            while (!(current instanceof LuaForm)) {
                if (current instanceof ContainerWidget) {
                    if (current instanceof app.animation.FlexContainer
                            && ((app.animation.FlexContainer) current).isMaster()) {
                        pathParts.add(current.getID());
                        addId = false;
                    }
                } else if (current instanceof RecyclerSegUI) {
                    String rowIndex = current.getID();
                    if (params != null) {
                        // Indices come from params.map as Doubles and are appended as whole
                        // numbers, as in seg[0,2]; with no params or no map only the segment ID is
                        // used.
                        Hashtable indices = params.map;
                        if (indices != null) {
                            rowIndex = rowIndex.concat("[" + ((Double) indices
                                    .get("sectionIndex")).intValue() + ","
                                    + ((Double) indices.get("rowIndex"))
                                            .intValue() + "]");
                        }
                    }

                    pathParts.add(rowIndex);
                    addId = false;
                }

                // addId is true only on the first pass, so the starting widget is always added
                // once, and ordinary containers higher up are skipped.
                if (addId) {
                    pathParts.add(current.getID());
                    addId = false;
                }

                current = current.getParent();
            }

            pathParts.add(current.getID());
            widgetPath = "";

            // Parts are joined in reverse with dots and part 0, the starting widget, is appended
            // without a trailing dot; a form passed directly yields just its ID.
            for (int index = pathParts.size() - 1; index > 0; --index) {
                widgetPath = widgetPath.concat((String) pathParts.get(index) + ".");
            }

            widgetPath = widgetPath.concat((String) pathParts.get(0));
        }

        JSONObject actionData = new JSONObject();

        try {
            actionData.put("widgetPath", widgetPath);
            actionData.put("widgetType", metadata.get("widgetType"));
            // Keys are read as widgetType, ActionType and metadata; a missing key or a null
            // widgetPath gives null, and put with null drops that field from the message.
            actionData.put("actionType", metadata.get("ActionType"));
            actionData.put("metadata", metadata.get("metadata"));
            // Sending is posted to the main handler with the caller's uuid; if the socket is not
            // open at that moment the message is dropped without notice.
            KonyMain.getMainHandler().post(new Runnable() {
                public final void run() {
                    JSONObject evData = new JSONObject();

                    try {
                        evData.put("messageType", "Record");
                        evData.put("messageData", actionData);
                        evData.put("UUID", uuid);
                        Log.d("Automation Recorder", new StringBuilder()
                                .append("sending message:")
                                .append(evData.toString()).toString());
                        if (AutomationRecorder.this.socket.isOpen()) {
                            AutomationRecorder.this.socket
                                    .send(evData.toString());
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }
            });
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }
}
