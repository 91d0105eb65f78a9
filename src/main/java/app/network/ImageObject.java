/*
 * Wraps image data for a scripting runtime as a mutable image object. It can be built from raw
 * bytes, an app resource, a bitmap, another image or a widget's rendering, and can then be scaled,
 * cropped, rotated, re-encoded, saved to the device gallery or looked up there. Nearly every path
 * goes through decodeBitmap, which reads the current source by its content type and, as a side
 * effect, writes width, height and MIME type into shared fields. Methods that change the image
 * replace source with a new RawBytes and then either set the cached size directly or reset it to
 * -1 so the getters decode bounds again. Gallery writes validate a parameter table and check
 * permission, free space and mount state, then hand off to a background thread that reports back
 * through messages posted to the main handler.
 */
package app.network;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.BlockingRunnable;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import app.animation.FlexNativeView;
import app.animation.RuntimePermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * kony.image.Image
 */
public final class ImageObject extends KonyJSObject {

    /**
     * Current image data. decodeBitmap treats content type 1004 as a Bitmap and 1005 as a byte
     * array, and opens any other type as a stream. Every method that changes the image assigns a
     * new RawBytes here rather than editing the existing one.
     */
    private RawBytes source;
    /**
     * MIME type reported by the most recent decodeBitmap call. It is null when that call read a
     * Bitmap directly or could not decode anything. toRawBytes uses it to decide whether
     * re-encoding is needed.
     */
    private String mimeType;
    /**
     * Cached dimensions, where -1 means unknown. A value of -1 makes getWidth and getHeight run a
     * bounds-only decode on demand.
     */
    private int mWidth = -1;
    private int mHeight = -1;

    /**
     * Initialize using {@link RawBytes}
     */
    public ImageObject(final RawBytes source, final long opaque) {
        this.source = source;
        this.jsObjectId = opaque;
        // Decodes the data once and rewraps it, so undecodable bytes raise LuaError 1000 here in
        // the constructor rather than in a later call.
        normalizeSource();
    }

