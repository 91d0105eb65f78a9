/*
 * Reports an upload outcome: success flag, Uri, URL and int.
 */
package com.solvavo.api.ui;

import android.net.Uri;

public interface UploadCallback {
    void onUploadResult(boolean success, Uri uri, String url, int upload);
}
