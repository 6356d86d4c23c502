/*
 * Shows download progress, cancellation and errors from the file downloader for the track the
 * episode screen displays. Each branch first compares the broadcast's FROM_URI with the shown
 * track's URI. It then updates the status label and the download progress bar and refreshes the
 * options menu, so the download, cancel and delete entries match the new state.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast7212_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast7212_Episode episode;

    public Podcast7212_Episode$FileDownloaderReceiver(Podcast7212_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            // An empty or missing URI never matches, so broadcasts for unnamed downloads are
            // ignored.
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                long downloaded = intent.getLongExtra("com.mivorio.dev31753.app106535.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra("com.mivorio.dev31753.app106535.extra.TOTAL_BYTES", 0);
                // When the total size is unknown (0 or less), only the bytes received so far are
                // shown, and the progress bar is left as it was.
                if (total > 0) {
                    // The label is built from the byte counts and a format string taking two
                    // sizes, for example downloaded and total.
                    episode.setStatusText(TimeFormatter.formatByteProgress(context, downloaded, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // ProgressBar takes int values, so both long counts go through the same
                    // conversion, keeping max and progress in the same units.
                    int progress = TimeFormatter.toProgressUnits(downloaded);
                    int totalProgress = TimeFormatter.toProgressUnits(total);
                    // The bar is looked up once and kept on the activity. It stays null if the
                    // layout lacks it.
                    if (episode.downloadProgress == null) {episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);}
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(totalProgress);
                        episode.downloadProgress.setProgress(progress);
                        // The bar hides itself once progress reaches max. For example, equal
                        // converted values give GONE, and any smaller progress keeps it VISIBLE.
                        episode.downloadProgress.setVisibility(progress < totalProgress ? View.VISIBLE : View.GONE);
                    }
                } else {
                    episode.setStatusText(TimeFormatter.formatByteCount(context, downloaded, context.getString(R.string.downloading_x_bytesize)));
                }
                // Runs for both the known-size and unknown-size cases, so menu entries follow the
                // download as it goes.
                episode.refreshOptionsMenu();
            }
        } else if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                // CANCELLED is not one of the states that hide the download entry, so refreshing
                // the menu can offer the download again.
                episode.setStatus(CacheState.CANCELLED);
                if (episode.downloadProgress == null) {episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);}
                if (episode.downloadProgress != null) {episode.downloadProgress.setVisibility(View.GONE);}
                episode.refreshOptionsMenu();
            }
        } else if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                String errorString = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
                // A non-empty message from the downloader fills the error_message string.
                // Otherwise the generic ERROR label is shown.
                if (errorString != null && errorString.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, errorString));
                } else {
                    episode.setStatus(CacheState.ERROR);
                }
                // Whatever the message, the bar is hidden so a stalled partial value does not stay
                // on screen.
                if (episode.downloadProgress == null) {episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);}
                if (episode.downloadProgress != null) {episode.downloadProgress.setVisibility(View.GONE);}
                episode.refreshOptionsMenu();
            }
        }
    }
}
