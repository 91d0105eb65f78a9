/*
 * Measures and places the child views of flex containers, and the items of a RecyclerView-backed
 * FlexLayoutManager. forDirection picks an engine subclass by layout type. Each child then goes
 * through one fixed pipeline: resolve width and height into measure specs, run the onPreMeasure
 * and onPostMeasure hooks, clamp to min and max, let the container measure the item, and position
 * it through the onLayoutStart and onLayoutEnd hooks. The results live in the FlexLayoutParams
 * frame, which is replaced before each pass. For the recycler, measureItemRect computes every
 * item's scrolled rect and attaches only the items that meet the viewable region;
 * layoutRecycledItem later revisits a single position.
 */
package app.layout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView.Recycler;
import android.support.v7.widget.RecyclerView.State;
import android.util.SparseArray;
import android.view.View;
import android.view.View.MeasureSpec;

import com.solvavo.api.ui.ParentWidthAware;

import java.util.ArrayList;

/**
 * The base class computes sizes only. Every position comes from the protected hooks, which are
 * no-ops here and are overridden by subclasses.
 */
public class FlexLayoutEngine
{
    // Raw bits of Double.NaN, marking an attribute that is not set
    private static final long INVALID_ATTRIBUTE_VALUE = 9221120237041090560L;
    /**
     * Sentinel compared against flexWidth and flexHeight. resolveWidth and resolveHeight turn it
     * into an UNSPECIFIED spec instead of a fixed size.
     */
    private static final long WRAP_CONTENT = -2L;
    // Unit whose value depends on the size of the parent container
    private static final long RELATIVE_UNIT = 536870912L;
    // No unit given, the parent's default unit applies
    private static final long DEFAULT_UNIT = 0L;

    /**
     * Shared by all callers and replaced by each forDirection call with a known type, so a nested
     * measureMainAxisSize call also replaces it.
     */
    private static FlexLayoutEngine instance;

    /**
     * Each call with 1, 2 or 3 creates and stores a fresh engine. Any other value returns the
     * engine stored by the previous call, or null if none has been stored yet.
     */
    public static FlexLayoutEngine forDirection(int flexDirection) {
        switch (flexDirection) {
            case 1:
                instance = new SpanLayoutRule();
                break;
            case 2:
                instance = new StartLayoutRule();
                break;
            case 3:
                instance = new WrapLayoutEngine();
                break;
        }
        return instance;
    }

    /**
     * Lays out every visible child of the container in index order. GONE (8) children are skipped
     * and are never passed on as a sibling. The container must also implement FlexItemHost because
     * of the cast below.
     */
    public final void layoutChildren(FlexContainer flexContainer) {
        View recyclerView = null;
        int globalChildCount = flexContainer.getChildCount();
        for (int i = 0; i < globalChildCount; i++) {
            if (flexContainer.getChildAt(i).getVisibility() != 8) {
                // Holds the previous visible child (null for the first), which is handed to
                // layoutChild so that subclasses can place this child relative to it.
                View recyclerViewParent = recyclerView;
                recyclerView = flexContainer.getChildAt(i);
                // Gives a ParentWidthAware child the container's width only once; a width it
                // already has is kept.
                if ((recyclerView instanceof ParentWidthAware)) {
                    ParentWidthAware scrollListConfigurator = (ParentWidthAware) recyclerView;
                    if (!scrollListConfigurator.hasParentWidth()) {
                        scrollListConfigurator.setParentWidth(MeasureSpec.getSize(flexContainer.getWidthMeasureSpec()));
                    }
                }
                FlexLayoutParams layoutParams = (FlexLayoutParams) recyclerView.getLayoutParams();
                // A fresh frame per pass, so no size or offset from an earlier layout leaks into
                // this one.
                layoutParams.frame = new ViewFrame();

                // Unit used to interpret the child's values: the child's own default unit if it
                // has one, otherwise the container's.
                long parentKey = getChildLayoutKey(flexContainer, recyclerView);
                measureView(flexContainer, recyclerView, layoutParams, parentKey);
                layoutChild(flexContainer, recyclerView, layoutParams, recyclerViewParent, parentKey);
                // Non-deferred containers are told about each child as soon as it is placed.
                // Deferred containers get that call from preLayoutChildren and postLayoutChildren
                // instead.
                if (!((FlexItemHost) flexContainer).isDeferredLayout()) {
                    ((FlexItemHost) flexContainer).onChildLayout(recyclerView);
                }
            }
        }
    }

    /**
     * Measures and positions one item, then calls View.layout with the frame shifted by the
     * offsets. For example, frame x=100, y=50, width=200, height=80 with offsets (30, 10) gives
     * layout(70, 40, 270, 120).
     */
    public final void layoutChildWithOffset(FlexContainer flexContainer, View flexItem, int xOffset, int yOffset) {
        FlexLayoutParams childLayoutParams = ((FlexItemHost) flexItem).getFlexLayoutParams();
        // Uses the container's default unit rather than getChildLayoutKey, and passes no sibling
        // to layoutChild.
        long parentKey = flexContainer.getDefaultUnit();
        measureView(flexContainer, flexItem, childLayoutParams, parentKey);
        layoutChild(flexContainer, flexItem, childLayoutParams, null, parentKey);
        flexItem.layout(childLayoutParams.frame.x - xOffset, childLayoutParams.frame.y - yOffset, childLayoutParams.frame.x + childLayoutParams.frame.width - xOffset, childLayoutParams.frame.y + childLayoutParams.frame.height - yOffset);
    }

