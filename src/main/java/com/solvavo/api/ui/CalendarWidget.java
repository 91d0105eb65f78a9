/*
 * A date-entry widget: this TextView shows a formatted date beside an icon in an inner horizontal
 * layout, and a focusable container wraps both and is the view given to parent layouts. Tapping
 * opens a DatePickerDialog that starts at the stored date or today and is bounded by optional min
 * and max dates. A valid pick is stored as day, zero-based month and year, formatted through the
 * shared SimpleDateFormat, shown through the current skin and pushed to the state listener. The
 * normal skin must be set before build, refreshLayout or any text update, because those paths
 * dereference it without a check.
 */
package com.solvavo.api.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Listens for context menu creation on the container, which adds the Clear item.
 */
public final class CalendarWidget extends TextView implements View.OnCreateContextMenuListener, Styleable {
	private LinearLayout.LayoutParams containerParams;
	private CalendarContainer container;
	private LinearLayout innerLayout;
	private LinearLayout.LayoutParams innerParams;
	private LinearLayout.LayoutParams textParams;
	private LinearLayout.LayoutParams iconParams;
	private ImageView iconView;
	/**
	 * 1 puts the icon before the text; any other value, including the default 0, puts it after. It
	 * takes effect only on the next rebuildLayout.
	 */
	private int iconPosition;
	private Skin normalSkin;
	private Drawable normalBackground;
	private Skin focusedSkin;
	private Drawable focusedBackground ;
	private String defaultPattern;
	/**
	 * Year, month and day each use -1 for unset, and month is zero-based like Calendar.MONTH.
	 */
	private int year;
	private int month;
	private int day;
	TouchHandler touchHandler;
	private String displayPattern;
	private String displayedDate;
	private Toggleable dateChangeListener;
	private SimpleDateFormat dateFormat;
	/**
	 * Reset on each open and set by onDateSet, so the dismiss listener can tell a pick from a
	 * plain dismissal below API 21.
	 */
	boolean dateSetFlag = false;
	/**
	 * A bound whose time is 0 counts as unset, which is the state from the constructor and the
	 * clear methods.
	 */
	private Calendar minCalendar = Calendar.getInstance();
	private Calendar maxCalendar = Calendar.getInstance();
	private DatePickerDialog pickerDialog;
	/**
	 * Null leaves the picker's own default for showing the calendar view.
	 */
	private Boolean calendarViewShown = null;
	private PopupCloseListener calendarListener;
	private String descriptionPrefix;
	private Drawable iconDrawable;

