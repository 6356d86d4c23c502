/*
 * Loads, expands and saves playlists on an IntentService worker thread, choosing the work from the
 * action of each incoming intent and reporting each outcome as a broadcast. onStartCommand catches
 * cancel requests on the main thread. It flags the service and whichever serializer or builder is
 * current, while onHandleIntent handles load, expand and save intents one at a time. Each step
 * records a PlaylistStatus both in a volatile field and in private shared preferences, so the
 * static helpers can read the latest status through any context. An expand can chain straight into
 * a save of its result.
 */
package com.mivorio.dev31753.app106535;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast7208_PlaylistManager extends IntentService {
    /**
     * Holds the last value passed to setStatus. It is written on the worker thread and read on the
     * main thread in onDestroy, and its name goes into the not-loaded and error broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared, so once it is true, every later load or
     * expand handled by this service instance reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Must be the same name in setStatus and getStatus, because the status is handed between them
     * only through this preferences file.
     */
    private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager";

    // preference key holding the current status
    private static final String PREF_STATUS = "STATUS";

    /**
     * Each load, save or expand replaces these with a fresh instance, so the main-thread cancel
     * path can reach the object currently used by the worker thread.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;

    public Podcast7208_PlaylistManager() {
        super("Podcast7208_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread before IntentService queues the intent, so a cancel takes effect
     * while an earlier intent is still being handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistSerializer != null) {
                    // The serializer is cancelled by setting its cancelState field directly, while
                    // the builder is cancelled through its cancel method.
                    playlistSerializer.cancelState = CancelState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // Stopping triggers onDestroy, which repeats the cancellation for any helper still
                // pending or running.
                stopSelf();
            }
        }
        // Calling super is required so the intent, CANCEL included, is still queued and later
        // reaches onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, the serializer is not cancelled, so only a serializer used
        // for some other step is stopped here.
        if (status != PlaylistStatus.SAVING) {
            if (playlistSerializer != null && (playlistSerializer.isPending() || playlistSerializer.isRunning())) {
                playlistSerializer.cancelState = CancelState.CANCELLED;
            }
        }
        // The builder is cancelled whenever it is pending or running, whatever the status.
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())){
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so isLoading is true even
                // for a request that ends at once in ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is 86400000 ms, which is 24 × 60 × 60 × 1000, or one
                // day.
                long maxPlaylistAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty filename skips loading. The error broadcast then carries the
                // filename only when it is non-null.
                if (playlistFilename != null && !"".equals(playlistFilename)) {

                    Playlist playlistLoaded = loadSavedPlaylist(playlistFilename, maxPlaylistAgeMillis);

                    // Cancellation is checked only after loading returns, using the service flag
                    // and both helpers, so a cancel turns even a successfully read playlist into
                    // CANCELLED_LOADING. A builder left over from an earlier expand is consulted
                    // too.
                    if (!cancelled && (playlistSerializer == null || !playlistSerializer.isCancelled())
                            && (playlistBuilder == null || !playlistBuilder.isCancelled())) {
                        if (playlistLoaded != null) {
                            broadcastLoaded(playlistLoaded, playlistFilename);
                        } else {
                            // A null result covers STALE, NOT_FOUND, ERROR_LOADING and the case
                            // where the serializer was cancelled or still running. The status name
                            // in the broadcast tells the receiver which one applies.
                            broadcastNotLoaded(playlistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist unexpandedPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                Playlist expandedPlaylist = null;

                if (unexpandedPlaylist != null){
                    String playlistId = unexpandedPlaylist.getId();

                    // Each id names a string array in this app's resources and defaults to 0 when
                    // its extra is absent.
                    int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String savedPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);

                    // saveAfter requires the extra to be true and the filename not to equal "". A
                    // null filename passes this test, but savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    boolean saveAfter = (!"".equals(savedPlaylistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that arrived before building starts returns at once, without
                    // reading any resources.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                        return;
                    } else if (unexpandedPlaylist != null) {
                        Resources res = getResources();
                        if (res != null){
                            // The builder is stored in the field before the arrays are read and
                            // build runs, so a concurrent cancel from onStartCommand can reach it.
                            playlistBuilder = new PlaylistBuilder(unexpandedPlaylist.getId(), unexpandedPlaylist.getActivityClassName());
                            if (playlistBuilder != null) {
                                String[] fileNames = res.getStringArray(filesArrayId);
                                String[] trackTitles = res.getStringArray(titlesArrayId);
                                String[] trackDescriptions = res.getStringArray(descriptionsArrayId);
                                String[] trackTypes = res.getStringArray(trackTypesArrayId);

                                // The id, flags, playback mode and seed are copied from the
                                // unexpanded playlist, and the tracks are added from the four
                                // parallel resource arrays.
                                expandedPlaylist = playlistBuilder.setId(unexpandedPlaylist.getId())
                                        .setFlags(unexpandedPlaylist.getFlags())
                                        .setPlaybackMode(unexpandedPlaylist.getPlaybackMode())
                                        .setSeed(unexpandedPlaylist.getSeed())
                                        .addTracks(fileNames, trackTitles, trackDescriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Builder cancellation is tested before the result, so a cancelled build
                    // reports CANCELLED_EXPANDING even when build returned a playlist.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);

                        // The save runs on the same worker thread after the expanded broadcast, so
                        // the status moves EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, savedPlaylistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no playlist extra, the error broadcast carries neither a filename nor a
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is recorded before the inputs are validated, so onDestroy leaves the
                // serializer alone for the whole request.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlistToSave = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlistToSave, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Reads the file header first and checks its timestamp against maxAgeMillis, then reads the
     * full playlist only when it is fresh enough. Otherwise it returns null and leaves the reason
     * in the status.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;

        playlistSerializer = new PlaylistSerializer();

        if (playlistSerializer != null) {
            try {
                // The time is taken before the header is read, so the time spent reading does not
                // count toward the playlist's age.
                final long currentTimeMillis = System.currentTimeMillis();

                playlistSerializer.readHeader(Podcast7208_PlaylistManager.this, filename);

                // If the serializer reports cancelled or still running, no age check happens, null
                // is returned and the status stays LOADING.
                if (!playlistSerializer.isCancelled() && !playlistSerializer.isRunning()) {
                    long playlistAgeMillis = currentTimeMillis - playlistSerializer.timestamp;
                    // For example, with maxAgeMillis 86400000 and a header timestamp 90000000 ms
                    // before now, the age exceeds the limit and the result is STALE. A timestamp
                    // in the future, giving a negative age, is also STALE. A maxAgeMillis of 0 or
                    // less turns the age check off.
                    if (maxAgeMillis > 0 && (playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistSerializer.readPlaylist(Podcast7208_PlaylistManager.this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                // FileNotFoundException is a subclass of IOException, so it must be caught first.
                // That gives a missing file its own NOT_FOUND status, separate from other read
                // errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Rejects a null playlist and a null or empty filename. Success returns early after the saved
     * broadcast. Every failure, including a write IOException, falls through to ERROR_SAVING and
     * an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist expandedPlaylist, String savedPlaylistFilename) {

        if (expandedPlaylist != null && savedPlaylistFilename != null && !"".equals(savedPlaylistFilename)) {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the field so that a cancel from onStartCommand can set its cancelState.
            playlistSerializer = new PlaylistSerializer(expandedPlaylist);

            if (playlistSerializer == null) return;

            try {
                playlistSerializer.writePlaylist(this, savedPlaylistFilename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(savedPlaylistFilename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(savedPlaylistFilename, null);
    }

    /**
     * Updates the in-memory field first, then persists the enum name. commit writes synchronously
     * on the calling worker thread, so the stored value is in place before the next step or
     * broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null){
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null){
                prefsEditor.putString(PREF_STATUS, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored. Otherwise it parses the stored name with
     * valueOf, which matches the name() format that setStatus writes.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                String statusString = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusString);
            }
        }

        return status;
    }

    /**
     * EXPANDING counts as loading here.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING also counts as saving, so it is reported by both isLoading and isSaving.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * onHandleIntent branches on these action strings, and onStartCommand also checks
     * ACTION_CANCEL.
     */
    final static String ACTION_LOAD = "com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.action.LOAD";
    final static String ACTION_EXPAND = "com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.action.EXPAND";
    final static String ACTION_SAVE = "com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.action.SAVE";
    final static String ACTION_CANCEL = "com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.action.CANCEL";

    final static String EXTRA_PLAYLIST_ID = "com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST_ID";
    final static String EXTRA_PLAYLIST = "com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST";

    final static String EXTRA_FILENAME = "com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME";
    final static String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev31753.app106535.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // save playlist immediately after expanding
    final static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev31753.app106535.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // resource array IDs for expanding playlist
    final static String EXTRA_FILES_RES_ID = "com.mivorio.dev31753.app106535.PlaylistManager.extra.FILES_RES_ID";
    final static String EXTRA_TITLES_RES_ID = "com.mivorio.dev31753.app106535.PlaylistManager.extra.TITLES_RES_ID";
    final static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev31753.app106535.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    final static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev31753.app106535.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // current PlaylistManager status
    final static String EXTRA_STATUS = "com.mivorio.dev31753.app106535.PlaylistManager.extra.STATUS";

    // broadcast actions
    final static String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.PLAYLIST_LOADED";
    final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    final static String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    final static String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.PLAYLIST_SAVED";
    final static String BROADCAST_ERROR = "com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.ERROR";

    /**
     * Sends nothing when the playlist is null. Every broadcast in this class adds the default
     * category before sending.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    /**
     * Includes the current status name so receivers can tell STALE, NOT_FOUND and the other
     * reasons for a null load apart.
     */
    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Always carries the status name. The filename and playlist id are added only when non-null,
     * so load and save errors carry a filename and expand errors carry an id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }
}
