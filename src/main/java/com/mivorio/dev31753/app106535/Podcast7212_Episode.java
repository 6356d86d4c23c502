/*
 * Displays one episode from a playlist passed in the starting intent and lets the user stream,
 * download, play, pause, stop, rewind and delete it. The activity binds to the audio playback
 * service and the audio cache service in onStart and unbinds in onStop. While started, it
 * registers three broadcast receivers that feed playback, download and cache events back into its
 * helper methods. showTrack fills the text views for a track index and then syncs the status,
 * progress and menus from whichever services are bound. The playlist, track index, service and
 * view fields are package-visible so the receivers and listener classes can read and change them.
 * Per-file seek positions and cache states are kept in the cache service, which saves them to a
 * named cache file when the screen stops.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast7212_Episode extends SherlockActivity {
    /**
     * Created with the activity on the main thread, so tasks posted to it, such as the delayed one
     * from the cache receiver, run on that thread.
     */
    final Handler handler = new Handler();
    Playlist playlist;
    /**
     * -1 means no track shown yet. onStart shows this index when it is set and otherwise falls
     * back to the intent's TRACK_INDEX.
     */
    int trackIndex = -1;
    /**
     * Overwritten in onStart from the stored preference. The Play context entry passes it to
     * playTrack.
     */
    PlayerMode playerMode = PlayerMode.STREAM;
    /**
     * Stays -1 until onCreate finds the activity index. A negative result makes the action bar use
     * the app name as its title.
     */
    int podcastId = -1;
    private PlayClickListener4 playClickListener = new PlayClickListener4(this, (byte) 0);
    private EpisodeClickListener pauseClickListener = new EpisodeClickListener(this, (byte) 0);
    private MenuItem goToCurrentTrackItem;
    private MenuItem cancelDownloadItem;
    private MenuItem downloadItem;
    private MenuItem deleteItem;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    ProgressBar downloadProgress;
    private TextView statusText;
    /**
     * Each bound flag is paired with a binding flag. The binding flag is raised just before
     * bindService, and onStop clears both, so onStart never issues a second bind while one is
     * pending.
     */
    boolean audioServiceBound;
    private boolean audioServiceBinding;
    AudioService audioService;
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    /**
     * Null whenever the cache service is not bound. Most actions then fall back to sending an
     * intent to AudioCacheService instead of calling it directly.
     */
    AudioCacheService audioCache;
    boolean seeking;
    private boolean shareEnabled = false;
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection4(this);
    private Podcast7212_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast7212_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast7212_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Started by startBlinking and stopped by stopBlinking, following the playback state.
     */
    private RepeatingTask blinkTask = new RepeatingTask(new VisibilityBlinkTask(this));
    boolean bound;
    /**
     * Posted on the seek bar with a one-second delay by updateProgress, and only while the service
     * is playing.
     */
    Runnable progressRunnable = new ProgressUpdateTask(this);

    /**
     * Finds the seek bar on first use and keeps it. onStop clears the field, so it is looked up
     * again after a restart.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {seekBar = (SeekBar)findViewById(R.id.seekbar);}
        return seekBar;
    }

    /**
     * Returns the cache's state for the URI unless the cache is unbound or reports NONE, in which
     * case defaultState is returned. For example, a DOWNLOADED file that starts playing keeps the
     * DOWNLOADED label, while an unknown file shows PLAYING.
     */
    final CacheState resolveStatus(String uri, CacheState defaultState) {
        CacheState state = audioCache != null ? audioCache.getStateOf(uri) : CacheState.NONE;
        return state == CacheState.NONE ? defaultState : state;
    }

    /**
     * Returns without changes if there is no playlist or no item at the index. Otherwise it sets
     * trackIndex before anything else, because every helper it calls finds the shown item through
     * that field.
     */
    void showTrack(int trackIndex) {
        if (!(playlist != null)) return;

        AudioItem item = playlist.getItem(trackIndex);
        if (!(item != null)) return;

        this.trackIndex = trackIndex;

        String title = item.getTitle();
        String desc = item.getDescription();
        String date = "";
        // A parsable date becomes a relative phrase counted in minutes from now. An unparsable one
        // is shown exactly as stored, and an empty one hides the date view.
        if (item.getDate() != null && item.getDate().length() > 0) {
            Date d = DateParser.parse(item.getDate());
            Date now = new Date();
            if (d != null) {
                date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                date = item.getDate();
            }
        }
        // The artist is fixed to an empty string, so the else branch below always hides the artist
        // heading, line and text.
        final String artist = "";

        TextView titleView = (TextView)findViewById(R.id.title_text);
        if (titleView != null) {titleView.setText(title);}

        TextView trackTextView = (TextView)findViewById(R.id.track_text);
        if (this.trackIndex != -1 && playlist != null) {
            // Shows a 1-based position. For example, index 0 in a 12-item playlist fills x_of_y
            // with 1 and 12.
            String trackText = getString(R.string.x_of_y, Integer.valueOf(this.trackIndex + 1), Integer.valueOf(playlist.size()));
            if (trackTextView != null) {
                trackTextView.setText(trackText);
                trackTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackTextView != null) {trackTextView.setVisibility(View.GONE);}
        }

        TextView dateView = (TextView)findViewById(R.id.date_text);
        if (date != null && date.length() > 0) {
            if (dateView != null) {
                dateView.setText(date);
            dateView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateView != null) {dateView.setVisibility(View.GONE);}
        }

        TextView descView = (TextView)findViewById(R.id.description_text);
        if (descView != null) {
            // A null description is replaced by the no_description string. An empty one is shown
            // as empty.
            if (desc != null) {
                descView.setText(desc);
            } else {
                descView.setText(getString(R.string.no_description));
            }
        }

        TextView artistHeadingView = (TextView)findViewById(R.id.artist_heading);
        View artistLineView = findViewById(R.id.artist_line);
        TextView artistView = (TextView)findViewById(R.id.artist_text);
        if (artist.length() > 0) {
            if (artistHeadingView != null) {artistHeadingView.setVisibility(View.VISIBLE);}
            if (artistLineView != null) {artistLineView.setVisibility(View.VISIBLE);}
            if (artistView != null) {artistView.setText(artist);artistView.setVisibility(View.VISIBLE);}
        } else {
            if (artistHeadingView != null) {artistHeadingView.setVisibility(View.GONE);}
            if (artistLineView != null) {artistLineView.setVisibility(View.GONE);}
            if (artistView != null) {artistView.setVisibility(View.GONE);}
        }

        // Sets the label from the cache's state for this file. Nothing changes if the cache is
        // unbound.
        updateStatus(item.getUri());
        // The item's duration is in seconds and the seek bar works in milliseconds. For example,
        // 1800 s gives a max of 1800000. A zero duration leaves the previous max and total in
        // place.
        if (item.getDuration() > 0) {
            setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
            if (getSeekBar() != null) {
                seekBar.setMax(item.getDuration() * 1000);
            }
        }
        // Runs after setMax, because ProgressBar clamps progress to the current max. A saved
        // position beyond an older, smaller max would otherwise be cut.
        restoreProgress(item.getUri());
        updateMenuItems();
        // Both menu helpers change visibility only on a difference, so calling them on every track
        // change is cheap.
        refreshOptionsMenu();

        // Only a bound playback service is mirrored, using the same state-to-label mapping as the
        // audio-service receiver's state branch.
        if (audioService != null) {
            setPlayButtonsVisible(audioService.isPlaying());
            PlaybackState state = audioService.getPlaybackState();
            if (state == PlaybackState.Playing) {
                updateProgress();
                startBlinking();
                setStatus(resolveStatus(getCurrentFileUri(), CacheState.PLAYING));
            } else if (state == PlaybackState.Paused) {
                stopBlinking();
                setStatus(CacheState.PAUSED);
            } else if (state == PlaybackState.Stopped) {
                resetProgress();
                startBlinking();
                setStatus(resolveStatus(getCurrentFileUri(), CacheState.STOPPED));
            } else if (state == PlaybackState.Preparing) {
                startBlinking();
                if (playlist != null) {
                    AudioItem i = playlist.getItem(this.trackIndex);
                    if (i != null && i.isRemote() && (audioCache == null || !audioCache.isPinned(i.getUri()))) {
                        setStatusText(getString(R.string.buffering));
                    }
                }
            }
        }
        // The event label combines the podcast's activity title and the episode title.
        Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, podcastId) + ")", "Show Track", title);
    }

    /**
     * startService keeps the service running beyond the binding. It then binds if not yet bound.
     * When it is already bound, progress updates resume at once instead.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateProgress();
        }
    }

    /**
     * Adds the entry only if its ID is not already in the menu, so each ID appears at most once.
     */
    private static void addMenuItem(android.view.ContextMenu menu, int itemId, int textResId) {
        if (menu.findItem(itemId) == null) {
            menu.add(Menu.NONE, itemId, Menu.NONE, textResId);
        }
    }

    /**
     * STOPPED and READY clear the label. Every other state shows its own label text.
     */
    void setStatus(CacheState state) {
        if (statusText == null) {statusText = (TextView)findViewById(R.id.status_text);}
        if (statusText != null) {
            if (state == CacheState.STOPPED || state == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }
        }
    }

    /**
     * Needs a playlist and a valid trackIndex, and does nothing otherwise. A bound service is
     * given this playlist and reset first. Local files and assets always play. Remote items that
     * are not live streams play from the cache when pinned, stream when pm is STREAM, and
     * otherwise start a download request. Live streams fall through without action.
     */
    void playTrack(PlayerMode pm) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setPlaylistActive(true);
            }

            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (item.isLocalFile() || item.isAsset()) {
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                    // The seek bar's position in milliseconds is sent as SEEK_TO and stored as the
                    // item's resume point, so playback starts where the bar shows.
                    int seekTo = getSeekPosition();
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekTo);
                    if (audioCache != null) { audioCache.setCount(item.getUri(), seekTo);}
                    setStatus(CacheState.PLAYING);
                    startAudioService(intent);
                } else if (!item.isLiveStream() && item.isRemote()) {
                    if (audioCache != null) {
                        if (audioCache.isPinned(item.getUri())) {
                            Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekPosition();
                            intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekTo);
                            audioCache.setCount(item.getUri(), seekTo);
                            // The label is STREAMING only if the bound service is already
                            // streaming this same file. Any other case, including an unbound
                            // service, shows PLAYING.
                            if (audioService == null || !isCurrentFile(audioService.getCurrentItem().getUri()) || !audioService.isStreaming()) {
                                setStatus(CacheState.PLAYING);
                            } else {
                                setStatus(CacheState.STREAMING);
                            }
                            startAudioService(intent);
                        } else if (pm == PlayerMode.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekPosition();
                            intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekTo);
                            audioCache.setCount(item.getUri(), seekTo);
                            // The label is PLAYING only if the bound service is already playing
                            // this same file from a local copy. Otherwise the item is labelled
                            // STREAMING.
                            if (audioService == null || !isCurrentFile(audioService.getCurrentItem().getUri()) || !audioService.isPlayingLocalFile()) {
                                setStatus(CacheState.STREAMING);
                            } else {
                                setStatus(CacheState.PLAYING);
                            }
                            startAudioService(intent);
                        } else if (isDownloadable(item.getUri())) {
                            String uri = item.getUri();
                            if (uri != null && uri.length() > 0) {
                                if (StorageUtils.isExternalStorageAvailable()) {
                                    // The current bar position is stored before the download
                                    // starts, so the later play resumes there.
                                    audioCache.setCount(item.getUri(), getSeekPosition());
                                    // A false return from requestDownload is reported to the user
                                    // with a toast. No other state changes.
                                    if (!audioCache.requestDownload(uri, false, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        // Remote items need the bound cache service. Without it, only this toast
                        // is shown and nothing plays.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * visible=true means playback is active: the pause button is shown, play is hidden, and a tap
     * on the button area goes to the pause listener. false does the reverse.
     */
    void setPlayButtonsVisible(boolean visible) {
        if (playButton == null) {playButton = (ImageButton)findViewById(R.id.play);}
        if (pauseButton == null) {pauseButton = (ImageButton)findViewById(R.id.pause);}
        if (buttonsView == null) {buttonsView = findViewById(R.id.buttons);}
        if (buttonsView != null) {buttonsView.setOnClickListener(visible ? (View.OnClickListener) pauseClickListener : playClickListener);}
        if (playButton != null) {playButton.setVisibility(visible ? View.GONE : View.VISIBLE);}
        if (pauseButton != null) {pauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);}
    }

    /**
     * True unless the cache state is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING. Always false
     * while the cache service is unbound.
     */
    private boolean isDownloadable(String uri) {
        if (audioCache == null) {
            return false;
        }
        CacheState state = audioCache.getStateOf(uri);
        return state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
    }

    /**
     * Compares only playlist IDs. It is true when the bound service holds this playlist, whatever
     * track it is on.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null && playlist.getId().equals(audioService.getPlaylistId());
    }

    /**
     * Used for the Cancel entry. False while the cache is unbound.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCache == null) {
            return false;
        }
        CacheState state = audioCache.getStateOf(uri);
        return state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
    }

    /**
     * Adds to the playlist check that the service's current track index equals the shown
     * trackIndex.
     */
    private boolean isPlayingCurrent() {
        return audioService != null && playlist != null && playlist.getId().equals(audioService.getPlaylistId()) && audioService.getCurrentTrackIndex() == trackIndex;
    }

    final boolean isCurrentFile(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentFileUri());
    }

    /**
     * Records PAUSED in the cache before sending the PAUSE intent. It does nothing when the
     * service is on another track or playlist.
     */
    final void pausePlayback() {
        boolean isPlayingCurrent = audioService != null && playlist != null && playlist.getId().equals(audioService.getPlaylistId()) && audioService.getCurrentTrackIndex() == trackIndex;
        if (isPlayingCurrent) {
            if (audioCache != null) {audioCache.setState(getCurrentFileUri(), CacheState.PAUSED);}
            startService(new Intent("com.mivorio.dev31753.app106535.audio.action.PAUSE", null, this, AudioService.class));
        }
    }

    final void setStatusText(String text) {
        if (statusText == null) {statusText = (TextView)findViewById(R.id.status_text);}
        if (statusText != null) {statusText.setText(text);}
    }

    /**
     * Gives 0 when there is no seek bar, so SEEK_TO is then 0.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Leaves the previous label while the cache is unbound.
     */
    final void updateStatus(String uri) {
        if (audioCache != null) {setStatus(audioCache.getStateOf(uri));}
    }

    /**
     * Gives an empty string when there is no playlist. Every caller comparing URIs rejects empty
     * values, so nothing matches then.
     */
    final String getCurrentFileUri() {
        return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
    }

    /**
     * Reads the per-file position saved through setCount. Zero or less leaves the bar as it is.
     */
    final void restoreProgress(String uri) {
        if (audioCache != null) {
            int seekPos = audioCache.getCount(uri);
            if (seekPos > 0 && getSeekBar() != null) {
                seekBar.setProgress(seekPos);
                setCurrentTime(TimeFormatter.formatMillis(seekPos));
            }
        }
    }

    /**
     * Shows the go-to-current-track entry when the bound service plays this playlist but the
     * playlist's current index differs from the shown track. It invalidates the menu only when the
     * visibility actually changes.
     */
    final void updateMenuItems() {
        if (goToCurrentTrackItem != null) {
            boolean visible1 = goToCurrentTrackItem.isVisible();
            boolean visible2 = audioService != null &&
                    trackIndex != -1 &&
                    isCurrentTrackPlaying() &&
                    (playlist == null || playlist.getCurrentIndex() != trackIndex);
            final Playlist aplaylist = playlist;
            final AudioService aservice = audioService;
            if (visible1 != visible2) {
                goToCurrentTrackItem.setVisible(visible2);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String total) {
        if (totalTimeText == null) {totalTimeText = (TextView)findViewById(R.id.time_total);}
        if (totalTimeText != null) {totalTimeText.setText(total);}
    }

    /**
     * Recomputes the visibility of the download, cancel and delete entries and invalidates the
     * menu once, only if at least one changed. Frequent broadcasts such as download progress
     * therefore redraw the menu only on real changes.
     */
    final void refreshOptionsMenu() {
        boolean invalidate = false;
        if (audioCache != null && playlist != null) {
            String uri = getCurrentFileUri();
            AudioItem item = playlist.getItem(trackIndex);
            // This local flag means remote and not pinned. The method of the same name adds the
            // cache-state check on top.
            boolean isDownloadable = item != null && item.isRemote() && !audioCache.isPinned(uri);
            if (downloadItem != null) {
                boolean visible1 = downloadItem.isVisible();
                boolean visible2 = isDownloadable && isDownloadable(uri);
                if (visible1 != visible2) {
                    invalidate = true;
                    downloadItem.setVisible(visible2);
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible1 = cancelDownloadItem.isVisible();
                // Cancel is shown here only while the state is DOWNLOADING. onPrepareOptionsMenu
                // also shows it for QUEUED.
                boolean visible2 = isDownloadable && (audioCache != null && audioCache.getStateOf(uri) == CacheState.DOWNLOADING);
                if (visible1 != visible2) {
                    invalidate = true;
                    cancelDownloadItem.setVisible(visible2);
                }
            }
            if (deleteItem != null) {
                boolean visible1 = deleteItem.isVisible();
                // Delete is offered only for remote items whose file the cache has pinned.
                boolean visible2 = item != null && item.isRemote() && audioCache.isPinned(uri);
                if (visible1 != visible2) {
                    invalidate = true;
                    deleteItem.setVisible(visible2);
                }
            }
        } else {
            // Without a cache or playlist, all three cache entries are hidden. The menu is
            // invalidated only if one was visible.
            if (downloadItem != null && downloadItem.isVisible()) {
                invalidate = true;
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                invalidate = true;
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                invalidate = true;
                deleteItem.setVisible(false);
            }
        }

        if (invalidate) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String text) {
        if (currentTimeText == null) {currentTimeText = (TextView)findViewById(R.id.time_current);}
        if (currentTimeText != null) {currentTimeText.setText(text);}
    }

    /**
     * Puts the bar and the current-time label back to zero. The total time is left as it was.
     */
    final void resetProgress() {
        if (seekBar == null) {seekBar = (SeekBar)findViewById(R.id.seekbar);}
        if (seekBar != null) {seekBar.setProgress(0);}
        setCurrentTime("0:00");
    }

    /**
     * Looks up the seek bar on every call. It does nothing unless both the bar and the playback
     * service exist. bindService connects asynchronously, so a call right after binding usually
     * finds audioService still null.
     */
    final void updateProgress() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isPlayingCurrent =
                    playlist != null && playlist.getId().equals(audioService.getPlaylistId()) && audioService.getCurrentTrackIndex() == trackIndex;
            // When the service is prepared and on the shown track, its duration and position are
            // copied onto the bar. Times are in milliseconds, so 95000 shows through formatMillis.
            if (audioService.isPrepared() && isPlayingCurrent) {
                    seekBar.setMax(audioService.getDuration());
                    int seekpos = audioService.getCurrentPosition();
                    if (seekpos > 0) {
                        seekBar.setProgress(seekpos);
                        setCurrentTime(TimeFormatter.formatMillis(seekpos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int total = audioService.getDuration();
                    if (total > 0) {
                        setTotalTime(TimeFormatter.formatMillis(total));
                    } else {
                        setTotalTime("0:00");
                    }

                // Scheduled only while playing, so a paused or stopped service gets no further
                // timed updates from here.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                // Otherwise the cache's saved position for the shown item is displayed. It is 0
                // when nothing is saved or no cache is bound.
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                if (audioCache != null && item != null) {
                    int seekpos = audioCache.getCount(item.getUri());
                    if (seekpos > 0) {
                        seekBar.setProgress(seekpos);
                        setCurrentTime(TimeFormatter.formatMillis(seekpos));
                    }  else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            // A new seek-bar listener is installed on every call, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener3(this));
            // The pause button shows only when the service is playing and on this track. Playback
            // of another track shows play.
            setPlayButtonsVisible(audioService.isPlaying() && isPlayingCurrent);
        }
    }

    final void stopBlinking() {
        if (blinkTask != null) {blinkTask.stop();}
    }

    /**
     * Runs only after currentTimeText has been looked up by setCurrentTime. Before that the label
     * does not blink.
     */
    final void startBlinking() {
        if (blinkTask != null && currentTimeText != null) {
            blinkTask.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper runs first, then finish closes the screen.
        ActivityLifecycleHelper.onBackPressed(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // These IDs match the entries added in onCreateContextMenu.
        switch (item.getItemId()) {
            case 11: // Download and play
                // With the cache unbound, the request goes to AudioCacheService as a DOWNLOAD
                // intent with AUTOPLAY true.
                if (audioCache != null) {
                    audioCache.requestDownload(getCurrentFileUri(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", true);
                    startService(intent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast7212");
                return true;
            case 12: // Download
                // Same as entry 11, but AUTOPLAY is false, so the file is only downloaded.
                if (audioCache != null) {
                    audioCache.requestDownload(getCurrentFileUri(), false, false);
                }else {
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case 13: // Cancel download
                if (audioCache != null) {audioCache.cancelDownload(getCurrentFileUri());}
                return true;
            case 14: // Stream
                playTrack(PlayerMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast7212");
                return true;
            case 15: // Play
                playTrack(playerMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast7212");
                return true;
            case 16: // Pause
                // Pauses only when the service is on the shown track of this playlist.
                if (isPlayingCurrent()) {
                    pausePlayback();
                }
                return true;
            case 17: // Stop
                // Stop needs only the same playlist, not the same track.
                if (isCurrentTrackPlaying()) {
                    startService(new Intent("com.mivorio.dev31753.app106535.audio.action.STOP", null, this, AudioService.class));
                }
                return true;
            case 18: // Rewind
                // Seeks the service to 0 and clears the stored position of the playlist's current
                // item. The bar is reset only when that item is the shown track.
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);
                    if (audioCache != null) {
                        if (playlist != null) {
                            AudioItem currentItem = this.playlist.getCurrentItem();
                            if (currentItem != null) {
                                audioCache.setCount(currentItem.getUri(), 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingCurrent()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;
            case 19: // Delete
                if (audioCache != null) {
                    audioCache.deleteCachedFile(getCurrentFileUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById lookup below.
        setContentView(R.layout.podcast_episode_podcast7212);

        Analytics.init(this);

        if (playButton == null) {playButton = (ImageButton)findViewById(R.id.play);}
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Long-pressing play, pause or the button area opens the context menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {pauseButton = (ImageButton)findViewById(R.id.pause);}
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {buttonsView = findViewById(R.id.buttons);}
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (podcastId == -1) {
            // Looks up this screen's index by its activity name. The result sets the title and
            // labels the analytics event.
            podcastId = ActionBarHelper.findActivityIndex(this, "com.mivorio.dev31753.app106535.Podcast7212");
        }

        com.actionbarsherlock.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setHomeEnabled(bar, true);
            if (podcastId >= 0) {
                ActionBarHelper.setTitle(bar, ActionBarHelper.getActivityTitle(Podcast7212_Episode.this, podcastId));
            } else {
                ActionBarHelper.setTitle(bar, getString(R.string.app_name));
            }
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // ARGB colour with alpha 0x7f, a roughly half-transparent dark grey over the
            // background.
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        if (savedInstanceState != null) {
            // The restored index is shown later by onStart, which calls showTrack whenever
            // trackIndex is not -1.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = intent.getParcelableExtra("PLAYLIST");
                showTrack(index);
            }
        }
        ActivityLifecycleHelper.onCreate(this);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(final android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuinfo) {
        super.onCreateContextMenu(menu, v, menuinfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCache != null && playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                // Remote and not pinned by the cache, the same test refreshOptionsMenu uses.
                boolean isDownloadable = item != null && item.isRemote() && !audioCache.isPinned(getCurrentFileUri());
                if (isDownloadable) {
                    if (isDownloadable(getCurrentFileUri())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentFileUri())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    String uri = getCurrentFileUri();
                    CacheState state;
                    // Stream is offered only when the cache state is none of STREAMING,
                    // DOWNLOADING, DOWNLOADED, PLAYING or PAUSED. For example, QUEUED or NONE
                    // still offers it.
                    boolean canStream = audioCache != null && (((state = audioCache.getStateOf(uri)) == CacheState.STREAMING ||
                                            state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED ||
                                            state == CacheState.PLAYING || state == CacheState.PAUSED) == false);
                    if (canStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }
                    // isPlayingCurrent being true guarantees audioService is non-null before
                    // isPlaying is called.
                    if (isPlayingCurrent() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (audioService != null) {
                    if (!isPlayingCurrent() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrent() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    // Here audioService is null, so isPlayingCurrent is false and the second
                    // operand is never evaluated. Play is therefore always added.
                    if (!isPlayingCurrent() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }
                // Reads the field as it is, without a lookup. While it is null, no Rewind entry
                // appears.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                if (audioCache.isPinned(getCurrentFileUri())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                // Dialog 0 is created by DialogFactory and refreshed in onPrepareDialog.
                return DialogFactory.createDialog(Podcast7212_Episode.this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // These references let refreshOptionsMenu and updateMenuItems toggle entries without a
        // menu argument. Before this runs they are null, and those methods skip them.
        goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        // With sharing enabled, the share text is the episode title plus optional details in
        // brackets, then the URI. For example, title T, artist A, no album and a parsable date
        // gives "T (A, date) uri". Without a playlist the activity title is used.
        if (shareEnabled) {
            com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");

                String subject = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        subject = audioItem.getTitle();
                        String artist = audioItem.getArtist();
                        String album = audioItem.getAlbum();
                        String date = audioItem.getDate();
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            subject += " (";
                            if (hasArtist) {
                                subject += artist;
                                if (hasAlbum) {subject += ", " + album;}
                                if (hasDate) {Date d = DateParser.parse(date); if (d != null) {subject += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);}}
                            } else if (hasAlbum) {
                                subject += album;
                                if (hasDate) {Date d = DateParser.parse(date); if (d != null) {subject += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);}}
                            } else if (hasDate) {
                                // With only a date there is no leading comma. An unparsable date
                                // adds nothing, leaving "T () uri".
                                Date d = DateParser.parse(date); if (d != null) {subject += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);}
                            }
                            subject += ")";
                        }

                        subject += " ";
                        subject += audioItem.getUri();
                    }
                } else {
                    subject = title;
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
                provider.setShareIntent(intent);
            }
        } else {
            // With sharing disabled, the share entry is removed from the inflated menu.
            menu.removeItem(R.id.share);
        }
        // Common entries are added after this screen's own, then the superclass decides whether to
        // show the menu.
        ActionBarHelper.addCommonMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        // Stops the blinking after super.onDestroy so no repeat keeps running for a destroyed
        // screen.
        blinkTask.stop();
        if (backgroundView != null) {
            // Drops the image and background drawables and the view reference held by this
            // activity.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the playlist only if the new intent carries one, then shows the requested
        // track. Without TRACK_INDEX, the shown track stays, even if the playlist was replaced.
        if (intent != null) {
            setIntent(intent);
            Playlist playlist = intent.getParcelableExtra("PLAYLIST");
            if (playlist != null) {
                this.playlist = playlist;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case R.id.stop:
                if (isCurrentTrackPlaying()) {
                    startService(new Intent("com.mivorio.dev31753.app106535.audio.action.STOP", null, this, AudioService.class));
                }
                return true;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            case R.id.download:
                if (audioCache != null) {
                    audioCache.requestDownload(getCurrentFileUri(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentFileUri());
                }
                return true;
            case R.id.goto_current_track:
                if (playlist != null) {
                    // -1 from the playlist means no current track, which is reported with a toast.
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.rewind:
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);
                    if (audioCache != null) {
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getCurrentItem();
                            if (currentItem != null) {
                                audioCache.setCount(currentItem.getUri(), 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingCurrent()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;
            case R.id.delete:
                if (audioCache != null) {
                    audioCache.deleteCachedFile(getCurrentFileUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
                return true;
        }
        // IDs not handled above go to the shared helper, then to the superclass.
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The helper's pre-pause hook runs before its pause hook, and both run before the
        // superclass.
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
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Sets visibility on every menu preparation. The go-to entry shows when the service holds
        // this playlist and the playlist has a current index that is not the shown one.
        if (goToCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.getId().equals(audioService.getPlaylistId());
                int currentTrackIndex = playlist.getCurrentIndex();
                boolean isDifferentTrack = currentTrackIndex != -1 && currentTrackIndex != trackIndex;
                goToCurrentTrackItem.setVisible(isPlaying && isDifferentTrack);
            } else {
                goToCurrentTrackItem.setVisible(false);
            }
        }
        if (audioCache != null && playlist != null) {
            String uri = getCurrentFileUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable = item != null && item.isRemote() && !audioCache.isPinned(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && isDownloadable(uri));
            }
            if (cancelDownloadItem != null) {
                // Cancel shows for both QUEUED and DOWNLOADING here.
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isRemote() && audioCache.isPinned(uri));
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
        // Saved under the same "Track" key that onCreate reads back.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        // The playlist is read from the intent only while none is held, so one set by onNewIntent
        // is kept.
        if (playlist == null) {
            playlist = getIntent().getParcelableExtra("PLAYLIST");
        }
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }

        // Re-read on each start, so a preference changed in the preferences screen applies when
        // returning.
        playerMode = PodcastPreferences.getPlayerMode(this);

        // Binds only if neither bound nor already binding. The START intent with PLAYER_TYPE 2 is
        // only handed to bindService here, which does not deliver it to onStartCommand.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound the same way and guarded by its own pair of flags.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev31753.app106535.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and nulls the field, so every start registers exactly one of each.
        if (audioServiceReceiver == null) {
            // Setup audio service filter
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Register AudioService state receiver
            audioServiceReceiver = new Podcast7212_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {registerReceiver(audioServiceReceiver, intentFilter);}
        }
        if (fileDownloaderReceiver == null) {
            // Setup file downloader filter
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev31753.app106535.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Register FileDownloader state receiver
            fileDownloaderReceiver = new Podcast7212_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {registerReceiver(fileDownloaderReceiver, intentFilter);}
        }
        if (audioCacheReceiver == null) {
            // Setup audio cache filter
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Register Audio cache state receiver
            audioCacheReceiver = new Podcast7212_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {registerReceiver(audioCacheReceiver, intentFilter);}
        }
        // Affects the display only when the bar and the playback service are both available.
        updateProgress();
        Analytics.startSession(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (audioCache != null) {
            // Saves the cache under the same file name that the cache receiver's LOADED branch
            // matches. Without a bound cache, the save is requested through a SAVE_CACHE intent
            // instead.
            audioCache.startSaving("Podcast7212_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
            intent.putExtra("com.mivorio.dev31753.app106535.extra.FILENAME", "Podcast7212_cache.dat");
            startService(intent);
        }
        // Unbinds when bound or still binding, then clears both flags and nulls the service so
        // later calls treat it as unbound.
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }
        if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCache = null;
        }
        // Unregistering here pairs with the registration in onStart, so broadcasts stop reaching a
        // stopped screen.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        // Cleared so the next start looks these views up again.
        statusText = null;
        seekBar = null;
        ActivityLifecycleHelper.onStop();
        Analytics.endSession(this);
    }
}
