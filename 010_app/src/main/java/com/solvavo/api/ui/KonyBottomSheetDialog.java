/*
 * A bottom sheet dialog that reports its sheet's state changes, slide offsets, show and dismiss
 * through single-slot listener fields. Each setter replaces the previous listener. The fields are
 * read directly by BottomSheetCallbackAdapter, OnShowHandler and OnDismissHandler. setContentView
 * must run before setPeekHeight, setSkipCollapsed or setState, because those do nothing while
 * behavior is still null.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;

public final class KonyBottomSheetDialog extends BottomSheetDialog {

    // These listeners can be added here
    DismissListener dismissListener;
    ShowListener showListener;
    ExpandedListener expandedListener;
    CollapsedListener collapsedListener;
    SettlingListener settlingListener;
    DraggingListener draggingListener;
    SlideListener slideListener;

    /**
     * Stays null until setContentView, and is replaced on each later call.
     */
    private BottomSheetBehavior behavior;

    private View content;
    private float dimAmount = 0.6f;

    public final void setBlur(int progress) {
        if (KonyMain.DEBUG) {
            Log.d("KonyBottomSheet", "SetBlur = " + progress);
        }
        // Treats progress as a percentage: 0 gives a dim of 1.0, 60 gives 0.4 and 100 gives 0.0.
        // The abs turns 150 into 0.5 instead of a negative value.
        dimAmount = Math.abs(1 - progress / 100.0f);

        //Set the background dim amount
        if (this.getWindow() != null) {
            this.getWindow().setDimAmount(dimAmount);
        }
    }

    /**
     * Field initializers run after super() but before the constructor body, so these handlers are
     * non-null when the constructor registers them.
     */
    private DialogInterface.OnDismissListener dismissHandler =
            new OnDismissHandler(this);
    private DialogInterface.OnShowListener showHandler =
            new OnShowHandler(this);

    public final void setCollapsedListener(CollapsedListener listener) {
        collapsedListener = listener;
    }

    public final void setExpandedListener(ExpandedListener listener) {
        expandedListener = listener;
    }

    public final void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public final void setDraggingListener(DraggingListener listener) {
        draggingListener = listener;
    }

    public final void setSettlingListener(SettlingListener listener) {
        settlingListener = listener;
    }

    public final void setSlideListener(SlideListener listener) {
        slideListener = listener;
    }

    public final void setShowListener(ShowListener listener) {
        showListener = listener;
    }

    public KonyBottomSheetDialog(Context context) {
        super(context);

        this.setOnDismissListener(this.dismissHandler);
        this.setOnShowListener(this.showHandler);
    }

    @Override
    public final void show() {
        // Check if activity is closing
        KonyMain act = KonyMain.getActContext();
        // With no activity, or with a finishing activity, the call returns silently, so neither
        // the show nor the dismiss listener fires.
        if (act == null || (act != null && act.isFinishing())) {
            return;
        }
        super.show();
    }

    public final void setPeekHeight(int height) {
        if (this.behavior != null) {
            this.behavior.setPeekHeight(height);
        }
    }

    public final void setSkipCollapsed(boolean skip) {
        if (this.behavior != null) {
            this.behavior.setSkipCollapsed(skip);
        }
    }

    /**
     * Any other state, such as STATE_HIDDEN, is ignored.
     */
    public final void setState(int state) {
        if (behavior != null) {
            // Only allow proper states
            if (state == BottomSheetBehavior.STATE_EXPANDED
                    || state == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.setState(state);
            }
        }
    }

    @Override
    public final void setContentView(View view) {
        ViewGroup viewParent;
        // A view can have only one parent, so a view that is still attached elsewhere is detached
        // before it is added here.
        if ((viewParent = (ViewGroup) view.getParent()) != null) {
            if (KonyMain.DEBUG) {
                Log.d("KonyBottomSheet", "The child being added already has a parent so removing it");
            }
            viewParent.removeView(view);
        }
        content = view;
        super.setContentView(content);

        // After super.setContentView, the parent of the content is the sheet container that
        // BottomSheetBehavior.from expects.
        behavior = BottomSheetBehavior.from((View) content.getParent());
        behavior.setBottomSheetCallback(new BottomSheetCallbackAdapter(this));
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    /**
     * Clears only the content's children; the content view itself remains set and stays attached.
     */
    public final void removeAll() {
        if (this.content instanceof ViewGroup) {
            ((ViewGroup) this.content).removeAllViews();
        }
    }

}
