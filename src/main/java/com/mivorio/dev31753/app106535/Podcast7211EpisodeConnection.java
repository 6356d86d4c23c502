package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Podcast7211_Episode to the audio service (AudioServiceConnection3 does this for 7210).
 * With its own playlist the episode adopts a matching service playlist, or hands the service its
 * own unless that one is preparing, playing or paused; without one it takes the service's
 * playlist when it belongs to this screen.
 */
final class Podcast7211EpisodeConnection implements ServiceConnection {
	private final Podcast7211_Episode episode;

	Podcast7211EpisodeConnection(Podcast7211_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		episode.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
		if (episode.audioService == null) {
			return;
		}
		episode.audioBound = true;
		episode.updateProgress();
		Playlist servicePlaylist = episode.audioService.getPlaylist();
		if (episode.playlist != null) {
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				if (episode.playlist.isSamePlaylist(servicePlaylist)) {
					episode.playlist = servicePlaylist;
				} else {
					PlaybackState playbackState = servicePlaylist.getPlaybackState();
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
			// A paused current track blinks its time again after rebinding.
			if ((episode.playlist.getCurrentIndex() == episode.trackIndex)
					&& (episode.audioService.playbackState == PlaybackState.Paused)) {
				AudioItem item = episode.playlist.getCurrentItem();
				if ((item != null) && item.isSameItem(episode.audioService.getCurrentItem())) {
					episode.startBlinking();
				}
			}
		} else if ((servicePlaylist != null) && (servicePlaylist.size() > 0)
				&& (episode.audioService.getPlayerType() == 2)) {
			String name = episode.getClass().getName();
			if (name.equals(servicePlaylist.getActivityClassName())
					|| name.contains(servicePlaylist.getActivityPrefix())) {
				episode.playlist = servicePlaylist;
				episode.loadTrack(episode.playlist.getCurrentIndex());
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		episode.audioBound = false;
		episode.audioService = null;
	}
}
