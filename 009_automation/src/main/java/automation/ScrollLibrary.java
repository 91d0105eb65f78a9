/*
 * Offers scroll, scrollToWidget, scrollToTop and scrollToEnd under the kony.automation namespace,
 * selected by execute's index. Each case checks its arguments and converts the path table with
 * WidgetPathUtil. Scroll also reads two coordinates each from the second and fourth tables into
 * float arrays, so {10, 20} becomes 10.0f and 20.0f. No case here raises an error: arguments that
 * fail the checks break straight out, and every index ends in the same timeout sleep and a null
 * return.
 */
package automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ScrollLibrary implements Library
{
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return ScrollLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(final int n, final Object[] array) {
        switch (n) {
            case 0: {
                // Scroll needs exactly four non-nil tables. The loop reads entries 0 and 1 of the
                // second and fourth lists, so each needs at least two Double entries.
                if (array.length == 4 && array[0] != LuaNil.nil && array[0] instanceof LuaTable && array[1] != LuaNil.nil && array[1] instanceof LuaTable && array[2] != LuaNil.nil && array[2] instanceof LuaTable && array[3] != LuaNil.nil && array[3] instanceof LuaTable) {
                    final String[] stringArray = WidgetPathUtil.toStringArray(array[0]);
                    final Vector list = ((LuaTable)array[1]).list;
                    final Vector list2 = ((LuaTable)array[3]).list;
                    final float[] array2 = new float[2];
                    final float[] array3 = new float[2];
                    for (int i = 0; i < 2; ++i) {
                        array2[i] = (float)(double)(Double)list.get(i);
                        array3[i] = (float)(double)(Double)list2.get(i);
                    }
                    break;
                }
                break;
            }
            case 1: {
                // The other three cases only check that the first argument is a non-nil table;
                // their argument count is not checked.
                if (array[0] != LuaNil.nil && array[0] instanceof LuaTable) {
                    final String[] stringArray2 = WidgetPathUtil.toStringArray(array[0]);
                    break;
                }
                break;
            }
            case 2: {
                if (array[0] != LuaNil.nil && array[0] instanceof LuaTable) {
                    final String[] stringArray3 = WidgetPathUtil.toStringArray(array[0]);
                    break;
                }
                break;
            }
            case 3: {
                if (array[0] != LuaNil.nil && array[0] instanceof LuaTable) {
                    final String[] stringArray4 = WidgetPathUtil.toStringArray(array[0]);
                    break;
                }
                break;
            }
        }
        // Every index, valid or not, ends in this wait before returning null.
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
        return null;
    }
    
    static {
        ScrollLibrary.methodNames = new String[] { "scroll", "scrollToWidget", "scrollToTop", "scrollToEnd" };
    }
}
