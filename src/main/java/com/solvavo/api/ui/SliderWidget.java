/*
 * Builds a horizontal slider on SeekBar, wrapped in a vertical LinearLayout container that stacks
 * the track above a row holding a left and a right text label. Most setters only store images,
 * skins, sizes and values, and refresh (reached through attach or requestRefresh) applies them: it
 * rebuilds the thumb state list, pads the track for the thumb and builds the layered track and
 * progress drawable. The SeekBar holds progress from 0 to the maximum, and the minimum and step
 * are applied only when a value is converted in or out. The container forwards touches to an
 * optional handler and can take all of them while touches are blocked.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import app.animation.FlexNativeView;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.SliderProgressDrawable;
import com.solvavo.api.util.TrackLayerDrawable;

import app.layout.MeasurableView;
import app.ar.TouchHandler;

public final class SliderWidget extends SeekBar implements NamedWidget {
   /**
    * Set when a progress or track skin changes, so the next updateDrawables rebuilds the layered
    * drawable instead of reusing the cached one.
    */
   private boolean dirty = false;
   private Skin progressSource = null;
   private Skin progressSourceAlt = null;
   private Drawable progressDrawable = null;
   private Drawable thumbDrawable = null;
   private Drawable thumbPressedDrawable = null;
   private StateListDrawable thumbStateList;
   private SliderWidget.SliderContainer container = null;
   private RelativeLayout labelLayout = null;
   private RelativeLayout.LayoutParams labelLayoutParams;
   private TextView rightLabel = null;
   private TextView leftLabel = null;
   private Skin leftLabelSource = null;
   private Skin rightLabelSource = null;
   private Drawable leftLabelBackground = null;
   private Drawable rightLabelBackground = null;
   private LinearLayout.LayoutParams trackLayoutParams;
   private LinearLayout.LayoutParams containerLayoutParams;
   private int maxValue;
   private int minValue = 0;
   private int stepValue = 1;
   private int rawValue = 0;
   private Rect paddingRect = new Rect(0, 0, 0, 0);
   private boolean attached = false;
   private int thickness = Skin.dpToPx(20);
   /**
    * A negative value means the side padding is derived from the thumb size. Zero or more disables
    * that padding and is applied as the thumb offset instead.
    */
   private int thumbOffsetOverride = -1;
   private Drawable leftLayerDrawable;
   private Drawable rightLayerDrawable;
   /**
    * The one-pixel (in dp) horizontal inset given to padded label backgrounds through insetRect.
    */
   private int thumbInset;
   private Rect insetRect;
   private LayerDrawable layerProgressDrawable;
   /**
    * Tells applyValue whether rawValue came from a caller or is still the default, because an
    * unset value centres the thumb.
    */
   private boolean valueSet = false;
   TouchHandler listener;

   public SliderWidget(KonyMain main) {
      super(main);
      this.thumbInset = Skin.dpToPx(1);
      this.insetRect = new Rect(this.thumbInset, 0, this.thumbInset, 0);
      this.container = new SliderWidget.SliderContainer(main);
      this.labelLayout = new RelativeLayout(main);
      this.container.setOrientation(LinearLayout.VERTICAL);
      this.containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      this.trackLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      this.labelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      this.leftLabel = new TextView(this.getContext());
      this.rightLabel = new TextView(this.getContext());
      this.leftLabel.setText("");
      this.rightLabel.setText("");
      RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      this.leftLabel.setLayoutParams(leftParams);
      this.rightLabel.setLayoutParams(rightParams);
      this.labelLayout.addView(this.leftLabel);
      this.labelLayout.addView(this.rightLabel);
      // From Marshmallow on, the platform's default progress and background layers are kept so
      // they can stand in for whichever custom image is missing when the layered drawable is
      // built.
      if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
         Drawable current = this.getProgressDrawable();
         LayerDrawable layers = null;
         if (current instanceof LayerDrawable) {
            layers = (LayerDrawable)current;
         } else {
            DrawableContainer.DrawableContainerState state;
            // When the default is a state list, its children are searched and the first
            // LayerDrawable is used.
            if (current instanceof StateListDrawable && (state = (DrawableContainer.DrawableContainerState)((StateListDrawable)current).getConstantState()).getChildren() != null && state.getChildren().length > 0) {
               for(int i = 0; i < state.getChildren().length; ++i) {
                  if (state.getChildren()[i] instanceof LayerDrawable) {
                     layers = (LayerDrawable)state.getChildren()[i];
                     break;
                  }
               }
            }
         }

         if (layers != null) {
            this.leftLayerDrawable = layers.findDrawableByLayerId(android.R.id.progress);
            this.rightLayerDrawable = layers.findDrawableByLayerId(android.R.id.background);
         }
      }

      // Draws the track as one continuous strip under the thumb rather than split into two pieces
      // around it.
      if (KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
         this.setSplitTrack(false);
      }

   }

   private void applyPadding() {
      // Only runs when no explicit thumb offset was set. Example: a 40 px wide thumb with a thumb
      // offset of 8 gives |20 - 8| = 12, which is added to both the left and right padding from
      // paddingRect.
      if (this.thumbOffsetOverride < 0) {
         int left = this.paddingRect.left;
         int right = this.paddingRect.right;
         int top = this.paddingRect.top;
         int bottom = this.paddingRect.bottom;
         int offset;
         if (this.thumbDrawable != null) {
            offset = Math.abs(this.thumbDrawable.getIntrinsicWidth() / 2 - this.getThumbOffset());
         } else {
            offset = this.getThumbOffset();
         }

         this.setPadding(left + offset, top, right + offset, bottom);
      }

   }

   /**
    * Only stores the image. It takes effect when refresh rebuilds the thumb states.
    */
   public final void setThumbImage(Object image) {
      if (image instanceof String && !((String)image).equalsIgnoreCase("")) {
         this.thumbDrawable = Skin.toDrawable((String)image);
      } else {
         this.thumbDrawable = Skin.toDrawable(image);
      }

   }

   public final void setThumbPressedImage(Object image) {
      if (image instanceof String && !((String)image).equalsIgnoreCase("")) {
         this.thumbPressedDrawable = Skin.toDrawable((String)image);
      } else {
         this.thumbPressedDrawable = Skin.toDrawable(image);
      }

   }

   /**
    * The previous state list's bounds are copied onto the new one so the thumb keeps its position
    * until the next layout.
    */
   private void rebuildThumbStates() {
      Rect bounds = null;
      if (this.thumbStateList != null) {
         bounds = this.thumbStateList.getBounds();
      }

      this.thumbStateList = new StateListDrawable();
      if (this.thumbPressedDrawable != null) {
         // The pressed image also serves the selected and focused states. Since a
         // StateListDrawable uses the first state that matches, the empty catch-all state is added
         // after these.
         this.thumbStateList.addState(PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET, this.thumbPressedDrawable);
         this.thumbStateList.addState(SELECTED_WINDOW_FOCUSED_STATE_SET, this.thumbPressedDrawable);
         this.thumbStateList.addState(FOCUSED_WINDOW_FOCUSED_STATE_SET, this.thumbPressedDrawable);
      }

      if (this.thumbDrawable != null) {
         this.thumbStateList.addState(EMPTY_STATE_SET, this.thumbDrawable);
      }

      if (this.thumbDrawable != null || this.thumbPressedDrawable != null) {
         if (bounds != null) {
            this.thumbStateList.setBounds(bounds);
         }

         // setThumb recomputes the thumb offset, so an explicit override has to be applied after
         // it.
         this.setThumb(this.thumbStateList);
         if (this.thumbOffsetOverride >= 0) {
            this.setThumbOffset(this.thumbOffsetOverride);
         }

         this.thumbStateList.setState(EMPTY_STATE_SET);
      }

   }

   /**
    * The skin given here is stored in progressSourceAlt, which updateDrawables uses as the track
    * (background) layer.
    */
   public final void setProgressSource(Skin source) {
      this.progressSourceAlt = source;
      this.dirty = true;
   }

   /**
    * The skin given here is stored in progressSource, which updateDrawables clips as the filled
    * progress layer.
    */
   public final void setProgressSourceAlt(Skin source) {
      this.progressSource = source;
      this.dirty = true;
   }

   public final void updateDrawables() {
      Object progress = null;
      Object track = null;
      // When nothing has changed, the cached drawable is reapplied. Otherwise the drawable is
      // rebuilt from whichever skins are set, and a missing one falls back to the platform default
      // layer on Marshmallow and later.
      if (this.progressDrawable != null && !this.dirty) {
         this.setProgressDrawable(this.progressDrawable);
      } else {
         if (this.progressSource != null) {
            progress = this.progressSource.createBackground(false);
         }

         if (this.progressSourceAlt != null) {
            track = this.progressSourceAlt.createBackground(false);
         }

         if (progress != null || track != null) {
            this.progressDrawable = buildLayerProgressDrawable((Drawable) track, (Drawable) progress, this, this.thickness);
         }

         if (this.progressDrawable != null) {
            this.setProgressDrawable(this.progressDrawable);
         }

         this.dirty = false;
      }

      // A label with empty text is set to GONE so it takes no space under the track. Otherwise its
      // skin, inset background and visibility are applied.
      if (this.leftLabel.getText().equals("")) {
         this.leftLabel.setVisibility(View.GONE);
      } else {
         if (this.leftLabelSource != null) {
            this.leftLabelSource.applyTo(this.leftLabel);
         }

         if (this.leftLabelBackground != null && this.leftLabelBackground instanceof PaddedDrawable) {
            ((PaddedDrawable)this.leftLabelBackground).applyPadding(this.insetRect);
         }

         this.leftLabel.setBackgroundDrawable(this.leftLabelBackground);
         this.leftLabel.setVisibility(View.VISIBLE);
      }

      if (this.rightLabel.getText().equals("")) {
         this.rightLabel.setVisibility(View.GONE);
      } else {
         if (this.rightLabelSource != null) {
            this.rightLabelSource.applyTo(this.rightLabel);
         }

         if (this.rightLabelBackground != null && this.rightLabelBackground instanceof PaddedDrawable) {
            ((PaddedDrawable)this.rightLabelBackground).applyPadding(this.insetRect);
         }

         this.rightLabel.setBackgroundDrawable(this.rightLabelBackground);
         this.rightLabel.setVisibility(View.VISIBLE);
      }

   }

   /**
    * On Marshmallow and later, a single LayerDrawable is created once and its background, progress
    * and secondary-progress layers are swapped by id on later calls. The same clipped image fills
    * both progress layers. Earlier versions wrap the current progress drawable in a
    * SliderProgressDrawable instead.
    */
   private Drawable buildLayerProgressDrawable(Drawable track, Drawable progress, SliderWidget widget, int thickness) {
      int backgroundId = android.R.id.background;
      int progressId = android.R.id.progress;
      int secondaryProgressId = android.R.id.secondaryProgress;
      Object result;
      if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
         Object progressLayer;
         if (progress == null) {
            progressLayer = widget.leftLayerDrawable;
         } else {
            // Clips the progress image horizontally from the left, so only the part up to the
            // current level shows.
            progressLayer = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
         }

         Drawable trackLayer;
         if (track == null) {
            trackLayer = widget.rightLayerDrawable;
         } else {
            trackLayer = track;
         }

         if (widget.layerProgressDrawable == null) {
            result = new TrackLayerDrawable(new Drawable[]{trackLayer, (Drawable)progressLayer, (Drawable)progressLayer}, thickness);
            ((LayerDrawable)result).setId(0, backgroundId);
            ((LayerDrawable)result).setId(1, progressId);
            ((LayerDrawable)result).setId(2, secondaryProgressId);
            widget.layerProgressDrawable = (LayerDrawable)result;
         } else {
            widget.layerProgressDrawable.setDrawableByLayerId(progressId, (Drawable)progressLayer);
            widget.layerProgressDrawable.setDrawableByLayerId(secondaryProgressId, (Drawable)progressLayer);
            widget.layerProgressDrawable.setDrawableByLayerId(backgroundId, trackLayer);
         }

         result = widget.layerProgressDrawable;
      } else {
         result = new SliderProgressDrawable(widget.getProgressDrawable(), progress, track, thickness);
      }

      return (Drawable) result;
   }

   public final void setContainerVisibility(int visibility) {
      this.container.setVisibility(visibility);
   }

   public final int getStep() {
      return this.stepValue;
   }

   /**
    * The keyboard increment is kept equal to the step, so arrow keys move the thumb one step at a
    * time.
    */
   public final void setStep(int step) {
      this.stepValue = step;
      this.setKeyProgressIncrement(this.stepValue);
   }

   public final void setMaxValue(int max) {
      this.maxValue = max;
      this.setMax(max);
   }

   /**
    * Only stored. The SeekBar range stays 0 to max, and the minimum is added in getValue and
    * subtracted in applyValue.
    */
   public final void setMinValue(int min) {
      this.minValue = min;
   }

   public final int getMinValue() {
      return this.minValue;
   }

   public final int getMaxValue() {
      return this.maxValue;
   }

   /**
    * Values are margins for the container. setPaddingRect, by contrast, stores left, top, right
    * and bottom padding for the track itself.
    */
   public final void setPaddingArray(int[] values) {
      LayoutUtils.applyMargins(values, this.container, this.containerLayoutParams);
   }

   /**
    * Expects at least four entries. The padding takes effect only when applyPadding runs during
    * refresh.
    */
   public final void setPaddingRect(int[] values) {
      this.paddingRect.left = values[0];
      this.paddingRect.top = values[1];
      this.paddingRect.right = values[2];
      this.paddingRect.bottom = values[3];
   }

   public final void setRawValue(int value) {
      this.rawValue = value;
      this.valueSet = true;
   }

   /**
    * Rounds the progress down to a whole step before adding the minimum. Example: progress 17,
    * step 5 and minimum 10 give 17 / 5 * 5 = 15, then 25.
    */
   public final int getValue() {
      int progress = this.getProgress();
      if (this.stepValue > 1) {
         progress = progress / this.stepValue * this.stepValue;
      }

      return progress + this.minValue;
   }

   public final void applyValue() {
      int progress;
      int target;
      // With a step above 1, the value is clamped to 0..max, or set to half the maximum when no
      // value was given, and then rounded to the nearest step. Example: raw 23, minimum 0, step 5
      // gives 23 / 5 = 4.6, which rounds to 5 and so gives progress 25.
      if (this.stepValue > 1) {
         if (this.valueSet) {
            if ((progress = this.rawValue - this.minValue) < 0) {
               progress = 0;
            } else if (progress > this.maxValue) {
               progress = this.maxValue;
            }
         } else {
            progress = this.maxValue / 2;
         }

         if (progress > 0) {
            float steps = (float)progress / (float)this.stepValue;
            target = Math.round(steps);
            progress = target * this.stepValue;
         }

         this.setProgress(progress);
      } else if (this.rawValue > 0) {
         progress = this.rawValue - this.minValue;
         if (progress <= this.maxValue && progress >= 0) {
            this.setProgress(progress);
         } else if (progress <= this.maxValue) {
            this.setProgress(0);
         } else {
            target = this.getMax();
            this.setProgress(target);
         }
      } else if (this.valueSet) {
         progress = this.rawValue - this.minValue;
         this.setProgress(progress);
      } else {
         target = this.maxValue / 2;
         this.setProgress(target);
      }

   }

   public final View getContainer() {
      return this.container;
   }

   /**
    * Runs once. The track and labels are added and refreshed before the container takes its layout
    * parameters.
    */
   public final void attach() {
      if (!this.attached) {
         this.addToContainer();
         this.refresh();
         this.container.setLayoutParams(this.containerLayoutParams);
         this.attached = true;
      }

   }

   public final void addToContainer() {
      // The indexOfChild check keeps the track and labels from being added twice. The track goes
      // first so the labels sit below it in the vertical container.
      if (this.container.indexOfChild(this) == -1) {
         this.labelLayout.setLayoutParams(this.labelLayoutParams);
         this.container.addView(this, this.trackLayoutParams);
         this.container.addView(this.labelLayout);
         // The initial value is applied only after the maximum and step were stored, so it is
         // computed against them.
         this.applyValue();
      }

   }

   public final void refresh() {
      // The order matters: the thumb is rebuilt first, because applyPadding reads the thumb
      // drawable and offset before the track drawable is applied.
      this.rebuildThumbStates();
      this.applyPadding();
      this.updateDrawables();
      // Moves the progress away and back so the new drawables are laid out and redrawn.
      int progress;
      // At the maximum the nudge goes down first, so the intermediate value stays within 0 to max.
      if ((progress = this.getProgress()) == this.getMax()) {
         this.setProgress(progress - 1);
         this.setProgress(progress + 1);
      } else {
         this.setProgress(this.getProgress() + 1);
         this.setProgress(this.getProgress() - 1);
      }

   }

   /**
    * Clears drawable callbacks so the drawables no longer point back at this view, and drops the
    * touch handler.
    */
   public final void release() {
      if (this.progressDrawable != null) {
         this.progressDrawable.setCallback(null);
      }

      if (this.thumbDrawable != null) {
         this.thumbDrawable.setCallback(null);
      }

      if (this.thumbPressedDrawable != null) {
         this.thumbPressedDrawable.setCallback(null);
      }

      this.listener = null;
   }

   public final void setWeight(float weight) {
      // A width of 0 together with a weight lets the parent LinearLayout share out the width by
      // weight.
      this.containerLayoutParams.width = 0;
      this.containerLayoutParams.weight = weight;
   }

   public final void setThickness(int value) {
      // Converted from dp. It is used the next time the layered drawable is built.
      this.thickness = Skin.dpToPx(value);
   }

   public final void setGravity(int gravity) {
      this.containerLayoutParams.gravity = gravity;
      this.container.setGravity(gravity);
   }

   public final void setRightText(String text) {
      this.rightLabel.setText(text);
   }

   public final void setLeftText(String text) {
      this.leftLabel.setText(text);
   }

   public final void setLeftLabelSource(Skin source) {
      this.leftLabelSource = source;
      if (this.leftLabelSource != null) {
         this.leftLabelBackground = this.leftLabelSource.createBackground(true);
      } else {
         this.leftLabelBackground = null;
      }

   }

   public final void setRightLabelSource(Skin source) {
      this.rightLabelSource = source;
      if (this.rightLabelSource != null) {
         this.rightLabelBackground = this.rightLabelSource.createBackground(true);
      } else {
         this.rightLabelBackground = null;
      }

   }

   public final void requestRefresh() {
      this.refresh();
      // Setting the same layout parameters again asks the container for a new layout pass after
      // the refresh.
      ViewGroup.LayoutParams layoutParams;
      if ((layoutParams = this.container.getLayoutParams()) != null) {
         this.container.setLayoutParams(layoutParams);
      }

   }

   public final void setHeight(int height) {
      this.containerLayoutParams.height = height;
      this.container.setLayoutParams(this.containerLayoutParams);
   }

   public final void setWidth(int width) {
      this.containerLayoutParams.width = width;
      this.container.setLayoutParams(this.containerLayoutParams);
   }

   /**
    * Stores the offset. Any value of zero or more stops applyPadding from adding thumb padding.
    */
   public final void setThumbOffset2(int offset) {
      this.thumbOffsetOverride = offset;
   }

   public final void setAccessibilityLabel(String label) {
      // A non-null label sets the description and, on Jelly Bean and later, marks the view
      // important for accessibility. A null label marks it unimportant there, or clears the
      // description on older versions.
      if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
         if (label != null) {
            this.setContentDescription(label);
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
               this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
         } else if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
         } else {
            this.setContentDescription("");
         }
      }

   }

   public final String getWidgetName() {
      return "KonySeekBar";
   }

   /**
    * Holds the track and label row. It supplies default sizes for layout and is the point where
    * touches reach the slider.
    */
   final class SliderContainer extends LinearLayout implements MeasurableView {
      private SliderWidget owner;

      public SliderContainer(KonyMain main) {
         super(main);
         this.owner = SliderWidget.this;
      }

      public final long getDefaultWidth() {
         return FlexNativeView.FlexUnits.getDefaultSize("SliderWidth");
      }

      public final long getDefaultHeight() {
         return FlexNativeView.FlexUnits.getDefaultSize("SliderHeight");
      }

      @Override
      public final boolean onInterceptTouchEvent(MotionEvent event) {
         // Returning true takes every touch away from the slider while touches are blocked.
         // Otherwise the handler sees the event first and normal interception follows.
         if (KonyMain.isTouchBlocked()) {
            return true;
         } else {
            if (this.owner.listener != null) {
               this.owner.listener.dispatchTouch(event);
            }

            return super.onInterceptTouchEvent(event);
         }
      }
   }
}
