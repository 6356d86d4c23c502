/*
 * Listens for cache-service broadcasts and reflects them on the episode screen it was built with.
 * LOADED is matched by cache file name and STATUS_CHANGE by its FILE extra. The other actions are
 * ignored unless their FROM_URI extra equals the URL of the track the screen shows, so events for
 * other episodes leave the screen alone. Matching events update the status text, progress bar and
 * download menu items through the activity's static helpers. A finished or already-cached download
 * either starts playback or records DOWNLOADED in the cache service, depending on its AUTOPLAY
 * extra.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast7209_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and services every branch updates; the activity unregisters this
	 * receiver and drops its reference in onStop.
	 */
	final Podcast7209_Episode episode;

	public Podcast7209_Episode$AudioCacheServiceReceiver(Podcast7209_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILENAME");
			// Only the save file that the activity names in onStop counts here, so loads of other
			// cache files do not touch the menu.
			if (filename != null && filename.equals("Podcast7209_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
    		// getCurrentUrl returns an empty string when no playlist is set, so the length check
    		// keeps an empty extra from matching that case.
    		if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
    			episode.updateMenuItems();
    		}
		} else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
    		if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
    			// The progress bar is hidden first, so a completed download no longer shows a
    			// partial bar whichever branch follows.
    			Podcast7209_Episode.hideDownloadProgress(episode);
    			episode.updateMenuItems();

	    		// AUTOPLAY defaults to false when absent, so such a broadcast only records
	    		// DOWNLOADED.
	    		boolean autoplay = intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
				if (autoplay) {
			    	// PLAYER_TYPE 2 is the value the audio receiver later requires before it
			    	// applies playback states to this screen.
			    	Intent i = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, episode, AudioService.class);
			    	
		    		Podcast7209_Episode.showState(episode, CacheState.PLAYING);
		    		// saveState stores the service's current position with PLAYING when an audio
		    		// service is bound, otherwise only the state.
		    		Podcast7209_Episode.saveState(episode, uri, CacheState.PLAYING);
		    		
			    	i.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", episode.trackIndex);
			    	i.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
		    		// startAudio starts the service, then binds it if not yet bound; if it is
		    		// already bound, it refreshes the seek bar.
		    		Podcast7209_Episode.startAudio(episode, i);
				} else {
	    			Podcast7209_Episode.showState(episode, CacheState.DOWNLOADED);
	    			Podcast7209_Episode.saveState(episode, uri, CacheState.DOWNLOADED);
				}
			}
		} else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
    		if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
    			episode.showStatus(context.getString(R.string.status_deleted));
    	        if (episode.handler != null) {
    	        	// The deleted status is shown first; EpisodeReceiverTask, built from this
    	        	// receiver, is queued to run 4500 ms later on the activity's handler, and is
    	        	// skipped entirely when no handler exists.
    	        	episode.handler.postDelayed(new EpisodeReceiverTask(this), 4500);
    	        }
    			Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
    		}
		} else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
    		if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
    			Podcast7209_Episode.showState(episode, CacheState.CANCELLED);
    			episode.updateMenuItems();
    		}
		} else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
    		if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
    			String errorMessage = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
    			// A non-empty message is shown through the error_message format; a null or empty
    			// one falls back to the generic ERROR label.
    			if (errorMessage != null && errorMessage.length() > 0) {
        			episode.showStatus(context.getString(R.string.error_message, errorMessage));
    			} else {
    				Podcast7209_Episode.showState(episode, CacheState.ERROR);
    			}
    			episode.updateMenuItems();
    		}
		} else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILE");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentUrl())) {
				String stateName = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATUS");
				if (stateName != null) {
					// STATUS must be the exact name of a CacheState constant; Enum.valueOf throws
					// IllegalArgumentException for any other text.
					CacheState state = CacheState.valueOf(stateName);
	    			Podcast7209_Episode.showState(episode, state);
	    			episode.updateMenuItems();
				}
			}
		}
    }
}
