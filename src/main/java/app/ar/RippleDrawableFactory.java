/*
 * Builds a RippleDrawable from a widget's ripple settings table. The private constructor parses
 * the ripple colours, the content layers and the padding mode once. buildRipple then turns the
 * non-mask layers into the ripple's content and the mask layer into its mask. Both create and
 * buildRipple return null below Lollipop.
 */
package app.ar;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.solvavo.api.ui.ThemeReference;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import com.solvavo.api.util.PaddedDrawable;

public final class RippleDrawableFactory {
	/**
	 * Non-mask layers, kept in table order; they become the ripple content.
	 */
	private ArrayList<ContentLayer> contentLayers;
	/**
	 * Only one mask layer is kept, and a later entry with mask set overwrites the fields of an
	 * earlier one.
	 */
	private ContentLayer maskLayer;
	/**
	 * Two colours ordered to match the states built in buildRipple: index 0 for pressed and index
	 * 1 for normal. The array stays null when rippleColor is neither a String nor a LuaTable.
	 */
	private int[] rippleColors;
	private int paddingMode;

	private RippleDrawableFactory(final Hashtable widgetData, final LuaWidget luaWidget) {
		this.contentLayers = new ArrayList<ContentLayer>();
		Object obj = widgetData.get("rippleColor");
		// A single colour string is used for both states.
		if (obj instanceof String) {
			int color = ThemeReference.resolveColor(obj);
			this.rippleColors = new int[] { color, color };
		} else if (obj instanceof LuaTable) {
			final Hashtable table = ((LuaTable) obj).map;
			int normalColor = ThemeReference.resolveColor(table.get("normal"));
			int pressedColor = ThemeReference.resolveColor(table.get("pressed"));
			this.rippleColors = new int[] { pressedColor, normalColor };
		}
		obj = widgetData.get("contentLayers");
		if (obj != null && obj != LuaNil.nil) {
			final Vector vector = ((LuaTable) obj).list;
			for (int numOfContentLayers = vector.size(), i = 0; i < numOfContentLayers; ++i) {
				final Hashtable contentLayer = ((LuaTable) vector.get(i)).map;
				// Layer keys are not checked against LuaNil.nil. Values that are present must be a
				// String, Double, Boolean, LuaTable and Boolean in turn, or the cast throws.
				final String background = (obj = contentLayer.get("background")) != null ? ((String) obj) : null;
				final int backgroundType = (obj = contentLayer.get("backgroundType")) != null ? ((Double) obj).intValue() : 0;
				final boolean mask = (obj = contentLayer.get("mask")) != null && ((Boolean) obj).booleanValue();
				final LuaTable paddingTable = (obj = contentLayer.get("padding")) != null ? ((LuaTable) obj) : null;
				final boolean paddingInPixel = (obj = contentLayer.get("paddingInPixel")) != null && ((Boolean) obj).booleanValue();
				Rect padding = null;
				if (paddingTable != null) {
					final int[] convertToScreenPixels = luaWidget.convertToScreenPixels(paddingTable, luaWidget.getParent(), paddingInPixel);
					padding = new Rect(convertToScreenPixels[0], convertToScreenPixels[1], convertToScreenPixels[2], convertToScreenPixels[3]);
				}
				if (mask) {
					if (this.maskLayer != null) {
						this.maskLayer.background = background;
						this.maskLayer.backgroundType = backgroundType;
						this.maskLayer.mask = mask;
						this.maskLayer.padding = padding;
					} else {
						this.maskLayer = new ContentLayer(background, backgroundType, mask, padding);
					}
				} else {
					this.contentLayers.add(new ContentLayer(background, backgroundType, mask, padding));
				}
			}
		}
		// A paddingMode of 2 maps to LayerDrawable padding mode 0, nest; a missing value or any
		// other value maps to 1, stack.
		final int paddingMode = ((obj = widgetData.get("paddingMode")) != null && obj != LuaNil.nil) ? ((Double) obj).intValue() : 1;
		if (paddingMode == 2) {
			this.paddingMode = 0;
		} else {
			this.paddingMode = 1;
		}
	}

