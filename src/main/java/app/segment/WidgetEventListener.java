package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

// Told when a widget inside a segment row changes its data (onWidgetEvent) or a property (onPropertyChanged),
// so the segment can write the change back into the row's data.
public interface WidgetEventListener {
    void onWidgetEvent(LuaWidget sender, WidgetEvent event, LuaTable changes);

    /**
     * Gets the widget type and the changed property's name, not the new value.
     */
    void onPropertyChanged(LuaWidget.WidgetKey widgetType, String key);
}
