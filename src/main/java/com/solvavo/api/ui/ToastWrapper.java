package com.solvavo.api.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Holds one Toast at a time: makeText and showCustomView each replace it, and show and setGravity
 * act on the latest one. Calling show or setGravity before either of them throws a
 * NullPointerException, because toast is still null.
 */
public final class ToastWrapper {

    private Context context;
    private Toast toast;
    
    /**
     * Keeps the context used to create toasts.
     * @param context
     */
    public ToastWrapper(Context context){
        this.context = context;
    }

    /**
     * Makes a toast with given text and duration.
     * @param text
     * @param duration
     * @see Toast#LENGTH_SHORT
     * @see Toast#LENGTH_LONG
     */
    public final void makeText(String text, int duration){
        toast = Toast.makeText(context, text, duration);
    }
    
    /**
     * Displays the toast last prepared by {@link #makeText(String, int)} or {@link #showCustomView(View, int)}.
     */
    public final void show(){
        toast.show();
    }
    
    /**
     * Creates a custom Toast for given duration. Sets the custom view as toast's view.
     * @param view for custom Toast
     * @param duration
     * 
     * @see Toast#LENGTH_SHORT
     * @see Toast#LENGTH_LONG
     * 
     */
    public final void showCustomView(View view, int duration){
        // Each call builds a new Toast, so settings from an earlier toast do not carry over. The
        // view goes inside a LinearLayout sized to its content. A view that already has a parent
        // makes addView throw.
        toast = new Toast(context);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.addView(view);
        toast.setView(ll);
        toast.setDuration(duration);
    }
    
    /**
     * Sets the gravity of the Toast. 
     * <p>Accepts 1 (top left), 2 (top), 3 (top right), 4 (middle left), 6 (middle right),
     * 7 (bottom left), 8 (bottom), 9 (bottom right). Any other value sets Gravity.CENTER.</p>
     * @param alignment
     * @param x_offset
     * @param y_offset
     */
    public final void setGravity(int alignment, int x_offset, int y_offset){
        int gravity;
        
        // Alignment 5 has no case. Like any unlisted value, such as 0 or 17, it becomes
        // Gravity.CENTER.
        switch(alignment){
        case 1:
            gravity = Gravity.LEFT | Gravity.TOP;
            break;
        case 2:
            gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            break;
        case 3:
            gravity = Gravity.RIGHT | Gravity.TOP;
            break;
        case 4:
            gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            break;
        case 6:
            gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            break;
        case 7:
            gravity = Gravity.LEFT | Gravity.BOTTOM;
            break;
        case 8:
            gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            break;
        case 9:
            gravity = Gravity.RIGHT | Gravity.BOTTOM;
            break;
        default:
            gravity = Gravity.CENTER;
        }
        
        // Applies to the toast prepared most recently, so it must come after makeText or
        // showCustomView.
        toast.setGravity(gravity, x_offset, y_offset);
    }
}
