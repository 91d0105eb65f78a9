package app.bridge;

import java.io.File;
import java.util.HashMap;

/** Remembers where each named image of a directory was looked up, so repeated pins reuse the File. */
public class ImageCache {
    private final HashMap<String, File> files = new HashMap<String, File>();

    /** The file of image name in dir (it may not exist; callers check exists()). */
    public synchronized File getCachedFile(String dir, String name) {
        String key = dir + File.separator + name;
        File file = files.get(key);
        if (file == null) {
            file = new File(dir, name);
            files.put(key, file);
        }
        return file;
    }
}
