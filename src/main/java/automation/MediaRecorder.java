package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.io.File;

/**
 * A kony.media record object: records from the microphone into the file whose path the script
 * gave when it created the object.
 */
public final class MediaRecorder extends KonyJSObject {
    private final String path;
    private android.media.MediaRecorder recorder;

    public MediaRecorder(Object[] params, long jsObject) {
        if (params == null || params.length < 1 || params[0] == null || params[0] == LuaNil.nil) {
            throw new LuaError(100, "Error", "Recording file path not passed");
        }
        // A File gives its absolute path. Anything else gives its string form.
        path = params[0] instanceof File ? ((File) params[0]).getAbsolutePath() : params[0].toString();
        jsObjectId = jsObject;
    }

    public synchronized void startRecording() {
        // Already recording: a second start does nothing.
        if (recorder != null) {
            return;
        }
        android.media.MediaRecorder mr = new android.media.MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, file, then prepare and
            // start.
            mr.setAudioSource(android.media.MediaRecorder.AudioSource.MIC);
            mr.setOutputFormat(android.media.MediaRecorder.OutputFormat.THREE_GPP);
            mr.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.AMR_NB);
            mr.setOutputFile(path);
            mr.prepare();
            mr.start();
            recorder = mr;
        } catch (Exception e) {
            // The recorder that failed is freed and recorder stays null, so a later start can try
            // again.
            mr.release();
            KonyApplication.getKonyLoggerInstance().log(2, "KonyMediaRecorder", "startRecording failed: " + e);
            throw new LuaError(101, "Error", "Unable to start recording to " + path);
        }
    }

    public synchronized void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after start leaves no valid recording; the file is dropped.
            new File(path).delete();
        }
        // Released whether or not stop succeeded.
        recorder.release();
        recorder = null;
    }

    public synchronized void releaseMedia() {
        // Does nothing when not recording.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
