/*
 * Keeps a registry of script forms by id and tracks the one on screen in the static currentForm,
 * which gates the system-bar, soft-input and layout-request helpers. A form's children live in an
 * ordered list whose positions match the FormLayout's child views. Add, remove and replace either
 * change that list and the view at once, or, when given an animation table after the view exists,
 * post an animation task to the root view. The view is built lazily by getWidget and dropped by
 * cleanup, and the next show builds it again. Each show attaches a one-shot FirstLayoutListener
 * that reports app load once, posts postShow and marks the layout complete, which is what lets
 * requestFormLayout start working.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.solvavo.android.AppLoadMetrics;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.SystemBarHelper;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import app.animation.FlexNativeView;
import app.animation.ServiceRequestLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form: the top-level widget a script shows. Its view is a FormLayout; its children are the
 * widgets added with add/addAt. show() runs the script's init (once) and preShow, builds the view (once), shows
 * the layout and makes this the current form; the first layout pass after that runs postShow.
 */
public class LuaForm extends LuaWidget implements FlexNativeView.ScrollPositionListener {
    /** Container blurs shown now: FlexNativeView.setBlur and BlurOverlay.attachToContainer add one, their removal takes it away. */
    public static int blurViewCount;
    /**
     * Read again by DeviceMenuClickListener on every lifecycle event, so a script can set or
     * change it at any time.
     */
    public static final String ATTR_ON_DEVICE_MENU_CLICK = "onDeviceMenuClick";
    // The form's script property names (WidgetDefaults keeps their defaults).
    public static final String formTypeKey = "formType";
    public static final String scrollableKey = "scrollable";
    public static final String fullScreenKey = "fullScreen";
    public static final String layoutKey = "layout";
    public static final String showTitleBarKey = "showTitleBar";
    public static final String titleBarSkinKey = "titleBarSkin";
    public static final String titleBarAlignKey = "titleBarAlign";
    public static final String titleBarTypeKey = "titleBarType";
    public static final String needsAppMenuKey = "needsAppMenu";
    public static final String retainScrollPositionKey = "retainScrollPosition";
    public static final String preventBackKey = "preventBack";
    public static final String inTransitionKey = "inTransition";
    public static final String outTransitionKey = "outTransition";
    private static final String TITLE_KEY = "title";
    private static final String PRE_SHOW_KEY = "preShow";
    private static final String POST_SHOW_KEY = "postShow";
    private static final String ON_HIDE_KEY = "onHide";
    private static final String INIT_KEY = "init";

    /** While profiling (KonyMain.DEBUG and profiling): counts the layout passes of the shown form. */
    public static final class LayoutProfiler {
        /**
         * Starts at zero for each new profiler, and show replaces the profiler on every call while
         * profiling.
         */
        private int layoutCount;

        public void recordLayout() {
            layoutCount++;
        }

        public int getLayoutCount() {
            return layoutCount;
        }
    }

    /**
     * Stays at its previous value, possibly null, when profiling is off.
     */
    public static LayoutProfiler profiler;

    /** The script's device-back handler of a form. */
    public static final String ON_DEVICE_BACK = "onDeviceBack";

    /** The forms made so far, by id. */
    private static final Hashtable<String, LuaForm> forms = new Hashtable<String, LuaForm>();

    /**
     * Set only by show, and cleared by that form's cleanup or by clearForms.
     */
    private static LuaForm currentForm;
    /**
     * Coalesces layout requests: it is set when a requestLayout is issued and cleared by
     * onFormLayoutComplete, so further calls in between are dropped.
     */
    private static boolean layoutRequested;

    public View rootView;
    public Function onDeviceMenuClickCallback;
    /**
     * Chooses whether DeviceMenuClickListener runs the callback on the spot or posts it to the
     * main handler.
     */
    public boolean deferCallbacks;
    /**
     * Holds positions as they were when each removal animation started; the entries are not
     * updated when later adds or removes shift the children.
     */
    public final List<Integer> animatedWidgetIndices = new ArrayList<Integer>();

