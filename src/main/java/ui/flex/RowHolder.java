/*
 * Tag data kept on each adapter row view: the drawables and skin it was built with, one cached
 * state drawable per background source, the one now shown, and the row's widget.
 */
package ui.flex;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.solvavo.api.ui.ContainerWidget;

final class RowHolder extends ItemState {

    protected Drawable selectedDrawable;
    protected Drawable normalDrawable;
    protected Drawable emptyDrawable;
    protected Drawable focusedDrawable;
    protected com.solvavo.api.ui.Skin skin;
    protected StateListDrawable stateDrawable;
    protected StateListDrawable skinStateDrawable;
    protected StateListDrawable selectedStateDrawable;
    protected StateListDrawable normalStateDrawable;
    ContainerWidget widget;
    /**
     * Set when a flex widget row must request a layout after binding.
     */
    boolean needsLayout = false;

    RowHolder(LuaSegAdapter adapter) {
    }
}
