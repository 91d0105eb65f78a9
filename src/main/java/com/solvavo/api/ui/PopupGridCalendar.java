/*
 * Shows a date field as a row of text and icon; a click opens the inherited calendar grid in a
 * dialog, and a picked date is formatted back into the text. The widget keeps its own day, month
 * and year, with -1 meaning unset. onSelect copies them from the base grid, and updateState pushes
 * them to the state listener and the label. PopupContentLayout is the outer view: attachViews puts
 * the wrapper row into it once, arrangeViews orders the row by icon position, and onLayoutReady
 * sets text margins from the skins' border widths. Skins, padding percentages, blur and
 * accessibility text all act on these same views through shared fields.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.ar.TouchHandler;
import ny0k.I18nManager;
import ny0k.PopupCloseListener;

public final class PopupGridCalendar extends GridCalendarBase implements View.OnCreateContextMenuListener {

	private LinearLayout.LayoutParams gridParams;
	private LinearLayout.LayoutParams wrapperParams;
	private LinearLayout.LayoutParams textParams;
	private LinearLayout.LayoutParams iconParams;

	/**
	 * Built from the skins by setFocusSkin and setNormalSkin, set on the wrapper by setFocusState,
	 * and released in cleanup.
	 */
	private Drawable focusBackground = null;
	private Drawable normalBackground = null;

	private TextView textView;
	/**
	 * The three fields use Calendar numbering, so the month is zero-based; -1 in any of them means
	 * no date, and updateState then shows the pattern instead of a date.
	 */
	private int selectedYear = -1;
	private int selectedMonth = -1;
	private int selectedDay = -1;

	private LinearLayout wrapperLayout;
	private PopupContentLayout gridView;

	/**
	 * Resolved once for the class and given to the base grid each time the popup is built.
	 */
	private static int gridViewId = KonyMain.getViewId("GRID_VIEW");

	private SimpleDateFormat dateFormat;
	private ImageView iconView;
	private Drawable iconDrawable;
	private int iconPosition;

	private Skin normalSkin;
	private Skin focusSkin;
	private Context context;
	/**
	 * Holds the formatted date only while all three parts are set; updateState blanks it
	 * otherwise.
	 */
	private String displayText = "";
	/**
	 * Put before the shown text in the content description; setDescription sets it.
	 */
	private String contentDescriptionPrefix = "";

	public PopupGridCalendar(KonyMain activityContext) {
		super(activityContext);
		context = activityContext;

		iconView = new ImageView(activityContext);
		textView = new TextView(activityContext);

		textView.setId(111);
		iconView.setId(222);

		iconDrawable = Skin.toDrawable("ic_cal_icon.png");

		gridView = new PopupContentLayout(activityContext);
		wrapperLayout = new LinearLayout(activityContext);

		gridParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		wrapperParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		wrapperLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		gridView.setOnCreateContextMenuListener(this);
		gridView.setFocusable(true);
		gridView.setOnFocusChangeListener(focusChangeListener);
		// The icon gets this listener only through setClickEnabled(true).
		wrapperLayout.setOnClickListener(clickListener);
		textView.setOnClickListener(clickListener);

		// A locale such as "en_US" splits into language "en" and country "US"; a bare "fr" gives a
		// language-only locale, and any third part is ignored.
		String localeStr = I18nManager.getInstance(KonyMain.getAppContext()).getCurrentLocale();
		Locale locale;
		String[] split = localeStr.split("_");
		if (split.length > 1) {
			locale = new Locale(split[0], split[1]);
		} else {
			locale = new Locale(split[0]);
		}

		// datePattern's initializer has already run here, so the format starts with "dd/MM/yyyy".
		dateFormat = new SimpleDateFormat(datePattern, locale);
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
			gridView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
		}
	}
	
	/**
	 * Raw padding from setPadding, kept so percentage scaling always starts from the original
	 * values and not from already scaled ones.
	 */
	private Rect paddingRect = null;
	
	/**
	 * The outer container that holds the wrapper. It forwards skin and layout calls to the
	 * calendar and notifies the blur overlay after each layout and draw.
	 */
	final class PopupContentLayout extends LinearLayout implements Styleable {

		public PopupContentLayout(Context context) {
			super(context);
		}
		
		@Override
		public void reapplyPadding(){
			applyPadding(innerPadding);
		}
		
		// Scales the stored padding of the text view by the given percentage.
		public void applyPadding(int paddingPercentage){
			// The percentage is stored even without a rect, so a later reapplyPadding can use it.
			// It starts at 0, so reapplying before any percentage is set zeroes the text padding.
			innerPadding = paddingPercentage;
			
			if(paddingRect == null){
				return;
			}
			
			// Integer math truncates: a left of 15 at 50 percent gives 750/100 = 7.
			int left = ((paddingRect.left*paddingPercentage)/100);
			int top = ((paddingRect.top*paddingPercentage)/100);
			int right = ((paddingRect.right*paddingPercentage)/100);
			int bottom = ((paddingRect.bottom*paddingPercentage)/100);
			textView.setPadding(left,top,right,bottom);
		}
		private int innerPadding;
		private boolean innerTouchable = false;
		
		public void setTouchable(boolean touchable){
			innerTouchable = touchable;
		}
		
		@Override
		public boolean isSkipPadding(){
			return innerTouchable;
		}

		@Override
		public void setNormalSkin(Skin widgetSkin) {
			PopupGridCalendar.this.setNormalSkin(widgetSkin);
		}

		@Override
		public void setFocusedSkin(Skin widgetSkin) {
			PopupGridCalendar.this.setFocusSkin(widgetSkin);
		}

		public void notifyLayout() {
			PopupGridCalendar.this.notifyLayout();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// While touches are blocked, intercepting takes the whole gesture from the children,
			// and the touch handler sees none of it.
			if (KonyMain.isTouchBlocked()) {
				return true;
			} else {
				if (touchListener != null) {
					touchListener.dispatchTouch(ev);
				}
				return super.onInterceptTouchEvent(ev);
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			if (blurOverlay != null) {
				// Keeps the overlay's bounds in step with this layout's position.
				blurOverlay.layoutBlur(l, t, r, b);
			}
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			if (blurOverlay != null) {
				// Runs after the children are drawn, so the overlay's state is reset once per
				// frame.
				blurOverlay.resetBlurState();
			}
		}

		public String getTagName() {
			return "KonyPopupGridCalendar";
		}
	}

	BlurOverlay blurOverlay = null;

	@Override
	public void applyBlur(float blurLevel, float zIndex) {

		// The blur overlay is created once and reused, and attach is repeated on each call.
		// releaseBlur drops it so the next call creates a new one.
		if (blurOverlay == null) {
			blurOverlay = new BlurOverlay();
		}

		blurOverlay.attachToView(gridView, blurLevel, (int) zIndex);
	}

	@Override
	public void releaseBlur() {
		if (blurOverlay != null) {
			blurOverlay.detachFromView();
			blurOverlay = null;
		}
	}



	private PopupCloseListener selectionListener = null;

	@Override
	public void setSelectionListener(PopupCloseListener callback) {
		selectionListener = callback;
	}

	@Override
	public String getDisplayText() {
		return displayText;
	}

	@Override
	public void updateState() {
		if (super.stateListener != null) {
			// Month is reported one-based: a stored 0 (January) becomes 1.0.
			super.stateListener.updateState(WidgetStates.DAY, selectedDay != -1 ? new Double(selectedDay) : LuaNil.nil);
			super.stateListener.updateState(WidgetStates.MONTH, selectedMonth != -1 ? new Double(selectedMonth) + 1 : LuaNil.nil);
			super.stateListener.updateState(WidgetStates.YEAR, selectedYear != -1 ? new Double(selectedYear) : LuaNil.nil);
			super.stateListener.updateState(WidgetStates.DATE_FORMAT, dateFormat);
		}

		// The label and the date table change only when day, month and year are all set; a partial
		// date counts as none.
		if (this.selectedDay != -1 && this.selectedMonth != -1 && this.selectedYear != -1) {
			Calendar c = Calendar.getInstance();
			// With leniency off, an out-of-range value such as day 31 in a 30-day month makes
			// getTime throw instead of rolling into the next month.
			c.setLenient(false);
			c.set(selectedYear, selectedMonth, selectedDay);
			this.displayText = dateFormat.format(c.getTime());
			applyText(displayText);
			// Puts back the normal skin, because the text was just set and the popup has closed.
			focusChangeListener.onFocusChange(textView, false);
			if (super.stateListener != null) {
				super.stateListener.updateState(WidgetStates.DISPLAYED_DATE, displayText);
				// Six entries: day, one-based month and year, then three zeros.
				LuaTable dateTable = new LuaTable(6, 0);
				dateTable.list.add(selectedDay != -1 ? new Double(selectedDay) : LuaNil.nil);
				dateTable.list.add(selectedMonth != -1 ? new Double(selectedMonth + 1) : LuaNil.nil);
				dateTable.list.add(selectedYear != -1 ? new Double(selectedYear) : LuaNil.nil);
				dateTable.list.add(selectedDay != -1 ? new Double(0) : LuaNil.nil);
				dateTable.list.add(selectedDay != -1 ? new Double(0) : LuaNil.nil);
				dateTable.list.add(selectedDay != -1 ? new Double(0) : LuaNil.nil);
				super.stateListener.updateState(WidgetStates.DATE_TABLE, dateTable);

			}

		} else {
			// Shows the placeholder pattern and blanks the displayed date, so listeners do not
			// keep a stale value.
			setDatePattern(datePattern);
			this.displayText = "";
			if (super.stateListener != null) {
				super.stateListener.updateState(WidgetStates.DISPLAYED_DATE, displayText);
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showPopup();
		}
	};

	@Override
	public void showPopup() {
		KonyMain actContext = KonyMain.getActContext();

		if (actContext != null) {
			// Showing a dialog for a finishing activity is skipped.
			if (actContext != null && actContext.isFinishing()) {
				return;
			}
		} else {
			return;
		}
		KonyMain.getActContext().prepareForPopup();
		// Applies the focus skin while the popup is open; the key listener or onSelect puts back
		// the normal skin.
		focusChangeListener.onFocusChange(this, true);
		// The dialog is made once and reused. Its title feature is requested only here, before any
		// content view is set, because Android refuses that request once content exists.
		if (popupDialog == null) {
			int resId = context.getResources().getIdentifier("DeviceDefaultDialog",
						"style", context.getPackageName());

			// getIdentifier gives 0 when no style of that name exists, and the platform's default
			// dialog theme is used then.
			if(resId  != 0){
				popupDialog = new Dialog(context, resId);
			} else {
				popupDialog = new Dialog(context);
			}

			popupDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		// A second click while the dialog is open does nothing, so the grid is not rebuilt under
		// the user.
		if (popupDialog.isShowing()) {
			return;
		}

		prepareCalendar();

		View dialogGridView = super.getGridView();
		dialogGridView.setId(gridViewId);
		// A view can have only one parent, so the grid is taken out of the scroll view from an
		// earlier showing before it is added to a new one.
		if (dialogGridView.getParent() != null) {
			((ViewGroup) dialogGridView.getParent()).removeView(dialogGridView);
		}

		PopupScrollView popupContainer = new PopupScrollView(context);
		popupContainer.addView(dialogGridView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		popupDialog.setContentView(popupContainer);
		popupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupDialog.setCancelable(true);
		// The cancel listener covers back and outside-touch cancels and dismissPopup. Dismissals
		// through the key listener do not run it.
		popupDialog.setOnCancelListener(dialogCancelListener);
		popupDialog.setOnKeyListener(dialogKeyListener);
		popupDialog.setOwnerActivity(KonyMain.getActContext());
		CommonUtil.applyTouchFilter(popupDialog);
		popupDialog.show();
	}




	@Override
	public void dismissPopup() {
		if (popupDialog != null && popupDialog.isShowing()) {
			// cancel, unlike dismiss, runs dialogCancelListener, so the selection listener hears
			// of the close.
			popupDialog.cancel();
		}
	}

	private final class PopupScrollView extends ScrollView {

		public PopupScrollView(Context context) {
			super(context);
		}

		@Override
		public void requestChildFocus(View child, View focused) {
			// From API 25 on, a focus request with no focused view is dropped instead of passed to
			// ScrollView.
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.N_MR1) {
				if (focused == null) {
					return;
				}
			}
			super.requestChildFocus(child, focused);
		}
	}



	@Override
	public void setNormalSkin(Skin widgetSkin) {
		normalSkin = widgetSkin;
		normalBackground = normalSkin.createBackground(true);
	}

	@Override
	public void setFocusSkin(Skin widgetSkin) {
		focusSkin = widgetSkin;
		focusBackground = focusSkin.createBackground(true);
	}

	@Override
	public void setFocusState(boolean focus){
		if (focus) {
			if(focusSkin != null){
				focusSkin.applyTo(textView);
				wrapperLayout.setBackgroundDrawable(focusBackground);
			}
		} else {
			// Unfocusing without a normal skin, like focusing without a focus skin, leaves the look
			// unchanged.
			if (normalSkin != null) {
				normalSkin.applyTo(textView);
				wrapperLayout.setBackgroundDrawable(normalBackground);
			}
		}
	}

	private Dialog popupDialog;

	@Override
	public void setMargins(int[] margins) {
		int left = margins[0];
		int top = margins[1];
		int right = margins[2];
		int bottom = margins[3];
		// New params take effect only when set back on the view, as the next line does.
		LayoutUtils.applyMargins(margins, gridView, gridParams);
		gridView.setLayoutParams(gridParams);
	}

	@Override
	public void setPadding(int[] padding) {
		// Expects at least four values: left, top, right, bottom. The text view gets them unscaled
		// here, and applyPadding scales them later.
		paddingRect = new Rect();
		paddingRect.left = padding[0];
		paddingRect.top = padding[1];
		paddingRect.right = padding[2];
		paddingRect.bottom = padding[3];
		textView.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	@Override
	public int getSelectedYear() {
		return selectedYear;
	}

	@Override
	public int getSelectedMonth() {
		return selectedMonth;
	}

	@Override
	public int getSelectedDay() {
		return selectedDay;
	}

	@Override
	public void setDate(int day, int month, int year) {
		// The month is zero-based, as Calendar.set expects in updateState.
		super.setDate(day, month, year);
		selectedMonth = month;
		selectedDay = day;
		selectedYear = year;
		updateState();
	}

	@Override
	public void clear() {
		super.clear();
		// Unlike updateState, this only shows the placeholder. Listeners learn of it when the
		// caller runs updateState, as the context menu does.
		selectedMonth = selectedDay = selectedYear	= - 1;
		if (customPattern != null) {
			applyText(customPattern);
		} else {
			applyText(dateFormat.toPattern());
		}
	}

	private String datePattern = "dd/MM/yyyy";

	@Override
	public void setDatePattern(String pattern) {
		this.datePattern = pattern;
		// A custom pattern only changes the placeholder text; the format that dates are drawn with
		// always follows the given pattern.
		if (customPattern != null) {
			applyText(customPattern);
		} else {
			applyText(pattern);
		}
		dateFormat.applyPattern(pattern);
	}

	@Override
	public void setVisibilityState(int field, int visibilityState) {
		textView.setVisibility(visibilityState);
		// For field -1, INVISIBLE becomes GONE on the wrapper, so it frees its space; any other
		// field passes the state through.
		if(field == -1){
			wrapperLayout.setVisibility(visibilityState == View.VISIBLE ? View.VISIBLE
				: View.GONE);
		} else {
			wrapperLayout.setVisibility(visibilityState);
		}
		gridView.setVisibility(visibilityState);
	}

	@Override
	public void setWeight(float weight) {
		// Width 0 with a weight lets the parent LinearLayout share out the space by weight.
		gridParams.width = 0;
		gridParams.weight = weight;
		gridView.setLayoutParams(gridParams);
	}

	@Override
	public void setFillWidth(boolean fillWidth) {
		gridParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wrapperParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Weight 1 makes the text take the row's width that is left after the icon.
		textParams.weight = 1.0f;
		textView.setLayoutParams(textParams);
		wrapperLayout.setLayoutParams(wrapperParams);
		gridView.setLayoutParams(gridParams);
	}

	@Override
	public void setGravity(int gravity) {
		gridParams.gravity = gravity;
		gridView.setGravity(gravity);
	}

	@Override
	public void setTextGravity(int gravity) {
		textView.setGravity(gravity);
	}

	@Override
	protected void onSelect() {
		KonyApplication.getKonyLoggerInstance().log(0, "KonyPopupGridCalendar", "onSelect of KonyPopuGridCalendar*******");
		// The base grid owns the tapped date; it is copied here before updateState formats it.
		selectedDay = super.getSelectedDay();
		selectedMonth = super.getSelectedMonth();
		selectedYear = super.getSelectedYear();
		updateState();
		// Closes the dialog through the key listener. Because this event is a key-up,
		// selectionListener is not called from this path.
		dialogKeyListener.onKey(popupDialog, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Every key event reaching the dialog resets the skin and dismisses it. Only a back
			// key-down also tells selectionListener. Returning false leaves the event to the
			// dialog's own handling.
			focusChangeListener.onFocusChange(textView, false);
			dialog.dismiss();
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN &&
					event.getKeyCode() == KeyEvent.KEYCODE_BACK && selectionListener != null) {
				selectionListener.onPopupClosed();
			}
			return false;
		}
	};

	private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (selectionListener != null) {
				selectionListener.onPopupClosed();
			}
		}
	};

	private boolean attached = false;

	@Override
	public void attachViews() {
		// The flag stops the wrapper from being added a second time, which would fail because it
		// already has a parent.
		if (attached) {
			return;
		}

		gridView.setLayoutParams(gridParams);
		gridView.addView(wrapperLayout, wrapperParams);
		arrangeViews();
		super.attachViews();

		attached = true;
	}

	@Override
	public void onLayoutReady() {
		super.prepareLayout();
		super.onLayoutReady();
		int normalMargin = 0;
		int focusMargin = 0;
		if (normalSkin != null) {
			normalMargin = normalSkin.getBorderWidth();
		}
		if (focusSkin != null) {
			focusMargin = focusSkin.getBorderWidth();
		}
		// The text inset on all four sides is the wider of the two border widths: with normal 2
		// and focus 4, every margin is 4.
		if (normalMargin > focusMargin) {
			textParams.setMargins(normalMargin, normalMargin, normalMargin, normalMargin);
		} else {
			textParams.setMargins(focusMargin, focusMargin, focusMargin, focusMargin);
		}
		iconView.setImageDrawable(iconDrawable);
		// Starts in the unfocused look once skins and margins are in place.
		setFocusState(false);
	}

	@Override
	public void arrangeViews() {
		// Clearing first lets this run again after the icon position changes, without adding
		// children that already have a parent.
		if (wrapperLayout.getChildCount() > 0) {
			wrapperLayout.removeAllViews();
		}

		// LinearLayout is horizontal by default, so 1 puts the icon before the text; any other
		// value, including the default 0, puts it after.
		if (iconPosition == 1) {
			wrapperLayout.addView(iconView, iconParams);
			wrapperLayout.addView(textView, textParams);
		} else {
			wrapperLayout.addView(textView, textParams);
			wrapperLayout.addView(iconView, iconParams);
		}
	}

	@Override
	public View getGridView() {
		return gridView;
	}

	@Override
	public View getFocusableView() {
		// Calling this changes layout: the wrapper fills the outer view and the text takes the
		// row's width that is left over.
		wrapperParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wrapperParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		wrapperLayout.setLayoutParams(wrapperParams);
		textParams.weight = 1.0f;
		textView.setLayoutParams(textParams);
		iconView.setAdjustViewBounds(true);
		return gridView;
	}

	public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			KonyApplication.getKonyLoggerInstance().log(0, "KonyPopupGridCalendar", "OnFOcusChange called for calendar");
			setFocusState(hasFocus);
		}
	};

	private String customPattern;

	TouchHandler touchListener;


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuItem clearAction = menu.add("Clear");
		clearAction.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// updateState is called too, because clear alone does not tell the state listener.
				clear();
				updateState();
				return true;
			}

		});
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (popupDialog != null && popupDialog.isShowing()) {
			popupDialog.dismiss();
		}
		if (focusBackground != null) {
			focusBackground.setCallback(null);
		}
		// Both drawables lose their callback first, so they no longer hold a reference to the
		// views.
		Skin.releaseDrawable(focusBackground);
		if (normalBackground != null) {
			normalBackground.setCallback(null);
		}
		Skin.releaseDrawable(normalBackground);
		touchListener = null;
		releaseBlur();
	}

	@Override
	public void setIcon(Object icon) {
		// A string always replaces the icon, even if it gives no drawable. Other objects replace
		// it only when they convert to a non-null drawable.
		if (icon instanceof String) {
			iconDrawable = Skin.toDrawable((String) icon);
			iconView.setImageDrawable(iconDrawable);
		} else {
			Drawable image;
			if ((image = Skin.toDrawable(icon)) != null) {
				iconDrawable = image;
				iconView.setImageDrawable(iconDrawable);
			}
		}
	}

	@Override
	public void setIconPosition(int position) {
		iconPosition = position;
	}

	@Override
	public void setClickEnabled(boolean enabled) {
		if (enabled) {
			wrapperLayout.setOnClickListener(clickListener);
			textView.setOnClickListener(clickListener);
			iconView.setOnClickListener(clickListener);
		} else {
			wrapperLayout.setOnClickListener(null);
			textView.setOnClickListener(null);
			iconView.setOnClickListener(null);
		}
		gridView.setClickable(enabled);
		gridView.setLongClickable(enabled);
		gridView.setFocusable(enabled);
		// The calendar view itself and all its child views are changed together, so every part of
		// the field is clickable or none is.
		setClickable(enabled);
		iconView.setClickable(enabled);
	}

	private void applyText(String text) {
		// The text is formatted with the skin that matches the current focus, and with no skin it
		// is used as given. The content description always gets the unformatted text.
		if (hasFocus()) {
			textView.setText(focusSkin != null ? focusSkin
					.formatText(text.toString()) : text.toString());
		} else {
			textView.setText(normalSkin != null ? normalSkin
					.formatText(text.toString()) : text.toString());
		}
		applyContentDescription(contentDescriptionPrefix + text.toString());
	}

	@Override
	public void setCustomPattern(String customPattern) {
		this.customPattern = customPattern;
		// Clearing the custom pattern goes back to the date format's own pattern as the
		// placeholder.
		if (customPattern != null) {
			applyText(customPattern);
		} else {
			applyText(dateFormat.toPattern());
		}
	}

	@Override
	public void setFocus() {
		// In touch mode a view must be focusable in touch mode to take focus. The flag is set for
		// this request only and then cleared.
		gridView.setFocusableInTouchMode(true);
		gridView.requestFocus();
		gridView.setFocusableInTouchMode(false);
	}

	@Override
	public void setDescription(String text) {
		if (text != null) {
			contentDescriptionPrefix = text;
			// The new prefix is joined to whatever text is shown now, whether a date or the
			// placeholder.
			applyContentDescription(contentDescriptionPrefix + textView.getText());
		} else {
			applyContentDescription(null);
		}
	}

	private void applyContentDescription(String str) {
		// Nothing is set on API level 3 or lower.
		if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
			if (str != null) {
				wrapperLayout.setContentDescription(str);
				if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN)
					wrapperLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			} else {
				// On API 16 and later, clearing also drops the prefix and hides the wrapper and
				// its children from accessibility; earlier levels only empty the description.
				if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN){
					contentDescriptionPrefix = "";
					wrapperLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
				}else{
					wrapperLayout.setContentDescription("");
				}
			}
		}
	}

	@Override
	public void setTouchListener(TouchHandler listener) {
		touchListener = listener;
	}

	@Override
	public void reapplyPadding() {
		// Padding work is passed to PopupContentLayout, which keeps the percentage and the skip
		// flag.
		gridView.reapplyPadding();
	}

	@Override
	public void setPaddingPercent(int paddingPercentage) {
		gridView.applyPadding(paddingPercentage);
	}
	@Override
	public void setSkipPadding(boolean touchable){
		gridView.setTouchable(touchable);
	}

	@Override
	public boolean isSkipPadding(){
		return gridView.isSkipPadding();
	}

}
