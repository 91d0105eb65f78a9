package app.automation;

import android.view.View;

import com.solvavo.api.ui.ViewState;

/**
 * Display properties for a single widget view.
 */
final class WidgetProps {
    public boolean visible;
    public ViewState widget;
    public View view;
    public String primaryText = null;
    public String secondaryText = null;
}
