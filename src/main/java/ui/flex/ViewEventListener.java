/*
 * Receives view events with an int code and an ItemTag, a variant carrying one more int, scroll
 * positions, and the end of a scroll.
 */
package ui.flex;

import android.view.View;

public interface ViewEventListener {
    void onViewEvent(View p0, int p1, ItemTag p2);
    
    void onViewEventExtra(View p0, int p1, int p2, ItemTag p3);
    
    void onScroll(int p0, int p1);
    
    void onScrollEnd();
}
