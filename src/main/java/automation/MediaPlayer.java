package automation;

import android.media.AudioAttributes;
import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * A kony.media Media object: plays one audio source (a file path, a URL, the name of a raw
 * resource, or a kony.types.RawBytes) and reports progress, completion and failure to the
 * script's callbacks.
 */
public final class MediaPlayer extends KonyJSObject {
    /**
     * Progress is reported once a second, in seconds: 1500 ms is sent as 1.5.
     */
    private static final long PROGRESS_INTERVAL = 1000L;

    private final Object source;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private android.media.MediaPlayer player;
    private int playsLeft;
    private Function onProgress;
    private Function onCompleted;
    private Function onFailed;

    private final Runnable progressTask = new Runnable() {
        public void run() {
            // Checked under the object's lock, because stop, release and the error listener clear
            // player.
            synchronized (MediaPlayer.this) {
                if (player == null || !player.isPlaying()) {
                    return;
                }
                report(onProgress, player.getCurrentPosition() / 1000.0);
            }
            // Reposted outside the lock. Once the player stops, the next run ends the loop.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public MediaPlayer(Object[] params, long jsObject) {
        // nil from the script arrives as LuaNil.nil, so both it and Java null are rejected.
        if (params == null || params.length < 1 || params[0] == null || params[0] == LuaNil.nil) {
            throw new LuaError(100, "Error", "Media source not passed");
        }
        source = params[0];
        jsObjectId = jsObject;
    }

    /** play: plays the source count times in a row (-1: until stopped). */
    public synchronized void setRepeatCount(int count) {
        playsLeft = count;
        try {
            // The player is kept across calls. After stop or an error it is opened again from the
            // source, so play starts from the beginning.
            if (player == null) {
                player = open();
            }
            // Loops only for -1. A finite count is counted down in completed(), and 0 or 1 plays
            // once.
            player.setLooping(count == -1);
            player.start();
            // Removed first, so repeated play calls keep a single progress loop.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyMedia", "play failed: " + e);
            // The partly set up player is freed, so the next play opens a new one.
            release();
            report(onFailed, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    public synchronized void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /** Stops playing; the next play starts from the beginning. */
    public synchronized void stop() {
        if (player != null) {
            player.stop();
            release();
        }
    }

    /** Moves the play position to the given second. */
    public synchronized void seek(int seconds) {
        if (player != null) {
            // Example: 12 s becomes 12000 ms. This has no effect before the first play or after
            // stop.
            player.seekTo(seconds * 1000);
        }
    }

    public synchronized void releaseMedia() {
        // The callbacks are cleared too, so nothing more is reported after release.
        release();
        onProgress = null;
        onCompleted = null;
        onFailed = null;
    }

    public synchronized void setCallbacks(Object progress, Object completed, Object failed) {
        // Anything that is not a Function, nil included, turns that callback off.
        onProgress = progress instanceof Function ? (Function) progress : null;
        onCompleted = completed instanceof Function ? (Function) completed : null;
        onFailed = failed instanceof Function ? (Function) failed : null;
    }

    private android.media.MediaPlayer open() throws Exception {
        android.media.MediaPlayer mp = new android.media.MediaPlayer();
        mp.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
        // RawBytes plays from its location. Any other source uses its string form.
        String path = source instanceof RawBytes ? (String) ((RawBytes) source).getLocation() : source.toString();
        if (path == null) {
            throw new LuaError(100, "Error", "Media source has no location");
        }
        // A bare name with no '/' is tried as a raw resource first. Paths and URLs always go to
        // setDataSource(path).
        int rawId = path.indexOf('/') < 0 ? KonyMain.getRawResourceId(path) : 0;
        if (rawId != 0) {
            android.content.res.AssetFileDescriptor fd = KonyMain.getAppContext().getResources().openRawResourceFd(rawId);
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The player has taken the descriptor by now, so it is closed here.
            fd.close();
        } else {
            mp.setDataSource(path);
        }
        mp.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            public void onCompletion(android.media.MediaPlayer done) {
                completed(done);
            }
        });
        mp.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            public boolean onError(android.media.MediaPlayer failed, int what, int extra) {
                synchronized (MediaPlayer.this) {
                    release();
                    report(onFailed, "Media error " + what + "/" + extra);
                }
                // Returning true marks the error as handled, so the completion listener is not
                // called for it.
                return true;
            }
        });
        // A synchronous prepare: this blocks until the source is ready.
        mp.prepare();
        return mp;
    }

    private synchronized void completed(android.media.MediaPlayer done) {
        // A completion from a player that has already been released or replaced is ignored.
        if (done != player) {
            return;
        }
        // Example: with count 3, the completions with 3 and 2 left replay, and at 1 playback ends,
        // three plays in all.
        if (playsLeft > 1) {
            playsLeft--;
            player.seekTo(0);
            player.start();
            return;
        }
        handler.removeCallbacks(progressTask);
        // Rewound but kept open, so the next play starts from the beginning without opening the
        // source again.
        player.seekTo(0);
        report(onCompleted, null);
    }

    /**
     * Only called with the lock held. The progress loop stops before the player goes.
     */
    private void release() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private static void report(Function callback, Object value) {
        if (callback != null) {
            // Completion sends no arguments. Progress and failure send one.
            callback.executeAsync(value == null ? new Object[0] : new Object[]{value});
        }
    }
}
