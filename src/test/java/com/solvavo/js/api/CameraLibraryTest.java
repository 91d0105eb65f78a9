package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;

import java.io.File;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** voltmx.camera.releaseRawBytes as an app script sees it: a captured photo in the cache goes, with its thumbnail. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CameraLibraryTest {
	@Test
	public void releasingAPhotoDeletesItAndItsThumbnail() throws Exception {
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		File photo = new File(cache, "shot.jpg");
		// The thumbnail is named after the photo with "Thumb" appended. "other" must survive to
		// show that only these two files are deleted.
		File thumb = new File(cache, "shotThumb.jpg");
		File other = new File(cache, "other.jpg");
		for (File f : new File[] {photo, thumb, other}) {
			f.createNewFile();
		}
		final RawBytes raw = new RawBytes(Uri.fromFile(photo), 1003, 0L);
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("camera", new CameraLibrary());
		// This hands the RawBytes to the script, whatever function is called, since a script
		// cannot build one itself.
		libraries.put("shots", new JSLibrary() {
			public String getNameSpace() {
				return "shots";
			}

			public Object[] execute(String name, Object[] args) {
				return new Object[] {raw};
			}
		});
		AppScript app = new AppScript();
		app.run(libraries, "voltmx.camera.releaseRawBytes(shots.last()); probe.done(1);");
		assertEquals(app.message, 0, app.status);
		// Everything goes into one string so that a single failure shows all four results. The
		// done call proves the release did not throw.
		assertEquals("[done:1.0] false false true", app.seen + " " + photo.exists() + " " + thumb.exists() + " " + other.exists());
	}
}
