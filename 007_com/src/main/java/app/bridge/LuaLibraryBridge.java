/*
 * Exposes script-callable operations that act on an object passed in as the first argument. A call
 * enters through execute, which interns the method name and chooses a thread. Two names run at
 * once on the calling thread. Every other name is wrapped in a DispatchRunnable and posted with
 * KonyMain.runOnMainThread. Both paths end in dispatch, a chain of reference comparisons that
 * checks the argument count, casts params[0] to MapKeys and makes one call on it. The bridge keeps
 * no state between calls, so all lasting effects live in the MapKeys object the script passes in.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * A Kony JSLibrary that forwards named calls from script to the object passed
 * as the first argument. All calls except two are posted to the main thread.
 */
public class LuaLibraryBridge extends JSLibrary {

    /**
     * Built once, when the class is initialized, from the same StringDecoder and XorKey helpers
     * that dispatch uses to build its names.
     */
    public static final String bridgeKey = StringDecoder.decodeAlt("", (char) (XorKeyD.key() ^ 0x4EF71DA0), (char) (XorKeyB.key() ^ 0x5D60C6E4));

    @Override
    public String getNameSpace() {
        // StringDecoder runs again on every call, so each call returns a newly built string rather
        // than a cached one.
        return StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C603), (char) (XorKeyB.key() ^ 0x5D60C68D), (char) (XorKeyD.key() ^ 0x4EF71D97));
    }

    @Override
    public final Object[] execute(String method, Object[] params) {
        // Every later match uses ==, not equals, so names match only when both sides are the same
        // String instance. intern() maps the incoming name to the JVM's canonical instance, and
        // the names built by StringDecoder must resolve to that same instance for any branch to
        // fire.
        String interned = method.intern();
        // These two names are the only ones executed synchronously. Their effects are visible when
        // execute returns, and their LuaErrors reach the script caller.
        boolean isBinding = interned == StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x8DDD97F2), (char) (XorKeyB.key() ^ 0x5D60C6D7), (char) (XorKeyA.key() ^ 0x1311A353))
                || interned == StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x4EF71D24), (char) (XorKeyC.key() ^ 0x8DDD97CB), (char) (XorKeyA.key() ^ 0x1311A356));
        if (!isBinding) {
            // Posting returns before the work runs. The caller gets null, any value dispatch later
            // computes is dropped, and a LuaError thrown inside run is raised on the main thread
            // rather than returned to the script.
            KonyMain.runOnMainThread(new DispatchRunnable(this, interned, params));
            return null;
        }
        // On this path, argument errors surface directly to the caller as LuaError. A non-null
        // array comes back only from the branch that builds returnValue.
        return dispatch(interned, params);
    }

    /**
     * Runs the named operation on the object in params[0], after checking the argument count and types.
     */
    private Object[] dispatch(String interned, Object[] params) {
        // Stays null unless the single result-producing branch sets it, so unmatched names and
        // setter branches all return null.
        Object[] returnValue = null;
        // The branches are tested in order and only the first match runs. Because matching is by
        // identity, two branches built from the same string would leave the later one unreachable.
        if (interned == StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x1311A3C4), (char) (XorKeyC.key() ^ 0x8DDD9708), (char) (XorKeyA.key() ^ 0x1311A354))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char) (XorKeyD.key() ^ 0x4EF71D79), (char) (XorKeyB.key() ^ 0x5D60C6E0)), StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A383), (char) (XorKeyC.key() ^ 0x8DDD97B9)));

            // The null and count checks come before any indexing or cast, so a wrong count gives
            // LuaError 11001 instead of a NullPointerException or an index error. Element types
            // are not checked here, so a wrong type still fails with ClassCastException.
            if (params == null || params.length != 3) {
                throw new LuaError(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C65E), (char) (XorKeyD.key() ^ 0x4EF71D3F), (char) (XorKeyA.key() ^ 0x1311A352)),
                        11001);
            }
            // The value CommonUtil returns is cast to Double and truncated toward zero by
            // intValue. For example, 2.9 becomes 2 and -1.5 becomes -1.
            final int animated = ((Double) CommonUtil.ѡ0461ѡѡ0461ѡѡѡ(params[1], 1))
                    .intValue();
            // Unboxing the returned Boolean throws NullPointerException if CommonUtil hands back
            // null.
            final boolean caches = (Boolean) CommonUtil.ѡ0461ѡѡ0461ѡѡѡ(params[2], 0);
            ((MapKeys) params[0]).setIdWithFlag(animated, caches);
        } else if (interned == StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A3B2), (char) (XorKeyA.key() ^ 0x1311A350))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C6C2), (char) (XorKeyB.key() ^ 0x5D60C6E3)), StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A34A), (char) (XorKeyC.key() ^ 0x8DDD97B9)));

            // Needs exactly four arguments: the target, a table in params[1] that is cast without
            // a check, and two flags in params[2] and params[3].
            if (params == null || params.length != 4) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C67D), (char) (XorKeyA.key() ^ 0x1311A35F)), 11001);
            }
            // Both flags go through the same CommonUtil call with second argument 0, the same call
            // shape as the single flag in the first branch.
            final boolean animated = (Boolean) CommonUtil.ѡ0461ѡѡ0461ѡѡѡ(params[2], 0);
            final boolean caches = (Boolean) CommonUtil.ѡ0461ѡѡ0461ѡѡѡ(params[3], 0);
            ((MapKeys) params[0]).setTableFlags((LuaTable) params[1], animated, caches);
        } else if (interned == StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C6C6), (char) (XorKeyD.key() ^ 0x4EF71DA8), (char) (XorKeyB.key() ^ 0x5D60C6E3))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C689), (char) (XorKeyC.key() ^ 0x8DDD97BB)), StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C6B8), (char) (XorKeyD.key() ^ 0x4EF71D0C), (char) (XorKeyD.key() ^ 0x4EF71D91)));

            // Exactly two arguments. The table is forwarded with a fixed true, so the script
            // cannot choose that flag here.
            if (params == null || params.length != 2) {
                throw new LuaError(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C69B), (char) (XorKeyA.key() ^ 0x1311A364), (char) (XorKeyC.key() ^ 0x8DDD97BE)),
                    11001);
            }
            ((MapKeys) params[0]).setTable((LuaTable) params[1], true);
        } else if (interned == StringDecoder.decodeAlt("", (char) (XorKeyD.key() ^ 0x4EF71DF9), (char) (XorKeyB.key() ^ 0x5D60C6E6))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C618), (char) (XorKeyA.key() ^ 0x1311A356)), StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x4EF71DFA), (char) (XorKeyD.key() ^ 0x4EF71DDB), (char) (XorKeyA.key() ^ 0x1311A352)));

            // Exactly two arguments. params[1] is cast straight to String, so a number or
            // LuaNil.nil from script fails with ClassCastException, not LuaError.
            if (params == null || params.length != 2) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A373), (char) (XorKeyD.key() ^ 0x4EF71D91)), 11001);
            }
            ((MapKeys) params[0]).setString((String) params[1]);
        } else if (interned == StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x8DDD97BE), (char) (XorKeyC.key() ^ 0x8DDD9797), (char) (XorKeyC.key() ^ 0x8DDD97BF))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD97DB), (char) (XorKeyD.key() ^ 0x4EF71D97)), StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD97D8), (char) (XorKeyD.key() ^ 0x4EF71D92)));

            // Only the target is required. The table is passed only when there are exactly two
            // arguments and the second is not LuaNil.nil. With one argument, with (target, nil) or
            // with three arguments, setOptionalTable receives null.
            if (params == null || params.length < 1) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C6DD), (char) (XorKeyA.key() ^ 0x1311A353)), 11001);
            }
            ((MapKeys) params[0]).setOptionalTable(params.length == 2 && params[1] != LuaNil.nil ? (LuaTable) params[1] : null);
        } else if (interned == StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD970F), (char) (XorKeyD.key() ^ 0x4EF71D95))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x4EF71D08), (char) (XorKeyD.key() ^ 0x4EF71D85), (char) (XorKeyD.key() ^ 0x4EF71D92)), StringDecoder.decodeAlt("", (char) (XorKeyD.key() ^ 0x4EF71D6B), (char) (XorKeyB.key() ^ 0x5D60C6E4)));

            // Only params[0] is read. Extra arguments are accepted and ignored.
            if (params == null || params.length < 1) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C60E), (char) (XorKeyA.key() ^ 0x1311A353)), 11001);
            }
            // The only branch that fills returnValue, as a one-element array. The script sees it
            // only when execute handles this name synchronously, because the posted runnable
            // discards dispatch's result.
            returnValue = new Object[] {((MapKeys) params[0]).getResult() };
        } else if (interned == StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x8DDD9782), (char) (XorKeyC.key() ^ 0x8DDD97C2), (char) (XorKeyB.key() ^ 0x5D60C6E0))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x8DDD9714), (char) (XorKeyC.key() ^ 0x8DDD9758), (char) (XorKeyA.key() ^ 0x1311A350)), StringDecoder.decodeAlt("", (char) (XorKeyD.key() ^ 0x4EF71DFA), (char) (XorKeyC.key() ^ 0x8DDD97BF)));

            // Exactly one argument, the target itself. Any extra argument is rejected rather than
            // ignored.
            if (params == null || params.length != 1) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyD.key() ^ 0x4EF71D66), (char) (XorKeyD.key() ^ 0x4EF71D92)), 11001);
            }
            ((MapKeys) params[0]).reset();
        } else if (interned == StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x8DDD979C), (char) (XorKeyC.key() ^ 0x8DDD97D2), (char) (XorKeyC.key() ^ 0x8DDD97BF))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C624), (char) (XorKeyD.key() ^ 0x4EF71DF4), (char) (XorKeyB.key() ^ 0x5D60C6E7)), StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD97AE), (char) (XorKeyC.key() ^ 0x8DDD97B6)));

            // The instanceof test also rejects null and LuaNil.nil, so a missing table and an
            // explicit nil fail the same way. Arguments past index 1 are ignored.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD979A), (char) (XorKeyC.key() ^ 0x8DDD97BA)), 11001);
            }
            ((MapKeys) params[0]).setTableVisible((LuaTable) params[1], true);
        } else if (interned == StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A39E), (char) (XorKeyD.key() ^ 0x4EF71D97))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x4EF71DF4), (char) (XorKeyC.key() ^ 0x8DDD97B0), (char) (XorKeyB.key() ^ 0x5D60C6E2)), StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD97FC), (char) (XorKeyA.key() ^ 0x1311A35F)));

            // Any non-nil value is accepted and turned into text with toString. A Lua number
            // arriving as the Double 3.0, for example, is stored as "3.0".
            if (params == null || params.length <= 1 || (params[1] == null || params[1] == LuaNil.nil)) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD97C5), (char) (XorKeyB.key() ^ 0x5D60C6E5)), 11001);
            }
            ((MapKeys) params[0]).setTableOwner(params[1].toString());
        } else if (interned == StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C6C4), (char) (XorKeyD.key() ^ 0x4EF71D93))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A3F4), (char) (XorKeyC.key() ^ 0x8DDD97BC)), StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C633), (char) (XorKeyA.key() ^ 0x1311A379), (char) (XorKeyA.key() ^ 0x1311A351)));

            // Same guard as the visibility branch: at least two arguments and a real LuaTable in
            // params[1]. The call again passes a fixed true.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C6FA), (char) (XorKeyC.key() ^ 0x8DDD97BF)), 11001);
            }
            ((MapKeys) params[0]).setTableEnabled((LuaTable) params[1], true);
        } else if (interned == StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x1311A35E), (char) (XorKeyB.key() ^ 0x5D60C6F5), (char) (XorKeyB.key() ^ 0x5D60C6E0))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD97F9), (char) (XorKeyC.key() ^ 0x8DDD97BD)), StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x8DDD974D), (char) (XorKeyA.key() ^ 0x1311A3BE), (char) (XorKeyB.key() ^ 0x5D60C6E6)));

            // Same rule as the owner branch: null and LuaNil.nil are rejected, and any other value
            // is forwarded as its toString text.
            if (params == null || params.length <= 1 || (params[1] == null || params[1] == LuaNil.nil)) {
                throw new LuaError(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C68D), (char) (XorKeyA.key() ^ 0x1311A360), (char) (XorKeyC.key() ^ 0x8DDD97BA)), 11001);
            }
            ((MapKeys) params[0]).setTableOrder(params[1].toString());
        } else if (interned == StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x4EF71DAF), (char) (XorKeyA.key() ^ 0x1311A3C9), (char) (XorKeyD.key() ^ 0x4EF71D94))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A308), (char) (XorKeyD.key() ^ 0x4EF71D98)), StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD9703), (char) (XorKeyA.key() ^ 0x1311A35E)));

            // From this branch to the name branch, each one uses the same guard and forwards only
            // the table, with no extra flag.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C616), (char) (XorKeyD.key() ^ 0x4EF71D95)), 11001);
            }
            ((MapKeys) params[0]).setTableSize((LuaTable) params[1]);
        } else if (interned == StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A3B2), (char) (XorKeyA.key() ^ 0x1311A355))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A381), (char) (XorKeyA.key() ^ 0x1311A351)), StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x4EF71DC7), (char) (XorKeyC.key() ^ 0x8DDD97A5), (char) (XorKeyD.key() ^ 0x4EF71D96)));

            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A3FF), (char) (XorKeyB.key() ^ 0x5D60C6E3)), 11001);
            }
            ((MapKeys) params[0]).setTableIndex((LuaTable) params[1]);
        } else if (interned == StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A3CE), (char) (XorKeyC.key() ^ 0x8DDD97BF))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x8DDD97F8), (char) (XorKeyC.key() ^ 0x8DDD9775), (char) (XorKeyB.key() ^ 0x5D60C6E5)), StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A3D3), (char) (XorKeyC.key() ^ 0x8DDD97B9)));

            // Only params[0] and params[1] are read, so a script may pass more arguments without
            // error.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A365), (char) (XorKeyA.key() ^ 0x1311A354)), 11001);
            }
            ((MapKeys) params[0]).setTableRef((LuaTable) params[1]);
        } else if (interned == StringDecoder.decodeAlt("", (char) (XorKeyD.key() ^ 0x4EF71DB9), (char) (XorKeyB.key() ^ 0x5D60C6E1))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C635), (char) (XorKeyB.key() ^ 0x5D60C6E3)), StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x4EF71DAD), (char) (XorKeyC.key() ^ 0x8DDD9740), (char) (XorKeyB.key() ^ 0x5D60C6E7)));

            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C651), (char) (XorKeyB.key() ^ 0x5D60C6E6)), 11001);
            }
            ((MapKeys) params[0]).setTableKey((LuaTable) params[1]);
        } else if (interned == StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C6D4), (char) (XorKeyB.key() ^ 0x5D60C66B), (char) (XorKeyD.key() ^ 0x4EF71D96))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x4EF71D08), (char) (XorKeyA.key() ^ 0x1311A3A0), (char) (XorKeyD.key() ^ 0x4EF71D96)), StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C607), (char) (XorKeyD.key() ^ 0x4EF71D98)));

            // A plain Lua value such as a string or number in params[1] fails the LuaTable test
            // and raises LuaError before the target is cast.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD9799), (char) (XorKeyC.key() ^ 0x8DDD97BC)), 11001);
            }
            ((MapKeys) params[0]).setTableMode((LuaTable) params[1]);
        } else if (interned == StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD9737), (char) (XorKeyD.key() ^ 0x4EF71D92))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x1311A314), (char) (XorKeyA.key() ^ 0x1311A3AD), (char) (XorKeyD.key() ^ 0x4EF71D97)), StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C6CF), (char) (XorKeyA.key() ^ 0x1311A3D7), (char) (XorKeyD.key() ^ 0x4EF71D96)));

            // The last table-only branch that logs before validating. The two branches at the end
            // of the chain skip logging.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x1311A3E0), (char) (XorKeyC.key() ^ 0x8DDD9750), (char) (XorKeyA.key() ^ 0x1311A357)), 11001);
            }
            ((MapKeys) params[0]).setTableName((LuaTable) params[1]);
        } else if (interned == StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x1311A3A6), (char) (XorKeyA.key() ^ 0x1311A358), (char) (XorKeyD.key() ^ 0x4EF71D92))) {
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C66D), (char) (XorKeyD.key() ^ 0x4EF71D8F), (char) (XorKeyD.key() ^ 0x4EF71D90)), StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD97C0), (char) (XorKeyC.key() ^ 0x8DDD97BE)));

            // Needs at least three arguments, with params[1] a Boolean and params[2] a LuaTable.
            // Both types are checked, so neither cast below can fail.
            if (params == null || params.length <= 2 || !(params[1] instanceof Boolean) || !(params[2] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C6E2), (char) (XorKeyB.key() ^ 0x5D60C687), (char) (XorKeyC.key() ^ 0x8DDD97BF)), 11001);
            }
            ((MapKeys) params[0]).setHandler((Boolean) params[1], (LuaTable) params[2]);
        } else if (interned == StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD97D8), (char) (XorKeyD.key() ^ 0x4EF71D90))) {
            // This branch logs with level 1, not 0, once on entry, once on each failure and once
            // on success. A trace therefore shows where a call stopped.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x1311A331), (char) (XorKeyC.key() ^ 0x8DDD9780), (char) (XorKeyA.key() ^ 0x1311A355)), StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD9738), (char) (XorKeyB.key() ^ 0x5D60C6EB)));

            // params[1] may be a String, null or LuaNil.nil, and it is forwarded unchanged. For
            // example, (target, nil) passes this check, and setCallback receives LuaNil.nil
            // itself, not Java null.
            if (params == null || params.length <= 1 || !(params[1] instanceof String || (params[1] == null || params[1] == LuaNil.nil))) {
                // The failure is logged before the throw, so it is recorded even when the LuaError
                // is raised on the main thread with no script caller to catch it.
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeAlt("", (char) (XorKeyC.key() ^ 0x8DDD97D5), (char) (XorKeyB.key() ^ 0x5D60C6E5)), StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C602), (char) (XorKeyC.key() ^ 0x8DDD972F), (char) (XorKeyC.key() ^ 0x8DDD97B9)));
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C67F), (char) (XorKeyA.key() ^ 0x1311A351)), 11001);
            }
            // A missing or nil third argument clears the function. Both (target, "x") and (target,
            // "x", nil) call setCallback with null as the second value.
            if (params.length <= 2 || params[2] == LuaNil.nil) {
                ((MapKeys) params[0]).setCallback(params[1], null);
            } else if (!(params[2] instanceof Function)) {
                // A third argument that is present but not a Function is rejected, and setCallback
                // is not called, so the target keeps its earlier callback.
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x8DDD9710), (char) (XorKeyA.key() ^ 0x1311A3D0), (char) (XorKeyB.key() ^ 0x5D60C6E2)), StringDecoder.decodeAlt("", (char) (XorKeyB.key() ^ 0x5D60C626), (char) (XorKeyB.key() ^ 0x5D60C6E2)));
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A333), (char) (XorKeyB.key() ^ 0x5D60C6E4)), 11001);
            } else {
                ((MapKeys) params[0]).setCallback(params[1], params[2]);
            }
            // Reached only after one of the two setCallback calls returns normally.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x5D60C674), (char) (XorKeyC.key() ^ 0x8DDD9743), (char) (XorKeyB.key() ^ 0x5D60C6E6)), StringDecoder.decodeAlt("", (char) (XorKeyD.key() ^ 0x4EF71DA8), (char) (XorKeyA.key() ^ 0x1311A356)));
        } else if (interned == StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x1311A34C), (char) (XorKeyD.key() ^ 0x4EF71DB5), (char) (XorKeyA.key() ^ 0x1311A350))) {
            // Unlike the other table branches, this one writes no log line before validating.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decodeAlt("", (char) (XorKeyD.key() ^ 0x4EF71DB6), (char) (XorKeyA.key() ^ 0x1311A357)), 11001);
            }
            ((MapKeys) params[0]).setTableHidden((LuaTable) params[1]);
        } else if (interned == StringDecoder.decodeAlt("", (char) (XorKeyA.key() ^ 0x1311A3BF), (char) (XorKeyA.key() ^ 0x1311A35F))) {
            // Also unlogged. It checks the same shape as the other table branches and forwards the
            // table alone.
            if (params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) {
                throw new LuaError(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x1311A34A), (char) (XorKeyD.key() ^ 0x4EF71D0F), (char) (XorKeyA.key() ^ 0x1311A355)), 11001);
            }
            ((MapKeys) params[0]).setTableLocked((LuaTable) params[1]);
        }
        // An unrecognised name falls through every branch and reaches here without error or log,
        // so a misspelt method is silently a no-op.
        return returnValue;
    }

    /**
     * Static route into the private dispatch. It runs on the caller's thread, so the main-thread
     * posting in execute does not apply, and argument errors propagate to the caller.
     */
    public static Object[] dispatchStatic(LuaLibraryBridge fragment, String interned, Object[] params) {
        return fragment.dispatch(interned, params);
    }

    /**
     * Carries one call from execute to the main thread. The fields are reference assignments, so
     * the params array is not copied, and changes the caller makes to it before run executes will
     * be seen.
     */
    private static class DispatchRunnable implements Runnable {
        private LuaLibraryBridge fragment;
        private String method;
        private Object[] params;

        DispatchRunnable(LuaLibraryBridge fragment, String method, Object[] params) {
            this.fragment = fragment;
            this.method = method;
            this.params = params;
        }

        @Override
        public void run() {
            // The array returned by dispatch is discarded, so a result-producing name reaches
            // nothing when it takes this path.
            fragment.dispatch(method, params);
        }
    }
}
