package com.solvavo.api.util;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.UserWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.WidgetCloneBridge;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import app.automation.ControllerBridge;

/**
 * Static helpers that mirror widget trees as script-side clones, bind controllers to them, and
 * find widgets by id or by a dotted path.
 */
public final class WidgetCloner {

    /**
     * Carries a match through the recursion of findWidgetById. It must be set to null before each
     * search, or the previous match is returned.
     */
    private static Object searchResult = null;
    private static String ATTR_WIDGET_ID = "id";


    // ╔══════════════════════════╗
    // ║      CLONE PLANNING      ║
    // ╚══════════════════════════╝

    /**
     * Scans the container's descendant tree for layout or drag handlers.
     * If one is found, or automation is enabled, assigns a unique cloneId
     * and schedules a delayed native clone.
     *
     * @param containerWidget  the container to scan and potentially clone
     * @param cloneTarget      the LuaWidget that will receive the JS clone reference
     * @return                 true if a layout or drag handler was found
     */
    public static boolean cloneIfNeeded(ContainerWidget containerWidget, LuaWidget cloneTarget, boolean cloneChildren) {
        // The array is boxed so that the recursive scan can write results back. Index 0 means a
        // layout or drag handler; index 1 means an extended widget or a touch handler.
        Boolean[] flags = {Boolean.FALSE, Boolean.FALSE};
        // Mode 1 skips the touch-handler check, and only flags[0] decides the result.
        scanCloneFlags(containerWidget, flags, 1);
        boolean cloneNeeded = flags[0];
        // Automation forces a clone even without handlers, but the return value still reports only
        // flags[0].
        if (cloneNeeded || KonyApplication.automationEnabled) {
            // The posted task assigns another fresh id when it runs, so the clone carries that
            // later id.
            containerWidget.setTable("cloneId", nextCloneId());
            cloneLater(containerWidget, cloneTarget);
        }
        return cloneNeeded;
    }

    /**
     * Post-based deferred native clone task (inner runnable class).
     */
    private static final class PostNativeCloneTask implements Runnable {
        private final LuaWidget src;
        private final LuaWidget target;

        PostNativeCloneTask(LuaWidget src, LuaWidget target) {
            this.src = src;
            this.target = target;
        }

        public void run() {
            this.src.setTable("cloneId", nextCloneId());
            cloneNative(src, target, false);
        }
    }

    /**
     * The clone happens after the current UI message finishes, so callers cannot rely on it
     * existing when this returns.
     */
    public static void cloneLater(LuaWidget widget, LuaWidget userWidget) {
        KonyMain.getMainHandler().post(new PostNativeCloneTask(widget, userWidget));
    }

    /**
     * Recursively mirrors the entire widget tree in the JS layer.
     * Leaf widgets get standalone clones; containers get full recursive clones.
     *
     * @param widget      the widget subtree to clone
     * @param parent      the JS object representing the clone's parent
     * @param isNonTop    true for non-top widget (leaf in pre-pass)
     */
    public static void cloneNative(LuaWidget widget, LuaWidget parent, boolean isNonTop) {
        // A widget that is already cloned is neither cloned again nor attached to the given
        // parent, so repeated calls are harmless.
        if (widget.isJsObjectCloneCreated()) {
            return;
        }
        WidgetCloneBridge jcb = KonyMain.getCloneBridge();
        // The widget is cloned before its children so that attachClones below can link the
        // children under it.
        widget.createNativeClone(isNonTop);
        if (widget instanceof ContainerWidget) {
            ArrayList<LuaWidget> sc = ((ContainerWidget) widget).children;
            int scCount = sc.size();
            for (int i = 0; i < scCount; i++) {
                LuaWidget subWidget = sc.get(i);
                // Children get no parent of their own. They are attached as one batch below, in
                // child order.
                cloneNative(subWidget, null, true);
            }
            jcb.attachClones(widget, sc);
        }
        // Only the outermost call has a parent. Nested calls pass null.
        if (parent != null) {
            ArrayList<LuaWidget> widgets = new ArrayList<>(1);
            widgets.add(widget);
            jcb.attachClones(parent, widgets);
        }
    }

    // ╔══════════════════════════════════╗
    // ║    CLONE FLAG DETECTION          ║
    // ╚══════════════════════════════════╝

