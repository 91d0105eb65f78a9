/*
 * Runnable that requests a screen orientation on the current activity context and then reports
 * completion to the owner. 0 requests portrait and 1 landscape. Any other value falls back to
 * portrait, so only 1 yields landscape.
 */
package app.automation;

import android.content.pm.ActivityInfo;

import com.solvavo.android.KonyMain;

final class OrientationChange implements Runnable{
	
	private int orientation;
	
	private AutomationDriver owner;
	
	OrientationChange(AutomationDriver owner, int orientation){
		this.owner = owner;
		this.orientation = orientation;
	}
	
	public final void run() {
		switch(orientation){
		
			case 0:
				//screen oriented to portrait 
				KonyMain.getActContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
				break;
				
			case 1: 
				//screen oriented to landscape
				KonyMain.getActContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
				break;
				
			default:
				//screen oriented to portrait 
				KonyMain.getActContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
				
		}		
			
		owner.onAutomatedEventCompletion();	
	}	
}
