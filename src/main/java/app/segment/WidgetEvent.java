package app.segment;

import android.view.View;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;

// Where a row widget's data change belongs: the row's view, the widget's key in the row data,
// the row's template clone, and the last value applied.
public final class WidgetEvent {
    public final View view;
    public final Object key;
    /**
     * Not final: it is set after construction.
     */
    public ContainerWidget rowTemplate;
    public Object value;

    public WidgetEvent(View view, Object key) {
        this.view = view;
        this.key = key;
    }

    // the new value of the sender's entry in the row data
    public void apply(LuaWidget sender, Object value) {
        // Only the value is kept, for reading back from the value field.
        this.value = value;
    }
}
