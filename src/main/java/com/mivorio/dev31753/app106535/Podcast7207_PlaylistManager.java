/*
 * Runs playlist jobs off the main thread: loading a serialized playlist from a file with a
 * freshness check, expanding a playlist into tracks from string-array resources, and saving a
 * playlist to a file. Requests arrive as intents, and the action of each intent selects the job in
 * onHandleIntent. Results go out as broadcasts carrying the playlist, filename, playlist ID or
 * status name. Every job step goes through setStatus, which keeps the current status in a field
 * for the broadcasts and writes it to private shared preferences, where the static helpers read it
 * without a service instance. A cancel intent is caught in onStartCommand, before queuing, and
 * sets flags that the running job and onDestroy check through the shared serializer and builder
 * fields.
 */
package com.mivorio.dev31753.app106535;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Because IntentService handles one intent at a time on a single worker thread, a load, expand and
 * save never overlap inside one instance, and an expansion that saves does so within the same job.
 */
public class Podcast7207_PlaylistManager extends IntentService {

    /**
     * Tag used for all LogCat messages.
     */
    static final String LOG_TAG = "PlaylistManager";

    /** Enables verbose debug logging. */
    private static final boolean DEBUG = false;

    /** Name of the shared preferences file that holds the last known status. */
    private static final String PREFS_NAME = "com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager";

    /** Preference key under which the status is stored. */
    private static final String KEY_STATUS = "STATUS";

    //---------------------------------------------------------------------------------------------
    // Actions
    //---------------------------------------------------------------------------------------------

    private static final String ACTION_CANCEL = "com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD = "com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.action.SAVE";

    //---------------------------------------------------------------------------------------------
    // Intent Extras
    //---------------------------------------------------------------------------------------------

    public static final String EXTRA_FILENAME = "com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev31753.app106535.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST = "com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev31753.app106535.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev31753.app106535.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev31753.app106535.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev31753.app106535.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev31753.app106535.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev31753.app106535.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST_ID";

    //---------------------------------------------------------------------------------------------
    // Broadcast Filters
    //---------------------------------------------------------------------------------------------

    /** Responsible for announcing that a playlist has been loaded. */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /** Responsible for announcing that a playlist has been expanded. */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /** Responsible for announcing that a playlist has been successfully saved. */
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /** Responsible for announcing that an Error has occurred (e.g. playlist could not be loaded or saved). */
    public static final String BROADCAST_ERROR = "com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.ERROR";

    /** Responsible for announcing that a playlist could not be loaded. */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Reads the persisted status rather than the instance field, so any component with a context
     * can query it; with no stored key, or no preferences object, the result is UNKNOWN.
     */
    static PlaylistStatus getSavedStatus(final ContextWrapper contextWrapper) {
	
	PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            // The default here is only a fallback, since contains has already confirmed the key
            // exists.
            String statusName = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
            if (DEBUG) Log.d(LOG_TAG, "got Status from prefs: " + status);
        }
        
