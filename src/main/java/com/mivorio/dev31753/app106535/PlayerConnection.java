/*
 * Connects a Podcast7208_Episode to the AudioService. When the episode has its own playlist, it
 * either adopts the service's matching playlist or pushes its own, then may start the paused-time
 * blink. Without its own playlist, the episode may take over the service's playlist. Disconnect
 * clears the bound flag and the service.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {
	PlayerConnection (Podcast7208_Episode e) {
		episode = e;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		// serviceBound is set only when getService returned a service.
		if (episode.audioService != null) {
			episode.serviceBound = true;
			episode.syncProgress();
			if (episode.playlist != null) {
				Playlist currentPlaylist = episode.audioService.getPlaylist();
                // The service playlist is empty or absent: push this one. Same playlist: adopt the
                // service's instance. A different playlist is replaced only when it is not
                // Preparing, Playing or Paused.
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
					if (episode.playlist.isSamePlaylist(currentPlaylist)) {
						// Holding the service's own object means its current index is read
						// directly below.
						episode.playlist = currentPlaylist;
					} else {
						PlaybackState state = currentPlaylist.getPlaybackState();
						if (state != PlaybackState.Preparing &&
							state != PlaybackState.Playing && state != PlaybackState.Paused) {
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.preparePlaylist();
						}
					}
				} else {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.preparePlaylist();
				}
				episode.invalidateOptionsMenu();
				// Blinking starts only when this episode's track is current, the player is paused,
				// and the item matches the player's current item.
				if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex &&
							episode.audioService.playbackState == PlaybackState.Paused) {
					AudioItem currentItem = episode.playlist.getCurrentItem();
					if (currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem())) {
						episode.startBlinking();
					}
				}
			} else {
				Playlist currentPlaylist = episode.audioService.getPlaylist();
				if (currentPlaylist != null && currentPlaylist.size() > 0 &&
						episode.audioService.getPlayerType() == 2) {
					String className = episode.getClass().getName();
					if (className.equals(currentPlaylist.getActivityClassName()) ||
							className.contains(currentPlaylist.getActivityPrefix())) {
						episode.playlist = currentPlaylist;
						episode.showTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
	
	final Podcast7208_Episode episode;
}
