package com.mivorio.dev31753.app106535;

import android.os.Environment;

/** Storage state and the cache's fixed download settings. */
final class StorageUtils
{
    /** Queued items are downloaded without asking. */
    private static final boolean AUTO_DOWNLOAD_ENABLED = true;

    private StorageUtils()
    {
    }

    static boolean isExternalStorageAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static boolean isAutoDownloadEnabled()
    {
        return AUTO_DOWNLOAD_ENABLED;
    }
}
