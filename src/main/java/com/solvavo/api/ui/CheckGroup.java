/*
 * Arranges CheckItem entries as CheckBox children of this LinearLayout and keeps their skins, tick
 * images, padding and check state in step. addItem builds each box, tags it with its CheckItem and
 * hooks the shared FocusChangeHandler and CheckedChangeHandler, which call back into
 * applyFocusSkin and applyNormalSkin. Tick images and the shared padding offset are read only
 * while a box is built, so skins and images must be set before addItem. attachToParent places the
 * group inside a separate wrapper layout, and the size, weight and gravity setters change
 * itemParams, which only the wrapper receives. suppressNotify lets checkByKey and clearChecked
 * change state without telling the CheckGroupListener.
 */
package com.solvavo.api.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewOutlineProvider;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.ar.TouchHandler;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public final class CheckGroup extends LinearLayout implements PaddingScalable
{
	private Context context;	
	private LayoutParams itemParams;
	private LayoutParams wrapperParams;
	
	private Skin normalSkin;
	private Skin focusSkin;
	private Drawable focusDrawable;
	
	private int[] margins;
	/**
	 * Added in full to each box's padding in addItem, and scaled by a percentage in
	 * applyPaddingPercent; order is left, top, right, bottom.
	 */
	private int[] extraPadding;
	
	private LinearLayout wrapper;
	private ArrayList items;
	CheckGroupListener listener;
	
	/**
	 * Static, so shared by every CheckGroup: -1 means not yet computed, the first addItem in any
	 * group sets it from that group's skins, and later groups reuse it unchanged.
	 */
	private static int baseOffset = -1;
	private boolean attached;
	private OnFocusChangeListener focusListener;
	private OnCheckedChangeListener checkListener;
	private Drawable tickedImage;
	private Drawable untickedImage;
	
	/**
	 * While true, CheckedChangeHandler still swaps skins but does not call the listener.
	 */
	boolean suppressNotify;
	TouchHandler touchHandler;

	/**
	 * Native padding of the most recently added box, as left, top, right, bottom;
	 * applyPaddingPercent uses it for every child.
	 */
	private int[] basePadding;
	/**
	 * Remembered so reapplyPadding can repeat the last scaling.
	 */
	private int paddingPercent;
	private boolean fullSize;
	
    @SuppressLint("NewApi")
	public CheckGroup(Context context)
    {
    	super(context);
    	
    	this.itemParams = null;
    	this.wrapperParams = null;
    	this.normalSkin = null;
    	this.focusSkin = null;
    	this.focusDrawable = null;
    	this.margins = new int[] {0, 0, 0, 0};
    	this.extraPadding = new int[] {0, 0, 0, 0};
    	this.basePadding = new int[] {0, 0, 0, 0};
    	
    	this.attached = false;
    	this.fullSize = false;
    	
    	this.context = context;
    	this.wrapper = null;
    	this.listener = null;
    	
    	this.focusListener = new FocusChangeHandler(this);
    	this.checkListener = new CheckedChangeHandler(this);
    	
		wrapper = new LinearLayout(context);
		this.itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.wrapperParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.items = new ArrayList();
    }
    
    @SuppressLint("NewApi")
	public final void applyOrientation(int orientation)
    {
    	this.setOrientation(orientation);
    }
    
    /**
     * A null skin is ignored and the previous focus skin and drawable are kept; one focusDrawable
     * instance is shared by all items.
     */
    public final void setFocusSkin(Skin focus)
    {
    	if (focus == null)
    		return;
    	
		this.focusSkin = focus;
		this.focusDrawable = this.focusSkin.createBackground(false);
    }

    public final void setNormalSkin(Skin normal)
    {
		this.normalSkin = normal;
    }
    
    /**
     * Needs at least four entries; the local copy is kept, and the given array goes to LayoutUtils
     * with the wrapper and itemParams.
     */
    public final void setMargins(int[] margins)
    {
    	for(int i = 0 ; i < 4 ; i++)
    		this.margins[i] = margins[i];

    	LayoutUtils.applyMargins(margins, wrapper, itemParams);
    }

    public final void setExtraPadding(int[] padding)
    {
    	for (int i = 0; i < 4; i++)
    		this.extraPadding[i] = padding[i];
    }

    public final void applyFocusSkin(TextView item)
    {
    	if (this.focusSkin == null)
    		return;

    	this.focusSkin.applyTo(item);
    	item.setBackgroundDrawable(this.focusDrawable);
    }
    
    /**
     * Restores the box's own background stored on its CheckItem tag, replacing the shared focus
     * drawable; with no tag the background is left as it is.
     */
    public final void applyNormalSkin(TextView item)
    {
    	if (this.normalSkin == null)
    		return;

    	this.normalSkin.applyTo(item);
    	CheckItem tag = (CheckItem) item.getTag();
    	
    	if (tag != null)
    		item.setBackgroundDrawable(tag.background);
    }

    public final void addItem(CheckItem item)
    {
    	// The offset is the larger of the non-negative skin paddings, or 0: normal 3 and focus 5
    	// give 5; normal -1 and focus 2 give 2. The local variable shadows the static field until
    	// it is written back.
    	if (baseOffset == -1)
    	{
    		int normalOffset = 0;
    		int focusOffset = 0;
    		int baseOffset = 0;
    		
    		if (this.normalSkin != null)
    		{
	    		normalOffset = this.normalSkin.getPadding();
	    		if(normalOffset >= 0)
	    			baseOffset = normalOffset;
    		}
    		
    		if (this.focusSkin != null)
    		{
    			focusOffset = this.focusSkin.getPadding();
    			if(focusOffset >= baseOffset)
    				baseOffset = focusOffset;
    		}

    		CheckGroup.baseOffset = baseOffset;
    	}
    	
    	// Items and child views are appended in the same order, so list index i matches child i.
    	this.items.add(item);
    	
    	// create the check box
    	item.checkBox = new CheckBox(this.context);
    	item.checkBox.setText(item.value);
    	// With a description the box is announced with it; without one, on Jelly Bean and later,
    	// the box is hidden from accessibility services.
    	if(item.description != null){
    		item.checkBox.setContentDescription(item.description);
    	} else if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
    		item.checkBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    	}
    	
    	if (this.normalSkin != null)
    		item.background = this.normalSkin.createBackground(false);

    	item.checkBox.setTag(item);
    	item.checkBox.setOnCheckedChangeListener(this.checkListener);
    	
    	// A StateListDrawable maps checked and unchecked states to images; a state with no custom
    	// image falls back to the bundled image for that state.
    	if (this.tickedImage != null || this.untickedImage != null)
    	{
    		// custom tick images, falling back to the bundled ones for a missing state
    		StateListDrawable drawable = new StateListDrawable();
    		if (this.tickedImage != null)
    		{
    			drawable.addState(new int[] {android.R.attr.state_checked}, this.tickedImage);
    		}
    		else
    		{
    			int[] state = {android.R.attr.state_checked};
    			KonyMain.getActContext();
    			drawable.addState(state, KonyMain.loadDrawable("btn_check_on.png"));
    		}
    		if (this.untickedImage != null)
    		{
    			drawable.addState(new int[] {-android.R.attr.state_checked}, this.untickedImage);
    		}
    		else
    		{
    			int[] state = {-android.R.attr.state_checked};
    			KonyMain.getActContext();
    			drawable.addState(state, KonyMain.loadDrawable("btn_check_off.png"));
    		}
    		item.checkBox.setButtonDrawable(((Drawable) drawable).mutate());
    	}
    	item.checkBox.setOnFocusChangeListener(this.focusListener);
    	
    	// Must follow setTag, since applyNormalSkin reads the background from the tag.
    	this.applyNormalSkin(item.checkBox);

    	if (item != null)
    	{
    		// Native padding is read before the offset is added: native left 8, baseOffset 4 and
    		// extra left 2 give 14.
    		basePadding[0] = item.checkBox.getPaddingLeft();
    		basePadding[2] = item.checkBox.getPaddingRight();
	    	basePadding[1] = item.checkBox.getPaddingTop();
	    	basePadding[3] = item.checkBox.getPaddingBottom();
    		
    		item.checkBox.setPadding(
    				basePadding[0] + (CheckGroup.baseOffset + extraPadding[0]),
    				basePadding[1] + (CheckGroup.baseOffset + extraPadding[1]),
    				basePadding[2] + (CheckGroup.baseOffset + extraPadding[2]),
    				basePadding[3] + (CheckGroup.baseOffset + extraPadding[3]));
    	}
    	
    	this.addView(item.checkBox);
    }
    
    /**
     * Only acts when hasFocus is false. Each background is rebuilt from the current normal skin so
     * a changed skin takes effect; with no normal skin, backgrounds are cleared and
     * applyNormalSkin returns early.
     */
    public final void refreshSkins(boolean hasFocus)
    {
    	if (!hasFocus)
    	{
    		int itemCount = this.items.size();
    		for (int i = 0 ; i < itemCount ; i++)
    		{
	    		CheckItem item = (CheckItem) this.items.get(i);
    			
    			if (item == null)
    				continue;
    			
    			if (this.normalSkin != null)
    				item.background = this.normalSkin.createBackground(false);
    			else
    				item.background = null;
    			
    			this.applyNormalSkin(item.checkBox);
    		}
    	}
    }

    /**
     * Clears views and list together so indices stay aligned.
     */
    public final void clearItems()
    {
    	this.removeAllViews();
    	this.items.clear();
    }

    /**
     * Checks the first item whose key matches; it never unchecks others. An empty list or no match
     * only logs a warning when warnings are enabled.
     */
    public final void checkByKey(String key)
    {
    	boolean itemFound = false;
    	
    	CheckItem item = null;
    	for (int i = 0 ; i < this.items.size() ; i++)
    	{
    		item = (CheckItem) this.items.get(i);
    		
    		if (item.key.equals(key))
    		{
    			itemFound = true;
    			break;
    		}
    	}
    	
    	if (itemFound)
    	{
    		this.suppressNotify = true;
    		item.checkBox.setChecked(true);
    		this.suppressNotify = false;
    	}
    	else if (KonyMain.warnLogEnabled)
    	{
    		Log.w("KonyCheckGroup", "CheckGroup: key not found - " + key);
    	}
    }
    
    public final void setItemsEnabled(boolean enable)
    {
    	for (int i = 0 ; i < items.size() ; i++)
    	{
    		CheckItem item = (CheckItem) this.items.get(i);
    		item.checkBox.setEnabled(enable);
    	}
    }
    
    public final void setGroupVisibility(int visible)
    {
    	this.setVisibility(visible);
    	this.wrapper.setVisibility(visible);
    }
    
    /**
     * Width 0 with a weight makes the parent LinearLayout share space by weight; it takes effect
     * when itemParams is next applied to the wrapper.
     */
    public final void setWeight(float weight)
    {
		this.itemParams.width = 0;
		this.itemParams.weight = weight;
    }
    
    public final void setItemGravity(int gravity)
    {
    	this.itemParams.gravity = gravity;
    	this.wrapper.setGravity(gravity);
    }
    
    public final void applyLayoutParams()
    {
    	this.wrapper.setLayoutParams(itemParams);
    }

    /**
     * Runs once: the wrapper takes itemParams and this group is added inside it with
     * wrapperParams.
     */
    public final void attachToParent()
    {
    	if (this.attached)
    		return;
    	
    	this.wrapper.setLayoutParams(itemParams);
    	this.wrapper.addView(this, this.wrapperParams);
    	this.attached = true;
    }
    
	public final View getWrapper()
	{
		return this.wrapper;
	}
	
	public final void setListener(CheckGroupListener listener)
	{
		this.listener = listener;
	}
	
	public final void cleanup()
	{
    	if (this.focusDrawable != null)
    	{
    		this.focusDrawable.setCallback(null);
    		Skin.releaseDrawable(this.focusDrawable);
    	}
    	
    	if (this.items != null)
    	{
	    	int itemCount = this.items.size();
	    	for (int i = 0 ; i < itemCount ; i++)
	    	{
	    		CheckItem item = (CheckItem) this.items.get(i);
	    		
	    		if (item != null)
	    			item.background = null;
	    	}
    	}
    	
    	this.touchHandler = null;
	}
	
	/**
	 * Affects only boxes added later, because addItem reads the image.
	 */
	public final void setTickedImage(Object image)
	{
		if (KonyMain.DEBUG)
			Log.d("KonyCheckGroup", "Setting the ticked Image ");
		if(image instanceof String){
			this.tickedImage = Skin.toDrawable((String) image);
		}
		else
			this.tickedImage = Skin.toDrawable(image);
	}
	
	public final void setUntickedImage(Object image)
	{
		if (KonyMain.DEBUG)
			Log.d("KonyCheckGroup", "Setting the Unticked Image ");
		if(image instanceof String){
			this.untickedImage = Skin.toDrawable((String)image);
		}
		else
			this.untickedImage = Skin.toDrawable(image);
	}
	
	/**
	 * Listener calls are suppressed, and only boxes that are checked are changed.
	 */
	public final void clearChecked()
	{
		this.suppressNotify = true;
		for (int i = 0; i < this.items.size(); i++)
		{
			CheckItem item = (CheckItem) this.items.get(i);
			if (item.checkBox.isChecked())
				item.checkBox.setChecked(false);
		}
		this.suppressNotify = false;
	}
	
	/**
	 * Returns the checked CheckItem objects in insertion order, or an empty array.
	 */
	public final Object[] getCheckedItems()
	{
		ArrayList activeItems = new ArrayList();
		
		for (int i = 0 ; i < this.items.size() ; i++)
		{
			CheckItem item = (CheckItem) items.get(i);
			if (item.checkBox.isChecked())
				activeItems.add(item);
		}
		
		return activeItems.toArray();
	}
	
	/**
	 * Re-running the setters rebuilds focusDrawable from the current focus skin; refreshSkins then
	 * does work only when the group is not focused.
	 */
	public final void refreshState() {
		this.setNormalSkin(this.normalSkin);
		this.setFocusSkin(this.focusSkin);
		
		if (this.isFocused()) {
			this.refreshSkins(true);
		} else {
			this.refreshSkins(false);
		}
	}
	
	/**
	 * Horizontally each box gets an equal share by integer division: 301 over 4 items gives 75.
	 * With no items the loop never runs, so there is no division by zero.
	 */
	@SuppressWarnings("deprecation")
	public final void setWidth(int width) {
		this.itemParams.width = width;
		int itemCount = this.items.size();
		
		if (this.getOrientation() == LinearLayout.HORIZONTAL) {
			for (int i = 0; i < itemCount; i++) {
				CheckItem item = (CheckItem) this.items.get(i);
				item.checkBox.setWidth(width / itemCount);
			}
		} else {
			for (int i = 0; i < itemCount; i++) {
				CheckItem item = (CheckItem) this.items.get(i);
				item.checkBox.setWidth(width);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public final void setHeight(int height) {
		this.itemParams.height = height;
		int itemCount = this.items.size();
		
		if (this.getOrientation() == LinearLayout.VERTICAL) {
			for (int i = 0; i < itemCount; i++) {
				CheckItem item = (CheckItem) this.items.get(i);
				item.checkBox.setHeight(height / itemCount);
			}
		} else {
			for (int i = 0; i < itemCount; i++) {
				CheckItem item = (CheckItem) this.items.get(i);
				item.checkBox.setHeight(height);
			}
		}
	}
	
	/**
	 * A label makes the group announce it and take focus; without one the group is made
	 * unfocusable and, on Jelly Bean and later, hidden from accessibility.
	 */
	@SuppressLint("NewApi")
	public final void setAccessibilityLabel(String label){
		if(label != null){
			setContentDescription(label);
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
			setFocusable(true);
		} else {
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				setFocusable(false);
			} else {
				setContentDescription("");
				setFocusable(false);
			}
		}
	}
	
	
	/**
	 * Each event goes to touchHandler first; the return value still comes from the default, so
	 * interception itself is unchanged.
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (touchHandler != null)
		{
			touchHandler.dispatchTouch(ev);
		}
			
		
		return super.onInterceptTouchEvent(ev);
	}
	
	public final void reapplyPadding()
	{
		CheckGroup.this.applyPaddingPercent(paddingPercent);
	}
	
	/**
	 * Scales extra padding by percent with integer division, then adds baseOffset and native
	 * padding: extra 10 at 50 percent gives 5, plus 4 and 6 gives 15. 15 at 33 percent gives 4.
	 */
	public final void applyPaddingPercent(int percent)
	{
		this.paddingPercent = percent;
		
		int newPadding[] = new int[]{0, 0, 0, 0};

		newPadding[0] = extraPadding[0] * percent / 100;
		newPadding[1] = extraPadding[1] * percent / 100;
		newPadding[2] = extraPadding[2] * percent / 100;
		newPadding[3] = extraPadding[3] * percent / 100;

		newPadding[0] += CheckGroup.baseOffset + basePadding[0];
		newPadding[1] += CheckGroup.baseOffset + basePadding[1];
		newPadding[2] += CheckGroup.baseOffset + basePadding[2];
		newPadding[3] += CheckGroup.baseOffset + basePadding[3];
		
        View child;
        for (int i = 0; i < this.getChildCount(); i++)
        {
        	child = this.getChildAt(i);
        	child.setPadding(newPadding[0], newPadding[1], newPadding[2], newPadding[3]);
        }
	}
	
	public final void setFullSize(boolean fullSize)
	{
		this.fullSize = fullSize;
	}
	
	public final boolean isFullSize()
	{
		return this.fullSize;
	}
	
	/**
	 * Sets elevation on each box, not on the group itself, since super is not called.
	 */
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi")
	public final void setElevation(float elevation){
		int itemCount = this.items.size();
			
		for (int i = 0; i < itemCount; i++) {
			CheckItem item = (CheckItem) this.items.get(i);
			if (item.checkBox != null) {
				item.checkBox.setElevation(elevation);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi")
	public final void setOutlineProvider(ViewOutlineProvider provider){
		int itemCount = this.items.size();
			
		for (int i = 0; i < itemCount; i++) {
			CheckItem item = (CheckItem) this.items.get(i);
			if (item.checkBox != null) {
				item.checkBox.setOutlineProvider(provider);
			}
		}
	}
	
	/**
	 * Returns the live list field, so changes to it affect the group.
	 */
	public final ArrayList getItems(){
		return items;
	}
}
