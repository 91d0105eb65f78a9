/*
 * Declares the contract for a container view: adding, removing, replacing, binding and unbinding
 * Skin objects, layout and visibility changes, sizing, padding and margins, focus, mode, text,
 * hint and item content, and access to the underlying Android View. There are no default methods,
 * so every concrete implementing class must supply all of these, and the interface itself holds
 * only two boxed Boolean constants.
 */
package ui.flex;

import android.view.View;

import java.util.LinkedHashMap;

public interface ContainerView {
    /**
     * Interface fields are implicitly public static final. Autoboxing goes through
     * Boolean.valueOf, so these hold the shared Boolean.TRUE and Boolean.FALSE instances, and
     * reference comparison with either works.
     */
    Boolean TRUE_BOXED = true;
    Boolean FALSE_BOXED = false;
    
    void attachView(com.solvavo.api.ui.Skin p0);
    
    void detachView(com.solvavo.api.ui.Skin p0);
    
    void insertView(com.solvavo.api.ui.Skin p0);
    
    void replaceView(com.solvavo.api.ui.Skin p0);
    
    void bindView(com.solvavo.api.ui.Skin p0);
    
    void unbindView(com.solvavo.api.ui.Skin p0);
    
    void applyLayout(SegmentListener p0);
    
    void applyVisibility(int p0);
    
    void setRange(int p0, int p1);
    
    void setPadding2(int[] p0);
    
    void setMargins(int[] p0);
    
    void setHeight(int p0);
    
    View getNativeView();
    
    void render();
    
    void cleanup();
    
    void refresh();
    
    void setFocus();
    
    void setMode(int p0);
    
    void setTextValue(String p0);
    
    void setHint(String p0);
    
    int getSize();
    
    /**
     * The map is a raw LinkedHashMap, so the compiler does not check its key and value types.
     */
    void setItems(LinkedHashMap p0);
    
    void reset();
    
    void addView2(View p0);
    
    void removeView2(View p0);
    
    void layoutChildren();
    
    void setDimensions(int p0, int p1);
    
    void setEnabled(boolean p0);
    
    int getMode();
    
    void setOffset(int p0, int p1);
    
    void applyAttributes(GestureListener p0);
    
    View getView();
}
