/*
 * Activity that shows one track of a podcast playlist and lets the user play, pause, stop, rewind,
 * stream, download or delete it. onStart takes the playlist from the launching intent, shows the
 * track, binds to the audio service and the audio cache service, and registers the three broadcast
 * receivers. onStop saves the cache file, unbinds, clears both service fields and unregisters the
 * receivers. The receivers call back into package-private fields and methods such as trackIndex,
 * playlist, updateStatus, updateCacheMenuItems and refreshSeekBar, keeping the status text, seek
 * bar, buttons and menu items in step with service events. Playback starts with PLAY intents to
 * AudioService; downloads go through AudioCacheService.
 */
package com.mivorio.dev31753.app106535;

import android.app.Dialog;
import android.content.Context;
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

public class Podcast7207_Episode extends SherlockActivity {
  /**
   * serviceBound and cacheBound are cleared in onStop and read together with the matching binding
   * flags, so a bind that is already done or in progress is not requested again.
   */
  boolean serviceBound;
  boolean cacheBound;
  /**
   * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
   */
  private boolean shareEnabled = false;
  /**
   * Set as soon as bindService is requested for the audio service, before any connection arrives.
   * onStop then unbinds even if the connection never completed.
   */
  private boolean serviceBinding;
  private boolean cacheBinding;
  boolean pendingBind;
  private View buttons;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private TextView statusText;
  /**
   * Package-private so the receivers can find the bar and cache it here; it stays null until the
   * first lookup succeeds.
   */
  ProgressBar downloadProgress;
  TextView timeCurrent;
  boolean showBlinkView;
  private TextView timeTotal;
  private ImageView artImage;
  /**
   * -1 until onCreate resolves it through ActionBarHelper. A negative result makes the action bar
   * title fall back to app_name.
   */
  int podcastId = -1;
  private MenuItem gotoCurrentTrackItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  /**
   * -1 means no track is shown yet. showTrack changes it only after the playlist returns an item
   * for the new index, and onCreate restores it from the Track key.
   */
  int trackIndex = -1;
  /**
   * Read again from PodcastPreferences on each onStart. Context item 15 passes it to
   * playCurrentTrack, where it decides between streaming and downloading.
   */
  PlayerMode playerType = PlayerMode.STREAM;

  Playlist playlist;
  AudioService audioService;
  AudioCacheService audioCacheService;
  private Podcast7207_Episode$AudioServiceReceiver audioReceiver;
  private Podcast7207_Episode$FileDownloaderReceiver fileDownloaderReceiver;
  private Podcast7207_Episode$AudioCacheServiceReceiver audioCacheReceiver;

  /**
   * The file name sent to the cache service on each onStop, either directly or in a SAVE_CACHE
   * intent.
   */
  private static final String CACHE_FILENAME = "Podcast7207_cache.dat";
  /**
   * Created when the activity is constructed, so it posts to that thread's looper. The cache
   * receiver uses it for the delayed runnable after a delete.
   */
  final Handler handler = new Handler();
  /**
   * These listeners are created once. updatePlayPauseButtons swaps them onto the buttons
   * container, and onCreate gives each to its own button.
   */
  private PlayClickListener playClickListener = new PlayClickListener(this, (byte) 0);
  private ControlClickListener pauseClickListener = new ControlClickListener(this, (byte) 0);
  /**
   * Cached by getSeekBar, looked up again by refreshSeekBar on each call, and cleared in onStop so
   * the next start finds the current view.
   */
  SeekBar seekBar;

  /**
   * Looks the view up only while the field is null, so callers can use the field once this returns
   * non-null.
   */
  final SeekBar getSeekBar() {
    if (seekBar == null) {
      this.seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    return seekBar;
  }
  private ServiceConnection audioConnection = new EpisodeServiceConnection(this);
  private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);
  /**
   * Blinks the elapsed-time view while paused. startBlinking and stopBlinking drive it, and
   * onDestroy stops it.
   */
  private RepeatingTask blinkTask = new RepeatingTask(new EpisodeBlinkTask(this));
  /**
   * Posted on the seek bar one second after refreshSeekBar while the service is playing this
   * track.
   */
  Runnable progressUpdater = new EpisodeProgressUpdater(this);

  /**
   * A cache state of NONE, or no bound cache service, yields the caller's default. For example,
   * with a default of PLAYING, an unbound cache gives PLAYING, while a cache reporting DOWNLOADING
   * gives DOWNLOADING.
   */
  final CacheState getStatusOrDefault(String fileName, CacheState defaultState) {
    CacheState newState;
    if (audioCacheService != null) {
      newState = audioCacheService.getStateOf(fileName);
    } else {
      newState = CacheState.NONE;
    }
    return (newState == CacheState.NONE ? defaultState : newState);
  }

