// Stand-in for SQLCipher for Android (net.sqlcipher 3.x), which ships native libraries for Android devices only.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
