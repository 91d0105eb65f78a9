/*
 * Builds a ripple background from a Lua property table. The constructor reads the ripple colours,
 * the content and mask layer specs and the padding mode into fields. buildRippleDrawable later
 * turns these into a content drawable, an optional mask and a two-state colour list. Both the
 * factory and the build step return null below Lollipop, where RippleDrawable is unavailable.
 */
package automation;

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
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.ThemeManager;

public final class RippleDrawableBuilder {
    private int paddingMode;
    /**
     * Holds two colours in the order of the states in buildRippleDrawable, pressed first and then
     * enabled. A string colour fills both entries, and a table gives pressed first and normal
     * second.
     */
    private int[] rippleColors;
    private ArrayList<ContentLayer> contentLayers = new ArrayList<ContentLayer>();
    /**
     * Only one mask is kept; each later mask entry overwrites the fields of the existing one
     * instead of adding a layer.
     */
    private ContentLayer maskLayer;

    final class PaddedColorDrawable extends ColorDrawable {
        private Rect padding;

        public PaddedColorDrawable(int color) {
            super(color);
        }

        public final void setPadding(Rect padding) {
            this.padding = padding;
        }

        @Override
        public final boolean getPadding(Rect padding) {
            // Reports the explicit padding, when one is set, and returns true so callers know
            // padding applies; otherwise ColorDrawable's default answer is used.
            if (this.padding != null) {
                padding.set(this.padding);
                return true;
            }

            return super.getPadding(padding);
        }
    }

    /**
     * Holds one layer's settings; the drawable is only created when createDrawable is called.
     */
    final class ContentLayer {
        private RippleDrawableBuilder owner = RippleDrawableBuilder.this;
        private String background;
        int backgroundType;
        private Rect padding;

        public ContentLayer(String background, int backgroundType, boolean isMask, Rect padding) {
            this.background = background;
            this.backgroundType = backgroundType;
            this.padding = padding;
        }

        public final Drawable createDrawable() {
            Drawable dr = null;

            // Type 0 is a color, type 1 a widget style.
            if (backgroundType == 0) {
                // Type 0 resolves the background string as a colour and attaches the layer
                // padding, which may be null.
                PaddedColorDrawable paddedDrawable = owner.new PaddedColorDrawable(ThemeReference.resolveColor(background));
                dr = paddedDrawable;
                paddedDrawable.setPadding(padding);
            }
            else if (backgroundType == 1) {
                // Type 1 looks up a skin by name; if none is found dr stays null, and the
                // instanceof check below is then false. Any other type also returns null.
                Skin style = ThemeManager.getThemeProperties(background);

                if (style != null) {
                    dr = style.createBackground(true);
                }

                if (dr instanceof PaddedDrawable) {
                    ((PaddedDrawable)dr).applyPadding(padding);
                }
            }

            return dr;
        }
    }

