/*
 * Builds one platform AlertDialog from settings gathered on a single builder and reports the
 * user's choice through one boolean ResultCallback. The title, icon source, icon type, icon
 * position, button text and callback setters only store values. setMessage writes its view into
 * the builder at once, while the title, icon and buttons are applied only when showSimple or show
 * runs, so every setter must come before those calls. Icon type 2 gets a Yes/No pair and any other
 * type gets one button. Positive and neutral buttons report true, the negative button reports
 * false, and a cancel reports false only for icon type 2.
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

public final class AlertDialogWrapper {
	/**
	 * Holds the dialog made by the latest showSimple or show call. It stays null until one of them
	 * runs, and dismissDialog works on it.
	 */
	private AlertDialog m;
	private Context mCtx;
	private String m_Title;
	private AlertDialog.Builder m_AlertDialogBuilder;
	ResultCallback resultcallback;
	private LinearLayout layoutContainer;
	private TextView titleView;
	private ImageView iconView;
	/**
	 * In show, value 2 puts the title before the icon and any other value puts the icon first.
	 * Only 1, together with the default message gravity, lets the builder's own title and icon be
	 * used.
	 */
	private int iconPosition = 1;
	/**
	 * Picks the fallback framework icon when no icon source resolves. In show it also picks the
	 * button layout: 2 gives a Yes/No pair and any other value gives one neutral button.
	 */
	int iconType = 0;
	String positiveText = "Yes";
	String negativeText = "No";
	int messageGravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
	private String buttonText = "OK";
	private Object iconSource = null;

	/**
	 * Shared by the positive and neutral buttons. The dialog is dismissed before the callback
	 * runs, so the callback always sees it closed.
	 */
	private DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (resultcallback != null)
				resultcallback.onResult(true);
		}
	};
	private DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (resultcallback != null)
				resultcallback.onResult(false);
		}
	};
	/**
	 * Also called directly by dismissDialog. A Yes/No dialog that is cancelled reports false, as
	 * No would; any other dialog reports true, as its single button would.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (resultcallback != null) {
				if(iconType == 2)
					resultcallback.onResult(false);
				else{
					resultcallback.onResult(true);
				}
			}
		}
	};

	/**
	 * The named style is looked up only when the target SDK is 22 or higher and the device API
	 * level is 22 or higher. getIdentifier returns 0 when the app package has no style by that
	 * name, and then the builder uses its default theme.
	 */
	public AlertDialogWrapper(Context ctx) {
		mCtx = ctx;
		int theme = 0;
		if (KonyMain.targetSdkVersion >= 22 &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			theme = ctx.getResources().getIdentifier("DeviceDefaultDialogAlert",
									 "style", ctx.getPackageName());
		}
		if (theme != 0)
			m_AlertDialogBuilder = new AlertDialog.Builder(ctx, theme);
		else
			m_AlertDialogBuilder = new AlertDialog.Builder(ctx);
	}

	public final void setTitle(String title) {
		m_Title = title;
	}

	public final void setMessage(String m_Message) {
		buildMessageView(m_Message, messageGravity);
	}
	
	public final void setMessageLeftAligned(String message, int mGravity) {
		buildMessageView(message, Gravity.LEFT|Gravity.START);
	}
	
	public final void setIconPosition(int iconPosition) {
		this.iconPosition = iconPosition;
	}

	/**
	 * Each call replaces the builder's view, so the last message set is the one shown, and the
	 * scroll view lets long text scroll. Text is black on wear devices and white elsewhere.
	 * Padding is in raw pixels and the size of 18 is in scaled pixels.
	 */
	private void buildMessageView(String message, int gravity) {
		ScrollView scrollView = new DialogScrollView(mCtx);
		TextView tv = new TextView(mCtx);
		tv.setGravity(gravity);
		if (KonyApplication.isWearDevice)
			tv.setTextColor(Color.BLACK);
		else
			tv.setTextColor(Color.WHITE);
		tv.setPadding(20, 5, 10, 10);
		tv.setTextSize(18);
		tv.setText(message);
		scrollView.addView(tv);
		m_AlertDialogBuilder.setView(scrollView);
	}

	public final void setResultCallback(ResultCallback callback) {
		resultcallback = callback;
	}

	public final void setIconType(int type) {
		iconType = type;
	}

	/**
	 * Shows one positive button labelled buttonText. Back and outside touches cannot cancel it,
	 * and no cancel listener is registered here. The title is set from m_Title even when it is
	 * null.
	 */
	public final void showSimple() {
		if (iconPosition == 1 && messageGravity == (Gravity.LEFT|Gravity.CENTER_VERTICAL))
			applyIcon();
		m_AlertDialogBuilder.setTitle(m_Title);
		m_AlertDialogBuilder.setPositiveButton(buttonText, positiveClickListener);
		m_AlertDialogBuilder.setCancelable(false);
		m = m_AlertDialogBuilder.create();
		m.setCanceledOnTouchOutside(false);
		m.show();
	}
	
	public final void setIconSource(Object iconSrc) {
		this.iconSource = iconSrc;
	}
	
	/**
	 * A String source goes through the string overload of toDrawable and any other object through
	 * the object overload. When no source is set, or it resolves to null, the icon comes from
	 * iconType, and types other than 0 to 2 leave the builder without an icon.
	 */
	private void applyIcon() {
        Drawable icon = null;
        if(iconSource != null) {
            if(iconSource instanceof String) {
                icon = Skin.toDrawable((String) iconSource);
            } else {
                icon = Skin.toDrawable(iconSource);
            }
            if(icon != null) {
               if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
                    m_AlertDialogBuilder.setIcon(-1).setIcon(icon);
               else
                    m_AlertDialogBuilder.setIcon(icon);
            }
        }
        if(icon == null) {
            // framework drawable resource ids chosen by icon type
            switch (iconType) {
                case 0:
                    m_AlertDialogBuilder.setIcon(17301543);
                    break;
                case 1:
                    m_AlertDialogBuilder.setIcon(17301533);
                    break;
                case 2:
                    m_AlertDialogBuilder.setIcon(17301568);
                    break;
                default:
                	break;	
            }
        }
    }

	public final void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public final void show() {
		if (iconPosition == 1 && messageGravity == (Gravity.LEFT|Gravity.CENTER_VERTICAL)) {
			m_AlertDialogBuilder.setTitle(m_Title);
			applyIcon();
		}
		else if (m_Title == null || m_Title.length() <= 0) {
		// There is no text, no need to have custom view
		}
		else {
			// Reached only for a non-default icon position or gravity with a non-empty title. In
			// that case it builds a horizontal title row with 10dp of padding that replaces the
			// builder's standard title.
			layoutContainer = new LinearLayout(mCtx);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutContainer.setLayoutParams(lp);
			layoutContainer.setPadding(Skin.dpToPx(10),
					Skin.dpToPx(10), Skin.dpToPx(10),
					Skin.dpToPx(10));
			iconView = new ImageView(mCtx);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = Skin.dpToPx(5);
			params.rightMargin = Skin.dpToPx(5);
			iconView.setLayoutParams(params);
			Drawable icon = null;
			if(iconSource != null) {
				if(iconSource instanceof String) {
					icon = Skin.toDrawable((String) iconSource);
				} else {
					icon = Skin.toDrawable(iconSource);
				}
			}
			if(icon != null) {
				iconView.setImageDrawable(icon);
			} else {
				// framework drawable resource ids chosen by icon type
				switch (iconType) {
				case 0:
					iconView.setImageResource(17301543);
					break;
				case 1:
					iconView.setImageResource(17301533);
					break;
				case 2:
					iconView.setImageResource(17301568);
					break;
				default:
					break;
				}
			}
				
			if (m_Title != null) {
				titleView = new TextView(mCtx);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lParams.leftMargin = Skin.dpToPx(5);
				lParams.rightMargin = Skin.dpToPx(5);
				titleView.setLayoutParams(lParams);
				titleView.setText(m_Title);
				titleView.setTextSize(23);
				titleView.setTextColor(Color.WHITE);
				// For example, iconPosition 2 adds the title and then the icon. Both 1 and any
				// unknown value add the icon and then the title.
				switch (iconPosition) {
				case 1:
					layoutContainer.addView(iconView);
					layoutContainer.addView(titleView);
					break;
				case 2:
					layoutContainer.addView(titleView);
					layoutContainer.addView(iconView);
					break;
				default:
					layoutContainer.addView(iconView);
					layoutContainer.addView(titleView);
				}
			} else {
				layoutContainer.addView(iconView);
			}
			// Uses the message gravity to align the icon and title inside the row.
			layoutContainer.setGravity(messageGravity);
			m_AlertDialogBuilder.setCustomTitle(layoutContainer);
		}

		// Registered for both button layouts. The Yes/No dialog also blocks outside-touch cancel,
		// while the single-button dialog keeps the builder's default cancel behaviour.
		m_AlertDialogBuilder.setOnCancelListener(cancelListener);
		if(iconType == 2){
			m_AlertDialogBuilder.setPositiveButton(positiveText, positiveClickListener);
			m_AlertDialogBuilder.setNegativeButton(negativeText, negativeClickListener);
			m = m_AlertDialogBuilder.create();
			m.setCanceledOnTouchOutside(false);
			m.show();
		}else{
			m_AlertDialogBuilder.setNeutralButton(buttonText, positiveClickListener);
			// Builder.show creates and shows the dialog in one step. It is stored in m so that
			// dismissDialog can reach it.
			m = m_AlertDialogBuilder.show();
		}
	}
	
	/**
	 * When the dialog is still showing and the window still exists, the cancel listener runs after
	 * dismissal so the callback gets a result; dismissing does not run the button listeners.
	 */
	public final void dismissDialog(boolean isWindowDestroyed) {
		// The null check covers a call before any show. The isShowing check makes a second call do
		// nothing, so the cancel callback fires at most once for each dialog shown.
		if(m != null){
			if(m.isShowing()) {
                m.dismiss();
                if(!isWindowDestroyed) {
                    cancelListener.onCancel(m);
                }
            }
		}
	}

	public interface ResultCallback {
		void onResult(boolean result);
	}
	
	/**
	 * On API level 25 and above, focus requests that carry no focused view are dropped before
	 * ScrollView handles them, so those requests leave the scroll position unchanged.
	 */
	final class DialogScrollView extends ScrollView {
        public DialogScrollView(Context context) {
            super(context);
        }

        @Override
        public void requestChildFocus(View child, View focused) {
            if(KonyMain.mSDKVersion >= 25 && focused == null) {
                return;
            }
            super.requestChildFocus(child, focused);
        }
    }
}
