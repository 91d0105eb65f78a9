/*
 * Exposes a script-configurable toast as a widget. Property values arrive through the
 * constructor's table or through setTable, are stored in the inherited table and are mirrored into
 * fields; display() then turns them into an Android toast through ToastWrapper. With no
 * ContainerWidget template, showToast builds a plain text toast. With one, display() takes the
 * widget from cloneForTemplate, fills its children from data through widgetDataMap using the ids
 * gathered by collectWidgetIds, and shows its view as a custom toast. updateAlignment resolves the
 * alignConfig offsets against the current display just before each toast, and the layout, focus
 * and tree accessors do nothing.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;

import ny0k.I18nManager;
import app.animation.FlexNativeView;
import app.segment.ValueParser;

public final class ToastWidget extends LuaWidget {
    private static final String TYPE = "Toast";

    // constructor properties
    private String text = "";
    /**
     * Holds Toast.LENGTH_SHORT or Toast.LENGTH_LONG. A script value of exactly 1 selects long, and
     * any other number selects short.
     */
    private int duration = Toast.LENGTH_SHORT;
    /**
     * Holds the alignment code handed to ToastWrapper.setGravity, where 1–4 and 6–9 pick an edge
     * or corner. Any other code, including the fallback 17 (the value of Gravity.CENTER), centres
     * the toast.
     */
    private int gravity = Gravity.CENTER;
    /**
     * Pixel offsets that updateAlignment recomputes from alignConfig x and y before each toast.
     * They are reset to 0 when no activity context exists.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * When true, display() shows nothing unless KonyMain.appState is 1.
     */
    private boolean showOnlyInForeground = false;
    
    // private properties
    private ToastWrapper toaster;
    /**
     * Set by updateAlignment to the screen height minus the status bar, and passed as the
     * available height to a FlexNativeView template.
     */
    private int displayHeight = 0;
    private int displayWidth = 0;
    private int baseGravity = Gravity.CENTER;
    private int baseOffsetX = 0;
    private int baseOffsetY = 0;
    private int defaultDurationFlag = 1;
    private int pendingCount = 0;
    private int pendingOffset = 0;
    private String defaultText = "";
    
    // scratch value while reading properties
    private Object tempValue;

    /**
     * The ContainerWidget currently registered with the widget manager for this toast. It is
     * replaced only through setTemplate.
     */
    private ContainerWidget template = null;
    private LuaTable data = null;
    private LuaTable widgetDataMap = null;
    /**
     * Ids of every widget under the template, plus the template's own id. display() looks each one
     * up when mapping data.
     */
    private LinkedHashSet<String> widgetIds = null;

    /**
     * Concatenation of the shown content and settings, written to the table as
     * "automationProperty" on every toast.
     */
    private String automationProperty = null;

    /**
     * Constructor for ToastWidget. Initializes the text, duration and gravity of the widget. Also creates
     * the toaster with the application context.
     * @param widgetData
     */
    public ToastWidget(LuaTable widgetData){
        super(0,(widgetData!=null?widgetData.map.size():0),1f,true);
        
        // text
        tempValue=widgetData.getTable("text");
        // Each property found in widgetData is first written to the inherited table, the same
        // store setTable uses, and then mirrored into its field. Absent properties keep the field
        // defaults.
        if (tempValue != LuaNil.nil) {
            super.setTable("text", tempValue);
            text = CommonUtil.convertWithFallback(tempValue,2,"").toString();
        }

        //duration
        tempValue=widgetData.getTable("duration");
        if (tempValue != LuaNil.nil) {
            super.setTable("duration", tempValue);
            tempValue = CommonUtil.convertWithFallback(tempValue,1,Toast.LENGTH_SHORT);
            // For example, duration 1 becomes Toast.LENGTH_LONG, while 0 or 2 becomes
            // Toast.LENGTH_SHORT.
            duration = (((Double)tempValue).doubleValue() == 1.0)? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        }
        
        // gravity
        tempValue=widgetData.getTable("alignConfig");
        if (tempValue != LuaNil.nil) {
        	super.setTable("alignConfig", tempValue);
        	if (tempValue instanceof LuaTable) {
        		// A missing gravity entry falls back to 17.0, which ToastWrapper.setGravity treats
        		// as centred.
        		gravity = ((Double)CommonUtil.convertWithFallback(((LuaTable)tempValue).getTable("gravity"),1,17.0)).intValue();
			} else {
				gravity = Gravity.CENTER;
				offsetX = 0;
				offsetY = 0;
			}
        }
        
        tempValue = widgetData.getTable("template");
        if ( tempValue!=LuaNil.nil ) {
        	if (tempValue instanceof String) {
				// A string template is parsed before storing, so display() later reads the parsed
				// object under "template" rather than the string.
				tempValue = ValueParser.parse(tempValue);
			}
			super.setTable("template", tempValue);
			// this.template is still null here, so the first ContainerWidget is simply registered.
			setTemplate(tempValue, this.template);
		}
        tempValue = widgetData.getTable("widgetDataMap");
        if( tempValue!=LuaNil.nil ) {
                super.setTable("widgetDataMap", tempValue);
                widgetDataMap = (LuaTable) tempValue;
        }
        tempValue = widgetData.getTable("data");
        if( tempValue!=LuaNil.nil ) {
            super.setTable("data", tempValue);
            data = (LuaTable) tempValue;
        }
        tempValue = widgetData.getTable("showOnlyInForeground");
        if (tempValue != LuaNil.nil) {
            super.setTable("showOnlyInForeground", tempValue);
            // parseBooleanOrNull gives null for values that are not booleans, and in that case the
            // default false stays.
            tempValue = CommonUtil.parseBooleanOrNull(tempValue);
            if( tempValue!=null ) {
                showOnlyInForeground = ((Boolean)tempValue).booleanValue();
            }
        }

        // The wrapper keeps the application context, so it can build toasts even when no activity
        // is current.
        toaster = new ToastWrapper(KonyMain.getAppContext());
    }

    /**
     * Swaps the registered template only when a ContainerWidget is given; other values leave the
     * current template in place. The old template is cleaned up before the new one is registered,
     * and widgetIds are rebuilt for the new tree.
     */
    private void setTemplate(Object originalTemplate, ContainerWidget existingTemplate) {
        if (originalTemplate instanceof ContainerWidget) {
            final ContainerWidget newTemplate = (ContainerWidget) originalTemplate;
            // Re-setting the same instance returns early, so the template being kept is not
            // cleaned up.
            if (newTemplate == existingTemplate) {
                return;
            }
            if (existingTemplate != null) {
                KonyMain.getWidgetManager().cleanUpWidget(ToastWidget.this, existingTemplate);
            }
            template = newTemplate;
            collectWidgetIds(template);
            KonyMain.getWidgetManager().addWidget(this, newTemplate);
        }
    }

    /**
     * For example, a 1920-pixel-high screen with a 72-pixel status bar yields 1848.
     */
    private static int getDisplayHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels - KonyMain.statusBarHeight;
    }

    private static int getDisplayWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Builds and shows a plain text toast. The gravity field is read as it stands; only the
     * offsets are refreshed here.
     */
    private void showToast(boolean showBasic,  int duration, String txt) {
        // Blank or whitespace-only text shows nothing and leaves alignment and automationProperty
        // unchanged.
        if ( txt.trim().isEmpty() ) {
            return;
        }

        updateAlignment();

        // For example, text "Hi", short duration 0, gravity 17, offsets 0 and foreground flag
        // false give "Hi01700false".
        automationProperty = txt+duration+gravity+offsetX+offsetY+showOnlyInForeground;
        super.setTable("automationProperty", automationProperty);

        // makeText must come before setGravity and show, because both act on the toast created
        // here.
        toaster.makeText(txt, duration);
        // gravity of text toasts only applies up to API level 29
        if( KonyMain.targetSdkVersion<=Build.VERSION_CODES.Q || Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q ) {
            toaster.setGravity(gravity, offsetX, offsetY);
        }
        toaster.show();
    }

    /**
     * Shows the toast. When a template is set, a copy of it is filled from <b>data</b> through
     * widgetDataMap and shown with {@link ToastWrapper#showCustomView(View, int) showCustomView()}.
     * <br>Else, just displays a singular toast with the text.
     * <br>With showOnlyInForeground set, nothing is shown unless the app is in the foreground.
     * @see ToastWrapper#showCustomView(View, int)
     */
    public final void display(){
        if( !showOnlyInForeground || KonyMain.appState==1 ){
            // With no activity context, the template is ignored and the text toast is shown
            // instead.
            if( KonyMain.getActContext()!=null ) {
                Object templateProp = super.getTable("template");
                if (templateProp instanceof ContainerWidget) {
                    // This must run before the clone is sized, since displayHeight feeds
                    // setAvailableHeight and the offsets feed setGravity below.
                    updateAlignment();
                    // Data is applied to the widget returned by cloneForTemplate, not to the
                    // stored template.
                    LuaWidget customWidget = ((ContainerWidget)templateProp).cloneForTemplate(this);
                    if (data!=null) {
                        ContainerWidget templateWidget = (ContainerWidget) customWidget;
                        Hashtable originalDataMap = data.map;
                        // widgetDataMap maps a template widget id to a key in data. For example,
                        // {lblTitle: "title"} with data {title: "Hello"} sets lblTitle's default
                        // property to "Hello".
                        if (this.widgetDataMap!=null) {
                            Hashtable map = this.widgetDataMap.map;
                            
                            for (String id : this.widgetIds) {
                                LuaWidget widget;
                                Object possibleWidget = ((LuaTable)templateWidget).getTable(id);
                                if (possibleWidget != null && possibleWidget != LuaNil.nil && possibleWidget instanceof LuaWidget){
                                    widget = (LuaWidget)possibleWidget;
                                    String widgetType = widget.getType();
                                    // Only these widget types receive mapped data; any other type
                                    // found under the template is left as cloned.
                                    switch (widgetType.intern()) {
                                        case "Label":
                                        case "RichText":
                                        case "Button":
                                        case "Image":
                                        case "Image2": {
                                            Object key = map.get(id);
                                            if (key != null) {
                                                Object eachSet = originalDataMap.get(key);
                                                if (eachSet != null && eachSet != LuaNil.nil) {
                                                    // A table value sets several properties at once
                                                    // through applyWidgetProperties, while any other
                                                    // value goes to the widget's default property.
                                                    if (eachSet instanceof LuaTable) {
                                                        applyWidgetProperties(widget, (LuaTable) eachSet);
                                                    } else {
                                                        ((LuaTable) widget).setTable(widget.getWidgetDefaultProperty(), eachSet);
                                                    }
                                                    // Visibility is recomputed only for widgets that are
                                                    // currently visible. An empty string hides a widget
                                                    // that does not take input, and any other value
                                                    // shows it.
                                                    if((Boolean)((LuaTable)widget).getTable(ATTR_WIDGET_ISVISIBLE)){
                                                        if( eachSet.equals("") && !widget.isInputWidget() ){
                                                            widget.setVisibility(false);
                                                        } else {
                                                            widget.setVisibility(true);
                                                        }
                                                    }
                                                } else {
                                                    new LuaTable();
                                                    // A mapped key with no data hides the widget unless
                                                    // it is a container.
                                                    if(!(widget instanceof ContainerWidget)) widget.setVisibility(false);
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // An entry in data keyed by the template's own id applies its properties
                        // to the whole template root.
                        Object possibleSegdata = originalDataMap.get((String)((LuaTable)templateWidget).getTable(ATTR_WIDGET_ID));
                        if (possibleSegdata instanceof LuaTable)
                            applyWidgetProperties(templateWidget, (LuaTable)possibleSegdata);
                    }
                    View customToastWidget = customWidget.getWidget();
                    if (customToastWidget instanceof FlexNativeView) {
                        ((FlexNativeView) customToastWidget).setUsedInToast(true);
                        ((FlexNativeView) customToastWidget).setAvailableHeight(displayHeight);
                    }

                    // The template's toString stands in for the text in the automation string.
                    this.automationProperty = templateProp.toString()+duration+gravity+offsetX+offsetY+showOnlyInForeground;
                    super.setTable("automationProperty", this.automationProperty);

                    // showCustomView creates a fresh toast with the view wrapped in a
                    // LinearLayout. Gravity is then applied to that toast, here without the
                    // SDK-level check used for text toasts.
                    toaster.showCustomView(customToastWidget, duration);
                    toaster.setGravity(gravity, offsetX, offsetY);
                    toaster.show();
                }else {
                    showToast(true, duration, text);
                }
            } else {
                showToast(true, duration, text);
            }
        }
    }

    /**
     * Refreshes display size and pixel offsets from the stored alignConfig. The offsets change
     * only when alignConfig is a table, and gravity is never touched.
     */
    private void updateAlignment(){
        if( KonyMain.getActContext() != null) {
            displayWidth = getDisplayWidth();
            displayHeight = getDisplayHeight();

            tempValue = super.getTable("alignConfig");
            if (tempValue != LuaNil.nil && tempValue instanceof LuaTable) {
                // x resolves against the display width and y against the height, and a size of -1
                // is replaced by 100.
                offsetX = (int) FlexNativeView.FlexUnits.resolve(FlexNativeView.FlexUnits.parse(((LuaTable) tempValue).getTable("x")), 805306368L, displayWidth != -1 ? displayWidth : 100);
                offsetY = (int) FlexNativeView.FlexUnits.resolve(FlexNativeView.FlexUnits.parse(((LuaTable) tempValue).getTable("y")), 805306368L, displayHeight != -1 ? displayHeight : 100);
            }
        }else{
            // Without an activity, the offsets cannot be resolved, so they fall back to 0.
            offsetX = 0;
            offsetY = 0;
        }
    }

    /**
     * Sets properties of the ToastWidget.
     */
    @Override
    public final void setTable(Object key,Object value){
        // The raw value is stored first, and each case below mirrors it into the matching field.
        super.setTable(key,value);
        switch(((String)key).intern()){
        case "text":
            text = CommonUtil.convertWithFallback(value,2,"").toString();
            break;
        case "duration":
            duration = (((Double)CommonUtil.convertWithFallback(value,1,Toast.LENGTH_SHORT)).doubleValue() == 1.0) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            break;
        case "alignConfig":
            // Every alignConfig update resets gravity and offsets before reading the new table, so
            // a non-table value centres the toast with no offset.
            gravity = Gravity.CENTER;
            offsetX = 0;
            offsetY = 0;
            if(value!=LuaNil.nil && value instanceof LuaTable){
                gravity = ((Double)CommonUtil.convertWithFallback(((LuaTable)value).getTable("gravity"),1,17.0)).intValue();
            }
            break;
        case "template":
			if (value instanceof String) {
				value = ValueParser.parse(value);
				// The stored string is overwritten with the parsed value so display() reads the
				// parsed template.
				super.setTable(key, value);
			}
			setTemplate(value, this.template);
            break;
        case "widgetDataMap":
            if( value!=null && value!=LuaNil.nil ) {
                // A null or nil map clears the mapping, after which display() applies no
                // per-widget data.
                widgetDataMap = (LuaTable) value;
            }else{
                widgetDataMap = null;
            }
            break;
        case "data":
            if( value!=LuaNil.nil ) {
                // A nil value clears data, so the template is shown unfilled.
                data = (LuaTable) value;
            }else{
                data = null;
            }
            break;
        case "showOnlyInForeground":
            // An unreadable value leaves showOnlyInForeground at its previous setting.
            value = CommonUtil.parseBooleanOrNull(value);
            if(value != null){
                showOnlyInForeground = ((Boolean)value).booleanValue();
            }
            break;

        }
    }

    /**
     * Rebuilds widgetIds as every descendant id of rootWidget followed by rootWidget's own id,
     * keeping insertion order. A null root leaves the set empty.
     */
    private void collectWidgetIds(ContainerWidget rootWidget){
        if( widgetIds==null ) {
            widgetIds = new LinkedHashSet<String>();
        }
        widgetIds.clear();

        if (rootWidget == null)
            return;

        final ArrayList<LuaWidget> children = rootWidget.children;
        final int size = rootWidget.children.size();

        for (int i = 0; i < size; i++){
            LuaWidget child = children.get(i);
            if( child instanceof ContainerWidget) {
                // The recursive call clears widgetIds and fills it with the child subtree. The ids
                // gathered before it are saved here and merged back afterwards.
                LinkedHashSet<String> collected = new LinkedHashSet<String>(widgetIds);
                collectWidgetIds((ContainerWidget)child);
                collected.addAll(widgetIds);
                widgetIds = collected;
            }
            // Each child is marked with setSegUIWidgetType as it is visited.
            child.setSegUIWidgetType();
            widgetIds.add(child.getTable(ATTR_WIDGET_ID).toString());
        }
        // The root's id is added last, so a nested container's id follows its children.
        widgetIds.add(rootWidget.getTable(ATTR_WIDGET_ID).toString());
    }

    /**
     * Copies every entry of widgetProperties onto the widget's table in Hashtable enumeration
     * order. The i18n key is replaced by its localized label, and JSNull becomes a Java null.
     */
    private static void applyWidgetProperties(LuaWidget widget, LuaTable widgetProperties) {
        Enumeration keys = widgetProperties.map.keys();
        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            // Keys are interned so the reference comparisons below match equal strings.
            String keyName = ((String)key).intern();
            if (keyName != ATTR_WIDGET_ISVISIBLE) {
                if (keyName == ATTR_WIDGET_ENABLE) {
                    ((LuaTable) widget).setTable(ATTR_WIDGET_ENABLE, widgetProperties.getTable(keyName));
                } else if (keyName == ATTR_WIDGET_Label_I18NKEY) {
                    // The localized string is stored under the label attribute instead of the i18n
                    // key itself.
                    final I18nManager i18n = I18nManager.getInstance(KonyMain.getAppContext());
                    Object i18nKey = i18n.getLocalizedString(new Object[]{widgetProperties.getTable(keyName)});
                    ((LuaTable) widget).setTable(ATTR_WIDGET_LABEL, i18nKey);
                }else{
                    Object value = widgetProperties.getTable(keyName);
                    if(value == JSNull.jsNull){
                        ((LuaTable)widget).setTable(keyName, null);
                    }else{
                        ((LuaTable)widget).setTable(keyName, value);
                    }
                }
            } else {
                ((LuaTable) widget).setTable(ATTR_WIDGET_ISVISIBLE, widgetProperties.getTable(keyName));
            }
        }
    }
    /**
     * Get the Object's type.
     */
    @Override
    public final String getType(){
        // This is the type name that display() sees through getType on child widgets; here it
        // identifies a toast.
        return TYPE;
    }

    /*** 
     * Returns the ID of the Object.
     */
    public final String getID(){
        // A toast has no widget id of its own, so null is returned.
        return null;
    }

    /**
     * Size, orientation, visibility, enabling and focus calls are accepted and ignored, since the
     * toast is never placed in a layout.
     */
    public final void setWidth(int width) {

    }

    public final void setHeight(int height) {

    }

    public final void handleOrientationChange(int orientationFlag) {
    }

    @Override
    public final void setVisibility(boolean isVisible) {
        // Intentionally Blank
    }

    public final void setEnabled(boolean isEnabled) {
        // Intentionally Blank
    }

    public final void setFocus() {
        // Intentionally Blank
    }

    @Override
    public final View getWidget() {
        // No view is returned; the only view ever shown is the cloned template's, and it is handed
        // directly to ToastWrapper.
        return null;
    }

    public final void setWeight() {
        // Intentionally Blank
    }

    /**
     * The toast has no parent, children or readable properties in the widget tree, so these
     * accessors return null or 0.
     */
    public final LuaWidget getParent() {
        return null;
    }

    public final void setFontColor(Object[] foreGroundColor) {
        
    }

    public final int getWidth() {
        return 0;
    }

    public final Object getProperty(String key) {
        return null;
    }

    public final Hashtable getProperties() {
        return null;
    }

    public final LuaWidget getChildWidget(String id) {
        return null;
    }

    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

}
