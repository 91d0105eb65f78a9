/*
 * Shows an image from one of several sources, all of which end in setImage. setImage records the
 * drawable, swaps in focusImage while pressed or focused, and rebuilds the image matrix. URLs go
 * through ImageCache, then to a worker through ImageRequestQueue, and back to the main thread
 * through mainHandler, where loadingUrl decides whether the result is still wanted; pendingUrl
 * holds a mode-0 download until onAttachedToWindow. A file path is kept in imagePath, decoded by
 * BitmapLoadTask into bitmap and imageDrawable, and read again after a size change. With
 * ScaleType.MATRIX, updateMatrix does all scaling and placement and runs after every new image,
 * frame, padding or scale change. The view can be moved into a badge-drawing FrameLayout for box
 * parents or into a FlexNativeView overlay layout; getContainerView returns the outer view for box
 * or plain use.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashSet;

import app.animation.FlexNativeView;

/**
 * The view of the Image2 widget: an image from a drawable name, a URL (downloaded off the UI
 * thread, cached), base64, bytes, a stream or file (decoded off the UI thread by BitmapLoadTask,
 * fitted to the view's size) or a bitmap, scaled by one of three modes and placed by
 * a gravity. Under a box parent it sits in a container view (which also draws a badge); with zoom
 * it sits in an overlay layout that also holds overlay widgets.
 */
public class WidgetBridge extends ImageView {
    /** Told when a URL image has loaded (true) or failed (false). */
    public interface DownloadListener {
        void onDownloadComplete(String url, boolean success);
    }

