package com.evmeren.rxjh;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The device's CPU count, CPU frequency and memory, read from /sys, /proc and the Runtime.
 * A value that cannot be read stays 0.
 */
public class SystemInfo {

    public int mCpuNum = 0;
    public int mCpuFreqMHz = 0;
    public int mMemTotalMB = 0;

    public void GetSystemInfo() {
        mCpuNum = Runtime.getRuntime().availableProcessors();

        // cpuinfo_max_freq is in kHz; without cpufreq, /proc/cpuinfo gives "cpu MHz : 2400.000".
        String freq = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", null);
        if (freq != null) {
            mCpuFreqMHz = (int) (Long.parseLong(freq.trim()) / 1000);
        } else {
            String mhz = readLine("/proc/cpuinfo", "cpu MHz");
            if (mhz != null) {
                mCpuFreqMHz = (int) Double.parseDouble(mhz.substring(mhz.indexOf(':') + 1).trim());
            }
        }

        // "MemTotal:       16318540 kB"
        String mem = readLine("/proc/meminfo", "MemTotal");
        if (mem != null) {
            mMemTotalMB = (int) (Long.parseLong(mem.replaceAll("[^0-9]", "")) / 1024);
        }
    }

    /** The first line of the file, or the first that starts with prefix; null if none or unreadable. */
    private static String readLine(String path, String prefix) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    if (prefix == null || line.startsWith(prefix)) {
                        return line;
                    }
                }
            } finally {
                br.close();
            }
        } catch (Exception e) {
            Log.i(GameView.TAG, "SystemInfo: cannot read " + path + " " + e.toString());
        }
        return null;
    }
}
