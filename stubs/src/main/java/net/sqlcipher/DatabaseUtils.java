// Stand-in for SQLCipher for Android (net.sqlcipher 3.x), which ships native libraries for Android devices only.
package net.sqlcipher;

import net.sqlcipher.database.SQLiteStatement;

public class DatabaseUtils {
    /** Binds value at the 1-based index by its Java type; other objects are bound as their text. */
    public static void bindObjectToProgram(SQLiteStatement prog, int index, Object value) {
        if (value == null) {
            prog.bindNull(index);
        } else if (value instanceof Double || value instanceof Float) {
            prog.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            prog.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            prog.bindLong(index, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof byte[]) {
            prog.bindBlob(index, (byte[]) value);
        } else {
            prog.bindString(index, value.toString());
        }
    }
}
