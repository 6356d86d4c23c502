package com.mivorio.dev31753.app106535;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/** Times as "m:ss" or "h:mm:ss", and download sizes for the status texts. */
final class TimeFormatter
{
    private TimeFormatter()
    {
    }

    static String formatMillis(int millis)
    {
        return formatSeconds(millis / 1000);
    }

    static String formatSeconds(int seconds)
    {
        if (seconds < 0)
            seconds = 0;
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }

    /** The share of the duration that has been played, e.g. "42%". */
    static String formatProgress(int positionSeconds, int durationSeconds)
    {
        int percent = durationSeconds > 0 ? (int) (100L * positionSeconds / durationSeconds) : 0;
        return percent + "%";
    }

    /** format takes the done and total sizes, e.g. "Downloading %1$s of %2$s". */
    static String formatByteProgress(Context context, long done, long total, String format)
    {
        return String.format(format, Formatter.formatFileSize(context, done), Formatter.formatFileSize(context, total));
    }

    /** format takes the size, e.g. "Downloading %s". */
    static String formatByteCount(Context context, long bytes, String format)
    {
        return String.format(format, Formatter.formatFileSize(context, bytes));
    }

    /** Bytes to the int units of a progress bar (KiB), so large files fit. */
    static int toProgressUnits(long bytes)
    {
        return (int) (bytes / 1024);
    }
}
