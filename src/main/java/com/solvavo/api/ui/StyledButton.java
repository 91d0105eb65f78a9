/*
 * Implements a button whose background, text color and background tint follow its pressed,
 * focused, enabled and disabled states, built from up to four Skin styles plus optional image
 * drawables. The style setters only compute per-state drawables and remember the skins.
 * updateBackground turns them into a StateListDrawable, a text ColorStateList and an optional tint
 * list; it is reached through applyLayout, attachToContainer, reapplyStyles, setScalePercent or a
 * finished stream decode. On each drawable-state change refreshState reapplies the matching skin.
 * The button sits inside its own LinearLayout container whose params the size setters shape, and
 * image setters fix an aspect ratio that onMeasure enforces.
 */
package com.solvavo.api.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.BitmapDrawableWrapper;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.UriBitmapLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;


/**
 * Acts as its own context-menu creator and menu-item click listener, so entries given to
 * setMenuItems are built in onCreateContextMenu and routed back through onMenuItemClick.
 */
public final class StyledButton extends AppCompatButton implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, StyledWidget {
	private Context context;
	/**
	 * When non-null these replace focusDrawable and normalDrawable at the next updateBackground;
	 * the bitmap setters put the same wrapper into both.
	 */
	private Drawable normalImage = null;
	private Drawable focusImage = null;
	private Skin focusStyle = null;
	private Skin normalStyle = null;
	private Skin pressedStyle = null;
	private Skin disabledStyle = null;
	/**
	 * Copy of the last array passed to setPaddingArray, applied to the container as margins.
	 */
	private int padding[] = new int[4];
	/**
	 * Unscaled padding from setBasePadding; scaledPadding holds base * scalePercent / 100. While
	 * scaledPadding is null, updateBackground takes padding from the default background instead.
	 */
	private Rect basePadding = null;
	private Rect scaledPadding = null;
	/**
	 * Bitmap decoded by this view; recycleBitmap frees it before a replacement is stored.
	 */
	private Bitmap bitmap = null;
	/**
	 * innerParams is set on the container itself, while outerParams places the button inside the
	 * container.
	 */
	private LinearLayout.LayoutParams innerParams = null;
	private LinearLayout.LayoutParams outerParams = null;
	private LinearLayout container = null;
	private float containerWeight = 0.0f;
	private Drawable focusDrawable = null;
	private Drawable normalDrawable = null;
	private Drawable disabledDrawable = null;
	private Drawable pressedDrawable = null;
	/**
	 * Default background captured at construction; it serves as the skin fallback and, by identity
	 * comparison, marks states that have no custom drawable.
	 */
	private Drawable originalBackground;

	private StateListDrawable stateDrawable;
	/**
	 * Holds the text color list, then the tint list when any skin defines a tint.
	 */
	private ColorStateList textColors;
	private Handler handler;

	public StyledButton(Context context) {
		super(context);
		this.context = context;
		initialize();
	}
	
	public StyledButton(Context context, int theme) {
		super(context, null, 0);
		this.context = context;
		initialize();
	}

	/**
	 * Captures the default background before any skin can replace it, so the fallbacks and
	 * identity checks in updateBackground have a reference.
	 */
	private void initialize() {
		normalDrawable = originalBackground = getBackground();
		container = new LinearLayout(context);
		innerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		outerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setOnCreateContextMenuListener(this);
		if (KonyMain.mSDKVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setDrawingCacheEnabled(true);
		}
	}

	/**
	 * Only computes the focus drawable; nothing is shown until updateBackground runs. A null
	 * result falls back to the default background when the skin asks for it, and a null skin
	 * clears the focus drawable.
	 */
	public final void setFocusStyle(Skin style) {
		focusStyle = style;
		if (style != null) {
			focusDrawable = focusStyle.createBackground(true);
			if (focusDrawable == null && style.usesBackgroundFallback()) {
				focusDrawable = originalBackground;
			}
		} else {
			focusDrawable = null;
		}
	}

	/**
	 * Unlike the other states, a null skin restores the default background, because the normal
	 * drawable also backs the enabled entry and the disabled fallback.
	 */
	public final void setNormalStyle(Skin style) {
		normalStyle = style;
		if (style != null) {
			normalDrawable = normalStyle.createBackground(true);
			if (normalDrawable == null && style.usesBackgroundFallback()) {
				normalDrawable = originalBackground;
			}
		} else {
			normalDrawable = originalBackground;
		}
	}

