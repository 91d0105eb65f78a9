/*
 * Drives UI test automation for the app over a WebSocket link to a controller. Incoming "Event"
 * messages switch a static mode shared by every caller, and a "Play" message also writes the
 * received script as a test plan and starts a runner thread. That thread prepares its own Looper
 * and initializes the automation VM, optionally with a debug agent. It then compiles the libraries
 * and the test plan with this object as the compile listener and, in PLAY mode, invokes
 * evaluateJasmineModules. Widget interactions are sent back as "Record" messages with a dotted
 * widget path, and test results are written as HTML files under the external files directory.
 */
package app.ar;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.FileSystem;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.fl;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.ku;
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
import app.segment.RecyclerSegUI;

/**
 * Acts as the compile listener for the library and test-plan compiles that the runner thread
 * starts.
 */
public final class AutomationRecorder implements KonyJavaScriptVM.FileCompileListener{
	
	private ScriptRunnerThread 			runner=null ;
	private WebSocketClient             socket= null;
	/**
	 * Static, so one mode is shared by all instances; socket messages write it and the runner
	 * thread reads it. It starts as IDLE.
	 */
	private static int 					  mode =  AutomationMode.IDLE;
	public String 						  statusText = null;
	private boolean 					  debugEnabled = false;
	private boolean 					  simpleResults=false;
	/**
	 * Set when a runner is constructed and again in writeResults; used in result file names unless
	 * simpleResults is set.
	 */
	private String 						  timestamp = null;
	private final Object 				  lock = new Object();

	public static String defaultPath = "";
	/**
	 * Before each new runner starts, every name in this list is removed as a key from the timer
	 * library's scheduled tasks, and the list is then emptied.
	 */
	public ArrayList<String> loadedScripts = new ArrayList<String>();
	
	/**
	 * Integer constants 1 to 6 for the shared mode; the private constructor keeps the holder from
	 * being instantiated.
	 */
	public static final class AutomationMode {
		static final public int  IDLE = 1;
		static final public int RECORD = 2;
		static final public int   PLAY = 3;
		static final public int  STOP = 4;
		static final public int FETCH_WIDGET_PATH = 5;
		static final public int ABORT = 6;
		
		private AutomationMode(){}
	}
	
	public AutomationRecorder(){
	}

	private static AutomationRecorder instance;

	/** The app's recorder, made on first use while automation is enabled; null otherwise. */
	public static synchronized AutomationRecorder getInstance(){
		if (instance == null && KonyApplication.automationEnabled) {
			instance = new AutomationRecorder();
		}
		return instance;
	}
	
	/**
	 * Runs from startRunner, so timer tasks keyed by the names of a previous run's scripts are
	 * dropped before the next run begins.
	 */
	private void clearLoadedScripts(){
		if(loadedScripts.size()>0){
			int size = loadedScripts.size();
			for (int i = size-1; i >= 0; i--) {
				if(com.solvavo.js.api.TimerLib.scheduledTasks.size()!=0){
					if(com.solvavo.js.api.TimerLib.scheduledTasks.containsKey(loadedScripts.get(i))){
						com.solvavo.js.api.TimerLib.scheduledTasks.remove(loadedScripts.get(i));
					}
				}
			}
		}
		loadedScripts.clear();
	}
	
