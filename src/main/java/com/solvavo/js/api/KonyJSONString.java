/*
 * Carries a JSON text and its metadata table to the JS VM, which parses it and may bind a native
 * object handle through setJSObject. cleanup releases that handle through the VM and zeroes it. If
 * it is never called, finalize posts a release task to the JS task queue captured at construction.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSObjectReleaseTask;
import com.solvavo.vm.TaskQueue;
import com.solvavo.vm.LuaTable;

public class KonyJSONString {
    private String content = null;
    private LuaTable metaData = null;
    private long jsObject;
    private TaskQueue runtime = null;
    
    public KonyJSONString(String content, LuaTable metaData) {
        this.content = content;
        this.metaData = metaData;
        this.jsObject = 0;
        this.runtime = KonyMain.getJSTaskQueue();        
    }

    @Override
    public String toString() {
        return content;
    }
    
    public boolean parse() {
        return KonyMain.getVM().parse(this);
    }
    
    public void cleanup() {
        KonyMain.getVM().release(this);
        // Zeroing the handle stops finalize from posting a second release for the same object.
        this.jsObject = 0;
    }
    
    public String getContent() {
    	return content;
    }
    
    public LuaTable getMetaData() {
    	return metaData;
    }
    
    public void setJSObject(long obj) {
        this.jsObject = obj;
    }
    
    public long getJSObject() {
        return this.jsObject;
    }
    
    @Override
    protected void finalize() throws Throwable {
        if (jsObject != 0) {
            // The release is queued on the JS task queue instead of being done on the finalizer
            // thread.
            runtime.post(new JSObjectReleaseTask(jsObject));
        }
    }
}
