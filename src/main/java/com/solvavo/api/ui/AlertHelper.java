/*
 * Builds and shows an AlertDialog with a configurable title, message, icon and buttons, and
 * reports the user's choice through a DialogListener. The setters store values or put a message
 * view on the builder. show or showOkDialog then adds the title and buttons and creates the
 * dialog, so the setters must come first. Icon type 2 gives Yes and No buttons, and a cancel
 * reports false. Other types give a single OK button, and a cancel reports true. With icon
 * position 1 and the default gravity, the builder's own title and icon are used; otherwise a
 * custom title row arranges the icon and title text.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

public final class AlertHelper {
	private Context context;

	private AlertDialog.Builder builder;

	private LinearLayout titleLayout;
	private TextView titleView;
	private ImageView iconView;

	private String title;

	/**
	 * 1 puts the icon before the title and, with the default gravity, selects the builder's own
	 * title; 2 puts the title before the icon; other values behave like 1.
	 */
	private int iconPosition = 1;
	/**
	 * Used for the message text and the custom title row, and compared with this default value to
	 * choose the title path.
	 */
	int gravity = android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL;

	// icon type; 2 shows Yes/No buttons
	int iconType = 0;

	String yesText = "Yes";
	String noText = "No";
	private String okText = "OK";

	DialogListener listener;
	public AlertDialog dialog;
	
	private Object icon = null;

	public interface DialogListener {
		public void onResult(boolean result);
	}

	public AlertHelper(Context context) {
		this.context = context;
		
		// Use the DeviceDefaultDialogAlert style on API 22 and above when it exists
		int style = 0;
		// Both the app's target SDK and the device's SDK must be at least API 22; otherwise, or
		// when no style of that name exists, style stays 0 and the builder's default theme is
		// used.
		if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				style = context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style", context.getPackageName());
			}
		}
		
		if(style != 0) {
			builder = new AlertDialog.Builder(context, style);
		} else {
			builder = new AlertDialog.Builder(context);
		}
	}

	
	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * sets the message against the dialog, using the current gravity
	 * 
	 * @param message the message text
	 */
	public final void setMessage(String message) {
		buildMessageView(message, this.gravity);
	}

	/**
	 * sets the message against the dialog with start gravity; align is ignored
	 * 
	 * @param message the message text
	 */
	public final void setLeftAlignedMessage(String message, int align) {
		buildMessageView(message, android.view.Gravity.START);
	}
	
	public final void setIconPosition(int iconPosition) {
		this.iconPosition = iconPosition;
	}
	
	/**
	 * Each call replaces the builder's content view with a new scroll view. The text is black on
	 * wear devices and white elsewhere; padding is in raw pixels.
	 */
	private void buildMessageView(String message, int gravity) {
		ScrollView sv = new MessageScrollView(context);
		TextView view = new TextView(context);
		view.setGravity(gravity);
		if(com.solvavo.android.KonyApplication.isWearDevice) {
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

	private final class MessageScrollView extends ScrollView {

		public MessageScrollView(Context context) {
			super(context);
		}

		@Override
		public final void requestChildFocus(View child, View focused) {
			// On API 25 and above, focus requests with no focused view are dropped instead of
			// being passed to ScrollView.
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.N_MR1 && focused == null) {
				return;
			}
			super.requestChildFocus(child, focused);
		}

	}

	public final void setListener(DialogListener listener) {
		this.listener = listener;
	}

	public final void setIconType(int type) {
		this.iconType = type;
	}

	/**
	 * Always a single positive OK button, whatever the icon type. Back presses and outside touches
	 * do not close it, so only the button reports a result.
	 */
	public final void showOkDialog() {
		if(this.iconPosition == 1 && this.gravity == (android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL))
			applyIcon();
		builder.setTitle(title);
		builder.setPositiveButton(this.okText, positiveClickListener);
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public final void setIcon2(Object object) {
		this.icon = object;
	}
	/**
	 * String icons go through the String overload of Skin.toDrawable and other objects through the
	 * Object overload. When no drawable results, the icon type picks a system icon: 0 alert, 1
	 * delete, 2 help; any other value sets none.
	 */
	private void applyIcon() {
		Drawable drawable = null;
		if (this.icon != null) {
			if (this.icon instanceof String) {
				drawable = Skin.toDrawable((String) this.icon);
			} else {
				drawable = Skin.toDrawable(this.icon);
			}
			if (drawable != null) {
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
					builder.setIcon(-1).setIcon(drawable);
				}
				else
					builder.setIcon(drawable);
			}
		}
		if(drawable == null) {
			switch (this.iconType) {
			case 0:	{
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				break;
			}
			case 1: {
				builder.setIcon(android.R.drawable.ic_delete);
				break;
			}
			case 2: {
				builder.setIcon(android.R.drawable.ic_menu_help);
				break;
			}
			}
		}
	}
	public final void setOkText(String okText) {
		this.okText = okText;
	}

	public final void show() {
		if(this.iconPosition == 1 && this.gravity == (android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL)) {
			builder.setTitle(this.title);
			applyIcon();
		} else if (this.title != null && this.title.length() > 0) {
			titleLayout = new LinearLayout(context);
			LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleLayout.setLayoutParams(titleParam);
			titleLayout.setPadding(Skin.dpToPx(10), Skin.dpToPx(10), Skin.dpToPx(10), Skin.dpToPx(10));
			
			iconView = new ImageView(context);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			iconParams.leftMargin = Skin.dpToPx(5);
			iconParams.rightMargin = Skin.dpToPx(5);
			iconView.setLayoutParams(iconParams);
			
			Drawable drawable = null;
			if (this.icon != null) {
				if (this.icon instanceof String) {
					drawable = Skin.toDrawable((String) this.icon);
				} else {
					drawable = Skin.toDrawable(this.icon);
				}
			}
			
			if(drawable != null) {
				iconView.setImageDrawable(drawable);
			} else {
				switch (this.iconType) {
				case 0: {
					iconView.setImageResource(android.R.drawable.ic_dialog_alert);
					break;
				}
				case 1: {
					iconView.setImageResource(android.R.drawable.ic_delete);
					break;
				}
				case 2: {
					iconView.setImageResource(android.R.drawable.ic_menu_help);
					break;
				}
				}
			}

			if (this.title != null) {
				titleView = new TextView(context);
				LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				titleTextParams.leftMargin = Skin.dpToPx(5);
				titleTextParams.rightMargin = Skin.dpToPx(5);
				titleView.setLayoutParams(titleTextParams);
				titleView.setText(this.title);
				titleView.setTextSize(23);
				titleView.setTextColor(Color.WHITE);
				// Check for iconPosition.
				switch (this.iconPosition) {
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
			titleLayout.setGravity(this.gravity);

			builder.setCustomTitle(titleLayout);
		}

		// Registered so that a back-press cancel still reports a result.
		builder.setOnCancelListener(cancelListener);

		// The Yes/No dialog ignores outside touches. The single-button branch shows through
		// builder.show() with a neutral button and keeps the default outside-touch behaviour.
		if (this.iconType == 2) {
			builder.setPositiveButton(this.yesText, positiveClickListener);
			builder.setNegativeButton(this.noText, negativeClickListener);
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			builder.setNeutralButton(okText, positiveClickListener);
			dialog = builder.show();
		}
	}

	/**
	 * When the dismissal of a showing dialog does not come from script, the cancel listener is
	 * called by hand so the listener still receives a result.
	 */
	public final void dismiss(boolean isCalledFromJS) {
		// Does nothing when no dialog was created or it is already hidden; dismiss() does not call
		// onCancel itself, hence the manual call.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				if (!isCalledFromJS) {
					cancelListener.onCancel(dialog);
				}
			}
		}
	}

	/**
	 * Used by both OK and Yes buttons, so either reports true.
	 */
	private DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (listener != null) {
				listener.onResult(true);
			}
		}
	};

	private DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (listener != null) {
				listener.onResult(false);
			}
		}
	};

	/**
	 * A cancel counts as "No" (false) for Yes/No dialogs and as "OK" (true) for all others.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public final void onCancel(DialogInterface dialog) {
			if (listener != null) {
				if (iconType == 2) 
					listener.onResult(false);
				else
					listener.onResult(true);
			}
		}
	};
	
	public final int getIconType() {
		return this.iconType;
	}
}