    /**
     * Single-child form of layoutChildren. It also gives the params a fresh ItemExtras, so the
     * min, max and measured sizes of this pass are recorded there.
     */
    public final void measureAndPlaceChild(FlexContainer flexContainer, View flexItem, FlexLayoutParams flexLayoutParams) {
        View viewSibling = null;
        // The sibling is the child directly before this one by index, even if that child is GONE,
        // unlike layoutChildren which uses the previous visible child.
        int indexOfChild = ((FlexItemHost) flexContainer).indexOfChild(flexItem);
        if (indexOfChild > 0) {
            viewSibling = ((FlexItemHost) flexContainer).getChildAt(indexOfChild - 1);
        }
        // A GONE item keeps its old frame and extras untouched.
        if (flexItem.getVisibility() != 8) {
            View flexItemView = flexItem;
            if ((flexItemView instanceof ParentWidthAware)) {
                ParentWidthAware scrollListConfigurator = (ParentWidthAware) flexItemView;
                if (!scrollListConfigurator.hasParentWidth()) {
                    scrollListConfigurator.setParentWidth(MeasureSpec.getSize(flexContainer.getWidthMeasureSpec()));
                }
            }
            flexLayoutParams.frame = new ViewFrame();
            flexLayoutParams.extras = new ItemExtras();

            long parentKey = getChildLayoutKey(flexContainer, flexItem);
            measureView(flexContainer, flexItem, flexLayoutParams, parentKey);
            layoutChild(flexContainer, flexItem, flexLayoutParams, viewSibling, parentKey);
        }
    }

    /**
     * Runs measureItemRect for every adapter position in order and returns the largest right and
     * bottom edges in unscrolled content coordinates. With no items it returns {-1, -1}.
     * itemRectMap and invisibleItems are filled as a side effect.
     */
    public final int[] measureContentExtent(FlexLayoutManager flexLayoutManager, Recycler recycler, State state,  Rect rect, ArrayList<Integer> invisibleItems, SparseArray<Rect> itemRectMap) {
        // Starting at -1 lets the first item's edges, even at 0, replace the initial values.
        int[] extent = {-1, -1};
        int itemCount = state.getItemCount();
        for (int position = 0; position < itemCount; position++) {
            extent = measureItemRect(flexLayoutManager, position, recycler, rect, itemRectMap, invisibleItems, extent);
        }
        return extent;
    }

    /**
     * Computes one item's frame without a view where possible, records its scrolled rect, and
     * grows extent in place; the array passed in is returned. Only an item whose rect meets
     * viewableRegion gets a view from the recycler and stays attached. The others are added to
     * invisibleItems.
     */
    public final int[] measureItemRect(FlexLayoutManager layoutManager, int position, Recycler recycler, Rect viewableRegion, SparseArray<Rect> itemRectMap, ArrayList<Integer> invisibleItems, int[] extent) {
        View recycledView = null;
        FlexLayoutParams flexLP = layoutManager.getLayoutParamsAt(position);
        flexLP.frame = new ViewFrame();

        // Per-position unit, since no child view exists yet from which getChildLayoutKey could
        // read one.
        long parentKey = layoutManager.getDefaultUnitAt(position);
        // A dirty item whose height cannot be resolved from its params is measured from a real
        // view further down.
        boolean isDirty = layoutManager.isItemDirty(position);
        // The null view is allowed because this step only reads the params and the manager's
        // specs.
        measureViewBase(layoutManager, null, flexLP, parentKey);

        // An item with neither a set width nor a resolved width falls back to the value resolved
        // for "FlexContainerWidth", and its width is resolved again.
        if (flexLP.flexWidth == INVALID_ATTRIBUTE_VALUE && flexLP.frame.width == 0) {
            flexLP.flexWidth = ValueResolver.resolve("FlexContainerWidth");
            resolveWidth(layoutManager, flexLP, parentKey);
        }
        if (flexLP.flexHeight == INVALID_ATTRIBUTE_VALUE && flexLP.frame.height == 0) {
            // Dirty items skip the height fallback so that the frame height stays 0 and the
            // view-measuring branch below is taken.
            if (!isDirty) {
                flexLP.flexHeight = ValueResolver.resolve("FlexContainerHeight");
                resolveHeight(layoutManager, flexLP, parentKey);
            }
        }
        // From here on the frame holds plain pixel sizes rather than measure specs, which the rect
        // below needs.
        flexLP.frame.width = MeasureSpec.getSize(flexLP.frame.width);
        flexLP.frame.height = MeasureSpec.getSize(flexLP.frame.height);
        layoutChild(layoutManager, null, flexLP, null, parentKey);
        // At this point isDirty means a view has been fetched and added. The else branch clears it
        // so that later steps know no view exists yet.
        if (isDirty && flexLP.flexHeight == INVALID_ATTRIBUTE_VALUE && flexLP.frame.height == 0) {
            recycledView = recycler.getViewForPosition(position);
            int width = flexLP.frame.width;
            // From here the view's own params are used. The width already found is pinned as an
            // explicit px value, so the view is only measured for its height.
            flexLP = ((FlexItemHost) recycledView).getFlexLayoutParams();
            if (width != 0) {
                flexLP.flexWidth = FlexUtils.parseDimension(width + "px");
            }
            addAndMeasureView(layoutManager, recycledView, flexLP, parentKey);
            layoutChild(layoutManager, recycledView, flexLP, null, parentKey);
        } else {
            isDirty = false;
        }
        // Content-space rect. Its right and bottom update the extent before the scroll offset is
        // applied.
        Rect rect = new Rect(flexLP.frame.x, flexLP.frame.y, flexLP.frame.x + flexLP.frame.width, flexLP.frame.y + flexLP.frame.height);

        int requiredWidth = rect.right;
        int[] currentExtent = extent;
        if (requiredWidth > currentExtent[0]) {
            currentExtent[0] = rect.right;
        }
        if (rect.bottom > currentExtent[1]) {
            currentExtent[1] = rect.bottom;
        }

        // Negating the scroll offsets moves the rect into on-screen coordinates. For example,
        // y=300 and height 50 with scrollY=200 gives top 100 and bottom 150, while the extent
        // still records 350.
        int xOffset = -layoutManager.getScrollOffsetX();
        int yOffset = -layoutManager.getScrollOffsetY();

        rect.left += xOffset;
        rect.right += xOffset;
        rect.top += yOffset;
        rect.bottom += yOffset;

        // Every position gets a rect, visible or not, so layoutRecycledItem and later passes can
        // look it up.
        itemRectMap.put(position, rect);

        if (rect.intersects(viewableRegion.left, viewableRegion.top, viewableRegion.right, viewableRegion.bottom)) {
            // A dirty item already has an attached view from the branch above; otherwise one is
            // fetched here and given the computed width and height as px so that it measures to
            // the same box.
            if (!isDirty) {
                recycledView = recycler.getViewForPosition(position);
                int width = flexLP.frame.width;
                int height = flexLP.frame.height;

                flexLP = ((FlexItemHost) recycledView).getFlexLayoutParams();
                if (width != 0) {
                    flexLP.flexWidth = FlexUtils.parseDimension(width + "px");
                }
                if (height != 0) {
                    flexLP.flexHeight = FlexUtils.parseDimension(height + "px");
                }
                addAndMeasureView(layoutManager, recycledView, flexLP, parentKey);
                layoutChild(layoutManager, recycledView, flexLP, null, parentKey);
            }
            layoutViewAt(layoutManager, recycledView, flexLP, rect);
        } else {
            // A dirty item that turns out to be off-screen was already added to the manager, so it
            // is removed and recycled again. A clean off-screen item never got a view.
            if (isDirty) {
                layoutManager.removeAndRecycleView(recycledView, recycler);
            }
            invisibleItems.add(Integer.valueOf(position));
        }

        return extent;
    }

