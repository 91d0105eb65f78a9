/*
 * Runs a script in KonyJavaScriptVM with UploadLibrary registered as Upload, then checks which
 * listeners the resulting UploadEventTarget keeps for each event. The keep library hands the
 * script's Upload object to Java, and the compileFile callback stores a status code that the test
 * expects to be 0.
 */
package ui.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadLibraryTest {
    /**
     * kept is filled by keep, and status stays -1 unless the compile callback runs.
     */
    private Object kept;
    private int status = -1;

    private final JSLibrary keep = new JSLibrary() {
        public String getNameSpace() {
            return "test";
        }

        // Any function name in the test namespace stores its first argument, so test.keep(u) hands
        // over the Upload object.
        public Object[] execute(String name, Object[] args) {
            kept = args[0];
            return null;
        }
    };

    @Test
    public void scriptRegistersListenersPerEvent() throws Exception {
        KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Upload", new UploadLibrary());
        libraries.put("test", keep);
        vm.initContext(libraries, null);
        File dir = Files.createTempDirectory("upload").toFile();
        // The script should leave two load listeners, one named and one anonymous, and one each
        // for progress and timeout through the on properties. It should leave nothing for the
        // unknown event bogus, or for error, whose listener is not a function.
        Files.write(new File(dir, "app.js").toPath(), ("var u = new Upload();\n"
                + "function onLoad() {}\n"
                + "u.addEventListener('load', onLoad);\n"
                + "u.addEventListener('load', function () {});\n"
                + "u.addEventListener('bogus', function () {});\n"
                + "u.addEventListener('error', 'not a function');\n"
                + "u.onprogress = function () {};\n"
                + "u.ontimeout = function () {};\n"
                + "test.keep(u);\n").getBytes("UTF-8"));
        vm.compileFile(dir.getPath(), "app.js", (msg, code, ex) -> status = code);
        assertEquals(0, status);
        UploadEventTarget upload = (UploadEventTarget) kept;
        assertEquals(2, upload.getListeners("load").size());
        assertEquals(1, upload.getListeners("progress").size());
        assertEquals(1, upload.getListeners("timeout").size());
        // An event with no accepted listener has no list at all, so getListeners gives null rather
        // than an empty list.
        assertNull(upload.getListeners("bogus"));
        assertNull(upload.getListeners("error"));
    }
}
