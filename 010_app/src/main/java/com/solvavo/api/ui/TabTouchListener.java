/*
 * Reports a release on one tab to the bar's click handler, using the index fixed when the listener
 * was created.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class TabTouchListener implements OnTouchListener
{
  private TabBarView tabBar;
  private int        index = 0;
  
  public TabTouchListener(TabBarView tabBar, int index) {	  
	  this.tabBar = tabBar;
	  this.index = index;
  }
  
  public final boolean onTouch(View v, MotionEvent event) {
	  	  
	  // Only ACTION_UP counts, so a press and release reports once; tabClickHandler must be set.
	  if(event.getAction() == MotionEvent.ACTION_UP){
		  tabBar.tabClickHandler.onTabClicked(index);
	    }
	  
    //false means let parent event occur too
    return false;
  }
}
