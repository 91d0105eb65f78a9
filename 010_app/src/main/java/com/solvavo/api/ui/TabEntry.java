/*
 * Describes one tab and builds its content when the TabHost asks for it. The content source's view
 * goes into a TabContentLayout, which may be wrapped in a ScrollWrapper, and then the bar's
 * initializer is told which tab index was built.
 */
package com.solvavo.api.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost.TabContentFactory;

import com.solvavo.android.KonyMain;

public final class TabEntry implements TabContentFactory {
	private int contentIndex = 0;
	final TabBarView tabBar;
	String tabId = null;
	String name = null;
	Object content = null;
	TabContent contentSource;
	
	TabEntry(TabBarView tabView, String id, String name,
			Object image, int selIndex) {
		tabBar = tabView;
		this.tabId = id;
		this.name = name;
		this.content = image;
		contentIndex = selIndex;

	}	
	public final String getTabId() {
	  return this.tabId;
	}  
	
	public final View createTabContent(String tagId) {
		// contentSource must be set before the TabHost first calls this, because it supplies the
		// view.
		View contentView = contentSource.createView();		
		
		TabContentLayout tabLayout = new TabContentLayout(this,
				KonyMain.getActContext());
		tabLayout.addView(contentView);
		
		View tabView = tabLayout;
		
		// Scroll
		if (tabBar.scrollable || tabBar.sizeChanged || (tabBar.needsScroll && !contentSource.isScrollable())) {
			ScrollWrapper scroll = new ScrollWrapper(KonyMain.getActContext());
			scroll.setScrollContainer(true);
			scroll.setScrollMode(Layout.DEFAULT_SCROLL_MODE);
			scroll.setLayoutParams(new ViewPager.LayoutParams());
			scroll.addView(tabLayout);
			tabView = scroll;
		}
		
		if (tabBar.tabInitializer != null) {
			tabBar.tabInitializer.initialize(contentIndex);
		}
		return tabView;
	}
}