    /**
     * Attaches the view before measuring it, then clamps and applies its size. resolveWidth and
     * resolveHeight are not run, so the params' frame must already exist and hold the spec to
     * clamp.
     */
    public final void addAndMeasureView(FlexLayoutManager layoutManager, View flexItem, FlexLayoutParams childLayoutParams, long parentAttribute) {
        if ((flexItem instanceof ParentWidthAware)) {
            ParentWidthAware scrollListConfigurator = (ParentWidthAware) flexItem;
            if (!scrollListConfigurator.hasParentWidth()) {
                scrollListConfigurator.setParentWidth(MeasureSpec.getSize(layoutManager.getWidthMeasureSpec()));
            }
        }
        layoutManager.addView(flexItem);
        resolveMeasureSpecs(layoutManager, flexItem, childLayoutParams, parentAttribute);
        applyMeasuredSize(layoutManager, flexItem, childLayoutParams);
    }

    /**
     * Places the view with layoutDecorated, which allows for item decoration insets, and notifies
     * the manager. A nested layout runs only after its host item has its final bounds.
     */
    public static void layoutViewAt(FlexLayoutManager layoutManager, View view, FlexLayoutParams flexLayoutParams, Rect rect) {
        layoutManager.layoutDecorated(view, rect.left, rect.top, rect.right, rect.bottom);
        layoutManager.onItemLaidOut(view);
        if (flexLayoutParams.nestedLayout != null) {
            flexLayoutParams.nestedLayout.doLayout();
        }
    }

    /**
     * Full measuring pipeline. The hooks see the specs from resolveWidth and resolveHeight,
     * clamping follows the hooks, and applyMeasuredSize runs last and overwrites the frame with
     * the container's result.
     */
    private void measureView(FlexContainer flexContainer, View flexItem, FlexLayoutParams flexLayoutParams, long parentKey) {
        resolveWidth(flexContainer, flexLayoutParams, parentKey);
        resolveHeight(flexContainer, flexLayoutParams, parentKey);
        onPreMeasure(flexContainer, flexLayoutParams, parentKey);
        onPostMeasure(flexContainer, flexLayoutParams, parentKey);
        resolveMeasureSpecs(flexContainer, flexItem, flexLayoutParams, parentKey);
        applyMeasuredSize(flexContainer, flexItem, flexLayoutParams);
    }

    /**
     * The view-independent part of measureView, used for items that have no bound view yet.
     */
    private void measureViewBase(FlexContainer flexContainer, View flexItem, FlexLayoutParams childLayoutParams, long parentAttribute) {
        resolveWidth(flexContainer, childLayoutParams, parentAttribute);
        resolveHeight(flexContainer, childLayoutParams, parentAttribute);
        onPreMeasure(flexContainer, childLayoutParams, parentAttribute);
        onPostMeasure(flexContainer, childLayoutParams, parentAttribute);
    }

