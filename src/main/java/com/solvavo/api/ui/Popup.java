/*
 * Shows a floating window over an anchor view of the current activity. The window holds one
 * relative layout that stacks a header bar (title and progress indicator), a header-content area,
 * a scrolling content area and a footer. show() applies the soft input mode, padding and skin
 * background, then measures the content and turns the gravity code into an on-screen position,
 * size and dim setting, which it passes to update(). measureAndPosition() writes posX, posY, width
 * and height, and show(), refresh() and update() read them. From API level 23, update() also
 * rewrites the window flags and may move the root layout into a window-manager view of its own,
 * which dismiss() removes again.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

import java.lang.reflect.Method;

public final class Popup extends PopupWindow implements FormStyleable {
    private Context context;
    /**
     * Fraction of the display width that updateWidth() turns into fixedWidth.
     */
    private float widthRatio;
    /**
     * When 0, the content width is measured without a bound; otherwise it is both the minimum
     * width and the AT_MOST bound during measuring.
     */
    private int fixedWidth;
    private int fixedHeight;
    /**
     * Focus state kept for API 23 and later, where setFocusable() only stores it and
     * applyLayoutParams() turns it into window flags.
     */
    private boolean focusableFlag;
    private boolean pendingFlag;
    private RelativeLayout rootLayout;
    private LinearLayout headerBar;
    private LinearLayout contentContainer;
    private LinearLayout headerContent;
    private LinearLayout footer;
    PopupScrollView scrollView;
    private TextView titleView;
    private Drawable background;
    /**
     * Starts true, is set by show() and is cleared by dismiss(); on API 11 and later isShowing()
     * reports false while this is false.
     */
    private boolean showing;
    /**
     * Time in milliseconds of the last show(), used to ignore back presses that come too soon
     * after it; 0 after a handled back press.
     */
    private long lastShowTime;
    private Skin style;
    /**
     * Extra inner spacing per side, added to the skin border width by applyPadding().
     */
    private Rect padding;
    private boolean useRealHeight;
    private boolean fullScreen;
    /**
     * posX, posY, width and height are computed by measureAndPosition() and handed to update().
     */
    private int posX;
    private int posY;
    private int width;
    private int height;
    /**
     * Placement code read by the switch in measureAndPosition(); the constructor's -1 matches no
     * case, so posX and posY keep their earlier values.
     */
    private int gravity;
    /**
     * Set when the computed top edge lies on screen; together with ADJUST_PAN and a non-root
     * anchor it makes bottom overflow shrink the height instead of moving the popup.
     */
    private boolean fitsAnchor;
    private int sizeMode;
    /**
     * Passed to setSoftInputMode in show() and used to choose the window layout mode while
     * measuring.
     */
    private int softInputMode;
    private PopupCallback callback;
    private int animStyleIn;
    private int animStyleOut;
    private static int baseMode = 2;
    /**
     * Dim level written into the window params; 0.25 by default, changed by setBlur().
     */
    private float dimAmount;
    /**
     * When set, outside touches no longer dismiss; a back press still dismisses if notTouchable is
     * also set.
     */
    private boolean dismissLocked;
    private boolean notTouchable;
    /**
     * True when the popup is anchored to the current form or has no anchor; such a popup is placed
     * relative to the screen and does not move focus to the anchor.
     */
    private boolean attachedToRoot;
    /**
     * Chooses whether applyPadding() pads the scroll view or the content container.
     */
    private boolean usesScrollContainer;
    private RelativeLayout.LayoutParams scrollLayoutParams;
    private DismissListener dismissListener;
    private ProgressBar progressBar;

    public final void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Registered as the platform dismiss listener in the constructor; below API 23 dismiss() also
     * calls it directly. Before API 16 it clears focus from the content, and then it forwards to
     * the DismissListener if one is set.
     */
    private PopupWindow.OnDismissListener dismissCallback = new OnDismissListener() {
        @Override
        public final void onDismiss() {
            if (KonyMain.mSDKVersion < Build.VERSION_CODES.JELLY_BEAN) {
                getContentView().clearFocus();
            }

            if (dismissListener != null) {
                dismissListener.onDismissed();
            }
        }
    };
    View anchorView;
    /**
     * Shared with PopupPreDrawListener so that only one idle handler is queued to unregister it.
     */
    boolean preDrawPending;
    ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * Root layout of the popup; it consumes the back-key release and touches outside its bounds so
     * they close the popup instead of reaching the activity.
     */
    private final class PopupLayout extends RelativeLayout {
        private Popup owner;

        public PopupLayout(Context context) {
            super(context);
            this.owner = Popup.this;
        }

        @Override
        public final boolean dispatchKeyEvent(KeyEvent event) {
            // Only the release of the back key is consumed here.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // Logs the current time, the last show time and their difference before deciding.
                KonyApplication.getKonyLoggerInstance().log(0, "KonyPopup", " dismissTS = " + System.currentTimeMillis() + " mLastShowTimeStamp = " + this.owner.lastShowTime + " diff = " + (System.currentTimeMillis() - this.owner.lastShowTime));
                // Ignores back presses that arrive within 500 ms of showing the popup
                if (System.currentTimeMillis() - this.owner.lastShowTime > 500L) {
                    // For example, with the popup shown at t=1000 ms, a press at 1300 ms is
                    // ignored and a press at 1600 ms dismisses. With dismissal locked, back still
                    // dismisses when touch is locked too.
                    if (!this.owner.dismissLocked || this.owner.notTouchable) {
                        KonyMain.getActContext().beforePopupDismiss();
                        this.owner.dismiss();
                    }

                    // Clearing the time stamp means any later back press passes the 500 ms check.
                    this.owner.lastShowTime = 0L;
                }

                // The back key is consumed even when it was ignored, so the activity never sees it
                // while the popup is up.
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        @Override
        public final boolean onTouchEvent(MotionEvent event) {
            // Coordinates are relative to this layout, so values below 0 or at or beyond its width
            // or height lie outside it; for a 300-pixel-wide layout, x = 300 counts as outside.
            int x = (int) event.getX();
            int y = (int) event.getY();
            KonyMain.onUserTouch();
            // A press outside this layout's bounds closes the popup unless dismissal is locked.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (x < 0 || x >= this.getWidth() || y < 0 || y >= this.getHeight()) {
                    if (!this.owner.dismissLocked) {
                        KonyMain.getActContext().beforePopupDismiss();
                        this.owner.dismiss();
                    }

                    // An outside press is consumed even when dismissal is locked.
                    return true;
                }
            }

            // ACTION_OUTSIDE is sent because the window is outside-touchable.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if (!this.owner.dismissLocked) {
                    KonyMain.getActContext().beforePopupDismiss();
                    this.owner.dismiss();
                }

                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }
    }

    /**
     * Builds the background from the skin. If the skin also has a border drawable, the border goes
     * underneath and the background is inset by the border width on every side, so a border width
     * of 2 leaves a 2-pixel frame. A null skin keeps the previous background. The drawable is
     * applied only at the next show() or refresh().
     */
    public final void setStyle(Skin newStyle) {
        this.style = newStyle;
        if (this.style != null) {
            this.background = this.style.createBackground(false);
            Drawable borderDrawable = this.style.getBorderDrawable();
            if (borderDrawable != null && this.background != null) {
                LayerDrawable layered;
                (layered = new LayerDrawable(new Drawable[]{borderDrawable, this.background})).setLayerInset(1, this.style.getBorderWidth(), this.style.getBorderWidth(), this.style.getBorderWidth(), this.style.getBorderWidth());
                this.background = layered;
            }

        }
    }

    /**
     * A non-null anchor is stored and counts as root-attached only if it equals the current form.
     * With no anchor, the current form is used instead (when there is one) and the layout mode 0,0
     * makes the window use its explicit size.
     */
    public final void setAnchor(View anchor) {
        if (anchor != null) {
            this.anchorView = anchor;
            if (KonyMain.getActContext().getCurrentForm() != null && anchor.equals(KonyMain.getActContext().getCurrentForm())) {
                this.attachedToRoot = true;
                return;
            }
        } else {
            if (KonyMain.getActContext().getCurrentForm() != null) {
                this.anchorView = KonyMain.getActContext().getCurrentForm();
            }

            this.setWindowLayoutMode(0, 0);
            this.attachedToRoot = true;
        }

    }

    /**
     * Does nothing while the activity is finishing or no anchor is set. Padding and background are
     * applied before measuring because padding changes the measured size, and the real position is
     * applied by update() after showAtLocation() has created the window at 0,0.
     */
    public final void show() {
        KonyMain activity;
        if ((activity = KonyMain.getActContext()) != null) {
            if (activity == null || !activity.isFinishing()) {
                if (this.anchorView == null) {
                    return;
                }

                // Called by reflection; any failure is logged and show() carries on without the
                // mode.
                if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
                    try {
                        Class popupClass = this.getClass();
                        Class intType = Integer.TYPE;
                        Method setSoftInputMode = popupClass.getMethod("setSoftInputMode", intType);
                        Object[] args = new Object[1];
                        args[0] = this.softInputMode;
                        setSoftInputMode.invoke(this, args);
                    } catch (Exception e) {
                        KonyApplication.getKonyLoggerInstance().log(2, "KonyPopup", Log.getStackTraceString(e));
                    }
                }

                this.applyPadding();
                this.applyBackground();
                this.measureAndPosition();
                // Clears the window's own background so that only the drawable set on the root
                // layout is drawn.
                this.setBackgroundDrawable((Drawable) null);
                this.showAtLocation(this.anchorView, Gravity.NO_GRAVITY, 0, 0);
                this.showing = true;
                ViewGroup.LayoutParams layoutParams;
                if (this.notTouchable) {
                    this.setTouchable(false);
                }

                // Only when the content view is itself the window's view do its params carry
                // window flags; the assignment also makes the dim amount take effect.
                if ((layoutParams = this.getContentView().getLayoutParams()) instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) layoutParams;
                    // This assignment replaces all other flags.
                    windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    windowParams.dimAmount = this.dimAmount;
                }

                // Forced update with the computed bounds; on API 23 and later it also rewrites the
                // window params through updateWindowLayout().
                this.update(this.posX, this.posY, this.width, this.height, true);

                // Stamped after showing, so the back-key delay counts from here.
                this.lastShowTime = System.currentTimeMillis();
                this.getContentView().clearFocus();
                if (!this.attachedToRoot) {
                    this.anchorView.requestFocus();
                }

                CommonUtil.applyTouchFilter(this);
                return;
            }
        }

    }

    /**
     * Turns a percentage into a dim level: 40 gives |1 - 0.4| = 0.6, 100 gives 0, 0 gives 1 and
     * 150 gives 0.5 because of the absolute value. It takes effect at the next show() or update().
     */
    public final void setBlur(int blur) {
        KonyApplication.getKonyLoggerInstance().log(0, "KonyPopup", "SetBlur = " + blur);
        this.dimAmount = Math.abs(1.0F - (float) blur / 100.0F);
    }

    @Override
    public final boolean isShowing() {
        return !this.showing && KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB ? this.showing : super.isShowing();
    }

    /**
     * Shuts off the exit animation and, above API 10, removes the window views directly before
     * calling the platform dismiss. On API 23 and later the root layout is removed as well, since
     * updateWindowLayout() may have added it as a separate window. Below API 23 the dismiss
     * callback runs here and the flag is cleared before super.dismiss(); from 23 on the flag is
     * cleared after it.
     */
    @Override
    public final void dismiss() {
        int animStyle;
        if ((animStyle = baseMode) == baseMode) {
            animStyle = this.animStyleIn;
        } else {
            animStyle = this.animStyleOut;
        }

        // Setting animation style 0 followed by update() applies the change so the window closes
        // without animating.
        this.setAnimationStyle(0);
        this.update();
        if (KonyMain.mSDKVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
            WindowManager windowManager = (WindowManager) this.context.getSystemService("window");
            if (this.getContentView() != null && this.getContentView().getParent() != null) {
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
                    windowManager.removeView(this.rootLayout);
                }

                windowManager.removeView(this.getContentView().getRootView());
            }

            if (KonyMain.mSDKVersion < Build.VERSION_CODES.M) {
                if (this.dismissCallback != null) {
                    this.dismissCallback.onDismiss();
                }

                this.showing = false;
            }
        }

        super.dismiss();
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
            this.showing = false;
        }

    }

    /**
     * With useRealHeight on API 17 or later this is the full display height including system bars;
     * otherwise it is the height reported by the display metrics.
     */
    private int getScreenHeight() {
        if (this.useRealHeight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size;
            KonyMain.getActContext().getWindowManager().getDefaultDisplay().getRealSize(size = new Point());
            return size.y;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        }
    }

    /**
     * Measures the content, chooses the height and layout mode from fixedHeight and softInputMode,
     * places the popup from the gravity code, then clamps the result to the screen. Vertical
     * clamping runs only when a current form exists.
     */
    private void measureAndPosition() {
        View contentView = this.getContentView();
        // Together with the AT_MOST measure below, a non-zero fixedWidth pins the width to that
        // value.
        contentView.setMinimumWidth(this.fixedWidth);
        int screenWidth = KonyMain.getActContext().getScreenWidth();
        int screenHeight = this.getScreenHeight();
        if (this.fullScreen) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
        } else if (this.fixedWidth == 0) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        } else {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(this.fixedWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        }

        int anchorWidth = this.anchorView.getMeasuredWidth();
        int anchorHeight = this.anchorView.getMeasuredHeight();
        this.width = contentView.getMeasuredWidth();
        this.height = contentView.getMeasuredHeight();
        // A fixed height always replaces the measured one; the layout mode only chooses whether
        // the window wraps its content or uses the explicit size.
        if (this.fixedHeight != -1) {
            // A fixed height of -1 means the height is not fixed.
            if (this.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE && this.fixedHeight >= this.height && this.headerContent.getMeasuredHeight() > 0 && this.footer.getMeasuredHeight() > 0) {
                this.setWindowLayoutMode(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (this.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && !this.attachedToRoot) {
                this.setWindowLayoutMode(0, 0);
            }

            this.height = this.fixedHeight;
        } else if (this.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            this.setWindowLayoutMode(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (this.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && !this.attachedToRoot) {
            this.setWindowLayoutMode(0, 0);
        } else {
            // Height is the sum of the measured heights of the header bar, header content, footer
            // and scroll view, through the ids set in the constructor.
            View content = this.getContentView();
            this.height = content.findViewById(1).getMeasuredHeight() + content.findViewById(3).getMeasuredHeight() + content.findViewById(4).getMeasuredHeight() + content.findViewById(5).getMeasuredHeight();
        }

        int[] anchorLocation = new int[2];
        this.anchorView.getLocationOnScreen(anchorLocation);
        // Cases: 1 puts the top-left corner on the anchor's; 3 places it right of the anchor with
        // tops aligned; 5 centres it; 7 places it below with left edges aligned; 9 puts it at the
        // anchor's bottom-right corner; 10 places it above with left edges aligned; 11 places it
        // left of the anchor with tops aligned.
        switch (this.gravity) {
            case 1:
                this.posX = anchorLocation[0];
                this.posY = anchorLocation[1];
                break;
            case 3:
                this.posX = anchorWidth + anchorLocation[0];
                this.posY = anchorLocation[1];
                break;
            case 5:
                if (this.attachedToRoot) {
                    // Centred on the screen; for example, a 1080-pixel screen, a 600-pixel popup
                    // and an anchor at x = 0 give posX = (1080 - 600 + 0) / 2 = 240.
                    this.posX = (screenWidth - this.width + anchorLocation[0]) / 2;
                    this.posY = (screenHeight - this.height + anchorLocation[1]) / 2;
                } else {
                    // Centred on the anchor; for example, an anchor at x = 100 that is 200 wide
                    // and a 300-wide popup give posX = 100 + (200 - 300) / 2 = 50.
                    this.posX = anchorLocation[0] + (anchorWidth - this.width) / 2;
                    this.posY = anchorLocation[1] + (anchorHeight - this.height) / 2;
                }
                break;
            case 7:
                this.posX = anchorLocation[0];
                this.posY = anchorHeight + anchorLocation[1];
                break;
            case 9:
                this.posX = anchorWidth + anchorLocation[0];
                this.posY = anchorHeight + anchorLocation[1];
                break;
            case 10:
                this.posX = anchorLocation[0];
                this.posY = anchorLocation[1] - this.height;
                break;
            case 11:
                this.posX = anchorLocation[0] - this.width;
                this.posY = anchorLocation[1];
        }

        // Keep the popup horizontally inside the screen
        if (this.posX < 0) {
            // A start beyond the right edge is moved to the right edge. If the popup is wider than
            // the screen it also shrinks: with a 1080-pixel screen, posX 1200 and width 1300, posX
            // becomes -220, so width becomes 1080 and posX becomes 0.
            this.posX = 0;
        } else if (this.posX > screenWidth) {
            this.posX = screenWidth - this.width;
            if (this.posX < 0) {
                this.width += this.posX;
                this.posX = 0;
            }
        }

        // Right overflow moves the popup left by the excess. For example, a 1080-pixel screen with
        // posX 900 and width 400 overflows by 220, so posX becomes 680. If that would pass the
        // left edge, it is pinned to 0 at full screen width.
        if (this.posX + this.width > screenWidth) {
            int overflow;
            if ((overflow = this.posX + this.width - screenWidth) > 0) {
                if (this.posX - overflow < 0) {
                    this.posX = 0;
                    this.width = screenWidth;
                } else {
                    this.posX -= overflow;
                }
            }
        }

        int[] formLocation = new int[2];
        if (KonyMain.getActContext().getCurrentForm() != null) {
            FormLayout form;
            (form = KonyMain.getActContext().getCurrentForm()).getLocationOnScreen(formLocation);
            if (this.posY < 0) {
                // With ADJUST_PAN and a non-root anchor, the height becomes the gap between the
                // form's top and the anchor's top, so the popup fits above the anchor.
                if (!this.attachedToRoot && this.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                    this.height = anchorLocation[1] - formLocation[1];
                }

                this.posY = 0;
            } else if (this.posY > screenHeight) {
                this.posY = screenHeight - this.height;
                if (this.posY < 0) {
                    this.height += this.posY;
                    this.posY = 0;
                }
            } else {
                this.fitsAnchor = true;
            }

            // Bottom overflow is handled by whether moving up by the excess lands below 0, above 0
            // or exactly on 0. For example, on a 1920-pixel screen, posY 1500 and height 600
            // overflow by 180; 1320 > 0, so outside ADJUST_PAN posY becomes 1320. posY 180 with
            // height 1920 lands exactly on 0, so the height becomes 1740.
            if (this.posY + this.height > screenHeight) {
                int overflow;
                if ((overflow = this.posY + this.height - screenHeight) > 0) {
                    if (this.posY - overflow < 0) {
                        if (this.fitsAnchor && !this.attachedToRoot && this.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                            this.setWindowLayoutMode(0, 0);
                            this.height = screenHeight - this.posY;
                        } else {
                            this.posY = 0;
                            this.height = screenHeight;
                        }
                    } else if (this.posY - overflow > 0) {
                        if (this.fitsAnchor && !this.attachedToRoot && this.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                            this.setWindowLayoutMode(0, 0);
                            // Under ADJUST_PAN with a non-root anchor whose top is on screen,
                            // codes 1, 3, 9 and 11 move up; the other codes keep the top and cut
                            // the height at the screen bottom.
                            if (this.gravity != 1 && this.gravity != 3 && this.gravity != 9 && this.gravity != 11) {
                                this.height = screenHeight - this.posY;
                            } else {
                                this.posY -= overflow;
                            }
                        } else {
                            this.posY -= overflow;
                        }
                    } else if (this.fitsAnchor && !this.attachedToRoot && this.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                        this.setWindowLayoutMode(0, 0);
                        if (this.gravity != 1 && this.gravity != 3 && this.gravity != 9 && this.gravity != 11) {
                            this.height = screenHeight - this.posY;
                        } else {
                            this.posY -= overflow;
                        }
                    } else {
                        this.height = screenHeight - this.posY;
                    }

                    // A root-attached popup is limited to the anchor's height and starts at its
                    // top.
                    if (this.attachedToRoot && this.height > anchorHeight) {
                        this.height = anchorHeight;
                        this.posY = anchorLocation[1];
                    }
                }
            }

            // A popup pinned to the top starts at the form's top edge rather than the screen's.
            if (this.posY == 0) {
                this.posY = formLocation[1];
            }

        }
    }

    public final void setCenterGravity(int ignored) {
        // Code 5 centres the popup on the anchor, or on the screen when it is root-attached.
        this.gravity = 5;
    }

    public final View getContentContainer() {
        return this.contentContainer;
    }

    /**
     * Views go into the vertical container inside the scroll view; refresh() only acts once it has
     * at least one child.
     */
    public final void addContentView(LinearLayout layout) {
        this.contentContainer.addView(layout);
    }

    /**
     * For example, a 1080-pixel display and a ratio of 0.8 give fixedWidth 864, which also becomes
     * the window width. The pre-draw listener calls this before refresh().
     */
    public final void updateWidth() {
        DisplayMetrics metrics;
        WindowManager windowManager = (WindowManager) KonyMain.getActContext().getSystemService("window");
        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.fixedWidth = (int) ((float) metrics.widthPixels * this.widthRatio);
        this.setWidth(this.fixedWidth);
    }

    public final void applyBackground() {
        if (this.background != null) {
            this.rootLayout.setBackgroundDrawable(this.background);
        }

    }

    /**
     * Makes outside touches stop closing the popup.
     */
    public final void lockDismiss(boolean locked) {
        this.dismissLocked = true;
    }

    /**
     * Makes show() turn touch off, and on API 23 and later adds FLAG_NOT_TOUCHABLE to the window
     * params.
     */
    public final void lockTouch(boolean locked) {
        this.notTouchable = true;
    }

    public final void setUseRealHeight(boolean useReal) {
        this.useRealHeight = true;
    }

    /**
     * Full screen measures the content at exactly the screen size and forces that size into the
     * window params. The new scroll view params drop the rules that kept it between the header
     * content and the footer.
     */
    public final void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (fullScreen) {
            this.scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * For example, a left padding of 10 and a border width of 2 give 12 pixels on the left.
     * Without a skin, the border counts as 0.
     */
    private void applyPadding() {
        int borderWidth = 0;
        if (this.style != null) {
            borderWidth = this.style.getBorderWidth();
        }

        int bottom = this.padding.bottom + borderWidth;
        int left = this.padding.left + borderWidth;
        int right = this.padding.right + borderWidth;
        int top = this.padding.top + borderWidth;
        if (this.usesScrollContainer) {
            this.scrollView.setPadding(left, top, right, bottom);
        } else {
            this.contentContainer.setPadding(left, top, right, bottom);
        }

    }

    /**
     * Repeats show()'s padding, background, measure and update steps on an already created window;
     * it returns early while the content container is missing or empty.
     */
    public final void refresh() {
        int childCount = 0;
        if (this.contentContainer != null) {
            childCount = this.contentContainer.getChildCount();
        }

        if (childCount <= 0) {
            return;
        }

        this.applyPadding();
        this.applyBackground();
        this.measureAndPosition();
        this.update(posX, posY, width, height, true);

    }

    /**
     * A non-null description is set and, on API 16 and later, marked important for accessibility.
     * Null hides the root from accessibility on 16 and later and clears the description before
     * that. Nothing changes on API 3 or lower.
     */
    public final void setDescription(String description) {
        if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
            if (description != null) {
                this.rootLayout.setContentDescription(description);
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    this.rootLayout.setContentDescription("");
                }

            }
        }
    }

    @Override
    public final void update() {
        // Each update, including the one in dismiss(), rewrites the window params on API 23 and
        // later.
        super.update();
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
            this.updateWindowLayout();
        }

    }

    @Override
    public final void update(int x, int y, int newWidth, int newHeight, boolean force) {
        super.update(x, y, newWidth, newHeight, force);
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
            this.updateWindowLayout();
        }

    }

    private void applyLayoutParams(WindowManager.LayoutParams params) {
        // FLAG_DIM_BEHIND replaces any earlier flags.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = this.dimAmount;
        // Without focus, the window is not focusable; when the input method is needed,
        // ALT_FOCUSABLE_IM still lets it work with the soft keyboard.
        if (!this.focusableFlag) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (this.getInputMethodMode() == INPUT_METHOD_NEEDED) {
                params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.flags &= ~WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }

        if (this.notTouchable) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }

    }

    /**
     * Runs only while the content is attached to a window. If the root layout is the window's
     * view, its params are updated in place. Otherwise it still sits inside the platform's own
     * wrapper: it is removed from there and added to the window manager with the wrapper's params.
     * Because addView() gives it window params, later calls take the first branch.
     */
    private void updateWindowLayout() {
        if (this.getContentView().getParent() != null) {
            ViewGroup.LayoutParams layoutParams = this.getContentView().getLayoutParams();

            WindowManager windowManager;
            if (this.fullScreen) {
                layoutParams.width = KonyMain.getActContext().getScreenWidth();
                layoutParams.height = this.getScreenHeight();
            }

            windowManager = (WindowManager) this.context.getSystemService("window");
            if (layoutParams instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams windowParams;
                this.applyLayoutParams(windowParams = (WindowManager.LayoutParams) layoutParams);
                windowManager.updateViewLayout(this.rootLayout, windowParams);
            } else {
                // Moves the content out of the popup's own decor into a window of its own
                View parent;
                WindowManager.LayoutParams parentParams;
                parentParams = (WindowManager.LayoutParams) (parent = (View) this.getContentView().getParent()).getLayoutParams();
                if (this.fullScreen) {
                    parentParams.height = this.height;
                    parentParams.width = this.width;
                }

                this.applyLayoutParams(parentParams);
                ((ViewGroup) parent).removeView(this.getContentView());
                windowManager.addView(this.rootLayout, parentParams);
                // The wrapper keeps receiving touches, so it repeats PopupLayout's outside-touch
                // rules, testing bounds against the popup's set width and height.
                parent.setOnTouchListener(new View.OnTouchListener() {
                    public final boolean onTouch(View view, MotionEvent event) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        KonyMain.onUserTouch();
                        if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= Popup.this.getWidth() || y < 0 || y >= Popup.this.getHeight())) {
                            if (!Popup.this.dismissLocked) {
                                KonyMain.getActContext().beforePopupDismiss();
                                Popup.this.dismiss();
                            }

                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            if (!Popup.this.dismissLocked) {
                                KonyMain.getActContext().beforePopupDismiss();
                                Popup.this.dismiss();
                            }

                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }

    }

    /**
     * Below API 23 this goes to the platform; from 23 on the value is only stored and takes effect
     * at the next update().
     */
    @Override
    public final void setFocusable(boolean focusable) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.M) {
            super.setFocusable(focusable);
        } else {
            this.focusableFlag = focusable;
        }

    }

    @Override
    public final String getWidgetName() {
        return "KonyPopUp";
    }

    /**
     * Sets the defaults: no fixed width, no fixed height, focusable, ADJUST_RESIZE, dim 0.25, no
     * placement code and padding on the scroll view. It then builds the view tree and makes the
     * root layout the content view.
     */
    public Popup(KonyMain activity) {
        super(activity);
        this.fixedWidth = 0;
        this.fixedHeight = -1;
        this.focusableFlag = true;
        // Starts true, so isShowing() defers to the platform until dismiss() clears it.
        this.showing = true;
        this.lastShowTime = 0L;
        this.padding = new Rect(0, 0, 0, 0);
        this.useRealHeight = false;
        this.fullScreen = false;
        this.fitsAnchor = false;
        this.sizeMode = 1;
        this.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        this.dimAmount = 0.25F;
        this.gravity = -1;
        // PopupPreDrawListener removes this listener from the anchor's tree observer after one
        // idle pass.
        this.preDrawListener = new PopupPreDrawListener(this);
        this.usesScrollContainer = true;
        this.scrollView = null;
        this.context = activity;
        // Width 0 keeps the explicit width.
        this.setWindowLayoutMode(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setFocusable(true);
        this.setClippingEnabled(true);
        // The root holds the header bar (id 1, with the hidden title and progress bar), the header
        // content (id 3, below 1), the scroll view (id 5) and the footer (id 4, at the bottom and
        // hidden).
        this.rootLayout = new Popup.PopupLayout(this.context);
        this.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.headerBar = new LinearLayout(this.context);
        this.headerBar.setBackgroundColor(Color.GRAY);
        this.headerBar.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams relativeParams;
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.headerBar.setLayoutParams(relativeParams);
        this.headerBar.setId(1);
        this.titleView = new TextView(this.context);
        this.titleView.setVisibility(View.GONE);
        this.titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams;
        (titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)).topMargin = Skin.dpToPx(5);
        titleParams.bottomMargin = Skin.dpToPx(5);
        titleParams.weight = 1.0F;
        this.titleView.setLayoutParams(titleParams);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        this.headerBar.addView(this.titleView);
        this.progressBar = new ProgressBar(this.context);
        LinearLayout.LayoutParams progressParams;
        (progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)).gravity = Gravity.CENTER;
        this.progressBar.setBackgroundColor(Color.LTGRAY);
        this.progressBar.setIndeterminate(true);
        this.progressBar.setMinimumWidth(Skin.dpToPx(20));
        this.progressBar.setMinimumHeight(Skin.dpToPx(20));
        this.progressBar.setVisibility(View.GONE);
        this.progressBar.setLayoutParams(progressParams);
        this.headerBar.addView(this.progressBar);
        this.footer = new LinearLayout(this.context);
        this.footer.setOrientation(LinearLayout.VERTICAL);
        this.footer.setId(4);
        (relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.footer.setLayoutParams(relativeParams);
        this.footer.setVisibility(View.GONE);
        this.headerContent = new LinearLayout(this.context);
        this.headerContent.setId(3);
        this.headerContent.setOrientation(LinearLayout.VERTICAL);
        (relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)).addRule(RelativeLayout.BELOW, 1);
        this.headerContent.setLayoutParams(relativeParams);
        this.scrollView = new PopupScrollView(this.context);
        this.scrollLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The scroll view sits below the header content (id 3) and above the footer (id 4). The
        // ids must match the lookups in measureAndPosition.
        this.scrollLayoutParams.addRule(RelativeLayout.BELOW, 3);
        this.scrollLayoutParams.addRule(RelativeLayout.ABOVE, 4);
        this.scrollView.setLayoutParams(this.scrollLayoutParams);
        this.scrollView.setFillViewport(true);
        this.scrollView.setScrollContainer(true);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        this.scrollView.setVerticalScrollBarEnabled(true);
        this.scrollView.setId(5);
        this.rootLayout.addView(this.headerBar);
        this.rootLayout.addView(this.headerContent);
        this.rootLayout.addView(this.scrollView);
        this.rootLayout.addView(this.footer);
        this.contentContainer = new LinearLayout(this.context);
        this.contentContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.contentContainer.setOrientation(LinearLayout.VERTICAL);
        this.scrollView.addView(this.contentContainer);
        // Makes the platform call dismissCallback when the window closes.
        this.setOnDismissListener(this.dismissCallback);
        this.setContentView(this.rootLayout);
        this.setAnimationStyle(android.R.style.Animation_Dialog);

    }

    public interface PopupCallback {
    }

    /**
     * Called by dismissCallback each time the popup is dismissed.
     */
    public interface DismissListener {
        void onDismissed();
    }
}