	/**
	 * Compiles "customReporter.js" from scriptPath with a listener that only logs the result,
	 * stores whether result file names should omit the timestamp, and then starts a fresh runner
	 * on the same path.
	 */
	public final void runWithReporter(String scriptPath, boolean simplePath){
		((KonyJavaScriptVM)KonyMain.getVM()).compileFile(scriptPath, "customReporter.js",new KonyJavaScriptVM.FileCompileListener() {
			
			@Override
			public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException exObj) {
				KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread","onFileCompiled(importScripts) : statusMsg=[" + statusMsg +	"] statusCode=[" + statusCode +	"] expObj=["+exObj+"]");
			}
		});
		this.simpleResults=simplePath;
		startRunner(scriptPath);
	}

	public static void setMode(int mode){
		AutomationRecorder.mode = mode;
	}
	
	public static int getMode(){
		return AutomationRecorder.mode;
	}
	
	public final void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	/**
	 * Clears the leftover timer tasks first, then creates and starts a new thread; the runner
	 * field then refers to the new thread.
	 */
	public final void startRunner(String Path){
		clearLoadedScripts();
		runner = new ScriptRunnerThread(Path);
		runner.start();
	}
	
	public final ScriptRunnerThread getRunner(){
		return runner;
	}

	public final class ScriptRunnerThread extends Thread {
		
		private String scriptPath = null; 
		/**
		 * The same relative location that writeTestPlan uses below the AutomationScripts folder,
		 * which the Play action passes in as scriptPath.
		 */
		private final String testPlanPath="Test Plans/testPlan.js";

		public ScriptRunnerThread(String Path){
			this.scriptPath= Path;
			updateTimeStamp();
		}
		
		/**
		 * Task queue bound to this thread's looper; it stays null until run has created it.
		 */
		public TaskQueue vmHandler;
		
		@Override
		public final void run() {
			
			KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread","AutomationThread Successfully Created. Thread ID=" + Thread.currentThread().getId());
			
			KonyJavaScriptVM vm = (KonyJavaScriptVM)KonyMain.getVM();
			// prepare must come before a Handler is created on this thread. The Looper.loop call
			// at the end then keeps the thread alive to process posted tasks.
			Looper.prepare();
			Handler hnd = new RunnerHandler(this, Looper.myLooper());
			vmHandler = new TaskQueue(hnd);
			JSDebugAgent debugger = null;
			if(debugEnabled){
				// The agent listens on port 9222. The one-element final array lets the anonymous
				// wait listener reach the agent when asked to disconnect.
				debugger = new JSDebugAgent(9222);
				final JSDebugAgent[] agents = {debugger };
				DebuggerWaitControl.showDebuggerWaitingAlert(new com.solvavo.vmintf.DebuggerWaitListener(){
					@Override
					public void onProgress(int arg0) {}
					
					@Override
					public void onCancel() {}
					
					@Override
					public void disconnectDebugger() {
						agents[0].disconnectDebugger();
					}
				});
			}
			// The VM gets the runtime context and the agent, which is null when debugging is off.
			// This happens before the agent starts and before any compile.
			vm.initAutomationVM(new Object[] { com.solvavo.android.RuntimeContext.get(), debugger});
			if(debugEnabled && debugger != null) {
				debugger.start();
			}
			// The common libraries are compiled first, then the automation libraries, then the
			// test plan. Each compile reports to onFileCompiled, which throws on status 1.
			KonyJavaScriptVM.compileLibraries("common-jslibs.kfm", new String[]{"konylibrary.js", "require.js"},AutomationRecorder.this);
			KonyJavaScriptVM.compileLibraries("automation-jslibs.kfm", new String[]{"jasmine.js","customreporter.js","boot.js","jasmineCucumber.js","jasmine-feature-runner.js","testDefinitions.js"},AutomationRecorder.this);

			((KonyJavaScriptVM)KonyMain.getVM()).compileFile(scriptPath,testPlanPath,AutomationRecorder.this);
			// Only in PLAY mode is the entry function invoked. If it is missing, the
			// RuntimeException ends the thread before the loop. Exceptions from the call itself
			// are only printed.
			if(mode==AutomationMode.PLAY){
				Function function = KonyMain.getVM().getFunction("evaluateJasmineModules");
				if(function == null) {
					throw new RuntimeException("evaluateJasmineModules Function not found");
				}
				else{
					try {
						function.invoke(function.getJSCallback(), null, 0L);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// Blocks until the looper quits; the termination log is written only after that.
			Looper.loop();
			KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread","AutomationThread Successfully Terminated. Thread ID=" + Thread.currentThread().getId());
		}
		
	}
	
	/**
	 * Status 1 is logged and then thrown as LuaError 100. Status 2 is logged as a missing script
	 * and the method returns. Any other code is only logged.
	 */
	@Override
	public final void onFileCompiled(String statusMsg, int statusCode,KonyJSException exObj) {

		KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread","onFileCompiled : statusMsg=[" + statusMsg +	"] statusCode=[" + statusCode +	"] expObj=["+exObj+"]");

		if(statusCode == 1){
			KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread","AutomationThread: failed while compiling file");
			throw new LuaError(100, "Jasmine Exception", "failed to load the file");
		}else if(statusCode == 2){
			KonyApplication.getKonyLoggerInstance().log(0, "AutomationThread","AutomationThread: InvalidParameter. AutomationThread script not found");
		}
	}
	
	/**
	 * Needs a runner to have been started, because it compiles against that runner's scriptPath;
	 * an empty array returns at once. Each entry must be a String.
	 */
	public final void importScripts(Object[] scriptFiles){
		
		if(scriptFiles.length == 0){
			return;
		}
		
		final String scriptPath = runner.scriptPath;
		
		for (Object scriptFile : scriptFiles) {
			String filePath = (String) scriptFile;
			
			// Example: "./testScripts/login.js" splits into "" and "testScripts/login.js", so the
			// second part is kept, and the prefix removal below leaves "login.js".
			String[] scriptName = filePath.split("\\./");
			
			if(scriptName.length>1){
				filePath = scriptName[1];
			}
			
			if(filePath.startsWith("testScripts/"))
				filePath=filePath.replace("testScripts/", "");

			
			((KonyJavaScriptVM)KonyMain.getVM()).compileFile(scriptPath,filePath,new KonyJavaScriptVM.FileCompileListener() {
					
				@Override
				public final void onFileCompiled(String statusMsg, int statusCode,KonyJSException exObj) {

					if(KonyMain.DEBUG){
						Log.d("AutomationThread","onFileCompiled(importScripts) : statusMsg=[" + statusMsg +	"] statusCode=[" + statusCode +	"] expObj=["+exObj+"]");
					}
				}
			});
		}
	}


	/**
	 * Depth-first: files and subfolders are deleted before the directory itself. When listFiles
	 * returns null, only the delete of dir itself is attempted.
	 */
	private void deleteRecursively(File dir){
		File[] files = dir.listFiles();
		if(files != null) {
		    for(File file : files) {
		    	if(file.isDirectory()){
		    		deleteRecursively(file);
		    	}else{
		    		 Log.d("AutomationThread", "fileName:"+file.getName());
		    		 file.delete();
		    	}
		    }
		}
		dir.delete(); 
	}
	
	public final WebSocketClient getSocket() {
		return this.socket;
	}
	
	/**
	 * connect starts the connection in the background, and the callbacks below arrive on the
	 * client's own thread. A malformed host only prints the URISyntaxException, and socket is left
	 * as before.
	 */
	public final void connectSocket(String ip, int port) {
		try {
			URI uri = new URI("http://"+ip+":"+port);
			this.socket = new WebSocketClient(uri) {
				@Override
				public final void onOpen(ServerHandshake handshakedata) {
					Log.d("Automation Recorder", "socket connected");
					try {
						JSONObject messageObj = new JSONObject();
						messageObj.put("messageType", "DeviceInit");
						JSONObject messageData = new JSONObject();
						messageData.put("DeviceID", "android");
						messageObj.put("messageData", messageData);
						messageObj.put("UUID", UUID.randomUUID().toString());
						AutomationRecorder.this.socket.send(messageObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public final void onMessage(String message) {
					try {
						Log.d("Automation Recorder", "received message:" + message);
						JSONObject message_json = new JSONObject(message);
						String mtype = (String)  message_json.get("messageType");
						if (!mtype.equals("Event")) {
							return;
						}
						JSONObject data = (JSONObject)  message_json.get("messageData");
						final String action = (String) data.get("Action");
						if (action.equals("Record")) {
							setMode(AutomationMode.RECORD);
							return;
						}
						if (action.equals("Stop")) {
							setMode(AutomationMode.STOP);
							return;
						}
						if (action.equals("Play")) {
							setMode(AutomationMode.PLAY);
							String playScript =(String) data.get("AutomationScript");
							writeTestPlan(playScript);
							startRunner(FileSystem.getExternalFilesDirPath()+"/AutomationScripts");
							return;
						}
						if (action.equals("fetchWidgetPath")) {
							setMode(AutomationMode.FETCH_WIDGET_PATH);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public final void onClose(int code, String reason, boolean remote) {
					Log.d("Automation Recorder", "socket closed");
					setMode(AutomationMode.STOP);
					KonyMain.getActContext().finish();
					System.exit(0);
				}
				
				@Override
				public final void onError(Exception ex) {
					Log.d("Automation Recorder", "socket error");
					ex.printStackTrace();
					setMode(AutomationMode.STOP);
					KonyMain.getActContext().finish();
					System.exit(0);
				}
			};
			this.socket.connect();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when AutomationUtil.isAutomationOrDebug() is true. Otherwise it passes a null
	 * amsUUID, so the UUID comes from the widget or is random.
	 */
	public final void recordAction(final HashMap map, final LuaWidget widget, final LuaTable eventData){
		if (AutomationUtil.isAutomationOrDebug()) {
			return;
		}
		recordAction(map, widget, eventData, null);
	}

	/**
	 * Walks parents from the widget up to a LuaForm, which must exist as an ancestor. It collects
	 * IDs innermost first, then joins them outermost first. Example: button btn in a flex
	 * container flx that is neither pending init nor master, on form frm, gives [btn, frm] and the
	 * path "frm.btn". An fl widget always gets the path "alert", and a null widget gets a null
	 * path.
	 */
	public final void recordAction(final HashMap map, final LuaWidget widget, final LuaTable eventData, final String amsUUID){
		LuaWidget currentWidget = widget;
		ArrayList<String> arr = new ArrayList<String>();
		String widgetPath = null;
		if (widget == null) {
			widgetPath = null;
		}else if(widget instanceof fl) {
			widgetPath = "alert";
		}
		else{
			// the touched widget itself always goes into the path, its ancestors only when they are addressable
			boolean firstWidget = true;
			for (; !(currentWidget instanceof LuaForm); currentWidget = currentWidget.getParent()) {
				if(currentWidget instanceof ContainerWidget){
					if (currentWidget instanceof app.animation.FlexContainer && (((app.animation.FlexContainer)currentWidget).hasPendingInit() || ((app.animation.FlexContainer)currentWidget).isMaster())) {
						arr.add(currentWidget.getID());
						firstWidget = false;
					}
				}
				else if(currentWidget.getType().intern() == "SegmentUI2" && (currentWidget instanceof RecyclerSegUI || currentWidget instanceof SegmentDataWidget)){
					String lineItemID = currentWidget.getID();
					if (eventData != null) {
						Hashtable lineItemInfo = eventData.map;
						int rowIndex = lineItemInfo.get("rowIndex") == null ? -1 : ((Double)lineItemInfo.get("rowIndex")).intValue();
						if (lineItemInfo != null)
							lineItemID += "[" + ((Double)lineItemInfo.get("sectionIndex")).intValue() + "," + rowIndex + "]";
					}
					arr.add(lineItemID);
					firstWidget = false;
				} else if(currentWidget instanceof ku){
					arr.add( currentWidget.getID() );
					firstWidget = false;
				}
				if (firstWidget) {
					arr.add(currentWidget.getID());
					firstWidget = false;
				}
			}
			// The form ID is added last, so after the reversal below it becomes the first path
			// element.
			arr.add(currentWidget.getID());
			widgetPath = "";
			// Joins from the end of the list towards index 1 with dots. The touched widget at
			// index 0 is appended last, with no trailing dot.
			for (int i = arr.size()-1; i > 0; i--) {
				widgetPath += (String) arr.get(i) + ".";
			}
			widgetPath += (String) arr.get(0);
		}
		final LuaWidget lWidget = widget;
		final String wPath = widgetPath;
		// The payload is built on the calling thread; only building the message and sending it are
		// posted to the JS task queue.
		final JSONObject messageData = new JSONObject();
		try {
			messageData.put("widgetPath", widgetPath);
			messageData.put("widgetType", map.get("widgetType"));
			messageData.put("actionType", map.get("ActionType"));
			messageData.put("metadata", map.get("metadata"));
			KonyMain.getJSTaskQueue().post(new Runnable(){
				@Override
				public void run() {
				JSONObject messageObj = new JSONObject();
					try {
						messageObj.put("messageType", "Record");
						messageObj.put("messageData", messageData);
						// An explicit amsUUID wins. Otherwise the widget's getUUID is used, with
						// isContainer false only when widgetType equals "widget", and true also
						// when widgetType is absent. With no widget, a random UUID is used.
						if(amsUUID == null){
							boolean isContainer = true;
							if(messageData.opt("widgetType")!=null){
								isContainer=messageData.get("widgetType").equals("widget")?false:true;
							}
							if (lWidget!=null) {
								messageObj.put("UUID", lWidget.getUUID(wPath, isContainer));
							}
							else{
								messageObj.put("UUID",UUID.randomUUID().toString());
							}
						}else{
							messageObj.put("UUID",amsUUID);
						}
						Log.d("Automation Recorder", "sending message:" + messageObj.toString());
						// Messages are sent only while the socket is open, and connectSocket must
						// have run first so that socket is set.
						if(socket.isOpen()) {
							socket.send(messageObj.toString());
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns "" when simpleResults is set, and "_" plus the timestamp in dd-MM-yyyy_HH-mm-ss form
	 * otherwise.
	 */
	private String getTimeStamp(){
		if(simpleResults){
			return "";
		}
		return "_"+timestamp;
	}

	/**
	 * The target folder is JasmineTestResults/<app name>, or JasmineTestResults alone when
	 * simpleResults is set. With simpleResults both names are TestResult.html, so the previous
	 * result is replaced. Otherwise the old timestamp's file is removed and a new name is made. A
	 * null external root and every I/O failure are only printed.
	 */
	public final void writeResults(String results) {
		String externalRootPath;
		try {
			final String uniqueNum = KonyMain.getAppName();
			String externalTestOutputsPath = "/JasmineTestResults/"+uniqueNum;

			final String timeStamp = getTimeStamp();
			if(simpleResults){
				externalTestOutputsPath =  "/JasmineTestResults/";
			}

			externalRootPath = FileSystem.getExternalFilesDirPath();
			if( externalRootPath == null ) {
				throw new Exception("AutomationThread External files directory is not available.");
			}

			File externalTestOutputsFile = new File(externalRootPath, externalTestOutputsPath);

			if (!externalTestOutputsFile.exists()) {
				externalTestOutputsFile.mkdirs();
			}
			String fileLocation = externalTestOutputsFile.getPath()+"/"+"TestResult"+timeStamp+".html";
			File existingFile = new File(fileLocation);
			if(existingFile.exists()){
				existingFile.delete();
			}

			// Refreshed before the new file is named, so the written file carries the time of
			// writing rather than the time the runner started.
			updateTimeStamp();
			File testResultFile = new File(externalTestOutputsFile.getPath()+"/"+"TestResult"+getTimeStamp()+".html");

			testResultFile.createNewFile();

			FileWriter fileWriter = new FileWriter(testResultFile);
			fileWriter.write(results);
			fileWriter.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void updateTimeStamp() {
		Date date = new Date();
		// The pattern uses only digits, dashes and an underscore, so it contains no colons or
		// slashes that would clash with file names.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
		timestamp = formatter.format(date);
	}

	/**
	 * Wipes the Test Plans folder, recreates it and writes the script to testPlan.js. If mkdirs or
	 * createNewFile returns false, nothing is written and no error is reported. An IOException is
	 * only logged.
	 */
	private void writeTestPlan(String playScript) {
		try {
			File dirPath = new File(FileSystem.getExternalFilesDirPath() + "/AutomationScripts/Test Plans");
			if(dirPath.exists()){
				deleteRecursively(dirPath);
			}
			if(dirPath.mkdirs()){
				File testPlanFile = new File(FileSystem.getExternalFilesDirPath() +"/AutomationScripts/Test Plans/testPlan.js");
				if(testPlanFile.createNewFile()){
					PrintWriter out = new PrintWriter(testPlanFile);
					out.write(playScript);
					out.close();
				}
			}
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}
	
}
