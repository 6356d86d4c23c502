/*
 * Mirrors the file downloader's progress, cancel and error broadcasts onto the episode screen,
 * ignoring any whose URI is not the shown file. Progress fills the shared download progress bar
 * and status text, and cancel and error hide the bar again. Each branch that matches ends in
 * updateMenuItems, so download, cancel and delete items follow the new cache state.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast7210_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    final Podcast7210_Episode episode;

	public Podcast7210_Episode$FileDownloaderReceiver(Podcast7210_Episode episode)
	{
		super();
        this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
    	
		if("com.mivorio.dev31753.app106535.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String fromUrl = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
			
			if(fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(episode.getCurrentFile()))
			{
		    	long progress = intent.getLongExtra("com.mivorio.dev31753.app106535.extra.PROGRESS_BYTES", 0);
		    	long max = intent.getLongExtra("com.mivorio.dev31753.app106535.extra.TOTAL_BYTES", 0);

		    	// A total of 0 or less means the size is unknown; then only the downloaded byte
		    	// count is shown and the bar is left alone.
		    	if(max > 0)
		    	{
			    	episode.setStatusText(TimeFormatter.formatByteProgress(context, progress, max, context.getString(R.string.downloading_x_of_y_bytesize)));

			    	// Both byte counts go through the same conversion because ProgressBar takes
			    	// int values, which keeps their ratio consistent.
			    	int iProgress = TimeFormatter.toProgressUnits(progress);
			    	int iMax = TimeFormatter.toProgressUnits(max);
					
					if(episode.downloadProgress == null)
					{
				    	episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}

					if(episode.downloadProgress != null)
					{
						episode.downloadProgress.setMax(iMax);
						episode.downloadProgress.setProgress(iProgress);
						
						// The bar hides once the converted progress reaches the converted total,
						// so when iProgress equals iMax the bar disappears with the final update.
						episode.downloadProgress.setVisibility(iProgress < iMax ? View.VISIBLE : View.GONE);
					}
		    	}
		    	else
		    	{
			    	episode.setStatusText(TimeFormatter.formatByteCount(context, progress, context.getString(R.string.downloading_x_bytesize)));
		    	}

				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fromUrl = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
			
			if(fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(episode.getCurrentFile()))
			{
				episode.updateStatus(CacheState.CANCELLED);
				
				// The bar is found lazily here too, since a cancel can arrive before any progress
				// broadcast has looked it up.
				if(episode.downloadProgress == null)
				{
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}

				if(episode.downloadProgress != null)
				{
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fromUrl = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");

			if(fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(episode.getCurrentFile()))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
				
				// A non-empty message is shown in error_message; a missing one falls back to the
				// ERROR label.
				if(errorMessage != null && errorMessage.length() > 0)
				{
			    	episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else
				{
			    	episode.updateStatus(CacheState.ERROR);
				}

				if(episode.downloadProgress == null)
				{
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				
				if(episode.downloadProgress != null)
				{
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateMenuItems();
			}
		}
	}
}
