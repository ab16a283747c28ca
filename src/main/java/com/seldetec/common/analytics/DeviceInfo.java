/*
 * Reads device details from Build constants, system properties, sysfs and /proc files and the
 * memory service, and returns each one as a URL-encoded string or a number. Every method is static
 * and works on its own. Each one swallows its failures and falls back to "" for strings or 0 for
 * numbers, so callers test for an empty or non-positive value to skip a field. The disk-size
 * methods defer to StorageInfo and use external storage when it is mounted. Strings go through
 * URLEncoder with UTF-8, so a model such as "Pixel 4" comes back as "Pixel+4".
 */
package com.seldetec.common.analytics;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

public class DeviceInfo {

    /**
     * Catching Throwable also covers a null Build field, because URLEncoder.encode throws on a
     * null string, so the caller gets "" instead of an exception.
     */
    public static String getEncodedModel() {
        String modelEncoded;
        try {
            modelEncoded = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (Throwable e) {
            modelEncoded = "";
        }
        return modelEncoded;
    }

    public static String getEncodedHost() {
        String hostEncoded;
        try {
            hostEncoded = URLEncoder.encode(Build.HOST, "utf-8");
        } catch (Throwable e) {
            hostEncoded = "";
        }
        return hostEncoded;
    }

    public static String getEncodedOsVersion() {
        String osVer;
        try {
            osVer = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");

        } catch (Throwable e) {
            osVer = "";
        }
        return osVer;
    }

    public static String getEncodedBrand() {
        String brandEncoded;
        try {
            brandEncoded = URLEncoder.encode(Build.BRAND, "utf-8");
        } catch (Throwable e) {
            brandEncoded = "";
        }

        return brandEncoded;
    }

    /**
     * SDK_INT is an int, so its decimal text, such as "28", holds only digits and passes through
     * encoding unchanged.
     */
    public static String getEncodedSdkVersion() {
        String sdkVer;
        try {
            sdkVer = URLEncoder.encode(String.valueOf(Build.VERSION.SDK_INT), "utf-8");
        } catch (Throwable e) {
            sdkVer = "";
        }
        return sdkVer;
    }


    /**
     * Reads the first line of the cpu0 sysfs file. A missing file, a null line or non-numeric text
     * leaves the result at 0. The number is passed through in whatever unit the kernel writes
     * there.
     */
    public static int getMinCpuFreq() {
        int result = 0;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq", "r");
            String line = reader.readLine();
            result = Integer.valueOf(line);
        } catch (Exception e) {

        } finally {
            // Closing in finally releases the file even when parsing throws, and a failure to
            // close is ignored so it cannot replace the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Does the same read as the minimum, against cpuinfo_max_freq. The int result is widened to
     * long on return, so it never exceeds Integer.MAX_VALUE.
     */
    public static long getMaxCpuFreq() {
        int result = 0;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            String line = reader.readLine();
            result = Integer.valueOf(line);
        } catch (Exception e) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return result;

    }

    /**
     * 获取可用内存大小
     */
    public static long getAvailableMemory(Context context) {
        // Returns MemoryInfo.availMem in bytes, or 0 when the activity service is unavailable or
        // the call throws.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (null != am) {
                ActivityManager.MemoryInfo mem_info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mem_info);
                return mem_info.availMem;
            }
        } catch (Throwable e) {

        }
        return 0;
    }

    /**
     * 获取系统总内存
     */
    @SuppressLint({"NewApi", "ObsoleteSdkInt"})
    public static long getTotalMemory(Context context) {
        // Stays 0 unless one of the two paths below succeeds, so a return of 0 means the size is
        // unknown.
        long totalMemorySize = 0;
        try {
            // From Jelly Bean on, MemoryInfo exposes totalMem directly. Older systems fall back to
            // parsing the first line of /proc/meminfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (null != am) {
                    ActivityManager.MemoryInfo mem_info = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(mem_info);
                    return mem_info.totalMem;
                }
            } else {
                BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
                String[] fields = reader.readLine().split("\\s+");
                // The first line reads like "MemTotal: 2048000 kB", so token 1 is kilobytes; times
                // 1024 gives 2097152000 bytes.
                totalMemorySize = Integer.parseInt(fields[1]) * 1024L;
                reader.close();
            }
        } catch (IOException e) {
        } catch (Throwable e) {
        }
        return totalMemorySize;
    }

    public static String getEncodedCpuArch() {
        // A null os.arch is mapped to "" before encoding, so that case never reaches URLEncoder.
        String osArch = System.getProperty("os.arch");
        String cpuArch;
        if (osArch == null) {
            cpuArch = "";
        } else {
            try {
                cpuArch = URLEncoder.encode(osArch, "utf-8");
            } catch (Throwable e) {
                cpuArch = "";
            }
        }
        return cpuArch;
    }

    public static String getEncodedKernelInfo() {
        String kernel;

        try {
            // Joins name and version with an underscore, so "Linux" and "4.9.0" give
            // "Linux_4.9.0". A missing property becomes the text "null" through string
            // concatenation.
            kernel = URLEncoder.encode(System.getProperty("os.name") + "_" + System
                    .getProperty("os.version"), "utf-8");
        } catch (Throwable e) {
            kernel = "";
        }

        return kernel;
    }

    public static String getEncodedCpuAbi() {
        String abiEncoded;

        try {
            abiEncoded = URLEncoder.encode(Build.CPU_ABI, "utf-8");
        } catch (Throwable e) {
            abiEncoded = "";
        }

        return abiEncoded;
    }

    public static String getEncodedProduct() {
        String productEncoded;

        try {
            productEncoded = URLEncoder.encode(Build.PRODUCT, "utf-8");
        } catch (Throwable e) {
            productEncoded = "";
        }

        return productEncoded;
    }


    public static String getEncodedDevice() {
        // Starts as "" so a failed encode leaves the empty default in place.
        String device = "";
        try {
            device = URLEncoder.encode(Build.DEVICE, "utf-8");
        } catch (Throwable t) {
        }
        return device;
    }

    @SuppressLint("HardwareIds")
    public static String getEncodedSerial() {
        String serial = "";
        try {
            serial = URLEncoder.encode(Build.SERIAL, "utf-8");
        } catch (Throwable t) {
        }
        return serial;
    }


    /**
     * Uses external storage when it is mounted and the data partition otherwise. Both results are
     * in bytes.
     */
    public static long getTotalDiskSize() {
        return StorageInfo.isExternalStorageMounted() ?
                StorageInfo.getTotalExternalSize() : StorageInfo.getTotalDataSize();
    }

    public static long getAvailableDiskSize() {
        return StorageInfo.isExternalStorageMounted() ?
                StorageInfo.getAvailableExternalSize() : StorageInfo.getAvailableDataSize();
    }

}
