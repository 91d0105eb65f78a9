package com.solvavo.api.db.sqlcipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each test gets a fresh database from create(); tearDown closes whichever handle the field holds
 * last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
public class KonySQLDatabaseTest {
    private IKonySQLDatabase db;

    @After
    public void tearDown() {
        if (db != null) db.close();
    }

    /**
     * Opens or creates "cipher.db" with the passphrase "secret" and keeps the handle in the field
     * so tearDown can close it.
     */
    private IKonySQLDatabase create() {
        db = new KonySQLDatabase().openOrCreateDatabase("cipher.db", "secret");
        db.execSQL("CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT, price REAL, data BLOB)");
        return db;
    }

    @Test
    public void storesAndReadsRowsWithTypedColumns() {
        create();
        db.execSQL("INSERT INTO item (name, price) VALUES (?, ?)", new Object[] {"tea", 2.5});
        // The only row has price 2.5, which is greater than 1.0, so exactly one row changes.
        int changed = db.compileStatement("UPDATE item SET name = ? WHERE price > ?")
                .executeUpdateDelete(db, null, new Object[] {"green tea", 1.0});
        assertEquals(1, changed);
        IKonySQLCursor cursor = db.rawQuery("SELECT id, name, price, data FROM item WHERE name = ?", new String[] {"green tea"});
        assertTrue(cursor.isInstanceOfAbstractWindowedCursor());
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.isLong(0));
        assertEquals(1.0, cursor.getLong(0));
        assertTrue(cursor.isString(cursor.getColumnIndex("name")));
        assertEquals("green tea", cursor.getString(1));
        assertTrue(cursor.isFloat(2));
        assertEquals(2.5, cursor.getFloat(2));
        // The data column is never written, so it reads as null, and a null column is not reported
        // as a blob.
        assertTrue(cursor.isNull(3));
        assertFalse(cursor.isBlob(3));
        cursor.close();
    }

    @Test
    public void rolledBackTransactionLeavesNoRow() {
        create();
        db.beginTransaction();
        db.compileStatement("INSERT INTO item (name) VALUES ('x')").executeInsert();
        // No success mark is set before ending the transaction, so the insert is discarded.
        db.endTransaction();
        IKonySQLCursor cursor = db.rawQuery("SELECT COUNT(*) FROM item", null);
        cursor.moveToFirst();
        assertEquals(0.0, cursor.getLong(0));
        cursor.close();
    }

    @Test
    public void sqlErrorsBecomeKonySQLException() {
        create();
        try {
            db.execSQL("INSERT INTO missing VALUES (1)");
            fail();
        } catch (IKonySQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("missing"));
        }
        db.close();
        // The same file is reopened with the same passphrase, now read-only, so any write must
        // throw.
        db = new KonySQLDatabase().openDatabase("cipher.db", "secret", true);
        try {
            db.compileStatement("DELETE FROM item").executeUpdateDelete(db, null, null);
            fail("read-only database accepted a write");
        } catch (KonySQLException expected) {
        }
    }

    @Test(expected = KonySQLException.class)
    public void openingAMissingDatabaseFails() {
        // Unlike openOrCreateDatabase, this must fail when the file was never created.
        new KonySQLDatabase().openDatabase("absent.db", "secret", false);
    }
}
