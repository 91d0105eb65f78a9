package app.segment;

import android.view.View;

import com.solvavo.api.ui.Skin;

/**
 * Display properties for a single widget view.
 */
final class RowMetaInfo {
    public boolean clickable;
    public Skin skin;
    /**
     * In single selection this must be an ImageView, because toggleSelection casts it.
     */
    public View view;
    public String selectedValue = null;
    /**
     * normalValue is the image source restored when the row loses single selection.
     */
    public String normalValue = null;
    // the contextual widget's own value, read the first time the row is bound
    Object originalValue;
}
