/*
 * Asks its TabGroup for a new layout pass when run.
 */
package com.solvavo.api.ui;

final class LayoutRequester implements Runnable{
	private TabGroup group;
	
	LayoutRequester(TabGroup group){
		this.group = group;
	}
	
	@Override
	public final void run(){
		group.requestLayout();
	}
	
}
