/*
 * Wraps an Android RadioGroup in an outer LinearLayout, and getViewObject hands that LinearLayout
 * to the host layout; addRadioButton builds one RadioButton for each RadioItem. One shared
 * listener reskins a button whenever it is checked or unchecked: the checked button gets the
 * on-focus skin and its cached border drawable, and an unchecked one gets the off-focus skin and
 * the item's own background. The setters collect layout parameters for the container and for the
 * group inside it, and these take effect only when applyLayout or refreshLayout sets them.
 * setHExpand and setOrientation must run before addRadioButton, because buttons read those values
 * only when they are created.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

import app.ar.TouchHandler;
import com.solvavo.api.ui.Skin;
import support.BlurTarget;

public class KonyRadioGroup extends RadioGroup implements BlurTarget{

	public static final String TAG = "KonyRadioGroup";
	private Context context;
	/**
	 * Parameters used when applyLayout places this group inside the container; setHExpand and
	 * setVExpand edit them in place.
	 */
	private LinearLayout.LayoutParams childParams;
	/**
	 * Parameters for the outer container. The width, weight, gravity, margin and height setters
	 * write here, and nothing changes on screen until refreshLayout or applyLayout sets them.
	 */
	private LinearLayout.LayoutParams containerParams = null;

	private Skin offFocusSkin = null;
	private Skin onFocusSkin = null;
    /**
     * One drawable built from the on-focus skin and set as the background of whichever button is
     * checked; cleanup releases it.
     */
    private Drawable onFocusBackground = null;
	private int margins[] = new int[] { 0, 0, 0, 0 };
	private int padding[] = new int[] { 0, 0, 0, 0 };
	/**
	 * Scratch copy of the last created button's default padding in left, top, right, bottom order,
	 * filled by applyButtonPadding and reused by determinePadding.
	 */
	private int buttonPadding[] = new int[] { 0, 0, 0, 0 };

    // Position Constants
    public static final int KONY_WIDGET_POS_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
    public static final int KONY_WIDGET_POS_TOP_CENTER = Gravity.TOP | Gravity.CENTER;
    public static final int KONY_WIDGET_POS_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
    public static final int KONY_WIDGET_POS_MIDDLE_LEFT = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    public static final int KONY_WIDGET_POS_MIDDLE_CENTER = Gravity.CENTER;
    public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
    public static final int KONY_WIDGET_POS_BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
    public static final int KONY_WIDGET_POS_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER;
    public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;

	private LinearLayout container = null;
	private float baseWeight = 0;

	private RadioItem lastSelected = null;

	public ArrayList<RadioItem> entries;

    public BlurOverlay blurRenderer = null;

    /**
     * -1 means not yet measured. The first addRadioButton fixes it at the widest skin border, so
     * skins set after the first add don't change it.
     */
    private int focusBorder = -1;

    /**
     * This field and the three below hold the default padding of the most recently created
     * RadioButton, captured before any skin or padding is applied.
     */
    private int buttonPadBottom;

    private int buttonPadLeft;

    private int buttonPadRight;

    private int buttonPadTop;

    /**
     * Shared by every button; it finds the RadioItem through the button tag, which addRadioButton
     * sets before attaching this listener.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            RadioItem item = (RadioItem)buttonView.getTag();

            if (isChecked) {
			applyOnFocusSkin(item.button);
            }else{
                applyOffFocusSkin(item.button);
            }
        }
    };

    /**
     * Mirrors the value passed to setOrientation so addRadioButton can choose between weighted and
     * full-width buttons.
     */
    private int orientation;
    private boolean hExpand;
    public boolean layoutApplied = false;

	private Drawable tickedImage = null;
	private Drawable untickedImage = null;
	public TouchHandler motionEventListener;

	/**
	 * Rebuilds the shared on-focus background on each call, which is why handleOrienationChange
	 * calls this again.
	 */
	public void setOnFocusSkin(Skin skin) {
		onFocusSkin = skin;
        //keep the border drawable to apply it separately
        onFocusBackground = onFocusSkin.createBackground(false);
	}


	/**
	 * Pairs a value, matched by setSelectedItem, with the label shown on its button. button stays
	 * null until addRadioButton creates it, and background is the off-focus background restored
	 * when the item is unchecked.
	 */
	public class RadioItem {

		public String value;
		public String label;
        public String description = "";
        public Drawable background = null;
		public RadioButton button;

		public RadioItem(String value, String name) {
			this.value = value;
			this.label = name;
		}		

		public void setDescription(String desc ) {
		    description = desc;
		}
		
		@Override
		public String toString() {
			return label.toString();
		}
		public RadioButton getButton() {
			return button;
		}

	}

	public void setOffFocusSkin(Skin skin) {
		offFocusSkin = skin;
	}
	
	public Skin getOnFocusSkin() {
		return onFocusSkin;
	}

	public Skin getOffFocusSkin() {
		return offFocusSkin;
	}


	private boolean paddingInPixels = false;

	private int paddingPercent;

	/**
	 * Both parameter sets start at wrap-content, and the group is not placed inside the container
	 * until applyLayout.
	 */
	public KonyRadioGroup(Context context) {
		super(context);
		this.context = context;
		container = new LinearLayout(context);
		containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		entries = new ArrayList<RadioItem>();
	}

	/**
	 * Copies the first four values, so a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public void setMargins(int margins[]) {
		for (int i = 0; i < 4; i++) {
			this.margins[i] = margins[i];
		}
		LayoutUtils.applyMargins(this.margins, container, containerParams);
	}

	/**
	 * Unlike View.setPadding, this array form stores group padding that is added to each existing
	 * button's padding. It uses maxFocusBorder as it is now, while addRadioButton uses the cached
	 * focusBorder.
	 */
	public void setPadding(int padding[]) {
        for (int i = 0; i < 4; i += 1) {
            this.padding[i] = padding[i];
        }
        int count = entries.size();
        if (count > 0) {
			int maxBorder = maxFocusBorder();
			for (int i = 0; i < count; i += 1) {
                applyButtonPadding(entries.get(i), maxBorder);
			}
		}
    }

	public void applyOnFocusSkin(TextView v) {
		if (onFocusSkin != null) {
			onFocusSkin.applyTo(v);
            //Apply border specifically.
            v.setBackgroundDrawable(onFocusBackground);
		}
	}
	
	 /**
     * Gets the object that was selected in this group.
     *
     * @return  Selected Object object or null if there is no selection.
     */
    public RadioItem getSelectedObject(){
    	// RadioGroup gives an id to each button added without one, so the checked id leads back to
    	// the button and then to its RadioItem tag; with nothing checked the id is -1 and no view
    	// is found.
    	int selId = getCheckedRadioButtonId();
    	View rb = findViewById(selId);
    	if(rb != null) {
    		 return (RadioItem) rb.getTag();
    	}
    	else {
    		return null;
    	}
    }

    /**
     * If neither skin is set, the button is left as it is.
     */
    public void applyOffFocusSkin(TextView v) {
		if (offFocusSkin != null) {
			offFocusSkin.applyTo(v);
            //Apply border specifically.
            RadioItem item = (RadioItem)v.getTag();
            if(item != null){
                v.setBackgroundDrawable(item.background);
            }
		} else if (onFocusSkin != null) {
            // Without an off skin, the unchecked button drops the on-focus look and border for the
            // look of a text view without a skin.
            Skin.applyDefault(v, false);
            RadioItem item = (RadioItem)v.getTag();
            if(item != null){
                v.setBackgroundDrawable(item.background);
            }
		}
	}

	/**
	 * Applies the skin and then sets its text color and size explicitly; a null skin does nothing.
	 */
	public void applySkin(TextView v, Skin skin) {
		if (skin != null) {
			skin.applyTo(v);
			v.setTextColor(skin.getTextColor());
			v.setTextSize(skin.getTextSize());
		}
	}

	/**
	 * Returns the larger border width of the two skins, or 0 if neither is set; off border 2 and
	 * on border 4 give 4. Padding every button by this width reserves room for the thicker border.
	 */
	public int maxFocusBorder() {
		int b = 0;
		if (offFocusSkin != null) {
			int offBorder = offFocusSkin.getBorderWidth();
			b = (offBorder >= b ? offBorder : b);
		}
		if (onFocusSkin != null) {
			int onBorder = onFocusSkin.getBorderWidth();
			b = (onBorder >= b ? onBorder : b);
		}
		return b;
	}

	/**
	 * Each side is default button padding plus border plus group padding: default left 8, border 2
	 * and group left 5 give 15.
	 */
	private void applyButtonPadding(RadioItem item, int maxBorder) {
        if(item != null){
            buttonPadding[0] = buttonPadLeft;
            buttonPadding[2] = buttonPadRight;
            buttonPadding[1] = buttonPadTop;
            buttonPadding[3] = buttonPadBottom;
            int left = buttonPadding[0] + (maxBorder + padding[0]);
            int top = buttonPadding[1] + (maxBorder + padding[1]);
            int right = buttonPadding[2] + (maxBorder + padding[2]);
            int bottom = buttonPadding[3] + (maxBorder + padding[3]);
            item.button.setPadding(left, top, right, bottom);
        }
    }

	public void addRadioButton(RadioItem item) {
        if (focusBorder == -1) {
            focusBorder = maxFocusBorder();
        }
        entries.add(item);
		item.button = new RadioButton(context);
		// set text on button
		item.button.setText(item.label);
		// Read right after construction, before any setPadding call, so these are the platform
		// defaults for a fresh RadioButton.
		buttonPadLeft =  item.button.getPaddingLeft();
		buttonPadRight = item.button.getPaddingRight();
		buttonPadBottom = item.button.getPaddingBottom();
		buttonPadTop = item.button.getPaddingTop();

        // description starts as "", so only an explicit null takes the else branch and hides the
        // button from accessibility on API 16 and above.
        if(item.description != null){
            item.button.setContentDescription(item.description);
        }else{
            if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN){
                item.button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }

        // Built before applyOffFocusSkin below, which installs it as the button background.
        if(offFocusSkin != null){
            item.background = offFocusSkin.createBackground(false);
        }
  
		item.button.setTag(item);

		item.button.setOnCheckedChangeListener(checkedListener);

		// A custom check drawable is used once either image is set; a state whose image is unset
		// gets null.
		if(tickedImage != null || untickedImage != null){
			item.button.setButtonDrawable(getTickedOrUnTickedImage());
		}

        // Every new button starts unchecked-looking, and then receives padding using the cached
        // border.
        applyOffFocusSkin(item.button);
        applyButtonPadding(item, focusBorder);

        // add button to radio group
        if(hExpand){
    		if(orientation == LinearLayout.HORIZONTAL)
    			addView(item.button, new RadioGroup.LayoutParams( 0,	RadioGroup.LayoutParams.WRAP_CONTENT , (float) 1.0));
    		else
    			addView(item.button, new RadioGroup.LayoutParams( RadioGroup.LayoutParams.MATCH_PARENT,	RadioGroup.LayoutParams.WRAP_CONTENT ));
            }else{
            addView(item.button, new RadioGroup.LayoutParams( RadioGroup.LayoutParams.WRAP_CONTENT,	RadioGroup.LayoutParams.WRAP_CONTENT ));
        }

    }

    /**
     * Records the orientation because addRadioButton reads it when choosing button layout
     * parameters.
     */
    @Override
    public void setOrientation(int i) {
        orientation = i;
        super.setOrientation(i);
    }


    /**
     * Keeps the skins, focusBorder and padding, so items added afterwards reuse them.
     */
    public void clearData(){
		this.removeAllViews();
		entries.clear();
		lastSelected = null;
	}

    public void applySkin() {
        applySkin(isFocused());
    }
	/**
	 * Without focus, each item's off background is rebuilt from the current off skin, or set to
	 * null without one, and only unchecked buttons are reskinned. With focus, only the checked
	 * button gets the on skin and unchecked buttons are left unchanged.
	 */
	public void applySkin(boolean focus) {
        if (!focus) {
            int len = entries.size();
            for (int i = 0; i < len; i++) {
                RadioItem item = entries.get(i);
                if(item != null){
                    if(offFocusSkin != null){
                        item.background = offFocusSkin.createBackground(false);

                    }else{
                        item.background = null;
                    }
                    RadioItem obj = getSelectedObject();
                    if(obj==null || !(obj.button == item.button)){
                        applyOffFocusSkin(item.button);
                    }
                }
            }
        } else {
            RadioItem obj = getSelectedObject();
            if(obj != null){
                applyOnFocusSkin(obj.button);
            }
        }
    }

	/**
	 * A null id clears the check only when something is checked. Otherwise the first item whose
	 * value equals id is checked; RadioGroup then unchecks the previous button, and the listener
	 * reskins both. If nothing matches, the selection stays as it was.
	 */
	public void setSelectedItem(String id) {

		if(id == null) {
			if( getCheckedRadioButtonId() != -1 )
				clearCheck();
			return;
		}
		for (int i = 0; i < entries.size(); i++) {
			RadioItem item = entries.get(i);
			if (item.value.equals(id)) {
				item.button.setChecked(true);
				return;
			}
		}
	}

    /**
     * Sets the View enable/disable state.
     *
     * @param enable
     *            ---Set widget enable/disable mode.
     */
    public void setViewEnabled(boolean enable) {
    	// Only the buttons change state; the group view keeps its own enabled state.
    	RadioButton button = null;
    	for (int i = 0; i < entries.size(); i+=1) {
    		button   = entries.get(i).button;
    		button.setEnabled(enable);
    	}
    }
    
	public void setVisible(boolean vsblty) {
		// Hides or shows only the container, which carries the group once applyLayout has run;
		// setWidgetVisibility below changes both.
		container.setVisibility(vsblty ? View.VISIBLE : View.GONE);
	}


	public void setWidgetVisibility(int visibility) {
		setVisibility(visibility);
		container.setVisibility(visibility);
	}

	public void setWeight(float weight) {
 		// Zero width lets the weight decide the container width inside a LinearLayout parent.
 		containerParams.width = 0;
		containerParams.weight = weight;
	}

	public void setAlign(int position) {
		containerParams.gravity = position;
		container.setGravity(position);
	}

	/**
	 * Besides the parameters, hExpand is read by addRadioButton, so only buttons added afterwards
	 * are spread out.
	 */
	public void setHExpand(boolean h) {
        int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
        int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
		childParams.width= h ? matchParent : wrapContent;
		containerParams.width = h ? matchParent : wrapContent;
        hExpand = h;
	}

	public void setVExpand(boolean v) {
        int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
        int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
        childParams.height = v ? matchParent : wrapContent;
	}

	public void refreshLayout() {
		container.setLayoutParams(containerParams);
	}

	public void applyLayout() {
		
		// Prevents adding this group to the container twice, since adding a view that already has
		// a parent throws IllegalStateException.
		if(layoutApplied){
			return;
		}
		container.setLayoutParams(containerParams);
		container.addView(this, childParams);
		layoutApplied = true;
	}

	public View getViewObject() {
		return container;
	}


    /**
     * Each call makes a new StateListDrawable holding fresh copies from each image's constant
     * state, so buttons don't share drawable state.
     */
    public Drawable getTickedOrUnTickedImage(){

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_checked },tickedImage != null ? tickedImage.getConstantState().newDrawable():tickedImage);
        states.addState(new int[] { -android.R.attr.state_checked }, untickedImage != null ? untickedImage.getConstantState().newDrawable():untickedImage);

        return states;


    }


	/**
	 * Order: drop cached backgrounds, remove views and items, release the images and the on-focus
	 * background, then detach the touch listener and blur.
	 */
	public void cleanup(){
        // release the cached backgrounds of all buttons
        if(entries!=null){
            int gListSize = entries.size();
            for (int i = 0; i < gListSize; i+=1) {
                RadioItem item = entries.get(i);
                if(item != null){
                    item.background = null;
                }
            }
        }

		clearData();

		if(untickedImage != null){
			// The callback is cleared before release so the drawable no longer points back at a
			// view.
			untickedImage.setCallback(null);
			Skin.releaseDrawable(untickedImage);
		}
		if(tickedImage != null){
			tickedImage.setCallback(null);
			Skin.releaseDrawable(tickedImage);
		}
        if(onFocusBackground != null){
            onFocusBackground.setCallback(null);
            Skin.releaseDrawable(onFocusBackground);
        }
		motionEventListener = null;
        removeBlurOnWidget();
	}



	/**
	 * Only stores the image; buttons created after this call use it, and existing buttons keep
	 * their drawable.
	 */
	public void setTickedImage(Object image){

		if(image instanceof String){
			tickedImage = Skin.toDrawable((String)image);
		}else{
			tickedImage = Skin.toDrawable(image);
		}
		
	}

	public void setUnTickedImage(Object image){
		if(image instanceof String){
			untickedImage = Skin.toDrawable((String)image);
		}else{
			untickedImage = Skin.toDrawable(image);
		}
	}

	/**
	 * Setting the skins again rebuilds onFocusBackground, and applySkin(false) rebuilds the item
	 * backgrounds, before the current focus state is reapplied.
	 */
	public void handleOrienationChange(){
        if (this.offFocusSkin != null) {
        	setOffFocusSkin(offFocusSkin);
		}
        if (this.onFocusSkin != null) {
        	setOnFocusSkin(onFocusSkin);
		}
      if(isFocused()) {
        applySkin(true);
      } else {
        applySkin(false);
      }
    }

	/**
	 * Horizontal: each button gets size/len with integer division, so 301 across 3 buttons gives
	 * 100 each. Vertical: each gets the full size. With no entries the loops don't run, so no
	 * division by zero happens.
	 */
	public void setWidth(final int size) {
		containerParams.width = size;
        int len = entries.size();
        if (getOrientation() == HORIZONTAL) {
            for (int i = 0; i < len; i += 1) {
                RadioItem item = entries.get(i);
                item.button.setWidth(size / len);
            }
        } else {
            for (int i = 0; i < len; i += 1) {
                RadioItem item = entries.get(i);
                item.button.setWidth(size);        	    
        }
	}
	}

	/**
	 * Mirror of setWidth: in vertical orientation the height is split by integer division, and
	 * otherwise every button gets the full height.
	 */
	public void setHeight(final int size){
	  	containerParams.height = size;
        int len = entries.size();
        if (getOrientation() == VERTICAL) {
            for (int i = 0; i < len; i += 1) {
                RadioItem item = entries.get(i);
                item.button.setHeight(size / len);           
            }
        } else {
            for (int i = 0; i < len; i += 1) {
                RadioItem item = entries.get(i);
                item.button.setHeight(size);        	    
            }
        }    		        
    	}

    /**
     * A non-null hint becomes the group's description and makes the group focusable. With null,
     * API 16 and above hide the group from accessibility but keep the old description, and older
     * versions clear the description.
     */
    public void setAccessibilityHint(String accessibilityHint) {
        if (accessibilityHint != null) {
            setContentDescription(accessibilityHint);
			setFocusable(true);
			if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN){
            	setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN){
				setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				setFocusable(false);
			}else{
				setContentDescription("");
				setFocusable(false);
			}
        }
    }

	/**
	 * When touch is blocked globally, returning true takes every event from the buttons. Otherwise
	 * the listener sees each event before normal interception.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(KonyMain.isTouchBlocked())
			return true;
		if(motionEventListener!=null)
			motionEventListener.dispatchTouch(ev);   
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setRaiseMotionEventListener(TouchHandler motionEventListener) {
		this.motionEventListener = motionEventListener;
	}


	/**
	 * Reuses the last percentage; before any call it is 0, so only the border and the button
	 * padding apply.
	 */
	public void determinePadding(){
		determinePadding(paddingPercent);
   }

   /**
    * Group padding is scaled with integer division, then focusBorder and the last captured button
    * padding are added. For example, padding 10 at 50% gives 5, plus border 2 and button padding
    * 8, which is 15. The result replaces the padding of every child.
    */
   public void determinePadding(int percentage){
		paddingPercent = percentage;
       int paddingToApply[] = {0,0,0,0};
       paddingToApply[0] = padding[0] * percentage/100;
       paddingToApply[1] = padding[1] * percentage/100;
       paddingToApply[2] = padding[2] * percentage/100;
       paddingToApply[3] = padding[3] * percentage/100;

       paddingToApply[0] += (focusBorder + buttonPadding[0]);
       paddingToApply[1] += (focusBorder + buttonPadding[1]);
       paddingToApply[2] += (focusBorder + buttonPadding[2]);
       paddingToApply[3] += (focusBorder + buttonPadding[3]);

       applyPadding(paddingToApply);
   }

   public void applyPadding(int[] padding){
        for(int i=0; i< this.getChildCount(); i++){
            this.getChildAt(i).setPadding(padding[0],padding[1],padding[2],padding[3]);
        }
    }

    public void setIsPaddingInPixels(boolean isPixels){
        paddingInPixels = isPixels;
    }

    @Override
    public boolean isPaddingInPixels(){
        return paddingInPixels;
    }

	/**
	 * Overrides View.setElevation to apply elevation to the buttons instead of the group; buttons
	 * added later don't receive it.
	 */
	public void setElevation(float elevation){
		int count = entries.size();
		for (int i = 0; i < count; i++) {
			entries.get(i).button.setElevation(elevation);
		}
	}

	/**
	 * Like setElevation, this sets the outline provider on the existing buttons only.
	 */
	public void setOutlineProvider(ViewOutlineProvider outlineProvider){
		int count = entries.size();
		for (int i = 0; i < count; i++) {
			entries.get(i).button.setOutlineProvider(outlineProvider);
		}
	}

	/**
	 * Method to access item elements
	 * @return the list of items of this group.
	 */
	public ArrayList<RadioItem> getDataAdapter(){
		// Returns the live list, not a copy, so changes to it affect what the group tracks.
		return entries;
	}

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The blur learns the new bounds after the children have been laid out.
        super.onLayout(changed, left, top, right, bottom);

        if(blurRenderer != null){
            blurRenderer.layoutBlur(left,top,right,bottom);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The blur state resets after the children have been drawn each frame.
        super.dispatchDraw(canvas);

        if(blurRenderer != null){
            blurRenderer.resetBlurState();
        }
    }

    public void setBlurOnWidget(float blurLevel, float zIndex){
        // One renderer is reused; calling this again re-attaches with the new level and
        // radius.
        if(blurRenderer == null){
            blurRenderer = new BlurOverlay();
        }
        blurRenderer.attachToView(this, blurLevel, (int)zIndex);
    }

    public void removeBlurOnWidget(){
        // Dropping the renderer makes the next setBlurOnWidget create a new one.
        if(blurRenderer != null){
            blurRenderer.detachFromView();
            blurRenderer = null;
        }
    }

    public String getKonyWidgetType(){
        // Reports the widget type through the TAG constant.
        return TAG;
    }
}
