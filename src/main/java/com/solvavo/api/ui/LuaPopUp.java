package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

import app.animation.FlexContainer;

/**
 * The popup model (voltmx.ui.Popup(basic, layout, psp), type "Popup"): a flex container of the
 * script's widgets (popup.add(w...); its construction tables are the container's) shown in a 005
 * Popup window over the current form by show(). dismiss(), the back key or a touch outside close
 * it; PopUpDismissListener then sends the script's onDismiss(popup) and finishes the dismissal.
 */
public class LuaPopUp extends LuaWidget {
    /**
     * The script's key for the dismiss callback, read at construction and kept in step by
     * setTable.
     */
    public static final String onDismissKey = "onDismiss";

    /** The script's function called with the popup once it is dismissed; LuaNil.nil or null: none. */
    public Object onDismissCallback;
    /** The window the popup shows in, made by the first show. */
    public transient Popup popupWindow;
    private final FlexContainer content;
    private transient LinearLayout frame;

    public LuaPopUp(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(basicConfig, null);
        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        // An absent key gives LuaNil.nil here, so the field can hold nil as well as a function.
        onDismissCallback = basicConfig.getTable(onDismissKey);
        content = new FlexContainer(basicConfig, layoutConfig, pspConfig);
        content.setParent(this);
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Keeps the field in step, so a callback changed after construction is the one called on
        // dismiss.
        if (onDismissKey.equals(key)) {
            onDismissCallback = value;
        }
    }

    /** args as the script's call gives them: the popup, then the widgets. */
    public void add(Object[] args) {
        // A copy, so the caller's array keeps the popup in slot 0. The first slot is swapped for
        // the container, which then receives the widgets in the shape the script's call has.
        Object[] widgets = args.clone();
        widgets[0] = content;
        content.addWidgets(widgets);
    }

    /** Shows the popup centred over the current form; nothing shows while no form does. */
    public void show() {
        // The window and its dismiss listener are made once and reused by every later show.
        if (popupWindow == null) {
            final PopUpDismissListener dismissListener = new PopUpDismissListener(this);
            popupWindow = new Popup(KonyMain.getActContext());
            popupWindow.setDismissListener(new Popup.DismissListener() {
                public void onDismissed() {
                    dismissListener.onDismiss();
                }
            });
            popupWindow.setCenterGravity(0);
        }
        // finishDismiss clears frame, so each show after a dismiss wraps the content in a new
        // frame.
        if (frame == null) {
            frame = new LinearLayout(KonyMain.getActContext());
            View view = content.getWidget();
            // A view may have only one parent, and addView of a view that still has one throws.
            // This takes the content out of the previous frame.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.addView(view);
            popupWindow.addContentView(frame);
        }
        // While shown, the frame is this widget's view and the state is live, so property changes
        // reach it.
        widgetView = frame;
        widgetState = KONY_WIDGET_RESTORE;
        popupWindow.setAnchor(null);
        KonyMain.getActContext().prepareForPopup();
        popupWindow.show();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** The window's animation style: 0 and -1 (none, the platform's) need no wait before finishing. */
    public int getDismissAnimation() {
        return popupWindow != null ? popupWindow.getAnimationStyle() : 0;
    }

    /** After the window has gone: the content leaves it, so the next show builds the window's content again. */
    public void finishDismiss() {
        // Takes the frame out of the window's parent, so the next show can add the content to a
        // new frame.
        if (frame != null && frame.getParent() instanceof ViewGroup) {
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
        frame = null;
        widgetView = null;
        widgetState = KONY_WIDGET_BACKUP;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    public View getWidget() {
        return widgetView;
    }

    @Override
    public String getType() {
        return "Popup";
    }

    @Override
    public Hashtable getProperties() {
        return null;
    }

    @Override
    public void setFocus() {
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return content.getChildWidgets();
    }
}
