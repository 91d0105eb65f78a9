/*
 * Single-method listener handed a boolean, a Uri, a string and an int through onFileChosen.
 */
package com.solvavo.api.ui;

import android.net.Uri;

public interface FileChooserCallback {
    void onFileChosen(boolean z, Uri uri, String str, int i);
}
