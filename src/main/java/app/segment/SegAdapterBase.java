package app.segment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.WidgetCloner;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

import ui.flex.LuaViewHolder;

/**
 * Adapter of a segment over its SegData. A row with a template gets its own clone of the template
 * widget, bound with the row's data; header/footer rows without a template and plain rows come
 * from the subclass. A click on a data row is reported through postRowEvent(section, row, selected).
 */
public abstract class SegAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final SegData data;
    protected final LuaWidget widget;
    // template clones made for holders, released by release()
    private final ArrayList<ContainerWidget> clones = new ArrayList<>();

    /** A row's holder; its template widget runs the row's animations (LuaViewHolder.animation). */
    public static class RowHolder extends LuaViewHolder {
        public ContainerWidget templateWidget;
        // 0 header, 2 row, -1 unbound
        public int templateType = -1;
        public LuaTable contextIndex;
        public Object itemData;
        public Object headerData;
        public Object boundData;
        public View boundView;
        public LuaTable rowData;
        public LuaTable contextData;
        public LuaTable fullData;

        public RowHolder(View view, ContainerWidget templateWidget) {
            super(view);
            this.templateWidget = templateWidget;
            this.animation = templateWidget;
        }
    }

    public SegAdapterBase(SegData data, LuaWidget widget) {
        this.data = data;
        this.widget = widget;
    }

    protected abstract void fillRowData(RowHolder holder, Hashtable rowData, ContainerWidget template);

    protected abstract void postRowEvent(int section, int row, boolean selected);

    protected abstract View createRowView(Row row);

    protected abstract View getHeaderView();

    protected abstract View getFooterView();

    protected abstract String resolveText(Object accessibilityConfig, String text);

    public RowHolder createHolder(ViewGroup parent, int viewType) {
        Row row = data.getRowHolder(viewType);
        ContainerWidget template = null;
        View view;
        if (row == null) {
            view = createRowView(null);
        } else if (row.template == null) {
            view = row.isHeader ? getHeaderView() : row.isFooter ? getFooterView() : createRowView(row);
        } else if (row.isHeader || row.isFooter) {
            // a header/footer widget is shown as it is, not cloned
            template = row.template;
            view = template.getWidget();
        } else {
            // a template with a controller gets its controllers and script clone under the segment first
            if (row.template.getTable("_konyControllerName") != LuaNil.nil && row.template.getTemplateWidget() == null) {
                WidgetCloner.prepareClone(row.template, widget);
            }
            template = (ContainerWidget) row.template.cloneForTemplate(widget);
            clones.add(template);
            view = template.getWidget();
        }
        if (view == null) {
            view = new View(parent.getContext());
        }
        return new RowHolder(view, template);
    }

    public void bindHolder(final RowHolder holder, int position) {
        final Row row = data.getRow(position);
        if (row == null) {
            return;
        }
        row.itemView = holder.itemView;
        holder.itemView.setTag(holder);
        holder.boundView = holder.itemView;
        holder.boundData = row.data;
        if (row.isHeader || row.isFooter) {
            return;
        }
        if (holder.templateWidget != null && row.data instanceof LuaTable) {
            holder.templateWidget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, row.accessibilityConfig);
            fillRowData(holder, ((LuaTable) row.data).map, holder.templateWidget);
        }
        holder.itemView.setSelected(row.selected);
        if (row.isSectionHeader || (row.metaInfo != null && !row.metaInfo.clickable)) {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                boolean selected = false;
                if (data.selectionBehavior == 1 || data.selectionBehavior == 2) {
                    selected = toggleSelection(position);
                    notifyItemChanged(position);
                }
                int[] sectionRow = data.fromAdapterPosition(position);
                if (sectionRow != null && sectionRow[1] >= 0) {
                    postRowEvent(sectionRow[0], sectionRow[1], selected);
                }
            }
        });
    }

    // single selection (1): the tapped row becomes the selected one and the previous one is cleared;
    // multiple selection (2): the tapped row's flag flips. Returns the row's state.
    private boolean toggleSelection(int position) {
        Row row = data.getRow(position);
        if (row == null) {
            return false;
        }
        if (data.selectionBehavior == 1) {
            if (!row.selected) {
                if (data.selectedItem != null) {
                    data.selectedItem.selected = false;
                    int index = data.indexOfRow(data.selectedItem);
                    if (index != -1) {
                        notifyItemChanged(index);
                    }
                }
                row.selected = true;
            }
            data.selectedItem = row;
        } else {
            row.selected = !row.selected;
        }
        return row.selected;
    }

    @Override
    public int getItemCount() {
        return data.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return data.getViewType(position);
    }

    // row skins changed: every row is bound again
    public final void resetRowSkins() {
        notifyDataSetChanged();
    }

    // focus/alternate skins changed: the selected row is bound again
    public final void resetFocusSkins() {
        int position = data.toAdapterPosition(data.selectedSection, data.selectedRow);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public final void updateRowAt(int section, int row, int count) {
        int position = data.toAdapterPosition(section, row);
        if (position >= 0) {
            notifyItemRangeChanged(position, count);
        }
    }

    public final void notifyRowsInserted(int section, int row, int count) {
        int position = data.toAdapterPosition(section, row);
        if (position >= 0) {
            notifyItemRangeInserted(position, count);
        } else {
            notifyDataSetChanged();
        }
    }

    // drag reordering: the row moves in the model, then in the list
    public final void moveRow(int fromPosition, int toPosition) {
        int[] from = data.fromAdapterPosition(fromPosition);
        int[] to = data.fromAdapterPosition(toPosition);
        if (from == null || to == null || from[1] < 0 || to[1] < 0) {
            return;
        }
        SegRowItem item = data.sections().get(from[0]).rows.remove(from[1]);
        data.sections().get(to[0]).rows.add(to[1], item);
        notifyItemMoved(fromPosition, toPosition);
    }

    public final void release() {
        for (ContainerWidget clone : clones) {
            clone.cleanup();
        }
        clones.clear();
    }
}
