/*
 * Does the same work as PlaylistServiceConnection, but for Podcast7209, and takes the shuffle mode
 * from currentShuffleMode().
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast7209PlaylistServiceConnection implements ServiceConnection {
	Podcast7209PlaylistServiceConnection (Podcast7209 p) {
		podcast = p;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.serviceBound = true;
		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist currentPlaylist = podcast.audioService.getPlaylist();
			if (currentPlaylist != null && currentPlaylist.size() != 0) {
				// A different non-empty playlist in the service is left untouched; only a matching
				// one is adopted, prepared, given the shuffle mode and handed to the adapter.
				if (podcast.playlist.isSamePlaylist(currentPlaylist)) {
					podcast.playlist = currentPlaylist;
					podcast.audioService.preparePlaylist();
					podcast.audioService.setShuffleMode(podcast.currentShuffleMode());
					PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(currentPlaylist);
					}
				}
			} else {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.preparePlaylist();
				podcast.audioService.setShuffleMode(podcast.currentShuffleMode());
			}
		}
		podcast.invalidateOptionsMenu();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// audioService is not nulled here; only serviceBound changes.
		podcast.serviceBound = false;
	}
	
	final Podcast7209 podcast;
}
