/*
 * Declares the contract a UI component exposes: it returns an Android View and accepts layout,
 * text, enabled and visibility settings, along with attach, detach, cleanup and state-clearing
 * hooks. Three nested interfaces carry callbacks, and ViewProvider supplies a View with an active
 * flag and its own cleanup.
 */
package com.solvavo.api.ui;

import android.view.View;

public abstract interface ComponentView extends TypeNamed
{
	public abstract void cleanup();
	
	public abstract int[] getBounds();
	
	public abstract View getView();
	
	public abstract void setAlignment(int position);
	
	public abstract void setWeight(float weight);
	
	public abstract void setPadding(int[] padding);
	
	public abstract void setMargins(int[] margins);
	
	public abstract void setLocation(int[] clientXY);
	
	public abstract void setVisibility2(int visibility);
	
	public abstract void setText2(String text);
	
	public abstract void setConstraints(Skin height, Skin width, Skin defHeight);
	
	public abstract void setFocus();
	
	public abstract void requestLayout2();
	
	public abstract void setEnabled(boolean state);
	
	public abstract void setAttribute(String attr, int scope);
	
	public abstract void setHeight(int a_pxHeight);
	
	public abstract void setVisible(boolean visible);
	
	/**
	 * Item clicks report the CollapsibleTabView.ButtonHolder that was clicked, while index changes
	 * report only the new int index.
	 */
	public static abstract interface ClickListener
	{
		public abstract void onItemClick(CollapsibleTabView.ButtonHolder curHolder);
		
		public abstract void onIndexChanged(int newIndex);
	}
	
	public static abstract interface ViewProvider
	{
		public abstract View getView();
		
		public abstract boolean isActive();
		
		public abstract void cleanup();
	}
	
	/**
	 * Selection is driven by index for highlighting and by holder plus flag for marking a holder
	 * selected or not.
	 */
	public static abstract interface SelectionListener
	{
		public abstract void clearSelection();
		
		public abstract void setHighlight(int index);
		
		public abstract void setSelectedHolder(CollapsibleTabView.ButtonHolder curHolder, boolean selected);
	}
	
	public abstract void clearState();
	
	public abstract void onAttach();
	
	public abstract void onDetach();
}