    /**
     * Scale modes chosen by the three setters; maintaining aspect ratio is the default.
     */
    private static final int SCALE_MAINTAIN_ASPECT_RATIO = 1, SCALE_FIT_TO_DIMENSIONS = 2, SCALE_CROP = 3;
    public boolean dynamicImageLoading;
    public boolean childOfModelContainer;
    public HashSet<View> overlayViews;
    /** A long press on an overlay view is a long press on the image. */
    public final View.OnLongClickListener overlayLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            return performLongClick();
        }
    };

    /**
     * Download results come back through this handler, because views may only be changed on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int scaleMode = SCALE_MAINTAIN_ASPECT_RATIO;
    private int imageGravity = Gravity.CENTER;
    private int downloadMode;
    private DownloadListener downloadListener;
    private boolean lruCacheDisabled;
    private boolean imageAttached;
    /**
     * Kept as raw values and turned into drawables by Skin.toDrawable each time they are shown.
     */
    private Object imageWhileDownloading, imageWhenFailed;
    private Drawable image, focusImage;
    /**
     * URL waiting for the view to be attached before its download starts.
     */
    private String pendingUrl;
    /**
     * URL whose download result is still wanted; source setters that clear it make a late result
     * get dropped.
     */
    private String loadingUrl;
    private int referenceWidth = -1, referenceHeight = -1;
    /**
     * 1 means no zoom; setZoomValue turns zero or negative values into 1.
     */
    private float zoomValue = 1f;
    private FrameLayout containerView;
    private FlexNativeView overlayLayout;
    private BadgeDrawer badge;
    private String badgeText;
    /** The size (px) a decoded stream or file is fitted to: the view's size, 0 before layout. */
    int targetWidth, targetHeight;
    /** The decoded image and its drawable (BitmapLoadTask sets them). */
    Bitmap bitmap;
    Drawable imageDrawable;
    /** The file the shown image was read from, read again when the view's size changes. */
    private String imagePath;

    public WidgetBridge(Context context) {
        super(context);
        // With MATRIX the image is drawn only through setImageMatrix, so updateMatrix does all
        // scaling and placement.
        setScaleType(ScaleType.MATRIX);
    }

    // Where the image comes from.

    /** A drawable name of the app ("logo.png"), a file path, or an http(s) URL (downloaded). Null clears. */
    public void setSource(String source) {
        // Clearing both first means a download still running for an earlier URL is dropped when it
        // ends, and a waiting one never starts.
        loadingUrl = null;
        pendingUrl = null;
        if (source == null || source.length() == 0) {
            setImage(null);
            return;
        }
        // Lower case is used only for the prefix tests; the original string is kept as cache key,
        // download URL and path.
        String lower = source.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            // A cache hit shows the image at once and reports success to the listener inside this
            // call.
            Bitmap cached = lruCacheDisabled ? null : ImageCache.get(source);
            if (cached != null) {
                setImage(new BitmapDrawable(getResources(), cached));
                notifyDownload(source, true);
            } else if (downloadMode == 0 && !isAttachedToWindow()) {
                // Mode 0 before attach: the URL waits while the downloading image shows, and
                // onAttachedToWindow starts it.
                pendingUrl = source;
                setImage(Skin.toDrawable(imageWhileDownloading));
            } else {
                download(source);
            }
            return;
        }
        if (source.startsWith("/") || lower.startsWith("file://")) {
            imagePath = lower.startsWith("file://") ? Uri.parse(source).getPath() : source;
            refreshImage();
            return;
        }
        // Any other string is looked up through ImageSource. With no drawable and type 2, its
        // stream is decoded through setImageStream; a name that gives neither shows the failure
        // image.
        ImageSource named = new ImageSource(this, source);
        Drawable drawable = named.getImageDrawable();
        InputStream gif = drawable == null && named.getImageType() == 2 ? named.openStream() : null;
        if (gif != null) {
            setImageStream(gif);
        } else {
            setImage(drawable != null ? drawable : Skin.toDrawable(imageWhenFailed));
        }
    }

    /** Reads the file image again, fitted to the view's present size. */
    void refreshImage() {
        // Does nothing unless a file path is kept; a missing file shows the failure image.
        if (imagePath != null) {
            try {
                new BitmapLoadTask(this).execute(new FileInputStream(imagePath));
            } catch (FileNotFoundException e) {
                setImage(Skin.toDrawable(imageWhenFailed));
            }
        }
    }

    /** Shows what BitmapLoadTask decoded. */
    void applyLoadedImage() {
        // Goes through setImage with the same object as imageDrawable, so imagePath survives and
        // later size changes read the file again.
        setImage(imageDrawable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The next decode fits the new size, for example the laid-out size in place of 0 x 0
        // before layout.
        targetWidth = w;
        targetHeight = h;
        if (imagePath != null) {
            // Posted, not run inline, so the re-read happens after this callback returns.
            post(new ImageRefreshRunnable(this));
        }
    }

    /** Mode 0 starts a URL's download once the view is on screen; any other mode starts it at once. */
    public void setDownloadMode(int mode) {
        downloadMode = mode;
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public void setLruCacheDisabled(boolean disabled) {
        lruCacheDisabled = disabled;
    }

    /** Whether the image the widget shows is attached to it (kept on the view); a detached one is dropped on release. */
    public void setImageAttached(boolean attached) {
        imageAttached = attached;
    }

    public void setImageWhileDownloading(Object image) {
        imageWhileDownloading = image;
    }

    public void setImageWhenFailed(Object image) {
        imageWhenFailed = image;
    }

    /** The image shown while the view is pressed or focused (null: the normal one). */
    public void setFocusSource(String source) {
        focusImage = source != null ? Skin.toDrawable(source) : null;
        // refreshDrawableState lets drawableStateChanged swap in the new focus image at once if
        // the view is pressed or focused.
        refreshDrawableState();
    }

    public void setBase64Image(String base64) {
        byte[] bytes;
        try {
            bytes = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            bytes = null;
        }
        setImageBytes(bytes);
    }

    public void setImageBytes(byte[] bytes) {
        // Decoded on the calling thread, unlike streams; bytes that are no image decode to null
        // and show the failure image.
        Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        setImage(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : Skin.toDrawable(imageWhenFailed));
    }

    /** Decoded off the UI thread; a stream that gives no image leaves the earlier one. */
    public void setImageStream(InputStream stream) {
        // A stream can't be read twice, so the kept file path is dropped.
        imagePath = null;
        new BitmapLoadTask(this).execute(stream);
    }

    public void setImageUri(Uri uri) {
        loadingUrl = null;
        pendingUrl = null;
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            setImageStream(in);
        } catch (java.io.IOException | SecurityException e) {
            // A URI that can't be opened or isn't permitted shows the failure image.
            setImage(Skin.toDrawable(imageWhenFailed));
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        loadingUrl = null;
        pendingUrl = null;
        // A null bitmap clears the image instead of showing the failure image.
        setImage(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null);
    }

    public void clearImage() {
        loadingUrl = null;
        pendingUrl = null;
        setImage(null);
    }

    private void setImage(Drawable drawable) {
        image = drawable;
        // imagePath survives only when the drawable is the one BitmapLoadTask just decoded; any
        // other image ends the file link, so a size change won't bring the file back.
        if (drawable != imageDrawable) {
            imagePath = null;
        }
        setImageDrawable(isPressed() || isFocused() ? (focusImage != null ? focusImage : image) : image);
        updateMatrix();
    }

    private void download(final String url) {
        // Any waiting URL is dropped and loadingUrl marks this URL as the wanted result.
        pendingUrl = null;
        loadingUrl = url;
        setImage(Skin.toDrawable(imageWhileDownloading));
        // The cache setting is read now, on the UI thread, and copied for the worker.
        final boolean useCache = !lruCacheDisabled;
        ImageRequestQueue.getInstance().add(new Runnable() {
            public void run() {
                // Runs on the request queue's worker; a null result counts as a failure.
                final Bitmap loaded = ImageLoader.getInstance().load(url);
                if (loaded != null && useCache) {
                    ImageCache.put(url, loaded);
                }
                mainHandler.post(new Runnable() {
                    public void run() {
                        // A result whose URL no longer matches loadingUrl is dropped without a
                        // listener call, though it may already be cached.
                        if (!url.equals(loadingUrl)) {
                            return; // another image was set meanwhile
                        }
                        loadingUrl = null;
                        setImage(loaded != null ? new BitmapDrawable(getResources(), loaded) : Skin.toDrawable(imageWhenFailed));
                        // The listener hears the outcome only while the result is still wanted.
                        notifyDownload(url, loaded != null);
                    }
                });
            }
        });
    }

    private void notifyDownload(String url, boolean success) {
        if (downloadListener != null) {
            downloadListener.onDownloadComplete(url, success);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingUrl != null) {
            // The held mode-0 download starts once the view is attached.
            download(pendingUrl);
        }
    }

    // How the image is scaled and placed.

    public void setScaleModeMaintainAspectRatio() {
        scaleMode = SCALE_MAINTAIN_ASPECT_RATIO;
        updateMatrix();
    }

    public void setScaleModeFitToDimensions() {
        scaleMode = SCALE_FIT_TO_DIMENSIONS;
        updateMatrix();
    }

    public void setScaleModeCrop() {
        scaleMode = SCALE_CROP;
        updateMatrix();
    }

    /** Where a smaller-than-the-view image sits (a Gravity, e.g. TOP | LEFT). */
    public void setImageGravity(int gravity) {
        imageGravity = gravity;
        updateMatrix();
    }

    public void setZoomValue(float zoom) {
        zoomValue = zoom > 0 ? zoom : 1f;
    }

    /** Scales the image by the zoom value around the view's center. */
    public void applyZoom() {
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        // The area inside the padding that the image is fitted to.
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing happens until a drawable with a known size is set and the view is laid out;
        // setFrame calls this again after layout.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        Matrix m = new Matrix();
        if (scaleMode == SCALE_FIT_TO_DIMENSIONS) {
            // Each axis is stretched on its own: a 100x100 image in a 200x100 area scales by 2
            // across and 1 down.
            m.setScale((float) vw / dw, (float) vh / dh);
        } else {
            float sx = (float) vw / dw, sy = (float) vh / dh;
            // Maintaining aspect ratio uses the smaller factor so the whole image fits; crop uses
            // the larger so the image covers the area. For 100x100 in 200x100 that is 1 or 2.
            float scale = scaleMode == SCALE_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
            int w = Math.round(dw * scale), h = Math.round(dh * scale);
            Rect place = new Rect();
            // Gravity places the scaled size in the area. With CENTER a 100x100 image sits at left
            // 50, top 0 of 200x100, and a cropped 200x200 one at top -50, cut by 50 px above and
            // below.
            Gravity.apply(imageGravity, w, h, new Rect(0, 0, vw, vh), place);
            m.setScale(scale, scale);
            m.postTranslate(place.left, place.top);
        }
        if (zoomValue != 1f) {
            // The zoom scales around the area's center after placement; zoom 2 doubles the image
            // outward from (vw/2, vh/2).
            m.postScale(zoomValue, zoomValue, vw / 2f, vh / 2f);
        }
        setImageMatrix(m);
    }

    /** size in dp the image is measured at when the widget has no width / height of its own (-1: none). */
    public void setReferenceWidth(int width) {
        referenceWidth = width;
        requestLayout();
    }

    public void setReferenceHeight(int height) {
        referenceHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A reference size applies only when the parent gives no exact size, and it is then forced
        // as an exact size.
        if (referenceWidth > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(Skin.dpToPx(referenceWidth), MeasureSpec.EXACTLY);
        }
        if (referenceHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Skin.dpToPx(referenceHeight), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** A tint over the image: color "RRGGBBTT" (null removes it); mode 1 is the plain tint (SRC_ATOP), 2 SRC_IN, 3 MULTIPLY, 4 SCREEN. */
    public void setTint(String color, int mode) {
        if (color == null) {
            clearColorFilter();
            return;
        }
        // Mode 1 and any unknown mode use SRC_ATOP.
        PorterDuff.Mode porterDuff = mode == 2 ? PorterDuff.Mode.SRC_IN : mode == 3 ? PorterDuff.Mode.MULTIPLY
                : mode == 4 ? PorterDuff.Mode.SCREEN : PorterDuff.Mode.SRC_ATOP;
        setColorFilter(ThemeReference.resolveColor(color), porterDuff);
    }

    private BlurOverlay blurOverlay;

    /** Blurs the image: BlurOverlay puts a BlurView over it in its parent. */
    public void applyBlur(float value, float zIndex) {
        // One overlay is made on first use and reused by later calls.
        if (blurOverlay == null) {
            blurOverlay = new BlurOverlay();
        }
        blurOverlay.attachToView(this, value, (int) zIndex);
    }

    public void clearBlur() {
        if (blurOverlay != null) {
            blurOverlay.detachFromView();
            blurOverlay = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (blurOverlay != null) {
            // The blur is laid out again with the image's new bounds.
            blurOverlay.layoutBlur(left, top, right, bottom);
        }
    }

    /** After each draw the blur takes a new snapshot of the image. */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (blurOverlay != null) {
            blurOverlay.resetBlurState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (focusImage != null) {
            // Only with a focus image: the shown drawable follows the pressed or focused state,
            // and the matrix is rebuilt because the new drawable may differ in size.
            Drawable wanted = isPressed() || isFocused() ? focusImage : image;
            if (getDrawable() != wanted) {
                setImageDrawable(wanted);
                updateMatrix();
            }
        }
    }

    // Box layout: the container with the badge.

    /** Under a box parent the image sits in a container (returned by getContainerView) that also draws the badge. */
    public void applyBoxLayout() {
        if (containerView == null) {
            containerView = new FrameLayout(getContext()) {
                @Override
                protected void dispatchDraw(Canvas canvas) {
                    // dispatchDraw draws the children first, so the badge is painted over the
                    // image.
                    super.dispatchDraw(canvas);
                    if (badge != null && badgeText != null) {
                        badge.draw(canvas);
                    }
                }
            };
            containerView.setWillNotDraw(false);
            // A view can have only one parent, so the image leaves its current one before going
            // into the container.
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            containerView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Under a flex parent the image is placed by its own flex params; a box container is let go. */
    public void applyFlexLayout() {
        if (containerView != null) {
            // getContainerView returns the image itself from now on.
            containerView.removeView(this);
            containerView = null;
        }
    }

    public View getContainerView() {
        return containerView != null ? containerView : this;
    }

    /** With zoom: the overlay layout takes the widget's flex params and holds the image (imageParams) and the overlay widgets. */
    public void setOverlayLayoutParams(FlexNativeView.FlexLayoutParams layoutParams, FlexNativeView.FlexLayoutParams imageParams) {
        FlexNativeView layout = getOverlayLayout();
        layout.setLayoutParams(layoutParams);
        // On first use the image moves from any other parent into the overlay layout; later calls
        // only update its params.
        if (getParent() != layout) {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            layout.addChildView(this, imageParams);
        } else {
            setLayoutParams(imageParams);
        }
    }

    public FlexNativeView getOverlayLayout() {
        if (overlayLayout == null) {
            // Made once as a free-form layout that clips its children to its bounds.
            overlayLayout = new FlexNativeView(getContext());
            overlayLayout.setLayoutType(FlexNativeView.FREE_FORM);
            overlayLayout.setClipChildren(true);
        }
        return overlayLayout;
    }

    /** Shows, hides (keeping the space) or collapses the outermost view of the image. */
    public void applyVisibility(int visibilityMode, int visibility) {
        // The overlay layout is the outer view only while it holds the image; otherwise the
        // container or the image itself.
        View outer = overlayLayout != null && getParent() == overlayLayout ? overlayLayout : getContainerView();
        outer.setVisibility(visibility);
    }

    /** Margins (left, top, right, bottom in px) on the outermost view's layout params. */
    public void setMarginPixels(int[] margins) {
        View outer = getContainerView();
        ViewGroup.LayoutParams lp = outer.getLayoutParams();
        // Margins need MarginLayoutParams. Before the outer view has params, or with fewer than
        // four values, nothing changes.
        if (lp instanceof ViewGroup.MarginLayoutParams && margins != null && margins.length >= 4) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(margins[0], margins[1], margins[2], margins[3]);
            outer.setLayoutParams(lp);
        }
    }

    /** Padding: left, top, right, bottom in px. */
    public void setPaddingPixels(int[] padding) {
        if (padding != null && padding.length >= 4) {
            setPadding(padding[0], padding[1], padding[2], padding[3]);
            // Padding changes the area the image is fitted to, so the matrix is rebuilt.
            updateMatrix();
        }
    }

    public boolean hasPendingLayout() {
        return isLayoutRequested();
    }

    public void scheduleLayout() {
        // Posted, so the request is made in a later message and not inside any layout running now.
        post(new Runnable() {
            public void run() {
                requestLayout();
            }
        });
    }

    /** The share (0..1) of a box parent's free space the image takes. */
    public void setLayoutWeight(float weight) {
        View outer = getContainerView();
        ViewGroup.LayoutParams lp = outer.getLayoutParams();
        // Weight exists only in LinearLayout params; other params are left alone.
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).weight = weight;
            outer.setLayoutParams(lp);
        }
    }

    /** A fixed height in px. */
    public void setImageHeight(int height) {
        // Acts on the image's own params, not the container's, and does nothing before the view
        // has params.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    /** A badge with text in the skin's colors at the top right of the box container; null text removes it. */
    public void setBadge(String text, Skin skin) {
        badgeText = text;
        // The drawer is made on the first non-null text, bound to the outer view at that time.
        // After that, null text keeps the drawer, but dispatchDraw skips it because badgeText is
        // null.
        if (text != null && badge == null) {
            badge = new BadgeDrawer(getContainerView());
        }
        if (badge != null) {
            badge.setText(text != null ? text : "");
            badge.setStyle(skin);
        }
        getContainerView().invalidate();
    }

    public void setHighlightOnParentFocus(boolean highlight) {
        // With duplicate parent state the image takes its pressed and focused state from its
        // parent, so the focus image shows when the parent is touched.
        setDuplicateParentStateEnabled(highlight);
    }

    public void setAccessibilityText(String text) {
        setContentDescription(text);
        // Yes makes the description reach accessibility services; clearAccessibilityText sets it
        // back to auto.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public void clearAccessibilityText() {
        setContentDescription(null);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    /** Before the properties are applied again (rotation): no image, no tint, no pending download. */
    public void reset() {
        loadingUrl = null;
        pendingUrl = null;
        clearColorFilter();
        setImage(null);
    }

    /** The view is let go: downloads for it are ignored and its image is dropped unless it is attached to the widget. */
    public void release() {
        // Clearing loadingUrl makes a download still running drop its result, and no listener is
        // told.
        loadingUrl = null;
        pendingUrl = null;
        downloadListener = null;
        // An attached image stays shown; otherwise the field and the shown drawable are both
        // cleared.
        if (!imageAttached) {
            image = null;
            setImageDrawable(null);
        }
    }
}
