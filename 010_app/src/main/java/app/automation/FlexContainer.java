/*
 * Wraps a Cleanable view as a scriptable container widget. Each constructor copies configuration
 * values into the widget's property table. getWidget later builds the Cleanable, and
 * applyProperties pushes the stored properties onto it and sets ajw to KONY_WIDGET_RESTORE. After
 * that, setTable both stores a value and calls m, while f updates the live view key by key. add,
 * insertWidget, removeAll and replaceAt change Us under the object lock and post the matching view
 * changes through KonyMain.runOnMainThread. A lifecycle counter runs the addWidgets callback and
 * then the init callback, and the show, hide and destroy callbacks recurse through nested
 * FlexContainer children.
 */
package app.automation;

import com.solvavo.api.util.CommonUtil;

import android.os.Bundle;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.el;
import com.solvavo.api.ui.jm;
import com.solvavo.api.ui.jn;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.mk;
import com.solvavo.api.ui.nh;
import com.solvavo.api.ui.np;
import com.solvavo.api.ui.nq;
import com.solvavo.api.ui.ny;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.tx;
import com.solvavo.api.ui.ut;
import com.solvavo.api.ui.vg;
import com.solvavo.api.ui.vu;
import com.solvavo.api.ui.vz;
import com.solvavo.api.ui.yh;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Besides being a ContainerWidget, this object is registered with its own Cleanable as the layout
 * listener, the scroll event listener and the state listener, and it is handed as a GestureHost to
 * cloned gesture objects.
 */
public final class FlexContainer extends ContainerWidget implements FlexLayoutListener, FlexScrollListener, GestureHost

{
    /**
     * getTable, setTable and f intern the incoming key and compare it with these fields using ==.
     * A key therefore matches only while the field holds a string literal, because literals are
     * interned.
     */
    public static String IS_SCROLL_CONTAINER = "isScrollContainer";
    public static String SCROLL_DIRECTION = "scrollDirection";
    public static String ENABLE_SCROLLING = "enableScrolling";

    /**
     * Keys such as this one are read only by this class. The constructor copies each of them from
     * the basic config, and applyProperties or f turns them into view calls.
     */
    private static String CONTENT_OFFSET = "contentOffset";
    public static String HORIZONTAL_SCROLL_INDICATOR = "horizontalScrollIndicator";
    public static String VERTICAL_SCROLL_INDICATOR = "verticalScrollIndicator";
    private static String PAGING_ENABLED = "pagingEnabled";
    private static String DRAGGING = "dragging";
    private static String TRACKING = "tracking";
    private static String DECELERATING = "decelerating";
    private static String CONTENT_SIZE = "contentSize";
    public static String ON_SCROLL_START = "onScrollStart";
    public static String ON_SCROLL_TOUCH_RELEASED = "onScrollTouchReleased";
    public static String ON_SCROLLING = "onScrolling";
    public static String ON_SCROLL_END = "onScrollEnd";
    private static String ON_DECELERATION_STARTED = "onDecelerationStarted";

    // Layout properties
    public static String LAYOUT_TYPE = "layoutType";
    private static String CONTEXT_MENU = "contextMenu";

    public static String CLIP_BOUNDS = "clipBounds";

    /**
     * This key is never stored. getTable builds its value on each read from CONTENT_MEASURED_WIDTH
     * and CONTENT_MEASURED_HEIGHT.
     */
    private static String CONTENT_SIZE_MEASURED = "contentSizeMeasured";
    public static String CONTENT_MEASURED_WIDTH = "contentMeasuredWidth";
    public static String CONTENT_MEASURED_HEIGHT = "contentMeasuredHeight";

    public static String CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";
    
    /**
     * A Lua function stored under this key is posted to the handler by fireLayoutEnd.
     */
    private static String DO_LAYOUT_END = "doLayoutEnd";
    public static String ON_CLICK = "onClick";

    private static String SET_FADING_EDGE_LENGTH = "setFadingEdgeLength";
    private static String SHOW_FADING_EDGES = "showFadingEdges";

    /**
     * Only the value 1 turns autogrow on; applyProperties ignores every other number.
     */
    private static String AUTOGROW_MODE ="autogrowMode";
    /**
     * setTable drops writes to this key and to INIT, so the callbacks can only come from a
     * constructor config.
     */
    private static String ADD_WIDGETS = "addWidgets";
    private static String INIT = "init";
    private static String PRE_SHOW = "preShow";
    private static String POST_SHOW = "postShow";
    private static String ON_HIDE = "onHide";
    private static String ON_DESTROY = "onDestroy";
    private static String RIPPLE_BACKGROUND="rippleBackground";
    private static String IS_MASTER="isMaster";
    private static String LAYER_TYPE = "layerType";
    private static String REVERSE_LAYOUT_DIRECTION = "reverseLayoutDirection";
    public static String ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS = "enableOnScrollWidgetPositionForSubwidgets";
    private static String BLUR ="blur";

	/**
	 * Stays null until getWidget creates it while ajw equals KONY_WIDGET_BACKUP, and cleanup sets
	 * it back to null. Most methods that touch it first check that ajw equals KONY_WIDGET_RESTORE.
	 */
	protected Cleanable flexView = null;
	
	/**
	 * Set only in applyProperties, so before the first getWidget it stays false even when the
	 * config asks for a scroll container. getType, the focus skin and the fading edge settings all
	 * read it.
	 */
	private boolean scrollContainer;
	private boolean animated;
	/**
	 * Mirrors the last scroll direction pushed to the view, truncated to int; for example 2.0
	 * becomes 2.
	 */
	private int scrollDirection;
    /**
     * Filled by applyBlur. Together with blurValue it keeps the last blur request that passed type
     * checking.
     */
    private boolean blurEnabled = false;
    private float blurValue = 0;

    /**
     * True when the config supplied addWidgets or init. getWidget and getTable then call
     * StreamUtils.runMasterInit first, and parents list such children in masterChildren.
     */
    private boolean hasInitCallbacks = false;
    
    //Number of children that are visible
    private int visibleChildCount = 0;
    /**
     * Collects direct FlexContainer children that have init callbacks, in the order add or
     * addWidgetAt saw them. destroy clears the list.
     */
    private Vector masterChildren = new Vector(10);
    /**
     * Read from the isMaster key in the second constructor. When it is true, children are not
     * registered with ancestors through d or updateHeightChangeListener, and
     * canPropagateChildrenToParent returns false.
     */
    private boolean masterMode = false;
    // 1: created, 2: addWidgets done, 3: init done
    private int lifecycleState = 1;
    
    /**
     * A single slot for a setUnitSize, setUnitMargin or setClipWidget call made before the view
     * exists. A later deferred call overwrites an earlier one, and applyProperties replays only
     * the slot's last value.
     */
    private int pendingCallType;
    private int pendingUnitValue;
    private LuaWidget pendingWidget;
    /**
     * One shared instance. It is installed whenever an onClick value is present, both at build
     * time and on later setTable calls.
     */
    private View.OnClickListener clickListener = new FlexClickListener(this);
    MessageQueue.IdleHandler idleHandler = new FlexIdleHandler(this);
    /**
     * Null until ensureTouchListener installs the gesture handlers. The non-null value keeps them
     * from being installed twice, and cleanup resets it so a rebuilt view gets fresh handlers.
     */
    private TouchListener touchListener = null;
    /**
     * Passed to the view only for scroll containers whose
     * enableOnScrollWidgetPositionForSubwidgets is true.
     */
    private ScrollPositionListener scrollListener = new FlexScrollPositionListener(this);
    
    /**
     * Tells callers whether this container has an addWidgets or init callback to run.
     */
    public final boolean needsMasterInit() {
    	return hasInitCallbacks;
    }
    
    /**
     * Used by both clone paths. It gives the copy its own list and map containers holding the same
     * elements, and it carries over the callback flag and lifecycle stage so a copy of an already
     * initialised container does not rerun addWidgets or init.
     */
    private FlexContainer(FlexContainer flexObj) {
    	this.list = new Vector(flexObj.list);
    	this.map = new Hashtable(flexObj.map);
    	this.hasInitCallbacks = flexObj.hasInitCallbacks;
    	this.lifecycleState = flexObj.lifecycleState;

    }
    
    /**
     * Records only whether lifecycle callbacks exist. The lifecycleState == 1 test is always true
     * here, because the field starts at 1.
     */
    public FlexContainer(LuaTable mFlexConfig, boolean isScrollable) {
        super(mFlexConfig, isScrollable ? yh.oN() : yh.oM());
        if (mFlexConfig.getTable(ADD_WIDGETS) != LuaNil.nil) {
        	hasInitCallbacks = true;
        }
        
        if (mFlexConfig.getTable(INIT) != LuaNil.nil && lifecycleState == 1) {
        	hasInitCallbacks = true;
        }
    }

