/*
 * Draws a small text badge onto a caller-supplied canvas near the top-right corner of an anchor
 * view; the badge is not a View itself. The constructor sets default paints: bold white centred
 * text, red fill and a white 2px border. setStyle can override these from a Skin and can supply a
 * background drawable. draw measures the current text, places a padded rectangle against the
 * anchor's right and top edges, paints either the drawable or a rounded fill with border, then
 * centres the text in it. setText must be called before draw, which reads the text's length.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyMain;

public final class TextBadge  {

	/**
	 * Application context taken once when the class loads; only its display density is used, to
	 * scale font sizes.
	 */
	private final static Context context = KonyMain.getAppContext();
	
	private String text;
	private Paint fillPaint,textPaint,strokePaint;
	private Skin style = null;
	private Drawable background;
	private int ascent, descent;
	/**
	 * Padding added to the measured text bounds to get the badge's width and height.
	 */
	private int spacing = Skin.dpToPx(5);
	private int margin = Skin.dpToPx(2);
	private View anchor;
	private int cornerRadius = Skin.dpToPx(6);
	public TextBadge(View view) {
		this.anchor = view;
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// The size is 12 times the display density, so 24px at density 2.
		textPaint.setTextSize(12* context.getResources().getDisplayMetrics().density);
		textPaint.setColor(Color.WHITE);
			
		// setup fill paint
				fillPaint = new Paint();
				fillPaint.setAntiAlias(true);
				fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				fillPaint.setColor(Color.RED);
						
				strokePaint = new Paint();
				strokePaint.setAntiAlias(true);
				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setColor(Color.WHITE);
				strokePaint.setStrokeWidth(2);
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * A null skin leaves all current settings unchanged. The background is only replaced when the
	 * skin names an image, so an earlier drawable stays if the new skin has none.
	 */
	public void setStyle(Skin style) {
		this.style = style;
		if(this.style != null) {
			String bgImage;
			if((bgImage= this.style.getBackgroundImage()) != null){
				background = Skin.toDrawable(bgImage);
			}
			this.textPaint.setTextSize(this.style.getFontSize()* context.getResources().getDisplayMetrics().density);
			this.textPaint.setColor(this.style.getFontColor());
			this.fillPaint.setColor(this.style.getBackgroundColor());
			this.strokePaint.setColor(this.style.getBorderColor());
			this.strokePaint.setStrokeWidth(this.style.getBorderWidth());
		}
	}
	
	/**
	 * Uses the anchor's right and top, which are in its parent's coordinates. Example with margin
	 * 4, spacing 10, text bounds 20x16, anchor right 300 and top 50: w=30, h=26, bgX=266, bgY=54,
	 * the right edge is 296 and the bottom 80. textX=(296+266)/2=281 and textY=(54+80)/2=67, then
	 * shifted by half of ascent plus descent to centre the baseline.
	 */
	public void draw(Canvas canvas) {
		
		ascent = (int) textPaint.ascent();
        descent = (int) textPaint.descent();
		int textWidth = (int) textPaint.measureText(this.text);
		int textLength = this.text.length();
		int bgX,bgY, bgLength, bgTop;
		
		// Resets the alignment on every draw, so the LEFT alignment set for an off-screen badge
		// does not carry over.
		textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);

		//find background top and left
		bgX = anchor.getRight()-margin - (getWidthForRectangle(this.text, this.textPaint) + this.spacing);
		bgY = anchor.getTop() + margin;

		//find background width and height
		int w = getWidthForRectangle(this.text, this.textPaint) + this.spacing;
        int h = getHeightForRectangle(this.text, this.textPaint) + this.spacing;
        
        
		//find text x,y according to alignment
		int textX = (anchor.getRight()-margin + (anchor.getRight()-margin - w))/2;
		int textY = (bgY + (bgY + h))/2;
		textY = (int) (textY - (textPaint.descent()+textPaint.ascent())/2f);
		// If the badge would begin left of zero, it starts at the margin with left-aligned text;
		// the right edge stays fixed, so the badge widens instead of shifting.
		if(bgX < 0){
			bgX = margin;
			textX = margin + this.spacing;
			textPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
		}
		
		bgLength = anchor.getRight() - margin;
		bgTop = bgY + h;
		
		if(this.background != null) {
			this.background.setBounds(new Rect(bgX, bgY, bgLength,bgTop));
			this.background.draw(canvas);
		} else {
			final RectF rect = new RectF();
	        // left, top, right, bottom
	        rect.set(bgX, bgY, bgLength,
	        		 bgTop);
	        canvas.drawRoundRect(
	            rect, cornerRadius, cornerRadius, fillPaint);
	        canvas.drawRoundRect(
	            rect, cornerRadius, cornerRadius, strokePaint);
		}
    	//draw text
		canvas.drawText(this.text, textX, textY, textPaint);
		
	}
	
	 /**
	  * Uses the glyph bounds of this exact text, so the height varies with the characters (for
	  * example with descenders).
	  */
	 private int getHeightForRectangle(final String exampleLabel,
	                                     final Paint p) {
		 Rect rect = new Rect();
		 p.getTextBounds(exampleLabel, 0, exampleLabel.length(), rect);
		 return rect.height();
	    }
	
	 /**
	  * Labels of zero or one character are measured as "ab", giving single-digit badges a minimum
	  * width.
	  */
	 private int getWidthForRectangle(final String label,
	             final Paint p) {
		 String str = label;
		 if(str.length() <= 1) {
			 str = "ab";
		 }
				Rect rect = new Rect();
				p.getTextBounds(str, 0, str.length(), rect);
				return rect.width();	
	 }
	
}
