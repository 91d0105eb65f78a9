// Stand-in for SQLCipher for Android (net.sqlcipher 3.x), which ships native libraries for Android devices only.
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException() {
        super();
    }

    public SQLException(String message) {
        super(message);
    }
}
