/*
 * Single-method callback that receives a UiEvent.
 */
package app.automation;

import com.solvavo.api.ui.UiEvent;

public interface EventHandler {
    void onEvent(UiEvent event);
}