	/**
	 * A null pressed drawable makes updateBackground use the focus drawable for the pressed
	 * entries.
	 */
	public final void setPressedStyle(Skin style) {
		pressedStyle = style;
		if (style != null) {
			pressedDrawable = pressedStyle.createBackground(true);
			if (pressedDrawable == null && style.usesBackgroundFallback()) {
				pressedDrawable = originalBackground;
			}
		} else {
			pressedDrawable = null;
		}
	}

	/**
	 * There is no default-background fallback here; a null drawable makes the disabled entry reuse
	 * the normal drawable.
	 */
	public final void setDisabledStyle(Skin style) {
		disabledStyle = style;
		if (style != null) {
			disabledDrawable = disabledStyle.createBackground(true);
		} else {
			disabledDrawable = null;
		}
	}

	/**
	 * A non-null normalImage overrides this at the next updateBackground, and setNormalStyle
	 * replaces it.
	 */
	public final void setNormalDrawable(Drawable d) {
		normalDrawable = d;
	}

	/**
	 * Reads exactly the first four entries, so a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final void setPaddingArray(int[] padding) {
		for (int i = 0; i < 4; i++) {
			this.padding[i] = padding[i];
		}
		LayoutUtils.applyMargins(this.padding, container, innerParams);
	}

	/**
	 * Entries are read as left, top, right, bottom. The scaled copy starts equal to the base until
	 * setScalePercent rescales it.
	 */
	public final void setBasePadding(int[] padding) {
		basePadding = new Rect();
		basePadding.left = padding[0];
		basePadding.top = padding[1];
		basePadding.right = padding[2];
		basePadding.bottom = padding[3];

		scaledPadding = new Rect();
		scaledPadding.left = padding[0];
		scaledPadding.top = padding[1];
		scaledPadding.right = padding[2];
		scaledPadding.bottom = padding[3];
	}

	/**
	 * The underline flag comes from the normal skin while the button has focus, and from the focus
	 * skin otherwise.
	 */
	public final void setUnderlinedText(String text) {
		if (this.hasFocus()) {
			applyText(text, normalStyle);
		} else {
			applyText(text, focusStyle);
		}
	}

	/**
	 * The underline spans the whole text; a null skin or a skin without underline sets plain text.
	 */
	private void applyText(String text, Skin style) {
		if (style != null && style.isUnderlined()) {
			SpannableString underlinedText = new SpannableString(text);
			underlinedText.setSpan(new UnderlineSpan(), 0, underlinedText.length(), 0);
			super.setText(underlinedText);
		} else {
			super.setText(text);
		}
	}

