/*
 * Lets scripts drive a CollectionViewWidget under the kony.ui.CollectionView namespace:
 * createInstance builds the widget, and execute maps each method index to a call on the widget
 * found in args[0]. execute makes every operation run on the Android main thread, either directly
 * when already there or by posting a BlockingRunnable and waiting for it. runCollectionOperation
 * checks argument counts and types, converts script numbers from Double to int, and picks up an
 * optional animation argument. Results travel back through the shared lastResult field, which the
 * background path fills and which operations without a value of their own return as it stands.
 */
package com.solvavo.js.api;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.api.ui.BlockingRunnable;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import runtime.CollectionViewWidget;

public final class CollectionViewLibrary extends com.solvavo.libintf.JSLibrary {
    /**
     * The Runnable on the main thread writes this field and execute reads it after waitUntilDone
     * returns; runCollectionOperation also returns it for operations that produce no value.
     */
    private Object[] lastResult = null;
    /**
     * The position in this array is the operationIndex that runCollectionOperation switches on, so
     * the order here must match the case numbers below.
     */
    private static String[] methodNames = {"addAll", "addDataAt", "setData", "setDataAt",
            "removeAll", "removeDataAt", "addSectionAt", "removeSectionAt", "setSectionAt",
            "getVisibleItems", "getIndicesForVisibleItems", "appendLayoutDataAt"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.CollectionView";
    }

    /** new kony.ui.CollectionView(basic, layout, psp): the widget these methods take. */
    @Override
    public final Object createInstance(Object[] args) {
        return new CollectionViewWidget(WidgetLib.properties(args, "CollectionView"), WidgetLib.table(args, 1), WidgetLib.table(args, 2));
    }

