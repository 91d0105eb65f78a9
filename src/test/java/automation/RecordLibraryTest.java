package automation;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** kony.media Record objects (009 RecordLibrary, index style, over MediaRecorder) as an app script uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecordLibraryTest {
	private final List<String> seen = new ArrayList<String>();
	private int status = -1;
	private String message;

	private final JSLibrary probe = new JSLibrary() {
		public String getNameSpace() {
			return "probe";
		}

		public Object[] execute(String name, Object[] args) {
			seen.add(name + ":" + args[0]);
			return null;
		}
	};

	@Test
	public void recordsIntoTheGivenFileAndRejectsAMissingPath() throws Exception {
		KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
		KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("Record", new RecordLibrary());
		libraries.put("probe", probe);
		vm.initContext(libraries, null);
		File dir = Files.createTempDirectory("js").toFile();
		String script = "var r = new kony.media.Record('" + new File(dir, "a.3gp").getPath() + "');"
				+ "r.stopRecording(); r.startRecording(); r.startRecording(); r.stopRecording(); r.releaseMedia();"
				+ "probe.done('ok');"
				+ "try { new kony.media.Record(); } catch (e) { probe.bad(e.message); }";
		Files.write(new File(dir, "app.js").toPath(), script.getBytes("UTF-8"));
		vm.compileFile(dir.getPath(), "app.js", (msg, code, ex) -> {
			status = code;
			message = msg;
		});
		assertEquals(message, 0, status);
		assertEquals("[done:ok, bad:Recording file path not passed]", seen.toString());
	}
}
