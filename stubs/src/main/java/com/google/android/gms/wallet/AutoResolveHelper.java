// Stand-in for Google Pay (play-services-wallet, not served): no payment service on this host, so nothing is ever ready to pay or paid.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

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
                // A host without an activity manager (Robolectric) gives no pending result: the outcome goes
                // to the activity's onActivityResult on the main thread, as a device delivers a result.
                Log.i("AutoResolveHelper", "request " + requestCode + " ends with result " + resultCode + ", handed to the activity itself");
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, requestCode, resultCode, new Intent());
                } catch (ReflectiveOperationException e) {
                    Log.w("AutoResolveHelper", "the activity took no result for request " + requestCode + ": " + e);
                }
                return;
            }
            try {
                // The intent is empty here; the real helper puts the task's result and status into
                // it.
                result.send(activity, resultCode, new Intent());
            } catch (PendingIntent.CanceledException e) {
                // the activity is gone; nobody waits for the result
            }
        });
    }
}
