/*
 * Shows download progress, cancellation and errors from the file downloader for the track on the
 * episode screen. Every branch reads FROM_URI and ignores the broadcast unless it is non-empty and
 * equals the shown track's URL. Progress updates the status text and a progress bar that is found
 * lazily. Cancel and error hide that bar. All three branches end with updateCacheMenuItems, so the
 * download, cancel and delete items follow the new cache state.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast7207_Episode$FileDownloaderReceiver extends BroadcastReceiver {
  /**
   * The activity that receives the status text, progress bar and menu updates; it is set once in
   * the constructor.
   */
  final Podcast7207_Episode episode;

  public Podcast7207_Episode$FileDownloaderReceiver(Podcast7207_Episode episode) {
    super();
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    String remoteUri;

    if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.PROGRESS".equals(action)) {
      remoteUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
      if (remoteUri != null && remoteUri.length() > 0) {
        if (remoteUri.equals(episode.getCurrentUrl())) {
          // Missing byte extras read as 0, so a broadcast without TOTAL_BYTES takes the count-only
          // branch below.
          long progressTotal = intent.getLongExtra("com.mivorio.dev31753.app106535.extra.PROGRESS_BYTES", 0);
          long total = intent.getLongExtra("com.mivorio.dev31753.app106535.extra.TOTAL_BYTES", 0);

          // With a known total the text reads "x of y". For a total of 0 or less only the bytes so
          // far are shown, and the progress bar is left as it was.
          if (total > 0) {
            final String text = TimeFormatter.formatByteProgress(context, progressTotal, total, context.getString(R.string.downloading_x_of_y_bytesize));
            episode.setStatusText(text);

            // Both long byte counts go through the same toProgressUnits conversion to the int
            // values ProgressBar takes, so max and progress stay on one scale.
            final int fileProgress = TimeFormatter.toProgressUnits(progressTotal);
            final int fileTotal = TimeFormatter.toProgressUnits(total);

            if (episode.downloadProgress == null) {
              episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
            }
            if (episode.downloadProgress != null) {
              episode.downloadProgress.setMax(fileTotal);
              episode.downloadProgress.setProgress(fileProgress);
              // The bar hides itself once progress reaches the total. For example, 300 of 500
              // units is shown and 500 of 500 is GONE, so a final progress event clears it even
              // before a completion broadcast.
              episode.downloadProgress.setVisibility(fileProgress < fileTotal? View.VISIBLE : View.GONE);
            }
          } else {
            episode.setStatusText(TimeFormatter
                .formatByteCount(context, progressTotal, context.getString(R.string.downloading_x_bytesize)));
          }
          // Refreshed on every matching progress event, so the cancel item appears as soon as the
          // cache reports the download.
          episode.updateCacheMenuItems();
        }
      }
    } else if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED".equals(action)) {
        // Event came from FileDownloader - check if it is for us.
      remoteUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
      if (remoteUri != null && remoteUri.length() > 0) {
        if (remoteUri.equals(episode.getCurrentUrl())) {
          // The CANCELLED label is shown and the bar hidden; the menu refresh then brings back the
          // download item where isDownloadable allows it.
          episode.updateStatus(CacheState.CANCELLED);
          if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
          }
          if (episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
          }
          episode.updateCacheMenuItems();
        }
      }
    } else if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR".equals(action)) {
        // Event came from FileDownloader - check if it is for us.
      remoteUri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
      if (remoteUri != null && remoteUri.length() > 0) {
        if (remoteUri.equals(episode.getCurrentUrl())) {
          String errorMessage;

          errorMessage = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
          if (errorMessage != null && errorMessage.length() > 0) {
            // A non-empty ERROR_MESSAGE is formatted into the status text. Otherwise updateStatus
            // shows the generic ERROR label.
            episode.setStatusText(context.getString(R.string.error_message, errorMessage));
          } else {
            episode.updateStatus(CacheState.ERROR);
          }
          // The same lazy lookup as the progress branch, so the bar is hidden even if no progress
          // event ever found it.
          if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
          }
          if (episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
          }
          episode.updateCacheMenuItems();
        }
      }
    }
  }
}
