/*
 * Episode detail screen for one track of a podcast playlist. It shows the track's metadata,
 * playback position and cache state, and offers play, pause, download, delete and related actions
 * through click listeners, a context menu and the options menu. onStart takes the playlist from
 * the intent, loads the track, binds the audio and cache services and registers three broadcast
 * receivers. onStop saves the cache file, unbinds both services, unregisters the receivers and
 * drops cached views, so audioService and cacheService may be null whenever a method runs. The
 * receiver classes call back through package-visible fields and static helpers such as showState,
 * saveState and startAudio, while playback requests reach AudioService as explicit intents
 * carrying TRACK_INDEX, PLAYER_TYPE 2 and SEEK_TO.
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

public class Podcast7209_Episode extends SherlockActivity {
	/**
	 * Set to null in onStop after unbinding; binding completes asynchronously, so this can also be
	 * null just after onStart.
	 */
	AudioService audioService;
	AudioCacheService cacheService;

	private Podcast7209_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast7209_Episode$AudioServiceReceiver audioReceiver;
	private Podcast7209_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * The Binding flags mark a bindService call made since the last onStop. onStart skips binding
	 * while either flag or the Bound flag is set, and onStop unbinds when either is set.
	 */
	boolean serviceBound, cacheServiceBound;
	private boolean serviceBinding, cacheServiceBinding;
	private View buttonsView;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private TextView statusText;
	ProgressBar downloadProgress;
	SeekBar seekBar;
	private TextView totalTimeText;
	private MenuItem downloadItem;
	TextView currentTimeText;

	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	boolean audioBound;


	/**
	 * -1 means the feed was not found; onCreate looks it up, and a negative result makes the
	 * action bar fall back to app_name.
	 */
	int podcastIndex = -1;
	/**
	 * -1 until loadTrack accepts an index; saved under "Track" by onSaveInstanceState and restored
	 * in onCreate.
	 */
	int trackIndex = -1;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of setting up its share
	 * intent.
	 */
	private boolean shareEnabled = false;
	/**
	 * Re-read from preferences in each onStart; the Play context action plays with this mode.
	 */
	PlayerMode playMode = PlayerMode.STREAM;

	Playlist playlist;

	private ImageView backgroundImage;
	private MenuItem gotoCurrentItem;


    /**
     * The cache receiver posts its delayed task on this handler after a deletion.
     */
    final Handler handler = new Handler();


	/**
	 * Looks the view up only while the field is null; onStop clears the field, so the first call
	 * after a restart looks it up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Prefers the cache service's state for url and uses cacheState only when there is no service
	 * or the service reports NONE. For example, with a DOWNLOADED entry and fallback PLAYING the
	 * result is DOWNLOADED; with no entry it is PLAYING.
	 */
	final CacheState resolveState(String url, CacheState cacheState) {
		CacheState state;
		if (cacheService != null) {
			state = cacheService.getStateOf(url);
		} else {
			state = CacheState.NONE;
		}
		if (state == CacheState.NONE) {
			return cacheState;
		}
		return state;
	}

    /**
     * Shows the item at trackIndex and syncs every control with it. The index is stored only when
     * the playlist returns an item, so an index with no item leaves the screen and field
     * unchanged. Text views come first, then the cache status, duration, saved position and menus,
     * and finally the playback state when a service is bound. Because the playback branch runs
     * after updateCacheState, it can overwrite the status text that step set.
     */
    private void loadTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem audio = playlist.getItem(trackIndex);
			if (audio != null) {
				this.trackIndex = trackIndex;

				String title = audio.getTitle();
				String description = audio.getDescription();
				String dateText = "";
				if (audio.getDate() != null && audio.getDate().length() > 0) {
					Date date = DateParser.parse(audio.getDate());
					Date now = new Date();
		            if (date != null) {
		            	// A parsed date becomes a relative span measured to the minute; text the
		            	// parser cannot read is shown as given.
		            	dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
		            } else {
		            	dateText = audio.getDate();
		            }
				}

				TextView textView = (TextView)findViewById(R.id.title_text);
				if (textView != null) {
					textView.setText(title);
				}

				textView = (TextView)findViewById(R.id.track_text);
				if (this.trackIndex != -1 && playlist != null) {
					// The displayed position is 1-based: trackIndex 0 in a playlist of 12 passes 1
					// and 12 to x_of_y.
					String trackIndexText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());

					if (textView != null) {
						textView.setText(trackIndexText);
						textView.setVisibility(View.VISIBLE);
					}
				} else if (textView != null) {
					textView.setVisibility(View.GONE);
				}

				textView = (TextView)findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) {
					if (textView != null) {
						textView.setText(dateText);
						textView.setVisibility(View.VISIBLE);
					}
				} else if (textView != null) {
					textView.setVisibility(View.GONE);
				}

				textView = (TextView)findViewById(R.id.description_text);
				if (textView != null) {
					if (description != null) {
						textView.setText(description);
					} else {
						textView.setText(getString(R.string.no_description));
					}
				}

				TextView headingText = (TextView)findViewById(R.id.artist_heading);
				View headingLine = findViewById(R.id.artist_line);
				textView = (TextView)findViewById(R.id.artist_text);
				String artist = "";
				if (artist.length() > 0) {
					if (headingText != null) {
						headingText.setVisibility(View.VISIBLE);
					}
					if (headingLine != null) {
						headingLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(artist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingText != null) {
						headingText.setVisibility(View.GONE);
					}
					if (headingLine != null) {
						headingLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				updateCacheState(audio.getUri());

    			// The duration is treated as seconds for the label and scaled to milliseconds for
    			// the bar, so 90 gives a bar maximum of 90000, matching the millisecond positions
    			// used elsewhere.
    			int duration = audio.getDuration();
    			if (duration > 0) {
    				setTotalTimeText(TimeFormatter.formatSeconds(duration));
    	    		SeekBar seekBar = getSeekBar();
    	    		if (seekBar != null) {
    	    			seekBar.setMax(duration * 1000);
    	    		}
    			}
				// Moves the bar to the position saved in the cache for this URL, when one is
				// greater than zero.
				syncProgressFromCache(audio.getUri());

    			updateMenuVisibility();

    			updateMenuItems();

    			// Without a bound audio service the buttons and blinking are left as they are.
    			if (audioService != null) {
    				boolean playing = audioService.isPlaying();

    				updatePlayPauseButtons(playing);

    				// Same branches as applyPlaybackState, but driven by the service's current
    				// state instead of a broadcast.
    				PlaybackState playbackState = audioService.getPlaybackState();
		    		if (playbackState == PlaybackState.Playing) {
    					refreshSeekBar();
    					stopBlinking();

    					CacheState state = resolveState(getCurrentUrl(), CacheState.PLAYING);
    					updateStatusFromState(state);
    				} else if (playbackState == PlaybackState.Paused) {
    					startBlinking();

    					updateStatusFromState(CacheState.PAUSED);
    				} else if (playbackState == PlaybackState.Stopped) {
    					resetProgress();
    					stopBlinking();

    					CacheState state = resolveState(getCurrentUrl(), CacheState.STOPPED);
    					updateStatusFromState(state);
    				} else if (playbackState == PlaybackState.Preparing) {
    					stopBlinking();

    					// Buffering is shown only for a remote item that the cache does not hold
    					// pinned.
    					if (playlist != null) {
	    		    		AudioItem ai = playlist.getItem(this.trackIndex);
	    		    		if (ai != null) {
			    	    		if (ai.isRemote()) {
			    	    			if (cacheService == null || !cacheService.isPinned(ai.getUri())) {
			    	    				showStatus(getString(R.string.buffering));
			    	    			}
			    	    		}
	    		    		}
    					}
    				}
    			}

    			// Records the track view under the podcast's title as looked up from podcastIndex.
    			Analytics.trackEvent("Podcast (" + 
    					ActionBarHelper.getActivityTitle(this, podcastIndex) +
    					")", "Show Track", title);
			}
		}
	}

	/**
	 * The service is started so it keeps running after the activity unbinds, and it is bound only
	 * once. When it is already bound, refreshSeekBar shows its current position instead.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			refreshSeekBar();
		}
	}

	/**
	 * The id check keeps repeated calls from adding duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleID) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, Menu.NONE, titleID);
		}
	}

	/**
	 * This and the other static helpers give the receiver classes access to private instance
	 * methods.
	 */
	static void showTrack(Podcast7209_Episode episode, int index) {
		episode.loadTrack(index);
	}

	/**
	 * The view is looked up lazily. The bar stays visible only while progress is below max, so
	 * progress equal to max hides it.
	 */
	static void updateDownloadProgress(Podcast7209_Episode episode, int progress, int max) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	static void startAudio(Podcast7209_Episode episode, Intent intent) {
		episode.startAudioService(intent);
	}

	/**
	 * The pause button shows only for Playing. Playing and Stopped let a cache state such as
	 * DOWNLOADING take the status text over the fallback, while Paused starts the blinking time
	 * and shows PAUSED.
	 */
	static void applyPlaybackState(Podcast7209_Episode episode, PlaybackState state) {
		episode.updatePlayPauseButtons(state == PlaybackState.Playing);
		if (state == PlaybackState.Playing) {
			episode.refreshSeekBar();
			episode.stopBlinking();
			episode.updateStatusFromState(episode.resolveState(episode.getCurrentUrl(), CacheState.PLAYING));
		} else if (state == PlaybackState.Paused) {
			episode.startBlinking();
			episode.updateStatusFromState(CacheState.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			episode.resetProgress();
			episode.stopBlinking();
			episode.updateStatusFromState(episode.resolveState(episode.getCurrentUrl(), CacheState.STOPPED));
		} else if (state == PlaybackState.Preparing) {
			episode.stopBlinking();
			if (episode.playlist != null) {
				AudioItem ai = episode.playlist.getItem(episode.trackIndex);
				if (ai != null && ai.isRemote() && (episode.cacheService == null || !episode.cacheService.isPinned(ai.getUri()))) {
					episode.showStatus(episode.getString(R.string.buffering));
				}
			}
		}
	}

	static void showState(Podcast7209_Episode episode, CacheState state) {
		episode.updateStatusFromState(state);
	}

	static void play(Podcast7209_Episode episode, PlayerMode mode) {
		episode.playWithMode(mode);
	}

	/**
	 * Requires a URL, a cache service and a playlist, and otherwise saves nothing. With a bound
	 * audio service, the service's position is stored with the state through setEntry; without
	 * one, position stays -1 and only the state is written.
	 */
	static void saveState(Podcast7209_Episode episode, String url, CacheState state) {
		if (url != null && episode.cacheService != null && episode.playlist != null) {
			int position;
			if (episode.audioService != null) {
				position = episode.audioService.getCurrentPosition();
			} else {
				position = -1;
			}
			if (position != -1) {
				episode.cacheService.setEntry(url, position, state);
			} else {
				episode.cacheService.setState(url, state);
			}
		}
	}

	/**
	 * STOPPED and READY clear the status text, and every other state shows its own label.
	 */
	private void updateStatusFromState(CacheState state) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (state == CacheState.STOPPED || state == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(state.getLabel(this));
			}
		}
	}

	/**
	 * Chooses how to play the shown track and does nothing when the index is not valid. Local
	 * files and assets play directly. A remote item that is not a live stream plays from the cache
	 * when pinned, streams when the mode is STREAM, and otherwise is queued for download. Each
	 * playback path stores the seek bar position as the cache count and sends it as SEEK_TO, so
	 * playback starts where the bar stands.
	 */
	private void playWithMode(PlayerMode playMode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			// A bound service is given this playlist and reset before the PLAY intent arrives.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setPlaylistActive(true);
			}
			AudioItem ai = playlist.getItem(trackIndex);
    		if (ai != null) {
	    		if (ai.isLocalFile() || ai.isAsset()) {
	    			Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
	    			intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
	    			intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);

	    			int seekTo = getSeekPosition();
	    			intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekTo);
	    			if (cacheService != null) {
	    				cacheService.setCount(ai.getUri(), seekTo);
	    			}

	    	    	updateStatusFromState(CacheState.PLAYING);

	    			startAudioService(intent);
	    		} else if (!ai.isLiveStream() && ai.isRemote()) {
	    			if (cacheService != null) {
	    				// First see if the file is already in the cache.
	    				if (cacheService.isPinned(ai.getUri())) {
	    	    			Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
	    	    			intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
	    	    			intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);

	    	    			int seekTo = getSeekPosition();
	    	    			intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekTo);
	    	    			cacheService.setCount(ai.getUri(), seekTo);

	    	    			// If the service is already streaming this same file, the status says
	    	    			// STREAMING rather than PLAYING.
	    	    			if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
		    	    			updateStatusFromState(CacheState.STREAMING);
	    	    			} else {
	    		    	    	updateStatusFromState(CacheState.PLAYING);
	    	    			}

	    	    			startAudioService(intent);
	    				} else {
				    		if (playMode == PlayerMode.STREAM) {
				    			Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
				    			intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
				    			intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);

				    			int seekTo = getSeekPosition();
				    			intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekTo);
				    			cacheService.setCount(ai.getUri(), seekTo);

				    			// If the service is already playing a local file for this track,
				    			// the status says PLAYING rather than STREAMING.
				    			if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
					    			updateStatusFromState(CacheState.PLAYING);
				    			} else {
					    			updateStatusFromState(CacheState.STREAMING);
				    			}

				    			startAudioService(intent);
				    		} else {
				    			if (isDownloadable(ai.getUri())) {
						    		String url = ai.getUri();
						    		if (url != null && url.length() > 0) {
						    			boolean externalStorageAvailable = StorageUtils.isExternalStorageAvailable();
						    			if (externalStorageAvailable) {
						    				// The position is stored before the download starts,
						    				// so playback after the download can begin from it.
						    				cacheService.setCount(ai.getUri(), getSeekPosition());

						    				// The last argument corresponds to the AUTOPLAY extra
						    				// that onContextItemSelected sends for the same
						    				// request, here true as for Download and play.
						    				if (!cacheService.requestDownload(url, false, true)) {
								    			Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								    		}
						    			} else {
								    		Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						    			}
						    		}
				    			}
				    		}
	    				}
					} else {
			    		Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			    	}
	    		}
    		}
		}
	}

	/**
	 * Exactly one of the play and pause buttons is visible, and a click on the container goes to
	 * the opposite action: pause while playing, play otherwise.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Without a cache service this is false. Otherwise it is true unless the URL is queued,
	 * downloading, downloaded or playing.
	 */
	private boolean isDownloadable(String url) {
		if (cacheService != null) {
    		CacheState state = cacheService.getStateOf(url);
    		return state != CacheState.QUEUED &&
    				state != CacheState.DOWNLOADING &&
    				state != CacheState.DOWNLOADED &&
    				state != CacheState.PLAYING;
		}
		return false;
	}

    /**
     * True when the bound service holds this playlist, whichever track it is on;
     * isCurrentTrackActive also requires the same track index.
     */
    private boolean isServicePlayingCurrent() {
		return (audioService != null) && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

    private boolean isQueuedOrDownloading(String url) {
		if (cacheService != null) {
    		CacheState state = cacheService.getStateOf(url);
    		return state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
		}
		return false;
	}

	static void hideDownloadProgress(Podcast7209_Episode episode) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setVisibility(View.GONE);
		}
	}

    private boolean isCurrentTrackActive() {
		return (audioService != null) && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentTrackIndex() == trackIndex;
	}

    final boolean isCurrentFile(String filename) {
		return filename != null && filename.length() > 0 && filename.equals(getCurrentUrl());
	}

	/**
	 * PAUSED is written to the cache before the PAUSE command is sent. The service handles the
	 * command later, so the stored state does not depend on it.
	 */
	final void pausePlayback() {
		if (isCurrentTrackActive()) {
			if (cacheService != null) {
				cacheService.setState(getCurrentUrl(), CacheState.PAUSED);
			}
			startService(new Intent("com.mivorio.dev31753.app106535.audio.action.PAUSE", null, this, AudioService.class));
		}
	}

    final void showStatus(String status) {
    	if (statusText == null) {
    		statusText = (TextView)findViewById(R.id.status_text);
    	}
    	if (statusText != null) {
    		statusText.setText(status);
    	}
	}

	/**
	 * Progress in milliseconds, or 0 when the seek bar view is missing.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	final void updateCacheState(String filename) {
		if (cacheService != null) {
			CacheState state = cacheService.getStateOf(filename);
			updateStatusFromState(state);
		}
	}

	/**
	 * Returns an empty string without a playlist; every receiver check rejects empty extras before
	 * comparing with it.
	 */
	final String getCurrentUrl() {
		return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
	}

	/**
	 * Only a positive count moves the bar, so a stored 0 leaves the bar where it was.
	 */
	final void syncProgressFromCache(String url) {
		if (cacheService != null) {
    		int progressCount = cacheService.getCount(url);
    		if (progressCount > 0) {
				SeekBar seekBar = getSeekBar();
				if (seekBar != null) {
					seekBar.setProgress(progressCount);
					setCurrentTimeText(TimeFormatter.formatMillis(progressCount));
				}
    		}
		}
	}

	/**
	 * Go to current is shown only when the service plays this playlist and the playlist's current
	 * index differs from the shown track. The menu is invalidated only when the visibility
	 * actually changes.
	 */
	final void updateMenuVisibility() {
		if (gotoCurrentItem != null) {
    		boolean isVisible = gotoCurrentItem.isVisible();
    		boolean shouldBeVisible = audioService != null && trackIndex != -1 && isServicePlayingCurrent() && !(playlist != null && playlist.getCurrentIndex() == trackIndex);
    		if (isVisible != shouldBeVisible) {
    			gotoCurrentItem.setVisible(shouldBeVisible);
				invalidateOptionsMenu();
    		}
		}
	}

	private void setTotalTimeText(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	/**
	 * isPinned is true for a remote item the cache does not hold pinned. Download is then offered
	 * if isDownloadable allows it, cancel only while DOWNLOADING, and delete only for a remote
	 * item the cache holds. Without a cache service or playlist, all three are hidden. The menu is
	 * invalidated once, and only if some visibility changed.
	 */
	final void updateMenuItems() {
		boolean isMenuDirty = false;
		if (cacheService != null && playlist != null) {
			String url = getCurrentUrl();
    		AudioItem ai = playlist.getItem(trackIndex);
    		boolean isPinned = ai != null && ai.isRemote() && !cacheService.isPinned(url);
        	if (downloadItem != null) {
        		boolean isVisible = downloadItem.isVisible();
        		boolean shouldBeVisible = isPinned && isDownloadable(url);
        		if (isVisible != shouldBeVisible) {
        			downloadItem.setVisible(shouldBeVisible);
    				isMenuDirty = true;
        		}
        	}
        	if (cancelDownloadItem != null) {
        		boolean isVisible = cancelDownloadItem.isVisible();
        		boolean shouldBeVisible = isPinned && cacheService != null && cacheService.getStateOf(url) == CacheState.DOWNLOADING;
        		if (isVisible != shouldBeVisible) {
        			cancelDownloadItem.setVisible(shouldBeVisible);
    				isMenuDirty = true;
        		}
        	}
        	if (deleteItem != null) {
        		boolean isVisible = deleteItem.isVisible();
        		boolean shouldBeVisible = ai != null && ai.isRemote() && cacheService.isPinned(url);
        		if (isVisible != shouldBeVisible) {
        			deleteItem.setVisible(shouldBeVisible);
    				isMenuDirty = true;
        		}
        	}
		} else {
    		if (downloadItem != null && downloadItem.isVisible()) {
    			downloadItem.setVisible(false);
				isMenuDirty = true;
    		}
        	if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
    			cancelDownloadItem.setVisible(false);
				isMenuDirty = true;
    		}
        	if (deleteItem != null && deleteItem.isVisible()) {
        		deleteItem.setVisible(false);
				isMenuDirty = true;
        	}
		}
    	if (isMenuDirty) {
			invalidateOptionsMenu();
    	}
	}

	final void setCurrentTimeText(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * The seek bar is looked up again on every call. When the service is prepared on this exact
	 * track, the bar follows the service's duration and position, and positionUpdater is posted
	 * one second later while the service plays. Otherwise the bar shows the position saved in the
	 * cache. The change listener is reattached every time, and nothing happens without a bound
	 * service.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isCurrentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentTrackIndex() == trackIndex;
			if (audioService.isPrepared() && isCurrentTrack) {
	    		seekBar.setMax(audioService.getDuration());
	    		int currentPosition = audioService.getCurrentPosition();
	    		if (currentPosition > 0) {
	    			seekBar.setProgress(currentPosition);
	    			setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
	    		} else {
	    			seekBar.setProgress(0);
	    			setCurrentTimeText("0:00");
	    		}
	    		int totalTime = audioService.getDuration();
	    		if (totalTime > 0) {
	    			setTotalTimeText(TimeFormatter.formatMillis(totalTime));
	    		} else {
	    			setTotalTimeText("0:00");
	    		}
	    		if (audioService.isPlaying()) {
	    			seekBar.postDelayed(positionUpdater, 1000);
	    		}
			} else {
        		AudioItem ai = playlist != null ? playlist.getItem(trackIndex) : null;
        		if (cacheService != null && ai != null) {
	        		int progressCount = cacheService.getCount(ai.getUri());
	        		if (progressCount > 0) {
		    			seekBar.setProgress(progressCount);
		    			setCurrentTimeText(TimeFormatter.formatMillis(progressCount));
	        		} else {
	        			seekBar.setProgress(0);
		    			setCurrentTimeText("0:00");
	        		}
        		} else {
        			// Without cache data or an item, the bar is zeroed but the time text is left
        			// unchanged.
        			seekBar.setProgress(0);
        		}
			}
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener2(this));
			updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}

	/**
	 * These listeners are created with the instance, so they exist before onCreate and
	 * updatePlayPauseButtons attach them.
	 */
	private EpisodePlayClickListener playClickListener = new EpisodePlayClickListener(this);
	private EpisodeControlClickListener pauseClickListener = new EpisodeControlClickListener(this);

	final void startBlinking() {
		if (blinkTask != null) {
			blinkTask.start();
		}
	}

	/**
	 * Acts only once currentTimeText has been looked up, and forces the time text visible after
	 * stopping the task.
	 */
	final void stopBlinking() {
		if (blinkTask != null && currentTimeText != null) {
			blinkTask.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	static void showPlayButton(Podcast7209_Episode episode) {
		episode.updatePlayPauseButtons(false);
	}

	private ServiceConnection audioConnection = new EpisodeServiceConnection3(this);

	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection2(this);

	/**
	 * Started for Paused and stopped for other states and in onDestroy.
	 */
	private RepeatingTask blinkTask = new RepeatingTask(new EpisodeBlinkTask2(this));

    Runnable positionUpdater = new EpisodeProgressUpdater2(this);

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		finish();
	}

	/**
	 * Handles the ids added by onCreateContextMenu. Without a bound cache service, download and
	 * delete fall back to start-command intents to AudioCacheService, while cancel does nothing.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
    	switch (item.getItemId()) {
    	case 11:	// Download and play
    		if (cacheService != null) {
    			cacheService.requestDownload(getCurrentUrl(), false, true);
    		} else {
    			Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
    			intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
    			intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", true);
    			startService(intent);
    		}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7209"); 
    		break;
    	case 12:	// Download
    		if (cacheService != null) {
    			cacheService.requestDownload(getCurrentUrl(), false, false);
    		} else {
    			Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
    			intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
    			intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
    			startService(intent);
    		}
    		break;
    	case 13:	// Cancel download
    		if (cacheService != null) {
    			cacheService.cancelDownload(getCurrentUrl());
    		}
    		break;
    	case 14:	// Stream
    		playWithMode(PlayerMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7209"); 
    		break;
    	case 15:	// Play
    		playWithMode(playMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7209"); 
			break;
    	case 16:	// Pause
    		if (isCurrentTrackActive()) {
    			pausePlayback();
    		}
    		break;
    	case 17:	// Stop
    		if (isServicePlayingCurrent()) {
	    		startService(new Intent("com.mivorio.dev31753.app106535.audio.action.STOP", null, this, AudioService.class));
    		}
    		break;
    	case 18:	// Rewind
    		if (isServicePlayingCurrent()) {
    			// The service seeks to 0 and the cache count of the playlist's current item is
    			// zeroed. The bar resets only when this screen shows the track the service is
    			// playing.
    			audioService.seekTo(0);
    	    	if (cacheService != null && playlist != null) {
        			// Rewind to the beginning.
    	    		AudioItem ai = playlist.getCurrentItem();
    	    		if (ai != null) {
        	    		cacheService.setCount(ai.getUri(), 0);
    	    		}
    	    	}
    			if (getSeekBar() != null && isCurrentTrackActive()) {
    				seekBar.setProgress(0);
        			setCurrentTimeText("0:00");
    			}
    		}
    		break;
    	case 19:	// Delete
    		if (cacheService != null) {
    			cacheService.deleteCachedFile(getCurrentUrl());
    		} else {
    			Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
    			intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
    			startService(intent);
    		}
    		break;
    	default:
    		handled = super.onContextItemSelected(item);
    	}
    	return handled;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast7209);

		Analytics.init(this);

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (this.podcastIndex == -1) {
			// Figure out which feed we're looking at so we can determine its title.
			this.podcastIndex = ActionBarHelper.findActivityIndex(this, "com.mivorio.dev31753.app106535.Podcast7209");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, true);
			if (this.podcastIndex >= 0) {
				String title = ActionBarHelper.getActivityTitle(this, this.podcastIndex);
				ActionBarHelper.setTitle(actionBar, title);
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(2134061875);
		}

		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				// This local index shadows the field, and loadTrack stores it in the field only if
				// the playlist has an item there.
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = intent.getParcelableExtra("PLAYLIST");
				loadTrack(trackIndex);
			}
		}

		ActivityLifecycleHelper.onCreate(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (cacheService != null && playlist != null) {
				AudioItem ai = playlist.getItem(trackIndex);
				if (ai != null && ai.isRemote() && !cacheService.isPinned(getCurrentUrl())) {
			    	if (isDownloadable(getCurrentUrl())) {
			    		addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
			    		addMenuItem(menu, 12, R.string.audio_context_menu_download);
			    	}
			    	if (isQueuedOrDownloading(getCurrentUrl())) {
			    		addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			    	}
		    		String url = getCurrentUrl();
		    		boolean isStreamEnabled = true;
		    		if (cacheService != null) {
		        		CacheState state = cacheService.getStateOf(url);
		        		// Stream is offered unless the URL is already streaming, downloading,
		        		// downloaded, playing or paused.
		        		isStreamEnabled = state != CacheState.STREAMING &&
		        						state != CacheState.DOWNLOADING &&
		        						state != CacheState.DOWNLOADED &&
		        						state != CacheState.PLAYING &&
		        						state != CacheState.PAUSED;
		    		}
		    		if (isStreamEnabled) {
			    		addMenuItem(menu, 14, R.string.audio_context_menu_stream);
		    		}
			    	if (isCurrentTrackActive() && audioService.isPlaying()) {
			    		addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			    	}
			    	if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
			    		addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			    	}
		    	} else {
		    		if (playlist != null && audioService != null) {
			    		if (!isCurrentTrackActive() || !audioService.isPlaying()) {
			    			addMenuItem(menu, 15, R.string.audio_context_menu_play);
			    		}
			    		if (isCurrentTrackActive() && audioService.isPlaying()) {
			    			addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			    		}
			    		if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
			    			addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			    		}
		    		} else {
		    			// audioService.isPlaying is reached here only when isCurrentTrackActive is
		    			// true, and that already requires a bound service.
		    			if (!isCurrentTrackActive() || !audioService.isPlaying()) {
		    				addMenuItem(menu, 15, R.string.audio_context_menu_play);
		    			}
		    		}
		    	}
		    	if (seekBar != null && seekBar.getProgress() > 0) {
		    		addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		    	}
		    	if (cacheService.isPinned(getCurrentUrl())) {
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
	    	dialog = DialogFactory.createDialog(this);
	        break;
	    default:
	        dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				String message = "";
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem ai = playlist.getItem(trackIndex);
					if (ai != null) {
						String name = ai.getTitle();
						String artist = ai.getArtist();
						String album = ai.getAlbum();
						String date = ai.getDate();
						boolean artistAvailable = artist != null && artist.length() > 0;
						boolean albumAvailable = album != null && album.length() > 0;
						boolean dateAvailable = date != null && date.length() > 0;
						// The share text is the title, then a parenthesized list of whichever of
						// artist, album and date exist, then the URI, for example "Title (Artist,
						// Album, date) uri". The date is included only when it parses.
						if (artistAvailable || albumAvailable || dateAvailable) {
							name += " (";
		    				if (artistAvailable) {
		    					name += artist;
		    					if (albumAvailable) {
		    						name += ", " + album;
		    					}
		    					if (dateAvailable) {
		    						Date d = DateParser.parse(date);
		    						if (d != null) {
		    							name += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		    						}
		    					}
		    				} else if (albumAvailable) {
		    					name += album;
		    					if (dateAvailable) {
		    						Date d = DateParser.parse(date);
		    						if (d != null) {
		    							name += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		    						}
		    					}
		    				} else if (dateAvailable) {
		    					Date d = DateParser.parse(date);
		    					if (d != null) {
		    						name += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		    					}
		    				}
							name += ")";
						}
						message = name;
						message += " ";
						message += ai.getUri();
					}
				} else {
					message = title;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, message));
				actionProvider.setShareIntent(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addCommonMenuItems(inflater, menu);

	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		blinkTask.stop();

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist pl = intent.getParcelableExtra("PLAYLIST");
			if (pl != null) {
				playlist = pl;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.stop:
    		if (isServicePlayingCurrent()) {
	    		startService(new Intent("com.mivorio.dev31753.app106535.audio.action.STOP", null, this, AudioService.class));
    		}
			break;
		case R.id.preferences:
			Intent preferences = new Intent(this, PodcastPreferences.class);
			startActivity(preferences);
			break;
		case R.id.download:
    		if (cacheService != null) {
    			cacheService.requestDownload(getCurrentUrl(), false, false);
    		} else {
    			Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
    			intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
    			intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
    			startService(intent);
    		}
			break;
		case R.id.cancel_download:
    		if (cacheService != null) {
    			cacheService.cancelDownload(getCurrentUrl());
    		}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				int track = playlist.getCurrentIndex();
				if (track != -1) {
					loadTrack(track);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
    		if (isServicePlayingCurrent()) {
    			audioService.seekTo(0);
    	    	if (cacheService != null && playlist != null) {
        			// Rewind to the beginning.
    	    		AudioItem ai = playlist.getCurrentItem();
    	    		if (ai != null) {
        	    		cacheService.setCount(ai.getUri(), 0);
    	    		}
    	    	}
    			if (getSeekBar() != null && isCurrentTrackActive()) {
    				seekBar.setProgress(0);
        			setCurrentTimeText("0:00");
    			}
    		}
    		break;
    	case R.id.delete:
    		if (cacheService != null) {
    			cacheService.deleteCachedFile(getCurrentUrl());
    		} else {
    			Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
    			intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
    			startService(intent);
    		}
			break;
		default:
			// Give the action bar helper a shot at the options menu.
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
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
		if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			boolean isVisible = false;
			if (playlist != null && audioService != null) {
				isVisible = playlist.isSamePlaylist(audioService.getPlaylist());
				int item = playlist.getCurrentIndex();
				// An unset current index of -1, or one equal to the shown track, hides go to
				// current.
				isVisible = isVisible &&
					!(item == -1 || item == trackIndex);
			}
			gotoCurrentItem.setVisible(isVisible);
		}

		if (cacheService != null && playlist != null) {
			String url = getCurrentUrl();
    		AudioItem ai = playlist.getItem(trackIndex);
    		boolean isPinned = ai != null && ai.isRemote() && !cacheService.isPinned(url);
        	if (downloadItem != null) {
        		downloadItem.setVisible(
        				isPinned &&
        				isDownloadable(url));
        	}
        	if (cancelDownloadItem != null) {
        		cancelDownloadItem.setVisible(
        				isPinned &&
        				isQueuedOrDownloading(url));
        	}
        	if (deleteItem != null) {
        		deleteItem.setVisible(ai != null && ai.isRemote() &&
        				cacheService.isPinned(url));
        	}
		} else {
    		if (downloadItem != null) {
    			downloadItem.setVisible(false);
    		}
        	if (cancelDownloadItem != null) {
        		cancelDownloadItem.setVisible(false);
        	}
        	if (deleteItem != null) {
        		deleteItem.setVisible(false);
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
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		// If we don't have a playlist at this point, we should have been passed one as an extra.
		if (playlist == null) {
			playlist = getIntent().getParcelableExtra("PLAYLIST");
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}

		// Read on every start, so a preference change takes effect when the screen returns.
		playMode = PodcastPreferences.getPlayerMode(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, cacheConnection, BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED");
		    filter.addAction("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED");
		    filter.addAction("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED");
		    filter.addAction("com.mivorio.dev31753.app106535.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioReceiver = new Podcast7209_Episode$AudioServiceReceiver(this);
		    if (audioReceiver != null) {
		    	registerReceiver(audioReceiver, filter);
		    }
		}

		if (fileDownloaderReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.FileDownloader.broadcast.DOWNLOADED");
		    filter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.PROGRESS");
		    filter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED");
		    filter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    fileDownloaderReceiver = new Podcast7209_Episode$FileDownloaderReceiver(this);
		    if (fileDownloaderReceiver != null) {
		    	registerReceiver(fileDownloaderReceiver, filter);
		    }
		}

		if (audioCacheReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED");
		    filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE");
		    filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE");
		    filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED");
		    filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED");
		    filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioCacheReceiver = new Podcast7209_Episode$AudioCacheServiceReceiver(this);
		    if (audioCacheReceiver != null) {
		    	registerReceiver(audioCacheReceiver, filter);
		    }
		}

		// With no bound audio service yet, this changes nothing; the bar is filled once the
		// service is available.
		refreshSeekBar();

		Analytics.startSession(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (cacheService != null) {
			cacheService.startSaving("Podcast7209_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
			intent.putExtra("com.mivorio.dev31753.app106535.extra.FILENAME", "Podcast7209_cache.dat");
			startService(intent);
		}

		// All four flags and both service fields are cleared, so onStart binds again and no method
		// uses a stale service.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound || cacheServiceBinding) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// These view references are looked up again lazily after the next start.
		statusText = null;
		seekBar = null;

		ActivityLifecycleHelper.onStop();

		Analytics.endSession(this);
	}
}