  /**
   * Fills every view for the given index. If the playlist is null or returns no item, nothing
   * changes and the previous trackIndex stays. After the text views, it shows the cache status,
   * sets the duration, restores the saved position, refreshes the menus and finally mirrors the
   * service's playback state.
   */
  void showTrack(int newTrackIndex) {
    if (playlist == null) {
      return ;
    }
    final AudioItem track = playlist.getItem(newTrackIndex);
    if (track == null) {
      return ;
    }
    this.trackIndex = newTrackIndex;
    final String trackTitle = track.getTitle();
    final String trackContent = track.getDescription();
    final String trackTime;
    // A parseable date becomes a relative span with minute resolution and abbreviated units. An
    // unparseable date is shown as the raw string. A missing or empty date gives an empty string,
    // which hides the date view below.
    if (track.getDate() != null && track.getDate().length() > 0) {
      final Date trackDate = DateParser.parse(track.getDate());
      final Date now = new Date();
      if (trackDate != null) {
        CharSequence relativeDate;
        relativeDate = android.text.format.DateUtils.getRelativeTimeSpanString(trackDate.getTime(), now.getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE|android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
        trackTime = relativeDate.toString();
      } else {
        trackTime = track.getDate();
      }
    } else {
      trackTime = "";
    }
    final TextView titleView = (TextView) findViewById(R.id.title_text);
    if (titleView != null) {
      titleView.setText(trackTitle);
    }
    final TextView trackDetails = (TextView) findViewById(R.id.track_text);
    final String trackCountText;

    if (this.trackIndex != -1 && playlist != null) {
      // The count is 1-based: trackIndex 0 in a playlist of 12 passes 1 and 12 to x_of_y.
      trackCountText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
      if (trackDetails != null) {
        trackDetails.setText(trackCountText);
        trackDetails.setVisibility(View.VISIBLE);
      }
    } else {
      trackCountText = null;
      if (trackDetails != null) {
        trackDetails.setVisibility(View.GONE);
      }
    }
    final TextView dateText = (TextView) findViewById(R.id.date_text);
    if (trackTime != null && trackTime.length() > 0) {
      if (dateText != null) {
        dateText.setText(trackTime);
        dateText.setVisibility(View.VISIBLE);
      }
    } else {
      if (dateText != null) {
        dateText.setVisibility(View.GONE);
      }
    }
    TextView titleBar = (TextView) findViewById(R.id.description_text);
    if (titleBar != null) {
      // A null description shows the no_description string, while an empty one is shown as it is.
      if (trackContent != null) {
        titleBar.setText(trackContent);
      } else {
        titleBar.setText(getString(R.string.no_description));
      }
    }
    final TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
    final View artistLine = findViewById(R.id.artist_line);
    final TextView artistView = (TextView) findViewById(R.id.artist_text);
    final String artistText = "";

    if (artistText.length() > 0) {
      if (artistHeading != null) {
        artistHeading.setVisibility(View.VISIBLE);
      }
      if (artistLine != null) {
        artistLine.setVisibility(View.VISIBLE);
      }
      if (artistView != null) {
        artistView.setText(artistText);
        artistView.setVisibility(View.VISIBLE);
      }
    } else {
      if (artistHeading != null) {
        artistHeading.setVisibility(View.GONE);
      }
      if (artistLine != null) {
        artistLine.setVisibility(View.GONE);
      }
      if (artistView != null) {
        artistView.setVisibility(View.GONE);
      }
    }
    // The cache state is shown first; the playback-state block further down may overwrite it when
    // the service is bound.
    refreshStatus(track.getUri());
    // The track duration is in seconds, while the seek bar works in milliseconds: a 90 s track
    // gives a max of 90000. A duration of 0 leaves the previous total and max in place.
    if (track.getDuration() > 0) {
      final String durationText = TimeFormatter.formatSeconds(track.getDuration());
      setTotalTime(durationText);
      if (getSeekBar() != null) {
        seekBar.setMax(track.getDuration() * 1000);
      }
    }
    // Only a stored position above 0 moves the bar, so the last value stays in view when nothing
    // was saved for this URL.
    restoreCachedPosition(track.getUri());
    updateMenuVisibility();
    updateCacheMenuItems();
    // Uses the same mapping from playback state to buttons, blinking and status as the
    // STATE_CHANGED branch of the audio receiver, reading the bound service directly.
    if (audioService != null) {
      updatePlayPauseButtons(audioService.isPlaying());
      final PlaybackState currentState = audioService.getPlaybackState();

      if (currentState == PlaybackState.Playing) {
        refreshSeekBar();
        stopBlinking();
        updateStatus(getStatusOrDefault(getCurrentUrl(), CacheState.PLAYING));
      } else {
        if (currentState == PlaybackState.Paused) {
          startBlinking();
          updateStatus(CacheState.PAUSED);
        } else {
          if (currentState == PlaybackState.Stopped) {
            resetProgress();
            stopBlinking();
            updateStatus(getStatusOrDefault(getCurrentUrl(), CacheState.STOPPED));
          } else {
            if (currentState == PlaybackState.Preparing) {
              stopBlinking();
              if (playlist != null) {
                final AudioItem currentTrack = playlist.getItem(this.trackIndex);

                if (currentTrack != null && currentTrack.isRemote() && (audioCacheService == null || !audioCacheService.isPinned(currentTrack.getUri()))) {
                  setStatusText(getString(R.string.buffering));
                }
              }
            }
          }
        }
      }
    }
    // Report the track to analytics
    Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(Podcast7207_Episode.this, podcastId) + ")", "Show Track", trackTitle);
  }

  /**
   * startService keeps the service running beyond this binding. The bind is requested only when
   * not bound yet, and serviceBinding is set first so onStop unbinds it. When already bound, the
   * seek bar is refreshed right away.
   */
  void startAudioService(Intent startIntent) {
    startService(startIntent);
    if (!serviceBound) {
      serviceBinding = true;
      bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
    } else {
      refreshSeekBar();
    }
  }
  /**
   * Adds an item only if its id is not yet in the menu, so ids added from more than one branch of
   * onCreateContextMenu, such as 15, appear once.
   */
  private static void addMenuItem(ContextMenu menu, int menuId, int titleId) {
    if (menu.findItem(menuId) == null) {
      menu.add(0, menuId, 0, titleId);
    }
  }

