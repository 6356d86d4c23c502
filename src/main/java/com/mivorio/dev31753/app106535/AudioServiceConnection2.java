/*
 * Binds Podcast7211 to the audio service and reconciles the shown playlist with the one the
 * service holds, using the service's instance when the two match, pushing the activity's own
 * playlist when the service has none or an empty one, and leaving a different non-empty service
 * playlist alone.
 */
package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
	final Podcast7211 podcast;

	AudioServiceConnection2(Podcast7211 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		podcast.audioService = ((AudioService) ((ServiceBinder) serviceBinder)
				.getService());
		podcast.serviceBound = true;

		if ((podcast.playlist != null) && (podcast.audioService != null)) {
			Playlist servicePlaylist = podcast.audioService.getPlaylist();
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
					// Adopting the service's instance and giving it to the adapter makes the list
					// and the service read the same playlist object.
					podcast.playlist = servicePlaylist;

					podcast.audioService.preparePlaylist();
					podcast.audioService
							.setShuffleMode(podcast.getShuffleMode());

					podcast.getShuffleMode();
					PlaylistAdapter adapter = (PlaylistAdapter) podcast
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.preparePlaylist();
				podcast.audioService
						.setShuffleMode(podcast.getShuffleMode());
			}

			podcast.getShuffleMode();
		}

		podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		podcast.serviceBound = false;
	}
}
