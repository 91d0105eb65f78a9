/*
 * Accepts commands from a desktop recorder over a WebSocket, records widget events back to it, and
 * runs Jasmine test scripts on a dedicated JavaScript thread. A "Play" event writes the received
 * script under AutomationScripts and starts a fresh VmSession. That thread compiles the automation
 * libraries and the test plan, then runs its own Looper, which MessageHandler drives. The current
 * action and window type are static and shared between the socket callbacks and that thread.
 * luaConfig must be set by startWithConfig or connectWebSocket before prepareConfig is called.
 */
package app.automation;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.FileSystem;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.AlertDialogWrapper;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaForm;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public final class AutomationMode implements KonyJavaScriptVM.FileCompileListener{
  public static String blank = "";
  /**
   * Replaced on every startAutomationThread call; importScripts reads its rootDir, so it needs a
   * session to have been started first.
   */
  private VmSession workerThread = null;
  private WebSocketClient webSocket = null;
  
  public String lastMessage = null;
  private boolean debugEnabled = false;
  private boolean fetchFromLocalStorage = false;
  private LuaTable luaConfig = null;
  private String timeStamp = null;
  private final Object lock = new Object();  
  public ArrayList<String> pendingKeys = new ArrayList<String>();
  /**
   * Static, so every instance and thread shares it: the socket callbacks write it, and
   * VmSession.run reads it once to decide whether to invoke evaluateJasmineModules.
   */
  private static int currentAction = AutomationModeType.NONE;
  /**
   * Set from the "Play" script path prefix, reset by startWithConfig, and turned into a string by
   * prepareConfig.
   */
  private static int currentWindowType = WindowType.NONE;
  
  private static AutomationMode instance = null;

  /** The automation object of the app (the kony generation's), made on first use. */
  public static synchronized AutomationMode getInstance() {
    if (instance == null) instance = new AutomationMode();
    return instance;
  }

  public final static class AutomationModeType{  
    public final static int NONE = 1;
    public final static int RECORD = 2;
    public final static int PLAY = 3;
    public final static int STOP = 4;
    public final static int FETCH_WIDGET_PATH = 5;
    public final static int OTHER = 6;
  } 
  
  public final static class WindowType{  
    public final static int TEST_CASE = 1;
    public final static int TEST_SUITE = 2;
    public final static int NONE = 3;
  } 
  
  /**
   * Walks pendingKeys from last to first and removes each key from TimerLib.scheduledTasks. Keys
   * that are absent are skipped. The list is then emptied even when the timer table was already
   * empty.
   */
  private void clearPendingKeys(){
    if(pendingKeys.size() > 0){
      for(int index=pendingKeys.size()-1;index>=0;index--){
        if(TimerLib.scheduledTasks.size() != 0){
          if(TimerLib.scheduledTasks.containsKey(pendingKeys.get(index))){
            TimerLib.scheduledTasks.remove(pendingKeys.get(index));
          }
        }
      }    
    }
    pendingKeys.clear();
  }
  
  /**
   * Compiles customReporter.js from rootPath, logging only the result, then stores the config and
   * starts a session with the default test plan.
   */
  public final void startWithConfig(final String rootPath, final LuaTable config){    
    KonyJavaScriptVM vm = (KonyJavaScriptVM) KonyMain.getVM();
    vm.compileFile(rootPath, "customReporter.js", new KonyJavaScriptVM.FileCompileListener() {
            @Override
            public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
                KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "onFileCompiled(importScripts) : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
            }
        });
    luaConfig = config;      
    currentWindowType = WindowType.NONE;
    // Only an actual Boolean TRUE enables local-storage mode; a missing entry, a string "true" or
    // any other value leaves it false, which changes both the report folder and the file name.
    fetchFromLocalStorage = Boolean.TRUE.equals(luaConfig.getTable("fetchScriptsFromLocalStorage"));    
      
    // A null test plan makes VmSession keep its default "Test Plans/testPlan.js".
    startAutomationThread(rootPath, null);   
  }

  public static void setCurrentAction(int action) {
    currentAction = action;
  }

  public static void setCurrentWindowType(int windowType) {
    currentWindowType = windowType;
  }

  public static int getCurrentAction() {
    return currentAction;
  }

  public final void setDebugEnabled(boolean debugEnabled) {
    this.debugEnabled = debugEnabled;
  }

  /**
   * Clears pending timer keys first, then starts a new session thread. An earlier session object
   * is only dropped from this field, not stopped here.
   */
  public final void startAutomationThread(String rootPath, String testPlan) {
    clearPendingKeys();
    workerThread = new VmSession(rootPath, testPlan);
    workerThread.start();
  }

  public final VmSession getWorkerThread() {
    return this.workerThread;
  }  

  @Override
  public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
    KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "onFileCompiled : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
    
    if (statusCode == 1) {
      KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread: failed while compiling file");
      
      // Thrown on the thread that delivers the callback, so a failed library compile can end
      // VmSession.run before Looper.loop is reached.
      throw new LuaError(100, "Jasmine Exception", "failed to load the file");
      
    } else if (statusCode == 2) {
      KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread: InvalidParameter. AutomationThread script not found");
    }    
  }

  /**
   * Normalizes each name before compiling it against the session's rootDir. For example,
   * "./testScripts/a.js" splits on "./" into "" and "testScripts/a.js", and the prefix strip then
   * leaves "a.js". Every element must be a String or the cast throws.
   */
  public final void importScripts(Object[] filenames) {
    if(filenames.length == 0){
      return;
    }
    for (Object fileName: filenames) {
      String filename = (String)fileName;
      // A name with no "./" gives one part and is kept whole; with several occurrences only the
      // text between the first and second is used.
      String[] strArr = filename.split("\\./");
      if(strArr.length > 1){
                        filename = strArr[1];      
                }
      if(filename.startsWith("testScripts/")){
        filename = filename.replace("testScripts/", "");        
      }
     
      ((KonyJavaScriptVM) KonyMain.getVM()).compileFile(this.workerThread.rootDir, filename, new KonyJavaScriptVM.FileCompileListener() {
            @Override
            public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
              if (KonyMain.DEBUG) {
                Log.d("AutomationThread", "onFileCompiled(importScripts) : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
              }
                }
            });
    }
  }
  
  /**
   * Deletes children depth-first before the node itself, because File.delete fails on a non-empty
   * directory. listFiles returns null for plain files, which ends the recursion.
   */
  private void deleteRecursive(File fileOrDirectory) {
    File[] children = fileOrDirectory.listFiles();  
    if ((children != null) && (children.length > 0)) {
      for (File child : children) {
        deleteRecursive(child);
      }
    }
    if (fileOrDirectory.delete()) {
      Log.d("AutomationThread", "Delete :" + fileOrDirectory);
    }
  }
  
  public final WebSocketClient getWebSocket(){
    return this.webSocket;
  }  
  
  /**
   * Stores the config, builds the URI and starts the connection. The callbacks below then run as
   * the socket opens, receives, closes or fails. A malformed address only prints the
   * URISyntaxException and leaves no socket.
   */
  public final void connectWebSocket(final String ipAddress, final int port, LuaTable config){    
    try {
      luaConfig = config;
      URI uri = new URI("http://" + ipAddress + ":" + port);                    
      this.webSocket = new WebSocketClient(uri){
        @Override
        public void onOpen( ServerHandshake handshakedata ) {
          Log.d( "Automation Recorder", "socket connected" );

          try {
            // The first message after the handshake identifies the device, with a fresh random
            // UUID.
            JSONObject initJson  = new JSONObject();
            initJson.put("messageType","DeviceInit");
            JSONObject message = new JSONObject();
            message.put("DeviceID", "android");
            initJson.put("messageData",message);
            initJson.put("UUID", UUID.randomUUID().toString());
            webSocket.send(initJson.toString());

          } catch (JSONException e) {
            e.printStackTrace();
          }

        }

        @Override
        public void onMessage( String message ) {                
          try {
            Log.d( "Automation Recorder", "received message:" + message );

            String actionType;
            JSONObject receivedJSONMessage = new JSONObject(message);
            // get throws JSONException for a missing key, which the catch below prints. Messages
            // whose type is not "Event" are ignored.
            String  messageType = (String)receivedJSONMessage.get( "messageType" );

            if( !messageType.equals( "Event" ) ) 
              return;
            
            JSONObject  data = (JSONObject)receivedJSONMessage.get( "messageData" );
            actionType = (String)data.get( "Action" );

            if( actionType.equals( "Record" ) ) {
              setCurrentAction(AutomationModeType.RECORD);

            } else {

              // An action that matches none of the known names leaves currentAction unchanged.
              if( actionType.equals( "Stop" ) ) {                                            
                setCurrentAction(AutomationModeType.STOP);                                                                         
                  
              } else if( actionType.equals( "Play" ) ) {
              
              setCurrentAction(AutomationModeType.PLAY);
              JSONObject automationMetadata = (JSONObject)data.get("AutomationScriptDetails");
              String testFilename = (String)automationMetadata.get("testFileName");
              String testFilepath = (String)automationMetadata.get("testFilePath");
            
              String testScriptString = (String)automationMetadata.get("testScript");
              // Checked before anything is written, so a rejected path leaves the action set to
              // PLAY but writes no file and starts no session.
              if(!isInScriptsFolder(testFilepath, testFilename)){
                Log.e("Automation Recorder", "test script path outside AutomationScripts: " + testFilepath + "/" + testFilename);
                return;
              }
              // A path starting with neither prefix keeps the previous window type.
              if(testFilepath.startsWith("Test Cases")){
                setCurrentWindowType(WindowType.TEST_CASE);
              }
              else if(testFilepath.startsWith("Test Suites")){
                setCurrentWindowType(WindowType.TEST_SUITE);
              }
              // The script must be on disk before the new session compiles it as its test plan
              // from the AutomationScripts root.
              writeTestScript(testScriptString, testFilepath, testFilename);                                                            
              startAutomationThread(FileSystem.getExternalFilesDirPath()+"/AutomationScripts", testFilepath + "/" + testFilename + ".js");    

            }else if( actionType.equals( "fetchWidgetPath" ) ) {
            setCurrentAction(AutomationModeType.FETCH_WIDGET_PATH);                
            }
          }
            
        } catch (JSONException e) {
          e.printStackTrace();
        }
    }

    @Override
    public void onClose( int code, String reason, boolean remote ) {
      Log.d( "Automation Recorder", "socket closed" );
      // Closing or failing the socket ends the whole process, after marking the action STOP and
      // finishing the current activity.
      setCurrentAction(AutomationModeType.STOP);
      Activity activity = KonyMain.getActContext();
      activity.finish();
      System.exit(0);
    }

    @Override
    public void onError( Exception ex ) {
      Log.d( "Automation Recorder", "socket error" );
      ex.printStackTrace();
      setCurrentAction(AutomationModeType.STOP);
      Activity activity = KonyMain.getActContext();
      activity.finish();
      System.exit(0);
    }
  };
  this.webSocket.connect();   
  } catch (URISyntaxException e) {
      e.printStackTrace();
    }
  }
  
   /**
    * Builds a dotted path from the form down to the widget, or "alert" for dialogs, then sends a
    * Record message from the JS task queue. For example, form frmHome, master flex flxMain and
    * button btnLogin collect [btnLogin, flxMain, frmHome], which gives "frmHome.flxMain.btnLogin".
    */
   public final void sendRecordEvent(final HashMap commonRecordValues, final LuaWidget luaWidget, LuaTable uuidTable, final String uuid){     
    String widgetPath = null;
    LuaWidget widget = luaWidget;
    LuaTable widgetID = uuidTable;
    boolean isParent = true;
    ArrayList<String> idList = new ArrayList<String>();
    if(widget != null){
       if((Object) widget instanceof AlertDialogWrapper){ //for alert
          widgetPath = "alert";
       }
       else {
          
          // walk up to the form, collecting the ids that make up the widget path
          while(!(widget instanceof LuaForm)) {  
              // Above the first widget, an ancestor container is added only if it is a
              // FlexContainer with a pending init or marked master; other containers are left out
              // of the path.
              if(widget instanceof ContainerWidget ){
                if(widget instanceof app.animation.FlexContainer){
                  if(((app.animation.FlexContainer)widget).hasPendingInit() || ((app.animation.FlexContainer)widget).isMaster()){
                    idList.add(widget.getID());
                    isParent = false;
                  }
                }
              }
              else if((widget.getType().intern() == "SegmentUI2") && ((Object) widget instanceof app.segment.RecyclerSegUI)){
                String segmentPath = widget.getID();
                if(widgetID != null){
                  LuaTable widgetTable = (LuaTable)widgetID;
                  Hashtable widgetHashTable = widgetTable.map;
                  int index;
                  // A missing rowIndex becomes -1, so a section-level event reads like
                  // "segList[1,-1]". sectionIndex is always cast, so it must be present when the
                  // table is given.
                  if(widgetHashTable.get("rowIndex") == null ){
                    index = -1; 
                  }else{
                    index = ((Double)widgetHashTable.get("rowIndex")).intValue();
                  }
                  
                  if(widgetHashTable != null){
                    segmentPath = segmentPath + "[" +  ((Double)widgetHashTable.get("sectionIndex")).intValue() + "," + index + "]";
                  }
                }                  
                idList.add(segmentPath);
                isParent = false;
              }else if ((Object) widget instanceof com.solvavo.api.ui.Image2Widget){
                idList.add(widget.getID());   
                isParent = false;
              }
              // isParent starts true and is cleared after the first add, so only the starting
              // widget is added unconditionally.
              if(isParent){
                idList.add(widget.getID());  
                isParent = false;  
              }
            widget = widget.getParent();
          }
          // The loop stops at the first LuaForm ancestor, and that ancestor's id is always the
          // outermost part of the path.
          idList.add(widget.getID());       
          widgetPath = "";
          
          // idList runs from the widget up to the form, so the loop joins it in reverse with dots
          // and then appends element 0, the widget itself, without a trailing dot.
          for(int index=idList.size()-1;index>0;index--){
              widgetPath = widgetPath + idList.get(index) + ".";
            }
            widgetPath = widgetPath + idList.get(0);    
          }
        }
        else
          widgetPath = null;
    final String copyWidgetPath = widgetPath;
           
    final JSONObject event = new JSONObject();
    try {
      event.put("widgetPath", widgetPath);
      event.put("widgetType", commonRecordValues.get("widgetType"));
      event.put("actionType", commonRecordValues.get("ActionType"));
      event.put("metadata", commonRecordValues.get("metadata"));    

      // The path and event fields are fixed now, but the UUID lookup and the send happen later on
      // the JS task queue.
      KonyMain.getJSTaskQueue().post(new Runnable() {
        @Override
        public void run() {
          try {
            JSONObject recordJSONMessage = new JSONObject();
            recordJSONMessage.put("messageType", "Record");
            recordJSONMessage.put("messageData", event);
            boolean isWidget = false;
            // An explicit uuid wins. Otherwise the widget supplies one from the path, with the
            // flag false only when widgetType is "widget"; without a widget a random UUID is used.
            if(uuid == null){
              if(event.opt("widgetType") != null){
                Object wType = event.get("widgetType");
                if(wType.equals("widget")){
                    isWidget = true;
                  }
              }	
              if(luaWidget != null){
                recordJSONMessage.put("UUID", luaWidget.getUUID(copyWidgetPath, !isWidget));
              }else{
                recordJSONMessage.put("UUID", UUID.randomUUID().toString());            
              }
            }else{
              recordJSONMessage.put("UUID", uuid);            
            }

            Log.d( "Automation Recorder", "sending message:" + recordJSONMessage.toString());
            // Messages made while the socket is closed are logged and then dropped.
            if(webSocket.isOpen()){
              webSocket.send(recordJSONMessage.toString());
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
   * Local-storage mode uses no suffix, so each report overwrites TestResult.html. Otherwise the
   * suffix is "_" plus the last stamp.
   */
  private String getTimeStamp(){
    if(fetchFromLocalStorage){
      return "";
    }
    return "_" + timeStamp;
  }

  /**
   * Writes the report under the external files directory. It removes the file named with the
   * previous stamp, refreshes the stamp, and writes a new file named with it. Every exception,
   * including the no-directory case, is only printed.
   */
  public final void writeReport(String report){
    try{
      // Reports go in a per-app subfolder named by KonyMain.getAppName(). Local-storage mode uses the
      // shared folder instead.
      String resultDirPath = "/JasmineTestResults/" + KonyMain.getAppName();
      String timeStamp = getTimeStamp();
      if(this.fetchFromLocalStorage){
        resultDirPath = "/JasmineTestResults/";
      }
      String foldername = FileSystem.getExternalFilesDirPath();               
      // Falls back to the first entry of the multi-volume list; with none available the method
      // gives up without writing.
      if (foldername == null) {
        Log.d("AutomationThread", "getExternalFilesDir returned null.Checking getExternalFilesDirs API");
        LuaTable externalDirs = FileSystem.getExternalFilesDirPaths();
        if (externalDirs != null && externalDirs.size() > 0) {
          foldername = (String) externalDirs.list.get(0);
        }else {
          throw new Exception("AutomationThreadgetExternalFilesDir,getExternalFilesDirs returned null");
        }
      }
      Log.d("AutomationThread", "writing reports to "+foldername);
      File writeFolder = new File(foldername, resultDirPath);
      if (!writeFolder.exists()) {
        writeFolder.mkdirs();
      }

      // Deleting before updateTimeStamp removes the file from the previous write of this session.
      File deleteFile = new File(writeFolder.getPath() + "/TestResult"+ timeStamp + ".html");
      if (deleteFile.exists()) {
        deleteFile.delete();
      }
      
      updateTimeStamp();
      String currentTimeStamp = getTimeStamp();
      File finalFile = new File(writeFolder.getPath() + "/TestResult"+ currentTimeStamp + ".html");
      finalFile.createNewFile();
      FileWriter fw = new FileWriter(finalFile);
      fw.write(report);
      fw.close();
    }catch(IOException e){
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }    
  }

  /**
   * Updates the timestamp in "dd-MM-yyyy_HH-mm-ss" format
   */
  private void updateTimeStamp() {
    Date d = new Date();
    SimpleDateFormat timeformat = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
    this.timeStamp = timeformat.format(d);
  }
  

  /**
   * Writes windowType into the stored config and returns that same table. Any value other than
   * NONE or TEST_CASE maps to "TestSuite". luaConfig must already be set.
   */
  public final LuaTable prepareConfig( ){
    if(currentWindowType == WindowType.NONE){
      luaConfig.setTable("windowType", "None");
    }else if (currentWindowType == WindowType.TEST_CASE){
      luaConfig.setTable("windowType", "TestCase");
    }else{
      luaConfig.setTable("windowType", "TestSuite");
    }
    return this.luaConfig;
   }
  
  /**
   * One thread per test run. It owns a Looper, and its TaskQueue posts JS work to that Looper
   * through MessageHandler.
   */
  public final class VmSession extends Thread{
    private String rootDir = null;
    /**
     * Relative to rootDir; a "Play" event replaces it with the received script's path.
     */
    private String testPlanPath = "Test Plans/testPlan.js";
    public TaskQueue messageDispatcher = null;
    
    public VmSession(String rootDir, String testPlan) {
      this.rootDir = rootDir;
      if (testPlan != null) {
        this.testPlanPath = testPlan;
      }
      // Creating a session refreshes the stamp, so writeReport first deletes the file named with
      // this stamp and then writes one with a newer stamp.
      AutomationMode.this.updateTimeStamp();
    }

    public final void run() {
      KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread Successfully Created. Thread ID=" + Thread.currentThread().getId());
      KonyJavaScriptVM vm = (KonyJavaScriptVM) KonyMain.getVM();	    	
      // The Looper must exist before the handler and queue are built, since MessageHandler binds
      // to it.
      Looper.prepare();
      MessageHandler mHandler = new MessageHandler(this, Looper.myLooper());
      this.messageDispatcher = new TaskQueue(mHandler);
      JSDebugAgent debugAgent = null;
      // In debug mode a debug agent on port 9222 is created and the debugger-waiting alert is
      // shown before the VM is initialized.
      if (debugEnabled) {
        debugAgent = new JSDebugAgent(9222);		
        final JSDebugAgent[] agents = { debugAgent };		
        DebuggerWaitControl.showDebuggerWaitingAlert(new com.solvavo.vmintf.DebuggerWaitListener() {
          private JSDebugAgent[] agentList = agents;		
          @Override
          public final void onProgress(int id) {}		
          public final void disconnectDebugger() {
            agentList[0].disconnectDebugger();
          }		
          @Override
          public final void onCancel() {}
        });
      }
      // The agent, or null, is passed into VM initialization, and it is started only afterwards.
      vm.initAutomationVM(new Object[] { com.solvavo.android.RuntimeContext.get(), debugAgent });
      if (debugEnabled && debugAgent != null) {
        debugAgent.start();
      }

      // Libraries are compiled in a fixed order, common ones before the Jasmine files, and the
      // test plan after both, each reporting through onFileCompiled.
      KonyJavaScriptVM.compileLibraries((String) "common-jslibs.kfm", new String[] { "konylibrary.js", "require.js" }, AutomationMode.this);
      KonyJavaScriptVM.compileLibraries((String) "automation-jslibs.kfm", new String[] { "jasmine.js", "customreporter.js", "boot.js", "jasmineCucumber.js", "jasmine-feature-runner.js", "testDefinitions.js" }, AutomationMode.this);
      vm.compileFile((String) this.rootDir, (String) this.testPlanPath, AutomationMode.this);

      // Only a session started while the action is PLAY runs the suites right away; otherwise the
      // thread just compiles and waits in its loop.
      if(currentAction == AutomationModeType.PLAY){
        Function jMethod = KonyMain.getVM().getFunction("evaluateJasmineModules");
        if (jMethod == null) {
                      throw new RuntimeException("evaluateJasmineModules Function not found");
              }
        try {
                      jMethod.invoke(jMethod.getJSCallback(), null, 0L);
              } catch(Exception ex) {
                      ex.printStackTrace();
              }
      }
      
      // Blocks and handles posted messages until the Looper quits; the termination log follows
      // only after that.
      Looper.loop();
      KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread Successfully Terminated. Thread ID=" + Thread.currentThread().getId());
    }
  }  
  
  /**
   * Skips recording whenever WidgetUtil.isAnyAutomationMode() reports true; otherwise sends with a
   * UUID chosen at send time.
   */
  public final void recordWidgetEvent(HashMap commonRecordValues, LuaWidget widget, LuaTable table){
    if(WidgetUtil.isAnyAutomationMode()){
    return;
    }
    sendRecordEvent(commonRecordValues, widget, table, null);
  }
  
  /**
   * Resolves both paths canonically and requires the script to sit strictly inside
   * AutomationScripts. For example, a filepath of "../x" resolves above the folder and gives
   * false, as does an IOException.
   */
  private boolean isInScriptsFolder(String filepath, String filename){
    try {
      File base = new File(FileSystem.getExternalFilesDirPath()+"/AutomationScripts").getCanonicalFile();
      File target = new File(FileSystem.getExternalFilesDirPath()+"/AutomationScripts/" + filepath + "/" + filename + ".js").getCanonicalFile();
      // Appending the separator stops a sibling such as "AutomationScriptsX" from passing the
      // prefix test.
      return target.getPath().startsWith(base.getPath() + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Clears the whole AutomationScripts tree, so only one script is kept at a time. It then creates
   * the script's folder and writes the file.
   */
  private void writeTestScript(String testScript, String filepath, String filename){
    try {
     File deleteFile = new File(FileSystem.getExternalFilesDirPath()+"/AutomationScripts");            
     if(deleteFile.exists()){
       deleteRecursive(deleteFile);
     }

     File newsubdir = new File(FileSystem.getExternalFilesDirPath()+"/AutomationScripts/" + filepath);            
     // The file is written only when mkdirs creates the folder and createNewFile makes a new file;
     // otherwise nothing is written and nothing is logged.
     if(newsubdir.mkdirs()){
       File newFile = new File(FileSystem.getExternalFilesDirPath()+"/AutomationScripts/" + filepath + "/" + filename + ".js");
       if(newFile.createNewFile())
       {
           PrintWriter out = new PrintWriter(newFile);
             out.write(testScript);
             out.close ();
       }
     }
         
    } 
      catch (IOException e) {
              Log.e("Exception", "File write failed: " + e.toString());
      }
  }
}