	/**
	 * Runs on every press, focus or enabled change, so the current state's skin is reapplied
	 * immediately.
	 */
	@Override
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
		refreshState();
	}

	public final void updateBackground() {
		Rect padding = new Rect();
		Drawable background = null;
		// Padding comes from scaledPadding if base padding was set, otherwise from the default
		// background, otherwise from fixed values of 12, 8, 12 and 12 dp for left, top, right and
		// bottom.
		if (scaledPadding == null) {
			if (originalBackground != null) {
				originalBackground.getPadding(padding);
			} else {
				padding.left = Skin.dpToPx(12);
				padding.top = Skin.dpToPx(8);
				padding.right = Skin.dpToPx(12);
				padding.bottom = Skin.dpToPx(12);
			}
		} else {
			padding.left = scaledPadding.left;
			padding.right = scaledPadding.right;
			padding.top = scaledPadding.top;
			padding.bottom = scaledPadding.bottom;
		}
		// A provider's background takes precedence over all per-state drawables and skips the
		// state list entirely.
		if (backgroundProvider != null) {
			background = backgroundProvider.getBackground();
		}

		//-- Simply draw background if specified
		if (background != null) {
			setBackgroundDrawable(background);
			this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		} else {
			// Image drawables overwrite the skin drawables here, so an image always wins over a
			// style for the normal and focus states.
			if (focusImage != null) {
				focusDrawable = focusImage;
			}
			if (normalImage != null) {
				normalDrawable = normalImage;
			}

			//-- Adjust padding -> if needed, normal drawable may contain the padding already
			if (normalDrawable instanceof PaddedDrawable) {
				((PaddedDrawable)normalDrawable).applyPadding(padding);
			}
			
			//-- If only the normal drawable is used, then don't copy the drawable to each state
			if (normalDrawable == originalBackground && focusDrawable == originalBackground && pressedDrawable == originalBackground) {
				// Example: no skin set at all leaves normal, focus and pressed identical to the
				// default background, so focus and pressed are nulled and the single-drawable
				// branch below runs.
				focusDrawable = null;
				pressedDrawable = null;
			}
			
			// Pressed is cleared so the pressed entries fall back to whatever focusDrawable holds.
			if (focusDrawable == originalBackground && pressedDrawable == originalBackground) {
				//-- Only focus set, copy it to pressed
				pressedDrawable = null;
			}

			// Clearing first makes the second call take effect even when normalDrawable is already
			// the current background, since View ignores setting the same instance again.
			if (focusDrawable == null && pressedDrawable == null && disabledDrawable == null) {
				//-- Only normal style is used, dont adjust states
				setBackgroundDrawable(null);
				setBackgroundDrawable(normalDrawable);
				// A padded drawable's own padding overwrites the computed values before they are
				// applied.
				if (normalDrawable instanceof PaddedDrawable) {
					((PaddedDrawable)normalDrawable).getPadding(padding);
				}
				setPadding(padding.left, padding.top, padding.right, padding.bottom);
			} else {
				//-- Multiple styles specified, react to the states as needed

				if (focusDrawable instanceof PaddedDrawable) {
					((PaddedDrawable)focusDrawable).applyPadding(padding);
				}
				// Each state drawable gets the same padding so the content does not shift between
				// states.
				if (pressedDrawable instanceof PaddedDrawable) {
					((PaddedDrawable)pressedDrawable).applyPadding(padding);
				}
				if (disabledDrawable instanceof PaddedDrawable) {
					((PaddedDrawable)disabledDrawable).applyPadding(padding);
				}

				// StateListDrawable uses the first entry that matches, so pressed-and-focused must
				// come before focused, and enabled before the disabled set. Example: an enabled,
				// focused, unpressed button skips the first entry and matches FOCUSED_STATE_SET.
				stateDrawable = new StateListDrawable();
				stateDrawable.addState(
						PRESSED_ENABLED_FOCUSED_STATE_SET, (pressedDrawable != null) ? pressedDrawable : focusDrawable);
				stateDrawable.addState(
						FOCUSED_STATE_SET, focusDrawable);
				stateDrawable.addState(
						PRESSED_ENABLED_STATE_SET, (pressedDrawable != null) ? pressedDrawable : focusDrawable);
				stateDrawable.addState(
						ENABLED_STATE_SET, normalDrawable);
				stateDrawable.addState(
						disabledStateSet, (disabledDrawable != null) ? disabledDrawable : normalDrawable);

				// The constant-size flag below keeps the button's size from changing as it
				// switches between state drawables.
				setBackgroundDrawable(stateDrawable);
				// A list holding a drawable with no constant state (a skin's PaddedDrawable) has none either.
				if (stateDrawable.getConstantState() != null) {
					((DrawableContainer.DrawableContainerState) stateDrawable.getConstantState()).setConstantSize(true);
				}

				// Padded drawables already carry their padding, so explicit view padding is set
				// only when none of the four is padded.
				if (!(normalDrawable instanceof PaddedDrawable) &&
						!(focusDrawable instanceof PaddedDrawable) &&
						!(pressedDrawable instanceof PaddedDrawable) &&
						!(disabledDrawable instanceof PaddedDrawable)) {
					setPadding(padding.left, padding.top, padding.right, padding.bottom);
				}
			}
		}
		// Uses the same first-match order as the drawable list, with the disabled set ahead of the
		// enabled set so a disabled view does not take the normal color.
		int[][] transitionStates = 
		{	PRESSED_ENABLED_FOCUSED_STATE_SET,
			FOCUSED_STATE_SET,
			PRESSED_ENABLED_STATE_SET,
			disabledStateSet,
			ENABLED_STATE_SET};
		// Fallback chain: pressed uses focus, focus uses normal, normal defaults to black and
		// disabled to gray. Example: only a normal skin with red text gives red for normal,
		// focused and pressed, and gray when disabled.
		int normalColor = Color.BLACK;
		int focusColor;
		int pressedColor;
		int disabledColor;
		if (normalStyle != null) {
			normalColor = normalStyle.getTextColor();
		}
		if (focusStyle != null) {
			focusColor = focusStyle.getTextColor();
		} else {
			focusColor = normalColor;
		}
		if (pressedStyle != null) {
			pressedColor = pressedStyle.getTextColor();
		} else {
			pressedColor = focusColor;
		}
		if (disabledStyle != null) {
			disabledColor = disabledStyle.getTextColor();
		} else {
			disabledColor = Color.GRAY;
		}
		
		int[] colors = {pressedColor, focusColor, pressedColor, disabledColor, normalColor};
		textColors = new ColorStateList(transitionStates, colors);
		setTextColor(textColors);
		
		//-- Add background tints when any style defines one
		if ((normalStyle != null && normalStyle.hasTint() && normalStyle.getTintColor() != 0) ||
			(focusStyle != null && focusStyle.hasTint() && focusStyle.getTintColor() != 0) ||
			(pressedStyle != null && pressedStyle.hasTint() && pressedStyle.getTintColor() != 0) ||
			(disabledStyle != null && disabledStyle.hasTint() && disabledStyle.getTintColor() != 0)) {

			// States without a skin get tint 0; the tint mode comes from the normal skin, or
			// SRC_OVER when there is none.
			int normalTintColor = 0;
			int focusTintColor;
			int pressedTintColor;
			int disabledTintColor;
			if (normalStyle != null) {
				normalTintColor = normalStyle.getTintColor();
			}
			if (focusStyle != null) {
				focusTintColor = focusStyle.getTintColor();
			} else {
				focusTintColor = 0;
			}
			if (pressedStyle != null) {
				pressedTintColor = pressedStyle.getTintColor();
			} else {
				pressedTintColor = 0;
			}
			if (disabledStyle != null) {
				disabledTintColor = disabledStyle.getTintColor();
			} else {
				disabledTintColor = 0;
			}

			int[] tintcolors = {pressedTintColor, focusTintColor, pressedTintColor, disabledTintColor, normalTintColor};
			// The text color list was already handed to setTextColor, so the field can be reused
			// here for the tint list.
			textColors = new ColorStateList(transitionStates, tintcolors);
			ViewCompat.setBackgroundTintList(this, textColors);
			ViewCompat.setBackgroundTintMode(this, (normalStyle!= null) ? normalStyle.getTintMode() : PorterDuff.Mode.SRC_OVER);
		}

		//-- Reapply the style of the current state
		refreshState();
	}

	/**
	 * Pressed uses the pressed skin, falling back to the focus skin; focused uses the focus skin;
	 * otherwise the normal skin or Skin.applyDefault is used. A color from setTextStyle is applied
	 * last so it survives the skin.
	 */
	private void refreshState() {
		if (this.isPressed()) {
			if (pressedStyle != null) {
				pressedStyle.applyTo(this);
			} else if (focusStyle != null) {
				//-- If no pressed style is set, use the focus style
				focusStyle.applyTo(this);
			}
		} else if (this.isFocused()) {
			if (focusStyle != null) {
				focusStyle.applyTo(this);
			}
		} else {
			if (normalStyle != null) {
				normalStyle.applyTo(this);
			} else {
				Skin.applyDefault(this, false);
			}
		}
		
		// if requested, override the text color
		if(overrideTextColor != null) setTextColor(overrideTextColor);
	}

	/**
	 * The options object receives the source dimensions from the loader. The new images appear at
	 * the next updateBackground, which this method does not call.
	 */
	public final void setImageUri(Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		Bitmap decoded = UriBitmapLoader.decode(uri, options);
		recycleBitmap();
		if (decoded == null) {
			return;
		}
		bitmap = decoded;
		BitmapDrawableWrapper bitmapDrawable = new BitmapDrawableWrapper(bitmap);
		normalImage = bitmapDrawable;
		focusImage = bitmapDrawable;
		// The longer side always goes into bitmapWidth. Example: a 300x600 source gives
		// bitmapWidth 600 and bitmapHeight 300.
		if (options.outWidth > options.outHeight) {
			bitmapWidth = options.outWidth;
			bitmapHeight = options.outHeight;
		} else {
			bitmapWidth = options.outHeight;
			bitmapHeight = options.outWidth;
		}
		if (bitmapWidth > 0) {
			aspectKnown = true;
		}
	}

	private boolean aspectKnown;
	private int bitmapWidth;
	private int bitmapHeight;

	/**
	 * With a known aspect, the height is forced to width * bitmapHeight / bitmapWidth using
	 * integer division. Example: a measured width of 200 with a 600x300 image gives a height of
	 * 100.
	 */
	@Override
	protected final void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		super.onMeasure(wMeasureSpec, hMeasureSpec);

		if (aspectKnown) {
			int width = getMeasuredWidth();
			int height = width * bitmapHeight / bitmapWidth;
			setMeasuredDimension(getMeasuredWidth(), height);
		}

		// When event tracking is on, a second unconstrained measure yields the natural size for
		// sizeListener; the original measurement is restored afterwards.
		if (KonyMain.eventTrackingEnabled && KonyMain.viewEventsEnabled) {
			int originalWidth = this.getMeasuredWidth();
			int originalHeight = this.getMeasuredHeight();
			float lines = this.getLineCount();
			if (MeasureSpec.getMode(wMeasureSpec) == MeasureSpec.EXACTLY) {
				remeasure = true;
			}
			// Measure without bounds to get the unconstrained size
			super.onMeasure(
					MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(wMeasureSpec), MeasureSpec.UNSPECIFIED), 
					MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(hMeasureSpec), MeasureSpec.UNSPECIFIED));
			// Index 0 holds the height and index 1 the width.
			int bounds[] = {this.getMeasuredHeight(), this.getMeasuredWidth()};

			// This works out to the unconstrained height plus one line height for each extra line.
			// Example: 3 lines, an unconstrained height of 60 and a line height of 20 give delta =
			// 2 * 40 = 80 and a height of 180 - 80 = 100.
			if (originalWidth != 0 && lines > 1 && MeasureSpec.getMode(wMeasureSpec) == MeasureSpec.EXACTLY) {
				// Estimate the height of the wrapped text from the line count
				int delta = ((int)lines - 1) * (bounds[0] - this.getLineHeight());
				bounds[0] = ((int)lines * this.getMeasuredHeight()) - delta;
				bounds[1] = originalWidth;
			}

			if (originalBackground != null) {
				Rect padding = new Rect();
				originalBackground.getPadding(padding);
			}

			// Vertical padding is added only while no base padding is set; without a background, a
			// fixed 24 is used.
			if (sizeListener != null) {
				int verticalPadding = 0;
				if (scaledPadding == null) {
					if (originalBackground != null) {
						Rect padding = new Rect();
						originalBackground.getPadding(padding);
						verticalPadding = padding.top + padding.bottom;
					} else {
						verticalPadding = 12 + 12;
					}
				}
				sizeListener.onMeasured(bounds[1], bounds[0] + verticalPadding);
			}

			// Restore the original measured size
			this.setMeasuredDimension(originalWidth, originalHeight);

			// Measure again with the original specs when the width was exact
			if (remeasure) {
				// The flag is cleared first, so the next onMeasure starts fresh; re-measuring with
				// the exact spec rebuilds the internal text layout for the real width.
				remeasure = false;
				super.onMeasure(wMeasureSpec, hMeasureSpec);
			}
		}
	}
	private boolean remeasure = false;

	/**
	 * Images loaded from a file carry no recorded size, so the aspect lock is dropped.
	 */
	public final void setNormalImage(String fileName) {
		if (fileName != null) {
			normalImage = Skin.toDrawable(fileName);
		} else {
			normalImage = null;
		}
		aspectKnown = false;
	}

	private void recycleBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Decoding runs asynchronously. The old bitmap is recycled now and again when the task
	 * completes, before the new bitmap is applied.
	 */
	public final void setImageStream(InputStream inputStream) {
		if (inputStream == null) {
			return;
		}
		recycleBitmap();
		BitmapDecodeTask task = new BitmapDecodeTask();
		task.execute(new InputStream[]{inputStream});
	}

	/**
	 * Decodes on a background thread; onPostExecute runs on the UI thread, applies the bitmap and
	 * rebuilds the background.
	 */
	final class BitmapDecodeTask extends AsyncTask<InputStream, Integer, Bitmap> {
		private StyledButton owner;
		private BitmapFactory.Options decodeOptions;

		BitmapDecodeTask() {
			owner = StyledButton.this;
			decodeOptions = new BitmapFactory.Options();
		}

		/**
		 * The stream is closed here after decoding; a close failure is only logged. decodeOptions
		 * receives the dimensions that applyBitmap reads.
		 */
		private Bitmap decodeStream(InputStream... inputStream) {
			if (inputStream[0] == null) {
				return null;
			}
			InputStream in = null;
			Bitmap decoded = null;

			if ((in = inputStream[0]) != null) {
				decoded = BitmapFactory.decodeStream(in, null, decodeOptions);

				try {
					in.close();
				} catch (IOException e) {
					KonyApplication.getKonyLoggerInstance().log(0, "KonyButton", "" + e.getMessage());
				}
			}
			return decoded;
		}

		/**
		 * A failed decode leaves the images unchanged and skips the background rebuild.
		 */
		@Override
		protected final void onPostExecute(Bitmap decoded) {
			owner.recycleBitmap();
			if (decoded != null) {
				owner.applyBitmap(decodeOptions, decoded);
				owner.updateBackground();
			}
		}

		@Override
		protected final Bitmap doInBackground(InputStream... inputStream) {
			return decodeStream(inputStream);
		}
	}

	/**
	 * A null array throws NullPointerException at the length read. The image shows at the next
	 * updateBackground.
	 */
	public final void setImageBytes(byte[] byteArray) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		Bitmap decoded = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
		recycleBitmap();
		if (decoded == null) {
			return;
		}
		applyBitmap(options, decoded);
		bitmap = decoded;
	}

	/**
	 * Round-trips the argument through JPEG at quality 100, so this view owns and later recycles
	 * only its own decoded copy, never the caller's bitmap; options are filled by the decode.
	 */
	public final void setImageBitmap(Bitmap bitmap) {
		recycleBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		if (byteArray != null && byteArray.length > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap decoded = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
			if (decoded != null) {
				applyBitmap(options, decoded);
				this.bitmap = decoded;
			}
		}
	}

	/**
	 * Sets both images and the aspect data only; storing and recycling the bitmap are left to the
	 * caller.
	 */
	public final void applyBitmap(BitmapFactory.Options options, Bitmap bitmap) {
		BitmapDrawableWrapper bitmapDrawable = new BitmapDrawableWrapper(bitmap);
		normalImage = bitmapDrawable;
		focusImage = bitmapDrawable;
		if (options.outWidth > options.outHeight) {
			bitmapWidth = options.outWidth;
			bitmapHeight = options.outHeight;
		} else {
			bitmapWidth = options.outHeight;
			bitmapHeight = options.outWidth;
		}
		if (bitmapWidth > 0) {
			aspectKnown = true;
		}
	}

	/**
	 * Unlike setNormalImage, this leaves the aspect lock unchanged.
	 */
	public final void setFocusImage(String fileName) {
		if (fileName != null) {
			focusImage = Skin.toDrawable(fileName);
		} else {
			focusImage = null;
		}
	}

	/**
	 * A parent layout type of -1 turns every value except VISIBLE into GONE for the button; the
	 * container always receives the raw value.
	 */
	public final void setVisibilityState(int parentLayoutType, int visibility) {
		if (parentLayoutType == -1) {
			setVisibility((visibility == View.VISIBLE) ? View.VISIBLE : View.GONE);
		} else {
			setVisibility(visibility);
		}
		container.setVisibility(visibility);
	}

	/**
	 * Zero width lets the weight share out the parent's space; it acts on the container's params.
	 */
	public final void setWeight(float weight) {
		innerParams.width = 0;
		innerParams.weight = weight;
	}

	public final void setWidthMatchParent(boolean matchParent) {
		outerParams.width = matchParent ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		innerParams.width = matchParent ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Only outerParams changes height here; the flag is just stored.
	 */
	public final void setHeightMatchParent(boolean matchParent) {
		outerParams.height = matchParent ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		heightMatchParent = matchParent;
	}

	/**
	 * The tag lets code holding the container find its button.
	 */
	public final void setContainerGravity(int gravity) {
		innerParams.gravity = gravity;
		container.setGravity(gravity);
		container.setTag(this);
	}

	public final void applyLayout() {
		container.setLayoutParams(innerParams);
		updateBackground();
	}

	private boolean attached = false;

	/**
	 * The flag guards against adding the button a second time, which a parent already holding it
	 * would reject.
	 */
	public final void attachToContainer() {
		// if already attached, do not attach again
		if(attached) return;
		
		container.addView(this, outerParams);
		container.setLayoutParams(innerParams);
		updateBackground();
		attached = true;
	}

	public final View getContainer() {
		return container;
	}

	/**
	 * Set by setTextStyle and reapplied after every refreshState.
	 */
	private Integer overrideTextColor = null;
	private boolean heightMatchParent;
	private Vector<MenuEntry> menuItems = null;
	private MenuHandler menuCallback = null;

	/**
	 * A null skin throws NullPointerException.
	 */
	public final void setTextStyle(Skin ts) {
		overrideTextColor = ts.getTextColor();
		setTextColor(ts.getTextColor());
	}

	/**
	 * Detaches drawable callbacks so they no longer reference this view, then drops the
	 * background, the listeners and any blur.
	 */
	public final void release() {
		if (stateDrawable != null) {
			stateDrawable.setCallback(null);
		}
		stateDrawable = null;

		if (normalDrawable != null) {
			normalDrawable.setCallback(null);
		}
		Skin.releaseDrawable(normalDrawable);

		if (normalImage != null) {
			normalImage.setCallback(null);
		}
		Skin.releaseDrawable(normalImage);

		if (focusDrawable != null) {
			focusDrawable.setCallback(null);
		}
		Skin.releaseDrawable(focusDrawable);

		if (focusImage != null) {
			focusImage.setCallback(null);
		}			
		Skin.releaseDrawable(focusImage);

		if (disabledDrawable != null) {
			disabledDrawable.setCallback(null);
		}			
		Skin.releaseDrawable(disabledDrawable);

		if (originalBackground != null) {
			originalBackground.setCallback(null);
		}			
		Skin.releaseDrawable(originalBackground);

		setBackgroundDrawable(null);

		this.setOnCreateContextMenuListener(null);
		this.setOnClickListener(null);
		releaseBlur();				
	}

	/**
	 * Since API 24, a detached view holds posted actions until it is attached; a handler on the
	 * calling thread's looper runs them without waiting for attachment.
	 */
	@SuppressLint("NewApi")
	@Override
	public final boolean post(Runnable action) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || action == null || isAttachedToWindow()) {
			return super.post(action);
		}
		// Not attached yet: post to a handler on the current looper
		handler = new Handler(Looper.myLooper());
		return handler.post(action);
	}

	/**
	 * The overlay is drawn after the button text, so it appears on top.
	 */
	@SuppressLint("NewApi")
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasOverlay) {
			textOverlay.draw(canvas);
		}
	}

	public final void setInteractive(boolean b) {
		setClickable(b);
		setFocusable(b);
		setEnabled(b);
	}

	/**
	 * Menu item ids are the entries' key hash codes, which onMenuItemClick matches; hidden entries
	 * are skipped, and clearing first avoids duplicate items.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();

		if (menuItems != null) {
			for (MenuEntry entry : menuItems) {
				if (entry.visible) {
					MenuItem item = menu.add(Menu.NONE, entry.key.hashCode(), Menu.NONE, entry.title);
					item.setOnMenuItemClickListener(this);
				}
			}
		}
	}

	public final void setMenuItems(Vector<MenuEntry> menuItems) {
		this.menuItems = menuItems;
		this.setOnCreateContextMenuListener(this);
	}

	/**
	 * Matches on key hash codes, so if two keys collide, the earlier entry in the vector wins.
	 */
	@Override
	public final boolean onMenuItemClick(MenuItem menuItem) {
		if (menuCallback == null || menuItems == null) return false;
		for (MenuEntry entry : menuItems) {
			if (menuItem.getItemId() == entry.key.hashCode()) {
				menuCallback.onMenuEntrySelected(entry);
				return true;
			}
		}
		return false;
	}

	public final void setMenuCallback(MenuHandler callbackHandler) {
		menuCallback = callbackHandler;
	}

	/**
	 * Rebuilds the normal, focus and pressed drawables from the stored skins, then reinstalls the
	 * state lists.
	 */
	public final void reapplyStyles() {
		setNormalStyle(normalStyle);
		setFocusStyle(focusStyle);
		setPressedStyle(pressedStyle);
		updateBackground();
	}

	private boolean hasOverlay = false;
	private TextOverlay textOverlay = null;

	/**
	 * Whitespace-only text hides the overlay; a null style keeps the overlay's previous style.
	 */
	public final void setTextOverlay(String text, Skin style) {
		// If any text at all, show overlay
		if (text != null && text.trim().length() > 0) {
			if (textOverlay == null) {
				textOverlay = new TextOverlay(this);
			}
			textOverlay.setText(text);
			if (style != null) {
				textOverlay.setStyle(style);
			}
			this.hasOverlay = true;
		} else {
			if (textOverlay != null) {
				textOverlay.setText("");
			}
			this.hasOverlay = false;
		}
		this.postInvalidate();
	}

	/**
	 * With a description, the view is marked important for accessibility on Jelly Bean and later.
	 * Without one, it is marked unimportant there, and earlier versions clear the description
	 * instead.
	 */
	public final void setAccessibilityDescription(String text) {
		if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
			if (text != null) {
				setContentDescription(text);
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					// Clear content description
					setContentDescription("");
				}
			}
		}
	}
	
    /**
     * Overrides the TextView method without calling super, so only the container's layout height
     * changes.
     */
    public final void setHeight(int height){
        innerParams.height = height;
    }
    
    @Override
    public final void setWidth(int width){
        innerParams.width = width;
    	super.setWidth(width);   	
    }
    
    public boolean allowAccessibility = false;
    
	/**
	 * While accessibility is suppressed, actions pass through only for views that set
	 * allowAccessibility.
	 */
	@Override
	public final boolean performAccessibilityAction(int action, Bundle arguments) {
		if(!AccessibilityState.suppressed){
			return super.performAccessibilityAction(action, arguments);
		} else if(AccessibilityState.suppressed && allowAccessibility){
			return super.performAccessibilityAction(action, arguments);
		} else {
            return false;
		}
	}
	
    /**
     * Records this view as current only while accessibility is not suppressed.
     */
    @Override
    public final void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        if (!AccessibilityState.suppressed) {
        	AccessibilityState.currentView = this;
        }
    }
    
    private boolean overlayEnabled = false;

    public final void setOverlayEnabled(boolean overlayEnabled) {
    	this.overlayEnabled = overlayEnabled;
    }

    @Override
    public final boolean isOverlayEnabled() {
    	return this.overlayEnabled;
    }
    
	private int scalePercent;
	
    /**
     * Example: a base left padding of 20 at scale 150 gives 30; integer division makes 15 at scale
     * 33 yield 4.
     */
    public final void setScalePercent(int scale) {
		this.scalePercent = scale;
		
		//-- Apply changes to the padding (if base padding was set)
		if (basePadding != null && scaledPadding != null) {
			int baseleft = basePadding.left;
			int basetop = basePadding.top;
			int baseright = basePadding.right;
			int basebottom = basePadding.bottom;
			scaledPadding.left = baseleft * scale / 100;
			scaledPadding.top = basetop * scale / 100;
			scaledPadding.right = baseright * scale / 100;
			scaledPadding.bottom = basebottom * scale / 100;
		}

		//-- Use changes immediately for bg
		updateBackground();
	}	

	/**
	 * scalePercent starts at 0, so calling this before setScalePercent scales any base padding to
	 * zero.
	 */
	public final void reapplyScale() {
		this.setScalePercent(this.scalePercent);
	}

    private BackgroundProvider backgroundProvider;

    public final void setBackgroundProvider(BackgroundProvider backgroundProvider) {
    	this.backgroundProvider = backgroundProvider;
    }

	/**
	 * The blur overlay follows the view's bounds on every layout pass.
	 */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (blurOverlay != null) {
			blurOverlay.layoutBlur(l, t, r, b);
		}
	}
	
	@Override
	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (blurOverlay != null) {
			blurOverlay.resetBlurState();
		}
	}
	
	/**
	 * A negative attribute means the state must be absent, so this set matches only disabled
	 * views.
	 */
	private static final int[] disabledStateSet = {-android.R.attr.state_enabled};
	private BlurOverlay blurOverlay = null;

	/**
	 * The z index is truncated to an int.
	 */
	public final void setBlur(float blurLevel, float zIndex) {
		if (blurOverlay == null) {
			blurOverlay = new BlurOverlay();
		}
		blurOverlay.attachToView(this, blurLevel, (int) zIndex);
	}
	
	public final void releaseBlur() {
		if (blurOverlay != null) {
			blurOverlay.detachFromView();
			blurOverlay = null;
		}
	}

    @Override
    public final String getWidgetName() {
    	return "KonyButton";
    }
    
    private MeasureListener sizeListener = null;
    
    public final void setSizeListener(MeasureListener listener) {
    	sizeListener = listener;
    }

}
