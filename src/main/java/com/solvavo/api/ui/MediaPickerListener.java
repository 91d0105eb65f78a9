package com.solvavo.api.ui;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Told what the media picker returned: one item, or several when multiple selection was asked for. */
public interface MediaPickerListener {
    /**
     * Single-selection result: one uri with its data string and media type.
     */
    void onMediaPicked(boolean success, Uri uri, String data, int mediaType);

    /**
     * Multiple-selection result: the lists take the place of the single uri and data.
     */
    void onMediaPicked(boolean success, List<Uri> uris, ArrayList<String> data, int mediaType);
}
