/*
 * Runnable that only reports completion to its AutomationDriver owner when run.
 */
package app.automation;

final class DeferredCallback implements Runnable{
	
	private AutomationDriver owner;
	
	DeferredCallback(AutomationDriver owner){
		this.owner = owner;
	}
	
	public final void run() {
		owner.onAutomatedEventCompletion();		
	}

}
