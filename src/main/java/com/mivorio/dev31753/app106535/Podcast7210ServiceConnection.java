/*
 * Connects the podcast list screen to the audio service and aligns playlists: an empty service
 * takes the screen's playlist, a matching one is adopted by the screen and its adapter, and a
 * different non-empty one is left unchanged. The options menu is rebuilt after connecting.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast7210ServiceConnection implements ServiceConnection {
	final Podcast7210 podcast;
	
	Podcast7210ServiceConnection(Podcast7210 activity) {
		this.podcast = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.audioServiceBound = true;
		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist p = podcast.audioService.getPlaylist();
			// An empty service gets this playlist, prepares it and takes the screen's shuffle
			// mode.
			if (p == null || p.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.preparePlaylist();
				podcast.audioService.setShuffleMode(podcast.currentShuffleMode());
			} else if (podcast.playlist.isSamePlaylist(p)) {
				podcast.playlist = p;
				podcast.audioService.preparePlaylist();
				podcast.audioService.setShuffleMode(podcast.currentShuffleMode());
				PlaylistAdapter mAdapter = (PlaylistAdapter) podcast.getListAdapter();
				if (mAdapter != null) mAdapter.setPlaylist(p);
			}
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		podcast.audioServiceBound = false;
	}
}
