package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An image cell of the image gallery/grid views: shows a placeholder, then the image of its url
 * (http/https loaded off the UI thread, any other value taken as a bundled image name), with an
 * optional label drawn along its bottom edge.
 */
public class LabeledImageView extends ImageView {

    /**
     * One pool for every cell: at most two downloads run at once, and the rest wait in the queue.
     */
    private static final ExecutorService loader = Executors.newFixedThreadPool(2);

    private Drawable placeholder;
    private String label;
    private Paint labelPaint;
    /** True once the url's image is shown; the placeholder is then kept off screen. */
    private boolean imageShown;
    /** Bumped by every new url and by cleanup, so a late download of an old url is dropped. */
    private int loadId;

    public LabeledImageView(Context context) {
        super(context);
    }

    public void setPlaceholderDrawable(Drawable drawable) {
        placeholder = drawable;
        if (!imageShown) {
            setImageDrawable(drawable);
        }
    }

    public void setPlaceholderPath(String path) {
        setPlaceholderDrawable(Skin.toDrawable(path));
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void scaleToFill() {
        setScaleType(ScaleType.FIT_XY);
    }

    public void scaleToCrop() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImageUrl(String url) {
        // The id is bumped first, so a download still running for an earlier url finds a stale id
        // and is dropped.
        final int id = ++loadId;
        imageShown = false;
        setImageDrawable(placeholder);
        if (url == null) {
            return;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            // An unknown name leaves the placeholder showing.
            Drawable image = Skin.toDrawable(url);
            if (image != null) {
                imageShown = true;
                setImageDrawable(image);
            }
            return;
        }
        final String address = url;
        loader.execute(new Runnable() {
            public void run() {
                final Bitmap loaded = download(address);
                // A failed download posts nothing, so the placeholder stays.
                if (loaded != null) {
                    post(new Runnable() {
                        public void run() {
                            // This runs later on the UI thread; a newer url or cleanup may have
                            // bumped loadId in the meantime.
                            if (id == loadId) {
                                imageShown = true;
                                setImageBitmap(loaded);
                            }
                        }
                    });
                }
            }
        });
    }

    private static Bitmap download(String address) {
        try (InputStream in = new URL(address).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Any exception (bad url, network, stream) is logged and yields null.
            Log.d("LabeledImageView", "image load failed: " + address + " " + e);
            return null;
        }
    }

    /** Drops the image and any pending load; the view shows nothing afterwards. */
    public void cleanup() {
        loadId++;
        imageShown = false;
        setImageDrawable(null);
        // The placeholder is released, so a reused cell needs a new setPlaceholder call.
        Skin.releaseDrawable(placeholder);
        placeholder = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (label == null || label.length() == 0) {
            return;
        }
        // The paint is made on the first label draw and reused after that.
        if (labelPaint == null) {
            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            labelPaint.setTextSize(Skin.dpToPx(12));
        }
        // The baseline sits one descent above the bottom padding, so descenders stay inside it; x
        // is the centre because the paint is centre-aligned.
        canvas.drawText(label, getWidth() / 2f, getHeight() - getPaddingBottom() - labelPaint.descent(), labelPaint);
    }
}