	public CalendarWidget(KonyMain main) {
		super(main);

		this.focusedBackground = null;
		this.normalBackground = null;
		this.dateChangeListener = null;
		this.descriptionPrefix = "";
		this.year = -1;
		this.month = -1;
		this.day = -1;
		this.defaultPattern = "dd/MM/yyyy";
		this.displayedDate = "";
		this.calendarListener = null;
		this.padding = null;
		this.blurOverlay = null;
		this.iconView = new ImageView(main);
		this.setId(111);
		this.iconView.setId(222);
		this.iconDrawable = Skin.toDrawable("ic_cal_icon.png");
		this.container = new CalendarContainer(main);
		this.innerLayout = new LinearLayout(main);
		this.containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.innerLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		this.container.setOnCreateContextMenuListener(this);
		this.container.setFocusable(true);
		this.container.setOnFocusChangeListener(this.focusListener);
		this.innerLayout.setOnClickListener(this.clickListener);
		this.setOnClickListener(this.clickListener);
		// The locale tag is split on "_", so "en_US" gives Locale("en", "US") and "fr" gives
		// Locale("fr").
		String[] locstr = I18nManager.getInstance(KonyMain.getAppContext()).getCurrentLocale().split("_");
		Locale loc;
		if (locstr.length > 1) {
			loc = new Locale(locstr[0], locstr[1]);
		} else {
			loc = new Locale(locstr[0]);
		}
		// The format starts as dd/MM/yyyy whatever defaultPattern holds, until setPattern applies
		// another.
		this.dateFormat = new SimpleDateFormat("dd/MM/yyyy", loc);
		this.maxCalendar.setTimeInMillis(0);
		this.minCalendar.setTimeInMillis(0);

		// The inner layout carries the spoken description instead.
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			this.container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}

	}

	/**
	 * Guards build so it runs once, because adding innerLayout to the container a second time
	 * would throw IllegalStateException, since it already has a parent.
	 */
	private boolean built = false;

	public void build() {
		if (built) {
			return;
		}
		this.container.addView(this.innerLayout, this.innerParams);
		this.container.setLayoutParams(this.containerParams);
		rebuildLayout();
		applyMargins();
		built = true;
	}

	public void refreshLayout() {
		applyMargins();
	}

	/**
	 * Uses the larger skin padding on all four sides whatever the focus, so swapping skins on
	 * focus does not move the text. For example, normal 4 and focused 6 give 6 on every side. It
	 * then restores the unfocused look.
	 */
	private void applyMargins() {
		int normalMargin = 0;
		if (this.normalSkin != null) {
			normalMargin = this.normalSkin.getPadding();
		}
		int focusedMargin = 0;
		if (this.focusedSkin != null) {
			focusedMargin = this.focusedSkin.getPadding();
		}
		if (normalMargin > focusedMargin) {
			this.textParams.setMargins(normalMargin, normalMargin, normalMargin, normalMargin);
		} else {
			this.textParams.setMargins(focusedMargin, focusedMargin, focusedMargin, focusedMargin);
		}
		updateIcon();
		setFocusedState(false);
	}

	private void updateIcon() {
		this.iconView.setImageDrawable(this.iconDrawable);
	}

	/**
	 * Old children are removed first because this TextView and the icon cannot be added while
	 * still attached. Call it after setIconPositionValue for the new order to show.
	 */
	public void rebuildLayout() {
		if (innerLayout.getChildCount() > 0) {
			this.innerLayout.removeAllViews();
		}
		if (this.iconPosition == 1) {
			this.innerLayout.addView(this.iconView, this.iconParams);
			this.innerLayout.addView(this, this.textParams);
		} else {
			this.innerLayout.addView(this, this.textParams);
			this.innerLayout.addView(this.iconView, this.iconParams);
		}
	}

	public View getContainerView() {
		return this.container;
	}

	@SuppressWarnings("deprecation")
	public View getFullSizeView() {
		this.innerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		this.innerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		this.innerLayout.setLayoutParams(this.innerParams);
		this.textParams.weight = 1.0F;
		setLayoutParams(this.textParams);
		this.iconView.setAdjustViewBounds(true);
		return this.container;
	}

	@Override
	public void setNormalSkin(Skin skinValue) {
		this.normalSkin = skinValue;
		this.normalBackground = this.normalSkin.createBackground(true);
	}

	@SuppressWarnings("deprecation")
	public void setFocusedSkin(Skin skinValue) {
		this.focusedSkin = skinValue;
		this.focusedBackground = this.focusedSkin.createBackground(true);
	}

	public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			KonyApplication.getKonyLoggerInstance().log(0, "KonyCalendar", "OnFOcusChange called for calendar");
			CalendarWidget.this.setFocusedState(hasFocus);
		}
	};
	
	@SuppressWarnings("deprecation")
	public void setFocusedState(boolean isFocused) {
		if (isFocused) {
			if (this.focusedSkin != null) {
				this.focusedSkin.applyTo(this);
				this.innerLayout.setBackgroundDrawable(this.focusedBackground);
			}
		} else {
			this.normalSkin.applyTo(this);
			this.innerLayout.setBackgroundDrawable(this.normalBackground);
		}
	}

	/**
	 * Bounds are left, top, right, bottom. They go to LayoutUtils as container margins, and the
	 * params are then reapplied.
	 */
	public void applyLayoutBounds(int[] bounds) {
		int left = bounds[0];
		int top = bounds[1];
		int right = bounds[2];
		int bottom = bounds[3];
		com.solvavo.api.ui.LayoutUtils.applyMargins(bounds, this.container, this.containerParams);
		this.container.setLayoutParams(this.containerParams);
	}

	/**
	 * Kept so setPaddingPercent can scale from these original values rather than from the already
	 * scaled padding.
	 */
	private Rect padding = null;

	public void setPaddingValues(int[] bounds) {
		this.padding = new Rect();
		this.padding.left = bounds[0];
		this.padding.top = bounds[1];
		this.padding.right = bounds[2];
		this.padding.bottom = bounds[3];
		setPadding(this.padding.left, this.padding.top, this.padding.right, this.padding.bottom);
	}

	public int getYear() {
		return this.year;
	}

	public int getMonth() {
		return this.month;
	}

	public int getDay() {
		return this.day;
	}

	/**
	 * Takes day, zero-based month and year, with no check here. updateDateState throws if the
	 * combination is not a real date.
	 */
	public void setDate(int dayIndex, int monthIndex, int yearIndex) {
		this.month = monthIndex;
		this.day = dayIndex;
		this.year = yearIndex;
		updateDateState();
	}

	/**
	 * Maps a three-letter English month abbreviation, in any case, to a zero-based index, so "Mar"
	 * gives 2. Anything else gives -1.
	 */
	public static int monthIndexOf(String val) {
		String val1 = val.toLowerCase();
		String[] months = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };
		for (int i = 0; i < months.length; i++) {
			if (months[i].equals(val1)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A non-lenient Calendar throws IllegalArgumentException from getTime when a field is out of
	 * range. Day 31 of month 3 (April) gives false, while day 29 of month 1 in 2024 gives true.
	 */
	public static boolean isValidDate(int day, int month, int year) {
		Calendar c = Calendar.getInstance();
		c.setLenient(false);
		c.set(year, month, day);
		try {
			c.getTime();
			return true;
		} catch (IllegalArgumentException e) {
		}
		return false;
	}

	/**
	 * Shows the pattern text itself as a placeholder, such as "dd/MM/yyyy", and does not notify
	 * the state listener.
	 */
	public void clear() {
		this.year = -1;
		this.month = -1;
		this.day = -1;
		if (this.displayPattern != null)
			updateText(this.displayPattern);
		else {
			updateText(this.dateFormat.toPattern());
		}
	}

	/**
	 * With containerVisibility -1, selfVisibility 0 (VISIBLE) shows the inner layout and any other
	 * value hides it with GONE. For example, (-1, INVISIBLE) gives an inner layout of GONE and a
	 * container of INVISIBLE.
	 */
	public void setVisibilities(int containerVisibility, int selfVisibility) {
		setVisibility(selfVisibility);
		if (containerVisibility == -1) {
			if (selfVisibility == 0)
				this.innerLayout.setVisibility(View.VISIBLE);
			else
				this.innerLayout.setVisibility(View.GONE);
		} else
			this.innerLayout.setVisibility(selfVisibility);
		this.container.setVisibility(selfVisibility);
	}

	public void setWeight(float weight) {
		// A width of 0 lets the weight alone decide the container's share of a horizontal parent.
		this.containerParams.width = 0;
		this.containerParams.weight = weight;
		this.container.setLayoutParams(this.containerParams);
	}

	public void setHeight(int height) {
		this.containerParams.height = height;
		this.container.setLayoutParams(this.containerParams);
	}

	@SuppressWarnings("deprecation")
	public void setFillParent(boolean fillContent) {
		// Stretches container, inner layout and text to full width, and text weight 1 lets the
		// text fill what the icon leaves.
		this.containerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		this.innerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		this.textParams.weight = 1.0F;
		setLayoutParams(this.textParams);
		this.innerLayout.setLayoutParams(this.innerParams);
		this.container.setLayoutParams(this.containerParams);
	}

	public void setGravityValue(int gravity) {
		this.containerParams.gravity = gravity;
		this.container.setGravity(gravity);
	}

	public void setTextGravity(int gravity) {
		setGravity(gravity);
	}

	/**
	 * The shown text comes from the display pattern when one is set. The format pattern is applied
	 * last, so an invalid pattern throws IllegalArgumentException after the text and
	 * defaultPattern have already changed. Check patterns with isValidPattern first.
	 */
	public void setPattern(String pattern) {
		this.defaultPattern = pattern;
		if (this.displayPattern != null)
			updateText(this.displayPattern);
		else
			updateText(pattern);
		this.dateFormat.applyPattern(pattern);
	}

	/**
	 * Focus can't be requested in touch mode unless the view is focusable in touch mode, so this
	 * flag is enabled only for the request.
	 */
	public void setFocus() {
		this.container.setFocusableInTouchMode(true);
		this.container.requestFocus();
		this.container.setFocusableInTouchMode(false);
	}

	/**
	 * A null description goes straight to updateContentDescription, which clears the prefix only
	 * on Jelly Bean and above.
	 */
	public void setDescription(String description) {
		if (description != null) {
			this.descriptionPrefix = description;
			updateContentDescription(this.descriptionPrefix + getText());
		} else {
			updateContentDescription(null);
		}
	}

	public void setTouchHandler(TouchHandler handler) {
		this.touchHandler = handler;
	}

	/**
	 * applyPattern throws IllegalArgumentException for a malformed pattern, such as an unquoted
	 * letter that is not a pattern letter. The error is logged and false is returned.
	 */
	public static boolean isValidPattern(String pattern) {
		SimpleDateFormat parser = new SimpleDateFormat();
		try {
			parser.applyPattern(pattern);
			return true;
		} catch (IllegalArgumentException ex) {
			KonyApplication.getKonyLoggerInstance().log(0, "KonyCalendar", pattern + " date format pattern is not valid " + ex.toString());
		}
		return false;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			CalendarWidget.this.openDatePicker();
		}
	};

	/**
	 * Proceeds only with a live, non-finishing activity. A non-null pickerDialog means one is
	 * already open, so repeated taps do not stack dialogs. The focus listener is called first to
	 * show the focused skin while the picker is up.
	 */
	public void openDatePicker() {
		if ((KonyMain.getActContext() != null) && ((KonyMain.getActContext() == null) || (!KonyMain.getActContext().isFinishing()))) {
			KonyMain.getActContext().prepareForDialog();
			this.focusListener.onFocusChange(this, true);
			this.dateSetFlag = false;
			if (this.pickerDialog == null) {
				int yearValue;
				int monthValue;
				int dayValue;
				// The stored date is used only if the year is 1900 or later, the month is 0 or
				// more and the day is above 0. Otherwise the dialog starts at today.
				if ((this.year >= 1900) && (this.month >= 0) && (this.day > 0)) {
					yearValue = this.year;
					monthValue = this.month;
					dayValue = this.day;
				} else {
					Calendar now = Calendar.getInstance();
					// MONTH is zero-based.
					yearValue = now.get(Calendar.YEAR);
					monthValue = now.get(Calendar.MONTH);
					dayValue = now.get(Calendar.DAY_OF_MONTH);
				}
				KonyMain activity = KonyMain.getActContext();
				if (activity != null) {
					this.pickerDialog = new DatePickerDialog(activity, this.dateSetListener, yearValue, monthValue, dayValue) {
						// Empty on purpose: the base dialog's stop handling is skipped.
						protected void onStop() {
						}
					};
					// Below Lollipop no cancel listener is set, and the dismiss listener reports
					// the close instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						this.pickerDialog.setOnCancelListener(this.cancelListener);
					}
					this.pickerDialog.setOnDismissListener(this.dismissListener);
					if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
						if (this.pickerDialog != null) {
							DatePicker datePicker = this.pickerDialog.getDatePicker();
							if (this.calendarViewShown != null) {
								datePicker.setCalendarViewShown(this.calendarViewShown);
							}
							// A min date after the max date only applies the min date.
							if (this.minCalendar.getTimeInMillis() != 0L && this.maxCalendar.getTimeInMillis() != 0L && this.minCalendar.getTimeInMillis() > this.maxCalendar.getTimeInMillis()) {
								datePicker.setMinDate(this.minCalendar.getTimeInMillis());
							} else {
								if (this.minCalendar.getTimeInMillis() != 0L) {
									datePicker.setMinDate(this.minCalendar.getTimeInMillis());
								}
								if (this.maxCalendar.getTimeInMillis() != 0L) {
									datePicker.setMaxDate(this.maxCalendar.getTimeInMillis());
								}
							}
						}
					}
					this.pickerDialog.show();
					CommonUtil.applyTouchFilter(this.pickerDialog);
				}
			}
		}
	}

	/**
	 * Cancelling fires the cancel listener on Lollipop and above, then the dismiss listener.
	 */
	public void closeDatePicker() {
		if ((this.pickerDialog != null) && (this.pickerDialog.isShowing()))
			this.pickerDialog.cancel();
	}

	/**
	 * Restores the unfocused look and drops the reference so the next tap builds a new dialog.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			CalendarWidget.this.focusListener.onFocusChange(CalendarWidget.this, false);
			if (CalendarWidget.this.pickerDialog != null) {
				CalendarWidget.this.pickerDialog = null;
			}

			/* Below API 21 no cancel listener is set, so a dismissal without a chosen date is reported here */
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !dateSetFlag && calendarListener != null) {
				calendarListener.onPopupClosed();
			}
		}
	};

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (calendarListener != null)
				calendarListener.onPopupClosed();
		}
	};

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Inside the branch validDate is true, so the change listener always receives true. An
		// invalid pick keeps the old date but still sets the flag, so no popup-closed report
		// follows.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			CalendarWidget.this.dateSetFlag = true;
			boolean validDate;
			if (validDate = CalendarWidget.isValidDate(dayOfMonth, monthOfYear, year)) {
				CalendarWidget.this.year = year;
				CalendarWidget.this.month = monthOfYear;
				CalendarWidget.this.day = dayOfMonth;
				CalendarWidget.this.updateDateState();
				if (CalendarWidget.this.dateChangeListener != null) {
					CalendarWidget.this.dateChangeListener.onToggled(validDate);
				}
			}
			CalendarWidget.this.pickerDialog = null;
		}
	};

	/**
	 * The state listener gets a one-based month, so a stored month of 0 is reported as 1.0. Unset
	 * fields are reported as LuaNil.nil.
	 */
	public void updateDateState() {
		if (this.stateListener != null) {
			this.stateListener.updateState(WidgetStates.DAY, this.day != -1 ? new Double(this.day) : LuaNil.nil);
			this.stateListener.updateState(WidgetStates.MONTH, this.month != -1 ? new Double(this.month) + 1 : LuaNil.nil);
			this.stateListener.updateState(WidgetStates.YEAR, this.year != -1 ? new Double(this.year) : LuaNil.nil);
			this.stateListener.updateState(WidgetStates.DATE_FORMAT, this.dateFormat);
		}
		// Formats only when all three fields are set. A stored date that is not real, such as
		// setDate(31, 1, 2023), makes the non-lenient getTime throw IllegalArgumentException.
		if ((this.day != -1) && (this.month != -1) && (this.year != -1)) {
			Calendar c = Calendar.getInstance();
			c.setLenient(false);
			c.set(this.year, this.month, this.day);
			this.displayedDate = this.dateFormat.format(c.getTime());
			updateText(this.displayedDate);
			this.focusListener.onFocusChange(this, false);
			if (this.stateListener != null) {
				this.stateListener.updateState(WidgetStates.DISPLAYED_DATE, this.displayedDate);
				// The table holds day, one-based month, year, then three zeros, in that order.
				LuaTable arr = new LuaTable(6, 0);
				arr.list.add(this.day != -1 ? new Double(this.day) : LuaNil.nil);
				arr.list.add(this.month != -1 ? new Double(this.month) + 1 : LuaNil.nil);
				arr.list.add(this.year != -1 ? new Double(this.year) : LuaNil.nil);
				arr.list.add(new Double(0));
				arr.list.add(new Double(0));
				arr.list.add(new Double(0));
				this.stateListener.updateState(WidgetStates.DATE_TABLE, arr);
			}
		} else {
			// If any field is unset, the placeholder is shown and the format pattern is reapplied.
			setPattern(this.defaultPattern);
		}
	}

	/**
	 * Uses the focused skin while focused, so a focused widget needs one set. The spoken
	 * description uses the raw text, not the skin-formatted text.
	 */
	private void updateText(String text) {

		if (hasFocus()) {
			setText(focusedSkin.formatText(text.toString()));
		} else {
			setText(normalSkin.formatText(text.toString()));
		}
		updateContentDescription(descriptionPrefix + text.toString());
	}

	/**
	 * With a null description, Jelly Bean and above clear the prefix and hide the inner layout
	 * from accessibility. Older versions set an empty description and keep the prefix.
	 */
	private void updateContentDescription(String description) {
		if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
			if (description != null) {
				this.innerLayout.setContentDescription(description);
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					innerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					descriptionPrefix = "";
					innerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					innerLayout.setContentDescription("");
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuItem item = menu.add("Clear");

		MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem menuItem) {
				CalendarWidget.this.year = -1;
				CalendarWidget.this.month = -1;
				CalendarWidget.this.day = -1;
				CalendarWidget.this.setPattern(CalendarWidget.this.defaultPattern);
				return true;
			}
		};
		item.setOnMenuItemClickListener(listener);
	}

	/**
	 * Drawable callbacks are detached before release, so the backgrounds no longer refer back to a
	 * view.
	 */
	public void cleanup() {
		if (pickerDialog != null)
			pickerDialog.dismiss();

		if (this.focusedBackground != null)
			this.focusedBackground.setCallback(null);
		Skin.releaseDrawable(this.focusedBackground);
		if (this.normalBackground != null)
			this.normalBackground.setCallback(null);
		Skin.releaseDrawable(this.normalBackground);
		this.touchHandler = null;
		releaseBlur();

	}

	/**
	 * A String always replaces the icon, even when the lookup yields null. Other values replace it
	 * only when they resolve to a drawable.
	 */
	public void setIcon(Object iconValue) {
		if ((iconValue instanceof String)) {
			this.iconDrawable = Skin.toDrawable((String) iconValue);
			this.iconView.setImageDrawable(this.iconDrawable);
		} else {
			Drawable iconDrawable = Skin.toDrawable(iconValue);
			if (iconDrawable != null) {
				this.iconDrawable = iconDrawable;
				this.iconView.setImageDrawable(this.iconDrawable);
			}
		}
	}

	public void setIconPositionValue(int iconPositionValue) {
		this.iconPosition = iconPositionValue;
	}

	/**
	 * The long-clickable container is what lets a long press open the Clear menu. The constructor
	 * gives the icon no click listener, so a tap on the icon opens the picker only after
	 * setInteractive(true).
	 */
	public void setInteractive(boolean isInteractive) {
		if (isInteractive) {
			this.innerLayout.setOnClickListener(this.clickListener);
			setOnClickListener(this.clickListener);
			this.iconView.setOnClickListener(this.clickListener);
		} else {
			this.innerLayout.setOnClickListener(null);
			setOnClickListener(null);
			this.iconView.setOnClickListener(null);
		}
		this.container.setClickable(isInteractive);
		this.innerLayout.setClickable(isInteractive);
		this.container.setLongClickable(isInteractive);
		this.container.setFocusable(isInteractive);
		this.innerLayout.setFocusable(isInteractive);
		setClickable(isInteractive);
		this.iconView.setClickable(isInteractive);
	}

	public void setDateChangeListener(Toggleable listener) {
		this.dateChangeListener = listener;
	}

	/**
	 * Acts as placeholder text while no date is set, because a chosen date replaces it with the
	 * formatted date. Null falls back to the format pattern.
	 */
	public void setDisplayPattern(String patternValue) {
		this.displayPattern = patternValue;
		if (this.displayPattern != null)
			updateText(this.displayPattern);
		else
			updateText(this.dateFormat.toPattern());
	}

	public void setCalendarListener(PopupCloseListener dateChangeListener) {
		this.calendarListener = dateChangeListener;
	}

	public String getDisplayedDate() {
		return this.displayedDate;
	}

	/**
	 * Month is zero-based. Hour, minute and second are zeroed, while milliseconds keep their
	 * earlier value.
	 */
	public void setMinDate(int day, int month, int year) {
		this.minCalendar.set(year, month, day, 0, 0, 0);
	}

	public void setMaxDate(int day, int month, int year) {
		// set with three fields leaves the hour, minute, second and millisecond from the
		// Calendar's earlier time.
		this.maxCalendar.set(year, month, day);
	}

	public void clearMinDate() {
		this.minCalendar.setTimeInMillis(0);
	}

	public void clearMaxDate() {
		this.maxCalendar.setTimeInMillis(0);
	}

	public void setCalendarViewShown(Boolean showView) {
		this.calendarViewShown = showView;
	}

	public void setStateListener(WidgetState listener) {
		this.stateListener = listener;
	}

	public void reapplyPadding() {
		this.container.reapplyPadding();
	}

	public void setPaddingPercent(int paddingPercent) {
		this.container.setPaddingPercent(paddingPercent);
	}

	public void setSkipPadding(boolean skipPadding) {
		this.container.setSkipPadding(skipPadding);
	}

	public boolean isSkipPadding() {
		return this.container.isSkipPadding();
	}

	private WidgetState stateListener;
	BlurOverlay blurOverlay = null;

	/**
	 * Outer container that the parent sees; it forwards skin calls to the widget and hosts touch
	 * and blur handling.
	 */
	final class CalendarContainer extends LinearLayout implements Styleable {
		private boolean skipPadding = false;

		public CalendarContainer(Context ctx) {
			super(ctx);
		}

		/**
		 * Reapplies the last percentage, which is 0 until one is set, so padding stays zero until
		 * then.
		 */
		@Override
		public void reapplyPadding() {
			setPaddingPercent(paddingPercent);
		}

		private int paddingPercent;

		/**
		 * Scales each stored padding side with integer division, so 15 at 50 percent gives 7. With
		 * no stored padding only the percentage is recorded.
		 */
		public void setPaddingPercent(int paddingperc) {
			paddingPercent = paddingperc;
			if (padding != null) {
				int paddingleft = padding.left;
				int paddingtop = padding.top;
				int paddingright = padding.right;
				int paddingbottom = padding.bottom;
				paddingleft = (paddingleft * paddingperc) / 100;
				paddingtop = (paddingtop * paddingperc) / 100;
				paddingright = (paddingright * paddingperc) / 100;
				paddingbottom = (paddingbottom * paddingperc) / 100;
				CalendarWidget.this.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
			}
		}

		public void setSkipPadding(boolean skipPadding) {
			this.skipPadding = skipPadding;
		}

		@Override
		public boolean isSkipPadding() {
			return skipPadding;
		}

		@Override
		public void setNormalSkin(Skin skinVal) {
			CalendarWidget.this.setNormalSkin(skinVal);
		}

		@Override
		public void setFocusedSkin(Skin skinVal) {
			CalendarWidget.this.setFocusedSkin(skinVal);
		}

		public void refreshParent() {
			CalendarWidget.this.refreshLayout();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (KonyMain.isTouchBlocked()) {
				return true;
			}
			if (CalendarWidget.this.touchHandler != null) {
				CalendarWidget.this.touchHandler.dispatchTouch(ev);
			}
			return super.onInterceptTouchEvent(ev);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			// Layout runs first, then the blur overlay receives the container's new bounds.
			super.onLayout(changed, left, top, right, bottom);
			if (CalendarWidget.this.blurOverlay != null) {
				CalendarWidget.this.blurOverlay.layoutBlur(left, top, right, bottom);
			}
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// The blur draws after the children.
			super.dispatchDraw(canvas);

			if (CalendarWidget.this.blurOverlay != null) {
				CalendarWidget.this.blurOverlay.resetBlurState();
			}
		}

		public String getTypeName() {
			return "KonyCalendar";
		}
	}

	public Toggleable getDateChangeListener() {
		return this.dateChangeListener;
	}

	public void setBlur(float blurLevel, float zIndex) {
		// One overlay is reused across calls, and zIndex is truncated to an int, so 2.7 becomes 2.
		if (blurOverlay == null) {
			blurOverlay = new BlurOverlay();
		}
		blurOverlay.attachToView(container, blurLevel, (int) zIndex);
	}

	public void releaseBlur() {
		// Nulling the overlay makes onLayout and dispatchDraw skip it, and a later setBlur creates
		// a fresh one.
		if (blurOverlay != null) {
			blurOverlay.detachFromView();
			blurOverlay = null;
		}
	}

	public String getTypeName() {
		return "KonyCalendar";
	}

}
