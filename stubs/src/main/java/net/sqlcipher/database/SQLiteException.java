// Stand-in for SQLCipher for Android (net.sqlcipher 3.x), which ships native libraries for Android devices only.
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {
    public SQLiteException(String message) {
        super(message);
    }
}
