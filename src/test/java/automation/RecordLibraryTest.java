package automation;

import static org.junit.Assert.assertEquals;

import com.solvavo.js.api.AppScript;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** kony.media Record objects (009 RecordLibrary, index style, over MediaRecorder) as an app script uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecordLibraryTest {
	private final AppScript app = new AppScript();

	@Test
	public void recordsIntoTheGivenFileAndRejectsAMissingPath() throws Exception {
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("Record", new RecordLibrary());
		File dir = Files.createTempDirectory("js").toFile();
		// The script must get through stop before start, a second start, then stop and release
		// without throwing, because probe.done comes only after them.
		String script = "var r = new kony.media.Record('" + new File(dir, "a.3gp").getPath() + "');"
				+ "r.stopRecording(); r.startRecording(); r.startRecording(); r.stopRecording(); r.releaseMedia();"
				+ "probe.done('ok');"
				+ "try { new kony.media.Record(); } catch (e) { probe.bad(e.message); }";
		app.run(libraries, dir, script);
		assertEquals(app.message, 0, app.status);
		assertEquals("[done:ok, bad:Recording file path not passed]", app.seen.toString());
	}
}
