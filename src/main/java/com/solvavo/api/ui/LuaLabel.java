/*
 * Connects a script-level label to an Android text view. Constructors and setTable write every
 * property into the widget's key/value table, and setTable forwards a change to onPropertyChanged
 * only once a view exists. getWidget builds a LabelWidget from the table, flips widgetState to
 * RESTORE, and wraps the view in a container or hands it to flex layout. From then on,
 * applyProperty maps each key to a view call, and computeVisibility merges the stored visibility
 * flag with text emptiness, visibilityMode, weight and parent type. cleanup drops the view and
 * returns the widget to the state in which getWidget rebuilds it.
 */
package com.solvavo.api.ui;

import android.text.Layout;
import android.view.Gravity;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Label widget whose properties live in the Lua property table. Changes reach labelView only while
 * widgetState is KONY_WIDGET_RESTORE. getWidget builds the view from the stored table when the
 * state is KONY_WIDGET_BACKUP.
 */
final public class LuaLabel extends LuaWidget {
	/**
	 * Property keys for the table. applyProperty compares interned keys with ==, so each of these
	 * must hold an interned string (the literals here are), or its branch would stop matching.
	 */
	private static String contentAlignmentKey = "contentAlignment";
	public static String numberOfLinesKey = "numberOfLines";
	public static String textCopyableKey = "textCopyable";
	public static String wrappingKey = "wrapping";
	private static String maxNumberOfLinesKey = "maxNumberOfLines";
	private static String textTruncatePositionKey = "textTruncatePosition";
	public static String lineSpacingKey = "lineSpacing";
	public static String includeFontPaddingKey = "includeFontPadding";
	public static String letterSpacingKey = "letterSpacing";
	public static String fontMetricsKey = "fontMetrics";
	public static String strikeThroughKey = "strikeThrough";
	public static String textStyleKey = "textStyle";
	private static String hyphenationFrequencyKey = "hyphenationFrequency";
	private static String breakStrategyKey = "breakStrategy";
	/**
	 * Only written or read by code outside this class, if at all; getWidget declares its own local
	 * textValue.
	 */
	private String textValue = null;
	private String textCache = null;
	/**
	 * The built view. It is non-null from the moment getWidget creates it until cleanup clears it,
	 * and every direct use must happen inside that window.
	 */
	private LabelWidget labelView = null;
	/**
	 * Set from the stored textCopyable value when getWidget builds the view.
	 */
	private boolean copyable = false;

	/**
	 * initArgs stays null unless the positional constructor ran. fontColorArgs holds whatever
	 * setFontColor last received.
	 */
	private Object[] initArgs, fontColorArgs;
	private String TAG = "LABEL";
	/**
	 * Mirrors the last value given to setEnabled, whatever the widget state.
	 */
	private boolean enabled;

	// Copy constructor used when cloning without constructor arguments.
	private LuaLabel(final LuaLabel other) {
		// The Vector and Hashtable copies are new containers that hold the same element and value
		// references as the source widget.
		list = new Vector<>(other.list);
		map = new Hashtable<>(other.map);
		retainContentAlignment = other.retainContentAlignment;
	}

