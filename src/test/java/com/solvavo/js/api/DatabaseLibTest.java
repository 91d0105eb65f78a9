package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** voltmx.db (DatabaseLib over DbSession and the SQLCipher layer) driven by a script. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
public class DatabaseLibTest {
    /**
     * This stays -1 if compileFile never calls back.
     */
    private int status = -1;

    @After
    public void tearDown() {
        // DatabaseLib keeps state across instances, so it is reset after each test.
        DatabaseLib.reset();
    }

    /** Runs the script, then what the script thread has queued; returns the script's global `out`. */
    private Object run(String script) throws Exception {
        KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("db", new DatabaseLib());
        vm.initContext(libraries, null);
        File dir = Files.createTempDirectory("js").toFile();
        // result() is appended so the test can read the global `out` after the queued work has
        // run.
        Files.write(new File(dir, "app.js").toPath(), (script + "\nfunction result() { return out; }").getBytes("UTF-8"));
        vm.compileFile(dir.getPath(), "app.js", (msg, code, ex) -> status = code);
        assertEquals(0, status);
        // Work queued by the scripts only runs when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        return vm.getFunction("result").execute(new Object[0])[0];
    }

    @Test
    public void syncStatementsReturnResultSetsAndAFailureRollsBack() throws Exception {
        Object out = run("var out = '';"
                + "var db = voltmx.db.openDatabaseSync('sync.db', '1.0', 'test', 1024);"
                + "voltmx.db.transaction(db, function (tx) {"
                + "  voltmx.db.executeSql(tx, 'CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT)');"
                + "  var ins = voltmx.db.executeSql(tx, 'INSERT INTO item (name) VALUES (?)', ['tea']);"
                + "  var rs = voltmx.db.executeSql(tx, 'SELECT id, name FROM item WHERE id = ?', [ins.insertId]);"
                + "  out += rs.rows.length + ':' + voltmx.db.sqlResultsetRowItem(tx, rs, 0).name + ':' + ins.rowsAffected;"
                + "}, null, function () { out += ':ok'; });"
                + "voltmx.db.transaction(db, function (tx) {"
                + "  voltmx.db.executeSql(tx, 'INSERT INTO item (name) VALUES (?)', ['coffee']);"
                + "  voltmx.db.executeSql(tx, 'INSERT INTO nosuch VALUES (1)');"
                + "}, function (err) { out += ':failed ' + err.code; });"
                + "voltmx.db.transaction(db, function (tx) {"
                + "  out += ':' + voltmx.db.executeSql(tx, 'SELECT name FROM item').rows.length;"
                + "});");
        // The first transaction gives 1 row, "tea", 1 row affected, then ":ok". The second fails
        // with code 0 and is rolled back. Because the "coffee" insert was rolled back, the last
        // count is 1, not 2.
        assertEquals("1:tea:1:ok:failed 0:1", out);
    }

    @Test
    public void asyncStatementsRunAfterTheCallbackInOrder() throws Exception {
        // openDatabase is the asynchronous variant, unlike openDatabaseSync above.
        Object out = run("var out = '';"
                + "var db = voltmx.db.openDatabase('async.db', '1.0', 'test', 1024);"
                + "voltmx.db.transaction(db, function (tx) {"
                + "  voltmx.db.executeSql(tx, 'CREATE TABLE t (v INTEGER)');"
                + "  voltmx.db.executeSql(tx, 'INSERT INTO t VALUES (?)', [7], function (tx, rs) {"
                + "    voltmx.db.executeSql(tx, 'SELECT v FROM t', null, function (tx, rs) { out += 'v=' + rs.rows[0].v; });"
                + "  });"
                + "  voltmx.db.executeSql(tx, 'BAD SQL', null, null, function (tx, e) { out += ':skip'; return false; });"
                + "  out += 'queued:';"
                + "}, function (e) { out += ':error'; }, function () { out += ':done'; });"
                + "voltmx.db.readTransaction(db, function (tx) {"
                + "  voltmx.db.executeSql(tx, 'DELETE FROM t');"
                + "}, function (e) { out += ':readonly ' + e.code; });");
        // Statement callbacks run only after the transaction function returns, so "queued:" comes
        // first. BAD SQL's error callback returns false, so the transaction goes on and ends with
        // ":done". The nested SELECT was queued after BAD SQL, so ":skip" comes before "v=7". A
        // DELETE in a read transaction fails with code 1.
        assertEquals("queued::skipv=7:done:readonly 1", out);
    }
}
