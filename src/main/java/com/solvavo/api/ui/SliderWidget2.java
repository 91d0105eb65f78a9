/*
 * Connects a scripted slider's property table to an on-screen seek bar and reports user moves back
 * to the scripts. Properties arrive from the widget, layout and skin tables, and are stored in the
 * inherited table. getWidget builds the bar from them once, while the widget is in the backup
 * state, and then switches to the restore state. From then on, setTable and applyProperty push
 * single changes straight to the bar, and cleanup saves the bar's value and returns the widget to
 * backup. The change listener snaps user moves to the step and updates selectedValue, notifies any
 * segment listener, and posts the onSlide and onSelection handlers to the main handler.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import automation.AutomationManager;
import app.segment.WidgetEvent;
import app.segment.WidgetEventListener;
import app.ar.TouchHandler;

import org.json.JSONException;
import org.json.JSONObject;

public final class SliderWidget2 extends LuaWidget {

    /**
     * Property names used as table keys; applyProperty compares them by identity after interning,
     * so their values must stay string literals.
     */
    public static String SELECTED_VALUE_KEY        = "selectedValue";
    public static String ON_SLIDE_KEY              = "onSlide";
    public static String ON_SELECTION_KEY          = "onSelection";
    public static String LEFT_SKIN_KEY             = "leftSkin";
    public static String RIGHT_SKIN_KEY            = "rightSkin";
    public static String THUMB_IMAGE_KEY           = "thumbImage";
    private static String FOCUS_THUMB_IMAGE_KEY    = "focusThumbImage";
    private static String MIN_LABEL_KEY            = "minLabel";
    private static String MAX_LABEL_KEY            = "maxLabel";
    private static String MIN_LABEL_SKIN_KEY       = "minLabelSkin";
    private static String MAX_LABEL_SKIN_KEY       = "maxLabelSkin";
    private static String THUMB_OFFSET_KEY         = "thumbOffset";
    private static String RETAIN_FLOW_HORIZONTAL_ALIGNMENT_KEY = "retainFlowHorizontalAlignment";

    /**
     * Last value computed for the onSlide handler: the progress rounded down to the step and
     * shifted by the minimum.
     */
    private int       currentValue                 = 0;
    /**
     * The actual bar; created in getWidget while in the backup state and set to null in cleanup.
     */
    private SliderWidget seekBar                   = null;

    /**
     * Set to true when a selectedValue or defValue is pushed into the bar, and set to false again
     * when the listener sees a change that neither the user nor userSeeking caused.
     */
    private boolean   valueApplied                 = false;

    private LuaTable  widgetTable;
    private LuaTable  layoutTable;
    private LuaTable  skinTable;
    /**
     * Segment holder and listener pair; both must be set through setWidgetInSegUIDataChageListener
     * before changes are reported to a segment.
     */
    private WidgetEvent mSegUIWidgetDataChangeHolder;
    private WidgetEventListener   segUIDataChangeListener;
    /**
     * When true, right-to-left mirroring of the bar and its labels is skipped; read from
     * retainFlowHorizontalAlignment in getWidget.
     */
    private boolean   retainFlowAlignment          = false;
    /**
     * Minimum as an integer; the bar itself works from zero, and minValue is added back when a
     * value is reported.
     */
    private int       minValue                     = 0;
    /**
     * Holds the range (max minus min), not the raw maximum; for min 20 and max 100 it is 80.
     */
    private int       maxValue                     = 100;

    /**
     * When set, the next progress change is handled as if the user made it; the listener clears it
     * at once, so it covers a single change.
     */
    public boolean   userSeeking                  = false;  

    /**
     * Shared listener for the bar; it is detached while values are set in code and reattached
     * afterwards, so programmatic setup does not reach the script handlers.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

                                                              // Only a change from the user, or one flagged
                                                              // through userSeeking, is snapped, stored and
                                                              // dispatched; any other change only clears
                                                              // valueApplied.
                                                              @Override
                                                                                                                      public  void onProgressChanged( SeekBar seekBar , int progress , boolean fromUser ) {
                                                              
                                                                  if( fromUser || userSeeking ){
                                                                      userSeeking = false;

                                                              // Snapping uses the range in maxValue. With range
                                                              // 100 and step 30 the highest reachable multiple is
                                                              // 3 * 30 = 90.
                                                              int newStepSize = SliderWidget2.this.seekBar.getStep();
                                                              // align the progress value in multiple of stepSize.
                                                              int quotient = SliderWidget2.this.maxValue / newStepSize;
                                                              int updatedProgress = quotient * newStepSize;
                                                              // With a step of 1 every progress is already a
                                                              // multiple, so no snapping is done.
                                                              if (newStepSize > 1 ) {
                                                                  // Progress at or past the last multiple is clamped
                                                                  // to it. With range 100 and step 30, progress 95
                                                                  // becomes 90.
                                                                  if (progress >= updatedProgress) {
                                                                      SliderWidget2.this.seekBar.setProgress(updatedProgress);
                                                                  } else {
                                                                      // Below the last multiple, progress rounds to the
                                                                      // nearest multiple: progress 50 with step 30 gives
                                                                      // round(1.67) = 2, which becomes 60, and progress 40
                                                                      // gives round(1.33) = 1, which becomes 30.
                                                                      float fprogress=(float)progress;
                                                                      quotient = Math.round(fprogress/ (float) newStepSize);
                                                                      updatedProgress = (quotient * newStepSize);
                                                                      SliderWidget2.this.seekBar.setProgress(updatedProgress);
                                                                  }
                                                              }
                                                              // The value is read back from the bar after snapping
                                                              // and written through the parent's setTable, which
                                                              // skips this class's onPropertyChanged forwarding
                                                              // and so does not loop back into the bar.
                                                              SliderWidget2.super.setTable(SliderWidget2.SELECTED_VALUE_KEY, SliderWidget2.this.seekBar.getValue());
                                                              
                                                              
                                                              // A segment is notified only under a flex parent,
                                                              // and only when both the listener and its holder are
                                                              // set; it receives a table holding just
                                                              // selectedValue.
                                                              if(isParentTypeFlex() &&(segUIDataChangeListener!=null) && (mSegUIWidgetDataChangeHolder != null)){
                                                                  //updating the segment model, after data change in widget
                                                                  LuaTable data = new LuaTable();
                                                                  data.setTable(SELECTED_VALUE_KEY, SliderWidget2.this.seekBar.getValue());
                                                                  segUIDataChangeListener.onWidgetEvent(SliderWidget2.this, mSegUIWidgetDataChangeHolder, data);
                                                              }
                                                                                                                              // event result
                                                                LuaTable result = null;
                                                                  // The event result is built only when an event
                                                                  // context is present; otherwise key2 is left out of
                                                                  // the handler bundle below.
                                                                  if(eventContext != null){
                                                               WidgetEventContext context = eventContext;
                                                               SliderWidget2.this.getWidget();
                                                               result = context.buildEventResult(eventContextData, true);
                                                                                                                              }

                                                                  // While automation is recording in RECORD mode, each
                                                                  // user slide is logged as a "slide" action whose
                                                                  // metadata holds the raw, unsnapped progress.
                                                                  if (KonyMain.automationRecording) {
                                                                      if (AutomationManager.getMode() == AutomationManager.Mode.RECORD) {
                                                                          HashMap<String, Object> eventData = new HashMap<String, Object>();
                                                                          eventData.put("widgetType", "slider");
                                                                          eventData.put("ActionType", "slide");
                                                                          JSONObject eventMetaData = new JSONObject();
                                                                          try {
                                                                              // A JSONException here is only logged; the event is
                                                                              // still recorded, with whatever metadata was set.
                                                                              eventMetaData.put("selection", progress);
                                                                          } catch (JSONException e1) {
                                                                              KonyApplication.getKonyLoggerInstance().log(2, "LuaSeekBar", Log.getStackTraceString(e1) );
                                                                          }
                                                                          eventData.put("metadata", eventMetaData);
                                                                          KonyApplication.getKonyAutomationVM().recordEvent(eventData, SliderWidget2.this, result);
                                                                      }
                                                                  }

                                                              // dispatch the onSlide handler asynchronously
                    Object handler = getTable(ON_SLIDE_KEY);
                    // The handler is read from the table at dispatch time, so a handler set or
                    // replaced later takes effect without reattaching the listener.
                    if (handler != LuaNil.nil) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = handler;
                        // Bundle keys read by the main handler: key0 is this widget, key1 the
                        // value as a Double, and key2 the event result when one exists.
                        Bundle b = new Bundle(3);
                        b.putSerializable("key0", SliderWidget2.this);
                        int seekStartVal = SliderWidget2.this.seekBar.getMinValue();
                        int seekBarEndVal = SliderWidget2.this.seekBar.getProgress();
                        
                        // Progress is rounded down to the step, then shifted by the minimum. With
                        // min 10, step 5 and progress 37, the value is 7 * 5 + 10 = 45.
                        int stride = seekBarEndVal / newStepSize;
                        int value = (stride * newStepSize) + seekStartVal;
                        SliderWidget2.this.currentValue = value;
                        // key1 is omitted when the computed value passes max (the bar's max plus
                        // min), so the handler receives no value in that case.
                        if(SliderWidget2.this.currentValue <= SliderWidget2.this.seekBar.getMaxValue() + seekStartVal){
                        b.putSerializable("key1", new Double(currentValue));
                        }
                        // key2 is added only when an event context produced a result.
                        if (result != null) {
                            b.putSerializable("key2", result);
                        }
                        msg.setData(b);
                        KonyMain.getActContext();
                            KonyMain.getHandler().sendMessage(msg);
                        
                    }
                                                                  } else {// value changed programmatically using setTable()
                                                                      // Programmatic changes dispatch nothing; they only
                                                                      // clear the applied flag.
                                                                      SliderWidget2.this.valueApplied = false;
                                                                  }

                                                              }

                                                              public void onStartTrackingTouch( SeekBar bar ) {
                                                              }

                                                              // Releasing the thumb posts onSelection with only
                                                              // the widget under key0. A refresh is then requested
                                                              // whether or not a handler is set.
                                                              public void onStopTrackingTouch( SeekBar bar ) {
                                                                  // dispatch the onSelection handler asynchronously
                        Object handler = getTable(ON_SELECTION_KEY);
                                                                  if( handler != LuaNil.nil ) {
                                                                      Message msg = Message.obtain();
                                                                      msg.what = 1;
                                                                      msg.obj = handler;
                            Bundle b = new Bundle(1);
                            b.putSerializable("key0", SliderWidget2.this);
                                                                      msg.setData(b);

                                                                      KonyMain.getActContext();
                                                                      KonyMain.getHandler().sendMessage(msg);

                                                                  }
                                                                  seekBar.requestRefresh();
                                                              }

                                                          };

    /**
     * Created lazily by ensureTouchListener and cleared in cleanup, so each new bar gets a
     * listener.
     */
    private TouchHandler touchListener = null;
    
       
    /**
     * Cached automation id; kept until the session id passed in differs from the one
     * AutomationManager holds.
     */
    private String uuid = null;

    /**
     * A new random id is generated when none exists or the session changed. The new session id is
     * stored globally, so a call for a different session replaces the id for this widget too.
     */
    public String getUUID(String sessionId, boolean persistentId){
        if (uuid == null || !AutomationManager.sessionId.equals(sessionId) ){
           uuid = UUID.randomUUID().toString();
               AutomationManager.sessionId = sessionId;
        }
        return uuid;
    }
    
    /**
     * Stores the segment listener and holder used by the change listener to push selectedValue
     * changes into a segment's data.
     */
    public void setWidgetInSegUIDataChageListener(WidgetEventListener segUIDataChangeListener, WidgetEvent mSegUIWidgetDataChangeHolder){
         this.segUIDataChangeListener = segUIDataChangeListener;
         this.mSegUIWidgetDataChangeHolder = mSegUIWidgetDataChangeHolder;
    }
    /**
     * Used only by createClone; copies the list and map into new collections, so the clone's table
     * can change without changing this widget's table, although the values themselves are shared.
     */
    private SliderWidget2(SliderWidget2 seg1SliderWidget){
        this.list = new Vector<>(seg1SliderWidget.list);
        this.map = new Hashtable<>(seg1SliderWidget.map);
    }
    /**
     * Builds the slider from a single widget table merged with the platform's slider defaults.
     */
    public SliderWidget2(LuaTable widgetTable) {
        super(widgetTable, WidgetDefaults.getSliderDefaults());
    }

    /**
     * Builds the slider from separate widget, layout and skin tables; widgetTable must not be null
     * because it is read directly, while the layout and skin tables may be null.
     */
    public SliderWidget2(LuaTable widgetTable, LuaTable layoutTable, LuaTable skinTable) {
        // The size hint is the sum of the three tables' entry counts, with a missing table counted
        // as zero.
        super(0, (widgetTable == null ? 0 : widgetTable.map.size()) + (layoutTable == null ? 0 : layoutTable.map.size()) + (skinTable == null ? 0 : skinTable.map.size()), 1f, true);
        this.widgetTable = widgetTable;
        this.layoutTable = layoutTable;
        this.skinTable = skinTable;

        // getting the id
        Object value = widgetTable.getTable(ATTR_WIDGET_ID);
        // The id is copied before any other property, and even when it is nil.
        super.setTable(LuaWidget.ATTR_WIDGET_ID, value);

        // Label texts, label skins and thickness come from the skin table.
        // retainFlowHorizontalAlignment is also set here, from the layout table or false, so it is
        // stored only when a skin table is given.
        if (skinTable != null) {
            value = skinTable.getTable("thickness");
            if (value != LuaNil.nil) {
                super.setTable("thickness", value);
            }

            value = skinTable.getTable(MIN_LABEL_KEY);
            if (value != LuaNil.nil) {
                super.setTable(MIN_LABEL_KEY, value);
            }
            value = skinTable.getTable(MAX_LABEL_KEY);
            if (value != LuaNil.nil) {
                super.setTable(MAX_LABEL_KEY, value);
            }
            
            value = skinTable.getTable(MIN_LABEL_SKIN_KEY);
            if (value != LuaNil.nil) {
                super.setTable(MIN_LABEL_SKIN_KEY, value);
            }
            
            value = skinTable.getTable(MAX_LABEL_SKIN_KEY);
            if (value != LuaNil.nil) {
                super.setTable(MAX_LABEL_SKIN_KEY, value);
            }
            // Without a layout table, or with no entry in it, the alignment flag defaults to
            // false, which leaves right-to-left mirroring active.
            Object paddingParams = layoutTable != null ? layoutTable.getTable(RETAIN_FLOW_HORIZONTAL_ALIGNMENT_KEY) : LuaNil.nil;
            if (paddingParams != LuaNil.nil) {
                super.setTable(RETAIN_FLOW_HORIZONTAL_ALIGNMENT_KEY,
                        paddingParams);
            } else {
                super.setTable(RETAIN_FLOW_HORIZONTAL_ALIGNMENT_KEY, Boolean.FALSE);               
            }
        }

        // init the properties from its parent LuaTable
        super.init(widgetTable, layoutTable, skinTable);

        // Widget-table properties are copied after super.init, so where a key was also set during
        // init, these values overwrite it.
        value = widgetTable.getTable("min");
        if (value != LuaNil.nil) {
            super.setTable("min", value);
        }

        value = widgetTable.getTable("max");
        if (value != LuaNil.nil) {
            super.setTable("max", value);
        }

        value = widgetTable.getTable("step");
        if (value != LuaNil.nil) {
            super.setTable("step", value);
        }

        value = widgetTable.getTable(ON_SLIDE_KEY);
        if (value != LuaNil.nil) {
            super.setTable(ON_SLIDE_KEY, value);
        }

        value = widgetTable.getTable(ON_SELECTION_KEY);
        if (value != LuaNil.nil) {
            super.setTable(ON_SELECTION_KEY, value);
        }

        value = widgetTable.getTable(ATTR_WIDGET_ISVISIBLE);
        if (value != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, value);
        }
        // set the images
        value = widgetTable.getTable(LEFT_SKIN_KEY);
        if (value != LuaNil.nil) {
            super.setTable(LEFT_SKIN_KEY, value);
        }
        value = widgetTable.getTable(RIGHT_SKIN_KEY);
        if (value != LuaNil.nil) {
            super.setTable(RIGHT_SKIN_KEY, value);
        }
        value = widgetTable.getTable(THUMB_IMAGE_KEY);
        if (value != LuaNil.nil) {
            super.setTable(THUMB_IMAGE_KEY, value);
        }
        value = widgetTable.getTable(FOCUS_THUMB_IMAGE_KEY);
        if (value != LuaNil.nil) {
            super.setTable(FOCUS_THUMB_IMAGE_KEY, value);
        }
        // The selected value is stored as given and only applied to the bar later, in getWidget or
        // applyProperty.
        value = widgetTable.getTable(SELECTED_VALUE_KEY);
        if (value != LuaNil.nil) {
            super.setTable(SELECTED_VALUE_KEY, value);
        }

        value = widgetTable.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (value != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, value);
        }

        value = widgetTable.getTable(ATTR_WIDGET_ENABLE);
        if (value != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ENABLE, value);
        }

        // Margin, pixel margin, alignment and container weight are taken only from the layout
        // table.
        if (layoutTable != null) {
            value = layoutTable.getTable(ATTR_WIDGET_MARGIN);
            if (value != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, value);
            }
            value = layoutTable.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
            if (value != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, value);
            }

            value = layoutTable.getTable(ATTR_WIDGET_ALIGNMENT);
            if (value != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ALIGNMENT, value);
            }

            value = layoutTable.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if (value != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, value);
            }
        }

    }

    /**
     * The clone shares no bar with this widget; it copies the property table, segment type,
     * applied flag and visibility, and it gets its own view when its getWidget runs.
     */
    public LuaWidget createClone() {
        SliderWidget2 clone = new SliderWidget2(this);
        clone.copyProperties(this);        
        clone.setSegUIWidgetType();
        // The applied flag is copied after copyProperties, so the clone keeps the original's state
        // rather than a value from the copied properties.
        clone.valueApplied = this.valueApplied;

        // Visibility is applied through setVisibility, so the clone's stored flag is set even
        // before it has a view.
        Object value = getTable(ATTR_WIDGET_ISVISIBLE);
        if (value != LuaNil.nil && value != null) {
            clone.setVisibility(((Boolean) value).booleanValue());
        }

        // mirror the flex properties for right-to-left layouts
        if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            // The clone's left/right properties and padding are mirrored for right-to-left layouts
            // unless the layout has already been swapped.
            clone.swapLeftAndRightProperties();
            Object padding = clone.getTable(ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                Object swapped = swapRTLPaddingValues(padding);
                clone.setTable(ATTR_WIDGET_PADDING, swapped);
            }
        }

        return clone;
    }

    /**
     * Pushes one changed property to the live bar. Keys it does not handle go to the parent
     * implementation, and a nil value for a handled key also falls through to the parent.
     */
    @Override
    protected void applyProperty(Object property, Object value) {
        // In the backup state there is no bar to update; the value stays in the table and is
        // applied when getWidget builds the bar.
        if (widgetState == KONY_WIDGET_BACKUP) {
	    return;
    	}
        // Interning makes the identity comparisons below equivalent to equals against the literal
        // key names.
        property = ((String) property).intern();
        if (property == SELECTED_VALUE_KEY && value != LuaNil.nil) {
            // The value goes into the bar with the listener detached, so a scripted change fires
            // no onSlide. The number is parsed from its text and cut to an int, so 42.9 becomes
            // 42, and a non-numeric string throws NumberFormatException.
            if (widgetState == KONY_WIDGET_RESTORE) {
                seekBar.setOnSeekBarChangeListener(null);
                int newValue = (int) Double.parseDouble(value.toString());
                seekBar.setRawValue(newValue);
                seekBar.applyValue();
                valueApplied = true;
                seekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
            }
        } else if (property == MIN_LABEL_KEY && value != LuaNil.nil) {
            // Labels change only on a live bar. On a mirrored right-to-left bar the min text goes
            // to the right label, to match how getWidget placed it.
            if (widgetState == KONY_WIDGET_RESTORE) {
                // In a mirrored RTL bar getWidget puts the min text on the right, the max on the left.
                if (KonyMain.rtlLayout && isMirroringFlexPropertiesRequiredForRTL() && !retainFlowAlignment) {
                    seekBar.setRightText(((String) value));
                } else {
                    seekBar.setLeftText(((String) value));
                }
            }
        } else if (property == MAX_LABEL_KEY && value != LuaNil.nil) {
            if (widgetState == KONY_WIDGET_RESTORE) {
                if (KonyMain.rtlLayout && isMirroringFlexPropertiesRequiredForRTL() && !retainFlowAlignment) {
                    seekBar.setLeftText(((String) value));
                } else {
                    seekBar.setRightText(((String) value));
                }
            }
        } else if (property == ON_SELECTION_KEY && value != LuaNil.nil) {
            // Setting either handler only ensures the shared listener is attached; the listener
            // looks up the handler itself when it fires.
            seekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
        } else if (property == ON_SLIDE_KEY && value != LuaNil.nil) {
            seekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
        } else if (property == LEFT_SKIN_KEY && value != LuaNil.nil) {
            // A skin that fails to resolve to a Skin is ignored, and the bar keeps its current
            // track source.
            Skin skin = ThemeManager.resolveThemeProperties(value);
            if (skin != null) {
                seekBar.setProgressSourceAlt(skin);
                seekBar.requestRefresh();
            }
        } else if (property == RIGHT_SKIN_KEY && value != LuaNil.nil) {
            Skin skin = ThemeManager.resolveThemeProperties(value);
            if (skin != null) {
                seekBar.setProgressSource(skin);
                seekBar.requestRefresh();
            }
        } else if (property == THUMB_IMAGE_KEY && value != LuaNil.nil) {
            seekBar.setThumbImage(value);
            seekBar.requestRefresh();
        } else if (property == FOCUS_THUMB_IMAGE_KEY && value != LuaNil.nil) {
            seekBar.setThumbPressedImage(value);
            seekBar.requestRefresh();
        } else if (property == ATTR_WIDGET_MARGIN && value != LuaNil.nil
         		/* margins are not applied when the parent is a flex container */
                && !isParentTypeFlex()) {
        // Margins become bar padding in pixels, converted relative to the parent widget.
        seekBar.setPaddingArray(convertMarginsToPixels(value, parentWidget));
        seekBar.requestRefresh();
        } else if (property == ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
            boolean visible = ((Boolean) value).booleanValue();
            seekBar.setContainerVisibility(toVisibility(visible));
        } else if (property == THUMB_OFFSET_KEY && value != LuaNil.nil) {
            // The thumb offset must be a Double; its fraction is dropped.
            seekBar.setThumbOffset2(((Double) value).intValue());
            seekBar.requestRefresh();
        } else if (property == "min" && value != LuaNil.nil) {
            // The range is recomputed from the stored max against the new minimum: min 20 with a
            // stored max of 100 sets the bar's max to 80.
            minValue = ((Double) value).intValue();
            seekBar.setMinValue(minValue);
            // The bar's max holds max minus min, so a max already given is applied again.
            Object max = super.getTable("max");
            if (max != LuaNil.nil) {
                maxValue = ((Double) max).intValue() - minValue;
                seekBar.setMaxValue(maxValue);
            }
            seekBar.requestRefresh();
        } else if (property == "max" && value != LuaNil.nil) {
            // The range uses the minimum already in minValue, so a later change to min recomputes
            // it again from the stored max.
            maxValue = ((Double) value).intValue();
            maxValue = maxValue - minValue;
            seekBar.setMaxValue(maxValue);
            seekBar.requestRefresh();
        } else if (property == "step" && value != LuaNil.nil) {
            // The change listener divides by the bar's step, so zero and negative steps are
            // replaced by 1 before they are stored.
            int newStepSize = ((Double) value).intValue();
            // The default value of stepSize set to 1
            if (newStepSize <= 0) newStepSize = 1;
            seekBar.setStep(newStepSize);
            seekBar.requestRefresh();
        } else if (property == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
            // A LuaTable produces a hint label, while null or nil clears the label; a value of any
            // other type leaves the label as it is.
            if (value != null && value instanceof LuaTable) {
                String hint = getAccessibilityHint((LuaTable) value);
                seekBar.setAccessibilityLabel(hint);
            } else if ( value == null || value == LuaNil.nil ){
                seekBar.setAccessibilityLabel( "" );
            }
        }else {
            super.applyProperty(property, value);
        }
    }

    /**
     * Returns the cached view when one exists. Otherwise, in the backup state it builds a new bar
     * from the stored properties, and in either case it attaches the bar and caches its container
     * as the view.
     */
    @Override
    public View getWidget() {
        if (widgetView != null) {
            return widgetView;
        }
        // The bar is created and set up only in the backup state; in the restore state the
        // existing bar is attached again.
        if (widgetState == KONY_WIDGET_BACKUP) {
            seekBar = new SliderWidget(KonyMain.getActContext());
            // The flag is converted first, and a value that cannot be converted leaves
            // retainFlowAlignment unchanged.
            Object value = super.getTable(RETAIN_FLOW_HORIZONTAL_ALIGNMENT_KEY);
            if (value != LuaNil.nil) {
                value = CommonUtil.convertValue(value, 0);
                if (value != null) {
                    retainFlowAlignment = (Boolean) value;
                }
            }

            value = super.getTable("thickness");
            if (value != LuaNil.nil) {
                int actualValue = (((Double) value).intValue());
                seekBar.setThickness(actualValue);
            }

            value = super.getTable(THUMB_IMAGE_KEY);
            if (value != LuaNil.nil) {
                seekBar.setThumbImage(value);
            }

            value = super.getTable(FOCUS_THUMB_IMAGE_KEY);
            if (value != LuaNil.nil) {
                seekBar.setThumbPressedImage(value);
            }

            value = super.getTable(LEFT_SKIN_KEY);
            if (value != LuaNil.nil) {
                Skin skin = ThemeManager.resolveThemeProperties(value);
                if (skin != null) {
                    seekBar.setProgressSourceAlt(skin);
                }
            }
            value = super.getTable(RIGHT_SKIN_KEY);
            if (value != LuaNil.nil) {
                Skin skin = ThemeManager.resolveThemeProperties(value);
                if (skin != null) {
                    seekBar.setProgressSource(skin);
                }
            }
            value = super.getTable(ATTR_WIDGET_MARGIN);
            /* margins are not applied when the parent is a flex container */
            if(value != LuaNil.nil && !isParentTypeFlex()){
            	seekBar.setPaddingArray(convertMarginsToPixels(value,  parentWidget));
            }

            value = super.getTable(ATTR_WIDGET_PADDING);
            if(value!= LuaNil.nil) {
            	seekBar.setPaddingRect(convertPaddingToPixels(value, parentWidget));
            }
            // With selectedValue present, the bar gets it as a raw value before step, min and max
            // are set, and defValue below replaces it if that is also present.
            value = super.getTable(SELECTED_VALUE_KEY);
            if (value != LuaNil.nil) {
                // The listener stays detached through value, step, min and max setup and is
                // reattached after them, so initial setup fires no events.
                seekBar.setOnSeekBarChangeListener(null);
                int newValue = (int) Double.parseDouble(value.toString());
                seekBar.setRawValue(newValue);
            }

            // The step is set before min and max, and a step of zero or less becomes 1, as in
            // applyProperty.
            value = super.getTable("step");
            if (value != LuaNil.nil) {
                int newStepSize = ((Double) value).intValue();
             // The default value of stepSize set to 1
                if (newStepSize <= 0) newStepSize = 1;
                seekBar.setStep(newStepSize);

            }
            // min is applied before max so that the range below subtracts the new minimum: min 20
            // and max 100 give a bar max of 80.
            value = super.getTable("min");
            if (value != LuaNil.nil) {
                minValue = ((Double) value).intValue();
                seekBar.setMinValue(minValue);
            }
            // When min is absent, minValue keeps its earlier value, which is 0 for a fresh widget,
            // so the range equals max.
            value = super.getTable("max");
            if (value != LuaNil.nil) {
                maxValue = (((Double) value).intValue());
                maxValue = maxValue - minValue;
                seekBar.setMaxValue(maxValue);
            }
            // defValue is applied last of the values and marks the value as applied, taking
            // precedence over selectedValue.
            value = super.getTable("defValue");
            if (value != LuaNil.nil) {
                int newValue = ((Double)value).intValue();
                seekBar.setRawValue(newValue);
                valueApplied = true;
            }
            
            value = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (value != LuaNil.nil) {
                boolean visible = ((Boolean) value).booleanValue();
                seekBar.setContainerVisibility(toVisibility(visible));
            }

            // setting alignment
            value = super.getTable(ATTR_WIDGET_ALIGNMENT);
            // Codes 1 to 9 map onto a 3x3 grid read row by row: 1 is top-left, 5 the centre and 9
            // bottom-right. Any other code centres the bar.
            if (value != LuaNil.nil) {
                int alignmentval = (((Double) value).intValue());
                switch( alignmentval ) {
                    case 1:
                        seekBar.setGravity(Gravity.TOP | Gravity.LEFT);
                        break;
                    case 2:
                        seekBar.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        break;
                    case 3:
                        seekBar.setGravity(Gravity.TOP | Gravity.RIGHT);
                        break;
                    case 4:
                        seekBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        break;
                    case 5:
                        seekBar.setGravity(Gravity.CENTER);
                        break;
                    case 6:
                        seekBar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        break;
                    case 7:
                        seekBar.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                        break;
                    case 8:
                        seekBar.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        break;    
                    case 9:
                        seekBar.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                        break;                    
                    default:
                      seekBar.setGravity(Gravity.CENTER);
                   
                }
            }

            // The thumb offset is applied last of the bar settings, before the listener is
            // reattached.
            value = super.getTable(THUMB_OFFSET_KEY);
            if (value != LuaNil.nil) {
                seekBar.setThumbOffset2(((Double) value).intValue());
            }
           
            // The listener is reattached only here, after every value has been set, so building
            // the bar dispatches no onSlide.
            seekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);

            value = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
            if (value != LuaNil.nil && value instanceof LuaTable) {
                String hint = getAccessibilityHint((LuaTable) value);
                seekBar.setAccessibilityLabel(hint);
            }
            // The state becomes restore before enable and weight are applied, because setEnabled
            // and setWeight touch the bar only in the restore state.
            widgetState = KONY_WIDGET_RESTORE;

            value = super.getTable(ATTR_WIDGET_ENABLE);
            if (value != LuaNil.nil) {
                setEnabled(((Boolean) value).booleanValue());
            }

            // The weight is applied only if setWeight was called earlier, which set weightEnabled.
            if (weightEnabled) {
                setWeight();
            }

            // Event registration runs after the bar exists and the state has switched.
            setWidgetEvents(); // Event registration
            if (KonyMain.widgetIdsEnabled) {
            	setWidgetID(seekBar);
            }
            
            /*
             * for right-to-left layouts the track is mirrored, so the labels
             * and label skins swap sides
             */
            
            if (KonyMain.rtlLayout && isMirroringFlexPropertiesRequiredForRTL() && !retainFlowAlignment) {
                // Rotating 180 degrees around the Y axis mirrors the track horizontally. The max
                // label and skin go on the left and the min on the right, so each label ends up on
                // the side where its value lies.
                seekBar.setRotationY(180);
                // left widget is initialized with max string
                value = super.getTable(MAX_LABEL_KEY);
                if (value != LuaNil.nil) {
                    seekBar.setLeftText(value.toString());
                }
                // right widget is initialized with min string
                value = super.getTable(MIN_LABEL_KEY);
                if (value != LuaNil.nil) {
                    seekBar.setRightText(value.toString());
                }
                
                value = super.getTable(MAX_LABEL_SKIN_KEY);
                if (value != LuaNil.nil) {
                    Skin skin = ThemeManager.resolveThemeProperties(value);
                    if (skin != null) {
                        // leftskin is initialized  with max
                        seekBar.setLeftLabelSource(skin);
                    }
                }

                value = super.getTable(MIN_LABEL_SKIN_KEY);
                if (value != LuaNil.nil) {
                    Skin skin = ThemeManager.resolveThemeProperties(value);
                    if (skin != null) {
                        //right skin is initialized using min skin
                            seekBar.setRightLabelSource(skin);
                    }
                }

            } else {
                // left widget is initialized with min string
                value = super.getTable(MIN_LABEL_KEY);
                if (value != LuaNil.nil) {
                    seekBar.setLeftText(value.toString());
                }
                // right widget is initialized with max string
                value = super.getTable(MAX_LABEL_KEY);
                if (value != LuaNil.nil) {
                    seekBar.setRightText(value.toString());
                }
                
                value = super.getTable(MIN_LABEL_SKIN_KEY);
                if (value != LuaNil.nil) {
                    Skin skin = ThemeManager.resolveThemeProperties(value);
                    if (skin != null) {
                        // leftskin is initialized using min
                        seekBar.setLeftLabelSource(skin);
                    }
                }

                value = super.getTable(MAX_LABEL_SKIN_KEY);
                if (value != LuaNil.nil) {
                    Skin skin = ThemeManager.resolveThemeProperties(value);
                    if (skin != null) {
                        // rightSkin is initialized using max
                        seekBar.setRightLabelSource(skin);
                    }
                }

            }
        }

        // Under a flex parent the bar is added to its container, refreshed, and given the drag
        // touch listener; otherwise it is only attached.
        if( isParentTypeFlex() ){
            seekBar.addToContainer();
            seekBar.refresh();
            ensureTouchListener();
        } else {
            seekBar.attach();
        }

        // The view handed to the layout is the bar's container, not the bar itself; it is cached
        // and returned on later calls.
        widgetView = seekBar.getContainer();

        return widgetView;
    }

    /**
     * Reads the stored property value straight from the table, which is not the bar's live value;
     * selectedValue is refreshed from the bar by user moves and by cleanup.
     */
    public Object getProperty(String property) {
        Object data = super.getTable(property);
        return data;
    }

    /**
     * Stores the value, then forwards the change only once the bar exists; in the backup state the
     * value waits in the table for getWidget.
     */
    @Override
    public void setTable(Object key, Object value) {
        if (((String) key).intern() == RETAIN_FLOW_HORIZONTAL_ALIGNMENT_KEY) {
            super.setTable(RETAIN_FLOW_HORIZONTAL_ALIGNMENT_KEY, value);
        } else {
            super.setTable(key, value);
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    /**
     * Marks the slider as a widget that takes user input.
     */
    public boolean isInputWidget() {
        return true;
    }

    public LuaWidget getParent() {
        return this.parentWidget;
    }

    public String getType() {
        return "Slider";
    }

    /**
     * Calls toString on the stored id, so an id must be set before this is called.
     */
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    /**
     * Maps the property names listed here to a type name, string or double; the table is rebuilt
     * on every call.
     */
    public Hashtable getProperties() {
        Hashtable hash = new Hashtable();
        hash.put(SELECTED_VALUE_KEY, "string");
        hash.put(MIN_LABEL_KEY, "string");
        hash.put(MAX_LABEL_KEY, "string");
        hash.put(THUMB_OFFSET_KEY, "double");
        return hash;
    }

    public LuaWidget getChildWidget( String id ) {
        return null;
    }
    
    public ArrayList<LuaWidget> getChildWidgets(){
        return null;
    }
    
    public String toString() {
        return "Slider: " + getTable(ATTR_WIDGET_ID);
    }

    /**
     * The flag is stored in every state, but the bar's container is changed only while the bar
     * exists.
     */
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);

        if (widgetState == KONY_WIDGET_RESTORE) {
            seekBar.setContainerVisibility(toVisibility(visible));
        }
    }

    /**
     * Width and height are ignored under a flex parent and, elsewhere, are applied only in the
     * restore state, followed by a refresh.
     */
    public void setWidth(final int pixel) {
        if(isParentTypeFlex())
        	return;
        if (widgetState == KONY_WIDGET_RESTORE) {
            seekBar.setWidth(pixel);
            seekBar.requestRefresh();
        }

    }

    public void setHeight(final int pixel) {
        if(isParentTypeFlex())
        	return;
        if (widgetState == KONY_WIDGET_RESTORE) {
            seekBar.setHeight(pixel);
            seekBar.requestRefresh();
        }
    }

    public void setFontColor(final Object[] color) {
    }

    public int getWidth() {
        return 0;
    }

    /**
     * The flag is always stored, and getWidget applies it when it builds the bar. On a live bar,
     * focusability follows the enabled state, so a disabled slider also cannot take focus.
     */
    public void setEnabled(final boolean enable) {
        super.setTable(ATTR_WIDGET_ENABLE, enable);
        if (widgetState == KONY_WIDGET_RESTORE) {
            final SliderWidget w = seekBar;
            final boolean enabled = enable;
            w.setFocusable(enabled);
            w.setEnabled(enabled);
        }
    }

    /**
     * Focus is requested with focusable-in-touch-mode turned on for the call, because Android does
     * not give focus in touch mode to views that are not focusable in touch mode. The flag is then
     * turned off again.
     */
    public void setFocus() {
        if (widgetState == KONY_WIDGET_RESTORE) {
            seekBar.setFocusableInTouchMode(true);
            seekBar.requestFocus();
            seekBar.setFocusableInTouchMode(false);
        }
    }

    /**
     * The parent's cleanup runs first. The bar's current value is then saved to selectedValue
     * before the bar is dropped, so the next bar that getWidget builds starts at that value.
     */
    public void cleanup() {
    	 super.cleanup(); 
        if (seekBar != null) {
            seekBar.release();
            Double value = Double.valueOf(seekBar.getValue());
            super.setTable(SELECTED_VALUE_KEY, value);
            // Clearing the touch listener lets ensureTouchListener attach a fresh one to the next
            // bar.
            this.touchListener = null;
            seekBar = null;
        }
        // The state is set to backup even when no bar existed, so later property changes stay in
        // the table until getWidget runs.
        widgetState = KONY_WIDGET_BACKUP;
    }

    public String getWidgetDefaultProperty() {
        return SELECTED_VALUE_KEY;
    }
    
    /**
     * The parent's touch listener is installed only while automation is recording, while the drag
     * listener is installed in every case. A bar must exist, because the drag listener is stored
     * on it.
     */
    public void setTouchListener() {
        if( KonyMain.automationRecording ) {
            super.setTouchListener();
        }
        ensureTouchListener();
    }
    
    /**
     * Creates the drag listener once per bar and routes each touch event to handleDragEvent; later
     * calls do nothing until cleanup clears it.
     */
    private void ensureTouchListener() {
        if (touchListener == null) {
            touchListener = new TouchHandler() {
                public void dispatchTouch(MotionEvent event) {
                    handleDragEvent(event);
                }
            };
            seekBar.listener = touchListener;
        }
    }

    public View getViewForAutomation() {
        return seekBar;
    }

    /**
     * Weight is stored as a percentage and given to the bar as a fraction: 50 becomes 0.5. Zero or
     * negative weights are ignored, and when there is no bar only weightEnabled is set.
     */
    public void setWeight() {
        weightEnabled = true;
        if (widgetState == KONY_WIDGET_RESTORE) {
            Object value = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if (value != LuaNil.nil) {
                float weightage = ((Double) value).floatValue();
                if (weightage > 0) {
                    seekBar.setWeight(weightage / 100);
                }
            }
        }
    }

    /**
     * Padding and margins are converted to pixels again against the parent after an orientation
     * change; nothing is done while there is no bar.
     */
    public void handleOrientationChange(int value) {
    	if (widgetState == KONY_WIDGET_BACKUP) {
    	    return;
    	}
    	
    	Object marginValue;
    	Object paddingValue;
        	// Padding is reapplied whatever the parent type, while margins, as elsewhere, are
        	// skipped under a flex parent.
        	paddingValue = super.getTable(ATTR_WIDGET_PADDING);
        	if(paddingValue != null && paddingValue != LuaNil.nil){
        		seekBar.setPaddingRect( convertPaddingToPixels( paddingValue, parentWidget ) );
        	}
        	marginValue = super.getTable(ATTR_WIDGET_MARGIN);
        	/* margins are not applied when the parent is a flex container */
            if(marginValue!=null && marginValue!= LuaNil.nil && !isParentTypeFlex()){
            	seekBar.setPaddingArray(convertMarginsToPixels(marginValue,  parentWidget));
            }
	} 
    
    /**
     * Gives callers the same listener instance the widget attaches and detaches itself.
     */
    public SeekBar.OnSeekBarChangeListener getSeekBarChangeListener() {
        return seekBarChangeListener;
    }
    /**
     * The slider's own events, onSlide and onSelection, are placed ahead of the inherited ones.
     */
    @Override
    public String[] getWidgetDefaultEvents() {
        String events[] = {ON_SLIDE_KEY, ON_SELECTION_KEY};
        String[] inheritedEvents = super.getWidgetDefaultEvents();
        events = CommonUtil.concatArrays(events, inheritedEvents);
        return events;
    }
}