	/**
	 * Positional form used by scripts and by createClone. args[0] is the id and must be present.
	 * args[1] to args[7] must exist in the array, but null or nil entries are skipped. args[8] is
	 * optional. The array is kept in initArgs so clones can be rebuilt from it.
	 */
	private LuaLabel(final Object[] args) {
		// The capacity of 9 matches the nine positional slots read below.
		super(0, 9, 1.0F, false);
		// The caller's array is kept by reference, not copied, so a clone built from it sees any
		// later change to its entries.
		initArgs = args;
		// The id is stored unconditionally, even when args[0] is nil; the other slots are
		// filtered.
		super.setTable(ATTR_WIDGET_ID, args[0]);
		if (args[1] != null && args[1] != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_SKIN, args[1]);
		}
		if (args[2] != null && args[2] != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_LABEL, args[2]);
		}
		if (args[3] != null && args[3] != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, args[3]);
		}
		if (args[4] != null && args[4] != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, args[4]);
		}
		if (args[5] != null && args[5] != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_HEXPAND, args[5]);
		}
		if (args[6] != null && args[6] != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_VEXPAND, args[6]);
		}
		if (args[7] != null && args[7] != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ALIGNMENT, args[7]);
		}
		// Only the ninth slot is length-checked. An array shorter than eight entries throws before
		// this point.
		if (args.length > 8 && args[8] != null && args[8] != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, args[8]);
		}
	}

	/**
	 * Hands the table and the label defaults from WidgetDefaults to the base constructor. Unlike
	 * the three-table form, no keys are copied here.
	 */
	public LuaLabel(final LuaTable basicConfiguration) {
		super(basicConfiguration,WidgetDefaults.getLabelDefaults());
	}

	public LuaLabel(final LuaTable basicConfig, final LuaTable layoutConfig, final LuaTable pspConfig) {
		// Capacity is the sum of the three tables' sizes, with a null layout or psp table counting
		// as 0. basicConfig itself must be non-null, because it is dereferenced below.
		super(0, ((basicConfig != null) ? basicConfig.map.size() : 0) + ((layoutConfig != null) ? layoutConfig.map.size() : 0) + ((pspConfig != null) ? pspConfig.map.size() : 0), 1.0F, true);
		// The three tables are stored before init runs with the same tables.
		mBasicConfig = basicConfig;
		mLayoutConfig = layoutConfig;
		mPspConfig = pspConfig;
		// A missing id is stored as whatever getTable returns for it.
		super.setTable(ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));
		// Defaults to true; a value in basicConfig replaces it further down.
		super.setTable(includeFontPaddingKey, true);
		//Initializes some of the base properties based on the configuration passed to this widget.
		init(basicConfig, layoutConfig, pspConfig);
		Object tempProperty;
		// Each key below is copied only when basicConfig holds a non-nil value, so absent keys
		// stay unset in the table and getWidget skips them.
		if((tempProperty = basicConfig.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil){
			super.setTable(ATTR_WIDGET_SKIN, tempProperty);
		}
		if((tempProperty = basicConfig.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil){
			super.setTable(ATTR_WIDGET_FOCUS_SKIN, tempProperty);
		}
		if((tempProperty = basicConfig.getTable(maxNumberOfLinesKey)) != LuaNil.nil){
			super.setTable(maxNumberOfLinesKey, tempProperty);
		}
		if((tempProperty = basicConfig.getTable(textTruncatePositionKey)) != LuaNil.nil){
			super.setTable(textTruncatePositionKey, tempProperty);
		}
		// Goes through super.setTable, which bypasses this class's Boolean normalisation. The
		// value must already be a Boolean, because getWidget and applyProperty cast it.
		if((tempProperty = basicConfig.getTable(includeFontPaddingKey)) != LuaNil.nil){
			super.setTable(includeFontPaddingKey, tempProperty);
		}
		// This key is a literal rather than a field; interning in applyProperty still makes it
		// match there.
		if((tempProperty = basicConfig.getTable("highlightOnParentFocus")) != LuaNil.nil){
			super.setTable("highlightOnParentFocus", tempProperty);
		}
		if((tempProperty = basicConfig.getTable(ATTR_WIDGET_LABEL)) != LuaNil.nil){
			super.setTable(ATTR_WIDGET_LABEL, tempProperty);
		}
		if((tempProperty = basicConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil){
			super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, tempProperty);
		}
		// Visibility defaults to true when basicConfig does not give it.
		if((tempProperty = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil){
			super.setTable(ATTR_WIDGET_ISVISIBLE, tempProperty);
		} else {
			super.setTable(ATTR_WIDGET_ISVISIBLE, true);
		}
		if((tempProperty = basicConfig.getTable(lineSpacingKey)) != LuaNil.nil){
			super.setTable(lineSpacingKey, tempProperty);
		}
		if((tempProperty = basicConfig.getTable(textStyleKey)) != LuaNil.nil){
			super.setTable(textStyleKey, tempProperty);
		}
		if((tempProperty = basicConfig.getTable("clipView")) != LuaNil.nil){
			super.setTable("clipView", tempProperty);
		}
		if((tempProperty = basicConfig.getTable("shadowDepth")) != LuaNil.nil){
			super.setTable("shadowDepth", tempProperty);
		}
		if((tempProperty = basicConfig.getTable("shadowType")) != LuaNil.nil){
			super.setTable("shadowType", tempProperty);
		}
		if((tempProperty = basicConfig.getTable("blur")) != LuaNil.nil){
			super.setTable("blur", tempProperty);
		}
		if((tempProperty = basicConfig.getTable(hyphenationFrequencyKey)) != LuaNil.nil){
			super.setTable(hyphenationFrequencyKey, tempProperty);
		}
		if((tempProperty = basicConfig.getTable(breakStrategyKey)) != LuaNil.nil){
			super.setTable(breakStrategyKey, tempProperty);
		}
		if((tempProperty = basicConfig.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil){
			super.setTable(ATTR_WIDGET_ENABLE, tempProperty);
		}
		// layoutConfig may be null, in which case none of the layout keys are set.
		if(layoutConfig != null) {
			//Initializes some of the base layout properties based on the layout configuration passed to this widget.
			if((tempProperty = layoutConfig.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil){
				super.setTable(ATTR_WIDGET_ALIGNMENT, tempProperty);
			}
			if((tempProperty = layoutConfig.getTable(contentAlignmentKey)) != LuaNil.nil){
				super.setTable(contentAlignmentKey, tempProperty);
			}
			if((tempProperty = layoutConfig.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil){
				super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, tempProperty);
			}
			if((tempProperty = layoutConfig.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil){
				super.setTable(ATTR_WIDGET_PADDING, tempProperty);
			}
			if((tempProperty = layoutConfig.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil){
				super.setTable(ATTR_WIDGET_MARGIN, tempProperty);
			}
			if((tempProperty = layoutConfig.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil){
				super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, tempProperty);
			}
			if((tempProperty = layoutConfig.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil){
				super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, tempProperty);
			}
			if((tempProperty = layoutConfig.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_HEXPAND, tempProperty);
			}

			if ((tempProperty = layoutConfig.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_VEXPAND, tempProperty);
			}
		}

		// textCopyable is forced to false only when a psp table is passed. Without one the key
		// stays unset, and getWidget then leaves copy state at the view's default.
		if(pspConfig != null) {
			if((tempProperty = pspConfig.getTable(ATTR_WIDGET_ANIMATION)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_ANIMATION, tempProperty);
			}
			if ((tempProperty = pspConfig.getTable(textCopyableKey)) != LuaNil.nil) {
				super.setTable(textCopyableKey, tempProperty);
			}else
			{
				super.setTable(textCopyableKey, false);
			}
		}
	}

	/**
	 * Called for each changed key once the view exists. Handled keys end at a return or the end of
	 * their branch. A nil margin, padding or contentAlignment fails its branch condition and falls
	 * through to super.applyProperty, as does any key not listed here.
	 */
	@Override
	protected void applyProperty(Object key, Object value) {
        // cleanup sets labelView to null and enters this state, so every branch below would
        // dereference null.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return; // Return if the view state is in a cleanup state
        }
		// Interning lets the == comparisons below match keys held as string literals. A non-String
		// key throws ClassCastException.
		if((key = ((String)key).intern()) == ATTR_WIDGET_ISVISIBLE) {
			// A nil visibility value is ignored, and the view keeps its current state.
			if(value != null && value != LuaNil.nil){
				// The value must be a Boolean. A nil value falls out of the chain without reaching
				// super.applyProperty.
				boolean isVisible = ((Boolean)value).booleanValue();
				labelView.setVisibilityState(visibilityMode, computeVisibility(isVisible));
				return;
			}
		} else if(key == ATTR_WIDGET_LABEL) {
			if(value != null && value != LuaNil.nil) {
				// Non-string values are shown through toString, so a Double 5.0 appears as "5.0".
				labelView.setLabelText(value.toString());
			} else {
				// A nil or null value clears the text to an empty string rather than leaving the
				// old text.
				labelView.setLabelText("");
			}
			// Visibility is recomputed after every text change because computeVisibility treats
			// empty text as hidden. A missing stored visibility counts as true here, as in getWidget.
			boolean isVisible = true;
			Object tempProperty;
			// The stored visibility must be a Boolean for this cast.
			if((tempProperty = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil){
				isVisible = ((Boolean)tempProperty).booleanValue();
			}
			if(value != null && value != LuaNil.nil) {
				if(!(value.equals(""))) {
					labelView.setVisibilityState(visibilityMode, computeVisibility(isVisible));
					return;
				}
			}
			labelView.setVisibilityState(visibilityMode, computeVisibility(isVisible));
		} else if(key == ATTR_WIDGET_SKIN) {
			if(value != null && value != LuaNil.nil)  {
				// If the value does not resolve to a skin, the current skin stays in place. Only a
				// nil or null value clears it through setSkin(null).
				final Skin style = ThemeManager.resolveThemeProperties(value);
				if(style != null) {
					setSkin(style);	
				}
				return;
			}
			setSkin(null);
			return;
		} else if(key == ATTR_WIDGET_FOCUS_SKIN) {
			if(value != null && value != LuaNil.nil) {
				final Skin focusSkin = ThemeManager.resolveThemeProperties(value);
				// Unlike the normal skin, a null resolution is passed on and clears the focus
				// skin.
				setFocusSkin(focusSkin);
				return;
			}
			setFocusSkin(null);
			return;
		} else if(key == ATTR_WIDGET_MARGIN && value != LuaNil.nil){
			// Margins are converted using parentWidget, so the result depends on the current
			// parent.
			labelView.setMargin(convertMarginsToPixels(value, parentWidget));
			labelView.applyLayoutParams();
			return;
		} else if(key == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
			// Padding is converted against parentWidget in the same way as margins.
			labelView.setPaddingRect(convertPaddingToPixels(value, parentWidget));
			// Under a flex parent with no refresh pending, only the scale is reapplied. Otherwise
			// the layout params are rebuilt.
			if(isParentTypeFlex() && !labelView.isRefreshPending()) {
				labelView.reapplyScale();
			} else {
				labelView.applyLayoutParams();
			}
			return;
		} else if(key == contentAlignmentKey && value != LuaNil.nil){
			// Values 1 to 9 form a 3×3 grid read row by row. 1–3 are top, 4–6 centre, 7–9 bottom,
			// each ordered left, centre, right. For example, 6 gives CENTER_VERTICAL|RIGHT. Any
			// other number gives CENTER. The value must be a Double.
			final int contentAlignment = ((Double)value).intValue();
			switch(contentAlignment) {
			case 1 :	labelView.setGravity(Gravity.TOP | Gravity.LEFT);break;
			case 2:		labelView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);break;
			case 3:		labelView.setGravity(Gravity.TOP | Gravity.RIGHT);break;
			case 4:		labelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);break;
			case 5:		labelView.setGravity(Gravity.CENTER);break;
			case 6:		labelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);break;
			case 7:		labelView.setGravity(Gravity.BOTTOM | Gravity.LEFT);break;
			case 8:		labelView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);break;
			case 9:		labelView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);break;
			default:	labelView.setGravity(Gravity.CENTER);break;
			}
			return;
		} else if(key == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
			// The instanceof test already excludes null. A non-table, non-nil value changes
			// nothing.
			if (value != null && value instanceof LuaTable) {
				// The table is read fresh on each change; nothing from an earlier accessibility
				// table is kept.
				LuaTable accessibilityTable = (LuaTable) value;
				Object tempProperty;
				// The hidden flag passed on is -1 when a11yHidden is absent, 0 when it is true and
				// 1 when it is false.
				int i = -1;
				if ((tempProperty = accessibilityTable.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN)) != LuaNil.nil) {
					boolean a11yHidden = (Boolean) tempProperty;
					if (a11yHidden) {
						i = 0;
					} else {
						i = 1;
					}
				}
				// The accessibility text is built from the text currently shown in the view.
				labelView.setAccessibilityLabel(getAccessibilityText(accessibilityTable, labelView.getText().toString()), i);
			} else if (value == null || value == LuaNil.nil) {
				labelView.setAccessibilityLabel("", -1);
			}
			return;
		} else if(key == textCopyableKey) {
			if(value != null && value != LuaNil.nil){
				// Requires a Boolean. A nil value leaves selection unchanged and ends without
				// reaching super.applyProperty.
				labelView.setTextSelectable((Boolean) value);
				return;
			}
		} else if(key == "highlightOnParentFocus") {
			if(value != null && value != LuaNil.nil){
				// A nil value resets the flag to false. refreshStyle follows in both cases so the
				// drawn state updates at once.
				labelView.setDuplicateParentState((Boolean) value);
			} else {
				labelView.setDuplicateParentState(false);
			}
			labelView.refreshStyle();
			return;
		} else if (key == maxNumberOfLinesKey) {
				// Changing the line limit also reapplies the stored truncation position. When none
				// is stored, 3 is used.
				Double maxNumberOfLines = (Double)CommonUtil.convertValue(value, 1);
				Double textTruncatePositionValue = 3d;
				Object tempProperty;
				if ((tempProperty = super.getTable(textTruncatePositionKey)) != LuaNil.nil) {
					textTruncatePositionValue = (Double) CommonUtil.convertValue(tempProperty, 1);
				}
				// The line limit and truncation position are always sent together, so either
				// change reapplies both.
				labelView.setMaxLines2(maxNumberOfLines, textTruncatePositionValue);
				return;
		} else if (key == textTruncatePositionKey) {
			Object tempProperty;
			// A truncation position takes effect only once maxNumberOfLines is set. Until then it
			// stays stored, and the maxNumberOfLines branch or getWidget applies it later.
			if((tempProperty = super.getTable(maxNumberOfLinesKey)) != LuaNil.nil){
				// Reads the stored line limit and pairs it with the new truncation position.
				Double maxNumberOfLines = (Double)CommonUtil.convertValue(tempProperty, 1);
				Double textTruncatePositionValue = 3d;
				textTruncatePositionValue = (Double) CommonUtil.convertValue(value, 1);
				labelView.setMaxLines2(maxNumberOfLines, textTruncatePositionValue);
			}
			return;
		} else if (key == lineSpacingKey) {
			// The converted value is passed as the line spacing multiplier, for example 1.5 for
			// one and a half spacing.
			Double lineSpacingMultiplier = (Double)CommonUtil.convertValue(value, 1);
			labelView.setLineSpacing2(lineSpacingMultiplier);
			return;
		} else if (key == includeFontPaddingKey) {
			Object tempProperty;
			// Applies the stored (already normalised) value rather than the raw one.
			if((tempProperty = super.getTable(includeFontPaddingKey)) != LuaNil.nil){
				// Because setTable normalises this key before storing, the stored value is a
				// Boolean for anything set through it.
				labelView.setIncludeFontPadding((Boolean)tempProperty);
			}
			return;
		} else if (key == textStyleKey) {
			// A non-table text style is ignored without touching the view.
			if(value != LuaNil.nil && value instanceof LuaTable) {
				LuaTable textStyleTable = ((LuaTable)value);
				labelView.applyStateTable(textStyleTable);
			}
			return;
		} else if (key == hyphenationFrequencyKey) {
			// Both helpers below cover nil and bad values with a default, so they run for any
			// value.
			setHyphenationFrequency(value);
			return;
		} else if (key == breakStrategyKey) {
			setBreakStrategy(value);
			return;
		} else {
			super.applyProperty(key, value);
		}
	}

	/**
	 * Maps 0, 1 and 2 to NONE, NORMAL and FULL. Any other number, or a value that cannot be
	 * converted, gives NORMAL.
	 */
	private void setHyphenationFrequency(Object hyphenationFrequency) {
		Object tempProperty;
		// The number is truncated by intValue before matching, so 2.7 becomes 2 and gives FULL,
		// while 3.0 falls to the default NORMAL.
		if ((tempProperty = CommonUtil.convertValue(hyphenationFrequency, 1)) != null) {
			final int hyphenationFrequencyValue = ((Double) tempProperty).intValue();
			switch (hyphenationFrequencyValue) {
				case 0:
					labelView.setHyphenation(Layout.HYPHENATION_FREQUENCY_NONE);
					break;
				case 1:
					labelView.setHyphenation(Layout.HYPHENATION_FREQUENCY_NORMAL);
					break;
				case 2:
					labelView.setHyphenation(Layout.HYPHENATION_FREQUENCY_FULL);
					break;
				default:
					labelView.setHyphenation(Layout.HYPHENATION_FREQUENCY_NORMAL);
			}
		} else {
			labelView.setHyphenation(Layout.HYPHENATION_FREQUENCY_NORMAL);
		}
	}

	/**
	 * Maps 0, 1 and 2 to SIMPLE, HIGH_QUALITY and BALANCED. Any other number, or a value that
	 * cannot be converted, gives HIGH_QUALITY.
	 */
	private void setBreakStrategy(Object breakStrategy) {
		Object tempProperty;
		// intValue truncates toward zero, so 1.9 gives HIGH_QUALITY and -0.5 becomes 0 and gives
		// SIMPLE.
		if ((tempProperty = CommonUtil.convertValue(breakStrategy, 1)) != null) {
			final int breakStrategyValue = ((Double) tempProperty).intValue();
			switch (breakStrategyValue) {
				case 0:
					labelView.setBreakStrategyCompat(Layout.BREAK_STRATEGY_SIMPLE);
					break;
				case 1:
					labelView.setBreakStrategyCompat(Layout.BREAK_STRATEGY_HIGH_QUALITY);
					break;
				case 2:
					labelView.setBreakStrategyCompat(Layout.BREAK_STRATEGY_BALANCED);
					break;
				default:
					labelView.setBreakStrategyCompat(Layout.BREAK_STRATEGY_HIGH_QUALITY);
			}
		} else {
			labelView.setBreakStrategyCompat(Layout.BREAK_STRATEGY_HIGH_QUALITY);
		}
	}

	/**
	 * Both style setters here refresh the view straight away. They assume labelView exists, which
	 * holds when they are reached from applyProperty past its BACKUP check.
	 */
	private void setFocusSkin(Skin focusSkin) {
		labelView.setFocusedStyle(focusSkin);
		labelView.refreshStyle();
	}
	
	@Override
	public void setTable(Object key, Object value) {
		// includeFontPadding is stored as a Boolean. A value CommonUtil.toBoolean cannot convert
		// is stored as true.
		if(key.equals(includeFontPaddingKey)){
			Object booleanValue;
			// A null from parseBooleanOrNull means the value was not read as a Boolean, and true
			// is stored instead.
			if((booleanValue = CommonUtil.parseBooleanOrNull(value)) != null){
				super.setTable(includeFontPaddingKey, (Boolean)booleanValue);
			} else {
				super.setTable(includeFontPaddingKey, true);
			}
		} else {
			super.setTable(key, value);
		}
		// Values set before the view exists are only stored. getWidget replays them when it builds
		// the view.
		if(widgetState == KONY_WIDGET_RESTORE) {
			// onPropertyChanged receives the raw value, not the normalised one. For
			// includeFontPadding, applyProperty therefore reads the stored value back from the
			// table.
			onPropertyChanged(key, value);
		}
	}

	/**
	 * Extended widgets are cloned through createExtendedWidgetClone. Other widgets are rebuilt
	 * from initArgs when the positional constructor made them, and otherwise through the copy
	 * constructor, before copyProperties. The clone receives the same fontColorArgs array
	 * reference.
	 */
	public LuaWidget createClone() {
		LuaLabel newLabel;
		// The extended flag is read twice and must be a Boolean when present.
		if (super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && (Boolean) super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) == true) {
			newLabel = (LuaLabel)createExtendedWidgetClone(this);
			copyReferanceWidgetProperties((LuaWidget)newLabel);
		} else {
			if(initArgs != null) {
				// The clone is built from the same initArgs array as this widget, so both share
				// it.
				newLabel = new LuaLabel(initArgs);
			} else {
				newLabel = new LuaLabel(this);
			}
			// copyProperties runs after construction in both cases, so it sees this widget's
			// current table.
			newLabel.copyProperties(this);
		}
		newLabel.setSegUIWidgetType();
		// Runs on every clone path, including extended clones.
		newLabel.setFontColor(fontColorArgs);
		Object temp;
		// Visibility is pushed explicitly so the clone's stored value matches this widget's.
		if((temp = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil && temp != null){
			// The stored value must be a Boolean. A missing value leaves the clone's
			// constructor-set visibility.
			newLabel.setVisibility((Boolean) temp);
		}

		// Left/right mirroring of the clone, including its padding, happens only when this
		// widget's layout has not already been swapped.
		if(!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
			newLabel.swapLeftAndRightProperties();
			Object padding;
			if((padding = newLabel.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
				// The swapped padding goes through the clone's setTable, so it is stored like any
				// other property change.
				Object swappedPadding = swapRTLPaddingValues(padding);
				newLabel.setTable(ATTR_WIDGET_PADDING, swappedPadding);
			}
		}
		return newLabel;
	}

	public LuaWidget getParent(){
		return parentWidget;
	}

	/**
	 * Returns the cached view when there is one. In the BACKUP state it builds a new LabelWidget
	 * and replays every stored property onto it.
	 */
	public View getWidget() {
		if(widgetView != null) {
			return widgetView;
		} else if(widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			// A new view is created on every rebuild after cleanup, so no view state survives a
			// cleanup.
			labelView = new LabelWidget(KonyMain.getActContext());
			// Copied before any styling so the view has the flag from the start.
			labelView.childOfModelContainer = childOfModelContainer;
			final Skin skin = getSkin();
			if(skin != null) {
				labelView.setNormalStyle(skin);
			}
			Object tempProperty;
			// Only a true value is applied; false leaves the view's default.
			if((tempProperty = super.getTable(textCopyableKey)) != LuaNil.nil) {
				copyable = (Boolean)tempProperty;
				if(copyable) {
					// Only a stored true reaches the view; false or a missing key leaves the
					// view's default.
					labelView.setTextSelectable(copyable);
				}
			}
			// Focus-state overrides are applied to a clone of the focus skin. The result is used
			// only if an override changed it or a base focus skin existed.
			if((tempProperty = super.getTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES)) instanceof LuaTable) {
				final Skin existingFocusSkin = ThemeManager.resolveThemeProperties(super.getTable(ATTR_WIDGET_FOCUS_SKIN));
				final Skin focusSkin = getClonedSkin(existingFocusSkin);
				boolean isModified = ThemeManager.applySkinProperties(focusSkin, (LuaTable)tempProperty);
				if(isModified || (existingFocusSkin != null)) {
					labelView.setFocusedStyle(focusSkin);
				}
			} else if((tempProperty = super.getTable(ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil){
				Skin focusSkin = ThemeManager.resolveThemeProperties(tempProperty);
				if(focusSkin != null)
					labelView.setFocusedStyle(focusSkin);
			}
			if((tempProperty = super.getTable("highlightOnParentFocus")) != LuaNil.nil){
				labelView.setDuplicateParentState((Boolean) tempProperty);
			}
			String textValue = null;
			boolean labelVisibility = true;
			if((tempProperty = super.getTable(ATTR_WIDGET_LABEL)) != LuaNil.nil) {
				if(tempProperty instanceof String) {
					textValue = ((String)tempProperty);
				} else {
					// Non-string labels are shown through toString, as in applyProperty.
					textValue = tempProperty.toString();
				}
				labelView.setLabelText(textValue);
			}
			Object temp;
			if((temp = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
				// Must be a Boolean. A missing value keeps labelVisibility true.
				labelVisibility = ((Boolean)temp);
			}
			// Non-empty visible text is shown as VISIBLE directly. Every other case goes through
			// computeVisibility.
			if((textValue != null) && !(textValue.equals(""))) {
				if(labelVisibility) {
					labelView.setVisibilityState(visibilityMode, View.VISIBLE);
				} else {
					labelView.setVisibilityState(visibilityMode, computeVisibility(labelVisibility));
				}
			} else {
				labelView.setVisibilityState(visibilityMode, computeVisibility(labelVisibility));
			}
			// Width wraps only when the container weight is non-zero and hExpand is true.
			if((tempProperty = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil && (((Double)tempProperty).intValue() != 0)) {
				// For example, a weight of 30 with hExpand true wraps the width, while a weight of
				// 0.5 truncates to 0 and does not.
				if((tempProperty = super.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil && (Boolean)tempProperty) {
					labelView.setWrapWidth(true);
				}
			}
			// vExpand wraps the height on its own, with no weight check.
			if((tempProperty = super.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil && (Boolean) tempProperty) {
				labelView.setWrapHeight(true);
			}
			// Uses the same 1-to-9 grid as contentAlignment, but sets the gravity within the
			// container and does no RTL swap.
			if((tempProperty = super.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
				final int alignment = ((Double)tempProperty).intValue();
				switch(alignment) {
				case 1 :	labelView.setContainerGravity(Gravity.TOP | Gravity.LEFT);break;
				case 2:		labelView.setContainerGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);break;
				case 3:		labelView.setContainerGravity(Gravity.TOP | Gravity.RIGHT);break;
				case 4:		labelView.setContainerGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);break;
				case 5:		labelView.setContainerGravity(Gravity.CENTER);break;
				case 6:		labelView.setContainerGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);break;
				case 7:		labelView.setContainerGravity(Gravity.BOTTOM | Gravity.LEFT);break;
				case 8:		labelView.setContainerGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);break;
				case 9:		labelView.setContainerGravity(Gravity.BOTTOM | Gravity.RIGHT);break;
				default:	labelView.setContainerGravity(Gravity.CENTER);break;
				}
			}
			if((tempProperty = super.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
				// Margins and padding are converted against parentWidget as it stands during this
				// build.
				labelView.setMargin(convertMarginsToPixels(tempProperty, parentWidget));
			}
			if((tempProperty = super.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
				labelView.setPaddingRect(convertPaddingToPixels(tempProperty, parentWidget));
			}
			if((tempProperty = super.getTable(contentAlignmentKey)) != LuaNil.nil) {
				int contentAlignment = ((Double)tempProperty).intValue();
				// Unlike the applyProperty path, the stored alignment is swapped for RTL before
				// mapping.
				contentAlignment = swapContentAlignmentForRTL(contentAlignment);
				switch(contentAlignment) {
				case 1 :	labelView.setGravity(Gravity.TOP | Gravity.LEFT);break;
				case 2:		labelView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);break;
				case 3:		labelView.setGravity(Gravity.TOP | Gravity.RIGHT);break;
				case 4:		labelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);break;
				case 5:		labelView.setGravity(Gravity.CENTER);break;
				case 6:		labelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);break;
				case 7:		labelView.setGravity(Gravity.BOTTOM | Gravity.LEFT);break;
				case 8:		labelView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);break;
				case 9:		labelView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);break;
				default:	labelView.setGravity(Gravity.CENTER);break;
				}
			}
			if((tempProperty = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil && tempProperty instanceof LuaTable) {
				LuaTable accessibilityTable = (LuaTable) tempProperty;
				Object tempAccessibilityProperty;
				int i = -1;
				if ((tempAccessibilityProperty = accessibilityTable.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN)) != LuaNil.nil) {
					boolean a11yHidden = (Boolean) tempAccessibilityProperty;
					if (a11yHidden) {
						i = 0;
					} else {
						i = 1;
					}
				}
				// Built from the stored label text, which is null when no label is set.
				// applyProperty uses the view's current text instead.
				labelView.setAccessibilityLabel(getAccessibilityText(accessibilityTable, textValue), i);
			}
			if((tempProperty = super.getTable(maxNumberOfLinesKey)) != LuaNil.nil){
				// The truncation position falls back to 3 when none is stored, matching
				// applyProperty.
				Double maxNumberOfLines = (Double)CommonUtil.convertValue(tempProperty, 1);
				Double textTruncatePositionValue = 3d;
				if ((tempProperty = super.getTable(textTruncatePositionKey)) != LuaNil.nil) {
					textTruncatePositionValue = (Double) CommonUtil.convertValue(tempProperty, 1);
				}
				labelView.setMaxLines2(maxNumberOfLines, textTruncatePositionValue);
			}
			if((tempProperty = super.getTable(lineSpacingKey)) != LuaNil.nil){
				Double lineSpacingMultiplier = (Double)CommonUtil.convertValue(tempProperty, 1);
				labelView.setLineSpacing2(lineSpacingMultiplier);
			}

			if((tempProperty = super.getTable(includeFontPaddingKey)) != LuaNil.nil){
				// The stored value is used, so the Boolean normalisation from setTable applies
				// here too.
				labelView.setIncludeFontPadding((Boolean)tempProperty);
			}
			if ((tempProperty = super.getTable(textStyleKey)) != LuaNil.nil && tempProperty instanceof LuaTable) {
				LuaTable textStyleTable = ((LuaTable) tempProperty);
				labelView.applyStateTable(textStyleTable);
			}
			if ((tempProperty = super.getTable(hyphenationFrequencyKey)) != LuaNil.nil) {
				// Not applied when the key is absent, so the view keeps its own hyphenation and
				// break strategy.
				setHyphenationFrequency(tempProperty);
			}
			if ((tempProperty = super.getTable(breakStrategyKey)) != LuaNil.nil) {
				setBreakStrategy(tempProperty);
			}
			// The state must become RESTORE before setEnabled and setWeight, because both only
			// touch the view in that state.
			widgetState = LuaWidget.KONY_WIDGET_RESTORE;
			if((tempProperty = super.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
				setEnabled((Boolean) tempProperty);
			}
			if(weightEnabled) {
				setWeight();
			}
			// Listeners, events and ids are attached after the state change, once the view is
			// fully configured.
			labelView.setStateListener(this);
			setWidgetEvents();
			if(KonyMain.widgetIdsEnabled) {
				setWidgetID(labelView);
			}
	        if (KonyMain.eventTrackingEnabled && KonyMain.viewEventsEnabled) {
	        	// The measure listener is attached only when both event-tracking flags are on.
	        	labelView.setMeasureListener(measureListener);
	        }
		}
		// Under a flex parent the label view itself is returned and flex layout and transform are
		// applied. Otherwise it is placed in its container, and the container is returned. Both
		// happen only when no view was cached.
		if(isParentTypeFlex()){
			if(labelView.isRefreshPending()){
				// A pending style refresh is flushed before the view is handed to flex layout.
				labelView.refreshStyle();
			}

			// Under a flex parent the cached widgetView is the label view itself, so later calls
			// return it directly.
			this.widgetView = labelView;
			applyFlexLayout();
			applyFlexTransform();
		} else {
			labelView.addToContainer();
			// Otherwise the cached widgetView is the container, not labelView.
			this.widgetView = labelView.getContainer();
		}
		return widgetView;
	}

	/**
	 * Touch-mode focus is enabled just for the request, so code can focus the label without
	 * leaving it touch-focusable.
	 */
	public void setFocus() {
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			// Nothing happens while no view exists, and the request is not remembered for later.
			labelView.setFocusableInTouchMode(true);
			labelView.requestFocus();
			labelView.setFocusableInTouchMode(false);
		}
	}

	@Override
	public String toString() {
		// The id is read from the table, so toString works even before any view exists.
		return "LuaLabel: " + this.getTable(ATTR_WIDGET_ID);
	}

	@Override
	public void setVisibility(boolean isVisible) {
		// Stored first in any state, so getWidget picks the value up when it builds the view.
		super.setTable(ATTR_WIDGET_ISVISIBLE, isVisible);
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			Object text;
			if(((text = super.getTable(ATTR_WIDGET_LABEL)) != null) && (text != LuaNil.nil) && !(text.equals(""))) {
				labelView.setVisibilityState(visibilityMode, computeVisibility(isVisible));
			} else {
				labelView.setVisibilityState(visibilityMode, computeVisibility(isVisible));
			}
		}
	}

	/**
	 * A flex parent with empty text maps visibility straight to VISIBLE or GONE. Otherwise empty
	 * or null text counts as hidden. Modes -1 and 1 hide as INVISIBLE when weight is enabled and
	 * as GONE otherwise. Mode 0 always hides as GONE. Any other mode is always VISIBLE. For
	 * example, mode 1 with weight, visible true and text "" gives INVISIBLE.
	 */
	protected int computeVisibility(boolean isVisible) {
		final int visibilityInt;
		// Reads the stored label rather than the view's text, so it reflects the latest setTable
		// value.
		String labelText = getLabelText();
		if(isParentTypeFlex() && ((labelText == null) || (labelText.equals("")))){
			if (isVisible) {
				return View.VISIBLE;
			} else {
				return View.GONE;
			}
		}
		// For example, mode -1 without weight and visible false gives GONE, and mode 0 with
		// visible true and text "Hi" gives VISIBLE.
		switch (visibilityMode) {
		case -1:
		case 1:
			if (weightEnabled) {
				if (isVisible) {
					if((labelText != null) && !(labelText.equals(""))) {
						visibilityInt = View.VISIBLE;
					} else {
						visibilityInt = View.INVISIBLE;
					}
				} else {
					visibilityInt = View.INVISIBLE;
				}
			} else {
				if (isVisible) {
					if((labelText != null) && !(labelText.equals(""))) {
						visibilityInt = View.VISIBLE;
					} else {
						visibilityInt = View.GONE;
					}
				} else {
					visibilityInt = View.GONE;
				}
			}
			break;
		case 0:
			if (isVisible) {
				if((labelText != null) && !(labelText.equals(""))) {
					visibilityInt = View.VISIBLE;
				} else {
					visibilityInt = View.GONE;
				}
			} else {
				visibilityInt = View.GONE;
			}
			break;
		default:
			visibilityInt = View.VISIBLE;
			break;
		}
		return visibilityInt;
	}

	/**
	 * A label has no children: both lookups return null rather than an empty result.
	 */
	public LuaWidget getChildWidget(String id) {
		return null;
	}

	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	/**
	 * Reports only the label and skin keys, each mapped to a type name string.
	 */
	public Hashtable getProperties() {
		Hashtable manifest = new Hashtable<>();
		manifest.put(ATTR_WIDGET_LABEL, "string");
		manifest.put(ATTR_WIDGET_SKIN, "table");
		return manifest;
	}

	public Object getProperty(String key) {
		// Returns the raw stored value, with no conversion or normalisation.
		return super.getTable(key);
	}

	public String getID(){
		// The stored id is turned into a string, so a Double id 5.0 comes back as "5.0".
		return super.getTable(ATTR_WIDGET_ID).toString();
	}

	public String getType() {
		// A fixed type name that does not depend on any stored property.
		return "Label";
	}
	
	private String getLabelText() {
		Object labelText;
		String text = null;
		// Returns null when no label is stored, which computeVisibility treats as empty text.
		if((labelText = super.getTable(ATTR_WIDGET_LABEL)) != LuaNil.nil) {
			if(labelText instanceof String) {
				text = ((String)labelText);
			} else {
				text = labelText.toString();
			}
		}
		return text;
	}

	/**
	 * Padding and margin are converted again because the conversion uses the parent widget.
	 */
	public void handleOrientationChange(int newOrientation) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return; // Return if the view state is in a cleanup state
        }
		Object tempProperty;
		// Both null and nil are skipped, leaving the view's current padding or margin.
		if(((tempProperty = super.getTable(ATTR_WIDGET_PADDING)) != null) && (tempProperty != LuaNil.nil)) {
			labelView.setPaddingRect(convertPaddingToPixels(tempProperty, parentWidget));
		}

		if(((tempProperty = super.getTable(ATTR_WIDGET_MARGIN)) != null) && (tempProperty != LuaNil.nil)) {
			labelView.setMargin(convertMarginsToPixels(tempProperty, parentWidget));
		}
		// Styles are reapplied after the new padding and margin so they are drawn with the new
		// sizes.
		labelView.reapplyStyles();
	}

	@Override
	public void setWeight() {
		// The flag is recorded even before the view exists, so getWidget applies the weight later.
		weightEnabled = true;
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			Object tempWeight;
			float a;
			// The stored weight must be a Double. When none is stored, the view's weight is left
			// unchanged.
			if ((tempWeight = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
				a = ((Double) tempWeight).floatValue();
				// The weight is a percentage; 25 becomes 0.25. Zero or negative weights are
				// ignored.
				if (a > 0) {
					labelView.setWeight(a / 100);
				}
			}
		}
	}

	@Override
	public void cleanup() {
		// After cleanup the view is reset and dropped, and the BACKUP state makes the next
		// getWidget call rebuild it.
		super.setTable(numberOfLinesKey, LuaNil.nil);
		super.cleanup();
		if(labelView != null){
			// The view is reset before the reference is dropped, and a null view is tolerated.
			labelView.reset();
		}
		labelView = null;

		widgetState = LuaWidget.KONY_WIDGET_BACKUP;
	}

	/**
	 * Always returns 0, whatever the view's actual size.
	 */
	public int getWidth() {
		return 0;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Stored in any state, so getWidget can replay the value through this method after
		// switching to RESTORE.
		super.setTable(ATTR_WIDGET_ENABLE, enabled);
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			labelView.setEnabled(enabled);
		}
	}

	private void setSkin(Skin skin) {
		// refreshStyle follows so the new normal skin is drawn at once.
		labelView.setNormalStyle(skin);
		labelView.refreshStyle();
	}

	public void setWidth(int width) {
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			// Wrapping is turned off before the fixed width is set. The call is ignored while no
			// view exists.
			labelView.setWrapWidth(false);
			labelView.setWidth(width);
			labelView.applyLayoutParams();
		}
	}

	public void setHeight(int height) {
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			// Wrapping is turned off before the fixed height is set. The call is ignored while no
			// view exists.
			labelView.setWrapHeight(false);
			labelView.setHeight(height);
			labelView.applyLayoutParams();
		}
	}

	@Override
	public void setFontColor(Object[] param) {
		// The array is only stored; createClone passes it to clones.
		this.fontColorArgs = param;
	}

	public void setBackgroundColor(Object param) {
		// Ignored while no view exists; nothing is stored for a later build.
		if(widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			// The skin is built by getSkin(param) and replaces the normal style, so later skin
			// changes can overwrite it.
			labelView.setNormalStyle(getSkin(param));
			labelView.refreshStyle();
		}
	}

	public void setGradientBackground(Object param, int orientation, Object colorStopPositions) {
		if(widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			// param must be an int[] and colorStopPositions a float[], or the casts throw.
			labelView.setNormalStyle(getSkin((int[])param, orientation, (float[])colorStopPositions));
			labelView.refreshStyle();
		}
	}

	public void setBorderColor(Object param) {
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			// The normal style is replaced with a skin carrying the new border color.
			labelView.setNormalStyle(getGradientBorderSkin(param));
			labelView.refreshStyle();
		}
	}

	public void setGradientBorder(Object param, int thickness, Object colorStopPositions) {
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			// As with the gradient background, the two arrays must be int[] and float[].
			labelView.setNormalStyle(getGradientBorderSkin((int[])param, thickness, (float[])colorStopPositions));
			labelView.refreshStyle();
		}
	}

	public void setBorderWidth(Object param) {
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			// Each border and corner setter replaces the normal style and then refreshes it.
			labelView.setNormalStyle(getUpdatedSkinWithBorderWidth(param));
			labelView.refreshStyle();
		}
	}

	public void setCornerRadius(Object param) {
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			labelView.setNormalStyle(getUpdatedSkinWithCornerRadius(param));
			labelView.refreshStyle();
		}
	}

    @Override
    public void applyBlurOnView(Object keys) {
        // The base handling runs first, and the checks below read mBlurEnabled and mBlurValue
        // after it.
        super.applyBlurOnView(keys);
        // Blur is capped at 100, so 150 becomes 100. Disabled or negative blur resets to 0 and
        // releases the effect. An enabled value of exactly 0 does nothing.
        if ((mBlurEnabled) && (mBlurValue > 0)) {
            if (mBlurValue > 100) {
                mBlurValue = 100;
            }
            // The z-index is passed with the capped blur value.
            labelView.setBlur(mBlurValue, getZIndex());
        } else if (!mBlurEnabled || mBlurValue < 0) {
            mBlurValue = 0;
            labelView.releaseBlur();
        }
    }

	/**
	 * Kept on the widget so getWidget can copy it into each newly built view.
	 */
	private boolean childOfModelContainer = false;

	public void setChildOfModelContainer(final boolean childOfModelContainer) {
		this.childOfModelContainer = childOfModelContainer;
		// The flag reaches the view only if one already exists.
		if (labelView != null) {
			labelView.childOfModelContainer = childOfModelContainer;
		}
	}
}
