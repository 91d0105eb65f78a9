/*
 * Exposes automation calls to the script VM, choosing a branch by method name: set the default
 * wait, take a screenshot, route test reports, end the automation context, scroll to a widget and
 * schedule a timer. The AutomationRecorder singleton, cached in a static field by the constructor,
 * supplies the play mode, the socket, the script runner and the list of loaded scripts. Report
 * handling posts its work to the JS task queue, so socket sends and reporter callbacks run on that
 * queue rather than on the caller. Every branch returns null, and unknown method names fall
 * through without error.
 */
package app.ar;

import android.os.Looper;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AutomationLib extends JSLibrary {
	/**
	 * Static, so every instance shares the recorder; it stays null until the first constructor
	 * runs, and the report and endAutomationContext branches read it.
	 */
	private static AutomationRecorder konyAutomationVM = null;

	public AutomationLib() {
		konyAutomationVM = AutomationRecorder.getInstance();
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName_passed, final Object[] args) {
		 // Interning lets the branches compare with == against string literals, which are interned
		 // too; an equal but separate string would otherwise never match.
		 final String action=methodName_passed.intern();
		KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " ENTER automation."+action);
		    
		if(action =="defaultWaitTime"){
			// Script numbers arrive as Double and intValue truncates, so 2.9 sets 2. Any other
			// count or type of argument raises error 202.
			if(args.length == 1 && args[0] != null && args[0] != LuaNil.nil && args[0] instanceof Double) {
				AutomationUtil.setDefaultTimeout(((Double)args[0]).intValue());
			}
			else	
			{
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT automation."+action+" Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation."+action);
		}


		else if(action =="capture") {
			// With no arguments the screenshot gets a null path; with one table argument, the
			// table is converted to a widget path of strings.
			if(args.length == 0) {
				DeviceActions.takeScreenshot(null);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation."+action+ " empty args");
			}
			else if(args.length == 1 && args[0] != null && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
				DeviceActions.takeScreenshot(AutomationUtil.toStringArray(args[0]));
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation."+action+" widgetpath");
			}
			else	
			{
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT automation."+action+" Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
		}
		else if(action =="report") {
			// Held for the anonymous runnable in the local branch; the socket branch reads args
			// directly, which it can because args is final.
			final Object[] reportArgs=args;
			//WHEN PLAYING WITH AN OPEN SOCKET, SEND THIS DATA OVER THE SOCKET
	   		if(AutomationRecorder.getMode() == AutomationRecorder.AutomationMode.PLAY && konyAutomationVM.getSocket() != null && konyAutomationVM.getSocket().isOpen()) {
			    //POST THIS TO THE KonyMain HANDLER
				KonyMain.getJSTaskQueue().post(new Runnable() {
					@Override
					public void run() {

			    		// mainObject is the envelope holding messageType and messageData (and a
			    		// UUID for events); jsonData holds the stage and its metadata.
			    		JSONObject mainObject = new JSONObject();
				    	JSONObject jsonData = new JSONObject();

					    try {
					    	// A status report puts its stage in args[1], optional HTML in args[2]
					    	// and a table in args[3]; any other report puts its stage in args[0]
					    	// and JSON text in args[2].
					    	if(args[0].equals("jasmineStatusReport")) {
		    					JSONObject metaData = new JSONObject();
								//WE'RE DEALING WITH A STATUS REPORT SPECIFICALLY
								jsonData.put("jasmineStage", args[1]);
		    					
				    			if(args[1].equals("jasmineStarted") || args[1].equals("suiteStarted") || args[1].equals("specStarted")) {
		    						//NO METADATA FOR THESE STAGES
		    					} else {
									// The HTML entry is left out when args[2] is nil, but the
									// table in args[3] is still serialized.
									if(args[2] != LuaNil.nil) {
										metaData.put("html", (String)args[2]);
									}
									// The table's backing map is serialized to JSON text and
									// stored as a string, not as a nested object.
									metaData.put("JSON", new JSONObject(((LuaTable) args[3]).map).toString());
		    					}
							jsonData.put("metadata", metaData);

								mainObject.put("messageType","jasmineDashboardResult");
								mainObject.put("messageData",jsonData);
					    	} else {
								jsonData.put("jasmineStage", args[0]);

								//MAKE A NEW JSON OBJECT WITH THE META DATA
								JSONObject metaData = new JSONObject((String)args[2]);

				    			if(args[0].equals("jasmineStarted") || args[0].equals("jasmineDone")) {
		    						//NO METADATA FOR THESE STAGES
		    					} else {
			    					jsonData.put("metadata",metaData.toString());
								}
										
								// A finished spec sends two messages: first a result message
								// holding only the status field, then the event message itself.
								if(args[0].equals("specDone")) {
									//SEND THE SPEC RESULT AS ITS OWN MESSAGE
									JSONObject commandMessage = new JSONObject();
									commandMessage.put("messageType","jasmineResult");
									JSONObject commandData = new JSONObject();
									commandData.put("result", metaData.get("status"));
									commandMessage.put("messageData",commandData);
									konyAutomationVM.getSocket().send(commandMessage.toString());
								}

								//MAKE THE JSON OBJECT COMPLETE
								mainObject.put("messageType","jasmineEvent");
								mainObject.put("messageData",jsonData);
								// Each event message gets a new random UUID; status report
								// messages carry none.
								mainObject.put("UUID", UUID.randomUUID().toString());								
								
							}

						//LOG WHAT WE'RE SENDING AND SEND IT
						Log.d("Automation Thread",mainObject.toString());
				    	
				    	//SEND THE MESSAGE
				    	konyAutomationVM.getSocket().send(mainObject.toString());		    					    	

						if(args[0].equals("jasmineDone")) {
							Log.d("Automation Thread","jasmineDone");
						}

						KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation.report");

			    	} catch (JSONException error) {
			    		KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation.report via json exception");

			    	//LOG IT TO LOGCAT
			    		error.printStackTrace();
			    	}

					}
				});
	    	} else { 
	    		// Without play mode and an open socket, a status report only writes its HTML
	    		// (args[2]) through the recorder, and other reports go to the script-side
	    		// reporter.
	    		if(args[0].equals("jasmineStatusReport")) {
				    if(args[2] != LuaNil.nil) {
				    	//WRITE THE RESULTS
				    	AutomationRecorder.getInstance().writeResults((String)args[2]);
					}
				} else {
					//POST THIS TO THE KonyMain HANDLER
					KonyMain.getJSTaskQueue().post(new Runnable() {
		
						@Override
						public void run() {
							try {
								//FORWARD THE REMAINING ARGUMENTS TO userReporter.<FIRST ARGUMENT>
								Object[] result = new Object[reportArgs.length - 1];
								System.arraycopy(reportArgs, 1,result, 0, reportArgs.length - 1);
								final Function f = com.solvavo.android.KonyMain.getVM().getFunction("userReporter." + (String)reportArgs[0]);
								// Any exception, including a missing reporter function, is printed
								// and swallowed.
								f.invoke(f.getJSCallback(), result,0L);
							} catch (Exception e) {
			    				e.printStackTrace();
			    			}
						}
					});				
				}
			}
		}
		else if(action =="endAutomationContext") {
			AutomationRecorder.ScriptRunnerThread runner=null;
			// Acts only when a runner exists: its handler is cleared, then the looper of the
			// thread running this call, if it has one, is quit.
			if((runner = konyAutomationVM.getRunner()) != null) {
				//DETACH THE RUNNER'S HANDLER AND STOP THIS LOOPER
				runner.vmHandler.setHandler(null);
				final Looper l = Looper.myLooper();
				if(l != null)
					l.quit();
			}
		
		}
		else if(action =="scrollToWidget"){
		   if(args.length == 1 && args[0] != null && args[0] != LuaNil.nil) {
			   if(args[0] instanceof LuaTable) {
					String[] path = AutomationUtil.toStringArray(args[0]);
					// -1 means no bracketed segment; otherwise parseWidgetPath splits the path at
					// that index, and only the plain path in its first result is used. Wrong
					// argument count or type does nothing.
					int currentBracketIndex = AutomationUtil.indexOfBracket(path);
					//SEE IF WE'RE REQUESTING A POSITIONAL OFFSET WIDGET
					if(currentBracketIndex == -1) {
						//DIRECT REQUEST TO THE DISPATCHER
						GestureDispatcher2.attachChildWidgets(path);
					} else {
						//PARSE THE WIDGET PATH
						Object[] result = AutomationUtil.parseWidgetPath(path, currentBracketIndex);
						GestureDispatcher2.attachChildWidgets(AutomationUtil.toStringArray(result[0]));
					}
				}
			}

		}
		else if(action =="scheduleTimer"){ 
				// All arguments go to the timer library first; then a string first argument is
				// recorded in loadedScripts as the timer's id.
				com.solvavo.js.api.TimerLib.schedule(args);
			
				//REMEMBER THE TIMER ID
				if (args!= null) {
					if(args[0] instanceof String) {
						final String timerName = (String)args[0];
						AutomationRecorder.getInstance().loadedScripts.add(timerName);
					}
				}
		}
		return null;
	}

}
