/*
 * Runs the voltmx.automation calls that test scripts make: execute matches the interned method
 * name, checks the arguments and hands the work to helpers for screenshots, scrolling, timers,
 * widget queries, settings and test reporting. The report call takes one of two paths. In playback
 * mode with an open automation socket, it builds JSON messages on the JS task queue and sends
 * them. Otherwise it writes the report, may save failed suites to a file and start a coverage
 * report, or sends events to userReporter functions and an optional websocket.
 * captureFailedSuitesEnabled reads the switch for saving failed suites from a metadata JSON file.
 */
package automation;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.TimerLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class AutomationLib extends JSLibrary {

	/**
	 * Static and set again by every constructor call, so all instances share the value from the
	 * last construction. It stays null until an AutomationLib has been constructed, and the report
	 * and endAutomationContext branches dereference it.
	 */
	private static AutomationManager konyAutomationVM = null;

	public AutomationLib() {
		konyAutomationVM = KonyApplication.getKonyAutomationVM();
	}

	@Override
	public final String getNameSpace() {
		return "voltmx.automation";
	}

	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		// Every branch except scrollToWidget clears this flag, so only scrollToWidget and unknown
		// method names end with KonyMain.waitForMainThread().
		boolean isWaitRequired = true;
		// Interning lets the == checks below match string literals by content; without it, an
		// equal but separately built name would match no branch.
		String m = methodName.intern();
		Object[] returnVal = null;
		KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib",
				" ENTER automation." + m);

		if (m == "defaultWaitTime") {
			isWaitRequired = false;
			// Only a Double is accepted, and intValue truncates it, so 2.9 sets a timeout of 2.
			if (args.length == 1 && args[0] != LuaNil.nil
					&& args[0] instanceof Double) {
				AutomationUtil.setWaitTimeout(((Double) args[0]).intValue());
			} else {
				KonyApplication.getKonyLoggerInstance().log(1,
						"AutomationThread",
						" EXIT automation." + m
								+ " Invalid number of arguments passed");
				throw new LuaError(202,
						"Jasmine Exception",
						"Invalid number of arguments passed");
			}
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib",
					" EXIT automation." + m);
		} else if (m == "capture") {
			isWaitRequired = false;
			if (args.length == 0) {
				// With no arguments, null is passed in place of a widget path.
				AutomationUtils.captureScreenshot(null);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib",
						" EXIT automation." + m + " empty args");
			} else if (args.length == 1 && args[0] != LuaNil.nil
					&& args[0] instanceof LuaTable) {
				AutomationUtils.captureScreenshot(AutomationUtil
						.tableToStringArray(args[0]));
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib",
						" EXIT automation." + m + " widgetpath");
			} else {
				KonyApplication.getKonyLoggerInstance().log(1,
						"AutomationThread",
						" EXIT automation." + m
								+ " Invalid number of arguments passed");
				throw new LuaError(202,
						"Jasmine Exception",
						"Invalid number of arguments passed");
			}
		} else if (m == "report") {
			isWaitRequired = false;
			// All three conditions must hold to use the socket; otherwise the report is handled
			// locally in the else branch.
			if (AutomationManager.getMode() == AutomationManager.Mode.PLAYBACK
					&& konyAutomationVM.getSocket() != null
					&& konyAutomationVM.getSocket().isOpen()) {
				// The send runs later on the JS task queue, so execute returns before any message
				// goes out; args is final so the Runnable can read it.
				KonyMain.getJSTaskQueue().post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject msgData = new JSONObject();
							JSONObject json = new JSONObject();
							// For a status report, args[1] is the stage, args[2] optional HTML and
							// args[3] a table whose map becomes a JSON string. For jasmineStarted,
							// suiteStarted and specStarted the metadata stays an empty object.
							if (args[0].equals("jasmineStatusReport")) {
								JSONObject metaData = new JSONObject();
								msgData.put("jasmineStage", args[1]);
								if (!args[1].equals("jasmineStarted")
										&& !args[1].equals("suiteStarted")
										&& !args[1].equals("specStarted")) {
									if (args[2] != LuaNil.nil) {
										metaData.put("html", (String) args[2]);
									}
									metaData.put("JSON", new JSONObject(
											((LuaTable) args[3]).map)
											.toString());
								}
								msgData.put("metadata", metaData);
								json.put("messageType", "jasmineDashboardResult");
								json.put("messageData", msgData);
							} else {
								// For other events args[0] is the stage, and args[2] is parsed as
								// JSON for every event, including jasmineStarted and jasmineDone
								// whose metadata is not sent; a malformed string ends in the
								// JSONException catch.
								msgData.put("jasmineStage", args[0]);
								JSONObject jsonString = new JSONObject(
										(String) args[2]);
								if (!args[0].equals("jasmineStarted")
										&& !args[0].equals("jasmineDone")) {
									msgData.put("metadata",
											jsonString.toString());

								}
								// specDone sends a separate jasmineResult message with the spec's
								// status before the jasmineEvent message below.
								if (args[0].equals("specDone")) {
									JSONObject resultJSON = new JSONObject();
									resultJSON
											.put("messageType", "jasmineResult");
									JSONObject data = new JSONObject();
									data.put("result", jsonString.get("status"));
									resultJSON.put("messageData", data);
									konyAutomationVM.getSocket().send(
											resultJSON.toString());
								}
								json.put("messageType", "jasmineEvent");
								json.put("messageData", msgData);
								// Each event gets a fresh random UUID.
								json.put("UUID", UUID.randomUUID().toString());
							}
							Log.d("Automation Thread", json.toString());
							konyAutomationVM.getSocket().send(json.toString());
							if (args[0].equals("jasmineDone")) {
								Log.d("Automation Thread", "jasmineDone");
							}
							KonyApplication
									.getKonyLoggerInstance()
									.log(1, "JSAutomationLib",
											" EXIT automation.report");
						} catch (JSONException e) {
							KonyApplication.getKonyLoggerInstance()
									.log(1, "JSAutomationLib",
											" EXIT automation.report via json exception");
							e.printStackTrace();
						}

					}

				});
			} else {
				// Local path, used when not in playback mode or when the socket is absent or
				// closed.
				if (args[0].equals("jasmineStatusReport")) {
					if (args[2] != LuaNil.nil)
						KonyApplication.getKonyAutomationVM().writeReport(
								(String) args[2]);
					LuaTable settings = KonyApplication.getKonyAutomationVM()
							.getSettings();
					// This stays true when there are no settings. When settings exist, it is true
					// only when their fetchScriptsFromLocalStorage entry is Boolean true.
					Boolean storeFailedTestResults = true;
					if (settings != null) {
						storeFailedTestResults = Boolean.TRUE.equals(settings
								.getTable("fetchScriptsFromLocalStorage"));
					}
					// args[4] holds the failed-suite data and is used only when at least five
					// arguments are given, it is not nil and the metadata switch is on.
					if (storeFailedTestResults && args.length > 4
							&& args[4] != LuaNil.nil
							&& captureFailedSuitesEnabled()) {
						// convertValue with 2 yields the value that is then cast to String.
						String reportData = (String) CommonUtil.convertValue(args[4], 2);
						String path = com.solvavo.api.io.FileSystem.getExternalFilesDirPath();
						if (path == null) {
							KonyApplication
									.getKonyLoggerInstance()
									.log(0, "JSAutomationLib",
											"getExternalFilesDir returned null value");
						} else {
							// The result is
							// <externalFilesDir>/JasmineTestResults/<projectName>_FailedTestSuites.json.
							path += "/JasmineTestResults/"
									+ KonyApplication.projectName
									+ "_FailedTestSuites.json";
							File fTestResults;
							try {
								fTestResults = new File(path);

								// Deleting first makes createNewFile succeed when an earlier file
								// exists, so each report replaces the previous one. If the
								// JasmineTestResults directory does not exist, createNewFile
								// throws IOException, which the catch below logs.
								if (fTestResults.exists()) {
									fTestResults.delete();
								}
								boolean isFileCreated = fTestResults
										.createNewFile();
								if (!isFileCreated) {
									KonyApplication
											.getKonyLoggerInstance()
											.log(0,
													"JSAutomationLib",
													"Unable to create file FailedTestSuites.json");
								} else {
									FileWriter writer = new FileWriter(
											fTestResults);

									BufferedWriter bufferWriter = new BufferedWriter(
											writer);
									bufferWriter.write(reportData);
									bufferWriter.close();

								}
							} catch (Exception e) {
								KonyApplication.getKonyLoggerInstance().log(
										2, "JSAutomationLib",
										"Exeception occured" + e.getMessage());
							}

						}
					}
					// The coverage function is called on the JS task queue.
					if (KonyApplication.jasmineCodeCoverage == true) {
						KonyMain.getJSTaskQueue().post(new Runnable() {
							@Override
							public void run() {
								Function customFunc = KonyMain.getVM()
										.getFunction("generateJasmineCodeCoverageReport");
								if (customFunc == null) {
									// Thrown inside the Runnable on the task queue, so it does not
									// reach the caller of execute.
									throw new RuntimeException("generateJasmineCodeCoverageReport Function not found");
								}
								try {
									customFunc.invoke(customFunc.getJSCallback(),
											new Object[] {}, 0L);
								} catch (Exception e) {
									KonyApplication.getKonyLoggerInstance().log(
											2,
											"JSAutomationLib",
											"Exeception occured"
													+ e.getMessage());
								}
							}
						});
					}
				} else {
					// Any stage other than a status report is sent to the matching userReporter
					// function, as the comment inside shows.
					KonyMain.getJSTaskQueue().post(new Runnable() {

						@Override
						public void run() {
							try {
								// args[0] names the userReporter function; the remaining
								// arguments are passed to it with the first one removed. An event
								// [specDone, a, b] becomes userReporter.specDone(a, b).
								Object[] values = new Object[args.length - 1];
								System.arraycopy(args, 1, values, 0,
										args.length - 1);
								Function customFunc = KonyMain
										.getVM()
										.getFunction("userReporter."
												+ (String) args[0]);
								// If getFunction returns null, this call throws
								// NullPointerException, which the catch below prints.
								customFunc.invoke(customFunc.getJSCallback(), values,
										0L);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}

					});

					// Also sends a jasmineStatus event addressed to afwsclient, carrying args[0]
					// as status and args[2] parsed as JSON as result.
					if (AutomationSupport.webSocketEnabled) {
						WebSocketClient webSocketClient = AutomationSupport
								.getWebSocketClient();
						JSONObject webSktEvent = new JSONObject();
						try {
							webSktEvent.put("eventName", "jasmineStatus");
							webSktEvent.put("to", "afwsclient");
							webSktEvent.put("status", (String) args[0]);

							String jsonString = (String) args[2];
							JSONObject json = new JSONObject(jsonString);

							webSktEvent.put("result", json);
							webSocketClient.send(webSktEvent.toString());
						} catch (Exception e) {
							KonyApplication
									.getKonyLoggerInstance()
									.log(2,
											"JSAutomationLib",
											"Exception occured while sending event to the websocket");
							e.printStackTrace();
						}
					}
				}
			}

		} else if (m == "endAutomationContext") {
			isWaitRequired = false;
			// Detaches the script thread's message handler, then quits the looper of the thread
			// running execute; Looper.myLooper returns null on a thread without a looper.
			AutomationManager.ScriptThread scriptThread = konyAutomationVM.getScriptThread();
			if (scriptThread != null) {
				scriptThread.messageHandler.setHandler((Handler) null);
				Looper looper = Looper.myLooper();
				if (looper != null) {
					looper.quit();
				}
			}
		} else if (m == "scrollToWidget") {
			String aPaths[];
			String aPathsSegment[];
			if (args.length == 1 && args[0] != LuaNil.nil
					&& args[0] instanceof LuaTable) {
				aPaths = AutomationUtil.tableToStringArray(args[0]);
				// indexOfBracket returns -1 when no path element holds a segment index; the path
				// is then used whole, and otherwise the first element parsed from the segment path
				// is used. Arguments that fail the check are ignored without an error, but the
				// main-thread wait still runs.
				int pathIndex = AutomationUtil.indexOfBracket(aPaths);
				if (pathIndex == -1) {
					ViewGestures.attachWidgets(aPaths);
				} else {
					Object[] obj;
					obj = AutomationUtil.parseSegmentPath(aPaths, pathIndex);
					aPathsSegment = AutomationUtil.tableToStringArray(obj[0]);
					ViewGestures.attachWidgets(aPathsSegment);
				}
			}
		} else if (m == "scheduleTimer") {
			isWaitRequired = false;
			// The timer is scheduled first; then a String handler name in args[0] is added to
			// registeredFiles.
			TimerLib.schedule(args);

			if (args != null) {
				if (args[0] instanceof String) {
					String timerHandlerName = (String) args[0];
					KonyApplication.getKonyAutomationVM().registeredFiles.add(timerHandlerName);
				}
			}
			
		} else if (m == "captureAsBase64") {
			isWaitRequired = false;
			returnVal = (Object[]) AutomationUtils.captureWidgetImage();
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib",
					" EXIT automation." + m);
		} else if (m == "getAutomationConfig") {
			isWaitRequired = false;
			LuaTable value = KonyApplication.getKonyAutomationVM()
					.getSettings();
			returnVal = new Object[] { value };

		} else if (m == "getCurrentForm") {
			isWaitRequired = false;
			// With no current form, returnVal stays null.
			LuaWidget form = LuaForm.getCurrentForm();
			if(form!=null) {
				returnVal = new Object[] { form.getID() };
            }
		} else if (m == "getWidgetsByFilter") {
			isWaitRequired = false;
		   LuaTable config=null;
			// The first two arguments must be present and non-nil; a third argument is used as
			// config only when it is a LuaTable, and config stays null otherwise.
			if(args.length <2 || args[0] == LuaNil.nil || args[1] == LuaNil.nil)
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			else if(args.length >2 && args[2] != LuaNil.nil && args[2] instanceof LuaTable) {
				config= (LuaTable)args[2];
			}

			 returnVal = AutomationWidgetQuery.findWidgetsByFilter(args[0],args[1],config);
		}
		if (isWaitRequired) {
			KonyMain.waitForMainThread();
		}

		return returnVal;
	}
	
	// Reads the captureFailedTestSuites flag from AutomationScripts/metaInfo.json.
	private static boolean captureFailedSuitesEnabled() {
		boolean doCapturefailedTestSuites = false;
		String path = com.solvavo.api.io.FileSystem.getExternalFilesDirPath();

		if (path == null) {
			KonyApplication
					.getKonyLoggerInstance()
					.log(0, "JSAutomationLib",
							"getExternalFilesDir returned null value");
			return doCapturefailedTestSuites;
		}
		path += "/AutomationScripts/metaInfo.json";

		File targetFile;
		try {
			targetFile = new File(path);
			
			if (targetFile.exists() && targetFile.canRead()) {
				FileReader fr = new FileReader(targetFile);
				BufferedReader br = new BufferedReader(fr);
				StringBuilder sb = new StringBuilder();
				String line = br.readLine();
				while (line != null) {
					// The newline keeps line breaks between lines; JSON parsing does not depend on
					// it.
					sb.append(line).append("\n");
					line = br.readLine();
				}
				br.close();
				String jsonString = sb.toString();
				JSONObject jObject = new JSONObject(jsonString);
				if(jObject.has("captureFailedTestSuites"))
					doCapturefailedTestSuites = (boolean) jObject.get("captureFailedTestSuites");
				else
					doCapturefailedTestSuites=false;
			} else {
				KonyApplication.getKonyLoggerInstance().log(0, "JSAutomationLib",
						"MetaFile doesn't exists or can't read");
			}
		} catch (Exception e) {
			KonyApplication
					.getKonyLoggerInstance()
					.log(2, "JSAutomationLib",
							"Exeception occured" + e.getMessage());
			
		}
		return doCapturefailedTestSuites;
	
	}

}
