/*
 * Gallery-based segment view that implements the segment, measurable and container view
 * interfaces, many of whose methods do nothing here. It keeps its own layout params: full size
 * when touchLocked is true, otherwise full width and 160 dp tall. It applies them on the first
 * render and again through a posted runnable when the height changes. It remembers a selected
 * index from row selection, setRange and setOffset, and selects it again when attached to a
 * window. Four skins are stored through the detach, insert, replace and unbind methods and read
 * back by the matching getters.
 */
package ui.flex;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GalleryView;
import com.solvavo.api.ui.SegmentView;

import app.animation.FlexNativeView;
import app.layout.MeasurableView;

import java.util.LinkedHashMap;

public final class PageView extends GalleryView implements SegmentView,
        MeasurableView, ContainerView {

    /**
     * Receives every intercepted touch event until cleanup clears it.
     */
    private GestureListener touchListener;
    private IndexResolver dataSource;
    private com.solvavo.api.ui.Skin normalSkin;
    private com.solvavo.api.ui.Skin disabledSkin;
    private com.solvavo.api.ui.Skin selectedSkin;
    private com.solvavo.api.ui.Skin focusedSkin;

    private boolean restoreFocus;
    /**
     * Flat index of the selected page; -1 means none, and onAttachedToWindow then leaves the
     * selection alone.
     */
    private int selectedIndex = -1;
    private int[] padding = new int[4];
    /**
     * Makes render apply layoutParams only the first time.
     */
    private boolean laidOut;
    /**
     * Package-visible so LayoutParamsRunnable can apply it again after setHeight.
     */
    LinearLayout.LayoutParams layoutParams;
    private SegmentListener itemListener;

    static {
        (new int[1])[0] = 16842913;
        (new int[1])[0] = 16842910;
        (new int[1])[0] = 16842919;
        (new int[1])[0] = 16842908;
    }

    public PageView(Context context, boolean touchLocked) {
        super(context);
        laidOut = false;
        restoreFocus = true;

        // Locked views fill the parent; others get a height of 160 dp, converted to pixels.
        if (touchLocked) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    com.solvavo.api.ui.Skin.dpToPx(160));
        }
    }

        public final void setAdapter(BaseAdapter baseAdapter) {
            super.setAdapter(baseAdapter);
        }

        public final void render() {
            if(laidOut) {
                return;
            }
            setLayoutParams(layoutParams);
            laidOut = true;
        }

        public final View getView() {
            return this;
        }

    /**
     * Dropping the listener stops touches from being forwarded.
     */
    public final void cleanup() {
        touchListener = null;
        clearDisappearingChildren();
    }

    public void applyVisibility(int visibility) {
        setVisibility(visibility);
    }

    public void setFocus() {
    }

    /**
     * The four values become the left, top, right and bottom margins of the stored params, so the
     * array needs at least four entries; nothing here requests a layout.
     */
    public void setPadding2(int[] padding) {
        for (int i = 0; i < padding.length; i++) {
            if (KonyMain.DEBUG) {
                Log.d("PageView", "margin = " + padding[i]);
            }
        }
        layoutParams.leftMargin = padding[0];
        layoutParams.topMargin = padding[1];
        layoutParams.rightMargin = padding[2];
        layoutParams.bottomMargin = padding[3];

    }

    public View getNativeView() {
        return this;
    }

    public void setMargins(int[] attribute) {
        for (int i = 0; i < attribute.length; i++) {
            padding[i] = attribute[i];
        }
    }

    /**
     * The height is changed on the shared params object and applied on a later turn of the message
     * queue.
     */
    public void setHeight(int height) {
        layoutParams.height = height;
        post(new LayoutParamsRunnable(this));
    }

    public void setDimensions(int w, int h) {
    }

    /**
     * Only the selected index is taken from the view's ItemState tag; the view itself is not
     * added.
     */
    public void addView2(View view) {
        selectedIndex = ((ItemState)view.getTag()).itemIndex;
    }

    public void setDataSource(IndexResolver data) {
        dataSource = data;
    }

    /**
     * Without a data source the selection is cleared; otherwise the section and row are mapped to
     * a flat index, which is then selected.
     */
    public void setRange(int section, int row) {
        if (dataSource == null) {
            selectedIndex = -1;
            return;
        }
        selectedIndex = dataSource.flatIndexOf(section, row);
        setSelection(selectedIndex, true);
    }

    public void refresh() {
    }

    public void setRestoreFocus(boolean restore) {
        restoreFocus = restore;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After reattachment the remembered page is selected again, taking touch focus first.
        if (restoreFocus && selectedIndex >= 0) {
            requestFocusFromTouch();
            setSelection(selectedIndex, false);
        }
    }

    public void setItems(LinkedHashMap map) {

    }

    public void bindView(com.solvavo.api.ui.Skin background) {
    }

    public void setMode(int value) {
    }

    public void removeView2(View child) {
    }

    public void setTextValue(String value) {
    }

    public void setHint(String value) {
    }

    public int getMode() {
        return 0;
    }

    /**
     * Same as setRange.
     */
    public void setOffset(int section, int row) {
        setRange(section, row);
    }

    public long getDefaultWidth() {
        return FlexNativeView.FlexUnits.getDefaultSize("SegUIWidth");
    }

    public long getDefaultHeight() {
        return FlexNativeView.FlexUnits.getDefaultSize("SegUIHeight");
    }

    @Override
    public void layoutChildren() {
    }

    @Override
    public int getSize() {
        // Returns the selected index, not a count.
        return selectedIndex;
    }

    @Override
    public void detachView(com.solvavo.api.ui.Skin view) {
        // Stores the normal skin that getNormalSkin returns; the next three setters store the
        // disabled, selected and focused skins the same way.
        normalSkin = view;

    }

    @Override
    public void insertView(com.solvavo.api.ui.Skin view) {
        disabledSkin = view;
    }

    @Override
    public void replaceView(com.solvavo.api.ui.Skin view) {
        selectedSkin = view;
    }

    @Override
    public void unbindView(com.solvavo.api.ui.Skin view) {
        focusedSkin = view;
    }

    @Override
    public com.solvavo.api.ui.Skin getNormalSkin() {
        return normalSkin;
    }

    @Override
    public com.solvavo.api.ui.Skin getDisabledSkin() {
        return disabledSkin;
    }

    @Override
    public com.solvavo.api.ui.Skin getSelectedSkin() {
        return selectedSkin;
    }

    @Override
    public com.solvavo.api.ui.Skin getFocusedSkin() {
        return focusedSkin;
    }

    public void reset() {

    }

    public void applyAttributes(GestureListener listener) {
        touchListener = listener;
    }

    public void applyLayout(SegmentListener segmentListener) {
        itemListener = segmentListener;
    }

    /**
     * Records the header-adjusted index and passes section, row and the selected flag to the
     * listener when one is set.
     */
    public void onRowSelected(int section, int row, int actualIndex,
            boolean selected) {
        
        selectedIndex = actualIndex;
        if (itemListener != null) {
            itemListener.onItemSelected(section, row, selected);
        }
    }

    public void attachView(com.solvavo.api.ui.Skin bgSkin) {
        // A null skin removes the background.
        if (bgSkin != null) {
            setBackgroundDrawable(bgSkin.createBackground(true));
        } else {
            setBackgroundDrawable(null);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each touch goes to the gesture listener first; the return value comes from the normal
        // interception alone.
        if (touchListener != null) {
            touchListener.handleTouch(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

}
