/*
 * Runnable that clicks one button on the `si` field of the first element returned by nj.lc(),
 * picked by buttonIndex, and then reports completion to the owner. When that list is empty nothing
 * is clicked, but completion is still reported.
 */
package app.automation;

import android.app.Dialog;

import com.solvavo.api.ui.ah;
import com.solvavo.api.ui.nj;

import java.util.ArrayList;

final class DialogButtonClick implements Runnable{
	
	private int buttonIndex;
	
	private AutomationDriver owner;
	
	DialogButtonClick(AutomationDriver owner, int index){
		this.owner = owner;
		this.buttonIndex = index;
	}
	
	public final void run(){
		ArrayList list = nj.lc();
		if(list.size()>0){
		    ah ad = (ah)(nj.lc().get(0));
			// Index 0 clicks positive when fu() returns 2 and neutral otherwise. Index 1 clicks
			// negative, and any other index clicks neutral.
			switch(buttonIndex){	
			case 0:
				if(ad.fu() == 2)
					ad.si.getButton(Dialog.BUTTON_POSITIVE).performClick();
				else
					ad.si.getButton(Dialog.BUTTON_NEUTRAL).performClick();
				break;
				
			case 1:
				ad.si.getButton(Dialog.BUTTON_NEGATIVE).performClick();
				break;
				
				default:
					ad.si.getButton(Dialog.BUTTON_NEUTRAL).performClick();
				break;		
			}	
		}
		owner.onAutomatedEventCompletion();	
	}
	
}
