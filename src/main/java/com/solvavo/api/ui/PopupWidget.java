/*
 * Lists what a popup date widget offers to its host: layout and skin setup, the selected date and
 * its text, listeners for state, touch, layout and closing, showing and dismissing the popup, and
 * blur. PopupGridCalendar implements it.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.animation.FlexNativeView.LayoutRefreshCallback;
import app.ar.TouchHandler;
import ny0k.PopupCloseListener;

public interface PopupWidget {

    /**
     * In PopupGridCalendar, part -1 turns an INVISIBLE wrapper into GONE.
     */
    public void setVisibilityState(int part, int state);

    public void setMargins(int[] margins);

    public void setPadding(int[] paddings);

    public void attachViews();

    public android.view.View getGridView();

    public void setWeight(float weight);

    public void setFillWidth(boolean fillWidth);

    public void setGravity(int gravity);

    public void setTextGravity(int gravity);

    public void setNormalSkin(Skin widgetSkin);

    public void setFocusSkin(Skin widgetSkin);

    public void cleanup();

    public void setFocusState(boolean focus);

    public void setDatePattern(String pattern);

    public void setIcon(Object icon);

    public void setIconPosition(int iconPosition);

    public void setClickEnabled(boolean enabled);

    /**
     * In PopupGridCalendar these return -1 when no date is set, and the month is zero-based.
     */
    public int getSelectedDay();

    public int getSelectedMonth();

    public int getSelectedYear();

    public void clear();

    public String getDisplayText();

    public boolean isFocused();

    public void setFocus();

    /**
     * In PopupGridCalendar the month is zero-based, as in Calendar.
     */
    public void setDate(int day, int month, int year);

    public void setStateListener(WidgetState stateListener);

    public void setSelectionListener(PopupCloseListener selectionListener);

    public void setCustomPattern(String customPattern);

    public void setTime(int selectedHour, int selectedMin, int selectedSec);

    public void setDateTime(int year, int month, int day);

    public void setDescription(String description);

    public void setHeight(int height);

    public void setLayoutListener(LayoutRefreshCallback layoutListener);

    public View getFocusableView();

    public void setTouchListener(TouchHandler touchListener);

    public void refreshState();

    public void resetState();

    public void showPopup();

    public void dismissPopup();

    /**
     * Attaches a blur overlay at the given z-index to the grid view. releaseBlur detaches it.
     */
    public void applyBlur(float blurLevel, float zIndex);

    public void releaseBlur();
    
    public void arrangeViews();
}
