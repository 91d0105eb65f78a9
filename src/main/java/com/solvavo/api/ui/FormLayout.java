/*
 * Builds and runs a form screen as a RelativeLayout. It holds a title bar, the activity toolbar
 * when the action bar is on, docked top and bottom containers, a scrollable content area owned by
 * a FlexNativeView, a centred progress spinner and an optional side drawer. The constructor
 * creates the fixed children, and setFormLayoutMode creates the content view and must run before
 * any method that uses formView without a null check. Views are routed to a dock container or the
 * scroll content by their docking flags. show() pushes padding, background, title, menu and drawer
 * state out, then registers the form as current. dispatchTouchEvent filters touches by an optional
 * focus rectangle and then feeds every event to the registered gesture, scale and swipe detectors.
 */
package com.solvavo.api.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.solvavo.android.ActionBarHelper;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import app.animation.DragEventListener;
import app.animation.FlexNativeView;
import app.animation.PullToRefreshView;
import app.animation.ScrollStateListener;

public final class FormLayout extends RelativeLayout implements
		FormStyleable, MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener {
	/**
	 * The ids are looked up by name from KonyMain. Views are placed BELOW titleLayoutId, and
	 * scrollLayoutId is given to the scroll container once the content view exists.
	 */
	public final static int titleLayoutId = KonyMain.getViewId("TITLE_LAYOUT");
	public final static int scrollLayoutId = KonyMain.getViewId("SCROLL_LAYOUT");

	/**
	 * Given to the activity toolbar when it is moved into this layout, so the top container can be
	 * placed BELOW it.
	 */
	private static int actionBarLayoutId = KonyMain.getViewId("ACTIONBAR_LAYOUT");

	private LinearLayout titleBar;
	private TextView titleText;
	private MenuHandler menuListener;
	/**
	 * MenuEntry objects in the order they were added, duplicates included. The list is handed to
	 * KonyMain on show() and searched by title in onMenuItemClick.
	 */
	private Vector menuItems;

	private Context context;
	private Drawable titleBackground;
	/**
	 * Built from the form skin in setStyle. It is drawn only by backgroundView, and only when
	 * show() or applyBackground() runs.
	 */
	private Drawable backgroundDrawable;
	/**
	 * A full-size plain view added as the first child, so every later child draws above the form
	 * background.
	 */
	private View backgroundView;
	private String title;

	private Skin style;

	private Skin formStyle;

	private ProgressBar progressBar;
	private PaintDrawable progressBackground = null;
	private int unusedCounter = 1;

	private int orientationCode;
	private String orientationName;
	/**
	 * Integer.MIN_VALUE marks "not set", and getResolvedOrientation then returns orientationCode
	 * unchanged.
	 */
	private int activityOrientation = Integer.MIN_VALUE;
	public boolean unusedFlag;
	/**
	 * 0 keeps the content layout inside the scroll container, and 5 to 10 put it directly in this
	 * layout (see setFormMode).
	 */
	public int formMode = 0;
	public int unusedOffset = 0;
	private boolean enabled = true;
	LinearLayout topContainer, bottomContainer;
	/**
	 * Set by setTitleBarBackground. Once true, setTitle and setTitleStyle stop replacing the
	 * explicit bar background with the skin's title drawable.
	 */
	private boolean backgroundOverridden;
	private boolean containersAttached;
	/**
	 * Starts true to match the default of systemGestures, and onLayout compares the two to see
	 * whether the gesture setting changed since the exclusion rects were last set.
	 */
	private boolean insetsChanged = true;

	private LifecycleListener lifecycleListener;
	private RefreshListener refreshListener;
	private GestureHandler gestureHandler;
	private LockListener lockListener;
	private ModeListener modeListener;

	/**
	 * Count the views added through addTopView and addBottomView; insertView uses them to keep
	 * inserted docked widgets after the fixed top views and within the bottom bound.
	 */
	private int topCount = 0, bottomCount = 0;
	/**
	 * Filled only by setContentPadding and returned by getPadding.
	 */
	private Rect contentPadding;
	/**
	 * The scroll container's own padding, captured when the content view is created; applyPadding
	 * adds the skin padding to it instead of to the current padding, so repeated calls do not add
	 * up.
	 */
	private Rect basePadding;
	/**
	 * Null until the first setFormLayoutMode call creates it.
	 */
	private FlexNativeView formView;

	private FrameLayout.LayoutParams contentParams;
	/**
	 * Shared RelativeLayout params used by the scroll container, by the bare content layout in
	 * setFormMode and by the pull-to-refresh wrapper; the offset setters add BELOW/ABOVE rules to
	 * it, so the rules follow the content whichever view holds it.
	 */
	private android.widget.RelativeLayout.LayoutParams contentLayoutParams = null;

	/**
	 * Children are added in this order: background view, title bar, then the toolbar when the
	 * action bar is on. The top and bottom containers are only configured here and are added by
	 * setContainersAttached(false); the scroll container and spinner come from setFormLayoutMode.
	 * Field initialisers such as allowDrawer = true have already run when the body reads them.
	 */
	public FormLayout(KonyMain context) {
		super(context);
		contentPadding = new Rect(0, 0, 0, 0);
		basePadding = new Rect(0, 0, 0, 0);
		menuItems = new Vector();
		menuListener = null;

		this.context = context;
		FormLayout mainLayout = this;

		mainLayout.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The grey default bar centres its contents and carries titleLayoutId as the anchor for
		// the BELOW rules further down.
		mainLayout.titleBar = new LinearLayout(mainLayout.context);
		mainLayout.titleBar.setBackgroundColor(Color.GRAY);
		mainLayout.titleBar.setGravity(Gravity.CENTER);
		LayoutParams paramsTitleBar = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mainLayout.titleBar.setLayoutParams(paramsTitleBar);
		mainLayout.titleBar.setId(titleLayoutId);

		mainLayout.titleText = new TextView(mainLayout.context);
		// Hidden until setTitle receives a non-null title while the action bar is off.
		mainLayout.titleText.setVisibility(View.GONE);
		mainLayout.titleText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams paramsTitleText = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 5 dp of margin above and below, and a weight of 1 so the text takes the bar's width.
		paramsTitleText.topMargin = Skin.dpToPx(5);
		paramsTitleText.bottomMargin = Skin.dpToPx(5);
		paramsTitleText.weight = 1;
		mainLayout.titleText.setLayoutParams(paramsTitleText);
		mainLayout.titleText.setTextSize(
				TypedValue.COMPLEX_UNIT_SP, 18.0F);
		mainLayout.titleText.setTypeface(Typeface.DEFAULT_BOLD);

		mainLayout.titleBar.addView(mainLayout.titleText);
		mainLayout.progressBar = new ProgressBar(mainLayout.context);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// CENTER_IN_PARENT is a yes/no rule, and any non-zero subject turns it on, so the spinner
		// is centred in this layout.
		progressBarParams.addRule(CENTER_IN_PARENT, scrollLayoutId);
		// A half-transparent grey (alpha 128 of 255) rounded backdrop, so the spinner stays
		// visible over any content.
		mainLayout.progressBackground = new PaintDrawable(Color.argb(128, 192,
				192, 192));
		mainLayout.progressBackground.setCornerRadius(6);
		mainLayout.progressBar.setBackgroundDrawable(mainLayout.progressBackground);
		mainLayout.progressBar.setIndeterminate(true);
		// Minimum size of 8 dp. The spinner stays hidden until showProgress(true).
		mainLayout.progressBar.setMinimumWidth(Skin.dpToPx(8));
		mainLayout.progressBar.setMinimumHeight(Skin.dpToPx(8));
		mainLayout.progressBar.setVisibility(View.GONE);
		mainLayout.progressBar.setLayoutParams(progressBarParams);

		// Vertical stack pinned to the bottom edge, with id 4, which setBottomOffsetIgnored uses
		// for its ABOVE rule. It stays GONE until a view is added.
		mainLayout.bottomContainer = new LinearLayout(mainLayout.context);
		mainLayout.bottomContainer.setOrientation(LinearLayout.VERTICAL);
		mainLayout.bottomContainer.setId(4);
		LayoutParams bottomLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
		mainLayout.bottomContainer.setLayoutParams(bottomLayoutParams);
		mainLayout.bottomContainer.setVisibility(View.GONE);

		mainLayout.backgroundView = new View(mainLayout.context);
		RelativeLayout.LayoutParams view = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// Added first so that the title bar and everything added later draw on top of the
		// background.
		mainLayout.addView(mainLayout.backgroundView);
		mainLayout.addView(mainLayout.titleBar);
		// Vertical stack with id 3, which setTopOffsetIgnored uses for its BELOW rule.
		mainLayout.topContainer = new LinearLayout(mainLayout.context);
		mainLayout.topContainer.setId(3);
		mainLayout.topContainer.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// With the action bar on, the activity's toolbar is placed inside this form directly below
		// the title bar, at the action bar height, and the top container is placed below the
		// toolbar's id instead of the title bar.
		if (ActionBarHelper.isEnabled() && allowDrawer) {
			KonyMain activity = KonyMain.getActContext();
			toolbar = activity.getToolbar();
			if (toolbar != null) {
				toolbar.setId(actionBarLayoutId);
				// A view can have only one parent, and addView throws if the toolbar is still
				// attached to the previous form or to the activity layout.
				if(toolbar.getParent()!=null){
					((ViewGroup)toolbar.getParent()).removeView(toolbar);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ActionBarHelper.getActionBarHeight());
				params.addRule(BELOW, titleLayoutId);
				toolbar.setLayoutParams(params);
				addView(toolbar);
			}
			layoutParams.addRule(BELOW, actionBarLayoutId);
		} else {
			layoutParams.addRule(BELOW, titleLayoutId);
		}
		mainLayout.topContainer.setLayoutParams(layoutParams);

		// When the action bar replaces the built-in title bar, the bar is hidden and the action
		// bar is reset: no up arrow and no background until a style or listener sets them.
		if (ActionBarHelper.isEnabled()) {
			setTitleVisible(false);
			ActionBarHelper.setHomeAsUpEnabled(false);
			ActionBarHelper.setBackground((Drawable) null);
		}

		// On wear devices a fling detector turns a left-to-right swipe into a back press; it also
		// takes over touch interception in onInterceptTouchEvent.
		if (KonyApplication.isWearDevice) {
			wearGestureDetector = new GestureDetector(new SwipeListener());
		}
	}

	private String formId = null;
	public void setFormId(String id){
		formId = id;
	}
	
	public String getFormId(){
		return formId;
	}
	/**
	 * Keeps the screen on while the spinner shows. The tint is applied again on every show,
	 * multiplied over the drawable, and cleared when no colour was set, so a colour set later
	 * takes effect on the next showProgress(true).
	 */
	public void showProgress(boolean show) {
		progressBar.setKeepScreenOn(show);
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		
		if(show){
			if(hasProgressColor){
				progressBar.getIndeterminateDrawable().setColorFilter(progressColor, android.graphics.PorterDuff.Mode.MULTIPLY);
			} else {
				progressBar.getIndeterminateDrawable().clearColorFilter();
			}
		}
	}

	private int progressColor = 0; 
	private boolean hasProgressColor = false;
	
	/**
	 * Only stores the colour; it is applied the next time showProgress(true) runs.
	 */
	public void setProgressColor(int color){
		progressColor = color;
		hasProgressColor =  true;
	}
	
	
	/**
	 * Detaches the view from its current parent so it can be added here; addView throws
	 * IllegalStateException for a child that still has a parent. A log entry records each such
	 * move.
	 */
	private static void removeFromParent(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			KonyApplication.getKonyLoggerInstance().log(
					0, "KonyForm",
					"The child being added already has a parent so removing it");
			parent.removeView(view);
		}
	}
	
	/**
	 * Adds straight to the scroll content with no docking check; formView must already exist.
	 */
	public final void addContentView(View wview) {
		formView.addChild(wview);
	}

	/**
	 * Picks the target from the docking flags. A DockableWidget is checked directly, and a
	 * PagingScrollView is checked through its first child. Docked-top views are appended to the
	 * top container, docked-bottom views to the bottom container, and all others to the scroll
	 * content. For example, a PagingScrollView whose first child is not dockable goes to the
	 * scroll content.
	 */
	public void addFormView(View wview) {
		removeFromParent(wview);
		if (wview instanceof DockableWidget
				|| wview instanceof PagingScrollView) {
			DockableWidget widget = null;
			if (wview instanceof DockableWidget) {
				widget = (DockableWidget) wview;
			} else {
				PagingScrollView widgetHolder = (PagingScrollView) wview;
				View widg = widgetHolder.getChildAt(0);
				if (widg instanceof DockableWidget)
					widget = (DockableWidget) widg;
			}
			if (null == widget) {
				formView.addChild(wview);
				return;
			}
			// Appending to a container also makes it visible, because the containers start out
			// GONE.
			if (widget.isDockedTop()) {
				topContainer.addView(wview);
				topContainer.setVisibility(View.VISIBLE);
			} else if (widget.isDockedBottom()) {
				bottomContainer.addView(wview);
				bottomContainer.setVisibility(View.VISIBLE);
			} else {
				formView.addChild(wview);
			}
		} else {
			formView.addChild(wview);
		}
	}

	/**
	 * Same routing as addFormView, but with a position. The index is clamped per target, so an
	 * index past the end appends instead of throwing.
	 */
	public void insertView(View view, int index) {
		removeFromParent(view);
		if (view instanceof DockableWidget
				|| view instanceof PagingScrollView) {
			DockableWidget widget = null;
			if (view instanceof DockableWidget) {
				widget = (DockableWidget) view;
			} else {
				PagingScrollView widgetHolder = (PagingScrollView) view;
				View widg = widgetHolder.getChildAt(0);
				if (widg instanceof DockableWidget)
					widget = (DockableWidget) widg;
			}

			// A holder whose first child is not dockable goes into the scroll content, as in
			// addFormView.
			if (null != widget && widget.isDockedTop()) {
				// The index counts from after the fixed top views. With topCount 2 and 3 children,
				// index 0 becomes 2, and index 5 becomes 7 and is clamped to 3.
				index += topCount;
				int count = topContainer.getChildCount();
				index = index > count ? count : index;
				topContainer.addView(view, index);
				topContainer.setVisibility(View.VISIBLE);
			} else if (null != widget && widget.isDockedBottom()) {
				// The upper bound leaves out bottomCount slots. With 4 children and bottomCount 1,
				// index 9 is clamped to 3, which places the view before the last child.
				int count = bottomContainer.getChildCount();
				count = count - bottomCount;
				index = index > count ? count : index;
				bottomContainer.addView(view, index);
				bottomContainer.setVisibility(View.VISIBLE);
			} else {
				// The clamp is against the content layout's children, because insertChild places
				// into that layout.
				int count = formView.getContentLayout().getChildCount();
				index = index > count ? count : index;
				formView.insertChild(view, index);
			}
		} else {
			// Non-dockable views follow the same clamped insert into the scroll content.
			int count = formView.getContentLayout().getChildCount();
			index = index > count ? count : index;
			formView.insertChild(view, index);
		}
	}

	/**
	 * Unlike addFormView, this marks the view itself as docked top and raises topCount, which
	 * shifts later insertView positions in the top container.
	 */
	public void addTopView(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		topContainer.addView(view);
		topContainer.setVisibility(View.VISIBLE);
		// The counter only grows; nothing in this class lowers it when views are removed.
		topCount++;
		if (view instanceof DockableWidget) {
			((DockableWidget) view).setDockedTop(true);
		} else if (view instanceof FlexNativeView) {
			((FlexNativeView) view).setDockedTop(true);
		}
	}

	/**
	 * The bottom counterpart of addTopView: it marks the view docked bottom and raises
	 * bottomCount, which limits insertView positions in the bottom container.
	 */
	public void addBottomView(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		bottomContainer.addView(view);
		bottomContainer.setVisibility(View.VISIBLE);
		bottomCount++;
		if (view instanceof DockableWidget) {
			((DockableWidget) view).setDockedBottom(true);
		} else if (view instanceof FlexNativeView) {
			((FlexNativeView) view).setDockedBottom(true);
		}
	}

	/**
	 * Passes the flex params to the content view unchanged; no docking check is made and no
	 * earlier parent is removed.
	 */
	public void attachViewAt(View view, int i, FlexNativeView.FlexLayoutParams params) {
		formView.insertChildView(view, i, params);
	}

	public void attachView(View view, FlexNativeView.FlexLayoutParams params) {
		formView.addChildView(view,params);
	}
	
	/**
	 * With the action bar off, a null title hides the text, and a non-null title shows it, puts
	 * the skin title drawable back unless the background was overridden, and is announced for
	 * accessibility unless a hint is set. With the action bar on, only a non-null title is pushed
	 * to the action bar.
	 */
	public void setTitle(String title) {
		this.title = title;
		if (!ActionBarHelper.isEnabled()) {
			if (title == null) {
				titleText.setVisibility(View.GONE);
			} else {
				titleText.setText(title);
				titleText.setVisibility(View.VISIBLE);
				if (formStyle != null && !backgroundOverridden
						&& titleBackground != null)
					titleBar.setBackgroundDrawable(titleBackground);
				// A hint set through setAccessibilityHint takes priority, so the title is not
				// announced over it.
				if (accessibilityHint == null)
					LuaWidget.announceAccessibilityHint(title, null);
			}
		} else if (this.title != null) {
			// The stored title style is passed along so the action bar can style the text.
			ActionBarHelper.setTitle(this.title, formStyle);
		}
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Stored in order. Duplicate titles are allowed, but onMenuItemClick resolves only the first
	 * entry with a matching title.
	 */
	public void addMenuItem(MenuEntry menuItem) {
		menuItems.add(menuItem);
	}

	/**
	 * Only stores the skin and builds its background drawable. Nothing is drawn until show(),
	 * applyBackground() or updateStyle(); a null skin clears the drawable.
	 */
	@Override
	public void setStyle(Skin style) {
		this.style = style;
		if (style != null) {
			backgroundDrawable = style.createBackground(false);
		} else {
			backgroundDrawable = null;
		}
	}

	/**
	 * Every context menu opened on this form gets the same single fixed entry.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add("Context Menu");
	}

	private DrawerLayout.LayoutParams drawerParams;
	String drawerAlign;
	/**
	 * -1 until setDrawerType. 0, 1 and 2 are temporary, persistent and permanent.
	 */
	byte drawerType = -1;
	String openedTag;
	String closedTag;

	/**
	 * Order matters here: padding, then menus, then the background, which is inset below a visible
	 * title bar, then the title, and then the drawer toggle is rebuilt. The form is registered as
	 * current only after all of that.
	 */
	public void show() {

		applyPadding();
		KonyMain.setMenuItems(menuItems);

		if (backgroundDrawable != null) {
			if (titleBar.getVisibility() == View.VISIBLE) {
				// measure(0, 0) uses UNSPECIFIED specs, so the bar reports its natural height even
				// before the first layout. A 48 px bar gives a background drawn from y = 48 down.
				titleBar.measure(0, 0);
				int y = titleBar.getMeasuredHeight();
				backgroundView.setBackgroundDrawable(new InsetDrawable(
						backgroundDrawable, 0, y, 0, 0));
			} else {
				backgroundView.setBackgroundDrawable(backgroundDrawable);
			}
		}

		// A null title is sent as an empty string, so the action bar always receives a string
		// rather than null.
		String title = this.title != null ? this.title : "";

		ActionBarHelper.setTitle(title, formStyle);

		if (drawerEnabled == true) {
			String pkg = context.getPackageName();
			Resources r = context.getResources();

			KonyMain activity = KonyMain.getActContext();
			// The activity holds one toggle at a time; the old one is detached from this drawer
			// before a new one is created, so repeated show() calls do not stack listeners.
			if (activity.drawerToggle != null)
				drawerLayout.removeDrawerListener(activity.drawerToggle);

			// The icon and the two hint strings are resolved by resource name; getIdentifier
			// returns 0 for a name that does not exist.
			activity.drawerToggle = new DrawerToggle(KonyMain.getActContext(), drawerLayout,
					KonyMain.getAppContext().getResources().getIdentifier(
							KonyMain.getDrawerIconName(), "drawable",
							KonyMain.getAppContext().getPackageName()),
					r.getIdentifier("open_drawer_hint", "string", pkg),
					r.getIdentifier("close_drawer_hint", "string", pkg));
			drawerLayout.addDrawerListener(activity.drawerToggle);
			// This form's drawer type applies here. Temporary (0)
			// and persistent (1) only show the indicator. Permanent (2) locks the drawer open with
			// no scrim, and shrinks the content to screen width minus drawer width (1080 - 300 =
			// 780 px), shifting it right by the drawer width when the drawer is on the left.
			switch (drawerType) {
			case 0:
				activity.drawerToggle
						.setDrawerIndicatorEnabled(true);
				break;
			case 1:
				activity.drawerToggle
						.setDrawerIndicatorEnabled(true);
				break;
			case 2:
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
				drawerLayout.setScrimColor(Color.TRANSPARENT);
				// drawerAlign must already be set by setDrawerAlign here, since it is dereferenced
				// without a null check.
				if (drawerAlign.equalsIgnoreCase("left")) {
					View vw = getContentView();
					vw.setTranslationX(drawerWidth);
				}
				DisplayMetrics displayData = KonyMain.getAppContext()
						.getResources().getDisplayMetrics();
				// The params are changed in place, so requestLayout is needed for the new width to
				// take effect.
				getContentView().getLayoutParams().width = displayData.widthPixels
						- drawerWidth;
				getContentView().requestLayout();
				break;
			default:
				break;
			}
		}

		// Done last, so the activity sees a fully configured form.
		KonyMain.getActContext().setCurrentForm(this);
	}

	/**
	 * Types 1 to 5 use platform slide animations and run for 800 ms: 1 in from the bottom, 2 in
	 * from the left, 3 in from the right, 4 out to the right, 5 out to the left. Types 6 to 10
	 * load app animation resources by name and keep the 400 ms default.
	 */
	public void playAnimation(int animationType) {
		Animation a;
		int duration = 400;

		switch (animationType) {
		case 1: {
			a = AnimationUtils.makeInChildBottomAnimation(context);
			duration = 800;
			break;
		}
		case 2: {
			a = AnimationUtils.makeInAnimation(context, true);
			duration = 800;
			break;
		}
		case 3: {
			a = AnimationUtils.makeInAnimation(context, false);
			duration = 800;
			break;
		}
		case 4: {
			a = AnimationUtils.makeOutAnimation(context, true);
			duration = 800;
			break;
		}
		case 5: {
			a = AnimationUtils.makeOutAnimation(context, false);
			duration = 800;
			break;
		}
		case 6: {
			a = loadAnimation("grow_fade_from_center");
			break;
		}
		case 7: {
			a = loadAnimation("grow_fade_from_topright");
			break;
		}
		case 8: {
			a = loadAnimation("grow_fade_from_bottomleft");
			break;
		}
		case 9: {
			a = loadAnimation("fancy_anim");
			break;
		}
		case 10: {
			a = loadAnimation("slide_in_down");
			break;
		}
		default: {
			return;
		}
		}
		// An unknown type returns earlier; here a resource that is missing from the app leaves the
		// view without a new animation.
		if (a == null)
			return;
		a.setDuration(duration);
		setAnimation(a);
	}

	/**
	 * Looks the animation up by name in the app's "anim" resources.
	 */
	private Animation loadAnimation(String aniId) {
		int animId;
		Animation anim = null;
		animId = context.getResources().getIdentifier(aniId, "anim",
				context.getPackageName());
		// getIdentifier returns 0 for a missing name, so null is returned instead of failing.
		if (animId > 0) {
			anim = AnimationUtils.loadAnimation(context, animId);
		}
		return anim;
	}

	/**
	 * Stored and returned as is; this class never applies it to a view.
	 */
	private int contentSpacing = 16;

	public void setContentSpacing(int spacing) {
		contentSpacing = spacing;
	}

	public int getContentSpacing() {
		return contentSpacing;
	}

	/**
	 * Matches the clicked item to a MenuEntry by exact title text, and the first match wins. It
	 * returns false when no listener is set or no title matches, which leaves the click to other
	 * handlers.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		if (menuListener == null) {
			return false;
		}
		for (int i = 0; i < menuItems.size(); i++) {
			MenuEntry menuItem = (MenuEntry) menuItems.elementAt(i);
			if (item.getTitle().toString().compareTo(menuItem.title) == 0) {
				menuListener.onMenuEntrySelected(menuItem);
				return true;
			}
		}
		return false;
	}

	public void setMenuListener(MenuHandler listener) {
		menuListener = listener;
	}

	/**
	 * Only hides the bar. Passing true leaves the current visibility as it is.
	 */
	public void setTitleVisible(boolean visible) {
		if (!visible) {
			titleBar.setVisibility(View.GONE);
		}
	}

    /**
     * Stores the skin used for the title bar. With the action bar off, it styles the title text
     * and bar; with it on, only the title drawable is forwarded to the action bar. Later setTitle
     * calls reuse formStyle.
     */
    public void setTitleStyle(Skin style) {
        formStyle = style;
        if (style != null) {
            titleBackground = style.getTitleDrawable();
            if (!ActionBarHelper.isEnabled()) {
                titleText.setTextColor(style.getTextColor());
                titleText.setTextSize(style.getTextSize());
                titleText.setBackgroundColor(Color.TRANSPARENT);
                titleText.setTypeface(formStyle.getTypeface(),
                        formStyle.getTypefaceStyle());
                // This changes the passed Skin object itself, so every other user of the same skin
                // sees the new start and end colours.
                if (style.getGradientMode() == 0) {
                    style.setStartColor(style.getBackgroundColor());
                    style.setEndColor(style.getBackgroundColor() + 0xFFFFFF);
                }

                // An explicit background from setTitleBarBackground wins over the skin drawable.
                if (!backgroundOverridden && titleBackground != null) {
                    titleBar.setBackgroundDrawable(titleBackground);
                }
            } else if (titleBackground != null) {
                ActionBarHelper.setBackground(titleBackground);
            }
        }
    }

    /**
     * The override flag is set even when the action bar is on, so later style calls keep leaving
     * the built-in bar's background alone.
     */
    public void setTitleBarBackground(Drawable drawable) {
        backgroundOverridden = true;
        if (!ActionBarHelper.isEnabled()) {
            titleBar.setBackgroundDrawable(drawable);
            return;
        }
        ActionBarHelper.setBackground(drawable);
    }

    /**
     * The mode is stored before the layoutMode check, so in non-zero layout modes the value
     * changes but no views move.
     */
    public void setFormMode(int mode) {
        if (formMode == mode) {
            return;
        }
        formMode = mode;
        if(layoutMode!=0){
        	return;
        }
        switch (mode) {
        // Modes 5 to 10 remove the scroll container and put the bare content layout at the same
        // child index with the shared params, so the content stops scrolling but keeps its
        // position rules.
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        	ViewGroup viewGroup = formView.getScrollContainer();
            int index = indexOfChild(viewGroup);
            this.removeView(viewGroup);
            formView.getContentLayout().setLayoutParams(contentLayoutParams);
            viewGroup.removeView(formView.getContentLayout());
            this.addView(formView.getContentLayout(), index, contentLayoutParams);
        	break;
        // Mode 0 reverses that: the content layout goes back into the scroll container, which
        // returns at the content layout's index, keeping the drawing order.
        case 0:
            index = indexOfChild(formView.getContentLayout());
            this.removeView(formView.getContentLayout());
            formView.getScrollContainer().addView(formView.getContentLayout());
            this.addView(formView.getScrollContainer(), index);
        	break;
        default:
        	break;       
        }
    }

    /**
     * Values 0, 1 and 2 set both the ActivityInfo code and its name; any other value leaves both
     * as they were.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case 0:
                orientationCode = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                orientationName = "portrait";
                break;
            case 1:
                orientationCode = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                orientationName = "landscape";
                break;
            case 2:
                orientationCode = ActivityInfo.SCREEN_ORIENTATION_USER;
                orientationName = "both";
                break;
            default:
                break;
        }
    }

    /**
     * The name is looked up as a static field of ActivityInfo. The result is kept only if it is an
     * Integer, so any other result leaves the previous value in place.
     */
    public void setActivityOrientation(String activityOrientationName) {
        Object orientation = CommonUtil.getStaticFieldValue("android.content.pm.ActivityInfo", activityOrientationName);
        if (orientation instanceof Integer) {
            activityOrientation = (Integer) orientation;
        }
    }
    
    public int getOrientationCode() {
        return orientationCode;
    }

    /**
     * Without an activity orientation, the form's own code is used as is; otherwise CommonUtil
     * combines the two with the name.
     */
    public int getResolvedOrientation() {
        if (activityOrientation == Integer.MIN_VALUE) {
            return orientationCode;
        }
        return CommonUtil.resolveOrientation(orientationCode, activityOrientation, orientationName);
    }

    /**
     * Mode 2 is reported as edit mode and every other mode as not edit mode; nothing happens
     * without a listener.
     */
    public void dispatchModeChange(int mode) {
        if (modeListener != null) {
            modeListener.onModeChanged(mode == 2);
        }
    }

    public void setModeListener(ModeListener listener) {
        modeListener = listener;
    }

    public boolean hasModeListener() {
        if (modeListener != null) {
            return true;
        } else {
            return false;
        }
    }

    public void dispatchLockChange(int mode) {
        if (lockListener != null) {
            if (mode == 2) {
                lockListener.onLockChanged(true);
            } else {
                lockListener.onLockChanged(false);
            }
        }
    }

    public void setLockListener(LockListener listener) {
        lockListener = listener;
    }

    public boolean hasLockListener() {
        if (lockListener != null) {
            return true;
        } else {
            return false;
        }
    }

    public void setGestureHandler(GestureHandler handler) {
        gestureHandler = handler;
    }

    public GestureHandler getGestureHandler() {
        return gestureHandler;
    }

    public void setRefreshListener(RefreshListener refListener) {
        refreshListener = refListener;
    }

    public void setLifecycleListener(LifecycleListener listener) {
        lifecycleListener = listener;
    }

    /**
     * Without a handler it returns false. With a true result, the handler's answer is returned.
     * With a false result, the handler is told and the back press counts as handled.
     */
    public boolean handleBack(boolean result) {
        if (gestureHandler != null) {
            if (result) {
                return gestureHandler.onHandleBackTrue();
            } else {
                gestureHandler.onHandleBackFalse();
                return true;
            }
        } else {
            return false;
        }
    }

    public void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void notifyLifecycle() {
        if (lifecycleListener != null) {
            lifecycleListener.onLifecycle();
        }
    }

    public boolean isFormEnabled() {
        return enabled;
    }

    public void setFormEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Clears the focus area, empties the content and both containers, and removes all children.
     * Drawable callbacks are cleared before the drawables are released, so they no longer refer
     * back to this view.
     */
    public void releaseResources() {
    	focusedView = null;
    	clipRect = null;
        formView.getContentLayout().removeAllViews();
        // The background is detached from backgroundView as well, so the released drawable is not
        // drawn again.
        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
        }
        Skin.releaseDrawable(backgroundDrawable);
        if(titleBackground != null){
        	titleBackground.setCallback(null);
        }
        Skin.releaseDrawable(titleBackground);
        backgroundView.setBackgroundDrawable(null);

        backgroundDrawable = null;
        titleBar.setBackgroundDrawable(null);
        removeAllViews();
        topContainer.removeAllViews();
        bottomContainer.removeAllViews();
        accessibilityHint = null;
    }

    public void refreshContent() {
        formView.refresh();
    }

    /**
     * Unlike show(), this applies no inset for the title bar.
     */
    @Override
    public void applyBackground() {
        if (backgroundDrawable != null) {
            backgroundView.setBackgroundDrawable(backgroundDrawable);
        }
    }

    public void updateStyle(Skin style) {
        setStyle(style);
        applyBackground();
    }
    
	/**
	 * BACK and MENU are refused without reaching the children, so the activity's own key handling
	 * receives them.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU)
			return false;
		else
			return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Enables feeding the wear detector from dispatchTouchEvent, and limits the back swipe to
	 * flings that start at the left edge.
	 */
	boolean swipeEnabled = false;

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}
	
	/**
	 * Outer key is the press mode; each inner array holds that mode's detectors under keys 0, 1, 2
	 * and so on.
	 */
	private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<SparseArray<GestureDetector>>();
    private GestureDetector gestureDetector = null;
    
	/**
	 * The inner array for a press mode is created on first use; putting it back into the outer
	 * array every time covers both the new and the existing case.
	 */
	public void addGestureDetector(GestureDetector detector, int pressMode) {
		SparseArray<GestureDetector> pressModedDetectors = null;
		if (gestureDetectors.indexOfKey(pressMode) < 0) {
			pressModedDetectors = new SparseArray<GestureDetector>();
		} else {
			pressModedDetectors = gestureDetectors.get(pressMode);
		}
		// The next key is one above the largest key in use, so detectors are kept in insertion
		// order, with keys 0, 1, 2 and so on.
		pressModedDetectors.put(pressModedDetectors.size() == 0 ? 0
				: pressModedDetectors.keyAt(pressModedDetectors.size() - 1) + 1, detector);
		gestureDetectors.put(pressMode, pressModedDetectors);
	}

	/**
	 * Removes the entry whose value is this detector. An emptied press mode is dropped from the
	 * outer array, so dispatch no longer visits it.
	 */
	public void removeGestureDetector(GestureDetector detector, int gestureKey) {
		SparseArray<GestureDetector> pressModedDetectors = gestureDetectors.get(gestureKey);
		if (pressModedDetectors != null) {
			pressModedDetectors.remove(pressModedDetectors.keyAt(pressModedDetectors.indexOfValue(detector)));
			if (pressModedDetectors.size() == 0) {
				gestureDetectors.remove(gestureKey);
			}
		}
	}
	
	/**
	 * Same two-level layout as gestureDetectors, but for pinch-scale detectors.
	 */
	private SparseArray<SparseArray<ScaleGestureDetector>> scaleDetectors = new SparseArray<SparseArray<ScaleGestureDetector>>();
	
	public void addScaleDetector(ScaleGestureDetector scaleDetector,int gestureKey){
		SparseArray<ScaleGestureDetector> pressModedDetectors = null;
		if (scaleDetectors.indexOfKey(gestureKey) < 0) {
			pressModedDetectors = new SparseArray<ScaleGestureDetector>();
		} else {
			pressModedDetectors = scaleDetectors.get(gestureKey);
		}
		pressModedDetectors.put(pressModedDetectors.size() == 0 ? 0
				: pressModedDetectors.keyAt(pressModedDetectors.size() - 1) + 1, scaleDetector);
		scaleDetectors.put(gestureKey, pressModedDetectors);
	}

	/**
	 * Mirrors removeGestureDetector and drops the key once its last detector is gone.
	 */
	public void removeScaleDetector(ScaleGestureDetector scaleDetector,int gestureKey){
		SparseArray<ScaleGestureDetector> pressModedDetectors = scaleDetectors.get(gestureKey);
		if (pressModedDetectors != null) {
			pressModedDetectors.remove(pressModedDetectors.keyAt(pressModedDetectors.indexOfValue(scaleDetector)));
			if (pressModedDetectors.size() == 0) {
				scaleDetectors.remove(gestureKey);
			}
		}
	}
	
	private GestureDetector wearGestureDetector = null;

	/**
	 * When the wear detector exists, its result alone decides interception; true routes the rest
	 * of the gesture to this layout instead of its children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (wearGestureDetector != null) {
			return wearGestureDetector.onTouchEvent(ev);
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	private Rect clipRect = null;
	private View focusedView = null;

	/**
	 * Input views under the previous focus view lose the restriction flag and those under the new
	 * one gain it. Both views must be ViewGroups, or the cast throws. A null view turns the
	 * restriction off.
	 */
	public void setFocusArea(Rect rect, View view) {
		clipRect = rect;
		if (focusedView != null)
			applyFocusFlag((ViewGroup) focusedView, false);
		if (view != null)
			applyFocusFlag((ViewGroup) view, true);
		focusedView = view;
	}

	public boolean hasFocusArea() {
		if (focusedView != null)
			return true;
		return false;
	}
	
	public View getFocusedView()
	{
		return focusedView;
	}

	/**
	 * Walks the whole subtree depth first and sets the flag on every InputWidget.InputView leaf. A
	 * ViewGroup is only descended into and never flagged itself.
	 */
	private void applyFocusFlag(ViewGroup rootView, boolean flag) {
		if (rootView == null)
			return;
		int count = rootView.getChildCount();
		for (int i = 0; i < count; i++) {
			View childview = rootView.getChildAt(i);
			if (childview instanceof ViewGroup) {
				applyFocusFlag((ViewGroup) childview, flag);
			} else if ((Object) childview instanceof InputWidget.InputView) {
				((InputWidget.InputView) (Object) childview).focusRestricted = flag;
			}
		}
	}
	
	/**
	 * Order: clip-rectangle filter, normal dispatch to children, the legacy detector, then the
	 * drag handler, every gesture detector, every scale detector and the wear swipe detector. The
	 * detectors see each event whether or not a child consumed it.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isOnTouchConsume = true;

		try {

			// Touches outside the focus rectangle are swallowed: true is returned and neither the
			// children nor any detector sees them.
			if (clipRect != null) {
				int x = (int) ev.getX();
				int y = (int) ev.getY();

				// Scroll offsets move the point into content coordinates. A touch at (100, 200)
				// with scrollY 50 is tested as (100, 250).
				x += this.getScrollX();
				y += this.getScrollY();
				
				if (!clipRect.contains(x, y)) {
					return true;
				}
			}
			// The return value comes from the children's normal dispatch, except on old platforms
			// below FROYO, where a present legacy detector forces it to true.
			isOnTouchConsume = super.dispatchTouchEvent(ev);
			if (gestureDetector != null) {
				gestureDetector.onTouchEvent(ev);
				if(KonyMain.mSDKVersion < Build.VERSION_CODES.FROYO)
				{
					isOnTouchConsume = true;
				}
			}
		} catch (Exception e) {
			// Exceptions from dispatch are logged and swallowed, and isOnTouchConsume stays true.
			// LuaError is rethrown so script errors still surface.
			KonyApplication
					.getKonyLoggerInstance()
					.log(0,
							"KonyForm",
							new StringBuilder()
									.append(" onTouchEvent Exception -- ")
									.append(e).toString());
			if (e instanceof LuaError) {
				throw (LuaError)e;
			}
		}
		
		if (touchHandler != null) {
			touchHandler.onTouchEvent(ev);
		}

		// Every detector of every press mode receives the same event, in key order.
		int size = gestureDetectors.size();
		for (int i = 0; i < size; i++) {
			SparseArray<GestureDetector> gestureDetectorsArray = gestureDetectors.valueAt(i);
			for (int j = 0; j < gestureDetectorsArray.size(); j++) {
				GestureDetector gestureDetector = gestureDetectorsArray.valueAt(j);
				gestureDetector.onTouchEvent(ev);
			}
		}
		
		size = scaleDetectors.size();
		for(int i=0;i<size;i++){
			SparseArray<ScaleGestureDetector> scaleDetectorsArray = scaleDetectors.valueAt(i);
			for (int j = 0; j < scaleDetectorsArray.size(); j++) {
				ScaleGestureDetector scaleDetector = scaleDetectorsArray.valueAt(j);
				scaleDetector.onTouchEvent(ev);
			}
		}
		// The wear detector is fed here only when swipe is enabled; interception feeds it
		// separately.
		if (swipeEnabled && wearGestureDetector != null) {
			wearGestureDetector.onTouchEvent(ev);
		}

		return isOnTouchConsume;
	}

	public interface ModeListener {
		public void onModeChanged(boolean isEditMode);
	}

	public interface LockListener {
		public void onLockChanged(boolean isLocked);
	}

	/**
	 * Used by handleBack: onHandleBackTrue supplies the result, and onHandleBackFalse is only a
	 * notification.
	 */
	public interface GestureHandler {
		public void onHandleBackFalse();

		public boolean onHandleBackTrue();
	}

	public interface RefreshListener {
		public void onRefresh();
	}

	public interface LifecycleListener {
		public void onLifecycle();
	}

	public interface BackListener {
		public boolean onBack();
	}

	/**
	 * Handles flings that are mostly horizontal and move left to right. The back press is posted
	 * to run after the current touch dispatch has finished.
	 */
	final class SwipeListener extends GestureDetector.SimpleOnGestureListener {

		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx,
				float vy) {
			// A fling whose first event is missing is consumed and ignored.
			if (e1 == null || e2 == null) {
				return true;
			}
			KonyApplication.getKonyLoggerInstance().log(0,
					"KonyForm", "SwipeGestureListner:OnFling is called");
			float x1 = e1.getX();
			float y1 = e1.getY();
			float x2 = e2.getX();
			float y2 = e2.getY();

			// Horizontal wins only when the x change is larger than the y change. On a 1080 px
			// wide screen, the edge zone used with swipe enabled is x1 ≤ 108.
			if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
				if (x2 > x1) {
					KonyApplication.getKonyLoggerInstance().log(0,
							"KonyForm",
							"KonyForm onFling left to right swipe gesture is called ");
					// With swipe enabled only a fling starting at the left edge goes back
					if (!swipeEnabled
							|| x1 <= KonyMain.getAppContext().getResources()
									.getDisplayMetrics().widthPixels * 0.10f) {
						post(new Runnable() {

							public void run() {
								KonyMain.getActContext().onBackPressed();
							}

						});

					}
				}
			}
			return true;
		}
	}

	/**
	 * Lets the form's owner follow drawer events through the notifyDrawer* methods.
	 */
	protected interface DrawerCallback {
		public void onDrawerOpenedCallback();

		public void onDrawerClosedCallback();

		public void onSlide(float slide);

		public void onStateChanged(int newState);
	}

	private DrawerCallback drawerCallback;
	private boolean drawerEnabled = false;
	private LuaWidget drawerWidget;
	private DrawerLayout drawerLayout = null;
	private Toolbar toolbar;
	private int drawerWidth;
	private boolean cacheEnabled = false;
	private boolean systemGestures = true;
	/**
	 * Reused on every layout pass; cleared and refilled with the single gesture rectangle.
	 */
	private List<Rect> exclusionRects = new ArrayList<Rect>();
	private Rect gestureRect;

	/**
	 * Toggle with no toolbar that updates the up indicator with the opened and closed tags. For
	 * the persistent type it slides the whole form along with the drawer, and every event is
	 * passed on to the owner's callback.
	 */
	public final class DrawerToggle extends ActionBarDrawerToggle {

		private KonyMain mainActivity;
		private DrawerLayout drawerLayout;
		private int iconResId;
		private int openDescRes,  closeDescRes;
		
	FormLayout  owner;
	
	public DrawerToggle(KonyMain  activity,DrawerLayout
	 drawerLayout, int  iconResId, int  openDescRes, int
	 closeDescRes) {
		super(activity, drawerLayout, null, openDescRes, closeDescRes);
		owner = FormLayout.this;
		mainActivity = activity;
		this.drawerLayout = drawerLayout;
		this.iconResId = iconResId;
		this.openDescRes = openDescRes;
		this.closeDescRes = closeDescRes;
		// A new toggle starts with the closed indicator.
		ActionBarHelper.setHomeAsUpIndicator(owner.closedTag);
	}
	
	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		owner.notifyDrawerClosed();
		ActionBarHelper.setHomeAsUpIndicator(owner.closedTag);
	}
	
	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		// The opened drawer is brought to the front so it draws above the content.
		drawerView.bringToFront();
		owner.notifyDrawerOpened();
		ActionBarHelper.setHomeAsUpIndicator(owner.openedTag);
	}
	
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		super.onDrawerSlide(drawerView, slideOffset);
		// The persistent type moves the form by the slide offset times the drawer width. A 300 px
		// drawer at offset 0.5 moves it 150 px right for a left drawer and 150 px left for a right
		// drawer.
		if (drawerType == 1) {
			if (owner.drawerAlign.equalsIgnoreCase("left")) {
				owner.setTranslationX(slideOffset * drawerView.getWidth());
			}
			if (owner.drawerAlign.equalsIgnoreCase("right")) {
				owner.setTranslationX(-(slideOffset * drawerView.getWidth()));
			}
			drawerLayout.requestLayout();
		}
		owner.notifyDrawerSlide(slideOffset);
	}
	
	@Override
	public void onDrawerStateChanged(int newState) {
		super.onDrawerStateChanged(newState);
		// The permanent type locks the drawer open again on every state change and hides the
		// drawer indicator; syncState refreshes the toggle's look afterwards.
		if (drawerType == 2) {
			owner.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
			this.setDrawerIndicatorEnabled(false);
			ActionBarHelper.setHomeAsUpIndicator(owner.closedTag);
			this.syncState();
		}
		// For the other types, the indicator is chosen from the open state when settling begins.
		if (newState == DrawerLayout.STATE_SETTLING && drawerType != 2) {
			if (owner.isDrawerOpen()) {
				ActionBarHelper.setHomeAsUpIndicator(owner.openedTag);
			} else {
				ActionBarHelper.setHomeAsUpIndicator(owner.closedTag);
			}
		}
		owner.notifyDrawerState(newState);
	}
	}
	
	protected final class TouchDrawerLayout extends DrawerLayout {
		
		private boolean dragging = false;
		private View draggedView = null;
		private FormLayout owner;
		public TouchDrawerLayout(KonyMain context) {
			super(context);
			owner = FormLayout.this;
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			return super.dispatchTouchEvent(ev);
		}
	}
	
	/**
	 * Never intercepts, so touches over the content always reach the children instead of starting
	 * a drawer drag; used for the permanent type.
	 */
	protected final class NonInterceptDrawerLayout extends DrawerLayout {
		
		FormLayout  owner;
		public NonInterceptDrawerLayout(KonyMain context) {
			super(context);
			owner = FormLayout.this;
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return false;
		}
	}

	private boolean allowDrawer = true;

	protected void setAllowDrawer(boolean state) {
		allowDrawer = state;
	}

	public boolean isAllowDrawer() {
		return allowDrawer;
	}

	/**
	 * The layout class depends on drawerType, so setDrawerType must run first for a permanent
	 * drawer to get the non-intercepting layout.
	 */
	protected void initDrawer() {
		ActionBarHelper.setHomeAsUpEnabled(true);
		if (drawerType != 2) {
			drawerLayout = new TouchDrawerLayout(KonyMain.getActContext());
		} else {
			drawerLayout = new NonInterceptDrawerLayout(KonyMain.getActContext());
		}
		// drawerParams is replaced here, so a gravity or width set on the earlier params is not
		// kept.
		drawerParams = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}
	
	/**
	 * drawerParams must already exist, from initDrawer or setDrawerAlign. The width comes either
	 * from a percentage of the screen or from a value with a two-character unit suffix.
	 */
	protected void setDrawerWidth(String widthStr) {
		if (widthStr.endsWith("%")) {
			Double width = ((Double) CommonUtil.convertValue(
					widthStr.substring(0, widthStr.length() - 1),
					1));
			// For example, "80%" on a 1080 px screen gives 864 px.
			drawerWidth = (int) ((KonyMain.getActContext().getScreenWidth() * width) / 100.0);
		} else {
			// The last two characters are dropped as the unit. The number is rounded, then scaled
			// by density with +0.5 rounding, so "300dp" at density 2.75 gives 825 px.
			String tempStr = widthStr.substring(0, widthStr.length() - 2);
			Double width = (double) Math
					.round(((Double) CommonUtil.convertValue(tempStr, 1)).doubleValue());
			float scale = getContext().getResources().getDisplayMetrics().density;
			drawerWidth = (int) (width * scale + 0.5);
		}
		drawerParams.width = drawerWidth;
	}
	
	public void setDrawerEnabled(boolean enabled) {
		this.drawerEnabled = enabled;
	}
	
	public boolean isDrawerEnabled() {
		return drawerEnabled;
	}
	
	/**
	 * Installs the widget as the drawer panel and marks the drawer as enabled. Setting it again
	 * replaces the previous panel in the same child slot.
	 */
	protected void setDrawerWidget(LuaWidget widget) {
		drawerEnabled = true;
		ActionBarHelper.setHomeAsUpIndicator(closedTag);
		widget.setFlexLayoutParams();
		View luaView = widget.getWidget();
		ViewGroup parent = (ViewGroup)luaView.getParent();
		if(parent!=null) {
			parent.removeView(luaView);
		}
		int index = 0;
		// With more than one child, slot 1 holds the previous panel; it is removed and the new
		// panel takes its place. Otherwise the panel goes in at index 0.
		if (drawerLayout != null && drawerLayout.getChildCount() > 1) {
			index = 1;
			drawerLayout.removeViewAt(index);
		}
		drawerWidget = widget;
		if (drawerLayout == null) {
			initDrawer();
		}
		// The panel consumes every touch, so taps on it never fall through to the content behind
		// it.
		luaView.setOnTouchListener(new android.view.View.OnTouchListener() {
			
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		drawerLayout.addView(luaView, index, drawerParams);
	}

	/**
	 * Only "left" or "right" are accepted, in any case, and they map to START and END gravity; any
	 * other value raises a LuaError.
	 */
	protected void setDrawerAlign(String align) {
		this.drawerAlign = align;
		if (drawerParams == null) {
			drawerParams = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		if (align.equalsIgnoreCase("left")) {
			drawerParams.gravity = Gravity.START;
		} else if (align.equalsIgnoreCase("right")) {
			drawerParams.gravity = Gravity.END;
		} else {
			throw new LuaError(101, "Error", "Invalid 'drawerAlign' value passed: '"+align+"'. Valid values are 'left' or 'right'");
		}
	}

	/**
	 * Accepts the three names in any case and stores 0, 1 or 2; anything else raises a LuaError.
	 */
	protected void setDrawerType(String type) {
		if(type.equalsIgnoreCase("temporary")) {
			drawerType = 0;
		} else if(type.equalsIgnoreCase("persistent")) {
			drawerType = 1;
		} else if(type.equalsIgnoreCase("permanent")) {
			drawerType = 2;
		} else {
			throw new LuaError(101, "Error", "Invalid 'drawerType' value passed: '"+type+"'. Valid types are 'Temporary', 'Persistent' or 'Permanent'");
		}
	}
	
	/**
	 * drawerLayout must exist. Color.parseColor throws IllegalArgumentException for a string it
	 * cannot parse.
	 */
	protected void setScrimColor(String colorCode) {
		drawerLayout.setScrimColor(Color.parseColor(colorCode));
	}

	protected void setOpenedTag(String tag) {
		openedTag = tag;
	}

	protected void setClosedTag(String tag) {
		closedTag = tag;
	}

	protected void notifyDrawerOpened() {
		if (drawerCallback != null) {
			drawerCallback.onDrawerOpenedCallback();
		}
	}

	protected void notifyDrawerClosed() {
		if (drawerCallback != null) {
			drawerCallback.onDrawerClosedCallback();
		}
	}

	protected void notifyDrawerSlide(float offset) {
		if (drawerCallback != null) {
			drawerCallback.onSlide(offset);
		}
	}
	
	protected void notifyDrawerState(int state) {
		if (drawerCallback != null) {
			drawerCallback.onStateChanged(state);
		}
	}

	protected void setDrawerCallback(DrawerCallback callback) {
		this.drawerCallback = callback;
	}

	/**
	 * Does nothing until an align is set, or when it is neither left nor right.
	 */
	public void openDrawer() {
		if (this.drawerAlign != null) {
			if (this.drawerAlign.equalsIgnoreCase("left"))
				drawerLayout.openDrawer(Gravity.START);
			else if (this.drawerAlign.equalsIgnoreCase("right"))
				drawerLayout.openDrawer(Gravity.END);
		}
	}

	public void closeDrawer() {
		if (this.drawerAlign != null) {
			if (this.drawerAlign.equalsIgnoreCase("left"))
				drawerLayout.closeDrawer(Gravity.START);
			else if (this.drawerAlign.equalsIgnoreCase("right"))
				drawerLayout.closeDrawer(Gravity.END);
		}
	}

	/**
	 * Returns false when no align is set, or when the align is neither left nor right.
	 */
	public boolean isDrawerOpen() {
		boolean isOpen = false;
		if (this.drawerAlign != null) {
			if (this.drawerAlign.equalsIgnoreCase("left"))
				isOpen = drawerLayout.isDrawerOpen(Gravity.START);
			if (this.drawerAlign.equalsIgnoreCase("right"))
				isOpen = drawerLayout.isDrawerOpen(Gravity.END);
		}
		return isOpen;
	}
	
	/**
	 * The listener is kept only in layout modes 1 and 3; in other modes the previously stored
	 * listener, possibly null, is passed on.
	 */
	public void setCacheEnabled(boolean cacheEnabled, FlexNativeView.LayoutRefreshCallback listener) {
		this.cacheEnabled = cacheEnabled;
		if (layoutMode == 1 || layoutMode == 3) {
			this.contentListener = listener;
		}
		formView.setCacheEnabled(this.cacheEnabled, contentListener);
	}
	
	/**
	 * Sets layoutFlag 1 on every FlexNativeView in the subtree. It descends through flex views,
	 * paging and dockable containers, and named recycler or collection widgets.
	 */
	public void markRecursive(ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View childView = viewGroup.getChildAt(i);
			// intern() makes the == test against the literal names act as a string equality check.
			if (childView instanceof FlexNativeView) {
				((FlexNativeView)childView).layoutFlag = 1;
				markRecursive((ViewGroup) childView);
			} else if (childView instanceof PagingScrollView
					|| childView instanceof DockableWidget || (childView instanceof NamedWidget && (((NamedWidget) childView).getWidgetName().intern() == "KonyRecyclerView" || ((NamedWidget) childView).getWidgetName().intern() == "KonyCollectionView"))) {
                markRecursive((ViewGroup) childView);
            }
		}
	}
	
	public void setSystemGestures(boolean systemGestures) {
		this.systemGestures = systemGestures;
	}
	
    /**
     * True from the start of a measure pass until the next layout finishes; requestContentLayout
     * also sets it.
     */
    public boolean needsLayout = false;
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	needsLayout = true;
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * After laying out the children, this reports completion to LuaForm and, on Android 10 or
     * newer, refreshes the system-gesture exclusion rectangle.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	needsLayout = false;
    	LuaForm.onFormLayoutComplete();
		// The rectangle is rebuilt only when the layout changed or systemGestures differs from the
		// value used last time.
		if(KonyMain.mSDKVersion >= Build.VERSION_CODES.Q && (changed || this.insetsChanged != this.systemGestures)) {
			insetsChanged = this.systemGestures;
			// With system gestures off, the whole width from t to b is excluded.
			if(!systemGestures) {
				gestureRect = new Rect(0, t, r, b);
			}else {
				// With system gestures on, only the band between the system gesture insets is
				// excluded. With 60 px insets and r = 1080, x runs from 60 to 1020, leaving the
				// edges to the system.
				WindowInsets windowInsets = new WindowInsets(getRootWindowInsets());
				Insets insets = windowInsets.getSystemGestureInsets();
				gestureRect = new Rect(insets.left, t, r - insets.right, b);
			}
			
			exclusionRects.clear();
			exclusionRects.add(gestureRect);
			this.setSystemGestureExclusionRects(exclusionRects);
		}
    }

	/**
	 * These static helpers pass their argument straight to the ActionBarHelper call shown.
	 */
	public static void setFullscreen(boolean isFullscreen) {
		ActionBarHelper.setVisible(isFullscreen);
	}

	public static void setImmersive(boolean isImmersive) {
		ActionBarHelper.setHomeButtonEnabled(isImmersive);
	}

	public static void setStatusColor(String hexColor) {
		ActionBarHelper.setIcon(hexColor);
	}

	private BackListener backListener;

	/**
	 * A non-null listener turns the up button on. Setting null later does not turn it off.
	 */
	public void setBackListener(BackListener listener) {
		this.backListener = listener;
		if (backListener != null) {
			ActionBarHelper.setHomeAsUpEnabled(true);
		}
	}

	public void notifyBack() {
		if (backListener != null)
			backListener.onBack();
	}
	
	/**
	 * Runs only above CUPCAKE. A null text marks the form as not important for accessibility on
	 * JELLY_BEAN and newer, and clears the description on older versions.
	 */
	public void setAccessibilityDescription(String text) {

		if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {

			if (text != null) {
				setContentDescription(text);
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					setContentDescription("");
				}
			}
		}

	}
	
	private FlexNativeView.ScrollPositionListener touchListener;
	private WidgetState overlayListener;
	
	private DragEventListener touchHandler;

	public Rect getPadding() {
		return contentPadding;
	}
	
	/**
	 * While set, setTitle does not announce the title.
	 */
	private String accessibilityHint = null;

	public void setAccessibilityHint(String text) {
        accessibilityHint = text;
        if (text != null) {
            LuaWidget.announceAccessibilityHint(text, null);
        }
    }

	public void clearAccessibilityHint() {
        accessibilityHint = null;
        setContentDescription(null);
    }
	
	public void setKeepScreenOnFlag(boolean keepScreenOnFlag) {
		this.keepScreenOn = keepScreenOnFlag;
	}
	
	/**
	 * Null means not specified. A value is applied only when setFormLayoutMode creates the content
	 * view, so it must be set before that.
	 */
	private Boolean keepScreenOn = null;
	
	/**
	 * The first call creates the vertical-scrolling content view and applies any listeners stored
	 * earlier. It then adds the scroll container and, after it, the spinner so the spinner draws
	 * on top, and records the base padding. Later calls only change the flex mode.
	 */
	public void setFormLayoutMode(int mode) {
		layoutMode = mode;
		if(formView==null){
			formView = new FlexNativeView(context);
			formView.setScrollVertical(true);
			formView.setScrollEnabled(true);
			formView.setContentMode(View.OVER_SCROLL_NEVER);
			formView.setFlexLayoutMode(mode);
			formView.setScrollHorizontal(false);
			if(keepScreenOn != null && formView instanceof FlexNativeView){
				formView.setKeepScreenOn(keepScreenOn);
			}
			formView.setScrollPositionListener(touchListener);
			formView.setStateProvider(overlayListener);
			contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		                    ViewGroup.LayoutParams.WRAP_CONTENT);
			formView.getContentLayout().setLayoutParams(contentParams);
			formView.getScrollContainer().setId( scrollLayoutId);
			contentLayoutParams = new android.widget.RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
			formView.getScrollContainer().setLayoutParams(contentLayoutParams);
			addView(formView.getScrollContainer());
			addView(progressBar);
			// Read before any skin padding is applied, so applyPadding always starts from the
			// container's own padding.
			basePadding.left = formView.getScrollContainer().getPaddingLeft();
			basePadding.right = formView.getScrollContainer().getPaddingRight();
			basePadding.top = formView.getScrollContainer().getPaddingTop();
			basePadding.bottom = formView.getScrollContainer().getPaddingBottom();
			} else  {
			formView.setFlexLayoutMode(mode);
			}
	}
	/**
	 * 0 makes setScrollEnabled and setFormMode work by moving the content layout in and out of the
	 * scroll container; other modes use the flex view's own settings.
	 */
	private int layoutMode = 0;

	public void restoreScroll() {
		if(formView!=null){
			formView.restoreScroll();
		}
	}
	
	public void scrollContentTo(int x, int y) {
		if(formView!=null){
			formView.scrollContentTo(x, y);
		}
	}
	
	/**
	 * The scroll container's offsets, or 0 before the content view exists.
	 */
	public int getScrollX2() {
		if(formView!=null){
			return formView.getScrollContainer().getScrollX();
		}
		return 0;
	}
	
	public int getScrollY2() {
		if(formView!=null){
			return formView.getScrollContainer().getScrollY();
		}
		return 0;
	}

	public View getContentView()
	{
		if(formView!=null){
			return formView.getScrollContainer();
		}
		return null;
	}
	
	/**
	 * Null before setFormLayoutMode has run.
	 */
	public ViewGroup getContentGroup()
	{
		return (ViewGroup) formView;
	}
	
	private FlexNativeView.LayoutRefreshCallback contentListener;
	/**
	 * Applies the given flex params to the content layout, and does nothing until the content view
	 * exists.
	 */
	public void setContentListener(FlexNativeView.FlexLayoutParams listener) 
	{
		if(formView!=null){
			formView.getContentLayout().setLayoutParams(listener);
		}
	}
	
	public void smoothScroll(long x, long y, boolean animate) {
		if(formView!=null){
			formView.setContentOffset(x, y, animate);
		}
	}
	
	/**
	 * In layout mode 0, disabling scrolling switches to form mode 10, which removes the scroll
	 * container, and enabling switches back to 0. Other layout modes set the flex view's own
	 * scroll flag.
	 */
	public void setScrollEnabled(boolean enabled) {
		if(layoutMode == 0){
			if(enabled){
				if (formMode != 0) {
					setFormMode(0);
				}
			} else {
				if (formMode == 0) {
					setFormMode(10);
				}
			}
		} else {
			if(formView!=null){
				formView.setScrollEnabled(enabled);
			}
		}
	}
	
	public void setContentMode(int mode) {
		if(formView!=null){
			formView.setContentMode(mode);
		}
	}
	
	public void setTouchable(boolean touchable) {
		if(formView!=null){
			formView.setTouchable(touchable);
		}
	}
	
	public void setDraggable(boolean draggable) {
		if(formView!=null){
			formView.setDraggable(draggable);
		}
	}
	
	public void setNestedScroll(boolean enabled) {
		if(formView!=null){
			formView.setNestedScroll(enabled);
		}
	}
	
	public void setTouchListener(LuaForm listener) 
	{
		this.touchListener = listener; 
		if(formView!=null) {
			formView.setScrollPositionListener(listener);
		}
	}
	
	public void setOverlayListener(LuaForm listener) 
	{
		this.overlayListener = listener; 
		if(formView!=null) {
			formView.setStateProvider(listener);
		}
	}
	
	public void setPosition(long position){
		if(formView!=null) {
			formView.setPosition(position);
		}
	}
	
	/**
	 * Marks the form as needing layout before the request, so needsLayout reads true until
	 * onLayout clears it.
	 */
	public void requestContentLayout() {
		if(formView!=null) {
			needsLayout = true;
			formView.getContentLayout().requestLayout();
		}
	}
	
	
	public void setTouchHandler(DragEventListener handler) 
	{
		this.touchHandler = handler;
	}
	
	
	/**
	 * Checked in onSizeChanged on platform versions 7000 and up to decide whether the container
	 * heights are subtracted from the reported height.
	 */
	private boolean topOffsetIgnored = false, bottomOffsetIgnored = false;
	
	/**
	 * False adds a BELOW rule to the top container. True adds nothing and leaves any rule added
	 * earlier in place.
	 */
	public void setTopOffsetIgnored(boolean topOffsetIgnored) {
		this.topOffsetIgnored = topOffsetIgnored;
		if (!topOffsetIgnored) {
			contentLayoutParams.addRule(RelativeLayout.BELOW, topContainer.getId());
		}
	}	
	
	public void setBottomOffsetIgnored(boolean bottomOffsetIgnored) {
		this.bottomOffsetIgnored = bottomOffsetIgnored;
		if (!bottomOffsetIgnored) {
			contentLayoutParams.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
		}
	}
	
	/**
	 * False adds both containers as children now, bottom first and then top; true only records the
	 * flag.
	 */
	public void setContainersAttached(boolean attachContainers) {
		this.containersAttached = attachContainers;
		if (!attachContainers) {
			this.addView(bottomContainer);
	        this.addView(topContainer);		
		}
	}
	
	public boolean hasContainers() {
		return containersAttached;
	}
	
	public View getTopContainer(){
		return topContainer;
	}
	
	public View getBottomContainer(){
		return bottomContainer;
	}
	
	/**
	 * Skin padding is added to each side of the base padding. A base of 8 with skin padding 10
	 * gives 18 on all four sides.
	 */
	public void applyPadding() {
		int p = 0;
		if (style != null) {
			p = style.getPadding();
		}
		int bottom = basePadding.bottom+p;
		int left = basePadding.left+p;
		int right = basePadding.right+p;
		int top = basePadding.top+p;
		formView.getScrollContainer().setPadding(left, top, right, bottom);
	}
	
	/**
	 * Runs setStyle and applyBackground again with the current skin, rebuilding and reapplying its
	 * background drawable.
	 */
	public void reapplyPadding() {
		updateStyle(style);
	}
	
	/**
	 * The array is read as left, top, right, bottom and must hold at least four values.
	 */
	public void setContentPadding(int[] paddingsArray){
		contentPadding.left = paddingsArray[0];	
		contentPadding.top = paddingsArray[1];
		contentPadding.right = paddingsArray[2];
		contentPadding.bottom = paddingsArray[3];
	}
	
	private FlexNativeView.HeightListener heightListener;
	/**
	 * Wraps the scroll container in a pull-to-refresh view at the same child index. The shared
	 * params keep its position rules, and the listener's refreshing and loading-more state is
	 * copied in.
	 */
	public void replaceContent(ScrollStateListener listener) {
		int index=this.indexOfChild(formView.getScrollContainer());
		this.removeView(formView.getScrollContainer());
		PullToRefreshView layout = new PullToRefreshView(context,listener.isRefreshing(),listener.isLoadingMore(), null);
		this.addView(layout, index, contentLayoutParams);
		layout.setContentView(formView.getScrollContainer());
		layout.setRefreshListener(listener);
	}
	
	@Override
	public String getWidgetName() {
		return "KonyForm";
	}
	
	public void setHeightListener(FlexNativeView.HeightListener listener){
		heightListener = listener;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		View parent = (View) getParent();
		if(parent != null && parent.getRootView() != null ){
			// heightDiff is the root view's height minus the parent's height. With a 2000 px root,
			// a 1400 px parent gives 600 > 500 and nothing is reported, while a 1900 px parent
			// gives 100 and is reported.
			int heightDiff = parent.getRootView().getHeight()
					- parent.getHeight();
			// Only report while the parent is not shrunk by more than a quarter of the root
			if (heightDiff <= parent.getRootView().getHeight() / 4) {
				// Below platform version 7000, both container heights are always subtracted; from
				// 7000 on, each is subtracted only when its offset is not ignored. heightListener
				// must be set by then.
				if(KonyMain.platformVersion < 7000){
				int totalTitleTagHeight = getMeasuredHeight()-titleBar.getMeasuredHeight()-topContainer.getMeasuredHeight()-bottomContainer.getMeasuredHeight();
				heightListener.onFormHeightChanged(totalTitleTagHeight);
				}else{
					int totalTitleTagHeight = getMeasuredHeight()-titleBar.getMeasuredHeight();
					if(!topOffsetIgnored){
						totalTitleTagHeight = totalTitleTagHeight-topContainer.getMeasuredHeight();
					}
					if(!bottomOffsetIgnored){
						totalTitleTagHeight = totalTitleTagHeight-bottomContainer.getMeasuredHeight();
					}
					heightListener.onFormHeightChanged(totalTitleTagHeight);
				}
			}
		}
	}
}
