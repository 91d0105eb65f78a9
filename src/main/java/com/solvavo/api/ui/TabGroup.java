package com.solvavo.api.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.animation.FlexNativeView;
import app.layout.MeasurableView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds a vertical list of Tabs that can be expanded and collapsed.
 */
public final class TabGroup extends android.widget.LinearLayout implements Widget, MeasurableView {

	/**
	 * Gravity presets for tab content, each centred vertically.
	 */
	public static int alignLeft = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	public static int alignRight = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	public static int alignCenter  = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
	
	private int[] expandedIndices = null;
	boolean singleSelect = false;
	WidgetState stateListener = null;
	ArrayList tabs = new ArrayList();
	private LinearLayout.LayoutParams params = null;
	private int[] padding = new int[] {0, 0, 0, 0};
	private int[] margins = new int[] {0, 0, 0, 0};
	Context context;
	private boolean wrapped = false;
	private PagingScrollView scrollHolder;
	private LayoutParams scrollParams;
	private int tabHeight = -1;
	private boolean forceScroll = false;
	
	/**
	 * Constructor
	 * @param context
	 */
	public TabGroup(Context context){
		super(context);
		this.context = context;
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.TOP);
		this.setDrawingCacheEnabled(false);
	}
	
	public void setWidgetVisibility(int flags)
	{
		this.setVisibility(flags);
	}
	
	/**
	 * Sets the layout weight of this widget
	 * @param weight
	 */
	public void setWeight(float weight)
	{
		this.params.width = 0;
		this.params.weight = weight;
	}
	
	/**
	 * Applies the skins to every Tab in the group
	 */
	public void applySkins(Skin skin, Skin normalSkin, Skin focusSkin){
		for(Iterator it = tabs.iterator() ; it.hasNext() ; ){
			Tab t = (Tab)it.next();
			t.setSkin(skin);
			t.setFocusSkin(focusSkin);
			t.setNormalSkin(normalSkin);
		}
	}
	
	/**
	 * Removes the Tab at a particular index. If the index is not less than the 
	 * number of Tabs, the operation is discarded.
	 * @param inIndex The index of the Tab that needs to be removed.
	 */
	public void removeTabAt(int inIndex){
		if(inIndex < tabs.size()){
			Tab tab = (Tab)tabs.remove(inIndex);
			removeViewAt(inIndex);
			tab.cleanup();
		}
	}
	
	/**
	 * Removes the Tabs with the given identifier.
	 * @param tabId Identifier of the Tab that needs to be removed.
	 */
	public void removeTabByTag(String tabId){
		for(Iterator it = tabs.iterator() ; it.hasNext() ; ){
			Tab tab = (Tab)it.next();
			if(tab.tabId.equals(tabId)){
				it.remove();
				removeView(tab.getView());
				tab.cleanup();
			}
		}
		
	}
	
	/**
	 * Another convenient way to specify the margins.
	 * @param m Array of four integers specifying the margins.
	 * The array has the layout: [Left, Top, Right, Bottom]
	 */
	public void addMargins(int[] m){
		
		for(int i = 0 ; i < 4 ; i++){
			margins[i] += m[i];
		}
		
		LayoutUtils.applyMargins(m, this, params);
		
	}
	
	/**
	 * Another convenient way to specify the padding.
	 * @param p Array of four integers specifying the padding.
	 * The array has the layout: [Left, Top, Right, Bottom]
	 */
	public void addPadding(int[] p){
		for(int i = 0 ; i < 4 ; i++){
			padding[i] += p[i];
		}
		this.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}
	
	/**
	 * Sets the indices of the Tabs which need to be expanded
	 * @param indices An array of indices which need to be expanded.
	 * If this is set before the actual Tabs are available, the values have
	 * no effect.
	 */
	public void setExpandedIndices(int[] indices){
		
		if(singleSelect){
			expandedIndices = new int[] { indices[0] };
		}else{
		
			expandedIndices = indices;
		}
		
		int nTabs = tabs.size();
		
		for(int i = 0 ; i < expandedIndices.length ; i++){
			if(expandedIndices[i] < nTabs){
				((Tab)tabs.get(expandedIndices[i])).setExpanded(true);
			}
		}
		
		// Walks tabs and indices together, so indices must be ascending; out-of-order ones are
		// collapsed again by this pass.
		for(int i = 0, j = 0 ; j < nTabs ; j++){
			if( (i < expandedIndices.length) && (j == expandedIndices[i]) ){
				if(((Tab)tabs.get(j)).expanded == false){
					((Tab)tabs.get(j)).setExpanded(true);
				}
				i++;
			}else{
				if(((Tab)tabs.get(j)).expanded == true){
					((Tab)tabs.get(j)).setExpanded(false);
				}
			}
		}
	}
	
	/**
	 * Returns the indices of the Tabs which are in the expanded state
	 * @return The indices of the expanded Tabs
	 */
	public int[] getExpandedIndices(){
		int nExpanded = 0;
		
		for(Iterator it = tabs.iterator() ; it.hasNext() ; ){
			Tab t = (Tab)it.next();
			if(t.expanded == true) nExpanded++;
		}
		
		expandedIndices = new int[nExpanded];
		
		int j = 0, i = 0;
		for(Iterator it = tabs.iterator() ; it.hasNext() ; i++){
			Tab t = (Tab)it.next();
			if(t.expanded == true){
				expandedIndices[j] = i;
				j++;
			}
		}
		
		return expandedIndices;
	}
	
	/**
	 * true means #setExpandedIndices() will not treat the argument as an array, 
	 * only the first element will be considered.
	 * @param singleSelect
	 */
	public void setSingleSelect(boolean singleSelect){
		this.singleSelect = singleSelect;
	}
	
	public void cleanup(){
		if(tabs != null){
		for(Iterator it = tabs.iterator() ; it.hasNext() ; ){
			Tab t = (Tab)it.next();
			t.cleanup();
		}
		}
	}
	
	/**
	 * Applies the Layout parameters, also to the scroll container if there is one.
	 */
	public void applyParams(){
		super.setLayoutParams(params);
		
		if(scrollHolder != null){
			scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			scrollParams.height = tabHeight;
			scrollHolder.setLayoutParams(scrollParams);
		}
	}
	
	/**
	 * Syncs the expanded state with the StateListener if defined and returns the view
	 * to be added, wrapped in a scroll container when a height is set or scrolling is forced.
	 */
	public View getWrapper(){
		
		if(stateListener != null){
			stateListener.updateState(GalleryStateKeys.EXPANDED_INDICES, getExpandedIndices());
		}
		
		// A negative height with no forced scroll returns this group directly.
		if(forceScroll == false && tabHeight < 0) return this;
		
		if(scrollHolder == null){
			scrollHolder = new PagingScrollView(KonyMain.getActContext());
			scrollHolder.setScrollContainer(true);
			scrollHolder.setScrollMode(ScrollableBox.MODE_VERTICAL);
			
			TabContainer tc = new TabContainer(context);
			tc.addView(this);
			
			scrollHolder.addView(tc);
		}
		return scrollHolder;

	}
	
	@Override
	public void onHidden(){}
	
	@Override
	public void onVisibilityRequest(boolean visible){}
	
	/**
	 * Sets the required height of the TabGroup
	 * @param height
	 */
	public void setHeight(int height){
		
		tabHeight = height;
		
		if(scrollHolder != null){
			// Creates scrollParams here if applyParams has not done so yet.
			if(scrollParams == null){
				scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			scrollParams.height = tabHeight;
			scrollHolder.setLayoutParams(scrollParams);
			post(new LayoutRequester(this));
		}
	}
	
	@Override
	public void setFocus(){
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}
	
	public void setStateListener(WidgetState listener){
		stateListener = listener;
	}
	
	/**
	 * Makes this TabGroup scrollable.
	 */
	public void markScrollable(){
		forceScroll = true;
	}
	
	/**
	 * Returns the configured width of the tabs
	 * @return
	 */
	public long getDefaultWidth(){
		return FlexNativeView.FlexUnits.getDefaultSize("TabWidth");
	}

	/**
	 * Returns the configured height of the tabs.
	 * @return
	 */
	public long getDefaultHeight(){
		return FlexNativeView.FlexUnits.getDefaultSize("TabHeight");
	}

	/**
	 * Sets the title at the specified Tab
	 * @param title New title
	 * @param index Index of the Tab
	 */
	public void setTabTitle(String title, int index){
		TextView textView = (TextView) (((Tab)tabs.get(index)).getView().findViewById(android.R.id.title));
		textView.setText(title);
	}
}
