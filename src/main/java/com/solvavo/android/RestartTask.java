/*
 * Rebuilds the script runtime after CleanupTask. It stops any debug agent, disposes the current JS
 * context and drops queued handler messages 1 and 7. It then creates a fresh script context,
 * attaches a new debug agent when debugging is enabled and the app type is 3, initializes the VM
 * on that context and clears the restarting flag. For app type 0, the launch flags are also reset.
 */
package com.solvavo.android;

import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vmintf.KonyJSVM;

final class RestartTask implements Runnable {
    RestartTask(CleanupTask cleanupTask) {
    }
    
    public final void run() {
        if (AssetStreams.debugAgent != null) {
            AssetStreams.debugAgent.stop();
            AssetStreams.debugAgent = null;
        }
        KonyJSVM.disposeContext(ScriptEngine.getContext());
        KonyMain.getHandler().removeMessages(1);
        KonyMain.getHandler().removeMessages(7);
        System.gc();
        AssetStreams.createScriptContext();
        if ((AssetStreams.debugEnabled) && (KonyMain.getAppType() == 3)) AssetStreams.debugAgent = new JSDebugAgent(AssetStreams.scriptContext);
        KonyMain.getVM().initContext(AssetStreams.scriptContext, AssetStreams.debugAgent);
        AssetStreams.setRestarting(false);
        if (KonyMain.getAppType() == 0) {
            AssetStreams.initialized = false;
            AssetStreams.started = false;
            AssetStreams.launched = false;
        }
    }
}