    /**
     * Recursively walks the container's descendant tree, checking for
     * DO_LAYOUT, DRAG_EVENT, masterType 1, isExtendedWidget,
     * and (if mode is 2) touch event attributes.
     *
     * @param container the container widget to scan
     * @param result    output array: [0]=DO_LAYOUT or DRAG_EVENT found, [1]=extended widget or touch handler found
     * @param deep      scan mode; touch handlers are only checked when it is 2
     */
    private static void scanCloneFlags(LuaWidget container, Boolean[] result, int deep) {
        // A layout or drag handler ends the scan. This return and the loop guard below stop all
        // further descent once result[0] is set.
        if ((container.getTable(LuaWidget.ATTR_WIDGET_DO_LAYOUT) != LuaNil.nil)
                || (container.getTable(LuaWidget.ATTR_WIDGET_DRAG_EVENT) != LuaNil.nil)) {
            result[0] = true;
            return;
        }
        // Script numbers arrive as doubles, so masterType is compared to 1.0. An extended widget
        // sets result[1] and its subtree is not scanned, but sibling scanning continues.
        if (((container.getTable("masterType") != LuaNil.nil) && container.getTable("masterType").equals(1.0d))
                || ((container.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil)
                && (Boolean) container.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET))) {
            result[1] = true;
            return;
        }
        // Touch handlers are checked only in mode 2, and only until result[1] is already set.
        if (!result[1] && (deep == 2)
                && (container.getTable("onTouchStart") != LuaNil.nil
                || container.getTable("onTouchEnd") != LuaNil.nil
                || container.getTable("onTouchMove") != LuaNil.nil
                || container.getTable("onTouchCancel") != LuaNil.nil)) {
            result[1] = true;
        }
        // A user widget is scanned through its delegate's children.
        if (container instanceof UserWidget) {
            container = ((UserWidget) container).delegate;
        }
        if (container instanceof ContainerWidget) {
            ArrayList<LuaWidget> children = ((ContainerWidget) container).children;
            int childCount = children.size();
            for (int i = 0; i < childCount && !result[0]; i++) {
                LuaWidget child = children.get(i);
                scanCloneFlags(child, result, deep);
            }
        }
    }

    /**
     * Returns the clone flags ([0]=needsFullClone, [1]=needsController/TouchCapture)
     * for the given container, using a per-widget cache to avoid redundant tree scans.
     * If the cache is missing or shorter than expected, re-scans the tree.
     *
     * @param node  the container widget
     * @return boolean array of length 2: [0]=needsFullClone (DO_LAYOUT/DRAG_EVENT),
     *         [1]=[0], extended widget, touch handlers or automation enabled
     */
    public static Boolean[] getCloneFlags(LuaWidget node) {
        Boolean[] result = {false, false};
        // Check cache: only trust if array has expected length
        if (node.hasTemplateTouch_Dolayout_Registered != null
                && node.hasTemplateTouch_Dolayout_Registered.length >= 2) {
            return node.hasTemplateTouch_Dolayout_Registered;
        }
        scanCloneFlags(node, result, 2);
        // Index 1 folds in index 0 and the automation flag, so it is true whenever index 0 is. The
        // automation flag is read only on the first scan.
        result[1] = result[0] || result[1] || KonyApplication.automationEnabled;
        node.hasTemplateTouch_Dolayout_Registered = result;
        return result;
    }

    /**
     * Sets cloneId, binds controllers, then schedules the
     * controller-aware clone.
     *
     * @param source     the widget to clone
     * @param cloneDest  the destination LuaWidget (may be null)
     */
    public static void prepareClone(LuaWidget source, LuaWidget cloneDest) {
        source.setTable("cloneId", nextCloneId());
        // ctrlCreated is true if any controller was created anywhere in the subtree.
        boolean ctrlCreated = bindControllers(source, Boolean.FALSE);
        if (source instanceof ContainerWidget) {
            ContainerWidget cw = (ContainerWidget) source;
            cw.needsNativeClone = ctrlCreated;
        }
        // ctrlCreated becomes isRoot, so post-processing after the clone runs only when a
        // controller was created.
        cloneAndPostProcess(source, cloneDest, ctrlCreated);
    }

    /**
     * Post-based deferred clone task (handles both controller and plain paths).
     */
    private static final class CloneAndPostProcessTask implements Runnable {
        private final LuaWidget src;
        private final LuaWidget dest;
        private final boolean isRoot;

        CloneAndPostProcessTask(LuaWidget src, LuaWidget dest, boolean isRoot) {
            this.src = src;
            this.dest = dest;
            this.isRoot = isRoot;
        }

        public void run() {
            this.src.setTable("cloneId", nextCloneId());
            // The source's controller is passed down to plain descendants. User widgets use their
            // delegate's controller instead.
            WidgetCloner.cloneWithController(this.src, this.dest, false, this.src.controller);
            if (isRoot) {
                if (this.src.controller != null) {
                    if (this.src instanceof ContainerWidget) {
                        ContainerWidget cw = (ContainerWidget) this.src;
                        // The template widget is set only once and never replaced.
                        if (cw.getTemplateWidget() == null) {
                            ((ContainerWidget) this.src).setTemplateWidget(dest);
                        }
                    }
                    if (this.src.hasToUpdateModelDataAndEnableControllerClone) {
                        ControllerBridge.updateModelData(this.src);
                    }
                }
                // bindChildControllers needs a ContainerWidget, so a user widget is bound through
                // its delegate.
                if (this.src instanceof UserWidget) {
                    WidgetCloner.bindChildControllers(((UserWidget) this.src).delegate);
                } else {
                    WidgetCloner.bindChildControllers(this.src);
                }
            }
        }
    }

    public static void cloneAndPostProcess(LuaWidget source, LuaWidget cloneDest, boolean ctrlCreated) {
        KonyMain.getMainHandler().post(new CloneAndPostProcessTask(source, cloneDest, ctrlCreated));
    }

    /**
     * Recursively binds child controllers after the root has been
     * controller-cloned. Called on the root container after
     * cloneWithController completes.
     *
     * @param container the container whose children need controller binding
     */
    public static void bindChildControllers(LuaWidget container) {
        // Precondition: container must be a ContainerWidget, otherwise the cast throws
        // ClassCastException.
        ArrayList<LuaWidget> sc = ((ContainerWidget) container).children;
        int scCount = sc.size();
        for (int i = 0; i < scCount; i++) {
            LuaWidget s = sc.get(i);
            // Only user widgets whose delegate has a controller are bound by name. Their delegate
            // subtree is then processed the same way.
            if ((s instanceof UserWidget)
                    && ((UserWidget) s).delegate.controller != null) {
                ControllerBridge.bindControllerName(s, ((UserWidget) s).delegate, ((UserWidget) s).delegate.controller.getTable("Name"));
                bindChildControllers(((UserWidget) s).delegate);
            }
            if (s instanceof ContainerWidget) {
                bindChildControllers(s);
            }
        }
    }

    /**
     * Recursively mirrors the entire widget tree in the JS layer;
     * user widgets are cloned with their delegate's controller.
     *
     * @param source    the widget subtree to clone
     * @param dest      the JS object representing the clone's parent
     * @param isDescendant true for descendant (leaf in pre-pass)
     * @param controller the controller passed down to the children
     */
    public static void cloneWithController(LuaWidget source, LuaWidget dest, boolean isDescendant, LuaTable controller) {
        // Same rule as in cloneNative: an already cloned source is neither recloned nor attached
        // to dest.
        if (source.isJsObjectCloneCreated()) {
            return;
        }
        WidgetCloneBridge jcb = KonyMain.getCloneBridge();
        source.createNativeClone(isDescendant);
        if (source instanceof UserWidget) {
            // The delegate is cloned with its own controller and no parent, and the controller
            // parameter is not used for that subtree.
            cloneWithController(((UserWidget) source).delegate, null, true, ((UserWidget) source).delegate.controller == null ? ((UserWidget) source).delegate.controller : ((UserWidget) source).delegate.controller);
        } else if (source instanceof ContainerWidget) {
            ArrayList<LuaWidget> sc = ((ContainerWidget) source).children;
            int scCount = sc.size();
            for (int i = 0; i < scCount; i++) {
                LuaWidget subWidget = sc.get(i);
                // Plain children inherit the controller passed to this call.
                cloneWithController(subWidget, null, true, controller);
            }
            jcb.attachClones(source, sc);
        }
        if (dest != null) {
            ArrayList<LuaWidget> widgets = new ArrayList<>(1);
            widgets.add(source);
            jcb.attachClones(dest, widgets);
        }
    }

    // ╔══════════════════════════════╗
    // ║   TEMPLATE CLONE (SIMPLE)    ║
    // ╚══════════════════════════════╝

    public static void cloneTemplate(ContainerWidget getTemplateWidget, LuaWidget cloned_template_instance) {
        // Unlike the posted paths, this gets a single id and clones synchronously. The instance
        // must be a LuaWidget for the cast below.
        getTemplateWidget.setTable("cloneId", nextCloneId());
        cloneNative((LuaWidget)getTemplateWidget, cloned_template_instance, false);
    }

    // ── ID GENERATION ──

    /**
     * Wrapping clone counter for unique JS clone IDs
     */
    private static volatile long cloneCounter = 0L;

    /**
     * Thread-safe ID generator for clone IDs:
     * currentTimeMillis + counter
     */
    synchronized private static long nextCloneId() {
        // The counter runs from 1 to Integer.MAX_VALUE and then wraps. For example, 5 becomes 6,
        // and MAX_VALUE becomes MAX_VALUE % MAX_VALUE + 1 = 1. The method is synchronized so that
        // the read-modify-write stays atomic.
        cloneCounter = cloneCounter % Integer.MAX_VALUE + 1L;
        return System.currentTimeMillis() + cloneCounter;
    }

    /**
     * Finds a widget in the hierarchy by its path key
     * @param container the container to search in
     * @param id a widget id, or a path of ids separated by '.'
     * @return the widget found, or null
     */
    public static Object findWidgetByPath(ContainerWidget container, String id) {
        if (container == null) {
            return null;
        }
        // The dot is escaped because split takes a regex. For example, "a.b" gives ["a", "b"].
        String[] widgetIds = id.split("\\.");

        // A single id is a direct lookup, and may return LuaNil.nil rather than null.
        if ((widgetIds != null) && (widgetIds.length == 1)) {
            return container.getTable(id);
        }

        LuaWidget widget = container;
        for (String widgetId : widgetIds) {
            if (widget.getTable(widgetId) != LuaNil.nil) {
                // Each path segment is resolved on the widget found so far. The cast assumes the
                // entry is a LuaWidget.
                widget = (LuaWidget) widget.getTable(widgetId);
            } else {
                if (!(widget instanceof UserWidget)) {
                    return null;
                }
                // For userwidget
                searchResult = null;
                // This is a deep search of the delegate, ignoring case. A match returns at once
                // and skips any remaining segments. A miss keeps the same widget for the next
                // segment.
                Object widgetObj = findWidgetById(((UserWidget) widget).delegate, widgetId);
                if (widgetObj != null) {
                    return (LuaWidget) widgetObj;
                }
            }
        }
        return widget;
    }


    /**
     * Depth-first search in child order. Only non-container widgets are matched by id. The result
     * is passed through searchResult, not through the recursive return value.
     */
    private static Object findWidgetById(ContainerWidget container, String id) {
        if (container == null) {
            return null;
        }
        ArrayList<LuaWidget> sc = container.children;
        int scCount = sc.size();
        for (int i = 0; i < scCount; i++) {
            LuaWidget s = sc.get(i);
            if (s instanceof ContainerWidget) {
                findWidgetById((ContainerWidget) s, id);
                if (searchResult != null) {
                    break;
                }
            } else {
                Object widgetId = s.getTable(ATTR_WIDGET_ID);
                if (widgetId != null && widgetId.toString().equalsIgnoreCase(id)) {
                    searchResult = s;
                    break;
                }
            }
        }
        return searchResult;
    }

    /**
     * Adds ids to idSet in post-order, each child after its descendants. Nested containers share
     * the parent's prefix. A user widget adds "<its id>." to the prefix, so child "lbl" of user
     * widget "uw" at the top is recorded as "uw.lbl". Every child must have an id, because
     * toString is called on it. LinkedHashSet keeps first-insertion order and drops duplicates.
     */
    public static void collectWidgetIds(ContainerWidget container, LinkedHashSet<String> idSet) {
        if (container == null) {
            return;
        }
        String pathPrefix = container.getPathPrefix();
        ArrayList<LuaWidget> sc = container.children;
        int scSize = container.children.size();
        for (int index = 0; index < scSize; index++) {
            LuaWidget widget = sc.get(index);
            ContainerWidget subWidget;
            if (widget instanceof ContainerWidget) {
                subWidget = (ContainerWidget) widget;
                // When the prefix is empty, the child container keeps whatever prefix it already
                // had.
                if (pathPrefix.length() > 0) {
                    subWidget.setPathPrefix(pathPrefix);
                }
                collectWidgetIds(subWidget, idSet);
            } else if (widget instanceof UserWidget) {
                // masterType 1.0 marks an extended widget, whose internals are not listed.
                if ((widget.getTable("masterType") == LuaNil.nil) || !widget.getTable("masterType").equals(1.0d)) {//ensure wid is not extended widget
                    UserWidget widg = (UserWidget) widget;
                    subWidget = widg.delegate;
                    if (pathPrefix.length() > 0) {
                        subWidget.setPathPrefix(pathPrefix + widget.getTable(ATTR_WIDGET_ID).toString() + ".");
                    } else {
                        subWidget.setPathPrefix(widget.getTable(ATTR_WIDGET_ID).toString() + ".");
                    }
                    collectWidgetIds(subWidget, idSet);
                }
            }
            idSet.add(pathPrefix + widget.getTable(ATTR_WIDGET_ID).toString());
            widget.setSegUIWidgetType();
        }
        // Only the top-level call, which has an empty prefix, records the container's own id.
        if (pathPrefix.length() == 0) {
            idSet.add(container.getTable(ATTR_WIDGET_ID).toString());
        }
    }

    /**
     * Recursively walks the widget tree and creates a standalone
     * LuaTable controller for each UserWidget delegate and for each
     * widget with a controller name that needs a controller clone.
     *
     * @param sw              the widget subtree to process
     * @param controllersBound true if at least one controller was created
     * @return updated controllersBound flag
     */
    public static boolean bindControllers(LuaWidget sw, Boolean controllersBound) {
        // Every call creates a new controller for the delegate, stores it both as a field and in
        // the table, and then continues into the delegate's children.
        if (sw instanceof UserWidget) {
            ((UserWidget) sw).delegate.controller = (LuaTable) ControllerBridge.createUserWidgetController(sw);
            ((UserWidget) sw).delegate.setTable("controller", ((UserWidget) sw).delegate.controller);
            sw = ((UserWidget) sw).delegate;
            controllersBound = true;
        }
        else if (sw.getTable("_voltmxControllerName") != LuaNil.nil) {
            // A named controller is created only when the widget is flagged for controller
            // cloning.
            if (sw.hasToUpdateModelDataAndEnableControllerClone) {
                sw.controller = (LuaTable) ControllerBridge.createController(sw);
                sw.setTable("controller", sw.controller);
                controllersBound = true;
            }
        }
        if (sw instanceof ContainerWidget) {
            ArrayList<LuaWidget> sc = ((ContainerWidget) sw).children;
            int scCount = sc.size();
            for (int i = 0; i < scCount; i++) {
                LuaWidget s = sc.get(i);
                controllersBound = bindControllers(s, controllersBound);
            }
        }
        return controllersBound;
    }

    /**
     * Replaces each default event handler in the widget tree with the
     * controller function of the same name, if the controller has one.
     */
    public static void bindControllerEvents(LuaWidget sw, LuaTable controller) {
        // The flag is cleared right before the check, so the guard only tests controller, and
        // every call rebinds.
        sw.clonedControllerEvents = false;
        if (!sw.clonedControllerEvents && controller != null) {
            for (String eventName : sw.getWidgetDefaultEvents()) {
                Object evtFn = sw.getTable(eventName);
                if (evtFn != null && evtFn != LuaNil.nil) {
                    String fnName = null;
                    if (evtFn instanceof Function) {
                        fnName = ((Function) evtFn).jscallbackName;
                        if (fnName != null) {
                            // A callback name with exactly one space, such as "a b", resolves to
                            // "b". Any other name is used whole.
                            String[] name = fnName.split(" ");
                            if (name.length == 2) {
                                fnName = name[1];
                            }
                        }
                    } else if (evtFn instanceof String) {
                        fnName = (String) evtFn;
                    }
                    if (fnName != null) {
                        Object controllerFn = controller.getTable(fnName);
                        // A handler is replaced only when the controller defines a function of
                        // that name. Otherwise the original handler is kept.
                        if (controllerFn != null && controllerFn != LuaNil.nil) {
                            sw.setTable(eventName, controllerFn);
                        }
                    }
                }
            }
            sw.clonedControllerEvents = true;
        }
        if (sw instanceof UserWidget) {
            // A delegate is bound to its own controller, not to the one passed in.
            bindControllerEvents(((UserWidget) sw).delegate, ((UserWidget) sw).delegate.controller);
        } else if (sw instanceof ContainerWidget) {
            ArrayList<LuaWidget> children = ((ContainerWidget) sw).children;
            int childCount = children.size();
            for (int i = 0; i < childCount; i++) {
                LuaWidget child = children.get(i);
                bindControllerEvents(child, controller);
            }
        }
    }
}
