// Stand-in for Google Pay (play-services-wallet, not served): no payment service on this host, so nothing is ever ready to pay or paid.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    /** Delivers the task's outcome to the activity's onActivityResult under requestCode. */
    public static void resolveTask(Task<?> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(done -> {
            int resultCode = done.isSuccessful() ? Activity.RESULT_OK : RESULT_ERROR;
            PendingIntent result = activity.createPendingResult(requestCode, new Intent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            if (result == null) {
                // no activity manager gave a pending result (a host without one): nothing to deliver through
                Log.w("AutoResolveHelper", "Null pending result returned when trying to deliver task result!");
                return;
            }
            try {
                result.send(activity, resultCode, new Intent());
            } catch (PendingIntent.CanceledException e) {
                // the activity is gone; nobody waits for the result
            }
        });
    }
}
