package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of 010's TabGroup: a header with the tab's title (android.R.id.title, as TabGroup.setTabTitle
 * finds it) over its content, which the tab's ContentAnimator shows while the tab is expanded. The title
 * takes the focus skin while pressed or focused, else the skin while expanded and the normal skin otherwise.
 */
final class Tab {
    String tabId;
    boolean expanded;
    private final LinearLayout view;
    private final ContentAnimator animator;
    private Skin skin;
    private Skin normalSkin;
    private Skin focusSkin;
    private final TextView title;

    Tab(TabGroup group, String tabId, String name, ViewGroup content) {
        this.tabId = tabId;
        view = new LinearLayout(group.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        // Reapplies the skin on every press or focus change, so the title swaps between focus and
        // other skins as the state changes.
        title = new TextView(group.getContext()) {
            @Override
            protected void drawableStateChanged() {
                super.drawableStateChanged();
                applySkin();
            }
        };
        title.setId(android.R.id.title);
        title.setText(name);
        view.addView(title);
        view.addView(content);
        // The content starts hidden; only setExpanded(true) shows it, through the animator.
        content.setVisibility(View.GONE);
        animator = new ContentAnimator(group, this);
        animator.attachContainer(content);
    }

    View getView() {
        return view;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
        animator.setVisibility(expanded);
        applySkin();
    }

    void setSkin(Skin skin) {
        this.skin = skin;
        applySkin();
    }

    void setNormalSkin(Skin skin) {
        normalSkin = skin;
        applySkin();
    }

    void setFocusSkin(Skin skin) {
        focusSkin = skin;
        applySkin();
    }

    private void applySkin() {
        // The title's constructor asks for its drawable state before the fields are set.
        if (title == null) {
            return;
        }
        // Pressed or focused wins over expanded: a pressed expanded tab shows the focus skin. A
        // null skin leaves the look last applied.
        Skin current = title.isPressed() || title.isFocused() ? focusSkin : expanded ? skin : normalSkin;
        if (current != null) {
            current.applyTo(title);
        }
    }

    void cleanup() {
        animator.cleanup();
    }
}
