// Stand-in for SQLCipher for Android (net.sqlcipher 3.x), which ships native libraries for Android devices only.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
