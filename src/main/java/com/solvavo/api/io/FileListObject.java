/*
 * Wraps an array of files as a script-side object: the length key reports how many entries the
 * array holds, and getFileAt wraps one entry in a new file object created through the VM.
 */
package com.solvavo.api.io;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

public final class FileListObject extends KonyJSObject
{
    private File[] files = null;

    public FileListObject(File[] files, long jsObjectId)
    {
        this.files = files;
        this.jsObjectId = jsObjectId;
    }

    @Override
	public Object getTable(Object key)
    {
        Object result = null;
        String keyStr = ((String)key).intern();

        // Comparing with == works because intern returns the canonical instance, which is also the
        // one the literal uses; any other key yields null.
        if (keyStr == "length")
        {
            result = files != null ? files.length : 0;
        }
        return result;
    }

    public StorageFile getFileAt(int position)
    {
        // Only indexes 0 to length minus one are wrapped; with three files, position 3 or -1
        // returns null.
        if (position >= 0 && position < files.length)
        {
            return (StorageFile)KonyJSVM.createJSObject("voltmx.io.File", new Object[] { files[position] });
        }
        else
        {
            return null;
        }
    }
}
