/*
 * Receives media-picker results and hands them to a JS callback by posting a message to the main
 * handler instead of calling the callback directly. Both overloads, for one item or several, build
 * the same message: what is 1, the callback is obj, and a bundle holds the media as a RawBytes JS
 * object or nil, the fixed code 50002, and the extra data under key0 to key2. Nothing is sent when
 * no callback was given.
 */
package com.solvavo.js.api;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.MediaPickerListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class MediaPickerCallback implements MediaPickerListener {

	private PhoneLib owner;
	private Function callback;

	MediaPickerCallback(PhoneLib owner, Function cb) {
		this.owner = owner;
		this.callback = cb;
	}

	@Override
	public final void onMediaPicked(boolean success, Uri imageUri, String data, int mediaType) {
		if (callback != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			// The capacity of 3 matches the three keys put below.
			Bundle bundle = new Bundle(3);
			Serializable jsObject = null;
			// A failed pick and a null URI both become nil, so the callback sees no media in
			// either case.
			if (success && imageUri != null) {
				jsObject = (Serializable) KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[] {imageUri});
			} else {
				jsObject = LuaNil.nil;
			}
			bundle.putSerializable("key0", jsObject);
			bundle.putSerializable("key1", 50002);
			bundle.putSerializable("key2", data);
			msg.setData(bundle);
			KonyMain.getMainHandler().sendMessage(msg);
		}
	}

	@Override
	public final void onMediaPicked(boolean success, List<Uri> imageUri, ArrayList<String> data, int mediaType) {
		if (callback != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle bundle = new Bundle(3);
			Serializable jsObject = null;
			// Here only a null list gives nil; the success flag is not consulted, and the whole
			// list becomes one RawBytes object.
			if (imageUri != null) {
				jsObject = (Serializable) KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[] {imageUri});
			} else {
				jsObject = LuaNil.nil;
			}
			bundle.putSerializable("key0", jsObject);
			bundle.putSerializable("key1", 50002);
			bundle.putSerializable("key2", data);
			msg.setData(bundle);
			KonyMain.getMainHandler().sendMessage(msg);
		}
	}
}
