/*
 * Lets scripts tune and end an automation run. execute sets the global poll interval read by the
 * action libraries, captures the whole screen or an area, reports test-stage events, and stops the
 * automation thread. Reporting never runs on the calling thread. It is posted to the main handler
 * and either sent as JSON over the recorder's socket in mode 3, or forwarded to a script-side
 * reporter function. The constructor fills the static recorder, so an instance must exist before
 * "report" or "endAutomationContext" is executed. Unlike the action libraries, no call here waits
 * for the poll interval.
 */
package app.automation;

import android.os.Looper;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AutomationContext implements Library
{

    /**
     * Static and set by every constructor call, so the most recently created instance decides
     * which recorder all instances use.
     */
    private static AutomationRecorder recorder = null;

    /**
     * The index order matters: methodID 0 to 3 in execute map to these names in turn.
     */
    private static String[]  methodNames  =
            {   "defaultWaitTime",
                "capture",
                "report",
                "endAutomationContext"
            };

    public AutomationContext()
    {
       recorder = AutomationRecorder.getInstance();
    }

    @Override
    public final String[] getMethods ( )
    {
        return methodNames;
    }

    @Override
    public final String getNameSpace()
    {
        return "kony.automation";
    }

    @Override
    public final Object[]  execute ( int methodID , Object[] params )
    {
        switch(methodID)
        {
            case 0:

                if(    params.length != 1 ||
                        ( params.length == 1 && ( params[0] == LuaNil.nil || ! (params[0] instanceof Double) ) ))
                {
                    throw new LuaError(100, "Error", "syntax error");
                }

                // The interval is stored in ArgumentParser and read by each action library after
                // its action. A value of 2.9 becomes 2, because intValue truncates.
                ArgumentParser.setPollInterval( ((Double) params[0]).intValue());


                break;
            case 1:
                // With no arguments the whole screen is captured, which is signalled by a null
                // area.
                if(params.length == 0){

                    automation.AutomationUtils.captureScreenshot(null);
                }
                else if(params.length == 1 && params[0] != LuaNil.nil && params[0] instanceof LuaTable)
                {
                    // The table's entries become the strings that describe the area to capture.
                    String [] imageArea = ArgumentParser.toStringArray(params[0]);
                    automation.AutomationUtils.captureScreenshot( imageArea );

                }
                else
                {
                    throw new LuaError(100, "Error", "syntax error");
                }

                break;

            // Both branches post work and return at once, so the script continues before the
            // report is delivered.
            case 2:
                // The params array is not copied; it is read later on the main thread.
                //in mode 3 with an open socket, send the event back over the socket
                if(AutomationRecorder.getMode() == 3
                        && recorder.getSocket() != null &&
                        recorder.getSocket().isOpen())
                {
                    // On the socket path a jasmineEvent message is built. Its messageData carries
                    // the stage and, except for the started and done stages, the remaining
                    // arguments as a metadata array.
                    KonyMain.getMainHandler().post(
                            new Runnable() {
                                public void run(){

                                    // params[0] is the stage name and the rest is metadata; an empty
                                    // argument list would make this length -1 and throw.
                                    Object [] metaData = new Object[params.length -1 ];
                                    System.arraycopy(params, 1, metaData, 0, params.length -1 );
                                    String uuid;

                                    JSONObject jasmineData = new JSONObject();
                                    JSONObject message = new JSONObject();
                                    try {
                                        // The stage is stored as given. The equals checks below
                                        // compare it against plain strings, so it only matches
                                        // those stages when it is a string.
                                        jasmineData.put("jasmineStage",params[0]);
                                        //don't send metaData for the jasmineStarted and jasmineDone stages
                                        if(!params[0].equals("jasmineStarted") && !params[0].equals("jasmineDone"))
                                        {
                                            jasmineData.put("metadata", new JSONArray(Arrays.asList(metaData)));

                                        }
                                        // on spec done also send the spec's result
                                        if(params[0].equals("specDone"))
                                        {
                                            // For "specDone" a separate jasmineResult message
                                            // carrying metaData[0]'s "status" is sent first, so
                                            // the listener gets the result before the event.
                                            // metaData[0] must be a LuaTable for the cast to
                                            // succeed.
                                            JSONObject jasmineResultMessage = new JSONObject();

                                            jasmineResultMessage.put("messageType","jasmineResult");
                                            JSONObject resultMessageData = new JSONObject();
                                            resultMessageData.put("result", ((LuaTable)metaData[0]).getTable("status"));
                                            jasmineResultMessage.put("messageData",resultMessageData);
                                            recorder.getSocket().send(jasmineResultMessage.toString());
                                        }
                                        message.put("messageType","jasmineEvent");
                                        message.put("messageData",jasmineData);
                                        // Each event message is tagged with a fresh random UUID.
                                        uuid = UUID.randomUUID().toString();
                                        message.put("UUID",uuid);

                                        Log.d("Automation Thread", message.toString());
                                        recorder.getSocket().send(message.toString());

                                    } catch (JSONException e) {
                                        // If JSON building fails, this event is dropped after the
                                        // trace is printed, and nothing reaches the script.
                                        e.printStackTrace();
                                    }

                                }
                            }
                    );
                }
                else
                {

                    // On the fallback path the code looks up a script function named
                    // "userReporter." plus the stage, for example "userReporter.specDone", and
                    // invokes it with the remaining arguments.
                    KonyMain.getMainHandler().post(

                            new Runnable() {

                                public void run()
                                {
                                    try
                                    {
                                        // metaData drops the stage name, so report("specDone", r)
                                        // passes just {r} to the reporter.
                                        Object[] metaData = new Object[params.length - 1];
                                        System.arraycopy(params, 1, metaData, 0, params.length - 1);

                                        Function reporter = KonyMain.getVM().getFunction("userReporter." + (String) params[0]);

                                        reporter.invoke(reporter.getJSCallback(), metaData, 0);

                                    }

                                    catch (Exception e)
                                    {
                                        // Any exception thrown while the reporter is looked up or
                                        // invoked is printed and swallowed.
                                        e.printStackTrace();
                                    }
                                }
                            }

                    );
                }

                break;

            case 3:
                // When the recorder has no automation thread, this call does nothing.
                AutomationRecorder.AutomationThread thread = recorder.getThread();
                if(thread != null)
                {
                    //signal the automation thread to stop, then quit the current looper
                    thread.handlerQueue.setHandler( null);
                    // Looper.myLooper returns the looper of the thread executing this call, or
                    // null on a thread without one, hence the check.
                    Looper looper = Looper.myLooper();
                    if (looper != null)
                    {
                        looper.quit();
                    }
                }


        }

        // Every method returns no values to the script.
        return null;

   }


}
