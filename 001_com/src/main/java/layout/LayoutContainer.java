package layout;

import android.view.View;

/*
 * Interface layer for a container context to provide LayoutEngine
 * information such as the widget width and height
 * 
 */
public interface LayoutContainer {
    public int getChildCount();
    
    public View getChildAt(int index);
    
    public int getWidth();
    
    public int getHeight();
    
    /**
     * Returns the bounds computed for a child from its layout params.
     */
    public int[] getChildBounds(View child, LayoutEngine.LayoutParams params);
    
    /**
     * Time value passed to interpolation of anchor values.
     */
    public long getFrameTime();

    public int getContentPadding();

    public int getBottom();
}
