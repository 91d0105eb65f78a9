/*
 * Holds static state for the status bar color, the navigation bar color, full-screen and a
 * numbered system UI mode, and pushes that state to the current activity's window. Each feature
 * follows the same cycle. An override method stores a value, sets its bit in a flag field and asks
 * the current LuaForm to refresh. An apply method reads that bit to choose between the override
 * and a fallback, and a set method posts the real Window or decor-view change to the main thread.
 * Clear methods reset the value and bit, then refresh again.
 */
package com.solvavo.android;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solvavo.api.ui.LuaForm;

public final class SystemUiController {

	/**
	 * Fallback colors, used by the apply methods whenever the matching override bit is clear.
	 */
	private static int defaultStatusBarColor;
	private static int defaultNavigationBarColor;
	/**
	 * Override values; each counts only while its bit is set, so an override color of 0 is still
	 * honored.
	 */
	private static int statusBarColor;
	private static int navigationBarColor;
	private static int systemUiMode;
	private static boolean fullScreen;
	
	/**
	 * Four distinct bits (1, 2, 4, 8). Each is only ever set or tested in its own flags field, so
	 * no two features can overlap even though the values differ.
	 */
	private static final int FULL_SCREEN_MASK = 4;
	private static final int SYSTEM_UI_MODE_MASK = 8;
	private static final int STATUS_BAR_COLOR_MASK = 1;
	private static final int NAV_BAR_COLOR_MASK = 2;
	
	/**
	 * Bit fields that record whether an override is active; all start clear, so defaults apply
	 * until an override method runs.
	 */
	private static int statusBarColorFlags = 0;
	private static int fullScreenFlags = 0;
	private static int navigationBarColorFlags = 0;
	private static int systemUiModeFlags = 0;
	
	/* Default status bar and navigation bar colors,
	 * used while no override is set.
	 */
	static void setDefaultStatusBarColor(int color)
	{
		defaultStatusBarColor = color;
	}
	
	static void setDefaultNavigationBarColor(int color)
	{
		defaultNavigationBarColor = color;
	}
	
	public static void setStatusBarColor(final int color) 
	{
		// Window.setStatusBarColor needs Lollipop, so older devices silently ignore the request.
		if(KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)
		{
			return;
		}
		// The window change is posted to the main thread; if no activity or window exists when it
		// runs, the color is dropped rather than queued.
		KonyMain.runOnMainThread(new Runnable() {
			
			@Override
			public void run() 
			{
				KonyMain act = KonyMain.getActContext();
				if (act != null) {
					Window win = act.getWindow();
					if(null != win)
					{
						// The window only paints the system bar color while this flag is set, so
						// it is added before every color change.
						win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						win.setStatusBarColor(color);
					}
				}
			}
		});
	}
	
	public static void applyStatusBarColor()
	{
		if(KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)
		{
			return;
		}
		int calculatedColor;
		// Example: after overrideStatusBarColor(c) the bits are 1, and 1 & 1 == 1, so c is used;
		// after a clear the bits are 0, so the default is used.
		if((statusBarColorFlags&STATUS_BAR_COLOR_MASK) == STATUS_BAR_COLOR_MASK)
		{
			calculatedColor = statusBarColor;
		}
		else
		{
			calculatedColor = defaultStatusBarColor;
		}		
		// Goes through setStatusBarColor, so the same API check and main-thread posting apply here
		// too.
		SystemUiController.setStatusBarColor(calculatedColor);
		return;
	}
	
	/**
	 * Stores the color and marks the override as set. It only takes effect when the form
	 * updates, or when applyStatusBarColor is called next. With no form, nothing changes on
	 * screen.
	 */
	public static void overrideStatusBarColor(int color)
	{
		statusBarColor = color;
		statusBarColorFlags = statusBarColorFlags | STATUS_BAR_COLOR_MASK;
		LuaForm form = LuaForm.getCurrentForm();
		if(null != form)
		{
			form.refreshStatusBarColor();
		}
		return;
			
	}
	
