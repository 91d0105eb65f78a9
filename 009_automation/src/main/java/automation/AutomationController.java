/*
 * Runs on-device test automation. A ScriptThread with its own Looper sets up an automation VM,
 * compiles the shared libraries, the test libraries and automationStartup.js, and in playback mode
 * calls evaluateJasmineModules. A WebSocket client talks to a recorder: incoming Record, Stop and
 * Play events set the static runMode. Play writes the received script to disk and starts a fresh
 * ScriptThread, while recordWidgetAction turns widget events into dotted paths and sends them back
 * as Record messages. Test results are written to external storage as HTML files. Each new
 * ScriptThread and each write refreshes the file timestamp.
 */
package automation;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.RuntimeContext;
import com.solvavo.api.ui.AlertWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.js.debug.DebuggerWaitControl;
import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.TaskQueue;
import com.solvavo.vmintf.DebuggerWaitListener;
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
import com.solvavo.api.io.FileSystem;
import ui.flex.PermissionCallback;
import ui.flex.PermissionHelper;
import app.animation.FlexContainer;
import app.segment.RecyclerSegUI;

public final class AutomationController implements KonyJavaScriptVM.FileCompileListener {
  public static String scriptRoot="";

	/**
	 * Holds the most recent thread. importScripts reads its startupScript as the base directory,
	 * so startScriptThread must run before any import.
	 */
	private ScriptThread scriptThread = null;

  private WebSocketClient socket = null;

  public String lastMessage = null;

  /**
   * Read only when ScriptThread.run starts, so it must be set before startScriptThread.
   */
  private boolean debugEnabled = false;
  /**
   * When true, results go to a fixed TestResult.html directly under /JasmineTestResults/, with no
   * app subfolder and no timestamp suffix.
   */
  private boolean quietMode = false;
  private String timeStamp = null;
  /**
   * Lets saveResultsWithPermission hand off to the permission callback and wait until that
   * callback notifies.
   */
  private final Object permissionLock = new Object();
  /*
   * 1: Normal                          - Default
   * 2: Recording
   * 3: Playing back a received script
   * 4: Stopped
   */
  private static int runMode = 1;

  public AutomationController() {

  }

  private static AutomationController instance;

  /** The app's controller, made on first use while automation is enabled; null otherwise. */
  public static synchronized AutomationController getInstance() {
    // The instance is created only while the automation flag is set; otherwise this returns null,
    // so callers must check.
    if (instance == null && KonyApplication.automationEnabled) {
      instance = new AutomationController();
    }
    return instance;
  }

  /**
   * The customReporter.js compile listener only logs, so a failed compile does not stop the script
   * thread from starting. quietMode is stored before the thread starts because later result writes
   * read it.
   */
  public final void startWithReporter(String appDir, boolean quietMode){
		KonyJavaScriptVM engine = (KonyJavaScriptVM) KonyMain.getVM();
		engine.compileFile(appDir,
        "customReporter.js",
        new KonyJavaScriptVM.FileCompileListener() {
          @Override
          public void onFileCompiled(String newURL, int errorCode, KonyJSException exp) {
            KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "onFileCompiled(importScripts) : statusMsg=[" + newURL + "] statusCode=[" + errorCode + "] expObj=[" + exp + "]");
          }
        }
    );
		

