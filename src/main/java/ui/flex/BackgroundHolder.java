package ui.flex;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import app.segment.GradientBackground;

/**
 * Background for a header, drawn on its TextContainer if present, otherwise on container. One of
 * them must be set before applySkin.
 */
class BackgroundHolder {
    
	private SegmentLayout host;
	TextContainer textContainer;
	ViewGroup container;
	private Drawable background;
	com.solvavo.api.ui.Skin skin;
	boolean cornersRounded;
	
	BackgroundHolder(SegmentLayout segUI) {
		host = segUI;
		//set default for headers
		cornersRounded = false;
	}
	
	/**
	 * Precedence: this holder's own skin, then widgetSkin, then a default vertical gradient.
	 */
	public final void applySkin(com.solvavo.api.ui.Skin widgetSkin) {
		//applied widget skin takes highest precedence
		if (skin != null) {
			//apply widget skin, if any
			background = skin.createBackground(true);
		} else if (widgetSkin != null) {
			background = widgetSkin.createBackground(true);
		} else {
			//normal skin case, since header skin not available.
			//default gradient background
			background = new GradientBackground(180, new int[] {0xFF0000FF, 0xFFFFFFFF},  new float[] {0.0f, 1.0f});
		}
		// Only widgetSkin sets the font. Without it the label gets 14 bold white sans-serif.
		if (textContainer != null) {
			if (widgetSkin != null) {
				if (textContainer.label != null) {
					//clear our font properties if any
					textContainer.label.setBackgroundColor(Color.TRANSPARENT);
					widgetSkin.applyTo(textContainer.label);
				}
			} else {
				if (textContainer.label != null) {
					//apply our default skin properties
					textContainer.label.setTextSize(14);
					textContainer.label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
					textContainer.label.setTextColor(Color.WHITE);
				}
			}
			textContainer.setBackgroundDrawable(background);
		} else {
			// container must be non-null when there is no textContainer.
			container.setBackgroundDrawable(background);
		}
	}

	public final void applyCornerRadius() {
		// Corner changes apply only to the default gradient. They apply only when rounding is on
		// or the host has a background, and the header background's state is 0.
		if (background != null && background instanceof GradientBackground) {
			//set only for the default gradient background
			GradientBackground cliper = (GradientBackground) background;
			int backState = (host.backgroundSkin != null ? host.backgroundSkin.getCornerRadius() : 0);
			if ((cornersRounded || host.backgroundSet) && backState == 0) {
				//reset to old corners
				cliper.setCornerRadius(host.backgroundCR);
			}
		}
	}
	
	/**
	 * Unlike applyCornerRadius, only the first four of the eight radii get the radius; the last
	 * four stay 0.
	 */
	public final void applyCornerRadii() {
		if (background != null && background instanceof GradientBackground) {
			//set only for the default gradient background
			GradientBackground cliper = (GradientBackground) background;
			int backState = (host.backgroundSkin != null ? host.backgroundSkin.getCornerRadius() : 0);
			if ((cornersRounded || host.backgroundSet) && backState == 0) {
				//reset to old corners
				cliper.setCornerRadii(new float[] {
					host.backgroundCR, host.backgroundCR, host.backgroundCR, host.backgroundCR, 0, 0, 0, 0
				});
			}
		}
	}
	
	public final Drawable getBackground() {
		return background;
	}
	
	/**
	 * Detaches the background from whichever view holds it and forgets both views, so applySkin
	 * needs a view set again first.
	 */
	public final void clearBackground() {
		if (textContainer != null) {
			textContainer.setBackgroundDrawable(null);
		} else if (container != null) {
			container.setBackgroundDrawable(null);
		}
		textContainer = null;
		container = null;
	}
	
}