	public static void clearStatusBarColorOverride()
	{
		// The bit, not the zeroed value, is what makes applyStatusBarColor fall back to the
		// default.
		statusBarColor = 0;
		statusBarColorFlags = statusBarColorFlags & (~STATUS_BAR_COLOR_MASK);
		
		LuaForm form = LuaForm.getCurrentForm();
		if(null != form)
		{
			form.refreshStatusBarColor();
		}
		return;
	}
	
	public static void setNavigationBarColor(final int color)
	{
		// Same Lollipop requirement as the status bar color, since Window.setNavigationBarColor
		// appears at that level.
		if(KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)
		{
			return;
		}
		KonyMain.runOnMainThread(new Runnable() {
			
			@Override
			public void run() 
			{
				KonyMain act = KonyMain.getActContext();
				if (act != null) 
				{
					Window win = act.getWindow();
					if(null != win)
					{
						win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						win.setNavigationBarColor(color);
					}
				}
			}
		});
	}
	
	
	public static void applyNavigationBarColor()
	{
		if(KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)
		{
			return;
		}
		int calculatedColor;
		// Example: with bits 2, 2 & 2 == 2 selects navigationBarColor; with bits 0 the default
		// navigation color is used.
		if((navigationBarColorFlags&NAV_BAR_COLOR_MASK) == NAV_BAR_COLOR_MASK)
		{
			calculatedColor = navigationBarColor;
		}
		else
		{
			calculatedColor = defaultNavigationBarColor;
		}
		SystemUiController.setNavigationBarColor(calculatedColor);
		return;
	}
	
	/**
	 * Same pattern as the status bar override: store, set the bit, then let the form apply it
	 * if one exists.
	 */
	public static void overrideNavigationBarColor(int color)
	{
		navigationBarColor = color;
		navigationBarColorFlags = navigationBarColorFlags | NAV_BAR_COLOR_MASK;
		LuaForm form = LuaForm.getCurrentForm();
		if(null != form)
		{
			form.refreshNavigationBarColor();
		}
	}
	
