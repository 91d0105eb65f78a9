package core;

import com.solvavo.api.ui.WidgetState;

/**
 * A widget view that reports its state changes (the selected tab ...) to its widget model.
 */
public interface StatefulView {
    void setStateListener(WidgetState listener);
}
