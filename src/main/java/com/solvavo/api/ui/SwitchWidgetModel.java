/*
 * Models a two-state switch widget whose properties live in Lua-style tables. Before any view
 * exists, the widget is in the backup state and values are only stored. getWidget then builds a
 * SwitchView from the stored values and moves to the restore state. After that, setTable also
 * passes each change to onPropertyChanged, and applyProperty maps each key onto the view. A
 * selectedIndex of 0 means checked and any other value means unchecked. The checked-change
 * listener writes the new index back and posts the onSlide callback to the main handler. cleanup
 * releases the view and returns the widget to the backup state, so a later getWidget rebuilds the
 * view from the table.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.CompoundButton;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class SwitchWidgetModel extends LuaWidget
{
	private static String leftSideTextKey = "leftSideText";
	private static String rightSideTextKey = "rightSideText";
	/**
	 * Public because it names both the stored checked state and the widget's default property.
	 */
	public static String selectedIndexKey = "selectedIndex";
	public static String onSlideKey = "onSlide";
	/**
	 * Stays null until getWidget runs in the backup state, and cleanup sets it back to null; every
	 * direct view access below is guarded by a restore-state check.
	 */
	private SwitchView switchView = null;
	/**
	 * Only stored here and handed to clones in createClone; the view never reads it in this class.
	 */
	private Object[] fontColorArgs;
	private String TAG = "SWITCH";
	private boolean enabled;
	
	/**
	 * Used by createClone: the list and map get new containers holding the same entries, and
	 * copyProperties fills in the rest.
	 */
	@SuppressWarnings("unchecked")
	private SwitchWidgetModel(SwitchWidgetModel source)
	{
		list = new Vector(source.list);
		map = new Hashtable(source.map);
	}
	
	/**
	 * Builds the widget from a single table merged with the switch defaults supplied by
	 * WidgetDefaults.
	 */
	public SwitchWidgetModel(LuaTable map) 
	{
		super(map, WidgetDefaults.getSwitchDefaults());
	}
	
	/**
	 * basicConf is required, because its widget id is read with no null check; layoutConf and
	 * pspConf may be null and are then skipped.
	 */
	@SuppressWarnings("unchecked")
	public SwitchWidgetModel(LuaTable basicConf, LuaTable layoutConf, LuaTable pspConf) 
	{
		// The size argument is the total entry count of the three tables, with a null table
		// counting as zero; for example 6 + 3 + 0 gives 9.
		super(0, (basicConf != null ? basicConf.map.size() : 0) + (layoutConf != null ? layoutConf.map.size() : 0) + (pspConf != null ? pspConf.map.size() : 0), 1.0f, true);
		mBasicConfig = basicConf;
		mLayoutConfig = layoutConf;
		mPspConfig = pspConf;
		
		Object object = null;
		//initialize parent widget
		super.setTable(ATTR_WIDGET_ID, basicConf.getTable(ATTR_WIDGET_ID));
		//initialize the parent variables
		super.init(basicConf, layoutConf, pspConf);
		
		//set the defaults for this widget
		object = basicConf.getTable(ATTR_WIDGET_SKIN);
		// Only keys that are present are copied, so getWidget falls back to its own defaults for
		// keys that are left unset.
		if (object != LuaNil.nil)
		{
			super.setTable(ATTR_WIDGET_SKIN, object);
		}
		object = basicConf.getTable("highlightOnParentFocus");
		if (object != LuaNil.nil)
		{
			super.setTable("highlightOnParentFocus", object);
		}
		object = basicConf.getTable(leftSideTextKey);
		if (object != LuaNil.nil)
		{
			super.setTable(leftSideTextKey, object);
		}
		object = basicConf.getTable(rightSideTextKey);
		if (object != LuaNil.nil)
		{
			super.setTable(rightSideTextKey, object);
		}
		object = basicConf.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
		if (object != LuaNil.nil)
		{
			super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, object);
		}
		object = basicConf.getTable(ATTR_WIDGET_ISVISIBLE);
		if (object != LuaNil.nil)
		{
			super.setTable(ATTR_WIDGET_ISVISIBLE, object);
		}
		else
		{
			// When no visibility is given, visible is stored as true.
			super.setTable(ATTR_WIDGET_ISVISIBLE, true);
		}
		object = basicConf.getTable(onSlideKey);
		if (object != LuaNil.nil)
		{
			super.setTable(onSlideKey, object);
		}
		object = basicConf.getTable(selectedIndexKey);
		if (object != LuaNil.nil) 
		{
			super.setTable(selectedIndexKey, object);
		}
		object = basicConf.getTable("blur");
		if(object != LuaNil.nil)
		{
			super.setTable("blur",object);
		}
		object = basicConf.getTable("enableHapticFeedback");
		if (object != LuaNil.nil)
		{
			super.setTable("enableHapticFeedback", object);
		}
		object = basicConf.getTable(ATTR_WIDGET_ENABLE);
		if(object != LuaNil.nil)
		{
			super.setTable(ATTR_WIDGET_ENABLE, object);
		}
		// Alignment, weight, padding, margin and vExpand are read only from the layout table,
		// never from the basic one.
		if(layoutConf != null)
		{
			object = layoutConf.getTable(ATTR_WIDGET_ALIGNMENT);
			if (object != LuaNil.nil)
			{
				super.setTable(ATTR_WIDGET_ALIGNMENT, object);
			}
			object = layoutConf.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
			if (object != LuaNil.nil)
			{
				super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, object);
			}
			object = layoutConf.getTable(ATTR_WIDGET_PADDING);
			if(object != LuaNil.nil)
			{
				super.setTable(ATTR_WIDGET_PADDING, object);
			}
			object = layoutConf.getTable(ATTR_WIDGET_MARGIN);
			if(object != LuaNil.nil)
			{
				super.setTable(ATTR_WIDGET_MARGIN, object);
			}
			object = layoutConf.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
			if(object != LuaNil.nil)
			{
				super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, object);
			}
			object = layoutConf.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
			if(object != LuaNil.nil)
			{
				super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, object);
			}
			object = layoutConf.getTable(ATTR_WIDGET_VEXPAND);
			if(object != LuaNil.nil)
			{
				super.setTable(ATTR_WIDGET_VEXPAND, object);
			}
		}
		if (pspConf != null)
		{
			object = pspConf.getTable(ATTR_WIDGET_ANIMATION);
			if(object != LuaNil.nil)
			{
				super.setTable(ATTR_WIDGET_ANIMATION, object);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public final View getWidget() 
	{
		// Once built, the same view object is returned on every call until cleanup clears it.
		if (widgetView != null) 
		{
			return widgetView;
		}
		// In the restore state the existing switchView is reused and only its layout is prepared
		// again below.
		if(widgetState == KONY_WIDGET_BACKUP)
		{
			switchView = new SwitchView(KonyMain.getActContext());
			// Set all the attributes from the backup map.
			Object object = super.getTable(leftSideTextKey);
			String leftValue;
			if (object != LuaNil.nil) 
			{
				if( object instanceof String ) {
					leftValue = (String) object; 
				}
				else { //handle the case for other object.
					// Non-string values are shown through toString, so a number such as 5.0
					// appears as "5.0".
					leftValue = object.toString();
				}
				switchView.setLeftSideText(leftValue);
			}
			object = super.getTable(rightSideTextKey);
			String rightValue;
			if (object != LuaNil.nil) 
			{
				if( object instanceof String ) {
					rightValue = (String) object; 
				}
				else { //handle the case for other object.
					rightValue = object.toString();
				}
				switchView.setRightSideText(rightValue);
			}
			object = super.getTable(ATTR_WIDGET_SKIN);
			if(object != LuaNil.nil)
			{
				Skin skin = ThemeManager.resolveThemeProperties(object);
				// If the theme lookup yields null, the view keeps whatever skin it already has.
				if(skin != null)
				{
					switchView.setSkin(skin);
				}
			}
			object = super.getTable("highlightOnParentFocus");
			if(object != LuaNil.nil)
			{
				switchView.setHighlightOnParentFocus((Boolean)object);
			}

			boolean isVisible = true;	//Default value
			object = super.getTable(ATTR_WIDGET_ISVISIBLE);
			if(object != LuaNil.nil) 
			{
					
				isVisible = (Boolean)object;
			}

			if (isVisible == true) 
			{
				// 0 is the Android View.VISIBLE value; the hidden case goes through toVisibility
				// instead.
				switchView.applyVisibility(visibilityMode, 0);
			} else 
			{
				switchView.applyVisibility(visibilityMode, toVisibility(isVisible));
			}

			object = super.getTable(ATTR_WIDGET_VEXPAND);
			if(object != LuaNil.nil)
			{

				// vExpand is only ever switched on here; setHeight switches it off so that a fixed
				// height can take effect.
				if ((Boolean)object) {
					//need to change the height if vexpand is true
					switchView.setVExpand(true);
				}
			}

			//applying alignment while getting the widget
			object = super.getTable(ATTR_WIDGET_ALIGNMENT);
			if (object != LuaNil.nil) 
			{
				// The stored value must be a Double. Values 1 to 9 form a 3×3 grid read row by
				// row: top, middle, bottom by left, centre, right. For example, 6 becomes RIGHT |
				// CENTER_VERTICAL, and any other number falls back to CENTER.
				switch(((Double) object).intValue())
				{
				case 1:
					switchView.setAlignment(Gravity.LEFT
							| Gravity.TOP);
					break;
				case 2:
					switchView.setAlignment(Gravity.CENTER_HORIZONTAL
							| Gravity.TOP);
					break;
				case 3:
					switchView.setAlignment(Gravity.RIGHT
							| Gravity.TOP);
					break;
				case 4:
					switchView.setAlignment(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					break;
				case 5:
					switchView.setAlignment(Gravity.CENTER);
					break;
				case 6:
					switchView.setAlignment(Gravity.RIGHT
							| Gravity.CENTER_VERTICAL);
					break;
				case 7:
					switchView.setAlignment(Gravity.LEFT
							| Gravity.BOTTOM);
					break;
				case 8:
					switchView.setAlignment(Gravity.CENTER_HORIZONTAL
							| Gravity.BOTTOM);
					break;
				case 9:
					switchView.setAlignment(Gravity.RIGHT
							| Gravity.BOTTOM);
					break;
				default:
					switchView.setAlignment(Gravity.CENTER);
					break;
				}
			}
			//before applying padding, set margin to the widget
			object = super.getTable(ATTR_WIDGET_MARGIN);
			if (object != LuaNil.nil) 
			{
				switchView.setMargins(convertMarginsToPixels(object, parentWidget));
			}
			// Apply the padding from the backup map to the underlying widget.

			//applying padding
			object = super.getTable(ATTR_WIDGET_PADDING);
			if (object != LuaNil.nil) 
			{
				switchView.setPaddings(convertPaddingToPixels(object, parentWidget));
			}
			
			object = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
			if (object != LuaNil.nil && object instanceof LuaTable) 
			{
				LuaTable table = (LuaTable)object;
				Object a11yHiddenObj = table.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
				// Importance stays -1 when the hidden flag is absent, becomes 0 when it is true
				// and 1 when it is false.
				int importance = -1;
				if (a11yHiddenObj != LuaNil.nil) {
					if ((Boolean)a11yHiddenObj) {
						importance = 0;
					} else {
						importance = 1;
					}
				}
				// Passes null as the fallback text here, while applyProperty passes an empty
				// string.
				switchView.setAccessibility(getAccessibilityText((LuaTable)object, null), importance);
			}
			
			//setting initial state
			object = super.getTable(selectedIndexKey);
			if (object != LuaNil.nil) 
			{
				int index = ((Double) object).intValue();
				// Only exactly 0 gives checked; 1.0, 2.0 or -1.0 all leave the switch unchecked.
				if (index == 0) 
				{
					switchView.setChecked(true);
				} 
				else 
				{
					switchView.setChecked(false);
				}
			} 
			else 
			{
				// Writing 1.0 keeps the stored index in step with the unchecked view, so later
				// reads of selectedIndex return a value instead of nil.
				super.setTable(selectedIndexKey, 1.0);
				switchView.setChecked(false);
			}
			//code flow should come inside this if condition only if enableHapticFeedback key has been set either at create time or updated later from a lua.
			object = super.getTable("enableHapticFeedback");
			if ( object != LuaNil.nil ) {
				setEnableHapticFeedback(object);
			}
			
			// The state has to change before setEnabled and setWeight, because both touch the view
			// only in the restore state and would otherwise just store their values.
			super.widgetState = KONY_WIDGET_RESTORE;
			
			object = super.getTable(ATTR_WIDGET_ENABLE);
			if ( object != LuaNil.nil ) {
				setEnabled((Boolean) object);
			}
			if (weightEnabled) 
			{
				setWeight();	// This will carry out all the activites to perform when setWeight is 
				//encountered after calling of the getWidget() 
			}
			// The listener is attached only after the initial setChecked calls, so building the
			// view never fires onSlide.
			switchView.setOnCheckedChangeListener(checkedChangeListener);
			setWidgetEvents();
			if(KonyMain.widgetIdsEnabled)
			{
				setWidgetID(switchView);
			}
		}
		
		// A flex parent takes the switch view itself; any other parent gets the wrapper from
		// getLayoutView, and that wrapper is what gets cached.
		if(isParentTypeFlex()){
			switchView.refreshView();
			widgetView = switchView;
		}else{
			switchView.prepareLayout();
			widgetView = switchView.getLayoutView();
		}
		
		return widgetView;
	}
	
	@Override
	public final void setFocus() 
	{
		if (widgetState == KONY_WIDGET_RESTORE)
		{
			// Touch-mode focusability is turned on only long enough for requestFocus to succeed,
			// then turned off again.
			switchView.setFocusableInTouchMode(true);
			switchView.requestFocus();
			switchView.setFocusableInTouchMode(false);
		}
	}
	
	@Override
	public final void setFontColor(Object[] args) 
	{
		fontColorArgs = args;
	}
	
	@Override
	public final void setVisibility(boolean visible) {
		// The value is stored in every state, so a later getWidget applies it even if it arrives
		// before the view exists.
		super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
		if (widgetState == KONY_WIDGET_RESTORE)
		{
			switchView.applyVisibility(visibilityMode, toVisibility(visible));
		}
	}
	
	@Override
	public final void setTable(Object key, Object value)
	{
		// Always stores the value, but reports the change only once a view exists; earlier values
		// are applied in bulk by getWidget.
		super.setTable(key, value);
		if (widgetState == KONY_WIDGET_RESTORE)
		{
			onPropertyChanged(key, value);
		}
	}
	
	/**
	 * This method is used to get the properties.
	 */

	@SuppressWarnings("unchecked")
	public final Hashtable getProperties() {

		// Lists two property names with their type names; no other property is reported.
		Hashtable properties = new Hashtable();
		properties.put(ATTR_WIDGET_LABEL, "string");
		properties.put(ATTR_WIDGET_SKIN, "table");
		
		return properties;
	}

	/**
	 * 
	 * this method is used to get the value for the property passed in argument.
	 */

	public final Object getProperty(String p) {
		return super.getTable(p);
	}

	public final String getID() 
	{
		return super.getTable(ATTR_WIDGET_ID).toString();

	}

	public final String getType() {
		return "Switch";
	}
	
	public final void handleOrientationChange(int newConfig)
	{
		// Padding and margin are converted to pixels again for the new orientation; in the backup
		// state there is no view, so nothing is done.
		if(widgetState == KONY_WIDGET_BACKUP) return;
		Object object = null;
		//do the handling of padding orientation change
		object = super.getTable(ATTR_WIDGET_PADDING);
		if(object != null && object != LuaNil.nil )
		{
			switchView.setPaddings(convertPaddingToPixels(object, parentWidget));
		}
		
		object = super.getTable(ATTR_WIDGET_MARGIN);
		if (object != null && object != LuaNil.nil ) 
		{
			switchView.setMargins(convertMarginsToPixels(object, parentWidget));
		}
	}

	/**
	 * 
	 * this method is used to set the width of the switch
	 */

	public final void setWidth(int w) {
		// In the backup state the width is dropped, because it is not written to the table.
		if (widgetState == KONY_WIDGET_RESTORE) 
		{
			switchView.setWidth(w);
			switchView.relayout();
		}
	}

	/**
	 * 
	 * this method is used to set the height of the switch
	 */
	public final void setHeight(int h) {
		if (widgetState == KONY_WIDGET_RESTORE) 
		{
			// Turning vExpand off first keeps it from overriding the explicit height.
			switchView.setVExpand(false);
			switchView.setHeight(h);
			switchView.relayout();
		}
	}
	
	@Override
	public final void setWeight() 
	{
		// The flag is set even before the view exists, which is what makes getWidget call
		// setWeight once it reaches the restore state.
		weightEnabled = true;
		if (widgetState == KONY_WIDGET_RESTORE) {
			float weight;
			Object object = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
			if( object != LuaNil.nil ) {
				weight = ((Double)object).floatValue();
				// The stored weight is a percentage, so 50 becomes 0.5; zero or negative weights
				// are ignored.
				if (weight > 0f) {
					switchView.setWeight(weight / 100f);
				}
			}
		}
	}
	
	public final String getWidgetDefaultProperty()
	{
		return selectedIndexKey;
	}
	
	/**
	 * Reacts only to user toggles, because programmatic changes in applyProperty detach it first.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() 
	{
		
		@SuppressWarnings("unchecked")
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) 
		{
			double state = 1;
			if (isChecked) 
			{
				// The inverse of the rule in getWidget: checked stores 0 and unchecked stores 1.
				state = 0;
			}
			//update lua table
			SwitchWidgetModel.super.setTable(selectedIndexKey, state);
			
			// In a flex parent with a segment listener registered, the new index is also reported
			// in a fresh one-entry table.
			if (isParentTypeFlex() && segUIWidgetDataChangeListener != null && mSegUIWidgetDataChangeHolder != null) {
				LuaTable widgetDataMap;
				widgetDataMap = new LuaTable();
				widgetDataMap.setTable(selectedIndexKey, state);
				segUIWidgetDataChangeListener.onWidgetEvent(SwitchWidgetModel.this, mSegUIWidgetDataChangeHolder, widgetDataMap);
			}
			
			LuaTable widgetDataMap = null;
			if( null != eventContext ) {
				widgetDataMap = eventContext.buildEventResult(eventContextData, true);
			}
			final boolean is_ultraLite = KonyMain.ultraLite;
			Object object = getTable(onSlideKey);
			// Everything below happens only when an onSlide callback is stored; without one, the
			// toggle only updates the table.
			if (object != LuaNil.nil) 
			{
				// enable haptic feedback.
				if( enableHapticFeedback && null != widgetView ) {
					widgetView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				}
				reportUIEvent("Touch", "Switch_onSlide");
				// The message carries what = 1, the callback as obj, this widget under key0 and
				// the optional event data under key1, and it is handled later on the main
				// handler's queue.
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = object;
				Bundle b = new Bundle(3);
				b.putSerializable("key0", SwitchWidgetModel.this);
				if( null != widgetDataMap ) {
					b.putSerializable("key1", widgetDataMap);
				}
				msg.setData(b);

				KonyMain.getActContext();
				KonyMain.getHandler().sendMessage(msg);
			}
		}
	};
	
	@Override
	public final LuaWidget getParent() 
	{
		return parentWidget;
	}

	@Override
	public final int getWidth() 
	{
		return 0;
	}

	@Override
	protected final void applyProperty(Object key, Object value) 
	{
		// In the backup state nothing is applied here; the value already in the table is picked up
		// by getWidget.
		if(widgetState == KONY_WIDGET_BACKUP)return;
		// Interning lets the reference comparisons below match the string literals and key fields;
		// the key must be a String or the cast fails.
		String prop = ((String)key).intern();
		
		if (prop == ATTR_WIDGET_ISVISIBLE) 
		{
			if (value == null || value == LuaNil.nil )return;
			Boolean isVisible =  (Boolean)value;
			switchView.applyVisibility(visibilityMode, toVisibility(isVisible));
		}
		else if(prop == ATTR_WIDGET_SKIN)
		{
			if(value == null || value == LuaNil.nil )
			{
				// A nil skin passes null to setSkin and then refreshes the view.
				setSkin(null);
			}
			else
			{
				Skin skin = ThemeManager.resolveThemeProperties(value);
				if(skin != null)setSkin (skin);
			}
		}
		else if(prop == ATTR_WIDGET_MARGIN && value != LuaNil.nil)
		{
			switchView.setMargins(convertMarginsToPixels(value, parentWidget));
			//set the view again for margin change
			switchView.relayout();
		}
		else if(prop == ATTR_WIDGET_PADDING && value != LuaNil.nil)
		{
			switchView.setPaddings(convertPaddingToPixels(value, parentWidget));
			//set the view again for padding change
			switchView.relayout();
		}
		else if(prop == ATTR_WIDGET_ACCESSIBILITY_CONFIG)
		{
			if (value != null && value instanceof LuaTable) 
			{
				LuaTable table = (LuaTable)value;
				Object a11yHiddenObj = table.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
				int importance = -1;
				if (a11yHiddenObj != LuaNil.nil) {
					if ((Boolean)a11yHiddenObj) {
						importance = 0;
					} else {
						importance = 1;
					}
				}
				switchView.setAccessibility(getAccessibilityText((LuaTable)value, ""), importance);
			}
			else if (value == null || value == LuaNil.nil ) 
			{
				// Clearing the config resets the text to empty and the importance to -1, matching
				// the unset state.
				switchView.setAccessibility("", -1);
			}
		}
		else if(prop == "highlightOnParentFocus")
		{
			if (value == null || value == LuaNil.nil ) 
			{
				switchView.setHighlightOnParentFocus(false);
			} 
			else 
			{
				boolean flag = (Boolean)value;
				switchView.setHighlightOnParentFocus(flag);
			}
			switchView.refreshView();
		}
		else if(prop == selectedIndexKey)
		{
			if( value != null && value != LuaNil.nil ) {
				// The listener is detached while the state is set from code, so a Lua assignment
				// neither fires onSlide nor writes the index back.
				switchView.setOnCheckedChangeListener(null);
				int index = ((Double) value).intValue();
				if (index == 0) 
				{
					switchView.setChecked(true);
				} 
				else 
				{
					switchView.setChecked(false);
				}
				switchView.setOnCheckedChangeListener(checkedChangeListener);
			}
		}
		else if(prop == leftSideTextKey)
		{
			if( value != null && value != LuaNil.nil ) {
				String leftValue;
				if( value instanceof String ) {
					leftValue = (String) value; 
				}
				else { //handle the case for other object.
					leftValue = value.toString();
				}
				switchView.setLeftSideText(leftValue);
			}
		}
		else if(prop == rightSideTextKey)
		{
			if( value != null && value != LuaNil.nil ) {
				String rightValue;
				if( value instanceof String ) {
					rightValue = (String) value; 
				}
				else { //handle the case for other object.
					rightValue = value.toString();
				}
				switchView.setRightSideText(rightValue);
			}
		}
		else if(prop == "enableHapticFeedback")
		{
			//code flow should enter inside this method only if key is set either at create time or updated later from a lua.
			setEnableHapticFeedback(value);
		}
		else
		{
			// Any key not handled above is passed, already interned, to the base class.
			super.applyProperty(prop, value);
		}
	}
	
	@Override
	public final LuaWidget getChildWidget(String name) {
		return null;
	}

	@Override
	public final ArrayList<LuaWidget> getChildWidgets() {
		// Returns null rather than an empty list, because a switch has no children.
		return null;
	}
	
	@Override
	public final void setEnabled(boolean value) {
		// The flag is both kept in a field and stored in the table, so a rebuilt view is enabled
		// or disabled to match.
		enabled = value;
		super.setTable(ATTR_WIDGET_ENABLE, value);
		if(widgetState == KONY_WIDGET_RESTORE)
		{
			switchView.setEnabled(value);
		}
		
	}

	/**
	 * Requires an existing switchView; its only caller, applyProperty, runs past the backup-state
	 * guard.
	 */
	private void setSkin(Skin skin)
	{
		switchView.setSkin(skin);
		switchView.refreshView();
	}

	@Override
	public final String toString() 
	{
		return "SwitchWidgetModel: " + getTable(ATTR_WIDGET_ID);
	}
	public final LuaWidget createClone() 
	{
		SwitchWidgetModel widget;
		// Extended widgets are cloned through the extended-widget path; plain ones use the copy
		// constructor and then copyProperties.
		if(super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && (Boolean)super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)){
			widget = (SwitchWidgetModel) createExtendedWidgetClone(this); 
			copyReferanceWidgetProperties(widget);
		} else {
			widget = new SwitchWidgetModel(this);
			widget.copyProperties(this);
		}
		//set the segment UI widget type on the clone
		widget.setSegUIWidgetType();
		
		// Copy font color to clone
		widget.setFontColor(fontColorArgs);
		
		Object object = null;
		//set the visibilty at the clone creation time itself
		object = super.getTable(ATTR_WIDGET_ISVISIBLE);
		// On the fresh clone this call mostly just stores the flag, since the clone has no view
		// yet.
		if (object != LuaNil.nil && object != null ) 
		{
			widget.setVisibility((Boolean)object);
		}

		// Mirrors left and right properties, and swaps the padding, only when this widget's layout
		// is not already swapped and the flex properties need mirroring for RTL.
		if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
			widget.swapLeftAndRightProperties();
			object = widget.getTable(ATTR_WIDGET_PADDING);
			if ( object != LuaNil.nil ) {
				Object newValue = swapRTLPaddingValues(object);
				widget.setTable(ATTR_WIDGET_PADDING, newValue);
			}
		}
		return widget;
	}
	
	@Override
	public final boolean isInputWidget() {
		return true;
	}
	
	@Override
	public final View getViewForAutomation() {
		return switchView;
	}
	
	@Override
	public final void cleanup() 
	{
		// Releases the view before clearing the reference, then returns to the backup state so the
		// next getWidget builds a new view from the table.
		super.cleanup();
		//handle the cleanup of the view and nullify it
		if (switchView != null) 
		{
			//do the cleanup of the view also
			switchView.release();
		}
		switchView = null;
		widgetState = KONY_WIDGET_BACKUP;
	}
	
	@Override
	public final void applyBlurOnView(Object object)
	{
		super.applyBlurOnView(object);
		if(mBlurEnabled && mBlurValue > 0)
		{
			// Values above 100 are capped, so 150 becomes 100; an enabled blur of exactly 0
			// matches neither branch and leaves the view unchanged.
			if(mBlurValue > 100f)mBlurValue=100f;
			// lazily create the blur helper of the view
			if (switchView.blurHelper == null) {
				// The blur helper is created on first use and then reused.
				switchView.blurHelper = new BlurOverlay();
			}
			switchView.blurHelper.attachToView(switchView, mBlurValue, (int)getZIndex());
		}else if(!mBlurEnabled || mBlurValue < 0)
		{
			// A disabled or negative blur resets the value to 0 and clears any blur already on the
			// view.
			mBlurValue = 0;
			switchView.clearBlur();
		}
	}

	@Override
	public final String[] getWidgetDefaultEvents()
	{
		// Puts onSlide first, ahead of the base class's default events.
		return CommonUtil.concatArrays( new String[] {onSlideKey}, super.getWidgetDefaultEvents() );
	}
}
