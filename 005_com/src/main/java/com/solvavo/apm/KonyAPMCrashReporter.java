/*
 * Records crashes so they can be reported on a later launch. install puts an instance of this
 * class in front of the existing default uncaught-exception handler and asks the JS VM to register
 * a native signal handler with the app's files directory. On a Java crash, uncaughtException
 * describes every thread, samples heap, battery, network, disk and CPU, serializes a
 * KonyAPMCrashReport to the private file crashreport, then hands the crash to the previous
 * handler. loadPendingCrashReport reads that file back, getPendingNativeCrashReport builds a
 * report from nativeSignal.txt and nativeBacktrace.txt, and deleteCrashReports removes all three
 * files.
 */
package com.solvavo.apm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.ConnectivityUtil;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public final class KonyAPMCrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Crash record written with Java serialization by uncaughtException and read back by
     * loadPendingCrashReport. A value of -1 or null means it was not collected; the native path
     * fills only className, message, stackTrace, fullReport and formId.
     */
    public static final class KonyAPMCrashReport implements Serializable {

        int signal = -1;

        String className = null;
        String message = null;
        String threadName = null;
        String stackSummary = null;
        int lineNumber = -1;

        // Java+Native Crash fields
        String stackTrace = null;
        String fullReport = null;

        // Extra params
        String formId = null;
        String customData = null;

        // System resources
        double ramUsedMb = -1.0;
        /**
         * Disk sizes are MiB of the data partition, and batteryLevel is a percentage of the
         * battery's reported scale.
         */
        double diskFreeMb = -1.0;
        double diskTotalMb = -1.0;
        double cpuUsage = -1.0;
        double batteryLevel = -1.0;
        String networkType = null;
    }

    /**
     * Holds the handler that was default before install. uninstall restores it, and
     * uncaughtException forwards to it so the existing crash handling still runs after the report
     * is saved.
     */
    private static Thread.UncaughtExceptionHandler previousHandler = null;
    /**
     * Guards against a second install, which would capture this reporter as previousHandler and
     * make uncaughtException forward to itself.
     */
    private static boolean installed = false;
    /**
     * Any object may be stored here; only its toString at crash time goes into the report, so
     * later changes to the object are reflected.
     */
    private static Object customData = null;

    public static void install() {
        if (installed) {
            return;
        }
        // The current handler must be read before it is replaced, or the chain to it would be
        // lost.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new KonyAPMCrashReporter());
        KonyJSVM.registerSignalHandler(KonyMain.getAppContext().getFilesDir().getPath());
        installed = true;
    }

    public static void uninstall() {
        if (!installed) {
            return;
        }
        if (previousHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        installed = false;
    }

    public static void setCustomData(Object obj) {
        customData = obj;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable t) {
        // Obtain the full report first
        StringBuffer reportBuffer = new StringBuffer();
        // Add the Java stack trace
        String className = t.getClass().getPackage().getName() + "." + t.getClass().getSimpleName();
        // A null exception message appears as the text null after the class name.
        String msg = className + ": " + t.getMessage();
        reportBuffer.append(msg + "\n");
        // The crashing thread is described with the throwable's own stack, not the thread's
        // current stack, so the frames show where the exception was thrown.
        String mainThreadStack = describeThread(thread, t.getStackTrace());
        reportBuffer.append(mainThreadStack + "\n");
        // Add stack traces of other threads also
        Map<Thread, StackTraceElement[]> stacktracemap = Thread.getAllStackTraces();
        Set<Map.Entry<Thread, StackTraceElement[]>> stacktracemapSet = stacktracemap.entrySet();
        for (Map.Entry<Thread, StackTraceElement[]> stacktraceentry : stacktracemapSet) {
            // The crashing thread, matched by identity, is skipped because it is already at the
            // top of the report.
            if (thread == stacktraceentry.getKey()) {
                // The main crashing thread
            } else {
                // Other threads
                String sthread = describeThread(stacktraceentry.getKey(), stacktraceentry.getValue());
                reportBuffer.append(sthread);
                reportBuffer.append("\n");
            }
        }
        // The logged size is the character count times two, an estimate in UTF-16 bytes; for
        // example, 5,000 characters log as 10000.
        KonyApplication.getKonyLoggerInstance().log(0, "KonyAPMCrashReporter", "********** Crash report size = " + reportBuffer.length() * 2);

        // Save the numbers
        final KonyAPMCrashReport crashReport = new KonyAPMCrashReport();
        crashReport.className = className;
        crashReport.message = msg;
        crashReport.stackTrace = mainThreadStack;
        crashReport.customData = (customData != null ? customData.toString() : null);
        crashReport.fullReport = reportBuffer.toString();

        // Cache the current form
        if (KonyMain.getActContext() != null) {
            crashReport.formId = KonyMain.getActContext().getCurrentFormId();
        }

        // Collect the system resources used also and save
        crashReport.ramUsedMb = (Double.valueOf(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())) / (1024.0 * 1024.0);

        double batteryPct = -1.0;
        Context ctx;
        if ((ctx = KonyMain.getAppContext()) != null) {
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery intent without actually registering anything.
            Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // For example, level 90 on scale 200 gives 45.0. If the extras are missing, the
            // defaults 0 and 100 give 0.0.
            batteryPct = level * 100.0 / scale;
        }
        crashReport.batteryLevel = batteryPct;

        // Types are tested in order and the first match wins, so a device reporting both type 1
        // and type 0 is recorded as wifi. If none match, the value is none.
        crashReport.networkType = (ConnectivityUtil.isNetworkType(1) ? "wifi"
                                   : (ConnectivityUtil.isNetworkType(0)
                                      || ConnectivityUtil.isNetworkType(5)
                                      || ConnectivityUtil.isNetworkType(6)) ? "mobilenetwork" :
                                      (ConnectivityUtil.isNetworkType(2)) ? "ethernet" : "none");

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());

        long blockSize, totalBlocks, availableBlocks;
        // The long-returning StatFs methods exist from API 18; older releases use the int
        // versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBlocks = stat.getBlockCountLong();
            blockSize = stat.getBlockSizeLong();
        } else {
            //noinspection deprecation
            totalBlocks = stat.getBlockCount();
            //noinspection deprecation
            blockSize = stat.getBlockSize();
        }
        // Each factor is divided by 1024 as a double, which gives MiB and avoids multiplying two
        // longs. For example, 1,000,000 blocks of 4096 bytes give 976.5625 × 4 = 3906.25.
        crashReport.diskTotalMb = ((totalBlocks / 1024.0) * (blockSize / 1024.0));

        path = Environment.getDataDirectory();
        stat = new StatFs(path.getAbsolutePath());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        } else {
            //noinspection deprecation
            availableBlocks = stat.getAvailableBlocks();
            //noinspection deprecation
            blockSize = stat.getBlockSize();
        }
        // Uses the blocks available to applications, so the free figure can be below the raw free
        // space.
        crashReport.diskFreeMb = ((availableBlocks / 1024.0) * (blockSize / 1024.0));

        //Get the CPU utilization here
        crashReport.cpuUsage = getCpuUsage();

        StringBuffer strbff = new StringBuffer();
        strbff.append("*******System Resources used during Crash******** \n");
        strbff.append("ramused ::" + crashReport.ramUsedMb + "\n");
        strbff.append("chargelevel ::" + crashReport.batteryLevel + "\n");
        strbff.append("networktype ::" + crashReport.networkType + "\n");
        strbff.append("diskmemtot ::" + crashReport.diskTotalMb + "\n");
        strbff.append("diskmemfree ::" + crashReport.diskFreeMb + "\n");
        strbff.append("cpuUtilized ::" + crashReport.cpuUsage + "\n");
        strbff.append("*************************************************");
        KonyApplication.getKonyLoggerInstance().log(0, "KonyAPMCrashReporter", strbff.toString());

        // Save the report
        try {
            Context appCtx = KonyMain.getAppContext();
            // MODE_PRIVATE truncates any existing file, so only the most recent Java crash is
            // kept.
            FileOutputStream fos = appCtx.openFileOutput("crashreport", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(crashReport);
            oos.flush();
            oos.close();
            fos.close();
        } catch (Exception e) {
            // A failure to save is only logged; control still reaches the previous handler below.
            KonyApplication.getKonyLoggerInstance().log(2, "KonyAPMCrashReporter", Log.getStackTraceString(e));
        }

        // Pass the execution to the previous handler
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, t);
        }
    }

    /**
     * On API 26 and later this returns -1 without sampling. Otherwise it takes the third
     * whitespace-separated field of the first top output line that contains the pid, with %
     * stripped. For example, a third field of 12% gives 12.0. If nothing matches, readLine returns
     * null and the resulting exception falls back to sampling /proc.
     */
    private static double getCpuUsage() {
        double cpuUsed = -1.0;
        if (Build.VERSION.SDK_INT >= 26) {
            return cpuUsed;
        }

        int pid = android.os.Process.myPid();

        try {
            // Runs top for a single iteration with a 0.2 second delay, through sh so that the pipe
            // to grep works.
            String cmd = "top -d 0.2 -n 1 | grep \"" + pid + "\" ";

            String[] command = {"sh", "-c", cmd};
            Process process = Runtime.getRuntime().exec(command);
            InputStream iStream = process.getInputStream();
            InputStreamReader iReader = new InputStreamReader(iStream);
            BufferedReader iBufferReader = new BufferedReader(iReader);
            String line = iBufferReader.readLine();
            String[] values = line.trim().split("[ ]+");
            cpuUsed = Double.parseDouble(values[2].replace("%", ""));
        } catch (Exception e) {
            // Fallback to the second approach
            cpuUsed = getProcessCpuUsage(pid);
        }
        return cpuUsed;
    }

    /**
     * Samples the aggregate cpu line of /proc/stat and the process's utime and stime from
     * /proc/pid/stat, waits 200 ms, and samples both again. The result is 100 times the process
     * tick delta divided by the total tick delta.
     */
    private static double getProcessCpuUsage(int pid) {
        double cpuUsedPct = -1.0;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            reader.close();

            // The split collapses runs of spaces, so for a line such as cpu  100 20 30 … toks[0]
            // is cpu and toks[1] is the first counter.
            String[] toks = load.split("[ ]+");
            long user_b = (long) Long.parseLong(toks[1]); // user
            long nice_b = (long) Long.parseLong(toks[2]); // nice
            long system_b = (long) Long.parseLong(toks[3]); // system
            long idle_b = (long) Long.parseLong(toks[4]); // idle
            long ioWait_b = (long) Long.parseLong(toks[5]); // iowait
            long irq_b = (long) Long.parseLong(toks[6]);
            long softIrq_b = (long) Long.parseLong(toks[7]);

            long cpuTotalTime_b = (long) (user_b + nice_b + system_b + idle_b + ioWait_b + irq_b + softIrq_b);

            reader = new RandomAccessFile("/proc/" + pid + "/stat", "r");
            load = reader.readLine();
            reader.close();

            toks = load.split("[ ]+");
            // Indices 13 and 14 are the 14th and 15th fields, the process's user and kernel time
            // in clock ticks.
            long uTime1_b = (long) Long.parseLong(toks[13]); // user mode
            long sTime1_b = (long) Long.parseLong(toks[14]); // kernel mode

            try {
                // An interrupted sleep is ignored, which only shortens the sampling window.
                Thread.sleep(200);
            } catch (Exception e) {
            }

            reader = new RandomAccessFile("/proc/stat", "r");
            load = reader.readLine();
            reader.close();

            // The second sample maps columns 1 to 7 to different variable names, but only their
            // sum is used, so the total covers the same seven columns as the first sample.
            toks = load.split("[ ]+");
            user_b = (long) Long.parseLong(toks[1]); // user
            system_b = (long) Long.parseLong(toks[3]); // system
            idle_b = (long) Long.parseLong(toks[5]);
            nice_b = (long) Long.parseLong(toks[4]);
            ioWait_b = (long) Long.parseLong(toks[6]);
            irq_b = (long) Long.parseLong(toks[7]);
            softIrq_b = (long) Long.parseLong(toks[2]);
            long cpuTotalTime = (long) (user_b + nice_b + system_b + idle_b + ioWait_b + irq_b + softIrq_b - cpuTotalTime_b);

            reader = new RandomAccessFile("/proc/" + pid + "/stat", "r");
            load = reader.readLine();
            reader.close();

            toks = load.split("[ ]+");
            long uTime2_b = (long) Long.parseLong(toks[13]); // user mode
            long sTime2_b = (long) Long.parseLong(toks[14]); // kernel mode

            // The division is done on longs before the cast, so the result is truncated: 30
            // process ticks over 80 total ticks gives 3000 / 80 = 37, not 37.5. A zero total
            // throws ArithmeticException, which is caught below, and -1 is returned.
            cpuUsedPct = (double) (((100L) * ((sTime2_b - sTime1_b) + (uTime2_b - uTime1_b))) / (cpuTotalTime));
        } catch (Exception e) {
            // On any failure the open reader is closed quietly, the error is logged and -1 is
            // returned.
            CommonUtil.closeQuietly(reader);
            KonyApplication.getKonyLoggerInstance().log(2, "KonyAPMCrashReporter", Log.getStackTraceString(e));
        }
        return cpuUsedPct;
    }

    /**
     * Writes a header line with name, id and state, then one line per frame. A null stack falls
     * back to the thread's current stack.
     */
    private static String describeThread(Thread t, StackTraceElement[] stackElements) {
        StringBuffer apmMessage = new StringBuffer();
        apmMessage.append("Thread : " + t.getName() + "(ID = " + t.getId() + ", state = " + t.getState().name() + ")\n");
        if (stackElements == null) {
            stackElements = t.getStackTrace();
        }
        for (StackTraceElement element : stackElements) {
            apmMessage.append(element.toString() + "\n");
        }
        return apmMessage.toString();
    }

    /**
     * Returns null when crashreport is absent (logged at level 0) or cannot be deserialized
     * (logged at level 2). Reading does not remove the file; deleteCrashReports does.
     */
    public static KonyAPMCrashReport loadPendingCrashReport() {
        KonyAPMCrashReport crashReport = null;
        try {
            Context appCtx = KonyMain.getAppContext();
            FileInputStream fis = appCtx.openFileInput("crashreport");
            ObjectInputStream ois = new ObjectInputStream(fis);
            crashReport = (KonyAPMCrashReport) ois.readObject();
        } catch (FileNotFoundException nex) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyAPMCrashReporter", "******* No Pending Java Crash Report *********");
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyAPMCrashReporter", e.toString());
        }
        return crashReport;
    }

    /**
     * Each deletion group has its own try, so a failure on crashreport does not stop the native
     * files from being removed. Failures in the first group are silently ignored.
     */
    public static void deleteCrashReports() {
        try {
            File crfilepath;
            if ((crfilepath = new File(KonyMain.getAppContext().getFilesDir(), "crashreport")).exists()) {
                crfilepath.delete();
            }
        } catch (Exception e) {
        }
        try {
            File crfilepath;
            if ((crfilepath = new File(KonyMain.getAppContext().getFilesDir(), "nativeSignal.txt")).exists()) {
                crfilepath.delete();
            }
            if ((crfilepath = new File(KonyMain.getAppContext().getFilesDir(), "nativeBacktrace.txt")).exists()) {
                crfilepath.delete();
            }

        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyAPMCrashReporter", e.toString());
        }
    }

    /**
     * Returns null only when both file reads return null. A missing signal file shows as Signal =
     * null, and a missing backtrace gets a placeholder. Resource fields stay at -1 and formId is
     * fixed. The files are left in place.
     */
    public static KonyAPMCrashReport getPendingNativeCrashReport() {
        KonyApplication.getKonyLoggerInstance().log(0, "KonyAPMCrashReporter", "getPendingNativeCrashReport called");
        KonyAPMCrashReport crashReport = null;

        // Check for native crash
        String signalName = CommonUtil.readInternalFile("nativeSignal.txt");
        String backtrace = CommonUtil.readInternalFile("nativeBacktrace.txt");

        if (signalName == null && backtrace == null) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyAPMCrashReporter", "******* No Pending NDK Crash Report *********");
            return null;
        }

        KonyApplication.getKonyLoggerInstance().log(0, "KonyAPMCrashReporter", "************ Native Crash. Signal = " + signalName);
        StringBuffer sbFull = new StringBuffer();
        // The full report is the signal line, a blank line, then the backtrace or the placeholder.
        sbFull.append("Native Crash. Signal = " + signalName + "\n\n");
        if (backtrace != null) {
            sbFull.append(backtrace);
        } else {
            sbFull.append("native backtrace not available");
        }
        StringBuffer reportBuffer = new StringBuffer();
        reportBuffer.append("************ Native Crash Report ********************** \n");
        reportBuffer.append(sbFull.toString() + "\n");
        reportBuffer.append("******************************************************* ");
        KonyApplication.getKonyLoggerInstance().log(0, "KonyAPMCrashReporter", reportBuffer.toString());

        crashReport = new KonyAPMCrashReport();
        crashReport.className = "Native Crash. Signal = " + signalName;
        crashReport.fullReport = sbFull.toString();
        crashReport.message = "Native Crash. Signal = " + signalName;

        if (backtrace != null) {
            crashReport.stackTrace = backtrace;
        } else {
            crashReport.stackTrace = "native backtrace not available";
        }
        crashReport.formId = "Unknown formId";
        return crashReport;
    }
}
