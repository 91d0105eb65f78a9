package app.animation;

import com.solvavo.api.ui.LuaWidget;

/** A widget (the CollectionView) that shows other widgets inside its items and redraws one item on request. */
public interface CollectionItemHost {
    /** Redraws the item that holds this widget, so a change of the widget shows in it. */
    void refreshItem(LuaWidget itemWidget);
}
