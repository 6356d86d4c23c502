/*
 * Connects Podcast7208 to the AudioService and aligns playlists. A matching service playlist is
 * adopted and prepared. An empty service is given this activity's playlist, and a different
 * non-empty one is left alone. The menu is rebuilt after every connect.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
	PlaylistServiceConnection (Podcast7208 p) {
		podcast = p;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.serviceBound = true;
		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist currentPlaylist = podcast.audioService.getPlaylist();
			if (currentPlaylist != null && currentPlaylist.size() != 0) {
				// On a match the adapter is pointed at the service's instance, so both show the
				// same object, and the activity's shuffle mode is applied.
				if (podcast.playlist.isSamePlaylist(currentPlaylist)) {
					podcast.playlist = currentPlaylist;
					podcast.audioService.preparePlaylist();
					podcast.audioService.setShuffleMode(podcast.getShuffleMode());
					PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(currentPlaylist);
					}
				}
			} else {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.preparePlaylist();
				podcast.audioService.setShuffleMode(podcast.getShuffleMode());
			}
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService still holds its last reference.
		podcast.serviceBound = false;
	}
	
	final Podcast7208 podcast;
}
