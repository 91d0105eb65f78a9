/*
 * Wraps an image held as RawBytes and exposes it to the JavaScript layer for decoding, cropping,
 * splitting, scaling, rotating, compressing, encoding, saving to the device gallery and looking it
 * up there. Each constructor sets rawBytes and jsObjectId. Most of them then run normalizeSource,
 * which decodes the content once, applies orientation correction for two content types and stores
 * the result as a Bitmap. The width, height and mimeType fields cache what the last decode saw,
 * with -1 meaning unknown; each edit replaces rawBytes and updates or resets that cache. Gallery
 * saves validate options, check permission and storage on the calling thread, then write on a
 * GalleryWriter thread. Results are reported through callbacks posted to the activity handler.
 */
package app.animation;

import android.annotation.SuppressLint;
import android.app.RecoverableSecurityException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.BlockingRunnable;
import com.solvavo.api.util.CommonUtil;
import app.network.ImageHelper;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * Image object visible to scripts; all state lives in rawBytes plus the size and mime cache filled
 * by decode.
 */
public class KonyImage extends KonyJSObject {

    /**
     * Current image content; every operation reads it and each edit replaces it with a new
     * RawBytes instead of changing the old one.
     */
    private RawBytes rawBytes;
    /**
     * MIME type reported by the last decode; null when the content was a Bitmap (type 1004), when
     * decoding failed, or when there is no content.
     */
    private String mimeType;
    /**
     * Cached height and width; -1 means not yet known, and getHeight/getWidth then run a
     * bounds-only decode to fill them.
     */
    private int height = -1;
    private int width = -1;

    /**
     * The long argument is stored as jsObjectId, as in every other constructor, and
     * normalizeSource throws LuaError 1000 when the bytes are null or do not decode.
     */
    public KonyImage(RawBytes raw, long timeout){
        this.rawBytes = raw;
        this.jsObjectId = timeout;
        this.normalizeSource();
    }