    /**
     * The list order is the index space used by addAt, replaceAt, indexOfWidget and the FormLayout
     * insertions.
     */
    private final ArrayList<LuaWidget> children = new ArrayList<LuaWidget>();
    /**
     * False from show or cleanup until the first layout pass, and requestFormLayout does nothing
     * until it becomes true.
     */
    private boolean layoutComplete;
    /**
     * Never reset, not even by cleanup, so init runs once per form object even when its view is
     * rebuilt.
     */
    private boolean initDone;
    /**
     * Kept at zero or above by removeTrackedInputs.
     */
    private int trackedInputs;

    /**
     * The capacity hint is the sum of the three table sizes, for example 3 + 2 + 0 = 5. Entries
     * are copied through super.setTable, bypassing this class's override, in the order basic,
     * layout, psp, so a later table wins for a duplicate key. A form with the same id as an
     * earlier one replaces it in the registry.
     */
    public LuaForm(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0) + (layoutConfig != null ? layoutConfig.map.size() : 0)
                + (pspConfig != null ? pspConfig.map.size() : 0), 1f, true);
        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        LuaTable[] tables = {basicConfig, layoutConfig, pspConfig};
        for (LuaTable table : tables) {
            if (table == null) {
                continue;
            }
            for (Enumeration keys = table.map.keys(); keys.hasMoreElements(); ) {
                Object key = keys.nextElement();
                super.setTable(key, table.map.get(key));
            }
        }
        // Visibility defaults to true when none of the tables gave it.
        if (super.getTable(ATTR_WIDGET_ISVISIBLE) == LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, true);
        }
        // A form without an id is never registered, so getForm and showForm cannot reach it.
        if (getID() != null) {
            forms.put(getID(), this);
        }
    }

    /** The form made with that id, or null. */
    public static LuaForm getForm(String formId) {
        // The null check matters because a Hashtable throws on a null key.
        return formId != null ? forms.get(formId) : null;
    }

    public static void showForm(String formId) {
        LuaForm form = getForm(formId);
        if (form != null) {
            form.show();
        }
    }

    /** A form transition has ended: that form's view leaves the screen. */
    public static void hideForm(String formId) {
        LuaForm form = getForm(formId);
        // The current form is never detached here, and neither is a view whose parent is not a
        // ViewGroup.
        if (form != null && form != currentForm && form.rootView != null
                && form.rootView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) form.rootView.getParent()).removeView(form.rootView);
        }
    }

    /** Restart: every form drops its view and is forgotten. */
    public static void clearForms() {
        // Loops over a snapshot of the values; the current form is cleaned up too, and currentForm
        // is cleared explicitly afterwards.
        for (LuaForm form : new ArrayList<LuaForm>(forms.values())) {
            form.cleanup();
        }
        forms.clear();
        currentForm = null;
    }

    /** Drops the views of the forms not on screen; they are built again when shown. */
    public static void clearFormCache() {
        // Forms stay registered with a null rootView, so their next getWidget or show rebuilds the
        // view and re-attaches the children.
        for (LuaForm form : forms.values()) {
            if (form != currentForm && form.rootView != null) {
                form.cleanup();
            }
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Only once the view exists are changes pushed to it through onPropertyChanged; before
        // that the value is only stored.
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    public static LuaForm getCurrentForm() {
        return currentForm;
    }

    /** Asks the current form's view for a new layout pass (once it has had its first one). */
    public static void requestFormLayout() {
        // All four conditions must hold, for example a call before the first pass after show, or a
        // second call before the pass ends, is dropped without a retry.
        if (currentForm != null && currentForm.rootView != null && currentForm.layoutComplete && !layoutRequested) {
            layoutRequested = true;
            currentForm.rootView.requestLayout();
        }
    }

    /** Called by the form view after each layout pass. */
    public static void onFormLayoutComplete() {
        // Only clears the coalescing flag, which lets the next requestFormLayout go through.
        layoutRequested = false;
    }

    /** The form's content has been laid out. */
    public void onLayoutEnd() {
        // Layout passes of other forms never clear the flag.
        if (currentForm == this) {
            onFormLayoutComplete();
        }
    }

    /** Registers a widget nested in a container under its id, so the script reaches it as form.id. */
    public void registerWidget(LuaWidget widget) {
        attachParent(widget.getID(), widget);
    }

    public void unregisterWidget(LuaWidget widget) {
        // Clears the entry only if it still points at this widget, so a different widget
        // registered later under the same id is kept.
        if (getTable(widget.getID()) == widget) {
            attachParent(widget.getID(), null);
        }
    }

    /**
     * Counts the text inputs that follow the keyboard; while there are any, the window resizes
     * for the keyboard instead of panning.
     */
    public void addTrackedInputs(int count) {
        // The count is not checked here; removeTrackedInputs clamps at zero, for example 1 - 3
        // gives 0.
        trackedInputs += count;
        updateSoftInputMode();
    }

    public void removeTrackedInputs(int count) {
        trackedInputs = Math.max(0, trackedInputs - count);
        updateSoftInputMode();
    }

    private void updateSoftInputMode() {
        KonyMain activity = KonyMain.getActContext();
        // A form that is not current only updates its count, and show calls this again once the
        // form has become current.
        if (activity != null && currentForm == this) {
            activity.getWindow().setSoftInputMode(trackedInputs > 0
                    ? android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    : android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    // System bars: the app's settings (SystemBarHelper) are applied while this form is the current one.
    public void refreshStatusBarColor() {
        if (currentForm == this) {
            SystemBarHelper.refreshStatusBarColor();
        }
    }

    public void refreshNavigationBarColor() {
        if (currentForm == this) {
            SystemBarHelper.refreshNavigationBarColor();
        }
    }

    public void refreshFullscreenMode() {
        if (currentForm == this) {
            SystemBarHelper.refreshStatusBarHidden();
        }
    }

    public void refreshSystemUiVisibility() {
        if (currentForm == this) {
            SystemBarHelper.refreshUiVisibilityMode();
        }
    }

    /** Logs the view tree of a form (class, id, bounds per view), for profiling relayouts. */
    public static void dumpView(LuaForm form, View view) {
        // The whole tree is built into one string and logged once, at level 0 under the tag
        // LuaForm.
        StringBuilder out = new StringBuilder("Form ").append(form.getID()).append('\n');
        dumpView(view, 0, out);
        KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", out.toString());
    }

    private static void dumpView(View view, int depth, StringBuilder out) {
        // Indents two spaces per depth, so a grandchild gets four spaces; children follow their
        // parent depth-first.
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        // Each line reads like "TextView id=5 [0,48 200x40]", with left and top in parent
        // coordinates.
        out.append(view.getClass().getSimpleName()).append(" id=").append(view.getId()).append(" [")
                .append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append("]\n");
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dumpView(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** The child whose animation is running (a form transition carries it on), or null. */
    public LuaWidget getAnimatedWidget() {
        // Returns the first animating child in list order, and any others that are running at the
        // same time are ignored.
        for (LuaWidget child : children) {
            if (child.runningAnimation != null) {
                return child;
            }
        }
        return null;
    }

    /** How far the animated widget's animation has got (0 to 1). */
    public float getAnimationFraction() {
        LuaWidget widget = getAnimatedWidget();
        // With no animating child this is 0.
        return widget != null ? widget.animationFraction() : 0f;
    }

    /** Adds widgets at the end of the form. */
    public void add(Object[] widgets) {
        // Entries that are not LuaWidgets are skipped; each widget is appended at the current end,
        // so the array order is kept.
        for (Object widget : widgets) {
            if (widget instanceof LuaWidget) {
                addAt((LuaWidget) widget, children.size());
            }
        }
    }

    public void addAt(LuaWidget widget, int index) {
        // A widget that is already a child of this form is taken out first so it is not listed
        // twice, and the index is clamped after that: with 3 children, 10 becomes 3 and -2 becomes
        // 0. A widget held by another parent is not removed from that parent here.
        LuaWidget previous = widget.getParent();
        if (previous == this) {
            children.remove(widget);
        }
        index = Math.max(0, Math.min(index, children.size()));
        widget.setParent(this);
        children.add(index, widget);
        attachParent(widget.getID(), widget);
        // Before the view exists, only the list changes; getWidget attaches every child later.
        if (widgetState == KONY_WIDGET_RESTORE) {
            attachChildView(widget, index);
        }
    }

    /** Builds the child's view again in its place (after a change of what its view is, e.g. an image's zoom). */
    public void refreshChild(LuaWidget child, int index) {
        // The order matters: removeWidget detaches the old view, cleanup drops it, and addAt then
        // builds and attaches a new view through getWidget.
        removeWidget(child);
        child.cleanup();
        addAt(child, index);
    }

    /** Adds a widget at an index and runs its animation once the form has drawn it. */
    public void addAt(LuaWidget widget, int index, Object animation) {
        // Without a view, or with a non-table animation, the widget is added at once and the
        // animation is ignored; the posted task runs after the current message on the UI thread.
        if (animation instanceof LuaTable && widgetState == KONY_WIDGET_RESTORE) {
            rootView.post(new AddAtAnimationTask(this, widget, index, animation));
        } else {
            addAt(widget, index);
        }
    }

    /** Removes a widget; with an animation it is removed when the animation ends. */
    public void remove(LuaWidget widget, Object animation) {
        if (animation instanceof LuaTable && widgetState == KONY_WIDGET_RESTORE) {
            // As with addAt, any animation is ignored and the widget is removed at once when there
            // is no view or no animation table.
            rootView.post(new RemoveAnimationTask(this, widget, animation));
        } else {
            removeWidget(widget);
        }
    }

    /** Replaces the widget at index with target; with an animation the old one animates out first. */
    public void replaceAt(LuaWidget widget, Object target, int index, Object animation) {
        if (animation instanceof LuaTable && widgetState == KONY_WIDGET_RESTORE) {
            rootView.post(new ReplaceAtAnimationTask(this, animation, widget, target, index));
        } else {
            replaceWidget(widget, target, index);
        }
    }

    /** Puts the widget at index (moving it if it is already there) before its animation runs. */
    void prepareWidgetAnimation(LuaWidget widget, int index) {
        // addAt's clamping and move-within-form handling both apply here.
        addAt(widget, index);
    }

    void replaceWidget(LuaWidget widget, Object target, int index) {
        // The target takes the replaced widget's own position when it is a child, for example a
        // widget at 2 with index 5 puts the target at 2. The given index is used only when the
        // widget is not a child.
        int at = indexOfWidget(widget);
        if (at == -1) {
            at = index;
        } else {
            removeWidget(widget);
        }
        // A target that is not a LuaWidget leaves the old widget removed with nothing in its
        // place.
        if (target instanceof LuaWidget) {
            addAt((LuaWidget) target, at);
        }
    }

    void removeWidget(LuaWidget widget) {
        // Does nothing for a widget that is not a child. Otherwise it unregisters the id and
        // detaches the view from its parent, but keeps the widget's view object; cleanup is left
        // to the caller, as refreshChild shows.
        int index = indexOfWidget(widget);
        if (index == -1) {
            return;
        }
        children.remove(index);
        attachParent(widget.getID(), null);
        View view = widget.widgetView;
        if (view != null && view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        widget.setParent(null);
    }

    public void onWidgetAnimationEnd(LuaWidget widget) {
        // The index must be taken before removeWidget changes the list. remove(Object) deletes the
        // first equal Integer, and for a non-child, -1 is looked for and removeWidget returns at
        // once.
        int index = indexOfWidget(widget);
        animatedWidgetIndices.remove(Integer.valueOf(index));
        removeWidget(widget);
    }

    /** Re-applies every child's skin, after the theme's skins changed. */
    public void refresh() {
        for (LuaWidget child : children) {
            // Writing the same skin back through the child's setTable is what makes it apply
            // again; nil skins are skipped.
            Object skin = child.getTable(ATTR_WIDGET_SKIN);
            if (skin != LuaNil.nil) {
                child.setTable(ATTR_WIDGET_SKIN, skin);
            }
        }
    }

    public int indexOfWidget(LuaWidget widget) {
        // Uses ArrayList.indexOf, so the first equal entry wins and -1 means absent.
        return children.indexOf(widget);
    }

    void setLayoutComplete(boolean complete) {
        layoutComplete = complete;
    }

    /** The first layout pass after show: the script's postShow runs. */
    public void onLayoutComplete() {
        // Reached through a task that FirstLayoutListener posts after the first layout pass of
        // each show.
        callFormEvent(POST_SHOW_KEY);
    }

    private void attachChildView(LuaWidget widget, int index) {
        // setFlexLayoutParams runs first so that flexParams is set before it is checked below.
        widget.setFlexLayoutParams();
        View view = widget.getWidget();
        FormLayout layout = (FormLayout) rootView;
        if (widget.flexParams != null) {
            // A flex child is placed by the form's flex content from its own flex properties.
            layout.attachViewAt(view, index, widget.flexParams);
        } else if (index >= children.size() - 1) {
            layout.addFormView(view);
        } else {
            layout.insertView(view, index);
        }
        // As a FlexContainer does for its children: a container applies its own blur.
        Object blur = widget.getTable("blur");
        // A FlexContainer is skipped here because it applies its own blur.
        if (blur != LuaNil.nil && !(widget instanceof app.animation.FlexContainer)) {
            widget.applyBlurOnView(blur);
        }
    }

    public View getWidget() {
        // Built once and then cached until cleanup. On a first show callInit has already run, so
        // the call here matters only when the view is requested before show.
        if (rootView != null) {
            return rootView;
        }
        callInit();
        FormLayout layout = new FormLayout(KonyMain.getActContext());
        layout.setFormId(getID());
        layout.setFormLayoutMode(0);
        // Header and footer containers (empty ones take no room): the content sits below the title
        // bar and above the footer instead of under them.
        layout.setContainersAttached(false);
        layout.setTopOffsetIgnored(false);
        layout.setBottomOffsetIgnored(false);
        layout.setLifecycleListener(new DeviceMenuClickListener(this));
        layout.setTouchListener(this);
        // A new content height re-resolves the children's %-sizes.
        layout.setHeightListener(new FlexNativeView.HeightListener() {
            public void onFormHeightChanged(int height) {
                requestFormLayout();
            }
        });
        Object title = super.getTable(TITLE_KEY);
        if (title != LuaNil.nil) {
            layout.setTitle(title.toString());
        }
        // rootView and widgetView are the same object; KONY_WIDGET_RESTORE is set before events
        // and children, so from here on addAt and setTable act on the view directly.
        rootView = layout;
        widgetView = layout;
        widgetState = KONY_WIDGET_RESTORE;
        setWidgetEvents();
        // Children are attached in list order so that the view order matches the list indices.
        for (int i = 0; i < children.size(); i++) {
            attachChildView(children.get(i), i);
        }
        return rootView;
    }

    /** The script's init runs once, before the form's first preShow. */
    private void callInit() {
        // The flag is set before the callback runs, so init is not run a second time even if it
        // calls show or getWidget.
        if (!initDone) {
            initDone = true;
            callFormEvent(INIT_KEY);
        }
    }

    /** Runs preShow, shows the form's view and makes it the current form. */
    public void show() {
        // layoutComplete is reset first so that layout requests wait for this show's first pass.
        // preShow runs before getWidget, so on a first show its property changes are only stored,
        // and onHide of the previous form runs after this view is built but before currentForm
        // switches.
        layoutComplete = false;
        if (KonyMain.DEBUG && KonyMain.profiling) {
            profiler = new LayoutProfiler();
        }
        callInit();
        callFormEvent(PRE_SHOW_KEY);
        FormLayout layout = (FormLayout) getWidget();
        // Showing the form that is already current does not call its onHide.
        if (currentForm != null && currentForm != this) {
            currentForm.callFormEvent(ON_HIDE_KEY);
        }
        currentForm = this;
        // Applies this form's own tracked-input count now that it is current.
        updateSoftInputMode();
        attachAppLevelWidget(KonyMain.appLevelWidget, layout.topContainer, layout);
        attachAppLevelWidget(KonyMain.appLevelWidgetAlt, layout.bottomContainer, layout);
        // A new one-shot listener is added on every show, so postShow runs again after each show's
        // first pass.
        layout.addOnLayoutChangeListener(new FirstLayoutListener(this));
        layout.show();
    }

    /**
     * An app-level container (_kony.mvc.setAppLevelWidget) stays on screen from form to form: the
     * form being shown takes its view, type 1 docked above the content, the other type below.
     */
    private static void attachAppLevelWidget(app.animation.FlexContainer container, android.view.ViewGroup dock,
            FormLayout layout) {
        // Nothing happens when there is no container or its view is already in this form's dock;
        // otherwise its view is added to the top or bottom container that was passed in.
        if (container == null || (container.widgetView != null && container.widgetView.getParent() == dock)) {
            return;
        }
        if (dock == layout.topContainer) {
            layout.addTopView(container.getWidget());
        } else {
            layout.addBottomView(container.getWidget());
        }
    }

    /** Calls the script's form event function (preShow, postShow, ...) with the form. */
    private void callFormEvent(String key) {
        // Values that are not functions are ignored. A LuaError from the script passes through
        // unchanged, and any other exception is logged and rethrown as a LuaError such as "Error
        // in form preShow callback. msg" with code 605.
        Object callback = super.getTable(key);
        if (!(callback instanceof Function)) {
            return;
        }
        try {
            ((Function) callback).execute(new Object[]{this});
        } catch (LuaError e) {
            throw e;
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(6, "LuaForm", key + ": " + e.getMessage());
            throw new LuaError("Error in form " + key + " callback. " + e.getMessage(), 605);
        }
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        // Changes made before the view exists are not applied here; a nil title clears it.
        if (widgetState != KONY_WIDGET_RESTORE) {
            return;
        }
        if (TITLE_KEY.equals(key)) {
            ((FormLayout) rootView).setTitle(value != LuaNil.nil ? value.toString() : null);
        } else {
            super.applyProperty(key, value);
        }
    }

    @Override
    public void cleanup() {
        // The children are cleaned up but stay in the list, so a later getWidget re-attaches them.
        // initDone is kept, and the form stays registered.
        for (LuaWidget child : children) {
            child.cleanup();
        }
        if (currentForm == this) {
            currentForm = null;
        }
        rootView = null;
        layoutComplete = false;
        super.cleanup();
    }

    /**
     * A form is always top level, so it reports no parent.
     */
    public LuaWidget getParent() {
        return null;
    }

    public LuaWidget getChildWidget(String id) {
        // Only direct children are searched and the first match wins; id must not be null.
        for (LuaWidget child : children) {
            if (id.equals(child.getID())) {
                return child;
            }
        }
        return null;
    }

    public ArrayList<LuaWidget> getChildWidgets() {
        // Returns the live list, so changing it skips addAt's parent, registry and view
        // bookkeeping.
        return children;
    }

    public String getType() {
        return "Form2";
    }

    public String getID() {
        // A nil id gives null; any other value is turned into its string.
        Object id = super.getTable(ATTR_WIDGET_ID);
        return id != LuaNil.nil ? id.toString() : null;
    }

    public Hashtable getProperties() {
        // A new table is built on every call.
        Hashtable properties = new Hashtable();
        properties.put(TITLE_KEY, "string");
        properties.put(ATTR_WIDGET_SKIN, "string");
        return properties;
    }

    public Object getProperty(String key) {
        return super.getTable(key);
    }

    public void setVisibility(boolean visible) {
        // The flag is stored even before a view exists.
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (rootView != null) {
            rootView.setVisibility(toVisibility(visible));
        }
    }

    public void setEnabled(boolean enabled) {
        super.setTable(ATTR_WIDGET_ENABLE, enabled);
        if (rootView != null) {
            ((FormLayout) rootView).setFormEnabled(enabled);
        }
    }

    public void setFocus() {
        if (rootView != null) {
            rootView.requestFocus();
        }
    }

    /**
     * These size and style setters do nothing for a form.
     */
    public void setWeight() {
    }

    public void setFontColor(Object[] args) {
    }

    public int getWidth() {
        // Returns 0 before the view is built or after cleanup.
        return rootView != null ? rootView.getWidth() : 0;
    }

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    public void handleOrientationChange(int orientation) {
        // Forwarded only to direct children, which handle their own subtrees.
        for (LuaWidget child : children) {
            child.handleOrientationChange(orientation);
        }
    }

    /**
     * Prepares a widget and schedules its animation, skipping all work once a backup has begun.
     */
    static final class AddAtAnimationTask implements Runnable {
        final LuaWidget widget;
        private int index;
        final Object animTable;

        final LuaForm form;

        AddAtAnimationTask(LuaForm form, LuaWidget widget, int index, Object animTable) {
            this.form = form;
            this.widget = widget;
            this.index = index;
            this.animTable = animTable;
        }

        /**
         * The index is kept as given and clamped by addAt when the task runs, so it is clamped
         * against the list as it is at that time, not at posting time.
         */
        public final void run() {
            //If backup has already been triggered and async maker is still in progress
            if(form.widgetState == LuaWidget.KONY_WIDGET_BACKUP)
                return;
            // Must run before the animation is set; the widget is prepared first.
            form.prepareWidgetAnimation(widget, index);
            // Below API 11 the animation starts immediately instead of waiting for a pre-draw pass.
            if (KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) {
                widget.setAnimationNow((LuaTable) animTable, null);
            } else {
                // Start the animation just before the next frame is drawn
                form.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    private AddAtAnimationTask owner;

                    {
                        owner = AddAtAnimationTask.this;
                    }

                    // Returning false cancels this frame's draw; the listener removes itself so it
                    // fires only once. While a backup is active it stays registered and drawing goes
                    // on, and the animation waits for the pre-draw after the form is restored.
                    public final boolean onPreDraw() {
                        if(owner.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP)
                            return true;

                        // No end listener is passed, so the added widget stays in place after its
                        // animation.
                        owner.widget.setAnimationNow((LuaTable) owner.animTable, null);
                        owner.form.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Records the widget's index as animated, then starts its animation with an end listener.
     */
    static final class RemoveAnimationTask implements Runnable {
        final LuaWidget widget;

        final LuaForm form;

        private Object animTable;

        RemoveAnimationTask(final LuaForm form, final LuaWidget widget, final Object animTable) {
            this.form = form;
            this.widget = widget;
            this.animTable = animTable;
        }

        public final void run() {
            int index;
            // Widgets not found on the form (index -1) still animate but are not tracked.
            if ((index = form.indexOfWidget(widget)) != -1) {
                form.animatedWidgetIndices.add(index);
            }
            // The listener is built from this task, whose widget and form fields identify what to
            // finish.
            widget.setAnimationNow((LuaTable) this.animTable, new AnimationEndListener(this));
        }
    }

    /**
     * Halves the animation's duration, stashes its animationEnded callback, then runs the animation;
     * the callback is handed back when AnimationCompleteListener fires.
     */
    static final class ReplaceAtAnimationTask implements Runnable {
        final Object animTable;

        final LuaWidget widget;
        final Object target;
        final int index;

        final LuaForm form;

        ReplaceAtAnimationTask(LuaForm form, Object animTable, LuaWidget widget, Object target, int index) {
            this.form = form;

            this.animTable = animTable;
            this.widget = widget;
            this.target = target;
            this.index = index;
        }

        public final void run() {
            Object duration;
            // Only a present, non-nil duration is halved; the cast assumes convertValue with type 1
            // yields a Double, so 2.0 becomes 1.0.
            if ((duration = CommonUtil.convertValue(((LuaTable) animTable).getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION), 1)) != null && duration != LuaNil.nil) {
                // Lets set duration to half the time of original.
                final double newDuration = ((double)((Double)duration))/2;
                ((LuaTable) animTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, newDuration);
            }

            // Always a fresh table, even when no callbacks exist, so the listener never receives
            // null.
            final LuaTable savedCallbacks = new LuaTable();

            Object animCallbacks;
            // The ended callback is cleared so it does not fire on this first run; the original table
            // is mutated in place, not copied.
            if ((animCallbacks = ((LuaTable) animTable).getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS)) != null && animCallbacks != LuaNil.nil) {
                savedCallbacks.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, ((LuaTable) animCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
                // Set animationEnded to nil
                ((LuaTable) animCallbacks).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
            }

            // Runs at once with a listener that restores the saved callbacks and may replay the
            // animation on the target.
            widget.setAnimationNow((LuaTable) animTable, new AnimationCompleteListener(this, savedCallbacks));
        }
    }

    /**
     * Reads the form's onDeviceMenuClick function on each lifecycle event and invokes it with the form
     * as sole argument.
     */
    static final class DeviceMenuClickListener implements FormLayout.LifecycleListener {
        final LuaForm form;

        DeviceMenuClickListener(LuaForm form) {
            this.form = form;
        }

        @Override
        public void onLifecycle() {
            Object callback;
            // A nil lookup is stored as null, so the field is null whenever no callback is set.
            form.onDeviceMenuClickCallback = (Function)((callback = form.getTable(LuaForm.ATTR_ON_DEVICE_MENU_CLICK)) != LuaNil.nil?callback:null);
            if ( form.onDeviceMenuClickCallback != null) {
                // With deferral off the callback runs synchronously on the current thread; otherwise
                // it is posted to the UI handler.
                if (!form.deferCallbacks) {
                    try {
                        form.onDeviceMenuClickCallback.execute(new Object[] { form });

                    } catch (Exception e) {
                        // Every exception is logged, then rethrown as a LuaError, keeping an existing
                        // LuaError as is and wrapping others with code 605.
                        KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + e.getMessage());
                        if (e instanceof LuaError){
                            throw (LuaError) e;
                        }else{
                            throw new LuaError("Error in form OnDeviceMenuClick callback. " + e.getMessage(),
                                    605);                        
                        }
                    }
                } else {
                    // The posted task reads the field again when it runs, so a later change to the
                    // callback is what gets executed.
                    KonyMain.getMainHandler().post(new Runnable() {
                        private DeviceMenuClickListener owner;

                        {
                            owner = DeviceMenuClickListener.this;
                        }

                        @Override
                        public void run() {
                            try {
                                owner.form.onDeviceMenuClickCallback.execute(new Object[] { owner.form });

                            } catch (Exception e) {
                                KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", "" + e.getMessage());
                                if (e instanceof LuaError){
                                    throw (LuaError) e;
                                }else{
                                    throw new LuaError("Error in form OnDeviceMenuClick. " + e.getMessage(),
                                            605);    
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Added by each show and removed on its first call, so it handles exactly one layout pass per
     * show: it reports app load time once per app run, posts postShow, and marks the layout
     * complete.
     */
    static final class FirstLayoutListener implements View.OnLayoutChangeListener {
        final LuaForm form;

        FirstLayoutListener(LuaForm form) {
            this.form = form;
        }

        @Override
        public final void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
            // Removed first so this handler runs for just one layout pass.
            view.removeOnLayoutChangeListener(this);
            // App load time is reported only once; the flag is cleared afterwards even if JSON
            // building failed.
            if (AppLoadMetrics.appLoadPending) {
                JSONObject loadInfo = new JSONObject();
                // Elapsed milliseconds since app load start, e.g. 5300 minus 2000 gives 3300.
                Long loadDur = (System.currentTimeMillis() - AppLoadMetrics.appLoadStartTime);
                try {
                  // intValue keeps only the low 32 bits of the elapsed time.
                  loadInfo.put("loaddur", loadDur.intValue());
                }
                catch (JSONException e) {
                   KonyApplication.getKonyLoggerInstance().log(0, "LuaForm", " loaddur json Exception ::" + e.toString());
                }  
                // The metric is sent only when logging listeners exist, but the pending flag is
                // cleared either way.
                if (ServiceRequestLogger.hasListeners()) {
                  ServiceRequestLogger.logWidgetEventWithData(form, "AppLoad", KonyMain.getAppName(), loadInfo);
                }
                AppLoadMetrics.appLoadPending = false;
            }
            // Layout completion is posted to run after this pass, and skipped while the form is being
            // backed up.
            if (form.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
                KonyMain.getMainHandler().post(new Runnable() {
                    private FirstLayoutListener owner;

                    {
                        owner = FirstLayoutListener.this;
                    }

                    @Override
                    public void run() {
                        owner.form.onLayoutComplete();
                    }
                });
            }
            // Set on the spot, even during a backup, so requestFormLayout works at once while
            // postShow still waits for the posted task.
            form.setLayoutComplete(true);
        }
    }
}
