/*
 * Extends the support library bottom sheet dialog so that show, dismiss and sheet state changes
 * are forwarded to separate single-method listener interfaces. The constructor installs internal
 * show and dismiss handlers. setContentView attaches the view and fetches the BottomSheetBehavior
 * from the view's new parent, so setPeekHeight, setSkipCollapsed and setState do nothing until it
 * has run. Dragging the sheet to the hidden state dismisses the dialog, which then reaches the
 * dismiss listener. Each listener is read at the moment its event fires, so it may be set at any
 * time.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public final class KonyBottomSheetDialog extends BottomSheetDialog {
    private BottomSheetBehavior<View> behavior;
    private View contentView;
    private ExpandedListener expandedListener;
    private CollapsedListener collapsedListener;
    private DraggingListener draggingListener;
    private SlideListener slideListener;
    private ShowListener showListener;
    private DismissListener dismissListener;
    private SettlingListener settlingListener;
    private float dimAmount = 0.6f;
    /**
     * Worked examples: blurLevel 0 gives a dim of 1.0, 40 gives 0.6, 100 gives 0.0, and Math.abs
     * turns 150 into 0.5. The dim reaches the window only when one exists.
     */
    public void setBlurLevel(int blurLevel) {
        KonyApplication.getKonyLoggerInstance().log(0,"KonyBottomSheet", "SetBlur = " + blurLevel);
        this.dimAmount = Math.abs(1 - blurLevel / 100.0f);
        if (getWindow() != null) {
            getWindow().setDimAmount(this.dimAmount);
        }
    }

    public void setCollapsedListener(CollapsedListener collapsedListener) {
        this.collapsedListener = collapsedListener;
    }

    public void setExpandedListener(ExpandedListener expandedListener) {
        this.expandedListener = expandedListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setDraggingListener(DraggingListener draggingListener) {
        this.draggingListener = draggingListener;
    }

    public void setSettlingListener(SettlingListener settlingListener) {
        this.settlingListener = settlingListener;
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void setShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    public KonyBottomSheetDialog(Context context) {
        super(context);
        // A Dialog holds one listener of each kind, so any later setOnDismissListener or
        // setOnShowListener call would replace these handlers.
        setOnDismissListener(onDismissHandler);
        setOnShowListener(onShowHandler);
    }

    /**
     * Field initialisers run after super() and before the constructor body, so this handler is
     * already non-null when the constructor registers it.
     */
    private OnDismissListener onDismissHandler = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Below API level 16 the window's focus is cleared before the external listener is
            // told.
            if (KonyMain.mSDKVersion < Build.VERSION_CODES.JELLY_BEAN && getWindow() != null) {
                getWindow().getDecorView().clearFocus();
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    };

    private OnShowListener onShowHandler = new OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            if (showListener != null) {
                showListener.onShown();
            }
        }
    };

    @Override
    public void show() {
        // When there is no current activity, or it is finishing, the dialog is not shown and no
        // show listener fires.
        KonyMain context = KonyMain.getActContext();
        if (context != null && (context == null || !context.isFinishing()))
            super.show();
    }

    public void setPeekHeight(int height) {
        if (behavior != null) {
            behavior.setPeekHeight(height);
        }
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        if (behavior != null) {
            behavior.setSkipCollapsed(skipCollapsed);
        }
    }

    public void setState(int state) {
        // Only the expanded and collapsed states are accepted. Other states, such as hidden, are
        // ignored.
        if (behavior != null && (state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_COLLAPSED)) {
            behavior.setState(state);
        }
    }

    @Override
    public void setContentView(@NonNull View view) {
        // A view can have only one parent, so it is detached first; otherwise adding it would
        // throw IllegalStateException.
        ViewGroup oldParent = (ViewGroup) view.getParent();
        if (oldParent != null) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyBottomSheet", "The child being added already has a parent so removing it");
            oldParent.removeView(view);
        }
        contentView = view;
        super.setContentView(contentView);
        // The behavior belongs to the container that the dialog wraps around the content, so this
        // lookup must come after super.setContentView. Each call replaces both the behavior and
        // its callback.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int state) {
                switch (state) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        if (collapsedListener != null) {
                            collapsedListener.onCollapsed();
                        }
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        if (draggingListener != null) {
                            draggingListener.onDragging();
                        }
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        if (expandedListener != null) {
                            expandedListener.onExpanded();
                        }
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        if (settlingListener != null) {
                            settlingListener.onSettling();
                        }
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        // This dismiss runs the dismiss handler, which forwards to the
                        // DismissListener.
                        KonyBottomSheetDialog.this.dismiss();
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                if (slideListener != null) {
                    // The library reports offsets where 0 is collapsed and 1 is expanded, with
                    // negative values moving toward hidden.
                    slideListener.onSlide2(v);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void removeAll() {
        // Clears only the children, and only when the content is a ViewGroup. The content view
        // itself stays in the dialog.
        if (contentView instanceof ViewGroup) {
            ((ViewGroup) contentView).removeAllViews();
        }
    }

    public interface ExpandedListener {
        void onExpanded();
    }

    public interface CollapsedListener {
        void onCollapsed();
    }

    public interface DraggingListener {
        void onDragging();
    }

    public interface SettlingListener {
        void onSettling();
    }

    public interface SlideListener {
        void onSlide2(float slideOffset);
    }

    public interface ShowListener {
        void onShown();
    }

    public interface DismissListener {
        void onDismiss();
    }
}
