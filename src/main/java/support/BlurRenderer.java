package support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws a blurred copy of a view over the view itself (in its overlay), with rounded corners.
 * The copy is taken again on the draw after it was attached or resized.
 */
public final class BlurRenderer {
    private static final int SCALE = 4;

    private View target;
    private float intensity;
    private int cornerRadius;
    private BlurDrawable overlay;
    private boolean dirty;
    private boolean capturing;

    /** intensity 0..100 maps to a blur radius of 0..25 (scaled-down) pixels. */
    public void attach(View target, float intensity, int cornerRadius) {
        if (this.target != target) {
            detach();
        }
        this.target = target;
        this.intensity = Math.max(0f, Math.min(100f, intensity));
        this.cornerRadius = cornerRadius;
        if (overlay == null) {
            overlay = new BlurDrawable();
            overlay.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.getOverlay().add(overlay);
        }
        dirty = true;
        target.invalidate();
    }

    public void detach() {
        if (target != null && overlay != null) {
            target.getOverlay().remove(overlay);
        }
        if (overlay != null && overlay.bitmap != null) {
            overlay.bitmap.recycle();
        }
        overlay = null;
        target = null;
    }

    public void updateLayout(int left, int top, int right, int bottom) {
        if (overlay == null) {
            return;
        }
        overlay.setBounds(0, 0, right - left, bottom - top);
        dirty = true;
    }

    /** Called after the view drew its content; takes the blurred copy when due. */
    public void draw() {
        if (target == null || overlay == null || capturing || !dirty) {
            return;
        }
        int width = target.getWidth() / SCALE;
        int height = target.getHeight() / SCALE;
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / SCALE, 1f / SCALE);
        capturing = true;
        overlay.visible = false;
        try {
            target.draw(canvas);
        } finally {
            overlay.visible = true;
            capturing = false;
        }
        boxBlur(bitmap, Math.round(intensity / 4f));
        if (overlay.bitmap != null) {
            overlay.bitmap.recycle();
        }
        overlay.bitmap = bitmap;
        dirty = false;
        overlay.invalidateSelf();
    }

    /** Two-pass box blur (horizontal then vertical) of the given radius, in place. */
    static void boxBlur(Bitmap bitmap, int radius) {
        if (radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        blurPass(pixels, out, w, h, radius, 1, w);
        blurPass(out, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages each line of `length` pixels (step apart); `lines` lines start `lineStep` apart. */
    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    private final class BlurDrawable extends Drawable {
        Bitmap bitmap;
        boolean visible = true;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        @Override
        public void draw(Canvas canvas) {
            if (!visible || bitmap == null || bitmap.isRecycled()) {
                return;
            }
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setScale(getBounds().width() / (float) bitmap.getWidth(), getBounds().height() / (float) bitmap.getHeight());
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawRoundRect(new RectF(getBounds()), cornerRadius, cornerRadius, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
