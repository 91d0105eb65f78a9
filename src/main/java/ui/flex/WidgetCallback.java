/*
 * Single-method callback that receives one MenuEntry.
 */
package ui.flex;

public interface WidgetCallback {
    void onCallback(com.solvavo.api.ui.MenuEntry p0);
}
