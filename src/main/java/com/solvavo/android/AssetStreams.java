package com.solvavo.android;

import android.content.Context;
import android.util.Log;

import com.solvavo.js.debug.JSDebugAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The main activity's script-start state: the script context (the library table the JS VM binds),
 * the debug agent, the launch flags, and the asset streams opened for the app.
 */
public final class AssetStreams {
    public static JSDebugAgent debugAgent;
    public static Object scriptContext;
    public static boolean debugEnabled;
    public static boolean initialized;
    public static boolean started;
    public static boolean launched;
    /**
     * Every stream from openAsset or openScript stays referenced here until the next restart, even
     * after its caller closes it.
     */
    static final Vector<InputStream> openStreams = new Vector<>();
    private static boolean restarting;

    private AssetStreams() {
    }

    /** Makes a new script context: the by-name library table of LibraryProxy. */
    static void createScriptContext() {
        scriptContext = LibraryProxy.getLibraryRegistry();
    }

    /** The result of a static no-argument table getter, or null when its class is not built (008 LibraryRegistry). */
    static Object loadLibraryTable(String className, String getter) {
        // Reflection lets a build without the class still link; the getter must be public, static
        // and take no parameters.
        try {
            return Class.forName(className).getMethod(getter).invoke(null);
        } catch (ClassNotFoundException e) {
            Log.w(KonyMain.TAG, className + " is not in this build; its libraries are not bound");
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.e(KonyMain.TAG, "library table " + className + " failed", e);
        }
        return null;
    }

    /** Opens an asset of the app; the stream is tracked until the next restart. */
    public static InputStream openAsset(String name) throws IOException {
        Context context = KonyMain.getAppContext();
        InputStream in = context.getAssets().open(name);
        openStreams.add(in);
        return in;
    }

    /** The app's files directory: a script placed there is taken before the packaged one. */
    static File scriptDir() {
        return KonyMain.getAppContext().getFilesDir();
    }

    /** A script of the app: from the files directory if it is there, else from the assets. */
    static InputStream openScript(String name) throws IOException {
        File file = new File(scriptDir(), name);
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            openStreams.add(in);
            return in;
        }
        return openAsset(name);
    }

    static boolean scriptExists(String name) {
        if (new File(scriptDir(), name).isFile()) return true;
        // Opening the asset is the existence test; the stream is closed at once and not tracked.
        try (InputStream in = KonyMain.getAppContext().getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static void setRestarting(boolean value) {
        restarting = value;
    }
}
