package app.recycler;

import com.solvavo.api.ui.Skin;

// A view whose background is its widget's skin.
public interface BackgroundStyledView {
    /**
     * style is the widget's skin, drawn as this view's background.
     */
    void applyBackground(Skin style);
}