        return status;
    }

    /**
     * True while a load or an expansion is the latest recorded step; since the value is persisted,
     * it reflects the last status any job recorded, not whether a job is running now.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {

        PlaylistStatus status = getSavedStatus(contextWrapper);

        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }
    static boolean isExpanding(final ContextWrapper contextWrapper) {

        PlaylistStatus status = getSavedStatus(contextWrapper);

        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Groups SAVING with EXPANDING, since an expansion may end in a save of the same playlist.
     */
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {

        PlaylistStatus status = getSavedStatus(contextWrapper);

        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Written by the worker thread and read on the main thread in onDestroy, hence volatile; it
     * also supplies the status name put into error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a cancel intent on the main thread; handleLoading and handleExpanding read it on
     * the worker thread.
     */
    private volatile boolean cancelled = false;

    /**
     * Replaced by each load and each save, so it points at the most recent serializer;
     * onStartCommand and onDestroy use it to cancel that one.
     */
    private volatile PlaylistSerializer serializer;

    /**
     * Created per expansion and kept afterwards, so the cancellation check in handleLoading also
     * sees a builder left from an earlier expansion.
     */
    private volatile PlaylistBuilder builder;

    public Podcast7207_PlaylistManager() {
        super("Podcast7207_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Stops pending or running loads and expansions when the service is torn down; the serializer
     * is left alone while the status is SAVING, so a write under way continues.
     */
    @Override
    public void onDestroy() {

        //----------------------------------------
        // cancel loading, unless a save is in progress
        //----------------------------------------
        if ((status != PlaylistStatus.SAVING)
                && (serializer != null)
                && (serializer.isPending()
                || serializer.isRunning())) {
            serializer.cancelState = CancelState.CANCELLED;
        }

        //----------------------------------------
        // cancel expansion
        //----------------------------------------
        if ((builder != null)
                && (builder.isPending()
                || builder.isRunning())) {
            builder.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent reaches the worker queue, so a cancel takes effect
     * while a job is still running instead of waiting behind it; every intent, cancel included, is
     * still passed to super and so also queued, where onHandleIntent ignores the cancel action.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();

            if (DEBUG) Log.d(LOG_TAG, "onStartCommand() - action: " + action);

            //-------------------------------------------------------------------------------------
            // Stop
            //-------------------------------------------------------------------------------------

            if (ACTION_CANCEL.equals(action)) {

                // Interrupt
                cancelled = true;
                // Null checks are needed because a cancel can arrive before any load, save or
                // expansion has created these objects.
                if (serializer != null) {
                    serializer.cancelState = CancelState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }

                // Stop this service
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each action records its starting status before reading extras, so the persisted status moves
     * to LOADING, EXPANDING or SAVING as soon as the worker picks the intent up; intents with
     * other actions, cancel included, fall through untouched.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (DEBUG) Log.d(LOG_TAG, "onHandleIntent() - action: " + action);

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxStaleness =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // The default 86400000 is 24 × 60 × 60 × 1000 ms; an extra of zero or below
                // disables the staleness check in loadSavedPlaylist.
                handleLoading(filename, maxStaleness);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveFilename = false;

                // If filename is empty do not save
                if (!"".equals(filename)) {
                    // Only an empty string suppresses the flag; a missing filename is null, so the
                    // flag is still read and, if true, savePlaylist2 later rejects the null name
                    // with ERROR_SAVING and an error broadcast.
                    saveFilename = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }

                handleExpanding(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId, filename, saveFilename);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The status is already SAVING from the line above and savePlaylist2 sets it
                // again; that second call matters only when a save follows an expansion.
                savePlaylist2(playlist, filename);
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    private Playlist loadSavedPlaylist(final String filename, final long maxStaleness) {
        // Returns the playlist only when the header reads without cancel or failure and its
        // timestamp is within maxStaleness; otherwise returns null and records why as STALE,
        // NOT_FOUND or ERROR_LOADING, while a cancelled or failed header read leaves the status at
        // LOADING for handleLoading to deal with.
        Playlist playlist = null;

        if (DEBUG) Log.v(LOG_TAG, "loadSavedPlaylist: \"" + filename + "\", " + maxStaleness);

        if (DEBUG) Log.d(LOG_TAG, "Checking for playlist: " + filename);

        // Instantiate playlist serializer:
        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // Check age of saved playlist
                final long currentTime = System.currentTimeMillis();
                serializer.readHeader(this, filename);
                if (!(serializer.isCancelled() || serializer.isFailed())) {
                    if (DEBUG) Log.d(LOG_TAG, "mPlaylistSerializer ID = " + serializer.id);
                    final long savedPlaylistAge = currentTime - serializer.timestamp;
                    // Check to see if playlist file is expired or corrupted
                    if ((maxStaleness > 0)&&(savedPlaylistAge < 0 || savedPlaylistAge > maxStaleness)) {
                        if (DEBUG)
                            Log.d(LOG_TAG, "Playlist deemed stale, age: " + savedPlaylistAge + "ms, rejected: " + filename);
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Load playlist
                        playlist = serializer.readPlaylist(this);
                        if (DEBUG) Log.d(LOG_TAG, "playlist ID = " + playlist.getId());
                        if (DEBUG)
                            Log.d(LOG_TAG, "Playlist deemed fresh, age: " + savedPlaylistAge + "ms, loaded: " + filename);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnf) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to record NOT_FOUND instead of ERROR_LOADING.
                Log.w(LOG_TAG, "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Turns the outcome of loadSavedPlaylist into exactly one broadcast: an error for a missing
     * name or cancellation, a loaded broadcast with the playlist, or a not-loaded broadcast
     * carrying the status (STALE, NOT_FOUND, ERROR_LOADING, or LOADING after a failed header
     * read).
     */
    private void handleLoading(final String filename, final long maxStaleness) {

        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError2(filename, null);
            return;
        }

        if (DEBUG)
            Log.v(LOG_TAG, "handleLoading: \"" + filename + "\", " + maxStaleness
                    + ", mCancelled: " + cancelled);

        // Find saved expanded playlist file:
        final Playlist playlist = loadSavedPlaylist(filename, maxStaleness);

        // Check to see if the operation has been subsequently cancelled
        if (cancelled
                || ((serializer != null) && serializer.isCancelled())
                || ((builder != null) && builder.isCancelled())) {
            // Cancellation is checked after the load returns because a cancel may arrive during
            // the read; it takes precedence even when a playlist was read, so no loaded broadcast
            // follows a cancel.
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError2(filename, null);
        } else if (playlist != null) {
            broadcastLoaded(playlist, filename);
        } else {
            broadcastNotLoaded(filename);
        }

    }

    /**
     * Builds a new playlist that copies title, description, playback mode and sort order from the
     * given one and adds tracks from four string arrays, then broadcasts it and optionally saves
     * it under the given name; after the null check, each failure broadcasts an error carrying the
     * source playlist ID.
     */
    private void handleExpanding(final Playlist playlist, final int filesResId, final int titlesResId,
                                        final int descriptionsResId, final int trackTypesResId,
                                        final String filenameOfExpandedPlaylist,
                                        final boolean saveFile) {

        if (playlist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError2(null, null);
            return;
        }

        // Captured up front so error broadcasts after this point can name the playlist even when
        // no expanded playlist exists.
        final String idOnError = playlist.getId();

        if (DEBUG)
            Log.v(LOG_TAG, "handleExpanding: \"" + filenameOfExpandedPlaylist
                    + "\", mCancelled: " + cancelled);

        Playlist expandedPlaylist = null;

        // An earlier cancel intent stops the expansion before any resources are read or a builder
        // is created.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError2(null, idOnError);
            return;
        } else {
            final Resources res = getResources();
            if (res != null) {
                builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                if (builder != null) {
                    final String[] files = res.getStringArray(filesResId);
                    final String[] titles = res.getStringArray(titlesResId);
                    final String[] descriptions = res.getStringArray(descriptionsResId);
                    final String[] trackTypes = res.getStringArray(trackTypesResId);
                    expandedPlaylist =
                            builder.setTitle(playlist.getTitle())
                                    .setDescription(playlist.getDescription())
                                    .setPlaybackMode(playlist.getPlaybackMode())
                                    .setSortOrder(playlist.getSortOrder())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                    if (DEBUG) Log.d(LOG_TAG, "playlist ID = " + playlist.getId()
                            + ", activityClassName = " + playlist.getActivityClassName());
                    if (DEBUG)
                        Log.d(LOG_TAG, "mPlaylistBuilder ID = " + builder.getId());
                    if (DEBUG) Log.d(LOG_TAG, "expandedPlaylist ID = " + expandedPlaylist.getId()
                            + ", activityClassName = " + playlist.getActivityClassName());
                }
            }
        }

        // Check to see if the operation has been subsequently cancelled
        if ((builder != null) && builder.isCancelled()) {
            // A cancel during the build is detected through the builder rather than the flag, and
            // takes precedence over any playlist build returned.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError2(null, idOnError);
        } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // The expanded broadcast goes out before the save, so receivers get the playlist even
            // if saving then fails; a failed save sends its own error broadcast afterwards.
            broadcastExpanded(expandedPlaylist);

            //------------------------------------------------------------------
            // Persist if required
            //------------------------------------------------------------------
            if (saveFile) {
                // savePlaylist2 switches the status from EXPANDED to SAVING, which stops onDestroy
                // from cancelling this write.
                savePlaylist2(expandedPlaylist, filenameOfExpandedPlaylist);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError2(null, idOnError);
        }
    }

    /**
     * Writes the playlist through a new serializer and broadcasts SAVED with the filename, or
     * records ERROR_SAVING and broadcasts an error for a null playlist, a null or empty name, or
     * an IOException from the write.
     */
    private void savePlaylist2(final Playlist playlist, final String filenameToSave) {

        if (DEBUG) Log.v(LOG_TAG, "savePlaylist(), filename: " + filenameToSave);
        if (DEBUG) Log.v(LOG_TAG, "playlist: " + playlist);

        if (playlist == null || filenameToSave == null || "".equals(filenameToSave)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError2(filenameToSave, null);
        } else {
            // Set before the serializer is assigned below, so that onDestroy, seeing SAVING,
            // leaves the write alone.
            setStatus(PlaylistStatus.SAVING);
            if (DEBUG) Log.d(LOG_TAG, "Saving playlist to: \"" + filenameToSave + "\"");
            // Serialize the generated playlist to a file
            serializer =
                    new PlaylistSerializer(playlist);
            if (DEBUG) Log.d(LOG_TAG, "playlist ID = " + playlist.getId());
            if (DEBUG)
                Log.d(LOG_TAG, "mPlaylistSerializer ID = " + serializer.id);
            if (serializer == null) {
                return;
            }
            try {
                serializer.writePlaylist(this, filenameToSave);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filenameToSave);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError2(filenameToSave, null);
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    // Broadcasts
    //---------------------------------------------------------------------------------------------
    private void broadcastError2(final String filename, final String playlistId) {
        // The status name is always included; filename and playlist ID only when non-null, so
        // receivers must allow for either being absent.
        if (DEBUG) Log.v(LOG_TAG, "broadcastError(), status: " + status);

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Relies on setStatus having been called just before, since the field, not a parameter,
        // supplies the kind of error.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(intent);
    }

    private void broadcastLoaded(final Playlist playlist, final String filename) {
        if (DEBUG) Log.v(LOG_TAG, "broadcastLoaded(), status: " + status);

        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);

            sendBroadcast(intent);
        }
    }

    private void broadcastExpanded(final Playlist playlist) {
        if (DEBUG) Log.v(LOG_TAG, "broadcastExpanded(), status: " + status);

        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            // The ID is sent separately so receivers can match it against the ID carried by
            // expansion error broadcasts.
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

            sendBroadcast(intent);
        }
    }

    /**
     * Sends only the filename; the SAVED status is kept in preferences but not put into this
     * broadcast.
     */
    private void broadcastSaved(final String filename) {
        if (DEBUG) Log.v(LOG_TAG, "broadcastSaved(), status: " + status);

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Carries the status name so receivers can tell a stale file from a missing or unreadable one.
     */
    private void broadcastNotLoaded(final String filename) {
        if (DEBUG) Log.v(LOG_TAG, "broadcastNotLoaded(), status: " + status);

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
    	intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Updates the field first for this thread's broadcasts, then persists the name with commit,
     * which writes synchronously, so getSavedStatus in another component sees the new value once
     * this returns.
     */
    private void setStatus(final PlaylistStatus newStatus) {

        this.status = newStatus;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }
}
