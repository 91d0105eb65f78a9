/*
 * Exposes five script calls in the kony.automation namespace, picked by the index passed to
 * execute: setting the default wait, storing a widget path for capture, reporting test-run events,
 * ending the automation context, and attaching a widget chain for scrolling. The id indexes
 * methodNames, so that array's order decides which case runs. All instances share the static
 * controller set by the constructor, and the report and end-context cases read it. Report events
 * go either to an open socket as JSON or to script reporter functions; apart from the
 * status-report stage, that work is posted to the main handler.
 */
package automation;

import android.os.Looper;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AutomationLib implements Library {
	
	private static String[] methodNames = new String[] { "defaultWaitTime", "capture", "report", "endAutomationContext", "scrollToWidget" };     
	
	/**
	 * Static, so every instance shares it. Each new AutomationLib replaces it with the value of
	 * KonyApplication.F().
	 */
	private static AutomationController konyAutomationVM = null;
	public AutomationLib() {
		konyAutomationVM = KonyApplication.F();
	}
	
	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final int id,  Object[] args) {
		final Object[] reportArgs = args;
		// methodNames[id] is read before the switch, so an id outside 0..4 throws here before any
		// case runs.
		KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " ENTER automation." + methodNames[id]);
		
		switch (id) {
		case 0: {
			if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof Double) {
				double timeOut = ((Double) args[0]).doubleValue();
				// The double is cast to int, so 2500.9 becomes 2500. The other libraries sleep for
				// WidgetPathUtil.getTimeout() after each action.
				WidgetPathUtil.setTimeout((int) timeOut);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation." + methodNames[id]);
			}
			else {
				// raise error: invalid arguments passed
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT automation." + methodNames[id] + " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			return null;
		}
		case 1: {
			if(args.length == 0) {
				// A call with no arguments stores null, which clears any path set earlier.
				WidgetPathState.setWidgetPath(null);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation." + methodNames[id] + " empty args");
			}
			else if(args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable)
			{
				final String[] widgetPath = WidgetPathUtil.toStringArray(args[0]);
				WidgetPathState.setWidgetPath(widgetPath);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation." + methodNames[id] + " widgetpath");
			}
			else {
				// raise error: invalid arguments passed
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT automation." + methodNames[id] + " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			return null;
		}
		case 3:{
			// With no script thread this case does nothing and returns null.
			AutomationController.ScriptThread thread = konyAutomationVM.getScriptThread();
			if(thread != null){
				thread.engine.setHandler(null);
				// myLooper is the calling thread's looper, not the script thread's. It is null
				// when the calling thread has none, and then nothing is quit.
				Looper done = Looper.myLooper();
				 if (done != null) {
	                    done.quit();
	             }
			}
			return null;
		}
		case 4:{
			if(args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable){
				final String[] widgetPath = WidgetPathUtil.toStringArray(args[0]);
				int seg;
				// A result of -1 means the path has no segment bracket, so the whole path is
				// attached. Otherwise only the first part from splitWidgetPath is attached.
				if ((seg = WidgetPathUtil.indexOfSegmentBracket(widgetPath)) == -1 ) {
					// single layer, take value as widget Path
					ScrollAutomation.attachWidgetChain(widgetPath);
				} else {
					// multi layered widgetPath with nested segment widget (super group).
					Object[] splitPaths = WidgetPathUtil.splitWidgetPath(widgetPath, seg);
					final String[] widgPath = WidgetPathUtil.toStringArray(splitPaths[0]);
					ScrollAutomation.attachWidgetChain(widgPath);					
				}
			}
			// Arguments that fail the check are ignored without an error, and break reaches the
			// shared return null.
			break;
		}
		case 2: {
			// The socket branch needs run mode 3 and an open socket. Any other state falls to the
			// local reporting below.
			if(AutomationController.getRunMode()==3 && (konyAutomationVM.getSocket()!= null) && (konyAutomationVM.getSocket().isOpen())){
				KonyMain.getMainHandler().post(new Runnable() {
					@Override
					public final void run() {
						// Needs at least one argument. args1 drops the stage name, so ["specDone",
						// t] gives args1 = [t].
						Object[] args1 = new Object[reportArgs.length-1];
						System.arraycopy(args, 1, args1, 0, reportArgs.length-1);

						JSONObject msgdata = new JSONObject();
						JSONObject msg = new JSONObject();
						try {
							msgdata.put("jasmineStage", args[0]);
							// Every stage except jasmineStarted and jasmineDone reads args1[0], so
							// those calls need a second argument.
							if(!args[0].equals("jasmineStarted") && !args[0].equals("jasmineDone")){
								msgdata.put("metadata", args1[0].toString());
							}
							// For specDone, a separate jasmineResult message is sent first,
							// holding the table's status field. The cast requires the second
							// argument to be a LuaTable.
							if(args[0].equals("specDone")){
								JSONObject msgres = new JSONObject();
								msgres.put("messageType", "jasmineResult");
								JSONObject msgdatares = new JSONObject();
								msgdatares.put("result", ((LuaTable)(args1[0])).getTable("status"));
								msgres.put("messageData", msgdatares);
								konyAutomationVM.getSocket().send(msgres.toString());
							}
							msg.put("messageType", "jasmineEvent");
							msg.put("messageData", msgdata);

							// Each event message gets a fresh random UUID.
							msg.put("UUID", UUID.randomUUID().toString());
							Log.d("Automation Thread", msg.toString());
							konyAutomationVM.getSocket().send(msg.toString());
							// jasmineDone is sent before the activity is finished and the process
							// exits, so nothing runs after this point.
							if(args[0].equals("jasmineDone")){
								KonyMain.getActContext().finish();
								System.exit(0);
								
							}
							KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation.report");

						} catch (JSONException e) {
							KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation.report via json exception");
							e.printStackTrace();
						}
					}
				});

			}else{
				// The status report is saved at once on the calling thread, not posted. args[1]
				// must be a String or the cast throws.
				if (args[0].equals("jasmineStatusReport")){
					KonyApplication.F().saveResultsWithPermission((String)args[1]);

				}else{

					KonyMain.getMainHandler().post(new Runnable() {
						@Override
						public final void run() {
							try {
								Object[] args1 = new Object[reportArgs.length - 1];
								System.arraycopy(reportArgs, 1, args1, 0, reportArgs.length - 1);

								// The stage name picks the script function, so "specDone" calls
								// userReporter.specDone with the remaining arguments. Any failure
								// is printed and swallowed.
								Function jsFunction = KonyMain.getVM()
										.getFunction("userReporter." + (String) reportArgs[0]);

								jsFunction.invoke(jsFunction.getJSCallback(), args1, 0L);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					});
				}
			}
			return null;
		}
		
		}
		return null;

	}


}
