/*
 * Lua-callable function that handles a row selection: it reads row, section and a flag from
 * argument slots 1 to 3, passes them to the owning controller, then hands the same array to the
 * owner's selection callback when one is set.
 */
package app.recycler;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class RowSelectionFunction extends Function {
    private SegmentedWidgetController owner;

    RowSelectionFunction(SegmentedWidgetController owner) {
        this.owner = owner;
    }

    @Override
    public final Object[] execute(Object[] objects) throws Exception {
        // The casts throw ClassCastException if the Lua side passes non-Integer indices or a
        // non-Boolean flag.
        int n = (Integer) objects[1];
        int n2 = (Integer) objects[2];
        boolean b = (Boolean) objects[3];
        SegmentedWidgetController.access$600(this.owner, n, n2, b);
        final Object selectionFunction;
        if ((selectionFunction = this.owner.selectionFunction) != LuaNil.nil
                && selectionFunction != null) {
            // The array is rewritten in place, so the callback receives both indices after
            // IndexUtils.offsetIndex(…, 1), while slots 0 and 3 pass through unchanged.
            objects[1] = IndexUtils.boxIndex(n = IndexUtils.offsetIndex(n, 1));
            objects[2] = IndexUtils.boxIndex(n2 = IndexUtils.offsetIndex(n2, 1));
            ((Function) selectionFunction).execute(objects);
            return null;
        }
        return null;
    }
}
