/*
 * Mirrors cache-service broadcasts onto one episode screen by reading and writing that activity's
 * package-private fields and calling its update methods. Nearly every branch first compares the
 * broadcast's URI extra with the episode's current track URL, so events for other tracks are
 * dropped. The branches then update the status line, the download progress bar and the options
 * menu. When a download completes, or the file turns out to be already cached, the branch also
 * records the new state with the cache service. If that broadcast asked for autoplay, it starts
 * the audio service on the episode's current track index.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast7211_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views, services and playlist every branch reads; set once in the constructor
     * and never replaced.
     */
    final Podcast7211_Episode episode;

    public Podcast7211_Episode$AudioCacheServiceReceiver(Podcast7211_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        
        // LOADED names a file rather than a track URI, so it is matched against the episode's own
        // cache file name, the same name onStop saves under. A match recomputes menu visibility,
        // which depends on cache state.
        if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILENAME");
            if (filename != null && filename.equals("Podcast7211_cache.dat")) {
                this.episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            // Missing or empty URIs are dropped before the comparison, so a broadcast without a
            // FROM_URI extra never touches the screen.
            if (uri != null && uri.length() > 0) {
                if (uri.equals(this.episode.getCurrentUrl())) {
                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (uri.equals(this.episode.getCurrentUrl())) {
                    // The progress bar is looked up lazily and stored on the episode, where the
                    // download receiver shares it; if the layout has no such view the field stays
                    // null and hiding is skipped.
                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                    }
                    
                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }

                    // If the user requested an autoplay after download, then start
                    this.episode.updateMenuItems();
                    
                    // The extra defaults to false when absent, so a plain download only marks the
                    // track DOWNLOADED and does not start playback.
                    if (intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false)) {
                        Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this.episode, AudioService.class);
                        
                        this.episode.updateStatus(CacheState.PLAYING);
                        
                        if (uri != null && this.episode.cacheService != null && this.episode.playlist != null) {
                        	// A position of -1 means no audio service is bound. In that case only
                        	// the state is stored, through setState. Otherwise setEntry records
                        	// the service's current position together with the state.
                        	int position = (this.episode.audioService != null)? this.episode.audioService.getCurrentPosition() : -1;
                        	
                        	if (position != -1) {
                        		this.episode.cacheService.setEntry(uri, position, CacheState.PLAYING);
                        	} else {
                        		this.episode.cacheService.setState(uri, CacheState.PLAYING);
                        	}
                        }
                        
                        // Player type 2 is the value the audio-service receiver requires before it
                        // updates this screen, so playback started here is reflected back in the
                        // episode's controls.
                        serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", this.episode.trackIndex);
                		serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                        
                    	// startAudio starts the service and then either binds to it or, if already
                    	// bound, refreshes the progress display.
                    	this.episode.startAudio(serviceIntent);
                    	
                    } else {
                        this.episode.updateStatus(CacheState.DOWNLOADED);

                        if (uri != null && this.episode.cacheService != null && this.episode.playlist != null) {
                        	int position = (this.episode.audioService != null)? this.episode.audioService.getCurrentPosition() : -1;
                        	
                        	if (position != -1) {
                        		this.episode.cacheService.setEntry(uri, position, CacheState.DOWNLOADED);
                        	} else {
                        		this.episode.cacheService.setState(uri, CacheState.DOWNLOADED);
                        	}
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (uri.equals(this.episode.getCurrentUrl())) {
                    // The deleted text is shown at once and cleared 4.5 seconds later by a
                    // runnable posted on the episode's handler; a long toast is shown as well.
                    this.episode.setStatusText(context.getString(R.string.status_deleted));

                    if (this.episode.handler != null) {
                        this.episode.handler.postDelayed(new ClearStatusRunnable(this), 4500L);
                    }

                    Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();                
                }
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (uri.equals(this.episode.getCurrentUrl())) {
                    this.episode.updateStatus(CacheState.CANCELLED);
                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                if (from.equals(this.episode.getCurrentUrl())) {
                    // A non-empty message is formatted into the error string; a missing or empty
                    // one falls back to the generic ERROR status label.
                    String error_message = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
                    if (error_message != null && error_message.length() > 0) {
                        this.episode.setStatusText(context.getString(R.string.error_message, error_message));
                    } else {
                        this.episode.updateStatus(CacheState.ERROR);
                    }
                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE carries the track in the FILE extra instead of FROM_URI, but it is
            // compared with the current URL in the same way.
            String filename = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILE");
            if (filename != null && filename.length() > 0) {
                if (filename.equals(this.episode.getCurrentUrl())) {
                    String statusString = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATUS");        
                    if (statusString != null) {
                        // Enum valueOf throws IllegalArgumentException when the string is not
                        // exactly a CacheState constant name, so senders must pass the enum name
                        // itself.
                        CacheState status = CacheState.valueOf(statusString);
                        episode.updateStatus(status);
                        episode.updateMenuItems();
                    }
                }
            }
        }
    }        
}
