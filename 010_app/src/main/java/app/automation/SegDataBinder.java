/*
 * Pushes widget edits made inside recycled rows back into each row's Lua data table, and passes
 * changed property names to the owning RecyclerWidget. onWidgetChanged finds the row from the view
 * holder's tag through the data model's locateRow. It then either rebinds a nested table value or
 * copies an input widget's current value back. Last, it reports each changed key through
 * access$1700. It reads owner.dataModel, owner.sections and owner.recyclerView, so these must be
 * set before any change arrives.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.sv;
import com.solvavo.api.ui.sx;
import com.solvavo.api.ui.xl;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Vector;

final class SegDataBinder implements SegWidgetListener {
    private RecyclerWidget owner;

    SegDataBinder(RecyclerWidget owner) {
        this.owner = owner;
    }

    public final void onWidgetChanged(LuaWidget widget, SegWidgetBinding binding, LuaTable changes) {
        RecyclerWidgetView recyclerView;
        // When binding is null and the widget is an sx, the else branch only posts a RefreshTask,
        // and only if the recycler view has a refresh pending.
        if(binding != null || !(widget instanceof sx)) {
            SegViewHolder holder;
            // The holder comes from the bound view's tag, so an untagged view leaves the data
            // untouched.
            if((holder = (SegViewHolder)binding.view.getTag()) != null) {
                int adapterPosition = holder.getAdapterPosition();
                int[] location;
                // The adapter position includes page headers. locateRow strips them and yields
                // {section, row}, with row -1 for a shown section header, or null when out of
                // range.
                if((location = this.owner.dataModel.locateRow(adapterPosition)) != null) {
                    SegSection section = (SegSection)this.owner.sections.get(location[0]);
                    Vector rows = section.rows;
                    if(location[1] >= -1 && location[1] < rows.size()) {
                        SegItemState state;
                        // Row -1 picks the section's header state, so widgets in a section header
                        // write into header data the same way row widgets do.
                        if(location[1] == -1) {
                            state = section.header;
                        } else {
                            state = ((SegRowRef)rows.get(location[1])).state;
                        }

                        LuaTable data = (LuaTable)state.data;
                        Object value;
                        // A table-valued key holds nested widget data, so it is rebound and
                        // written back rather than copied from the widget.
                        if((value = data.getTable(binding.key)) instanceof LuaTable) {
                            // an empty table on these widgets is wrapped under the widget's default property
                            if(((LuaTable)value).map.size() == 0 && (widget instanceof sx || widget instanceof sv)) {
                                LuaTable wrapper = new LuaTable();
                                wrapper.setTable(widget.getWidgetDefaultProperty(), value);
                                value = wrapper;
                            }

                            // The owner gets the nested table with the changes before bind. The
                            // bound value then replaces the stored entry, and access$2000 receives
                            // the container widget with the full data map.
                            RecyclerWidget.access$1900(this.owner, (LuaTable)value, changes);
                            binding.bind(widget, value);
                            data.setTable(binding.key, binding.value);
                            RecyclerWidget.access$2000(this.owner, (ContainerWidget)binding.widget, data.map);
                        } else {
                            if(widget.isInputWidget()) {
                                String defaultProperty = widget.getWidgetDefaultProperty();
                                // The widget's current value is copied back only on a non-nil
                                // change to its default property, so edits to other properties
                                // leave the stored value alone.
                                if(changes.getTable(defaultProperty) != LuaNil.nil) {
                                    data.setTable(binding.key, widget.getWidgetDefaultPropertyValue(defaultProperty));
                                }
                            }

                            // Each changed key is interned and reported with the widget type,
                            // through the same owner hook that onPropertyChanged uses.
                            if(changes instanceof LuaTable) {
                                Enumeration keys = changes.map.keys();

                                while(keys.hasMoreElements()) {
                                    String property = ((String)keys.nextElement()).intern();
                                    RecyclerWidget.access$1700(this.owner, widget.getSegUIWidgetType(), property);
                                }

                                return;
                            }
                        }
                    }
                }
            }
        } else if((recyclerView = this.owner.recyclerView).pendingRefresh) {
            recyclerView.post(new RefreshTask(recyclerView));
        }

    }

    public final void onPropertyChanged(xl widgetType, String property) {
        RecyclerWidget.access$1700(this.owner, widgetType, property);
    }
}
