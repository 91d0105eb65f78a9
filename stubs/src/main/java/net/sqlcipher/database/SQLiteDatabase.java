// Stand-in for SQLCipher for Android (net.sqlcipher 3.x): opens plain platform android.database.sqlite databases; the key is not applied.
package net.sqlcipher.database;

import android.content.Context;

import net.sqlcipher.AbstractWindowedCursor;
import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

public class SQLiteDatabase {
    public static final int OPEN_READWRITE = 0;
    public static final int OPEN_READONLY = 1;

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The real library loads its native code here; the platform SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    /**
     * The password is not applied, so the file is a plain SQLite database; SQLCipher encrypts it
     * with that key.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory,
            SQLiteDatabaseHook hook) {
        java.io.File parent = new java.io.File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return open(path, android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY, hook);
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags,
            SQLiteDatabaseHook hook) {
        int platformFlags = (flags & OPEN_READONLY) != 0 ? android.database.sqlite.SQLiteDatabase.OPEN_READONLY
                : android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
        return open(path, platformFlags, hook);
    }

    private static SQLiteDatabase open(String path, int platformFlags, SQLiteDatabaseHook hook) {
        SQLiteDatabase database;
        try {
            database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, platformFlags));
        } catch (android.database.SQLException e) {
            throw convert(e);
        }
        // Both hook calls run back to back with no key set between them, unlike SQLCipher.
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    static SQLException convert(android.database.SQLException e) {
        SQLException converted = e instanceof android.database.sqlite.SQLiteException
                ? new SQLiteException(e.getMessage()) : new SQLException(e.getMessage());
        converted.initCause(e);
        return converted;
    }

    /** Runs sql as is; the cipher pragmas and key statements have no meaning for the platform SQLite and are skipped when it refuses them. */
    public void rawExecSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            String lower = sql.trim().toLowerCase(java.util.Locale.ROOT);
            if (!lower.startsWith("pragma cipher") && !lower.startsWith("pragma key")) {
                throw convert(e);
            }
        }
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw convert(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw convert(e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new PlatformCursor(db.rawQuery(sql, selectionArgs));
        } catch (android.database.SQLException e) {
            throw convert(e);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(db.compileStatement(sql));
        } catch (android.database.SQLException e) {
            throw convert(e);
        }
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }

    /** Rows changed by the last INSERT, UPDATE or DELETE (callers reach it by reflection). */
    private int lastChangeCount() {
        android.database.Cursor c = db.rawQuery("SELECT changes()", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private static final class PlatformCursor extends AbstractWindowedCursor {
        PlatformCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
