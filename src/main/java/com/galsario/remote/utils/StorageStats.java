/*
 * Reads the data partition through a new StatFs on each call and multiplies a block count by the
 * block size to get bytes.
 */
package com.galsario.remote.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Size of the device's internal data storage, in bytes.
 */
public class StorageStats {

    private StorageStats() {
    }

    public static long getTotalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The long getters keep the product from overflowing int on large partitions.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Counts only the free blocks that apps may use, so reserved blocks are left out.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
