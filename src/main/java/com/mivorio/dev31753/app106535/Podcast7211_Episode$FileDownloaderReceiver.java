/*
 * Turns file-downloader broadcasts for the current track into screen updates on the episode
 * activity. Progress broadcasts rewrite the status text with the byte counts and drive the shared
 * download progress bar. Cancel and error broadcasts set the matching status and hide the bar.
 * Each branch ignores broadcasts whose FROM_URI is empty or names another track, and each finishes
 * by recomputing the options menu so the download, cancel and delete items match the new state.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast7211_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast7211_Episode episode;

    public Podcast7211_Episode$FileDownloaderReceiver(Podcast7211_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                if (from.equals(this.episode.getCurrentUrl())) {
                    // Both counts default to 0. A total of 0 or less means the size is unknown, so
                    // only the bytes received so far are shown and the bar is left untouched.
                    long progressBytes = intent.getLongExtra("com.mivorio.dev31753.app106535.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev31753.app106535.extra.TOTAL_BYTES", 0);
                    
                    if (totalBytes > 0) {
                        this.episode.setStatusText(TimeFormatter.formatByteProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                        
                        // ProgressBar takes int values while the counts are longs; both counts go
                        // through the same toProgressUnits conversion, so progress and max are in
                        // one unit.
                        int progress = TimeFormatter.toProgressUnits(progressBytes);
                        int maxProgress = TimeFormatter.toProgressUnits(totalBytes);
                        
                        if (this.episode.downloadProgress == null) {
                            this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                        }
                        
                        // The max is set before the progress because ProgressBar clamps progress
                        // to the current max, and an older, smaller max would cut the new value
                        // short.
                        if (this.episode.downloadProgress != null) {
                        	this.episode.downloadProgress.setMax(maxProgress);
                        	
                        	this.episode.downloadProgress.setProgress(progress);

                        	// The bar hides once progress reaches the max; for example 5,000 of
                        	// 5,000 units gives GONE, while 4,999 keeps it VISIBLE.
                        	this.episode.downloadProgress.setVisibility((progress < maxProgress)?View.VISIBLE:View.GONE);
                        }                        
                    } else {
                        // Unknown total: the status shows only the running byte count, formatted
                        // into the downloading_x_bytesize string.
                        this.episode.setStatusText(TimeFormatter.formatByteCount(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                    }

                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                if (from.equals(this.episode.getCurrentUrl())) {
                    // CANCELLED is shown and the bar is hidden; the bar is looked up first if no
                    // receiver has found it yet.
                    this.episode.updateStatus(CacheState.CANCELLED);

                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                    }

                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }
                    
                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                if (from.equals(this.episode.getCurrentUrl())) {
                    String error_message = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
                    // A non-empty message is formatted into the error string; otherwise the
                    // generic ERROR status label is shown.
                    if (error_message != null && error_message.length() > 0) {
                        this.episode.setStatusText(context.getString(R.string.error_message, error_message));
                    } else {
                        this.episode.updateStatus(CacheState.ERROR);
                    }

                    // Same lazy lookup as the other branches, because this broadcast can be the
                    // first one to need the bar.
                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                    }
                    
                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }

                    this.episode.updateMenuItems();
                }
            }
        }
    }        
}
