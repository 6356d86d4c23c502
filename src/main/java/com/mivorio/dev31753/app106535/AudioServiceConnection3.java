/*
 * Binds Podcast7210_Episode to the audio service and aligns the episode with what the service is
 * playing. When a playlist is shown, a matching service playlist is adopted, and the shown
 * playlist replaces the service's only when that one is missing, empty, or not preparing, playing
 * or paused. When no playlist is shown, the episode takes the service's playlist and shows its
 * current track, but only for player type 2 and only when that playlist names this activity class
 * or a prefix the class name contains.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
	private final Podcast7210_Episode episode;

	AudioServiceConnection3(Podcast7210_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		episode.audioService = ((AudioService) ((ServiceBinder) serviceBinder)
				.getService());
		if (episode.audioService != null) {
			episode.serviceBound = true;
			episode.syncPlaybackUi();

			if (episode.playlist != null) {
				Playlist servicePlaylist = episode.audioService.getPlaylist();
				if ((servicePlaylist != null)
						&& (servicePlaylist.size() != 0)) {
					if (episode.playlist
							.isSamePlaylist(servicePlaylist)) {
						episode.playlist = servicePlaylist;
					} else {
						PlaybackState playbackState = servicePlaylist
								.getPlaybackState();
						// A service playlist that is preparing, playing or paused is never
						// displaced, so that playback keeps running.
						if ((playbackState != PlaybackState.Preparing)
								&& (playbackState != PlaybackState.Playing)
								&& (playbackState != PlaybackState.Paused)) {
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.preparePlaylist();
						}
					}
				} else {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.preparePlaylist();
				}

				episode.invalidateOptionsMenu();

				// Blinking starts only when this episode's track is the service's current item and
				// the service is paused.
				if ((episode.audioService != null)
						&& (episode.playlist
								.getCurrentIndex() == episode.trackIndex)
						&& (episode.audioService.playbackState == PlaybackState.Paused)) {
					AudioItem item = episode.playlist
							.getCurrentItem();
					if ((item != null)
							&& (item.isSameItem(episode.audioService
									.getCurrentItem()))) {
						episode.startBlinking();
					}
				}
			} else {
				Playlist servicePlaylist = episode.audioService.getPlaylist();
				if ((servicePlaylist != null)
						&& (servicePlaylist.size() > 0)
						&& (episode.audioService.getPlayerType() == 2)) {
					// Returning here leaves the episode without a playlist when the service's
					// playlist belongs to another activity.
					String name = episode.getClass().getName();
					if (!name.equals(servicePlaylist
							.getActivityClassName())
							&& !name.contains(servicePlaylist
									.getActivityPrefix())) {
						return;
					}

					episode.playlist = servicePlaylist;
					episode.showTrack(episode.playlist
							.getCurrentIndex());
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
