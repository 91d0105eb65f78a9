/*
 * Builds a tab bar around a TabHost inflated from the app's "tabview" layout and adds one tab per
 * TabEntry, which also builds that tab's content when needed. applyStyles turns three Skin styles
 * into background drawables held in fields, and createTabBackground and the tab line read those
 * fields. Tabs therefore get styled indicators only if styles are applied before they are added.
 * Each tab gets a TabTouchListener that reports clicks by index, and tab changes reach the
 * StateListener as the selected index. Weight, margins and height all go into one shared
 * LayoutParams object, and after cleanup releases the drawables and drops the TabHost the view
 * must not be used again.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import app.automation.Checkable;
import app.automation.ConfigReader;
import com.solvavo.api.util.RoundedDrawable;

import com.solvavo.android.KonyMain;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class TabBarView extends LinearLayout implements
	OnTabChangeListener, Widget, Checkable {
	
	/**
	 * 64dp converted to pixels once, when the class loads; used as each tab indicator's height
	 * unless setTabHeight changes it.
	 */
	private static final int DEFAULT_TAB_HEIGHT = Skin.dpToPx(64);
	TabHost tabHost = null;
	/**
	 * TabEntry objects in the order they were added; their indexes line up with the TabWidget
	 * children, which refreshStyles, reapplyStyles and cleanup rely on.
	 */
	private ArrayList tabs = new ArrayList();
	boolean needsScroll = false;
	Skin selectedStyle = null;
	Skin normalStyle = null;
	Skin pressedStyle = null;
	private Drawable selectedBackground = null;
	private Drawable normalBackground = null;
	private Drawable pressedBackground = null;
	private Drawable normalLineBackground = null;
	private Drawable pressedLineBackground = null;
	private StateListDrawable tabLineBackground = null;
	/**
	 * Set only by applyStyles; while false, new tabs get the plain label-and-icon indicator and no
	 * styled background.
	 */
	private boolean stylesApplied = false;
	private int currentTab = 0;
	int tabMargin = 0;
	int tabLineId = 0;
	private int tabViewLayoutId = 0;
	VisibilityListener tabInitializer = null;
	TabClickHandler tabClickHandler = null;
	/**
	 * Shared by setWeight, applyMargins and setHeight; changes reach the view only when one of the
	 * methods that calls setLayoutParams runs.
	 */
	LinearLayout.LayoutParams tabLayoutParams;
	int tabHeight = DEFAULT_TAB_HEIGHT;
	/**
	 * Once setHeight sets this, every tab content built afterwards is wrapped in a scroll view
	 * (see TabEntry.createTabContent).
	 */
	boolean sizeChanged;
	private StateListener stateListener = null;
	boolean scrollable = false;

	public TabBarView(Context context, VisibilityListener initializer,
			TabClickHandler tabClickHandler) {
		super(context);
		needsScroll = false;
		tabInitializer = initializer;
		this.tabClickHandler = tabClickHandler;
		tabLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The layout and the line id are looked up by name in the app package, so a "tabview"
		// layout holding a view with id "tabline" must exist.
		tabViewLayoutId = context.getResources().getIdentifier("tabview",
				"layout", context.getPackageName());
		tabHost = (TabHost) View.inflate(KonyMain.getActContext(),
				tabViewLayoutId, null);
		// setup must run before any tab is added, because this TabHost is not hosted by a
		// TabActivity.
		tabHost.setup();
		addView(tabHost);
		tabHost.setOnTabChangedListener(this);
		tabLineId = context.getResources().getIdentifier("tabline", "id",
				context.getPackageName());
		
		if (KonyMain.mSDKVersion <= 3) {// do not show the tab line on API level 3 and below
			setTabLineVisible(false);
		}
	}
	
	/**
	 * Takes dp; indicator heights are fixed when a tab is added, so call this before addTab.
	 */
	public final void setTabHeight(int nTabHeight) {
		tabHeight = Skin.dpToPx(nTabHeight);
	}
	
	public final void applyVisibility(int visibility) {
		this.setVisibility(visibility);
	}
	
  /**
   * An empty array is ignored; the first element is kept in currentTab so that asView can restore
   * it.
   */
  public final void setSelectedTab(int[] arg) {
    if (arg.length > 0) {
      currentTab = arg[0];
      tabHost.setCurrentTab(arg[0]);
    }
  }
  
	public final int[] getSelectedTab() {
		// Refreshes the cached index from the host so that a later asView call keeps the current
		// selection.
		currentTab = tabHost.getCurrentTab();
		return new int[] { currentTab };
	}
	
	public final void setWeight(float horzWeight) {
	  // Zero width lets the weight decide this bar's share of a LinearLayout parent; it takes
	  // effect only once the params are set on the view.
	  tabLayoutParams.width = 0;
	  tabLayoutParams.weight = horzWeight;
	  
	}	
	
	/**
	 * Sets the visibility of the Tab view's tab line.
	 * 
	 * @param visible
	 *            , True for visible or else False
	 */
  private void setTabLineVisible(boolean visible) {
    // Hiding sets the height to zero as well as INVISIBLE, so the line takes no space;
    // requestLayout is needed because the existing params are changed in place.
    View tabLine = this.tabHost.findViewById(this.tabLineId);
    if(visible) {
      tabLine.getLayoutParams().height = Skin.dpToPx(6);
      tabLine.setVisibility(VISIBLE);
    } else {
      tabLine.getLayoutParams().height = 0;
      tabLine.setVisibility(INVISIBLE);
    }
    requestLayout();
  }
	  
	public final void applyStyles(Skin selectedStyle,
			Skin normalStyle,
			Skin pressedStyle) {
		// Worked cases: with all three styles the set is used as given; with none or only one it
		// is invalid. With exactly one missing, it is filled from another: given normal and
		// pressed with selected null, selected becomes the pressed style.
		boolean valid = false;
		this.selectedStyle = selectedStyle;
		this.normalStyle = normalStyle;
		this.pressedStyle = pressedStyle;
		if ((selectedStyle != null) && (normalStyle != null)
				&& (pressedStyle != null)) {
			valid = true;
		} else if ((selectedStyle == null) && (normalStyle == null)
				&& (pressedStyle == null)) {
			valid = false;
		} else if (((selectedStyle == null) && (normalStyle == null))
				|| ((selectedStyle == null) && (pressedStyle == null))
				|| ((normalStyle == null) && (pressedStyle == null))) {
			valid = false;
		} else {
			// exactly one style is missing: fill it in from another one
			valid = true;
			if ((selectedStyle != null) && (normalStyle != null)) {
				this.pressedStyle = selectedStyle;
			} else if ((pressedStyle != null) && (normalStyle != null)) {
				this.selectedStyle = pressedStyle;
			} else if ((pressedStyle != null) && (selectedStyle != null)) {
				this.normalStyle = pressedStyle;
			}
			
		}
		
		// An invalid set leaves stylesApplied false and hides the tab line.
		if (!valid) {
			stylesApplied = false;
			setTabLineVisible(false);
			return;
		}
		stylesApplied = true;
		// Tab backgrounds get the style's radius on the first four corner values, while the tab
		// line pieces get all zero radii.
		if (this.selectedStyle != null) {
			selectedBackground = createNormalDrawable(this.selectedStyle);
			normalLineBackground = createSelectedDrawable(this.selectedStyle);
		}
		
		if (this.normalStyle != null) {
			normalBackground = createNormalDrawable(this.normalStyle);
		}
		
		if (this.pressedStyle != null) {
			pressedBackground = createNormalDrawable(this.pressedStyle);
			pressedLineBackground = createSelectedDrawable(this.pressedStyle);
		}
		View tabLine = tabHost.findViewById(tabLineId);
		// Pressed is added first because StateListDrawable uses the first matching entry; an
		// enabled line shows the selected style's drawable unless it is pressed.
		tabLineBackground = new StateListDrawable();
		tabLineBackground.addState(PRESSED_ENABLED_STATE_SET, pressedLineBackground);
		tabLineBackground.addState(ENABLED_STATE_SET, normalLineBackground);
		tabLine.setBackgroundDrawable(tabLineBackground);
	}
  
	public final void refreshStyles(Skin selectedStyle,
			Skin normalStyle, Skin pressedStyle) {
		// Every tab widget child gets a new background built from the new drawables, whatever kind
		// of indicator it holds.
		applyStyles(selectedStyle, normalStyle, pressedStyle);
		int tabCount = tabs.size();
		for (int tabidex = 0; tabidex < tabCount; tabidex++) {
			View childTab = tabHost.getTabWidget().getChildAt(tabidex);
			childTab.setBackgroundDrawable(createTabBackground());
		}		
	}
	
	/**
	 * Fetches the style's background. When the style has a nonzero corner radius and the drawable
	 * is a RoundedDrawable, it sets the first four radius values to that radius and the last four
	 * to zero.
	 */
	private static Drawable createNormalDrawable(Skin style) {
		Drawable bg = style.getBackgroundDrawable(true);
		int cornerRadius = style.getCornerRadius();
		if (cornerRadius != 0) {
			if (bg instanceof RoundedDrawable) {
				((RoundedDrawable) bg).setCornerRadii(new float[] {
						cornerRadius, cornerRadius, cornerRadius,
						cornerRadius, 0, 0, 0, 0 });
			}
		}
		return bg;
	}
	
	/**
	 * Same source drawable as createNormalDrawable, but when the style has a corner radius all
	 * eight radius values are set to zero.
	 */
	private static Drawable createSelectedDrawable(Skin style) {
		Drawable bg = style.getBackgroundDrawable(true);
		int cornerRadius = style.getCornerRadius();
		if (cornerRadius != 0) {
			if (bg instanceof RoundedDrawable) {
				((RoundedDrawable) bg).setCornerRadii(new float[] { 0, 0, 0, 0, 0,
						0, 0, 0 });
			}
		}
		return bg;
	}

  public final void applyLayoutParams() {
	setLayoutParams(tabLayoutParams);
  }
	
	  
	public final View asView() {
		// Selects the cached index again, so a selection made through setSelectedTab before the
		// view was shown is applied.
		tabHost.setCurrentTab(currentTab);
		return this;
	}

	final StateListDrawable createTabBackground() {
		// Entries are matched from top to bottom, so pressed wins over selected and focused, and
		// enabled is the fallback; a tab that is both pressed and selected shows the pressed
		// drawable. Built from the current background fields, which stay null until applyStyles
		// succeeds.
		StateListDrawable tabBgDrawable = new StateListDrawable();
		tabBgDrawable.addState(PRESSED_FOCUSED_STATE_SET,
				pressedBackground);
		tabBgDrawable.addState(PRESSED_ENABLED_STATE_SET,
				pressedBackground);
		tabBgDrawable.addState(SELECTED_STATE_SET,
				selectedBackground);
		tabBgDrawable.addState(FOCUSED_STATE_SET,
				selectedBackground);
		tabBgDrawable.addState(ENABLED_STATE_SET, normalBackground);
		tabBgDrawable.addState(ENABLED_SELECTED_STATE_SET, selectedBackground);		
		return tabBgDrawable;
	}
	
	private void addTabWithIndicator(TabEntry content, TabSpec spec) {
		Drawable iconDrawable;
		
		// Handle local image file name
		if (content.content instanceof String) {
			// String content names a local image that is loaded as a drawable; any other content
			// goes through Skin.toDrawable.
			KonyMain.getActContext();
			iconDrawable = KonyMain.loadDrawable((String) content.content);
		} else {
			iconDrawable = Skin.toDrawable(content.content);
		}
		
		TabSpec tabSpec = spec.setIndicator(content.name, iconDrawable);
		tabHost.addTab(tabSpec);
		
		// The tab just added is the last TabWidget child, and its height is forced to tabHeight.
		int numTabs = tabHost.getTabWidget().getChildCount();
		
		View tab = tabHost.getTabWidget().getChildAt(numTabs - 1);
		tab.getLayoutParams().height = tabHeight;
		
		if (stylesApplied) {
			tab.setBackgroundDrawable(createTabBackground());
		}
	}
	
	@SuppressWarnings("unchecked")
	public final void addTab(TabEntry content) {
		// The entry is the tab's content factory, so the TabHost builds its view when needed
		// rather than here.
		tabs.add(content);
		TabSpec tabSpec = tabHost.newTabSpec(content.tabId).setContent(content);
		
		if (stylesApplied) {
			// The custom TabItemView indicator is used only when styles are applied and the API
			// level is above 3. setIndicator(View) is found by reflection, and any failure falls
			// back to the label-and-icon indicator.
			if (KonyMain.mSDKVersion > 3) {
				TabItemView tabItemView = new TabItemView(this, KonyMain.getActContext(),
						content);
				try {
					Method setIndicatorMethod = tabSpec.getClass().getMethod(
							"setIndicator", new Class[] { View.class });
					setIndicatorMethod.invoke(tabSpec, tabItemView);
					tabHost.addTab(tabSpec);
				} catch (Exception e) {
					addTabWithIndicator(content, tabSpec);
				}
			} else {
				addTabWithIndicator(content, tabSpec);
			}
		} else {
			addTabWithIndicator(content, tabSpec);
		}
		
		// Set Touch listener
		int cnt = tabHost.getTabWidget().getChildCount();
		tabHost.getTabWidget().getChildAt(cnt - 1)
				.setOnTouchListener(new TabTouchListener(this, cnt - 1));
	}
	
	@Override
	public final void removeTabAt(int index) {
		// Not implemented 
	}
	
	public final void applyMargins(int[] values) {
		// LayoutUtils writes the margins into the shared params, which are then applied to this
		// view.
		LayoutUtils.applyMargins(values, this, tabLayoutParams);
		setLayoutParams(tabLayoutParams);
	}
	
	public final void setPaddingValues(int[] values) {
		// Expects four values in left, top, right, bottom order, the order View.setPadding takes.
		super.setPadding(values[0], values[1], values[2], values[3]);
	}
	
	@Override
	public final void setTabLabel(String tabName) {
		// Not implemented
	}

	public final void cleanup() {
		if (tabHost != null) {
			// Only TabItemView indicators hold extra drawables; the loop stops at the first child
			// that is not one.
			if (stylesApplied && (KonyMain.mSDKVersion > 3)) {
				View tabs = null;
				for (int cnt = 0; cnt < this.tabs.size(); cnt++) {
					tabs = tabHost.getTabWidget().getChildAt(cnt);
					if (tabs instanceof TabItemView) {
						((TabItemView) tabs).cleanup();
						tabs = null;
					} else {
						break;
					}
				}
			}
		}

		if (tabLineBackground != null) {
			// Clearing the callbacks stops each drawable from referring back to a view after it is
			// released.
			tabLineBackground.setCallback(null);
			tabLineBackground = null;
		}
		
		if (normalLineBackground != null) {
			normalLineBackground.setCallback(null);
			Skin.releaseDrawable(normalLineBackground);
			normalLineBackground = null;
		}
		
		if (pressedLineBackground != null) {
			pressedLineBackground.setCallback(null);
			Skin.releaseDrawable(pressedLineBackground);
			pressedLineBackground = null;
		}
		
		if (selectedBackground != null) {
			selectedBackground.setCallback(null);
			Skin.releaseDrawable(selectedBackground);
			selectedBackground = null;
		}
		
		if (normalBackground != null) {
			normalBackground.setCallback(null);
			Skin.releaseDrawable(normalBackground);
			normalBackground = null;
		}
		
		if (pressedBackground != null) {
			pressedBackground.setCallback(null);
			Skin.releaseDrawable(pressedBackground);
			pressedBackground = null;
		}
		
		if (tabs != null) {
			tabs.clear();
			tabs = null;
		}
		// After this the TabHost and the tab list are null, so the bar must not be used again.
		if (tabHost != null) {
			tabHost.setBackgroundDrawable(null);
			this.removeAllViews();
			tabHost = null;
		}
	}
	
	@Override
	public final void onTabChanged(String tabId) {
		// Reports the new index through getSelectedTab, which also updates currentTab.
		if (stateListener != null) {
			stateListener.updateState(TabState.SELECTED_INDEX, getSelectedTab());
		}
	}

	public final void setFocus() {
		// Focusable in touch mode is switched on only long enough for requestFocus to succeed in
		// touch mode, then switched off again.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setFocusableInTouchMode(false);
	}
  
	public final void reapplyStyles() {
		// Rebuilds the drawables from the stored styles; tab backgrounds are replaced only when
		// the styles are valid and the API level is above 3.
		applyStyles(selectedStyle, normalStyle, pressedStyle);
		if (tabHost != null) {
			if (stylesApplied && (KonyMain.mSDKVersion > 3)) {
				for (int cnt = 0; cnt < tabs.size(); cnt++) {
					// Every tab gets a fresh background, whether its indicator is a TabItemView
					// or a plain label-and-icon indicator.
					View tab = tabHost.getTabWidget().getChildAt(
							cnt);
					tab.setBackgroundDrawable(createTabBackground());
				}
			}
		}
	}

	public final void setTabLineShown(boolean lineShowOrHide) {
		setTabLineVisible(lineShowOrHide);
	}

	public final void setHeight(int h) {
		// sizeChanged makes content built afterwards scrollable; the layout request is posted so
		// that it runs after the current message, once the new params are in place.
		sizeChanged = true;
		tabLayoutParams.height = h;
		setLayoutParams(tabLayoutParams);
		post(new RequestLayoutTask(this));
	}

	public final void setStateListener(StateListener listener) {
		this.stateListener = listener;
	}
  	
	public final long getTabWidth() {
		// Returns the configured value, not this bar's measured size.
		return ConfigReader.getLong("TabWidth");
	}

	public final long getTabHeight() {
		return ConfigReader.getLong("TabHeight");
	}
	
	public final void enableScrolling() {
	  this.scrollable = true;
	}
	
	public final void setTabTitle(String title, int index) {
		View view = tabHost.getTabWidget().getChildTabViewAt(index);
		
		// Only a child that has an android.R.id.title view, such as a TabItemView label, is
		// changed; other children are left alone.
		if( view.findViewById(android.R.id.title)!=null) {
			TextView tt = (TextView)view.findViewById(android.R.id.title);
			tt.setText(title);
		}
	}	
		
	public final ArrayList getTabs() {
		
		// Returns the live list, not a copy.
		return this.tabs;
	}
	
	public final TabHost getTabHost() {
		
		return this.tabHost;
	}
}
