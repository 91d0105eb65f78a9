/*
 * Fills a RecyclerView from a SegData model. createHolder builds a holder per view type, cloning
 * template containers for data rows and keeping them in widgets. bindHolder fills each row and
 * chooses its background from state lists cached per holder and built from the model's skins. The
 * view tag holds the holder, so the click listener and accessibility delegate can reach the row.
 * Clicks flow through toggleSelection into the model's selection state and a rebind. The notify
 * helpers map section and row to adapter positions and log IllegalStateException instead of
 * throwing. release cleans and forgets all tracked containers.
 */
package app.segment;

import app.recycler.SegmentCollectionView;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SelectionImageView;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.util.WidgetCloner;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import app.animation.FlexNativeView;
import ui.flex.LuaViewHolder;
import ui.flex.ValueUtils;

/**
 * Abstract adapter over a SegData. Subclasses build plain header, footer and cell views,
 * supply accessibility text, bind widget rows and receive row-selection callbacks. Containers made
 * from widget templates are tracked in widgets until release.
 */
public abstract class SegAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows, skins, selection settings and position mapping are all read from this model at call
     * time; it is final, so the adapter always serves the same one.
     */
    public final SegData data;
    /**
     * Filled only by createHolder. release and cleanupAnimations walk it, and only release
     * empties it.
     */
    private ArrayList<ContainerWidget> widgets = new ArrayList<ContainerWidget>();
    /**
     * Rebuilt by resetRowSkins, from skin, and by resetFocusSkins, from alternateRowSkin.
     */
    private StateListDrawable primaryBackground, secondaryBackground;
    /**
     * One transparent drawable shared by the selected state of both lists.
     */
    private Drawable emptyDrawable;
    /**
     * The owning widget, passed to template cloning, binding and view release.
     */
    private LuaWidget widget;
    /**
     * Installed only in selection modes (defaultIndex 1 or 2). The holder comes from the view tag
     * that bindHolder sets, and the checked flag is the row's current selection state.
     */
    private AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {
        @Override
        public final void onInitializeAccessibilityEvent(View view,
                AccessibilityEvent accessibilityEvent) {
            super.onInitializeAccessibilityEvent(view, accessibilityEvent);
            // Accessibility services are told the collection view's class name, not the row view's
            // own class.
            accessibilityEvent.setClassName(SegmentCollectionView.class.getName());
            accessibilityEvent.setPackageName(KonyMain.getAppContext().getPackageName());
            RowHolder rowHolder = (RowHolder)view.getTag();
            accessibilityEvent.setChecked(isRowSelected(rowHolder));
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setClassName(SegmentCollectionView.class.getName());
            // Rows are always marked checkable, so the checked flag below is announced.
            info.setCheckable(true);

            RowHolder rowHolder = (RowHolder)host.getTag();
            info.setChecked(isRowSelected(rowHolder));
        }
    };

    public SegAdapterBase(SegData model, LuaWidget w) {
        data = model;
        widget = w;
        // Must exist before the two refresh calls below, which put it into the clear state.
        emptyDrawable = new ColorDrawable(Color.TRANSPARENT);
        // Both lists reflect the model's skins as they are at construction.
        resetRowSkins();
        resetFocusSkins();
    }

    /**
     * focusSkin wins over borderSkin, and the result is null when neither is set. It serves as
     * the highlight drawable and as the selected-row background.
     */
    private Drawable resolveDefaultBackground() {
        Drawable highlight = null;
        if(data.focusSkin != null) {
            highlight = data.focusSkin.createBackground(true);
        } else if (data.borderSkin != null) {
            highlight = data.borderSkin.createBackground(true);
        }
        return highlight;
    }

    /**
     * Builds a new state list from the drawables the model gives at call time. Call it again after
     * skin, focusSkin or borderSkin changes.
     */
    public final void resetRowSkins() {
        Drawable backgroundDrawable = null;

        if(data.skin != null) {
            backgroundDrawable = data.skin.createBackground(true);
        }
        Drawable defaultBackground = resolveDefaultBackground();
        primaryBackground = new StateListDrawable();
        // A StateListDrawable uses the first entry whose state set matches, so clear (selected)
        // outranks highlight (pressed) and highlight outranks normal (enabled).
        primaryBackground.addState(SegmentCollectionView.SELECTED_STATE, emptyDrawable);
        primaryBackground.addState(SegmentCollectionView.PRESSED_STATE, defaultBackground);
        primaryBackground.addState(SegmentCollectionView.ENABLED_STATE, backgroundDrawable);
    }

    /**
     * Same as resetRowSkins, except the normal state comes from alternateRowSkin.
     */
    public final void resetFocusSkins() {
        Drawable backgroundDrawable = null;

        if(data.alternateRowSkin != null) {
            backgroundDrawable = data.alternateRowSkin.createBackground(true);
        }
        Drawable defaultBackground = resolveDefaultBackground();
        secondaryBackground = new StateListDrawable();
        secondaryBackground.addState(SegmentCollectionView.SELECTED_STATE, emptyDrawable);
        secondaryBackground.addState(SegmentCollectionView.PRESSED_STATE, defaultBackground);
        secondaryBackground.addState(SegmentCollectionView.ENABLED_STATE, backgroundDrawable);
    }

    /**
     * viewType comes from getItemViewType and selects a template item from the model. Header and
     * footer templates give their own view. Template cells become a fresh container per holder.
     * Rows without a template use the subclass factories. container stays null unless a template
     * cell was cloned.
     */
    public RowHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        ContainerWidget container = null;

        // The item for the view type is used without a null check, so the model must return one
        // for every type it reports.
        Row item = data.getRowHolder(viewType);

        if(item.template != null){
	        // Runs before any view is taken from the template, and only when the template has a
	        // _konyControllerName entry and no template widget yet.
	        if(item.template.getTable("_konyControllerName") != LuaNil.nil && item.template.getTemplateWidget() == null){
	  			WidgetCloner.prepareClone(item.template, widget);
	  		}
        }

        // A header or footer with a template reuses that template's own widget instead of a clone,
        // and container stays null.
        if (item.isHeader) {
            if (item.template == null) {
                view = getHeaderView();
            } else {
                view = item.template.getWidget();
            }
        } else if (item.isFooter) {
            if (item.template == null) {
                view = getFooterView();
            } else {
                view = item.template.getWidget();
            }
        } else if (item.isSectionHeader && item.template == null) {
            view = createRowView(item);
        } else {
            if(item.isHeader || item.isFooter) {
                container = item.template;
            } else {
                container = (ContainerWidget) item.template.cloneForTemplate(widget);
                if(container instanceof app.animation.FlexContainer) {
                    // Flex clones are bound to the owning widget before their view is read.
                    ValueUtils.bindWidget(container, widget);
                }
            }

            view = container.getWidget();
            // Kept so release can clean it up and release clones.
            widgets.add(container);
        }

        // The holder also keeps the container as its animation target.
        RowHolder rowHolder = new RowHolder(view, container);

        // layoutRequired can only be true for flex containers. When it is, bindHolder posts
        // a requestLayout for FlexNativeView rows.
        if(container instanceof app.animation.FlexContainer) {
            rowHolder.layoutRequired = ValueUtils.isLayoutRequired(rowHolder.templateWidget);
            if(rowHolder.layoutRequired) {
                ValueUtils.bindWidget(container, widget);
            }
        }

        return rowHolder;
    }

    protected abstract View getHeaderView();

    protected abstract View getFooterView();

    protected abstract View createRowView(Row item);

    protected abstract String resolveText(Object config, String data);

    protected abstract void fillRowData(RowHolder row, Hashtable cell, ContainerWidget w);

    /**
     * Header and footer rows are only tagged. Cells are bound as text or through their template,
     * with a background cached per skin. Other rows get a state-list background with odd/even
     * alternation and a selection highlight. When the position has no item, the method returns
     * early and the view stays untagged.
     */
    public void bindHolder(RowHolder holder, int position) {
        StateListDrawable updatedDrawable;
        final View view = holder.itemView;
        final Row item = data.getRow(position);
        int selectionBehavior;

        if(item == null || view == null) {
            return;
        }

        // Header and footer rows skip everything up to the itemView assignment, so they get no
        // background, click listener or selection handling.
        if(!item.isHeader && !item.isFooter) {
            if (item.isSectionHeader) {
                // Plain cells are TextViews from createRowView and item.data must be a String.
                // Template cells must carry a LuaTable.
                if (item.template == null) {
                    ((TextView) view).setText((String) item.data);
                    ((TextView) view).setContentDescription(resolveText(item.accessibilityConfig,
                            (String) item.data));
                } else {
                    holder.templateWidget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG,
                            item.accessibilityConfig);
                    fillRowData(holder, ((LuaTable) item.data).map, item.template);
                }
                if(item.accessibilityConfig != null){
                    view.setFocusable(true);
                } 
                RowMetaInfo props = item.metaInfo;
                Skin rowSkin = null;

                if(props != null) {
                    rowSkin = props.skin;
                }
                // holder.cache_code records which skin produced holder.drawable. A recycled holder
                // therefore reuses the drawable while the style is unchanged, instead of calling
                // createBackground again.
                if(rowSkin != null) {
                    // Example: consecutive binds with the same Skin object reuse one drawable. A
                    // different Skin object, even an equal one, makes a new drawable, because the
                    // check is by identity.
                    if(rowSkin == holder.cache_code) {
                        view.setBackgroundDrawable(holder.drawable);
                    } else {
                        holder.drawable = rowSkin.createBackground(true);
                        holder.cache_code = rowSkin;
                        view.setBackgroundDrawable(holder.drawable);
                    }
                } else if ((holder.drawable != null && holder.cache_code == data.dividerSkin) ||
                        (holder.drawable != null && holder.cache_code == null && data.dividerSkin == null) ) {
                    view.setBackgroundDrawable(holder.drawable);
                } else {
                    if(data.dividerSkin == null) {
                        // Default when there is neither a row style nor a section header skin (dividerSkin): a
                        // blue-to-white gradient with stops at 0 and 1.
                        GradientBackground gradientDrawable = new GradientBackground(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0.0f, 1.0f});
                        holder.cache_code = null;
                        view.setBackgroundDrawable(gradientDrawable);
                        holder.drawable = gradientDrawable;
                    } else {
                        Drawable drawable = data.dividerSkin.createBackground(true);
                        GradientBackground gradientDrawable = null;
                        // Any other drawable type is discarded and the background is set to null.
                        if(drawable instanceof GradientBackground) {
                            gradientDrawable = (GradientBackground)drawable;
                        }
                        holder.drawable = gradientDrawable;
                        holder.cache_code = data.dividerSkin;
                        view.setBackgroundDrawable(gradientDrawable);
                    }
                }
            } else {
                // Each holder caches three state lists: sectionCode for rows with a style,
                // cache_primary for odd rows and cache_secondary for even rows.
                RowMetaInfo props = item.metaInfo;
                // Rows here must have a template clone and a LuaTable of data; both are used
                // without checks.
                holder.templateWidget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.accessibilityConfig);
                fillRowData(holder, ((LuaTable) item.data).map, item.template);

                Skin rowSkin = null;
                Skin alternateSkin = null;
                Skin normalSkin = null;
                Skin focusSkin = null;
                Skin borderSkin = null;
                Drawable cellSkin = null;
                Drawable secondarySkin = null;
                Drawable primarySkin = null;
                // Each bind makes its own transparent drawable for the selected state, separate
                // from emptyDrawable.
                Drawable emptyBackground = new ColorDrawable(Color.TRANSPARENT);
                Drawable highlightBackground = null;
                int pos;
                int[] location;

                if(props != null) {
                    rowSkin = props.skin;

                    if(rowSkin != null && rowSkin != holder.cache_code) {

                        // Fetched only when the style differs from holder.cache_code. Otherwise
                        // sectionCode is reused below.
                        cellSkin = rowSkin.createBackground(true);
                    }
                }
                // While the model has a row skin, the skin is refetched and the cache dropped, so
                // the even-row list is rebuilt on every bind. The cache survives only when there
                // is no row skin.
                if(data.skin != null || holder.cache_secondary == null) {
                    normalSkin = data.skin;

                    if(normalSkin != null) {
                        secondarySkin = normalSkin.createBackground(true);
                    }
                    holder.cache_secondary = null;
                }
                // The same rule applies to alternateRowSkin and the odd-row cache.
                if(data.alternateRowSkin != null || holder.cache_primary == null) {
                    alternateSkin = data.alternateRowSkin;

                    if(alternateSkin != null) {
                        primarySkin = alternateSkin.createBackground(true);
                    }
                    holder.cache_primary = null;
                }

                // Highlight drawable follows resolveDefaultBackground: focusSkin first, then
                // borderSkin.
                if(data.focusSkin != null || data.borderSkin != null) {
                    focusSkin = data.focusSkin;

                    if(focusSkin != null) {
                        highlightBackground = focusSkin.createBackground(true);
                    }
                    else {
                        borderSkin = data.borderSkin;

                        if(borderSkin != null) {
                            highlightBackground = borderSkin.createBackground(true);
                        }
                    }
                }

                // A row with its own style ignores odd/even alternation.
                if(rowSkin != null) {
                    // A new list is built when a new cell drawable was just made or no skin is
                    // cached. Otherwise the list in sectionCode from an earlier bind is reused.
                    if (cellSkin != null || holder.cache_code == null) {
                        updatedDrawable = new StateListDrawable();
                        updatedDrawable.addState(SegmentCollectionView.SELECTED_STATE, emptyBackground);
                        updatedDrawable.addState(SegmentCollectionView.PRESSED_STATE, highlightBackground);
                        updatedDrawable.addState(SegmentCollectionView.ENABLED_STATE, cellSkin);
                        holder.sectionCode = updatedDrawable;
                    } else{
                        updatedDrawable = holder.sectionCode;
                    }
                }
                else {
                    boolean isAlt = false;
                    // Alternation is on only when alternateRowSkin is set. location[1] is the row within
                    // its section, so rows 0, 1, 2 get the skin, alternateRowSkin and skin.
                    if(data.alternateRowSkin != null) {
                        location = data.fromAdapterPosition(position);
                        if(location != null) {
                            isAlt = location[1] % 2 != 0;
                        }
                    }
                    if(isAlt) {
                        // cache_primary was cleared above whenever alternateRowSkin is set, and
                        // alternation needs that skin, so this list is built anew on each odd-row
                        // bind.
                        if(holder.cache_primary != null) {
                            updatedDrawable = holder.cache_primary;
                        } else {
                            updatedDrawable = new StateListDrawable();
                            updatedDrawable.addState(SegmentCollectionView.SELECTED_STATE, emptyBackground);
                            updatedDrawable.addState(SegmentCollectionView.PRESSED_STATE, highlightBackground);
                            updatedDrawable.addState(SegmentCollectionView.ENABLED_STATE, primarySkin);
                            holder.cache_primary = updatedDrawable;
                        }
                    } else {
                        // A non-null secondarySkin means skin is set, so the even-row list is
                        // rebuilt with the fresh drawable.
                        if(secondarySkin != null || holder.cache_secondary == null) {
                            updatedDrawable = new StateListDrawable();
                            updatedDrawable.addState(SegmentCollectionView.SELECTED_STATE, emptyBackground);
                            updatedDrawable.addState(SegmentCollectionView.PRESSED_STATE, highlightBackground);
                            updatedDrawable.addState(SegmentCollectionView.ENABLED_STATE, secondarySkin);
                            holder.cache_secondary = updatedDrawable;
                        } else {
                            updatedDrawable = holder.cache_secondary;
                        }
                    }
                }

                selectionBehavior = data.selectionBehavior;
                // Remembered so the click handler can restore this background when another row
                // becomes selected.
                holder.currentBackground = updatedDrawable;
                view.setBackgroundDrawable(updatedDrawable);

                // Rows whose style says not visible are disabled and skip the click listener and
                // delegate setup.
                if(props != null && !props.clickable) {
                    view.setEnabled(false);
                } else {
                    view.setEnabled(true);
                    view.setOnClickListener(clickListener);
                    // 2: multiple selection, 1: single selection
                    if(selectionBehavior == 2 || selectionBehavior == 1) {
                        ViewCompat.setAccessibilityDelegate(view, accessibilityDelegate);
                    }
                }

                // Re-applies the selection highlight on rebind. The row at (selectedSection,
                // selectedRow) gets the focus (or pressed) skin and becomes selectedHolder. A -1
                // in either value means no selection.
                if(data.retainSelection) {
                    if(data.selectedSection != -1 && data.selectedRow != -1) {
                        // Only the holder whose position matches the stored section and row is
                        // highlighted and remembered.
                        pos = data.toAdapterPosition(data.selectedSection, data.selectedRow);

                        if(pos == position) {
                            Drawable backgroundDrawable;
                            // With neither focusSkin nor borderSkin set, the state-list background
                            // stays.
                            if ((backgroundDrawable = resolveDefaultBackground()) != null) {
                                view.setBackgroundDrawable(backgroundDrawable);
                            }
                            selectedHolder = holder;
                        }
                    }
                }
            }
        }

        // Last view bound for this item. A recycled view may later be rebound to another item.
        item.itemView = view;

        // Posted rather than called directly, so the layout request runs after the current bind
        // and layout pass finish.
        if(view instanceof FlexNativeView && holder.layoutRequired) {
            view.post(new Runnable() {
                @Override
                public final void run() {
                    ((FlexNativeView)view).requestLayout();
                }
            });
        }

        // Set last, because the click listener and accessibility delegate read the holder back
        // from this tag.
        view.setTag(holder);

        // Rows without a config keep whatever importance their view had from an earlier bind.
        if(item.accessibilityConfig != null) {
            Object config = item.accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
            // A non-nil value must be a Boolean, otherwise the cast throws.
            if(config != LuaNil.nil&&(Boolean)config) {
                if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The second call is the one that remains, hiding the row and all its
                    // descendants.
                    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                } else {
                    // Before API 16, only the spoken description is cleared.
                    view.setContentDescription("");
                }

            } else if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                // Undoes a hidden state left from an earlier bind of the recycled view.
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from createHolder, so the cast holds.
        bindHolder((RowHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // The count is the model's, including header, footer and section rows.
        return data.getItemCount();
    }

    /**
     * Returns -1 for an empty model. Other values come back to createHolder as the template key.
     */
    public int getItemViewType(int position) {
        if(data.getItemCount() == 0) {
            return -1;
        }
        return data.getViewType(position);
    }

    /**
     * Cleans every tracked container, releases those with JS clones in one batch, then forgets
     * them all. The removal count comes from getItemCount(), which reads the model, and the model
     * is not cleared here.
     */
    public final void release() {
        ArrayList arr = null;
        // Inside the loop, widget is the tracked container and shadows the field; this.widget
        // below is the owning widget.
        for (ContainerWidget widget : this.widgets) {
            widget.cleanup();
            if(widget.isJsObjectCloneCreated()){
                if(arr == null){
                    arr = new ArrayList();
                }
                arr.add(widget);
            }
        }
        if(arr != null){
            ValueUtils.releaseViews(this.widget, arr);
        }
        // Forgetting the containers here stops a second release from cleaning them again.
        this.widgets.clear();
        // RecyclerView throws IllegalStateException when notified during layout or scrolling. It
        // is logged here and dropped.
        try {
            this.notifyItemRangeRemoved(0, this.getItemCount());
        }catch(IllegalStateException e){
            KonyApplication.getKonyLoggerInstance().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        } 
    }

    public final void cleanupAnimations() {
        ContainerWidget widget;
        Iterator iterator = this.widgets.iterator();
        while(iterator.hasNext()){
            widget = (ContainerWidget)iterator.next();
            // Animations are stopped, but the containers stay tracked and are not released.
            widget.cleanAnimations(true);
        }
    }

    /**
     * Only a single item is reported. An unmapped location falls
     * back to a full refresh.
     */
    protected final void notifyRowsInserted(int section, int row, int dataStoreIndex) {
        try{
            // A location that does not map gives -1.
            int itemPos = data.toAdapterPosition(section, row);
            if(itemPos != -1) {
                this.notifyItemRangeInserted(itemPos, 1);
            } else {
                notifyDataSetChanged();
            }
        } catch(IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

    /**
     * Unlike notifyRowsInserted and updateRowAt, this takes an adapter position and an item
     * count. -1 means refresh everything.
     */
    protected final void notifyRowsRemoved(int position, int count) {
        try {
            if(position != -1) {
                notifyItemRangeRemoved(position, count);
            } else {
                notifyDataSetChanged();
            }
        } catch(IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

    /**
     * Reports a change of one row by section and row. An unmapped location refreshes everything,
     * and a notify error during layout or scrolling is logged and dropped.
     */
    protected final void updateRowAt(int section, int row, int i2){
        try {
            int itemPos = data.toAdapterPosition(section, row);
            if(itemPos != -1) {
                notifyItemRangeChanged(itemPos, 1);
            } else {
                notifyDataSetChanged();
            }
        } catch(IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

    /**
     * The holder highlighted under retainSelection. bindHolder and the click listener set it, and
     * the click listener restores its stored background before moving the highlight.
     */
    private RowHolder selectedHolder = null;
    /**
     * In selection modes the row's state is toggled and the row rebound. postRowEvent is then
     * called when the position maps to a section and row, with isSelected false outside selection
     * modes. When the model is dirty, the previous row's stored background is restored and the
     * clicked row takes the focusSkin or borderSkin drawable.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            boolean isSelected = false;
            try {
                // The tag was set by bindHolder, so it holds the holder of the row that was
                // clicked.
                RowHolder holder = (RowHolder)view.getTag();
                int behavior;
                int itemPosition;
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                behavior = data.selectionBehavior;
                itemPosition = holder.getAdapterPosition();
                if(behavior == 2 || behavior == 1) {
                    isSelected = toggleSelection(holder);
                    // The rebind runs on a later layout pass, after the code below has already set
                    // a background.
                    notifyItemChanged(itemPosition);
                }
                int sectionAndRow[];
                if ((sectionAndRow = data.fromAdapterPosition(itemPosition)) != null) {
                    // Outside selection modes, isSelected stays false.
                    postRowEvent(sectionAndRow[0], sectionAndRow[1], isSelected);
                }
                if (!data.retainSelection) {
                    // Without retainSelection, the highlight is left to the pressed and selected
                    // states of the row's state list.
                    return;
                }
                // On the first click there is no previous row, so the clicked row restores its own
                // background before being highlighted.
                if(selectedHolder == null) {
                    selectedHolder = holder;
                }
                selectedHolder.itemView.setBackgroundDrawable(selectedHolder.currentBackground);
                selectedHolder = holder;

                // Same order as resolveDefaultBackground. With neither skin, the clicked row keeps
                // the background it just had restored.
                if (data.focusSkin != null) {
                    holder.itemView.setBackgroundDrawable(data.focusSkin.createBackground(true));
                } else {
                    if (data.borderSkin != null) {
                        holder.itemView.setBackgroundDrawable(data.borderSkin.createBackground(true));
                    }
                }

            } catch (IllegalStateException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
            }
        }
    };

    /**
     * Receives every click on an enabled row that maps to a section and row, with the selection
     * state from toggleSelection.
     */
    protected abstract void postRowEvent(int section, int row, boolean selected);

    /**
     * Mode 1: selecting a new row clears the previous focusedItem, updates its image with
     * secondaryText and rebinds it. Selecting the row that is already selected leaves it selected.
     * Any other mode flips the flag. Returns the row's final state, or false when the position has
     * no item.
     */
    private boolean toggleSelection(RowHolder rowHolder) {
        Row selectedItem = null;
        try {
            int position = rowHolder.getAdapterPosition();

            if ((selectedItem = data.getRow(position)) == null) {
                return false;
            }

            if (data.selectionBehavior == 1) {
                //Behavior_SINGLE_SELECTION
                if (!selectedItem.selected) {
                    if (data.selectedItem != null) {
                        //Remove selected item if any
                        data.selectedItem.selected = false;

                        // The previous row's view, when it is a SelectionImageView, is reset to
                        // its metaInfo.normalValue.
                        ImageView view = data.selectedItem.metaInfo != null ? (ImageView) data.selectedItem.metaInfo.view : null;

                        if (view instanceof SelectionImageView) {
                            ((SelectionImageView) view).setImageSource(data.selectedItem.metaInfo.normalValue);
                        }

                        // If the previous row is no longer in the model, the index is -1 and no
                        // rebind is requested.
                        int index = data.indexOfRow(data.selectedItem);

                        if (index != -1) {
                            notifyItemChanged(index);
                        }
                    }

                    selectedItem.selected = true;
                }

                // Set even when the row was already selected, so the model always points at the
                // last row tapped.
                data.selectedItem = selectedItem;
            } else {
                //Behavior_MULTIPLE_SELECTION
                selectedItem.selected = !selectedItem.selected;
            }
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
        // After a caught exception, the row's flag is returned as it stood at that point.
        return selectedItem != null ? selectedItem.selected : false;
    }

    private boolean isRowSelected(RowHolder rowHolder) {
        // Reads the model's flag, so it matches what toggleSelection last wrote.
        Row row = data.getRow(rowHolder.getAdapterPosition());
        return row != null && row.selected;
    }

    /**
     * Positions are mapped to section and row before the model moves the item. The model changes
     * before notifyItemMoved, so the rebind sees the new order. If either position does not map,
     * nothing happens.
     */
    public final void moveRow(int oldPos, int newPos) {
        try {
            int[] from = data.fromAdapterPosition(oldPos);
            int[] to = data.fromAdapterPosition(newPos);

            if(from == null || to == null) {
                return;
            }

            data.moveItem(from, to);
            notifyItemMoved(oldPos, newPos);
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }


    /**
     * widget is null for header, footer and plain rows. The drawable fields are per-holder caches
     * reused across rebinds.
     */
    public final class RowHolder extends LuaViewHolder {
        /**
         * The cloned template container for data rows; it is null for header, footer and plain
         * rows. bindHolder sets the accessibility config on it.
         */
        public final ContainerWidget templateWidget;
        public int templateType;
        public LuaTable rowData;
        public LuaTable contextData;
        public LuaTable contextIndex;
        public LuaTable fullData;
        // what the segment's adapter keeps besides: the data it bound and the view it bound it to
        public Object itemData;
        public Object headerData;
        public Object boundData;
        public View boundView;

        /**
         * The background made for a section row and the Skin that made it; bindHolder compares the
         * Skin by identity to decide on reuse.
         */
        protected Drawable drawable;
        protected Skin cache_code;
        /**
         * Set on every bind of a data row; the click listener restores it when another row takes
         * the highlight.
         */
        protected StateListDrawable currentBackground;
        protected StateListDrawable cache_primary;
        protected StateListDrawable cache_secondary;
        protected StateListDrawable sectionCode;
        /**
         * Set only by createHolder, for flex containers.
         */
        private boolean layoutRequired = false;

        public RowHolder(View view, ContainerWidget widget) {
            super(view);
            this.templateWidget = widget;
            // the template clone runs the row's animations
            this.animation = widget;
        }
    }

}
