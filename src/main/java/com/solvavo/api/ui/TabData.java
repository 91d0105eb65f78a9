/*
 * Holds a tab's id, display name and content view provider.
 */
package com.solvavo.api.ui;

final class TabData {
	String tabId = null;
	String name = null;
	ComponentView.ViewProvider contentSource;

	public TabData(TabGroup tabFactory, String id, String name) {
		this.tabId = id;
		this.name = name;
	}
}
