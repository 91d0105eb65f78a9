// Stand-in for SQLCipher for Android (net.sqlcipher 3.x): a cursor over a platform android.database.sqlite cursor.
package net.sqlcipher;

import android.database.CursorWrapper;

public abstract class AbstractWindowedCursor extends CursorWrapper implements Cursor {
    protected AbstractWindowedCursor(android.database.Cursor cursor) {
        super(cursor);
    }

    public boolean isBlob(int columnIndex) {
        return getType(columnIndex) == FIELD_TYPE_BLOB;
    }

    public boolean isString(int columnIndex) {
        return getType(columnIndex) == FIELD_TYPE_STRING;
    }

    public boolean isLong(int columnIndex) {
        return getType(columnIndex) == FIELD_TYPE_INTEGER;
    }

    public boolean isFloat(int columnIndex) {
        return getType(columnIndex) == FIELD_TYPE_FLOAT;
    }

    public boolean isNull(int columnIndex) {
        return getType(columnIndex) == FIELD_TYPE_NULL;
    }
}
