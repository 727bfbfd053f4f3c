/*
 * Three lookups of a process name by pid, each behind ProcessNameProvider with a short key from
 * getName. The system process list answers for any pid it reports. The Application call answers
 * only for the calling process on Android P and later. The /proc read answers from the kernel's
 * command line file. getAll returns them in that order.
 */
package com.lorrafen.process;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public final class ProcessNameProviders {

    private static final ProcessNameProvider ACTIVITY_MANAGER = new ProcessNameProvider() {
        @Override
        public String getName() {
            return "activity_manager";
        }

        @Override
        public String getProcessName(Context context, int pid) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A missing service, a null process list and an unlisted pid all end in null.
            List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
            return null;
        }
    };

    private static final ProcessNameProvider APPLICATION = new ProcessNameProvider() {
        @Override
        public String getName() {
            return "application";
        }

        @Override
        public String getProcessName(Context context, int pid) {
            // Any other pid, or an older release, gives null because Application.getProcessName
            // only knows the calling process.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && pid == android.os.Process.myPid()
                    ? Application.getProcessName() : null;
        }
    };

    private static final ProcessNameProvider PROC_CMDLINE = new ProcessNameProvider() {
        @Override
        public String getName() {
            return "proc_cmdline";
        }

        @Override
        public String getProcessName(Context context, int pid) throws Exception {
            try (InputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
                // Only the first read's bytes are used, at most 256, so a longer name is cut. The
                // name ends at the first zero byte. A read returning -1 leaves end at 0 and yields
                // an empty string.
                byte[] buffer = new byte[256];
                int length = in.read(buffer);
                int end = 0;
                while (end < length && buffer[end] != 0) end++;
                return new String(buffer, 0, end, "UTF-8").trim();
            }
        }
    };

    /**
     * The most reliable ways first.
     */
    public static List<ProcessNameProvider> getAll() {
        return Arrays.asList(ACTIVITY_MANAGER, APPLICATION, PROC_CMDLINE);
    }
}
