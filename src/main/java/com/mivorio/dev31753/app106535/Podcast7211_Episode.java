/*
 * Shows one podcast episode from a parcelled playlist and controls its playback and offline
 * caching. onStart reads the playlist and track index from the launching intent, loads the track
 * into the views, binds the audio and cache services and registers three broadcast receivers.
 * onStop saves the cache, unbinds both services and unregisters the receivers, so every method
 * that uses a service first checks its field for null. startPlayback chooses among playing a local
 * or cached file, streaming, and asking the cache service to download; playback always goes
 * through a PLAY intent carrying the track index and player type 2. updateStatus, updateProgress
 * and updateMenuItems recompute the status line, seek bar and menu items, and the receivers call
 * them as broadcasts arrive.
 */
package com.mivorio.dev31753.app106535;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast7211_Episode extends SherlockActivity {

    private ImageView frostingView;
    /**
     * Index of this podcast among the app's activities, looked up by name in onCreate; the title
     * uses it only when it is 0 or more, otherwise the app name is shown.
     */
    int podcastId = -1;
    /**
     * Position of the shown track in playlist; -1 until loadTrack succeeds, and saved under the
     * key Track across recreation.
     */
    int trackIndex = -1;
    private boolean shareEnabled = false;
    /**
     * Package-visible flag, not read in this class.
     */
    boolean seeking;

	/**
	 * Adds an entry only when none with that id exists, so building the menu again does not
	 * duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resourceId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, resourceId);
		}
	}	
	
	/**
	 * Mode used by the Play context item (id 15); reread from preferences on every onStart.
	 */
	PlayerMode playbackMode = PlayerMode.STREAM;
   
	private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    
	/**
	 * Set to true just before bindService and cleared in onStop; together with audioBound it stops
	 * onStart from binding a second time.
	 */
	private boolean audioBinding;
    boolean audioBound;
    AudioService audioService;
    ProgressBar downloadProgress;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    /**
     * Created when the activity is constructed on the main thread; the cache receiver posts the
     * delayed status-clearing runnable on it.
     */
    final Handler handler = new Handler();
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsLayout;
    
    private PlayClickListener3 playClickListener = new PlayClickListener3(this);    
    private PauseClickListener pauseClickListener = new PauseClickListener(this);
    private ServiceConnection audioConnection = new Podcast7211EpisodeConnection(this); 
    
    
    private boolean cacheBinding;
    boolean cacheBound;
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
    
    Playlist playlist;
    
   
    /**
     * Ticker for the elapsed-time text while paused; started by startBlinking and stopped by
     * stopBlinking and onDestroy.
     */
    private RepeatingTask blinkTask = new RepeatingTask(new TickerCallback(this));
    private Podcast7211_Episode$FileDownloaderReceiver downloadReceiver;
    private Podcast7211_Episode$AudioServiceReceiver audioReceiver;
    private Podcast7211_Episode$AudioCacheServiceReceiver cacheReceiver;
   
    
    /**
     * Posted on the seek bar one second later by updateProgress whenever the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable2(this);
    
    /**
     * Looks the seek bar up once and stores it; onStop clears the field, so the view is looked up
     * again after a restart.
     */
    final SeekBar getSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        
        return this.seekBar;
    }

    /**
     * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        return (this.getSeekBar() != null) ? seekBar.getProgress() : 0;
    }

    /**
     * Example: if the cache reports DOWNLOADED, the result is DOWNLOADED whatever def is; if it
     * reports NONE, or no cache service is bound, def is returned.
     */
    final CacheState resolveStatus(String trackUri, CacheState def) {
    	CacheState state = (this.cacheService != null)?this.cacheService.getStateOf(trackUri):CacheState.NONE;
    	return (state == CacheState.NONE)?def:state;
    }
    
    /**
     * Does nothing without a playlist or when the index has no item, and trackIndex stays as it
     * was. Otherwise trackIndex is set first, because getCurrentUrl, the track counter and the
     * status code below all read it.
     */
    void loadTrack(int index) {
        if (this.playlist != null)
        {
            AudioItem item = this.playlist.getItem(index);
            
            if (item != null) {
                this.trackIndex = index;
                String title = item.getTitle();
                String description = item.getDescription();
                String pubDateString = "";
                
                if (item.getDate() != null && item.getDate().length() > 0) {
                    // A date the parser can read is shown as a relative span from now at minute
                    // resolution, with abbreviated words and month; an unreadable one is shown as
                    // the raw string.
                    Date date = DateParser.parse(item.getDate());
                    Date now = new Date();
                    if (date != null) {
                        pubDateString = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        pubDateString = item.getDate();
                    }
                }

                TextView titleView = (TextView)findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(title);
                }
                
                TextView trackText = (TextView)findViewById(R.id.track_text);
    			
    			if (this.trackIndex != -1 && this.playlist != null) {
    				// The shown position is one-based; for example trackIndex 2 in a 10-item
    				// playlist passes 3 and 10 to the x_of_y string.
    				String s = getString(R.string.x_of_y, this.trackIndex + 1, this.playlist.size());
    				if (trackText != null) {
    					trackText.setText(s);
    					trackText.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (trackText != null) {
    					trackText.setVisibility(View.GONE);
    				}
    			}
                
                
                TextView dateView = (TextView)findViewById(R.id.date_text);
                // The date row is hidden when no date text was produced, which includes items with
                // an empty date.
                if (pubDateString != null && pubDateString.length() > 0) {
                    if (dateView != null) {
                        dateView.setText(pubDateString);
                        dateView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateView != null) {
                        dateView.setVisibility(View.GONE);
                    }
                }
                
                TextView descriptionView = (TextView)findViewById(R.id.description_text);
                
                if (descriptionView != null) {
                    // A null description is replaced with the no_description string rather than
                    // left blank.
                    if (description != null) {
                        descriptionView.setText(description);
                    } else {
                        descriptionView.setText(getString(R.string.no_description));
                    }
                }


                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLineView = (View)findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                
                String artists = "";
                
                if (artists != null && artists.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(artists);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

            	// The status comes from the cache first; when the audio service is bound, the
            	// player-state block below may overwrite it.
            	updateStatusFor(item.getUri());
            	
                // Item duration is in seconds, so the seek bar max is scaled to milliseconds to
                // match player and cache positions; for example 1,800 s gives a max of 1,800,000.
                // Zero or unknown durations leave the total time and max unchanged.
                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                    
                    if (this.getSeekBar() != null) {
                    	seekBar.setMax(item.getDuration() * 1000);
                    }
                }
            	// Puts the saved position for this URI back on the seek bar when one greater than
            	// 0 is stored.
            	updateCacheProgress(item.getUri());
                
                
                updateGotoTrackItem();
                updateMenuItems();
                
                // Applies the same state mapping as the audio receiver's STATE_CHANGED branch, so
                // the screen is correct at once instead of waiting for the next broadcast.
                if (audioService != null) {
                    setPlayPauseVisible(audioService.isPlaying());
                    
                    PlaybackState state = audioService.getPlaybackState();
                    if (state == PlaybackState.Playing) {
                        updateProgress();
                        stopBlinking();
                        updateStatus(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                    	startBlinking();
                    	updateStatus(CacheState.PAUSED);
                    } else if (state == PlaybackState.Stopped){
                        resetProgress();
                        stopBlinking();
                        updateStatus(resolveStatus(getCurrentUrl(), CacheState.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                    	 stopBlinking();
                    	 
                    	 if (this.playlist != null) {
                    		 AudioItem currentItem = this.playlist.getItem(this.trackIndex);
                    		 if (currentItem != null && currentItem.isRemote()) {
	                     		// Buffering is shown only for remote items that are not
	                     		// pinned, since pinned items play from the local copy.
	                     		if (this.cacheService == null || !this.cacheService.isPinned(currentItem.getUri())) {
	                     			setStatusText(getString(R.string.buffering));
	                     		}
                    		 }
                    	 }
                    }
                }
                
                Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, this.podcastId) + ")", "Show Track", title);
            }
        }
    }        
    
    
    
    /**
     * The service is started before it is bound, so it keeps running after this activity unbinds
     * in onStop. If a connection already exists, only the progress display is refreshed.
     */
    void startAudio(Intent intent) {
    	startService(intent);

        if (!audioBound) {
        	audioBinding = true;
        	bindService(intent, audioConnection, BIND_AUTO_CREATE);
        } else {
            updateProgress();
        }
        
    }
    
    /**
     * STOPPED and READY show an empty status line; every other state shows its own label.
     */
    void updateStatus(CacheState cacheState) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
        	
        	if (cacheState == CacheState.STOPPED || cacheState == CacheState.READY) {
        		statusText.setText("");
        	} else {
        		statusText.setText(cacheState.getLabel(this));
        	}
            
        }
    }


    
    void startPlayback(PlayerMode preferredMode) {
    	// Does nothing without a playlist or when trackIndex is not a valid index. Local files and
    	// assets play directly, and live streams are skipped. For downloadable remote items the
    	// order is: pinned file, then streaming if preferredMode is STREAM, then a download if
    	// canDownload allows. Remote items that cannot be downloaded do nothing.
    	if (playlist != null && playlist.isValidIndex(this.trackIndex)) {
	    	// When the service is bound, it receives this playlist, is reset and is made
	    	// playlist-active before the PLAY intent is sent; when it is unbound this step is
	    	// skipped.
	    	if (this.audioService != null) {
	    		this.audioService.setPlaylist(this.playlist);
	    		this.audioService.reset();
	    		this.audioService.setPlaylistActive(true);
	    	}
	    	
	    	
	    	AudioItem audioItem = this.playlist.getItem(this.trackIndex);
	    	if (audioItem != null) {
	    		if (audioItem.isLocalFile() || audioItem.isAsset()) {
	    	        Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
	    	        serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", this.trackIndex);
					serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
					
	    	        // The resume point is the seek bar's value; it is also stored in the cache so
	    	        // it is still there after leaving the screen.
	    	        int seekTo = this.getSeekPosition(); 
	    	        serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekTo);
	    	        
	    	        if (this.cacheService != null) {
	    	        	this.cacheService.setCount(audioItem.getUri(), seekTo);
	    	        }
	    	        
	    	        updateStatus(CacheState.PLAYING);
	    	        
	    	        startAudio(serviceIntent);
	    		} else if (!audioItem.isLiveStream()) {
	                if (audioItem.isDownloadable()) {
		    	        if (this.cacheService != null) {
		    	            if (this.cacheService.isPinned(audioItem.getUri())) {
		    	                // The file has been already downloaded
		                        Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
		                        serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
			                    serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);

		                        int seekTo = this.getSeekPosition(); 
		                        serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekTo);
		
		                    	this.cacheService.setCount(audioItem.getUri(), seekTo);
		                        
		                        
		                        // Set playing status only if we are not already streaming it, in which case we need to leave it streaming status and let streaming status instead
		                        if (this.audioService == null || !this.isCurrentFile(audioService.getCurrentItem().getUri()) || !audioService.isStreaming()) {
		                        	updateStatus(CacheState.PLAYING);
		                        } else {
		                        	updateStatus(CacheState.STREAMING);
		                        }
		                        
		                        startAudio(serviceIntent);
		    	            } else if (preferredMode == PlayerMode.STREAM) {
		    	                // Stream the file
		                        Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
		                        serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
			                    serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);

		                        int seekTo = this.getSeekPosition(); 
		                        serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekTo);

		                    	this.cacheService.setCount(audioItem.getUri(), seekTo);
		                        
		                        // Keep the playing status if this file is already being played, otherwise show the streaming status
		                        if (this.audioService == null || !this.isCurrentFile(audioService.getCurrentItem().getUri()) || !audioService.isPlayingLocalFile()) {
		                        	updateStatus(CacheState.STREAMING);
		                        } else {
		                        	updateStatus(CacheState.PLAYING);
		                        }

		                        startAudio(serviceIntent);
		    	            } else if (this.canDownload(audioItem.getUri())) {
		    	                // Download the file
		    	            	
		    	                String uri = audioItem.getUri();
		    	                // A download needs a non-empty URI and available external storage.
		    	                // The third requestDownload argument is true, the value the
		    	                // download-and-play menu item uses where its fallback sends
		    	                // AUTOPLAY true, so playback is left to the cache receiver once
		    	                // the file arrives.
		    	                if (uri != null && uri.length() > 0) {
		    	                    if (StorageUtils.isExternalStorageAvailable()) {

		    	                    	// The current seek position is stored for this URI before
		    	                    	// the download is requested.
		    	                    	this.cacheService.setCount(audioItem.getUri(), this.getSeekPosition());
		    	                    	
		    	                        if (!this.cacheService.requestDownload(uri, false, true)) {
		    	                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
		    	                        }
		    	                    } else {
		    	                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
		    	                    }
		    	                }
		    	            }
		    	        } else {
		    	            // Without a bound cache service a downloadable remote item is not
		    	            // played at all; only an error toast is shown.
		    	            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
		    	        }
	    	        }
	    		}
	    	}
    	}
    }    
    
    /**
     * Lazily looks up the status view and keeps it until onStop clears the field.
     */
    final void setStatusText(String status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }

        if (statusText != null) {
            statusText.setText(status);
        }        
    }
    
    /**
     * Does nothing while the cache service is unbound, so the previous status text stays.
     */
    final void updateStatusFor(String uri) {
    	if (this.cacheService != null) {
    		CacheState cacheState = this.cacheService.getStateOf(uri);
    		updateStatus(cacheState);
    	}
    }
    
    /**
     * The click listener of the whole buttons area is swapped too, so a tap anywhere on it pauses
     * while playing and plays otherwise.
     */
    void setPlayPauseVisible(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (buttonsLayout == null) {
            buttonsLayout = (View)findViewById(R.id.buttons);
        }

        if (buttonsLayout != null) {
        	buttonsLayout.setOnClickListener(playing?pauseClickListener:playClickListener);
        }
        
        if (playButton != null) {
            playButton.setVisibility(playing?View.GONE:View.VISIBLE);
        }
        
        if (pauseButton != null) {
            pauseButton.setVisibility(playing?View.VISIBLE:View.GONE);
        }
    }

    /**
     * A download is allowed in any state except QUEUED, DOWNLOADING, DOWNLOADED or PLAYING; with
     * no cache service it is refused.
     */
    private boolean canDownload(String uri) {
        if (this.cacheService != null) {
            CacheState state = this.cacheService.getStateOf(uri);
            return (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING);            
        } else {
            return false;
        }
    }
    
    /**
     * True when the bound service's playlist id equals this screen's playlist id, whichever track
     * the service is on.
     */
    private boolean isPlaylistPlaying() {
        return ((this.audioService != null) && (this.playlist != null) && this.playlist.getId().equals(this.audioService.getPlaylistId()));
    }

    private boolean isQueuedOrDownloading(String uri) {
        if (this.cacheService != null) {
            CacheState state = this.cacheService.getStateOf(uri);
            return (state == CacheState.QUEUED || state == CacheState.DOWNLOADING);            
        } else {
            return false;
        }
    }
    
    /**
     * Stricter than isPlaylistPlaying: the service's current track index must also equal this
     * screen's trackIndex.
     */
    private boolean isCurrentTrackActive() {
        return ((this.audioService != null) && (this.playlist != null) && this.playlist.getId().equals(this.audioService.getPlaylistId()) && (this.audioService.getCurrentTrackIndex() == this.trackIndex));
    }
    
    /**
     * PAUSED is written to the cache before the PAUSE intent is sent, and only when the service is
     * on this screen's track.
     */
    final void pausePlayback() {
        if (isCurrentTrackActive()) {
            if (this.cacheService != null) {
                this.cacheService.setState(getCurrentUrl(), CacheState.PAUSED);
            }
            
            startService(new Intent("com.mivorio.dev31753.app106535.audio.action.PAUSE", null, this, AudioService.class));
        }
    }
    
    /**
     * Returns an empty string when there is no playlist. With a playlist, trackIndex must name an
     * existing item, because that item's URI is read directly.
     */
    final String getCurrentUrl() {
		return this.playlist!=null?this.playlist.getItem(this.trackIndex).getUri():"";
    }
    
    /**
     * A null or empty name is never the current file; otherwise the name must equal the current
     * URL exactly.
     */
    final boolean isCurrentFile(String filename) {
    	if (filename == null || filename.length() == 0) {
    		return false;
    	} else {
    		String uri = getCurrentUrl();
    		return filename.equals(uri);
    	}
    }
    
    /**
     * Stored counts are positions in milliseconds; a value of 0 or below leaves the seek bar and
     * time text as they are.
     */
    final void updateCacheProgress(String filename) {
        if (this.cacheService != null) {
            int duration = this.cacheService.getCount(filename);
            if (duration > 0 && this.getSeekBar() != null) {
                seekBar.setProgress(duration);
                setCurrentTime(TimeFormatter.formatMillis(duration));
            }
        }
    }
    
    final void updateGotoTrackItem() {
        if (gotoTrackItem != null) {
            boolean visible = gotoTrackItem.isVisible();
            
            // Shown only when this playlist is playing and its current index is not the shown
            // track; for example a current index of 4 with trackIndex 2 shows the item. The menu
            // is invalidated only when visibility actually changes.
            boolean goto_visible = (this.audioService != null) && (this.trackIndex != -1) && isPlaylistPlaying() && ((this.playlist != null) && this.playlist.getCurrentIndex() != this.trackIndex);

            if (visible != goto_visible) {
                gotoTrackItem.setVisible(goto_visible);
                invalidateOptionsMenu();
            }
        }        
    }

    private void setTotalTime(String time) {
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeText != null) {
            totalTimeText.setText(time);
        }
    }
    
    
    /**
     * Recomputes visibility of the download, cancel and delete items from cache state and collects
     * the changes into one flag, so the options menu is invalidated at most once and only when
     * something changed.
     */
    final void updateMenuItems() {
        boolean invalidateOptionsMenu = false;
        
        if (this.cacheService != null && this.playlist != null) {
            String uri = getCurrentUrl();
            
            AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            
            // canCache means a remote item whose file is not yet pinned in the cache.
            boolean canCache = (currentItem != null && currentItem.isRemote() && !this.cacheService.isPinned(uri));
            
            if (downloadItem != null) {
                // Don't download if already downloaded
                // Don't download if already playing
                boolean visible = downloadItem.isVisible();
                // Download: a remote item that is not pinned and that canDownload allows; for
                // example a QUEUED track shows no download item.
                boolean weShouldBeVisible = canCache && canDownload(uri); 
                
                if (visible != weShouldBeVisible) {
                    downloadItem.setVisible(weShouldBeVisible);
                    invalidateOptionsMenu = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // Here cancel shows only while the cache reports DOWNLOADING, not while QUEUED.
                boolean weShouldBeVisible = canCache && this.cacheService != null && this.cacheService.getStateOf(uri) == CacheState.DOWNLOADING; 
                
                if (visible != weShouldBeVisible) {
                    cancelDownloadItem.setVisible(weShouldBeVisible);
                    invalidateOptionsMenu = true;
                }
            }

            
            if (this.deleteItem != null) {
                boolean visible = this.deleteItem.isVisible();
                // Delete needs a remote item that is pinned, which for remote items is the
                // opposite of canCache.
                boolean weShouldBeVisible = currentItem != null && currentItem.isRemote() && this.cacheService.isPinned(uri);
                
                if (visible != weShouldBeVisible) {
                    this.deleteItem.setVisible(weShouldBeVisible);
                    invalidateOptionsMenu = true;
                }
            }
        } else {
            // With no cache service or playlist every cache-related item is hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidateOptionsMenu = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidateOptionsMenu = true;
            }
            if (this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                invalidateOptionsMenu = true;
            }
        }
        
        if (invalidateOptionsMenu) {
            invalidateOptionsMenu();
        }
    }
    
    final void setCurrentTime(String time) {
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeText != null) {
            currentTimeText.setText(time);
        }
    }
    
    /**
     * Sets the seek bar and elapsed time to zero; an absent seek bar is skipped, but the time text
     * is still reset.
     */
    final void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        
        setCurrentTime("0:00");
    }
    
    
    final void updateProgress() {
        // Always looks the seek bar up again, replacing the stored one. Nothing happens until the
        // audio service is bound.
        this.seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (this.seekBar != null && this.audioService != null) {
            // True only when the service is on this playlist and on this screen's track.
            boolean currentPlaying = ((this.playlist != null) && this.playlist.getId().equals(this.audioService.getPlaylistId()) && (this.audioService.getCurrentTrackIndex() == this.trackIndex));
            
            // When the service is prepared on this track, the max, position and total time come
            // from the player; otherwise the position comes from the cache's saved count.
            if (this.audioService.isPrepared() && currentPlaying) {
                seekBar.setMax(audioService.getDuration());
                int duration = this.audioService.getCurrentPosition();
                if (duration > 0) {
                    seekBar.setProgress(duration);
                    setCurrentTime(TimeFormatter.formatMillis(duration));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                duration = this.audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatMillis(duration));
                } else {
                    setTotalTime("0:00");
                }
                
                if (this.audioService.isPlaying()) {
                    // Reschedules the periodic refresh only while playing, so a paused or stopped
                    // player stops the one-second updates.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem item = null;
                
                if (this.playlist != null) {
                    item = this.playlist.getItem(this.trackIndex);
                }
            
                if (this.cacheService != null && item != null) {
                    // Example: a saved count of 65,000 sets progress to 65,000 with its
                    // formatMillis text; 0 resets progress and text to 0:00.
                    int duration = this.cacheService.getCount(item.getUri()); 
                    if (duration > 0) {
                        seekBar.setProgress(duration);
                        setCurrentTime(TimeFormatter.formatMillis(duration));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            
            // A new listener is attached on each call, replacing the previous one.
            this.seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
            
            // The pause button shows only when the service is playing this very track.
            setPlayPauseVisible(audioService.isPlaying() && currentPlaying);
        }
    }

    
    final void startBlinking() {
    	if (this.blinkTask != null) {
    		this.blinkTask.start();
    	}
    }
    
    final void stopBlinking() {
    	// Stops the ticker only after the time view has been looked up, and forces that view
    	// visible again.
    	if (this.blinkTask != null && this.currentTimeText != null) {
        	this.blinkTask.stop();
    		this.currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    


    @Override
    public void onBackPressed() {
        // The shared lifecycle helper is notified before finish closes the screen.
        ActivityLifecycleHelper.onBackPressed(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        // Ids 11 to 19 are the entries onCreateContextMenu adds: 11 download and play, 12
        // download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
        switch (item.getItemId()) {
		case 14:
			this.startPlayback(PlayerMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7211");
			break;

		case 15:
			this.startPlayback(playbackMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7211");
			break;

		// Without a bound cache service the same request is sent as a DOWNLOAD intent whose
		// AUTOPLAY extra matches the third argument used when bound.
		case 11:
			if (this.cacheService != null) {
				this.cacheService.requestDownload(this.getCurrentUrl(), false, true);
			} else {
				Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
				serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", true);
				startService(serviceIntent);
			}

			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7211");
			break;

		case 12:
			if (this.cacheService != null) {
				this.cacheService.requestDownload(this.getCurrentUrl(), false, false);
			} else {
				Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
				serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
				startService(serviceIntent);
			}

			break;

		case 13:
			if (this.cacheService != null) {
				this.cacheService.cancelDownload(this.getCurrentUrl());
			}

			break;

		case 16:
			if (this.isCurrentTrackActive()) {
				this.pausePlayback();
			}

			break;

		case 17:
			if (isPlaylistPlaying()) {
				Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.STOP", null, this, AudioService.class);
				startService(serviceIntent);
			}

			break;

		case 18:
			if (isPlaylistPlaying()) {
				// The service seeks to 0 and the saved position of this playlist's current item is
				// cleared. The seek bar is reset only if the service is on this screen's track.
				this.audioService.seekTo(0);

				if (this.cacheService != null && this.playlist != null) {
					AudioItem lastItem = this.playlist.getCurrentItem();
					if (lastItem != null) {
						this.cacheService.setCount(lastItem.getUri(), 0);
					}
				}

				if (this.getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}

			break;

		case 19:
			if (this.cacheService != null) {
				// Deletion goes to the bound service directly, or through a DELETE intent when
				// unbound; the cache receiver reports the result.
				this.cacheService.deleteCachedFile(getCurrentUrl());
			} else {
				Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
				startService(serviceIntent);
			}

			break;

		default:
			handled = super.onContextItemSelected(item);
			break;
		}

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.podcast_episode_podcast7211);

        Analytics.init(this);
        
        // Play, pause and the buttons area respond to taps and also open the context menu on long
        // press.
        if (playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        
        if (buttonsLayout == null) {
            this.buttonsLayout = (View)findViewById(R.id.buttons);
        }

        if (buttonsLayout != null) {
            registerForContextMenu(buttonsLayout);
        }
        
        if (this.podcastId == -1) {
            // Resolved once per instance; -1 marks the id as not yet looked up.
            this.podcastId = ActionBarHelper.findActivityIndex(this, "com.mivorio.dev31753.app106535.Podcast7211");
        }

        // Customize the action bar
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {

            // Enable the back button for this
            ActionBarHelper.setHomeEnabled(actionBar, true);
            
            if (this.podcastId >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, this.podcastId));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }
        
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB colour with alpha 0x7f, a dark grey at about half opacity over the background.
            frostingView.setBackgroundColor(0x7f333333);
        }
        
        if (savedInstanceState != null) {
            // The track is restored here, and onStart loads it once the playlist has been read
            // from the intent.
            this.trackIndex = savedInstanceState.getInt("Track");
            
            if (this.playlist != null) {
                if (this.trackIndex != -1) {
                    this.loadTrack(this.trackIndex);
                }                
            }
        }

        if (this.playlist != null && this.trackIndex == -1) {
            final Intent intent = this.getIntent();
            
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                  
                this.playlist = intent.getParcelableExtra("PLAYLIST");
                this.loadTrack(index);
            }
        }

        ActivityLifecycleHelper.onCreate(this);
        
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Nothing is added unless both the cache service and the playlist are available.
			// Remote tracks that are not pinned get download, cancel, stream, pause and stop
			// choices; others get play, pause and stop. Rewind and delete are added for both
			// kinds.
			if (this.cacheService != null && this.playlist != null) {
				AudioItem currentItem = this.playlist.getItem(this.trackIndex);
				if (currentItem != null && currentItem.isRemote() && !this.cacheService.isPinned(this.getCurrentUrl())) {
					if (canDownload(getCurrentUrl())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);

						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentUrl())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					String uri = this.getCurrentUrl();

					boolean showStream = false;
					if (this.cacheService != null) {

						CacheState cacheState = this.cacheService.getStateOf(uri);

						// Stream is offered unless the track is already streaming, downloading,
						// downloaded, playing or paused; a QUEUED track still offers it.
						showStream = cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING && cacheState != CacheState.PAUSED;
					}

					if (showStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					if (this.isCurrentTrackActive() && this.audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if (this.audioService != null) {
						if (!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}

						if (this.isCurrentTrackActive() && this.audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}

						if (this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					} else {
						// With no audio service, isCurrentTrackActive is false, so the condition
						// short-circuits to true and play is added without touching the null
						// service.
						if (!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}

				// Rewind is offered only when the stored seek bar shows a position above 0.
				if (this.seekBar != null && this.seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				// Delete is offered for any pinned URI, local or remote.
				if (this.cacheService.isPinned(this.getCurrentUrl())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch(id) {
        case 0:
            // Dialog id 0 is built by the shared factory and refreshed in onPrepareDialog.
            dialog = DialogFactory.createDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // References from the latest inflation are kept so updateMenuItems, updateGotoTrackItem
        // and onPrepareOptionsMenu can toggle these items later.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        

        // Sharing needs shareEnabled, which starts false; otherwise the share item is removed from
        // the menu.
        if (shareEnabled)
        {
        
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider =  (ShareActionProvider)shareItem.getActionProvider(); 
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                
                String shareText = "";
    
                String showText = this.getTitle().toString();
                
                if (this.playlist != null)
                {
                	AudioItem item = this.playlist.getItem(this.trackIndex);
                	if (item != null) {
                    
                        String episodeText = item.getTitle();
                        
                        String credits = item.getArtist();
                        String producers = item.getAlbum();
                        String pubDate = item.getDate();
                        
                        boolean hasCredits = (credits != null && credits.length() > 0);
                        boolean hasProducers = (producers != null && producers.length() > 0);
                        boolean hasDate = (pubDate != null && pubDate.length() > 0);
    
                        // Example: credits A, producers B and a readable date give "Title (A, B,
                        // date) uri"; only producers give "Title (B) uri"; with none of the three
                        // the text is "Title uri".
                        if (hasCredits || hasProducers || hasDate) {
                        	
                            episodeText = episodeText + " (";
    
                            if (hasCredits) {
                            	episodeText = episodeText + credits;
                                
                            	if (hasProducers) {
                            		episodeText = episodeText + ", " + producers;
    	                        }
    	                        
                            	if (hasDate) {
    	                        	Date date = DateParser.parse(pubDate);
    	                        	if (date != null) {
    	                        		episodeText = episodeText + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    	                        	}
    	                        }
    	                    } else if (hasProducers) {
    	                    	episodeText = episodeText + producers;
                            
    	                    	if (hasDate) {
    	                        	Date date = DateParser.parse(pubDate);
    	                        	if (date != null) {
    	                        		episodeText = episodeText + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    	                        	}
    	                        }
    	                    } else if (hasDate) {
                            	Date date = DateParser.parse(pubDate);
                            	if (date != null) {
                            		episodeText = episodeText + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            	}
                            }
    	                    
                            episodeText = episodeText + ")";
                        }
    
                        episodeText = episodeText + " ";
                        episodeText = episodeText + item.getUri();
                            
                        shareText = episodeText;
                	}
                }
                else
                {
                    // Without a playlist, the activity title is shared instead of episode details.
                    shareText = showText;
                }
                         
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The episode or show text is placed into the listening_to string and sent as
                // plain text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, shareText) );
    
                shareActionProvider.setShareIntent(shareIntent);
            }
        }
        else
        {
            menu.removeItem(R.id.share);                
        }
        
        ActionBarHelper.addCommonMenuItems(inflater, menu);
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        
        super.onDestroy();
        // Stops the blink ticker so it no longer runs after the activity is destroyed.
        blinkTask.stop();
        
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the playlist only when the new intent carries one, then loads the given index;
        // without TRACK_INDEX the shown track stays.
        if (intent != null) {
            this.setIntent(intent);
            
            Playlist newPlaylist = intent.getParcelableExtra("PLAYLIST");
            if (newPlaylist != null) {
                this.playlist = newPlaylist;
            }
            
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                this.loadTrack(trackIndex);
            }
        }
    }
        
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        switch (item.getItemId()) {
        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            break;

        case R.id.stop:
            if (this.isPlaylistPlaying()) {
                Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.STOP", null, this, AudioService.class);
                startService(serviceIntent);
            }
            break;
            
        case R.id.download:
            if (this.cacheService != null) {
                this.cacheService.requestDownload(this.getCurrentUrl(), false, false);
            } else {
                Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
                serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
                startService(serviceIntent);
            }
            break;

        case R.id.cancel_download:
            if (this.cacheService != null) {
                this.cacheService.cancelDownload(this.getCurrentUrl());
            }
            break;
            
        case R.id.goto_current_track:
            if (this.playlist != null) {
                int currentTrack = this.playlist.getCurrentIndex();
                // -1 means the playlist has no current track, which is reported with a toast.
                if (currentTrack != -1) {
                    this.loadTrack(currentTrack);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;

        case R.id.rewind:
            if (this.isPlaylistPlaying()) {
                // Same rewind as context item 18: seek to 0, clear the stored position and reset
                // the seek bar only for the active track.
                this.audioService.seekTo(0);
                
                if (this.cacheService != null && this.playlist != null) {
                    AudioItem lastItem = this.playlist.getCurrentItem();
                    if (lastItem != null) {
                        this.cacheService.setCount(lastItem.getUri(), 0);
                    }
                }

                if (this.getSeekBar() != null && this.isCurrentTrackActive()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            break;
            
        case R.id.delete:
            if (this.cacheService != null) {
                this.cacheService.deleteCachedFile(getCurrentUrl());
            } else {
                Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
                startService(serviceIntent);
            }
            break;

        default:
            // The shared helper is tried first, then the superclass; handled is false only when
            // neither consumes the item.
            if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
                handled = false;
            }
            break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onBeforePause();
        
        ActivityLifecycleHelper.onPause(this);

        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        switch (id) {
        case 0:
            DialogFactory.prepareDialog(dialog);
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each display and sets visibility outright. Goto shows when this playlist is
        // the service's and its current index is set and differs from the shown track. Cancel
        // shows while QUEUED or DOWNLOADING.
        if (gotoTrackItem != null) {
            if (this.playlist != null && this.audioService != null) {
                boolean currentPlaying = this.playlist.getId().equals(this.audioService.getPlaylistId());
                int currentTrack = this.playlist.getCurrentIndex();
                gotoTrackItem.setVisible(currentPlaying && currentTrack != -1 && currentTrack != this.trackIndex);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        
        if (this.cacheService != null && this.playlist != null) {
            String uri = getCurrentUrl();
            
            AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            
            boolean canCache = (currentItem != null && currentItem.isRemote() && !this.cacheService.isPinned(uri));
            
            if (downloadItem != null) {
                // Don't download if already downloaded
                // Don't download if already playing
                downloadItem.setVisible(canCache && canDownload(uri));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canCache && isQueuedOrDownloading(uri));
            }
            
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(currentItem != null && currentItem.isRemote() && this.cacheService.isPinned(uri));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Object object = super.onRetainNonConfigurationInstance();
        return object;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Read back in onCreate under the same key; -1 is saved when no track was loaded.
        state.putInt("Track", trackIndex);
    }    
    
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        // The playlist is read from the launching intent on first start and kept afterwards. The
        // intent's TRACK_INDEX is used only when no track index was restored or loaded.
        if (this.playlist == null) {
            Intent intent = this.getIntent();
            this.playlist = intent.getParcelableExtra("PLAYLIST");
        }
        
        if (this.playlist != null) {
            if (this.trackIndex == -1) {
                final Intent intent = this.getIntent();
                
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        this.loadTrack(index);
                    }
                }
            } else {
                this.loadTrack(this.trackIndex);
            }
        }
        
        // Reread on each start so a change made on the preferences screen applies when returning
        // here.
        playbackMode = PodcastPreferences.getPlayerMode(this);

        // BIND_AUTO_CREATE creates the service if needed; the bind intent carries the START action
        // and player type 2.
        if (!audioBound && !audioBinding) {
        	audioBinding = true;
        	
            final Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.START", null, this, AudioService.class);
            
            intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            bindService(new Intent("com.mivorio.dev31753.app106535.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered once per start; onStop unregisters it and sets
        // the field to null, so the next start registers a fresh one.
        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev31753.app106535.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new Podcast7211_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        
        if (downloadReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new Podcast7211_Episode$FileDownloaderReceiver(this);
            if (downloadReceiver != null) {
                registerReceiver(downloadReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast7211_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }
        
        // Has no effect while audioService is null, which it is until the connection delivers the
        // service.
        this.updateProgress();
        
        Analytics.startSession(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        // The cache is saved first, while the cache service may still be bound; when it is not, a
        // SAVE_CACHE intent with the same file name is sent instead.
        super.onStop();

        // Save the cache
        if (this.cacheService != null) {
            this.cacheService.startSaving("Podcast7211_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
            intent.putExtra("com.mivorio.dev31753.app106535.extra.FILENAME", "Podcast7211_cache.dat");
            startService(intent);
        }
        
        // A bind still pending is unbound too, since bindService already registered the
        // connection; the fields are reset so onStart binds again.
        if (audioBound || audioBinding) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }

        if (cacheBound || cacheBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            cacheService = null;
        }
        

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Cleared so the next use repeats findViewById instead of holding views across the stop.
        statusText = null;
        seekBar = null;
        
        ActivityLifecycleHelper.onStop();

        Analytics.endSession(this);
    }	
    
    
}
