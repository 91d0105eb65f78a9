/*
 * Builds one RadioButton per RadioItem inside a RadioGroup and skins each button with a normal or
 * selected Skin according to its checked state. Each button's padding is the sum of the button's
 * default padding, the larger skin extra padding and the configured item padding. The group sits
 * inside its own LinearLayout container, whose params (width, weight, gravity, outer padding) the
 * setters change and applyContainerParams or attachToContainer put into effect. A shared check
 * listener restyles buttons as checks change, updateFocusStyle restyles them on focus change, and
 * destroy clears the items and releases the drawables and the layout listener.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

import runtime.TouchListener;
import runtime.TouchLock;

public final class KonyRadioGroup extends RadioGroup implements KonyWidget {

	private Context context;
	private LinearLayout.LayoutParams containerParams = null;
	private LinearLayout.LayoutParams itemParams = null;
	private Skin normalStyle = null;
	private Skin selectedStyle = null;
	private Drawable selectedDrawable = null;

	private int[] outerPadding = { 0, 0, 0, 0 };
	private int[] itemPadding = { 0, 0, 0, 0 }; // L - T - R - B
	private int[] basePadding = { 0, 0, 0, 0 };

	private LinearLayout container = null;
	private float weight = 0.0f;

	private KonyRadioGroup.RadioItem pendingItem = null;

	/**
	 * Holds the RadioItems in the order addItem received them; each button's tag points back to
	 * its entry here.
	 */
	ArrayList<KonyRadioGroup.RadioItem> items;
	LayoutListener layoutListener = null;

	/**
	 * The container is created but the group is not placed in it until attachToContainer runs.
	 */
	public KonyRadioGroup(KonyMain context) {
		super(context);
		this.context = context;

		container = new LinearLayout(context);
		containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		itemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		items = new ArrayList<KonyRadioGroup.RadioItem>();
	}

	/**
	 * The style must not be null, since its background is built at once; that single drawable is
	 * shared by whichever button is checked.
	 */
	public final void setSelectedStyle(Skin style) {
		this.selectedStyle = style;
		selectedDrawable = selectedStyle.createBackground();
	}

	public final void setNormalStyle(Skin style) {
		this.normalStyle = style;
	}

	/**
	 * values needs at least four entries; the container padding is updated right away through
	 * LayoutHelper.
	 */
	public final void setOuterPadding(int[] values) {
		for (int i = 0; i < 4; i++) {
			outerPadding[i] = values[i];
		}

		LayoutHelper.applyOuterPadding(outerPadding, container, containerParams);
	}

	/**
	 * RadioButton has default padding of its own; the item padding set here is
	 * added on top of it. The values are stored for items added later and
	 * applied right away to the items already present.
	 */
	public final void setItemPadding(int[] values) {
		for (int i = 0; i < 4; i++) {
			itemPadding[i] = values[i];
		}

		int count = items.size();

		if (count > 0) {

			// Recomputed from the current skins, unlike addItem, which reuses the minPadding
			// cached on the first add.
			int padding = computeMinPadding();

			for (int i = 0; i < count; i++) {

				KonyRadioGroup.RadioItem item = items.get(i);
				applyItemPadding(item, padding);
			}
		}
	}

	public final void applySelectedStyle(RadioButton b) {
		if (selectedStyle != null) {
			selectedStyle.applyTo(b);
			((TextView) b).setBackgroundDrawable(selectedDrawable);
		}
	}

	/**
	 * With nothing checked the id is -1 and no view is found, so null is returned; otherwise the
	 * tag set in addItem yields the item.
	 */
	public final KonyRadioGroup.RadioItem getCheckedItem() {
		int id = getCheckedRadioButtonId();
		View radio = (View) findViewById(id);
		if (radio == null)
			return null;

		return (KonyRadioGroup.RadioItem) radio.getTag();
	}

	/**
	 * The unchecked button gets back its own background made from the normal skin in addItem or
	 * updateFocusStyle; with neither skin set nothing changes.
	 */
	public final void applyNormalStyle(RadioButton b) {
		if (normalStyle != null) {
			normalStyle.applyTo(b);
			KonyRadioGroup.RadioItem item = (KonyRadioGroup.RadioItem) ((TextView) b)
					.getTag();
			if (item != null) {
				((TextView) b).setBackgroundDrawable(item.background);
			}
		} else if (selectedStyle != null) {
			// Without a normal skin, the unchecked button drops the selected look and border for the
			// look of a text view without a skin.
			Skin.applyDefault(b, false);
			KonyRadioGroup.RadioItem item = (KonyRadioGroup.RadioItem) ((TextView) b).getTag();
			if (item != null) {
				((TextView) b).setBackgroundDrawable(item.background);
			}
		}
	}

	// Larger of the normal and selected skin paddings, never below zero.
	private int computeMinPadding() {
		int paddingToAdd = 0;

		int normalPadding = 0;
		if (normalStyle != null) {
			normalPadding = normalStyle.getExtraPadding();
			if (normalPadding >= 0) {
				paddingToAdd = normalPadding;
			}
		}

		int selectedPadding = 0;
		if (selectedStyle != null) {
			selectedPadding = selectedStyle.getExtraPadding();
			if (selectedPadding >= paddingToAdd) {
				paddingToAdd = selectedPadding;
			}
		}
		return paddingToAdd;
	}

	private void applyItemPadding(KonyRadioGroup.RadioItem item, int padding) {

		if (item == null)
			return;

		// basePadding holds the RadioButton default padding in setPadding
		// order: L - T - R - B

		basePadding[0] = buttonPaddingLeft;
		basePadding[2] = buttonPaddingRight;
		basePadding[1] = buttonPaddingTop;
		basePadding[3] = buttonPaddingBottom;

		// Example: default left padding 10, skin padding 6 and item padding 4 give a left padding
		// of 20.
		int paddingLeft = basePadding[0] + padding + itemPadding[0];
		int paddingTop = basePadding[1] + padding + itemPadding[1];
		int paddingRight = basePadding[2] + padding + itemPadding[2];
		int paddingBottom = basePadding[3] + padding + itemPadding[3];

		item.button.setPadding(paddingLeft, paddingTop, paddingRight,
				paddingBottom);
	}

	/**
	 * minPadding is computed once, on the first added item.
	 * 
	 * The default padding of the RadioButton is stored before the skin is
	 * applied, as our padding values are added to it.
	 */
	private int minPadding = -1;
	/**
	 * Overwritten by every addItem, so they hold the defaults of the most recently created button;
	 * applyItemPadding and, through basePadding, applyPaddingScale use them.
	 */
	private int buttonPaddingLeft, buttonPaddingRight;
	private int buttonPaddingTop, buttonPaddingBottom;

	public final void addItem(KonyRadioGroup.RadioItem item) {

		// Computed from the skins set at the first add and kept afterwards, even across
		// clearItems, so skins must be set before items are added.
		if (minPadding == -1) {
			minPadding = computeMinPadding();
		}

		items.add(item);

		RadioButton button = new RadioButton(context);
		item.button = button;

		item.button.setText(item.text);

		/**
		 * Once the UI widget is created we can collect the default padding
		 * values of the RadioButton.
		 */
		buttonPaddingLeft = button.getPaddingLeft();
		// Read before any skin or extra padding is applied, so these are the raw button defaults.
		buttonPaddingRight = button.getPaddingRight();
		buttonPaddingBottom = button.getPaddingBottom();
		buttonPaddingTop = button.getPaddingTop();

		// contentDescription starts as an empty string, so this branch is skipped unless the
		// caller set it to null.
		if (item.contentDescription != null) {
			item.button.setContentDescription(item.contentDescription);
		} else {
			if (KonyMain.mSDKVersion >= 16) {
				// 2 == View.IMPORTANT_FOR_ACCESSIBILITY_NO
				button.setImportantForAccessibility(2);
			}
		}

		// Each item gets its own background instance, which applyNormalStyle puts back whenever
		// the button is unchecked.
		if (normalStyle != null) {
			item.background = normalStyle.createBackground();
		}
		// The tag must be set before the listener fires, since the listener, getCheckedItem and
		// applyNormalStyle all read it.
		item.button.setTag(item);
		item.button.setOnCheckedChangeListener(checkListener);

		// Each button gets new drawables from the constant state, so buttons do not share drawable
		// state; if only one of the two drawables was set, the other state maps to null.
		if (checkedDrawable != null || uncheckedDrawable != null) {
			// Each button gets its own copies of the check drawables
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_checked },
					checkedDrawable != null ? checkedDrawable.getConstantState().newDrawable() : null);
			drawable.addState(new int[] { -android.R.attr.state_checked },
					uncheckedDrawable != null ? uncheckedDrawable.getConstantState().newDrawable() : null);
			item.button.setButtonDrawable(drawable);
		}

		applyNormalStyle(item.button);
		applyItemPadding(item, minPadding);

		// In full-width horizontal mode each button has width 0 and weight 1, so all buttons split
		// the row equally; orientation is the value last passed to setOrientation.
		if (fullWidth) {
			if (orientation == LinearLayout.HORIZONTAL) {
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						0, LayoutParams.WRAP_CONTENT,
						1.0f);
				addView(item.button, params);
			} else {
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				addView(item.button, params);
			}
		} else {
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(item.button, params);
		}
	}

	/**
	 * Records the direction so that addItem can choose its layout params.
	 */
	@Override
	public final void setOrientation(int dir) {
		this.orientation = dir;
		super.setOrientation(dir);
	}

	private int orientation;

	/**
	 * RadioGroup unchecks the previous button when another is checked, so both buttons are
	 * restyled: selected skin for the checked one, normal skin for the other.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		public final void onCheckedChanged(CompoundButton b, boolean checked) {

			RadioItem item = (RadioItem) b.getTag();
			if (checked)
				applySelectedStyle(item.button);
			else
				applyNormalStyle(item.button);

		}
	};
	private boolean fullWidth;

	/**
	 * Only views and items are dropped; the cached minPadding and captured button padding remain.
	 */
	public final void clearItems() {
		removeAllViews();
		items.clear();

		pendingItem = null;
	}

	public final void refreshFocusState() {
		updateFocusStyle(isFocused());
	}

	/**
	 * On losing focus every item's background is rebuilt from the current normal skin, or set to
	 * null, and every unchecked button is restyled; on gaining focus only the checked button gets
	 * the selected style.
	 */
	public final void updateFocusStyle(boolean hasFocus) {
		int count;

		if (!hasFocus) {
			// Apply Normal state
			count = items.size();
			KonyRadioGroup.RadioItem item;
			KonyRadioGroup.RadioItem selectedItem;

			for (int i = 0; i < count; i++) {
				item = (KonyRadioGroup.RadioItem) items.get(i);
				if (item != null) {
					if (normalStyle != null) {
						item.background = normalStyle.createBackground();
					} else {
						item.background = null;
					}

					// Normal style goes only to the non selected items
					selectedItem = getCheckedItem();
					if (selectedItem == null || selectedItem.button != item.button)
						applyNormalStyle(item.button);
				}
			}
		} else {
			// Apply the focused state
			KonyRadioGroup.RadioItem dItem = getCheckedItem();
			if (dItem != null) {
				applySelectedStyle(dItem.button);
			}
		}

	}

	/**
	 * A null value clears the check unless nothing is checked; otherwise the first item whose key
	 * equals the value is checked, firing checkListener, and no match leaves the state unchanged.
	 * Item keys must not be null.
	 */
	public final void setCheckedByValue(String val) {
		if (val == null) {
			if (getCheckedRadioButtonId() == -1)
				return;
			clearCheck();
		} else {
			for (int index = 0; index < items.size(); index++) {
				KonyRadioGroup.RadioItem item = (KonyRadioGroup.RadioItem) items.get(index);
				if (item.key.equals(val)) {
					item.button.setChecked(true);
					break;
				}
			}
		}
	}

	public final void setContainerVisibility(int visibility) {
		setVisibility(visibility);
		container.setVisibility(visibility);
	}

	/**
	 * Width 0 lets the weight decide the width inside a parent LinearLayout; it takes effect only
	 * once the params are applied by applyContainerParams or attachToContainer.
	 */
	public final void setWeight(float weight) {
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	public final void setContainerGravity(int gravity) {
		containerParams.gravity = gravity;
		container.setGravity(gravity);
	}

	/**
	 * The flag only affects buttons added later; existing buttons keep their params.
	 */
	public final void setFullWidth(boolean fullWidth) {
		itemParams.width = (fullWidth) ? LayoutParams.MATCH_PARENT
				: LayoutParams.WRAP_CONTENT;
		containerParams.width = (fullWidth) ? LayoutParams.MATCH_PARENT
				: LayoutParams.WRAP_CONTENT;

		this.fullWidth = fullWidth;
	}

	public final void setFullHeight(boolean fullHeight) {
		itemParams.height = (fullHeight) ? LayoutParams.MATCH_PARENT
				: LayoutParams.WRAP_CONTENT;
	}

	public final void applyContainerParams() {
		container.setLayoutParams(containerParams);
	}

	private boolean attached = false;

	/**
	 * Runs only once; later calls return early, so the group is never added to the container
	 * twice.
	 */
	public final void attachToContainer() {
		if (attached)
			return;

		container.setLayoutParams(containerParams);
		container.addView(this, itemParams);

		attached = true;
	}

	public final View getContainerView() {
		return container;
	}

	/**
	 * Non-static, so each item belongs to a group instance; key is matched by setCheckedByValue,
	 * while background and button are filled in by addItem.
	 */
	public final class RadioItem {
		public String text;
		public String key;
		public String contentDescription = "";
		Drawable background = null;

		RadioButton button;

		public RadioItem(String key, String text) {
			this.key = key;
			this.text = text;
		}

		@Override
		public final String toString() {
			// text must not be null here.
			return text.toString();
		}
	}

	/**
	 * Backgrounds are dropped before the views are removed; then the check and selected drawables
	 * are detached and released, and the touch and layout listeners are let go.
	 */
	public final void destroy() {
		int count;
		KonyRadioGroup.RadioItem item;
		if (items != null) {
			count = items.size();
			for (int i = 0; i < count; i++) {
				item = (KonyRadioGroup.RadioItem) items.get(i);
				if (item != null) {
					item.background = null;
				}
			}
		}
		// this function is taking care of deleting view from layout.
		clearItems();

		if (uncheckedDrawable != null) {
			uncheckedDrawable.setCallback(null);
			Skin.releaseDrawable(uncheckedDrawable);
		}
		if (checkedDrawable != null) {
			checkedDrawable.setCallback(null);
			Skin.releaseDrawable(checkedDrawable);
		}
		if (selectedDrawable != null) {
			selectedDrawable.setCallback(null);
			Skin.releaseDrawable(selectedDrawable);
		}

		touchListener = null;

		releaseLayoutListener();

	}

	private Drawable checkedDrawable, uncheckedDrawable;

	/**
	 * Only items added afterwards use the new drawable, since addItem builds each button's
	 * StateListDrawable.
	 */
	public final void setCheckedDrawable(Object k) {
		if (k instanceof String) {
			checkedDrawable = Skin.toDrawable((String) k);
		} else {
			checkedDrawable = Skin.toDrawable(k);
		}
	}

	public final void setUncheckedDrawable(Object k) {
		if (k instanceof String) {
			uncheckedDrawable = Skin.toDrawable((String) k);
		} else {
			uncheckedDrawable = Skin.toDrawable(k);
		}
	}

	/**
	 * Rebuilds the shared selected background from the selected skin, then restyles the buttons
	 * according to the current focus.
	 */
	public final void refreshStyles() {
		if (normalStyle != null) {
			normalStyle = normalStyle;
		}

		if (selectedStyle != null) {
			setSelectedStyle(selectedStyle);
		}

		if (isFocused())
			updateFocusStyle(true);
		else
			updateFocusStyle(false);
	}

	/**
	 * In horizontal mode the width is split with integer division, e.g. 300 across 4 buttons gives
	 * 75 each; with no items the loop never runs, so nothing is divided by zero.
	 */
	public final void setItemWidth(int width) {

		containerParams.width = width;

		int count = items.size();

		if (getOrientation() == LinearLayout.HORIZONTAL) {

			for (int i = 0; i < count; i++) {

				KonyRadioGroup.RadioItem item = (KonyRadioGroup.RadioItem) items
						.get(i);
				item.button.setWidth(width / count);
			}

		} else {
			for (int i = 0; i < count; i++) {

				KonyRadioGroup.RadioItem item = (KonyRadioGroup.RadioItem) items
						.get(i);
				item.button.setWidth(width);
			}
		}

	}

	/**
	 * In vertical mode the height is split the same way, e.g. 200 across 3 buttons gives 66 each.
	 */
	public final void setItemHeight(int height) {

		containerParams.height = height;

		int count = items.size();

		if (getOrientation() == LinearLayout.VERTICAL) {

			for (int i = 0; i < count; i++) {

				KonyRadioGroup.RadioItem item = (KonyRadioGroup.RadioItem) items
						.get(i);
				item.button.setHeight(height / count);
			}

		} else {
			for (int i = 0; i < count; i++) {

				KonyRadioGroup.RadioItem item = (KonyRadioGroup.RadioItem) items
						.get(i);
				item.button.setHeight(height);
			}
		}

	}

	/**
	 * A label makes the group focusable and, on API 16 and above, important for accessibility (1
	 * == View.IMPORTANT_FOR_ACCESSIBILITY_YES).
	 */
	public final void setAccessibilityLabel(String label) {
		if (label != null) {
			setContentDescription(label);

			setFocusable(true);
			if (KonyMain.mSDKVersion >= 16) {
				setImportantForAccessibility(1);
			}
		} else {
			if (KonyMain.mSDKVersion >= 16) {
				// 2 == View.IMPORTANT_FOR_ACCESSIBILITY_NO
				setImportantForAccessibility(2);
				setFocusable(false);
			} else {
				setContentDescription("");
				setFocusable(false);
			}
		}

	}

	TouchListener touchListener;

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		// While TouchLock is locked the group intercepts every event, so the buttons receive none.
		if(TouchLock.isLocked()){
			return true;
		}
		if (touchListener != null)
			touchListener.onTouch(ev);
		return super.onInterceptTouchEvent(ev);
	}

	private int scale;

	public final void refreshPadding() {
		applyPaddingScale(scale);
	}

	// scale is a percentage applied to the item padding
	public final void applyPaddingScale(int scale) {
		this.scale = scale;
		int[] padding = { 0, 0, 0, 0 };
		padding[0] = itemPadding[0] * scale / 100;
		padding[1] = itemPadding[1] * scale / 100;
		padding[2] = itemPadding[2] * scale / 100;
		padding[3] = itemPadding[3] * scale / 100;

		padding[0] += minPadding + basePadding[0];
		padding[1] += minPadding + basePadding[1];
		padding[2] += minPadding + basePadding[2];
		padding[3] += minPadding + basePadding[3];

		applyPaddingToChildren(padding);
	}

	private void applyPaddingToChildren(int[] padding) {

		for (int index = 0; index < getChildCount(); index++) {
			View view = getChildAt(index);
			view.setPadding(padding[0], padding[1], padding[2], padding[3]);
		}
	}

	private boolean touchBlocked = false;

	public final void setTouchBlocked(boolean isBlocked) {
		touchBlocked = isBlocked;
	}

	@Override
	public final boolean isTouchBlocked() {
		return touchBlocked;
	}

	/**
	 * Sets the elevation on each existing button instead of on the group; buttons added later do
	 * not get it.
	 */
	public final void setElevation(float elevation) {
		int count = items.size();
		RadioItem item;
		for(int index = 0; index < count; index++){
			item = (RadioItem) items.get(index);
			item.button.setElevation(elevation);
		}
		
	}

	/**
	 * Like setElevation, only the buttons present now receive the provider.
	 */
	public final void setOutlineProvider(ViewOutlineProvider provider) {
		int count = items.size();
		RadioItem item;
		for(int index = 0; index < count; index++){
			item = (RadioItem) items.get(index);
			item.button.setOutlineProvider(provider);
		}
		
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// The listener is told after the group has laid out its buttons, so the positions it sees
		// are final.
		super.onLayout(changed, l, t, r, b);
		if (layoutListener != null) {
			layoutListener.onLayout(l, t, r, b);
		}
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (layoutListener != null) {
			layoutListener.onDraw();
		}
	}

	public final void releaseLayoutListener()
	{
		// Released before it is cleared, so onLayout and dispatchDraw stop calling it afterwards.
		if(layoutListener != null)
		{
			layoutListener.release();
			layoutListener = null;
		}
	}
	
	public final String getWidgetType() {
		return "KonyRadioGroup";
	}

}
