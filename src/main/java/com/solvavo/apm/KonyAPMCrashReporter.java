/*
 * Captures crashes into a CrashReport and stores it for the next launch. register installs an
 * instance as the default uncaught-exception handler, keeping the earlier handler to chain to. It
 * also registers a native signal handler with the app's files path, and native crashes arrive
 * through reportNativeCrash. Both paths dump the crashing thread first and then every other live
 * thread. saveCrashReport adds a snapshot of RAM, battery, network, disk and CPU before
 * serializing the report to the private file crashreport. Each save replaces the previous file, so
 * only the latest report is kept until loadPendingCrashReport reads it and
 * deletePendingCrashReport removes it.
 */
package com.solvavo.apm;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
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

import com.solvavo.api.util.CommonUtil;

public class KonyAPMCrashReporter implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "KonyAPMCrashReporter";
	/**
	 * Handler that was the default before register; uncaughtException hands each exception on to
	 * it after saving, and unregister puts it back.
	 */
	private static Thread.UncaughtExceptionHandler previousHandler = null;
	/**
	 * Guards against installing twice and also gates reportNativeCrash.
	 */
	private static boolean registered = false;
	/**
	 * Kept as an Object and turned into a string only when a Java crash is recorded; native crash
	 * reports leave sessionId null.
	 */
	private static Object sessionIdObject = null;
	
	/**
	 * Written with Java serialization; -1 and null mean a value was not filled in.
	 */
	public static final class CrashReport implements Serializable
	{
		int errorCode = -1;
		String className = null;
		String message = null;
		String causeClassName = null;
		String causeMessage = null;
		int lineNumber = -1;
		String stackTrace = null;
		String fullReport = null;
		String formId = null;
		String sessionId = null;
		double ramUsed = -1;
		double diskFree = -1;
		double diskTotal = -1;
		double cpuUsage = -1;
		double batteryLevel = -1;
		String networkType = null;
	}
	
	public static void register() {
		if (registered) return;
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new KonyAPMCrashReporter());
		KonyJSVM.registerSignalHandler(KonyMain.getAppContext().getFilesDir().getPath());
		registered = true;
	}
	
	public static void unregister() {
		if (!registered)return;
		if (previousHandler != null)
			Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		registered = false;
	}
	
	public static void setSessionId(Object sessionId) {
		KonyAPMCrashReporter.sessionIdObject = sessionId;
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) 
	{
		StringBuffer reportBuffer = new StringBuffer();
		// Fully qualified exception name built from the package and simple name, e.g.
		// java.lang.IllegalStateException.
		String className =  e.getClass().getPackage().getName() + "." + e.getClass().getSimpleName();
		String message = className + ": " + e.getMessage();
		reportBuffer.append(message + "\n" );
		// The throwing thread's stack is written first and also kept alone in stackTrace; the loop
		// below skips that thread when listing the others.
		String stackTrace = formatThreadStack(t, e.getStackTrace());
		reportBuffer.append(stackTrace+"\n");
		
		Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
		for (Map.Entry<Thread, StackTraceElement[]> entry : stacks.entrySet()) {
			
			if (t == entry.getKey()) continue;
			reportBuffer.append(formatThreadStack(entry.getKey(), entry.getValue()));
			reportBuffer.append("\n");
		}
		
		// Logs the report size estimated at two bytes per character.
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "********** Crash report size = " + (reportBuffer.length() * 2));
		CrashReport report = new CrashReport();
		report.className = className;
		report.message = message;
		report.stackTrace = stackTrace;
		report.sessionId = sessionIdObject != null   ? sessionIdObject.toString() : null;
		report.fullReport = reportBuffer.toString();
		if(KonyMain.getActContext() != null){
			report.formId = KonyMain.getActContext().getCurrentFormId();
		}
		saveCrashReport(report);
		
		// Chaining happens only after the report is on disk.
		if (previousHandler != null)
			previousHandler.uncaughtException(t, e);
		
	}
	
	/**
	 * Runs top once with a 0.2 s delay, keeps the first output line containing the pid and returns
	 * its third whitespace-separated column with the percent sign removed. If no line matches,
	 * readLine returns null and trim throws; that and any parse failure fall back to sampling
	 * /proc.
	 */
	private static double readCpuUsage() 
	{
		int pid = android.os.Process.myPid();
	    try 
	    {
            Process process = null;
            String[] cmd = new String[3];
            cmd[0] = "sh";
            cmd[1] = "-c";
            cmd[2] = "top -d 0.2 -n 1 | grep \"" + pid + "\" ";
            process = Runtime.getRuntime().exec(cmd);
            InputStream stdIn = process.getInputStream();
	        InputStreamReader is = new InputStreamReader(stdIn);
	        BufferedReader br = new BufferedReader(is);
	        String read = br.readLine();
	        read = read.trim();
	        String[] splitVals = read.split("[ ]+");
	        String valString = splitVals[2].replace("%", "");
	        return Double.parseDouble(valString);
	    } 
	    catch (Exception ex) 
	    {
	    	return computeCpuUsageFromProc(pid);
	    }
    }


	/**
	 * Samples the aggregate cpu line of /proc/stat and this process's /proc/<pid>/stat twice, 200
	 * ms apart. It returns the process's share of all ticks in that window as a percentage, or -1
	 * on any failure.
	 */
	private static double computeCpuUsageFromProc(int pid)
	{
		RandomAccessFile statFile = null;
		
		double cpuLoad = -1;
		try 
		{
			long utotal1, stotal1, total1, utotal2, stotal2, total2, utime1, stime1, utime2, stime2 ;
			
			statFile = new RandomAccessFile("/proc/stat", "r");
			String stat = statFile.readLine();
			statFile.close();
			String[] splits = stat.split("[ ]+");
			utotal1 = Long.parseLong(splits[1]);
			stotal1 = Long.parseLong(splits[2]);
			utotal1 += Long.parseLong(splits[3]);
			stotal1 += Long.parseLong(splits[5]);
			stotal1 += Long.parseLong(splits[4]);
			// Whatever the grouping into user and system parts, total1 and total2 are each the sum
			// of fields 1 to 7 of the cpu line, and only those totals are used.
			total1 = utotal1 + stotal1;		
			total1 += Long.parseLong(splits[6]);
			total1 += Long.parseLong(splits[7]);
			
			String pidStat = "/proc/" + pid + "/stat";
			statFile = new RandomAccessFile(pidStat, "r");
			stat = statFile.readLine();
			statFile.close();
			splits = stat.split("[ ]+");
			// After splitting, indexes 13 and 14 are the utime and stime fields of the process
			// stat line.
			utime1 = Long.parseLong(splits[13]);
			stime1 = Long.parseLong(splits[14]);
			
			try {
				Thread.sleep(200);
			} catch (Exception ex) {}
			
			statFile = new RandomAccessFile("/proc/stat", "r");
			stat = statFile.readLine();
			statFile.close();
			splits = stat.split("[ ]+");
			utotal2 = Long.parseLong(splits[1]);
			stotal2 = Long.parseLong(splits[3]);
			utotal2 += Long.parseLong(splits[5]);
			stotal2 += Long.parseLong(splits[4]);
			stotal2 += Long.parseLong(splits[6]);
			total2 = utotal2 + stotal2;		
			total2 += Long.parseLong(splits[7]);
			total2 += Long.parseLong(splits[2]);
			
			statFile = new RandomAccessFile(pidStat, "r");
			stat = statFile.readLine();
			statFile.close();
			splits = stat.split("[ ]+");
			utime2 = Long.parseLong(splits[13]);
			stime2 = Long.parseLong(splits[14]);	
			
			// E.g. the process gains 5 user and 3 system ticks while the total rises by 400,
			// giving 100 * 8 / 400 = 2.0.
			cpuLoad = (100 * ((utime2 - utime1) + (stime2 - stime1))) / (double)(total2 - total1);
			
		} catch (Exception e) {
			// Closes the file that was last opened and leaves cpuLoad at -1.
			CommonUtil.closeQuietly(statFile);
			KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
		}
		
		return cpuLoad;
		
	}
	 
	/**
	 * Writes a header with the thread's name, id and state, then one line per frame; a null stack
	 * is replaced by the thread's current stack.
	 */
	private static String formatThreadStack(Thread t, StackTraceElement[] stack) {
		
		StringBuffer ret = new StringBuffer();
		ret.append("Thread : "+t.getName() + "(ID = " + t.getId() + ", state = " + t.getState().name() + ")"+"\n");
		if (stack == null) stack = t.getStackTrace();
		for (StackTraceElement stackTraceElement : stack) {
			ret.append(stackTraceElement.toString() + "\n");
		}
		return ret.toString();		
	}
	
	/**
	 * Called with the signal name after a native crash and ignored unless register ran. The stack
	 * recorded is that of the thread making this call, the report has no session id, and no
	 * handler is chained.
	 */
	public static void reportNativeCrash(String signal) {
		
		if (!registered) return;
		
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "************ Native Crash. Signal = " + signal);
		
		StringBuffer reportBuffer = new StringBuffer();
		String className =  "Native Crash. Singal = " + signal;
		reportBuffer.append(className + "\n\n" );
		Thread t = Thread.currentThread();
		
		String stackTrace = formatThreadStack(t, t.getStackTrace());
		reportBuffer.append(stackTrace+"\n");		
		Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
		for (Map.Entry<Thread, StackTraceElement[]> entry : stacks.entrySet()) {
			
			if (t == entry.getKey()) continue;
			reportBuffer.append(formatThreadStack(entry.getKey(), entry.getValue()));
			reportBuffer.append("\n");
		}
		
		StringBuffer debugSb = new StringBuffer();
		debugSb.append("************ Native Crash Report ********************** \n");
		debugSb.append(reportBuffer.toString() + "\n");
		debugSb.append("******************************************************* ");		
		KonyApplication.getKonyLoggerInstance().log(0, TAG, debugSb.toString());
		
		CrashReport report = new CrashReport();
		report.className = className;
		report.fullReport = reportBuffer.toString();
		report.message = className;		
		report.stackTrace = stackTrace;
		if(KonyMain.getActContext() != null)
		{
			report.formId = KonyMain.getActContext().getCurrentFormId();
		}
		saveCrashReport(report);
	};
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static void saveCrashReport(CrashReport report) 
	{
			// Heap in use converted from bytes to MiB, e.g. 52428800 bytes gives 50.0.
			Double usedMem = (double) Runtime.getRuntime().totalMemory()- Runtime.getRuntime().freeMemory();
			usedMem = usedMem / 1048576;
			report.ramUsed= usedMem;
			
			double charge_level = -1;
			Context context = KonyMain.getAppContext();
			if (context != null)
			{
				IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				// Registering a null receiver just returns the last sticky battery broadcast.
				Intent batteryStatus = context.registerReceiver(null, ifilter);
				
				int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				
				// Charge as a percentage of scale, e.g. level 3 with scale 5 gives 60.0; without a
				// context it stays -1.
				charge_level = (level * 100.0) / (double)scale;				
			}
				
			report.batteryLevel=charge_level;
			
			String networkType = "none";
			
			// Wi-Fi is checked first, so it wins when both report true; if neither does, the type
			// stays none.
			if(ConnectivityUtil.isNetworkType(ConnectivityManager.TYPE_WIFI)) {
				networkType = "wifi";
			} else if(ConnectivityUtil.isNetworkType(ConnectivityManager.TYPE_MOBILE)) {
				networkType = "mobilenetwork";
			}
			
			report.networkType= networkType;
			
			File path = Environment.getDataDirectory();
		    StatFs stat = new StatFs(path.getAbsolutePath());
		    Long blockSize, blockCount;
		    
		    int version = Build.VERSION.SDK_INT;
		    // The long-returning StatFs methods are used from API 18 on, and the int ones before.
		    if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		    	blockCount = stat.getBlockCountLong();
			    blockSize = stat.getBlockSizeLong();
			    
		    } else {
		    	blockCount = (long) stat.getBlockCount();
			    blockSize = (long) stat.getBlockSize();
		    }
		   
			// Total size in MiB: 1,000,000 blocks of 4096 bytes give 976.5625 * 4 = 3906.25.
			report.diskTotal = (blockCount.doubleValue()/1024) * (blockSize.doubleValue()/1024);
			
			File fPath = Environment.getDataDirectory();
			StatFs fStat = new StatFs(fPath.getAbsolutePath());
		    Long availableBlocks, fblockSize;
		    if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		    	availableBlocks = fStat.getAvailableBlocksLong();
			    fblockSize = fStat.getBlockSizeLong();
			    
		    } else {
		    	availableBlocks = (long) fStat.getAvailableBlocks();
			    fblockSize = (long) fStat.getBlockSize();
		    }
		    
			// Same formula over the blocks available to the app.
			report.diskFree = (availableBlocks.doubleValue()/1024)*(fblockSize.doubleValue()/1024);
			
			// Read last; the /proc fallback sleeps 200 ms.
			report.cpuUsage = readCpuUsage();
		
			StringBuffer debugSb = new StringBuffer();
			debugSb.append("*******System Resources used during Crash******** \n");
			debugSb.append("ramused ::" + report.ramUsed+"\n");
			debugSb.append("chargelevel ::" +report.batteryLevel+"\n");
			debugSb.append("networktype ::" +report.networkType+"\n");
			debugSb.append("diskmemtot ::" +report.diskTotal+"\n");
			debugSb.append("diskmemfree ::" +report.diskFree+"\n");
			debugSb.append("cpuUtilized ::" +report.cpuUsage+"\n");
			debugSb.append("*************************************************");
			KonyApplication.getKonyLoggerInstance().log(0, TAG, debugSb.toString()); 
		
		try {
			// MODE_PRIVATE replaces any earlier report file; a write failure is only logged.
			FileOutputStream fos =  KonyMain.getAppContext().openFileOutput("crashreport", Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(report);
			oos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
		}
		
	}
	
	/**
	 * Returns null when no report file exists or it cannot be read or cast; the file is left in
	 * place.
	 */
	public static CrashReport loadPendingCrashReport() {
		
		try 
		{
			FileInputStream fis = KonyMain.getAppContext().openFileInput("crashreport");
			ObjectInputStream ois = new ObjectInputStream(fis);
			return (CrashReport) ois.readObject();
			
		} catch (FileNotFoundException e) {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, "******* No Pending Crash Report *********");
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * Any failure while deleting is ignored.
	 */
	public static void deletePendingCrashReport() 
	{
		try {
			Context ctx = KonyMain.getAppContext();
			File f = new File(ctx.getFilesDir(), "crashreport");
			if (f.exists())
				f.delete();
		} catch (Exception e) {
			
		}
	}
	
}
