package com.solvavo.android;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.widget.TextView;

import com.solvavo.api.ui.Skin;

import java.lang.reflect.Method;

public final class ActionBarHelper
{
	public static boolean enabled = false; //indicates if action bar is enabled
	private static ActionBar actionBar = null;
	private static TextView customTitleView = null;

	/**
	 * Sets whether the action bar is enabled
	 */
	public static void setEnabled(boolean enabled)
	{
		ActionBarHelper.enabled = enabled;
	}

	/**
	 * Sets the action bar
	 */
	public static void setActionBar(ActionBar actionBar)
	{
		ActionBarHelper.actionBar = actionBar;
	}

	/**
	 * Drops the ActionBar and custom title view so they do not outlive their activity. The enabled
	 * flag is left unchanged.
	 */
	public static void cleanup()
	{
		actionBar = null;
		customTitleView = null;
	}

	/**
	 * Tells if the activity has an action bar or not
	 * @return true if actionbar, false otherwise
	 */
	public static boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Sets background of the actionbar
	 */
	public static void setBackground(Drawable drawable)
	{
		if (enabled)
		{
			actionBar.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Sets the title; with a title bar renderer the title is shown in a custom view of the action bar
	 */
	public static void setTitle2(String title, Skin titleBarRenderer)
	{
		if (enabled)
		{
			if (titleBarRenderer != null)
			{
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
				// Creates the TextView once and reuses it for later titles until cleanup() clears
				// it. It is bound to the activity context current at creation time.
				if(customTitleView == null)
				{
					customTitleView = new TextView(KonyMain.getActContext());
					customTitleView.setGravity(Gravity.CENTER_VERTICAL);
					ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
					customTitleView.setLayoutParams(lp);
				}
				customTitleView.setText(title);
				titleBarRenderer.applyStyle(customTitleView);
				actionBar.setCustomView(customTitleView);
				return;
			}
			else
			{
				actionBar.setDisplayShowCustomEnabled(false);
				actionBar.setDisplayShowTitleEnabled(true);
			}
		}
		KonyMain.getActContext().setTitle(title);
	}

	/**
	 * Sets the Home button to be shown in the action bar or not.
	 */
	public static void setHomeButtonEnabled(boolean homeButtonEnabled)
	{
		if (enabled)
		{
			if(actionBar != null)
			{
				actionBar.setDisplayShowHomeEnabled(homeButtonEnabled);
			}
			else
			{
				KonyApplication.getKonyLoggerInstance().log(0, "AppActionBar", "actionBar is null");
			}
		}
	}

	/**
	 * Sets the Icon for the action bar
	 */
	public static void setIcon(String iconName)
	{
		if (enabled && iconName != null)
		{
			KonyMain.getActContext();
			Drawable drawable = KonyMain.loadDrawable(iconName);
			// The call is made by reflection and only from API 14 upward. Any failure, including a
			// missing method or an invocation error, is silently ignored, so the icon simply stays
			// unchanged.
			if (KonyMain.mSDKVersion >= 14 && drawable != null)
			{
				try
				{
					Method m = actionBar.getClass().getMethod("setIcon", Drawable.class);
					m.invoke(actionBar, drawable);
				}
				catch (Exception e)
				{
				}				
			}
		}
	}

	/**
	 * Sets the Icon for "Home as Up button"
	 */
	public static void setHomeAsUpIcon(String iconName)
	{
		// Unlike setIcon, an empty name is also rejected here, not just null.
		if (enabled && iconName != null && iconName.length() > 0)
		{
			KonyMain.getActContext();
			Drawable drawable = KonyMain.loadDrawable(iconName);
			if (KonyMain.mSDKVersion >= 14 && drawable != null)
			{
				try
				{
					Method m = actionBar.getClass().getMethod("setHomeAsUpIndicator", Drawable.class);
					m.invoke(actionBar, drawable);
				}
				catch (Exception e)
				{
				}				
			}
		}
	}

	/**
	 * Shows or Hides the action bar
	 */
	public static void setShowing(boolean isShowing)
	{
		if (enabled)
		{
			if (isShowing)
			{
				// The visibility check avoids calling show or hide when the bar is already in the
				// requested state.
				if (!actionBar.isShowing())
				{					
					actionBar.show();
				}
			}
			else
			{
				if (actionBar.isShowing())
				{					
					actionBar.hide();
				}
			}
		}
	}

	public static void setHomeAsUpEnabled(boolean bEnable)
	{
		if (enabled)
		{
			if(actionBar != null)
			{
				actionBar.setDisplayHomeAsUpEnabled(bEnable);
			}
			else
			{
				KonyApplication.getKonyLoggerInstance().log(0, "AppActionBar", "actionBar is null");
			}
		}
	}	

	/**
	 * Resolves the app's "actionBarSize" attribute against the current activity theme. It returns
	 * -1 if the theme gives no dimension for it.
	 */
	public static int getActionBarSize ()
	{
		int [] abSize = new int[]{KonyMain.getAppContext().getResources().getIdentifier("actionBarSize", "attr", KonyMain.getAppContext().getPackageName())};
		TypedArray values = KonyMain.getActContext().obtainStyledAttributes(abSize);
		int size = values.getDimensionPixelSize(0, -1);
		// The TypedArray must be recycled once it has been read.
		values.recycle();
		return size;
	}
}
