/*
 * Decides whether the code runs in the app's main process by comparing the current process name
 * with the package name. The name is found in three steps, each tried only when the previous one
 * gives nothing: Application.getProcessName, then the ActivityManager process list, then
 * /proc/self/cmdline.
 */
package com.app.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 进程工具
 */
public class ProcessUtils {

    private ProcessUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** 当前进程名与包名相同即为主进程; 取不到进程名时按主进程处理 */
    public static boolean isMainProcess() {
        Context context = AppContextHolder.getContext();
        String processName = getProcessName(context);
        // Secondary processes get a name such as package:suffix, so only an exact match counts as
        // main. An unknown name is also treated as main.
        return TextUtils.isEmpty(processName) || TextUtils.equals(processName, context.getPackageName());
    }

    private static String getProcessName(Context context) {
        // Application.getProcessName exists only from Android P.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                // Matches by pid, because the list can hold other processes of the same app.
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/cmdline")))) {
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            // cmdline separates its arguments with NUL bytes, so the name is the text before the
            // first one; for example, "pkg:push\0" gives "pkg:push".
            int end = line.indexOf('\0');
            return end >= 0 ? line.substring(0, end) : line.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
