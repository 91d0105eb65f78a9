package app.segment;

import com.solvavo.api.ui.Skin;

// A row's "metainfo": whether it can be clicked, its skin, and the values its contextual widget
// shows when the row is selected or not (selectedStateImage / unselectedStateImage).
final class RowMetaInfo {
    boolean clickable;
    Skin skin;
    String selectedValue;
    String normalValue;
    // the contextual widget's own value, read the first time the row is bound
    Object originalValue;
}
