/*
 * Builds an AlertDialog from values gathered by setters and reports the pressed button to a
 * ResultListener through the click and cancel listeners. The static showing list tracks the
 * dialogs that are open. Most setters only store values for show() to read, but setMessage places
 * its view on the builder at once. show() uses the builder's own title and icon when the icon
 * position is 1 and gravity is left-center. Otherwise, given a non-empty title, it builds a custom
 * title row of icon and text.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import com.solvavo.android.KonyMain;

/**
 * Native alert wrapper class.
 *
 */
public final class AlertDialogWrapper {

	/** The alerts now on screen, oldest first (automation waits for them and presses their buttons). */
	public static final ArrayList<AlertDialogWrapper> showing = new ArrayList<AlertDialogWrapper>();

	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	/**
	 * These listeners are created once in the constructor and reused on every show().
	 */
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private DialogInterface.OnCancelListener cancelListener;
	private LinearLayout contentLayout;
	private ImageView iconView;
	private TextView titleView;
	private Context context;
	/**
	 * Used for both the message text and the custom title row. Any value other than
	 * LEFT|CENTER_VERTICAL makes show() use the custom title.
	 */
	int gravity;
	/**
	 * Values 0 to 2 pick a built-in icon when no source drawable is available, and 2 also selects
	 * the two-button layout. Other values leave the built-in icon unset.
	 */
	int iconType;
	String positiveText;
	String negativeText;
	private String neutralText;
	/**
	 * Package-private so that the click listeners can report to it.
	 */
	ResultListener resultListener;

	private String title;
	private String iconSource;
	/**
	 * In the custom row, 2 places the icon after the title, and any other value places it before.
	 */
	private int iconPosition;

	public AlertDialogWrapper(Context context) {
		iconPosition = 1;
		iconType = 0;
		positiveText = "Yes";
		negativeText = "No";
		neutralText = "OK";
		positiveListener = new PositiveClickListener(this);
		negativeListener = new NegativeClickListener(this);
		cancelListener = new CancelListener(this);
		iconSource = null;
		gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		this.context = context;
		// The themed builder is used only when both the app target and the device are at API 24 or above.
		int androidVersion = android.os.Build.VERSION.SDK_INT;
		if (KonyMain.targetSdkVersion < Build.VERSION_CODES.N || androidVersion < Build.VERSION_CODES.N) {
			builder = new AlertDialog.Builder(context);
		} else {
			builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
		}
	}
	
	public final void setTitle(String s) {
		title = s;
	}
	
	public final void setMessage(String s) {
		// Gravity is read now, so changing it after this call does not affect the message. Each
		// call replaces the builder's view.
		ScrollView layout = new MessageView(this, context);
		TextView t = new TextView(context);
		t.setGravity(gravity);
		t.setTextColor(Color.WHITE);
		t.setPadding(20, 5, 10, 10);
        t.setTextSize(18);
        t.setText(s);
        layout.addView(t);		
		builder.setView(layout);
	}
	
	public final void setIconPosition(int i)
	{
		iconPosition = i;
	}
	
	public final void setResultListener(ResultListener listener) {
		resultListener = listener;
	}

	public final void setIconType(int i) {
		iconType = i;
	}

	public final void setIconSource(String s) {
		iconSource = s;
	}

	public final void setNeutralText(String s) {
		neutralText = s;
	}

	public final void show() {
		
		if (iconPosition == 1 && gravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
			builder.setTitle(title);
			Drawable d = null;
			// When no drawable results, the code falls through to the built-in icon chosen by
			// iconType.
			if (iconSource != null && (d = Skin.toDrawable(iconSource)) != null) {
				if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
					builder.setIcon(-1).setIcon(d);
				}
				else {
					builder.setIcon(d);
				}
			}
			
			// do not use resource if icon is provided.
			if (d == null) {
				switch (iconType) {
					case 0:
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						break;
					case 1:
						builder.setIcon(android.R.drawable.ic_delete);
						break;
					case 2:
						builder.setIcon(android.R.drawable.ic_menu_help);
						break;
				}
			}
		} else if (title != null && title.length() > 0) {
			//Use custom title.
			contentLayout = new LinearLayout(context);
			LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			contentLayout.setLayoutParams(params);
			contentLayout.setPadding(Skin.dpToPx(10), Skin.dpToPx(10), Skin.dpToPx(10), Skin.dpToPx(10));
			
			iconView = new ImageView(context);
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = Skin.dpToPx(5);
			params.rightMargin = Skin.dpToPx(5);
			iconView.setLayoutParams(params);
			Drawable d = null;
			if (iconSource != null) {
				d = Skin.toDrawable(iconSource);
			}
			if (d != null) {
				iconView.setImageDrawable(d);
			} else {
				switch (iconType) {
					case 0:
						iconView.setImageResource(android.R.drawable.ic_dialog_alert);
						break;
					case 1:
						iconView.setImageResource(android.R.drawable.ic_delete);
						break;
					case 2:
						iconView.setImageResource(android.R.drawable.ic_menu_help);
						break;
				}
			}
			if (title != null) {
				titleView = new TextView(context);
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = Skin.dpToPx(5);
				params.rightMargin = Skin.dpToPx(5);
				titleView.setLayoutParams(params);
				titleView.setText(title);
				titleView.setTextSize(23);
				titleView.setTextColor(Color.WHITE);
                switch (iconPosition) {
                	case 1:					
						contentLayout.addView(iconView);
						contentLayout.addView(titleView);
                		break;
                	case 2:
						contentLayout.addView(titleView);
						contentLayout.addView(iconView);
                		break;
                	default:
						contentLayout.addView(iconView);
						contentLayout.addView(titleView);
                }
			}
			else {
				contentLayout.addView(iconView);
			}
			contentLayout.setGravity(gravity);
			builder.setCustomTitle(contentLayout);
		}

		builder.setOnCancelListener(cancelListener);
		// Removes this wrapper from showing however the dialog closes. The lock guards the static
		// list that is shared across wrappers.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				synchronized (showing) {
					showing.remove(AlertDialogWrapper.this);
				}
			}
		});
		if (iconType == 2) {
			// Only icon type 2 gets separate positive and negative buttons.
			builder.setPositiveButton(positiveText, positiveListener);
			builder.setNegativeButton(negativeText, negativeListener);

			// Created before showing so that outside touches can be disabled first.
			dialog = builder.create();
			//Touches outside the dialog should not cancel this type of alert
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		else {
			// The single neutral button uses positiveListener, so pressing it reports true.
			builder.setNeutralButton(neutralText, positiveListener);
			dialog = builder.show();
		}
		synchronized (showing) {
			// The check avoids duplicate entries when show() runs twice on the same wrapper.
			if (!showing.contains(this)) {
				showing.add(this);
			}
		}
	}

	/**
	 * Null until show() is called.
	 */
	public final AlertDialog getDialog() {
		return dialog;
	}

	public final int getIconType() {
		return iconType;
	}
	
	/**
	 * Does nothing before show() or once the dialog is closed. A plain dismiss() does not fire
	 * OnCancelListener, so with ashow false the cancel listener is called directly.
	 */
	public final void dismiss(boolean ashow) {
		if (dialog == null) {
			return;
		}
		if (dialog.isShowing()) {
			dialog.dismiss();			
			if (!ashow) {
				cancelListener.onCancel(dialog);
			}
		}
	}

}
