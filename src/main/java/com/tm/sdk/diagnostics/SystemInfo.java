/*
 * Samples device load for diagnostics. CPU usage comes from two readings of the aggregate cpu line
 * in /proc/stat, with the previous total and idle tick counts kept in the PreferenceStore under
 * lastTotal and lastIdle. Available memory comes from ActivityManager, and DNS servers are read
 * through getprop. The constructor takes the first CPU reading so that a later usage sample has a
 * baseline. parseCpuTimes writes lastIdle as a side effect, so the order of reads around it
 * matters.
 */
package com.tm.sdk.diagnostics;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.tm.sdk.proxy.PreferenceStore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class SystemInfo {
    private static final String tag = "DynamicInformation";
    private final Context context;
    private final PreferenceStore store;

    /**
     * 构造器
     */
    public SystemInfo(final Context context, final PreferenceStore store) {
        this.context = context;
        this.store = store;

        // Seeds both stored counters: parseCpuTimes writes lastIdle itself, and the total goes
        // into lastTotal. If /proc/stat cannot be read, the stored values stay as they are.
        final String stat = this.readProcStat();
        if (stat != null) {
            final long total = this.parseCpuTimes(stat);
            this.store.putLong("lastTotal", total);
        }
    }

    // ---------------------------------------------------------------------------------------------
    /**
     * 更新lastTotal字段
     */
    private void saveLastTotal() {
        final String stat = this.readProcStat();
        if (stat != null) {
            final long total = this.parseCpuTimes(stat);
            this.store.putLong("lastTotal", total);
            return;
        }
    }

    /**
     * 获取可用内存
     */
    private int getMemoryMb() {
        final ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        // availMem is in bytes, so dividing by 1024 twice gives whole megabytes, truncated; for
        // example, 1,610,612,736 bytes gives 1536.
        return (int) (memInfo.availMem / 1024 / 1024);
    }

    /**
     * 获取CPU占有率
     */
    private int getCpuUsage() {
        final String stat = this.readProcStat();
        if (stat == null) {
            return 0;
        }

        // lastIdle must be read before parseCpuTimes runs, because that call overwrites it with
        // the new idle count, which currIdle then reads back.
        final long lastTotal = this.store.getLong("lastTotal", 0);
        final long lastIdle = this.store.getLong("lastIdle", 0);
        final long currTotal = this.parseCpuTimes(stat);
        final long currIdle = this.store.getLong("lastIdle", 0);
        this.store.putLong("lastTotal", currTotal);

        // Equal totals mean no ticks have passed and would divide by zero, so 100 is returned
        // instead.
        if (currTotal == lastTotal) {
            return 100;
        }

        // Example: with lastTotal 970 and lastIdle 800, and current values 1070 and 880, 80 of 100
        // ticks were idle, giving 100 - 80 = 20. The clamp keeps the result in 0..100 when the
        // counters move backwards, for instance after parseCpuTimes returned 0.
        int usage = (int) (100 - ((currIdle - lastIdle) * 100) / (currTotal - lastTotal));
        if (usage < 0) {
            usage = 0;
        } else if (usage > 100) {
            usage = 100;
        }

        return usage;
    }

    /**
     * 读取/proc/stat文件
     */
    private static String readProcStat() {
        BufferedReader reader = null;
        try {
            final FileInputStream inputStream = new FileInputStream("/proc/stat");
            // Only the first line is read, which in /proc/stat is the aggregate cpu line summed
            // over all cores.
            reader = new BufferedReader(new InputStreamReader(inputStream), 1000);
            final String lineStat = reader.readLine();
            reader.close();
            return lineStat;
        } catch (final IOException ioe) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (final IOException e) {
            }
        }

        return null;
    }

    private long parseCpuTimes(final String stat) {
        if (TextUtils.isEmpty(stat)) {
            return 0;
        }

        // The aggregate line starts with "cpu" followed by two spaces, so splitting on a single
        // space leaves an empty token at index 1. The counters therefore begin at index 2: user,
        // nice, system, idle, iowait, irq, softirq.
        final String[] array = stat.split(" ");
        if (array.length < 9) {
            return 0;
        }

        // A non-numeric token makes Long.parseLong throw NumberFormatException, which nothing in
        // this file catches.
        final long idle = Long.parseLong(array[5]);
        this.store.putLong("lastIdle", idle);

        final long user = Long.parseLong(array[2]);
        final long nice = Long.parseLong(array[3]);
        final long sys = Long.parseLong(array[4]);
        final long ioWait = Long.parseLong(array[6]);
        final long irq = Long.parseLong(array[7]);
        final long softIrq = Long.parseLong(array[8]);

        // Example: "cpu  100 5 50 800 10 2 3" gives idle 800 and a total of 100+5+50+800+10+2+3 =
        // 970. Steal and later columns are not counted.
        final long totalTime = user + nice + sys + ioWait + idle + irq + softIrq;
        return totalTime;
    }

    // ---------------------------------------------------------------------------------------------
    public static List<String> getDnsServers() {
        final List<String> dnsSvrs = new ArrayList<String>();
        Process process = null;
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            // Lines from net.dns1 are added as read, including an empty one. The first reader and
            // process are closed before the second command reuses the same variables.
            process = Runtime.getRuntime().exec("getprop net.dns1");
            inputStream = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                dnsSvrs.add(line);
            }
            reader.close();
            process.destroy();

            process = Runtime.getRuntime().exec("getprop net.dns2");
            inputStream = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // Only non-empty lines from net.dns2 are kept. Any Throwable ends collection silently,
            // so the list holds whatever was read before the failure, possibly nothing.
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0)
                    dnsSvrs.add(line);
            }
        } catch (final Throwable t) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (final IOException e) {
            }
            if (process != null) {
                process.destroy();
            }
        }

        return dnsSvrs;
    }

    // ---------------------------------------------------------------------------------------------
}
