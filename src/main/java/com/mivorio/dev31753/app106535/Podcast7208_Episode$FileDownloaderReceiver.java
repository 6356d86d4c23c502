/*
 * Follows file-downloader broadcasts for the episode shown on the screen. Progress updates write a
 * status text and, when the total size is known, drive the download progress bar. Cancellation and
 * errors hide the bar and report the outcome. Each handled action first compares its FROM_URI
 * extra with the activity's current URL, and ends by refreshing the options menu.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast7208_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast7208_Episode activity;

	public Podcast7208_Episode$FileDownloaderReceiver(Podcast7208_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
			// Matching uses the same non-empty URI test as the other receivers, so a missing extra
			// never matches a screen without a playlist.
			if (from != null && from.length() > 0 && from.equals(activity.getCurrentUrl())) {
				long downloadedBytes = intent.getLongExtra("com.mivorio.dev31753.app106535.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev31753.app106535.extra.TOTAL_BYTES", 0);
				// A total of 0, which is also the default when the extra is missing, means the
				// size is unknown. In that case only the downloaded byte count is shown, and the
				// bar is left as it is.
				if (totalBytes > 0) {
					String status = TimeFormatter.formatByteProgress(context, downloadedBytes, totalBytes,
							context.getString(R.string.downloading_x_of_y_bytesize));
					activity.showStatus(status);

					// Both counts go through the same conversion, so progress and max stay in one
					// unit before they reach the bar's int range.
					int progress = TimeFormatter.toProgressUnits(downloadedBytes);
					int max = TimeFormatter.toProgressUnits(totalBytes);
					// The bar is looked up once and cached on the activity. It may be missing from
					// the layout, so every use is null-checked.
					if (activity.downloadProgress == null) {
                        activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
                    }
					if (activity.downloadProgress != null) {
                        activity.downloadProgress.setMax(max);
                        activity.downloadProgress.setProgress(progress);
                        // The bar stays visible while progress is below max and hides once they
                        // are equal, so a completed transfer clears it without waiting for another
                        // broadcast.
                        activity.downloadProgress.setVisibility(progress < max ?
                                View.VISIBLE :
                                View.GONE);
                    }
				} else {
					String status = TimeFormatter.formatByteCount(context, downloadedBytes,
							context.getString(R.string.downloading_x_bytesize));
					activity.showStatus(status);
				}
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(activity.getCurrentUrl())) {
				// The CANCELLED state label replaces any progress text left on the status line.
				activity.showState(CacheState.CANCELLED);
				if (activity.downloadProgress == null) {
                    activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
                }
				if (activity.downloadProgress != null) {
                    activity.downloadProgress.setVisibility(View.GONE);
                }
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(activity.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					activity.showStatus(context.getString(R.string.error_message, errorMessage));
				} else {
					// Without a message text, the generic ERROR label is shown.
					activity.showState(CacheState.ERROR);
				}
				// On error the bar is hidden just as on cancel, so no partial bar stays on screen.
				if (activity.downloadProgress == null) {
                    activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
                }
				if (activity.downloadProgress != null) {
                    activity.downloadProgress.setVisibility(View.GONE);
                }
				activity.updateMenuItems();
			}
		}
	}
}
