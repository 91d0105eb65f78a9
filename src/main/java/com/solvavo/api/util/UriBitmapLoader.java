package com.solvavo.api.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image behind a content/file/resource Uri.
 */
public final class UriBitmapLoader {

    private UriBitmapLoader() {
    }

    /** The decoded bitmap (options receive its size), or null when the Uri can't be read or isn't an image. */
    public static Bitmap decode(Uri uri, BitmapFactory.Options options) {
        if (uri == null) {
            return null;
        }
        // Declared outside the try so the finally block can close it.
        InputStream in = null;
        try {
            in = KonyMain.getAppContext().getContentResolver().openInputStream(uri);
            // openInputStream may answer null, and decodeStream answers null for data it cannot
            // decode, so both end as null.
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            if (in != null) {
                // A failed close is ignored; the decode result stands.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
