/*
 * Contract for a container that creates, returns and destroys a view, adds and removes child
 * views, and manages Skin widgets it can add, remove, show, hide, focus or detach. It also takes
 * layout settings such as size, padding, margins, offset, alignment, mode and a ViewSpec.
 */
package app.automation;

import android.view.View;

import com.solvavo.api.ui.Skin;

import java.util.LinkedHashMap;

public interface WidgetContainer {
    /**
     * Interface fields are implicitly public static final, so these boxed Booleans are shared by
     * every implementer.
     */
    Boolean trueValue = true;
    Boolean falseValue = false;

    void addView(View view);

    void addWidget(Skin widget);

    void applyAnimation(AnimationDefinition animation);

    void cleanup();

    View createView();

    void destroyView();

    void detachWidget(Skin widget);

    void focusWidget(Skin widget);

    void hideWidget(Skin widget);

    void invalidateLayout();

    void layoutContent();

    void refreshLayout();

    void removeView(View view);

    void removeWidget(Skin widget);

    void scrollTo(int x, int y);

    void setAlignment(int alignment);

    void setEnabledState(boolean enabled);

    void setFocus();

    void setHeight(int height);

    void setHintKey(String key);

    void setItemMap(LinkedHashMap<Integer, Object> items);

    void setMargins(int[] margins);

    void setMode(int mode);

    void setOffset(int x, int y);

    void setPadding(int[] padding);

    void setSize(int width, int height);

    void setSpec(ViewSpec spec);

    void setTextKey(String key);

    void showWidget(Skin widget);

    int getPadding();

    int getMode();

    View getView();
}
