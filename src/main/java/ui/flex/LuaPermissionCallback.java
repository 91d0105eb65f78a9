/*
 * Adapts a Lua function to PermissionCallback: each result goes through
 * PermissionResult.sendResult, which queues the function on the app handler.
 */
package ui.flex;

import com.solvavo.vm.Function;

final class LuaPermissionCallback implements PermissionCallback {
    private Function function;

    LuaPermissionCallback(Function function) {
        this.function = function;
    }

    public final void onResult(int result) {
        PermissionResult.sendResult(function, result);
    }
}