    @Override
    public final Object[] execute(final int operationIndex, final Object[] args) {
        // When the caller is already on the main Looper's thread, the operation runs inline with
        // no posting or waiting.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return runCollectionOperation(operationIndex, args);
        } else {
            // Run on the main thread and block until the operation has finished
            BlockingRunnable runnable = new BlockingRunnable(new Runnable() {
                @Override
                public final void run() {
                    lastResult = runCollectionOperation(operationIndex, args);
                }
            });
            Handler h = new Handler(Looper.getMainLooper());
            h.post(runnable);
            runnable.waitUntilDone();
            return lastResult != null ? lastResult : null;
        }
    }

    private Object[] runCollectionOperation(int operationIndex, Object[] args) {
        switch (operationIndex) {
            case 0:
                // addAll needs the widget and a data table; an animation argument is used only
                // when exactly three arguments are passed. Every error in this switch uses code
                // 11001.
                if (args == null || args.length < 2) {
                    throw new LuaError("Invalid number of arguments to Segment addAll() method",
                            11001);
                } else if (args[0] instanceof CollectionViewWidget && args[1] instanceof LuaTable) {
                    Object anim = null;
                    if (args.length == 3)
                        anim = args[2];
                    ((CollectionViewWidget) args[0]).addAll((LuaTable) args[1], anim);
                } else {
                    throw new LuaError(
                            "Invalid type of arguments to CollectionView addAll() method", 11001);
                }
                break;
            case 1:
                // addDataAt chooses its form by argument count: exactly three gives a single
                // index, so (widget, data, 4.0) calls addDataAtIndex(data, 4); four or more pass
                // args[2] and args[3] as two indices to addDataAtSectionIndex, with an animation
                // only at exactly five.
                if (args == null || args.length < 3) {
                    throw new LuaError("Invalid number of arguments to CollectionView addDataAt method", 11001);
                } else if (args[0] instanceof CollectionViewWidget) {
                    if (args.length == 3) {
                        if (args[1] instanceof LuaTable && args[2] instanceof Double) {
                            ((CollectionViewWidget) args[0]).addDataAtIndex((LuaTable) args[1], ((Double) args[2]).intValue());
                        } else {
                            throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
                        }
                    } else {
                        // Double.intValue truncates, so 2.9 from a script becomes index 2.
                        if (args[1] instanceof LuaTable && args[2] instanceof Double && args[3] instanceof Double) {
                            Object anim = null;
                            if (args.length == 5) {
                                anim = args[4];
                            }
                            ((CollectionViewWidget) args[0]).addDataAtSectionIndex((LuaTable) args[1], ((Double) args[2]).intValue(), ((Double) args[3]).intValue(), anim);
                        } else {
                            throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
                        }
                    }
                } else {
                    throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
                }
                break;
            case 2:
                // setData passes the table in args[1], and an animation only when exactly three
                // arguments are given.
                if (args == null || args.length < 2) {
                    throw new LuaError("Invalid number of arguments to CollectionView setData() method", 11001);
                } else if (args[0] instanceof CollectionViewWidget && args[1] instanceof LuaTable) {
                    Object anim = null;
                    if (args.length == 3) {
                        anim = args[2];
                    }
                    ((CollectionViewWidget) args[0]).setData((LuaTable) args[1], anim);
                } else {
                    throw new LuaError("Invalid type of arguments to CollectionView setData() method", 11001);
                }
                break;
            case 3:
                // setDataAt follows the same count rule as addDataAt: three arguments select
                // setDataAtIndex, and four or more select setDataAtSectionIndex with two indices
                // and an optional fifth animation argument.
                if (args == null || args.length < 3) {
                    throw new LuaError("Invalid number of arguments to CollectionView setDataAt() method", 11001);
                } else if (args[0] instanceof CollectionViewWidget) {
                    if (args.length == 3) {
                        if (args[1] instanceof LuaTable && args[2] instanceof Double) {
                            ((CollectionViewWidget) args[0]).setDataAtIndex((LuaTable) args[1], ((Double) args[2]).intValue());
                        } else {
                            throw new LuaError("Invalid type of arguments to CollectionView setDataAt method", 11001);
                        }
                    } else {
                        if (args[1] instanceof LuaTable && args[2] instanceof Double && args[3] instanceof Double) {
                            Object anim = null;
                            if (args.length == 5) {
                                anim = args[4];
                            }
                            ((CollectionViewWidget) args[0]).setDataAtSectionIndex((LuaTable) args[1], ((Double) args[2]).intValue(), ((Double) args[3]).intValue(), anim);
                        } else {
                            throw new LuaError("Invalid type of arguments to CollectionView setDataAt  method", 11001);
                        }
                    }
                } else {
                    throw new LuaError("Invalid type of arguments to CollectionView setDataAt  method", 11001);
                }
                break;
            case 4:
                // removeAll needs only the widget; a second argument is passed as the animation
                // only when the length is exactly two.
                if (args == null || args.length <= 0) {
                    throw new LuaError("Invalid number of arguments to CollectionView removeAll() method", 11001);
                } else if (args[0] instanceof CollectionViewWidget) {
                    Object anim = null;
                    if (args.length == 2) {
                        anim = args[1];
                    }
                    ((CollectionViewWidget) args[0]).removeAll(anim);
                } else {
                    throw new LuaError("Invalid type of arguments to CollectionView removeAll() method", 11001);
                }
                break;
            case 5:
                if (args == null || args.length < 2) {
                    throw new LuaError("Invalid number of arguments to CollectionView removeDataAt() method", 11001);
                } else if (args[0] instanceof CollectionViewWidget) {
                    // Two arguments remove by a single index through removeAt; three or more use
                    // two index arguments plus an optional count.
                    if (args.length == 2) {
                        if (args[1] instanceof Double) {
                            ((CollectionViewWidget) args[0]).removeAt(((Double) args[1]).intValue());
                        } else {
                            throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);
                        }
                    } else {
                        if (args[1] instanceof Double && args[2] instanceof Double) {
                            // The count defaults to 1 and is replaced by args[3] when four or more
                            // arguments are given, so (widget, 0.0, 3.0) becomes
                            // removeDataAtSectionIndex(0, 3, 1, null) and (widget, 0.0, 3.0, 2.0)
                            // passes a count of 2.
                            int itemsCountInSpecifiedSection = 1;
                            if (args.length >= 4) {
                                if (args[3] instanceof Double) {
                                    itemsCountInSpecifiedSection = ((Double) args[3]).intValue();
                                } else {
                                    throw new LuaError("Invalid number of arguments to CollectionView removeAt method", 11001);
                                }
                            }
                            Object anim = null;
                            // The animation is taken only from a fifth argument, so a caller
                            // cannot give it without also giving the count.
                            if (args.length == 5) {
                                anim = args[4];
                            }
                            ((CollectionViewWidget) args[0]).removeDataAtSectionIndex(((Double) args[1]).intValue(), ((Double) args[2]).intValue(), itemsCountInSpecifiedSection, anim);
                        } else {
                            throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);
                        }
                    }
                } else {
                    throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);
                }
                break;
            case 6:
                if (args == null || args.length < 3) {
                    // addSectionAt takes a section table and a Double position; a fourth argument,
                    // when it is the last, is the animation.
                    throw new LuaError("Invalid number of arguments to CollectionView addSectionAt method", 11001);
                } else if (args[0] instanceof CollectionViewWidget && args[1] instanceof LuaTable && args[2] instanceof Double) {
                    Object anim = null;
                    if (args.length == 4) {
                        anim = args[3];
                    }
                    ((CollectionViewWidget) args[0]).addSectionAt((LuaTable) args[1], ((Double) args[2]).intValue(), anim);
                } else {
                    throw new LuaError("Invalid type of arguments to CollectionView addSectionAt method", 11001);
                }
                break;
            case 7:
                if (args == null || args.length < 2) {
                    throw new LuaError("Invalid number of arguments to CollectionView removeSectionAt method", 11001);
                } else if (args[0] instanceof CollectionViewWidget && args[1] instanceof Double) {
                    // As in removeDataAt, the number of sections defaults to 1 and is read from
                    // args[2] when present; a non-Double there raises the count error message.
                    int sectionCount = 1;
                    if (args.length >= 3) {
                        if (args[2] instanceof Double) {
                            sectionCount = ((Double) args[2]).intValue();
                        } else {
                            throw new LuaError("Invalid number of arguments to CollectionView removeSectionAt method", 11001);
                        }
                    }
                    Object anim = null;
                    // The animation comes only from a fourth argument, so a caller must also pass
                    // the section count to animate.
                    if (args.length == 4) {
                        anim = args[3];
                    }
                    ((CollectionViewWidget) args[0]).removeSectionAt(((Double) args[1]).intValue(), sectionCount, anim);
                } else {
                    throw new LuaError("Invalid type of arguments to CollectionView removeSectionAt method", 11001);
                }
                break;
            case 8:
                if (args == null || args.length < 3) {
                    throw new LuaError("Invalid number of arguments to CollectionView setSectionAt method", 11001);
                } else if (args[0] instanceof CollectionViewWidget && args[1] instanceof LuaTable && args[2] instanceof Double) {
                    Object anim = null;
                    if (args.length == 4) {
                        anim = args[3];
                    }
                    ((CollectionViewWidget) args[0]).setSectionAt((LuaTable) args[1], ((Double) args[2]).intValue(), anim);
                } else {
                    throw new LuaError("Invalid type of arguments to CollectionView.setSectionAt method", 11001);
                }
                break;
            case 9:
                // Cases 9 and 10 do no length check; their table result is returned directly, and
                // a first argument that is not a widget falls through to return lastResult.
                if (args[0] instanceof CollectionViewWidget) {
                    LuaTable result = ((CollectionViewWidget) args[0]).getVisibleItems();
                    return new Object[]{result};
                }
                break;
            case 10:
                if (args[0] instanceof CollectionViewWidget) {
                    LuaTable result = ((CollectionViewWidget) args[0]).getIndicesForVisibleItems();
                    return new Object[]{result};
                }
                break;
            case 11:
                // appendLayoutDataAt requires four arguments (the widget, a table and two Doubles)
                // and takes no animation argument.
                if (args == null || args.length < 4) {
                    throw new LuaError("Invalid number of arguments to CollectionView appendLayoutDataAt method", 11001);
                }
                if (args[0] instanceof CollectionViewWidget && args[1] instanceof LuaTable && args[2] instanceof Double && args[3] instanceof Double) {
                    ((CollectionViewWidget) args[0]).appendLayoutDataAt((LuaTable) args[1], ((Double) args[2]).intValue(), ((Double) args[3]).intValue());
                } else {
                    throw new LuaError("Invalid type of arguments to CollectionView appendLayoutDataAt method", 11001);
                }
                break;
            case 12:
                // scrollToItemAtIndex needs at least two arguments with a table in args[1].
                if (args == null || args.length < 2) {
                    throw new LuaError("Invalid number of arguments to CollectionView scrollToItemAtIndex method", 11001);
                } else if (!(args[1] instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to CollectionView scrollToItemAtIndex method", 11001);
                } else {
                    ((CollectionViewWidget) args[0]).scrollToItemAtIndex((LuaTable) args[1]);
                }
                break;
        }
        // Operations without a value of their own end here and return the lastResult field as it
        // currently stands; an index with no case also ends here.
        return lastResult;
    }
}