    /**
     * Only touches a dimension whose flex value is unset. It starts from a size already in the
     * frame, or from a MeasurableView's default. It then clamps to min and max, measuring the view
     * unconstrained when nothing else gives a size, and writes the result back as an EXACTLY spec
     * (1073741824). Negative sizes become 0.
     */
    private void resolveMeasureSpecs(FlexContainer flexContainer, View flexItem, FlexLayoutParams flexLayoutParams, long parentKey) {
        int width = 0;
        int height = 0;
        if (flexLayoutParams.flexWidth == INVALID_ATTRIBUTE_VALUE) {
            if (flexLayoutParams.frame.width != 0) {
                width = MeasureSpec.getSize(flexLayoutParams.frame.width);
            } else if ((flexItem instanceof MeasurableView)) {
                width = (int) FlexUtils.toPixels(((MeasurableView) flexItem).getDefaultWidth(), parentKey, flexContainer.getWidthMeasureSpec());
            }
            // Example: min 40, measured width 120, max 100. This branch gives max(120, 40) = 120
            // and stores an EXACTLY 120 spec. The max branch then finds the frame set, skips
            // measuring, and gives min(120, 100) = 100.
            if (!(flexLayoutParams.minWidth == INVALID_ATTRIBUTE_VALUE)) {
                int minWidth = (int) FlexUtils.toPixels(flexLayoutParams.minWidth, parentKey, flexContainer.getWidthMeasureSpec());
                // Only a view with no frame width and no default width is measured here. If a
                // height spec is known, the view is measured against it so that wrapping content
                // yields a consistent width.
                if (!(flexLayoutParams.frame.width != 0 || (flexItem instanceof MeasurableView))) {
                    int widthSpec = MeasureSpec.makeMeasureSpec(0, 0);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0, 0);
                    if (flexLayoutParams.frame.height != 0) {
                        heightSpec = flexLayoutParams.frame.height;
                    }
                    flexItem.measure(widthSpec, heightSpec);
                    width = flexItem.getMeasuredWidth();
                }
                width = Math.max(width, minWidth);
                flexItem.setMinimumWidth(minWidth);
                if (flexLayoutParams.extras != null) {
                    flexLayoutParams.extras.minWidth = (long) minWidth;
                }
                flexLayoutParams.frame.width = MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, 1073741824);
            } else {
                // Without a min, any minimum width set on the view in an earlier pass is reset to
                // 0.
                if( flexLayoutParams.extras != null ) {
                    flexLayoutParams.extras.minWidth = 0;
                }
                flexItem.setMinimumWidth(0);
            }
            if (!(flexLayoutParams.maxWidth == INVALID_ATTRIBUTE_VALUE)) {
                int maxWidth = (int) FlexUtils.toPixels(flexLayoutParams.maxWidth, parentKey, flexContainer.getWidthMeasureSpec());
                // Measuring with an AT_MOST spec of maxWidth lets the view report a width that
                // already respects the limit.
                if (!(flexLayoutParams.frame.width != 0 || (flexItem instanceof MeasurableView))) {
                    int widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0, 0);
                    if (flexLayoutParams.frame.height != 0) {
                        heightSpec = flexLayoutParams.frame.height;
                    }
                    flexItem.measure(widthSpec, heightSpec);
                    width = flexItem.getMeasuredWidth();
                }
                width = Math.min(width, maxWidth);
                if (flexLayoutParams.extras != null) {
                    flexLayoutParams.extras.maxWidth = (long) maxWidth;
                }
                flexLayoutParams.frame.width = MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, 1073741824);
            }
            // A MeasurableView always ends with an EXACTLY spec of its default width, even when no
            // min or max is set and even when that width is 0.
            if( flexItem instanceof MeasurableView ){
                flexLayoutParams.frame.width = MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, 1073741824);
            }
        }
        if (flexLayoutParams.flexHeight == INVALID_ATTRIBUTE_VALUE) {
            if (flexLayoutParams.frame.height != 0) {
                height = MeasureSpec.getSize(flexLayoutParams.frame.height);
            } else {
                // An unset height starts from the MeasurableView default. A WrappableView with
                // auto height replaces it with the height of its content, and the default stays as
                // the fallback.
                if ((flexItem instanceof MeasurableView)) {
                    height = (int) FlexUtils.toPixels(((MeasurableView) flexItem).getDefaultHeight(), parentKey, flexContainer.getHeightMeasureSpec());
                }
                if (((flexItem instanceof WrappableView)) && ((WrappableView) flexItem).isAutoHeight()) {
                    height = measureMainAxisSize(flexItem, height);
                }
            }
            // Same min and max rules as for width, with the roles of the width and height specs
            // swapped.
            if (!(flexLayoutParams.minHeight == INVALID_ATTRIBUTE_VALUE)) {
                int minHeight = (int) FlexUtils.toPixels(flexLayoutParams.minHeight, parentKey, flexContainer.getHeightMeasureSpec());
                if (!(flexLayoutParams.frame.height != 0 || (flexItem instanceof MeasurableView))) {
                    int widthSpec = MeasureSpec.makeMeasureSpec(0, 0);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0, 0);
                    if (flexLayoutParams.frame.width != 0) {
                        widthSpec = flexLayoutParams.frame.width;
                    }
                    flexItem.measure(widthSpec, heightSpec);
                    height = flexItem.getMeasuredHeight();
                }
                height = Math.max(height, minHeight);
                flexItem.setMinimumHeight(minHeight);
                if (flexLayoutParams.extras != null) {
                    flexLayoutParams.extras.minHeight = (long) minHeight;
                }
                flexLayoutParams.frame.height = MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, 1073741824);
            } else {
                if(flexLayoutParams.extras != null) {
                    flexLayoutParams.extras.minHeight = 0;
                }
                flexItem.setMinimumHeight(0);
            }
            if (!(flexLayoutParams.maxHeight == INVALID_ATTRIBUTE_VALUE)) {
                int maxHeight = (int) FlexUtils.toPixels(flexLayoutParams.maxHeight, parentKey, flexContainer.getHeightMeasureSpec());
                if (!(flexLayoutParams.frame.height != 0 || (flexItem instanceof MeasurableView))) {
                    int widthSpec = MeasureSpec.makeMeasureSpec(0, 0);
                    int heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                    if (flexLayoutParams.frame.width != 0) {
                        widthSpec = flexLayoutParams.frame.width;
                    }
                    flexItem.measure(widthSpec, heightSpec);
                    height = flexItem.getMeasuredHeight();
                }
                height = Math.min(height, maxHeight);
                if (flexLayoutParams.extras != null) {
                    flexLayoutParams.extras.maxHeight = (long) maxHeight;
                }
                flexLayoutParams.frame.height = MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, 1073741824);
            }
            if( flexItem instanceof MeasurableView ) {
                flexLayoutParams.frame.height = MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, 1073741824);
            }
        }

    }
    /**
     * Returns the height that the content of flexItem needs. For a FlexContainer it measures and
     * lays out every visible child, then takes the largest child bottom for layout types 1 and 2,
     * or the sum for type 3; other types give 0. For any other view it measures the view with an
     * unspecified height. mainAxisSize is returned only when a child's vertical values depend on
     * the container.
     */
    public final int measureMainAxisSize( View flexItem, int mainAxisSize ){
        int height = 0;
        if( flexItem instanceof FlexContainer ) {
            FlexContainer flexContainer = (FlexContainer) flexItem;
            int childCount = flexContainer.getChildCount();
            for( int i = 0; i < childCount; i++ ){
                int childExtent = 0;
                View flexItemChild = flexContainer.getChildAt(i);
                if( flexItemChild.getVisibility() != View.GONE ) {
                    long parentKey = getChildLayoutKey(flexContainer, flexItemChild);
                    FlexLayoutParams childLayoutParams = (FlexLayoutParams) flexItemChild.getLayoutParams();
                    boolean canMeasure = true;
                    // A value counts as relative if its own unit is RELATIVE_UNIT, or if it has no
                    // unit and the child's key is RELATIVE_UNIT.
                    if (childLayoutParams.centerY != INVALID_ATTRIBUTE_VALUE) {
                        long attrCenterY = FlexUtils.getUnit(childLayoutParams.centerY);
                        if( attrCenterY == RELATIVE_UNIT || ( (attrCenterY== DEFAULT_UNIT )&& ( parentKey == RELATIVE_UNIT ) ) ){
                            canMeasure = false;
                        }
                    }
                    if( childLayoutParams.top != INVALID_ATTRIBUTE_VALUE ) {
                        long attrTop = FlexUtils.getUnit(childLayoutParams.top);
                        if( attrTop == RELATIVE_UNIT || ( (attrTop== DEFAULT_UNIT )&& ( parentKey == RELATIVE_UNIT ) ) ){
                            canMeasure = false;
                        }
                    }
                    if( childLayoutParams.bottom != INVALID_ATTRIBUTE_VALUE ) {
                        long attrBottom =  FlexUtils.getUnit( childLayoutParams.bottom );
                        if( attrBottom == RELATIVE_UNIT || ( (attrBottom== DEFAULT_UNIT )&& ( parentKey == RELATIVE_UNIT ) ) ){
                            canMeasure = false;
                        }
                    }
                    if( childLayoutParams.flexHeight != INVALID_ATTRIBUTE_VALUE ){
                        long attrHeight = FlexUtils.getUnit(childLayoutParams.flexHeight);
                        if( attrHeight == RELATIVE_UNIT || ( (attrHeight== DEFAULT_UNIT )&& ( parentKey == RELATIVE_UNIT ) ) ){
                            canMeasure = false;
                        }
                    }
                    if( childLayoutParams.minHeight != INVALID_ATTRIBUTE_VALUE ){
                        long attrMinHeight = FlexUtils.getUnit(childLayoutParams.minHeight);
                        if( attrMinHeight == RELATIVE_UNIT || ( (attrMinHeight== DEFAULT_UNIT )&& ( parentKey == RELATIVE_UNIT ) ) ){
                            canMeasure = false;
                        }
                    }
                    if( childLayoutParams.maxHeight != INVALID_ATTRIBUTE_VALUE ){
                        long attrMaxHeight = FlexUtils.getUnit(childLayoutParams.maxHeight);
                        if( attrMaxHeight == RELATIVE_UNIT || ( (attrMaxHeight== DEFAULT_UNIT )&& ( parentKey == RELATIVE_UNIT ) )  ){
                            canMeasure = false;
                        }
                    }
                    // A vertical value relative to this container cannot be resolved from its children
                    if( canMeasure == false ){
                        return mainAxisSize;
                    }
                    // The child is laid out for real here, so its frame is replaced and
                    // onChildLayout may fire as part of the measuring.
                    FlexLayoutParams flexLayoutParams = childLayoutParams;
                    flexLayoutParams.frame = new ViewFrame();

                    // Uses the engine for the container's own layout type. This replaces the
                    // shared instance, and onPostMeasure is not run for these children.
                    FlexLayoutEngine currentRule = FlexLayoutEngine.forDirection(((FlexItemHost) flexContainer).getLayoutType());
                    if (flexItemChild instanceof ParentWidthAware) {
                        ParentWidthAware scrollListConfigurator = (ParentWidthAware) flexItemChild;
                        if (!scrollListConfigurator.hasParentWidth()) {
                            scrollListConfigurator.setParentWidth(MeasureSpec.getSize(flexContainer.getWidthMeasureSpec()));
                        }
                    }
                    // Resolve width...
                    resolveWidth(flexContainer, flexLayoutParams, parentKey);
                    // Resolve height...
                    resolveHeight(flexContainer, flexLayoutParams, parentKey);
                    // Allow for any pre-measure functions
                    currentRule.onPreMeasure(flexContainer, flexLayoutParams, parentKey);
                    // Resolve Flex max/min dimensions
                    currentRule.resolveMeasureSpecs(flexContainer, flexItemChild, flexLayoutParams, parentKey);
                    // Apply resolved dimensions
                    applyMeasuredSize(flexContainer, flexItemChild, flexLayoutParams);

                    View flexItemSibling = null;
                    // The preceding sibling by index, which may be GONE, as in
                    // measureAndPlaceChild.
                    int indexOfChild = ((FlexItemHost) flexContainer).indexOfChild(flexItemChild);
                    if (indexOfChild > 0) {
                        flexItemSibling = ((FlexItemHost) flexContainer).getChildAt(indexOfChild - 1);
                    }
                    currentRule.layoutChild(flexContainer, flexItemChild, flexLayoutParams, flexItemSibling, parentKey);
                    // The deferred check and the onChildLayout call go to flexItem, the container
                    // being measured.
                    if (!((FlexItemHost) flexItem).isDeferredLayout()) {
                        ((FlexItemHost) flexItem).onChildLayout(flexItemChild);
                    }

                    FlexLayoutParams layoutParams = (FlexLayoutParams) flexItemChild.getLayoutParams();
                    //Resolve the vertical extent of the child
                    if (layoutParams.centerY != INVALID_ATTRIBUTE_VALUE) {
                        // With centerY and an explicit height the bottom is center plus half the
                        // height. For example, center 100 and height 40 give 120.
                        if (layoutParams.flexHeight != INVALID_ATTRIBUTE_VALUE) {
                            childExtent = (int) FlexUtils.toPixels(layoutParams.centerY, parentKey, flexContainer.getHeightMeasureSpec()) + (int) FlexUtils.toPixels(layoutParams.flexHeight, parentKey, flexContainer.getHeightMeasureSpec()) / 2;
                        } else if (layoutParams.top != INVALID_ATTRIBUTE_VALUE) {
                            // With centerY and top but no height, type 1 mirrors the top inset
                            // around the center. For example, top 20 and center 50 give (50 - 20)
                            // * 2 + 20 = 80. Types 2 and 3 use the center plus half the measured
                            // frame height; any other type leaves the extent at 0.
                            int centerInset = (int) FlexUtils.toPixels(layoutParams.centerY, parentKey, flexContainer.getHeightMeasureSpec());
                            int topInset = (int) FlexUtils.toPixels(layoutParams.top, parentKey, flexContainer.getHeightMeasureSpec());
                            switch (((FlexItemHost) flexContainer).getLayoutType()) {
                                case 1:
                                    childExtent = (centerInset - topInset) * 2 + topInset;
                                    break;
                                case 2:
                                case 3:
                                    childExtent = centerInset + layoutParams.frame.height / 2;
                                    break;
                            }
                        } else {
                            // centerY alone: the center plus half the frame height as set by
                            // applyMeasuredSize.
                            childExtent = (int) FlexUtils.toPixels(layoutParams.centerY, parentKey, flexContainer.getHeightMeasureSpec()) + layoutParams.frame.height / 2;
                        }
                    } else if (layoutParams.top != INVALID_ATTRIBUTE_VALUE) {
                        // top with an explicit height adds the two; without one it adds the
                        // measured frame height.
                        if (layoutParams.flexHeight != INVALID_ATTRIBUTE_VALUE) {
                            childExtent = (int) FlexUtils.toPixels(layoutParams.top, parentKey, flexContainer.getHeightMeasureSpec()) + (int) FlexUtils.toPixels(layoutParams.flexHeight, parentKey, flexContainer.getHeightMeasureSpec());
                        } else {
                            childExtent = (int) FlexUtils.toPixels(layoutParams.top, parentKey, flexContainer.getHeightMeasureSpec()) + layoutParams.frame.height;
                        }
                    } else if (layoutParams.flexHeight != INVALID_ATTRIBUTE_VALUE) {
                        // With no position, the explicit height or else the measured frame height
                        // is the extent.
                        childExtent = (int) FlexUtils.toPixels(layoutParams.flexHeight, parentKey, flexContainer.getHeightMeasureSpec());
                    } else {
                        childExtent = layoutParams.frame.height;
                    }
                    //Add the bottom inset
                    if (layoutParams.bottom != INVALID_ATTRIBUTE_VALUE) {
                        // The bottom inset extends the space the child occupies below itself.
                        childExtent += (int) FlexUtils.toPixels(layoutParams.bottom, parentKey, flexContainer.getHeightMeasureSpec());
                    }
                }
                // Runs for GONE children as well; their extent stays 0, so it changes neither the
                // maximum nor the sum.
                switch ( ((FlexItemHost) flexContainer).getLayoutType() ) {
                    case 1:
                    case 2:
                        if( childExtent > height ){
                            height = childExtent;
                        }
                        break;
                    case 3:
                        height += childExtent;
                        break;
                }
            }

        } else {
            // A plain view is measured with its frame width spec when one is set, so that wrapped
            // text gets its real height.
            FlexLayoutParams layoutParams = (FlexLayoutParams) flexItem.getLayoutParams();
            int widthSpec = MeasureSpec.makeMeasureSpec(0, 0);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, 0);
            if (layoutParams.frame.width != 0) {
                widthSpec = layoutParams.frame.width;
            }
            flexItem.measure(widthSpec, heightSpec);
            height = flexItem.getMeasuredHeight();
        }

        return height;
    }

    /**
     * A set width becomes an EXACTLY spec, with negative results clamped to 0. WRAP_CONTENT
     * becomes an UNSPECIFIED spec (mode 0) built from the container's width spec value. An unset
     * width leaves the frame as it is.
     */
    private static void resolveWidth(FlexContainer flexContainer, FlexLayoutParams flexLayoutParams, long parentKey) {
        if (!(flexLayoutParams.flexWidth == INVALID_ATTRIBUTE_VALUE || flexLayoutParams.flexWidth == WRAP_CONTENT)) {
            int flexItemWidth = (int) FlexUtils.toPixels(flexLayoutParams.flexWidth, parentKey, flexContainer.getWidthMeasureSpec());
            flexLayoutParams.frame.width = View.MeasureSpec.makeMeasureSpec(flexItemWidth > 0 ? flexItemWidth : 0, 1073741824);
        } else if (flexLayoutParams.flexWidth == WRAP_CONTENT) {
            flexLayoutParams.frame.width = View.MeasureSpec.makeMeasureSpec(flexContainer.getWidthMeasureSpec(), 0);
        }
    }

    /**
     * Subclass hook, run after both dimensions are resolved and before min and max clamping.
     */
    protected void onPreMeasure(FlexContainer flexContainer, FlexLayoutParams flexLayoutParams, long parentKey) {
    }

    /**
     * Height counterpart of resolveWidth, interpreted against the container's height spec.
     */
    private static void resolveHeight(FlexContainer flexContainer, FlexLayoutParams flexLayoutParams, long parentKey) {
        if (!(flexLayoutParams.flexHeight == INVALID_ATTRIBUTE_VALUE || flexLayoutParams.flexHeight == WRAP_CONTENT)) {
            int flexItemHeight = (int) FlexUtils.toPixels(flexLayoutParams.flexHeight, parentKey, flexContainer.getHeightMeasureSpec());
            flexLayoutParams.frame.height = MeasureSpec.makeMeasureSpec(flexItemHeight > 0 ? flexItemHeight : 0, 1073741824);
        } else if (flexLayoutParams.flexHeight == WRAP_CONTENT) {
            flexLayoutParams.frame.height = MeasureSpec.makeMeasureSpec(flexContainer.getHeightMeasureSpec(), 0);
        }
    }

    /**
     * Subclass hook, run after onPreMeasure. measureViewBase callers stop after it, with no view
     * measurement.
     */
    protected void onPostMeasure(FlexContainer flexContainer, FlexLayoutParams flexLayoutParams, long parentKey) {
    }

    /**
     * The container decides the final size, which overwrites whatever the frame held. When extras
     * exist, the size is also stored there, and it stands in as the max for any dimension without
     * an explicit max.
     */
    private static void applyMeasuredSize( FlexContainer flexContainer, View flexItem, FlexLayoutParams flexLayoutParams) {

        int[] dimensions = flexContainer.measureItem(flexItem, flexLayoutParams);
        flexLayoutParams.frame.width = dimensions[0];
        flexLayoutParams.frame.height = dimensions[1];
        if (flexLayoutParams.extras != null) {
            flexLayoutParams.extras.width = (long) flexLayoutParams.frame.width;
            flexLayoutParams.extras.height = (long) flexLayoutParams.frame.height;
            if( flexLayoutParams.maxWidth == INVALID_ATTRIBUTE_VALUE ){
                flexLayoutParams.extras.maxWidth = (long) flexLayoutParams.frame.width;
            }
            if( flexLayoutParams.maxHeight == INVALID_ATTRIBUTE_VALUE ){
                flexLayoutParams.extras.maxHeight = (long) flexLayoutParams.frame.height;
            }
        }
    }

    /**
     * The base class only calls the two hooks in order and never sets a position itself. Callers
     * pass the preceding sibling (or null) as flexItemParent, and the view may be null when no
     * view is bound.
     */
    protected void layoutChild( FlexContainer flexContainer, View flexItem, FlexLayoutParams flexLayoutParams, View flexItemParent, long parentKey) {
        onLayoutStart(flexContainer, flexLayoutParams, flexItemParent, parentKey);

        onLayoutEnd(flexContainer, flexLayoutParams, flexItemParent, parentKey);
    }

    protected void onLayoutStart(FlexContainer flexContainer, FlexLayoutParams flexLayoutParams, View flexItemParent, long parentKey) {
    }

    protected void onLayoutEnd(FlexContainer flexContainer, FlexLayoutParams flexLayoutParams, View flexItemParent, long parentKey) {
    }

    /**
     * Starts from the container's default unit. A FlexItemHost child uses its own unit instead. A
     * ViewGroupWrapper takes the unit of its first child, which must be a FlexItemHost.
     */
    private static long getChildLayoutKey(FlexContainer flexContainer, View flexItem) {
        long parentKey = flexContainer.getDefaultUnit();
        if ((flexItem instanceof FlexItemHost)) {
            parentKey = ((FlexItemHost) flexItem).getDefaultUnit();
        } else if ((flexItem instanceof ViewGroupWrapper)) {
            parentKey = ((FlexItemHost) ((ViewGroupWrapper) flexItem).getChildAt(0)).getDefaultUnit();
        }
        return parentKey;
    }

    /**
     * Revisits one position after a change. An item listed as invisible is measured without a view
     * and attached only if its rect now meets the viewable region. An item already attached is
     * measured through its view and forced to the new size and place. Either way its scrolled rect
     * in itemsRectMap is replaced.
     */
    public final void layoutRecycledItem(FlexLayoutManager layoutManager, Recycler recycler, Rect viewableRegion, SparseArray<Rect> itemsRectMap, int position, ArrayList<Integer> invisibleItems) {

        if (invisibleItems.contains(position)) {
            View flexItem = null;
            FlexLayoutParams childLayoutParams = layoutManager.getLayoutParamsAt(position);
            childLayoutParams.frame = new ViewFrame();
            long parentAttribute = layoutManager.getDefaultUnitAt(position);
            // flexItem is still null here, so the measuring and the layout hooks work from the
            // stored params alone.
            measureViewBase(layoutManager, flexItem, childLayoutParams, parentAttribute);
            layoutChild(layoutManager, flexItem, childLayoutParams, flexItem, parentAttribute);

            // The frame still holds specs after measureViewBase, so only their size parts form the
            // rect.
            int measuredWidth = MeasureSpec.getSize(childLayoutParams.frame.width);
            int measuredHeight = MeasureSpec.getSize(childLayoutParams.frame.height);

            int xOffset = -layoutManager.getScrollOffsetX();
            int yOffset = -layoutManager.getScrollOffsetY();

            Rect rect = new Rect(childLayoutParams.frame.x, childLayoutParams.frame.y, childLayoutParams.frame.x + measuredWidth, childLayoutParams.frame.y + measuredHeight);
            Rect itemsRect = new Rect();

            itemsRect.left = rect.left + xOffset;
            itemsRect.right = rect.right + xOffset;
            itemsRect.top = rect.top + yOffset;
            itemsRect.bottom = rect.bottom + yOffset;

            itemsRectMap.put(position, itemsRect);

            // An item that is still off-screen stays in invisibleItems with only its rect updated.
            if (itemsRect.intersects(viewableRegion.left, viewableRegion.top, viewableRegion.right, viewableRegion.bottom)) {
                flexItem = recycler.getViewForPosition(position);
                FlexLayoutParams layoutParams = ((FlexItemHost) flexItem).getFlexLayoutParams();
                addAndMeasureView(layoutManager, flexItem, layoutParams, parentAttribute);
                layoutChild(layoutManager, flexItem, layoutParams, null, parentAttribute);
                layoutViewAt(layoutManager, flexItem, layoutParams, itemsRect);
                // Removing by index avoids ArrayList.remove(int) taking the position itself as an
                // index.
                invisibleItems.remove(invisibleItems.indexOf(Integer.valueOf(position)));
                // Flags the manager that an item was attached during this update.
                layoutManager.layoutDirty = true;
            }

        } else {
            // This branch expects the view at this position to be attached, since only positions
            // missing from invisibleItems reach it.
            View view = layoutManager.findViewByPosition(position);
            FlexLayoutParams flexLP = ((FlexItemHost) view).getFlexLayoutParams();
            long parentAttribute = layoutManager.getDefaultUnitAt(position);
            measureViewBase(layoutManager, view, flexLP, parentAttribute);
            layoutChild(layoutManager, view, flexLP, null, parentAttribute);

            int measuredWidth = MeasureSpec.getSize(flexLP.frame.width);
            int measuredHeight = MeasureSpec.getSize(flexLP.frame.height);
            Rect rect = new Rect(flexLP.frame.x, flexLP.frame.y, flexLP.frame.x + measuredWidth, flexLP.frame.y + measuredHeight);

            int xOffset = -layoutManager.getScrollOffsetX();
            int yOffset = -layoutManager.getScrollOffsetY();
            Rect itemsRect = new Rect();

            itemsRect.left = rect.left + xOffset;
            itemsRect.right = rect.right + xOffset;
            itemsRect.top = rect.top + yOffset;
            itemsRect.bottom = rect.bottom + yOffset;

            itemsRectMap.put(position, itemsRect);
            // forceLayout makes sure the exact measure below is not skipped because of an earlier
            // measure result.
            view.forceLayout();
            view.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
            layoutManager.layoutDecorated(view, itemsRect.left, itemsRect.top, itemsRect.right, itemsRect.bottom);
        }
    }

    /**
     * Second pass over the visible children, in the same order and with the same
     * previous-visible-sibling tracking as layoutChildren. It runs the onPostLayoutChild hook and,
     * for deferred containers only, calls onChildLayout.
     */
    public final void postLayoutChildren(FlexContainer flexContainer) {
        View recyclerView = null;
        int globalChildCount = flexContainer.getChildCount();
        for (int i = 0; i < globalChildCount; i++) {
            if (flexContainer.getChildAt(i).getVisibility() != 8) {
                View recyclerViewParent = recyclerView;
                recyclerView = flexContainer.getChildAt(i);
                if ((recyclerView instanceof ParentWidthAware)) {
                    ParentWidthAware scrollListConfigurator = (ParentWidthAware) recyclerView;
                    if (!scrollListConfigurator.hasParentWidth()) {
                        scrollListConfigurator.setParentWidth(MeasureSpec.getSize(flexContainer.getWidthMeasureSpec()));
                    }
                }
                FlexLayoutParams layoutParams = (FlexLayoutParams) recyclerView.getLayoutParams();

                getChildLayoutKey(flexContainer, recyclerView);

                //Allow for any post-child-layout renders
                onPostLayoutChild(flexContainer, layoutParams, recyclerViewParent);
                if (((FlexItemHost) flexContainer).isDeferredLayout()) {
                    ((FlexItemHost) flexContainer).onChildLayout(recyclerView);
                }

            }
        }
    }

    /**
     * Subclass hook run once per visible child in postLayoutChildren; the base does nothing.
     */
    protected void onPostLayoutChild(FlexContainer flexContainer, FlexLayoutParams flexLayoutParams, View recyclerViewParent) {
    }

    /**
     * Pass over the visible children before layout, the mirror of postLayoutChildren. It runs
     * onPreLayoutChild and calls onChildLayout only when the container defers layout.
     */
    public final void preLayoutChildren(FlexContainer flexContainer) {
        View recyclerView = null;
        int globalChildCount = flexContainer.getChildCount();
        for (int i = 0; i < globalChildCount; i++) {
            if ( flexContainer.getChildAt(i).getVisibility() != 8) {
                View recyclerViewParent = recyclerView;
                recyclerView = flexContainer.getChildAt(i);
                if ((recyclerView instanceof ParentWidthAware)) {
                    ParentWidthAware scrollListConfigurator = (ParentWidthAware) recyclerView;
                    if (!scrollListConfigurator.hasParentWidth()) {
                        scrollListConfigurator.setParentWidth(MeasureSpec.getSize(flexContainer.getWidthMeasureSpec()));
                    }
                }
                FlexLayoutParams layoutParams = (FlexLayoutParams) recyclerView.getLayoutParams();

                getChildLayoutKey(flexContainer, recyclerView);

                //Allow for any pre-child-layout renders
                onPreLayoutChild(flexContainer, layoutParams, recyclerViewParent);
                if (((FlexItemHost) flexContainer).isDeferredLayout()) {
                    ((FlexItemHost) flexContainer).onChildLayout(recyclerView);
                }
            }
        }
    }

    /**
     * Subclass hook run once per visible child in preLayoutChildren; the base does nothing.
     */
    protected void onPreLayoutChild(FlexContainer flexContainer, FlexLayoutParams flexLayoutParams, View recyclerViewParent) {
    }
}
