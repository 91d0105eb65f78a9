package com.wellato.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.ErrorDialogManager;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

import java.util.Hashtable;
import java.util.Properties;

/**
 * A library is a sub-application launched from a parent application.
 * Functionalities of the library are invoked in context of a Native Device using KonyLibrary.start API
 * Result of the library is handled by its parent application using the Library Result Listener
 * Initialization success or failure is reported to its parent application using the Library Initialization Listener
 * KonyLibrary is a mix of library specific initialization API to prepare the library for launch and a library specific start API to launch the library
 */
public class KonyLibrary {
    private static String TAG = "KonyLibrary";
    /**
     * The constant library arguments key.
     */
    public static String libraryArgsKey = "libraryArgs";

    private static String libraryId = null;
    private static Throwable initError = null;
    private static OnLibraryInitializationListener initListener;
    private static OnLibraryResultListener resultListener;
    private static Handler mainHandler;
    public static int libraryState = ErrorDialogManager.LIBRARY_NOT_INITIALIZED;

    /**
     * Initialize a library for application to be able to launch it
     *
     * @param libraryId               the library id; it must match the AppID property
     *                                of the application.properties file
     * @param context                 the context
     * @param initializationListener  the initialization callback listener
     * @throws Exception the exception
     */
    public static void initialize(final String libraryId,
            Context context,
            final OnLibraryInitializationListener initializationListener)
            throws Exception {
        if (context == null) {
            throw new Exception("applicationContext argument is null ");
        }
        // The context and properties must be set before the logger is created and used below.
        KonyApplication.setAppContext(context);
        Properties props = CommonUtil.loadAssetProperties("application.properties");
        KonyApplication.setAppProps(props);
        KonyApplication.createLoggerInstance(props.getProperty("BUILD"));
        KonyApplication
                .getKonyLoggerInstance().log(1, TAG, "ENTER library initaliaztion ");

        String eMessage = null;
        if (libraryId == null) {
            eMessage = "libraryId argument  is null";
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        } else if (!(props.getProperty("AppID").equals(libraryId))) {
            eMessage = libraryId + " library does not exits";
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        } else if (initializationListener == null) {
            eMessage = "initializationListener argument is null ";
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        }
        // All argument errors are logged first and then raised as one Exception, so nothing is
        // scheduled on invalid input.
        if (eMessage != null) {
            KonyApplication
                    .getKonyLoggerInstance().log(1, TAG, "EXIT library initaliaztion via exception ");
            throw new Exception(eMessage);
        }
        // Runs on the main thread only, so the libraryId, libraryState and initListener checks and
        // updates never interleave with the status callback posted by reportInitializationStatus.
        Runnable r = new Runnable() {
            @Override
            public final void run() {
                // Same library again: report the finished state; otherwise start initialization once
                if (libraryId.equals(KonyLibrary.libraryId)) {
                    initListener = initializationListener;
                    // While the same library is still LIBRARY_INITIALIZING, only the listener is
                    // replaced; the pending status callback then reports to this newest listener.
                    if (KonyLibrary.libraryState == ErrorDialogManager.LIBRARY_INITIALIZED) {
                        initListener.onLibraryInitSuccess(KonyLibrary.libraryId);
                    } else if (KonyLibrary.libraryState == ErrorDialogManager.LIBRARY_INIT_FAILED) {
                        initListener.onLibraryInitFailed(libraryId, initError);
                    }
                } else {
                    // A different id is accepted only while nothing has been initialized; once any
                    // library is initializing or finished, a call with another id is dropped
                    // silently and its listener is never called.
                    if (libraryState == ErrorDialogManager.LIBRARY_NOT_INITIALIZED) {
                        initListener = initializationListener;
                        KonyLibrary.libraryId = libraryId;
                        libraryState = ErrorDialogManager.LIBRARY_INITIALIZING;
                        ErrorDialogManager.getInstance().startLibraryInitialization();
                    }
                }
            }
        };
        // On the main thread the work runs at once, so listener callbacks may fire before
        // initialize returns; from any other thread it is posted and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (mainHandler == null) {
                // Looper.myLooper() is the main looper here, so both branches bind mainHandler to
                // the main thread.
                mainHandler = new Handler(Looper.myLooper());
            }
            r.run();
        } else {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(r);

        }
    }

    /**
     * start launch the initialized library
     *
     * @param libraryId            the library id passed to initialize
     * @param activity             the activity from which the library is started
     * @param libraryArguments     the arguemnts which will be sent to library
     * @param lifecycleEventBundle not used by this method
     * @param listener             Library Result Listener callback to return event from library to its
     *                             Parent Application
     * @throws Exception the exception
     */
    public static void start(String libraryId,
            Activity activity,
            Hashtable<String, Object> libraryArguments,
            Hashtable<String, Object> lifecycleEventBundle,
            OnLibraryResultListener listener)
            throws Exception {
        // Same checks as invokeInHeadlessMode plus a non-null activity. The order matters because
        // the id comparison needs both ids non-null.
        String eMessage = null;
        if (libraryId == null) {
            eMessage = "libraryId argument is null ";
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        } else if (KonyLibrary.libraryId == null) {
            eMessage = "initialize API is not called or exception occured in initialize API ";
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        } else if (!libraryId.equals(KonyLibrary.libraryId)) {
            eMessage = "changing libraryId is not supported ";
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        } else if (activity == null) {
            eMessage = "activity argument is null ";
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        } else if (libraryState == ErrorDialogManager.LIBRARY_INITIALIZING) {
            eMessage = "initialization is in progress for library =  " + KonyLibrary.libraryId;
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        } else if (libraryState == ErrorDialogManager.LIBRARY_INIT_FAILED) {
            eMessage = "initialization failed for library  =  " + KonyLibrary.libraryId;
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        }
        if (eMessage != null) {
            throw new Exception(eMessage);
        }
        // The listener is set before launching, so a result sent by the library while it starts
        // already reaches it; a null listener makes sendLibraryResult a no-op.
        resultListener = listener;
        Properties props = CommonUtil.loadAssetProperties("application.properties");
        if (props != null) {
            String activity_fullyQualifiedName = null;
            activity_fullyQualifiedName = props.getProperty("mainActivityFullyQualifiedName");
            if (activity_fullyQualifiedName == null) {
                KonyApplication
                        .getKonyLoggerInstance().log(2, TAG, "activity_fullyQualifiedName is null");
                // With no activity class name configured, start returns without error and launches
                // nothing.
                return;
            }
            try {
                Class activityClass = Class.forName(activity_fullyQualifiedName);
                Intent em_intent = new Intent(activity, activityClass);
                Bundle libraryArgsBundle = new Bundle();
                // The arguments table goes into a Bundle under libraryArgsKey, and that Bundle
                // goes into the intent under the same key, so the reader has to unwrap two levels.
                libraryArgsBundle.putSerializable(libraryArgsKey, libraryArguments);
                em_intent.putExtra(libraryArgsKey, libraryArgsBundle);
                activity.startActivity(em_intent);
            } catch (ClassNotFoundException e) {
                KonyApplication
                        .getKonyLoggerInstance().log(0, TAG, activity_fullyQualifiedName + " ClassNotFoundException");
                throw new Exception(libraryId + " library not found to start ");
            }
        }
    }

    /**
     * Report initialization status.
     *
     * @param status          the status
     * @param initializeError the initialize error
     */
    public static void reportInitializationStatus(final int status, final Throwable initializeError) {
        KonyApplication
                .getKonyLoggerInstance().log(0, TAG, "libraryInitializationStatus() called ");
        if (initializeError != null) {
            KonyApplication
                    .getKonyLoggerInstance().log(0, TAG, "exception = " + initializeError.toString());
        }
        // The state change and the listener call run on the main thread, in the same order as
        // initialize's runnable. When no listener is set, the status is dropped and libraryState
        // stays unchanged.
        com.solvavo.android.KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (initListener != null) {
                    if (status == ErrorDialogManager.LIBRARY_INITIALIZED) {
                        libraryState = ErrorDialogManager.LIBRARY_INITIALIZED;
                        initListener.onLibraryInitSuccess(libraryId);
                    } else {
                        libraryState = ErrorDialogManager.LIBRARY_INIT_FAILED;
                        // Kept so that a later initialize call for the same id can report the same
                        // failure again.
                        initError = initializeError;
                        initListener.onLibraryInitFailed(libraryId, initializeError);
                    }
                }
            }
        });
    }

    /**
     * Send Library Result from Library to its Parent Application.
     *
     * @param result    the result parameter to be sent to Parent Application
     */
    public static void sendLibraryResult(final Hashtable<String, Object> result) {
        KonyApplication
                .getKonyLoggerInstance().log(0, TAG, "sendLibraryResultToNativeApp() called: libraryId = " + libraryId);
        // This early return avoids posting work that could do nothing; the check is repeated on
        // the main thread because the listener may change before the runnable runs.
        if (resultListener == null) {
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, "libraryResultListener is null " + "for libraryId =  " + libraryId);
            return;
        }
        com.solvavo.android.KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (resultListener != null) {
                    resultListener.onLibraryResult(libraryId, result);
                }
            }
        });
    }

    /**
     * finish/exit library
     */
    public static void exitLibrary() {
        KonyApplication
                .getKonyLoggerInstance().log(0, TAG, "exitLibrary() called: getActivityContext = " + KonyMain.getActContext());
        // Nothing to finish when no activity context exists; the check is repeated on the main
        // thread because the activity may be gone by then.
        if (KonyMain.getActContext() == null) {
            return;
        }
        com.solvavo.android.KonyMain.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (KonyMain.getActContext() != null) {
                    KonyMain.getActContext().finish();
                }
            }
        });
    }

    /**
     * Invoke library in headless mode.
     *
     * @param libraryId        the library id
     * @param libraryArguments the library arguments
     * @param listener         the listener
     * @throws Exception the exception
     */
    public static void invokeInHeadlessMode(String libraryId,
            Hashtable<String, Object> libraryArguments,
            OnLibraryResultListener listener)
            throws Exception {
        KonyApplication
                .getKonyLoggerInstance().log(0, TAG, "invokeInHeadlessMode() called ");
        String eMessage = null;
        if (libraryId == null) {
            eMessage = "libraryId argument is null ";
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        } else if (KonyLibrary.libraryId == null) {
            eMessage = "initialize API is not called or exception occured in initialize API ";
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        } else if (!libraryId.equals(KonyLibrary.libraryId)) {
            eMessage = "changing libraryId is not supported ";
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        } else if (libraryState == ErrorDialogManager.LIBRARY_INITIALIZING) {
            eMessage = "initialization is in progress for library =  " + KonyLibrary.libraryId;
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        } else if (libraryState == ErrorDialogManager.LIBRARY_INIT_FAILED) {
            eMessage = "initialization failed for library  =  " + KonyLibrary.libraryId;
            KonyApplication
                    .getKonyLoggerInstance().log(2, TAG, eMessage);
        }
        if (eMessage != null) {
            throw new Exception(eMessage);
        }
        // Unlike start, no activity is needed; the arguments go straight to invokeHeadless.
        resultListener = listener;
        com.solvavo.android.ErrorDialogManager.invokeHeadless(libraryArguments);
    }

    /**
     * Callbacks from initialize and reportInitializationStatus are delivered on the main thread.
     */
    public interface OnLibraryInitializationListener {

        void onLibraryInitSuccess(String libraryId);

        void onLibraryInitFailed(String libraryId, Throwable e);
    }

    /**
     * onLibraryResult is always invoked on the main thread through KonyMain.postToMainThread.
     */
    public interface OnLibraryResultListener {

        void onLibraryResult(String libraryId, Hashtable<String, Object> result);
    }
}