  /**
   * Remember the state and playback position of a cached file
   */
  void saveCacheState(String url, CacheState state) {
    // Nothing is stored unless the URL, cache service and playlist are all present. Without a
    // bound audio service the position is -1, so only the state is set. Otherwise setEntry stores
    // the position together with the state.
    if (url != null && audioCacheService != null && playlist != null) {
      final int position;

      if (audioService != null) {
        position = audioService.getCurrentPosition();
      } else {
        position = -1;
      }
      if (position != -1) {
        audioCacheService.setEntry(url, position, state);
      } else {
        audioCacheService.setState(url, state);
      }
    }
  }

  /**
   * STOPPED and READY clear the text, leaving an idle track with an empty status line; every other
   * state shows its own label.
   */
  void updateStatus(CacheState stateChange) {
    if (statusText == null) {
      statusText = (TextView) findViewById(R.id.status_text);
    }
    if (statusText != null) {
      // The view is looked up lazily because onStop clears statusText.
      if (stateChange == CacheState.STOPPED || stateChange == CacheState.READY) {
        statusText.setText("");
      } else {
            // Display this message;
        statusText.setText(stateChange.getLabel(this));
      }
    }
  }

  /**
   * Handles three cases: local or asset tracks play directly; remote non-live tracks play from the
   * cache when pinned, stream in STREAM mode, or are queued for download otherwise. Any other kind
   * of track, and any invalid trackIndex, ends without an action.
   */
  void playCurrentTrack(PlayerMode playerMode) {
    if (playlist == null || playlist.isValidIndex(trackIndex) == false) {
      return ;
    }
    // When bound, the service is given this playlist, reset and marked active before the PLAY
    // intent is built. When unbound, only the intent is sent.
    if (audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.reset();
      audioService.setPlaylistActive(true);
    }
    final AudioItem track = playlist.getItem(trackIndex);

    if (track == null) {
      return ;
    }
    if (track.isLocalFile() || track.isAsset()) {
          // Local and embedded tracks are played directly
      Intent startIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
      startIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
      startIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
      // SEEK_TO is the seek bar's progress in milliseconds, or 0 when the bar is missing. A bar at
      // 65000 starts at 1:05, and the same value is stored as the URL's last position.
      final int seekPosition = getSeekPosition();

      startIntent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekPosition);
          // Remember where we are
      if (audioCacheService != null) {
        audioCacheService.setCount(track.getUri(), seekPosition);
      }
      updateStatus(CacheState.PLAYING);
      startAudioService(startIntent);
      return ;
    }
    if (!track.isLiveStream() && track.isRemote()) {
      if (audioCacheService != null) {
        // A pinned file plays from the cache. The label is STREAMING only if the service is
        // already streaming this same URL; otherwise it is PLAYING.
        if (audioCacheService.isPinned(track.getUri())) {
          Intent intent;

          intent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
          intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
          final int seekPosition = getSeekPosition();

          intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekPosition);
              // Remember where we are
          audioCacheService.setCount(track.getUri(), seekPosition);
          boolean cachedFilePlaying = false;
          if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
            cachedFilePlaying = true;
          }
          if (cachedFilePlaying) {
            this.updateStatus(CacheState.STREAMING);
          } else {
            this.updateStatus(CacheState.PLAYING);
          }
          startAudioService(intent);
        } else {
          // In STREAM mode an unpinned remote track is played from its URL. The label is PLAYING
          // only when the service is already playing a local file for this URL; otherwise it is
          // STREAMING.
          if (playerMode == PlayerMode.STREAM) {
            Intent intent;

            intent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
            final int seekPosition = getSeekPosition();

            intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekPosition);
              // Remember where we are
            audioCacheService.setCount(track.getUri(), seekPosition);
            boolean localFilePlaying = false;
            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
              localFilePlaying = true;
            }
            if (localFilePlaying) {
              this.updateStatus(CacheState.PLAYING);
            } else {
              this.updateStatus(CacheState.STREAMING);
            }
            startAudioService(intent);
          } else {
            // In any other mode the track is downloaded instead, but only when isDownloadable
            // allows it. The request uses the same arguments as the download-and-play context
            // item. The current seek position is stored first, so playback can resume from it
            // later.
            if (isDownloadable(track.getUri())) {
              final String remoteUri = track.getUri();

              if (remoteUri == null || remoteUri.length() <= 0) {
                return ;
              }
              if (StorageUtils.isExternalStorageAvailable()) {
                final int seekPosition = getSeekPosition();

                    // Remember the last position we played at
                audioCacheService.setCount(track.getUri(), seekPosition);
                if (!audioCacheService.requestDownload(remoteUri, false, true)) {
                  Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                }
              } else {
                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
              }
            }
          }
        }

      } else {
        // With no bound cache service, a remote track is neither played nor downloaded, even when
        // it was pinned earlier.
        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Shows exactly one of the two buttons. The container gets the pause listener while playing and
   * the play listener otherwise, matching whichever button is visible.
   */
  void updatePlayPauseButtons(boolean isPlaying) {
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (buttons == null) {
      buttons = findViewById(R.id.buttons);
    }
    if (buttons != null) {
      if (isPlaying) {
        buttons.setOnClickListener(pauseClickListener);
      } else {
        buttons.setOnClickListener(playClickListener);
      }
    }
    if (playButton != null) {
      playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }
    if (pauseButton != null) {
      pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }
  }
    /**
     * Check if a URL can be downloaded. This returns false if the service has not yet
     * started or if the service will refuse to download it
     */

  private boolean isDownloadable(String s) {
    // Returns true for every other state, including NONE, CANCELLED and ERROR, so a cancelled or
    // failed download can be requested again.
    if (this.audioCacheService == null) {
      return false;
    }
    final CacheState queueState = audioCacheService.getStateOf(s);

    if (queueState == CacheState.QUEUED || queueState == CacheState.DOWNLOADING || queueState == CacheState.DOWNLOADED || queueState == CacheState.PLAYING) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Only checks that the bound service holds the same playlist; it does not check the track index
   * or whether audio is actually playing.
   */
  private boolean isPlaylistPlaying() {
    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true only for QUEUED and DOWNLOADING, and false when the cache service is unbound.
   */
  private boolean isQueued(String s) {
    if (audioCacheService == null) {
      return false;
    }
    final CacheState queueState = audioCacheService.getStateOf(s);

    if (queueState == CacheState.QUEUED || queueState == CacheState.DOWNLOADING) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Adds a check to isPlaylistPlaying: the service's current track index must also equal the shown
   * trackIndex.
   */
  private boolean isCurrentTrackActive() {
    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentTrackIndex() == trackIndex) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * A null or empty name is never current, so an empty URL from getCurrentUrl cannot match.
   */
  final boolean isCurrentFile(String s) {
    if (s == null || s.length() <= 0) {
      return false;
    }
    if (s.equals(getCurrentUrl())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Uses the same test as isCurrentTrackActive. The cache state is set to PAUSED before the PAUSE
   * intent is sent; when another track is active, nothing happens.
   */
  final void pausePlayback() {
    boolean shouldPause;

    shouldPause = false;
    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
      if (audioService.getCurrentTrackIndex() == trackIndex) {
        shouldPause = true;
      }
    }
    if (shouldPause) {
      if (audioCacheService != null) {
        audioCacheService.setState(getCurrentUrl(), CacheState.PAUSED);
      }
      startService(new Intent("com.mivorio.dev31753.app106535.audio.action.PAUSE", null, this, AudioService.class));
    }
  }

  /**
   * Writes free text, bypassing the CacheState labels; the receivers use it for error and deleted
   * messages.
   */
  final void setStatusText(String text1) {
    if (statusText == null) {
      statusText = (TextView) findViewById(R.id.status_text);
    }
    if (statusText != null) {
      statusText.setText(text1);
    }
  }

  /**
   * Returns the bar's progress in milliseconds, or 0 when the seek bar cannot be found.
   */
  private int getSeekPosition() {
    SeekBar indicator;

    indicator = getSeekBar();
    if (indicator != null) {
      return seekBar.getProgress();
    } else {
      return 0;
    }
  }
    /**
     * Show the cache state of the given file in the status text
     */

  final void refreshStatus(String url) {
    // Does nothing while the cache service is unbound, leaving the previous status text in place.
    if (audioCacheService != null) {
      updateStatus(audioCacheService.getStateOf(url));
    }
  }

  /**
   * Without a playlist this returns an empty string, which the receivers' non-empty checks and
   * isCurrentFile never match.
   */
  final String getCurrentUrl() {
    String currentUrl;

    if (playlist != null) {
      currentUrl = playlist.getItem(trackIndex).getUri();
    } else {
      currentUrl = "";
    }
    return currentUrl;
  }

  /**
   * The stored count is a position in milliseconds per URL; only a value above 0 updates the bar
   * and the time text.
   */
  final void restoreCachedPosition(String url) {
    SeekBar seekIndicator;
    int cachedPosition;

    if (audioCacheService != null) {
      cachedPosition = audioCacheService.getCount(url);
      if (cachedPosition > 0) {
        seekIndicator = getSeekBar();
        if (seekIndicator != null) {
          seekBar.setProgress(cachedPosition);
          setCurrentTime(TimeFormatter.formatMillis(cachedPosition));
        }
      }
    }
  }

  /**
   * The go-to-current-track item is shown only when the service holds this playlist and its
   * current index differs from trackIndex. invalidateOptionsMenu is called only when the
   * visibility actually changes.
   */
  final void updateMenuVisibility() {
    if (gotoCurrentTrackItem != null) {
      final boolean wasVisible = gotoCurrentTrackItem.isVisible();
      final boolean isVisible;

      if (audioService != null && trackIndex != -1 && isPlaylistPlaying()) {
        if (playlist != null && playlist.getCurrentIndex() == trackIndex) {
          isVisible = false;
        } else {
          isVisible = true;
        }
      } else {
        isVisible = false;
      }
      if (wasVisible != isVisible) {
        gotoCurrentTrackItem.setVisible(isVisible);
        invalidateOptionsMenu();
      }
    }
  }

  /**
   * The view is found lazily and cached; showTrack passes formatted seconds and refreshSeekBar
   * passes formatted milliseconds.
   */
  private void setTotalTime(String time) {
    if (timeTotal == null) {
      timeTotal = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotal != null) {
      timeTotal.setText(time);
    }
  }

  /**
   * Download shows for a remote, unpinned, downloadable track. Cancel shows for a remote, unpinned
   * track in the DOWNLOADING state. Delete shows for a remote, pinned track. With no cache service
   * or playlist, all three are hidden. The menu is invalidated at most once, and only when at
   * least one item changed.
   */
  final void updateCacheMenuItems() {
    boolean invalidate;

    invalidate = false;
    if (this.audioCacheService != null && playlist != null) {
      final String currentUrl = getCurrentUrl();
      final AudioItem track = playlist.getItem(trackIndex);
      final boolean canDownload;

      if (track != null && track.isRemote() && !audioCacheService.isPinned(currentUrl)) {
        canDownload = true;
      } else {
        canDownload = false;
      }
      if (downloadItem != null) {
        final boolean wasVisible = downloadItem.isVisible();
        final boolean makeVisible;

        if (canDownload && isDownloadable(currentUrl)) {
          makeVisible = true;
        } else {
          makeVisible = false;
        }
        if (wasVisible != makeVisible) {
          downloadItem.setVisible(makeVisible);
          invalidate = true;
        }
      }
      if (cancelDownloadItem != null) {
        final boolean wasVisible = cancelDownloadItem.isVisible();
        final boolean makeVisible;

        if (canDownload && audioCacheService != null && audioCacheService.getStateOf(currentUrl) == CacheState.DOWNLOADING) {
          makeVisible = true;
        } else {
          makeVisible = false;
        }
        if (wasVisible != makeVisible) {
          cancelDownloadItem.setVisible(makeVisible);
          invalidate = true;
        }
      }
      if (deleteItem != null) {
        final boolean wasVisible = deleteItem.isVisible();
        final boolean makeVisible;

        if (track != null && track.isRemote() && audioCacheService.isPinned(currentUrl)) {
          makeVisible = true;
        } else {
          makeVisible = false;
        }
        if (wasVisible != makeVisible) {
          deleteItem.setVisible(makeVisible);
          invalidate = true;
        }
      }
    } else {
      if (downloadItem != null && downloadItem.isVisible()) {
        downloadItem.setVisible(false);
        invalidate = true;
      }
      if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
        cancelDownloadItem.setVisible(false);
        invalidate = true;
      }
      if (deleteItem != null && deleteItem.isVisible()) {
        deleteItem.setVisible(false);
        invalidate = true;
      }
    }
    if (invalidate) {
      invalidateOptionsMenu();
    }
  }

  /**
   * The view is looked up lazily and cached. stopBlinking relies on this field being set.
   */
  final void setCurrentTime(String time) {
    if (timeCurrent == null) {
      timeCurrent = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrent != null) {
      timeCurrent.setText(time);
    }
  }

  /**
   * Sets only the progress and the elapsed text; the bar's max and the total time are left as they
   * were.
   */
  final void resetProgress() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }
  /**
   * Uses the live service position when the service is prepared on this playlist and track.
   * Otherwise it falls back to the last position stored in the cache service. The change listener
   * is attached again on every call. Does nothing when the view is missing or the audio service is
   * unbound.
   */
  final void refreshSeekBar() {
    boolean serviceActive;
    boolean trackActive;

      // Work out if this is the currently playing track
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null && audioService != null) {
      if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
        serviceActive = true;
      } else {
        serviceActive = false;
      }
      if (serviceActive && audioService.getCurrentTrackIndex() == trackIndex) {
        trackActive = true;
      } else {
        trackActive = false;
      }
      if (audioService.isPrepared() && trackActive) {
        // The service duration is in milliseconds. For example, a 61000 ms track with a position
        // of 5000 shows 0:05 of 1:01.
        seekBar.setMax(audioService.getDuration());
        final int progress = audioService.getCurrentPosition();

        if (progress > 0) {
          seekBar.setProgress(progress);
          setCurrentTime(TimeFormatter.formatMillis(progress));
        } else {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
        final int duration = audioService.getDuration();

        if (duration > 0) {
          setTotalTime(TimeFormatter.formatMillis(duration));
        } else {
          setTotalTime("0:00");
        }
        if (audioService.isPlaying()) {
          // Scheduled only while playing, one second later, on the seek bar's own message queue.
          seekBar.postDelayed(progressUpdater, 1000);
        }
      } else {
        AudioItem track;

        if (playlist != null) {
          track = playlist.getItem(trackIndex);
        } else {
          track = null;
        }
        if (this.audioCacheService != null && track != null) {
              // Find out when we were last playing this
          final int progress = audioCacheService.getCount(track.getUri());

          if (progress > 0) {
            seekBar.setProgress(progress);
            setCurrentTime(TimeFormatter.formatMillis(progress));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        } else {
          // Without a cache service or track only the bar is zeroed; the elapsed text stays as it
          // was.
          seekBar.setProgress(0);
        }
      }
      seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
      // The pause button is shown only when the service is playing and this is its current track.
      updatePlayPauseButtons(audioService.isPlaying() && trackActive);
    }
  }
  final void startBlinking() {
    if (blinkTask != null) {
      blinkTask.start();
    }
  }

  /**
   * Makes the time view visible again, so stopping mid-blink does not leave it hidden. Nothing
   * happens until setCurrentTime has looked the view up.
   */
  final void stopBlinking() {
    if (blinkTask != null && timeCurrent != null) {
      blinkTask.stop();
      timeCurrent.setVisibility(View.VISIBLE);
    }
  }
    /**
     * Called when the back button is pressed.
     */

  @Override
  public void onBackPressed() {
    ActivityLifecycleHelper.onBackPressed(this);
    finish();
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    // The ids 11 to 19 are the ones onCreateContextMenu adds.
    switch (item.getItemId()) {
      // Download and play. When the cache service is bound, the request is made directly.
      // Otherwise a DOWNLOAD intent with AUTOPLAY set starts the cache service.
      case 11:
        if (this.audioCacheService != null) {
          audioCacheService.requestDownload(getCurrentUrl(), false, true);
        } else {
              // Service not currently running - start it
          final Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
          intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
          intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", true);
          startService(intent);
        }
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast7207");
        break;
      // Download only: the same two routes as 11, with autoplay off.
      case 12:
        if (this.audioCacheService != null) {
          audioCacheService.requestDownload(getCurrentUrl(), false, false);
        } else {
              // Service not currently running - start it
          final Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
          intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
          intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
          startService(intent);
        }
        break;
      case 13:
        if (this.audioCacheService != null) {
          audioCacheService.cancelDownload(getCurrentUrl());
        }
        break;
      // Item 14 always streams; item 15 uses the mode from preferences.
      case 14:
        playCurrentTrack(PlayerMode.STREAM);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast7207");
        break;
      case 15:
        playCurrentTrack(playerType);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast7207");
        break;
      case 16:
        if (isCurrentTrackActive()) {
          pausePlayback();
        }
        break;
      case 17:
        if (isPlaylistPlaying()) {
          startService(new Intent("com.mivorio.dev31753.app106535.audio.action.STOP", null, this, AudioService.class));
        }
        break;
      // Seeks the service to 0 and clears the stored position of the playlist's current item,
      // which may not be the shown track. The bar is reset only when the shown track is the active
      // one.
      case 18:
        if (isPlaylistPlaying()) {
          audioService.seekTo(0);
          if (audioCacheService != null && playlist != null) {
            final AudioItem track = playlist.getCurrentItem();
            if (track != null) {
              audioCacheService.setCount(track.getUri(), 0);
            }
          }
          final SeekBar seekIndicator = getSeekBar();
          if (seekIndicator != null && isCurrentTrackActive()) {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        break;
      // Deletes the cached file, directly or through a DELETE intent that starts the cache
      // service.
      case 19:
        if (this.audioCacheService != null) {
          audioCacheService.deleteCachedFile(getCurrentUrl());
        } else {
              // Service not currently running - start it
          final Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
          intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
          startService(intent);
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }
    /**
     * Called when the activity is first created.
     */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.podcast_episode_podcast7207);
    Analytics.init(this);
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(playClickListener);
      registerForContextMenu(playButton);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(pauseClickListener);
      registerForContextMenu(pauseButton);
    }
    if (buttons == null) {
      buttons = findViewById(R.id.buttons);
    }
    if (buttons != null) {
      registerForContextMenu(buttons);
    }
    // The id is resolved once, by matching a fixed activity name through ActionBarHelper.
    if (podcastId == -1) {
      podcastId = ActionBarHelper.findActivityIndex(this, "com.mivorio.dev31753.app106535.Podcast7207");
    }
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setHomeEnabled(actionBar, true);
      if (podcastId >= 0) {
        ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, podcastId));
      } else {
        ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
      }
    }
    View fader = findViewById(R.id.background_frosting);
    if (fader != null) {
      fader.setBackgroundColor(2134061875);
    }
    // Restores the index saved under Track in onSaveInstanceState. The track is shown here only if
    // a playlist is already loaded; onStart shows it otherwise.
    if (savedInstanceState != null) {
      trackIndex = savedInstanceState.getInt("Track");
      if (playlist != null && trackIndex != -1) {
        showTrack(trackIndex);
      }
    }
    if (playlist != null && trackIndex == -1) {
      final Intent intent = getIntent();
      if (intent != null) {
        int position = intent.getIntExtra("TRACK_INDEX", -1);
        playlist = intent.getParcelableExtra("PLAYLIST");
        if (playlist != null) {
          showTrack(position);
        }
      }
    }
    ActivityLifecycleHelper.onCreate(this);
    // Hardware volume keys adjust the music stream while this activity is in front.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }
    /**
     * Called when a context menu is created. Build the appropriate menu items.
     */

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    // Only the header appears while the cache service or playlist is missing. Local or pinned
    // tracks get play, pause and stop. Remote unpinned tracks get download, cancel, stream, pause
    // and stop. Rewind is added when the bar is past 0, and delete when the file is pinned.
    super.onCreateContextMenu(menu, view, menuInfo);
    if (menu == null) {
      return ;
    }
    menu.setHeaderTitle(R.string.audio_context_menu_title);
    if (audioCacheService == null || playlist == null) {
      return ;
    }
    final AudioItem track = playlist.getItem(trackIndex);

    if (track == null || track.isRemote() == false || audioCacheService.isPinned(getCurrentUrl())) {
      if (audioService != null) {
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
        if (!isCurrentTrackActive() || !audioService.isPlaying()) {
          addMenuItem(menu, 15, R.string.audio_context_menu_play);
        }
      }
    } else {
      if (isDownloadable(getCurrentUrl())) {
        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
        addMenuItem(menu, 12, R.string.audio_context_menu_download);
      }
      if (isQueued(getCurrentUrl())) {
        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
      }
      final boolean canStream;

      if (audioCacheService != null) {
        final CacheState queueState = audioCacheService.getStateOf(getCurrentUrl());

        // Stream is offered only in the remaining states. For example, NONE, QUEUED, CANCELLED or
        // ERROR show it, while PAUSED or DOWNLOADED hide it.
        if (queueState == CacheState.STREAMING || queueState == CacheState.DOWNLOADING || queueState == CacheState.DOWNLOADED || queueState == CacheState.PLAYING || queueState == CacheState.PAUSED) {
          canStream = false;
        } else {
          canStream = true;
        }
      } else {
        canStream = false;
      }
      if (canStream) {
        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
      }
      if (isCurrentTrackActive() && audioService.isPlaying()) {
        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
      }
      if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
      }
    }
    // The field can be null after onStop until a later lookup, and then no rewind item is added.
    if (seekBar != null && seekBar.getProgress() > 0) {
      addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
    }
    if (audioCacheService.isPinned(getCurrentUrl())) {
      addMenuItem(menu, 19, R.string.audio_context_menu_delete);
    }
  }
    /**
     * Build a dialog instance
     */

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case 0:
        return DialogFactory.createDialog(this);
      default:
        return super.onCreateDialog(id);
    }
  }
    /**
     * Build the menu options. Share is shown only when sharing is enabled, otherwise it is removed
     */

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The item references are kept so updateCacheMenuItems and updateMenuVisibility can toggle
    // them later without a menu argument.
    final MenuInflater inflater = getSupportMenuInflater();

    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem = menu.findItem(R.id.delete);
    if (shareEnabled) {
      final MenuItem shareItem = menu.findItem(R.id.share);

      if (shareItem != null) {
        final ShareActionProvider shareActionProvider;

        shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        String shareTitle = "";
        final String feedTitle = this.getTitle().toString();

        if (playlist != null) {
          final AudioItem shareItem1 = playlist.getItem(trackIndex);
          if (shareItem1 != null) {
            String title = shareItem1.getTitle();
            String author = shareItem1.getArtist();
            String album = shareItem1.getAlbum();
            final String originalDate = shareItem1.getDate();
            final boolean hasAuthor = (author != null && author.length() > 0);
            final boolean hasAlbum = (album != null && album.length() > 0);
            final boolean hasDate = (originalDate != null && originalDate.length() > 0);

            // Builds "Title (Artist, Album, Date) url", leaving out missing parts. With only an
            // album and an unparseable date, the result is "Title (Album) url". With only an
            // unparseable date, the result is "Title () url".
            if (hasAuthor || hasAlbum || hasDate) {
              title += " (";
              if (hasAuthor) {
                title += author;
                if (hasAlbum) {
                  title += ", " + album;
                }
                if (hasDate) {
                  final Date trackDate = DateParser.parse(originalDate);

                  if (trackDate != null) {
                    title += ", " + DateUtils.formatDateTime(this, trackDate.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              } else if (hasAlbum) {
                title += album;
                if (hasDate) {
                  final Date trackDate = DateParser.parse(originalDate);

                  if (trackDate != null) {
                    title += ", " + DateUtils.formatDateTime(this, trackDate.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              } else if (hasDate) {
                final Date trackDate = DateParser.parse(originalDate);

                if (trackDate != null) {
                  title += DateUtils.formatDateTime(this, trackDate.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                }
              }
              title += ")";
            }
            title += " ";
            shareTitle = title + shareItem1.getUri();
          }
        } else {
          // Without a playlist the share text uses the activity title instead of track details.
          shareTitle = feedTitle;
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        // The composed title is placed into the listening_to string as plain text.
        shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, shareTitle));
        shareActionProvider.setShareIntent(shareIntent);
      }
    } else {
      menu.removeItem(R.id.share);
    }
    ActionBarHelper.addCommonMenuItems(inflater, menu);

    return super.onCreateOptionsMenu(menu);
  }
    /**
     * Release the artwork image
     */

  @Override
  protected void onDestroy() {
    // Stops the blink task and drops the artwork drawables after the helper and superclass have
    // run.
    ActivityLifecycleHelper.onDestroy(this);
    super.onDestroy();
    blinkTask.stop();
    if (artImage != null) {
      artImage.setImageDrawable(null);
      artImage.setBackgroundDrawable(null);
      artImage = null;
    }
  }
    /**
     * Change the track rather than starting a new instance of this activity.
     */

  @Override
  protected void onNewIntent(Intent intent) {
    if (intent == null) {
      return ;
    }
    // setIntent makes later getIntent calls, including the one in onStart, see these extras. The
    // playlist is replaced only when the intent carries one, and a missing TRACK_INDEX keeps the
    // current track.
    setIntent(intent);
    final Playlist newList = intent.getParcelableExtra("PLAYLIST");

    if (newList != null) {
      playlist = newList;
    }
    final int position = intent.getIntExtra("TRACK_INDEX", -1);
    if (position != -1) {
      showTrack(position);
    }
  }
    /**
     * Check if a menu option has been selected. If not, see if it's on the ActionBar
     */

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.stop:
        if (isPlaylistPlaying()) {
          startService(new Intent("com.mivorio.dev31753.app106535.audio.action.STOP", null, this, AudioService.class));
        }
        break;
      case R.id.preferences: {
        final Intent intent;

        intent = new Intent(this, PodcastPreferences.class);
        startActivity(intent);
        break;
      }
      // The same download-only behaviour as context item 12.
      case R.id.download:
        if (this.audioCacheService != null) {
          audioCacheService.requestDownload(getCurrentUrl(), false, false);
        } else {
          Intent intent;

          intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
          intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
          intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
          startService(intent);
        }
        break;
      case R.id.cancel_download:
        if (this.audioCacheService != null) {
          audioCacheService.cancelDownload(getCurrentUrl());
        }
        break;
      // The playlist's current index is -1 when nothing is current, which produces a toast instead
      // of switching tracks.
      case R.id.goto_current_track:
        if (playlist != null) {
          final int index = playlist.getCurrentIndex();

          if (index != -1) {
            showTrack(index);
          } else {
            Toast.makeText(Podcast7207_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(Podcast7207_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        break;
      // The same steps as context item 18.
      case R.id.rewind:
        if (isPlaylistPlaying()) {
          audioService.seekTo(0);
          if (this.audioCacheService != null && playlist != null) {
                // Rewind the current item
            final AudioItem track;

            track = playlist.getCurrentItem();
            if (track != null) {
              audioCacheService.setCount(track.getUri(), 0);
            }
          }
          final SeekBar seekIndicator = getSeekBar();
          if (seekIndicator != null && isCurrentTrackActive()) {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        break;
      case R.id.delete:
        if (this.audioCacheService != null) {
          audioCacheService.deleteCachedFile(getCurrentUrl());
        } else {
              // Service not currently running - start it
          final Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
          intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
          startService(intent);
        }
        break;
      default:
            // Not an id from this menu - see if it can be handled by the action bar - if not,
            // pass to super
        if (ActionBarHelper.handleMenuItem(Podcast7207_Episode.this, item) == false) {
          return super.onOptionsItemSelected(item);
        }
    }
    return true;
  }
    /**
     * Called when the activity is paused
     */

  @Override
  protected void onPause() {
    ActivityLifecycleHelper.onBeforePause();
    ActivityLifecycleHelper.onPause(this);
    super.onPause();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Dialog id 0 is the only one built by DialogFactory, both when created and when prepared.
    if (id == 0) {
      DialogFactory.prepareDialog(dialog);
    }
  }
    /**
     * Called when the options menu is about to be shown. Decide on what options to show
     */

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Recomputes every item each time the menu is shown. Here the go-to item also needs a current
    // index other than -1, and cancel uses isQueued, so QUEUED shows it as well as DOWNLOADING.
    if (gotoCurrentTrackItem != null) {
      final boolean isVisible;

      if (playlist != null && audioService != null) {
        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1 && playlist.getCurrentIndex() != trackIndex) {
          isVisible = true;
        } else {
          isVisible = false;
        }
      } else {
        isVisible = false;
      }
      gotoCurrentTrackItem.setVisible(isVisible);
    }
    if (this.audioCacheService != null && playlist != null) {
      final String currentUrl = getCurrentUrl();
      final AudioItem track = playlist.getItem(trackIndex);
      final boolean canDownload;

      if (track != null && track.isRemote() && !audioCacheService.isPinned(currentUrl)) {
        canDownload = true;
      } else {
        canDownload = false;
      }
      if (downloadItem != null) {
        downloadItem.setVisible(canDownload && isDownloadable(currentUrl));
      }
      if (cancelDownloadItem != null) {
        cancelDownloadItem.setVisible(canDownload && isQueued(currentUrl));
      }
      if (deleteItem != null) {
            // Enable if this is a downloadable audio file, and it has been downloaded
        deleteItem.setVisible(track != null && track.isRemote() && audioCacheService.isPinned(currentUrl));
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
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
  }
    /**
     * Called when the activity becomes visible again.
     */

  @Override
  protected void onResume() {
    super.onResume();
    ActivityLifecycleHelper.onResume(this);
  }
  @Override
  public Object onRetainNonConfigurationInstance() {
    return super.onRetainNonConfigurationInstance();
  }
    /**
     * Remember the track we're on
     */

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under the Track key that onCreate reads back.
    outState.putInt("Track", trackIndex);
  }

  /**
   * Called when the activity becomes visible. Bind to the services and register the receivers.
   */
  @Override
  protected void onStart() {
    super.onStart();
    ActivityLifecycleHelper.onStart(this);
    // The intent's playlist is used only when none is loaded. Then the kept trackIndex is shown,
    // or the TRACK_INDEX extra when no index is kept yet.
    if (playlist == null) {
      playlist = getIntent().getParcelableExtra("PLAYLIST");
    }
    if (playlist != null) {
      if (trackIndex != -1) {
        showTrack(trackIndex);
      } else {
        final Intent intent = getIntent();

        if (intent != null) {
          final int position = intent.getIntExtra("TRACK_INDEX", -1);

          if (position != -1) {
            showTrack(position);
          }
        }
      }
    }
    // Read on every start, so a change made in preferences applies once the user comes back to
    // this screen.
    playerType = PodcastPreferences.getPlayerMode(this);
    // The audio service is bound with a START action and player type 2. serviceBinding is set
    // before the call, so onStop unbinds even if the connection never arrives.
    if (serviceBound == false && serviceBinding == false) {
      serviceBinding = true;
      final Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache service is bound the same way, with cacheBinding set first so onStop unbinds it in
    // the same way.
    if (cacheBound == false && cacheBinding == false) {
      cacheBinding = true;
      final Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.START", null, this, AudioCacheService.class);
      bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
    }
    // Each receiver is registered only while its field is null. onStop unregisters it and sets the
    // field to null, so each start registers it exactly once.
    if (audioReceiver == null) {
      final IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED");

      filter.addAction("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev31753.app106535.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new Podcast7207_Episode$AudioServiceReceiver(this);
      if (audioReceiver != null) {
        registerReceiver(audioReceiver, filter);
      }
    }
    if (fileDownloaderReceiver == null) {
      final IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.FileDownloader.broadcast.DOWNLOADED");

      filter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      fileDownloaderReceiver = new Podcast7207_Episode$FileDownloaderReceiver(this);
      if (fileDownloaderReceiver != null) {
        registerReceiver(fileDownloaderReceiver, filter);
      }
    }
    if (audioCacheReceiver == null) {
      final IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED");

      filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioCacheReceiver = new Podcast7207_Episode$AudioCacheServiceReceiver(this);
      if (audioCacheReceiver != null) {
        registerReceiver(audioCacheReceiver, filter);
      }
    }
    refreshSeekBar();
    Analytics.startSession(this, "Podcast Episode");
  }

  /**
   * Called when the activity is no longer visible. Unbind the service.
   */
  @Override
  protected void onStop() {
    super.onStop();
    // The cache is saved before unbinding, because audioCacheService is set to null just below.
    // When unbound, a SAVE_CACHE intent starts the service to do the saving.
    if (audioCacheService != null) {
      audioCacheService.startSaving(CACHE_FILENAME);
    } else {
      Intent intent;

      intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
      intent.putExtra("com.mivorio.dev31753.app106535.extra.FILENAME", CACHE_FILENAME);
      startService(intent);
    }
    if (serviceBound || serviceBinding) {
      unbindService(audioConnection);
      serviceBound = false;
      serviceBinding = false;
      audioService = null;
    }
    if (cacheBound || cacheBinding) {
      unbindService(cacheConnection);
      cacheBound = false;
      cacheBinding = false;
      audioCacheService = null;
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
    // Only these two views are forgotten; the lazy lookups in setStatusText, updateStatus,
    // getSeekBar and refreshSeekBar find them again after a restart.
    statusText = null;
    seekBar = null;
    ActivityLifecycleHelper.onStop();
    Analytics.endSession(this);
  }
}
