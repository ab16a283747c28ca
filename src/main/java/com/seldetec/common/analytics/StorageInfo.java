/*
 * Reports the sizes of the data partition and of external storage in bytes, as StatFs block size
 * times a block count, either available or total. The external methods recheck the mount state
 * themselves and return -1 when storage is not mounted, so callers can tell missing storage from a
 * real size.
 */
package com.seldetec.common.analytics;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageInfo {

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableDataSize() {
        final File path = Environment.getDataDirectory();
        final StatFs statFs = new StatFs(path.getPath());
        // Block size is held as a long, so the product below is computed in 64 bits. For example,
        // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes, which is beyond int
        // range.
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();

        return blockSize * availableBlocks;
    }

    public static long getTotalDataSize() {
        final File path = Environment.getDataDirectory();
        final StatFs statFs = new StatFs(path.getPath());
        long blockSize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();

        return blockSize * totalBlocks;
    }

    public static long getAvailableExternalSize() {
        if (isExternalStorageMounted()) {
            final File path = Environment.getExternalStorageDirectory();
            final StatFs statFs = new StatFs(path.getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();

            return blockSize * availableBlocks;
        } else {
            // -1 marks external storage as unmounted. DeviceInfo callers drop it because it is not
            // positive.
            return -1;
        }
    }

    public static long getTotalExternalSize() {
        if (isExternalStorageMounted()) {
            final File path = Environment.getExternalStorageDirectory();
            final StatFs statFs = new StatFs(path.getPath());
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();

            return blockSize * totalBlocks;
        } else {
            return -1;
        }
    }


}
