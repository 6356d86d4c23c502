/*
 * Updates one episode screen from the audio cache service's broadcasts: its status text, download
 * progress bar, menu items and, for finished downloads, playback. Except for LOADED, each branch
 * first checks that the URI extra equals the screen's getCurrentFile(), so events for other tracks
 * are dropped. A file that is downloaded or already in the cache hides the progress bar and
 * records a new cache state. When the AUTOPLAY extra is true, the same track is also started in
 * the audio service. The receiver reads and writes the activity's package-private fields directly,
 * and the activity registers it without a handler, so onReceive runs on the main thread alongside
 * the activity's own code.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast7210_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The screen this receiver updates, fixed in the constructor; its fields such as
     * downloadProgress and cacheService are shared with the activity's own code.
     */
    final Podcast7210_Episode episode;

	public Podcast7210_Episode$AudioCacheServiceReceiver(Podcast7210_Episode episode)
	{
		super();
        this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
    	
		if("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED".equals(action))
		{
			String fileStr = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILENAME");
			
			// LOADED is matched by cache file name, not by URI: only a broadcast naming the same
			// file the activity saves with startSaving in onStop refreshes the menu.
			if(fileStr != null && fileStr.equals("Podcast7210_cache.dat"))
			{
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String fromUrl = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
			
			// The length check keeps an empty URI from matching, even when getCurrentFile()
			// returns "" because no playlist is set.
			if(fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(episode.getCurrentFile()))
			{
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String fromUrl = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
			
			if(fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(episode.getCurrentFile()))
			{
				// The progress bar is looked up lazily and kept in the shared field, so the
				// FileDownloaderReceiver reuses the same reference.
				if(episode.downloadProgress == null)
				{
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}

				if(episode.downloadProgress != null)
				{
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateMenuItems();
				
				// A missing AUTOPLAY extra counts as false, so only an explicit request leads to
				// playback.
				if(intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false))
				{
					// Start playback of the downloaded file if AUTOPLAY is set
					Intent playIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, episode, AudioService.class);

					// The status shows PLAYING before the service is started or bound, so the
					// label changes without waiting for a STATE_CHANGED broadcast.
					episode.updateStatus(CacheState.PLAYING);
					
					if(episode.cacheService != null && episode.playlist != null)
					{
						// -1 means no position is known. If the bound audio service reports one,
						// setEntry stores it together with the state; otherwise setState records
						// only the state.
						int position = -1;
						
						if(episode.audioService != null)
						{
							position = episode.audioService.getCurrentPosition();
						}
						
						if(position != -1)
						{
							episode.cacheService.setEntry(fromUrl, position, CacheState.PLAYING);
						}
						else
						{
							episode.cacheService.setState(fromUrl, CacheState.PLAYING);
						}
					}

					// The play request carries the shown trackIndex, the same extras playTrack
					// sends, so the service plays this episode's entry in its playlist.
					playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", episode.trackIndex);
					playIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
					
					episode.startAudioService(playIntent);
				}
				else
				{
					episode.updateStatus(CacheState.DOWNLOADED);

					if(episode.cacheService != null && episode.playlist != null)
					{
						int position = -1;
						
						if(episode.audioService != null)
						{
							position = episode.audioService.getCurrentPosition();
						}
						
						if(position != -1)
						{
							episode.cacheService.setEntry(fromUrl, position, CacheState.DOWNLOADED);
						}
						else
						{
							episode.cacheService.setState(fromUrl, CacheState.DOWNLOADED);
						}
					}
				}
			}
		}
		else if("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUrl = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");

			if(fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(episode.getCurrentFile()))
			{
		    	// The deleted message stays until StatusResetTask2 runs 4500 ms later on the
		    	// activity's handler.
		    	episode.setStatusText(context.getString(R.string.status_deleted));

				if(episode.handler != null)
				{
					// Reupdate after 4-ish seconds
					episode.handler.postDelayed(new StatusResetTask2(this), 4500);
				}

				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String fromUrl = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
			
			if(fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(episode.getCurrentFile()))
			{
				episode.updateStatus(CacheState.CANCELLED);
				
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR".equals(action))
		{
			String fuu = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");

			if(fuu != null && fuu.length() > 0 && fuu.equals(episode.getCurrentFile()))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
				
				// A non-empty message is formatted into error_message; a null or empty one falls
				// back to the ERROR state's own label.
				if(errorMessage != null && errorMessage.length() > 0)
				{
			    	episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else
				{
					episode.updateStatus(CacheState.ERROR);
				}
				
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			String fileUrl = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILE");
			
			if(fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile()))
			{
				String stateStr = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATUS");
				
				if(stateStr != null)
				{
					// CacheState.valueOf needs an exact constant name; any other string throws
					// IllegalArgumentException from onReceive.
					CacheState state = CacheState.valueOf(stateStr);
					
					episode.updateStatus(state);
					episode.updateMenuItems();
				}
			}
		}
	}
}
