/*
 * Gathers static helpers for inspecting and managing apps on the device: reading task, process,
 * service, memory and storage state from ActivityManager, StatFs and /proc, and launching,
 * installing, stopping or killing apps. The task lookups feed the base/top activity and launcher
 * checks. getKillableAppProcesses filters running processes through the INNER_PACKAGE and
 * EXCLUDE_PROCESS lists and groups each one with its services in an AppProcessInfo, which
 * killAppProcess and oneClickClear then tear down. Hidden framework calls such as task listing and
 * the process limit go through ReflectHelper. Most methods are static synchronized, so they share
 * the class lock, including the lazily cached total-RAM reader.
 */
package com.zentezo.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageUtil {
    private static final String TAG = "PackageUtil";
    /**
     * Name fragments matched as substrings anywhere in a process name by isInnerPackage; a match
     * keeps that process out of the killable list.
     */
    public static final String[] INNER_PACKAGE = new String[] {
            "com.android", "com.htc", "com.miui",
            "com.motorola", "com.sonyericsson", "com.sony", "com.zte","com.samsung" };
    /**
     * Further fragments, matched the same substring way by isExcludePorcess, that also keep a
     * process out of the killable list; "home" and "launcher" also exclude any process whose name
     * merely contains them.
     */
    public static final String[] EXCLUDE_PROCESS = new String[] {
            "system", "home", "launcher", "android.process",
            "com.chinamobile.icontacts.im", "cn.com.fetion",
            "com.zentezo.g3wlan.client", "cmcc.kvpioneer", "com.feinno.felio","cn.cj.pe",
            "com.huawei.mobilenotes"};
    
    /**
     * Characters stripped by clearIllegalChar, held as one string so indexOf can test membership.
     */
    public static String illegal_chars = "\\/:?*<>|\"";

    // true if s contains any non-empty entry of as
    private static boolean containsAny(String s, String[] as) {
        // A null or empty s returns false without scanning; empty entries in as are skipped so
        // they cannot match every string.
        if (!TextUtils.isEmpty(s)) {
            int i = 0;
            while (i < as.length) {
                if (!TextUtils.isEmpty(as[i]) && s.contains(as[i])) {
                    return true;
                }
                ++i;
            }
        }
        return false;
    }

    /**
     * Parses an APK file that need not be installed; GET_ACTIVITIES makes the returned info list
     * the archive's activities.
     */
    public static synchronized PackageInfo achievePackageInfo(Context context,
            String apkPath) {
        PackageManager pm = context.getPackageManager();
        return pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
    }

    /**
     * Copies name character by character, dropping each one found in illegal_chars, so "a/b:c?"
     * becomes "abc"; null yields null and an all-illegal name yields "".
     */
    public static String clearIllegalChar(String name) {
        if (null == name) {
            return null;
        }

        int len = name.length();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; ++i) {
            char c = name.charAt(i);
            if (-1 == illegal_chars.indexOf(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the installed home-screen activities (ACTION_MAIN with CATEGORY_HOME), which
     * isLauncherByCurrentTask compares against the top task's package.
     */
    public static synchronized List getAllLauncherPackage(Context context) {
        PackageManager manager = context.getPackageManager();
        Intent filter = new Intent(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        return manager.queryIntentActivities(filter,
                PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Relies on the two-argument getCurrentTask, which falls back to a task built from
     * receiverClass when the task list stays null or empty after its retry.
     */
    public static synchronized String getBaseActivity(Context context,
            Class receiverClass) {
        RunningTaskInfo task = getCurrentTask(context, receiverClass);
        String baseActivity = task.baseActivity.getClassName();

        AspLog.v(TAG, "getBaseActivity: " + baseActivity);

        return baseActivity;
    }

    /**
     * Retries the task list up to three times, 500 ms apart (about 1.5 s at most), then returns
     * the first task with a running activity, else the first task. If the list is still null or
     * empty, the resulting exception is caught and null is returned, which isLauncherByCurrentTask
     * checks for.
     */
    public static synchronized RunningTaskInfo getCurrentTask(Context context) {
        RunningTaskInfo task = null;
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningTaskInfo> runningTasks = am.getRunningTasks(100);
            int reloadCount = 0;
            // reloadCount is incremented before the comparison, so the fourth pass breaks out
            // after three sleeps; an interrupt also ends the retries early.
            while (runningTasks == null || runningTasks.isEmpty()) {
                if (++reloadCount > 3) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                AspLog.w(TAG, "current task is null, reload count " + reloadCount);
                // Retries through the reflective getRunningTasks rather than ActivityManager.
                runningTasks = getRunningTasks(100);
            }
            for (RunningTaskInfo aTask : runningTasks) {
                if (aTask != null && aTask.numRunning != 0) {
                    task = aTask;

                    AspLog.v(TAG, "getCurrentTask: " + task.baseActivity + " "
                            + task.numActivities + " " + task.numRunning);
                    return task;
                }
            }
            // Reached when no task reports numRunning != 0; an empty list throws here and lands in
            // the catch.
            task = runningTasks.get(0);

            AspLog.v(TAG, "getCurrentTask: " + task.baseActivity + " "
                    + task.numActivities + " " + task.numRunning);
        } catch (Exception e) {
            Log.w(TAG, Log.getStackTraceString(e));
            task = null;
        }
        return task;
    }

    /**
     * Retries once after 500 ms, then prefers the first task whose base or top activity belongs to
     * this app (isMyTask), falling back to the first listed task.
     */
    public static synchronized RunningTaskInfo getCurrentTask(
            Context context, Class receiverClass) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTasks = am.getRunningTasks(100);
        if (runningTasks == null || runningTasks.isEmpty()) {
            AspLog.w(TAG, "RunningTaskInfo list is null or empty, reload!");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runningTasks = getRunningTasks(100);
        }
        RunningTaskInfo task = null;
        if (runningTasks == null || runningTasks.isEmpty()) {
            AspLog.w(TAG,
                    "RunningTaskInfo list is null or empty, create self RunningTaskInfo!");
            task = new RunningTaskInfo();
            task.baseActivity = new ComponentName(context, receiverClass);
            task.numActivities = 1;
            task.topActivity = new ComponentName(context, receiverClass);
            task.numRunning = 1;
        } else {
            // Default result for the case where no listed task belongs to this app.
            task = runningTasks.get(0);
            for (RunningTaskInfo aTask : runningTasks) {
                if (isMyTask(context, aTask)) {
                    task = aTask;
                    
                    AspLog.v(TAG, "getCurrentTask: " + task.topActivity);
                    return task;
                }
            }
            AspLog.v(TAG, "getCurrentTask2: " + task.topActivity);
        }
        return task;
    }

    /**
     * Reports free bytes on the data partition through getStatFsAvailableSize, as the sibling
     * helpers below do for their own directories.
     */
    public static long getDataStorageAvailableSize() {
        return getStatFsAvailableSize(Environment.getDataDirectory().getPath());
    }

    public static long getDownloadCacheAvailableSize() {
        return getStatFsAvailableSize(Environment
                .getDownloadCacheDirectory().getPath());
    }

    public static long getExternalStoragetAvailableSize() {
        return getStatFsAvailableSize(Environment.getExternalStorageDirectory()
                .getPath());
    }

    /**
     * availMem is in bytes and reflects system-wide available memory at the time of the call.
     */
    public static synchronized long getFreeRam(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = new MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        AspLog.v(TAG, "getFreeRam: " + memoryInfo.availMem);
        return memoryInfo.availMem;
    }

    /**
     * 获取当前可以被结束的进程
     */
    public static synchronized List getKillableAppProcesses(Context context) {
        // Builds the list of AppProcessInfo that oneClickClear passes to killAppProcess; each
        // retained process carries the running services whose process name equals its own.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am
                .getRunningAppProcesses();
        // Service list is capped at 1000 entries; services beyond that are not attached to any
        // process.
        List<ActivityManager.RunningServiceInfo> services = am
                .getRunningServices(1000);
        List appProcesses = new ArrayList();
        String myPackage = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            // All three tests are substring checks, so a process such as "<own package>:remote" is
            // also skipped as this app's own.
            if (process.processName.contains(myPackage)
                    || isExcludePorcess(process.processName)
                    || isInnerPackage(process.processName)) {
                AspLog.d(TAG, "exclude process: " + process.processName + " "
                        + process.pid + " " + process.importance);
                continue;
            }
            
            AppProcessInfo appProcess = new AppProcessInfo();
            appProcess.process = process;
            for (ActivityManager.RunningServiceInfo service : services) {
                // Exact name match, so services in a differently named process of the same package
                // attach to that other process only.
                if (service.process.equals(process.processName)) {
                    appProcess.services.add(service);
                }
            }
            
            appProcesses.add(appProcess);
            
            AspLog.v(TAG, "add process: " + process.processName + " " + process.pid + " " + process.importance + " " + appProcess.services.size());
        }
        return appProcesses;
    }

    public static synchronized int getNumActities(Context context,
            Class receiverClass) {
        RunningTaskInfo task = getCurrentTask(context, receiverClass);
        int numActities = task.numActivities;
        AspLog.v(TAG, "getNumActities: " + numActities);
        return numActities;
    }

    /**
     * Scans the running processes linearly for pid and returns null when none matches;
     * isLauncherProcess depends on that null.
     */
    public static ActivityManager.RunningAppProcessInfo getProcess(
            Context context, int pid) {
        AspLog.d(TAG, "getProcess: " + pid);
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            if (process.pid == pid) {
                AspLog.v(TAG, "get process: " + process.processName + " "
                        + process.pid + " " + process.importance);
                return process;
            }
        }
        return null;
    }

    /**
     * Reads the activity manager's process limit through the hidden
     * ActivityManagerNative.getDefault(), reached by reflection; the result is unboxed from
     * Integer.
     */
    public static synchronized int getProcessLimit() {
        Object atm = ReflectHelper.callStaticMethod(
                "android.app.ActivityManagerNative", "getDefault", null, null);
        int limit = (Integer) ReflectHelper.callMethod(atm, "getProcessLimit",
                null, null);
        AspLog.d(TAG, "getProcessLimit = " + limit);
        return limit;
    }

    public static long getRootStorageAvailableSize() {
        return getStatFsAvailableSize(Environment.getRootDirectory().getPath());
    }

    /**
     * Reaches the activity service binder through the hidden ServiceManager, wraps it with
     * ActivityManagerNative.asInterface and calls getTasks(maxNum, 0, null). Returns null whenever
     * a reflective step yields nothing or IThumbnailReceiver cannot be loaded, so callers must
     * handle null.
     */
    @SuppressWarnings("unchecked")
    public static List getRunningTasks(int maxNum) {
        Object binder = ReflectHelper.callStaticMethod(
                "android.os.ServiceManager", "getService",
                new Class[] { String.class }, new Object[] { "activity" });
        if (binder == null) {
            return null;
        }
        Object atm = ReflectHelper.callStaticMethod(
                "android.app.ActivityManagerNative", "asInterface",
                new Class[] { IBinder.class }, new Object[] { binder });
        if (atm == null) {
            return null;
        }
        try {
            Class<?> thumbnailReceiverClass = Class.forName("android.app.IThumbnailReceiver");
            return (List<RunningTaskInfo>) ReflectHelper
                    .callMethod(atm, "getTasks", new Class[] { int.class,
                            int.class, thumbnailReceiverClass }, new Object[] { maxNum, 0, null });
        } catch (ClassNotFoundException e) {
            AspLog.e(TAG, "Class 'android.app.IThumbnailReceiver' not found!");
            return null;
        }
    }

    /**
     * Free space is availableBlocks times blockSize, both held in long so the product does not
     * overflow int: 1,000 blocks of 4,096 bytes gives 4,096,000 bytes.
     */
    public static long getStatFsAvailableSize(String path) {
        AspLog.i(TAG, "getStatFsAvailableSize: path = " + path);
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long result = availableBlocks * blockSize;
        AspLog.d(TAG, "getStatFsAvailableSize: " + result);
        return result;
    }

    /**
     * Like getBaseActivity, but reports the class at the top of the chosen task.
     */
    public static synchronized String getTopActivity(Context context,
            Class receiverClass) {
        RunningTaskInfo task = getCurrentTask(context, receiverClass);
        String topActivity = task.topActivity.getClassName();

        AspLog.v(TAG, "getTopActivity: " + topActivity);

        return topActivity;
    }

    /**
     * Cached reader shared by all getTotalRam calls; it is filled once under the class lock and
     * then reused.
     */
    private static MemInfoReader mTotalMemInfo = null;

    /**
     * Reads memory info on the first call only; later calls return the cached total.
     */
    public static synchronized long getTotalRam() {
        if (mTotalMemInfo == null) {
            mTotalMemInfo = new MemInfoReader();
            mTotalMemInfo.readMemInfo();
            AspLog.d(TAG, mTotalMemInfo.toString());
        }
        return mTotalMemInfo.getTotalSize();
    }

    /**
     * Rejects an empty path or a length of 0 or less, lowercases the path and tests prefixes in
     * order: external storage, data, then download cache. The first match decides, by a strict
     * comparison, so 4,096 bytes needed with 4,096 free returns false. Paths under none of these,
     * the root directory included, return false.
     */
    public static boolean hasEnoughAvailableSize(String path, long length) {
        AspLog.v(TAG, "hasEnoughAvailableSize: " + path + " " + length);

        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path = " + path);
        }

        if (length <= 0l) {
            throw new IllegalArgumentException("length = " + length);
        }

        String processPath = path.toLowerCase();

        long availableSize = 0;

        if (isExternalStoragePath(processPath)) {
            availableSize = getExternalStoragetAvailableSize();

            return length < availableSize;
        } else if (isDataStoragePath(processPath)) {
            availableSize = getDataStorageAvailableSize();

            return length < availableSize;
        } else if (isDownloadCachePath(processPath)) {
            availableSize = getDownloadCacheAvailableSize();

            return length < availableSize;
        }

        /* not found on os defined path. */

        return false;
    }

    /**
     * @param filePath
     *            安装文件路径
     */
    public static void installPackage(Context context, String filePath)
            throws FileNotFoundException {
        // The file must exist before the installer is asked to open it; otherwise
        // FileNotFoundException is thrown and nothing is started.
        AspLog.d(TAG, "installPackage: " + filePath + " " + context);
        File targetFile = new File(filePath);
        if (!targetFile.exists()) {
            throw new FileNotFoundException("File is not exists filePath = "
                    + filePath);
        }
        // 产生Action为Intent.ACTION_VIEW的Intent对象
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 设置Intent对象的Flag为Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置Intent对象的数据及数据类型
        intent.setDataAndType(Uri.fromFile(targetFile),
                "application/vnd.android.package-archive");
        // The package installer handles the archive; this method returns as soon as the activity
        // is launched, not when installation finishes.
        context.startActivity(intent);
    }

    /**
     * Plain prefix test against the platform directory path; a null path throws.
     */
    public static boolean isDataStoragePath(String path) {
        return path.startsWith(Environment.getDataDirectory().getPath());
    }

    public static boolean isDownloadCachePath(String path) {
        return path
                .startsWith(Environment.getDownloadCacheDirectory().getPath());
    }

    /**
     * Substring match against EXCLUDE_PROCESS; null or empty names return false.
     */
    public static boolean isExcludePorcess(String processName) {
        return containsAny(processName, EXCLUDE_PROCESS);
    }

    /**
     * Only the exact MEDIA_MOUNTED state counts; read-only mounts return false.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        AspLog.d(TAG, "getExternalStorageState = " + state);
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isExternalStoragePath(String path) {
        return path.startsWith(Environment.getExternalStorageDirectory()
                .getPath());
    }

    public static boolean isInnerPackage(String processName) {
        return containsAny(processName, INNER_PACKAGE);
    }

    /**
     * Gets the current task from the retrying single-argument getCurrentTask and returns true only
     * when its top activity's package matches an installed home activity; a null task gives false.
     */
    public static synchronized boolean isLauncherByCurrentTask(Context context) {
        boolean isLauncher = false;
        RunningTaskInfo task = getCurrentTask(context);
        if (task != null) {
            List allLauncher = getAllLauncherPackage(context);
            Iterator iterator = allLauncher.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }

                ResolveInfo launcher = (ResolveInfo) iterator
                        .next();

                if (task.topActivity.getPackageName().equals(
                        launcher.activityInfo.packageName)) {
                    isLauncher = true;
                    break;
                }
            }
        }
        AspLog.v(TAG, "isLauncher: " + isLauncher);
        return isLauncher;
    }

    /**
     * Name heuristic: a process whose lowercased name contains "launcher" or "home" counts as a
     * launcher; an unknown pid gives false.
     */
    public static synchronized boolean isLauncherProcess(Context context,
            int pid) {
        boolean isLauncher = false;
        RunningAppProcessInfo process = getProcess(context, pid);
        if (process != null) {
            String processName = process.processName.toLowerCase();
            if (processName.contains("launcher")
                    || processName.contains("home")) {
                isLauncher = true;
            }
        }
        AspLog.v(TAG, "isLauncherProcess: pid = " + pid + " result = "
                + isLauncher);
        return isLauncher;
    }

    /**
     * True when this app's package name equals the package of the task's base or top activity; a
     * null task or context gives false.
     */
    public static synchronized boolean isMyTask(Context context,
            RunningTaskInfo aTask) {
        boolean result = false;
        if (aTask != null && context != null) {
            String myPackage = context.getPackageName();
            if (myPackage != null
                    && (myPackage.equals(aTask.baseActivity.getPackageName()) || myPackage
                            .equals(aTask.topActivity.getPackageName()))) {
                result = true;
            }

        }
        return result;
    }

    /**
     * Treats a pid as running when /proc/<pid> exists as a directory; pids of 0 or less return
     * false without touching the file system.
     */
    public static synchronized boolean isProcessRunning(int pid) {
        if (pid <= 0) {
            return false;
        }

        File file = new File("/proc/" + pid);
        return file != null && file.exists() && file.isDirectory();
    }

    public static boolean isRootStoragePath(String path) {
        return path.startsWith(Environment.getRootDirectory().getPath());
    }

    /**
     * Checks only the first 100 running services, matching the component exactly; a null list
     * returns false.
     */
    public static synchronized boolean isServiceRunning(Context context,
            ComponentName component) {

        boolean result = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> services = am.getRunningServices(100);
        if (services == null) {
            return result;
        }

        Iterator<RunningServiceInfo> iterator = services.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningServiceInfo service = iterator.next();
            if (service.service.equals(component)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Tears down in order: first stops each attached service, then calls restartPackage for every
     * package sharing the process, and finally kills the pid. A process with no
     * RunningAppProcessInfo only has its services stopped.
     */
    public static synchronized void killAppProcess(Context context,
            AppProcessInfo process) {
        if (!process.services.isEmpty()) {
            for (RunningServiceInfo runningServiceInfo : (List<RunningServiceInfo>)process.services) {
                stopService(context, runningServiceInfo);
            }
        }
        if (process.process != null) {
            String[] pkgList = process.process.pkgList;
            for (String apkName : pkgList) {
                killPackageProcess(context, apkName);
            }
            AspLog.d(TAG, "killProcess: " + process.process.pid);
            Process.killProcess(process.process.pid);
        }
    }
    
    /**
     * Any exception from restartPackage is logged and swallowed so that killAppProcess goes on
     * with the remaining packages.
     */
    public static synchronized void killPackageProcess(Context context,
            String packageName) {
        try {
            AspLog.v(TAG, "killPackageProcess: " + packageName);
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(packageName);
        } catch (Exception e) {
            Log.w(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Kills every process that getKillableAppProcesses returns, one after another, under the class
     * lock.
     */
    public static synchronized void oneClickClear(Context context) {
        AspLog.d(TAG, "oneClickClear start...");
        List<AppProcessInfo> processList = getKillableAppProcesses(context);
        for (AppProcessInfo process : processList) {
            killAppProcess(context, process);
        }
        AspLog.d(TAG, "oneClickClear finish...");
    }

    /**
     * Clamps the limit to at least 1, applies it through the hidden activity manager, then reports
     * activityStopped with a fresh Binder token, a null bitmap and an empty description.
     */
    public static synchronized void setProcessLimit(int limit) {
        AspLog.d(TAG, "setProcessLimit = " + limit);
        if (limit < 1) {
            limit = 1;
        }

        Object atm = ReflectHelper.callStaticMethod(
                "android.app.ActivityManagerNative", "getDefault", null, null);

        ReflectHelper.callMethod(atm, "setProcessLimit",
                new Class[] { int.class }, new Object[] { limit });

        Binder token = new Binder();
        ReflectHelper.callMethod(atm, "activityStopped",
                new Class[] { IBinder.class, Bitmap.class, CharSequence.class },
                new Object[] { token, null, "" });
    }

    /**
     * start package
     */
    public static boolean startPackage(Context context, String packageName) {
        // Looks among all launcher activities for the first one whose package equals packageName
        // and starts it in a new task; returns false when the package has none.
        boolean isSucc = false;
        Intent baseIntent = new Intent(Intent.ACTION_MAIN, null);
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> lst = context.getPackageManager().queryIntentActivities(
                baseIntent, 0);
        if (lst != null) {
            for (int i = 0; i < lst.size(); i++) {
                ResolveInfo resInfo = lst.get(i);
                ActivityInfo activityInfo = resInfo.activityInfo;

                if (packageName.equals(activityInfo.packageName)) {
                    final String appLauncherClassName = activityInfo.name;
                    AspLog.i(TAG, "startPackage: " + packageName + " & "
                            + appLauncherClassName);
                    ComponentName cn = new ComponentName(packageName,
                            appLauncherClassName);
                    Intent intent = new Intent(Intent.ACTION_MAIN);

                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(cn);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    isSucc = true;
                    break;
                }
            }
        }
        return isSucc;
    }

    /**
     * Stops a service by its component name; returns the framework's result, or false when
     * stopping throws, with the exception logged.
     */
    public static synchronized boolean stopService(
            Context context, RunningServiceInfo service) {
        boolean result = false;
        try {
            Intent intent = new Intent();

            intent.setComponent(service.service);
            result = context.stopService(intent);
            AspLog.d(TAG, "stopService: " + service.service + " result=" + result);
        } catch (Exception e) {
            AspLog.w(TAG, Log.getStackTraceString(e));
        }
        return result;
    }
   
    /**
     * Holder that getKillableAppProcesses fills, pairing one running process with the
     * RunningServiceInfo entries whose process name equals its own; killAppProcess consumes it.
     */
    public static class AppProcessInfo {
        public RunningAppProcessInfo process;
        public List services = new ArrayList();
    }
}
