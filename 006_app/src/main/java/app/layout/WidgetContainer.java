/*
 * Declares the operations a view container offers: adding, removing, inserting and replacing
 * children, styling and geometry, text and hint, mode, item maps, visibility, scrolling and
 * refresh. Android View objects pass through createView, getView, addView and removeView. The
 * lifecycle methods reset, cleanup and layout are declared here without any required call order.
 */
package app.layout;

import com.solvavo.api.ui.Skin;

import android.view.View;

import java.util.LinkedHashMap;

public interface WidgetContainer {
    /**
     * Interface fields are implicitly public static final, so these boxed constants are shared by
     * every implementer.
     */
    static final Boolean BOOL_TRUE = true;
    static final Boolean BOOL_FALSE = false;

    void addChild(com.solvavo.api.ui.ku child);

    void removeChild(com.solvavo.api.ui.ku child);

    void insertChild(com.solvavo.api.ui.ku child);

    void replaceChild(com.solvavo.api.ui.ku child);

    void setWidget(com.solvavo.api.ui.ku widget);

    void setContent(com.solvavo.api.ui.ku content);

    void setStyle(Skin style);

    void setAlignment(int value);

    void setPadding(int horizontal, int vertical);

    void setBounds(int[] bounds);

    void setMargins(int[] margins);

    void setHeight(int val);

    View createView();

    void reset();

    void cleanup();

    void layout();

    void setFocus();

    void setMode(int mode);

    void setText(String text);

    void setHint(String text);

    int getChildCount();

    /**
     * A LinkedHashMap argument gives implementations a predictable insertion-order iteration over
     * the items.
     */
    void setItems(LinkedHashMap items);

    void clearItems();

    void addView(View view);

    void removeView(View view);

    void refresh();

    void scrollTo(int scrollX, int scrollY);

    void setVisible(boolean visible);

    int getMode();

    void setSize(int x, int y);

    void setAnimation(Animation animation);

    View getView();
}
