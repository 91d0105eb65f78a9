/*
 * Exposes the kony.media player calls to scripts. execute receives a method index into methodNames
 * plus an argument array whose first entry is the player object. It checks that object, converts
 * any numeric or table argument, and forwards the call to the player, writing ENTER and EXIT lines
 * to the application logger. createInstance builds the MediaPlayer objects that execute later
 * casts param[0] to. Bad arguments reach scripts as LuaError code 100, and every path that returns
 * gives null.
 */
package automation;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class MediaLibrary extends JSLibrary {

    private static final String NS = "kony.media";

    /**
     * Order matters: the position of each name is the methodId that execute switches on, from play
     * at 0 to setCallbacks at 5.
     */
    private static String[] methodNames =
        {"play", "pause", "stop", "seek", "releaseMedia", "setCallbacks"};

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return NS;
    }

    @Override
    public final Object[] execute(final int methodId, final Object param[]) {
        // methodId indexes methodNames here before any check, so it must lie in 0..5 or an
        // ArrayIndexOutOfBoundsException is thrown.
        KonyApplication.getKonyLoggerInstance().log(1, "JSMediaLib",
            new StringBuilder(" ENTER ").append(NS).append('.')
                .append(methodNames[methodId]).toString());
        MediaPlayer player = null;
        // A null or empty array leaves player null, which ends the call below with a logged exit
        // and no action. A first entry that is not a MediaPlayer fails the cast.
        if (param != null && param.length != 0) {
            player = (MediaPlayer) param[0];
        }
        if (player == null) {
            KonyApplication
                    .getKonyLoggerInstance()
                    .log(
                        1,
                        "JSMediaLib",
                        new StringBuilder(" EXIT ").append(NS).append('.')
                            .append(methodNames[methodId])
                            .append("via null mediaserver").toString());
            return null;
        }

        switch (methodId) {
        case 0:
            // play
            if (param.length > 1 && param[1] != null
                    && param[1] != LuaNil.nil) {
                // The result is cast to Double below, so a non-null result of any other type fails
                // with ClassCastException.
                Object repeat = CommonUtil.convertValue(param[1], 1);
                if (repeat != null) {
                    // intValue truncates toward zero: 2.7 gives 2, -0.5 gives 0 and is kept, and
                    // -3.2 gives -3 and becomes -1.
                    int repeatCount = ((Double) repeat).intValue();
                    // negative counts are clamped to -1
                    if (repeatCount < 0) {
                        repeatCount = -1;
                    }
                    player.setRepeatCount(repeatCount);
                    KonyApplication.getKonyLoggerInstance().log(1, "JSMediaLib",
                        new StringBuilder(" EXIT ").append(NS).append('.')
                            .append(methodNames[methodId]).toString());
                } else {
                    KonyApplication
                            .getKonyLoggerInstance()
                            .log(
                                1,
                                "JSMediaLib",
                                new StringBuilder(" EXIT ").append(NS)
                                    .append('.').append(methodNames[methodId])
                                    .append("via exception expected double")
                                    .toString());
                    // Reached when convertValue returns null. The exit line is written first, so
                    // the log still pairs with the ENTER line.
                    throw new LuaError(100,
                        "Error",
                        "Invalid repeat count Object passed to Play,Expected:Type-Double");

                }

            } else {
                // With no repeat argument, or a null or nil one, the count defaults to 1.
                player.setRepeatCount(1);
            }

            break;
        case 1:
            player.pause();
            KonyApplication.getKonyLoggerInstance().log(1, "JSMediaLib",
                new StringBuilder(" EXIT ").append(NS).append('.')
                    .append(methodNames[methodId]).toString());
            break;
        case 2:
            player.stop();
            KonyApplication.getKonyLoggerInstance().log(1, "JSMediaLib",
                new StringBuilder(" EXIT ").append(NS).append('.')
                    .append(methodNames[methodId]).toString());

            break;
        case 3:
            // Unlike play, seek has no default: a missing, null or nil position throws.
            if (param.length > 1 && param[1] != null
                    && param[1] != LuaNil.nil) {

                Object position = CommonUtil.convertValue(param[1], 1);
                if (position != null) {
                    // The position is truncated to an int before seeking, e.g. 12.9 seeks to 12.
                    player.seek(((Double) position).intValue());
                    KonyApplication.getKonyLoggerInstance().log(1, "JSMediaLib",
                        new StringBuilder(" EXIT ").append(NS).append('.')
                            .append(methodNames[methodId]).toString());
                } else {
                    KonyApplication
                            .getKonyLoggerInstance()
                            .log(
                                1,
                                "JSMediaLib",
                                new StringBuilder(" EXIT ").append(NS)
                                    .append('.').append(methodNames[methodId])
                                    .append("via exception expected double")
                                    .toString());
                    throw new LuaError(100,
                        "Error",
                        "Invalid position Object  passed to seek,Expected:Type-Double");
                }
            } else {
                KonyApplication
                        .getKonyLoggerInstance()
                        .log(
                            1,
                            "JSMediaLib",
                            new StringBuilder(" EXIT ").append(NS).append('.')
                                .append(methodNames[methodId])
                                .append("via exception seek position not passed")
                                .toString());
                throw new LuaError(100, "Error",
                    "Seek Seconds not  passed to seek API");
            }
            break;
        case 4:
            player.releaseMedia();
            KonyApplication.getKonyLoggerInstance().log(1, "JSMediaLib",
                new StringBuilder(" EXIT ").append(NS).append('.')
                    .append(methodNames[methodId]).toString());
            break;
        // A second argument that is not a LuaTable skips the whole case silently, with no error
        // and no exit line.
        case 5:
            // setCallbacks
            if ((param.length > 1) && (param[1] != null)
                    && (param[1] instanceof LuaTable)) {
                LuaTable JsObject = (LuaTable) param[1];
                Object onProgressCallBack =
                    JsObject.getTable("onProgressCallBack");
                Object onMediaCompletedCallBack =
                    JsObject.getTable("onMediaCompleted");
                Object onMediaFailedCallBack =
                    JsObject.getTable("onMediaFailed");
                // Each entry must be LuaNil.nil or a Function. Any other value throws before the
                // player is changed, so one bad callback stops all three from being set.
                if (onProgressCallBack != LuaNil.nil
                        && !(onProgressCallBack instanceof Function)) {

                    throw new LuaError(100,
                        "Error",
                        "   Invalid onProgressCallBack  passed to setCallbacks,Expected:Type- Function");
                }
                if (onMediaCompletedCallBack != LuaNil.nil
                        && !(onMediaCompletedCallBack instanceof Function)) {

                    throw new LuaError(100,
                        "Error",
                        "  Invalid onMediaCompleted callback  passed to setCallbacks,Expected:Type-Function");
                }

                if (onMediaFailedCallBack != LuaNil.nil
                        && !(onMediaFailedCallBack instanceof Function)) {

                    throw new LuaError(100,
                        "Error",
                        "Invalid onMediaFailed callback  passed to setCallbacks,Expected:Type-Function");
                }

                // nil entries are passed through unchanged rather than being replaced.
                player.setCallbacks(onProgressCallBack,
                    onMediaCompletedCallBack, onMediaFailedCallBack);
                KonyApplication.getKonyLoggerInstance().log(1, "JSMediaLib",
                    new StringBuilder(" EXIT ").append(NS).append('.')
                        .append(methodNames[methodId]).toString());
            }
            break;
        default:
            break;
        }
        return null;
    }

    /**
     * Builds the player object from the script's constructor arguments and reference number.
     */
    @Override
    public final Object createInstance(final Object[] params, final long refNum) {
        return new MediaPlayer(params, refNum);
    }

}
