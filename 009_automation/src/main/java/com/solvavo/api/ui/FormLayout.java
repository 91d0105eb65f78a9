/*
 * A full-screen form container that stacks a background view, a title bar or the activity's
 * toolbar, header and footer strips, a scrolling or paging content host, a progress spinner and an
 * optional side drawer. Widgets are routed into the header strip, the footer strip or the content
 * by their header and footer flags. setContentType must run before any content call, because it
 * creates the content host and its layout params and adds them to the form. show() reapplies
 * padding, background, action-bar title and drawer toggle from the stored settings, then hands the
 * form to the activity. Touches pass an optional hit rectangle, then the children, then a touch
 * listener and every registered gesture detector, while key, show, hide, orientation, scroll, back
 * and drawer events go to listeners set from outside.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.PaintDrawable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.ActionBarHelper;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.util.Vector;

import automation.KonyEventTypes;
import automation.LibraryUtils;
import automation.PullRefreshListener;
import automation.TouchEventListener;
import automation.WidgetHolder;

/**
 * Acts as its own menu-item click handler and context-menu creator, and reports its widget type as
 * a fixed string.
 */
public final class FormLayout extends RelativeLayout implements
        MenuItem.OnMenuItemClickListener,
        View.OnCreateContextMenuListener, WidgetTypeProvider {

    /**
     * This form's drawer type, as its setDrawerType last set it; it decides the behaviour of
     * show(), initDrawer() and the drawer toggle of this form. It stays -1 until one of the three
     * names is set.
     */
    private byte drawerType = -1;

    /**
     * Vertical strip with view id 3 that holds header widgets. The content params refer to that id
     * when the header does not overlap. The constructor creates it but does not attach it;
     * setHeaderFooterDetached(false) adds it to the form.
     */
    LinearLayout headerLayout;
    /**
     * Title part of the form
     */
    public static final int titleLayoutId = KonyMain.getViewId("TITLE_LAYOUT");

    /**
     * Id of the scrolling content container
     */
    public static final int scrollLayoutId = KonyMain.getViewId("SCROLL_LAYOUT");

    /**
     * Actionbar part of the form
     */
    private static int actionBarLayoutId = KonyMain.getViewId("ACTIONBAR_LAYOUT");

    /**
     * Actionbar part of the form
     */
    private Toolbar toolbar;

    /**
     * Boolean to represent if Form uses actionbar
     */
    private boolean useActionBar = true;

    /**
     * FormMenuItem objects in the order they were added. show() hands them to the activity, and
     * onMenuItemClick searches them by title.
     */
    private Vector menuItems;
    /**
     * Context passed to the constructor, used to build child views and to look up resources by
     * name.
     */
    private Context context;

    /**
     * Scrolling or paging host created by setContentType and null before that call. addFormView,
     * updatePadding, show and cleanup use it directly, so setContentType must come first. The
     * getters and simple setters further down check for null and do nothing or return defaults
     * instead.
     */
    private ScrollHost contentView;

    /**
     * Extra padding set through setContentPadding; updatePadding adds it to paddingInsets and to
     * the style's content padding.
     */
    private Rect contentInsets = new Rect(0, 0, 0, 0);
    /**
     * The scroll view's own padding as captured in setContentType, so updatePadding adds to it
     * rather than overwriting it.
     */
    private Rect paddingInsets = new Rect(0, 0, 0, 0);
    private LinearLayout titleBar;
    private String title;
    private TextView titleText;
    private Skin formStyle;
    private Drawable backgroundDrawable;
    private View backgroundView;
    private FormMenuListener menuItemListener;
    private Skin titleStyle;
    private ProgressBar progressBar;

    private FrameLayout.LayoutParams scrollLayoutParams;
    private PaintDrawable progressBackground = null;

    /**
     * Current content arrangement: 0 keeps the content layout inside its scroll view, and 5 to 10
     * place it directly in this form (see setViewMode).
     */
    public int viewMode = 0;

    public boolean initialized;

    private boolean headerOverlapping;
    private boolean footerOverlapping;
    private boolean headerFooterDetached;
    private int softInputMode;
    private String accessibilityHint;
    private int progressColor;
    private boolean progressColorSet;
    private boolean titleBackgroundOverridden;
    private Drawable titleBackgroundDrawable;
    private int displayOrientation;
    private OrientationListener orientationListener;
    private ScrollStateListener scrollStateListener;
    private BackListener backListener;
    private boolean scrollEnabled = true;
    private KeyListener keyListener;
    private ShowListener showListener;
    private HideListener hideListener;
    /**
     * Number of views added through addHeaderView and addFooterView. insertFormView uses these
     * counts to keep inserted widgets from mixing with those fixed views.
     */
    private int headerCount = 0;
    private int footerCount = 0;
    LinearLayout footerLayout;
    private int contentType;
    /**
     * Created in setContentType and null before it. The same params object is given to the scroll
     * view, to the bare content layout in page mode and to the WidgetHolder in replaceContent, so
     * the overlap rules added to it apply to whichever view is attached.
     */
    private RelativeLayout.LayoutParams contentLayoutParams = null;
    private KonyEventTypes.PageListener contentPageListener;
    private KonyEventTypes.HandlerCallback contentListener;
    public int pendingScroll = 0;
    private String formId = null;
    private GestureEvent viewListener;

    private String openDrawerHint;
    private String closeDrawerHint;
    private String drawerAlign;
    /**
     * Drawer width in pixels, computed by setDrawerWidth from a percentage or a unit-suffixed
     * value.
     */
    private int drawerWidth;
    private boolean drawerEnabled = false;

    /**
     * Layout to hold drawer view, content view.
     */
    private DrawerLayout drawerLayout = null;

    /**
     * Params for the drawer child. initDrawer or setDrawerAlign creates them, setDrawerAlign sets
     * their gravity and setDrawerWidth sets their width.
     */
    private DrawerLayout.LayoutParams drawerParams;

    private DrawerListener drawerListener;

    private GestureDetector tapDetector = null;
    private GestureDetector wearGestureDetector = null;
    private boolean flingEnabled = false;
    private boolean fullPageMode = false;
    private ScrollContainerView.FormHeightListener formHeightListener;
    /**
     * Gesture detectors grouped by gesture id; within a group, detectors are keyed by an
     * increasing sequence number. dispatchTouchEvent feeds every stored detector each event.
     */
    private SparseArray<SparseArray<GestureDetector>> gestureDetectors
            = new SparseArray<SparseArray<GestureDetector>>();
    private SparseArray<SparseArray<ScaleGestureDetector>>
    scaleGestureDetectors = new SparseArray<SparseArray<ScaleGestureDetector>>();
    private TouchEventListener touchListener;

    /**
     * When set through setHitArea, touches outside this rectangle are swallowed in
     * dispatchTouchEvent before any child sees them.
     */
    private Rect hitRect = null;
    private View hitView = null;

    /**
     * Builds the fixed parts of the form: background view, title bar with a hidden title text,
     * spinner, footer strip and header strip, plus the activity toolbar when the action bar is
     * enabled. The content host is not created here; setContentType adds it together with the
     * spinner.
     */
    public FormLayout(Context context) {
        super(context);
        menuItems = new Vector();
        headerOverlapping = false;
        footerOverlapping = false;
        menuItemListener = null;
        hitRect = null;
        hitView = null;
        useActionBar = true;
        softInputMode = 16;
        this.context = context;
        initialized = false;
        titleBackgroundOverridden = false;
        headerFooterDetached = false;
        accessibilityHint = null;
        displayOrientation = 0;
        progressColor = 0;
        progressColorSet = false;
        contentType = 0;

        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The title bar is gray and centred by default; setTitleStyle or setTitleBackground later
        // replace its background.
        titleBar = new LinearLayout(this.context);
        titleBar.setBackgroundColor(Color.GRAY);
        titleBar.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBar.setLayoutParams(titleBarParams);
        titleBar.setId(titleLayoutId);
        titleText = new TextView(this.context);
        // The title text stays hidden until setTitle receives a non-null title without the action
        // bar.
        titleText.setVisibility(View.GONE);
        titleText.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams titleTextLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextLayoutParams.topMargin = Skin.dpToPx(5);
        titleTextLayoutParams.bottomMargin = Skin.dpToPx(5);
        titleTextLayoutParams.weight = 1;
        titleText.setLayoutParams(titleTextLayoutParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleBar.addView(titleText);

        progressBar = new ProgressBar(this.context);
        // layout params
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The spinner sits in the middle of the form, above the content, because setContentType
        // adds it after the scroll view.
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, scrollLayoutId);

        // Half-transparent gray rounded backing so the spinner stays visible over any content.
        progressBackground = new PaintDrawable(Color.argb(128, 192, 192, 192));
        progressBackground.setCornerRadius(6);
        progressBar.setBackgroundDrawable(progressBackground);
        progressBar.setIndeterminate(true);
        progressBar.setMinimumWidth(Skin.dpToPx(8));
        progressBar.setMinimumHeight(Skin.dpToPx(8));

        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(progressLayoutParams);

        footerLayout = new LinearLayout(this.context);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        // The footer strip gets id 4 so that setFooterOverlapping can place the content above it;
        // it stays hidden until a footer widget arrives.
        footerLayout.setId(4);
        RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerLayout.setLayoutParams(footerLayoutParams);
        footerLayout.setVisibility(View.GONE);

        backgroundView = new View(this.context);
        RelativeLayout.LayoutParams backgroundViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The background view is added first so it is drawn beneath every later child; the title
        // bar follows, and then the toolbar.
        this.addView(backgroundView);
        this.addView(titleBar);

        headerLayout = new LinearLayout(this.context);
        headerLayout.setId(3);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // useActionBar was set true just above, so the header goes below the toolbar id whenever
        // the action bar is enabled, even if no toolbar was returned, and below the title bar
        // otherwise.
        if (ActionBarHelper.isActionBarEnabled()) {
            if (useActionBar) {
                toolbar = KonyMain.getActContext().getToolbar();
                if (toolbar != null) {
                    toolbar.setId(actionBarLayoutId);
                    // The activity hands out one shared toolbar, which can have only one parent,
                    // so it is detached from the previous form before being placed here under the
                    // title bar.
                    if (toolbar.getParent() != null) {
                        ((ViewGroup)toolbar.getParent()).removeView(toolbar);
                    }
                    RelativeLayout.LayoutParams toolbarLayoutParams = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, ActionBarHelper.getActionBarHeight());
                    toolbarLayoutParams.addRule(RelativeLayout.BELOW, titleLayoutId);
                    toolbar.setLayoutParams(toolbarLayoutParams);
                    this.addView(toolbar);
                }
                headerLayoutParams.addRule(RelativeLayout.BELOW, actionBarLayoutId);
            } else
                headerLayoutParams.addRule(RelativeLayout.BELOW, titleLayoutId);
        } else
            headerLayoutParams.addRule(RelativeLayout.BELOW, titleLayoutId);
        headerLayout.setLayoutParams(headerLayoutParams);

        // With an action bar the title bar of the form is hidden
        if (ActionBarHelper.isActionBarEnabled()) {
            // Each new form also turns home-as-up off and clears the action-bar background;
            // setBackListener or initDrawer turn home-as-up back on.
            setTitleBarVisible(false);
            ActionBarHelper.setHomeAsUpEnabled(false);
            ActionBarHelper.setBackground((Drawable) null);
        }

        // On wear devices a swipe detector is created; onInterceptTouchEvent and
        // dispatchTouchEvent feed it so that a rightward fling can act as back.
        if (KonyApplication.isWearDevice) {
            wearGestureDetector = new GestureDetector(new SwipeListener());
        }
    }

    public final void setFormId(final String formId) {
        this.formId = formId;
    }

    public final String getFormId() {
        return formId;
    }

    /**
     * Showing the spinner also keeps the screen on until it is hidden again. The colour filter is
     * reapplied on every show because setProgressColor only stores the colour.
     */
    public final void setProgressVisible(final boolean visible) {
        progressBar.setKeepScreenOn(visible);
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            if (progressColorSet)
                progressBar.getIndeterminateDrawable().setColorFilter(progressColor,
                        PorterDuff.Mode.MULTIPLY);
            else
                progressBar.getIndeterminateDrawable().clearColorFilter();
        }
    }

    /**
     * Only records the colour; it is applied at the next setProgressVisible(true), and the flag
     * stays set once given.
     */
    public final void setProgressColor(final int color) {
        progressColor = color;
        progressColorSet = true;
    }

    /**
     * Logs and detaches a view from any current parent, since adding a view that already has a
     * parent throws in Android.
     */
    private static void removeFromParent(final View view) {
        ViewGroup vParent = (ViewGroup) view.getParent();
        if (vParent != null) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyForm", "The child being added already has a parent so removing it");
            vParent.removeView(view);
        }
    }

    /**
     * Hands the view straight to the content host, with no header or footer routing and no
     * detaching from an old parent, unlike addFormView.
     */
    public final void addToContent(final View view) {
        contentView.addContentChild(view);
    }

    /**
     * Add a {@link android.view.View} to form content
     */
    public final void addFormView(final View view) {
        // Routes a widget by its own header and footer flags or, for a PagingScrollView, by those
        // of its first child. Any other view, or a holder whose first child is not a BaseBox, goes
        // into the scrolling content. A header or footer strip is made visible once a widget lands
        // in it.
        removeFromParent(view);

        if ((view instanceof BaseBox) || (view instanceof PagingScrollView)) {
            BaseBox vBaseBox = null;
            if ((view instanceof BaseBox))
                vBaseBox = (BaseBox) view;
            else if (view instanceof PagingScrollView) {
                PagingScrollView vPSView = (PagingScrollView) view;
                View v = vPSView.getChildAt(0);
                if (v instanceof BaseBox) {
                    vBaseBox = (BaseBox) v;
                }
            }

            if (vBaseBox == null) {
                contentView.addContentView(view);
                return;
            }

            if (vBaseBox.isHeaderWidget()) {
                headerLayout.addView(view);
                headerLayout.setVisibility(View.VISIBLE);
            } else if (vBaseBox.isFooterWidget()) {
                footerLayout.addView(view);
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                contentView.addContentView(view);
            }
        } else {
            contentView.addContentView(view);
        }
    }

    /**
     * Insert a view to form content
     *
     * @param view  view to be added to the form
     * @param index Index of the position of the view
     */
    public final void insertFormView(final View view, final int index) {
        removeFromParent(view);
        int idx;
        int count;
        if ((view instanceof BaseBox) || (view instanceof PagingScrollView)) {
            BaseBox vBaseBox = null;
            if ((view instanceof BaseBox))
                vBaseBox = (BaseBox) view;
            else if (view instanceof PagingScrollView) {
                PagingScrollView vPSView = (PagingScrollView) view;
                View v = vPSView.getChildAt(0);
                if (v instanceof BaseBox) {
                    vBaseBox = (BaseBox) v;
                }
            }

            // The index is shifted by headerCount so that inserted headers land after the views
            // added through addHeaderView. For example, with headerCount 2 and index 1 the view
            // goes to position 3, or to the child count if that is smaller. A holder whose first
            // child is not a BaseBox goes into the scrolling content, as in addFormView.
            if (vBaseBox != null && vBaseBox.isHeaderWidget()) {
                idx = index + headerCount;
                count = headerLayout.getChildCount();
                if (idx > count) {
                    idx = count;
                }
                headerLayout.addView(view, idx);
                headerLayout.setVisibility(View.VISIBLE);
            } else if (vBaseBox != null && vBaseBox.isFooterWidget()) {
                // The insert index is capped so that inserted footers stay before the fixed
                // footers from addFooterView; with 5 children of which 2 are fixed, an index of 7
                // becomes 3.
                idx = index;
                count = footerLayout.getChildCount() - footerCount;
                if (idx > count) {
                    idx = count;
                }
                footerLayout.addView(view, idx);
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                // The content index is capped at the current child count, so an index of 9 into 4
                // children appends at position 4.
                int childCount = contentView.getContentLayout().getChildCount();
                idx = index;
                if (idx > childCount) {
                    idx = childCount;
                }
                contentView.insertContentView(view, idx);
            }
        } else {
            int childCount = contentView.getContentLayout().getChildCount();
            idx = index;
            if (idx > childCount) {
                idx = childCount;
            }
            contentView.insertContentView(view, idx);
        }
    }

    /**
     * Adds a fixed header, counts it for insertFormView and flags the widget as a header so that
     * later routing treats it as one.
     */
    public final void addHeaderView(final View view) {
        ViewGroup vParent = (ViewGroup) view.getParent();
        if (vParent != null) {
            vParent.removeView(view);
        }
        headerLayout.addView(view);
        headerLayout.setVisibility(View.VISIBLE);
        headerCount++;
        if (view instanceof BaseBox)
            ((BaseBox) view).setHeaderWidget(true);
        else if (view instanceof KonyEventTypes)
            ((KonyEventTypes) view).setHeaderWidget(true);
    }

    /**
     * Mirror of addHeaderView for the footer strip: the view is detached from any parent,
     * appended, counted in footerCount and flagged as a footer.
     */
    public final void addFooterView(final View view) {
        ViewGroup vParent = (ViewGroup) view.getParent();
        if (vParent != null) {
            vParent.removeView(view);
        }
        footerLayout.addView(view);
        footerLayout.setVisibility(View.VISIBLE);
        footerCount++;
        if (view instanceof BaseBox)
            ((BaseBox) view).setFooterWidget(true);
        else if (view instanceof KonyEventTypes)
            ((KonyEventTypes) view).setFooterWidget(true);
    }

    /**
     * Unlike insertFormView, the index is passed through to the content host unclamped and with
     * explicit layout params.
     */
    public final void insertToContent(final View view, final int index,
                                      final ViewGroup.LayoutParams layoutParams) {
        contentView.insertContentViewWithParams(view, index, layoutParams);
    }

    public final void addToContentWithParams(final View view,
                                             final ViewGroup.LayoutParams params) {
        contentView.addContentViewWithParams(view, params);
    }

    /**
     * Without the action bar, a null title hides the text; otherwise the text is shown, the
     * style's background is applied unless setTitleBackground overrode it, and the title is
     * announced unless an accessibility hint is set. With the action bar, only the background is
     * applied here, and show() pushes the text.
     */
    public final void setTitle(final String title) {
        this.title = title;
        if (!ActionBarHelper.isActionBarEnabled()) {
            if (title == null) {
                titleText.setVisibility(View.GONE); //To suppress title when it's null
                return;
            }
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
            if (titleStyle != null && !titleBackgroundOverridden && titleBackgroundDrawable != null) {
                titleBar.setBackgroundDrawable(titleBackgroundDrawable);
            }
            if (accessibilityHint == null)
                LuaWidget.announceAccessibilityHint(title, null);
        } else if (titleBackgroundDrawable != null)
            ActionBarHelper.setBackground(titleBackgroundDrawable);
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Stored only; the activity receives the list at the next show().
     */
    public final void addMenuItem(final FormMenuItem item) {
        menuItems.add(item);
    }

    /**
     * Only caches the style and its background drawable; show() or refreshBackground applies the
     * drawable to the background view.
     */
    public final void setFormStyle(Skin formStyle) {
        this.formStyle = formStyle;
        if (formStyle != null) {
            backgroundDrawable = formStyle.getFormBackground();
        } else {
            backgroundDrawable = null;
        }
    }

    /**
     * Every context menu built through this listener gets the same single fixed entry.
     */
    public final void onCreateContextMenu(ContextMenu menu, View v,
                                          ContextMenu.ContextMenuInfo menuInfo) {
        menu.add("Context Menu");
    }

    /**
     * Must run after setContentType, because updatePadding and the drawer branch reach into the
     * content host. A null title is passed to the action bar as an empty string.
     */
    public final void show() {
        /*
         * set the padding again
         */
        updatePadding();
        KonyMain.setMenuItems(menuItems);

        // The background is only applied when a form style gave one; otherwise the background view
        // keeps whatever it had.
        if (backgroundDrawable != null) {
            if (titleBar.getVisibility() == View.VISIBLE) {
                // The title bar may not be laid out yet, so it is measured unconstrained. Its
                // height becomes the top inset of the background, so a 120 px bar makes the
                // background start at y 120.
                titleBar.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                int titleBarHeight = titleBar.getMeasuredHeight();
                Drawable inset = new InsetDrawable(backgroundDrawable, 0, titleBarHeight, 0, 0);
                backgroundView.setBackgroundDrawable(inset);
            } else
                backgroundView.setBackgroundDrawable(backgroundDrawable);
        }

        String header = title != null ? title : "";
        ActionBarHelper.setTitle(header, titleStyle);

        // A new toggle is built on each show, with icon and hint resources looked up by name.
        // getIdentifier returns 0 when a name is not found. Any earlier toggle is first removed
        // from the drawer listeners, because the activity holds only one.
        if (drawerEnabled) {
            String packageName = context.getPackageName();
            Resources resources = context.getResources();
            KonyMain activity = KonyMain.getActContext();
            if (activity.drawerToggle != null)
            drawerLayout.removeDrawerListener(activity.drawerToggle);
            DrawerToggle drawerToggle = new DrawerToggle(
                    KonyMain.getActContext(), drawerLayout,
                    KonyMain.getAppContext().getResources().getIdentifier(KonyMain.getDrawerIconName(),
                            "drawable", KonyMain.getAppContext().getPackageName()),
                    resources.getIdentifier("open_drawer_hint", "string",
                            packageName), resources.getIdentifier(
                    "close_drawer_hint", "string", packageName));
            activity.drawerToggle = drawerToggle;
            ActionBarDrawerToggle toggle = activity.drawerToggle;
            drawerLayout.setDrawerListener(toggle);
            // Types 0 and 1 show the drawer indicator. Type 2 locks the drawer open without a
            // scrim and narrows the content beside it. drawerType stays -1 until setDrawerType,
            // and then no case matches.
            switch (drawerType) {
                case 0:
                    // temporary
                    toggle.setDrawerIndicatorEnabled(true);
                    break;
                case 1:
                    // persistent
                    toggle.setDrawerIndicatorEnabled(true);
                    break;
                case 2:
                    // permanent
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                    drawerLayout.setScrimColor(Color.TRANSPARENT);
                    // With a 1080 px screen and a 300 px drawer, the content becomes 780 px wide
                    // and, for a left drawer, is shifted right by 300 px so the drawer does not
                    // cover it.
                    if (drawerAlign.equalsIgnoreCase("left")) {
                        getContentView().setTranslationX(drawerWidth);
                    }
                    getContentView().getLayoutParams().width = KonyMain.getAppContext().getResources()
                            .getDisplayMetrics().widthPixels - drawerWidth;
                    getContentView().requestLayout();
                    break;
            }
        }
        // Handing the form to the activity is the last step, so padding, background, title and
        // drawer are ready before it is displayed.
        KonyMain context = KonyMain.getActContext();
        context.showForm(this);
    }

    /**
     * Types 1 to 5 use platform slide animations for 800 ms; 6 to 10 load app animation resources
     * by name and keep 400 ms. Type 0 and any other value attach nothing, as does a resource name
     * not found.
     */
    final public void playAnimation(int type) {
        Animation animation = null;
        int duration = 400;

        switch (type) {
            case 0:
                return;
            case 1:
                animation = AnimationUtils.makeInChildBottomAnimation(context);
                duration = 800;
                break;
            case 2:
                animation = AnimationUtils.makeInAnimation(context, true);
                duration = 800;
                break;
            case 3:
                animation = AnimationUtils.makeInAnimation(context, false);
                duration = 800;
                break;
            case 4:
                animation = AnimationUtils.makeOutAnimation(context, true);
                duration = 800;
                break;
            case 5:
                animation = AnimationUtils.makeOutAnimation(context, false);
                duration = 800;
                break;
            case 6:
                animation = loadAnimation("grow_fade_from_center");
                break;
            case 7:
                animation = loadAnimation("grow_fade_from_topright");
                break;
            case 8:
                animation = loadAnimation("grow_fade_from_bottomleft");
                break;
            case 9:
                animation = loadAnimation("fancy_anim");
                break;
            case 10:
                animation = loadAnimation("slide_in_down");
                break;
        }

        if (animation == null)
            return;

        animation.setDuration(duration);

        // Attaches the animation to this view rather than starting it at once.
        setAnimation(animation);
    }

    /**
     * Returns null when the app has no animation resource with that name, because getIdentifier
     * then gives 0.
     */
    private Animation loadAnimation(String name) {
        Animation animation = null;
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier(name, "anim", context.getPackageName());
        if (identifier > 0) {
            animation = AnimationUtils.loadAnimation(context, identifier);
        }

        return animation;
    }

    public final void setSoftInputMode(final int mode) {
        softInputMode = mode;
    }

    public final int getSoftInputMode() {
        return softInputMode;
    }

    /**
     * Matches the clicked item to a stored FormMenuItem by exact title text. With duplicate titles
     * the first one added wins, and false is returned when no listener is set or no title matches.
     */
    public final boolean onMenuItemClick(MenuItem item) {
        if (menuItemListener != null) {
            for (int i = 0; i < menuItems.size(); i++) {
                FormMenuItem menuItem = (FormMenuItem) menuItems.elementAt(i);
                if (item.getTitle().toString().compareTo(menuItem.title) == 0) {
                    menuItemListener.onMenuItemSelected(menuItem);
                    return true;
                }
            }
        }
        return false;
    }

    public final void setMenuItemListener(final FormMenuListener listener) {
        menuItemListener = listener;
    }

    /**
     * Only hides the title bar; passing true leaves its visibility as it is.
     */
    final public void setTitleBarVisible(final boolean value) {
        if (!value) {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the style's background drawable for setTitle and show. Without the action bar, the
     * font, size, typeface and a transparent text background are applied to the title text, and
     * the bar background is set unless overridden. With the action bar, only the background is
     * passed on.
     */
    final public void setTitleStyle(final Skin style) {
        this.titleStyle = style;

        if (titleStyle != null) {
            titleBackgroundDrawable = titleStyle.getBackgroundDrawable();
            if (!ActionBarHelper.isActionBarEnabled()) {
                titleText.setTextColor(titleStyle.getFontColor());
                titleText.setTextSize(titleStyle.getFontSize());
                titleText.setBackgroundColor(Color.TRANSPARENT);
                titleText.setTypeface(titleStyle.getTypeface(), titleStyle.getFontStyle());
                // A style with no focus colour gets the background colour as its focus colour, and
                // a focus text colour made by adding 0x00ffffff to that int, so later focus
                // drawing has values to use.
                if (titleStyle.getFocusColor() == 0) {
                    titleStyle.setFocusColor(titleStyle.getBackgroundColor());
                    titleStyle.setFocusTextColor(titleStyle.getBackgroundColor() + 0x00ffffff);
                }
                if (!titleBackgroundOverridden && titleBackgroundDrawable != null) {
                    titleBar.setBackgroundDrawable(titleBackgroundDrawable);
                }
            } else if (titleBackgroundDrawable != null)
                ActionBarHelper.setBackground(titleBackgroundDrawable);
        }
    }

    /**
     * Sets the overridden flag first, so later setTitle and setTitleStyle calls no longer replace
     * this background on the title bar.
     */
    public final void setTitleBackground(final Drawable drawable) {
        titleBackgroundOverridden = true;
        if (!ActionBarHelper.isActionBarEnabled())
            titleBar.setBackgroundDrawable(drawable);
        else
            ActionBarHelper.setBackground(drawable);
    }

    /**
     * Repeating the current mode returns at once, so the views are not moved twice. For content
     * types other than 0 only the number is recorded, and the views are left as they are.
     */
    public final void setViewMode(int mode) {
        if (viewMode == mode) {
            return;
        }
        viewMode = mode;
        if (contentType != 0) {
            return;
        }
        switch (mode) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                // Page mode
                ViewGroup vScroll = contentView.getScrollView();
                int index = indexOfChild(vScroll);
                removeView(vScroll);

                contentView.getContentLayout().setLayoutParams(contentLayoutParams);
                vScroll.removeView(contentView.getContentLayout());
                addView(contentView.getContentLayout(), index, contentLayoutParams);
                break;
            // Mode 0 reverses page mode: the content layout goes back into the scroll view, and
            // the scroll view takes the layout's old index.
            case 0:
                int vIndex = indexOfChild(contentView.getContentLayout());
                removeView(contentView.getContentLayout());
                contentView.getScrollView().addView(contentView.getContentLayout());
                addView(contentView.getScrollView(), vIndex);
                break;
        }
    }

    /**
     * Maps 0 to portrait, 1 to landscape and 2 to user orientation; SDK levels below 9 get the
     * fixed variants instead of the sensor ones. Any other value leaves the previous setting.
     */
    public final void setDisplayOrientation(int orientation) {
        switch (orientation) {
            case 0:
                displayOrientation = (KonyMain.mSDKVersion < 9) ?
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case 1:
                displayOrientation = (KonyMain.mSDKVersion < 9) ?
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case 2:
                displayOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                break;
        }
    }

    public final int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * The listener receives true only when the given orientation equals 2, and false for every
     * other value.
     */
    public final void dispatchOrientation(int orientation) {
        if (orientationListener != null) {
            orientationListener
                    .onOrientationChanged(orientation == 2);
        }
    }

    public final void setOrientationListener(final OrientationListener listener) {
        orientationListener = listener;
    }

    public final boolean hasOrientationListener() {
        return (orientationListener != null);
    }

    /**
     * Like dispatchOrientation, the state is reduced to a boolean that is true only for 2.
     */
    public final void dispatchScrollState(int state) {
        if (scrollStateListener != null) {
            scrollStateListener.onScrollState(state == 2);
        }
    }

    public final void setScrollStateListener(final ScrollStateListener listener) {
        scrollStateListener = listener;
    }

    public final boolean hasScrollStateListener() {
        return (scrollStateListener != null);
    }

    public final KeyListener getKeyListener() {
        return keyListener;
    }

    public final void setKeyListener(final KeyListener listener) {
        keyListener = listener;
    }

    public final void setShowListener(final ShowListener listener) {
        showListener = listener;
    }

    public final void setHideListener(final HideListener listener) {
        hideListener = listener;
    }

    /**
     * Key-down returns the listener's own result; key-up always reports handled. With no listener,
     * false is returned for both.
     */
    public final boolean dispatchKey(boolean down) {
        if (keyListener != null) {
            if (down) {
                return keyListener.onKeyDown();
            } else {
                keyListener.onKeyUp();
            }
            return true;
        }
        return false;
    }

    public final void notifyShow() {
        if (showListener != null) {
            showListener.onShow();
        }

    }

    public final void notifyHide() {
        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    public final boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public final void setScrollEnabled(final boolean value) {
        scrollEnabled = value;
    }

    /**
     * Empties the content, header and footer and removes every child from the form. Drawable
     * callbacks are cleared before release so that the drawables stop referring to views. The
     * content host itself and the stored listeners are kept.
     */
    public final void cleanup() {
        hitView = null;
        hitRect = null;
        contentView.getContentLayout().removeAllViews();
        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
        }
        Skin.releaseDrawable(backgroundDrawable);
        if (titleBackgroundDrawable != null) {
            titleBackgroundDrawable.setCallback(null);
        }
        Skin.releaseDrawable(titleBackgroundDrawable);
        backgroundView.setBackgroundDrawable(null);
        backgroundDrawable = null;
        titleBar.setBackgroundDrawable(null);
        removeAllViews();
        headerLayout.removeAllViews();
        footerLayout.removeAllViews();
        accessibilityHint = null;
    }

    public final void scrollToTop() {
        contentView.scrollToTop();
    }

    /**
     * Re-reads the style's background and applies it to the background view without the title-bar
     * inset that show() adds. A null style leaves the old background in place.
     */
    public final void refreshBackground(final Skin style) {
        setFormStyle(style);
        if (backgroundDrawable != null) {
            backgroundView.setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * Back and menu keys are reported unhandled without reaching any child, so the activity's own
     * handling gets them.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Besides gating the wear detector in dispatchTouchEvent, this flag is read by SwipeListener:
     * when it is false, any rightward fling acts as back.
     */
    public final void setFlingEnabled(final boolean enabled) {
        flingEnabled = enabled;
    }

    public final void addGestureDetector(final GestureDetector gd, int gestureID) {
        SparseArray<GestureDetector> detectors;
        // Detectors are grouped by gesture id. Within a group, each new detector is stored under
        // a key one above the group's highest key.
        if (gestureDetectors.indexOfKey(gestureID) < 0) {
            detectors = new SparseArray<GestureDetector>();
        } else {
            detectors = gestureDetectors.get(gestureID);
        }
        // Keys grow from the highest one in use, so after keys 0, 1, 2 lose 1, the next detector
        // gets key 3 rather than 1.
        detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, gd);
        gestureDetectors.put(gestureID, detectors);
    }

    /**
     * Removes one detector from its group and drops the group once it is empty; unknown ids or
     * detectors are ignored.
     */
    public final void removeGestureDetector(final GestureDetector gd, int gestureID) {
        SparseArray<GestureDetector> gdList = gestureDetectors.get(gestureID);
        if (gdList == null)
            return;
        int gdIndex = gdList.indexOfValue(gd);
        if (gdIndex < 0)
            return;
        gdList.remove(gdList.keyAt(gdIndex));
        if (gdList.size() == 0)
            gestureDetectors.remove(gestureID);
    }

    /**
     * Scale detectors use the same grouping and key scheme as addGestureDetector.
     */
    public final void addScaleGestureDetector(final ScaleGestureDetector gd, int gestureID) {
        SparseArray<ScaleGestureDetector> detectors;
        if (scaleGestureDetectors.indexOfKey(gestureID) < 0) {
            detectors = new SparseArray<ScaleGestureDetector>();
        } else {
            detectors = scaleGestureDetectors.get(gestureID);
        }
        detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, gd);
        scaleGestureDetectors.put(gestureID, detectors);
    }

    /**
     * Same removal rules as removeGestureDetector, applied to the scale detector groups.
     */
    public final void removeScaleGestureDetector(final ScaleGestureDetector gd, int gestureID) {
        SparseArray<ScaleGestureDetector> gdList = scaleGestureDetectors.get(gestureID);
        if (gdList == null)
            return;
        int gdIndex = gdList.indexOfValue(gd);
        if (gdIndex < 0)
            return;
        gdList.remove(gdList.keyAt(gdIndex));
        if (gdList.size() == 0)
            scaleGestureDetectors.remove(gestureID);
    }

    /**
     * On wear devices the swipe detector decides interception, so a detected gesture can take the
     * stream away from the children.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (wearGestureDetector != null) {
            return wearGestureDetector.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Limits touch handling to a rectangle in this form's scrolled coordinates; hasHitArea checks
     * the view rather than the rectangle.
     */
    public final void setHitArea(final Rect hitArea, final View view) {
        hitRect = hitArea;
        hitView = view;
    }

    public final boolean hasHitArea() {
        return (hitView != null);
    }

    public final View getHitView() {
        return hitView;
    }

    /**
     * Children get the event first. The touch listener and every gesture and scale detector then
     * see it whatever the children returned, and the children's result is passed up.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = true;
        try {
            // Touch points are shifted by this view's scroll offset before testing, and a touch
            // outside the rectangle is reported handled without reaching children, listener or
            // detectors.
            if (hitRect != null) {
                int x = (int) ev.getX() + getScrollX();
                int y = (int) ev.getY() + getScrollY();
                if (!hitRect.contains(x, y)) {
                    return true;
                }
            }
            handled = super.dispatchTouchEvent(ev);
        } catch (Exception ex) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyForm",
                    " onTouchEvent Exception -- " + ex);
            // Other exceptions are logged and swallowed, leaving handled true; script errors are
            // thrown again so they reach the caller.
            if (ex instanceof LuaError)
                throw (LuaError) ex;
        }

        if (touchListener != null)
            touchListener.handleTouchEvent(ev);

        SparseArray<GestureDetector> detectors;
        for (int i = 0, min = gestureDetectors.size(); i < min; i++) {
            detectors = gestureDetectors.valueAt(i);
            for (int j = 0, max = detectors.size(); j < max; j++) {
                detectors.valueAt(j).onTouchEvent(ev);
            }
        }
        SparseArray<ScaleGestureDetector> scaleDetectors;
        for (int i = 0, min = scaleGestureDetectors.size(); i < min; i++) {
            scaleDetectors = scaleGestureDetectors.valueAt(i);
            for (int j = 0, max = scaleDetectors.size(); j < max; j++) {
                scaleDetectors.valueAt(j).onTouchEvent(ev);
            }
        }
        // When flingEnabled is true, the wear detector sees the event here even though
        // onInterceptTouchEvent already fed it.
        if (flingEnabled && wearGestureDetector != null) {
            wearGestureDetector.onTouchEvent(ev);
        }
        return handled;
    }

    public final void setFormHeightListener(final ScrollContainerView.FormHeightListener listener) {
        formHeightListener = listener;
    }

    /**
     * Reports the space left for content only when the soft keyboard looks hidden, judged by how
     * much shorter the parent is than the root view. The listener must have been set, as it is
     * called without a null check.
     */
    @Override
    final protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        View vRoot = (View) getParent();
        if (vRoot != null && vRoot.getRootView() != null) {
            int heightDiff = vRoot.getRootView().getHeight() - vRoot.getHeight();

            // With a 2000 px root and an 1800 px parent, the 200 px difference is at most 500 px,
            // so the height is reported; a 1200 px parent differs by 800 px and is skipped.
            if (heightDiff <= vRoot.getRootView().getHeight() / 4)//SoftKbd is Gone (<=)
            {
                // Older platform versions always subtract header and footer. Newer ones skip an
                // overlapping strip: with 1800 measured, no title bar, a 100 px overlapping header
                // and a 150 px footer, the listener gets 1650.
                if (KonyMain.platformVersion < 7000) {
                    formHeightListener.onFormHeightChanged(getMeasuredHeight()
                            - titleBar.getMeasuredHeight()
                            - headerLayout.getMeasuredHeight()
                            - footerLayout.getMeasuredHeight());
                } else {
                    int vHeight = getMeasuredHeight() - titleBar.getMeasuredHeight();
                    if (!headerOverlapping) {
                        vHeight -= headerLayout.getMeasuredHeight();
                    }

                    if (!footerOverlapping) {
                        vHeight -= footerLayout.getMeasuredHeight();
                    }

                    formHeightListener.onFormHeightChanged(vHeight);
                }
            }
        }
    }

    /**
     * Expects at least four values in left, top, right, bottom order; they take effect at the next
     * updatePadding.
     */
    public final void setContentPadding(int[] inset) {
        contentInsets.left = inset[0];
        contentInsets.top = inset[1];
        contentInsets.right = inset[2];
        contentInsets.bottom = inset[3];
    }

    /*
     * Swipe gesture listener used on wear devices
     */
    final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * The form is kept so that onFling can read its flingEnabled flag and post the back action
         * on it.
         */
        private FormLayout form;

        SwipeListener() {
            form = FormLayout.this;
        }

        /**
         * Only mainly horizontal, left-to-right flings act. Missing start or end events are
         * consumed without action, and every fling returns true.
         */
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return true;
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyForm", "SwipeGestureListner:OnFling is called");
                float x1 = e1.getX();
                float y1 = e1.getY();
                float x2 = e2.getX();
                float y2 = e2.getY();
                if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
                    if (x2 > x1) {
                        // This is left to right swipe gesture
                        KonyApplication.getKonyLoggerInstance().log(0, "KonyForm", "KonyForm onFling left to right swipe gesture is called ");
                        // With fling enabled, a swipe counts as back only when it starts in the
                        // leftmost tenth of the screen, under 108 px on a 1080 px screen. Back is
                        // posted so it runs after the current touch dispatch finishes.
                        if (!form.flingEnabled || x1 <= KonyMain.getAppContext().getResources()
                                .getDisplayMetrics().widthPixels * 0.1f) {
                            form.post(new Runnable() {
                                @Override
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
    }

    /**
     * Each side gets the scroll view's original padding plus the setContentPadding inset plus the
     * style's single content padding value; a left of 0, an inset of 10 and a style padding of 4
     * give 14.
     */
    public final void updatePadding() {
        int contentPadding = 0;
        if (formStyle != null)
            contentPadding = formStyle.getContentPadding();
        int bottomPadding = paddingInsets.bottom + contentInsets.bottom + contentPadding;
        int leftPadding = paddingInsets.left + contentInsets.left + contentPadding;
        int rightPadding = paddingInsets.right + contentInsets.right + contentPadding;
        int topPadding = paddingInsets.top + contentInsets.top + contentPadding;
        contentView.getScrollView().setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    /**
     * Required when orientation is changed to change the background
     * dimensions
     */
    public final void refresh() {
        refreshBackground(formStyle);
    }

    /**
     * Needs contentLayoutParams from setContentType. False places the content below view id 3, the
     * header strip; true only records the flag and adds no rule.
     */
    public final void setHeaderOverlapping(boolean headerOverlap) {

        headerOverlapping = headerOverlap;
        if (!headerOverlapping)
            contentLayoutParams.addRule(RelativeLayout.BELOW, 3);
    }

    /**
     * Same as setHeaderOverlapping, but for the footer: false places the content above view id 4.
     */
    public final void setFooterOverlapping(boolean footerOverlap) {
        footerOverlapping = footerOverlap;
        if (!footerOverlapping)
            contentLayoutParams.addRule(RelativeLayout.ABOVE, 4);
    }

    /**
     * False attaches the footer and then the header strip to this form; true only records the
     * flag, leaving both strips outside the form.
     */
    public final void setHeaderFooterDetached(boolean detached) {
        headerFooterDetached = detached;
        if (headerFooterDetached == false) {
            addView(footerLayout);
            addView(headerLayout);
        }
    }

    public final boolean isHeaderFooterDetached() {
        return headerFooterDetached;
    }

    public final View getHeaderView() {
        return headerLayout;
    }


    public final View getFooterView() {
        return footerLayout;
    }

    /**
     * Wraps the scroll view in a pull-to-refresh holder placed at the scroll view's old index with
     * the shared content params, using the container's pull header and footer.
     */
    public final void replaceContent(PullRefreshListener container) {
        int index = indexOfChild(contentView.getScrollView());
        removeView(contentView.getScrollView());
        WidgetHolder wh = new WidgetHolder(context,
                container.getPullHeader(),
                container.getPullFooter(), null);
        addView(wh, index, contentLayoutParams);
        wh.setContent(contentView.getScrollView());
        wh.setPullRefreshListener(container);
    }

    /**
     * These static setters pass straight to the action-bar helper and do not depend on any form
     * instance.
     */
    public static void setImmersive(final boolean immersive) {
        ActionBarHelper.setImmersive(immersive);
    }

    public static void setFullscreen(final boolean fullScreen) {
        ActionBarHelper.setFullscreen(fullScreen);
    }

    public static void setFormTag(final String tag) {
        ActionBarHelper.setFormTag(tag);
    }

    /**
     * Used by dispatchKey: onKeyDown's result is returned, while key-up is always reported
     * handled.
     */
    public interface KeyListener {
        boolean onKeyDown();

        void onKeyUp();
    }

    /**
     * Invoked through notifyBack, which ignores the returned boolean.
     */
    public interface BackListener {
        boolean onBack();
    }

    /**
     * Receives the boolean that dispatchOrientation derives from the raw orientation value.
     */
    public interface OrientationListener {
        void onOrientationChanged(boolean value);
    }

    /**
     * Receives the boolean that dispatchScrollState derives from the raw state value.
     */
    public interface ScrollStateListener {
        void onScrollState(boolean scrolling);
    }

    public interface ShowListener {
        void onShow();
    }

    public interface HideListener {
        void onHide();
    }

    /**
     * A non-null listener turns on home-as-up in the action bar; null clears the listener but
     * leaves home-as-up as it was.
     */
    public final void setBackListener(final BackListener listener) {
        backListener = listener;
        if (listener != null) {
            ActionBarHelper.setHomeAsUpEnabled(true);
        }
    }

    /**
     * The listener's boolean result is discarded.
     */
    public final void notifyBack() {
        if (backListener != null) {
            backListener.onBack();
        }
    }

    /**
     * Nothing happens at SDK 3 or lower. A hint sets the content description, and on SDK 16 and up
     * marks the form important for accessibility. Null marks it not important on 16 and up, or
     * empties the description on older levels.
     */
    public final void setAccessibilityDescription(final String hint) {
        if (KonyMain.mSDKVersion > 3) {
            if (hint != null) {
                setContentDescription(hint);
                if (KonyMain.mSDKVersion >= 16)
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                if (KonyMain.mSDKVersion >= 16)
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                else
                    setContentDescription("");
            }
        }
    }

    /**
     * A non-null hint is announced at once; while a hint is set, setTitle no longer announces the
     * title.
     */
    public final void setAccessibilityHint(final String hint) {
        accessibilityHint = hint;
        if (accessibilityHint != null)
            LuaWidget.announceAccessibilityHint(hint, null);
    }

    /**
     * Clears both the stored hint and the view's content description, so setTitle announces titles
     * again.
     */
    public final void clearAccessibilityHint() {
        accessibilityHint = null;
        setContentDescription(null);
    }

    /**
     * Types 1 and 3 get a horizontally paging host, while 0 and every other value get a plain
     * scrolling layout. The listeners stored by the setters are reapplied here, so they may be set
     * before the content type. The scroll view and then the spinner are added on top of the
     * existing children.
     */
    public final void setContentType(final int contentType) {
        this.contentType = contentType;
        switch (contentType) {
            case 1:
            case 3:
                contentView = new KonyEventTypes(context);
                contentView.setHorizontalPaging(true);
                contentView.setScreenMode(true);
                contentView.setPageIndex(2);
                contentView.setContentType(contentType);
                contentView.setIndicatorVisible(false);
                break;
            case 0:
            default:
                contentView = new ScrollableLinearLayout(context);
                break;
        }
        contentView.setContentListener(contentListener);
        contentView.setViewListener(viewListener);
        contentView.setOrientation(LinearLayout.VERTICAL);

        scrollLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.getContentLayout().setLayoutParams(scrollLayoutParams);

        // The scroll view takes the shared scroll id, so other views can refer to it by that id.
        contentView.getScrollView().setId(scrollLayoutId);

        contentLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.getScrollView().setLayoutParams(contentLayoutParams);

        addView(contentView.getScrollView());
        addView(progressBar);

        // The padding captured here is the base that updatePadding adds insets to.
        paddingInsets.left = contentView.getScrollView().getPaddingLeft();
        paddingInsets.right = contentView.getScrollView().getPaddingRight();
        paddingInsets.top = contentView.getScrollView().getPaddingTop();
        paddingInsets.bottom = contentView.getScrollView().getPaddingBottom();
    }

    /**
     * Content helpers from here on do nothing or return defaults (0 or null) when setContentType
     * has not run yet.
     */
    public final void resetContent() {
        if (contentView != null) {
            contentView.resetContent();
        }
    }

    public final void scrollContent(int x, int y) {
        if (contentView != null) {
            contentView.scrollContentTo(x, y);
        }
    }

    public final int getContentScrollX() {
        return contentView != null ? contentView.getScrollView().getScrollX() : 0;
    }

    public final int getContentScrollY() {
        return contentView != null ? contentView.getScrollView().getScrollY() : 0;
    }

    public final View getContentView() {
        return (contentView != null ? contentView.getScrollView() : null);
    }

    /**
     * Casts the content host itself, not its scroll view, to a view group.
     */
    public final ViewGroup getContentAsGroup() {
        return (ViewGroup) contentView;
    }

    public final void setContentScrollListener(KonyEventTypes.ContentScrollListener listener) {
        if (contentView != null) {
            contentView.setContentScrollListener(listener);
        }
    }

    public final void setContentRange(long fromIndex, long toIndexRow, boolean checkVScroll) {
        if (contentView != null) {
            contentView.setContentRange(fromIndex, toIndexRow, checkVScroll);
        }
    }

    /**
     * For plain content, true selects scroll mode 0 and false selects page mode 10, each only when
     * not already in that family; other content types pass the flag to their host.
     */
    public final void setScreenMode(boolean flag) {
        if (contentType == 0) {
            if (flag) {
                if (viewMode != 0) {
                    setViewMode(0);
                }
            } else {
                if (viewMode == 0) {
                    setViewMode(10);
                }
            }
        } else {
            if (null != contentView) {
                contentView.setScreenMode(flag);
            }
        }
    }

    public final void setPageIndex(int pageIndex) {
        if (null != contentView) {
            contentView.setPageIndex(pageIndex);
        }
    }

    public final void setBounceEnabled(boolean flag) {
        if (null != contentView) {
            contentView.setBounceEnabled(flag);
        }
    }

    public final void setSnapEnabled(boolean flag) {
        if (null != contentView) {
            contentView.setSnapEnabled(flag);
        }
    }

    public final void setPagingEnabled(boolean flag) {
        if (null != contentView) {
            contentView.setPagingEnabled(flag);
        }
    }

    /**
     * Stored as well as applied, so that a host created later by setContentType receives it.
     */
    public final void setContentListener(KonyEventTypes.HandlerCallback cb) {
        contentListener = cb;
        if (contentView != null) {
            contentView.setContentListener(cb);
        }
    }

    /**
     * Stored as well, for the same reason as the content listener.
     */
    public final void setViewListener(GestureEvent viewListener) {
        this.viewListener = viewListener;
        if (contentView != null) {
            contentView.setViewListener((GestureEvent) viewListener);
        }
    }

    public final void setScrollDuration(long duration) {
        if (null != contentView) {
            contentView.setScrollDuration(duration);
        }
    }

    public final void requestContentLayout() {
        if (null != contentView)
            contentView.getContentLayout().requestLayout();
    }

    public final void setTouchListener(TouchEventListener listener) {
        touchListener = listener;
    }

    final protected void setUseActionBar(boolean flag) {
        useActionBar = flag;
    }

    public final boolean usesActionBar() {
        return useActionBar;
    }

    /**
     * Uses the drawer type set so far: any value other than 2, including the unset -1, gives the
     * plain drawer layout, while 2 gives one that never intercepts touches. Fresh match-parent
     * drawer params are created each time, replacing earlier ones.
     */
    final protected void initDrawer() {
        ActionBarHelper.setHomeAsUpEnabled(true);

        if (drawerType != 2) {
            // not permanent
            drawerLayout = new TouchDrawerLayout(KonyMain.getActContext());
        } else {
            // permanent
            drawerLayout = new NoInterceptDrawerLayout(
                    KonyMain.getActContext());
        }

        drawerParams = new DrawerLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
    }

    public final DrawerLayout getDrawerLayout() {
        return this.drawerLayout;
    }

    /**
     * Needs drawerParams, which initDrawer or setDrawerAlign create. "50%" on a 1080 px screen
     * gives 540 px. Otherwise the last two characters are dropped as a unit, and the number is
     * rounded and scaled by density, so "100dp" at density 2.75 gives 275.5, which truncates to
     * 275.
     */
    final protected void setDrawerWidth(String drawerWidth) {

        if (drawerWidth.endsWith("%")) {
            String p = drawerWidth.substring(0, drawerWidth.length() - 1);
            Double width = (Double) LibraryUtils.convertValue(p, 1);
            this.drawerWidth = (int) (KonyMain.getActContext().getScreenWidth() * (Double) width / 100.0);
        } else {
            Object obj = LibraryUtils.convertValue(
                    drawerWidth.substring(0, drawerWidth.length() - 2),
                    1);
            Double pixels = (double) Math.round(((Double) obj));

            float density = getContext().getResources().getDisplayMetrics().density;
            this.drawerWidth = (int) (((Double) pixels * density) + 0.5);
        }
        drawerParams.width = this.drawerWidth;

    }

    final public void setDrawerEnabled(boolean drawerEnabled) {
        this.drawerEnabled = drawerEnabled;
    }

    public final boolean isDrawerEnabled() {
        return drawerEnabled;
    }

    /**
     * Makes the widget the drawer child, replacing any earlier one, and creates the drawer layout
     * on first use.
     */
    final protected void setDrawerWidget(LuaWidget drawerWidget) {
        drawerEnabled = true;
        ActionBarHelper.setNavigationDescription(closeDrawerHint);
        drawerWidget.setFlexLayoutParams();
        View widget = drawerWidget.getWidget();
        View parent = (View) widget.getParent();
        int index = 0;
        if (parent != null) {
            // Removing the widget from its parent
            ((ViewGroup) parent).removeView(widget);
        }

        // With more than one child, the drawer is taken to sit at index 1; it is removed there and
        // the new one goes back in the same slot. Otherwise the widget goes in at index 0.
        if (drawerLayout != null && drawerLayout.getChildCount() > 1) {
            index = 1;
            drawerLayout.removeViewAt(index);
        }

        if (drawerLayout == null) {
            initDrawer();
        }

        // The drawer consumes touches that reach it directly, so they do not fall through to the
        // content behind it.
        widget.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        drawerLayout.addView(widget, index, drawerParams);
    }

    /**
     * Only left and right are accepted, ignoring case; anything else throws a script error. The
     * params are created when initDrawer has not run yet, so the order of these calls does not
     * matter.
     */
    final protected void setDrawerAlign(String drawerAlign) {
        this.drawerAlign = drawerAlign;
        if (drawerParams == null) {
            drawerParams = new DrawerLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }
        if (drawerAlign.equalsIgnoreCase("left")) {
            drawerParams.gravity = Gravity.START;
        } else if (drawerAlign.equalsIgnoreCase("right")) {
            drawerParams.gravity = Gravity.END;
        } else {
            throw new LuaError(
                    101, "Error",
                    "Invalid 'drawerAlign' value passed: '"
                            + drawerAlign
                            + "'. Valid values are 'left' or 'right'");
        }
    }

    /**
     * Names are matched ignoring case; an unknown name throws a script error and leaves the
     * previous type. Set it before initDrawer or setDrawerWidget so the right drawer layout class
     * is chosen.
     */
    final protected void setDrawerType(String drawerType) {
        if (drawerType.equalsIgnoreCase("temporary")) {
            this.drawerType = 0;
        } else if (drawerType.equalsIgnoreCase("persistent")) {
            this.drawerType = 1;
        } else if (drawerType.equalsIgnoreCase("permanent")) {
            this.drawerType = 2;
        } else {
            throw new LuaError(
                    101,
                    "Error",
                    "Invalid 'drawerType' value passed: '"
                            + drawerType
                            + "'. Valid types are 'Temporary', 'Persistent' or 'Permanent'");
        }
    }

    /**
     * Needs the drawer layout to exist; the string goes through Color.parseColor, which throws on
     * an unparsable colour.
     */
    final protected void setDrawerScrimColor(String drawerColor) {
        drawerLayout.setScrimColor(Color.parseColor(drawerColor));
    }

    final protected void setOpenDrawerHint(String openDrawerHint) {
        this.openDrawerHint = openDrawerHint;
    }

    final protected void setCloseDrawerHint(String closeDrawerHint) {
        this.closeDrawerHint = closeDrawerHint;
    }

    /**
     * The notify methods forward drawer events from the toggle to the single drawer listener when
     * one is set.
     */
    final protected void notifyDrawerOpened() {
        if (drawerListener != null) {
            drawerListener.onDrawerOpened();
        }
    }

    final protected void notifyDrawerClosed() {
        if (drawerListener != null) {
            drawerListener.onDrawerClosed();
        }
    }

    final protected void notifyDrawerSlide(float slideOffset) {
        if (drawerListener != null) {
            drawerListener.onDrawerSlide2(slideOffset);
        }
    }

    final protected void notifyDrawerState(int newState) {
        if (drawerListener != null) {
            drawerListener.onDrawerStateChanged(newState);
        }
    }

    final protected void setDrawerListener(DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    /**
     * Receives drawer events forwarded by DrawerToggle; the slide callback carries the drawer's
     * offset.
     */
    protected interface DrawerListener {
        void onDrawerOpened();

        void onDrawerClosed();

        void onDrawerSlide2(float slideOffset);

        void onDrawerStateChanged(int newState);
    }

    /**
     * Uses the stored alignment to pick the edge; with no alignment set, nothing happens.
     */
    final public void openDrawer() {
        if (drawerAlign != null) {
            if (drawerAlign.equalsIgnoreCase("left")) {
                drawerLayout.openDrawer(Gravity.START);
            } else if (drawerAlign.equalsIgnoreCase("right")) {
                drawerLayout.openDrawer(Gravity.END);
            }
        }
    }

    /**
     * Closes the drawer on the stored edge; with no alignment set, nothing happens.
     */
    final public void closeDrawer() {
        if (drawerAlign != null) {
            if (drawerAlign.equalsIgnoreCase("left")) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (drawerAlign.equalsIgnoreCase("right")) {
                drawerLayout.closeDrawer(Gravity.END);
            }
        }
    }

    /**
     * False when no alignment is set; otherwise reports whether the drawer on that edge is open.
     */
    final public boolean isDrawerOpen() {
        boolean isDrawerOpen = false;
        if (drawerAlign != null) {
            if (drawerAlign.equalsIgnoreCase("left")) {
                isDrawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
            }
            if (drawerAlign.equalsIgnoreCase("right")) {
                isDrawerOpen = drawerLayout.isDrawerOpen(Gravity.END);
            }
        }
        return isDrawerOpen;
    }

    /**
     * Used for temporary and persistent drawers; touch dispatch is the standard drawer behaviour.
     */
    protected final class TouchDrawerLayout extends DrawerLayout {

        public TouchDrawerLayout(Context context) {
            super(context);
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent event) {
            return super.dispatchTouchEvent(event);
        }

    }

    /**
     * Used for permanent drawers: it never intercepts, so touches always reach its children and
     * the locked-open drawer cannot be dragged closed.
     */
    protected final class NoInterceptDrawerLayout extends DrawerLayout {

        public NoInterceptDrawerLayout(Context context) {
            super(context);
        }

        @Override
        public final boolean onInterceptTouchEvent(MotionEvent event) {
            return false;
        }

    }

    /**
     * Keeps the navigation button's accessibility text in step with the drawer state, forwards
     * every drawer event to the form's drawer listener, and moves or re-locks the form according
     * to the drawer type.
     */
    public final class DrawerToggle extends ActionBarDrawerToggle {

        private FormLayout formLayout;
        private DrawerLayout drawerLayout;

        public DrawerToggle(KonyMain activity, DrawerLayout drawerLayout,
                            int drawerImageRes, int openDrawerContentDescRes,
                            int closeDrawerContentDescRes) {
            super(activity, drawerLayout, drawerImageRes,
                    openDrawerContentDescRes, closeDrawerContentDescRes);
            this.formLayout = FormLayout.this;
            this.drawerLayout = drawerLayout;
            ActionBarHelper.setNavigationDescription(closeDrawerHint);
        }

        @Override
        public final void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            formLayout.notifyDrawerClosed();
            ActionBarHelper.setNavigationDescription(closeDrawerHint);
        }

        @Override
        public final void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            drawerView.bringToFront();
            formLayout.notifyDrawerOpened();
            ActionBarHelper.setNavigationDescription(openDrawerHint);
        }

        @Override
        public final void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);
            if (drawerType == 1) {
                if (formLayout.drawerAlign.equalsIgnoreCase("left")) {
                    formLayout.setTranslationX(slideOffset * drawerView.getWidth());
                }
                if (formLayout.drawerAlign.equalsIgnoreCase("right")) {
                    formLayout.setTranslationX(-(slideOffset * drawerView.getWidth()));
                }
                //form will move when drawer open or close.
                drawerLayout.requestLayout();
            }
            formLayout.notifyDrawerSlide(slideOffset);
        }

        @Override
        public final void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);
            if (drawerType == 2) {
                formLayout.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                setDrawerIndicatorEnabled(false);
                ActionBarHelper.setNavigationDescription(closeDrawerHint);
                syncState();
            }
            if (newState == DrawerLayout.STATE_SETTLING && drawerType != 2) {
                if (formLayout.isDrawerOpen()) {
                    ActionBarHelper.setNavigationDescription(openDrawerHint);
                } else {
                    ActionBarHelper.setNavigationDescription(closeDrawerHint);
                }
            }
            formLayout.notifyDrawerState(newState);
        }

	}

    /**
     * The listener is kept only for paging content types 1 and 3, but the cast always runs, so the
     * content host must be the paging kind created for those types.
     */
    final public void setPagingFlag(boolean fullPageMode, KonyEventTypes.PageListener listener) {
        this.fullPageMode = fullPageMode;
        if (contentType == 1 || contentType == 3) {
            contentPageListener = listener;
        }
        ((KonyEventTypes) contentView).setPagingFlag(this.fullPageMode, contentPageListener);
    }

    /**
     * To set scrollable children to handle scroll in nested scrolling views
     */
    public final void markScrollableChildren(ViewGroup viewGroup) {
        int childcount = viewGroup.getChildCount();
        for (int i = 0; i < childcount; i++) {
            View child = viewGroup.getChildAt(i);
            // Paging hosts are flagged for nested scrolling and searched further; other containers
            // are only searched. Box widgets are entered only when their view type is one of the
            // two list types.
            if (child instanceof KonyEventTypes) {
                ((KonyEventTypes) child).nestedScrollMode = 1;
                markScrollableChildren((ViewGroup) child);
            } else if (child instanceof PagingScrollView || child instanceof BaseBox) {
                markScrollableChildren((ViewGroup) child);
            } else if (child instanceof BoxWidget) {
                BoxWidget boxW = (BoxWidget) child;
                if (boxW.getViewType().intern() == "KonyRecyclerView" || boxW.getViewType().intern()
                        == "KonyCollectionView") {
                    markScrollableChildren((ViewGroup) child);
                }
            }
        }
    }

    /**
     * Fixed type name this form reports for itself.
     */
    @Override
    public final String getWidgetType() {
        return "KonyForm";
    }
}
