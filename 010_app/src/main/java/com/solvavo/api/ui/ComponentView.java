package com.solvavo.api.ui;

import android.view.View;

import app.automation.GestureListener;
import app.automation.TouchListener;

/**
 * Interface definition for component views
 *
 */
public interface ComponentView {

	/**
	 * To get the content view
	 * @return the content view
	 */
	View getContentView();

	/**
	 * Each implementation decides what is released here. The interface states nothing about using
	 * the component afterwards.
	 */
	void cleanup();

	/**
	 * To show the Content view
	 */
	void show();

	/**
	 * To show hide the content view
	 * @param viBility
	 */
	void setVisibility(int viBility);

	/**
	 * To add listener for the content view
	 * @param stateListener
	 */
	void addItem(StateListener stateListener);

	/**
	 * To apply values to the content view
	 * @param widgetData
	 */
	void applyParams(Skin widgetData);

	/**
	 * Attach, detach, resume and pause are lifecycle hooks. Each implementation decides what to do
	 * in them.
	 */
	void onAttach();

	void onDetach();

	void onResume();

	void onPause();

	/**
	 * Set the component in the selected state.
	 *
	 * @param selected
	 *            - True, if the component is selected, otherwise false.
	 */
	void setSelected(boolean selected);

	/**
	 * Enable or disable the component.
	 *
	 * @param enabled
	 */
	void setEnabled(boolean enabled);

	/**
	 * Set the weight of the component.
	 *
	 * @param weight
	 *            - weight of the api component
	 */
	void setWeight(float weight);

	/**
	 * Set the margins.
	 *
	 * @param margins
	 *            - an array of margins
	 */
	void setMargins(int[] margins);

	/**
	 * Set the padding.
	 *
	 * @param top
	 * @param left
	 * @param right
	 */
	void setPadding(int top, int left, int right);

	/**
	 * Set the offsets.
	 *
	 * @param offsets
	 *            - an array of offsets.
	 */
	void setOffsets(int[] offsets);

	/**
	 * Set the bounds.
	 *
	 * @param width
	 * @param height
	 */
	void setBounds(int width, int height);

	/**
	 * Set the gravity.
	 *
	 * @param gravity
	 */
	void setGravity(int gravity);

	/**
	 * Set the clickability.
	 *
	 * @param clickable
	 */
	void setClickable(boolean clickable);

	/**
	 * Set the params.
	 *
	 * @param widgetData
	 */
	void setParams(Skin widgetData);

	/**
	 * Set the text.
	 *
	 * @param text
	 */
	void setTitle(String text);

	/**
	 * Set the hint for text widget
	 *
	 * @param text
	 */
	void setHint(String text);

	/**
	 * Set the format.
	 *
	 * @param format
	 */
	void setFormat(String format);

	/**
	 * Set the data.
	 *
	 * @param data
	 */
	void setData(Object data);

	/**
	 * Set the height.
	 *
	 * @param hight
	 */
	void setHeight(int hight);

	/**
	 * Set the shadow of the text.
	 *
	 * @param color
	 * @param radius
	 * @param offset
	 */
	void setShadow(int color, int radius, int offset);

	/**
	 * Takes a GestureListener from app.automation for this component.
	 */
	void setGestureListener(GestureListener gListener);

	/**
	 * Bind a model to the component.
	 *
	 * @param appModel
	 */
	void bindModel(ComponentModel appModel);

	/**
	 * Set the focus on the component.
	 */
	void setFocus();

	/**
	 * Returns the focused state of the component.
	 *
	 * @return Returns true, if the component is focused, otherwise false.
	 */
	boolean isFocused();

	/**
	 * Clear the contents of the component.
	 */
	void clear();

	/**
	 * Set the color.
	 *
	 * @param argb
	 * @param viewStage
	 * @param state
	 */
	void setColor(int argb, int viewStage, int state);

	/**
	 * These getters read date parts and text back from the component. Which widgets return
	 * meaningful values depends on the implementation.
	 */
	int getYear();
	int getMonth();
	int getDay();
	String getText();

	/**
	 * Takes a TouchListener from app.automation alongside the animation call.
	 */
	void playAnimation(TouchListener tListener);
	/**
	 * This is a separate method from getContentView. The interface does not require the two to
	 * return the same view.
	 */
	View getView();
}
