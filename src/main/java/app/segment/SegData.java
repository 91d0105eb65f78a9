package app.segment;

import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Vector;

/**
 * State of a segment: selection, skins and the mapping between adapter positions and
 * (section, row). Positions run over the header rows, then each section (its header row when it
 * has one, then its rows), then the footer rows. Row -1 stands for a section's header.
 */
public final class SegData {
    int selectedSection = -1;
    int selectedRow = -1;
    int lastSectionIndex = -1;
    int lastRowIndex = -1;
    Row selectedItem;
    Row focusedRow;
    boolean retainSelection;
    boolean hasSections;
    boolean gridMode;
    boolean variableRowHeight;
    boolean ignoreParentHeight;
    int selectionBehavior;
    int appliedSelectionBehavior;
    Skin skin;
    Skin defaultRowSkin;
    Skin alternateRowSkin;
    Skin focusSkin;
    Skin borderSkin;
    Skin dividerSkin;
    Skin sectionHeaderTemplate;
    LuaTable animationsIn;
    LuaTable animationsOut;
    Object animationTable;
    Object pendingAnimation;
    // view-type key -> the first row registered with it
    HashMap<Integer, Row> rowHolders = new HashMap<>();
    private final Vector<DataSection> sections;
    private Vector<Row> headers;
    private Vector<Row> footers;

    SegData(Vector<DataSection> sections) {
        this.sections = sections;
    }

    Vector<DataSection> sections() {
        return sections;
    }

    void setHeaders(Vector<Row> headers) {
        this.headers = headers;
    }

    void setFooters(Vector<Row> footers) {
        this.footers = footers;
    }

    private int headerCount() {
        return headers != null ? headers.size() : 0;
    }

    public int getItemCount() {
        int count = headerCount() + (footers != null ? footers.size() : 0);
        for (DataSection section : sections) {
            count += (section.header != null ? 1 : 0) + section.rows.size();
        }
        return count;
    }

    // Adapter position of a row (row -1: the section's header), or -1 when there is none.
    public int toAdapterPosition(int section, int row) {
        if (section < 0 || section >= sections.size()) {
            return -1;
        }
        int position = headerCount();
        for (int s = 0; s < section; s++) {
            DataSection before = sections.get(s);
            position += (before.header != null ? 1 : 0) + before.rows.size();
        }
        DataSection target = sections.get(section);
        if (row == -1) {
            return target.header != null ? position : -1;
        }
        if (row < 0 || row >= target.rows.size()) {
            return -1;
        }
        return position + (target.header != null ? 1 : 0) + row;
    }

    // {section, row} at an adapter position (row -1: a section header); null for header/footer rows.
    public int[] fromAdapterPosition(int position) {
        int p = position - headerCount();
        if (position < 0 || p < 0) {
            return null;
        }
        for (int s = 0; s < sections.size(); s++) {
            DataSection section = sections.get(s);
            if (section.header != null) {
                if (p == 0) {
                    return new int[]{s, -1};
                }
                p--;
            }
            if (p < section.rows.size()) {
                return new int[]{s, p};
            }
            p -= section.rows.size();
        }
        return null;
    }

    // position of the last row of the last section that has rows, or -1
    public int getLastPosition() {
        for (int s = sections.size() - 1; s >= 0; s--) {
            int rows = sections.get(s).rows.size();
            if (rows > 0) {
                return toAdapterPosition(s, rows - 1);
            }
        }
        return -1;
    }

    public Row getRow(int position) {
        if (position < 0) {
            return null;
        }
        int headerCount = headerCount();
        if (position < headerCount) {
            return headers.get(position);
        }
        int[] sectionRow = fromAdapterPosition(position);
        if (sectionRow != null) {
            DataSection section = sections.get(sectionRow[0]);
            return sectionRow[1] == -1 ? section.header : section.rows.get(sectionRow[1]).row;
        }
        int footer = position - (getItemCount() - (footers != null ? footers.size() : 0));
        return footers != null && footer >= 0 && footer < footers.size() ? footers.get(footer) : null;
    }

    int indexOfRow(Row row) {
        if (row == null) {
            return -1;
        }
        int count = getItemCount();
        for (int position = 0; position < count; position++) {
            if (getRow(position) == row) {
                return position;
            }
        }
        return -1;
    }

    // index of a row within one section's rows, or -1
    static int indexOfItem(Vector<SegRowItem> rows, Row item) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).row == item) {
                return i;
            }
        }
        return -1;
    }

    int getViewType(int position) {
        Row row = getRow(position);
        return row != null ? row.key : -1;
    }

    Row getRowHolder(int key) {
        return rowHolders.get(key);
    }
}
