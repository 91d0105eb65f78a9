/*
 * Bridges the recording calls to a MediaRecorder. execute takes a method index into methodNames
 * and an argument array whose first entry is the recorder, then calls the matching start, stop or
 * release method on it, logging entry and exit. createInstance produces the MediaRecorder objects
 * that execute casts param[0] to. Every call returns null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public final class RecordLibrary extends JSLibrary {

    private static final String NS = "kony.media";

    private static String[] methodNames =
        {"startRecording", "stopRecording", "releaseMedia"};

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return NS;
    }

    @Override
    public final Object[] execute(final int methodId, final Object param[]) {
        // The log text joins ".record" and the method name without a separator, e.g. " ENTER
        // kony.media.recordstartRecording". The index must be 0..2 or this lookup throws.
        KonyApplication.getKonyLoggerInstance().log(1, "jSRecordLIb",
            new StringBuilder(" ENTER ").append(NS).append(".record")
                .append(methodNames[methodId]).toString());
        MediaRecorder recorder = null;
        // With a null or empty array the recorder stays null and the call returns after a logged
        // exit. These methods read no arguments beyond param[0].
        if (param != null && param.length != 0) {
            recorder = (MediaRecorder) param[0];
        }
        if (recorder == null) {
            KonyApplication
                    .getKonyLoggerInstance()
                    .log(
                        1,
                        "jSRecordLIb",
                        new StringBuilder(" EXIT ").append(NS).append(".record")
                            .append(methodNames[methodId])
                            .append(" via recorder object is null").toString());
            return null;
        }

        switch (methodId) {
        case 0:
            // record
            recorder.startRecording();
            KonyApplication.getKonyLoggerInstance().log(1, "jSRecordLIb",
                new StringBuilder(" EXIT ").append(NS).append(".record")
                    .append(methodNames[methodId]).toString());
            break;
        case 1:
            recorder.stopRecording();
            KonyApplication.getKonyLoggerInstance().log(1, "jSRecordLIb",
                new StringBuilder(" EXIT ").append(NS).append(".record")
                    .append(methodNames[methodId]).toString());
            break;
        case 2:
            recorder.releaseMedia();
            KonyApplication.getKonyLoggerInstance().log(1, "jSRecordLIb",
                new StringBuilder(" EXIT ").append(NS).append(".record")
                    .append(methodNames[methodId]).toString());
            break;
        default:
            break;
        }
        return null;
    }

    /**
     * Creates the recorder from the script's arguments and reference number.
     */
    @Override
    public final Object createInstance(final Object[] params, final long refNum) {
        return new MediaRecorder(params, refNum);
    }

}
