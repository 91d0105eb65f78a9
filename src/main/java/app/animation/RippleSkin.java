/*
 * Builds a ripple background for a widget from a script property table. The constructor reads the
 * ripple colours, a list of content layers and a padding mode. It keeps non-mask layers in order
 * and holds a single overlay spec that takes the values of the last mask entry.
 * createRippleDrawable then builds a drawable from each stored spec and combines them into a
 * RippleDrawable. Both create and createRippleDrawable return null below Lollipop.
 */
package app.animation;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ThemeReference;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class RippleSkin
{
	/**
	 * Describes one layer before it is built: the theme key to resolve, how to resolve it, whether
	 * it is the ripple mask, and its pixel padding.
	 */
	final class LayerSpec
	{
		int backgroundType;
		private String backgroundKey;
		private boolean mask;
		private Rect padding;

		public LayerSpec(String backgroundKey,
				int backgroundType,
				boolean mask,
				Rect padding)
		{
			this.backgroundKey = backgroundKey;
			this.backgroundType = backgroundType;
			this.mask = mask;
			this.padding = padding;
		}

		/**
		 * Type 0 resolves the key to a colour and wraps it in a padded colour drawable. Type 1
		 * asks the theme for a skin and builds its background, applying padding only when the
		 * result is a PaddedDrawable. Any other type, or a missing skin, yields null.
		 */
		public Drawable createDrawable()
		{
			Object drawable = null;

			if (backgroundType == 0)
			{
				drawable = new PaddedColorDrawable(ThemeReference.resolveColor(backgroundKey));
				((PaddedColorDrawable) drawable).setPadding(padding);
			}
			else if (backgroundType == 1)
			{
				Skin nd = ThemeManager.getThemeProperties(backgroundKey);
				if (nd != null)
				{
					drawable = nd.createBackground(true);
				}
				if (drawable instanceof PaddedDrawable)
				{
					((PaddedDrawable) drawable).applyPadding(padding);
				}
			}
			return (Drawable) drawable;
		}
	}

	/**
	 * Colour drawable that reports its stored insets from getPadding, so containers that query
	 * child padding see them.
	 */
	final class PaddedColorDrawable extends ColorDrawable
	{
		private Rect padding;

		public PaddedColorDrawable(int value)
		{
			super(value);
		}

		public void setPadding(Rect padding)
		{
			this.padding = padding;
		}

		@Override
		public boolean getPadding(Rect padding)
		{
			if (this.padding != null)
			{
				padding.set(this.padding);
				return true;
			}
			return super.getPadding(padding);
		}
	}

	/**
	 * Two colours matched against the pressed and enabled states of the ripple, in that order.
	 */
	private int[] rippleColors;
	private ArrayList<LayerSpec> layers = new ArrayList<LayerSpec>();
	/**
	 * LayerDrawable padding mode constant handed to the ripple drawable.
	 */
	private int paddingMode;
	/**
	 * Spec for the ripple mask layer, or null when no entry is flagged as mask.
	 */
	private LayerSpec overlay;

	private RippleSkin(Hashtable props, LuaWidget widget)
	{
		Object prop;
		prop = props.get("rippleColor");
		if (prop instanceof String)
		{
			int color = ThemeReference.resolveColor(prop);
			rippleColors = new int[] { color, color };
		}
		else if (prop instanceof LuaTable)
		{
			Hashtable colors = ((LuaTable) prop).map;
			int normalColor = ThemeReference.resolveColor(colors.get("normal"));
			int pressedColor = ThemeReference.resolveColor(colors.get("pressed"));
			// The pressed colour goes first to line up with the pressed state, which comes first
			// in the state list built by createRippleDrawable.
			rippleColors = new int[] { pressedColor, normalColor };		
		}
		else
		{
			// Without a usable ripple colour, the theme's default for a missing key is used.
			int color = ThemeReference.resolveColor((Object) null);
			rippleColors = new int[] { color, color };
		}
		
		// Layer entries come from the table's array part; a null or script-nil value leaves both
		// layers and overlay empty.
		prop = props.get("contentLayers");
		if (prop != null && prop != LuaNil.nil)
		{
			Vector array = ((LuaTable) prop).list;
			int length = array.size();
			for (int ii = 0; ii < length; ii++)
			{
				Hashtable entry = ((LuaTable) array.get(ii)).map;
				String backgroundKey = null;
				Object value;
				value = entry.get("background");
				if (value != null)
				{
					backgroundKey = (String) value;
				}

				int backgroundType = 0;
				value = entry.get("backgroundType");
				if (value != null)
				{
					// Script numbers arrive as Double, so a value of another type fails with
					// ClassCastException.
					backgroundType = ((Double) value).intValue();
				}

				boolean mask = false;
				value = entry.get("mask");
				if (value != null)
				{
					mask = (Boolean) value;
				}

				LuaTable _padding = null;
				value = entry.get("padding");
				if (value != null)
				{
					_padding = (LuaTable) value;
				}
				
				boolean isPixel = false;
				value = entry.get("paddingInPixel");
				if (value != null)
				{
					isPixel = (Boolean) value;
				}
				
				Rect padding = null;
				if (_padding != null)
				{
					// The four converted values feed the Rect in left, top, right, bottom order;
					// the conversion is made relative to the widget's parent and is given the
					// paddingInPixel flag.
					int[] pixels = widget.convertToScreenPixels(_padding, widget.getParent(), isPixel);
					padding = new Rect(pixels[0], pixels[1], pixels[2], pixels[3]);
				}

				if (mask)
				{
					// Only one mask is kept: each later mask entry overwrites the earlier key,
					// type and padding, so masks A then B leave B's values.
					if (overlay != null)
					{
						overlay.backgroundKey = backgroundKey;
						overlay.backgroundType = backgroundType;
						overlay.padding = padding;
					}
					else
					{
						overlay = new LayerSpec(backgroundKey, backgroundType, mask, padding);
					}
				}
				else
				{
					layers.add(new LayerSpec(backgroundKey, backgroundType, mask, padding));
				}
			}
		}

		// Mode 2 selects nested padding; the default of 1, or any other number, selects stacked
		// padding.
		int requestedMode = 1;
		prop = props.get("paddingMode");
		if (prop != null && prop != LuaNil.nil)
		{
			requestedMode = ((Double)prop).intValue();
		}

		if (requestedMode == 2)
		{
			paddingMode = LayerDrawable.PADDING_MODE_NEST;
		}
		else
		{
			paddingMode = LayerDrawable.PADDING_MODE_STACK;
		}
	}

	public final Drawable createRippleDrawable()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			return null;
		}
		Drawable content = null;
		int length = layers.size();
		if (length > 0)
		{
			// A single layer becomes the content directly and may be null, giving a ripple with no
			// content.
			if (length == 1)
			{
				content = layers.get(0).createDrawable();
			}
			else
			{
				Drawable[] drawables = new Drawable[length];
				for (int ii = 0; ii < length; ii++)
				{
					drawables[ii] = layers.get(ii).createDrawable();
					if (drawables[ii] == null)
					{
						// A layer that resolves to nothing becomes a transparent placeholder, so
						// the LayerDrawable keeps one slot per spec in the same order.
						drawables[ii] = new ColorDrawable(0);
					}
				}
				content = new LayerDrawable(drawables);
			}
		}
		// A pressed view gets rippleColors[0]; an enabled view that is not pressed gets
		// rippleColors[1].
		ColorStateList stateList = new ColorStateList(
				new int[][] { 
						new int[] { android.R.attr.state_pressed }, 
						new int[] { android.R.attr.state_enabled } },
				rippleColors);
		Drawable mask = null;
		if (overlay != null)
		{
			mask = overlay.createDrawable();
		}
		RippleDrawable rippleDrawable = new RippleDrawable(stateList, content, mask);
		// Nest mode insets each layer by the padding of the layers before it, while stack mode
		// draws all layers on the same bounds.
		rippleDrawable.setPaddingMode(paddingMode);
		return rippleDrawable;
	}

	public static RippleSkin create(Hashtable props, LuaWidget widget)
	{
		// Below Lollipop no skin is built, so callers must handle a null result.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			return null;
		}
		return new RippleSkin(props, widget);
	}
}