	public static void clearNavigationBarColorOverride()
	{
		navigationBarColor = 0;
		// Clears only the navigation bit, so applyNavigationBarColor reverts to the default.
		navigationBarColorFlags = navigationBarColorFlags & (~NAV_BAR_COLOR_MASK);
		LuaForm form = LuaForm.getCurrentForm();
		if(null != form)
		{
			form.refreshNavigationBarColor();
		}
	}
	
	
	public static void setFullScreen(final boolean fullScreen) {
		// Immersive flags need KitKat, so older devices skip full-screen entirely.
		if(KonyMain.mSDKVersion < Build.VERSION_CODES.KITKAT) {
			return;
		}
		KonyMain.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// setSystemUiVisibility replaces the whole visibility value, so passing false
				// writes 0 and also clears any flags set earlier by setSystemUiMode; whichever of
				// the two runs last wins.
				int flags = fullScreen? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN : 0;
				KonyMain act = KonyMain.getActContext();
				if (act != null) {
					Window win = act.getWindow();
					if (win != null) {
						View decorView = win.getDecorView();
						if (decorView != null) {
							decorView.setSystemUiVisibility(flags);
						}
					}
				}
			}
		});
	}

	public static void applyFullScreen() {
		if(KonyMain.mSDKVersion < Build.VERSION_CODES.KITKAT) {
			return;
		}
		// Without the override bit the result is always false, even if the fullScreen field still
		// holds true.
		final boolean fullScreen = (fullScreenFlags & FULL_SCREEN_MASK) == FULL_SCREEN_MASK ?  SystemUiController.fullScreen : false;
		setFullScreen(fullScreen);
    }

	public static void overrideFullScreen(boolean fullScreen) {
		SystemUiController.fullScreen = fullScreen;
		fullScreenFlags |= FULL_SCREEN_MASK;
		LuaForm form = LuaForm.getCurrentForm();
		if (form != null)
			form.refreshFullscreenMode();
	}

	public static void clearFullScreenOverride() {
		fullScreen = false;
		fullScreenFlags &= ~FULL_SCREEN_MASK;
		LuaForm form = LuaForm.getCurrentForm();
		if (form != null)
			form.refreshFullscreenMode();
	}
	
	public static void setSystemUiMode(final int mode) {
		// Reads the platform SDK level directly; it is captured as final so the posted Runnable
		// can use it for its per-mode checks.
		final int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return;
		}
		
		KonyMain.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Any mode outside 0 to 19 leaves flags at 0, the same result as mode 0 (visible).
				int flags = 0;
				// Modes whose flags need a newer API level than the device has fall back to 0
				switch (mode) {
					// Example: mode 13 on KitKat or later gives IMMERSIVE | LAYOUT_STABLE |
					// HIDE_NAVIGATION | FULLSCREEN; on Jelly Bean it gives 0, so all bars are
					// shown.
					case 0:
                    	flags = View.SYSTEM_UI_FLAG_VISIBLE;
						break;
					case 1:
						flags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
						break;
					case 2:
						flags = (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0;
						break;
					case 3:
						flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
						break;
					case 4:
						flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
						break;
					case 5:
						flags = (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0;
						break;
					case 6:
						flags = (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) : 0;
						break;
					case 7:
						flags = (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0;
						break;
					case 8:
						// Modes 8 to 13 use IMMERSIVE, where swiping the bars back clears the
						// flags. Modes 14 to 19 repeat the same combinations with
						// IMMERSIVE_STICKY, where the bars hide again automatically.
						flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0;
						break;
					case 9:
						flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0;
						break;
					case 10:
						flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) : 0;
						break;
					case 11:
						flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) : 0;
						break;
					case 12:
						flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0;
						break;
					case 13:
						flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0;
						break;
					case 14:
						flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0;
						break;
					case 15:
						flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0;
						break;
					case 16:
						flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) : 0;
						break;
					case 17:
						flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) : 0;
						break;
					case 18:
						flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0;
						break;
					case 19:
						flags = (sdkInt >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0;
						break;
				}
	
				// Same null-guarded path to the decor view as setFullScreen; if any link is
				// missing, nothing is applied.
				KonyMain act = KonyMain.getActContext();
				if(act != null) {
					Window win = act.getWindow();
					if (win != null) {
						View decorView = win.getDecorView();
						if (decorView != null) {
							decorView.setSystemUiVisibility(flags);
						}
					}
				}
			}
		});
	}

	public static void overrideSystemUiMode(int mode) {
		SystemUiController.systemUiMode = mode;
		// The mode is stored as given and is not range-checked; out-of-range values reach the
		// switch and map to 0.
		SystemUiController.systemUiModeFlags |= SYSTEM_UI_MODE_MASK;
		LuaForm form = LuaForm.getCurrentForm();
		if (form != null)
			form.refreshSystemUiVisibility();
	}

	public static void clearSystemUiModeOverride() {
		SystemUiController.systemUiMode = 0;
		// Clearing does not reset the screen by itself. applySystemUiMode does nothing while this
		// bit is clear, so the last visibility written stays until another call changes it.
		SystemUiController.systemUiModeFlags &= (~SYSTEM_UI_MODE_MASK);
		LuaForm form = LuaForm.getCurrentForm();
		if (form != null)
			form.refreshSystemUiVisibility();
	}
    
    public static void applySystemUiMode() {
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return;
		// Unlike the other apply methods there is no default to fall back to, so without an
		// override this leaves the window's visibility as it is.
		if ((systemUiModeFlags & SYSTEM_UI_MODE_MASK) == SYSTEM_UI_MODE_MASK) {
			setSystemUiMode(systemUiMode);
		}
    }
}