    /**
     * The capacity passed to super is the sum of the three tables' entry counts; for example 20 +
     * 5 + 3 gives 28. mBasicConfig is dereferenced below without a null check, so only the layout
     * and platform configs may be null.
     */
    public FlexContainer(final LuaTable mBasicConfig, final LuaTable mLayoutConfig, final LuaTable mPspConfig) {
        super(0, (mBasicConfig!=null? mBasicConfig.map.size(): 0)+ (mLayoutConfig!=null? mLayoutConfig.map.size(): 0) + (mPspConfig!=null? mPspConfig.map.size(): 0), 1.0F, true);
        this.mBasicConfig = mBasicConfig;
        this.mLayoutConfig = mLayoutConfig;
        this.mPspConfig = mPspConfig;
        // Each key below is copied only when the config holds a non-nil value, so absent keys stay
        // unset and applyProperties skips them.
        Object value;
        // super.init runs before any super.setTable, so the base class is initialised before these
        // copies write into it.
        super.init(mBasicConfig, mLayoutConfig, mPspConfig);
        super.setTable(ATTR_WIDGET_ID, mBasicConfig.getTable(ATTR_WIDGET_ID));
        if ((value = mBasicConfig.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
        	super.setTable(ATTR_WIDGET_SKIN, value);
        }
        if ((value = mBasicConfig.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil) {
        	super.setTable(ATTR_WIDGET_FOCUS_SKIN, value);
        }
        if ((value = mBasicConfig.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
        	super.setTable(ATTR_WIDGET_ISVISIBLE, value);
        }
        if ((value = mBasicConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
        	super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, value);
        }
        if ((value = mBasicConfig.getTable(LAYOUT_TYPE)) != LuaNil.nil) {
        	super.setTable(LAYOUT_TYPE, value);
        }
        if ((value = mBasicConfig.getTable(CLIP_BOUNDS)) != LuaNil.nil) {
        	super.setTable(CLIP_BOUNDS, value);
        }
        if ((value = mBasicConfig.getTable(ENABLE_SCROLLING)) != LuaNil.nil) {
        	super.setTable(ENABLE_SCROLLING, value);
        }
        if ((value = mBasicConfig.getTable(IS_SCROLL_CONTAINER)) != LuaNil.nil) {
        	super.setTable(IS_SCROLL_CONTAINER, value);
        }
        if ((value = mBasicConfig.getTable(SCROLL_DIRECTION)) != LuaNil.nil) {
        	super.setTable(SCROLL_DIRECTION, value);
        }
        if ((value = mBasicConfig.getTable(CONTENT_OFFSET)) != LuaNil.nil) {
        	super.setTable(CONTENT_OFFSET, value);
        }
        if ((value = mBasicConfig.getTable(HORIZONTAL_SCROLL_INDICATOR)) != LuaNil.nil) {
        	super.setTable(HORIZONTAL_SCROLL_INDICATOR, value);
        }
        if ((value = mBasicConfig.getTable(VERTICAL_SCROLL_INDICATOR)) != LuaNil.nil) {
        	super.setTable(VERTICAL_SCROLL_INDICATOR, value);
        }
        if ((value = mBasicConfig.getTable(PAGING_ENABLED)) != LuaNil.nil) {
        	super.setTable(PAGING_ENABLED, value);
        }
        if ((value = mBasicConfig.getTable(DRAGGING)) != LuaNil.nil) {
        	super.setTable(DRAGGING, value);
        }
        if ((value = mBasicConfig.getTable(TRACKING)) != LuaNil.nil) {
        	super.setTable(TRACKING, value);
        }
        if ((value = mBasicConfig.getTable(DECELERATING)) != LuaNil.nil) {
        	super.setTable(DECELERATING, value);
        }
        if ((value = mBasicConfig.getTable(CONTENT_SIZE)) != LuaNil.nil) {
        	super.setTable(CONTENT_SIZE, value);
        }
        if ((value = mBasicConfig.getTable(ON_SCROLL_START)) != LuaNil.nil) {
        	super.setTable(ON_SCROLL_START, value);
        }
        if ((value = mBasicConfig.getTable(ON_SCROLL_TOUCH_RELEASED)) != LuaNil.nil) {
        	super.setTable(ON_SCROLL_TOUCH_RELEASED, value);
        }
        if ((value = mBasicConfig.getTable(ON_SCROLLING)) != LuaNil.nil) {
        	super.setTable(ON_SCROLLING, value);
        }
        if ((value = mBasicConfig.getTable(ON_SCROLL_END)) != LuaNil.nil) {
        	super.setTable(ON_SCROLL_END, value);
        }
        if ((value = mBasicConfig.getTable(ON_DECELERATION_STARTED)) != LuaNil.nil) {
        	super.setTable(ON_DECELERATION_STARTED, value);
        }
               
        if ((value = mBasicConfig.getTable(ON_CLICK)) != LuaNil.nil) {
        	super.setTable(ON_CLICK, value);
        }
        
        if ((value = mBasicConfig.getTable(AUTOGROW_MODE)) != LuaNil.nil) {
        	super.setTable(AUTOGROW_MODE, value);
        }
        
        if ((value = mBasicConfig.getTable(ADD_WIDGETS)) != LuaNil.nil) {
        	super.setTable(ADD_WIDGETS, value);
        	hasInitCallbacks = true;
        }
        
        if ((value = mBasicConfig.getTable(INIT)) != LuaNil.nil && lifecycleState == 1) {
        	super.setTable(INIT, value);
        	hasInitCallbacks = true;
        }
        
        // The value is cast straight to Boolean, so a non-boolean isMaster fails here with a
        // ClassCastException.
        if ((value = mBasicConfig.getTable(IS_MASTER)) != LuaNil.nil) {
        	super.setTable(IS_MASTER, value);
        	masterMode = (boolean)((Boolean)value);
        }
	
		if ((value = mBasicConfig.getTable("clipView")) != LuaNil.nil) {
        	super.setTable("clipView", value);
        }

		if ((value = mBasicConfig.getTable("shadowDepth")) != LuaNil.nil) {
        	super.setTable("shadowDepth", value);
        }

		if ((value = mBasicConfig.getTable("shadowType")) != LuaNil.nil) {
        	super.setTable("shadowType", value);
        }

        if ((value = mBasicConfig.getTable(RIPPLE_BACKGROUND)) != LuaNil.nil) {
        	super.setTable(RIPPLE_BACKGROUND, value);
        }

         if ((value = mBasicConfig.getTable(REVERSE_LAYOUT_DIRECTION)) != LuaNil.nil) {
            super.setTable(REVERSE_LAYOUT_DIRECTION, value);
        }

        if ((value = mBasicConfig.getTable(ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS)) != LuaNil.nil) {
            super.setTable(ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS, value);
        }

		if ((value = mBasicConfig.getTable(BLUR)) != LuaNil.nil) {
			super.setTable(BLUR, value);
		}
		
        if ((value = mBasicConfig.getTable(PRE_SHOW)) != LuaNil.nil) {
        	super.setTable(PRE_SHOW, value);
        }
        if ((value = mBasicConfig.getTable(POST_SHOW)) != LuaNil.nil) {
        	super.setTable(POST_SHOW, value);
        }
        if ((value = mBasicConfig.getTable(ON_HIDE)) != LuaNil.nil) {
        	super.setTable(ON_HIDE, value);
        }
        if ((value = mBasicConfig.getTable(ON_DESTROY)) != LuaNil.nil) {
        	super.setTable(ON_DESTROY, value);
        }
    	
    	// Alignment, padding, margin, weight and expand flags come only from the layout config.
    	if (mLayoutConfig != null) {
	    	if ((value = mLayoutConfig.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
	        	super.setTable(ATTR_WIDGET_ALIGNMENT, value);
	        }
	        
	        if ((value = mLayoutConfig.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
	        	super.setTable(ATTR_WIDGET_PADDING, value);
	        }
	        
	        if ((value = mLayoutConfig.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
	        	super.setTable(ATTR_WIDGET_MARGIN, value);
	        }
	        if ((value = mLayoutConfig.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {

	        	super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, value);
	        }
	        
	        if ((value = mLayoutConfig.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
	        	super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, value);

	        }
		
		    if ((value = mLayoutConfig.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
		       	super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, value);
		    }
		    
		    if ((value = mLayoutConfig.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
		       	super.setTable(ATTR_WIDGET_HEXPAND, value);
		    }
		    
		    if ((value = mLayoutConfig.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
		       	super.setTable(ATTR_WIDGET_VEXPAND, value);
		    }
    	}
        
        // Besides copying selected keys, the whole platform table is also stored under
        // ATTR_WIDGET_PLATFORMSPECIFIC.
        if (mPspConfig != null) {
	    	if((value = mPspConfig.getTable(CONTEXT_MENU)) != LuaNil.nil) {
           		super.setTable(CONTEXT_MENU, value);
            }
	    	if ((value = mPspConfig.getTable(ATTR_WIDGET_ANIMATION))!=LuaNil.nil) {
				super.setTable(ATTR_WIDGET_ANIMATION, value);
			}
	    	
            if((value = mPspConfig.getTable(SET_FADING_EDGE_LENGTH)) != LuaNil.nil) {
           		super.setTable(SET_FADING_EDGE_LENGTH, value);
            }
            
            if((value = mPspConfig.getTable(SHOW_FADING_EDGES)) != LuaNil.nil) {
           		super.setTable(SHOW_FADING_EDGES, value);
            }
            
        	super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, mPspConfig);
		}
    }

	/**
	 * Called from getWidget right after a new Cleanable is created, so flexView is non-null
	 * throughout. IS_SCROLL_CONTAINER is read first because the focus skin, the widget position
	 * listener, the scroll listener and the fading edges below all depend on scrollContainer.
	 */
	private void applyProperties()
	{
    	Object temp = null;
    	Object obj;
    	
    	if((temp = super.getTable(IS_SCROLL_CONTAINER)) != LuaNil.nil) {
            // The second argument of CommonUtil.convertValue selects the result type in this file:
            // 0 is read back as Boolean, 1 as Double and 2 as String. A null result skips the
            // property.
            if((obj = CommonUtil.convertValue(temp, 0)) != null) {
            	scrollContainer = (boolean)((Boolean)obj);
				flexView.setScrollContainer(scrollContainer);
            }
        }
    	
    	// On API 21 and above a ripple background replaces both skins, and the two skin keys are
    	// cleared so the skins are not applied as well. On older versions the ripple key is
    	// ignored and the skins apply.
    	if ((temp = super.getTable(RIPPLE_BACKGROUND)) != LuaNil.nil &&KonyMain.mSDKVersion >= 21) {
                applyRipple((LuaTable)temp);
                super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
                super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
        } else {
		if ((temp = super.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
		    Skin skin = getSkin();
		    // The normal skin is pushed only when lW() is false and getSkin() produced a skin.
		    if (!lW() && skin != null) {
		    	flexView.setSkin(skin);
		    }
		}
			
		if ((temp = super.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil) {
		    // The focus skin is never applied to a scroll container.
		    if (!lW() && !scrollContainer) {
		    	Skin bd = SkinParser.parse(temp);
				if(bd != null) {
					flexView.setFocusSkin(bd);
				}
			}
		}
        }
		
        if((temp = super.getTable(LAYOUT_TYPE)) != LuaNil.nil) {
            if((obj = CommonUtil.convertValue(temp, 1)) != null) {
            	// The layout type is truncated toward zero, so 2.9 becomes 2.
            	int layoutType= (int)((Double)obj).doubleValue();
				flexView.setLayoutType(layoutType);
            }
        }

        if((temp = super.getTable(LAYER_TYPE)) != LuaNil.nil) {
            if((obj = CommonUtil.convertValue(temp, 1)) != null) {
            	int layerType= (int)((Double)obj).doubleValue();
				flexView.applyLayerType(layerType);
            }
        }

        if((temp = super.getTable(REVERSE_LAYOUT_DIRECTION)) != LuaNil.nil) {
            if((obj = CommonUtil.convertValue(temp, 0)) != null) {
            	flexView.setReverseLayoutDirection(((Boolean)obj).booleanValue());
            }
        }

        if((temp = super.getTable(ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS)) != LuaNil.nil) {
            if((obj = CommonUtil.convertValue(temp, 0)) != null) {
            	boolean enable = (boolean)((Boolean) obj);
                // For a non-scroll container this flag is read but has no effect.
                if (scrollContainer) {
                    flexView.setWidgetPositionListener(enable, scrollListener);
                } 
            }
        }
        
        if((temp = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            if((obj = CommonUtil.convertValue(temp, 0)) != null) {
				boolean visible = (boolean) obj;
				flexView.setWidgetVisibility(aZ(visible));
            }
        }
	    
        //Apply margin and padding
        if((temp = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
        	// Margin and padding are converted to pixels relative to ajH, the same parent that
        	// getParent returns.
        	flexView.setMargins(convertMarginsToPixels(temp, ajH));
        }
        if((temp = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
        	flexView.setPaddings(convertPaddingToPixels(temp, ajH));
        }

        if((temp = super.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
            // The value is cast straight to Double, without convertValue. The numbers 1 to 9 walk
            // a 3×3 grid row by row: 1 is top-left, 5 is centre and 9 is bottom-right. For
            // example, 6 gives RIGHT|CENTER_VERTICAL, and any other number falls back to centre.
            int alignment = (int)((Double)temp).doubleValue();
            switch(alignment) {
	            case 1:
					flexView.setContentGravity(Gravity.LEFT | Gravity.TOP);
	                break;

	            case 2:
					flexView.setContentGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
	                break;

	            case 3:
					flexView.setContentGravity(Gravity.RIGHT | Gravity.TOP);
	                break;

	            case 4:
					flexView.setContentGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	                break;

	            case 5:
					flexView.setContentGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	                break;

	            case 6:
					flexView.setContentGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	                break;

	            case 7:
					flexView.setContentGravity(Gravity.LEFT | Gravity.BOTTOM);
	                break;

	            case 8:
					flexView.setContentGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	                break;

	            case 9:
					flexView.setContentGravity(Gravity.RIGHT | Gravity.BOTTOM);
	                break;
	                
	            default:
					flexView.setContentGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				break;
            }
        }

        // Container weight
        if(nY() && (temp = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
            if((obj = CommonUtil.convertValue(temp, 1)) != null) {
				int template = (int)((Double)obj).doubleValue();
				if(template != 0) {
					if((temp = super.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
						boolean value = (boolean)((Boolean)temp);
						if(value) {
							flexView.setHorizontalExpand(true);
						}
					}
				}
            }
        }
        
        // Widget Expand: vexpand
        if((temp = super.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
            if((obj = CommonUtil.convertValue(temp, 0)) != null) {
            	boolean value = (boolean)((Boolean)obj);
				// A false vexpand leaves the view as it is; this path only ever switches vertical
				// expand on.
				if(value) {
					flexView.setVerticalExpand(true);
				}
            }
        }

        // Scrollable parent specific properties...
        if((temp = super.getTable(SCROLL_DIRECTION)) != LuaNil.nil) {
            if((obj = CommonUtil.convertValue(temp, 1)) != null) {
            	// The field is kept in step with the view, so later code sees the same direction.
            	scrollDirection = (int)((Double)obj).doubleValue();
				flexView.setScrollDirection(scrollDirection);
            }
        }
        
        if((temp = super.getTable(ENABLE_SCROLLING)) != LuaNil.nil) {
    	
            if((obj = CommonUtil.convertValue(temp, 0)) != null) {
            	flexView.setScrollingEnabled((Boolean)obj);
            }
        }
        
        if((temp = super.getTable(HORIZONTAL_SCROLL_INDICATOR)) != LuaNil.nil) {
            if((obj = CommonUtil.convertValue(temp, 0)) != null) {
            	flexView.setHorizontalScrollIndicator((Boolean)obj);
            }
        }
        
        if((temp = super.getTable(VERTICAL_SCROLL_INDICATOR)) != LuaNil.nil) {
            if((obj = CommonUtil.convertValue(temp, 0)) != null) {
            	flexView.setVerticalScrollIndicator((Boolean)obj);
            }
        }
        
        if((temp = super.getTable(PAGING_ENABLED)) != LuaNil.nil) {
            if((obj = CommonUtil.convertValue(temp, 0)) != null) {
            	flexView.setPagingEnabled((Boolean)obj);
            }
        }
        
        // The offset table needs x and y entries, each parsed by FlexValueUtil.parse into a Long.
        // At build time the offset is never animated.
        if((temp = super.getTable(CONTENT_OFFSET)) != LuaNil.nil && temp instanceof LuaTable) {
    		LuaTable contentOffset = (LuaTable) temp;
    		Object ilX= contentOffset.getTable("x");
    		Object ilY= contentOffset.getTable("y");
    		Long x = FlexValueUtil.parse(ilX);
    		Long y = FlexValueUtil.parse(ilY);
    		if (this.flexView != null) {
    			this.flexView.setContentOffset(x, y, false);
    		}
        }

        // The content size goes into flexParams rather than the view: width into asR and height
        // into asS.
        if((temp = super.getTable(CONTENT_SIZE)) != LuaNil.nil && temp instanceof LuaTable) {
    		LuaTable contentSize = (LuaTable) temp;
    		Object ilX= contentSize.getTable("width");
    		Object ilY= contentSize.getTable("height");
    		Long x = FlexValueUtil.parse(ilX);
    		Long y = FlexValueUtil.parse(ilY);
    		flexParams.asR = x;
    		flexParams.asS = y;
        }
                        
        if((temp = super.getTable(AUTOGROW_MODE)) != LuaNil.nil) {
            if((obj = CommonUtil.convertValue(temp, 1)) != null) {
                int autoGrowMode = (int) ((Double)obj).doubleValue();
                // Autogrow is only ever switched on here; a later value other than 1 does not turn
                // it off.
                if (1==autoGrowMode) {
                	flexView.setAutogrow(true);
                }
            }
        }
        
        // Scroll specific attributes
		if(scrollContainer) {
			flexView.setScrollEventListener((FlexScrollListener)this);

			if((temp = super.getTable(SET_FADING_EDGE_LENGTH)) != LuaNil.nil) {   		
        		flexView.setFadingLength(((Double)temp).intValue());
            }
			
			if((temp = super.getTable(SHOW_FADING_EDGES)) != LuaNil.nil) {
				flexView.setShowFadingEdges((Boolean)temp);
            }
		}

		flexView.setStateListener((nh) this);
		
		flexView.setLayoutListener((FlexLayoutListener)this);
    	// Add children widgets, if any.
		synchronized(this) {
		    ajw = KONY_WIDGET_RESTORE;
			for(int ii=0; ii<Us.size(); ii++) {
			    LuaWidget tmpObj = (LuaWidget)Us.get(ii);
				tmpObj.setFlexLayoutParams();
				
				// Children of type mk supply their own layout params from kO(); every other child
				// is added with its flexParams, which setFlexLayoutParams has just refreshed.
				if(tmpObj instanceof mk) {
					flexView.addChildView(tmpObj.getWidget(), (android.view.ViewGroup.LayoutParams)((mk)tmpObj).kO());
				} else {
					flexView.addChildView(tmpObj.getWidget(), (android.view.ViewGroup.LayoutParams)tmpObj.flexParams);
				}
			}
		}
		
		// Applied after the children are attached and ajw is RESTORE, so setDefaultUnitSize pushes
		// the unit to the view instead of returning early.
		if((temp = super.getTable("defaultUnitSize")) != LuaNil.nil) {
			setDefaultUnitSize(temp);
		}

		// clipBounds
        if((temp = super.getTable(CLIP_BOUNDS)) != LuaNil.nil) {
            if((obj = CommonUtil.convertValue(temp, 0)) != null) {
            	flexView.setClipToBounds(((Boolean)obj).booleanValue());
            }
        }
		
        if(super.getTable(ON_CLICK) != LuaNil.nil) {
			flexView.setClickable(true);
			flexView.setOnClickListener(clickListener);
		}
        setWidgetEvents(); // longclick & touch events

		// Replays the single deferred call. A clip widget replay passes false, so it is never
		// animated, whatever flag was first given.
		if(pendingCallType == jn.IY) {
			setUnitSize(pendingUnitValue);
		} else if(pendingCallType == jn.IZ) {
			setUnitMargin(pendingUnitValue);
		} else if(pendingCallType == jn.Jb) {
			setClipWidget(pendingWidget, false);
		}

    	// yo is set by setWeight, so a weight requested before the view existed is applied now.
    	if(yo) {
    		setWeight();
    	}
    	// Only a disabled state is replayed, because a new view starts out enabled.
    	if(!ajx) {
    		setEnabled(ajx);
    	}
		
		//Attach gesture listeners if any
		int numWidgets = UB.size();
        for(int i = 0; i < numWidgets; i++) {
        	SparseArray gestureList = (SparseArray)UB.valueAt(i);
        	for(int j = 0; j < gestureList.size(); j++) {
        		com.solvavo.api.ui.el tmpObj = (com.solvavo.api.ui.el)gestureList.valueAt(j);
        		flexView.addGestureDetector(tmpObj.qQ, tmpObj.At);
        	}
        }
        
        numWidgets = UC.size();
        for(int i = 0; i < numWidgets; i++) {
        	SparseArray gestureList = (SparseArray)UC.valueAt(i);
        	for(int j = 0; j < gestureList.size(); j++) {
        		com.solvavo.api.ui.jm tmpObj = (com.solvavo.api.ui.jm)gestureList.valueAt(j);
        		flexView.addScaleGestureDetector(tmpObj.IS, tmpObj.At);
        	}
        }
        
        if ((temp = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil && temp instanceof LuaTable) {
        	LuaTable tmp = (LuaTable) temp;
        	boolean a11yHidden = false;
            // a11yHidden becomes true only when the hidden flag is the Boolean true; a missing
            // flag leaves it false.
            if ((temp = tmp.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN)) != LuaNil.nil && ((Boolean)temp) == true)
        	    a11yHidden = true;
        	
            flexView.setAccessibility(H(tmp), a11yHidden);
        }

		// Apply Blur
		if ((temp = super.getTable(BLUR)) != LuaNil.nil) {
			applyBlur(temp);
		}
		
		// Runs last, so the id goes on the content view that getWidget is about to return.
		if (KonyMain.widgetIdsEnabled == true)
		{
			setWidgetID(this.flexView.getContentView());	
		}
	}
	
	@Override
	protected final int getHeight()
	{
	    // Needs a built view, because flexView is null before getWidget and after cleanup.
	    return flexView.getHeight();
	}

	
	@Override
	public final int getWidgetState()
	{
	    return ajw;
	}
	
	@Override
	public final void setFocus()
	{
	    // In touch mode Android grants requestFocus only to views that are focusable in touch
	    // mode. The flag is switched on just for this request and then switched off again.
	    if(ajw == KONY_WIDGET_RESTORE) {
	    	flexView.setFocusableInTouchMode(true);
	        flexView.requestFocus();
	        flexView.setFocusableInTouchMode(false);
	    }
	}

	/**
	 * Acts only when the table holds a Boolean enabled and a Double value. A value above 100 is
	 * clamped, so 150 becomes 100. A negative value or enabled false clears the blur and resets
	 * blurValue to 0. Enabled with a value of exactly 0 changes nothing on the view.
	 */
	private void applyBlur(Object lObj) {
		if (lObj == null || lObj == LuaNil.nil || !(lObj instanceof LuaTable)) {
			return;
		}
		LuaTable table = (LuaTable) lObj;
		Object enabled = table.getTable("enabled");
		Object blurDeg = table.getTable("value");
		if (enabled != null && enabled != LuaNil.nil && enabled instanceof Boolean &&
				blurDeg != null && blurDeg != LuaNil.nil && blurDeg instanceof Double) {
			blurEnabled = (boolean)enabled;
			blurValue = ((Double)blurDeg).floatValue();
			if (blurEnabled && blurValue > 0) {
				if (blurValue > 100) {
					blurValue = 100;
				}
				this.flexView.setBlur(blurValue);
				return;
			}
			if (!blurEnabled || blurValue < 0) {
				blurValue = 0;
				this.flexView.clearBlur();
			}
		}
	}
	
	@Override 
	public final void setFontColor(Object[] params) {
	}
	
	@Override
	public final void setVisibility(boolean visibility)
	{
	    // The value is always stored, so applyProperties can apply it if the view is built later.
	    // The view is touched only when it is live.
	    super.setTable(ATTR_WIDGET_ISVISIBLE, visibility);
	    if(ajw == KONY_WIDGET_RESTORE) {
	    	flexView.setWidgetVisibility(aZ(visibility));
	    }
	}

	@Override
	public final void d(Object[] children, boolean useMasterMode)
	{
	    for(int i=0; i<children.length; i++) {
	        if(children[i] != LuaNil.nil) {
	            LuaWidget konyLayout = (LuaWidget)children[i];
	            if(konyLayout != this) {
                	if (ajH != null && i(konyLayout) && (ajH instanceof LuaForm))
		    			((LuaForm)ajH).b(konyLayout);
                	
                	if (ajH != null)
                	{
                		ajH.attachParent(konyLayout.getID(), konyLayout);
                	}
                	
             		if (!useMasterMode) {
                		addChild(konyLayout.getID(), konyLayout);
                	}
                	
		            if(konyLayout instanceof ContainerWidget) {
        		       	ContainerWidget layoutObj = (ContainerWidget)konyLayout;
    		        	for(int kk=0; kk<layoutObj.Us.size(); kk++) {
			        		LuaWidget tmpObj = (LuaWidget)layoutObj.Us.get(kk);

                			if (ajH != null){

					    		if (i(tmpObj) && (ajH instanceof LuaForm))
						    		((LuaForm)ajH).b(tmpObj);
					    		ajH.attachParent(tmpObj.getID(), tmpObj);
					    	}
				    			
			        		addChild(tmpObj.getID(), tmpObj);

			        	}

					    if(!layoutObj.Ut.isEmpty()) {
            				for(int jj=0; jj<layoutObj.Ut.size(); jj++) {
                				LuaWidget tmpObj = (LuaWidget)layoutObj.Ut.get(jj);
                					
                				if (ajH != null){
						    		if (i(tmpObj) && (ajH instanceof LuaForm))
							    		((LuaForm)ajH).b(tmpObj);
						    		ajH.attachParent(tmpObj.getID(), tmpObj);
						    	}
						    		
		                		addChild(tmpObj.getID(), tmpObj);
        		        	}
                		}
                	}
                } 
            }
	    }

	    // The recursion climbs one level per call until the parent is no longer of flex type.
	    if(isParentTypeFlex()) {
	    	((ContainerWidget)ajH).d(children, false);
	    }
	}

	/**
	 * Records a widget in Ut and stores it in this widget's own table under its id.
	 */
	private void addChild(String key, LuaWidget obj) {
		Ut.add(obj);
		super.attachParent(key, obj);
	}
	
    private void removeChild(String key, LuaTable obj) {
    	Ut.remove(obj);
    	super.attachParent(key, null);
    }
    
	/**
	 * Entries start at index 1, and index 0 is ignored. For ny entries, the matching slot of
	 * reqdObj stays null. The visible count grows by each visible child and by the visible count
	 * of each nested FlexContainer, and a form parent receives the same increase through cz. For
	 * example, adding a FlexContainer that already counts 3 adds 3 here and to the form.
	 */
	public final synchronized void add(final Object[] obj)
	{
		if (obj == null){
	    	return;
	    }

	    LuaWidget tmpObj = null;
	    Object[] reqdObj = new Object[obj.length-1];
	    for(int ii=1; ii<obj.length; ii++) {
	    	if (obj[ii] != LuaNil.nil) {
	    		tmpObj = (LuaWidget)obj[ii];

	    		if ( !(tmpObj instanceof ny) ) {  //Dont allow NonVisualComponents to be added
			    	reqdObj[ii-1] = obj[ii];
			    	Us.add(tmpObj);
                	tmpObj.setParent(this);
                	tmpObj.updateHeightChangeListener(this);
                	// visibleChildCount adds up the visible counts of nested flex containers. The
                	// increase is also reported to a LuaForm parent, so the totals stay consistent up
                	// the tree.
                	if(tmpObj instanceof FlexContainer) {
                        int val = ((FlexContainer) tmpObj).visibleChildCount;
                        if(val > 0) {
                            visibleChildCount += val;

		                    if (ajH instanceof LuaForm)
		                        ((LuaForm)ajH).cz(val);
                        }
                    } else if(tmpObj instanceof vu) {
                        if(((vu) tmpObj).nQ()) {
                            visibleChildCount++;
                            if (ajH instanceof LuaForm)
			                    ((LuaForm)ajH).cz(1);
                        }
                    } else if(tmpObj instanceof vz) {
                        if(((vz) tmpObj).nQ()) {
                            visibleChildCount++;
                            if (ajH instanceof LuaForm)
			                    ((LuaForm)ajH).cz(1);
                        }
                    }
            		
            		if (tmpObj instanceof FlexContainer && (((FlexContainer)tmpObj).hasInitCallbacks)) {
            			masterChildren.add((FlexContainer)tmpObj);
            		}
	    		}
	    	}
	    }

    	//Attach children to parent
    	if (masterMode == false)
    		d(reqdObj, true);
		
	    // After the loop, tmpObj holds the last non-nil entry, so only that widget is checked for
	    // init callbacks here.
	    if(ajw == KONY_WIDGET_RESTORE) {
        	if (tmpObj instanceof FlexContainer && (((FlexContainer)tmpObj).hasInitCallbacks)) {
        		
        		FlexContainer container = (FlexContainer)tmpObj;
				StreamUtils.runMasterInit(container);
        	}

        	// The views are attached later through runOnMainThread, using the original array, so
        	// attachWidgets skips index 0 and ny entries the same way.
        	KonyMain.runOnMainThread(new Runnable() {
                public void run() {
                    attachWidgets(obj);
                }
            });
	    }
	}

    // Adds the views of the given widgets (starting at index 1) to the flex view.
    private void attachWidgets(Object[] widgets) {
    	// A null array, null or nil entries and ny entries are skipped. Entries with a null view
    	// are not checked.
    	if (widgets != null) {
    		for (int ii = 1; ii < widgets.length; ii++) {
    			if (widgets[ii] != null && widgets[ii] != LuaNil.nil && !(widgets[ii] instanceof ny)) {
    				LuaWidget tmpObj = (LuaWidget)widgets[ii];
    				tmpObj.setFlexLayoutParams();

    				if(tmpObj instanceof mk) {
    					flexView.addChildView(tmpObj.getWidget(), (android.view.ViewGroup.LayoutParams)((mk)tmpObj).kO());
    				} else {
    					flexView.addChildView(tmpObj.getWidget(), (android.view.ViewGroup.LayoutParams)tmpObj.flexParams);
    				}
    			}
    		}
    	}
    }
    
	/**
	 * The bookkeeping runs immediately under the lock. The view insertion is posted with the
	 * clamped index that addWidgetAt returns, so the model and the view use the same position.
	 */
	public final synchronized void insertWidget(final Object obj, int position)
	{
		if (obj == null || obj == LuaNil.nil){
	    	return;
		}

		if (obj instanceof ny){  //Dont allow NonVisualComponents to be added
			return;
		}

	    final int insertAt = addWidgetAt(obj, position);
	    
	    if (ajw == KONY_WIDGET_RESTORE) {
	    	KonyMain.runOnMainThread(new Runnable() {
	    		public void run() {
	    			attachWidgetAt(obj, insertAt);
	    		}
	    	});
	    }
	}

	/**
	 * The position is converted with StreamUtils.toIndex and clamped to [0, size]. With 3
	 * children, a converted 7 becomes 3 (append) and a converted -2 becomes 0. The return value is
	 * the index actually used.
	 */
	private int addWidgetAt(Object obj, int pos) {
		
		LuaWidget tmpObj = null;
	    tmpObj = (LuaWidget)obj;
	    
	    int size = Us.size();
	    
	    int position = StreamUtils.toIndex(pos, 0);
	    
	    if (position < 0) {
	    	position = 0;
	    } else if (position > size) {
	    	position = size;
	    }
	    
	    Us.add(position, tmpObj);
    	tmpObj.setParent(this);
    	tmpObj.updateHeightChangeListener(this);
    	if(tmpObj instanceof FlexContainer) {
            
    		int val = ((FlexContainer) tmpObj).visibleChildCount;
            if(val > 0) {
                visibleChildCount += val;

	            if (ajH instanceof LuaForm)
	                ((LuaForm)ajH).cz(val);
            }
        } else if(tmpObj instanceof vu) {
            if(((vu) tmpObj).nQ()) {
                visibleChildCount++;
                if (ajH instanceof LuaForm)
	                ((LuaForm)ajH).cz(1);
            }
        } else if(tmpObj instanceof vz) {
            if(((vz) tmpObj).nQ()) {
                visibleChildCount++;
	            if (ajH instanceof LuaForm)
		            ((LuaForm)ajH).cz(1);
            }
        }
	    
	    //Attach children to parent
    	if (masterMode == false)
    		d(new Object[] {obj}, true);

	   	if (tmpObj instanceof FlexContainer && (((FlexContainer)tmpObj).hasInitCallbacks)) {
			
			FlexContainer container = (FlexContainer)tmpObj;
			masterChildren.add(container);
			
			// When the container is not live, runMasterInit for the child happens instead when the
			// child's own getWidget or getTable runs.
			if(ajw == KONY_WIDGET_RESTORE) {
				StreamUtils.runMasterInit(container);
			}
	   	}
	    
		return position;
	}
    
    private void attachWidgetAt(Object obj, int pos) {
    	if (obj == null || obj == LuaNil.nil) {
    		return;
    	}
    	
    	LuaWidget tmpObj = (LuaWidget) obj;
        tmpObj.setFlexLayoutParams();
        
        if(tmpObj instanceof mk) {
            // The view index comes from getChildConvertedIndex(pos), not directly from the model
            // position.
            flexView.insertChildView(tmpObj.getWidget(), getChildConvertedIndex(pos), (android.view.ViewGroup.LayoutParams)((mk)tmpObj).kO());
        } else {
            flexView.insertChildView(tmpObj.getWidget(), getChildConvertedIndex(pos), (android.view.ViewGroup.LayoutParams)tmpObj.flexParams);
        }

    }
	
	//Updates the visible child count and detaches the widget's id from this container
	private void detachWidget(LuaWidget obj) {
		// Vertical counts never drop below zero, because each decrement is guarded by > 0. When
		// the parent is not a form, the current form is told only if this container's id is
		// registered in nq.le() or np.ld(). A nested FlexContainer subtracts its whole count; for
		// example, 5 minus a child's 2 leaves 3.
		if (obj instanceof vu) {
			if (((vu)obj).nQ()) {
	            if (visibleChildCount > 0) {
	                visibleChildCount--;
		            if (ajH instanceof LuaForm)
			            ((LuaForm)ajH).cA(1);
		
                    else if(nq.le().getTable(getTable(ATTR_WIDGET_ID)) != LuaNil.nil || np.ld().getTable(getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
                        LuaForm.getCurrentForm().cA(1);
                    }
	            }
            }
		} 
		else if ((obj instanceof vz)) {
			if (((vz)obj).nQ()) {
	            if (visibleChildCount > 0) {
	                visibleChildCount--;
		            if (ajH instanceof LuaForm)
			            ((LuaForm)ajH).cA(1);
            
                    else if(nq.le().getTable(getTable(ATTR_WIDGET_ID)) != LuaNil.nil || np.ld().getTable(getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
                        LuaForm.getCurrentForm().cA(1);
                    }
                }
            }
		}
		else if (obj instanceof FlexContainer) {
            int val = ((FlexContainer) obj).visibleChildCount;
			if (val > 0) {
                visibleChildCount-=val;
	            if (ajH instanceof LuaForm)
		            ((LuaForm)ajH).cA(val);
            
                else if(nq.le().getTable(getTable(ATTR_WIDGET_ID)) != LuaNil.nil || np.ld().getTable(getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
                    LuaForm.getCurrentForm().cA(val);
                }	
            }
		} 
        // Clears the child's id entry from this widget's table after the count update.
        super.attachParent(obj.getID(), null);
	}
	
	/**
	 * If w is not a direct child, removal is handed to w's own ContainerWidget parent and false is returned.
	 * Otherwise the visible count is updated and the id registrations are cleared.
	 */
	@Override
	protected final boolean V(Object obj) {
		LuaWidget w = (LuaWidget)obj;
		// A widget that is not a direct child is handed to its own ContainerWidget parent through
		// j when that parent is someone else. Nothing in this container changes.
		if ( !Us.remove(w) ){
			LuaWidget p = w.getParent();
			if ((p != null) && (p != this) && (p instanceof ContainerWidget)) {
				((ContainerWidget)p).j(w, null);
			}
			return false;
		}
		
		// The count update runs before the ancestor registrations are removed. detachChildren gets
		// true, so this container's own Ut is left alone.
		detachWidget(w);
    	
		detachChildren(new Object[] { obj }, true);
	    return true;
	}
	
	@Override
	public final int lq()
	{
	    // Includes the visible counts of nested FlexContainer children.
	    return visibleChildCount;
	}
	
	/**
	 * Updates the counts and ancestor registrations for every child, copies Us and then empties
	 * it. RemoveAllTask receives the copy, so it still sees the widgets after the model list is
	 * cleared. The views are removed only when the container is live.
	 */
	public final synchronized void removeAll() 
	{
    	if (Us == null)
    		return;
    	
	    for(int ii=0; ii<Us.size(); ii++) {
			LuaWidget tmpObj = (LuaWidget)Us.get(ii);
			detachWidget(tmpObj);
	    }
	    
	    detachChildren(Us.toArray(), true);
	    final ArrayList widgetList = new ArrayList(Us);
	    Us.clear();

	    if (ajw == KONY_WIDGET_RESTORE) {
	    	KonyMain.runOnMainThread(new RemoveAllTask(this, widgetList));
	    }
	}
	
	@Override
	protected final void i(final Object removeWidget, Object adapter) {
		// A null or nil argument is ignored. Otherwise flexView must exist, since the child's view
		// is removed from it first.
		if (removeWidget == null || removeWidget == LuaNil.nil) {
			return;
		}
		LuaWidget rWidget = (LuaWidget) removeWidget;
		flexView.removeChildView(rWidget.getWidget());
		// The parent link is cleared only if the widget still points here and is no longer in Us.
		// A widget that was re-added in the meantime keeps its parent.
		if (rWidget.getParent() == this && !Us.contains(rWidget)) {
			rWidget.setParent(null);
		}

		rWidget.updateHeightChangeListener(null);
		rWidget.cleanup();
	}
	
	public final synchronized Object[] removeWidgetAt(int index) {
		// An index outside the range returns null after conversion. Otherwise the widget goes to
		// j(w, null), and it is returned wrapped in a one-element array.
		int converted = StreamUtils.toIndex(index, 0);
		int size = Us.size();
		if (converted >= 0 && converted < size) {
			LuaWidget w = (LuaWidget) Us.get(converted);
			if (w != null) {
				j(w, null);
				return new Object[] {w};
			}
		}
		return null;
	}
	
	public final synchronized Object[] getChildrenTable()
	{
	    // When there are no children, the result is a one-element array holding an empty Vector
	    // rather than an empty LuaTable.
	    if (Us == null || Us.size() <= 0 ) {
	    	Vector emptyVector = new Vector();
	    	return new Object[]{emptyVector};
	    }
	    
	    // The returned table is a snapshot, so later changes to Us do not show up in it.
	    ArrayList cloneData = new ArrayList(Us);
	    Collections.copy(cloneData, Us);
	    Vector clonedArray = new Vector(cloneData);
	    
	    LuaTable t = new LuaTable();
	    t.addAll(clonedArray);
	    
	    return new Object[]{t};
	}
	
	//Detach all the children from parent and disable gesture events
	private void detachChildren(Object[] children, boolean isItList)
	{
		if (ajH instanceof FlexContainer)
		{
			((FlexContainer)ajH).detachChildren(children, false);
		}

	    for(int i=0; i<children.length; i++) {
	        if((children[i] != LuaNil.nil) && (children[i] != null)) {
	            LuaWidget konyLayout = (LuaWidget)children[i];
	            if(konyLayout != this) {
			    	if (i(konyLayout) && (ajH instanceof LuaForm))
		    			((LuaForm)ajH).c(konyLayout);

		        	if (ajH != null)
		        		ajH.attachParent(konyLayout.getID(), null);

	                if(!isItList) {
        	    		removeChild(konyLayout.getID(), konyLayout);
        	    	}

		            if(konyLayout instanceof FlexContainer) {
		                FlexContainer layoutObj = (FlexContainer)konyLayout;
		        		for(int kk=0; kk<layoutObj.Us.size(); kk++) {
                			LuaWidget tmpObj = (LuaWidget)layoutObj.Us.get(kk);
					    	if (i(tmpObj) && (ajH instanceof LuaForm))
				    			((LuaForm)ajH).c(tmpObj);

			                if(ajH != null)
			                	ajH.attachParent(tmpObj.getID(), null);

	                        removeChild(tmpObj.getID(), tmpObj);
		        		}

				        if(!layoutObj.Ut.isEmpty()) {
        					for(int jj=0; jj<layoutObj.Ut.size(); jj++) {
            					LuaWidget tmpObj = (LuaWidget)layoutObj.Ut.get(jj);
            					
						    	if (i(tmpObj) && (ajH instanceof LuaForm))
					    			((LuaForm)ajH).c(tmpObj);
	            					
	                			if (ajH != null)
	                				ajH.attachParent(tmpObj.getID(), null);

		            			removeChild(tmpObj.getID(), tmpObj);
        		        	}
            			}
                	}
                }
            }
	    }
	}
	
	/**
	 * runMasterInit runs before anything else, so addWidgets and init callbacks can add children
	 * before the first build. A cached Ov is returned as it is. A view is built only while ajw
	 * equals KONY_WIDGET_BACKUP, and an existing live flexView is reused.
	 */
	@Override
	public final View getWidget()
	{
		if (hasInitCallbacks)
			StreamUtils.runMasterInit(this);
		
	    if(Ov != null) {
	        return Ov;
	    }

		// Under a flex parent, the view takes flexParams directly. Otherwise it first gets
		// WRAP_CONTENT LinearLayout params, recomputes flexParams, and calls prepareView on every
		// pass.
		if (ajH instanceof FlexContainer) {
			if(ajw == KONY_WIDGET_BACKUP) {
		    	flexView =  new Cleanable(KonyMain.getActContext());
		    	flexView.setFlexParams(flexParams);
		        applyProperties();
		        flexView.refreshBackground();
		    }
			
			// Runs after applyProperties because it needs flexView and the gesture maps.
			ensureTouchListener();
			
			Ov = flexView.getContentView();
		} else {
		    if(ajw == KONY_WIDGET_BACKUP) {
			    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        flexView = new Cleanable(KonyMain.getActContext());
		        flexView.setLayoutParams(lparams);
		        setFlexLayoutParams();
		        flexView.setFlexParams(flexParams);
		        applyProperties();
		    }
		    
		    flexView.prepareView();
			ensureTouchListener();
		    
		    Ov = flexView.getContentView();
		}

		// oa() and nZ() run on every pass that reaches this point, after Ov is cached.
		oa();
	    
	    nZ(); //To attach saved gesture events, if any

	    return Ov;
	}
	
	@Override
	public final String toString()
	{
    	return "LuaFlexContainer: " + super.getTable(ATTR_WIDGET_ID);
	}
	
	@Override
	public final LuaWidget getParent()
	{
	    return (LuaWidget)ajH;
	}

	@Override
	public final void c(ViewGroup form)
	{
	    // Acts only when the live view's direct parent is the given form. It removes the view and
	    // then resets the whole widget to the backup state through cleanup.
	    if((ajw == KONY_WIDGET_RESTORE) && (flexView.getParent() == form)) {
            if(form != null) {
				form.removeView(flexView);
				cleanup();
        	}
		}
	}
    
	@Override
	public final void updateHeightChangeListener(LuaWidget heightChangedPM) {
		super.updateHeightChangeListener(heightChangedPM);
		if(heightChangedPM != null && (heightChangedPM instanceof LuaForm ||
				heightChangedPM instanceof tx ||
				heightChangedPM instanceof vg ||
				heightChangedPM instanceof ut ||
				heightChangedPM instanceof HeightChangeContainer)) {
            ArrayList widgetList = (ArrayList)this.Us;
            Iterator iterator = widgetList.iterator();
            while(iterator.hasNext()) {
                LuaWidget tmpObj = (LuaWidget) iterator.next();
				if(i(tmpObj) && heightChangedPM instanceof LuaForm)
		    	((LuaForm)heightChangedPM).b(tmpObj);
            		
				if(masterMode == false)
					heightChangedPM.attachParent(tmpObj.getID(), tmpObj);
            }
            widgetList = (ArrayList)this.Ut;
            iterator = widgetList.iterator();
            while(iterator.hasNext()) {
                LuaWidget tmpObj = (LuaWidget) iterator.next();
            	if(i(tmpObj) && heightChangedPM instanceof LuaForm)
		    	((LuaForm)heightChangedPM).b(tmpObj);

				if(masterMode == false)
					heightChangedPM.attachParent(tmpObj.getID(), tmpObj);
	    	}
        }
	}
	
	@Override
	public final void setWeight()
	{
	   	// yo is set before the live check, so applyProperties can replay the weight once the view
	   	// exists.
	   	yo = true;
	    if(ajw != KONY_WIDGET_RESTORE) {
	        return;
	    }

	    Object temp;
       	if((temp = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
       		// Weights above 100 are clamped and then divided by 100; 40 gives 0.4 and 250 gives
       		// 1.0. Zero or negative weights are ignored, and nothing is applied while the layout
       		// params are FlexLayoutParams.
       		float fWeight = (float)((Double)temp).doubleValue();
			if(fWeight > 0) {
				if(fWeight > 100) {
					fWeight = 100;
				}
				
				ViewGroup.LayoutParams rlp = flexView.getLayoutParams();
            	if(!(rlp instanceof FlexLayoutParams)) {
            		flexView.setWeight(fWeight/100);
            	}
			}        		
       	}
	}

	@Override
	public final void cleanup()
	{
	    // Children are cleaned after super.cleanup and before the view. ajw is then set to
	    // KONY_WIDGET_BACKUP, so the next getWidget builds a fresh Cleanable.
	    super.cleanup();	    
	    for(int ii=0; ii<Us.size(); ii++) {
	        ((LuaWidget)Us.get(ii)).cleanup();	    
	    }
	    ajO = null;
	    ajN =0;
	    if(flexView != null)
	    	flexView.cleanup();
	    flexView = null;
	    pendingWidget = null;
	    touchListener = null;
	    ajw = KONY_WIDGET_BACKUP;
	}

	@Override
	public final int getWidth()
	{
	    // Returns the width of ajH, not of this container's own view.
	    return ajH.getWidth();
	}
	
	@Override
	public final Object getTable(Object obj)
	{
    	// The key must be a String, because of the cast below. contentSizeMeasured is built fresh
    	// on each read from the stored Integer measurements through StreamUtils.toDisplayValue. A
    	// width or height that was never stored is left out of the table.
    	if (hasInitCallbacks)
			StreamUtils.runMasterInit(this);
    	String key=((String)obj).intern();
		if (key == CONTENT_SIZE_MEASURED) {
			LuaTable her = new LuaTable();
			
			Object obj1;
			
			obj1 = super.getTable(CONTENT_MEASURED_WIDTH);
			if (obj1 != LuaNil.nil) {
				int tfw = (Integer)obj1;
				her.setTable("width", StreamUtils.toDisplayValue(tfw));
			}
			
			obj1 = super.getTable(CONTENT_MEASURED_HEIGHT);
			if (obj1 != LuaNil.nil) {
				int tfh = (Integer)obj1;
				
				her.setTable("height", StreamUtils.toDisplayValue(tfh));
			}
			return her;
		} 
		
	    return super.getTable(key);
	}

	@Override
	public final void setTable(Object obj, Object obj1)
	{	
		// addWidgets and init are not stored once the container is created
    	String tableKey = ((String)obj).intern();
		// Constructors write these two keys through super.setTable, so only the config can set the
		// lifecycle callbacks.
		if (tableKey == ADD_WIDGETS || tableKey == INIT) {
			return;
		}
		
	    super.setTable(obj, obj1);
	    // The value is always stored, and m runs only for a live view. Before the view exists,
	    // applyProperties picks the stored value up instead.
	    if(ajw == KONY_WIDGET_RESTORE) {
	    	m(obj, obj1);
	    }
	}

	
	@Override
	protected final void f(Object obj1, Object obj)
	{
	    Object temp;
	    String key;
	    // Returns early without a view, because every branch below uses flexView.
	    if(ajw == KONY_WIDGET_BACKUP) {
	        return;
	    }
    	key =  ((String)obj1).intern();
    	// A non-nil skin removes any ripple first, since skins and ripples are kept mutually
    	// exclusive, as in applyProperties. A nil or null skin clears the skin. Nothing happens
    	// while lW() is true.
    	if(key == ATTR_WIDGET_SKIN && !lW()) {
        	if(obj != LuaNil.nil && obj!=null) {
				flexView.setRipple((TouchDragTask) null);
        		super.setTable(RIPPLE_BACKGROUND, LuaNil.nil);
        		Skin bd = SkinParser.parse(obj);
				if(bd != null) {
					setSkin(bd);
				}
	        } else {
	        	setSkin((Skin)null);
	        }
        } else if(key == ATTR_WIDGET_FOCUS_SKIN && !lW()) {
	        if(obj != LuaNil.nil && obj!=null) {
				flexView.setRipple((TouchDragTask) null);
        		super.setTable(RIPPLE_BACKGROUND, LuaNil.nil);
        		Skin bd = SkinParser.parse(obj);
				if(bd != null) {
					setFocusSkin(bd);
				}
			} else {
				setFocusSkin(null);
			}
        } else if(key == ATTR_WIDGET_CONTAINER_WEIGHT && (obj != LuaNil.nil) && yo) {
            setWeight();
            ((ny)ajH).fw();
        } else if(key == ATTR_WIDGET_ISVISIBLE) {
            // Visibility is converted through aZ before it reaches the view, as in
            // applyProperties.
            temp = CommonUtil.convertValue(obj, 0);
			if(temp != null) {
				boolean visibility = (boolean) temp;
				flexView.setWidgetVisibility(aZ(visibility));
			}
        } else if (key == ATTR_WIDGET_MARGIN && obj != LuaNil.nil) {
    			flexView.setMargins(convertMarginsToPixels(obj, ajH));
    			flexView.refreshSpacing();
    	} else if (key == ATTR_WIDGET_PADDING && obj != LuaNil.nil) {
    		flexView.setPaddings(convertPaddingToPixels(obj, ajH));
    	    flexView.refreshSpacing();
    	} else if (key == CLIP_BOUNDS && obj != LuaNil.nil) {
            temp = CommonUtil.convertValue(obj, 0);
			if(temp != null) {
				boolean clipBounds = (boolean) temp;
				flexView.setClipToBounds(clipBounds);
			}
        } else if (key == LAYOUT_TYPE && obj != LuaNil.nil) {
            temp = CommonUtil.convertValue(obj, 1);
			if(temp != null) {
				int layoutType = (int)((Double)temp).doubleValue();
				flexView.setLayoutType(layoutType);
			}
        } else if(key == LAYER_TYPE && obj != LuaNil.nil) {
            temp = CommonUtil.convertValue(obj, 1);
            if(temp != null) {
                int layerType = (int)((Double)temp).doubleValue();
                    flexView.applyLayerType(layerType);
            }
        } else if (key == ENABLE_SCROLLING) {
            temp = CommonUtil.convertValue(obj, 0);
			if(temp != null &&
			     temp != LuaNil.nil) {
				flexView.setScrollingEnabled((Boolean)temp);
			}
        } else if (key == SCROLL_DIRECTION) {
            temp = CommonUtil.convertValue(obj, 1);
			if(temp != null &&
			     temp != LuaNil.nil) {
				// The field is updated together with the view.
				scrollDirection = (int)((Double)(temp)).doubleValue();
				flexView.setScrollDirection(scrollDirection);
			}
        } else if (key == CONTENT_OFFSET) {
        	// A non-table offset is ignored. The offset is applied without animation;
        	// setContentOffset is the path that animates.
        	if (obj instanceof LuaTable) {
	        	LuaTable contentOffset = (LuaTable) obj;
	        	Object ilX= contentOffset.getTable("x");
	    		Object ilY= contentOffset.getTable("y");
	    		Long x = FlexValueUtil.parse(ilX);
	    		Long y = FlexValueUtil.parse(ilY);

	    		if (this.flexView != null) {
	    			this.flexView.setContentOffset( x, y, false);
	    		}
        	}
        } else if (key == CONTENT_SIZE) {
        	if(obj instanceof LuaTable) {
        		LuaTable contentSize = (LuaTable) obj;
	    		Object ilX= contentSize.getTable("width");
	    		Object ilY= contentSize.getTable("height");
	    		Long x = FlexValueUtil.parse(ilX);
	    		Long y = FlexValueUtil.parse(ilY);
	    		// As in applyProperties, the content size only updates flexParams, and the view
	    		// does not re-layout here.
	    		flexParams.asR = x;
	    		flexParams.asS = y;
        	}
        } else if(key == HORIZONTAL_SCROLL_INDICATOR) {
        	temp = CommonUtil.convertValue(obj, 0);
			if(temp != null &&
			     temp != LuaNil.nil) {
				flexView.setHorizontalScrollIndicator((Boolean)temp);
			}
        } else if(key == VERTICAL_SCROLL_INDICATOR) { 	
        	temp = CommonUtil.convertValue(obj, 0);
			if(temp != null &&
			     temp != LuaNil.nil) {
				flexView.setVerticalScrollIndicator((Boolean)temp);
			}
        } else if(key == PAGING_ENABLED ) {
        	temp = CommonUtil.convertValue(obj, 0);
			if(temp != null &&
			     temp != LuaNil.nil) {
				flexView.setPagingEnabled((Boolean)temp);
			}
        } else if(key == ON_CLICK) {
            // Setting a nil or null value later leaves the existing click listener in place.
            if(obj != LuaNil.nil && obj!=null) {
				flexView.setClickable(true);
				flexView.setOnClickListener(clickListener);
			}
        } else if(key == SET_FADING_EDGE_LENGTH && scrollContainer) {
        	flexView.setFadingLength(((Double)obj).intValue());
        } else if(key == SHOW_FADING_EDGES && scrollContainer) {
        	flexView.setShowFadingEdges((Boolean)obj);
        } else if(key == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
        	boolean a11yHidden = false;
			
			// A nil or null config resets the view to an empty label that is not hidden. Any other
			// value that is not a table is ignored.
			if (obj == null || !(obj instanceof LuaTable)) {
				if (obj == null || obj == LuaNil.nil) {
					flexView.setAccessibility("", false);
				}
				return;
			}
			
			if ((temp = ((LuaTable)obj).getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN)) != LuaNil.nil && ((Boolean)temp) == true)
        	    a11yHidden = true;        	
			
			String a11yLabel = H((LuaTable)obj);
			flexView.setAccessibility(a11yLabel, a11yHidden);
		} else if(key == RIPPLE_BACKGROUND && KonyMain.mSDKVersion >= 21) {
        	// A nil config removes the ripple. A non-nil one also clears both skin keys, keeping
        	// ripple and skins exclusive. Before API 21 the key falls through to nothing.
        	applyRipple(obj!=LuaNil.nil?(LuaTable)obj:null);
        	if(obj != null && obj!=LuaNil.nil) {
        		super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
        		super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
        	}
        } else if(key == REVERSE_LAYOUT_DIRECTION) {
            temp = CommonUtil.convertValue(obj, 0);
            if(temp != null &&
                 temp != LuaNil.nil) {
                flexView.setReverseLayoutDirection((Boolean)temp);
                // The direction change is followed by a layout request, and LayoutDirectionTask is
                // posted to the view's queue, so it runs after this call returns.
                flexView.requestLayout();
            flexView.post(new LayoutDirectionTask(this));
            }
        } else if(key == ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS) {
            // Only scroll containers react. A value that does not convert turns the listener off
            // and passes a null listener.
            if (scrollContainer) {
                temp = CommonUtil.convertValue(obj, 0);
                if(temp != null &&
                    temp != LuaNil.nil) {
                        flexView.setWidgetPositionListener((boolean)((Boolean)temp), scrollListener);
                } else {
                    flexView.setWidgetPositionListener(false, null);
                }
            }
        } else if(key == BLUR) {
        	applyBlur(obj);
        } else {
        	// Keys not handled here go to ContainerWidget.f.
        	super.f(obj1, obj);
        }
	}

	@Override
	public final void setEnabled(boolean enabled)
	{
	    // The flag is stored first so applyProperties can replay a disabled state after a rebuild.
	    ajx = enabled;
	    if(ajw != KONY_WIDGET_RESTORE) {
	        return;
	    }

	    flexView.setEnabled(enabled);
	    if(enabled) {
	        // When disabled, FOCUS_BLOCK_DESCENDANTS keeps children from taking focus as well.
	        flexView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	    } else {
	    	flexView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	    }
	}
	
	private void setFocusSkin(Skin d) {
		flexView.setFocusSkin(d);
		// refreshBackground follows each skin change so the new skin shows without a rebuild.
		flexView.refreshBackground();
	}
	
	private void setSkin(Skin d) {
	    flexView.setSkin(d);
	    flexView.refreshBackground();
	}
	
	@Override
	public final LuaWidget getChildWidget(String key) 
	{
	    // Looks the key up directly in this widget's table, where children are stored under their
	    // ids, and returns only LuaWidget values.
	    Object value = super.getTable(key);
	    if(value instanceof LuaWidget) {
	        return (LuaWidget)value;
	    }
	    return null;
	}

	@Override
	public final ArrayList getChildWidgets() 
	{
	    // The result lists Us first and then Ut, and a widget in both lists appears twice. Callers
	    // get a new list on each call.
	    ArrayList cloneData = new ArrayList(Us);
	    Collections.copy(cloneData, Us);
		for (int i = 0; i < Ut.size(); i++) {
	    	cloneData.add((LuaWidget)Ut.get(i));
	    }
	    return cloneData;
	}

	@Override
	public final Hashtable getProperties()
	{
	    // Always returns a new empty table.
	    Hashtable h = new Hashtable();
	    return h;
	}

	@Override
	public final Object getProperty(String key) 
	{
	    return super.getTable(key);
	}

	@Override
	public final String getID() 
	{
		return super.getTable(ATTR_WIDGET_ID).toString();
	}

	@Override
	public final String getType()
	{
		// Before the first getWidget, scrollContainer is still false, so this returns
		// FlexContainer even for a scroll container config.
		if(scrollContainer) {
			return "FlexScrollContainer";
		}
	    return "FlexContainer";
	}

	@Override
	public final void handleOrientationChange(int orientation)
	{
		// Spacing is recomputed against ajH, since pixel values can change with orientation. The
		// notice then passes down through each direct child in Us.
		if(ajw == KONY_WIDGET_BACKUP) {
		    return;
		}

		Object margin = null;
		Object padding = null;
		if(((padding = super.getTable(ATTR_WIDGET_PADDING)) != null)
			&& (padding != LuaNil.nil)) {
			flexView.setPaddings(convertPaddingToPixels(padding, ajH));
		}

		if(((margin = super.getTable(ATTR_WIDGET_MARGIN)) != null)
			&& (margin != LuaNil.nil)) {
			flexView.setMargins(convertMarginsToPixels(margin, ajH));
		}
    	flexView.onOrientationChange();
		ArrayList widgetList = (ArrayList)Us; // this contain the list of all the direct children of this containers
		Iterator iterator = widgetList.iterator();
		while(iterator.hasNext()){
		    LuaWidget widget = (LuaWidget) iterator.next();
		    widget.handleOrientationChange(orientation);
		}
	}
	
	//Unit values setters

	@Override
	public final void setWidth(int value)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams rlp = flexView.getLayoutParams();
			// The value goes through FlexValueUtil.fromDouble into asE. Reassigning the same
			// layout params object makes Android request a new layout.
			flexParams.asE = FlexValueUtil.fromDouble((double) value);
	        flexView.setLayoutParams(rlp);
		}
	}

	@Override
	public final void setHeight(int value)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			ViewGroup.LayoutParams rlp = flexView.getLayoutParams();
		    flexParams.asF = FlexValueUtil.fromDouble((double) value);
		    flexView.setLayoutParams(rlp);                		
		}
	}
	
	/**
	 * A flexUnit of -1L means the value is already an encoded Long and is stored as it is.
	 * Otherwise the value must be a Float and is encoded with FlexValueUtil.withUnit. Calls are
	 * ignored, not stored, until the view is live.
	 */
	@Override
	public final void setFlexWidth(Object value, long flexUnit)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			flexView.getLayoutParams();
			
			if(flexUnit == -1L){
				flexParams.asE = (Long)value;
			}         	
			else{
				flexParams.asE = FlexValueUtil.withUnit((double)((Float)value).floatValue(), flexUnit);
			}
		}	
	}
	
	
	/**
	 * -1L returns the encoded value. Any other unit resolves it against lY() and the parent width.
	 * A resolved -2.0 marks auto, and the view's measured width is returned instead. The result is
	 * -1 when the view is not live.
	 */
	@Override
	public final Object getFlexWidth(long flexUnit) 
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			double output = 0;
			if(flexUnit == -1L)    	
				return flexParams.asE;
			else {
				output = FlexValueUtil.resolve(flexParams.asE, lY(), getParentWidth());
				
				//If auto was chosen, get the actual width
				if (output == -2.0) {
					output = getWidget().getMeasuredWidth();
					return output;
				} else {
					return output;
				}
			}
		}
		return -1;
	}

	/**
	 * Same encoding rules as setFlexWidth, writing asF.
	 */
	@Override
	public final void setFlexHeight(Object value, long flexUnit)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			flexView.getLayoutParams();
	                	                
			if(flexUnit == -1L)
				flexParams.asF = (Long)value;
			else
				flexParams.asF = FlexValueUtil.withUnit((double)((Float)value).floatValue(), flexUnit);
		}	
	}
	
	/**
	 * Height resolves against the parent height. An auto result of -2.0 is replaced by the
	 * measured height, and -1 comes back before the view is live.
	 */
	@Override
	public final Object getFlexHeight(long flexUnit) 
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			double output = 0;
	    	if(flexUnit == -1L) {
	    		return flexParams.asF;
	    	}
			else {
				output = FlexValueUtil.resolve(flexParams.asF, lY(), getParentHeight());
				
				//If auto was chosen, get the actual height
				if (output == -2.0) {
					output = getWidget().getMeasuredHeight();
					return output;
				} else {
					return output;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Vertical positions and sizes (top, bottom, centerY, min and max height) resolve against
	 * getParentHeight. Horizontal ones (left, right, centerX, min and max width) resolve against
	 * getParentWidth.
	 */
	@Override
	public final void setFlexTop(Object value, long flexUnit)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			flexView.getLayoutParams();
	        if(flexUnit == -1L)    	
				flexParams.asI = (Long)value;
	        else
				flexParams.asI = FlexValueUtil.withUnit((double)((Float)value).floatValue(), flexUnit);
		}	
	}
	
	/**
	 * Returns the raw encoded Long for -1L, otherwise the resolved value as a double.
	 */
	@Override
	public final Object getFlexTop(long flexUnit) 
	{
		if (ajw == KONY_WIDGET_RESTORE) {
	    	if(flexUnit == -1L) {
	    		return flexParams.asI;
	    	}
			else {
				return (double) FlexValueUtil.resolve(flexParams.asI, lY(), getParentHeight());
			}
		}
		return -1;
	}
	
	/**
	 * Writes asJ with the same -1L and Float rules as the other setters.
	 */
	@Override
	public final void setFlexBottom(Object value, long flexUnit)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			flexView.getLayoutParams();
	        if(flexUnit == -1L)    	
				flexParams.asJ = (Long)value;
	        else
				flexParams.asJ = FlexValueUtil.withUnit((double)((Float)value).floatValue(), flexUnit);
		}	
	}
	
	@Override
	public final Object getFlexBottom(long flexUnit) 
	{
		if (ajw == KONY_WIDGET_RESTORE) {
	    	if(flexUnit == -1L) {
	    		return flexParams.asJ;
	    	}
			else {
				return (double) FlexValueUtil.resolve(flexParams.asJ, lY(), getParentHeight());
			}
		}
		return -1;
	}
	
	/**
	 * Writes asG; ignored while the view is not live.
	 */
	@Override
	public final void setFlexLeft(Object value, long flexUnit)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			flexView.getLayoutParams();
	        if(flexUnit == -1L)    	
				flexParams.asG = (Long)value;
	        else	
				flexParams.asG = FlexValueUtil.withUnit((double)((Float)value).floatValue(), flexUnit);
		}	
	}
	
	@Override
	public final Object getFlexLeft(long flexUnit) 
	{
		if (ajw == KONY_WIDGET_RESTORE) {
	    	if(flexUnit == -1L) {
	    		return flexParams.asG;
	    	}
			else {
				return (double) FlexValueUtil.resolve(flexParams.asG, lY(), getParentWidth());
			}
		}
		return -1;
	}
	
	/**
	 * Writes asH; ignored while the view is not live.
	 */
	@Override
	public final void setFlexRight(Object value, long flexUnit)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			flexView.getLayoutParams();
	        if(flexUnit == -1L)    	
				flexParams.asH = (Long)value;
	        else	
				flexParams.asH = FlexValueUtil.withUnit((double)((Float)value).floatValue(), flexUnit);
		}	
	}
	
	@Override
	public final Object getFlexRight(long flexUnit) 
	{
		if (ajw == KONY_WIDGET_RESTORE) {
	    	if(flexUnit == -1L) {
	    		return flexParams.asH;
	    	}
			else {
				return (double) FlexValueUtil.resolve(flexParams.asH, lY(), getParentWidth());
			}
		}
		return -1;
	}
	
	/**
	 * Writes asL; ignored while the view is not live.
	 */
	@Override
	public final void setFlexMaxWidth(Object value, long flexUnit)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			flexView.getLayoutParams();
	        if(flexUnit == -1L)    	
				flexParams.asL = (Long)value;
	        else	
				flexParams.asL = FlexValueUtil.withUnit((double)((Float)value).floatValue(), flexUnit);
		}	
	}
	
	@Override
	public final Object getFlexMaxWidth(long flexUnit) 
	{
		if (ajw == KONY_WIDGET_RESTORE) {
	    	if(flexUnit == -1L) {
	    		return flexParams.asL;
	    	}
			else {
				return (double) FlexValueUtil.resolve(flexParams.asL, lY(), getParentWidth());
			}
		}
		return -1;
	}
	
	/**
	 * Writes asK; ignored while the view is not live.
	 */
	@Override
	public final void setFlexMinWidth(Object value, long flexUnit)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			flexView.getLayoutParams();
	        if(flexUnit == -1L)    	
				flexParams.asK = (Long)value;
	        else	
				flexParams.asK = FlexValueUtil.withUnit((double)((Float)value).floatValue(), flexUnit);
		}	
	}
	
