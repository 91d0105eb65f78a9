package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private byte[] jpegWithOrientation(Bitmap bitmap, int orientation) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        File file = folder.newFile("img.jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(out.toByteArray());
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void rotatesByTheExifOrientationOfTheOriginalBytes() throws Exception {
        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        byte[] data = jpegWithOrientation(wide, ExifInterface.ORIENTATION_ROTATE_90);
        Bitmap result = ImageHelper.correctOrientation(data, wide);
        assertEquals(20, result.getWidth());
        assertEquals(40, result.getHeight());
    }

    @Test
    public void leavesTheBitmapWhenThereIsNoOrientationOrNoUsableData() throws Exception {
        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        byte[] data = jpegWithOrientation(wide, ExifInterface.ORIENTATION_NORMAL);
        assertSame(wide, ImageHelper.correctOrientation(data, wide));
        assertSame(wide, ImageHelper.correctOrientation(new byte[] {1, 2, 3}, wide));
        assertSame(wide, ImageHelper.correctOrientation("not data", wide));
    }
}
