/*
 * An AsyncTask that logs each lifecycle stage. In its background step it notifies the main
 * activity and logs the first URL. It returns no Drawable, so onPostExecute always receives null.
 */
package com.solvavo.api.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public final class ImageDownloadTask extends AsyncTask<String, Void, Drawable> {

    @Override
    protected final void onPreExecute() {
        KonyApplication.getKonyLoggerInstance().log(2, "ImageDownloadTask", "ImageDownloadTask started");
    }

    @Override
    protected final void onCancelled() {
        KonyApplication.getKonyLoggerInstance().log(2, "ImageDownloadTask", "ImageDownloadTask cancelled");
    }

    @Override
    protected final Drawable doInBackground(String... urls) {
        // The activity may be absent, in which case the notification is skipped.
        KonyMain mainActivityInstance = KonyMain.getActContext();

        if (mainActivityInstance != null) {
            mainActivityInstance.onBackgroundTaskStarted();
        }
        // Only the first URL is read; executing with no arguments throws
        // ArrayIndexOutOfBoundsException.
        KonyApplication.getKonyLoggerInstance().log(2, "ImageDownloadTask", "Downloading image from: " + urls[0]);

        return null;
    }

    @Override
    protected final void onPostExecute(Drawable result) {
        KonyApplication.getKonyLoggerInstance().log(2, "ImageDownloadTask", "ImageDownloadTask finished");
    }

}
