/*
 * Queries primary external storage: whether it is mounted read-write, and how many bytes are free
 * on it.
 */
package com.prirarex.fastinstasavor.download;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableBytes() {
        final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast comes before the multiply so the product cannot overflow int. For example,
        // 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }
}
