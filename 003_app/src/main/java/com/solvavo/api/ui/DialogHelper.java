/*
 * Builds an AlertDialog from values gathered by setters and reports the user's choice to a
 * DialogResultListener. Setters only store values or write into the shared AlertDialog.Builder, so
 * they must come before show or showOk, which apply the title and icon, add buttons and create the
 * dialog. Dialog type 2 gets positive and negative buttons; show gives other types one neutral
 * button and showOk one positive button, both labelled okLabel. Confirming reports true, the
 * negative button false, and a cancel false for type 2 and true otherwise; dismissDialog closes
 * the dialog from code.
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

public final class DialogHelper
{
	public  AlertDialog                   dialog;
	private AlertDialog.Builder           builder;
	private Context                       context;

	private final class FocusSafeScrollView extends ScrollView {

		public FocusSafeScrollView(final Context context) {
			super(context);
		}

		@Override
		public void requestChildFocus(final View child, final View focused) {
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.N_MR1 && focused == null) {
				// no focused view on newer platforms: skip the request
			} else {
				super.requestChildFocus(child, focused);
			}
		}
	}
	private String                        title;
	/**
	 * In the custom title row, 2 puts the title before the icon; any other value puts the icon
	 * first.
	 */
	private int                           iconPosition = 1;
	public static interface DialogResultListener
	{
		public void onResult(boolean result);
	}

	/**
	 * show and showOk use the builder's own title and icon only while gravity still equals this
	 * value and iconPosition is 1.
	 */
	int                                   gravity                 = Gravity.LEFT|Gravity.CENTER_VERTICAL;
	int                                   dialogType              = 0;
	String                                positiveLabel           = "Yes";
	String                                negativeLabel           = "No";
	private String                        okLabel                 = "OK";
	DialogResultListener                  resultListener;
	private TextView                      titleView;
	private ImageView					  iconView;
	private LinearLayout				  titleLayout;

	public DialogHelper(Context context)
	{
		this.context = context;
		int style = 0;
		// Both the target SDK and the running device must be at least API 22. getIdentifier
		// returns 0 when the app package has no style of that name, which leaves the builder's
		// default theme.
		if(KonyMain.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
			int id = (context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style", context.getPackageName()));
			style = id;
		}
		if(style!=0)
			builder = new AlertDialog.Builder(context, style);
		else
			builder = new AlertDialog.Builder(context);
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final void setMessage(String message)
	{
		buildMessageView(message, this.gravity);
	}

	public final void setMessageAligned(String message, int align)
	{
		buildMessageView(message, Gravity.LEFT | Gravity.START);
	}

	public final void setIconPosition(int pos)
	{
		this.iconPosition = pos;
	}

	/**
	 * Each call replaces the builder's view, so only the last message set is shown. The padding
	 * values are raw pixels, and 18 is in sp, the default unit of setTextSize.
	 */
	private void buildMessageView(String message, int gravity)
	{
		ScrollView scroll = new FocusSafeScrollView(context);
		TextView body = new TextView(context);
		body.setGravity(gravity);
		if(KonyApplication.isWearDevice)
		{
			body.setTextColor(Color.BLACK);
		}
		else {
			body.setTextColor(Color.WHITE);
		}
		body.setPadding(20, 5, 10, 10);
		body.setTextSize(18);
		body.setText(message);
		scroll.addView(body);
		builder.setView(scroll);
	}

	public final void setResultListener(DialogResultListener resultListener)
	{
		this.resultListener = resultListener;
	}

	public final void setDialogType(int dialogType)
	{
		this.dialogType = dialogType;
	}

	public final int getDialogType(){
		return this.dialogType;
	}

	/**
	 * The title is set even when the icon step is skipped. setCancelable(false) stops the back key
	 * and outside touches, and no cancel listener is installed here, so the only result is true
	 * from the OK button.
	 */
	public final void showOk()
	{
		if (iconPosition == 1 && gravity == (Gravity.CENTER_VERTICAL|Gravity.LEFT))
			applyIcon();

		builder.setTitle(title);
		builder.setPositiveButton(okLabel, okClickListener);
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private Object iconSource = null;

	public final void setIconSource(Object src){
		iconSource = src;
	}

	/**
	 * A String source and any other object go to different Skin.toDrawable overloads. Without a
	 * drawable, dialogType picks a built-in icon for 0, 1 or 2; for any other type no icon is set
	 * here.
	 */
	private void applyIcon(){
		Drawable icon =null;
		if (iconSource != null) {
			if(iconSource instanceof String)
			{
				icon = Skin.toDrawable((String)iconSource);
			}
			else
			{
				icon = Skin.toDrawable(iconSource);
			}

			if (icon != null) {
				if (Build.VERSION.SDK_INT==Build.VERSION_CODES.LOLLIPOP){
					// reset the icon first on API 21
					builder.setIcon(-1).setIcon(icon);
				}else {
					builder.setIcon(icon);
				}
			}
		}
		if (icon==null) {
			switch (dialogType) {
				case 0:
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					break;
				case 1:
					builder.setIcon(17301533);
					break;
				case 2:
					builder.setIcon(17301568);
					break;
			}
		}
	}

	public final void setOkLabel(String okLabel){
		this.okLabel = okLabel;
	}

	public final void show()
	{
		// Example: with iconPosition 2 and title "Alert", the custom row below is built; if the
		// title is null or empty under the same settings, neither a title nor an icon is applied.
		if (iconPosition == 1 && gravity == (Gravity.CENTER_VERTICAL|Gravity.LEFT)) {
			builder.setTitle(title);
			applyIcon();
		}
		else if(title != null && title.length()>0) {
			// custom title row
			this.titleLayout= new LinearLayout(this.context);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			this.titleLayout.setLayoutParams(layoutParam);
			this.titleLayout.setPadding(Skin.dpToPx(10), Skin.dpToPx(10), Skin.dpToPx(10), Skin.dpToPx(10));

			// icon view
			this.iconView = new ImageView(this.context);
			LinearLayout.LayoutParams iconParam= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			iconParam.leftMargin=Skin.dpToPx(5);
			iconParam.rightMargin=Skin.dpToPx(5);
			this.iconView.setLayoutParams(iconParam);

			Drawable icon =null;
			if (iconSource != null) {
				if(iconSource instanceof String)
				{
					icon = Skin.toDrawable((String)iconSource);
				}
				else
				{
					icon = Skin.toDrawable(iconSource);
				}
			}
			if(icon != null)
			{
				this.iconView.setImageDrawable(icon);
			}
			else
			{
				switch (dialogType) {
					case 0:
						this.iconView.setImageResource(android.R.drawable.ic_dialog_alert);
						break;
					case 1:
						this.iconView.setImageResource(17301533);
						break;
					case 2:
						this.iconView.setImageResource(17301568);
						break;
				}
			}

			if(this.title != null)
			{
				// title view
				this.titleView = new TextView(this.context);
				LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				titleParam.leftMargin=Skin.dpToPx(5);
				titleParam.rightMargin=Skin.dpToPx(5);
				this.titleView.setLayoutParams(titleParam);
				this.titleView.setText(this.title);
				this.titleView.setTextSize(23);
				this.titleView.setTextColor(Color.WHITE);

				// default shares case 1, so only 2 puts the title ahead of the icon.
				switch (iconPosition) {
					default:
					case 1:this.titleLayout.addView(this.iconView);
						this.titleLayout.addView(this.titleView);
						break;
					case 2: this.titleLayout.addView(this.titleView);
						this.titleLayout.addView(this.iconView);

				}
			}
			else{
				this.titleLayout.addView(this.iconView);
			}
			this.titleLayout.setGravity(gravity);
			this.builder.setCustomTitle(this.titleLayout);
		}

		// Installed before the type check, so a cancel reaches cancelListener for every dialog
		// type.
		builder.setOnCancelListener(this.cancelListener);

		// Type 2 is the two-button form, labelled "Yes" and "No" unless changed. Outside touches
		// are turned off, so a result comes from a button or a cancel.
		if(dialogType == 2){
			builder.setPositiveButton(positiveLabel, okClickListener);
			builder.setNegativeButton(negativeLabel, negativeClickListener);
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return;
		}

		builder.setNeutralButton(okLabel, okClickListener);
		// builder.show() creates and shows the dialog in one call; the field keeps the reference
		// for dismissDialog.
		dialog = builder.show();
	}

	/**
	 * Shared by the OK, neutral and Yes buttons. The dialog is dismissed before the listener runs,
	 * so the listener finds it already closed.
	 */
	private final DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if(resultListener != null)
			{
				resultListener.onResult(true);
			}
		}
	};

	private final DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if(resultListener != null)
			{
				resultListener.onResult(false);
			}
		}
	};
	
	/**
	 * For type 2 a cancel counts like the negative button and gives false; every other type counts
	 * it like OK and gives true.
	 */
	private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		 public final void onCancel(DialogInterface dialog) {
			if(resultListener != null)
			{
				if(dialogType == 2)
				{
					resultListener.onResult(false);
					return;
				}
				resultListener.onResult(true);
			}
		}
	};

	/**
	 * Unless isFromConf is true, the result listener is called once as if the user cancelled, when
	 * the dialog was still showing.
	 */
	public final void dismissDialog(boolean isFromConf) {
		if(dialog != null) {
			if (dialog.isShowing()){
				dialog.dismiss();
				if(!isFromConf)
				{
					// Dialog.dismiss does not fire the OnCancelListener, so the cancel path is
					// called directly to still deliver a result.
					cancelListener.onCancel(dialog);
				}
			}
		}
	}
}
