package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

/**
 * Loads an image from its URL (on a download thread). cleanup() (the restart) breaks off the loads
 * still running: they end without an image.
 */
public final class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();
    private final HashSet<HttpURLConnection> running = new HashSet<HttpURLConnection>();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /** The image at url, or null when it can't be had. */
    Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // The connection is listed before the blocking read, so cleanup() can disconnect it
            // mid-read and the load then ends without an image.
            synchronized (running) {
                running.add(connection);
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
                // It is removed after disconnect on every outcome, so the set only ever holds
                // loads still running.
                synchronized (running) {
                    running.remove(connection);
                }
            }
        }
    }

    public void cleanup() {
        synchronized (running) {
            for (HttpURLConnection connection : running) {
                connection.disconnect();
            }
            running.clear();
        }
    }
}
