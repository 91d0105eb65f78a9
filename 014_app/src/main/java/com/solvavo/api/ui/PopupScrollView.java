/*
 * ScrollView that swallows exceptions thrown from touch handling and drops focus requests that
 * carry no focused view on newer platform levels.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public final class PopupScrollView extends ScrollView 
{

	public PopupScrollView(Context context) 
	{
		super(context);
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) 
	{
		// Starts as true, so a touch whose handling threw is still reported as consumed.
		boolean tempReturnVal = true;
		try
		{
			tempReturnVal = super.onTouchEvent(event);
		}
		catch(Exception ee)
		{
			// Logged at level 0 and not rethrown, so the gesture does not crash the popup.
			KonyApplication.getKonyLoggerInstance().log(0, "PopupScrollView", "PopupScrollView onTouchEvent Exception -- "+ee);
		}
		return tempReturnVal;
	}
	
	  @Override
	  public final void requestChildFocus(View child, View focused) {
	        // On N_MR1 and later a request with a null focused view returns without the ScrollView
	        // handling.
	        if (KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.N_MR1 && focused == null) {
	            return;
	        }
	        super.requestChildFocus(child, focused);
	  }

}
