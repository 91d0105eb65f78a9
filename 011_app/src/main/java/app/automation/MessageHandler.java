/*
 * Runs on a VmSession's Looper thread. It passes what 1 and 7 messages to the VM, and for what 6
 * removes pending what 1 messages with the same obj. Other codes are dropped, and exceptions are
 * swallowed.
 */
package app.automation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;

/**
 * Message handler class to handle JS messages
 */
final class MessageHandler extends Handler 
{
  private AutomationMode.VmSession thread = null;
  
  MessageHandler(AutomationMode.VmSession thread, Looper l)
  {
    super(l);
    this.thread = thread;
  }

  @Override
  public final void handleMessage(Message msg)
  {    
    try{
      if( (msg.what == 1) || (msg.what == 7) ) 
      {
          KonyMain.getVM().processMessage(msg);
      }
      else if(msg.what == 6)
      {   
          this.removeMessages(1, msg.obj);
              }
    }catch(Exception e){
      // ignored
    }

    }
}
