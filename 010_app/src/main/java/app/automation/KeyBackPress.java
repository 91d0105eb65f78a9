/*
 * Runnable that sends a Back key press to the current activity context, as a down event followed
 * by an up event, then reports completion to the owner.
 */
package app.automation;

import android.view.KeyEvent;

import com.solvavo.android.KonyMain;

final class KeyBackPress implements Runnable{
	
	private AutomationDriver owner;
	
	KeyBackPress(AutomationDriver owner){
		this.owner = owner;
	}
	
	public final void run() {
		KonyMain.getActContext().dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		KonyMain.getActContext().dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		owner.onAutomatedEventCompletion();
	}	
}
