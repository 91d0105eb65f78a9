/*
 * Wraps an Android TabHost in a LinearLayout and runs it as a styled tab bar. Tabs are added as
 * TabInfo objects, which also serve as the TabHost content factories: each one builds its page
 * when asked, sometimes inside a scroll view, and reports its index to the click listener.
 * applyStyles turns up to three Skin objects into state-list backgrounds for the tab indicators
 * and the tab line. It must run before addTab for new tabs to get TabIndicatorView indicators,
 * because addTab reads customStyled. Tab changes go out through onTabChanged to the state
 * listener, and touches go through TabTouchListener to the selection listener; cleanup releases
 * drawables and nulls the tab host and tab list.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.RoundedDrawable;
import app.animation.FlexNativeView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import core.StatefulView;
import app.layout.MeasurableView;

public final class TabWidget extends LinearLayout implements TabHost.OnTabChangeListener, ComponentView, UiComponent, StatefulView, MeasurableView{

    /**
     * Default indicator height of 64dp, converted to pixels once when the class loads;
     * setTabHeight replaces it per instance.
     */
    private static final int DEFAULT_TAB_HEIGHT = Skin.dpToPx(64);
    
    private final int MODE_SINGLE     = 1;
    private final int MODE_MULTI      = 2;
    
    
    private TabHost tabHost 	          = null;
    /**
     * One entry per addTab call, in the same order as the TabHost indicator children, so a list
     * index doubles as a child index in the loops below.
     */
    ArrayList<TabInfo> tabInfos           = new ArrayList<TabInfo>();
    
    /**
     * Paged tabs whose content provider is not active get their content wrapped in a scroll view
     * in createTabContent.
     */
    boolean paged                         = false;
    
    /**
     * Stored as given by applyStyles, then a missing one is filled from the others when exactly
     * one is null; requestLayout2 feeds these back into applyStyles.
     */
    Skin selectedStyle           = null;
    Skin normalStyle             = null;
    Skin pressedStyle            = null;
    /**
     * Round backgrounds are for tab indicators; flat ones are for the tab line, which gets square
     * corners.
     */
    private Drawable selectedRoundBg          = null;
    private Drawable normalRoundBg            = null;
    private Drawable pressedRoundBg 		  = null;
    private Drawable selectedFlatBg 	      = null;
    private Drawable pressedFlatBg 		      = null;
    /**
     * Selector for the tab line: the pressed flat drawable while pressed, otherwise the selected
     * flat drawable.
     */
    private StateListDrawable tabBackground = null;
    /**
     * True only after applyStyles received at least two non-null skins; it decides whether tabs
     * get custom backgrounds and TabIndicatorView indicators.
     */
    private boolean customStyled              = false;
    private boolean tabsDirty               = false;
    private int[] marginValues 		          = null; 
    private int[] paddingValues				  = null;
    private int selectedTab                 = 0;
    int tabIndicatorHeight           	  = 0;
    
    int tabLineId = 0;
    private int tabLayoutId = 0;
    
    /**
     * Told the tab index each time a TabInfo builds its content.
     */
    ComponentView.ClickListener tabListener             = null;
    /**
     * Receives highlight and clear-selection calls from TabTouchListener.
     */
    ComponentView.SelectionListener eventListener = null;
    LayoutParams layoutParams;
    /**
     * Pixel height used for new tab indicators and subtracted from the measured height when sizing
     * content hosts.
     */
    int tabHeight = DEFAULT_TAB_HEIGHT;
    /**
     * Set by setHeight; once true, content built afterwards is wrapped in a scroll view.
     */
    private boolean heightFixed;

    /**
     * Describes one tab and builds its page on demand for the TabHost.
     */
    public final class TabInfo implements TabHost.TabContentFactory {

        private String tag            = null;
        private String label 	      = null;
        private Object content        = null;
        ViewProvider contentProvider = null;
        private int index        	  = 0;

        TabInfo(String tag, String label, Object content, int index) {
            this.tag     = tag;
            this.label   = label;
            this.content = content;
            this.index   = index;
        }
        
        public final String getTabTag() {
            return this.tag;
        }

        /**
         * Returns the provider's view wrapped in a container and, when scrolling is needed, in a
         * KonyScrollView as well; the listener hears this tab's index each time TabHost asks this
         * factory for content.
         */
        public final View createTabContent(final String tabTag) {
            View tabContent = contentProvider.getView();
            
            // The anonymous container exists only to adjust FlexNativeView children before its own
            // measure pass.
            LinearLayout container = new LinearLayout(KonyMain.getActContext()) {
                @Override
                protected final void onMeasure(int widthSpec, int heightSpec) {
                    // Layout hosts get the height left below the tab bar and the tab line
                    if (TabWidget.this.getParent() instanceof FlexNativeView) {
                        // For example, a measured widget height of 800px with tabHeight 128px and
                        // 6dp at 12px leaves 660px for each FlexNativeView child; the 6dp matches
                        // the visible tab line height.
                        int count = getChildCount();
                        for (int i=0; i<count; i++) {
                            View v = getChildAt(i);
                            if (v instanceof FlexNativeView) {
                                ((FlexNativeView) v).setAvailableHeight(TabWidget.this.getMeasuredHeight() - tabHeight - Skin.dpToPx(6));
                                ((FlexNativeView) v).setFillHeight(fillHeight);
                                // Children are measured here with the new available height, so the
                                // super call below sees up-to-date sizes.
                                v.measure(widthSpec, heightSpec);
                            }
                        }
                    }
                    super.onMeasure(widthSpec, heightSpec);
                }
            };
            
            container.addView(tabContent);
            
            View res = container; 
           
            // Scroll wrapping applies after onAttach, after setHeight, or for a paged tab whose
            // provider is inactive; otherwise the plain container is returned.
            if(scrollForced || heightFixed || (paged && !contentProvider.isActive())) {
                KonyScrollView scrollView = new KonyScrollView(KonyMain.getActContext());
                scrollView.setScrollContainer(true);
                scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                scrollView.setLayoutParams(new ViewPager.LayoutParams() );
                scrollView.addView(container);
                res = scrollView;
            }
            
            // Runs after the view tree is built, so the listener is notified even when no scroll
            // wrapper is added.
            if(tabListener != null) {
                tabListener.onIndexChanged(this.index);
            }
            
            return res;
        }
    }

    

    
    /**
     * Inflates the tab host from the "tabview" layout, looked up by name, and finds the tab line
     * by the "tabline" id in the same way.
     */
    @SuppressLint("RtlHardcoded")
    public TabWidget(KonyMain activityContext, final ClickListener listener, final ComponentView.SelectionListener selListener) {
        super(activityContext);
        paged = false;
        tabListener       = listener;
        eventListener     = selListener;
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        tabLayoutId = activityContext.getResources().getIdentifier("tabview",  "layout",
                activityContext.getPackageName());
        tabHost = (TabHost) View.inflate(KonyMain.getActContext(), tabLayoutId, null);
        // TabHost needs setup() before tabs can be added when it is not hosted by a TabActivity.
        tabHost.setup();
        
        addView(tabHost);
        // Routes TabHost tab changes to onTabChanged, which reports the new index to the state
        // listener.
        tabHost.setOnTabChangedListener(this);

        tabLineId = activityContext.getResources().getIdentifier("tabline", "id", 
                        activityContext.getPackageName()); 
        
        // On API level CUPCAKE or lower the tab line is collapsed, and the later CUPCAKE checks
        // also skip the custom indicators.
        if (KonyMain.mSDKVersion <= Build.VERSION_CODES.CUPCAKE) {
            setTabLineVisible(false);
        }
    }
    
    /**
     * Takes dp and stores pixels; only tabs added afterwards pick up the new height.
     */
    public final void setTabHeight(int h){ 
        this.tabHeight = Skin.dpToPx(h);
    }
    
    @Override
    public final void setAlignment(int alignment) {
        this.setVisibility(alignment);
    }
    
    /**
     * The first value is the tab index to select; an empty array changes nothing.
     */
    @Override
    public final void setLocation(int[] values) {
        if(values.length > 0) { 
            selectedTab = values[0];
            tabHost.setCurrentTab(selectedTab);
        }
    }

    /**
     * Also refreshes selectedTab from the host, so getView later restores the tab the user is
     * actually on.
     */
    @Override
    public final int[] getBounds() {
        int[] tabIndex = new int[1];
        selectedTab = tabHost.getCurrentTab();
        tabIndex[0] = selectedTab;
        return tabIndex;
    }

    /**
     * Zero width with a weight lets a parent LinearLayout share horizontal space by weight.
     */
    @Override
    public final void setWeight(float wt) {
        layoutParams.width = 0;
        layoutParams.weight = wt;
    }
    
    

    
    /**
     * Collapsing the height to 0 as well as hiding the view keeps it from taking space, since
     * INVISIBLE alone still occupies layout.
     */
    private void setTabLineVisible(boolean isVisible){
        View tabLine = tabHost.findViewById(tabLineId);
        if(isVisible){
            tabLine.getLayoutParams().height = Skin.dpToPx(6);
            tabLine.setVisibility(View.VISIBLE);
        }else{
            tabLine.getLayoutParams().height = 0;
            tabLine.setVisibility(View.INVISIBLE);
        }

        // The layout params were changed in place, so a new layout pass is needed for the height
        // change to apply.
        requestLayout();
    }
    
    /**
     * With all three skins, or exactly two, the widget becomes custom styled; with zero or one, it
     * falls back to the default look and hides the tab line.
     */
    public final void applyStyles(Skin selectedCss,
                           Skin normalCss, 
                           Skin pressedCss) {
        
        this.selectedStyle = selectedCss;
        this.normalStyle   = normalCss;
        this.pressedStyle  = pressedCss;
        
        boolean validTabCss = true;
        
        // For example, selected A, normal B and pressed null makes pressed A; selected null and
        // normal null counts as invalid whatever pressed is.
        if (selectedCss == null || normalCss == null || pressedCss == null) {
            if (selectedCss == null && normalCss == null && pressedCss == null) {
                // use default tab style 
                validTabCss = false;
            } else if ((selectedCss == null && normalCss == null) || 
                       (selectedCss == null && pressedCss == null) ||
                       (normalCss == null && pressedCss == null)){
                // default will be applied..
                validTabCss = false;
            }
            else{
                // Only reached when exactly one skin is null, so one of these three branches
                // always fills the missing one.
                if (selectedCss!=null && normalCss!=null){
                    // pressed = selected
                    this.pressedStyle = selectedCss;
                }else if (pressedCss!=null && normalCss!=null){
                    // selected = pressed
                    this.selectedStyle = pressedCss;
                }else if (pressedCss!=null && selectedCss!=null){
                    // normal = pressed 
                    this.normalStyle = pressedCss;
                }
            }
        }
        
        // The style fields keep the values given, so a later requestLayout2 takes this same path
        // again.
        if(!validTabCss) {
            customStyled = false;
            setTabLineVisible(false);
            return;
        }
        
        customStyled = true;
        if (this.selectedStyle!=null){
            this.selectedRoundBg  = buildRoundedDrawable(this.selectedStyle);
            this.selectedFlatBg   = buildFlatDrawable(this.selectedStyle);
        }
        
        if (this.normalStyle!=null){
            this.normalRoundBg   = buildRoundedDrawable(this.normalStyle);
        }
        
        if (this.pressedStyle!=null){
            this.pressedRoundBg  = buildRoundedDrawable(this.pressedStyle);
            this.pressedFlatBg   = buildFlatDrawable(this.pressedStyle);
        }

        View tabLineView = tabHost.findViewById(tabLineId);
        // A new selector is built on each call, replacing the tab line background;
        // drawableStateChanged later pushes the current tab's state into it.
        tabBackground = new StateListDrawable();
        tabBackground.addState(PRESSED_ENABLED_STATE_SET, pressedFlatBg);
        tabBackground.addState(ENABLED_STATE_SET, selectedFlatBg);
        
        tabLineView.setBackgroundDrawable(tabBackground);
    }

    /**
     * Restyles and then gives every existing tab indicator a fresh selector built from the new
     * round backgrounds.
     */
    @Override
    public final void setConstraints(Skin selectedCss, Skin normalCss, Skin pressedCss) {
        applyStyles(selectedCss, normalCss, pressedCss);
        
        int tabCount = tabInfos.size();
        for (int counter = 0; counter < tabCount; counter++) {
            View tabWidgetView = tabHost.getTabWidget().getChildAt(counter);
            tabWidgetView.setBackgroundDrawable(createTabBackground());
        }  
    }
    
    /**
     * With a non-zero radius r and a RoundedDrawable background, the radii become
     * {r,r,r,r,0,0,0,0}, so only the first four entries are rounded; for example, r = 8 gives
     * {8,8,8,8,0,0,0,0}.
     */
    private static Drawable buildRoundedDrawable(final Skin styleManager){
        Drawable res = styleManager.createBackground(true);
        int roundCorners = styleManager.getCornerRadius();
        if (roundCorners!=0){
            if (res instanceof RoundedDrawable){
                float corners = (float) roundCorners;
                float[] rdiusArray = {corners, corners, corners,corners, 0,0,0,0};
                ((RoundedDrawable)res).setCornerRadii(rdiusArray);
            }
        }
        return res;
    }
    
    /**
     * Builds the same background as the rounded version but with all eight radii at 0, giving
     * square corners for the tab line.
     */
    private static Drawable buildFlatDrawable(final Skin styleManager){
        Drawable res = styleManager.createBackground(true);
        int roundCorners = styleManager.getCornerRadius();
        if (roundCorners!=0){
            if (res instanceof RoundedDrawable){
                float corners = 0.0f;
                float[] rdiusArray = {corners, corners, corners,corners, corners, corners, corners, corners};
                ((RoundedDrawable)res).setCornerRadii(rdiusArray);
            }
        }
        return res;
    }

    /**
     * Reapplies the layout params built by setWeight, setPadding and setHeight.
     */
    @Override
    public final void clearState(){
        this.setLayoutParams(layoutParams);
    }

    /**
     * Restores the last selected tab before handing the widget to its parent.
     */
    @Override
    public final View getView(){
        tabHost.setCurrentTab(selectedTab);
        return this;
    }

    /**
     * A StateListDrawable uses the first entry that matches, so pressed states come first, then
     * selected or focused, and any other enabled tab gets the normal background.
     */
    private StateListDrawable createTabBackground(){
        StateListDrawable selector = new StateListDrawable();

        selector.addState(PRESSED_FOCUSED_STATE_SET, pressedRoundBg);
        selector.addState(PRESSED_ENABLED_STATE_SET, pressedRoundBg);
        selector.addState(SELECTED_STATE_SET,  selectedRoundBg);
        selector.addState(FOCUSED_STATE_SET,   selectedRoundBg);
        selector.addState(ENABLED_STATE_SET, normalRoundBg);
        selector.addState(ENABLED_SELECTED_STATE_SET, selectedRoundBg);

        return selector;
    }

    /**
     * A String content is treated as a drawable name to load; any other content goes through
     * Skin.toDrawable.
     */
    private void addTabWithIndicator(TabInfo tab, TabHost.TabSpec spec) {
        Drawable icon;
        if (tab.content instanceof String) {
            icon = KonyMain.loadDrawable((String) tab.content);
        } else {
            icon = Skin.toDrawable(tab.content);
        }
        tabHost.addTab(spec.setIndicator(tab.label, icon));
        int childCount = tabHost.getTabWidget().getChildCount();
        // The just-added indicator is the last child of the TabHost's tab widget.
        View tabView = tabHost.getTabWidget().getChildAt(childCount - 1);
        tabView.getLayoutParams().height = tabHeight;
        if (customStyled) {
            tabView.setBackgroundDrawable(createTabBackground());
        }
    }

    /**
     * The TabInfo is its own content factory, so its page is built only when TabHost asks for it.
     */
    public final void addTab(TabInfo tab) {
        tabInfos.add(tab);
        TabHost.TabSpec spec = tabHost.newTabSpec(tab.tag).setContent(tab);
        if (customStyled) {
            // setIndicator(View) is not used on CUPCAKE or earlier; the label and icon indicator
            // is used instead.
            if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
                TabIndicatorView indicator = new TabIndicatorView(KonyMain.getActContext(), tab);
                try {
                    // setIndicator(View) is looked up reflectively; on failure the label and icon indicator is used
                    Method method = spec.getClass().getMethod("setIndicator", View.class);
                    method.invoke(spec, indicator);
                    tabHost.addTab(spec);
                } catch (Exception e) {
                    addTabWithIndicator(tab, spec);
                }
            } else {
                addTabWithIndicator(tab, spec);
            }
        } else {
            addTabWithIndicator(tab, spec);
        }
        int childCount = tabHost.getTabWidget().getChildCount();
        // Each tab's touch listener keeps the child index it had when added, which matches its
        // tabInfos position.
        tabHost.getTabWidget().getChildAt(childCount - 1).setOnTouchListener(new TabTouchListener(childCount - 1));
    }
    
    /**
     * Custom indicator with an icon at the top centre and a one-line label at the bottom centre,
     * styled from the widget's skins.
     */
    final class TabIndicatorView extends RelativeLayout {

        private StateListDrawable stateBackground = null;
        private Drawable iconDrawable = null;
        
        @SuppressLint("InlinedApi")
        @SuppressWarnings("deprecation")
        public TabIndicatorView(KonyMain context, TabInfo tab) {
            super(context);
            
            // Zero width with weight 1 makes all custom indicators share the bar width equally.
            setLayoutParams(new LinearLayout.LayoutParams(Skin.dpToPx(0), tabHeight, 1.0f));
            if (tab.content != null){
                if (tab.content instanceof String) {
                    iconDrawable =  KonyMain.loadDrawable((String) tab.content);
                }else{
                    iconDrawable = Skin.toDrawable(tab.content);
                }
                
                ImageView tabIndicator = new ImageView(KonyMain.getActContext());
                tabIndicator.setImageDrawable(iconDrawable);
                RelativeLayout.LayoutParams indParams = 
                            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                indParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                addView(tabIndicator, indParams);
            }

            // A null or empty label adds no text view, so drawableStateChanged and setAttribute
            // find no title view for this tab.
            if(tab.label != null && !tab.label.equals("")){
                RelativeLayout.LayoutParams tabVals = 
                    new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tabVals.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tabVals.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                TextView tabLabel = new TextView(KonyMain.getActContext());
                // The android.R.id.title id is how drawableStateChanged and setAttribute find this
                // label.
                tabLabel.setId(android.R.id.title);
                tabLabel.setText(tab.label);
                
                if (normalStyle!=null){
                    normalStyle.applyTo(tabLabel);
                }
                
                tabLabel.setSingleLine();
                tabLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tabLabel.setHorizontallyScrolling(true);

                addView(tabLabel, tabVals);
            }            
            // Each indicator gets its own selector, since one drawable instance cannot track the
            // states of several views.
            stateBackground = createTabBackground();
            setBackgroundDrawable(stateBackground);
            
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();

            int tabLpHeight = tabIndicatorHeight;
        }
        
        /**
         * Restyles the label on every state change, with pressed taking priority over selected and
         * selected over normal.
         */
        @Override
        protected final void drawableStateChanged() {
            super.drawableStateChanged();
            View tabIndicator = this.findViewById(android.R.id.title);
            if (tabIndicator!=null){
                if (pressedStyle!=null && this.isPressed()){
                    pressedStyle.applyTo((TextView)tabIndicator);
                }else if (selectedStyle!=null && this.isSelected()){
                    selectedStyle.applyTo((TextView)tabIndicator);
                }else if (normalStyle!=null){
                    normalStyle.applyTo((TextView)tabIndicator);
                }
            }            
            // Only the current tab drives the tab line, so the line shows pressed or selected for
            // the tab that is showing.
            if (tabHost.getCurrentTabView() == this) {
                tabHost.findViewById(tabLineId).getBackground()
                                     .setState(getDrawableState());
            }

        }
        
        /**
         * Clearing the callbacks stops the drawables from holding a reference back to this view.
         */
        public final void releaseDrawables() {
            if (stateBackground != null) {
                stateBackground.setCallback(null);
                stateBackground = null;
            }
            if (iconDrawable != null) {
                iconDrawable.setCallback(null);
                iconDrawable = null;
            }
            setBackgroundDrawable(null);
        }
    }

    /**
     * Turns touches on a tab into selection-listener calls while still letting TabHost switch
     * tabs.
     */
    final class TabTouchListener implements View.OnTouchListener {

        private int tabIndex = 0;
        
        public TabTouchListener(int indx) {
            tabIndex = indx;
        }
        
        /**
         * Returning true consumes the touch while touches are blocked, so the tab does not change;
         * otherwise false lets the tab view handle it as usual.
         */
        public final boolean onTouch(View v, MotionEvent event) {
            if (KonyMain.isTouchBlocked()) {
                eventListener.clearSelection();
                return true;
            }
            else if(event.getAction() == MotionEvent.ACTION_UP) {
                // Highlight is set only on finger up, so a touch that is cancelled or moved away
                // is not reported.
                TabWidget.this.eventListener.setHighlight(tabIndex);
            }
            return false;
        }
        
    }
    
    @Override
    public final void setVisibility2(int visibility) {
    }
    
    /**
     * Becomes focusable in touch mode just long enough for requestFocus to succeed, then reverts.
     */
    @Override
    public final void setFocus() {
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    @Override
    public final void setText2(String text) {
    }

    @Override
    public final void setPadding(int[] paddings) {
        marginValues = paddings;
        
        LayoutUtils.applyMargins(paddings, this, layoutParams);
        this.setLayoutParams(layoutParams);

    }

    @Override
    public final void setMargins(int[] margins) {
        paddingValues = margins;
        super.setPadding(margins[0], margins[1], margins[2], margins[3]);
    }
    
    /**
     * After this, tabHost and tabInfos are null, so methods that use them directly must not be
     * called again.
     */
    @Override
    public final void cleanup() {
        
        // Custom indicators exist only when the widget was custom styled on a newer SDK, matching
        // the condition in addTab.
        if (tabHost != null && customStyled && KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
            for (int i = 0; i < tabInfos.size(); i++) {
                View tabWidgetView = tabHost.getTabWidget().getChildAt(i);
                if (tabWidgetView instanceof TabIndicatorView) {
                    ((TabIndicatorView)tabWidgetView).releaseDrawables();
                }
                else {
                    // The loop stops at the first child that is not a TabIndicatorView.
                    break;
                }
            }
        }
        
        if (tabBackground != null) {
            tabBackground.setCallback(null);
            tabBackground = null;
        }
        if (selectedFlatBg != null) {
            selectedFlatBg.setCallback(null);
            Skin.releaseDrawable(selectedFlatBg);
            selectedFlatBg = null;
        }
        if (pressedFlatBg != null) {
            pressedFlatBg.setCallback(null);
            Skin.releaseDrawable(pressedFlatBg);
            pressedFlatBg = null;
        }
        if (selectedRoundBg != null) {
            selectedRoundBg.setCallback(null);
            Skin.releaseDrawable(selectedRoundBg);
            selectedRoundBg = null;
        }
        if (normalRoundBg != null) {
            normalRoundBg.setCallback(null);
            Skin.releaseDrawable(normalRoundBg);
            normalRoundBg = null;
        }
        if (pressedRoundBg != null) {
            pressedRoundBg.setCallback(null);
            Skin.releaseDrawable(pressedRoundBg);
            pressedRoundBg = null;
        }
        
        if (tabInfos != null) {
            tabInfos.clear();
            tabInfos = null;
        }
        // Removing all children detaches the TabHost from this layout before the reference is
        // dropped.
        if (tabHost != null) {
            tabHost.setBackgroundDrawable(null);
            removeAllViews();
            tabHost = null;
        }
    }

    /**
     * Called by TabHost after the current tab changes; reports the new index as a one-element
     * array.
     */
    public final void onTabChanged(String tag) {
        if (stateListener != null) {
            stateListener.updateState(GalleryStateKeys.SELECTED_INDEX, getBounds());
        }
    }
    
    /**
     * Rebuilds styles from the stored skins and gives each indicator a new selector.
     */
    @Override
    public final void requestLayout2() {
        applyStyles(selectedStyle, normalStyle, pressedStyle);
        // When the widget is not custom styled or the SDK is CUPCAKE or older, the style fallback
        // still runs but indicator backgrounds are left alone.
        if (tabHost == null || !customStyled || KonyMain.mSDKVersion <= Build.VERSION_CODES.CUPCAKE) {
            return;
        }
        
        // Every indicator gets a fresh background, whether it is a TabIndicatorView or a plain
        // label-and-icon indicator.
        for (int counter = 0; counter < tabInfos.size(); counter++) {
            View tabWidgetView = tabHost.getTabWidget().getChildAt(counter);
            tabWidgetView.setBackgroundDrawable(createTabBackground());
        }  
    }
    
    private WidgetState stateListener = null;
    @Override
    public final void setStateListener(WidgetState listener){
        stateListener = listener;
    }
    
    /**
     * Both defaults come from FlexUnits sizes keyed by name.
     */
    public final long getDefaultWidth(){
        return FlexNativeView.FlexUnits.getDefaultSize("TabWidth");
    }
    
    public final long getDefaultHeight(){
        return FlexNativeView.FlexUnits.getDefaultSize("TabHeight");
    }
    
    /**
     * Set by onAttach; after that every page built by createTabContent is wrapped in a scroll
     * view.
     */
    boolean scrollForced = false;
    @Override
    public final void onAttach(){
        scrollForced = true;
    }

    /**
     * Sets the label text of the tab at index key_value when its indicator has a view with the
     * android.R.id.title id; otherwise nothing changes.
     */
    @Override
    public final void setAttribute(String txt_text, int key_value) {
        View indicator = tabHost.getTabWidget().getChildTabViewAt(key_value);
        if(indicator.findViewById(android.R.id.title) != null) {
            TextView text = (TextView) indicator.findViewById(android.R.id.title);
            text.setText(txt_text);
        }
        
    }

    public final ArrayList<TabInfo> getTabInfos() {
        return tabInfos;
    }

    public final TabHost getTabHost() {
        return tabHost;
    }

    public final String getTypeName() {
        return "KonyTabWidget";
    }
    
    @Override
    public final void showTabLine(boolean enabled) {
        setTabLineVisible(enabled);
    }

    /**
     * Passed to each FlexNativeView content host during measurement; setVisible is what sets it.
     */
    boolean fillHeight = false;
    @Override
    public final void setVisible(boolean visible) {
        this.fillHeight = visible;
    }

    /**
     * Marks this view to be laid out again on the next layout pass.
     */
    @Override
    public final void onDetach() {
        forceLayout();
    }

    public final boolean isFillHeight() {
        return fillHeight;
    }

    /**
     * Fixes the height, makes later content scroll, and posts a layout request so it runs after
     * the current frame's work.
     */
    @Override
    public final void setHeight(int height) {
        heightFixed = true;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        post(new Runnable() {
           @Override
           public final void run() {
               requestLayout();
           }
        });
    }

}
