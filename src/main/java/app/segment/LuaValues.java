package app.segment;

import com.solvavo.android.KonyMain;

// Index conversion between the script's indices and the widget's 0-based ones: Lua apps count
// from 1, JS apps (camelCase property names) from 0.
public final class LuaValues {
    private LuaValues() {
    }

    // direction 0: script index -> 0-based index; 1: 0-based index -> script index
    public static int toIndex(int index, int direction) {
        if (KonyMain.usesCamelCaseKeys()) {
            return index;
        }
        // Lua indices count from 1, so toIndex(1, 0) gives 0 and toIndex(0, 1) gives 1. Any
        // direction other than 0 adds one.
        return direction == 0 ? index - 1 : index + 1;
    }
}
