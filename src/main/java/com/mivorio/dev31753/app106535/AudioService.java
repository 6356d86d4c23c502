/*
 * Plays a playlist or a single URL on an AudioPlayer as a foreground service. onStartCommand
 * dispatches the action intents to play, pause, skip, previous, stop and rewind. A track goes
 * through setTrack, then startTrack, which picks its source and calls prepareAsync, then
 * onPrepared, which starts it. onCompletion picks the next index from the repeat and shuffle
 * modes. Every state change goes through setState, which mirrors it into the playlist and the
 * bound AudioCacheService and broadcasts STATE_CHANGED. Audio focus decides in startPlayer whether
 * the player runs at full volume, ducks or pauses. A Handler drives the one-second position ticks
 * and the live-stream polls.
 */
package com.mivorio.dev31753.app106535;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Plays the tracks of a playlist (or a single URL) on the platform MediaPlayer in the foreground,
 * driven by the .audio.action.* intents, and broadcasts every change as .broadcast.* intents.
 * Live streams get their "now playing" title polled from the stream.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, FocusListener
{
    /**
     * Prefix of every action, broadcast and extra name this service uses.
     */
    static final String PREFIX = "com.mivorio.dev31753.app106535.";
    /**
     * Index into the playlist of the track to play; -1 or absent means no specific track.
     */
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    /**
     * Position in milliseconds to seek to once the track is prepared.
     */
    static final String EXTRA_SEEK_TO = PREFIX + "extra.SEEK_TO";

    // Poll intervals and retry limits for the live-stream title and stream info.
    static final long TITLE_DELAY_CONNECTED = 15000L;
    static final long TITLE_DELAY_DEFAULT = 30000L;
    static final long TITLE_RETRY_DELAY_CONNECTED = 10000L;
    static final long TITLE_RETRY_DELAY_DEFAULT = 30000L;
    static final long STREAM_INFO_DELAY_CONNECTED = 15000L;
    static final long STREAM_INFO_DELAY_DEFAULT = 30000L;
    static final int MAX_TITLE_RETRIES_CONNECTED = 10;
    static final int MAX_TITLE_RETRIES_DEFAULT = 5;
    /**
     * Volume used while another app holds focus but allows ducking.
     */
    static final float DUCK_VOLUME = 0.1f;

    /**
     * Null before the first track and after releasePlayer; createPlayerIfNeeded makes it or resets
     * it.
     */
    AudioPlayer player;
    /**
     * Only setState should change this, because setState also updates the playlist, the cache and
     * the screens. onDestroy is the one direct write.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * Starts with no focus, so startPlayer keeps the player silent until requestAudioFocus
     * succeeds.
     */
    FocusState focusState = FocusState.NoFocusNoDuck;
    AudioFocusHelper focusHelper;
    /**
     * Created with the service, so all posted runnables run on the main thread.
     */
    final Handler handler = new Handler();
    /**
     * Removed in startTrack and onDestroy, so a pending restart cannot fire over a new track or a
     * destroyed service.
     */
    final Runnable startRunnable = new RetryRunnable(this);
    /**
     * The pending live-stream title poll; null when none is scheduled.
     */
    Runnable titleRunnable;
    Runnable infoRunnable;
    /**
     * The running stream-title task; cancelled before a new one starts and when polls are
     * cancelled.
     */
    IcecastMetadataTask stream;
    // The item whose cache state the service set last.
    private String stateUri;
    /**
     * Reset to 0 whenever a new track is set.
     */
    int titleRetryCount;
    /**
     * True after stop, reset, an error or destroy, and false again on play, playUrl or moveTo.
     * onError and retryPlayback check it so a stopped live stream is not restarted.
     */
    boolean stopRequested;

    /**
     * Null until the binding in onCreate connects; every use checks for null, so playback works
     * without the cache.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    final AudioServiceConnection cacheConnection = new AudioServiceConnection(this);

    /**
     * Null while a single URL from playUrl plays.
     */
    Playlist playlist;
    AudioItem currentItem;
    /**
     * -1 means no playlist track is current.
     */
    int trackIndex = -1;
    /**
     * Kept between intents: an intent without the extra leaves the last value.
     */
    int playerType;
    /**
     * Set by startTrack and used once in onPrepared; 0 means play from the start.
     */
    int seekOnPrepared;
    /**
     * True only for a remote URI played from the network, not from an asset or a cached or local
     * file.
     */
    boolean streaming;
    boolean playingLocalFile;
    boolean playlistActive;
    RepeatMode repeatMode = RepeatMode.OFF;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    final Random random = new Random();

    /** Broadcasts the position of the playing track once a second. */
    final Runnable positionRunnable = new Runnable()
    {
        // Reposts itself only while the state is Playing, so a pause or stop ends the chain after
        // one last broadcast.
        @Override
        public void run()
        {
            sendPositionChanged();
            if (playbackState == PlaybackState.Playing)
            {
                handler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Used as the request code of the notification's PendingIntent.
     */
    int getServiceId()
    {
        return 0;
    }

    /**
     * The foreground notification's id. Each updateNotification call replaces the notification
     * with this id.
     */
    int getNotificationId()
    {
        return 1;
    }

    /**
     * Each action is PREFIX + "audio.action." + name; onStartCommand compares incoming actions
     * with these getters.
     */
    public String getPlayAction()
    {
        return PREFIX + "audio.action.PLAY";
    }

    public String getPauseAction()
    {
        return PREFIX + "audio.action.PAUSE";
    }

    public String getStopAction()
    {
        return PREFIX + "audio.action.STOP";
    }

    public String getNextAction()
    {
        return PREFIX + "audio.action.NEXT";
    }

    public String getPreviousAction()
    {
        return PREFIX + "audio.action.PREVIOUS";
    }

    public String getRewindAction()
    {
        return PREFIX + "audio.action.REWIND";
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The application context keeps the focus helper from holding a reference to a short-lived
        // context.
        focusHelper = new AudioFocusHelper(getApplicationContext(), this);
        // BIND_AUTO_CREATE starts the cache service if needed. The binding is released in
        // onDestroy.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // A binding screen can set the player type before it sends a play intent.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent or an action that matches none of the getters does nothing.
        if (intent != null)
        {
            String action = intent.getAction();

            if (getPlayAction().equals(action))
            {
                play(intent);
            }
            else if (getPauseAction().equals(action))
            {
                pause(true);
            }
            else if (getNextAction().equals(action))
            {
                skip();
            }
            else if (getPreviousAction().equals(action))
            {
                previous();
            }
            else if (getStopAction().equals(action))
            {
                stop();
            }
            else if (getRewindAction().equals(action))
            {
                rewind();
            }
        }
        // The system will not recreate this service by itself after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // Set first so a stream-drop or error callback during teardown does not start playback
        // again.
        stopRequested = true;
        cancelStreamTitle();
        cancelStreamInfo();
        // Pending restarts and position ticks must not run on a destroyed service.
        handler.removeCallbacks(startRunnable);
        handler.removeCallbacks(positionRunnable);
        // Assigned directly, so no broadcast or cache update is sent while shutting down.
        playbackState = PlaybackState.Stopped;
        releasePlayer();
        abandonAudioFocus();
        // Unbinds only if bound, since unbinding an unbound connection throws.
        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        super.onDestroy();
    }

    public void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
    }

    public Playlist getPlaylist()
    {
        return playlist;
    }

    public String getPlaylistId()
    {
        return playlist != null ? playlist.getId() : null;
    }

    /** Tells the screens that the playlist they share with the service changed. */
    public void refreshPlaylist()
    {
        sendStateChanged();
    }

    /** Takes the playlist's current track as the service's, without starting it. */
    public void preparePlaylist()
    {
        // Only while stopped, so a playing or paused track is never switched. The track is set but
        // not started.
        if (playlist != null && playbackState == PlaybackState.Stopped && isValidIndex(playlist.getCurrentIndex()))
        {
            setTrack(playlist.getCurrentIndex());
        }
    }

    /** Stops what plays, so the next play intent starts its track afresh. */
    public void reset()
    {
        // Set before release so a stream-drop retry cannot restart what was reset.
        stopRequested = true;
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    public void setPlaylistActive(boolean active)
    {
        playlistActive = active;
    }

    public boolean isPlaylistActive()
    {
        return playlistActive;
    }

    public void setRepeatMode(RepeatMode repeatMode)
    {
        this.repeatMode = repeatMode;
    }

    public RepeatMode getRepeatMode()
    {
        return repeatMode;
    }

    public void setShuffleMode(ShuffleMode shuffleMode)
    {
        this.shuffleMode = shuffleMode;
    }

    public ShuffleMode getShuffleMode()
    {
        return shuffleMode;
    }

    /** 2 is the podcast player; the screens ignore broadcasts of any other player type. */
    public int getPlayerType()
    {
        return playerType;
    }

    public int getCurrentTrackIndex()
    {
        return trackIndex;
    }

    /** The item being played; an empty item before any, as the screens read its uri unchecked. */
    public AudioItem getCurrentItem()
    {
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    public String getCurrentFile()
    {
        return currentItem != null ? currentItem.getUri() : "";
    }

    public PlaybackState getPlaybackState()
    {
        return playbackState;
    }

    public boolean isPlaying()
    {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused()
    {
        return playbackState == PlaybackState.Paused;
    }

    /**
     * The prepared flag is set by AudioPlayer when preparation completes and cleared by its reset
     * and stop.
     */
    public boolean isPrepared()
    {
        return player != null && player.prepared;
    }

    public boolean isStreaming()
    {
        return streaming;
    }

    public boolean isPlayingLocalFile()
    {
        return playingLocalFile;
    }

    /**
     * Reports 0 before preparation or after release instead of querying the player.
     */
    public int getCurrentPosition()
    {
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    public int getDuration()
    {
        return isPrepared() ? player.getDuration() : 0;
    }

    public void seekTo(int position)
    {
        // Ignored until the track is prepared. After a seek the position is broadcast at once
        // rather than on the next tick.
        if (isPrepared())
        {
            player.seekTo(position);
            sendPositionChanged();
        }
    }

    String getTrackTitle()
    {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    public String getNowPlayingText()
    {
        String title = getTrackTitle();
        if (title == null || title.length() == 0)
        {
            title = currentItem != null ? currentItem.getUri() : getString(R.string.no_track);
        }
        return title;
    }

    void play(Intent intent)
    {
        // A missing extra keeps the player type from before.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, 0);
        // Clears any earlier stop so drop handling works for this play.
        stopRequested = false;
        // Focus is asked for before preparing, so startPlayer can run the player once it is
        // prepared.
        requestAudioFocus();

        // Starts a new track when the index is valid and differs from the current one, or equals
        // it while stopped. For example, index 2 while track 2 is playing falls through every
        // branch and changes nothing.
        if (isValidIndex(index) && (index != trackIndex || playbackState == PlaybackState.Stopped))
        {
            setTrack(index);
            startTrack(seekTo);
        }
        else if (playbackState == PlaybackState.Paused)
        {
            // Resumes at the paused position without preparing again.
            setState(PlaybackState.Playing);
            updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
            startPlayer();
            onPlaybackStarted();
        }
        else if (playbackState == PlaybackState.Stopped)
        {
            // With no item yet, the playlist's own current index is used. Otherwise the current
            // item starts again, and startTrack returns if there is still no item.
            if (currentItem == null && playlist != null && isValidIndex(playlist.getCurrentIndex()))
            {
                setTrack(playlist.getCurrentIndex());
            }
            startTrack(seekTo);
        }
    }

    /** Plays the URL in the intent's data as a single item. */
    void playUrl(Intent intent)
    {
        // Without a data URI there is nothing to play.
        if (intent.getData() == null)
        {
            return;
        }
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.uri = intent.getData().toString();
        builder.title = builder.uri;
        // Clearing the playlist and index makes skip stop the service. previous then computes
        // index 0, which is invalid without a playlist, so it stops too.
        playlist = null;
        trackIndex = -1;
        currentItem = builder.build();
        stopRequested = false;
        requestAudioFocus();
        startTrack(0);
    }

    void pause(boolean savePosition)
    {
        if (playbackState == PlaybackState.Playing)
        {
            // The state changes before the player pauses, so positionRunnable stops reposting.
            setState(PlaybackState.Paused);
            player.pause();
            handler.removeCallbacks(positionRunnable);
            if (savePosition && currentItem != null)
            {
                // The resume position, in milliseconds, is stored in the cache.
                savePosition(currentItem.getUri(), player.getCurrentPosition());
            }
            sendPositionChanged();
            updateNotification(getNowPlayingText());
            onPlaybackPaused();
        }
    }

    void stop()
    {
        stopRequested = true;
        // Saving, releasing and abandoning focus happen only if something was loaded. stopSelf
        // below runs in every case.
        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused
            || playbackState == PlaybackState.Preparing)
        {
            // The position is read only from a prepared player.
            if (isPrepared() && currentItem != null)
            {
                savePosition(currentItem.getUri(), player.getCurrentPosition());
            }
            setState(PlaybackState.Stopped);
            releasePlayer();
            abandonAudioFocus();
            onPlaybackStopped();
        }
        stopSelf();
    }

    void skip()
    {
        moveTo(nextIndex(false));
    }

    void previous()
    {
        // For example, with 5 tracks and track 0 current, ALL_TRACKS wraps to 4; any other mode
        // restarts track 0.
        int index = trackIndex - 1;
        if (index < 0)
        {
            index = repeatMode == RepeatMode.ALL_TRACKS && playlist != null ? playlist.size() - 1 : 0;
        }
        moveTo(index);
    }

    void rewind()
    {
        // Seeking to 0 needs a loaded track; other states are ignored.
        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused)
        {
            seekTo(0);
        }
    }

    /** The index after the current one by the repeat and shuffle modes, or -1 to stop. */
    int nextIndex(boolean completed)
    {
        // Without tracks there is no next index, so the caller stops.
        if (playlist == null || playlist.size() == 0)
        {
            return -1;
        }
        switch (PlaybackEnumSwitchMaps.$SwitchMap$com$mivorio$dev31753$app106535$RepeatMode[repeatMode.ordinal()])
        {
            case 2:
                // One track repeats itself when it ends; a skip still moves on.
                if (completed)
                {
                    return trackIndex;
                }
                break;
            // Wraps to the first track at the end unless shuffling. For example, with 3 tracks and
            // index 2 this returns 0.
            case 3:
                if (shuffleMode != ShuffleMode.SHUFFLE && trackIndex + 1 >= playlist.size())
                {
                    return 0;
                }
                break;
        }
        if (shuffleMode == ShuffleMode.SHUFFLE)
        {
            // Any index from 0 to size-1, including the current one.
            return random.nextInt(playlist.size());
        }
        // For example, with 3 tracks, index 1 gives 2 and index 2 gives -1, which makes moveTo or
        // onCompletion stop.
        return trackIndex + 1 < playlist.size() ? trackIndex + 1 : -1;
    }

    void moveTo(int index)
    {
        // An out-of-range index, such as a skip past the last track with repeat off, stops the
        // service.
        if (!isValidIndex(index))
        {
            stop();
            return;
        }
        setTrack(index);
        stopRequested = false;
        requestAudioFocus();
        startTrack(0);
    }

    boolean isValidIndex(int index)
    {
        // Always false without a playlist, so a playUrl item never moves to another track.
        return playlist != null && index >= 0 && index < playlist.size();
    }

    /** Makes the playlist's track at index the current one and tells the screens. */
    void setTrack(int index)
    {
        trackIndex = index;
        // Needs a non-null playlist; every caller checks isValidIndex first.
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        titleRetryCount = 0;
        // Sent before the track is prepared, so screens can mark the new row at once.
        Intent intent = newBroadcast("TRACK_CHANGED");
        intent.putExtra(EXTRA_TRACK_INDEX, index);
        sendBroadcast(intent);
    }

    /** Opens the current item (an asset, a downloaded file or the remote URI) and prepares it. */
    void startTrack(int seekTo)
    {
        // Without a current item there is nothing to open.
        if (currentItem == null)
        {
            return;
        }
        // Title and info polls and any pending restart belong to the previous item, so they are
        // cancelled before it is replaced.
        cancelStreamTitle();
        cancelStreamInfo();
        handler.removeCallbacks(startRunnable);
        // Kept for onPrepared, since seeking needs a prepared player.
        seekOnPrepared = seekTo;
        String uri = currentItem.getUri();
        try
        {
            createPlayerIfNeeded();
            streaming = false;
            playingLocalFile = false;
            // Only pinned items play from the cache; the cached path is then tried before the
            // network.
            String cached = cacheService != null && cacheService.isPinned(uri) ? cacheService.getPath(uri) : null;
            if (currentItem.isAsset())
            {
                String folder = playlist != null ? playlist.getFolder() : null;
                // The asset path is inside the playlist's folder. For example, folder "music" and
                // URI "a.mp3" give "music/a.mp3"; with no folder the URI is used as is.
                AssetFileDescriptor fd = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // Closing the descriptor once setDataSource has returned does not affect the
                // player.
                fd.close();
            }
            else if (cached != null && cached.length() > 0 && new File(cached).exists())
            {
                playingLocalFile = true;
                player.setDataSource(cached);
            }
            else
            {
                playingLocalFile = uri.startsWith("/") || uri.startsWith("file:");
                streaming = !playingLocalFile;
                player.setDataSource(uri);
            }
            // setState skips the cache for Preparing, so the cache keeps the previous state until
            // the player is ready.
            setState(PlaybackState.Preparing);
            updateNotification(getNowPlayingText());
            // Asynchronous, so onPrepared or onError follows later.
            player.prepareAsync();
            if (currentItem.getTrackType().isLiveStream())
            {
                // Title polling for a live stream starts at once; the info poll waits for
                // onPrepared.
                scheduleStreamTitle(uri, 0L);
            }
        }
        catch (IOException e)
        {
            // Stops playback and reports the error to the screens.
            sendError(getString(R.string.error_accessing_audio_file));
        }
    }

    void createPlayerIfNeeded()
    {
        if (player == null)
        {
            // Listeners are set once here; later tracks reuse the player after reset.
            player = new AudioPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
        else
        {
            // Returns the player to idle so a new data source can be set, and clears its prepared
            // flag.
            player.reset();
        }
    }

    void releasePlayer()
    {
        handler.removeCallbacks(positionRunnable);
        cancelStreamTitle();
        cancelStreamInfo();
        if (player != null)
        {
            // The old player is handed to DeferredShutdownTask, then dropped so the next track
            // creates a new one.
            new DeferredShutdownTask(this).run();
            player = null;
        }
        // Leaves the foreground and removes the playback notification.
        stopForeground(true);
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // The state becomes Playing even when focus keeps the player silent; startPlayer decides
        // that.
        setState(PlaybackState.Playing);
        updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
        if (seekOnPrepared > 0)
        {
            // The saved position is applied before the player starts.
            player.seekTo(seekOnPrepared);
        }
        startPlayer();
        onPlaybackStarted();
        if (currentItem.getTrackType().isLiveStream())
        {
            // The info poll starts only once the stream is actually playing.
            scheduleStreamInfo(currentItem.getUri(), 0L);
        }
    }

    /** Starts or resumes the player at the volume the audio focus allows. */
    void startPlayer()
    {
        // Without focus the player is paused and playbackState stays Playing, so onFocusGained can
        // resume it.
        if (focusState == FocusState.NoFocusNoDuck)
        {
            if (player.isPlaying())
            {
                player.pause();
            }
            return;
        }
        // Ducked focus gives volume 0.1; full focus gives 1.0.
        float volume = focusState == FocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
        player.setVolume(volume, volume);
        // Start is skipped when the player already runs, so repeated calls only change the volume.
        if (!player.isPlaying())
        {
            player.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if (currentItem != null && currentItem.getTrackType().isLiveStream())
        {
            // A live stream has no end: it dropped.
            onStreamDropped();
            return;
        }
        if (currentItem != null)
        {
            // A finished track loses its resume position, so it starts from the beginning next
            // time.
            clearPosition(currentItem.getUri());
        }
        onPlaybackCompleted();
        // completed=true lets single-track repeat return the same index.
        int index = nextIndex(true);
        if (isValidIndex(index))
        {
            setTrack(index);
            startTrack(0);
        }
        else
        {
            // stop saves the player's end position while it is still prepared, so the position is
            // cleared again after it.
            stop();
            clearPosition(currentItem.getUri());
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // A live stream that fails while not stopping is treated as a drop and checked for a
        // restart.
        if (currentItem != null && currentItem.getTrackType().isLiveStream() && !stopRequested)
        {
            onStreamDropped();
        }
        else
        {
            sendError(getString(R.string.error_accessing_audio_file));
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    /** Asks the stream's server whether it is still online; StreamErrorListener restarts it or reports it offline. */
    void onStreamDropped()
    {
        // Position ticks stop while the server is being checked.
        handler.removeCallbacks(positionRunnable);
        new RemoteTrackInfoTask(new StreamErrorListener(this)).execute(currentItem.getUri());
    }

    /** RetryRunnable: starts the current item again after a dropped stream. */
    void retryPlayback()
    {
        // Skipped after a stop request or when no item remains, so a late restart cannot override
        // the user.
        if (!stopRequested && currentItem != null)
        {
            requestAudioFocus();
            startTrack(0);
        }
    }

    void requestAudioFocus()
    {
        // The focus state changes only when the request succeeds.
        if (focusHelper != null && focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN))
        {
            focusState = FocusState.Focused;
        }
    }

    void abandonAudioFocus()
    {
        // Gives focus back only when it is fully held; a ducked state stays as it is.
        if (focusState == FocusState.Focused && focusHelper != null && focusHelper.abandonFocus())
        {
            focusState = FocusState.NoFocusNoDuck;
        }
    }

    @Override
    public void onFocusGained()
    {
        focusState = FocusState.Focused;
        // Restores full volume, or resumes a player that a focus loss paused.
        if (playbackState == PlaybackState.Playing)
        {
            startPlayer();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck)
    {
        focusState = canDuck ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
        // Only a running player is adjusted. With no ducking allowed, startPlayer pauses it while
        // playbackState remains Playing.
        if (player != null && player.isPlaying())
        {
            startPlayer();
        }
    }

    protected void onPlaybackStarted()
    {
        // Removing before posting keeps a single tick chain running.
        handler.removeCallbacks(positionRunnable);
        handler.postDelayed(positionRunnable, 1000L);
    }

    /**
     * Empty hooks, called after pause, stop and completion.
     */
    protected void onPlaybackPaused()
    {
    }

    protected void onPlaybackStopped()
    {
    }

    protected void onPlaybackCompleted()
    {
    }

    /** The resume position is kept as the cache entry's count. */
    protected void savePosition(String url, long seekTo)
    {
        // Does nothing while the cache service is not bound.
        if (cacheService != null)
        {
            cacheService.setCount(url, (int) seekTo);
        }
    }

    /**
     * A saved position of 0 means the track starts from the beginning.
     */
    protected void clearPosition(String url)
    {
        savePosition(url, 0L);
    }

    void loadStreamTitle(String url)
    {
        // At most one title task runs; the previous one is cancelled first.
        if (stream != null)
        {
            stream.cancel(true);
        }
        stream = new IcecastMetadataTask(new ResolveListener(this), 10000L);
        stream.execute(url);
    }

    void scheduleStreamTitle(String uri, long delayMs)
    {
        // The runnable is kept so cancelStreamTitle can remove it before it fires.
        titleRunnable = new PrepareRunnable(this, uri);
        handler.postDelayed(titleRunnable, delayMs);
    }

    void cancelStreamTitle()
    {
        // Removes the pending poll and cancels a running title task.
        if (titleRunnable != null)
        {
            handler.removeCallbacks(titleRunnable);
            titleRunnable = null;
        }
        if (stream != null)
        {
            stream.cancel(true);
        }
    }

    void loadStreamInfo(String url)
    {
        new RemoteTrackInfoTask(new StreamInfoListener(this)).execute(url);
    }

    void scheduleStreamInfo(String uri, long delayMs)
    {
        // The runnable is kept so cancelStreamInfo can remove it before it fires.
        infoRunnable = new PlayRunnable(this, uri);
        handler.postDelayed(infoRunnable, delayMs);
    }

    void cancelStreamInfo()
    {
        if (infoRunnable != null)
        {
            handler.removeCallbacks(infoRunnable);
            infoRunnable = null;
        }
    }

    void setState(PlaybackState state)
    {
        playbackState = state;
        // Screens that share the playlist see the same state.
        if (playlist != null)
        {
            playlist.setPlaybackState(state);
        }
        // The cache keeps each item's state as the screens show it; the item played before is stopped.
        if (cacheService != null && currentItem != null && state != PlaybackState.Preparing)
        {
            // For example, when track B starts after A, A is set to STOPPED and B to PLAYING.
            if (stateUri != null && !stateUri.equals(currentItem.getUri()))
            {
                cacheService.setState(stateUri, CacheState.STOPPED);
            }
            stateUri = currentItem.getUri();
            // Paused maps to PAUSED and Stopped to STOPPED; Playing maps to STREAMING for a
            // network stream and PLAYING otherwise.
            cacheService.setState(stateUri, state == PlaybackState.Paused ? CacheState.PAUSED
                : state == PlaybackState.Stopped ? CacheState.STOPPED
                : streaming ? CacheState.STREAMING : CacheState.PLAYING);
        }
        // Sent for every state, Preparing included.
        sendStateChanged();
    }

    void updateNotification(String text)
    {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel. Creating the "playback" channel again on
        // each call is allowed.
        if (Build.VERSION.SDK_INT >= 26)
        {
            manager.createNotificationChannel(new NotificationChannel("playback", getString(R.string.audio_notification_playing), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "playback");
        }
        else
        {
            builder = new Notification.Builder(this);
        }
        Intent intent = new Intent();
        // Tapping the notification reopens the playlist's screen with the playlist and track
        // index. Without a screen class the intent is empty.
        if (playlist != null && playlist.getActivityClassName() != null)
        {
            intent.setClassName(this, playlist.getActivityClassName());
            intent.putExtra("PLAYLIST", playlist);
            intent.putExtra("TRACK_INDEX", trackIndex);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent with this request
        // code.
        builder.setContentIntent(PendingIntent.getActivity(this, getServiceId(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(android.R.drawable.ic_media_play).setOngoing(true)
            .setContentTitle(getApplicationInfo().loadLabel(getPackageManager())).setContentText(text);
        // Each call puts the service in the foreground and replaces its notification.
        startForeground(getNotificationId(), builder.getNotification());
    }

    Intent newBroadcast(String name)
    {
        // Screens filter on these actions with the default category.
        Intent intent = new Intent(PREFIX + "broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /** The state, and the current item with its stream title, to the screens. */
    void sendStateChanged()
    {
        Intent intent = newBroadcast("STATE_CHANGED");
        intent.putExtra(PREFIX + "extra.STATE", playbackState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        // The current item is null until a track has been set.
        intent.putExtra(PREFIX + "extra.CURRENT_ITEM", currentItem);
        sendBroadcast(intent);
    }

    void sendPositionChanged()
    {
        Intent intent = newBroadcast("POSITION_CHANGED");
        // Before any item this reports an empty file and position 0.
        intent.putExtra(PREFIX + "extra.FILE", getCurrentFile());
        intent.putExtra(PREFIX + "extra.SEEK_POSITION", getCurrentPosition());
        sendBroadcast(intent);
    }

    void sendNowPlayingTextChanged()
    {
        // No extras are sent; receivers read the text from the service.
        sendBroadcast(newBroadcast("NOW_PLAYING_TEXT_CHANGED"));
    }

    /** Stops playback and reports the message to the screens. */
    void sendError(String message)
    {
        // The stop flag comes first so a drop or error callback during release does not restart
        // playback. The Stopped state is broadcast before the ERROR message.
        stopRequested = true;
        setState(PlaybackState.Stopped);
        releasePlayer();
        abandonAudioFocus();
        Intent intent = newBroadcast("ERROR");
        intent.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }
}