    /** Creates the image from the drawable resolved for the given name. */
    public KonyImage(String source, long timeout){
        // When the resolved drawable is not a BitmapDrawable or has no bitmap, rawBytes stays null
        // and normalizeSource then throws LuaError 1000.
        Drawable d = Skin.toDrawable(source);
        if (d instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)d;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null)
            {
                rawBytes = new RawBytes(bitmapDrawable.getBitmap(), 0);
            }
        }
        this.jsObjectId = timeout;
        this.normalizeSource();
    }

    public KonyImage(KonyImage source, long timeout){
        // Shares the source's RawBytes reference rather than copying it; normalizeSource then
        // replaces this object's reference with one wrapping the decoded bitmap.
        this.rawBytes = source.rawBytes;
        this.jsObjectId = timeout;
        this.normalizeSource();
    }

    public KonyImage(Bitmap bitmap, long timeout){
        this.rawBytes = new RawBytes(bitmap, 0);
        this.jsObjectId = timeout;
        this.normalizeSource();
    }

    /**
     * Validates the content by a full decode, which also fills width, height and mimeType. For
     * content types 1003 and 1005 it passes the original content and the decoded bitmap to
     * ImageHelper.correctOrientation and caches the size of the bitmap that comes back. In every
     * successful case the content is replaced by the Bitmap. Null content or a failed decode
     * throws LuaError 1000.
     */
    private void normalizeSource(){
        boolean success = true;
        if (rawBytes == null){
            success = false;
        }else{
            Bitmap b = this.decode(false);
            if (b == null){
                success=false;
            }else{
                int type = rawBytes.getContentType();
                if (type == 1003
                        ||
                        type == 1005
                ){
                    // The corrected bitmap can have different dimensions from the decoded one, so
                    // width and height are read again here rather than kept from decode.
                    b = ImageHelper.correctOrientation(this.rawBytes.getContent(), b);
                    this.width = b.getWidth();
                    this.height = b.getHeight();
                }
                this.rawBytes = new RawBytes(b, 0);
            }

        }
        if (!success){
            throw new LuaError(1000, "Error", "Unable to create image from given raw bytes");
        }
    }


    /**
     * Snapshots a rendered widget's view. A widget in the backup state is rejected. When drawing
     * fails, the error is logged and both rawBytes and jsObjectId stay unset; normalizeSource is
     * not run, so width and height remain -1.
     */
    public KonyImage(LuaWidget widget, long timeout){
        int state = widget.getWidgetState();
        if (state == LuaWidget.KONY_WIDGET_BACKUP)
        {
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        }
        View v = widget.getWidget();
        Bitmap bitmap = null;
        try {
            // For a FlexNativeView the drawing cache is enabled just long enough to copy it into a
            // new bitmap; other views are drawn onto a fresh ARGB_8888 bitmap of their current
            // size.
            if (v instanceof FlexNativeView) {
                v.setDrawingCacheEnabled(true);
                bitmap = Bitmap.createBitmap(v.getDrawingCache());
                v.setDrawingCacheEnabled(false);
            } else {
                bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas();
                canvas.setBitmap(bitmap);
                v.draw(canvas);
            }
        } 
        catch (OutOfMemoryError e) {
            KonyApplication.getKonyLoggerInstance().log(2, "Image", "OutOfMemoryError");
            bitmap = null;
        }
        catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "Image", e.getMessage());
            bitmap = null;
        }
        if (bitmap != null) {
            rawBytes = new RawBytes(bitmap, 0);
            this.jsObjectId = timeout;
        }
    }

    /**
     * Captures only the on-screen part of the widget. It renders the whole window's root view and
     * cuts out the widget's global visible rectangle. When no part of the widget is visible, it
     * logs and returns with rawBytes unset.
     */
    public KonyImage(LuaWidget widget, long timeout, byte crop){
        int state = widget.getWidgetState();
        if (state == LuaWidget.KONY_WIDGET_BACKUP)
        {
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        }
        final View v = widget.getWidget();
        // A one-element array lets the runnable hand its bitmap back to this thread, since locals
        // captured by an anonymous class must be final.
        final Bitmap[] result = new Bitmap[1];
        final Rect visibleRect = new Rect();
        boolean visible = v.getGlobalVisibleRect(visibleRect);
        if (!visible)
        {
            KonyApplication.getKonyLoggerInstance().log(2, "Image", "Cannot create image from widget that is out of bounds");
            return;
        }
        BlockingRunnable task = new BlockingRunnable(new Runnable() {
            @Override
            public final void run() {
                try {
                    // The rectangle is in window coordinates, so for a visible rect of (10, 20,
                    // 110, 220) the crop starts at (10, 20) and is 100 by 200 pixels.
                    int width =  visibleRect.right - visibleRect.left;
                    int height = visibleRect.bottom - visibleRect.top;
                    View view = KonyMain.getActContext().getWindow().getDecorView().getRootView();
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    view.draw(canvas);
                    result[0] = Bitmap.createBitmap(bitmap, visibleRect.left, visibleRect.top, width, height);
                }
                catch (OutOfMemoryError e) {
                    KonyApplication.getKonyLoggerInstance().log(2, "Image", "OutOfMemoryError");
                    result[0] = null;
                }
                catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(2, "Image", e.getMessage());
                    result[0] = null;
                }
            }
        });
        // Drawing must happen on the main thread; waitUntilDone blocks the caller until the
        // runnable has filled result[0] or left it null.
        KonyMain.runOnMainThread((Runnable) task);
        task.waitUntilDone();
        if (result[0] != null) {
            rawBytes = new RawBytes(result[0], 0);
            this.jsObjectId = timeout;
        }
    }

    /**
     * Returns the image bytes in the requested format (1 for JPEG, 0 for PNG), re-encoding at
     * quality 1.0 only when the current mime type differs. decode(true) reads only bounds and
     * mimeType. Content type 1004 leaves mimeType null, so any format other than -1 triggers
     * compression, and unknown formats fall back to JPEG. The result is a new RawBytes object
     * created through the JS VM from the current content.
     */
    public final RawBytes encodeAs(int format) {
        this.decode(true);
        if(format!=-1 && mimeType==null){//Case when format is specified and mimeType is not available
            compress(format, 1.0f);
        }else if(format==1 && (!mimeType.equalsIgnoreCase("image/jpeg") && !mimeType.equalsIgnoreCase("image/jpg"))){//Case when format is specified as jpeg/jpg and current mimeType is not jpeg/jpg
            compress(format, 1.0f);
        }else if(format==0 && !mimeType.equalsIgnoreCase("image/png")){//Case when format is specified as PNG and current mimeType is not png
            compress(format, 1.0f);
        }
        return (RawBytes) KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{rawBytes.getContent()});        
    }

    /**
     * Runs a full decode on every call; for byte or stream content this produces a new Bitmap each
     * time and also refreshes the cached size and mime type.
     */
    public final Bitmap getBitmap(){
        return this.decode(false);
    }

    public final int getWidth() {
        if (this.width == -1) {
            this.decode(true);
        }
        return this.width;
    }


    public final int getHeight() {
        if (this.height == -1) {
            this.decode(true);
        }
        return this.height;
    }

    /**
     * With skipAutoScaling true, BitmapFactory runs with inJustDecodeBounds, so it returns null
     * and only fills the size and mime type; with false it returns the decoded bitmap. Type 1004
     * content is already a Bitmap, type 1005 is a byte array, and every other type is read through
     * openStream. The local width, height and mimeType always overwrite the fields at the end, so
     * a failed decode leaves -1, -1 and null.
     */
    private Bitmap decode(boolean skipAutoScaling) {

        int width = -1;
        int height = -1;
        String mimeType = null;

        Bitmap bitmap = null;
        // No content: reset the cache so callers see unknown size.
        if (rawBytes == null){
            this.width = -1;
            this.height = -1;
            this.mimeType = null;
            return null;
        }
        int type = rawBytes.getContentType();
        if (type == 1004)
        {
            bitmap = (Bitmap) rawBytes.getContent();
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        else if (type == 1005)
        {
            byte[] bvalue = (byte[]) rawBytes.getContent();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = skipAutoScaling;
            bitmap = BitmapFactory.decodeByteArray(bvalue, 0, bvalue.length, options);
            width = options.outWidth;
            height = options.outHeight;
            mimeType = options.outMimeType;
        }
        else
        {
            InputStream inputStream = null;
            try {
                inputStream = rawBytes.openStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = skipAutoScaling;
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                width = options.outWidth;
                height = options.outHeight;
                mimeType = options.outMimeType;
            } catch (IOException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "Image", "Unable to decode bitmap bounds: " + e);
                mimeType = null;
            }
            finally {
                CommonUtil.closeQuietly(inputStream);
            }
        }
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        return bitmap;
    }

    /**
     * Cuts the image into x columns by y rows; values of 0 or less are treated as 1. Region sizes
     * use integer division, so leftover pixels on the right and bottom are dropped. For example,
     * width 101 with x = 2 gives two 50-pixel columns starting at 0 and 50, and pixel column 100
     * is not included.
     */
    public static KonyImage[] split(KonyImage source, int x, int y) {
        
        if (x <= 0){
            x=1;
        }
        if (y <= 0){
            y=1;
        }
        
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int eachRegionWidth = srcWidth/x;
        int regionHeight = srcHeight/y;
        Rect[] sRegion = new Rect[x*y];
        int idx=0;
        // Column-major order: the outer loop walks columns, so the tile at column i, row j ends up
        // at index i * y + j.
        for (int i=0;i<x;i++) {
            for (int j=0;j<y;j++) {
                Rect r = new Rect();
                r.left = i * eachRegionWidth;
                r.top = j * regionHeight;
                // right and bottom hold width and height, not edges, which is the convention
                // decodeRegions expects.
                r.right = eachRegionWidth;
                r.bottom = regionHeight;
                sRegion[idx++] = r;
            }
        }
        return KonyImage.cropRegions(source, sRegion);
    }

    /**
     * Returns null for a null source or an empty region array. Otherwise each cropped bitmap is
     * wrapped in a RawBytes object and then in a new Image object, both created through the JS VM.
     * The output order matches the region order.
     */
    public static KonyImage[] cropRegions(KonyImage source, Rect[] region) {
        if (source == null || region.length == 0 ){
            return null;
        }else{
            
            Bitmap[] results = decodeRegions(source.rawBytes, region);
            
            KonyImage[] images = new KonyImage[results.length];
            for (int i = 0; i < results.length; ++i ){
                Bitmap bitmap = results[i];
                
                RawBytes rb = (RawBytes) KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{bitmap});

                KonyImage img = (KonyImage) KonyJSVM.createJSObject("voltmx.image.Image", new Object[]{rb});
                images[i] = img;
            }

            return images;
        }
    }

    /**
     * Bitmap content (type 1004) is cropped directly with Bitmap.createBitmap. Byte or stream
     * content goes through a shareable BitmapRegionDecoder, so only the requested areas are
     * decoded. Any setup failure or null crop throws LuaError 1000, so a returned array never
     * contains nulls.
     */
    private static Bitmap[] decodeRegions(RawBytes rawBytes, Rect[] region) {
        Bitmap fullBitmap = null;
        BitmapRegionDecoder decoder = null;
        int type = rawBytes.getContentType();
        if (type == 1004)
        {
            fullBitmap = (Bitmap) rawBytes.getContent();
        }
        else if (type == 1005)
        {
            byte[] bvalue = (byte[]) rawBytes.getContent();
            try {
                decoder = BitmapRegionDecoder.newInstance(bvalue, 0, bvalue.length, true);
            } catch (IOException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "Image", "Failed to crop Image: " + e);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }
        }
        else
        {
            InputStream inputStream = null;
            try {
                inputStream = rawBytes.openStream();
                decoder = BitmapRegionDecoder.newInstance(inputStream, true);
            } catch (IOException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "Image", "Failed to crop Image: " + e);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            } finally {
                // The input stream is closed as soon as the decoder has been created, before any
                // region is decoded.
                CommonUtil.closeQuietly(inputStream);
            }
        }
        if (fullBitmap == null && decoder == null){
            throw new LuaError(1000, "Error", "Failed to crop iamge");
        }
        
        // each region holds its width and height in right and bottom
        Bitmap [] results = new Bitmap[region.length];
        for (int i=0; i < results.length; ++i){
            Rect r = region[i];
            Bitmap cropped =  null;
            if (fullBitmap != null){ // from bitmap
                cropped = Bitmap.createBitmap(fullBitmap, r.left, r.top, r.right, r.bottom);
            }else if (decoder != null){ // from input source
                // Converts width/height form into edge coordinates: left 50, top 0, width 50,
                // height 100 becomes Rect(50, 0, 100, 100).
                Rect cr = new Rect(r.left, r.top, r.left + r.right, r.top + r.bottom);
                cropped = decoder.decodeRegion(cr, null);
            }
            if (cropped == null){
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }
            results[i] = cropped;
        }
        
        return results;
    }

    /**
     * Despite the Rect constructor, the last two arguments are kept as width and height, matching
     * decodeRegions. The cropped bitmap becomes the new content and its size is cached.
     */
    public final void crop(int x, int y, int width, int height) {
        Rect r = new Rect(x, y, width, height);
        Bitmap[] results = decodeRegions(this.rawBytes, new Rect[]{r});
        Bitmap result = results[0];
        if (result != null){
            this.rawBytes = new RawBytes(result, 0);
            this.width = result.getWidth();
            this.height = result.getHeight();
        }else{
            throw new LuaError(1000, "Error", "Failed to crop image");
        }
    }

    /**
     * Scales both axes by the same factor with bitmap filtering, so 200x100 at 0.5 becomes 100x50.
     * The cached size is taken from the new bitmap, and a failed decode throws LuaError 1000.
     */
    public final void scale(float resize) {
        Bitmap bitmap = this.decode(false);
        if (bitmap == null) {
            throw new LuaError(1000, "Error", "Failed to scale image. Unable to decode source bitmap");
        }
        Matrix matrix = new Matrix();
        matrix.setScale(resize, resize);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (scaledBitmap != null) {
            this.rawBytes = new RawBytes(scaledBitmap, 0);
            this.width = scaledBitmap.getWidth();
            this.height = scaledBitmap.getHeight();
        } else {
            throw new LuaError(1000, "Error", "Failed to scale image.");
        }
    }

    /**
     * Re-encodes the decoded bitmap into a byte array. Format 0 gives PNG and any other value
     * gives JPEG. Quality is clamped to 0..1 and scaled to an integer percent by truncation, so
     * 0.755 becomes 75. PNG encoding ignores the quality value.
     */
    public final void compress(int format, float quality) {
        Bitmap bitmap = this.decode(false);
        if (bitmap == null) {
            throw new LuaError(1000, "Error", "Failed to compress image. Unable to decode source bitmap");
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap.CompressFormat f = Bitmap.CompressFormat.JPEG;
        if (quality > 1.0f) {
            quality = 1.0f;
        } else if (quality < 0.0f) {
            quality = 0.0f;
        }
        if (format == 0) {
            f = Bitmap.CompressFormat.PNG;
        }
        boolean result = bitmap.compress(f, (int) (quality * 100.0f), stream);
        if (result) {
            this.rawBytes = new RawBytes(stream.toByteArray(), 0);
            // The new bytes have not been decoded yet, so the size cache is reset and the next
            // getWidth/getHeight reads the bounds again.
            this.width = -1;
            this.height = -1;
        } else {
            throw new LuaError(1000, "Error", "Failed to compress image.");
        }
    }
    
    /**
     * args[1] carries the angle; with fewer than two arguments this throws LuaError 100, and a nil
     * or non-numeric angle throws LuaError 101. Angles of 0 or ±360 return without change, while
     * other full turns such as 720 are still applied. Decode and rotation failures, including
     * OutOfMemoryError, are only logged and leave the image unchanged.
     */
    public final void rotate(Object[] args) {
        float angle = 0;

            if (args.length > 1) {

                Object obj = args[1];
                if (obj != null && obj != LuaNil.nil) {

                    obj = CommonUtil
                            .convertValue(obj, 1);
                    if (obj != null) {
                        // CommonUtil.convertValue with type 1 is relied on to return a Double
                        // here, and the cast assumes it.
                        angle = ((Double) obj).floatValue();
                    }
                } else {
                    obj = null;
                }
                if (obj == null) {
                    throw new LuaError(101, "Error",
                            "Invalid angle type  passed to rotate,Expected:Type-Double");
                }
                KonyApplication.getKonyLoggerInstance().log(0, "Image",
                        "Rotation Angle" + angle);
            } else {
                throw new LuaError(100, "Error",
                        "Invalid no of parameters passed to rotate()");
            }
            if (Math.abs(angle) == 0 || Math.abs(angle) == 360) {
                return;
            }
        try {
        Bitmap bitmap = this.decode(false);
        if (bitmap != null) {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        // Rotation grows the bitmap to the rotated bounding box, so 200x100 at 90 degrees becomes
        // 100x200; filtering is off for this transform.
        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        // Content is replaced only when a distinct bitmap came back; when the same instance is
        // returned, the old content and cached size stay as they are.
        if (b != null && b != bitmap) {
            this.rawBytes = new RawBytes(b,0);
            this.width = b.getWidth();
            this.height = b.getHeight();
        }
        
        }else {
            KonyApplication.getKonyLoggerInstance().log(0, "Image", "Unable to decode bitmap");
        }
        } catch (OutOfMemoryError e) {
            KonyApplication.getKonyLoggerInstance().log(0, "Image", e.getMessage());
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, "Image", e.getMessage());
        }
    }

    /**
        Calls onFailure callback with the given error code and message
        Meant to be used only in writeToMediaGallery
         *
         * @param callback
         * @param errorCode
         * @param errorMessge
     */
    public static void notifyFailure(Object callback, final int errorCode, final String errorMessge)
    {
        // A LuaNil callback means none was given, so nothing is posted; any other value, including
        // null, is sent as the message object for the handler to dispatch.
        if(callback!=LuaNil.nil)
        {
            final Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;

            Bundle bundle = new Bundle(2);
            // The handler receives the error code under key0 and the message under key1;
            // notifySuccess uses key0 for the path instead.
            bundle.putSerializable("key0", errorCode);
            bundle.putSerializable("key1", errorMessge);        

            msg.setData(bundle);

            KonyMain.getActContext().getHandler().sendMessage(msg);
        }
    }

    /**
        Calls onSuccess callback with the path of the saved image
        Meant to be used only in writeToMediaGallery
     *
     * @param callback
     * @param imagePath
     */
    public static void notifySuccess(Object callback, final String imagePath)
    {
        if(callback!=LuaNil.nil)
        {
            final Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;

            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", imagePath);
            msg.setData(bundle);

            KonyMain.getActContext().getHandler().sendMessage(msg);
        }
    }

    /**
        Checks whether the primary external volume is available
     *
     * @return boolean
     */
    @SuppressLint("NewApi")
    public static boolean hasExternalPrimaryVolume(){
        // MediaStore.getExternalVolumeNames exists only from API 29, hence the lint suppression.
        // In this class it is called only after an SDK_INT Q check, either directly or through the
        // short-circuit in saveToGallery.
        Set<String> vols = MediaStore.getExternalVolumeNames(KonyMain.getAppContext());
        if (vols.contains(MediaStore.VOLUME_EXTERNAL_PRIMARY)){
            return true;
        }
        return false;
    }

    /**
     * Validates the options table, decodes the bitmap, and checks permission, free space and mount
     * state on the calling thread. The write itself is handed to a GalleryWriter thread. Failures
     * go to onFailure with code 2 (space), 3 (invalid image, volume, mount or write), 4 (security)
     * or 50001 (permission). A missing or non-table property keeps every default.
     */
    public final void saveToGallery(Object property) {

        // GET THE PARAMETERS

        String albumName = null;
        String imageName = null;
        String extensionType = null;
        boolean overwrite = false;
        boolean handleRecoverableException = false;
        Object onsuccess = null;
        Object onfailure = null;

        if((property!=null)&&property instanceof LuaTable)
        {
            LuaTable table = (LuaTable)property;
            Object option =table.getTable("albumName");
            if (option != LuaNil.nil) {
                if (option instanceof String)
                {
                    albumName = (String)option;
                }
                else
                {
                    throw new LuaError(100, "Error", "Invalid albumName passed to writeToMediaGallery()");
                }
            }

            option=table.getTable("imageName");
            if(option!=LuaNil.nil){
                if (option instanceof String)
                {
                    imageName = (String)option;
                }
                else
                {
                    throw new LuaError(100, "Error", "Invalid imageName  passed to writeToMediaGallery()");
                }
            }

            option=table.getTable("overwrite");
            if(option!=LuaNil.nil){
                // parseBooleanOrNull returning null means the value could not be read as a
                // boolean, which is treated as invalid input.
                option = CommonUtil.parseBooleanOrNull(option);
                if(option!=null)
                {    
                    overwrite= Boolean.class.cast(option);
                }
                else
                {
                    throw new LuaError(100, "Error", "Invalid overwrite type passed to writeToMediaGallery()");
                }
            }

            // The extension is read from the extensionType entry of the table.
            option=table.getTable("extensionType");
            if(option!=LuaNil.nil){
                option = (Double)CommonUtil.convertValue(option, 1);
                if(option!=null)
                {
                    // The numeric value is truncated, so 0.7 maps to png and 1.9 maps to jpg;
                    // anything outside 0 and 1 after truncation is rejected.
                    int intype = ((Double)option).intValue();
                    if(intype==0)
                    {
                        extensionType = "png";
                    }
                    else if(intype==1)
                    {
                        extensionType = "jpg";
                    }
                    else
                        throw new LuaError(100, "Error", "Invalid extensionType  passed to writeToMediaGallery()");
                }
                else
                {
                    throw new LuaError(100, "Error", "Invalid extension  passed to writeToMediaGallery()");
                }
            }

            // handleRecoverableException is read only when overwrite is true, and an unreadable
            // value is logged rather than rejected.
            if(overwrite)
            {
                option=table.getTable("handleRecoverableException");
                if(option!=LuaNil.nil){
                    option = CommonUtil.parseBooleanOrNull(option);
                    if(option!=null)
                    {    
                        handleRecoverableException= Boolean.class.cast(option);
                    }
                    else
                    {
                        KonyApplication.getKonyLoggerInstance().log(2, "Image", "Invalid handleRecoverableException type passed to writeToMediaGallery()");
                    }
                }
            }

            onsuccess=table.getTable("onSuccess");
            if(onsuccess!=LuaNil.nil && !(onsuccess instanceof Function))
            {
                throw new LuaError(100, "Error", "Invalid onSuccess callback  passed to writeToMediaGallery()");
            }

            onfailure=table.getTable("onFailure");
            if(onfailure!=LuaNil.nil && !(onfailure instanceof Function))
            {
                throw new LuaError(100, "Error", "Invalid onFailure callback  passed to writeToMediaGallery()");
            }
        }
        // A full decode is needed here because the bitmap's byte count drives the space check and
        // the bitmap itself is handed to the writer.
        Bitmap bitmap = decode(false);
        if (bitmap == null) {
            notifyFailure(onfailure, 3, "INVALID IMAGE OBJECT");
            return;
        }

        // ENSURE PERMISSION
        int permissionType = 0;
        // From Android Q the code skips the runtime prompt and treats permission as granted
        // (50002); older versions prompt and use the returned value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            permissionType = 50002;
        else
        {
            try
            {
                permissionType = RuntimePermissions.ensurePermissionWithPrompt(1536, "denied");

            }catch(Exception e)
            {
                KonyApplication.getKonyLoggerInstance().log(0, "Image", "handlePermissionsSync Permission Denied");
                notifyFailure(onfailure, 50001, "Insufficient permissions");
                return;
            }
        }
        // Any result other than 50002 ends the call silently, without a failure callback.
        if (permissionType != 50002) {
            return;
        }


        //AVAILABLE MEMORY CHECK
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || hasExternalPrimaryVolume())
        {
            // Requires usable space in the public Pictures directory to be nonzero and strictly
            // more than twice the bitmap's in-memory size. A 1000x1000 ARGB_8888 bitmap uses
            // 4,000,000 bytes, so more than 8,000,000 bytes must be free.
            long externalAvailBytes = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()).getUsableSpace();
            if(!(externalAvailBytes!=0 && externalAvailBytes > 2*(bitmap.getByteCount())))
            {
               notifyFailure(onfailure, 2, "Insufficient external storage memory");
               return;
            }
        }
        else
        {
            notifyFailure(onfailure, 3, "External primary volume not available");
            return;
        }
        
        //STORAGE CHECK
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageWriteable;
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            mExternalStorageWriteable = true;
        }
        else
        {
            mExternalStorageWriteable = false;
        }
        if(!mExternalStorageWriteable)
        { 
            notifyFailure(onfailure, 3, "EXTERNAL STORAGE IS NOT WRITABLE");
            return;
        }

        // DISPATCH TO MEDIA GALLERY WRITER
        new GalleryWriter(bitmap, albumName, imageName, overwrite, extensionType, handleRecoverableException, onsuccess, onfailure).start();
    }

    /**
     * Requires a string imageName and accepts an optional string albumName; the param is cast to
     * LuaTable without a check. On success it returns a RawBytes object built from the found Uri.
     * It returns null when nothing is found, when permission is not 50002, or on Q and later when
     * the primary external volume is absent.
     */
    static public Object findInGallery(Object param) {
        LuaTable givenTable = (LuaTable)param;
        String imageName = null;
        Object valueParam =  givenTable.getTable("imageName");
        if(valueParam!=LuaNil.nil && valueParam instanceof String)
        {
            imageName = (String)valueParam;
        }
        else
        {
            throw new LuaError(100, "Error", "ImageName is not specified/Invalid ImageName passed to kony.image.findImageInGallery()");
        }

        String albumName = null;
        valueParam =  givenTable.getTable("albumName");

        if(valueParam!=LuaNil.nil)
        {
            if(valueParam instanceof String)
                albumName = (String)valueParam;
            else
                throw new LuaError(100, "Error", "Inavalid albumname passed to kony.image.findImageInGallery()");
        }

        int permissionType = 0;
        // The prompt is skipped only when both the app's target SDK and the device's SDK are at
        // least Tiramisu; otherwise the result of the prompt decides.
        if(KonyMain.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && KonyMain.mSDKVersion >= Build.VERSION_CODES.TIRAMISU)
        {
            permissionType = 50002;
        }else
        {
            permissionType = RuntimePermissions.ensurePermissionWithPrompt(512, "permissionsDenied");
        }
        if(permissionType== 50002)
        {
            Uri imageUrl = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (hasExternalPrimaryVolume())
                    imageUrl = ImageHelper.findImageUri(albumName, imageName);
            } else {
                imageUrl = ImageHelper.findImageUri(albumName, imageName);
            }

            if(imageUrl != null)
            {   
                return KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[] {imageUrl});
            }
			else
			{
				return null;
			}
        }
		
        return null;
    }

    // GALLERY WRITER THREAD
    final class GalleryWriter extends Thread
    {
        /**
         * Everything needed for the write is copied in at construction, so the thread does not
         * read the outer image's later state.
         */
        private Object successCallback;
        private Object failureCallback;
        private Bitmap bitmap;
        private String albumName;
        private String imageName;
        private Boolean overwrite;
        private String extensionType;
        private Boolean handleRecoverableException;
        private KonyImage outer;
        public GalleryWriter(Bitmap bitmap, String albumName, String imageName, boolean overwrite ,String extension, boolean handleRecovExcep, Object notifyOnSuccess, Object notifyOnFailure)
        {
            // GalleryWriter is an inner class, so each writer holds a reference to the KonyImage
            // that created it.
            outer = KonyImage.this;
            this.bitmap = bitmap;
            this.failureCallback = notifyOnFailure;
            this.successCallback = notifyOnSuccess;
            this.albumName = albumName;
            this.imageName = imageName;
            this.overwrite = overwrite; 
            this.extensionType = extension;
            this.handleRecoverableException = handleRecovExcep;
        }
        @Override
        public final void run()
        {
            // A non-null path reports success with that path; a null path reports failure code 3.
            try
            {
                String path = null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    path = ImageHelper.saveToGallery(bitmap, albumName, imageName, overwrite, extensionType);
                else
                    path = ImageHelper.saveToGallery(bitmap, albumName, imageName, overwrite, extensionType);
                if(path!=null)
                {
                    notifySuccess(successCallback, path);
                    return;
                }
                else
                    notifyFailure(failureCallback, 3, "Failed to insert/update the image");
            }
            catch (SecurityException secEx)
            {
                // RecoverableSecurityException exists only from Android Q, so the SDK check guards
                // the instanceof test on older devices.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && secEx instanceof RecoverableSecurityException)
                {
                    // no failure callback for a recoverable security exception
                    return;
                }
                // Any other security exception is reported as code 4 with the exception's message.
                notifyFailure(failureCallback, 4, secEx.getMessage());
            }
            catch (Exception e)
            {
                //FAILURE NOTIFY
                notifyFailure(failureCallback, 3, e.getMessage());
            }
        }
    }
}
