/*
 * Wraps one java.io.File as a script-side object that reports properties by key and copies, moves,
 * renames, deletes, creates, lists, reads and writes it. The constructor decides once whether the
 * path lies on shared external storage outside the app's own external files directories. That flag
 * drives checkPermission, which many operations call before touching the disk, while copyTo and
 * moveTo test both ends themselves and call requirePermission. Paths that are empty, null or start
 * with the android.resource prefix are treated as read only and refused by every method that
 * changes the file system. Failures come back as null or false rather than as exceptions, often
 * with a log line.
 */
package com.solvavo.api.io;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.animation.RuntimePermissions;

public final class StorageFile extends KonyJSObject
{
    /**
     * After rename or moveTo succeeds this still holds the old path; moveTo hands back a new
     * object for the destination instead.
     */
    private File file = null;

    /**
     * True only for paths under the external storage root that are not inside one of the app's own
     * external files directories.
     */
    private boolean externalStorage;

    public StorageFile(String path, long jsThreadId)
    {
        file = new File(path);
        jsObjectId = jsThreadId;
        // Tested on the path string as given, while the File constructor below tests the absolute
        // path.
        externalStorage = isExternalPath(path);
    }

    public StorageFile(File file, long jsThreadId)
    {
        this.file = file;
        jsObjectId = jsThreadId;
        externalStorage = isExternalPath(file.getAbsolutePath());
    }

    public Object getTable(Object key)
    {
        // A null file, like an unknown key, yields null for every property.
        if (file == null) return null;
        Object result = null;
        String keyStr = ((String)key).intern();
        if (keyStr == "name")
        {
            result = file.getName();
        }
        else if (keyStr == "fullPath")
        {
            result = file.getAbsolutePath();
        }
        else if (keyStr == "parent")
        {
            result = file.getParent();
        }
        else if (keyStr == "readable")
        {
            // The readable and writable properties run checkPermission first; the name, path and
            // size properties do not.
            checkPermission();
            result = file.canRead();
        }
        else if (keyStr == "writable")
        {
            checkPermission();
            result = file.canWrite();
        }
        else if (keyStr == "modificationTime")
        {
            Calendar cal = new GregorianCalendar();
            // A missing file has lastModified 0, so the epoch is formatted here, in the default
            // time zone, using Date.toString form.
            cal.setTimeInMillis(file.lastModified());
            result = cal.getTime().toString();
        }
        else if (keyStr == "size")
        {
            // length is 0 for a missing file and is returned as a long.
            result = file.length();
        }
        return result;
    }

    public StorageFile copyTo(String targetDir, String newName)
    {
        if (targetDir == null || targetDir.length() == 0)
        {
            return null;
        }

        if (isRawPath(targetDir)) //check if the target location is raw folder
        {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  "cannot copy file to raw folder -- it is read only folder ");
            return null;
        }

        // Permission is requested if either end is on shared external storage; the target is
        // tested as the string passed, without resolving it.
        boolean src_ext = isExternalPath(file.getAbsolutePath());
        boolean dst_ext = isExternalPath(targetDir);
        if (src_ext || dst_ext)
        {
            requirePermission();
        }

