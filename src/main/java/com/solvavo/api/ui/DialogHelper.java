/*
 * Builds and shows an AlertDialog with a scrollable message, an optional title with an icon, and
 * one or two buttons, and reports the user's choice through DialogResultListener. Callers set the
 * title, message, icon, icon style, title order and button text on the instance. They then call
 * showSimpleDialog or showCustomDialog, which finish configuring the shared builder and store the
 * created dialog in the public dialog field. Positive and neutral buttons report true and the
 * negative button reports false. A cancel reports false for icon style 2 and true otherwise, and
 * dismissDialog can replay that cancel result.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

public final class DialogHelper
{
    private AlertDialog.Builder builder;
    private Context context;
    private String title;
    public AlertDialog dialog;
    private ImageView iconView;
    private LinearLayout titleLayout;
    private TextView titleView;
    /**
     * Both show methods use the platform title and icon only while gravity equals this value and
     * titleOrder is 1.
     */
    int gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    /**
     * A titleOrder of 1 puts the icon before the title in a custom title row, and 2 puts it after.
     */
    private int titleOrder = 1;
    private Object icon = null;

    /**
     * Selects the fallback icon (0 alert, 1 delete, 2 help). Style 2 also gives yes/no buttons and
     * makes a cancel report false.
     */
    int iconStyle = 0;
    String positiveText = "Yes";
    String negativeText = "No";
    private String neutralText = "OK";

    public interface DialogResultListener {
        void onResult(boolean result);
    }

    DialogResultListener resultListener;

    private final class FocusSafeScrollView extends ScrollView {

        public FocusSafeScrollView(Context context) {
            super(context);
        }

        @Override
        public void requestChildFocus(View child, View focused) {
            // From API level N_MR1 on, focus requests with a null focused view are dropped; on
            // older levels every request is passed on.
            if(KonyMain.mSDKVersion < Build.VERSION_CODES.N_MR1 || focused != null) {
                super.requestChildFocus(child, focused);
            }
        }

    }

    public DialogHelper(Context context) {
        this.context = context;
        int theme = 0;
        // getIdentifier returns 0 when the package defines no style with that name, and the plain
        // builder is used in that case.
        if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            theme = context.getResources().getIdentifier("DeviceDefaultDialogAlert",
                    "style", context.getPackageName());
        }
        if (theme != 0) {
            builder = new AlertDialog.Builder(context, theme);
        } else {
            builder = new AlertDialog.Builder(context);
        }
    }

    private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Each button listener dismisses the dialog before it reports, so the listener runs
            // after the dialog has closed.
            dialog.dismiss();
            if (resultListener != null) {
                resultListener.onResult(true);
            }
        }
    };

    private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (resultListener != null) {
                resultListener.onResult(false);
            }
        }
    };

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public final void onCancel(DialogInterface dialog) {
            if (resultListener != null) {
                // Style 2 is the yes/no dialog, so a cancel counts as "no"; for every other style
                // it counts as acknowledgement.
                if (iconStyle == 2) {
                    resultListener.onResult(false);
                } else {
                    resultListener.onResult(true);
                }
            }
        }
    };

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setMessage(String message) {
        addMessageView(message, gravity);
    }

    public final void setLeftMessage(String message, int gravity) {
        addMessageView(message, Gravity.START);
    }

    public final void setIconOrder(int no) {
        titleOrder = no;
    }

    /**
     * Each call builds a new scroll view and replaces the builder's view, so only the last message
     * set is shown.
     */
    private void addMessageView(String message, int gravity) {
        FocusSafeScrollView sv = new FocusSafeScrollView(context);
        TextView view = new TextView(context);
        view.setGravity(gravity);
        // The text is black on wear devices and white otherwise; the padding is in pixels and the
        // size 18 is in scaled pixels.
        if (KonyApplication.isWearDevice) {
            view.setTextColor(Color.BLACK);
        } else {
            view.setTextColor(Color.WHITE);
        }
        view.setPadding(20, 5, 10, 10);
        view.setTextSize(18);
        view.setText(message);
        sv.addView(view);
        builder.setView(sv);
    }

    public final void setResultListener(DialogResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public final void setIconStyle(int style) {
        iconStyle = style;
    }

    public final void showSimpleDialog() {
        if (titleOrder == 1 && gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
            applyIcon();
        }
        builder.setTitle(title);
        builder.setPositiveButton(neutralText, positiveListener);
        // The dialog cannot be cancelled, so it closes only through its single button, which
        // reports true.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        CommonUtil.applyTouchFilter(dialog);
        dialog.show();
    }

    public final void setIcon(Object icon) {
        this.icon = icon;
    }

    /**
     * A String icon goes through Skin.toDrawable's String overload. When no drawable results,
     * iconStyle picks a platform icon, and any other style leaves the builder without an icon.
     */
    private void applyIcon() {
        Drawable d = null;
        if (icon != null) {
            if (icon instanceof String) {
                d = Skin.toDrawable (((String) icon));
            } else {
                d = Skin.toDrawable (this.icon);
            }
            if (null != d) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    // reset the icon before applying the drawable on API 21
                    builder.setIcon(-1).setIcon(d);
                } else {
                    builder.setIcon(d);
                }
            }
        }

        if (null == d) {
            switch (iconStyle) {
            case 0:
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                break;
            case 1:
                builder.setIcon(android.R.drawable.ic_delete);
                break;
            case 2:
                builder.setIcon(android.R.drawable.ic_menu_help);
                break;

            default:
                break;
            }
        }
    }

    public final void setButtonText(String neutralText) {
        this.neutralText = neutralText;
    }

    /**
     * Outside the default order and gravity, a custom title row of icon and title is built only
     * when the title is non-empty; otherwise the dialog gets no title.
     */
    public final void showCustomDialog() {
        if (titleOrder == 1 && gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
            builder.setTitle(title);
            applyIcon();
        } else {
            if (null != title && title.length() > 0) {
                titleLayout = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                titleLayout.setLayoutParams(layoutParams);
                titleLayout.setPadding(Skin.dpToPx(10), Skin.dpToPx(10),
                        Skin.dpToPx(10), Skin.dpToPx(10));

                iconView = new ImageView(context);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                iconParams.leftMargin = Skin.dpToPx(5);
                iconParams.rightMargin = Skin.dpToPx(5);
                iconView.setLayoutParams(iconParams);
                Drawable d = null;
                if (icon != null) {
                    if (icon instanceof String) {
                        d = Skin.toDrawable (((String) icon));
                    } else {
                        d = Skin.toDrawable (this.icon);
                    }
                }
                if (null != d) {
                    iconView.setImageDrawable(d);
                } else {
                    switch (iconStyle) {
                        case 0:
                            iconView.setImageResource(android.R.drawable.ic_dialog_alert);
                            break;
                        case 1:
                            iconView.setImageResource(android.R.drawable.ic_delete);
                            break;
                        case 2:
                            iconView.setImageResource(android.R.drawable.ic_menu_help);
                            break;

                        default:
                            break;
                    }
                }

                if(null != title) {
                    titleView = new TextView(context);
                    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    titleParams.leftMargin = Skin.dpToPx(5);
                    titleParams.rightMargin = Skin.dpToPx(5);
                    titleView.setLayoutParams(titleParams);
                    titleView.setText(title);
                    titleView.setTextSize(23);
                    titleView.setTextColor(Color.WHITE);

                    // Any order other than 2 falls back to icon-then-title, the same as 1.
                    switch (titleOrder) {
                        case 1:
                            titleLayout.addView(iconView);
                            titleLayout.addView(titleView);
                            break;
                        case 2:
                            titleLayout.addView(titleView);
                            titleLayout.addView(iconView);
                            break;

                        default:
                            titleLayout.addView(iconView);
                            titleLayout.addView(titleView);
                            break;
                    }
                } else {
                    titleLayout.addView(iconView);
                }
                // Applies gravity to the whole title row, which controls where the icon and title
                // sit.
                titleLayout.setGravity(gravity);
                builder.setCustomTitle(titleLayout);
            }
        }
        builder.setOnCancelListener(cancelListener);
        // Style 2 gets Yes/No buttons and stays open on outside touches; the other styles get one
        // neutral button.
        if (iconStyle == 2) {
            builder.setPositiveButton(positiveText, positiveListener);
            builder.setNegativeButton(negativeText, negativeListener);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            CommonUtil.applyTouchFilter(dialog);
            dialog.show();
        } else {
            builder.setNeutralButton(neutralText, positiveListener);
            // builder.show() creates and shows the dialog in one step, and the created dialog is
            // kept so dismissDialog can reach it.
            dialog = builder.show();
            CommonUtil.applyTouchFilter(dialog);
        }
    }

    /**
     * A user-driven dismiss of a showing dialog also fires the cancel result; a programmatic one,
     * or one after the dialog was closed, reports nothing.
     */
    public final void dismissDialog(boolean isProgrammatic) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                if (!isProgrammatic) {
                    // Goes through cancelListener, so the reported result follows the same
                    // icon-style mapping as a cancel.
                    cancelListener.onCancel(dialog);
                }
            }
        }
    }
}
