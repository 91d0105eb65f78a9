/*
 * A horizontal picker whose PickerView2 wheel children sit in this view, which is in turn placed
 * inside a separate container layout that callers get from getContainerView. Callers set skins,
 * margins and sizing, then call attachToParent or updateLayout, which apply the container
 * parameters and restyle every wheel through refreshStyle. Wheels are created or refilled by index
 * through addWheel and setWheelItems. Once a listener is set, wheels report selections back here,
 * and the view maps each wheel to its child index before forwarding to the ItemChangeListener.
 * styleMode switches refreshStyle between two visual treatments.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Collection;

import app.ar.TouchHandler;

public final class PickerView extends LinearLayout implements PickerView2.OnItemSelectedListener, NamedWidget
{
    /**
     * Resolved once in the static initializer by looking up the "wheel_item" layout by name in the
     * app package; getIdentifier yields 0 when no such layout exists.
     */
    private static final int itemLayoutId;

    private Context context;
    private LinearLayout container;

    private LinearLayout.LayoutParams containerLayoutParams;
    private LinearLayout.LayoutParams itemLayoutParams;
    private Skin backgroundStyle;
    private Skin textStyle;
    private ItemChangeListener selectionListener;
    private boolean initialized;
    private boolean matchParent;

    /**
     * The constructor sets 2000 or 2001, and refreshStyle only branches on those two values.
     */
    private int styleMode;
    /**
     * Receives every touch event dispatched to wheels built by addWheel, before the wheel handles
     * it; clearWheels resets it to null.
     */
    TouchHandler touchListener;

    public static interface ItemChangeListener
    {
        void onItemChanged(int wheelIndex, WheelItem selectedItem);
    }

    public static final class WheelItem extends PickerView2.ItemData
    {
        public String label;
        public int    width;

        public WheelItem(String description, String value, int w, String trimmedText)
        {
            label = description;
            this.value = value;
            width = w;
            // Surrounding whitespace is stripped once here, and a null value stays null.
            this.trimmedText = trimmedText != null ? trimmedText.trim() : null;
        }
    }

    public PickerView(KonyMain activity)
    {
        super(activity);
        // Platform versions below 7000 get the framed gradient look (2001), later ones the
        // skin-driven look (2000).
        styleMode = KonyMain.platformVersion < 7000 ? 2001 : 2000;

        context = activity;
        container = new LinearLayout(activity);
        // Used when this view is added to the container; changes made through setMatchParent only
        // reach the view on the next attachToParent.
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Changes from setMatchParent, setContainerWeight and applyMargins take effect only when
        // attachToParent or updateLayout reapplies these parameters to the container.
        containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setTextStyle(Skin styleSpec)
    {
        if (textStyle != styleSpec) {
            textStyle = styleSpec;
        }
    }

    public void setBackgroundStyle(Skin styleSpec)
    {
        if (backgroundStyle != styleSpec) {
            backgroundStyle = styleSpec;
        }
    }

    public void applyMargins(int[] margins)
    {
        LayoutUtils.applyMargins(margins,container,containerLayoutParams);
    }

    /**
     * Insets are read in left, top, right, bottom order, so the array needs at least four entries
     * or indexing throws.
     */
    public void setPaddingValues(int[] insets)
    {
        Rect newPadding = new Rect();
        newPadding.left = insets[0];
        newPadding.top = insets[1];
        newPadding.right = insets[2];
        newPadding.bottom = insets[3];
        setPadding(newPadding.left, newPadding.top, newPadding.right, newPadding.bottom);
    }

    public void attachToParent()
    {
        container.setLayoutParams(containerLayoutParams);
        setGravity(Gravity.CENTER);

        // The check keeps repeated attachToParent calls from adding this view to the container
        // twice.
        if (container.indexOfChild(this) == -1) {
            container.addView(this, itemLayoutParams);
        }

        refreshStyle();
    }

    public void refreshStyle()
    {
        int count = getChildCount();
        Skin spec = backgroundStyle;
        Skin textStyleSpec = textStyle;
        PickerView2.TextStyle tStyle = null;
        // With no background skin in mode 2000, wheels fall back to a fixed default text style; in
        // mode 2001 they receive null.
        if (spec != null) {
            tStyle = new PickerView2.TextStyle(spec.getTextColor(), spec.getTextSize(), spec.getTypefaceStyle(), spec.getTypeface());
        } else if (styleMode == 2000) {
            tStyle = new PickerView2.TextStyle(0x7F000000, 18.0F, 1, null);
        }
        // Every child is assumed to be a PickerView2, because the cast throws for any other view.
        for (int i = 0; i < count; i++) {
            PickerView2 wheel = (PickerView2) getChildAt(i);
            Drawable bgDrawable = null;
            Drawable topBgDrawable = null;

            if (spec != null) {
                bgDrawable = spec.createBackground(false);
                if(styleMode == 2000){
                    // In mode 2000 the per-wheel background is made fully transparent, so the skin
                    // background set on this view below shows through all wheels as one surface.
                    bgDrawable.setAlpha(0);
                }
            }

            if (textStyleSpec != null) {
                topBgDrawable = textStyleSpec.createBackground(false);
                wheel.setSelectedTextColor(textStyleSpec.getTextColor());
            } else if (styleMode == 2000){
                wheel.setSelectedTextColor(Color.BLACK);
            }
            wheel.setDrawables(bgDrawable, topBgDrawable);
            wheel.setTextStyle(tStyle);//sets text style
        }

        if(styleMode == 2001) {

            // Mode 2001 draws its own gray-black-gray frame with 5dp padding and ignores the
            // background skin for this view.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.GRAY, Color.BLACK, Color.GRAY});
            drawable.setCornerRadius(5);
            drawable.setStroke(1, Color.BLACK);

            int p = Skin.dpToPx(5);
            setPadding(p, p, p, p);
            setBackgroundDrawable(drawable);
        } else if(styleMode == 2000) {
            setPadding(0,0,0,0);
            if(spec != null)
                setBackgroundDrawable(spec.createBackground(false));
        }
    }

    public void addWheel(int position, ArrayList<WheelItem> data, int width)
    {
        // getChildAt returns null for an index with no child, so a new wheel is inserted at that
        // index; otherwise the existing wheel is reused and only its layout and items are
        // replaced.
        PickerView2 wheel = (PickerView2) getChildAt(position);

        /*forwards touch events to the touch listener*/
        if (wheel == null) {
            wheel = new PickerView2(context, 0x7C1, styleMode) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {

                    if(touchListener != null) {
                        touchListener.dispatchTouch(ev);
                    }
                    return super.dispatchTouchEvent(ev);
                }
            };

            addView(wheel, position);
            // A wheel created before any listener is set gets hooked up later by
            // setSelectionListener.
            if (selectionListener != null) {
                wheel.setOnItemSelectedListener(this);
            }
        }

        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Width is a percentage of the row: 40 gives width 0 and weight 0.4, so wheels share space
        // by weight; 100 gives MATCH_PARENT; zero or negative keeps WRAP_CONTENT.
        if(width > 0 && width != 100) {
            pickerParams.width = 0;
            pickerParams.weight = width/100f;
        } else if(width == 100) {
            pickerParams.width = LayoutParams.MATCH_PARENT;
        }

        pickerParams.gravity = Gravity.CENTER;
        wheel.setLayoutParams(pickerParams);

        // The items are copied into a new list, so later changes to the caller's list do not reach
        // the adapter.
        wheel.setItemAdapter(wheel.new ItemAdapter(context, itemLayoutId, new ArrayList<WheelItem>(data)));
    }

    public void removeWheelsFrom(int position)
    {
        int count = getChildCount();
        // The wheel at position and every wheel after it are removed; a position at or beyond the
        // count removes nothing.
        if (count > position) {
            removeViews(position, count - position);
        }
    }

    public void setWheelItems(int position, Collection<WheelItem> data)
    {
        PickerView2 wheel = (PickerView2) getChildAt(position);
        // An index with no wheel is ignored rather than creating one.
        if (wheel != null) {
            wheel.setItemAdapter(wheel.new ItemAdapter(context, itemLayoutId, new ArrayList<WheelItem>(data)));
        }
    }

    public View getContainerView()
    {
        return container;
    }

    public void setMatchParent(boolean matchParent)
    {
        containerLayoutParams.width = matchParent
            ? ViewGroup.LayoutParams.MATCH_PARENT
            : ViewGroup.LayoutParams.WRAP_CONTENT;
        itemLayoutParams.width = matchParent
            ? ViewGroup.LayoutParams.MATCH_PARENT
            : ViewGroup.LayoutParams.WRAP_CONTENT;
        this.matchParent = matchParent;
    }

    public void setContainerWeight(float weight)
    {
        containerLayoutParams.width = 0;
        containerLayoutParams.weight = weight;
    }

    public void setSelectionListener(ItemChangeListener listener)
    {
        selectionListener = listener;
        int wheelCount = getChildCount();
        for (int i = 0; i < wheelCount; i++) {
            PickerView2 wheel = (PickerView2) getChildAt(i);
            // Passing null leaves existing wheels wired to this view; their selections are then
            // dropped because selectionListener is null.
            if ((listener != null) && (wheel != null)) {
                wheel.setOnItemSelectedListener(this);
            }
        }
    }

    @Override
    public void onItemSelected(PickerView2 wheel, PickerView2.ItemData item)
    {
        // The loop counts children until it meets the reporting wheel, so an unknown wheel yields
        // an index equal to the child count.
        int wheelIndex = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount && wheel != getChildAt(i); i++) {
            wheelIndex++;
        }

        if (selectionListener != null) {
            selectionListener.onItemChanged(wheelIndex, (WheelItem) item);
        }
    }

    public void selectItem(int wheelIndex, int itemIndex)
    {
        // An index with no wheel makes getChildAt return null, and the next call throws.
        PickerView2 wheel = (PickerView2) getChildAt(wheelIndex);
        wheel.selectItem(itemIndex);
    }

    public void clearWheels()
    {
        // This view is detached from its container as well as emptied of wheels, so attachToParent
        // must run again before it shows.
        container.removeAllViews();
        removeAllViews();
        touchListener = null;
    }

    public void removeAllChildViews()
    {
        // Removes only the wheels, keeping the container link and the touch listener.
        super.removeAllViews();
    }

    public void updateLayout()
    {
        container.setLayoutParams(containerLayoutParams);
        refreshStyle();
    }

	public void setAccessibilityLabel(String label){
		// On JELLY_BEAN and later, a null label marks the view unimportant for accessibility;
		// earlier versions blank the description instead.
		if(KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE){
			if(label != null){
		    	setContentDescription(label);
			    //Make the container importantForAccessibility, android.os.Build.VERSION_CODES.JELLY_BEAN = 16
			    if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN){
			    	setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			    }
		    }else{
			    if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN){
			    	setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			    }else{
			    	setContentDescription("");
			    }
		    }
		}
	}

    /**
     * The mode is pushed to every wheel first, so refreshStyle then styles wheels that already use
     * the new mode.
     */
    public void setStyleMode(int mode){
        styleMode = mode;
        int childCount = getChildCount();
        for(int i = 0; i< childCount; i++){
            final PickerView2 wheel = (PickerView2) getChildAt(i);
            wheel.setStyleMode(mode);
        }

        refreshStyle();
    }

    public String getWidgetName()
    {
        return "KonyPickerView";
    }

    static {
        itemLayoutId = KonyMain.getAppContext().getResources().getIdentifier("wheel_item", "layout", KonyMain.getAppContext().getPackageName());
    }
}
