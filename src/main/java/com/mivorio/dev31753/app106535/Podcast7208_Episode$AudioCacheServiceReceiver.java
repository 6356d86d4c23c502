/*
 * Listens for audio-cache broadcasts and mirrors them onto the episode screen that owns it. Most
 * actions carry a source URI extra, and the receiver acts only when that URI matches the
 * activity's current track URL, so events for other episodes are ignored. Matching events update
 * the status line, the download progress bar and the options menu through the activity's
 * package-visible fields and methods. A finished download may also record the playback state in
 * the cache service and start the audio service when autoplay was requested.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast7208_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views, services and playlist every branch reads and writes; the receiver
	 * keeps no state of its own.
	 */
	final Podcast7208_Episode activity;

	public Podcast7208_Episode$AudioCacheServiceReceiver(Podcast7208_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILENAME");
			// Only the cache file name that this screen saves in onStop counts here; any other
			// file name is ignored.
			if (filename != null && filename.equals("Podcast7208_cache.dat")) {
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
			// The null and length checks stop a missing or empty URI from matching the empty
			// string that getCurrentUrl returns when there is no playlist.
			if (from != null && from.length() > 0 && from.equals(activity.getCurrentUrl())) {
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(activity.getCurrentUrl())) {
				// The bar is looked up lazily and cached on the activity. The layout may lack it,
				// so the second check guards the hide.
				if (activity.downloadProgress == null) {
                    activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
                }
				if (activity.downloadProgress != null) {
                    activity.downloadProgress.setVisibility(View.GONE);
                }

				activity.updateMenuItems();

				// AUTOPLAY defaults to false, so a download without the extra only marks the item
				// as downloaded.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
				if (autoplay) {
					Intent playIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, activity, AudioService.class);
					activity.showState(CacheState.PLAYING);
					if (activity.audioCacheService != null && activity.playlist != null) {
						// A position of -1 means no audio service is bound. In that case setState
						// records the state without a position.
						int position = -1;
						if (activity.audioService != null) {
							position = activity.audioService.getCurrentPosition();
						}
						if (position != -1) {
							activity.audioCacheService.setEntry(from, position, CacheState.PLAYING);
						} else {
							activity.audioCacheService.setState(from, CacheState.PLAYING);
						}
					}
					// The play request names this screen's track index and player type 2, the same
					// type the audio receiver requires before it reacts to state changes.
					playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", activity.trackIndex);
					playIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
					activity.startAudioService(playIntent);
				} else {
					activity.showState(CacheState.DOWNLOADED);
					if (activity.audioCacheService != null && activity.playlist != null) {
						int position = -1;
						if (activity.audioService != null) {
							position = activity.audioService.getCurrentPosition();
						}
						if (position != -1) {
							activity.audioCacheService.setEntry(from, position, CacheState.DOWNLOADED);
						} else {
							activity.audioCacheService.setState(from, CacheState.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(activity.getCurrentUrl())) {
				// The deleted status is shown at once. The runnable built with this receiver is
				// posted to run 4500 ms later, but only when the activity has a handler.
				activity.showStatus(context.getString(R.string.status_deleted));
				if (activity.handler != null) {
                    activity.handler.postDelayed(new DeletedMessageRunnable(this), 4500);
                }
				Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(activity.getCurrentUrl())) {
				activity.showState(CacheState.CANCELLED);
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(activity.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					// A non-empty message is shown inside the error_message string. Without one,
					// the generic ERROR label is shown instead.
					activity.showStatus(context.getString(R.string.error_message, errorMessage));
				} else {
					activity.showState(CacheState.ERROR);
				}
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// This action carries the URL in the FILE extra rather than in FROM_URI.
			String file = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILE");
			if (file != null && file.length() > 0 && file.equals(activity.getCurrentUrl())) {
				String status = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATUS");
				if (status != null) {
					CacheState state;
					try {
						// STATUS must be the exact name of a CacheState constant. An unknown name
						// ends the handler without touching the screen.
						state = CacheState.valueOf(status);
					} catch (IllegalArgumentException e) {
						return;
					}
					activity.showState(state);
					activity.updateMenuItems();
				}
			}
		}
	}
}