	@Override
	public final Object getFlexMinWidth(long flexUnit) 
	{
		if (ajw == KONY_WIDGET_RESTORE) {
	    	if(flexUnit == -1L) {
	    		return flexParams.asK;
	    	}
			else {
				return (double) FlexValueUtil.resolve(flexParams.asK, lY(), getParentWidth());
			}
		}
		return -1;
	}
	
	/**
	 * Writes asN; ignored while the view is not live.
	 */
	@Override
	public final void setFlexMaxHeight(Object value, long flexUnit)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			flexView.getLayoutParams();
	        if(flexUnit == -1L)    	
				flexParams.asN = (Long)value;
	        else	
				flexParams.asN = FlexValueUtil.withUnit((double)((Float)value).floatValue(), flexUnit);
		}	
	}
	
	@Override
	public final Object getFlexMaxHeight(long flexUnit) 
	{
		if (ajw == KONY_WIDGET_RESTORE) {
	    	if(flexUnit == -1L) {
	    		return flexParams.asN;
	    	}
			else {
				return (double) FlexValueUtil.resolve(flexParams.asN, lY(), getParentHeight());
			}
		}
		return -1;
	}
	
	/**
	 * Writes asM; ignored while the view is not live.
	 */
	@Override
	public final void setFlexMinHeight(Object value, long flexUnit)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			flexView.getLayoutParams();
	        if(flexUnit == -1L)    	
				flexParams.asM = (Long)value;
	        else	
				flexParams.asM = FlexValueUtil.withUnit((double)((Float)value).floatValue(), flexUnit);
		}	
	}
	
	@Override
	public final Object getFlexMinHeight(long flexUnit) 
	{
		if (ajw == KONY_WIDGET_RESTORE) {
	    	if(flexUnit == -1L) {
	    		return flexParams.asM;
	    	}
			else {
				return (double) FlexValueUtil.resolve(flexParams.asM, lY(), getParentHeight());
			}
		}
		return -1;
	}
	
	/**
	 * Writes asO, which getFlexCenterX resolves against the parent width.
	 */
	@Override
	public final void setFlexCenterX(Object value, long flexUnit)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			flexView.getLayoutParams();
	        if(flexUnit == -1L)    	
				flexParams.asO = (Long)value;
	        else	
				flexParams.asO = FlexValueUtil.withUnit((double)((Float)value).floatValue(), flexUnit);
		}	
	}
	
	@Override
	public final Object getFlexCenterX(long flexUnit) 
	{
		if (ajw == KONY_WIDGET_RESTORE) {
	    	if(flexUnit == -1L) {
	    		return flexParams.asO;
	    	}
			else {
				return (double) FlexValueUtil.resolve(flexParams.asO, lY(), getParentWidth());
			}
		}
		return -1;
	}
	
	/**
	 * Writes asP, which getFlexCenterY resolves against the parent height.
	 */
	@Override
	public final void setFlexCenterY(Object value, long flexUnit)
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			flexView.getLayoutParams();
	        if(flexUnit == -1L)    	
				flexParams.asP = (Long)value;
	        else	
				flexParams.asP = FlexValueUtil.withUnit((double)((Float)value).floatValue(), flexUnit);
		}	
	}
	
	@Override
	public final Object getFlexCenterY(long flexUnit) 
	{
		if (ajw == KONY_WIDGET_RESTORE) {
	    	if(flexUnit == -1L) {
	    		return flexParams.asP;
	    	}
			else {
				return (double) FlexValueUtil.resolve(flexParams.asP, lY(), getParentHeight());
			}
		}
		return -1;
	}

	@Override
	public final void setWidgetParams()
    {
        if(flexView == null) {
                return;
        }
        // Reassigning the existing params triggers a new layout with the current flexParams.
        // Nothing happens when the view or its params are missing.
        ViewGroup.LayoutParams rlp = flexView.getLayoutParams();
        if(rlp != null) {
            flexView.setLayoutParams(rlp);
            LuaForm.mN();
        }
    }
	
	@Override
	public final void setZIndex(float zIndex) {
		if (ajw == KONY_WIDGET_RESTORE) {
			View view = getWidget();
			if(view == null) {
			return;
			}
			flexView.getLayoutParams();
	        // The z-index is truncated to an int, so 2.9 is stored as 2.
	        flexParams.asQ = (int)zIndex;
		}
	}
	
	@Override
	public final float getZIndex() 
	{
		if (ajw == KONY_WIDGET_RESTORE) {
			return flexParams.asQ;
		}
		return -1;
	}

    public final synchronized Object[] replaceAt(Object argument, int position) {

		// Nil, null and ny replacements return null, and so does an index outside the range after
		// conversion. Otherwise the result is a one-element array holding the replaced widget.
		if(argument == null || argument == LuaNil.nil || (argument instanceof ny)) {
			return null;
		}

		int converted = StreamUtils.toIndex(position, 0);
		final int size = Us.size();
		if (converted >= 0 && converted < size) {
			final LuaWidget w = (LuaWidget) Us.get(converted);
			if (w == null)
				return null;

			Object[] result = {w};
		    // When live, ReplaceWidgetTask does the swap later through runOnMainThread. Otherwise
		    // the model is changed at once, and the new widget takes the old one's index.
		    if(ajw == KONY_WIDGET_RESTORE) {
		    	KonyMain.runOnMainThread(new ReplaceWidgetTask(this, w, argument, converted));
		    } else {
		    	V(w);
		    	addWidgetAt(argument, converted);
		    }
			
			
			return result;
		}
		return null;
	}

	/**
	 * Order matters. V removes the old widget from Us and the ancestor registrations, i removes
	 * its view and cleans it up, and then the new widget is added to the model and its view
	 * inserted at the index addWidgetAt returns.
	 */
	public final void replaceWidget(LuaWidget existingWidget, Object newWidgetObject, int nwIndex) {
		if(existingWidget == null) {
			return;
		}
		
		this.V(existingWidget);
		i(existingWidget, null);
		
		int i = addWidgetAt(newWidgetObject, nwIndex);
		attachWidgetAt(newWidgetObject, i);
	}
	
    public final void forceLayout() {
    	// Nothing is posted when the view is not live or when layout requests are suspended.
    	if (ajw == KONY_WIDGET_RESTORE && !KonyMain.layoutRequestsSuspended) {
		    flexView.post(new ForceLayoutTask(this));
    	}
    }
    
    /**
     * Stores the default unit size of this container and applies it to the view.
     * @param temp the unit: "%", "dp" or "px"
     */
	public final void setDefaultUnitSize(Object temp) {
    	// The unit is stored even before the view exists, and applyProperties applies it later.
    	super.setTable("defaultUnitSize", temp);
    	if (ajw == KONY_WIDGET_BACKUP)
    	    return;
    	
    	// The unit strings match without regard to case. Any other string is stored but has no
    	// effect on the view.
    	temp = CommonUtil.convertValue(temp, 2);
	    if(temp != null) {
	    	if(((String)temp).equalsIgnoreCase("%")){
				flexView.setDefaultUnit(536870912L);
	    	}else if(((String)temp).equalsIgnoreCase("dp")){
				flexView.setDefaultUnit(268435456L);
	    	}else if(((String)temp).equalsIgnoreCase("px")){
				flexView.setDefaultUnit(805306368L);
			}
    	}		
	}
	
    public final void setUnitSize(int unitSize) {
        // Before the view exists, the size goes into the single pending slot, so a later deferred
        // setUnitMargin or setClipWidget replaces it.
        if(ajw == KONY_WIDGET_BACKUP) {
            pendingCallType = jn.IY;
            pendingUnitValue = unitSize;
            return;
        }
        flexView.setUnitSize(unitSize);
    }

    public final void setUnitMargin(int unitMargin) {
        // Shares the pending slot with setUnitSize and setClipWidget.
        if(ajw == KONY_WIDGET_BACKUP) {
            pendingCallType = jn.IZ;
            pendingUnitValue = unitMargin;
            return;
        }
        flexView.setUnitMargin(unitMargin);
    }

	public final void setClipWidget(Object widget, Object animate) {
    	if(widget == null) {
    		return;
    	}
    	// The widget must be a LuaWidget. animated is updated even when the call is deferred.
    	LuaWidget w = (LuaWidget) widget;
		
		Object temp = CommonUtil.convertValue(animate, 0);
		animated = temp == null? false : (boolean) temp;
    	
        if(ajw == KONY_WIDGET_BACKUP) {
            pendingCallType = jn.Jb;
            pendingWidget = w;
            return;
        }
    	flexView.setClipView(w.getWidget(), animated);
    }

    public final void setContentOffset(Object offset, Object animate) {
    	// The offset is stored whatever its type. It is applied only when it is a table and the
    	// view exists.
    	super.setTable(CONTENT_OFFSET, offset);

    	if(offset instanceof LuaTable) {
    		LuaTable contentOffset = (LuaTable) offset;
    		
    		Object ilX= contentOffset.getTable("x");
    		Object ilY= contentOffset.getTable("y");
    		Long x = FlexValueUtil.parse(ilX);
    		Long y = FlexValueUtil.parse(ilY);

    		// A missing or unconvertible animate flag means no animation.
    		Object temp = CommonUtil.convertValue(animate, 0);
			animated = temp == null? false : (boolean) temp;
    		
    		if (this.flexView != null) {
    			CommonUtil.convertValue(temp, 0);
	    		this.flexView.setContentOffset(x, y, animated);
			}	
    	}
    }
    
    /**
     * Only stores the flag; the view is not touched.
     */
    public final void setDragging(boolean dragging)
    {
    	super.setTable(DRAGGING, dragging);
    }

    public final void setTracking(boolean tracking)
    {
    	super.setTable(TRACKING, tracking);
    }

	public final void invokeCallback(String functionName) {
		Object temp;
		// A missing callback does nothing. Exceptions from the callback are swallowed and printed
		// only in debug builds.
		if((temp = super.getTable(functionName)) != LuaNil.nil) {
			try {
				((Function) temp).execute(new Object[]{this});
			} catch(Exception e){
				if(KonyMain.DEBUG) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void fireLayoutEnd() {
		Object temp;
		// The callback is not run here. It travels in a message with what 1 to the KonyMain
		// handler, with this container under key0.
		if((temp = super.getTable(DO_LAYOUT_END)) != LuaNil.nil) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = (Function) temp;
			Bundle b = new Bundle(1);
			b.putSerializable("key0", this);
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			msg.setData(b);
			KonyMain.getHandler().sendMessage(msg);
		}
	}
	
	//Generic code for clone,createClone and cloneWidgetForSegments
	@Override
    public final LuaWidget clone(String cloneId) {
    	// The copy shares the source's lifecycle stage and init flag. Children are cloned one by
    	// one into slots 1 onward, because add ignores slot 0.
    	FlexContainer fc = new FlexContainer(this);
		fc.copyProperties(this);
		if(Us.size() > 0) {
            Object[] childList = new Object[Us.size() + 1];
            for(int ii=0; ii<Us.size(); ii++) {
                LuaWidget tmpObj = (LuaWidget)Us.get(ii);
                if(tmpObj instanceof ContainerWidget) {
                    LuaWidget layoutObj = (LuaWidget)tmpObj;
                    childList[ii+1] = ((ContainerWidget)layoutObj).clone(cloneId);
                } else {
                    childList[ii+1] = tmpObj.clone(cloneId);
                }
            }
            fc.add(childList);
        }

        Object temp;
        if(((temp = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) || (temp == null)) {
            fc.setVisibility(((Boolean)temp).booleanValue());
        }
        // A non-null cloneId is put in front of the id; for example cloneId seg1_ and id box give
        // seg1_box.
        String newId = cloneId != null ?cloneId+getID() : getID();
		fc.setTable(ATTR_WIDGET_ID, newId);
        fc.setTable("cloneId", newId);

		StreamUtils.registerClone(fc, null, true);
		return (LuaWidget)fc;
    }
    
	@Override
	public final LuaWidget f(LuaWidget attachParent) {
	    FlexContainer fc = new FlexContainer(this);
		fc.copyProperties(this);
		fc.setSegUIWidgetType();
        if(Us.size() > 0) {
            Object[] childList = new Object[Us.size() + 1];
            for(int ii=0; ii<Us.size(); ii++) {
                LuaWidget tmpObj = (LuaWidget)Us.get(ii);
                if(tmpObj instanceof ContainerWidget) {
                    LuaWidget layoutObj = (LuaWidget)tmpObj;
                    childList[ii+1] = ((ContainerWidget)layoutObj).f(this);
                } else {
                    childList[ii+1] = tmpObj.createClone();
                }
            }
            fc.add(childList);
        }
        fc.setParent(attachParent);
        
        Object temp;
        if(((temp = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) || (temp == null)) {
            fc.setVisibility(((Boolean)temp).booleanValue());
        }

        fc.UA =  UA;
        SparseArray gestures = (SparseArray)UB;
        SparseArray touchGestures = (SparseArray)UC;
        SparseArray clonedGestures = fc.UB;
        
        int numWidgets = gestures.size();
    	for(int i = 0; i < numWidgets; i++) {
    		SparseArray gestureList = (SparseArray)gestures.valueAt(i);
    		el clonedGesture = null;
    		SparseArray clonedGestureList = null;
    		int numEvents = gestureList.size();
    		for(int j = 0; j < numEvents; j++) {
    			el tmpObj = (el)gestureList.valueAt(j);
    			clonedGesture = tmpObj.a((ContainerWidget) fc);
            	clonedGesture.a((GestureHost) fc);
            	if(clonedGestureList == null) {
            		clonedGestureList = new SparseArray();
            	}
            	clonedGestureList.put(gestureList.keyAt(j), clonedGesture);
        	}
    		
    		// Each cloned list is keyed by the At of the last gesture cloned from it.
    		if(clonedGesture != null) {
    			clonedGestures.put(clonedGesture.At, clonedGestureList);
    		}
    	}
    	clonedGestures = fc.UC;
    	numWidgets = touchGestures.size();
    	for(int i = 0; i < numWidgets; i++) {
    		SparseArray gestureList = (SparseArray) touchGestures.valueAt(i);
    		jm clonedGesture = null;
    		SparseArray clonedGestureList = null;
    		int numEvents = gestureList.size();
    		for(int j = 0; j < numEvents; j++) {
    			jm tmpObj = (jm)gestureList.valueAt(j);
    			clonedGesture = tmpObj.b((ContainerWidget) fc);
            	clonedGesture.b((GestureHost) fc);
            	if(clonedGestureList == null) {
            		clonedGestureList = new SparseArray();
            	}
            	clonedGestureList.put(gestureList.keyAt(j), clonedGesture);
        	}
    		
    		if(clonedGesture != null) {
    			clonedGestures.put(clonedGesture.At, clonedGestureList);
    		}
    	}
    	
        // Left and right properties and the padding are mirrored only when the layout has not
        // already been swapped and RTL mirroring is required.
        if (!isLayoutSwaped) {
	        if (isMirroringFlexPropertiesRequiredForRTL()) {
	        	fc.swapLeftAndRightProperties();
	        	
	            /*Create a dummy array with the padding values swaped*/
	            Object padding = fc.getTable(LuaWidget.ATTR_WIDGET_PADDING);
	            if(padding != LuaNil.nil) {
	            	Object mirroredPadding = swapRTLPaddingValues(padding);
	            	fc.setTable(LuaWidget.ATTR_WIDGET_PADDING, mirroredPadding);
	            }
	        }
        }


	    return (LuaWidget)fc;
	}
    
	/**
	 * The four gesture methods pass straight through to flexView, so they need a built view.
	 */
	@Override
	public final void a(GestureDetector gestureDetector, int gestureId) {
		flexView.addGestureDetector(gestureDetector, gestureId);
	}
	
	@Override
	public final void b(GestureDetector gestureDetector, int gestureId) {
		flexView.removeGestureDetector(gestureDetector, gestureId);
	}
	
	@Override
    public final void a(ScaleGestureDetector gestureDetector, int gestureId) {
    	flexView.addScaleGestureDetector(gestureDetector, gestureId);
    }
    
	@Override
	public final void b(ScaleGestureDetector gestureDetector, int gestureId) {
		flexView.removeScaleGestureDetector(gestureDetector, gestureId);
	}
	
    public final Serializable getSerializedTable()
    {
        LuaTable data = null;
        // Returns null unless both ajF and the view exist.
        if(ajF != null && this.flexView!=null) {
            data = ajF.a(ajG, true);
        }
        return data;
    }

    @Override
    public final void setBackgroundColor(Object bgColorHex) {
    	// The skin setters below act only when the view is live. While lW() is true they act only
    	// for a non-nil value.
    	if(ajw == KONY_WIDGET_RESTORE && (lW()==false || (lW() && bgColorHex!=null && bgColorHex!=LuaNil.nil)))
    		setSkin(getSkin(bgColorHex));
    	
    }
    
    @Override
    public final void setGradientBackground(Object colors, int orientation, Object offsets) {
    	if(ajw == KONY_WIDGET_RESTORE && (lW()==false || (lW() && colors!=null && colors!=LuaNil.nil)))
    		setSkin(getSkin((int[])colors, orientation,(float[])offsets));
    	
    }
    
    @Override
    public final void setGradientBorder(Object colors, int orientation, Object offsets) {
    	if(ajw == KONY_WIDGET_RESTORE && (lW()==false || (lW() && colors!=null && colors!=LuaNil.nil)))
    		setSkin(getGradientBorderSkin((int[])colors, orientation,(float[])offsets));
    		
    }

	@Override
	public final void setBorderColor(Object borderColorHex) {
		if(ajw == KONY_WIDGET_RESTORE && (lW()==false || (lW() && borderColorHex!=null && borderColorHex!=LuaNil.nil)))
    		setSkin(getGradientBorderSkin(borderColorHex));
	}

	@Override
	public final void setBorderWidth(Object borderWidth) {
		if(ajw == KONY_WIDGET_RESTORE && (lW()==false || (lW() && borderWidth!=null && borderWidth!=LuaNil.nil)))
    		setSkin(getUpdatedSkinWithBorderWidth(borderWidth));
	}

	@Override
	public final void setCornerRadius(Object cornerRadii) {
		if(ajw == KONY_WIDGET_RESTORE && (lW()==false || (lW() && cornerRadii!=null && cornerRadii!=LuaNil.nil)))
    		setSkin(getUpdatedSkinWithCornerRadius(cornerRadii));
	}

	@Override
	public final String b(int category, Object gestureData,
			Object callBackFunction) {
		// The size is read before super.b registers the gesture, so the touch listener is set up
		// when the first gesture arrives on a live view.
		int size = UB.size();
		boolean isFirstTapRecognizerNow = false;
		if(size == 0){
			isFirstTapRecognizerNow = true;
		}
		String ret = super.b(category, gestureData, callBackFunction);
		if(isFirstTapRecognizerNow == true && ajw == KONY_WIDGET_RESTORE){
			ensureTouchListener();
		}
		return ret;
	}
	
	@Override
    public final void setTouchListener() {
    	ensureTouchListener();
    }
	
	/**
	 * Installs handlers once, and only when there are gesture detectors, scale detectors or drag
	 * events. Scroll containers put the raw listener on the content view, while other containers
	 * put it on flexView itself.
	 */
	private void ensureTouchListener() {
		int numGestures = UB.size();
		int numTouchGestures = UC.size();
		if(touchListener == null && (numGestures > 0 || numTouchGestures > 0 || hasDragEvents()) ) {
			if (scrollContainer) {
				flexView.getContentView().setOnTouchListener(new ScrollTouchListener(this));
				touchListener = new ScrollGestureHandler(this);	
				flexView.setGestureTouchListener((TouchListener)touchListener);
			} else {
				flexView.setOnTouchListener(new FlexTouchListener(this));
				touchListener = new FlexGestureHandler(this);
	        	flexView.setGestureTouchListener((TouchListener)touchListener);
			}
		}
	}
	
    /**
     * Runs only in stage 1 and moves to stage 2 on success, even when no callback exists. A
     * failure leaves the stage at 1. Non-Lua exceptions are rethrown as LuaError with code 605.
     */
    public final void fireAddWidgets() {
    	if (lifecycleState == 1) {
	    	try {
					Object temp = LuaNil.nil;
					if ((temp = super.getTable(ADD_WIDGETS)) != LuaNil.nil) {
						((Function) temp).execute(new Object[]{this});
					}
					lifecycleState = 2;
				
	    	} catch(Exception e) {
	    		if(KonyMain.warnLogEnabled) {
	    			Log.w("LuaFlexLayout",e);
	    		}
					if (e instanceof LuaError) {
						throw (LuaError) e;
					} else {
						throw new LuaError("Error in Master addWidgets callback."+e.getMessage(), 605);
					}
				
			}
        }
    }
    
    /**
     * Runs only after fireAddWidgets has reached stage 2; called earlier, it does nothing.
     */
    public final void init() {
    	if (lifecycleState == 2) {
	    	try {
					Object temp = LuaNil.nil;
					if ((temp = super.getTable(INIT)) != LuaNil.nil) {
						((Function)temp).execute(new Object[]{this});
					}
					lifecycleState = 3;
				
	    	} catch(Exception e) {
	    		if(KonyMain.warnLogEnabled) {
	    			Log.w("LuaFlexLayout",e);
	    		}
					if (e instanceof LuaError) {
						throw (LuaError) e;
					} else {
						throw new LuaError("Error in Master init callback."+e.getMessage(), 605);
					}
				
			}
        }
	}
    
    /**
     * This container's callback runs synchronously and only when an activity context exists. The
     * children follow afterwards, so parents see preShow before their children.
     */
    public final void firePreShow() {
    	
    	Object temp = super.getTable(PRE_SHOW);
		final Function callback = (temp != LuaNil.nil ? (Function)temp : null);
		
		if (callback != null) {
			try {
				if (KonyMain.getActContext() != null) {
					callback.execute(new Object[]{this});
				}
			} catch(Exception e) {
	        	if (KonyMain.DEBUG)
	        		Log.d("LuaFlexLayout", "" + e.getMessage());
	        	if (e instanceof LuaError) {
					throw (LuaError) e;
				} else {
		        	throw new LuaError("Error in flex preshow callback. "+e.getMessage(), 605);
				}
			}
		}
		
    	for(Object value: Us) {
    		LuaWidget l = (LuaWidget) value;
    		if(l instanceof FlexContainer){
    			((FlexContainer)l).firePreShow();
    		}
			if(l instanceof mk) {
	            ((mk)l).kP();
	        }
    	}
    	
    }
    
    /**
     * The order is the reverse of preShow: children first, then this callback, which is posted as
     * a message with what 7 rather than run inline.
     */
    public final void firePostShow() {
    	for(Object value: Us) {
    		LuaWidget l = (LuaWidget) value;
    		if(l instanceof FlexContainer){
    			((FlexContainer)l).firePostShow();
    		}
			if(l instanceof mk) {
	            ((mk)l).kQ();
	        }
    	}
    	
    	Object temp = super.getTable(POST_SHOW);
		final Function callback = (temp != LuaNil.nil ? (Function)temp : null);
		
		if (callback != null) {
	        final Message msg = Message.obtain();
	        msg.what = 7;
		    msg.obj = callback;
		    final Bundle b = new Bundle(2);
		    b.putSerializable("key0", this);
		    b.putSerializable("keepVKBOpen", true);
		    msg.setData(b);
		    KonyMain.getActContext();
		    KonyMain.getHandler().sendMessage(msg);
		}
    }
    
    /**
     * Children are notified before this container's own onDestroy message is posted.
     */
    public final void fireDestroy() {
    	for(Object value: Us) {
    		LuaWidget l = (LuaWidget) value;
    		if(l instanceof FlexContainer){
    			((FlexContainer)l).fireDestroy();
    		}
    		if(l instanceof mk) {
	            ((mk)l).kR();
	        }
    	}
    	
    	Object temp = super.getTable(ON_DESTROY);
		final Function callback = (temp != LuaNil.nil ? (Function)temp : null);
		
		if (callback != null) {
			final Message msg = Message.obtain();
	        msg.what = 7;
		    msg.obj = callback;
		    final Bundle b = new Bundle(1);
		    b.putSerializable("key0", this);
		    b.putSerializable("hideProgress", true);
		    b.putSerializable("keepVKBOpen", true);
		    msg.setData(b);
		    KonyMain.getActContext();
		    KonyMain.getHandler().sendMessage(msg);
		}
    }
    
    /**
     * Children are notified before this container's own onHide message is posted, which carries
     * only key0.
     */
    public final void fireHide() {
    	for(Object value: Us) {
    		LuaWidget l = (LuaWidget) value;
    		if(l instanceof FlexContainer){
    			((FlexContainer)l).fireHide();
    		}
			if(l instanceof mk) {
	            ((mk)l).kS();
	        }
    	}
    	
    	Object temp = super.getTable(ON_HIDE);
		final Function callback = (temp != LuaNil.nil ? (Function)temp : null);
		
		if (callback != null) {
			final Message msg = Message.obtain();
	        msg.what = 7;
		    msg.obj = callback;
		    final Bundle b = new Bundle(1);
		    b.putSerializable("key0", this);
		    msg.setData(b);
		    KonyMain.getActContext();
		    KonyMain.getHandler().sendMessage(msg);
		}
    }
    
    /**
     * Recurses first into FlexContainer children from both Us and Ut. A container with lifecycle
     * callbacks then drops its children and returns to stage 1, so addWidgets and init run again
     * on the next use.
     */
    public final void destroy() {
    	ArrayList widgets= getChildWidgets();
    	for(Object widgetObj: widgets){
    		if(widgetObj instanceof FlexContainer)
    			((FlexContainer)widgetObj).destroy();
    	}
    	if (hasInitCallbacks) {
			removeAll();
			lifecycleState = 1;
			masterChildren.clear();
		}
    	
    	Object controller = super.getTable("_konyControllerName");
    	if (controller != LuaNil.nil)
    		ControllerBridge.destroyController(controller);
    }

    public final Vector getMasterChildren() {
    	return masterChildren;
    }
    
    public static void dispatchCallback(Object[] args){
		
    	// args[0] must be a FlexContainer, args[1] is the callback name and args[2], when present,
    	// is its argument. Nothing happens without a _konyControllerName entry, and exceptions are
    	// only printed.
    	if(args == null || args.length <= 1)
    		return;
    	
    	FlexContainer flexObj = (FlexContainer) args[0];
    	
    	Object controller = flexObj.getTable("_konyControllerName");
    	if(controller == LuaNil.nil)
    		return;
    	
    	Object callbackName = args[1];
    	Object callbackArg = null;
    	
    	if(args.length>2)
    		callbackArg = args[2];
    	
    	try {
    		ControllerBridge.invokeCallback(callbackName, new Object[]{flexObj.lV(), callbackArg});
    	} catch (Exception e) {
    		e.printStackTrace();
		} 
    }
    
    /**
	 * Creates and applies {@link TouchDragTask} based on the ripple config.
	 * @param rippleConfig The config to apply
	 */
	private void applyRipple(LuaTable rippleConfig){
		TouchDragTask rs = null;
		// A null config installs a null ripple, which removes it. The background is refreshed only
		// for a live view.
		if(rippleConfig != null) {
			rs = TouchDragTask.create(rippleConfig.map, this);
		}
		flexView.setRipple((TouchDragTask)rs);
		if (ajw == KONY_WIDGET_RESTORE) {
			flexView.refreshBackground();
		}
	}
    
	@Override
    public final boolean canPropagateChildrenToParent()
	{
		// In master mode, children stay inside this container instead of being exposed to the
		// parent.
		if(masterMode == true){
			if(KonyMain.DEBUG){
				Log.d("LuaFlexLayout", "widgetId = "+ this.getID() +"canPropagateChildrentoParent = false");
			}
			return false;
		}else
			return true;
	}
	
}
