/*
 * Shows the progress and outcome of file downloads for the track on the episode screen. Each
 * handled action is filtered by its FROM_URI extra matching getCurrentUrl, so downloads of other
 * episodes are ignored. Progress updates the status text, and also updates a bar when the total
 * size is known. Cancellation and errors hide that bar and set the status, and every matching
 * event refreshes the download menu items.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7209_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	/**
	 * The activity whose status, progress bar and menu this receiver updates; it is unregistered
	 * and dropped in onStop.
	 */
	final Podcast7209_Episode episode;

	public Podcast7209_Episode$FileDownloaderReceiver(Podcast7209_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
    		if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
		           long progress = intent.getLongExtra("com.mivorio.dev31753.app106535.extra.PROGRESS_BYTES", 0);
		           long totalBytes = intent.getLongExtra("com.mivorio.dev31753.app106535.extra.TOTAL_BYTES", 0);
		           // A total of 0, whether absent or unknown, switches to a byte-count-only
		           // message and leaves the bar untouched, because a maximum of zero can show no
		           // fraction.
		           if (totalBytes > 0) {
		        	   episode.showStatus(TimeFormatter.formatByteProgress(context, progress, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
		        	   // Both byte counts pass through toProgressUnits before reaching the
		        	   // int-based ProgressBar. updateDownloadProgress hides the bar once progress
		        	   // reaches max, for example when 5000 of 5000 bytes have arrived.
		        	   Podcast7209_Episode.updateDownloadProgress(episode, TimeFormatter.toProgressUnits(progress), TimeFormatter.toProgressUnits(totalBytes));
		           } else {
		        	   episode.showStatus(TimeFormatter.formatByteCount(context, progress, context.getString(R.string.downloading_x_bytesize)));
		           }
			       episode.updateMenuItems();
    		}
		} else if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
    		if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
    			Podcast7209_Episode.showState(episode, CacheState.CANCELLED);
    			// The bar is hidden after the state is shown, so a cancelled download leaves no
    			// partial bar.
    			Podcast7209_Episode.hideDownloadProgress(episode);
    			episode.updateMenuItems();
    		}
		} else if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
    		if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
    			String errorMessage = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
    			// A non-empty message goes through the error_message format; otherwise the generic
    			// ERROR label is shown.
    			if (errorMessage != null && errorMessage.length() > 0) {
    				episode.showStatus(context.getString(R.string.error_message, errorMessage));
    			} else {
    				Podcast7209_Episode.showState(episode, CacheState.ERROR);
    			}
	    		Podcast7209_Episode.hideDownloadProgress(episode);
		        episode.updateMenuItems();
    		}
		}
    }
}
