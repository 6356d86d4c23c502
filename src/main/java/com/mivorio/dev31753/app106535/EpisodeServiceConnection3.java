/*
 * On connecting to the audio service, reconciles the episode's playlist with the one the service
 * holds and refreshes the seek bar and menu. An empty service takes the episode's playlist; a
 * matching one replaces the episode's copy so both share one instance; a different one is replaced
 * only when idle. Without its own playlist, the episode adopts the service's when the player type
 * and activity match. Disconnecting clears the service and bound flag.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection3 implements ServiceConnection {
	final Podcast7209_Episode episode;
	
	EpisodeServiceConnection3(Podcast7209_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (episode.audioService == null) return;
		episode.serviceBound = true;
		episode.refreshSeekBar();
		if (episode.playlist != null) {
			Playlist current = episode.audioService.getPlaylist();
			// A null or empty service playlist is replaced by the episode's and prepared.
			if (current == null || current.size() == 0) {
				episode.audioService.setPlaylist(episode.playlist);
				episode.audioService.preparePlaylist();
			} else if (episode.playlist.isSamePlaylist(current)) {
				// Adopting the service's instance keeps the episode and service on one shared
				// playlist.
				episode.playlist = current;
			} else {
				// Another playlist that is preparing, playing or paused is left alone so its
				// playback is not cut off.
				if (current.getPlaybackState() != PlaybackState.Preparing &&
					current.getPlaybackState() != PlaybackState.Playing &&
					current.getPlaybackState() != PlaybackState.Paused) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.preparePlaylist();
				}
			}
			episode.invalidateOptionsMenu();
			if (episode.audioService != null) {
				// The time label blinks when the service is paused on this episode's own track.
				boolean syncStop = episode.playlist.getCurrentIndex() == episode.trackIndex &&
						episode.audioService.playbackState == PlaybackState.Paused;
				if (syncStop) {
					AudioItem srcItem = episode.playlist.getCurrentItem();
					// Blinking starts only if the service's current item is the same item as this
					// playlist's current one.
					if (srcItem != null && srcItem.isSameItem(episode.audioService.getCurrentItem())) {
						episode.startBlinking();
					}
				}
			}
		} else {
			Playlist current = episode.audioService.getPlaylist();
			if (current != null && current.size() > 0) {
				// 2 = repeat all tracks
				if (episode.audioService.getPlayerType() == 2) {
					String activityName = episode.getClass().getName();
					// The playlist belongs to this screen when its activity class name equals this
					// class name or this name contains its prefix.
					if (activityName.equals(current.getActivityClassName()) ||
							activityName.contains(current.getActivityPrefix())) {
						episode.playlist = current;
						Podcast7209_Episode.showTrack(episode, episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