    /**
     * Initialize using app resource id
     */
    public ImageObject(final String resid, long opaque) {
        // Only a BitmapDrawable with a non-null bitmap yields a source. Any other drawable leaves
        // source null, and normalizeSource then throws.
        final Drawable d = Skin.toDrawable(resid);
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) d;
            Bitmap bmp = bmpDrawable.getBitmap();
            if (bmp != null) {
                this.source = new RawBytes(bmp, 0);
            }
        }
        this.jsObjectId = opaque;
        normalizeSource();
    }

    /**
     * Initialize with existing ImageObject
     */
    public ImageObject(final ImageObject _source, long opaque) {
        // Starts from the other image's RawBytes object. normalizeSource then assigns this
        // instance a new RawBytes built from the decoded bitmap.
        this.source = _source.source;
        this.jsObjectId = opaque;
        normalizeSource();
    }

    /**
     * Initialize with existing bitmap
     */
    public ImageObject(final Bitmap bmp, long opaque) {
        this.source = new RawBytes(bmp, 0);
        this.jsObjectId = opaque;
        normalizeSource();
    }

    /**
     * Checks that the current source decodes to a full bitmap and rewraps it as a bitmap-backed
     * RawBytes. It throws LuaError 1000 when the source is null or cannot be decoded. A full
     * decode is used, not bounds only, because the pixels themselves are needed.
     */
    private void normalizeSource() {

        // Collects both failure cases, a null source and a failed decode, into the single throw at
        // the end.
        boolean allSet = true;

        if (this.source == null) {
            allSet = false;
        } else {

            // Besides returning the bitmap, this call sets mWidth, mHeight and mimeType from the
            // original data.
            Bitmap bmp = decodeBitmap(false);
            if (bmp == null) {
                allSet = false;
            } else {

                int type = this.source.getContentType();
                // Only types 1003 and 1005 carry the original data that correctOrientation needs, so
                // only these get adjusted. The adjusted bitmap may differ in size, which is why
                // the size is read again here. For other types the size comes from the earlier
                // decodeBitmap call.
                if (type == 1003 || type == 1005) {
                    bmp = ImageHelper.correctOrientation(this.source.getContent(), bmp);
                    this.mWidth = bmp.getWidth();
                    this.mHeight = bmp.getHeight();
                }

                // Wraps the decoded and possibly reoriented bitmap as the new source, in place of
                // the originally supplied data.
                this.source = new RawBytes(bmp, 0);
            }
        }

        if (!allSet) {
            throw new LuaError(1000, "Error", "Unable to create image from given raw bytes");
        }
    }

    /**
     * Image from a rendered widget, drawn directly from its view
     */
    public ImageObject(final LuaWidget widget, long opaque) {

        // A widget in the KONY_WIDGET_BACKUP state is rejected before its view is touched.
        int widgetState = widget.getWidgetState();
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        }

        // Renders the widget's view into a new bitmap. Memory errors and other exceptions are only
        // logged, so the constructor finishes with source null and jsObjectId unset instead of
        // throwing.
        View targetView = widget.getWidget();
        Bitmap bmp = null;
        try {
            if (targetView instanceof FlexNativeView) {

                // these views are captured through their drawing cache
                targetView.setDrawingCacheEnabled(true);
                // The drawing cache is read while caching is enabled and turned off again right
                // after, so the view does not keep caching.
                bmp = Bitmap.createBitmap(targetView.getDrawingCache());
                targetView.setDrawingCacheEnabled(false);

            } else {

                // Other views are drawn onto an ARGB_8888 bitmap of the view's current size. A
                // view with zero width or height makes createBitmap throw, and the generic catch
                // below logs it.
                bmp = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas();
                canvas.setBitmap(bmp);
                targetView.draw(canvas);
            }

        } catch (OutOfMemoryError e) {
            KonyApplication.getKonyLoggerInstance().log(2, "Image", "OutOfMemoryError");
            bmp = null;
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "Image", e.getMessage());
            bmp = null;
        }

        if (bmp != null) {
            this.source = new RawBytes(bmp, 0);
            this.jsObjectId = opaque;
        }
        return;
    }

    /**
     * Image from the visible screen region of a widget, captured on the UI thread
     */
    public ImageObject(final LuaWidget widget, long opaque, byte c) {

        int widgetState = widget.getWidgetState();
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        }

        final View targetView = widget.getWidget();
        // The one-element array lets the anonymous Runnable hand its bitmap back, because captured
        // locals must be effectively final.
        final Bitmap[] bmp = new Bitmap[1];

        final Rect visibleRect = new Rect();
        // Fills visibleRect with the on-screen part of the view in root-view coordinates. When
        // nothing is visible, the constructor logs and returns without a source.
        boolean isVisible = targetView.getGlobalVisibleRect(visibleRect);
        if (!isVisible) {
            KonyApplication.getKonyLoggerInstance().log(2, "Image", "Cannot create image from widget that is out of bounds");
            return;
        }

        BlockingRunnable screenShotThread = new BlockingRunnable(new Runnable() {

            @Override
            public void run() {
                try {

                    // For example, a rect from (10,40) to (310,240) yields a crop 300 wide and 200
                    // tall.
                    int width = visibleRect.right - visibleRect.left;
                    int height = visibleRect.bottom - visibleRect.top;

                    final Activity rootAct = KonyMain.getActContext();
                    final Window rootWnd = rootAct.getWindow();
                    // The whole decor view is drawn first and the widget's visible rect is then
                    // cut out of it. Anything drawn on top of the widget therefore appears in the
                    // result.
                    final View rootView = rootWnd.getDecorView().getRootView();
                    Bitmap screenSnapShot = null;

                    screenSnapShot = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(screenSnapShot);
                    rootView.draw(c);
                    // createBitmap throws if the rect extends past the root bitmap, and the
                    // catches below turn that into a null result.
                    bmp[0] = Bitmap.createBitmap(screenSnapShot, visibleRect.left, visibleRect.top, width, height);

                } catch (OutOfMemoryError e) {
                    KonyApplication.getKonyLoggerInstance().log(2, "Image", "OutOfMemoryError");
                    bmp[0] = null;
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(2, "Image", e.getMessage());
                    bmp[0] = null;
                }
            }
        });

        // The capture runs through KonyMain. bmp[0] is read only after screenShotThread.waitUntilDone()
        // returns.
        KonyMain.runOnMainThread((Runnable) screenShotThread);
        screenShotThread.waitUntilDone();
        
        if (bmp[0] != null) {
            this.source = new RawBytes(bmp[0], 0);
            this.jsObjectId = opaque;
        }
        return;
    }

    /**
     * Returns the image as a new script RawBytes, re-encoding first when the requested composition
     * differs from the current encoding. Composition 0 asks for PNG and 1 for JPEG. With -1 the
     * current content is returned without re-encoding.
     */
    public final RawBytes toRawBytes(int composition) {

        // A bounds-only decode refreshes mimeType for the current source without allocating
        // pixels.
        decodeBitmap(true);

        // A null mimeType means the last decode found no encoded format, so any composition other
        // than -1 forces a compress at full quality. For example, composition 1 with a source
        // already in image/jpeg skips compress, while composition 0 with image/jpeg re-encodes to
        // PNG.
        if (composition != -1 && this.mimeType == null) {
            compress(composition, 1.0F);
        } else if (composition == 1 && !(this.mimeType.equalsIgnoreCase("image/jpeg") || this.mimeType.equalsIgnoreCase("image/jpg"))) {
            compress(composition, 1.0F);
        } else if (composition == 0 && !this.mimeType.equalsIgnoreCase("image/png")) {
            compress(composition, 1.0F);
        }

        // The script object receives either the bytes compress just stored or the unchanged source
        // content.
        RawBytes rawBytes = (RawBytes) KonyJSVM.createJSObject("kony.types.RawBytes",
                new Object[] { this.source.getContent() });
        return rawBytes;
    }

    public final Bitmap getBitmap() {

        // Performs a full decode on every call, since no bitmap is cached. Each call also
        // refreshes the size and MIME fields.
        Bitmap bmp = decodeBitmap(false);
        if (bmp != null) {

            return bmp;
        }

        return null;
    }

    /**
     * Retrieves the width of Image object
     * 
     * @return width in pixels, or -1 if it cannot be decoded
     */
    public final int getWidth() {

        // Decodes only when the cache is -1. If the source cannot be read, decodeBitmap writes -1
        // again, so every later call retries the decode.
        if (this.mWidth == -1) {
             decodeBitmap(true);
        }

        return this.mWidth;
    }

    /**
     * Retrieves the height of Image object
     * 
     * @return height in pixels, or -1 if it cannot be decoded
     */
    public final int getHeight() {

        if (this.mHeight == -1) {
             decodeBitmap(true);
        }

        return this.mHeight;
    }

    /**
     * Reads the source according to its content type and returns the bitmap. For the stream and
     * byte-array paths the result is null when onlyBounds is true, because inJustDecodeBounds
     * skips pixel allocation. On every normal return it overwrites mWidth, mHeight and mimeType
     * with what it found.
     */
    private Bitmap decodeBitmap(boolean onlyBounds) {
        String mimetype = null;
        Bitmap bmp = null;
        int width = -1;
        int height = -1;

        if (this.source != null) {

            int contentType = this.source.getContentType();
            // Any type other than 1004 and 1005 is read as a stream, so each call reopens the
            // source and decodes it from the start.
            if (contentType != 1004 && contentType != 1005) {

                InputStream inStream = null;

                try {
                    inStream = this.source.openStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = onlyBounds;
                    bmp = BitmapFactory.decodeStream(inStream, null, options);
                    // BitmapFactory fills outWidth and outHeight for both bounds-only and full
                    // decodes, and sets them to -1 when decoding fails.
                    width = options.outWidth;
                    height = options.outHeight;
                    mimetype = options.outMimeType;
                } catch (IOException e) {
                    // An IO failure leaves width and height at -1, so the fields record an unknown
                    // size rather than keeping stale values.
                    KonyApplication.getKonyLoggerInstance().log(0, "Image", "Unable to decode bitmap bounds: " + e);
                    mimetype = null;
                } finally {
                    CommonUtil.closeQuietly(inStream);
                }
            } else if (contentType == 1004) {

                // For a Bitmap source the onlyBounds flag is ignored and the bitmap itself is
                // returned. mimetype stays null here.
                bmp = (Bitmap) this.source.getContent();
                width = bmp.getWidth();
                height = bmp.getHeight();

            } else if (contentType == 1005) {
                byte[] bytes = (byte[]) this.source.getContent();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = onlyBounds;
                bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                width = options.outWidth;
                height = options.outHeight;
                mimetype = options.outMimeType;

            }
        }

        this.mWidth = width;
        this.mHeight = height;
        this.mimeType = mimetype;

        return bmp;
    }

    /*
     * Static Methods
     */

    public static ImageObject[] split(ImageObject source, int xwidget, int yParts) {

        // Non-positive part counts are treated as one, which also prevents a division by zero
        // below.
        if (xwidget <= 0) xwidget = 1;
        if (yParts <= 0) yParts = 1;

        final int width = source.getWidth();
        final int height =source.getHeight();
        // Integer division drops leftover pixels at the right and bottom edges. For example, a 101
        // by 50 image split 2 by 3 gives 50 by 16 tiles, leaving column 100 and rows 48 to 49
        // uncovered.
        final int xinc = width / xwidget;
        final int yinc = height / yParts;

        final Rect[] rects = new Rect[xwidget * yParts];
        int red = 0;
        Rect rect = null;
        // Tiles are ordered column by column: all y values for x=0 come first. With 2 by 3 parts,
        // index 3 is the tile at x=1, y=0.
        for (int x = 0; x < xwidget; ++x) {
        	for (int y = 0; y < yParts; ++y) {
                // right and bottom hold the region's width and height
                rect = new Rect();
                // In the 50 by 16 example, the tile at x=1, y=2 starts at left 50, top 32.
                rect.left = x * xinc;
                rect.top = y * yinc;
                rect.right = xinc;
                rect.bottom = yinc;
                rects[red++] = rect;
            }
        }

        return cropRegions(source, rects);
    }

    /**
     * Crops every rect in one decodeRegions pass and then wraps each bitmap in a script RawBytes
     * and a new script Image object. The rects follow split's convention, with width in right and
     * height in bottom. A null source or an empty array returns null.
     */
    public static ImageObject[] cropRegions(final ImageObject source, final Rect[] rects) {

        if (source == null || rects.length == 0) {
            return null;
        }

        Bitmap[] bmpArray = decodeRegions(source.source, rects);
        ImageObject[] imgArray = new ImageObject[bmpArray.length];

        for (int index = 0; index < bmpArray.length; ++index) {
            Bitmap bmp = bmpArray[index];
            RawBytes byteArray = (RawBytes) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { bmp });
            ImageObject img = (ImageObject) KonyJSVM.createJSObject("kony.image.Image", new Object[] { byteArray });
            imgArray[index] = img;
        }

        return imgArray;
    }

    /**
     * Produces one bitmap per rect, where each rect stores left and top plus width in right and
     * height in bottom. A Bitmap source is cut with createBitmap, and encoded data goes through a
     * BitmapRegionDecoder. Any failure, including a null region, throws LuaError 1000, so no
     * partial result is returned.
     */
    private static Bitmap[] decodeRegions(RawBytes bytes, Rect[] rects) {

        Bitmap bmpInput = null;
        BitmapRegionDecoder decoder = null;
        int type = bytes.getContentType();

        if (type == 1004) {
            bmpInput = (Bitmap) bytes.getContent();

        } else if (type == 1005) {
            byte[] byteArray = (byte[]) bytes.getContent();
            try {
                // The true flag marks the input as shareable, which lets the decoder keep a
                // reference to the array instead of copying it.
                decoder = BitmapRegionDecoder.newInstance(byteArray, 0, byteArray.length, true);
            } catch (IOException ioe) {
                KonyApplication.getKonyLoggerInstance().log(0, "Image", "Failed to crop Image: " + ioe);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }

        } else {
            InputStream inStream = null;
            try {
                // The stream is closed in the finally block as soon as the decoder has been
                // created.
                decoder = BitmapRegionDecoder.newInstance(inStream = bytes.openStream(), true);
            } catch (IOException ioe) {
                KonyApplication.getKonyLoggerInstance().log(0, "Image", "Failed to crop Image: " + ioe);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            } finally {
                CommonUtil.closeQuietly(inStream);
            }
        }

        if ((bmpInput == null) && (decoder == null)) {
            throw new LuaError(1000, "Error", "Failed to crop iamge");
        }

        Bitmap[] bmpArray = new Bitmap[rects.length];
        for (int index = 0; index < bmpArray.length; ++index) {
            Rect _rect = rects[index];
            Bitmap bmp = null;
            if (bmpInput != null) {
                bmp = Bitmap.createBitmap(bmpInput, _rect.left, _rect.top, _rect.right, _rect.bottom);
            } else if (decoder != null) {
                // The decoder needs absolute bounds. For example, a stored rect with left 50, top
                // 32, right 50, bottom 16 becomes Rect(50, 32, 100, 48).
                bmp = decoder.decodeRegion(new Rect(_rect.left, _rect.top, _rect.left + _rect.right,
                        _rect.top + _rect.bottom), null);
            }

            if (bmp == null) {
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }

            bmpArray[index] = bmp;
        }

        return bmpArray;
    }

    /*
     * Instance Methods
     */

    public final void crop(final int left, final int top, int width, int height) {

        // The Rect is built as (left, top, width, height), so it follows the width-and-height
        // convention that decodeRegions expects rather than Android's right and bottom meaning.
        final Rect rect = new Rect(left, top, width, height);
        final Rect[] rects = new Rect[] { rect };

        Bitmap[] bmpArray = decodeRegions(this.source, rects);
        Bitmap bmp = bmpArray[0];
        if (bmp != null) {
            this.source = new RawBytes(bmp, 0);
            // The size is taken straight from the cropped bitmap, so getWidth and getHeight need
            // no later decode.
            this.mWidth = bmp.getWidth();
            this.mHeight = bmp.getHeight();
            return;
        }

        throw new LuaError(1000, "Error", "Failed to crop image");
    }

    public final void scale(float factor) {

        // Scales both axes by the same factor. For example, factor 0.5 on a 200 by 100 image
        // yields 100 by 50.
        Bitmap bmp = decodeBitmap(false);
        if (bmp == null) {
            throw new LuaError(1000, "Error", "Failed to scale image. Unable to decode source bitmap");
        }

        Matrix matrix = new Matrix();
        matrix.setScale(factor, factor);
        // The filter flag set to true resamples with bilinear filtering instead of nearest-pixel
        // sampling.
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        if (bitmap != null) {
            this.source = new RawBytes(bitmap, 0);
            this.mWidth = bitmap.getWidth();
            this.mHeight = bitmap.getHeight();
            return;
        }

        throw new LuaError(1000, "Error", "Failed to scale image.");
    }

    /**
     * Re-encodes the image as PNG (format 0) or JPEG (any other format)
     * 
     * @param format
     * @param quality
     *            between 0 and 1
     * @exception LuaError
     *                in case of any error
     */
    public final void compress(int format, float quality) {

        Bitmap bmp = decodeBitmap(false);
        if (bmp == null) {
            throw new LuaError(1000, "Error", "Failed to compress image. Unable to decode source bitmap");
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // JPEG is the default, so any format value other than 0 encodes as JPEG.
        Bitmap.CompressFormat bmpFormat = Bitmap.CompressFormat.JPEG;

        // Limit bounds
        if (quality > 1) {
            // Clamps quality to 0..1 before it is mapped to the 0..100 scale of Bitmap.compress.
            quality = 1;
        } else if (quality < 0) {
            quality = 0;
        }
        
        if (format == 0) bmpFormat = Bitmap.CompressFormat.PNG;

        // For example, quality 0.85 becomes 85, and 0.857 truncates to 85. PNG is lossless and
        // ignores the quality value.
        boolean result = bmp.compress(bmpFormat, (int) (quality * 100), stream);
        if (result) {
            // mimeType still holds the value from the decode of the previous source until
            // decodeBitmap runs again.
            this.source = new RawBytes(stream.toByteArray(), 0);
            // The sizes are reset to -1 so that getWidth and getHeight decode bounds from the new
            // bytes lazily.
            this.mWidth = this.mHeight = -1;
        } else {
            throw new LuaError(1000, "Error", "Failed to compress image.");
        }
    }

    /**
     * Create a new rotated bitmap of image with specified angle and replaces it with old one
     * 
     * @param values
     *            angle as Double at index 1
     * 
     * @exception LuaError
     *                in case of invalid arguments
     */
    public final void rotate(Object[] values) {

        // The angle is read from values[1]. With fewer than two entries the call raises LuaError
        // 100.
        if (values.length > 1) {

            Object value = null;
            float angle = 0; // Zero degrees default

            // nil or unconvertible angles leave value null and are rejected below
            if ((values[1] != null) && (values[1] != LuaNil.nil)) {
                // convertValue is expected to return a Double here, which is then narrowed to a
                // float angle.
                value = CommonUtil.convertValue(values[1], 1);
                if (value != null) {
                    angle = (float) ((Double) value).doubleValue();
                }
            }

            if (value == null) {
                throw new LuaError(101, "Error", "Invalid angle type  passed to rotate,Expected:Type-Double");
            }
            KonyApplication.getKonyLoggerInstance().log(0, "Image", "Rotation Angle" + angle);
            
            // Only exactly 0, 360 and -360 return early. Angles such as 90 or 720 still build a
            // new bitmap.
            if (Math.abs(angle) == 0 || Math.abs(angle) == 360) { //means does nothing so don't create new Bitmap unnecessarily 
                return;
            }

            Bitmap originalBitmap = null;
            Bitmap newBitmap = null;

            try {
                // Fetch the bitmap
                originalBitmap = decodeBitmap(false);

                if (originalBitmap != null) {
                    // Create the matrix object
                    Matrix matrix = new Matrix();
                    // Set the rotation angle in degrees
                    matrix.setRotate(angle);
                    // For angles that are not multiples of 90 the bounding box grows. For example,
                    // a 100 by 100 image rotated 45 degrees becomes about 141 by 141. The filter
                    // flag is false, so pixels are sampled without smoothing.
                    newBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix,
                            false);

                    // The source is replaced only when createBitmap returned a different object.
                    // The original is not recycled, since it may still be shared. Decode and memory
                    // failures are only logged, and the image stays unchanged.
                    if (newBitmap != null && newBitmap != originalBitmap) {

                        this.source = new RawBytes(newBitmap, 0);
                        this.mWidth = newBitmap.getWidth();
                        this.mHeight = newBitmap.getHeight();
                    }

                } else {
                    KonyApplication.getKonyLoggerInstance().log(0, "Image", "Unable to decode bitmap");
                }
            } catch (OutOfMemoryError e) {
                KonyApplication.getKonyLoggerInstance().log(0, "Image", e.getMessage());
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, "Image", e.getMessage());
            }

        } else {
            throw new LuaError(100, "Error", "Invalid no of parameters passed to rotate()");
        }
    }
    
    /**
     * Posts a message with what=1 and the callback as obj to the main handler, with the status id
     * under key0 and the text under key1. Only LuaNil.nil suppresses the message. A null callback,
     * which writeToMediaGallery passes when it received no table, is still posted.
     */
    public static void sendStatus(Object successCallback, int aStatusID,
            String aStatus) {
        if (successCallback != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = successCallback;
            Bundle data = new Bundle(2);
            data.putSerializable("key0", aStatusID);
            data.putSerializable("key1", aStatus);
            msg.setData(data);
             KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }

    /**
     * Same message shape as sendStatus, but the bundle carries only the saved path, under key0.
     */
    public static void sendSuccess(Object successCallBack, String aStatus) {
        if (successCallBack != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = successCallBack;
            Bundle data = new Bundle(1);
            data.putSerializable("key0", aStatus);
            msg.setData(data);
             KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }

    /**
     * Validates the optional parameter table, then checks the image, permission, free space and
     * mount state in that order. Each failed check is reported through onFailure, and if all pass
     * an ImageWriteThread is started. The method returns before the file is written.
     */
    public final void writeToMediaGallery(Object paramTable) {
        LuaTable ct = null;
        Object albumObj = null;
        Object nameObj = null;
        Object overwriteObj = null;
        Object extensionObj = null;
        Object success = null;
        Object failure = null;
        String albumName = null;
        String imageName = null;
        boolean overwrite = false;
        String extension = null;

        // check for paramtable values
        if (paramTable != null && paramTable instanceof LuaTable) {
            ct = (LuaTable) paramTable;
            albumObj = ct.getTable("albumName");
            // Absent keys come back as LuaNil.nil and keep their defaults, while present keys of
            // the wrong type throw LuaError 100.
            if (albumObj != LuaNil.nil) {
                if (albumObj instanceof String) {
                    albumName = (String) albumObj;
                } else {
                    throw new LuaError(100, "Error", "Invalid albumName passed to writeToMediaGallery()");
                }
            }
            nameObj = ct.getTable("imageName");
            if (nameObj != LuaNil.nil) {
                if (nameObj instanceof String) {
                    imageName = (String) nameObj;
                } else {
                    throw new LuaError(100, "Error", "Invalid imageName  passed to writeToMediaGallery()");
                }
            }

            overwriteObj = ct.getTable("overwrite");
            if (overwriteObj != LuaNil.nil) {
                overwriteObj = CommonUtil.parseBooleanOrNull(overwriteObj);
                if (overwriteObj == null) {
                    throw new LuaError(100, "Error", "Invalid overwrite type passed to writeToMediaGallery()");
                }
                overwrite = (Boolean) overwriteObj;
            }

            extensionObj = ct.getTable("extensionType");
            if (extensionObj != LuaNil.nil) {

                // For example, extensionType 1 converts to 1.0 and gives jpg, 0.7 truncates to 0
                // and gives png, and 2 throws. Without the key, extension stays null.
                extensionObj = CommonUtil.convertValue(extensionObj, 1);
                if (extensionObj == null) {
                    throw new LuaError(100, "Error", "Invalid extension  passed to writeToMediaGallery()");
                } else {

                    int extTypeVal = ((Double) extensionObj).intValue();

                    switch (extTypeVal) {
                        case 0:
                            extension = "png";
                            break;

                        case 1:
                            extension = "jpg";
                            break;

                        default:
                            throw new LuaError(100, "Error", "Invalid extensionType  passed to writeToMediaGallery()");
                    }
                }
            }

            success = ct.getTable("onSuccess");
            if (success != LuaNil.nil && !(success instanceof Function)) {
                throw new LuaError(100, "Error", "Invalid onSuccess callback  passed to writeToMediaGallery()");
            }

            failure = ct.getTable("onFailure");
            if (failure != LuaNil.nil && !(failure instanceof Function)) {
                throw new LuaError(100, "Error", "Invalid onFailure callback  passed to writeToMediaGallery()");
            }
        }
        // check for image
        Bitmap image = this.decodeBitmap(false);
        if (image == null) {
            sendStatus(failure, 3, "INVALID IMAGE OBJECT");
            return;
        }

        int permState;
        try {
            // Only a return value of 50002 continues. Any other value ends the method without a
            // callback, and an exception reports 50001 to onFailure.
            permState = RuntimePermissions.ensurePermission(1536, "denied");
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, "Image", "handlePermissionsSync Permission Denied");
            sendStatus(failure, 50001, "Insufficient permissions");
            return;
        }

        if (permState == 50002) {
            boolean isExternalMounted = true;
            boolean isEnoughSpace = false;

            // check for memory: require twice the bitmap size
            File storageLoc = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
            long minSpace = 2;
            long usableSpace = storageLoc.getUsableSpace();
            // Requires more than twice the bitmap's in-memory size. For example, a 1000 by 1000
            // ARGB_8888 bitmap has a byte count of 4,000,000, so more than 8,000,000 usable bytes
            // are needed. A usable space of 0 always fails.
            if (usableSpace != 0 && usableSpace > (image.getByteCount() * minSpace)) {
                isEnoughSpace = true;
            }

            if (!isEnoughSpace) {
                sendStatus(failure, 2, "Insufficient external storage memory");
                return;
            }

            String extState = Environment.getExternalStorageState();
            if (!(Environment.MEDIA_MOUNTED).equals(extState)) {
                isExternalMounted = false;
            }

            if (!isExternalMounted) {
                sendStatus(failure, 3, "EXTERNAL STORAGE IS NOT WRITABLE");
                return;
            }
            // The thread receives the decoded bitmap and both callbacks. Results come back from
            // that thread through sendSuccess or sendStatus.
            new ImageWriteThread(image, albumName, imageName, overwrite, extension, success, failure).start();
        }
    }

    /**
     * Looks up a gallery image by name and optional album. It returns a script RawBytes wrapping
     * the image's Uri, or null when permission does not return 50002 or no image matches.
     */
    public static Object findImageInGallery(Object paramTable) {
        Object result = null;
        LuaTable ct = null;
        Object obj = null;
        ct = (LuaTable) paramTable;

        String imageName = null;
        String albumName = null;

        // imageName mandatory
        obj = ct.getTable("imageName");
        // A missing or non-string imageName throws LuaError 100, while albumName may be omitted.
        if (obj != LuaNil.nil && obj instanceof String) {
            imageName = (String) obj;
        } else {
            throw new LuaError(100, "Error", "ImageName is not specified/Invalid ImageName passed to kony.image.findImageInGallery()");
        }

        obj = ct.getTable("albumName");
        if (obj != LuaNil.nil) {
            if (obj instanceof String) {
                albumName = (String) obj;
            } else {
                throw new LuaError(100, "Error", "Inavalid albumname passed to kony.image.findImageInGallery()");
            }
        }

        int permState = RuntimePermissions.ensurePermission(512, "permissionsDenied");
        if (permState == 50002) {

            Uri uri = ImageHelper.findImageUri(albumName, imageName);
            if (uri != null) {
                return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { uri });
            }
        }
        return result;
    }

    /**
     * Background writer that saves one bitmap through ImageHelper.saveToGallery. A non-null path
     * goes to onSuccess. A null path or any exception goes to onFailure with status 3.
     */
    final class ImageWriteThread extends Thread {

        private Bitmap bitmap;
        private Object successCallback;
        private Object failureCallback;
        private String albumName;
        private String imageName;
        private Boolean overwrite;
        private String extension;

        public ImageWriteThread(Bitmap aImage, String aAlbumName, String aImageName, boolean aOverWrite, String aExtension, Object sCallBack, Object fCallBack) {

            this.bitmap = aImage;
            this.failureCallback = fCallBack;
            this.successCallback = sCallBack;
            this.albumName = aAlbumName;
            this.imageName = aImageName;
            this.overwrite = aOverWrite;
            this.extension = aExtension;
        }

        @Override
        public final void run() {
            try {
                // Runs off the calling thread, so the save does not block whoever called
                // writeToMediaGallery. Callbacks reach the script only through handler messages.
                String imgPath = ImageHelper.saveToGallery(this.bitmap, this.albumName, this.imageName, this.overwrite, this.extension);
                if (imgPath != null) {
                    sendSuccess(this.successCallback, imgPath);
                } else {
                    sendStatus(this.failureCallback, 3, "Failed to insert/update the image");
                }

            } catch (FileNotFoundException fe) {
                sendStatus(this.failureCallback, 3, fe.getMessage());
            } catch (IOException ie) {
                sendStatus(this.failureCallback, 3, ie.getMessage());
            } catch (Exception e) {
                sendStatus(this.failureCallback, 3, e.getMessage());
            }
        }
    }
}
