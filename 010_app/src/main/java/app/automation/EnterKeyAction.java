/*
 * Runnable that simulates the end of text entry on a widget, then reports completion to the owner.
 * For a vz widget, its aiC listener gets an editor action with a synthetic Enter key-down event.
 * For a vq widget, its ahW listener's onFocusChange is called with false. Null or any other widget
 * only reports completion.
 */
package app.automation;

import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.vq;
import com.solvavo.api.ui.vz;

final class EnterKeyAction implements Runnable{
	
	private LuaWidget widget;
	
	private AutomationDriver owner;
	
	EnterKeyAction(AutomationDriver owner, LuaWidget widget){
		this.owner = owner;
		this.widget = widget;
	}
	
	public final void run() {
		long currentTime = SystemClock.uptimeMillis();
		KeyEvent event; 
		// Both timestamps are the current uptime. The event is marked as coming from the virtual
		// keyboard and carries the editor-action flag.
		event = new KeyEvent(currentTime, currentTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, 0,
				KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_EDITOR_ACTION);
		if(widget != null && widget instanceof vz){
			vz textArea= (vz)widget;
			EditText textView = (EditText) ((LuaWidget)widget).getWidget();					
			// 6 is the IME "done" action
			textArea.aiC.onEditorAction(textView, 6, event);
		}
		else if(widget != null && widget instanceof vq){
			vq textField= (vq)widget;
			EditText textView = (EditText) ((LuaWidget)widget).getWidget();
			textField.ahW.onFocusChange(textView, false);
		}
		owner.onAutomatedEventCompletion();
	}	
}