	public final Drawable buildRipple() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return null;
		}
		Drawable drawable = null;
		final int size = this.contentLayers.size();
		// With no content layers, the content stays null; a single layer is used directly, even if
		// toDrawable returned null.
		if (size > 0) {
			if (size == 1) {
				drawable = this.contentLayers.get(0).toDrawable();
			} else {
				final Drawable[] layers = new Drawable[size];
				for (int i = 0; i < size; ++i) {
					layers[i] = this.contentLayers.get(i).toDrawable();
					if (layers[i] == null) {
						// LayerDrawable receives a transparent placeholder for any layer that
						// produced no drawable, so the positions of the layers stay in order.
						layers[i] = new ColorDrawable(Color.TRANSPARENT);
					}
				}
				drawable = new LayerDrawable(layers);
			}
		}
		// ColorStateList takes the first matching state set, so a pressed view gets
		// rippleColors[0] and any other enabled view gets rippleColors[1].
		final ColorStateList colorStateList = new ColorStateList(new int[][] { { android.R.attr.state_pressed }, { android.R.attr.state_enabled } }, this.rippleColors);
		Drawable maskDrawable = null;
		if (this.maskLayer != null) {
			maskDrawable = this.maskLayer.toDrawable();
		}
		final RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, drawable, maskDrawable);
		rippleDrawable.setPaddingMode(this.paddingMode);
		return rippleDrawable;
	}

	public static RippleDrawableFactory create(final Hashtable widgetData, final LuaWidget luaWidget) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return null;
		}
		return new RippleDrawableFactory(widgetData, luaWidget);
	}

	/**
	 * One parsed layer entry, where backgroundType 0 means a colour and 1 means a skin name.
	 */
	final class ContentLayer {
		int backgroundType;
		private Rect padding;
		private boolean mask;
		private String background;
		private RippleDrawableFactory owner;

		public ContentLayer(final String background, final int backgroundType, final boolean mask, final Rect padding) {
			this.owner = RippleDrawableFactory.this;
			this.background = background;
			this.backgroundType = backgroundType;
			this.mask = mask;
			this.padding = padding;
		}

		public final Drawable toDrawable() {
			Object drawable = null;
			// Background types other than 0 and 1 produce null.
			if (this.backgroundType == 0) {
				// A colour layer uses PaddedColorDrawable so that its padding, when set, is
				// reported to the enclosing drawable.
				drawable = this.owner.new PaddedColorDrawable(ThemeReference.resolveColor(this.background));
				((PaddedColorDrawable) drawable).setPadding(this.padding);
			} else if (this.backgroundType == 1) {
				final Skin skin = ThemeManager.getThemeProperties(this.background);
				// An unknown skin leaves the layer null. Padding is applied only when the skin
				// produces a Skin.
				if (skin != null) {
					drawable = skin.createBackground(true);
				}
				if (drawable instanceof PaddedDrawable) {
					((PaddedDrawable) drawable).applyPadding(this.padding);
				}
			}
			return (Drawable) drawable;
		}
	}

	/**
	 * A ColorDrawable that reports a fixed padding rect in place of its own.
	 */
	final class PaddedColorDrawable extends ColorDrawable {
		private Rect padding;
		private RippleDrawableFactory owner;

		public PaddedColorDrawable(final int color) {
			super(color);
			this.owner = RippleDrawableFactory.this;
		}

		public final void setPadding(final Rect padding) {
			this.padding = padding;
		}

		@Override
		public final boolean getPadding(final Rect rect) {
			// When no padding is set, it falls back to the ColorDrawable result.
			if (this.padding != null) {
				rect.set(this.padding);
				return true;
			}
			return super.getPadding(rect);
		}
	}
}
