package app.automation;

import android.view.View;

import com.solvavo.api.ui.Skin;

/**
 * Display properties for a single widget view.
 */
final class WidgetProps {
    public boolean visible;
    public Skin widget;
    public View view;
    public String primaryText = null;
    public String secondaryText = null;
}
