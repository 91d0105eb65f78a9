/*
 * Runs automated tests against the app. initialize and connectToRecorder both prepare shared state
 * and page-object caches. A ScriptThread brings up a separate JavaScript VM on its own Looper,
 * compiles the library bundles and then the test scripts, and in PLAYBACK mode starts them through
 * evaluateJasmineModules. The recorder websocket drives the static mode: a Play event writes the
 * received scripts under AutomationScripts and starts a new ScriptThread on them. sendRecordEvent
 * turns a widget into a dotted path from its form downwards and sends it as a Record message from
 * the JS task queue. writeReport stores HTML results under a timestamp that each thread
 * construction and each report refresh.
 */
package automation;

import android.os.Looper;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.FileSystem;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.AlertDialogWrapper;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaForm;
import app.segment.RecyclerSegUI;
import com.solvavo.api.ui.Image2Widget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.TimerLib;
import com.solvavo.js.debug.DebuggerWaitControl;
import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.TaskQueue;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutomationManager implements KonyJavaScriptVM.FileCompileListener {

    public static String sharedLog = "";
    public static String sessionId = "";
    /**
     * Latest thread from startScriptThread; importScripts reads its projectId, so a thread must
     * have been started before it is called.
     */
    private ScriptThread scriptThread = null;
    /**
     * Set only by connectToRecorder; the task posted by sendRecordEvent calls isOpen on it, so
     * recording needs that connection first.
     */
    private WebSocketClient mWebSocketClient = null;
    public String lastPath = null;
    public String ipAddress = null;
    /**
     * Read when ScriptThread.run begins, so a change affects only threads that start running
     * afterwards.
     */
    private boolean debugEnabled = false;
    /**
     * When true, reports go straight into /JasmineTestResults/ and carry no timestamp suffix, so
     * each report overwrites TestResult_<app>.html.
     */
    private boolean fetchFromLocalStorage = false;
    /**
     * Replaced by initialize or connectToRecorder; getSettings writes the windowType key into this
     * same table before returning it.
     */
    private LuaTable settings = null;
    /**
     * Text in dd-MM-yyyy_HH-mm-ss form from updateTimeStamp; null until the first ScriptThread is
     * constructed.
     */
    private String timeStamp = null;
    private final Object lock = new Object();
    public ArrayList<String> registeredFiles = new ArrayList<>();

    /**
     * Static, so a mode set from the socket callbacks is seen by ScriptThread.run and by any
     * instance.
     */
    private static Mode mode = Mode.DEPLOY;
    /**
     * Holds one of the WindowType constants, not the Mode enum; getSettings maps it to text.
     */
    private static int windowType = WindowType.NONE;

    /**
     * Walks registeredFiles from last to first and removes any TimerLib scheduled task keyed by
     * that name, then empties the list whatever was found.
     */
    private void clearCompiledScripts() {
        if ( registeredFiles.size() > 0 ) {
            int i = registeredFiles.size() - 1;
            // Stops early once scheduledTasks is empty, since nothing more could be removed.
            while((i >= 0) && (TimerLib.scheduledTasks.size() != 0)) {
                if (TimerLib.scheduledTasks.containsKey(registeredFiles.get(i))) {
                    TimerLib.scheduledTasks.remove(registeredFiles.get(i));
                }
                i--;
            }
        }
        registeredFiles.clear();
    }

    /**
     * The steps run in order: support init, compile customReporter.js, store settings, load the
     * POM cache from file, set the project name, reset the window type, read the local-storage
     * flag. The thread starts last with no script list, so it falls back to <projectName>/Test
     * Plans/testPlan.js.
     */
    public final void initialize(String appId, LuaTable settings) {
        AutomationSupport.init();
        KonyMain.getVM().compileFile(appId, "customReporter.js", new KonyJavaScriptVM.FileCompileListener() {
            public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
                KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "onFileCompiled(importScripts) : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
            }
        });
        this.settings = settings;
        PomLoader.pomCache = PomLoader.loadPomFromFile();

        // Must come before startScriptThread, because the ScriptThread constructor builds its
        // default script path from projectName.
        KonyApplication.projectName = (String)CommonUtil.convertValue(settings.getTable("projectName"), 2);
        windowType = WindowType.NONE;
        // A missing or non-Boolean setting yields false.
        this.fetchFromLocalStorage = Boolean.TRUE.equals(this.settings.getTable("fetchScriptsFromLocalStorage"));
        startScriptThread(appId, null);
    }

    /**
     * Called from the websocket callbacks on the client's own thread as well as by other callers.
     */
    public static void setMode(Mode mode) {
        AutomationManager.mode = mode;
    }

    public static void setWindowType(int windowType) {
        AutomationManager.windowType = windowType;
    }

    public static Mode getMode() {
        return mode;
    }

    public final void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    /**
     * Registered timer tasks are dropped before the new thread exists; the field is then
     * overwritten with the new, already started thread.
     */
    public final void startScriptThread(String projectId, ArrayList<String> scriptFiles) {
        clearCompiledScripts();
        scriptThread = new ScriptThread(projectId, scriptFiles);
        scriptThread.start();
    }

    public final ScriptThread getScriptThread() {
        return scriptThread;
    }

    /**
     * Listener for every library and script compile in ScriptThread.run. Status 1 throws a
     * LuaError with code 100 out of the callback; status 2 only logs that the script was not
     * found; any other status only produces the first log line.
     */
    public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
        KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "onFileCompiled : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
        if(statusCode == 1) {
            KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread: failed while compiling file");
            throw new LuaError(100, "Jasmine Exception", "failed to load the file");
        } else if(statusCode == 2) {
            KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread: InvalidParameter. AutomationThread script not found");
        }
    }

    /**
     * Each entry must be a String. Worked example with projectName P: "./testScripts/Test
     * Cases/tc1.js" is split on "./" to give "testScripts/Test Cases/tc1.js", the prefix is
     * removed to give "Test Cases/tc1.js", and the project name is prepended to give "P/Test
     * Cases/tc1.js". Only the part after the first "./" is kept.
     */
    public final void importScripts(Object[] relatedFiles) {
        if (relatedFiles.length == 0) return;
        for (Object relatedFile : relatedFiles) {
            String fileName = (String) relatedFile;
            String[] splitted = fileName.split("\\./");
            if (splitted.length > 1) {
                fileName = splitted[1];
            }
            if (fileName.startsWith("testScripts/")) {
                // replace removes every occurrence of "testScripts/", not just the leading one.
                fileName = fileName.replace("testScripts/", "");
            }
            if (fileName.startsWith("Test Plans") || fileName.startsWith("Test Suites") || fileName.startsWith("Test Cases")) {
                fileName = KonyApplication.projectName + "/" + fileName;
            }
            // Compiled relative to the current thread's projectId; the listener only logs, so a
            // compile failure here does not throw.
            KonyMain.getVM().compileFile(scriptThread.projectId, fileName, new KonyJavaScriptVM.FileCompileListener() {
                public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
                    if (KonyMain.DEBUG) {
                        android.util.Log.d("AutomationThread", "onFileCompiled(importScripts) : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
                    }
                }
            });
        }
    }

    /**
     * Writes the script to <external files>/AutomationScripts/<relativeLocation>/<fileName>.js. It
     * returns the relative path "<relativeLocation>/<fileName>.js" for ScriptThread, or null when
     * the path is refused, the directory cannot be made, the file already exists, or an
     * IOException occurs.
     */
    private String writeScriptFile(String script, String relativeLocation, String fileName, boolean clean) {
        try {
            File baseDir = new File(FileSystem.getExternalFilesDirPath() + "/AutomationScripts");

            // With clean set, the whole AutomationScripts tree is wiped first. The Play handler
            // therefore writes the test script with clean before any require files, so the wipe
            // does not remove them.
            if (clean) {
                if (baseDir.exists()) {
                    deleteRecursively(baseDir);
                }
            }

            File location = new File(FileSystem.getExternalFilesDirPath() + "/AutomationScripts/" + relativeLocation);
            fileName = relativeLocation + "/" + fileName + ".js";
            File file = new File(FileSystem.getExternalFilesDirPath() + "/AutomationScripts/" + fileName);
            // Canonical-path check: a relativeLocation such as "../x" resolves outside
            // AutomationScripts and makes the method return null without writing.
            if (!isWithin(baseDir, location) || !isWithin(baseDir, file)) {
                return null;
            }
            if (!location.exists()) {
                if (!location.mkdirs()) {
                    return null;
                }
            }
            // createNewFile returns false for an existing file, so a second file with the same
            // relative path is not written and yields null.
            if (file.createNewFile()) {
                PrintWriter printWriter = new PrintWriter(file);
                printWriter.write(script);
                printWriter.close();
                return fileName;
            }
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
        return null;
    }

    /**
     * getCanonicalPath resolves ".." segments. Appending the separator keeps a sibling such as
     * /AutomationScriptsOld from passing as inside /AutomationScripts.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Depth-first: children go before the directory itself, because a non-empty directory cannot
     * be deleted. listFiles gives null for plain files, so those are deleted directly. Failed
     * deletes are ignored; only successes are logged.
     */
    private void deleteRecursively(File file) {
        File[] contents = file.listFiles();
        if (contents != null && contents.length > 0)
            for (File toDelete : contents) {
                deleteRecursively(toDelete);
            }
        boolean success = file.delete();
        if (success) {
            android.util.Log.d("AutomationThread", "Delete :" + file);
        }
    }

    public final WebSocketClient getSocket() {
        return mWebSocketClient;
    }

    /**
     * Loads the POM cache from the scriptsURL setting, then opens a websocket to address:port.
     * connect returns at once; the callbacks below run on the client's own thread. Only a
     * malformed URI is caught here.
     */
    public final void connectToRecorder(final String address, final int port, LuaTable settings) {
        try {
            AutomationSupport.init();
            this.settings = settings;
            PomLoader.pomCache = PomLoader.loadPomFromUrl((String) settings.getTable("scriptsURL"));
            URI uri = new URI("http://" + address + ":" + port);
            mWebSocketClient = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.d("Automation Recorder", "socket connected");
                    try {
                        JSONObject deviceInitJson = new JSONObject();
                        deviceInitJson.put("messageType", "DeviceInit");
                        JSONObject messageData = new JSONObject();
                        messageData.put("DeviceID", "android");

                        deviceInitJson.put("messageData", messageData);
                        deviceInitJson.put("UUID", UUID.randomUUID().toString());

                        mWebSocketClient.send(deviceInitJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String s) {
                    try {
                        Log.d("Automation Recorder", "received message:" + s);
                        JSONObject message = new JSONObject(s);
                        String messageType = (String) message.get("messageType");
                        if (!messageType.equals("Event")) {
                            return;
                        }

                        JSONObject messageData = (JSONObject) message.get("messageData");

                        String action = (String) messageData.get("Action");

                        if (action.equals("Record")) {
                            setMode(Mode.RECORD);
                        } else if (action.equals("Stop")) {
                            setMode(Mode.STOP);
                        } else if (action.equals("Play")) {
                            // Play sets the mode before the new ScriptThread runs, so its run sees
                            // PLAYBACK and invokes evaluateJasmineModules.
                            setMode(Mode.PLAYBACK);

                            JSONObject sData = (JSONObject) messageData.get("AutomationScriptDetails");

                            String fileName = (String) sData.get("testFileName");
                            String sFilePath = (String) sData.get("testFilePath");
                            String sContent = (String) sData.get("testScript");

                            ArrayList<String> fileNames = new ArrayList<>();
                            // write test script
                            String path = writeScriptFile(sContent, sFilePath, fileName, true);

                            // Require files are written without cleaning and added to fileNames
                            // before the test script. ScriptThread compiles in list order, so the
                            // helpers compile before the test that uses them.
                            if (sData.has("requireFiles")) {
                                JSONArray requireFiles = (JSONArray) sData.get("requireFiles");

                                for (int i = 0; i < requireFiles.length(); i++) {

                                    String requireFileName = (String) requireFiles.getJSONObject(i).get("fileName");
                                    String requireFilePath = (String) requireFiles.getJSONObject(i).get("filePath");
                                    String requireFileContent = (String) requireFiles.getJSONObject(i).get("script");

                                    String requirePath = writeScriptFile(requireFileContent, requireFilePath, requireFileName, false);
                                    if (requirePath != null) {
                                        fileNames.add(requirePath);
                                    }
                                }
                            }
                            if (path != null) {
                                fileNames.add(path);
                            }
                            // Only these two prefixes change the window type; any other path keeps
                            // the previous value.
                            if (sFilePath.startsWith("Test Cases")) {
                                setWindowType(WindowType.TEST_CASE);
                            } else if (sFilePath.startsWith("Test Suites")) {
                                setWindowType(WindowType.TEST_SUITE);
                            }
                            // The AutomationScripts directory becomes the thread's projectId, so
                            // the relative paths returned by writeScriptFile resolve against it.
                            startScriptThread(FileSystem.getExternalFilesDirPath() + "/AutomationScripts", fileNames);
                        } else if (action.equals("fetchWidgetPath")) {
                            setMode(Mode.FETCH_WIDGET_PATH);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.d("Automation Recorder", "socket closed");
                    setMode(Mode.STOP);
                    KonyMain.getActContext().finish();
                    System.exit(0);
                }

                @Override
                public void onError(Exception e) {
                    Log.d("Automation Recorder", "socket error");
                    e.printStackTrace();
                    setMode(Mode.STOP);
                    KonyMain.getActContext().finish();
                    System.exit(0);
                }
            };
            mWebSocketClient.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the widget path, then sends it. Walking up to the form, the first widget is always
     * added, either by a type branch or by the onlyWidget fallback. After it, only FlexContainers
     * that have a pending init or are master, segments and Image2Widgets are added, and the form
     * id comes last. Example: button btn1 inside a plain container on form frmA gives [btn1,
     * frmA], joined in reverse as "frmA.btn1".
     */
    public final void sendRecordEvent(final HashMap metaData, final LuaWidget widget, LuaTable row, String framework) {
        final String widgetPath;
        ArrayList<String> parentWidgetIds = new ArrayList<>();
        LuaWidget parent = widget;
        boolean onlyWidget = true;

        if (parent == null) {
            widgetPath = null;
        } else if ((Object) parent instanceof AlertDialogWrapper) {
            widgetPath = "alert";
        } else {
            // walk up to the form, collecting the ids that make up the widget path
            while (!(parent instanceof LuaForm)) {
                if (parent instanceof ContainerWidget) {
                    if ((parent instanceof app.animation.FlexContainer) && (((app.animation.FlexContainer) parent).hasPendingInit() || ((app.animation.FlexContainer) parent).isMaster())) {
                        parentWidgetIds.add(parent.getID());
                        onlyWidget = false;
                    }
                } else if (parent.getType().intern() == "SegmentUI2"
                        && (Object) parent instanceof RecyclerSegUI) {
                    String widgetId = parent.getID();
                    // Segment ids carry the row position: sectionIndex 0.0 and rowIndex 3.0 give
                    // "segList[0,3]", and a missing rowIndex becomes -1. Both values must be
                    // Doubles.
                    if (row != null) {
                        Hashtable rData = row.map;
                        int rIndex;
                        if (rData.get("rowIndex") == null)
                            rIndex = -1;
                        else
                            rIndex = ((Double) rData.get("rowIndex")).intValue();
                        if (rData != null) {
                            widgetId += "[" + ((Double) rData.get("sectionIndex")).intValue() + "," + rIndex + "]";
                        }
                    }
                    parentWidgetIds.add(widgetId);
                    onlyWidget = false;
                } else if (parent instanceof Image2Widget) {
                    parentWidgetIds.add(parent.getID());
                    onlyWidget = false;
                }

                if (onlyWidget) {
                    parentWidgetIds.add(parent.getID());
                    onlyWidget = false;
                }
                parent = parent.getParent();
            }
            parentWidgetIds.add(parent.getID());
            String id = "";
            // Joins in reverse collection order, from the form down to the widget, using dots;
            // index 0 (the starting widget) is added last without a trailing dot.
            for (int i = parentWidgetIds.size() - 1; i > 0; i--) {
                id = id + parentWidgetIds.get(i) + ".";
            }
            id += parentWidgetIds.get(0);
            widgetPath = id;
        }

        final JSONObject messageData = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null widgetPath or absent metadata
            // simply leaves that field out.
            messageData.put("widgetPath", widgetPath);
            messageData.put("widgetType", metaData.get("widgetType"));
            messageData.put("actionType", metaData.get("ActionType"));
            messageData.put("metadata", metaData.get("metadata"));
            messageData.put("appName", LuaForm.getCurrentForm().getID());

            // The UUID lookup and the send happen later on the JS task queue; messageData and
            // widgetPath are captured as built here.
            KonyMain.getJSTaskQueue().post(new Runnable() {

                @Override
                public void run() {
                    JSONObject recordMessage = new JSONObject();
                    try {
                        recordMessage.put("messageType", "Record");
                        recordMessage.put("messageData", messageData);
                        // A framework value is used directly as the UUID. Otherwise the widget
                        // supplies one, with the flag false when widgetType is "widget", and a
                        // random UUID is used when there is no widget.
                        if (framework == null) {
                            boolean v = true;
                            if ("widget".equals(messageData.opt("widgetType"))) {
                                v = false;
                            }
                            if (widget != null) {
                                String uuid = widget.getUUID(widgetPath, v);
                                recordMessage.put("UUID", uuid);
                            } else {
                                recordMessage.put("UUID", UUID.randomUUID().toString());
                            }
                        } else {
                            recordMessage.put("UUID", framework);
                        }
                        Log.d("Automation Recorder", "sending message:" + recordMessage.toString());
                        // When the socket is not open the message is dropped, not queued.
                        if (mWebSocketClient.isOpen()) {
                            mWebSocketClient.send(recordMessage.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" in local-storage mode, otherwise "_" plus the stored timestamp, which becomes the
     * report file suffix.
     */
    private String getTimeStamp() {
        if (fetchFromLocalStorage) {
            return "";
        }
        return "_" + timeStamp;
    }

    /**
     * Deletes the report named with the current timestamp, then refreshes the timestamp and writes
     * under the new name. With timestamps, TestResult_<app>_T1.html is removed and
     * TestResult_<app>_T2.html written, so consecutive reports replace each other. In
     * local-storage mode both names are TestResult_<app>.html, so the file is overwritten.
     */
    public final void writeReport(String source) {
        try {
            String folder = "/JasmineTestResults/" + KonyMain.getAppName();
            String fileName = "TestResult_" + KonyMain.getAppName();

            String ext = getTimeStamp();

            if (fetchFromLocalStorage) {
                folder = "/JasmineTestResults/";
            }
            String directory = FileSystem.getExternalFilesDirPath();
            // Falls back to the first of the external files directories when the single-path API
            // returns null.
            if (directory == null) {
                android.util.Log.d("AutomationThread", "getExternalFilesDir returned null.Checking getExternalFilesDirs API");
                LuaTable filesDirs = FileSystem.getExternalFilesDirPaths();
                if (filesDirs == null || filesDirs.size() <= 0) {
                    // Caught by the outer handler below, so no report is written and the error is
                    // only printed.
                    throw new Exception("AutomationThreadgetExternalFilesDir,getExternalFilesDirs returned null");
                } else {
                    directory = (String) filesDirs.list.get(0);
                }
            }

            android.util.Log.d("AutomationThread", "writing reports to " + directory);
            File location = new File(directory, folder);

            if (!location.exists()) {
                // The mkdirs result is not checked; if the folder still does not exist,
                // createNewFile throws an IOException that the handler below catches.
                location.mkdirs();
            }
            File file = new File(location.getPath() + "/" + fileName + ext + ".html");
            if (file.exists()) {
                file.delete();
            }
            updateTimeStamp();
            ext = getTimeStamp();

            file = new File(location.getPath() + "/" + fileName + ext + ".html");
            file.createNewFile();
            FileWriter fileWriter = new FileWriter(file);

            fileWriter.write(source);
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Resolution is one second, so two calls within the same second produce the same timestamp and
     * the same report name.
     */
    private void updateTimeStamp() {
        Date currentTime = new Date();
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
        this.timeStamp = dateFormat.format(currentTime);
    }

    /**
     * Any value other than NONE and TEST_CASE, TEST_SUITE included, maps to "TestSuite". It needs
     * settings to have been set by initialize or connectToRecorder.
     */
    public final LuaTable getSettings() {
        if (windowType == WindowType.NONE) {
            settings.setTable("windowType", "None");
        } else if (windowType == WindowType.TEST_CASE) {
            settings.setTable("windowType", "TestCase");
        } else {
            settings.setTable("windowType", "TestSuite");
        }
        return settings;
    }

    /**
     * Skipped while AutomationUtil reports a blocking widget fetch; otherwise the UUID comes from
     * the widget because no framework value is passed.
     */
    public final void recordEvent(HashMap metaData, LuaWidget widget, LuaTable row) {
        if (AutomationUtil.isBlockingWidgetFetch()) {
            return;
        }

        sendRecordEvent(metaData, widget, row, null);
    }

    /**
     * Plain int constants held in the static windowType field.
     */
    public static final class WindowType {
        public static final int TEST_CASE = 1;
        public static final int TEST_SUITE = 2;
        public static final int NONE = 3;
    }

    /**
     * Within this class, mode is read only in ScriptThread.run, which checks for PLAYBACK; the
     * socket callbacks and setMode write it.
     */
    public enum Mode {
        DEPLOY, RECORD, PLAYBACK, STOP, FETCH_WIDGET_PATH, BLOCK_DURING_FETCHWIDGETPATH;
    }

    /**
     * Owns a Looper and the TaskQueue built on it; the automation VM, libraries and scripts are
     * set up on this thread before the loop starts.
     */
    public final class ScriptThread extends Thread {

        /**
         * Null until run has prepared the Looper, so nothing can be posted through it before then.
         */
        public TaskQueue messageHandler;
        private String projectId;
        private ArrayList<String> scriptFiles = new ArrayList<>();

        /**
         * A non-empty list is stored as given, not copied. Null or empty falls back to the
         * project's testPlan.js. The timestamp is refreshed here, so a report's name reflects when
         * its thread was created.
         */
        public ScriptThread(String appId, ArrayList<String> fileNames) {
            super();

            this.projectId = appId;
            if (fileNames != null && fileNames.size() > 0) {
                this.scriptFiles = fileNames;
            } else {
                this.scriptFiles.add(KonyApplication.projectName+ "/Test Plans/testPlan.js");
            }
            AutomationManager.this.updateTimeStamp();
        }

        @Override
        public final void run() {
            KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread Successfully Created. Thread ID=" + Thread.currentThread().getId());
            KonyJavaScriptVM vm = KonyMain.getVM();
            // Looper.prepare must precede Looper.myLooper, which returns null on a thread without
            // a prepared Looper.
            Looper.prepare();
            MessageHandler msgHandler = new MessageHandler(this, Looper.myLooper());
            this.messageHandler = new TaskQueue(msgHandler);
            JSDebugAgent debugAgent = null;

            if (AutomationManager.this.debugEnabled) {
                // The debug agent listens on port 9222 and a waiting alert is shown; the listener
                // holds the agent in a one-element array so disconnectDebugger can reach it, while
                // cancel and progress do nothing.
                debugAgent = new JSDebugAgent(9222);
                final JSDebugAgent[] agents = {debugAgent};
                DebuggerWaitControl.showDebuggerWaitingAlert(new com.solvavo.vmintf.DebuggerWaitListener() {
                    private JSDebugAgent[] debugAgents;

                    {
                        this.debugAgents = agents;
                    }

                    public final void disconnectDebugger() {
                        debugAgents[0].disconnectDebugger();
                    }

                    public final void onCancel() {
                    }
                    public final void onProgress(int reason) {
                    }
                });
            }

            // The agent is null when debugging is off; it is started only after the VM has been
            // initialized with it.
            vm.initAutomationVM(new Object[]{com.solvavo.android.RuntimeContext.get(), debugAgent});

            if (AutomationManager.this.debugEnabled && debugAgent != null) {
                debugAgent.start();
            }
            // Libraries compile before the test scripts; a status-1 result throws from
            // onFileCompiled on this thread and ends it before the loop.
            KonyJavaScriptVM.compileLibraries("common-jslibs.kfm",new String[]{"voltmxlibrary.js", "require.js"}, AutomationManager.this);
            KonyJavaScriptVM.compileLibraries("automation-jslibs.kfm",new String[]{"jasmine.js", "customreporter.js", "boot.js", "jasmineCucumber.js", "jasmine-feature-runner.js", "testDefinitions.js"}, AutomationManager.this);

            // Files compile in list order, so on Play the require files come before the test
            // script.
            for (int i = 0; i < this.scriptFiles.size(); i++) {
                KonyMain.getVM().compileFile(this.projectId, this.scriptFiles.get(i), AutomationManager.this);
            }

            // Only PLAYBACK starts the Jasmine run here; a missing evaluateJasmineModules throws
            // and the thread ends without entering the loop.
            if (AutomationManager.mode == Mode.PLAYBACK) {
                Function fn = KonyMain.getVM().getFunction("evaluateJasmineModules");
                if (fn != null) {
                    try {
                        fn.invoke(fn.getJSCallback(), null, 0L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new RuntimeException("evaluateJasmineModules Function not found");
                }
            }
            // Blocks while the Looper processes the queued tasks; the termination log runs only
            // after the Looper quits.
            Looper.loop();
            KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread Successfully Terminated. Thread ID=" + Thread.currentThread().getId());
        }
    }
}
