/*
 * Records crashes so they can be read back later. register installs this class as the process
 * default uncaught-exception handler and also registers KonyJSVM's signal handler. Both
 * uncaughtException and reportNativeCrash gather the crashing thread's trace and the stack of
 * every other live thread into a CrashReport. They also add the current form id, and
 * uncaughtException adds the session id too. saveCrashReport then adds memory, battery, network,
 * storage and CPU figures and serializes the report to the private file "crashreport", overwriting
 * any previous one. loadCrashReport and deleteCrashReport read and remove that file afterwards.
 */
package com.solvavo.apm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.solvavo.android.KonyMain;
import com.solvavo.api.NetworkUtils;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import runtime.RuntimeUtils;

public class KonyAPMCrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Holds the handler that was active before register; exceptions are forwarded to it once the
     * report is written.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static Object sessionId = null;
    /**
     * Guards register and unregister against repeated calls, and turns reportNativeCrash into a
     * no-op while false.
     */
    private static boolean handlerInstalled = false;

    /**
     * Without the guard, a second call would capture this class's own instance as the previous
     * handler, and forwarding would then recurse.
     */
    public static void register() {
        if (handlerInstalled) {
            return;
        }
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new KonyAPMCrashReporter());
        KonyJSVM.registerSignalHandler();
        handlerInstalled = true;
    }

    /**
     * If no previous handler was saved, the default handler is left as it is; handlerInstalled
     * still becomes false, which stops reportNativeCrash from saving.
     */
    public static void unregister() {
        if (!handlerInstalled) {
            return;
        }
        if (defaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
        handlerInstalled = false;
    }

    public static void setSessionId(Object sessionId) {
        KonyAPMCrashReporter.sessionId = sessionId;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringBuffer threadInformation = new StringBuffer();
        // Builds the qualified class name from the package and the simple name, e.g.
        // "java.lang.IllegalStateException".
        String exceptionClass = throwable.getClass().getPackage().getName() + "." + throwable.getClass().getSimpleName();

        String exceptionMessage = exceptionClass + ": " + throwable.getMessage();
        threadInformation.append(exceptionMessage +"\n");
        // The crashing thread's frames come from the throwable rather than from the thread, so
        // they show where the exception was raised.
        String value = formatThreadStacks(thread, throwable.getStackTrace());
        threadInformation.append(value +"\n");
        Set<Entry<Thread, StackTraceElement[]>> threadDescriptions = Thread.getAllStackTraces().entrySet();
        for (Iterator<Entry<Thread, StackTraceElement[]>> iterator = threadDescriptions.iterator(); iterator.hasNext();) {
            Entry<Thread, StackTraceElement[]> threadDescription = iterator.next();
            // Other threads are appended after the crashing one, and the crashing thread is
            // skipped so its stack appears only once.
            if (thread != threadDescription.getKey()) {
                threadInformation.append(formatThreadStacks(threadDescription.getKey(), threadDescription.getValue()));
                threadInformation.append("\n");
            }
        }

        CrashReport crashReport = new CrashReport();
        crashReport.exceptionClass = exceptionClass;
        crashReport.exceptionMessage = exceptionMessage;
        crashReport.stackTrace = value;
        // The session id is stored as its toString text, and an unset id stays null.
        if (sessionId != null) {
            crashReport.sessionId = sessionId.toString();
        } else {
            crashReport.sessionId = null;
        }
        crashReport.details = threadInformation.toString();
        // formId stays unset when no activity context exists.
        if (KonyMain.getActivityContext() != null) {
            crashReport.formId = KonyMain.getActivityContext().getCurrentFormId();
        }
        saveCrashReport(crashReport);
        // The previous handler runs only after saving, because the platform default handler
        // normally ends the process.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Runs top once, filtered by this pid, and reads the third whitespace-separated field of the
     * first output line with '%' stripped; a field of "12%" yields 12.0. Any failure, such as no
     * line, too few fields or an unparsable number, falls back to sampling /proc.
     */
    private static double getCpuUsage() {
        double cpuUsage = -1;
        int pid = android.os.Process.myPid();
        try {
            String cmd[] = { "sh", "-c", "top -d 0.2 -n 1 | grep \"" + pid + "\" " };
            Process proc = Runtime.getRuntime().exec(cmd);
            InputStreamReader isr = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader(isr);

            String line = br.readLine();
            String topVal[] = line.trim().split("[ ]+");
            String cpuStr = topVal[2].replace("%", "");
            cpuUsage = Double.parseDouble(cpuStr);
        } catch (Exception e) {
            // top unavailable or unparsable: sample /proc instead
            cpuUsage = getCpuUsageFromProc(pid);
        }
        return cpuUsage;
    }

    /**
     * Takes the sum of the first seven counters on the aggregate cpu line of /proc/stat, plus this
     * process's utime and stime (split indices 13 and 14). It samples these twice, 200 ms apart,
     * and returns the process's share of the total tick delta as a percentage.
     */
    private static double getCpuUsageFromProc(int pid) {
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            reader.close();
            String toks[] = load.split("[ ]+");
            long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);

            String pid_stat = "/proc/" + pid + "/stat";
            reader = new RandomAccessFile(pid_stat, "r");
            String loadPid = reader.readLine();
            reader.close();
            String pidToks[] = loadPid.split("[ ]+");
            long utime1 = Long.parseLong(pidToks[13]);
            long stime1 = Long.parseLong(pidToks[14]);

            try {
                Thread.sleep(200);
            } catch (Exception e) {

            }

            reader = new RandomAccessFile("/proc/stat", "r");
            load = reader.readLine();
            reader.close();
            toks = load.split("[ ]+");
            long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);

            reader = new RandomAccessFile(pid_stat, "r");
            loadPid = reader.readLine();
            reader.close();

            pidToks = loadPid.split("[ ]+");
            long utime2 = Long.parseLong(pidToks[13]);
            long stime2 = Long.parseLong(pidToks[14]);

            // Suppose the process ticks (utime+stime) rise by 5 while the total rises by 100: the
            // result is 100*5/100 = 5.0. With a zero total delta the double division yields
            // Infinity or NaN rather than throwing.
            return (((double) (100 * (stime2 - stime1 + utime2 - utime1))) / (cpu2 - cpu1));

        } catch (Exception ex) {
            RuntimeUtils.closeQuietly(reader);
            ex.printStackTrace();
        }

        // -1 means no sample could be taken, which is the same value getCpuUsage starts from.
        return -1;
    }

    /**
     * Writes a header with the thread name, id and state, then one line per frame; a null trace
     * falls back to the thread's current stack.
     */
    private static String formatThreadStacks(Thread thread, StackTraceElement[] stackTrace) {
        StringBuffer threadInfo = new StringBuffer();
        threadInfo.append("Thread : " + thread.getName() + "(ID = " + thread.getId() + ", state = " + thread.getState().name()
                + ")\n");
        StackTraceElement[] threadElements = null;
        if (stackTrace != null) {
            threadElements = stackTrace;
        } else {
            threadElements = thread.getStackTrace();
        }
        for (StackTraceElement traceElement : threadElements) {
            threadInfo.append(traceElement.toString() + "\n");
        }

        return threadInfo.toString();
    }

    /**
     * Invoked for native signals, with the signal description in rootCause. Because no Java
     * throwable exists, the current thread's own stack is used as the trace and exceptionClass
     * holds the message. Unlike uncaughtException, it records no session id and calls no previous
     * handler.
     */
    public static void reportNativeCrash(String rootCause) {
        if (!handlerInstalled) {
            return;
        }

        StringBuffer threadInformation = new StringBuffer();
        String errorMessage = "Native Crash. Singal = " + rootCause;
        threadInformation.append(errorMessage + "\n\n");

        Thread crashedThread = Thread.currentThread();
        String value = formatThreadStacks(crashedThread, crashedThread.getStackTrace());
        threadInformation.append(value +"\n");
        Set<Entry<Thread, StackTraceElement[]>> threadDescriptions = Thread.getAllStackTraces().entrySet();
        for (Iterator<Entry<Thread, StackTraceElement[]>> iterator = threadDescriptions.iterator(); iterator.hasNext();) {
            Entry<Thread, StackTraceElement[]> threadDescription = iterator.next();
            if (crashedThread != threadDescription.getKey()) {
                threadInformation.append(formatThreadStacks(threadDescription.getKey(), threadDescription.getValue()));
                threadInformation.append("\n");
            }
        }

        CrashReport crashReport = new CrashReport();
        crashReport.exceptionClass = errorMessage;
        crashReport.details = threadInformation.toString();
        crashReport.exceptionMessage = errorMessage;
        crashReport.stackTrace = value;
        if (KonyMain.getActivityContext() != null) {
            crashReport.formId = KonyMain.getActivityContext().getCurrentFormId();
        }
        saveCrashReport(crashReport);
    }

    private static void saveCrashReport(CrashReport crashReport) {
        // Computes heap in use in MB, e.g. 50,331,648 bytes / 1,048,576 = 48.0.
        Long value = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        crashReport.usedMemory = new Double(value / (1024.0 * 1024.0));

        Double batteryLevel = -1.0;
        Context appContext = KonyMain.getAppContext();
        if (appContext != null) {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for the sticky battery intent only returns its last
            // broadcast. The level is a percentage of scale, so level 45 with scale 50 gives 90.0,
            // and the value stays -1.0 without an app context.
            Intent batteryStatus = appContext.registerReceiver(null, ifilter);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            batteryLevel = ((double) level * 100) / (double) scale;
        }
        crashReport.batteryLevel = batteryLevel;

        // Wi-Fi is checked first, so it wins when both networks are connected.
        if (NetworkUtils.isConnected(ConnectivityManager.TYPE_WIFI)) {
            crashReport.networkType = "wifi";
        } else if (NetworkUtils.isConnected(ConnectivityManager.TYPE_MOBILE)) {
            crashReport.networkType = "mobilenetwork";
        } else {
            crashReport.networkType = "none";
        }

        File path = Environment.getDataDirectory();
        Long blockCount;
        Long blockSize;
        StatFs stat = new StatFs(path.getAbsolutePath());
        // The long block accessors exist only from API 18, so older releases use the int variants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockCount = stat.getBlockCountLong();
            blockSize = stat.getBlockSizeLong();
        } else {
            blockCount = new Long(stat.getBlockCount());
            blockSize = new Long(stat.getBlockSize());
        }
        // Gives MB of the data partition as blocks/1024 times blockSize/1024; 1,000,000 blocks of
        // 4096 bytes gives 976.5625 * 4 = 3906.25.
        crashReport.totalStorage = (blockCount.doubleValue() / 1024.0) * (blockSize.longValue() / 1024.0);

        path = Environment.getDataDirectory();
        stat = new StatFs(path.getAbsolutePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockCount = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        } else {
            blockCount = new Long(stat.getAvailableBlocks());
            blockSize = new Long(stat.getBlockSize());
        }
        crashReport.availableStorage = (blockCount.doubleValue() / 1024.0) * (blockSize.longValue() / 1024.0);

        // Runs last and may block for about the 200 ms sampling interval.
        crashReport.cpuUsage = getCpuUsage();

        try {
            // Each save replaces the single "crashreport" file, and any write failure is swallowed
            // rather than propagated from the crash path.
            FileOutputStream fos = KonyMain.getAppContext().openFileOutput("crashreport", Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(crashReport);
            out.flush();
            out.close();
            fos.close();
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Returns null when the file is missing or cannot be deserialized; the file stays in place
     * until deleteCrashReport is called.
     */
    public static CrashReport loadCrashReport() {
        CrashReport crashReport = null;
        try {
            FileInputStream fis = KonyMain.getAppContext().openFileInput("crashreport");
            ObjectInputStream in = new ObjectInputStream(fis);
            crashReport = (CrashReport) in.readObject();
        } catch (Exception ex) {
            // ignore
        }

        return crashReport;
    }

    /**
     * A missing file is not treated as an error.
     */
    public static void deleteCrashReport() {
        try {
            File file = new File(KonyMain.getAppContext().getFilesDir(), "crashreport");
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            // ignore
        }
    }

}
