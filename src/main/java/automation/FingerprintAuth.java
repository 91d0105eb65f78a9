/*
 * Checks whether fingerprint authentication can run now, and runs or cancels a fingerprint prompt
 * through Android's FingerprintManager. getStatusForAuthenticationMode and authenticate both go
 * through status(), which checks the mode, the sensor, a secure lock screen and enrolled
 * fingerprints, in that order. authenticate prompts only when that check gives STATUS_SUCCESS;
 * otherwise it reports the status at once. The running prompt's CancellationSignal is the only
 * mutable state: a new prompt or cancelAuthentication cancels it, and a prompt's callbacks clear
 * it only while it is still theirs. Every outcome reaches the script asynchronously as (status,
 * message) through report().
 */
package automation;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

/**
 * The device authentication behind kony.localAuthentication: whether a mode can be used, the
 * fingerprint prompt (its outcome goes to the script's status callback as (status, message)) and
 * its cancel. Only mode 1 (fingerprint) exists on Android.
 */
public final class FingerprintAuth {
    static final int MODE_FINGERPRINT = 1;
    /**
     * Scripts receive these codes as doubles, for example 5000.0, in both the status array and the
     * callback arguments.
     */
    static final int STATUS_SUCCESS = 5000;
    static final int STATUS_FAILED = 5001;
    static final int STATUS_CANCELLED = 5002;
    static final int STATUS_PASSCODE_NOT_SET = 5005;
    static final int STATUS_NOT_AVAILABLE = 5006;
    static final int STATUS_NOT_ENROLLED = 5007;
    static final int STATUS_NOT_SUPPORTED = 5008;

    /**
     * Created on the first call; the context passed to that call is kept, and later calls ignore
     * their argument.
     */
    private static FingerprintAuth instance;

    private final Context context;
    /**
     * The signal of the prompt that is running now, or null when none runs; callbacks compare
     * against it by identity.
     */
    private CancellationSignal cancelSignal;

    private FingerprintAuth(Context context) {
        this.context = context;
    }

    public static synchronized FingerprintAuth getInstance(Context context) {
        if (instance == null) {
            instance = new FingerprintAuth(context);
        }
        return instance;
    }

    /** args[0] = the mode; returns {status} (5000 when the mode can authenticate now). */
    public Object[] getStatusForAuthenticationMode(Object[] args) {
        if (args == null || args.length < 1) {
            throw new LuaError(100, "Error", "Invalid number of arguments to getStatusForAuthenticationMode()");
        }
        if (!(args[0] instanceof Double)) {
            throw new LuaError(101, "Error", "Invalid type of arguments to getStatusForAuthenticationMode()");
        }
        // Script numbers arrive as Double, and intValue truncates them, so 1.7 counts as mode 1
        // and 2.0 gives STATUS_NOT_SUPPORTED.
        return new Object[] {(double) status(((Double) args[0]).intValue())};
    }

    /** args[0] = status callback (status, message), args[1] = the prompt's config table (optional). */
    public void authenticate(Object[] args) {
        if (args == null || args.length < 1) {
            throw new LuaError(100, "Error", "Invalid number of arguments to authenticate()");
        }
        if (!(args[0] instanceof Function)) {
            throw new LuaError(101, "Error", "Invalid type of arguments to authenticate()");
        }
        final Function callback = (Function) args[0];
        int status = status(MODE_FINGERPRINT);
        if (status != STATUS_SUCCESS) {
            report(callback, status, "Authentication is not available");
            return;
        }
        // Starting a second prompt cancels the first; the first prompt's error callback then
        // reports STATUS_CANCELLED to its own callback.
        cancelAuthentication();
        final CancellationSignal signal = new CancellationSignal();
        cancelSignal = signal;
        fingerprints().authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // The identity check matters when a newer prompt replaced this one: a late
                // callback from the old signal must not clear the new one.
                if (cancelSignal == signal) {
                    cancelSignal = null;
                }
                report(callback, STATUS_SUCCESS, "Authentication succeeded");
            }

            @Override
            public void onAuthenticationFailed() {
                // A rejected finger does not end the prompt, so the signal stays set and the
                // callback can get several 5001 reports before the final outcome.
                report(callback, STATUS_FAILED, "Fingerprint not recognized");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence message) {
                if (cancelSignal == signal) {
                    cancelSignal = null;
                }
                // Only the platform's cancel error maps to STATUS_CANCELLED; every other error,
                // such as a lockout, is reported as STATUS_FAILED with the platform's message.
                report(callback, errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED ? STATUS_CANCELLED : STATUS_FAILED,
                        String.valueOf(message));
            }
        }, new Handler(Looper.getMainLooper()));
    }

    public void cancelAuthentication() {
        if (cancelSignal != null) {
            cancelSignal.cancel();
            cancelSignal = null;
        }
    }

    private int status(int mode) {
        if (mode != MODE_FINGERPRINT) {
            return STATUS_NOT_SUPPORTED;
        }
        FingerprintManager fingerprints = fingerprints();
        // Order decides the code: a device with a sensor and enrolled fingerprints but no secure
        // lock screen gets 5005, not 5000.
        if (fingerprints == null || !fingerprints.isHardwareDetected()) {
            return STATUS_NOT_AVAILABLE;
        }
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard == null || !keyguard.isKeyguardSecure()) {
            return STATUS_PASSCODE_NOT_SET;
        }
        return fingerprints.hasEnrolledFingerprints() ? STATUS_SUCCESS : STATUS_NOT_ENROLLED;
    }

    private FingerprintManager fingerprints() {
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    private static void report(Function callback, int status, String message) {
        try {
            // Exceptions from the script callback are printed and swallowed, so they never
            // propagate into the FingerprintManager callback.
            callback.executeAsync(new Object[] {(double) status, message});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
