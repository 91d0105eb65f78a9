/*
 * Abstract list adapter that turns segment model entries into row views, either text rows or
 * cloned container widgets bound to row data. Row count and view types come from the IndexResolver
 * taken from the segment. Each row view carries a RowHolder tag with its section, row, item index,
 * drawables and widget, and recycled views reuse that holder instead of being rebuilt. Widget rows
 * get a state background from the row skin, from the selected skin on odd rows, or from the normal
 * skin. Clicks and accessibility go to one shared SegClickListener and SegAccessibilityDelegate,
 * and subclasses supply the skins, the row views and the selection callback.
 */
package ui.flex;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SelectionIconView;
import com.solvavo.api.ui.SelectionImageView;
import com.solvavo.api.ui.ContainerWidget;

import app.animation.FlexContainer;
import app.animation.FlexNativeView;
import com.solvavo.vm.LuaNil;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class LuaSegAdapter extends BaseAdapter {

    private static int instanceCounter = 0;

    /**
     * This holds the reference to the segment instance for which this adapter
     * is created.
     */
    protected SegmentModel segment;
    /**
     * Widgets created for the rows of this list.
     */
    private ArrayList createdWidgets = new ArrayList();
    /**
     * In mode 1, getView points this at a highlighted row, and SegClickListener resets that row's
     * icon and flag before it highlights the tapped one.
     */
    SegmentItem lastHighlighted = null; // Last highlighted item AKA selected item
    /**
     * Row view that currently shows the focused background; getView sets it when the focus cursor
     * matches the position, and SegClickListener swaps it on each click.
     */
    View selectedView = null;
    /**
     * One listener and one delegate serve every row; both find their row through the view's
     * RowHolder tag.
     */
    private View.OnClickListener clickListener = new SegClickListener(this);
    private AccessibilityDelegateCompat accessibilityDelegate = new SegAccessibilityDelegate(
            this);

    /**
     * Templates used by the rows; one view type per template.
     */
    private ArrayList items;

    /**
     * Creates the lua segment adapter.
     */
    public LuaSegAdapter(SegmentModel segment, ArrayList data) {
        super();
        this.segment = segment;
        // The resolver reference is taken once here, so if segment.resolver is reassigned later
        // this adapter keeps the old one.
        this.data = segment.resolver;
        // The second argument is the template list, which only feeds getViewTypeCount.
        this.items = data;
    }

    /**
     * Clears the highlighted item and the selected view.
     */
    public final void reset() {
        lastHighlighted = null;
        selectedView = null;
    }

    /**
     * Cleans up the widgets created for the rows of this list.
     */
    public final void clearViews() {
        if (KonyMain.DEBUG) {
            Log.d("KonyBaseAdaptor", "***Cleaning LuaSegUI Adapter Views***");
        }
        // Created only when needed, so releaseViews runs only if at least one widget has a cloned
        // JS object.
        ArrayList list = null;
        Iterator iterator = createdWidgets.iterator();
        while (iterator.hasNext()) {
            ContainerWidget widget = (ContainerWidget) iterator.next();
            widget.cleanup();
            // Widgets with a cloned JS object are released together afterwards.
            if (widget.isJsObjectCloneCreated()) {
                if (list == null) {
                    list = new ArrayList();
                }
                list.add(widget);
            }
        }
        if (list != null) {
            ValueUtils.releaseViews(segment, list);
        }
        // Emptied after cleanup so the next rows built by getView start a fresh tracking list.
        createdWidgets.clear();
    }

    /**
     * This method is overridden from BaseAdapter. Returns the number of items
     * in the segment
     */
    @Override
    public int getCount() {
        // With no entries list yet the count is zero and the list shows nothing.
        if (data.entries != null) {
            return data.entries.size();
        }
        return 0;
    }

    /**
     * This method is overridden from BaseAdapter. This method will be called
     * from ListView after {@link #getCount()} and will be potentially called
     * for each item in the list. Always returns null.
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * This method is overridden from BaseAdapter. This will return the position
     * of the item. Returns the index itself
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * This method is overridden from BaseAdapter. Returns the viewType at given
     * index. This will be used by the ListView to determine the views which are
     * of the same type in a view pool.
     */
    public int getItemViewType(int position) {
        if (data.entries != null) {
            // Each entry stores its template index as viewType, which the list's recycling expects
            // to lie between 0 and getViewTypeCount minus one.
            return ((SegmentItem) data.entries.get(position)).viewType;
        }
        // IGNORE_ITEM_VIEW_TYPE tells the list not to recycle a view for this position.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * This method is overridden from BaseAdapter. ViewType Count basically will
     * be the number of different Templates used for this segment.
     */
    public int getViewTypeCount() {
        // Each type for One Template.
        if (items != null) {
            int len = items.size();
            // The list needs at least one view type, so an empty template list still reports 1.
            return len > 0 ? len : 1;
        }
        return 1;
    }

    /**
     * Nil or false counts as visible and marks the row important for accessibility on Jelly Bean
     * and later. True hides the row and its descendants there, and on older versions only blanks
     * the content description.
     */
    private static void applyAccessibilityHidden(View view,
            Object accessibilityHidden) {
        if (accessibilityHidden == LuaNil.nil
                || !((Boolean) accessibilityHidden).booleanValue()) {
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            return;
        }
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // This second call replaces the first value, so the row and its children end up hidden
            // from accessibility services.
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
            view.setContentDescription("");
        }
    }

    /**
     * Returns the view at position. If convertView is null creates a view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the model item as per this position.
        int written = 0;
        // Drawables start null. They are filled from the skins for a new view or from the holder
        // for a recycled one, then saved back into the holder at the end.
        Drawable skinDrawable = null;
        Drawable emptyDrawable = null;
        Drawable normalDrawable = null;
        Drawable selectedDrawable = null;
        Drawable focusedDrawable = null;
        com.solvavo.api.ui.Skin skin = null;
        // getView is only called for positions below getCount, so the entries list is present
        // here.
        SegmentItem modelItem = (SegmentItem) data.entries.get(position);
        View rowView;
        RowHolder holder;

        // Rows built from a text item.
        if (modelItem.content instanceof TextItem) {
            TextItem item = (TextItem) modelItem.content;
            // A new text row gets a fresh holder: kind 0 becomes a plain TextView, any other kind
            // a widget view that is tracked for clearViews.
            if (convertView == null) {
                holder = new RowHolder(this);
                if (item.kind == 0) {
                    rowView = createTextView(item);
                } else {
                    rowView = createWidgetView(item);
                    // The widget has to be read from the tag now, because the tag is replaced by
                    // the holder at the end of getView.
                    ContainerWidget widget = (ContainerWidget) rowView.getTag();
                    createdWidgets.add(widget);
                    holder.widget = widget;
                }
            } else {
                // A recycled view keeps its holder, so only the text, or the widget's
                // accessibility config and bound data, are refreshed.
                rowView = convertView;
                holder = (RowHolder) rowView.getTag();
                if (item.kind == 0) {
                    ((TextView) rowView).setText(item.text);
                } else {
                    holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG,
                            item.accessibilityConfig);
                    segment.bindWidget(holder.widget, item.sectionData.map,
                            item.stateData);
                }
            }
            if (item.accessibilityConfig != null) {
                applyAccessibilityHidden(
                        rowView,
                        item.accessibilityConfig
                                .getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN));
            }
            holder.section = item.location.section;
            holder.row = item.location.row;
        } else {
            // Widget rows: the item's tag may carry its own skin, which comes before the adapter
            // skins when choosing the background.
            WidgetItem item = (WidgetItem) modelItem.content;
            ItemTag tag = item.itemTag;

            if (tag != null) {
                skin = tag.skin;
            }
            if (convertView == null) {
                holder = new RowHolder(this);
                // Adapter skins are turned into drawables only for a new view; recycled views
                // reuse the drawables stored in their holder.
                com.solvavo.api.ui.Skin normalSkin = getNormalSkin();
                com.solvavo.api.ui.Skin selectedSkin = getSelectedSkin();
                com.solvavo.api.ui.Skin disabledSkin = getDisabledSkin();
                com.solvavo.api.ui.Skin focusedSkin = getFocusedSkin();

                if (skin != null) {
                    skinDrawable = skin.createBackground(true);
                }
                if (normalSkin != null) {
                    normalDrawable = normalSkin.createBackground(true);
                }
                if (selectedSkin != null) {
                    selectedDrawable = selectedSkin.createBackground(true);
                }
                // With no focused skin, the disabled skin's background is used for the focused
                // state.
                if (focusedSkin != null) {
                    focusedDrawable = focusedSkin.createBackground(true);
                } else if (disabledSkin != null) {
                    focusedDrawable = disabledSkin.createBackground(true);
                }

                // Pressed rows show this transparent drawable.
                emptyDrawable = new ColorDrawable(
                        android.graphics.Color.TRANSPARENT);

                // The template widget is created once per item and cached on it; each new row view
                // gets its own clone, bound to the item's section data.
                ContainerWidget luaWidget = item.widget;
                if (luaWidget == null) {
                    luaWidget = segment.createWidget();
                    item.widget = luaWidget;
                }
                ContainerWidget widget = (ContainerWidget) luaWidget
                        .cloneForTemplate(segment);
                widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.accessibilityConfig);
                segment.bindWidget(widget, item.sectionData.map,
                        item.widget);
                rowView = widget.getWidget();

                createdWidgets.add(widget);
                holder.widget = widget;

                // Flex containers get an extra bind step, and needsLayout records whether the row
                // must request a layout after this call.
                if(widget instanceof FlexContainer) {
                    ValueUtils.bindWidget(widget, segment);
                    holder.needsLayout = ValueUtils.isLayoutRequired(holder.widget);
                }

            } else {
                rowView = convertView;
                holder = (RowHolder) rowView.getTag();

                ContainerWidget widget = holder.widget;
                widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.accessibilityConfig);
                segment.bindWidget(widget,
                        item.sectionData.map, item.widget);
                // written marks that the item skin differs from the one this recycled view last
                // used, which forces a new skin state drawable below.
                if (skin != null) {
                    // Set the drawable only if the skin has changed.
                    if (holder.skin != skin) {
                        written = 1;
                        skinDrawable = skin.createBackground(true);
                    }
                }

                // Adapter skins are not read again for recycled views; the drawables built when
                // the view was created are reused.
                normalDrawable = holder.normalDrawable;
                selectedDrawable = holder.selectedDrawable;
                focusedDrawable = holder.focusedDrawable;
                emptyDrawable = holder.emptyDrawable;
            }

            // Calculate actual item index if this segment has section headers.
            int actualIndex = position;
            if (item.location.headerIndex != -1) {
                actualIndex -= (item.location.section + 1);
            }

            // The holder caches one state drawable per background source, so a recycled view
            // builds a new one only when none is cached or its item skin changed.
            StateListDrawable mDrawable = null;
            if (skin != null) {
                if (holder.skinStateDrawable != null && written == 0) {
                    mDrawable = holder.skinStateDrawable;
                } else {
                    mDrawable = new StateListDrawable();
                    mDrawable.addState(SegmentList.STATE_PRESSED, emptyDrawable);
                    mDrawable.addState(SegmentList.STATE_FOCUSED, focusedDrawable);
                    mDrawable.addState(SegmentList.STATE_SELECTED, skinDrawable);
                    holder.skinStateDrawable = mDrawable;
                }
            } else if (selectedDrawable != null && (item.location.row % 2) != 0) {
                if (holder.selectedStateDrawable != null) {
                    mDrawable = holder.selectedStateDrawable;
                } else {
                    mDrawable = new StateListDrawable();
                    mDrawable.addState(SegmentList.STATE_PRESSED, emptyDrawable);
                    mDrawable.addState(SegmentList.STATE_FOCUSED, focusedDrawable);
                    mDrawable.addState(SegmentList.STATE_SELECTED, selectedDrawable);
                    holder.selectedStateDrawable = mDrawable;
                }
            } else {
                if (holder.normalStateDrawable != null) {
                    mDrawable = holder.normalStateDrawable;
                } else {
                    mDrawable = new StateListDrawable();
                    mDrawable.addState(SegmentList.STATE_PRESSED, emptyDrawable);
                    mDrawable.addState(SegmentList.STATE_FOCUSED, focusedDrawable);
                    mDrawable.addState(SegmentList.STATE_SELECTED, normalDrawable);
                    holder.normalStateDrawable = mDrawable;
                }
            }
            rowView.setBackgroundDrawable(mDrawable);

            // Disable the touch events if the item is not selectable.
            if (item.itemTag == null || item.itemTag.selectable) {
                // Selectable rows, including items without a tag, are enabled and report clicks;
                // modes 1 and 2 also get the checkable accessibility delegate.
                rowView.setEnabled(true);
                // Rows report clicks through the adapter's listener.
                rowView.setOnClickListener(clickListener);
                if (segment.mode == 2
                        || segment.mode == 1) {
                    ViewCompat.setAccessibilityDelegate(rowView,
                            accessibilityDelegate);
                }
            } else {
                // A disabled view does not deliver clicks, even if a recycled view still has the
                // listener set.
                rowView.setEnabled(false);
            }

            if (item.accessibilityConfig != null) {
                applyAccessibilityHidden(
                        rowView,
                        item.accessibilityConfig
                                .getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN));
            }

            // The cursor is the flat index of the focused row, or of the selected row when no
            // focus is set; it stays -1 when neither is set, which matches no position.
            if (segment.focusEnabled) {
                int cursor = -1;
                if (segment.focusRow != -1
                        && segment.focusSection != -1) {
                    cursor = data.flatIndexOf(segment.focusSection,
                            segment.focusRow);
                } else if (segment.selectionRow != -1
                        && segment.selectionSection != -1) {
                    cursor = data.flatIndexOf(segment.selectionSection,
                            segment.selectionRow);
                }
                // Granting focus to the focused index
                if (cursor == position) {
                    // The focused background overrides the state drawable set above, and the view
                    // is remembered so a later click can restore its state drawable.
                    if (focusedDrawable != null) {
                        rowView.setBackgroundDrawable(focusedDrawable);
                    }
                    selectedView = rowView;
                }
            }

            // Modes 1 and 2 need an indicator; a missing item tag is created from the section data
            // and stored on the item for reuse.
            if (segment.mode == 1
                    || segment.mode == 2) {
                if (tag == null || tag.indicator == null) {
                    tag = segment.createItemTag(item.sectionData);
                    item.itemTag = tag;
                }
                ImageView iconView = (ImageView) tag.indicator;
                // Set the indicator image for the row.
                if (iconView != null) {
                    String image = (String) segment.normalImage;
                    // If the item is highlighted then apply the
                    // selectedImage
                    // on top of it.
                    if (modelItem.highlighted) {
                        image = (String) segment.selectedImage;
                        // Only mode 1 tracks a single highlighted row, so the click listener can
                        // unhighlight it.
                        if (segment.mode == 1) {
                            lastHighlighted = item.location;
                        }
                    }
                    if (iconView instanceof SelectionImageView)
                        ((SelectionImageView) iconView).setImageSource(image);
                    else if (iconView instanceof SelectionIconView) {
                        ((SelectionIconView) iconView).setImageSource(image);
                    }
                }
            }

            // stateDrawable is what a click puts back on the previously focused row.
            holder.stateDrawable = mDrawable;
            holder.section = item.location.section;
            holder.row = item.location.row;
            holder.itemIndex = actualIndex;

            // Posted rather than run now, so the layout request comes after this binding call has
            // returned.
            if (rowView instanceof FlexNativeView && holder.needsLayout == true) 
                rowView.post(new ViewLayoutRunnable(this, rowView));
        }

        // Drawables and skin are saved for both row kinds; for text rows they are all null.
        holder.selectedDrawable = selectedDrawable;
        holder.normalDrawable = normalDrawable;
        holder.emptyDrawable = emptyDrawable;
        holder.focusedDrawable = focusedDrawable;
        holder.skin = skin;
        // The click listener, the accessibility delegate and later recycled calls all read this
        // holder back from the tag.
        rowView.setTag(holder);

        return rowView;
    }

    /**
     * Called by SegClickListener after each click with the row's section, row, header-adjusted
     * index and whether it ends up selected.
     */
    protected abstract void onRowSelected(int section, int row,
            int actualIndex, boolean predicate);

    /**
     * Builds the view for a text item of kind 0.
     */
    protected abstract View createTextView(TextItem item);

    /**
     * The returned view's tag must be the row's ContainerWidget, since getView reads the widget
     * from it.
     */
    protected abstract View createWidgetView(TextItem item);

    /**
     * Skins read when a new widget row is built; each may be null.
     */
    public abstract com.solvavo.api.ui.Skin getNormalSkin();

    public abstract com.solvavo.api.ui.Skin getDisabledSkin();


    public abstract com.solvavo.api.ui.Skin getSelectedSkin();

    public abstract com.solvavo.api.ui.Skin getFocusedSkin();
    /**
     * Holds the refernce of the data model.
     */
    private IndexResolver data;
}
