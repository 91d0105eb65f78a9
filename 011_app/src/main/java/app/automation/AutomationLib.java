/*
 * Dispatches script calls in the kony.automation namespace, by function name, to screenshot,
 * reporting, timer, scrolling, configuration and widget-query helpers. Only the query calls put a
 * value in the returned array. Reporting takes one of three routes. In PLAY mode with an open
 * automation WebSocket, it sends JSON messages. Otherwise, status reports with HTML are written to
 * the local report, and any other event goes to a script function named userReporter.<event> on
 * the JS task queue. All instances share the AutomationMode singleton, which each constructor call
 * stores in a static field.
 */
package app.automation;

import android.os.Looper;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.js.api.TimerLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final public class AutomationLib extends JSLibrary {

	/**
	 * Static, so every instance shares it; execute reads the socket and worker session through it.
	 */
	private static AutomationMode konyAutomationVM = null;

	public AutomationLib() {
		konyAutomationVM = AutomationMode.getInstance();
	}

	@Override
	final public String getNameSpace() {
		return "kony.automation";
	}

	/**
	 * Any name that matches no branch returns null and still goes through the main-thread wait at
	 * the end, because refresh stays true.
	 */
	@Override
	final public Object[] execute(String functionName, Object[] args) {
		Object[] ret = null; 
		boolean refresh = true;
		// The branches compare with == against literals, which works only because interned strings
		// and literals are the same object; without intern() an equal but separate string would
		// match no branch.
		functionName = functionName.intern();

		KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " ENTER automation."+functionName);
		// Branches that set refresh to false skip the final KonyMain.waitForMainThread() call, since they read
		// state or change settings rather than act on the screen.
		if (functionName == "defaultWaitTime") {
			refresh = false;
			//validate arguments length
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof Double)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT automation."+functionName+ " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}

			// intValue truncates toward zero, so a script value of 1500.9 sets a 1500 ms interval;
			// the other libraries read this back through WidgetUtil.getWaitIntervalMs.
			int defaultTime = ((Double) args[0]).intValue();
			WidgetUtil.setWaitIntervalMs(defaultTime);
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation."+functionName);

		} else if (functionName == "capture") {
			refresh = false;
			// With no arguments, takeScreenshot receives null instead of a widget path.
			if(args.length == 0){
				Automation.takeScreenshot(null);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation."+functionName+ " empty args");
			}
			else if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT automation."+functionName+ " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			else{
				String [] widgetPath = WidgetUtil.toStringArray(args[0]);
				Automation.takeScreenshot(widgetPath != null ? widgetPath : null);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation."+functionName+ " widgetpath");

			}

		} else if (functionName == "report") {
			refresh = false;
			final Object[] argsCopy = args;
			// Reports go over the automation socket when it is connected
			if (AutomationMode.getCurrentAction() == AutomationMode.AutomationModeType.PLAY && konyAutomationVM.getWebSocket() != null && konyAutomationVM.getWebSocket().isOpen()) {
				// The message is built and sent on the JS task queue, so execute can return before
				// anything goes over the socket.
				KonyMain.getJSTaskQueue().post(new Runnable() {
					public void run() {
						JSONObject json = new JSONObject();
						JSONObject data = new JSONObject();
						try {
							// Here argsCopy[1] is the stage, argsCopy[2] an optional HTML string
							// and argsCopy[3] a LuaTable; stages that are only a start
							// (jasmineStarted, suiteStarted, specStarted) get an empty metadata
							// object.
							if (argsCopy[0].equals("jasmineStatusReport")) {
								JSONObject metadata = new JSONObject();
								json.put("jasmineStage", argsCopy[1]);
								if (!argsCopy[1].equals("jasmineStarted") && !argsCopy[1].equals("suiteStarted")
										&& !argsCopy[1].equals("specStarted")) {
									if (argsCopy[2] != LuaNil.nil) {
										metadata.put("html", (String) argsCopy[2]);
									}
									// The table's map is serialized to a string, so the JSON key
									// holds text, not a nested object.
									metadata.put("JSON", new JSONObject(((LuaTable)argsCopy[3]).map).toString());
								}
								json.put("metadata", metadata);
								data.put("messageType", "jasmineDashboardResult");
								data.put("messageData", json);
							} else {
								json.put("jasmineStage", argsCopy[0]);
								// argsCopy[2] is parsed before the stage check, so even
								// jasmineStarted and jasmineDone need a valid JSON string there,
								// or the catch below ends the task without sending.
								JSONObject stepIssueDataObject = new JSONObject((String) argsCopy[2]);
								if (!argsCopy[0].equals("jasmineStarted") && !argsCopy[0].equals("jasmineDone"))
									json.put("metadata", stepIssueDataObject.toString());
								// For specDone, a separate jasmineResult message carrying the
								// parsed status is sent first, so the receiver sees it before the
								// jasmineEvent message built below.
								if(argsCopy[0].equals("specDone")){
									JSONObject testResultObject = new JSONObject();
									testResultObject.put("messageType", "jasmineResult");
									JSONObject messageDataObject = new JSONObject();
									messageDataObject.put("result", stepIssueDataObject.get("status"));
									testResultObject.put("messageData", messageDataObject);
									konyAutomationVM.getWebSocket().send(testResultObject.toString());
								}
								data.put("messageType", "jasmineEvent");
								data.put("messageData", json);
								// Only jasmineEvent messages get a fresh random UUID; dashboard
								// results carry none.
								data.put("UUID", UUID.randomUUID().toString());
							}
							Log.d("Automation Thread", data.toString());
							konyAutomationVM.getWebSocket().send(data.toString());
							if (argsCopy[0].equals("jasmineDone"))
								Log.d("Automation Thread", "jasmineDone");
							KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation.report");
							return;
						} catch (JSONException e) {
							KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation.report via json exception");
							e.printStackTrace();
						}

					}

				});

			} else {
				// Without a live PLAY socket, status reports are written locally only when an HTML
				// string is present, and otherwise dropped.
				if (argsCopy[0].equals("jasmineStatusReport")) {

					if (argsCopy[2] != LuaNil.nil)
						AutomationMode.getInstance().writeReport((String) argsCopy[2]);
				} else {
					// For example, report("specDone", a, b) calls userReporter.specDone(a, b); any
					// exception, such as no function by that name, is printed and swallowed.
					KonyMain.getJSTaskQueue().post(new Runnable() {

						public void run() {
							Function userReportFn;
							try {
								Object[] cbParam = new Object[argsCopy.length - 1];
								System.arraycopy(argsCopy, 1, cbParam, 0, argsCopy.length - 1);
								String functionName = (String) argsCopy[0];
								userReportFn = KonyMain.getVM().getFunction("userReporter."+functionName);

								userReportFn.invoke(userReportFn.getJSCallback(), cbParam, 0L);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
				}
			}
		} else if (functionName == "endAutomationContext") {
			refresh = false;
			// Clears the session dispatcher's handler, then quits the Looper of the thread running
			// execute, if that thread has one.
			AutomationMode.VmSession session = konyAutomationVM.getWorkerThread();
			if (session != null) {
				session.messageDispatcher.setHandler(null);
				Looper looper = Looper.myLooper();
				if (looper != null) {
					looper.quit();
				}
			}
		} else if (functionName == "scrollToWidget") {
			// Arguments that don't match this check are ignored without an error, but the final
			// main-thread wait still runs.
			if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
				String[] path =  WidgetUtil.toStringArray(args[0]);
				int segmentMarkerIndex= WidgetUtil.indexOfSegmentMarker(path);
				if(segmentMarkerIndex == -1)
					automation.ViewGestures.attachWidgets(path);
				else{
					// When the path has a segment marker, only the first part returned by
					// splitSegmentPath is attached.
					Object [] returnObj =  WidgetUtil.splitSegmentPath(path, segmentMarkerIndex);
					automation.ViewGestures.attachWidgets(WidgetUtil.toStringArray(returnObj[0]));
				}
			}
		} else if (functionName == "scheduleTimer") {
			refresh = false;
			// The timer is scheduled first; its name is then recorded in pendingKeys only when the
			// first argument is a String.
			TimerLib.schedule(args);

			if (args != null) {
				if (args[0] instanceof String) {
					String strTimerName = (String) args[0];
					AutomationMode.getInstance().pendingKeys.add(strTimerName);
				}
			}
		} else if (functionName == "captureAsBase64"){
			refresh=false;
			// The capture result is cast and returned to the script as it is.
			ret=(Object[]) Automation.captureScreen();
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation."+functionName);

		}else if (functionName == "getAutomationConfig") {
			refresh=false;
			ret=new Object []{AutomationMode.getInstance().prepareConfig()};
		}	else if (functionName == "getCurrentForm") {
			refresh=false;
			// With no current form, ret stays null.
			LuaForm formCtrlObj = LuaForm.getCurrentForm();
			if(formCtrlObj != null)
				ret=new Object []{formCtrlObj.getID()};
		}else if (functionName == "getWidgetsByFilter") {
			refresh=false;
			LuaTable filterTable=null;
			// The widget identifiers need at least two non-nil arguments; a third argument is used
			// as a filter only when it is a LuaTable, and otherwise the filter is null.
			if(args.length<2 || args[0] == LuaNil.nil || args[1] == LuaNil.nil){
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			if(args.length>2 && args[2] != LuaNil.nil && args[2] instanceof LuaTable){
				filterTable=(LuaTable) args[2];
			}
			ret = WidgetAutomation.getWidgetsByFilter(args[0],args[1],filterTable);
		}		
		if(refresh)
			KonyMain.waitForMainThread();							
		return ret;
	}
}
