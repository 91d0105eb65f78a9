/*
 * Custom tab indicator with an optional icon at the top center and an optional one-line label at
 * the bottom, backed by the bar's state-list background. When its drawable state changes, it
 * restyles the label for pressed, selected or normal. For the current tab it also passes that
 * state to the tab line, so the line follows presses. cleanup drops its drawable references.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

final class TabItemView extends RelativeLayout {
	private StateListDrawable tabBackground = null;
	private Drawable iconDrawable = null;
	private TabBarView tabBar;
	
	public TabItemView(TabBarView tabView, Context cxt, TabEntry tabContent) {
		super(cxt);
		tabBar = tabView;
		
		// Zero width with weight 1 makes all such tabs share the bar's width equally; the height
		// is the bar's tabHeight in pixels.
		setLayoutParams(new LinearLayout.LayoutParams(Skin.dpToPx(0), tabView.tabHeight, 1.0F));
		
		if (tabContent.content != null) {
			// handle local image
			if (tabContent.content instanceof String) {
				KonyMain.getActContext();
				iconDrawable = KonyMain.loadDrawable((String) tabContent.content);
			} else {
				iconDrawable = Skin.toDrawable(tabContent.content);
			}
			ImageView imgView = new ImageView(KonyMain.getActContext());
			imgView.setImageDrawable(iconDrawable);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(imgView, params);
		}
		
		// A null or empty name adds no label, so drawableStateChanged and setTabTitle find no
		// title view in this tab.
		if ((tabContent.name != null) && (!tabContent.name.equals(""))) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			TextView tv = new TextView(KonyMain.getActContext());
			// This id is how drawableStateChanged and TabBarView.setTabTitle find the label.
			tv.setId(android.R.id.title);
			tv.setText(tabContent.name);
			
			if(tabBar.normalStyle != null) {
				tabBar.normalStyle.applyTo(tv);
			}
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tv.setHorizontallyScrolling(true);			
			addView(tv,params);
		}
		
		tabBackground = tabBar.createTabBackground();
		setBackgroundDrawable(tabBackground);
	}
	
	@Override
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
		
		View v = findViewById(android.R.id.title);
		
		if (v != null) {
			// Pressed takes precedence over selected, and normal is the fallback; a missing style
			// passes to the next case.
			if ((tabBar.pressedStyle != null) && isPressed()) {
				tabBar.pressedStyle.applyTo((TextView) v);
			} else if ((tabBar.selectedStyle != null) && this.isSelected()) {
				tabBar.selectedStyle.applyTo((TextView) v);
			} else if (tabBar.normalStyle != null) {
				tabBar.normalStyle.applyTo((TextView) v);
			}
		}		
		
		// Only the current tab drives the tab line's background, which applyStyles set up as a
		// StateListDrawable.
		if (tabBar.tabHost.getCurrentTabView() == this) {
			tabBar.tabHost.findViewById(tabBar.tabLineId).getBackground()
					.setState(getDrawableState());
		}
	}
	
	public final void cleanup() {
		if (tabBackground != null) {
			tabBackground.setCallback(null);
			tabBackground = null;
		}

		if (iconDrawable != null) {
			iconDrawable.setCallback(null);
			iconDrawable = null;
		}

		setBackgroundDrawable(null);
	}
}