    private RippleDrawableBuilder(Hashtable props, LuaWidget widget) {
        Object value;

        value = props.get("rippleColor");

        if (value instanceof String) {
            int color = ThemeReference.resolveColor(value);
            rippleColors = new int[2];
            rippleColors[0] = color;
            rippleColors[1] = color;
        }
        else if (value instanceof LuaTable) {
            Hashtable table = ((LuaTable)value).map;
            // get all colors
            int normalColor = ThemeReference.resolveColor(table.get("normal"));
            int pressedColor = ThemeReference.resolveColor(table.get("pressed"));
            rippleColors = new int[2];
            rippleColors[0] = pressedColor;
            rippleColors[1] = normalColor;
        }

        value = props.get("contentLayers");

        // Both a missing key and Lua nil mean no layers, so the ripple has no content.
        if (value != null && value != LuaNil.nil) {
            LuaTable layerArr = (LuaTable)value;
            Vector vector = layerArr.list;
            int count = vector.size();

            for (int i = 0; i < count; i ++) {
                // Only the list part of the table is walked, and each entry must be a LuaTable.
                LuaTable layerParam = (LuaTable)vector.get(i);
                Hashtable layerProps = layerParam.map;
                // Initialize default parameter value.
                String background = null;
                int backgroundType = 0;
                boolean isMask = false;
                Rect padding = null;
                boolean paddingInPixel = false;

                // Background parameter.
                value = layerProps.get("background");

                if (value != null) {
                    background = (String)value;
                }

                // Background type
                value = layerProps.get("backgroundType");

                if (value != null) {
                    // Lua numbers arrive as Double and intValue truncates them, so 1.9 becomes
                    // type 1.
                    backgroundType = ((Double) value).intValue();
                }

                // Mask parameter
                value = layerProps.get("mask");

                if (value != null) {
                    isMask = ((Boolean)value).booleanValue();
                }

                // Padding parameter.
                value = layerProps.get("padding");
                LuaTable paddingArr = null;

                if (value != null) {
                    paddingArr = (LuaTable)value;
                }

                // Pixel scale.
                value = layerProps.get("paddingInPixel");

                if (value != null) {
                    paddingInPixel = ((Boolean)value).booleanValue();
                }

                if (paddingArr != null) {
                    // The result is taken as left, top, right and bottom, in the order of the Rect
                    // constructor.
                    int[] paddings = widget.convertToScreenPixels(paddingArr, widget.getParent(), paddingInPixel);
                    padding = new Rect(paddings[0], paddings[1], paddings[2], paddings[3]);
                }

                if (isMask) {
                    if (maskLayer != null) {
                        maskLayer.background = background;
                        maskLayer.backgroundType = backgroundType;
                        maskLayer.padding = padding;
                    }
                    else {
                        maskLayer = new ContentLayer(background, backgroundType, isMask, padding);
                    }
                }
                else {
                    // Create content layer.
                    ContentLayer layer = new ContentLayer(background, backgroundType, isMask, padding);
                    contentLayers.add(layer);
                }

            }
        }

        value = props.get("paddingMode");
        // A missing value or Lua nil defaults to 1; only 2 selects nest mode and any other value
        // falls back to stack.
        int padMode = (value != null && value != LuaNil.nil) ? ((Double)value).intValue() : 1;

        if (padMode == 2) {
            paddingMode = RippleDrawable.PADDING_MODE_NEST;
        }
        else {
            paddingMode = RippleDrawable.PADDING_MODE_STACK;
        }
    }

    public final Drawable buildRippleDrawable() {
        // RippleDrawable needs Lollipop, so older versions get no drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        Drawable d = null;

        int layerCount = contentLayers.size();

        if (layerCount > 0) {
            // A single layer is used directly, even if it is null; with several layers, null slots
            // become transparent so the LayerDrawable gets a drawable in every position.
            if (layerCount == 1) {
                d = contentLayers.get(0).createDrawable();
            }
            else {
                Drawable[] layers = new Drawable[layerCount];

                for (int i = 0; i < layerCount; i++) {
                    layers[i] = contentLayers.get(i).createDrawable();

                    if (layers[i] == null) {
                        layers[i] = new ColorDrawable(Color.TRANSPARENT);
                    }
                }

                d = new LayerDrawable(layers);
            }
        }

        // The two state rows pair by index with rippleColors, so the pressed colour is
        // rippleColors[0] and the enabled colour is rippleColors[1].
        ColorStateList clr = new ColorStateList(new int[][]{
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_enabled},
        },
        rippleColors);

        Drawable mask = null;

        if (maskLayer != null) {
            mask = maskLayer.createDrawable();
        }

        // Content and mask may both be null here, which gives a ripple with no content or mask
        // drawable.
        RippleDrawable drawable = new RippleDrawable(clr, d, mask);

        drawable.setPaddingMode(paddingMode);

        return drawable;
    }

    /**
     * Returns null below Lollipop, so callers must check for null before calling
     * buildRippleDrawable.
     */
    public static RippleDrawableBuilder create(Hashtable props, LuaWidget widget) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        return new RippleDrawableBuilder(props, widget);
    }

}
