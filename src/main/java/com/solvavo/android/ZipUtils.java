package com.solvavo.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive into a folder.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /** Entries whose path would leave the destination folder are refused. */
    public static void unzip(File zipFile, String destPath) throws IOException {
        // The canonical form resolves "..", symlinks and relative parts, so the check below
        // compares real locations.
        File dest = new File(destPath).getCanonicalFile();
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dest, entry.getName()).getCanonicalFile();
                // Path.startsWith compares whole name elements, so a sibling such as "destOther"
                // does not pass for "dest". The first entry that fails aborts the unpack, and
                // entries already written stay on disk.
                if (!target.toPath().startsWith(dest.toPath())) {
                    throw new IOException("zip entry outside the destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created even when the archive has no directory entries for
                // them.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(zip, out, buffer);
                }
            }
        }
    }

    /**
     * The buffer is shared across entries; a read on a ZipInputStream stops at the end of the
     * current entry.
     */
    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
    }
}