        // copyEntry returns null on any failure, so no wrapper is created then.
        File dst = copyEntry(file, new File(targetDir), newName);
        if(dst != null)
        	return (StorageFile)KonyJSVM.createJSObject("voltmx.io.File", new Object[] { dst });
        else
        	return null;
    }

    /**
     * Copies a regular file, or a directory tree depth first, into dstDir under newName or the
     * source's own name, and returns the new top entry or null.
     */
    private File copyEntry(File src, File dstDir, String newName)
    {
        File dst = null;
        // A destination that is a regular file stops the copy before anything is opened.
        if (dstDir.isFile())
        {
            return dst;
        }

        if (src.isFile())
        {
            FileChannel in = null;
            FileChannel out = null;
            try
            {
                in = new FileInputStream(src).getChannel();
                // dst is set only after the input opens, so a missing source fails with dst still
                // null and only the exception is logged.
                dst = new File(dstDir, newName != null ? newName : src.getName());
                // Opening without append truncates an existing target of the same name.
                out = new FileOutputStream(dst).getChannel();
                // Transfer bytes from in to out
                out.transferFrom(in, 0, in.size());
            }
            catch (IOException e)
            {
                if(dst != null)
        			KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  "Failed to copy " +  src.getAbsolutePath() + " to " + dst.getAbsolutePath());
                KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  e + "");
                dst = null;
            }
            finally
            {
                CommonUtil.closeQuietly(in);
                CommonUtil.closeQuietly(out);
            }
        }
        else
        {
            boolean result = false;
            dst = new File(dstDir, newName != null ? newName : src.getName());
            // mkdir fails if the directory already exists or its parent is missing, so copying
            // onto an existing directory name returns null.
            result = dst.mkdir();
            if (result)
            {
                File[] children = src.listFiles();
                if (children != null)
                {
                    for (File child : children)
                    {
                        // Children keep their own names and their results are not checked, so the
                        // top directory is reported as copied even if a child fails.
                        copyEntry(child, dst, null);
                    }
                }
            }
            else
            {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  "Failed to copy " +  src.getAbsolutePath() + " to " + dst.getAbsolutePath());
                dst = null;
            }
        }
        return dst;
    }

    public StorageFile moveTo(String targetDir, String newName)
    {
        if (targetDir == null || targetDir.length() == 0) return null;

        if (isRawPath(targetDir))
        {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  "cannot move file to raw folder -- it is read only folder ");
            return null;
        }

        boolean src_ext = isExternalPath(file.getAbsolutePath());
        boolean dst_ext = isExternalPath(targetDir);
        if (src_ext || dst_ext)
        {
            requirePermission();
        }

        // With targetDir "/a", newName null and file "/b/x.txt", the destination is "/a/x.txt".
        File dst = new File(targetDir, newName != null ? newName : file.getName());
        // renameTo can fail, for example across file systems; then null is returned and this
        // object is unchanged.
        boolean result = file.renameTo(dst);
        if (result)
        {
            return (StorageFile)KonyJSVM.createJSObject("voltmx.io.File", new Object[] { dst });
        }
        return null;
    }

    public void remove(boolean recursive)
    {
        // The raw check uses the path as stored, not the absolute path.
        if (isRawPath(file.getPath())) //check if the file is in raw folder,can not delete file in raw path
        {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  "cannot remove file from raw folder -- it is read only folder ");
            return;
        }
        checkPermission();
        // A path that is neither file nor directory, such as a missing one, is left alone; delete
        // results are not reported.
        if (file.isFile())
        {
            file.delete();
        }
        else if (file.isDirectory())
        {
            if (recursive)
            {
                deleteRecursive(file);
            }
            else
            {
                // Without recursive, deleting a non-empty directory simply fails.
                file.delete();
            }
        }
    }

    private void deleteRecursive(File f)
    {
        if (f.isDirectory())
        {
            File[] children = f.listFiles();
            for (File child : children)
            {
                deleteRecursive(child);
            }
        }
        // Children go first because a directory must be empty before delete succeeds.
        f.delete();
    }

    public boolean rename(String name)
    {
        if (name == null || name.length() == 0)
        {
            return false;
        }

        // The raw check runs on the new name, not on the current path.
        if (isRawPath(name)) //check if the path where file is being renamed is read only
        {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  "cannot rename file in raw folder -- it is read only folder ");
            return false;
        }

        checkPermission();
        String parent = file.getParent();
        // The name is resolved against the current parent, so rename keeps the file in its
        // directory unless the name contains separators.
        return file.renameTo(new File(parent, name));
    }

    public boolean createNewFile()
    {
        checkPermission();
        try
        {
            if(isRawPath(file.getPath())) //check if the file is in raw folder
            {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  "cannot create file in raw folder -- it is read only folder ");
                return false;
            }
            else
                return file.createNewFile();
        }
        catch (IOException e)
        {
			KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  "Failed to create file " + file.getAbsolutePath());
            KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  e + "");
            return false;
        }
    }

    public boolean createDirectory()
    {
        if (isRawPath(file.getPath()))
        {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  "cannot create Directory to raw folder -- it is read only folder ");
            return false;
        }
        checkPermission(); // create a directory require write permission
        // mkdir creates a single level and returns false if the directory exists or its parent is
        // missing.
        return file.mkdir();
    }

    public boolean exists()
    {
        return file.exists();
    }

    public FileListObject listFiles()
    {
        checkPermission();
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            // File.listFiles gives null on an I/O error; an empty directory still yields a list of
            // length zero.
            if(files != null)
            	return (FileListObject)KonyJSVM.createJSObject("voltmx.io.FileList", new Object[] { files });
            else
            	return null;
        }
        return null;
    }

    public boolean isFile()
    {
        return file.isFile();
    }

    public boolean isDirectory()
    {
        return file.isDirectory();
    }

    public RawBytes readBytes()
    {
        checkPermission();
        // A missing, unreadable or non-regular file gives null; the wrapper is built from the File
        // itself, not from bytes read here.
        if (file.exists() && file.canRead() && file.isFile())
        {
            return (RawBytes)KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[] { file });
        }
        else
        {
            return null;
        }
    }

    public boolean write(Object data, boolean append)
    {
        if (isRawPath(file.getPath())) //check if the file is in raw folder
        {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  "cannot write file to raw folder -- it is read only folder ");
            return false;
        }

        checkPermission();
        // result starts true, so data that is neither a String nor raw bytes writes nothing and
        // still returns true.
        boolean result = true;
        if(data instanceof String)
        {
            result = writeString((String)data, append);
        }
        else if(data instanceof RawBytes)
        {
            RawBytes bytes = (RawBytes)data;
            try
            {
                // Only opening the stream is caught here; write failures inside writeStream are
                // logged there and come back as false.
                InputStream in = bytes.openStream();
                result = writeStream(in, append);
            }
            catch(IOException e)
            {
                result = false; // return false if stream can not be opened.
            }
        }
        return result;
    }

    private boolean writeString(String data, boolean append)
    {
        BufferedWriter writer = null;
        try
        {
            // FileWriter uses the platform default charset, and append false truncates the file
            // first.
            writer = new BufferedWriter(new FileWriter(file, append));
            writer.write(data);
        }
        catch (IOException e)
        {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  "Failed to write data to " + file.getAbsolutePath());
            KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  e + "");
            return false;
        }
        finally
        {
            // Closing the BufferedWriter flushes its buffer; true is returned only when write did
            // not throw.
            CommonUtil.closeQuietly(writer);
        }
        return true;
    }

    private boolean writeStream(InputStream in, boolean append)
    {
        // A file stream takes the channel route; any other stream is copied in 1024-byte blocks.
        if (in instanceof FileInputStream)
        {
            FileChannel inChannel = null;
            FileChannel out = null;
            try
            {
                inChannel = ((FileInputStream)in).getChannel();
                // With append set to true, the channel position starts at the end of the file.
                // transferFrom's position argument is absolute, so the channel's initial position
                // is passed to it.
                out = new FileOutputStream(file, append).getChannel();
                // For a 100-byte target with append, position is 100 and the new bytes land from
                // offset 100; without append the file is truncated and position is 0.
                out.transferFrom(inChannel, out.position(), inChannel.size());
            }
            catch (IOException e)
            {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  "Failed to write data to " + file.getAbsolutePath());
                KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  e + "");
                return false;
            }
            finally
            {
                CommonUtil.closeQuietly(inChannel);
                CommonUtil.closeQuietly(out);
            }
        }
        else
        {
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try
            {
                bis = new BufferedInputStream(in);
                bos = new BufferedOutputStream(new FileOutputStream(file, append));

                int read = 0;
                byte b[] = new byte[1024];
                // read returns -1 at the end; only the count actually read is written, so a final
                // block of 300 bytes writes 300, not 1024.
                while ((read = bis.read(b, 0, 1024)) != -1)
                {
                    bos.write(b, 0, read);
                }
            }
            catch (IOException e)
            {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  "Failed to write data to " + file.getAbsolutePath());
                KonyApplication.getKonyLoggerInstance().log(0, "KonyFile",  e + "");
                return false;
            }
            finally
            {
                CommonUtil.closeQuietly(bis);
                // Closing the buffered output flushes the last partial block into the file.
                CommonUtil.closeQuietly(bos);
            }
        }
        return true;
    }

    private static boolean isRawPath(String fullpath) //this method checks if the path is empty or an android.resource path.The file in such a path is read only
    {
        // A null path also counts as raw, so callers refuse it.
        if (fullpath == null || fullpath.length() == 0)
        {
            return true;
        }

        if (fullpath.startsWith("android.resource"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final void checkPermission()
    {
        if (externalStorage)
        {
        	int requestCode;
        	// The first request code is chosen only when both the app's target SDK and the device
        	// SDK are at least Android 13; otherwise the second is used.
        	if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && KonyMain.mSDKVersion >= Build.VERSION_CODES.TIRAMISU) { //change for Android targetSdk version 33
            	requestCode = 8192;
            }else{
            	requestCode = 1536;
            }
	        String msg = "Permission Denied to access external storage";
	        // Reached only for paths flagged as external at construction.
	        RuntimePermissions.ensurePermission(requestCode, msg);
        }
    }

    public final File getFile()
    {
        return file;
    }

    private static boolean isExternalPath(String path)
    {
        if (path != null)
        {
            // Each entry from getExternalFilesDirs may be null for an unavailable volume, hence
            // the null test; a path inside any of these app directories counts as not external
            // even though it sits under the external root.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            {
                File[] dirs = KonyMain.getAppContext().getExternalFilesDirs(null);
                for (File dir : dirs)
                {
                    if (dir != null && path.startsWith(dir.getAbsolutePath()))
                    {
                        return false;
                    }
                }
            }
            if (path.startsWith(StoragePaths.getExternalRootPath()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        // A null path is logged and treated as not external, so no permission is asked for it.
        KonyApplication.getKonyLoggerInstance().log(2, "KonyFile",  "file path is null");
        return false;
    }

    private static void requirePermission()
    {
    	int requestCode;
    	// Unlike checkPermission, the request code here depends on the device SDK alone, and the
    	// externalStorage flag is not consulted; callers decide when to call.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //change for Android targetSdk version 33
        	requestCode = 8192;
        }else{
        	requestCode = 1536;
        }
        String msg = "Permission Denied to access external storage";
        RuntimePermissions.ensurePermission(requestCode, msg);
    }
}