    this.quietMode = quietMode;
		startScriptThread(appDir);
  }

  /**
   * The value is static and shared: socket callbacks write it, and ScriptThread.run reads it once
   * to decide whether to evaluate test modules.
   */
  public static void setRunMode(int newMode) {
    runMode = newMode;
  }

  public static int getRunMode() {
    return runMode;
  }

  public final void setDebugEnabled(boolean enableDebug) {
    debugEnabled = enableDebug;
  }

  /**
   * Each call replaces scriptThread, and the ScriptThread constructor refreshes timeStamp, so a
   * new thread also means a new result file name.
   */
  public final void startScriptThread(String appDir) {
  	scriptThread = new ScriptThread(appDir);
  	scriptThread.start();
  }

  public final ScriptThread getScriptThread() {
  	return scriptThread;
  }

  @Override
  public final void onFileCompiled(String statusMessage, int statusCode, KonyJSException exception) {
    KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "onFileCompiled : statusMsg=[" + statusMessage + "] statusCode=[" + statusCode + "] expObj=[" + exception + "]");

    if (statusCode == 1) {
      KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread: failed while compiling file");
      throw new LuaError(100, "Jasmine Exception", "failed to load the file");
    }
    else if (statusCode == 2) {
      KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread: InvalidParameter. AutomationThread script not found");
    }
  }

  /**
   * Example: "./testScripts/a.js" split on "./" gives ["", "testScripts/a.js"], which becomes
   * "testScripts/a.js" and then "a.js". That name is compiled relative to the current thread's
   * startupScript directory. Every element is cast to String.
   */
  public final void importScripts(Object[] fileNames) {
    if(fileNames.length == 0)
        return;
    
    for(Object importedFile : fileNames) {
      String fileName = (String)importedFile;
      String[] fullPath = fileName.split("\\./");
      if (fullPath.length > 1) {
        fileName = fullPath[1];
      }
      if(fileName.startsWith("testScripts/")){
        fileName = fileName.replace("testScripts/", "");
      }
      KonyJavaScriptVM engine = (KonyJavaScriptVM) KonyMain.getVM();
      engine.compileFile(scriptThread.startupScript,
          fileName,
          new KonyJavaScriptVM.FileCompileListener() {
              @Override
              public void onFileCompiled(String newURL, int errorCode, KonyJSException exp) {
            	  if(KonyMain.DEBUG) 
                        Log.d("AutomationThread", "onFileCompiled(importScripts) : statusMsg=[" + newURL + "] statusCode=[" + errorCode + "] expObj=[" + exp + "]");
              }
          }
      );
    }
  }

  /**
   * Deletes the given directory and everything below it.
   */
  private void deleteRecursively(File f){
    // Recursion empties each subdirectory before its own delete, so the final f.delete() runs on
    // an empty directory.
    File[] files;
    if ((files = f.listFiles()) != null) {
      for (File s : files) {
        if(s.isDirectory()){
          deleteRecursively(s);
        } else {
          Log.d("AutomationThread", "fileName:" + s.getName());
          s.delete();
        }
      }
    }
    f.delete();
  }

  public final WebSocketClient getSocket() {
    return socket;
  }

  /**
   * A URISyntaxException is only printed and leaves socket unchanged. The callbacks below run on
   * the client's own thread, not the main thread.
   */
  public final void connectSocket(String host, int port) {
  	URI uri;
  	try {
  		uri = new URI("http://" + host + ":" + port);
  		socket = new WebSocketClient(uri) {

  			@Override
  			public void onOpen(ServerHandshake handshakedata) {
  				Log.d("Automation Recorder", "socket connected");
  				try {
  					// The first message after the handshake is DeviceInit, with a fixed DeviceID
  					// and a random UUID.
  					JSONObject msg = new JSONObject();
  					msg.put("messageType", "DeviceInit");
  					JSONObject data  = new JSONObject();
  					data.put("DeviceID", "android");
  					msg.put("messageData", data);

  					String uuid = UUID.randomUUID().toString();
  					msg.put("UUID", uuid);

  					socket.send(msg.toString());
  				} catch (JSONException e) {
  					e.printStackTrace();
  				}
  			}

  			@Override
  			public void onMessage(String message) {
  				Log.d("Automation Recorder", "received message:"+message);

  				 try {
             		JSONObject obj = new JSONObject(message);
             		String type = (String) obj.get("messageType");
             		// Any messageType other than Event is ignored. A missing key makes get throw
             		// JSONException, which is caught below.
             		if(!type.equals("Event"))return;

             		JSONObject data = (JSONObject) obj.get("messageData");
             		String action = (String) data.get("Action");
             		if(action.equals("Record")) {
                  AutomationController.setRunMode(2);
                } else if(action.equals("Stop")) {
                  AutomationController.setRunMode(4);
                  // Stop finishes the activity and exits the process, so runMode 4 is visible only
                  // briefly.
                  KonyMain.getActContext().finish();
                  System.exit(0);
                } else if(action.equals("Play")) {
                  AutomationController.setRunMode(3);
                  // The script text replaces the AutomationScripts directory as
                  // automationStartup.js. The new thread then compiles it from there, and because
                  // runMode is already 3, it calls evaluateJasmineModules.
                  String scriptName = (String) data.get("AutomationScript");
                  writeStartupScript(AutomationController.this, scriptName);
                  startScriptThread(FileSystem.getExternalFilesDirPath() + "/AutomationScripts");
                }
         		} catch (JSONException e) {
  					e.printStackTrace();
  				}
  				
  			}

  			@Override
  			public void onClose(int code, String reason, boolean remote) {
  				Log.d("Automation Recorder", "socket closed");
          // Closing or erroring the socket ends the whole process, the same way Stop does.
          AutomationController.setRunMode(4);
          KonyMain.getActContext().finish();
          System.exit(0);
  			}

  			@Override
  			public void onError(Exception ex) {
  				Log.d("Automation Recorder", "socket error");
  				ex.printStackTrace();
  				AutomationController.setRunMode(4);
  				KonyMain.getActContext().finish();
          System.exit(0);
  			}

  		};
  		socket.connect();
  	}catch (URISyntaxException e) {
  		e.printStackTrace();
  	}
  }

  /**
   * Walks from the widget up to its form, collecting IDs child-first. The first widget is always
   * added; after that, only master or pending-init flex containers and segment rows are added.
   * Example: button b1 in a plain flex container c1 on form frm gives [b1, frm], so the path is
   * "frm.b1". A row in segment seg gives "seg[0,2]" when sectionIndex is 0 and rowIndex is 2. A
   * form gives just its own ID.
   */
  public final void recordWidgetAction(final HashMap args, final LuaWidget widget, LuaTable metaData) {

    String path = null;
    ArrayList widgetPathList = new ArrayList();
    // A null widget leaves the path null, and later a random UUID is used instead of a widget
    // UUID.
    if(widget == null) {
      path = null;
    } else if (widget instanceof AlertWidget) {
      path = "alert";
    } else {
      LuaWidget tempWidget = widget;
      boolean done = true;
      while(!(tempWidget instanceof LuaForm)) {
        if(tempWidget instanceof ContainerWidget) {

          //Send Event id for widget Group and not for Segment Child
          if((tempWidget instanceof FlexContainer) && (((FlexContainer)tempWidget).hasPendingInit() || ((FlexContainer)tempWidget).isMaster())) {
            widgetPathList.add(tempWidget.getID());
            done = false;
          }
        } else if(tempWidget.getType().intern() == "SegmentUI2" && (Object) tempWidget instanceof RecyclerSegUI) {
          String widgetID = tempWidget.getID();
          if(metaData != null) {
            Hashtable data = metaData.map;
            if(data != null) {
              // Section and row indexes are read from the metadata table as Double and truncated
              // to int.
              widgetID += "[" + ((Double)data.get("sectionIndex")).intValue() + "," + ((Double)data.get("rowIndex")).intValue() + "]";
            }
          }
          widgetPathList.add(widgetID);
          done = false;
        }
        // The first widget of the chain is always part of the path
        if (done) {
          widgetPathList.add(tempWidget.getID());
          done = false;
        }
        tempWidget = tempWidget.getParent();
      }

      widgetPathList.add(tempWidget.getID());

      // The list is joined in reverse with dots, so the form comes first and the original widget
      // comes last.
      path = "";
      int pathSize = widgetPathList.size();
      for (int i = pathSize-1; i > 0; i--) {
        path += (String)widgetPathList.get(i)+".";
      }
      path += (String)widgetPathList.get(0);
    }
    final String widgetPath = path;
    final JSONObject messageData = new JSONObject();
    try {
      messageData.put("widgetPath", widgetPath);

      messageData.put("widgetType", args.get("widgetType"));
      messageData.put("actionType", args.get("ActionType"));
      messageData.put("metadata", args.get("metadata"));
      
      // The message payload is built on the caller's thread, but sending is posted to the main
      // handler. isV2 is false only when widgetType equals "widget", and it selects the UUID
      // scheme passed to getUUID.
      KonyMain.getHandler().post(new Runnable() {
        @Override
        public void run() {
          JSONObject msg = new JSONObject();
          try {            
            msg.put("messageType", "Record");
            msg.put("messageData", messageData);
            String uuid;
            boolean isV2 = true;
            if (messageData.opt("widgetType") != null) {
              if (messageData.get("widgetType").equals("widget")) {
                isV2 = false;
              }
            }
            
            if(widget != null) {
              uuid = widget.getUUID(widgetPath, isV2);
            } else {
              uuid = UUID.randomUUID().toString();
            }
            msg.put("UUID", uuid);
          
            Log.d("Automation Recorder", "sending message:"+msg.toString());
            // Messages produced while the socket is not open are dropped, not queued.
            if(socket.isOpen())
              socket.send(msg.toString());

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
   * If checkPermission returns 50001, a permission request is made and this thread waits. The
   * callback writes the file on 50002, otherwise logs, and then notifies. Any other check result
   * writes immediately. permissionLock is held across requestPermission and wait, so a callback
   * that fires at once blocks until wait releases the lock, and its notify is not lost.
   */
  public final void saveResultsWithPermission(final String path) {
    try {
      final int result = PermissionHelper.checkPermission(1024);
      if (result == 50001) {
        synchronized (permissionLock) {
          PermissionCallback listener = new PermissionCallback() {

            @Override
            public void onResult(int permissionResultState) {
              synchronized (permissionLock) {
                if (permissionResultState == 50002) {
                  AutomationController.getInstance().writeResultFile(path);
                } else {
                  KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "write external storage permission not given");
                }
                permissionLock.notify();
              }
            }
          };
          PermissionHelper.requestPermission(1024, listener);
          permissionLock.wait();
        }
      } else {
        AutomationController.getInstance().writeResultFile(path);
      }

    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
  
  private String getTimeStamp() {
    // Returns "" in quiet mode; otherwise "_" followed by the last timestamp, for example
    // "_<dd-MM-yyyy_HH-mm-ss>".
    return (quietMode) ? "" : ("_" + timeStamp);
  }

  /**
   * First deletes the file named with the current timestamp, then takes a fresh timestamp and
   * writes message to a new TestResult<ts>.html. In quiet mode both names are TestResult.html, so
   * each write replaces the previous result. Otherwise the old timestamp's file is removed and a
   * new one is created.
   */
  private void writeResultFile(String message) {
    try {
      String path = "/JasmineTestResults/" + KonyMain.getAppName();
      String ts = getTimeStamp();
      if (quietMode) {
        path = "/JasmineTestResults/";
      }
      File sd = Environment.getExternalStorageDirectory();
      File pathHandler = new File(sd, path);
      if (!pathHandler.exists()) {
        pathHandler.mkdirs();
      }

      File fileToBeDeleted = new File(sd.getPath() + "/" + path + "/TestResult" + ts + ".html");
      if (fileToBeDeleted.exists()) {
        fileToBeDeleted.delete();
      }

      updateTimeStamp();

      ts = getTimeStamp();
      File tempFile = new File(sd.getPath() + "/" + path + "/TestResult" + ts + ".html");
      tempFile.createNewFile();

     FileWriter fileWriter = new FileWriter(tempFile);
     fileWriter.write(message);
     fileWriter.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  private void updateTimeStamp() {
    Date date = new Date();
    // Second resolution: two writes in the same second produce the same file name.
    timeStamp = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(date);
  }

  /**
   * Static, but takes the controller to reach deleteRecursively. If mkdirs fails or the file
   * already exists, nothing is written and no error is raised.
   */
  private static void writeStartupScript(AutomationController ctrl, String message) {
    try {
      File sd = new File(FileSystem.getExternalFilesDirPath() + "/AutomationScripts");

      if(sd.exists()){
        ctrl.deleteRecursively(sd);
      }

      if(sd.mkdirs()) {
        File tempFile = new File(FileSystem.getExternalFilesDirPath() + "/AutomationScripts/automationStartup.js");
        if(tempFile.createNewFile()) {
          PrintWriter pw = new PrintWriter(tempFile);
          pw.write(message);
          pw.close();
        }
      }
    } catch (IOException e) {
      Log.e("Exception", "File write failed: " + e.toString());
    }
  }

  /**
   * A background thread that owns a Looper. Its handler sends message codes 1 and 7 to the VM, and
   * for code 6 removes pending code-1 messages with the same obj. Exceptions thrown while handling
   * are ignored, so the loop keeps running.
   */
  public final class ScriptThread extends Thread {

	  /**
	   * Despite its name, this holds the directory given to the constructor. It is the base path
	   * for compileFile here and in importScripts.
	   */
	  private String startupScript;
	  /**
	   * Assigned only once run() has created the handler, so it is null before the thread starts
	   * running.
	   */
	  public TaskQueue engine;
	  private AutomationController owner = AutomationController.this;

	  public ScriptThread(String startScript) {
		  super();
      startupScript = startScript;
      updateTimeStamp();
	  }

	  @Override
	  public final void run() {
		  KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread Successfully Created. Thread ID=" + Thread.currentThread().getId());

		  KonyJavaScriptVM engine = (KonyJavaScriptVM) KonyMain.getVM();
		  // Must come before creating the Handler, because the no-argument Handler binds to the
		  // current thread's Looper.
		  Looper.prepare();
			Handler mainHandler = new Handler() {
	            @Override
        	    public void handleMessage(Message msg) {
		        try{
		        	if(msg.what == 1 || msg.what == 7){
			          KonyMain.getVM().processMessage(msg);
		        	}else if(msg.what == 6){
		        		removeMessages(1, msg.obj);
		        	}
		        } catch (Exception e) {}
	        }
			};
			this.engine = new TaskQueue(mainHandler);
			JSDebugAgent agent = null;
			// With debugging on, a debug agent is created on port 9222 and a waiting alert is
			// shown whose disconnect forwards to the agent. The agent is started only after
			// initAutomationVM has received it.
			if(owner.debugEnabled) {
        agent = new JSDebugAgent(9222);
        // A one-element array lets the anonymous listener keep a reference to the agent.
        final JSDebugAgent[] agents = {agent};
        
        DebuggerWaitListener progressCancel = new DebuggerWaitListener() {

          private JSDebugAgent[] debugAgents = agents;

          @Override
          public final void disconnectDebugger() {
            debugAgents[0].disconnectDebugger();
          }

          @Override
          public final void onProgress(int id){
          }
          
          @Override
          public final void onCancel(){
          }
        };
        
        DebuggerWaitControl.showDebuggerWaitingAlert(progressCancel);
      }
      engine.initAutomationVM(new Object[] {RuntimeContext.get(), agent});
      if (owner.debugEnabled && agent != null) {
        agent.start();
      }

      // Load the common and the automation script libraries
      KonyJavaScriptVM.compileLibraries(
          "common-jslibs.kfm",
          new String[] {
          "konylibrary.js",
          "require.js",
          },
          this.owner);

      KonyJavaScriptVM.compileLibraries(
          "automation-jslibs.kfm",
          new String[] {
          "jasmine.js",
          "customreporter.js",
          "boot.js"
          },
          this.owner);
      // The startup script is compiled after both library bundles, so it can use them. Like those
      // bundles, it reports through the owner, so status 1 throws.
      KonyJavaScriptVM engine0 = (KonyJavaScriptVM) KonyMain.getVM();
      engine0.compileFile(startupScript, 
              "automationStartup.js",
              this.owner
      );

      // Call the evaluate scripts function
      if(AutomationController.runMode == 3) {
        Function evalFn = KonyMain.getVM().getFunction("evaluateJasmineModules");
        if (null == evalFn) {
          throw new RuntimeException("evaluateJasmineModules Function not found");
        }

        try {
          evalFn.invoke(evalFn.getJSCallback(), null, 0L);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Blocks and processes handler messages until this thread's Looper quits.
      Looper.loop();
      
      // Only reached when loop is broken
      KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread", "AutomationThread Successfully Terminated. Thread ID=" + Thread.currentThread().getId());
	  }

  }

}
