/*
 * Mirrors the audio service's broadcasts onto the episode screen: playback state, seek position,
 * track changes and errors. A STATE_CHANGED broadcast is applied only when its player type is 2,
 * the playlist's current index equals the shown trackIndex, and the broadcast item is the same as
 * the playlist's current item. Any other STATE_CHANGED resets the seek bar, the buttons and the
 * blinking. Position updates go to the seek bar, the time label and the cache service's stored
 * count for that file, which showTrack and syncPlaybackUi later read back.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7210_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast7210_Episode episode;

	public Podcast7210_Episode$AudioServiceReceiver(Podcast7210_Episode episode)
	{
		super();
        this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED".equals(action))
		{
			String stateStr = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATE");
			int type = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 0);
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev31753.app106535.extra.CURRENT_ITEM");
			
			// The conditions are checked in this order, so item and playlist are known to be
			// non-null before isSameItem and getCurrentIndex are called.
			if(type == 2
					&& episode.playlist != null
					&& item != null
					&& episode.playlist.getCurrentIndex() == episode.trackIndex
					&& item.isSameItem(episode.playlist.getCurrentItem()))
			{
				PlaybackState state = PlaybackState.valueOf(stateStr);
				
				// Only Playing shows the pause button; every other state shows the play button.
				episode.updatePlayPauseButtons(state == PlaybackState.Playing);

				if(state == PlaybackState.Playing)
				{
					episode.syncPlaybackUi();
					episode.stopBlinking();
					// resolveState prefers the cache's own state for the file, such as DOWNLOADED,
					// and uses PLAYING only when the cache reports NONE or is unbound.
					episode.updateStatus(episode.resolveState(episode.getCurrentFile(), CacheState.PLAYING));
				}
				else if(state == PlaybackState.Paused)
				{
					// The time label blinks only while paused; every other branch calls
					// stopBlinking.
					episode.startBlinking();
					episode.updateStatus(CacheState.PAUSED);
				}
				else if(state == PlaybackState.Stopped)
				{
					episode.resetSeekBar();
					episode.stopBlinking();
					episode.updateStatus(episode.resolveState(episode.getCurrentFile(), CacheState.STOPPED));
				}
				else if(state == PlaybackState.Preparing)
				{
					episode.stopBlinking();

					if(episode.playlist != null)
					{
						AudioItem subitem = episode.playlist.getItem(episode.trackIndex);
						
						if(subitem != null && subitem.isRemote())
						{
							// Buffering is shown only for a remote item without a pinned local
							// copy, or when the cache is unbound and pinning cannot be checked.
							if(episode.cacheService == null || !episode.cacheService.isPinned(subitem.getUri()))
							{
								episode.setStatusText(episode.getString(R.string.buffering));
							}
						}
					}
				}

				if(PlaybackState.valueOf(stateStr) == PlaybackState.Playing)
				{
					// Update Goto Current Track menu item
					episode.updateGotoMenuItem();
				}
			}
			else
			{
				// A state for a different player or track leaves this screen showing nothing
				// playing.
				episode.resetSeekBar();
				episode.updatePlayPauseButtons(false);
				episode.stopBlinking();
			}
		}
		else if("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED".equals(action))
		{
			String file = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILE");
			
			if(episode.isCurrentFile(file))
			{
				// The position is in milliseconds, the same unit as the seek bar's max, and
				// defaults to 0 when the extra is missing.
				int pos = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.SEEK_POSITION", 0);
				
				if(episode.getSeekBar() != null)
				{
					episode.seekBar.setProgress(pos);

					episode.setCurrentTime(TimeFormatter.formatMillis(pos));
				}
				
				if(episode.cacheService != null)
				{
					// The count stored per file is the resume point that updateProgressFromCache
					// and syncPlaybackUi read back with getCount.
					episode.cacheService.setCount(file, pos);
				}
			}
		}
		else if("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// Could also update the header text here
		}
		else if("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED".equals(action))
		{
			int index = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", -1);
			
			// A missing extra gives -1. A change is shown only when it differs from the current
			// index, which avoids redrawing the same track.
			if(index != episode.trackIndex)
			{
				episode.showTrack(index);
			}
		}
		else if("com.mivorio.dev31753.app106535.broadcast.ERROR".equals(action))
		{
			// Errors are shown only while the audio service is bound.
			if(episode.audioService != null)
			{
		    	episode.updateStatus(CacheState.ERROR);
			}
		}
	}
}
